/*
 * Declares a single method that returns a title string.
 */
package app.title;

public interface TitleProvider {
	String getTitle();
}
