package unnamed;

/**
 * Column widths and row heights of a grid placed at an origin; readCell gives a cell's rectangle.
 */
public final class CellGrid {
    /** [0] column widths, [1] row heights. */
    private int[][] extents = new int[2][];
    private int originX;
    private int originY;

    public CellGrid(int columns, int rows) {
        extents[0] = new int[columns];
        extents[1] = new int[rows];
    }

    public final int getWidth() {
        return extents[0].length;
    }

    public final int getHeight() {
        return extents[1].length;
    }

    /** Axis 0 sets a column width, axis 1 a row height. */
    public final void setCell(int axis, int index, int extent) {
        extents[axis][index] = extent;
    }

    /** Moves the origin back to 0; the extents stay. */
    public final void clear() {
        originX = 0;
        originY = 0;
    }

    public final void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    /** out = {x, y, width, height} of the cell. */
    public final void readCell(int[] out, int column, int row) {
        out[0] = originX;
        for (int i = 0; i < column; i++) {
            out[0] += extents[0][i];
        }
        out[1] = originY;
        for (int i = 0; i < row; i++) {
            out[1] += extents[1][i];
        }
        out[2] = extents[0][column];
        out[3] = extents[1][row];
    }
}
