/*
 * Mutable box of edges, scroll offsets and padding; width and horizontal centre come from the
 * edges.
 */
package app.layout;

public class LayoutBounds {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public int scrollX;
    public int scrollY;

    public int paddingLeft;
    public int paddingTop;

    public int getWidth() {
        return right - left;
    }

    /**
     * Integer division rounds the half-width down: left 10 and right 15 give 10 + 2 = 12.
     */
    public int getCenterX() {
        return left + getWidth() / 2;
    }

}
