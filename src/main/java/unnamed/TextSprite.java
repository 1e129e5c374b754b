package unnamed;

/**
 * Text button with up to two badge icons (0 = none), such as the reward and cost marks on a
 * send or start button. The first badge sits on the top-left corner, the second on the top-right.
 */
public final class TextSprite extends ScrollingLabel {
    private int leftBadge;
    private int rightBadge;

    public TextSprite(int id) {
        super(id);
    }

    public final void setBadges(int leftBadge, int rightBadge) {
        this.leftBadge = leftBadge;
        this.rightBadge = rightBadge;
    }

    @Override
    public final void draw(int x, int y) {
        super.draw(x, y);
        if (!isPropagating()) {
            return;
        }
        // A zero-size box centres each badge on the corner.
        int[] corner = new int[4];
        corner[1] = bounds[1] + y;
        if (leftBadge > 0) {
            corner[0] = bounds[0] + x;
            FriendsPanel.drawImageAt(leftBadge, corner);
        }
        if (rightBadge > 0) {
            corner[0] = bounds[0] + x + bounds[2];
            FriendsPanel.drawImageAt(rightBadge, corner);
        }
    }
}
