/*
 * Draws an image stretched over a target rectangle as a nine-patch. The four corners keep their
 * size, the top and bottom edges stretch horizontally, the left and right edges vertically, and
 * the center both ways. drawNinePatch uses a third of the image size for every border.
 * drawNinePatchWithBorders does the work, drawing each stretched piece with MatrixStack push,
 * translate, scale, drawRegion and pop, and restores the blend and filter modes it changed.
 */
package unnamed;

import midano.system.MatrixStack;
import midano.system.Graphics;

public final class NinePatchDrawer {
    public static void drawNinePatch(int image, int x, int y, int width, int height) {
        int imageWidth = Graphics.getImageWidth(image);
        int imageHeight = Graphics.getImageHeight(image);
        // Integer division: a 100x50 image gives borderX 33 and borderY 16, leaving a 34x18 center
        // in the source.
        int borderX = imageWidth / 3;
        int borderY = imageHeight / 3;
        drawNinePatchWithBorders(image, x, y, width, height, borderX, borderX, borderY, borderY);
    }

    // Edges and center are stretched to fit, corners are drawn unscaled.
    public static void drawNinePatchWithBorders(int image, int x, int y, int width, int height, int left, int right, int top, int bottom) {
        // Mode 2 is forced for both the Graphics mode and the MatrixStack filter mode while
        // drawing; the previous values are kept so they can be restored at the end.
        int blendMode = Graphics.getMode();
        if (blendMode != 2) {
            Graphics.setMode(2);
        }
        int filterMode = MatrixStack.getFilterMode();
        if (filterMode != 2) {
            MatrixStack.setFilterMode(2);
        }
        int imageWidth = Graphics.getImageWidth(image);
        int imageHeight = Graphics.getImageHeight(image);
        // Source and destination center sizes. For example, a 30x30 image with 10-pixel borders
        // drawn at 100x40 gives a 10x10 source center and an 80x20 destination center, so rightX
        // is x+90 and bottomY is y+30.
        int srcCenterWidth = imageWidth - left - right;
        int srcCenterHeight = imageHeight - top - bottom;
        int dstCenterWidth = width - left - right;
        int dstCenterHeight = height - top - bottom;
        int centerX = x + left;
        int rightX = centerX + dstCenterWidth;
        int centerY = y + top;
        int bottomY = centerY + dstCenterHeight;
        float scaleX;
        // With the example above, scaleX = 80/10 = 8.0 and scaleY = 20/10 = 2.0. Equal sizes give
        // exactly 1.0, so the scale calls below are skipped.
        if (dstCenterWidth == srcCenterWidth) {
            scaleX = 1.0F;
        } else {
            scaleX = dstCenterWidth * 1.0F / srcCenterWidth;
        }
        float scaleY;
        if (dstCenterHeight == srcCenterHeight) {
            scaleY = 1.0F;
        } else {
            scaleY = 1.0F * dstCenterHeight / srcCenterHeight;
        }
        // Each stretched piece is wrapped in push/pop so its translate and scale don't carry into
        // the next. The top edge takes the strip at (left, 0), srcCenterWidth wide and top tall,
        // and scales it only in x.
        MatrixStack.pushMatrix();
        MatrixStack.translate(centerX, y);
        if (scaleX != 1.0F) {
            MatrixStack.scale(scaleX, 1.0F);
        }
        MatrixStack.drawRegion(image, 0.0F, 0.0F, left, 0, srcCenterWidth, top);
        MatrixStack.popMatrix();
        MatrixStack.pushMatrix();
        MatrixStack.translate(centerX, bottomY);
        if (scaleX != 1.0F) {
            MatrixStack.scale(scaleX, 1.0F);
        }
        MatrixStack.drawRegion(image, 0.0F, 0.0F, left, top + srcCenterHeight, srcCenterWidth, bottom);
        MatrixStack.popMatrix();
        MatrixStack.pushMatrix();
        // The left edge uses left as the width of both its source strip and its destination
        // column.
        MatrixStack.translate(x, centerY);
        if (scaleY != 1.0F) {
            MatrixStack.scale(1.0F, scaleY);
        }
        MatrixStack.drawRegion(image, 0.0F, 0.0F, 0, top, left, srcCenterHeight);
        MatrixStack.popMatrix();
        MatrixStack.pushMatrix();
        MatrixStack.translate(rightX, centerY);
        if (scaleY != 1.0F) {
            MatrixStack.scale(1.0F, scaleY);
        }
        // The right edge source starts at left + srcCenterWidth, which equals imageWidth - right.
        MatrixStack.drawRegion(image, 0.0F, 0.0F, left + srcCenterWidth, top, right, srcCenterHeight);
        MatrixStack.popMatrix();
        MatrixStack.pushMatrix();
        MatrixStack.translate(centerX, centerY);
        if (scaleX != 1.0F || scaleY != 1.0F) {
            MatrixStack.scale(scaleX, scaleY);
        }
        MatrixStack.drawRegion(image, 0.0F, 0.0F, left, top, srcCenterWidth, srcCenterHeight);
        MatrixStack.popMatrix();
        // Corners are drawn last, outside any pushed matrix, at source size. The right corners sit
        // at rightX = x + width - right, lined up with the right edge column.
        MatrixStack.drawRegion(image, x, y, 0, 0, left, top);
        MatrixStack.drawRegion(image, rightX, y, imageWidth - right, 0, right, top);
        MatrixStack.drawRegion(image, x, bottomY, 0, imageHeight - bottom, left, bottom);
        MatrixStack.drawRegion(image, rightX, bottomY, imageWidth - right, imageHeight - bottom, right, bottom);
        // The blend mode is restored only if it now differs; the filter mode is restored if it was
        // changed at the start.
        if (blendMode != Graphics.getMode()) {
            Graphics.setMode(blendMode);
        }
        if (filterMode != 2) {
            MatrixStack.setFilterMode(filterMode);
        }
    }
}
