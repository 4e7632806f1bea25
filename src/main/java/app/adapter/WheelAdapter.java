/*
 * Supplies items of type T by index, together with how many items there are.
 */
package app.adapter;

public interface WheelAdapter<T> {
	int getItemCount();

	T getItem(int index);
}
