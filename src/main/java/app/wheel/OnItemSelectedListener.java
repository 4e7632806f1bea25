/*
 * Declares a callback that receives the index of the selected item.
 */
package app.wheel;

public interface OnItemSelectedListener {
	void onItemSelected(int index);
}
