/*
 * Wraps a single shared renderer and GL state behind static drawing calls. It keeps the current
 * colour and alpha, clip rectangle, render target, drawing mode, view size, pixel scale and four
 * font slots. initRenderer must run first, since image, target and draw calls go through the
 * renderer, and many of them cast it to ImageAtlas. initView and onResize record the view size,
 * and the screen-size getters report either the active render target's size or that view size
 * divided by scale. loadFont builds fonts from descriptor arrays read through ResourceManager.
 */
package midano.system;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

import unnamed.BitmapFont;
import unnamed.FontTextRenderer;
import unnamed.GlyphTextMeasurer;
import unnamed.ImageAtlas;
import unnamed.TextRenderer;
import unnamed.Font;

/**
 * Contains basic graphics functionality
 */

public abstract class Graphics implements Lifecycle {

    public final static void enable() {
        Graphics.active = true;
    }
    
    /**
     * Checks for a target bitmap first, then for the loaded target image's size, and only then
     * falls back to the view. Target sizes are not divided by scale: a 960-pixel view with scale 2
     * reports 480, but a 256-wide target reports 256.
     */
    public final static int getScreenWidth() {
        
        // use the render target's size, if one is set
        if (Graphics.targetId != 0 && Graphics.targetBitmap != null) {
            return Graphics.targetBitmap.getWidth();
        } else if (Graphics.targetId != 0 && Graphics.loadedTargetId > 0) {
            // loadedTargetId is above 0 only after setRenderTarget with a positive id.
            return getImageWidth(Graphics.loadedTargetId);
        } else {
            return Graphics.viewWidth / scale;
        }
    }
    
    /**
     * Mirrors getScreenWidth, using heights.
     */
    public final static int getScreenHeight() {
        
        if (Graphics.targetId != 0 && Graphics.targetBitmap != null) {
            return Graphics.targetBitmap.getHeight();
        } else if (Graphics.targetId != 0 && Graphics.loadedTargetId > 0) {
            return getImageHeight(Graphics.loadedTargetId); 
        } else {  
            return Graphics.viewHeight / scale;
        }
    }

    public final static int getWidth() {
        return getScreenWidth();
    }

    public final static int getHeight() {
        return getScreenHeight();
    }

    public final static int Width() {
        return getScreenWidth();
    }

    public final static int Height() {
        return getScreenHeight();
    }

    public final static int getClipX() {
        return Graphics.clipRect.left;
    }

    public final static int getClipY() {
        return Graphics.clipRect.top;
    }

    /**
     * The clip is stored as edges, so width is right minus left; setClip(10, 0, 50, 20) gives 60 -
     * 10 = 50.
     */
    public final static int getClipWidth() {
        return Graphics.clipRect.right - Graphics.clipRect.left;
    }

    public final static int getClipHeight() {
        return Graphics.clipRect.bottom - Graphics.clipRect.top;
    }
    
    private static Rect clipRect = new Rect();
    /**
     * View size in physical pixels, from initView and onResize; the screen getters divide it by
     * scale.
     */
    private static int viewWidth;
    private static int viewHeight;
    /**
     * Kept already shifted into the top byte, so getColor and the draw calls can OR it straight
     * onto color.
     */
    private static int alpha;
    private static int color;
    /**
     * Starts at 0, which matches neither MODE_2D nor MODE_3D, so the first setMode has nothing to
     * disable.
     */
    private static int mode;
    public static NativeRenderer renderer;
    
    protected static boolean active;
    
    public final static int getColor() {
        return color | alpha;
    }
    
    public final static int getAlpha() {
        // The unsigned shift recovers the 0-255 value; 0x80000000 gives 0x80.
        return alpha >>> 24;
    }
    
    public final static void setAlpha(int newAlpha) {
        // Only the low eight bits survive the shift; 0x1FF stores 0xFF000000.
        alpha = newAlpha << 24;
    }
    
    private static Bitmap targetBitmap;
    
    /**
     * 0 means drawing to the screen; any other value names the image used as render target.
     */
    private static int targetId;
    
    protected final static void loadFont(final int id) {
        
        final int[] desc = ResourceManager.readIntArray(ResourceManager.resourcePath(ResourceManager.RES_FONT, id));
        // desc[0] selects the font kind, and the remaining entries are read differently for each
        // kind.
        final int type = desc[0];
        
        Font font = null;
        
        if (type == 1) {
            // Kind 1 is a TextRenderer built from the width, height and ascent in desc[1..3].
            final int width = desc[1];
            final int height = desc[2];
            final int ascent = desc[3];

            font = new TextRenderer(width, height, ascent);
        } else if (type == 3) {
            final byte[] cfgdata = ResourceManager.readBytes(desc[1]);
            // Kind 3 builds its TextRenderer from desc[2] alone.
            final int asciiSize = desc[2];
            
            font = new TextRenderer(asciiSize);
        } else if (type == 2 || type == 5 || type == 7) {
            // Kinds 2, 5 and 7 use desc[1] as the glyph data resource and desc[2] as the image
            // resource, and the image is loaded before the data is read.
            final int dataResId = desc[1];
            final int frameResId = desc[2];          
            
            final String msg = "Load bitmap font: " + type + ", " + dataResId + ", " + frameResId;
            
            SystemUtils.logTagged("FONT", "load font");
            
            ResourceManager.loadResource(ResourceManager.RES_GRAPHICS, frameResId);
            
            SystemUtils.logTagged("FONT", "font loaded");
            
            final byte[] bytes = ResourceManager.readBytes(dataResId);
            
            SystemUtils.logTagged("FONT", "bindata...");
            
            // check for font type
            if (type == 2 || type == 7) {
                
                SystemUtils.logTagged("FONT", "new contosofont");
                
                // no font data, fall back to a fixed size font
                if (bytes == null) {
                    // Without glyph data the font falls back to a size-8 TextRenderer instead of
                    // failing.
                    font = new TextRenderer(8);
                } else {  
                    BitmapFont bitmapFont = new BitmapFont();
                      
                    bitmapFont.load(frameResId, bytes);
                    
                    font = bitmapFont;
                }
                
            } else {
                
                // Only kind 5 reaches this branch.
                SystemUtils.logTagged("FONT", "new northwindfont");
                
                FontTextRenderer fontRenderer = new FontTextRenderer();
                
                font = fontRenderer;
                
                SystemUtils.logTagged("FONT", "created");
                SystemUtils.logTagged("FONT", "id: " + frameResId);
                       
                fontRenderer.load(frameResId, bytes);
                
                SystemUtils.logTagged("FONT", "northwindfont loaded");
                
            }
            
        } else {
            // image fonts
            if (type == 9) {
                
                final String msg = "Load image font: " + type + ", " + desc[1] + ", " + desc[2];
                
                // Kind 9 reads glyph data from desc[1] and passes desc[2] to the measurer's load.
                final int dataId = desc[1];
                
                byte[] data = ResourceManager.readBytes(dataId);
                
                GlyphTextMeasurer fontImpl = new GlyphTextMeasurer();
                
                fontImpl.load(desc[2], data);
                
                font = fontImpl;
                
            } else {
                final String msg = "Unknown font type: " + type;
            }
        }

        // Runs for every kind, so an unknown kind stores null over whatever the slot held; id must
        // be 0-3, because fonts has four entries.
        Graphics.fonts[id] = font;
    }
    
    public final static void unloadFont(int id) {
        Graphics.fonts[id] = null;
    }
    
    private final static Font[] fonts = new Font[4];
    
    public final static void deleteImage(final int id) {
        renderer.deleteImage(id);
    }

    public final static void setBackgroundImage(final int id) {
        deleteImage(id);
    }
	
	/**
	 * Gets the height of the font in slot 1.
	 * 
	 * @returns Height as number of pixels.
	 */
    
	public final static int getFontHeight() {
		// Returns the ascent of the slot-1 font, so slot 1 must hold a loaded font.
		return Graphics.fonts[1].getAscent();
	}
	
	public final static int getFontBaseline(int fontType) {
		// Uses getLineHeight, so getFontBaseline and getFontHeight(int) return the same value.
		return Graphics.fonts[fontType].getLineHeight();
	}

	public final static int getFontHeight(int fontType) {
		return getFontBaseline(fontType);
	}
	
    private final static Rect r = new Rect();

    private final static RectF r1 = new RectF();
    private final static Paint paint1 = new Paint();

    private final static Paint paint = new Paint();
    private final static Path path = new Path();
    
    // engine mode
    public final static int MODE_2D = 1;
    public final static int MODE_3D = 2;
 
    private static int loadedTargetId = -1;
    
    public final static boolean useDecodeOptions = true;
    
    public static void setOpaqueColor(final int newColor) {
        color = newColor;
        alpha = 0xFF000000;
    }
    
    public static void setColor(final int newAlpha, final int newColor) {
        color = newColor;
        // Only the low eight bits of newAlpha survive; 0x80 becomes 0x80000000, while color is
        // stored as given.
        alpha = (newAlpha << 24) & ~0xFFFFFF;
    }
    
    public static void setArgbColor(final int newColor) {
        // Splits one ARGB value, so 0x80FF0000 becomes color 0xFF0000 and alpha 0x80000000, and
        // getColor returns the original.
        color = newColor & 0xFFFFFF;
        alpha = newColor & ~0xFFFFFF;
    }

    public static void setColor(final int argb) {
        setArgbColor(argb);
    }
    
    public static int getMode() {
        return mode;
    }
    
    public static void setClip(int x, int y, int width, int height) {
        clipRect.left = x;
        clipRect.top = y;
        // The clip is stored as edges, while QuadRenderer receives the original position and size.
        clipRect.right = x + width;
        clipRect.bottom = y + height;
        QuadRenderer.setScissor(x, y, width, height);
    }
    
    public static void getClipRect(int rect[]) {
        rect[0] = clipRect.left;
        rect[1] = clipRect.top;
        rect[2] = clipRect.right - clipRect.left;
        rect[3] = clipRect.bottom - clipRect.top;
    }
    
    public static void setRenderTarget(int target) {
        Graphics.targetId = target;
        
        if (target == 0) {
            targetBitmap = null;
            // Target 0 also sets loadedTargetId to -1, so the screen size falls back to the view size.
            QuadRenderer.setTargetTexture(-1);
            loadedTargetId = -1;
        } else {
            // Non-zero targets take their bitmap and texture id from the renderer, and setting
            // loadedTargetId switches the screen getters to the target's size.
            targetBitmap = renderer.getBitmap(targetId);
            loadedTargetId = targetId;
            QuadRenderer.setTargetTexture(((ImageAtlas) renderer).getTextureId(targetId));
        }
    }
    
    public final static void drawPixel(final int id, final int x, final int y) {
        // Draws image id at x, y, tinted with the current colour and alpha.
        renderer.drawImage(id, x, y, color | alpha);
    }

    public final static void drawImage(final int id, final int x, final int y) {
        drawPixel(id, x, y);
    }
    
    public static void drawRect(final int x, final int y, final int width, final int height) {
        // Both drawRect and fillRect fill a solid rectangle in the current colour through
        // QuadRenderer.
        QuadRenderer.fillRect(x, y, width, height, color | alpha);
    }

    public static void fillRect(final int x, final int y, final int width, final int height) {
        drawRect(x, y, width, height);
    }
    
    public static void drawImageRegion(final int imageIdx, final int srcX, final int srcY, final int regionWidth, final int regionHeight, final int orientation, final int x, final int y) {
        // Empty or negative regions draw nothing; the renderer takes the destination x, y before
        // the source offsets.
        if (regionWidth > 0 && regionHeight > 0) {
            renderer.drawImageRegion(imageIdx, x, y, srcX, srcY, regionWidth, regionHeight, orientation);
        }
    }
    
    public static void drawText(final int fontIdx, final String text, final int x, final int y, final int maxWidth, final int maxHeight) {
        // fontIdx indexes the four slots and must name a loaded font.
        fonts[fontIdx].drawRange(text, x, y, maxWidth, maxHeight);
    }
    
    public static void drawTextLine(final int fontIdx, final String text, final int x, final int y) {
        fonts[fontIdx].drawLine(text, x, y);
    }
    
    public static int measureText(final int fontIdx, final String text) {
        return fonts[fontIdx].measureText(text);
    }

    public static int stringWidth(final int fontIdx, final String text) {
        return measureText(fontIdx, text);
    }
    
    public static int measureTextWrapped(final int fontIdx, final String text, final int width, final int height) {
        return fonts[fontIdx].measureRange(text, width, height);
    }
    
    public static int scale = 1;
    
    public final static int getTextureHeight(int id) {
        return ((ImageAtlas) renderer).getImageHeight(id);
    }
    
    public static int getTextureWidth(int id) {
        return ((ImageAtlas) renderer).getImageWidth(id);
    }
    
    public static int getTextureName(int id) {
        return ((ImageAtlas) renderer).getTextureName(id);
    }
    
    public static void getImageRect(int id, int[] buffer) {
        ((ImageAtlas) renderer).getRect(id, buffer);
    }
    
    public static void getImageBounds(int id, int buffer[]) {
        ((ImageAtlas) renderer).getBounds(id, buffer);
    }
    
    public static void initRenderer() {
        renderer = new ImageAtlas();    
        // setRenderTarget(0) never touches renderer; nonzero ids would.
        setRenderTarget(0);
        TextRenderer.initDefault();
    }
    
    public final static boolean isImageLoaded(final int id) {
        return renderer.isImageLoaded(id);
    }
    
    public final static int getImageWidth(final int id) {
        return renderer.getTextureWidth(id);
    }
    
    public final static int getImageHeight(final int id) {
        return renderer.getTextureHeight(id);
    }

    public final static int getBitmapWidth(final int id) {
        return getImageWidth(id);
    }

    public final static int getBitmapHeight(final int id) {
        return getImageHeight(id);
    }
    
    public static void clearScreen(final int argb) {

        final GL10 gl = GlContext.getGl();

        // Each 8-bit channel is shifted left 8 into GL 16.16 fixed point; 0x80 becomes 0x8000,
        // which is 0.5, and 0xFF becomes 0xFF00, just under 1.0.
        final int red = (argb & 0xff0000) >> 16 << 8;
        final int green = (argb & 0x00ff00) >> 8 << 8;
        final int blue = (argb & 0x0000ff) << 8;
        final int alpha = (argb & 0xff000000) >>> 24 << 8;
        
        gl.glClearColorx(red, green, blue, alpha);
        // Clears the depth buffer as well as the colour buffer.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }
    
    public static int createImage(final int[] buffer, final int width, final int height) {
        return renderer.createImage(width, height, buffer);
    }
    
    public final static void loadImage(final int id) {
        renderer.loadImage(id);
    }
    
    public static void setMode(final int newMode) {

        // Switching directly between 2D and 3D keeps QuadRenderer running; leaving either mode for
        // any other value ends it, and leaving 3D always resets the matrix stack.
        if (newMode != mode) {
            
            // disable previous mode
            switch (mode) {
                case MODE_2D:
                    if (newMode != MODE_3D) {
                        QuadRenderer.endRendering();
                    }
                    break;
                    
                case MODE_3D:
                    if (newMode != MODE_2D) {
                        QuadRenderer.endRendering();
                    }
                    MatrixStack.reset();
                    break;
                }

               mode = newMode;
               
               // enable mode
               switch (mode) {
                   case MODE_3D:
                       // Entering 3D starts from a reset matrix stack.
                       MatrixStack.reset();
                       break;
               }
        }
    }
    
    public static void onResize(int width, int height) {
        
        Graphics.viewWidth = width;
        SystemUtils.logMessage("new width: " + width);
        SystemUtils.logMessage("new height: " + height);
        Graphics.viewHeight = height;
        
        // fire new cmd event
        if (GameThread.initialized) {
            SystemUtils.logMessage("============ add resize event");
            InputQueue.queueCommand(81);
        }
    }
    
    public static void initView(final GLSurfaceView view) {
        SystemUtils.logMessage("==================gfx init glview===============");
        // The size is read from the view itself, and a view reports 0 until it has been laid out.
        Graphics.viewWidth = view.getWidth();
        Graphics.viewHeight = view.getHeight();
        setMode(MODE_2D);
    }
    
    public static void reloadTextures() {
        ((ImageAtlas) renderer).reloadTextures();
    }
    
    public static void release() {
        // Start.onPause calls this, and the null check lets it run before initRenderer has created
        // the renderer.
        if (renderer != null) {
            ((ImageAtlas) renderer).unloadAll();
        }
    }
    
    public static void setHighDensity() {
        // With scale 2, the screen getters report half the view size.
        Graphics.scale = 2;
    }
    
    public final static void unloadImage(int id) {
        renderer.unloadImage(id);
    }
    
}
