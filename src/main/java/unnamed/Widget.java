package unnamed;

/**
 * Base widget providing bounds tracking, a child list,
 * absolute position resolution and placement inside an area.
 */
public class Widget {

    /** Ordered child widget list; may be null if no children. */
    private ObjectArrayList children;

    /**
     * Four-element bounds array: [0]=x offset, [1]=y offset,
     * [2]=width, [3]=height. Used for hit testing and absolute
     * coordinate resolution.
     */
    public final int[] bounds = new int[4];

    /** Returns 0 by default. */
    public int hitTest(int action, int x, int y) { return 0; }

    /**
     * Calls {@code pack} on every child in order.
     */
    public void pack() {
        int i = 0;
        Widget child;
        // Stops at the first null, so a null stored in the list hides the children after it.
        while ((child = getChild(i)) != null) {
            child.pack();
            i++;
        }
    }

    /**
     * Sets width and height.
     */
    public void setSize(int width, int height) {
        this.bounds[2] = width;
        this.bounds[3] = height;
    }

    /**
     * Appends a child widget. Lazily initializes the child list.
     */
    public void addChild(Widget child) {
        if (this.children == null) {
            this.children = new ObjectArrayList();
        }
        this.children.add(child);
    }

    /** Does nothing by default. */
    public void setVisible(boolean visible) {
    }

    /**
     * Writes this widget's bounds into {@code info}, with the
     * position shifted by {@code offsetX/offsetY}.
     */
    public final void getAbsoluteBounds(int[] info, int offsetX, int offsetY) {
        // info must hold at least 4 ints.
        info[0] = this.bounds[0] + offsetX;
        info[1] = this.bounds[1] + offsetY;
        info[2] = this.bounds[2];
        info[3] = this.bounds[3];
    }

    /**
     * Places this widget inside the area whose size is in
     * {@code arr[2..3]}: horizontally with pivot 0, vertically with
     * the given pivot, then adds {@code offsetX/offsetY}.
     */
    public final void reposition(int[] arr, int pivot, int offsetX, int offsetY) {
        int scale = arr[2];
        int measured = this.bounds[2];
        int pivotX = 0;
        // Horizontal placement always uses pivot 0. Only the vertical pivot comes from the caller.
        this.bounds[0] = offsetX + FriendsPanel.scaleOffset(scale, measured, pivotX);
        this.bounds[1] = offsetY + FriendsPanel.scaleOffset(arr[3], this.bounds[3], pivot);
    }

    /** Does nothing by default. */
    public void setIndex(int index) {
    }

    /**
     * Passes the call on to all children, offset by this widget's
     * position. Only propagates if {@code isPropagating()} returns true.
     */
    public void draw(int offsetX, int offsetY) {
        if (!isPropagating()) return;
        int i = 0;
        Widget child;
        while ((child = getChild(i)) != null) {
            // Offsets accumulate down the tree. A parent at (10, 20) called with (5, 5) passes
            // (15, 25) to its children.
            child.draw(this.bounds[0] + offsetX, this.bounds[1] + offsetY);
            i++;
        }
    }

    /**
     * Returns true if this widget should propagate
     * {@code draw()} and {@code update()} to its
     * children.
     */
    public boolean isPropagating() {
        return true;
    }

    /**
     * Clears the children list if non-null.
     */
    public void release() {
        if (this.children != null) {
            // Keeps the list allocated and does not release the children themselves.
            this.children.clear();
        }
    }

    /** Does nothing by default. */
    public void setSelected(boolean selected) {
    }

    /**
     * Returns 0 by default.
     */
    public int measureChild(int width, int height) {
        return 0;
    }

    /**
     * Calls {@code update} on every child in order.
     * Only propagates if {@code isPropagating()} returns true.
     */
    public void update() {
        if (!isPropagating()) {
            return;
        }
        int i = 0;
        while (true) {
            Widget child = getChild(i);
            if (child == null) {
                return;
            }
            child.update();
            i++;
        }
    }

    /**
     * Returns true if the given point falls within this widget's
     * bounds.
     */
    public final boolean contains(int x, int y) {
        int relX = x - this.bounds[0];
        int relY = y - this.bounds[1];
        // The range is half-open: a point at x + width is outside, and a zero-size widget contains
        // nothing.
        return relX >= 0 && relY >= 0 &&
               relX < this.bounds[2] && relY < this.bounds[3];
    }

    /**
     * Returns false by default.
     */
    public boolean isSelected() {
        return false;
    }

    /**
     * Returns 0 by default.
     */
    public int getIndex() {
        return 0;
    }

    /**
     * Returns the child widget at the given index.
     * Returns null if the index is out of bounds.
     */
    public final Widget getChild(int index) {
        // An out-of-range index returns null instead of throwing, which the child loops rely on to
        // stop.
        if (this.children == null || index < 0 || index >= this.children.count()) {
            return null;
        }
        return (Widget) this.children.get(index);
    }

    /**
     * Returns the widget's width (axis=0) or height (axis=1).
     */
    public final int getSize(int axis) {
        // axis must be 0 or 1.
        return this.bounds[2 + axis];
    }

    /** Returns the number of child widgets. */
    public final int getChildCount() {
        return this.children == null ? 0 : this.children.count();
    }
}
