/*
 * Draws a nine-slice frame from a 3x3 block of bitmaps numbered row by row from baseIndex. For
 * each axis, draw sizes the columns or rows in the static CellGrid, then fills each cell with its
 * bitmap. create sets three cells per axis and gives only the middle column and middle row a
 * weight, so only they stretch. The grid and buffer are static, so each draw overwrites the sizes
 * left by the previous call on any instance.
 */
package unnamed;

import midano.system.Graphics;

/**
 * Nine-slice frame renderer on a 3x3 grid of bitmaps. Cells with
 * weight 0 take the size of their bitmap; if those do not fit they
 * are shrunk proportionally and weighted cells get nothing, otherwise
 * the remaining space goes to the weighted cells.
 */
public final class GridLayout implements Renderable {
    /**
     * A scratch grid and buffer shared by every instance; each draw call overwrites them.
     */
    private static CellGrid cellGrid = new CellGrid(3, 3);
    private static int[] cellBuffer = new int[4];
    private int baseIndex;
    private int[] cellCounts = new int[2];
    private int[][] cellWeights = new int[2][];

    public static GridLayout create(int baseIndex) {
        GridLayout grid = new GridLayout();
        grid.baseIndex = baseIndex;
        grid.cellCounts[0] = 3;
        grid.cellCounts[1] = 3;
        grid.cellWeights[0] = new int[3];
        grid.cellWeights[1] = new int[3];
        int gridWidth = cellGrid.getWidth();
        int gridHeight = cellGrid.getHeight();
        // Grows the shared grid when it is smaller than 3x3 so that later setCell indices stay in
        // range; it never shrinks it.
        if (gridWidth < 3 || gridHeight < 3) {
            cellGrid = new CellGrid(MathUtil.max(gridWidth, 3), MathUtil.max(gridHeight, 3));
        }
        grid.stretchMiddleCell(0);
        grid.stretchMiddleCell(1);
        return grid;
    }

    // Gives the middle cell of the axis a weight of 1.
    private void stretchMiddleCell(int axis) {
        this.cellWeights[axis][1] = 1;
    }

    @Override // unnamed.Renderable
    public final void draw(int originX, int originY, int containerWidth, int containerHeight) {
        if (containerWidth <= 0 || containerHeight <= 0) {
            return;
        }
        for (int axis = 0; axis < 2; axis++) {
            int totalFixed = 0;
            for (int i = 0; i < this.cellCounts[axis]; i++) {
                if (this.cellWeights[axis][i] == 0) {
                    // Column widths come from the top-row bitmaps (baseIndex+i), and row heights
                    // from the left-column bitmaps (baseIndex+3*i).
                    int cellExtent = axis == 0 ? Graphics.getBitmapWidth(this.baseIndex + i) : Graphics.getBitmapHeight(this.baseIndex + (this.cellCounts[0] * i));
                    cellGrid.setCell(axis, i, cellExtent);
                    totalFixed += cellExtent;
                }
            }
            int extent = containerWidth;
            if (axis != 0) {
                extent = containerHeight;
            }
            if (totalFixed > extent) {
                for (int k = 0; k < this.cellCounts[axis]; k++) {
                    if (this.cellWeights[axis][k] == 0) {
                        int cellExtent = axis == 0 ? Graphics.getBitmapWidth(this.baseIndex + k) : Graphics.getBitmapHeight(this.baseIndex + (this.cellCounts[0] * k));
                        // Dividing by the running totals passes rounding leftovers on to later
                        // cells, so the sizes add up exactly to the extent: with extent 50 and
                        // fixed cells of 40 and 40, the first gets 50*40/80 = 25 and the last gets
                        // 25*40/40 = 25.
                        int scaled = extent * cellExtent / totalFixed;
                        cellGrid.setCell(axis, k, scaled);
                        totalFixed -= cellExtent;
                        extent -= scaled;
                    } else {
                        // When the fixed cells overflow, the stretching cells collapse to zero.
                        cellGrid.setCell(axis, k, 0);
                    }
                }
            } else {
                int remaining = extent - totalFixed;
                for (int k = 0; k < this.cellCounts[axis]; k++) {
                    int weight = this.cellWeights[axis][k];
                    if (weight > 0) {
                        // With weight 1 the middle cell takes all of remaining: a width of 100
                        // with edge bitmaps of 20 and 30 gives the middle cell 50.
                        int share = remaining / weight;
                        cellGrid.setCell(axis, k, share);
                        remaining -= share;
                    }
                }
            }
        }
        cellGrid.clear();
        cellGrid.setOrigin(originX, originY);
        for (int row = 0; row < this.cellCounts[1]; row++) {
            for (int col = 0; col < this.cellCounts[0]; col++) {
                cellGrid.readCell(cellBuffer, col, row);
                // The bitmap for cell (col,row) is baseIndex+col+3*row, the same row-major
                // numbering used for sizing.
                ClipStack.fillRect(this.baseIndex + col + (this.cellCounts[0] * row), cellBuffer);
            }
        }
    }
}
