package unnamed;

import midano.system.Graphics;

public final class IconButton extends Sprite
{

    public IconButton(int frame, int iconIndex)
    {
        super(1168, frame);
        super.setImages(1168, 1169);
        normalIcon = 1170;
        this.iconIndex = iconIndex;
    }

    @Override
    public final void draw(int x, int y)
    {
        if(visible)
        {
            boolean flipped = this.selected;
            getAbsoluteBounds(PaddedWidget.scratch, x, y);
            Graphics.setArgbColor(iconIndex);
            FriendsPanel.drawImageAt(normalIcon, PaddedWidget.scratch);
            // Color -1 is 0xFFFFFFFF, so the state icon drawn on top does not use the iconIndex
            // color.
            Graphics.setArgbColor(-1);
            FriendsPanel.drawImageAt(flipped ? pressedImageId : imageId, PaddedWidget.scratch);
        }
    }

    private int normalIcon;
    private int iconIndex;
}
