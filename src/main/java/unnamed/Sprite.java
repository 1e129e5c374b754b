package unnamed;

import midano.system.Graphics;

/**
 * Button: a normal and a pressed image and an id that a tap returns. Its size is the normal
 * image plus the padding, which widens the touch area; the image is drawn centred.
 */
public class Sprite extends PaddedWidget {
    protected int imageId;
    protected int pressedImageId;
    /** Advanced by 20 on each update(). */
    protected int animationTime;

    public Sprite(int id) {
        setIndex(id);
    }

    /**
     * The constructors set the fields directly: subclasses override setImage/setImages with code
     * that needs their own fields, which are not set yet here.
     */
    public Sprite(int imageId, int id) {
        setIndex(id);
        this.imageId = imageId;
        this.pressedImageId = imageId;
    }

    public void setImages(int imageId, int pressedImageId) {
        this.imageId = imageId;
        this.pressedImageId = pressedImageId;
    }

    /** One image for both states. */
    public void setImage(int imageId) {
        setImages(imageId, imageId);
    }

    /**
     * Touch at (x, y) in the parent's coordinates. Returns 0 when hidden or outside, 1 for a press
     * or any other touch inside, and the id when a press ends inside. Moving out releases the press.
     */
    @Override
    public int hitTest(int action, int x, int y) {
        if (!isPropagating()) {
            return 0;
        }
        if (!contains(x, y)) {
            selected = false;
            return 0;
        }
        if (action == 64 || action == 67) {
            selected = true;
        } else if (action == 65 && selected) {
            selected = false;
            return getIndex();
        }
        return 1;
    }

    @Override
    public void draw(int x, int y) {
        if (!isPropagating() || imageId <= 0) {
            return;
        }
        getAbsoluteBounds(PaddedWidget.scratch, x, y);
        applyAlpha();
        FriendsPanel.drawImageAt(selected ? pressedImageId : imageId, PaddedWidget.scratch);
    }

    @Override
    public void update() {
        animationTime += 20;
    }

    @Override
    public void pack() {
        if (imageId > 0) {
            bounds[2] = Graphics.getBitmapWidth(imageId) + getHorizontalPadding();
            bounds[3] = Graphics.getBitmapHeight(imageId) + getVerticalPadding();
        }
    }
}
