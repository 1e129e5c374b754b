/*
 * Declares the image operations the drawing code needs from a platform renderer: creating images
 * from pixel arrays, drawing whole images or regions, loading and unloading them, and querying
 * their bitmap and size. Each image is addressed by an int handle.
 */
package midano.system;

import android.graphics.Bitmap;

public interface NativeRenderer
{
    public abstract int createImage(int width, int height, int []pixels);

    public abstract void drawImage(int texture, int x, int y, int color);

    public abstract void drawImageRegion(int texture, int x, int y, int srcX,
                        int srcY, int width, int height, int transform);

    public abstract void loadImage(int texture);

    public abstract void unloadImage(int texture);

    public abstract boolean isImageLoaded(int texture);

    public abstract void deleteImage(int texture);

    public abstract Bitmap getBitmap(int texture);

    public abstract int getTextureWidth(int texture);

    public abstract int getTextureHeight(int texture);
}
