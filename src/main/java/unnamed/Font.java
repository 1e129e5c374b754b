package unnamed;

/**
 * Contract for measuring and drawing text.
 */
public interface Font {
    /** Computes the pixel width of a single-line text string. */
    int measureText(String text);

    /**
     * Computes the pixel width of length characters of text from start.
     */
    int measureRange(String text, int start, int length);

    /**
     * Draws length characters of text from start at the given position.
     */
    void drawRange(String text, int start, int length, int x, int y);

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
