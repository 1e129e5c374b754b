/*
 * Widget base that adds per-side padding, visibility, selection, an index and an optional alpha.
 * The padding array is allocated on the first setPadding call, so until then every side reads 0
 * and applyPadding leaves rectangles unchanged. applyAlpha sends alpha to Graphics or MatrixStack,
 * depending on the current graphics mode.
 */
package unnamed;

import midano.system.Graphics;
import midano.system.MatrixStack;

public abstract class PaddedWidget extends Widget {
   /**
    * A shared static array of four ints, available to subclasses.
    */
   protected static final int[] scratch = new int[4];
   protected boolean selected;
   protected int index;
   /**
    * Sides 0 and 1 are horizontal and sides 2 and 3 vertical; 0 and 2 are the leading sides that
    * applyPadding adds to the position.
    */
   private int[] padding;
   protected boolean visible = true;
   /**
    * -1 means no alpha is applied.
    */
   protected int alpha = -1;

   private void setPadding(int side, int value) {
      if (this.padding == null) {
         this.padding = new int[4];
      }

      this.padding[side] = value;
   }

   @Override
   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   /**
    * Example: after setScale(4), the rectangle {10, 20, 100, 50} becomes {14, 24, 92, 42}: the
    * position moves by the leading padding, and each size shrinks by the sum of both sides.
    */
   public final void applyPadding(int[] rect) {
      if (this.padding != null) {
         rect[0] += this.getPadding(0);
         rect[1] += this.getPadding(2);
         rect[2] -= this.getHorizontalPadding();
         rect[3] -= this.getVerticalPadding();
      }

   }

   @Override
   public void setIndex(int index) {
      this.index = index;
   }

   @Override
   public boolean isPropagating() {
      return this.visible;
   }

   /**
    * Sets all four sides to the same value, which also allocates the padding array.
    */
   public final void setScale(int value) {
      this.setPadding(0, value);
      this.setPadding(1, value);
      this.setPadding(2, value);
      this.setPadding(3, value);
   }

   @Override
   public void setSelected(boolean selected) {
      this.selected = selected;
   }

   public final int getPadding(int side) {
      return this.padding == null ? 0 : this.padding[side];
   }

   /**
    * alpha goes to the alpha setter that matches Graphics mode 1 or 2. A negative alpha, or any
    * other mode, does nothing.
    */
   protected final void applyAlpha() {
      if (this.alpha >= 0) {
         if (Graphics.getMode() == 1) {
            Graphics.setAlpha(this.alpha);
         } else if (Graphics.getMode() == 2) {
            MatrixStack.setAlpha(this.alpha);
         }
      }

   }

   @Override
   public final boolean isSelected() {
      return this.selected;
   }

   @Override
   public int getIndex() {
      return this.index;
   }

   public final int getHorizontalPadding() {
      return this.padding != null ? this.padding[0] + this.padding[1] : 0;
   }

   public final int getVerticalPadding() {
      return this.padding == null ? 0 : this.padding[2] + this.padding[3];
   }
}
