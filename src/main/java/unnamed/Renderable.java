package unnamed;

/**
 * Something drawn into a rectangle: a nine-slice frame (GridLayout) or a filled rect
 * (BlendedDrawer).
 */
public interface Renderable {
    public void draw(int x, int y, int width, int height);
}
