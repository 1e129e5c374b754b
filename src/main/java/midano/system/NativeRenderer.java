package midano.system;

import android.graphics.Bitmap;

/**
 * Drawing and texture operations. Textures are referred to by int handles throughout, and every
 * texture query takes the same handle.
 */
public interface NativeRenderer
{
    public abstract int fillBuffer(int sceneWidth, int sceneHeight, int []bg);

    public abstract void drawQuad(int x1, int y1, int x2, int y2);

    public abstract void drawTexturedQuad(int texture, int texX, int texY, int t2,
                        int t3, int x1, int y1, int rot);

    public abstract void bindTexture(int texture);

    public abstract void deleteTexture(int texture);

    public abstract boolean isTextureLoaded(int texture);

    public abstract void unloadTexture(int texture);

    public abstract Bitmap getBitmap(int texture);

    public abstract int getTextureWidth(int texture);

    public abstract int getTextureHeight(int texture);
}
