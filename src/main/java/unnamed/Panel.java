package unnamed;

/**
 * Container that places each child by anchors: 16.16 fractions of its own size (0, 32768 and
 * 65536 are left or top, centre, right or bottom) matched to the same fraction of the child, or to
 * a separate pivot, plus a pixel offset. The size is always set by hand; setSize packs the subtree
 * and places the children again.
 */
public class Panel extends PaddedWidget {
    /** Per child, in the order added: anchor x, anchor y, pivot x, pivot y, offset x, offset y. */
    private int[] anchors = new int[0];

    public void add(Widget child, int anchorX, int anchorY) {
        add(child, anchorX, anchorY, anchorX, anchorY, 0, 0);
    }

    public void add(Widget child, int anchorX, int anchorY, int offsetX, int offsetY) {
        add(child, anchorX, anchorY, anchorX, anchorY, offsetX, offsetY);
    }

    public void add(Widget child, int anchorX, int anchorY, int pivotX, int pivotY, int offsetX, int offsetY) {
        addChild(child);
        int[] grown = new int[anchors.length + 6];
        System.arraycopy(anchors, 0, grown, 0, anchors.length);
        grown[anchors.length] = anchorX;
        grown[anchors.length + 1] = anchorY;
        grown[anchors.length + 2] = pivotX;
        grown[anchors.length + 3] = pivotY;
        grown[anchors.length + 4] = offsetX;
        grown[anchors.length + 5] = offsetY;
        anchors = grown;
        place(getChildCount() - 1);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        pack();
    }

    /** Packs the children, then places them; the panel's own size stays as set. */
    @Override
    public void pack() {
        super.pack();
        for (int i = 0; i < getChildCount(); i++) {
            place(i);
        }
    }

    private void place(int i) {
        Widget child = getChild(i);
        int k = i * 6;
        child.bounds[0] = FriendsPanel.crossScale(bounds[2], child.bounds[2], anchors[k], anchors[k + 2]) + anchors[k + 4];
        child.bounds[1] = FriendsPanel.crossScale(bounds[3], child.bounds[3], anchors[k + 1], anchors[k + 3]) + anchors[k + 5];
    }

    /**
     * Offers the touch to the children, the last added (drawn on top) first, in this panel's
     * coordinates; returns the first result that is not 0. A hidden panel takes nothing.
     */
    @Override
    public int hitTest(int action, int x, int y) {
        if (!isPropagating()) {
            return 0;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            int result = getChild(i).hitTest(action, x - bounds[0], y - bounds[1]);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @Override
    public void release() {
        super.release();
        anchors = new int[0];
    }

    /** Nothing in a panel reacts to drags. */
    public void onDrag(int action, int y) {
    }
}
