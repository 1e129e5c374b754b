/*
 * Manages images for OpenGL drawing in two id ranges. Ids below 1203 select a nine-int row of
 * sprite data whose field 0 names one of 31 atlas bitmaps. Ids from 1203 up name one of four
 * mutable bitmaps made by createImage. loadImage and unloadImage reference-count atlases and
 * decode them from resource streams. reloadTextures uploads every pending bitmap as a GL texture,
 * then recycles it and drops it. unloadAll and deleteImage delete textures. The draw methods turn
 * ids into texture regions for QuadRenderer, and static counters track the pixels and bytes
 * currently uploaded and their peaks.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLU;
import android.opengl.GLUtils;

import java.io.InputStream;
import java.util.BitSet;

import javax.microedition.khronos.opengles.GL10;

import midano.system.GlContext;
import midano.system.NativeRenderer;
import midano.system.QuadRenderer;
import midano.system.ResourceManager;
import midano.system.Graphics;
import midano.system.SystemUtils;

public final class ImageAtlas implements NativeRenderer {
    /**
     * Ids at or above this value address mutable slots: 1203 is slot 0, 1206 is slot 3.
     */
    private static final int MUTABLE_BASE = 1203;
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_4444;
    private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Indexes 0 to 30 are atlases and 31 to 34 are mutable slots, the same 35-entry layout used by
     * unloadAll and deleteImage.
     */
    private static int[] atlasPixelCounts = new int[35];
    private static int[] atlasByteCounts = new int[35];
    private static int totalPixels = 0;
    private static int totalBytes = 0;
    private static int peakPixels = 0;
    private static int peakBytes = 0;
    private static int loadCount = 0;
    private static int releaseCount = 0;
    /**
     * One-element buffer for glGenTextures and glDeleteTextures; reloadTextures and deleteImage
     * replace it with a fresh array.
     */
    private int[] glNameBuffer = new int[1];
    private Bitmap[] atlasBitmaps;
    private int[] atlasRefCounts;
    /**
     * -1 means no texture yet, waiting for upload; -2 means unloadAll deleted the texture and
     * reloadTextures must decode the atlas again; any other value is the GL texture name.
     */
    private int[] atlasTextureNames;
    /**
     * Width at index 2*atlas and height at 2*atlas+1, written when loadImage decodes an atlas;
     * entries stay 0 until then.
     */
    private int[] atlasSizes;
    private Bitmap[] mutableBitmaps;
    private int[] mutableTextureNames;
    /**
     * Four ints per mutable slot: 0, 0, the requested width and the requested height, not the
     * padded bitmap size.
     */
    private int[] mutableRects;
    private int[] textureBounds = new int[4];
    /**
     * Entries set here are deleted by the loop in deleteImage; only mutable entries, from 31 up,
     * are set in this class.
     */
    private boolean[] atlasReleasePending;
    private BitSet loadedIds;
    /**
     * Nine ints per image id, read through spriteField.
     */
    private int[] spriteData;

    public ImageAtlas() {
        SystemUtils.logMessage("init images");
        decodeOptions.inPreferredConfig = bitmapConfig;
        this.atlasBitmaps = new Bitmap[31];
        this.atlasRefCounts = new int[31];
        this.atlasTextureNames = new int[31];
        this.atlasSizes = new int[62];
        SystemUtils.clearInts(this.atlasTextureNames, this.atlasTextureNames.length, -1);
        this.mutableBitmaps = new Bitmap[4];
        this.mutableTextureNames = new int[4];
        this.mutableRects = new int[16];
        SystemUtils.clearInts(this.mutableTextureNames, this.mutableTextureNames.length, -1);
        this.atlasReleasePending = new boolean[35];
        this.loadedIds = new BitSet(1202);
        this.spriteData = ResourceManager.readIntArrayById(2);
    }

    /**
     * Row-major lookup into the sprite table: image 3, index 7 reads element 3*9+7 = 34.
     */
    private int spriteField(int imageId, int index) {
        return this.spriteData[(imageId * 9) + index];
    }

    /**
     * Used only for the byte statistics; unrecognised configs are logged and counted as 4 bytes
     * per pixel.
     */
    private static int bitmapBytesPerPixel(Bitmap bitmap) {
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            return 4;
        }
        if (bitmap.getConfig() == bitmapConfig || bitmap.getConfig() == Bitmap.Config.RGB_565) {
            return 2;
        }
        if (bitmap.getConfig() == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        SystemUtils.logMessage(":::: UNKNONWN bitmap configuration " + bitmap.getConfig());
        return 4;
    }

    /**
     * A power of two is returned unchanged (64 stays 64, 1 stays 1); otherwise the shift grows
     * until 1<<shift is at least the value, so 100 becomes 128 and 0 becomes 2.
     */
    private static int nextPowerOfTwo(int value) {
        int shift = 0;
        if (!((value != 0) && ((value & (value - 1)) == 0))) {
            do {
                shift++;
            } while ((1 << shift) < value);
            value = 1 << shift;
        }
        return value;
    }

    public final int getTextureName(int imageId) {
        return imageId >= MUTABLE_BASE ? this.mutableTextureNames[imageId - MUTABLE_BASE]
                : this.atlasTextureNames[spriteField(imageId, 0)];
    }

    @Override
    public final int createImage(int width, int height, int[] pixels) {
        // The bitmap is padded to powers of two, e.g. 100x60 becomes 128x64; the rect keeps
        // 100x60, and getImageWidth reports the padded size.
        int paddedWidth = nextPowerOfTwo(width);
        int paddedHeight = nextPowerOfTwo(height);
        Bitmap bitmap = pixels != null ? Bitmap.createBitmap(pixels, paddedWidth, paddedHeight, bitmapConfig)
                : Bitmap.createBitmap(paddedWidth, paddedHeight, bitmapConfig);

        String message = "Create mutable: " + width + " " + height;

        int slot;
        // Takes the lowest slot whose bitmap is null; deleteImage is what frees a slot.
        for (slot = 0; this.mutableBitmaps[slot] != null; slot++) {
        }
        this.mutableRects[slot << 2] = 0;
        this.mutableRects[(slot << 2) + 1] = 0;
        this.mutableRects[(slot << 2) + 2] = width;
        this.mutableRects[(slot << 2) + 3] = height;
        this.mutableBitmaps[slot] = bitmap;
        // A new bitmap waits for upload, also in a slot that unloadAll marked -2.
        this.mutableTextureNames[slot] = -1;

        return slot + MUTABLE_BASE;
    }

    /**
     * Does nothing without a current GL context; otherwise deletes all 35 textures.
     */
    public final void unloadAll() {
        GL10 gl = GlContext.getGl();
        if (gl == null) {
            return;
        }

        gl.glEnable(GL10.GL_TEXTURE_2D);
        // Atlas names become -2 so reloadTextures decodes them again, and mutable names become -2,
        // which its upload loop does not handle.
        for (int i = 0; i < 35; i++) {
            if (i >= 31) {
                this.glNameBuffer[0] = this.mutableTextureNames[i - 31];
                this.mutableTextureNames[i - 31] = -2;
            } else {
                this.glNameBuffer[0] = this.atlasTextureNames[i];
                this.atlasTextureNames[i] = -2;
            }
            gl.glDeleteTextures(1, this.glNameBuffer, 0);
        }
    }

    /**
     * Clips against the sprite's offset in fields 7 and 8. With field 7 = 10 and screenWidth = 4,
     * adjustedX = 6: the width shrinks by 6 and drawing moves right by 6. With field 7 = 2 and
     * screenWidth = 5, adjustedX = -3: the source offset becomes 3 and the width is kept.
     */
    public final void drawSprite(int imageId, float x, float y, float[] transform,
                                  int flags, int screenWidth, int screenHeight, int bufWidth, int bufHeight) {
        int offsetX = 0;
        int offsetY = 0;
        int adjustedX = spriteField(imageId, 7) - screenWidth;
        float drawX = x;
        int width = bufWidth;
        if (adjustedX > 0) {
            width = bufWidth - adjustedX;
            drawX = x + ((float) adjustedX);
            offsetX = 0;
        } else {
            offsetX = -adjustedX;
        }

        int adjustedY = spriteField(imageId, 8) - screenHeight;
        float drawY = y;
        int height = bufHeight;
        if (adjustedY > 0) {
            height = bufHeight - adjustedY;
            drawY = y + ((float) adjustedY);
            offsetY = 0;
        } else {
            offsetY = -adjustedY;
        }
        QuadRenderer.drawTextureRegion(imageId, drawX, drawY, offsetX, offsetY, width, height, transform, flags, 0);
    }

    @Override
    public final void drawImage(int imageId, int x, int y, int transform) {
        // The drawn size adds fields 5 and 6 to the base size, and the position is moved by the
        // sprite offset in fields 7 and 8.
        int width = getTextureWidth(imageId) + spriteField(imageId, 5);
        int height = getTextureHeight(imageId) + spriteField(imageId, 6);
        int adjustedX = x + spriteField(imageId, 7);
        int adjustedY = y + spriteField(imageId, 8);
        QuadRenderer.drawTransformedRegion(imageId, adjustedX, adjustedY, width, height, null, transform);
    }

    @Override
    public final void drawImageRegion(int imageId, int x, int y, int screenX, int screenY, int width, int height, int transform) {
        // Atlas images get the same clipping against fields 7 and 8 as drawSprite; mutable images
        // pass screenX and screenY straight through as source offsets.
        if (imageId < MUTABLE_BASE) {
            int adjustedX = spriteField(imageId, 7) - screenX;
            int offsetX;
            int offsetY;
            if (adjustedX > 0) {
                offsetX = 0;
                width -= adjustedX;
                x += adjustedX;
            } else {
                offsetX = -adjustedX;
            }

            int adjustedY = spriteField(imageId, 8) - screenY;
            if (adjustedY > 0) {
                offsetY = 0;
                height -= adjustedY;
                y += adjustedY;
            } else {
                offsetY = -adjustedY;
            }
            screenX = offsetX;
            screenY = offsetY;
        }
        QuadRenderer.drawTexture(imageId, x, y, screenX, screenY, width, height, transform);
    }

    /**
     * Draws the base size at the sprite offset; unlike drawImage, fields 5 and 6 are not added.
     */
    public final void drawAtPoint(int imageId, float[] transform, int flags) {
        int width = getTextureWidth(imageId);
        int height = getTextureHeight(imageId);
        QuadRenderer.drawTransformedRegion(imageId, spriteField(imageId, 7), spriteField(imageId, 8), width, height, transform, flags);
    }

    /**
     * For a mutable image, rect.length ints are copied from the slot's four, so rect should hold
     * at most four. Atlas images give position fields 3 and 4 and the sizes including fields 5 and
     * 6.
     */
    public final void getRect(int imageId, int[] rect) {
        if (imageId >= MUTABLE_BASE) {
            SystemUtils.copyInts(this.mutableRects, (imageId - MUTABLE_BASE) << 2, rect, 0, rect.length);
        } else {
            rect[0] = spriteField(imageId, 3);
            rect[1] = spriteField(imageId, 4);
            rect[2] = spriteField(imageId, 1) + spriteField(imageId, 5);
            rect[3] = spriteField(imageId, 2) + spriteField(imageId, 6);
        }
    }

    /**
     * Needs a current GL context and otherwise returns at once. Each atlas marked -2 is decoded
     * again, and each bitmap waiting at -1 is uploaded and then released.
     */
    public final void reloadTextures() {
        GL10 gl = GlContext.getGl();
        if (gl == null) {
            return;
        }

        gl.glEnable(GL10.GL_TEXTURE_2D);
        this.glNameBuffer = new int[1];
        for (int i = 0; i < 31; i++) {
            // An atlas deleted by unloadAll is decoded again only if no bitmap is held, then
            // marked -1 so the upload step below picks it up.
            if (this.atlasTextureNames[i] == -2) {
                SystemUtils.logMessage("loadTextures i=" + i + " was flushed, need reloading");
                if (this.atlasBitmaps[i] == null) {
                    SystemUtils.logMessage("load atlas " + i);
                    try {
                        InputStream stream = ResourceManager.openStream(6, i);
                        if (Graphics.useDecodeOptions) {
                            this.atlasBitmaps[i] = BitmapFactory.decodeStream(stream, null, decodeOptions);
                        } else {
                            this.atlasBitmaps[i] = BitmapFactory.decodeStream(stream);
                        }
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // If decoding failed, the bitmap stays null and the upload step skips this atlas,
                // leaving its name at -1.
                this.atlasTextureNames[i] = -1;
            }

            // Atlases use linear filtering for both minification and magnification, with edge
            // clamping on both axes.
            if (this.atlasTextureNames[i] == -1 && this.atlasBitmaps[i] != null) {
                SystemUtils.logMessage("loadTextures i=" + i + " has Data, need uploading");
                gl.glGenTextures(1, this.glNameBuffer, 0);
                int error = gl.glGetError();
                if (error != 0) {
                    SystemUtils.logMessage("error: " + GLU.gluErrorString(error));
                }

                int textureId = this.glNameBuffer[0];
                SystemUtils.logMessage("set texture: " + i + ", name: " + textureId);
                // 2D texture, linear filtering, clamped to edge, modulate
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
                gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, this.atlasBitmaps[i], 0);

                // Pixel and byte counts are stored per index so deleteImage can subtract exactly
                // what was added, and the peaks keep the largest totals reached.
                int pixelCount = this.atlasBitmaps[i].getWidth() * this.atlasBitmaps[i].getHeight();
                int byteCount = bitmapBytesPerPixel(this.atlasBitmaps[i]) * pixelCount;
                atlasPixelCounts[i] = pixelCount;
                atlasByteCounts[i] = byteCount;
                totalPixels += atlasPixelCounts[i];
                totalBytes += atlasByteCounts[i];
                if (totalPixels > peakPixels) {
                    peakPixels = totalPixels;
                }
                if (totalBytes > peakBytes) {
                    peakBytes = totalBytes;
                }

                loadCount++;

                this.textureBounds[0] = 0;
                this.textureBounds[1] = this.atlasBitmaps[i].getHeight();
                this.textureBounds[2] = this.atlasBitmaps[i].getWidth();
                this.textureBounds[3] = -this.atlasBitmaps[i].getHeight();
                // After upload the bitmap is recycled and dropped, so getBitmap returns null for
                // this atlas until loadImage decodes it again.
                this.atlasBitmaps[i].recycle();
                this.atlasTextureNames[i] = textureId;
                this.atlasBitmaps[i] = null;
            }
        }

        // Only slots at -1 with a bitmap are uploaded, so a slot left at -2 by unloadAll waits
        // until createImage resets it to -1.
        for (int i = 0; i < 4; i++) {
            if (this.mutableTextureNames[i] == -1 && this.mutableBitmaps[i] != null) {
                SystemUtils.logMessage("mutable image " + i);
                gl.glGenTextures(1, this.glNameBuffer, 0);
                int error = gl.glGetError();
                if (error != 0) {
                    SystemUtils.logMessage("error: " + GLU.gluErrorString(error));
                }

                int textureId = this.glNameBuffer[0];
                SystemUtils.logMessage("set texture: " + i + ", name: " + textureId);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
                // Mutable textures use nearest filtering for minification; every other parameter
                // matches the atlas uploads.
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
                gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, this.mutableBitmaps[i], 0);

                int pixelCount = this.mutableBitmaps[i].getWidth() * this.mutableBitmaps[i].getHeight();
                int byteCount = bitmapBytesPerPixel(this.mutableBitmaps[i]) * pixelCount;
                atlasPixelCounts[i + 31] = pixelCount;
                atlasByteCounts[i + 31] = byteCount;
                totalPixels += atlasPixelCounts[i + 31];
                totalBytes += atlasByteCounts[i + 31];
                if (totalPixels > peakPixels) {
                    peakPixels = totalPixels;
                }
                if (totalBytes > peakBytes) {
                    peakBytes = totalBytes;
                }

                loadCount++;

                this.textureBounds[0] = 0;
                this.textureBounds[1] = this.mutableBitmaps[i].getHeight();
                this.textureBounds[2] = this.mutableBitmaps[i].getWidth();
                this.textureBounds[3] = -this.mutableBitmaps[i].getHeight();
                this.mutableBitmaps[i].recycle();
                this.mutableTextureNames[i] = textureId;
                this.mutableBitmaps[i] = null;
            }
        }
    }

    @Override
    public final void loadImage(int imageId) {
        if (!this.loadedIds.get(imageId)) {
            this.loadedIds.set(imageId);
            int atlasIndex = spriteField(imageId, 0);
            this.atlasRefCounts[atlasIndex]++;

            // Only the first image of an atlas decodes the bitmap; later images just raise the
            // count.
            if (this.atlasBitmaps[atlasIndex] == null) {
                SystemUtils.logMessage("Loading image " + imageId + " in atlas " + atlasIndex);
                InputStream stream = ResourceManager.openStream(6, atlasIndex);
                // With no stream, the id still counts as loaded and referenced, but no bitmap
                // exists.
                if (stream == null) {
                    SystemUtils.logMessage("WARN: trying to load missing image image " + imageId);
                } else {
                    try {
                        if (Graphics.useDecodeOptions) {
                            this.atlasBitmaps[atlasIndex] = BitmapFactory.decodeStream(stream, null, decodeOptions);
                        } else {
                            this.atlasBitmaps[atlasIndex] = BitmapFactory.decodeStream(stream);
                        }
                        stream.close();
                        // These sizes are what getImageWidth and getImageHeight return for atlas
                        // images.
                        this.atlasSizes[atlasIndex << 1] = this.atlasBitmaps[atlasIndex].getWidth();
                        this.atlasSizes[(atlasIndex << 1) + 1] = this.atlasBitmaps[atlasIndex].getHeight();
                        SystemUtils.logMessage("atlas: " + atlasIndex + ", "
                                + this.atlasBitmaps[atlasIndex].getWidth() + "x" + this.atlasBitmaps[atlasIndex].getHeight());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (this.atlasRefCounts[atlasIndex] <= 1) {
                String message = "Atlas load ref count mismatch: " + this.atlasRefCounts[atlasIndex];
            }
        }
    }

    /**
     * Mutable images are drawn at 0,0 and atlas images at the offset in fields 7 and 8.
     */
    public final void drawScaled(int imageId, float[] transform, int flags) {
        if (imageId >= MUTABLE_BASE) {
            int width = getTextureWidth(imageId);
            int height = getTextureHeight(imageId);
            QuadRenderer.drawTransformedRegion(imageId, 0, 0, width, height, transform, flags);
        } else {
            int width = getTextureWidth(imageId);
            int height = getTextureHeight(imageId);
            int adjustedX = spriteField(imageId, 7);
            int adjustedY = spriteField(imageId, 8);
            QuadRenderer.drawTransformedRegion(imageId, adjustedX, adjustedY, width, height, transform, flags);
        }
    }

    /**
     * Unlike getRect, this returns the base sizes without fields 5 and 6, and position 0,0 for
     * mutable images.
     */
    public final void getBounds(int imageId, int[] rect) {
        if (imageId >= MUTABLE_BASE) {
            rect[0] = 0;
            rect[1] = 0;
            rect[2] = this.mutableRects[((imageId - MUTABLE_BASE) << 2) + 2];
            rect[3] = this.mutableRects[((imageId - MUTABLE_BASE) << 2) + 3];
        } else {
            rect[0] = spriteField(imageId, 3);
            rect[1] = spriteField(imageId, 4);
            rect[2] = spriteField(imageId, 1);
            rect[3] = spriteField(imageId, 2);
        }
    }

    @Override
    public final void unloadImage(int imageId) {
        int atlasIndex;
        if (this.loadedIds.get(imageId)) {
            this.loadedIds.clear(imageId);

            atlasIndex = spriteField(imageId, 0);

            this.atlasRefCounts[atlasIndex]--;
            if (this.atlasRefCounts[atlasIndex] <= 0) {
                if (this.atlasRefCounts[atlasIndex] != 0) {
                    String message = "Atlas load ref count mismatch: " + this.atlasRefCounts[atlasIndex];
                }
                this.atlasBitmaps[atlasIndex] = null;
            }
        }
    }

    @Override
    public final boolean isImageLoaded(int imageId) {
        return this.loadedIds.get(imageId);
    }

    @Override
    public final void deleteImage(int imageId) {
        if (imageId < MUTABLE_BASE) {
            return;
        }
        this.mutableBitmaps[imageId - MUTABLE_BASE] = null;
        // A slot never uploaded has no texture to delete.
        if (this.mutableTextureNames[imageId - MUTABLE_BASE] == -1) {
            return;
        }

        this.glNameBuffer[0] = this.mutableTextureNames[imageId - MUTABLE_BASE];
        // Slot 2 (id 1205) maps to pending index 33; a name of 0 is not queued.
        if (this.glNameBuffer[0] != 0) {
            this.atlasReleasePending[imageId + 31 - MUTABLE_BASE] = true;
        }

        SystemUtils.logMessage("release textures");
        // Without a context, the entry stays pending and a later deleteImage that has a context
        // deletes it.
        GL10 gl = GlContext.getGl();
        if (gl == null) {
            return;
        }

        gl.glEnable(GL10.GL_TEXTURE_2D);
        this.glNameBuffer = new int[1];
        // Deletes every pending texture, sets its name back to -1 and takes its pixel and byte
        // counts off the totals.
        for (int i = 0; i < 35; i++) {
            if (this.atlasReleasePending[i]) {
                this.atlasReleasePending[i] = false;
                if (i >= 31) {
                    this.glNameBuffer[0] = this.mutableTextureNames[i - 31];
                    this.mutableTextureNames[i - 31] = -1;
                } else {
                    this.glNameBuffer[0] = this.atlasTextureNames[i];
                    this.atlasTextureNames[i] = -1;
                }
                gl.glDeleteTextures(1, this.glNameBuffer, 0);

                totalPixels -= atlasPixelCounts[i];
                totalBytes -= atlasByteCounts[i];
                atlasPixelCounts[i] = 0;
                atlasByteCounts[i] = 0;
                releaseCount++;
            }
        }
    }

    @Override
    public final Bitmap getBitmap(int imageId) {
        return imageId >= MUTABLE_BASE ? this.mutableBitmaps[imageId - MUTABLE_BASE]
                : this.atlasBitmaps[spriteField(imageId, 0)];
    }

    @Override
    public final int getTextureWidth(int imageId) {
        return imageId >= MUTABLE_BASE ? this.mutableRects[((imageId - MUTABLE_BASE) << 2) + 2]
                : this.spriteData[(imageId * 9) + 1];
    }

    @Override
    public final int getTextureHeight(int imageId) {
        return imageId >= MUTABLE_BASE ? this.mutableRects[((imageId - MUTABLE_BASE) << 2) + 3]
                : this.spriteData[(imageId * 9) + 2];
    }

    public final int getTextureId(int imageId) {
        // Same lookup as getTextureName: the GL name, or -1 or -2 when no texture is current.
        return imageId >= MUTABLE_BASE ? this.mutableTextureNames[imageId - MUTABLE_BASE]
                : this.atlasTextureNames[spriteField(imageId, 0)];
    }

    /**
     * Mutable images report the padded power-of-two width of their bitmap; atlas images report the
     * decoded atlas width, which stays 0 before loadImage.
     */
    public final int getImageWidth(int imageId) {
        return imageId >= MUTABLE_BASE ? nextPowerOfTwo(getTextureWidth(imageId))
                : this.atlasSizes[spriteField(imageId, 0) << 1];
    }

    public final int getImageHeight(int imageId) {
        return imageId >= MUTABLE_BASE ? nextPowerOfTwo(getTextureHeight(imageId))
                : this.atlasSizes[(spriteField(imageId, 0) << 1) + 1];
    }
}
