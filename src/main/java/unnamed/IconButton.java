package unnamed;

import midano.system.Graphics;

public final class IconButton extends Sprite
{

    public IconButton(int frame, int iconColor)
    {
        super(1168, frame);
        super.setImages(1168, 1169);
        normalIcon = 1170;
        this.iconColor = iconColor;
    }

    @Override
    public final void draw(int x, int y)
    {
        if(visible)
        {
            getAbsoluteBounds(PaddedWidget.scratch, x, y);
            Graphics.setArgbColor(iconColor);
            FriendsPanel.drawImageAt(normalIcon, PaddedWidget.scratch);
            // Color -1 is 0xFFFFFFFF, so the state icon drawn on top does not use the iconColor
            // color.
            Graphics.setArgbColor(-1);
            FriendsPanel.drawImageAt(selected ? pressedImageId : imageId, PaddedWidget.scratch);
        }
    }

    private int normalIcon;
    private int iconColor;
}
