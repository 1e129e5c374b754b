/*
 * Measures text with an Android Paint, configured either from a pixel size or from style bits and
 * an RGB color. The constructors store these settings and call createPaint, which builds and sizes
 * the Paint and caches its font metrics and a reusable Rect. The measuring methods call
 * getTextBounds into that Rect. initDefault sets the shared default typeface that the constructors
 * copy, so it has to run before them.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import midano.system.Graphics;
import midano.system.SystemUtils;

public final class TextRenderer implements Font
{

    public TextRenderer()
    {
    }

    /**
     * Fixed pixel size; color stays 0, so text is opaque black, and style bits are ignored.
     */
    public TextRenderer(int textSize)
    {
        probeChars = new char[1];
        this.textSize = textSize;
        typeface = defaultTypeface;
        createPaint();
    }

    /**
     * textSize stays 0 here, so createPaint takes the size and typeface style from the style bits.
     */
    public TextRenderer(int style, int color, int corners)
    {
        probeChars = new char[1];
        this.style = style;
        this.color = color;
        typeface = defaultTypeface;
        int offsets[] = null;
        // When corners is not -1, bits 0xf00 of style pick a list of x,y offset pairs; for example
        // 256 gives the single pair (1,1).
        if(corners != -1)
        {
            switch(this.style & 0xf00)
            {
            case 512:
                offsets = (new int[] {
                    -1, 0, 1, 0, 0, -1, 0, 1
                });
                break;

            case 1280:
                offsets = (new int[] {
                    -2, -2, 0, -2, 2, -2, 2, 0, 2, 2, 
                    0, 2, -2, 2, -2, 0
                });
                break;

            case 1536:
                offsets = (new int[] {
                    -1, -1, 0, -2, 1, -1, 2, 0, 1, 1, 
                    0, 2, -1, 1, -2, 0
                });
                break;

            case 256:
                offsets = (new int[] {
                    1, 1
                });
                break;

            case 768:
                offsets = (new int[] {
                    -1, -1, 1, -1, -1, 1, 1, 1
                });
                break;

            case 1024:
                offsets = (new int[] {
                    -1, -1, 0, -1, 1, -1, 1, 0, 1, 1, 
                    0, 1, -1, 1, -1, 0
                });
                break;

            default:
                break;
            }
        }
        createPaint();
    }

    /**
     * Moves the remainder into [0, limit) for a positive limit: mod(-1, 3) gives 2, where % alone
     * gives -1.
     */
    public static float mod(float value, float limit)
    {
        float r = value % limit;
        if(r < 0.0F)
            return r + limit;
        else
            return r;
    }

    public static float clamp(float position, float minimum, float maximum)
    {
        return position < minimum ? minimum : position > maximum ? maximum : position;
    }

    /**
     * Scales with the shorter screen side: on a 480-pixel side, mode 1 gives 24 + 8 + 4 = 36.
     */
    private static int sizeFor(int mode)
    {
        int base = Math.min(Graphics.getScreenWidth(), Graphics.getScreenHeight());
        return base / 20 + mode * 8 + 4;
    }

    public static void initDefault()
    {
        defaultTypeface = Typeface.DEFAULT;
    }

    // Used to calculate font metrics
    private void createPaint()
    {
        SystemUtils.logMessage("create font");
        paint = new Paint();
        paint.setAntiAlias(true);
        if(textSize > 0)
        {
            paint.setTextSize(textSize);
        } else
        {
            int typefaceStyle = Typeface.NORMAL;
            // Bold, italic and underline are checked in that order and only the first set bit
            // applies, so bold plus italic stays plain bold.
            if((style & 1) != 0)
                typefaceStyle = Typeface.BOLD;
            else
            if((style & 2) != 0)
                typefaceStyle = Typeface.ITALIC;
            else
            if((style & 4) != 0)
                paint.setUnderlineText(true);
            typeface = Typeface.create(typeface, typefaceStyle);
            int sizeMode = 1;
            // Bit 8 picks size mode 0, otherwise bit 0x10 picks mode 2, and mode 1 is the default.
            if((style & 8) != 0)
                sizeMode = 0;
            else
            if((style & 0x10) != 0)
                sizeMode = 2;
            // Kept in a local; the textSize field stays 0.
            int textSize = sizeFor(sizeMode);
            paint.setTextSize(textSize);
        }
        paint.setTypeface(typeface);
        // Only the RGB bytes of color are used; alpha is always 255.
        int r = (color & 0xff0000) >> 16;
        int g = (color & 0xff00) >> 8;
        int b = color & 0xff;
        paint.setARGB(255, r, g, b);
        // Metrics are read after size and typeface are set, since they depend on both.
        metrics = paint.getFontMetrics();
        bounds = new Rect();
    }

    @Override
    public final int measureText(String s)
    {
        return measureRange(s, 0, s.length());
    }

    @Override
    public final int measureRange(String text, int startIndex, int len)
    {
        // Returns the width of the smallest rectangle around the glyphs, so surrounding spacing is
        // not counted; the shared Rect is overwritten on each call.
        paint.getTextBounds(text, startIndex, startIndex + len, bounds);
        return bounds.width();
    }

    @Override
    public final void drawRange(String text, int start, int length, int x, int y)
    {
        Canvas offScreen = null;
        // y is treated as the top of the text: ascent is negative, so subtracting it puts the
        // baseline below y.
        offScreen.drawText(text, start, start + length, x, y - metrics.ascent, paint);
    }

    @Override
    public final int getLineHeight()
    {
        // top is negative and bottom positive, so this is the full extent from the highest to the
        // lowest glyph point.
        return (int)(metrics.bottom - metrics.top);
    }

    @Override
    public final void drawLine(String text, int x, int y)
    {
        Canvas offScreen = null;
        offScreen.drawText(text, x, y - metrics.ascent, paint);
    }

    @Override
    public final int getAscent()
    {
        // Measures the single glyph 'n' and returns the width of its bounds.
        probeChars[0] = 'n';
        paint.getTextBounds(probeChars, 0, 1, bounds);
        return bounds.width();
    }

    private int style;
    private int color;
    private char probeChars[];
    private Paint paint;
    private Paint.FontMetrics metrics;
    private Rect bounds;
    private int textSize;
    /**
     * Shared default set by initDefault; null until then.
     */
    private static Typeface defaultTypeface;
    private Typeface typeface;
}
