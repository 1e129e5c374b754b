package unnamed;

/**
 * Contract for measuring and drawing text.
 */
public interface TextRenderer2 {
    /** Computes the pixel width of a single-line text string. */
    int measureText(String text);

    /**
     * Measures a string laid out with the given width and line height.
     */
    int measureTextWrapped(String text, int width, int lineHeight);

    /**
     * Draws text within the given area.
     */
    void drawText2(String text, int x, int y, int width, int height);

    /**
     * Returns the line height in pixels.
     */
    int getLineHeight();

    /**
     * Draws a single line of text at the given position.
     */
    void drawLine(String text, int x, int y);

    /**
     * Returns the text ascent in pixels.
     */
    int getAscent();
}
