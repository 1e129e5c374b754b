package midano.system;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

/**
 * A stand-in for the device's OpenGL ES 1.x renderer (GL10): rasterises in plain Java what
 * QuadRenderer, ImageAtlas and Graphics send it (coloured and textured triangles, premultiplied
 * blending, scissor, clear, glCopyTexImage2D and the texture uploads of GLUtils.texImage2D) into a
 * framebuffer of the surface's size. Only the calls the game makes do anything; any other GL10
 * call does nothing. Thread-safe: the UI thread deletes textures while the GL thread draws.
 */
public final class SoftwareGL implements InvocationHandler {

    /** The GL10 that the renderer is handed. */
    public final GL10 gl;
    private final int width, height;
    /** Back buffer (drawn into) and front buffer (shown after swap), ARGB, row 0 at the top. */
    private final int[] back, front;
    private final Set<Integer> enabled = new HashSet<Integer>();
    private final Set<Integer> arrays = new HashSet<Integer>();
    private final Map<Integer, Texture> textures = new HashMap<Integer, Texture>();
    private int nextName = 1, bound;
    private long calls;
    /** The stand-in that took the latest GL call: the current context. */
    private static volatile SoftwareGL current;
    private int[] viewport, scissor;
    private int clearColor = 0xff000000;
    private Buffer vertices, colors, texCoords;
    private int vertexBase, colorBase, texCoordBase;

    private static final class Texture {
        int w, h;
        int[] argb;
    }

    public SoftwareGL(int width, int height) {
        this.width = width;
        this.height = height;
        back = new int[width * height];
        front = new int[width * height];
        viewport = new int[] {0, 0, width, height};
        scissor = new int[] {0, 0, width, height};
        gl = (GL10) Proxy.newProxyInstance(SoftwareGL.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
    }

    /** The stand-in whose context is current (it took the latest GL call). */
    public static SoftwareGL current() {
        return current;
    }

    @Override
    public synchronized Object invoke(Object proxy, Method m, Object[] a) {
        calls++;
        current = this;
        switch (m.getName()) {
            case "glGetString":
                int name = (Integer) a[0];
                return name == GL10.GL_VERSION ? "OpenGL ES-CM 1.1 stand-in" : name == GL10.GL_RENDERER ? "SoftwareGL" : "";
            case "glViewport":
                viewport = new int[] {(Integer) a[0], (Integer) a[1], (Integer) a[2], (Integer) a[3]};
                break;
            case "glScissor":
                scissor = new int[] {(Integer) a[0], (Integer) a[1], (Integer) a[2], (Integer) a[3]};
                break;
            case "glEnable":
                enabled.add((Integer) a[0]);
                break;
            case "glDisable":
                enabled.remove(a[0]);
                break;
            case "glEnableClientState":
                arrays.add((Integer) a[0]);
                break;
            case "glDisableClientState":
                arrays.remove(a[0]);
                break;
            case "glGenTextures":
                for (int i = 0; i < (Integer) a[0]; i++) {
                    ((int[]) a[1])[(Integer) a[2] + i] = nextName++;
                }
                break;
            case "glDeleteTextures":
                for (int i = 0; i < (Integer) a[0]; i++) {
                    textures.remove(((int[]) a[1])[(Integer) a[2] + i]);
                }
                break;
            case "glBindTexture":
                bound = (Integer) a[1];
                break;
            case "glVertexPointer":
                vertices = (Buffer) a[3];
                vertexBase = vertices.position();
                break;
            case "glColorPointer":
                colors = (Buffer) a[3];
                colorBase = colors.position();
                break;
            case "glTexCoordPointer":
                texCoords = (Buffer) a[3];
                texCoordBase = texCoords.position();
                break;
            case "glClearColorx":
                clearColor = channel((Integer) a[3]) << 24 | channel((Integer) a[0]) << 16 | channel((Integer) a[1]) << 8 | channel((Integer) a[2]);
                break;
            case "glClear":
                if (((Integer) a[0] & GL10.GL_COLOR_BUFFER_BIT) != 0) {
                    clear();
                }
                break;
            case "glDrawArrays":
                if ((Integer) a[0] == GL10.GL_TRIANGLES) {
                    for (int i = (Integer) a[1], end = i + (Integer) a[2]; i + 2 < end; i += 3) {
                        triangle(i);
                    }
                }
                break;
            case "glCopyTexImage2D":
                copyTexImage((Integer) a[3], (Integer) a[4], (Integer) a[5], (Integer) a[6]);
                break;
            default:
                break;
        }
        Class<?> r = m.getReturnType();
        return r == int.class ? (Object) 0 : r == boolean.class ? (Object) false : null;
    }

    /** 16.16 fixed point 0..1 to a byte, as the framebuffer stores it. */
    private static int channel(int fixed) {
        return Math.max(0, Math.min(255, Math.round(fixed * 255f / 65536f)));
    }

    /**
     * What GLUtils.texImage2D uploads: the bitmap's pixels, premultiplied, into the bound texture;
     * row 0 is the bitmap's top row (t = 0).
     */
    public synchronized void texImage2D(Bitmap bitmap) {
        Texture t = new Texture();
        t.w = bitmap.getWidth();
        t.h = bitmap.getHeight();
        t.argb = new int[t.w * t.h];
        bitmap.getPixels(t.argb, 0, t.w, 0, 0, t.w, t.h);
        for (int i = 0; i < t.argb.length; i++) {
            int c = t.argb[i], al = c >>> 24;
            t.argb[i] = al << 24 | (c >> 16 & 0xff) * al / 255 << 16 | (c >> 8 & 0xff) * al / 255 << 8 | (c & 0xff) * al / 255;
        }
        textures.put(bound, t);
    }

    /** glCopyTexImage2D with GL_RGB: window rectangle (bottom-left origin) into the bound texture, row 0 at the bottom. */
    private void copyTexImage(int x, int y, int w, int h) {
        Texture t = new Texture();
        t.w = w;
        t.h = h;
        t.argb = new int[w * h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int px = x + i, py = y + j;
                int c = px >= 0 && py >= 0 && px < width && py < height ? back[(height - 1 - py) * width + px] : 0;
                t.argb[j * w + i] = 0xff000000 | c;
            }
        }
        textures.put(bound, t);
    }

    private void clear() {
        int[] box = clip();
        for (int y = box[1]; y < box[3]; y++) {
            for (int x = box[0]; x < box[2]; x++) {
                back[(height - 1 - y) * width + x] = clearColor;
            }
        }
    }

    /** The drawable window box x0, y0, x1, y1 (exclusive), bottom-left origin, scissor applied. */
    private int[] clip() {
        int[] box = {0, 0, width, height};
        if (enabled.contains(GL10.GL_SCISSOR_TEST)) {
            box[0] = Math.max(0, scissor[0]);
            box[1] = Math.max(0, scissor[1]);
            box[2] = Math.min(width, scissor[0] + scissor[2]);
            box[3] = Math.min(height, scissor[1] + scissor[3]);
        }
        return box;
    }

    private float coord(Buffer b, int base, int vertex, int k) {
        return ((FloatBuffer) b).get(base + vertex * 2 + k);
    }

    /** Vertex colour as RGBA bytes in memory order (glColorPointer 4, GL_UNSIGNED_BYTE). */
    private int[] color(int vertex) {
        if (!arrays.contains(GL10.GL_COLOR_ARRAY)) {
            return new int[] {255, 255, 255, 255};
        }
        int c = ((IntBuffer) colors).get(colorBase + vertex);
        if (((IntBuffer) colors).order() == ByteOrder.BIG_ENDIAN) {
            c = Integer.reverseBytes(c);
        }
        return new int[] {c & 0xff, c >> 8 & 0xff, c >> 16 & 0xff, c >>> 24};
    }

    private void triangle(int first) {
        double[] x = new double[3], y = new double[3], u = new double[3], v = new double[3];
        int[][] col = new int[3][];
        for (int k = 0; k < 3; k++) {
            x[k] = viewport[0] + (coord(vertices, vertexBase, first + k, 0) + 1) * viewport[2] / 2.0;
            y[k] = viewport[1] + (coord(vertices, vertexBase, first + k, 1) + 1) * viewport[3] / 2.0;
            col[k] = color(first + k);
        }
        Texture tex = enabled.contains(GL10.GL_TEXTURE_2D) && arrays.contains(GL10.GL_TEXTURE_COORD_ARRAY) ? textures.get(bound) : null;
        if (tex != null) {
            for (int k = 0; k < 3; k++) {
                u[k] = coord(texCoords, texCoordBase, first + k, 0);
                v[k] = coord(texCoords, texCoordBase, first + k, 1);
            }
        }
        double area = edge(x[0], y[0], x[1], y[1], x[2], y[2]);
        if (area == 0 || Double.isNaN(area)) {
            return;
        }
        if (area < 0) {
            // Counter-clockwise order, so that the inside is left of every edge.
            swap(x, 1, 2); swap(y, 1, 2); swap(u, 1, 2); swap(v, 1, 2);
            int[] c = col[1]; col[1] = col[2]; col[2] = c;
            area = -area;
        }
        int[] box = clip();
        int x0 = (int) Math.max(box[0], Math.floor(Math.min(x[0], Math.min(x[1], x[2]))));
        int x1 = (int) Math.min(box[2], Math.ceil(Math.max(x[0], Math.max(x[1], x[2]))));
        int y0 = (int) Math.max(box[1], Math.floor(Math.min(y[0], Math.min(y[1], y[2]))));
        int y1 = (int) Math.min(box[3], Math.ceil(Math.max(y[0], Math.max(y[1], y[2]))));
        boolean blend = enabled.contains(GL10.GL_BLEND);
        for (int py = y0; py < y1; py++) {
            // Only the pixels of the row between the edges (a pixel's margin kept) are tested.
            int from = x0, to = x1;
            for (int k = 0; k < 3; k++) {
                double ax = x[(k + 1) % 3], ay = y[(k + 1) % 3], dx = x[(k + 2) % 3] - ax, dy = y[(k + 2) % 3] - ay;
                if (dy != 0) {
                    double cross = ax + dx * (py + 0.5 - ay) / dy - 0.5;
                    if (dy < 0) {
                        from = (int) Math.max(from, Math.floor(cross) - 1);
                    } else {
                        to = (int) Math.min(to, Math.ceil(cross) + 2);
                    }
                }
            }
            for (int px = from; px < to; px++) {
                double cx = px + 0.5, cy = py + 0.5;
                double w0 = edge(x[1], y[1], x[2], y[2], cx, cy);
                double w1 = edge(x[2], y[2], x[0], y[0], cx, cy);
                double w2 = edge(x[0], y[0], x[1], y[1], cx, cy);
                if (!inside(w0, x[1], y[1], x[2], y[2]) || !inside(w1, x[2], y[2], x[0], y[0]) || !inside(w2, x[0], y[0], x[1], y[1])) {
                    continue;
                }
                double b0 = w0 / area, b1 = w1 / area, b2 = w2 / area;
                int r = (int) Math.round(b0 * col[0][0] + b1 * col[1][0] + b2 * col[2][0]);
                int g = (int) Math.round(b0 * col[0][1] + b1 * col[1][1] + b2 * col[2][1]);
                int b = (int) Math.round(b0 * col[0][2] + b1 * col[1][2] + b2 * col[2][2]);
                int al = (int) Math.round(b0 * col[0][3] + b1 * col[1][3] + b2 * col[2][3]);
                if (tex != null) {
                    int t = texel(tex, b0 * u[0] + b1 * u[1] + b2 * u[2], b0 * v[0] + b1 * v[1] + b2 * v[2]);
                    r = r * (t >> 16 & 0xff) / 255;
                    g = g * (t >> 8 & 0xff) / 255;
                    b = b * (t & 0xff) / 255;
                    al = al * (t >>> 24) / 255;
                }
                int i = (height - 1 - py) * width + px;
                if (blend) {
                    // glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA), the only blend the game sets.
                    int d = back[i], keep = 255 - al;
                    r = Math.min(255, r + (d >> 16 & 0xff) * keep / 255);
                    g = Math.min(255, g + (d >> 8 & 0xff) * keep / 255);
                    b = Math.min(255, b + (d & 0xff) * keep / 255);
                    al = Math.min(255, al + (d >>> 24) * keep / 255);
                }
                back[i] = al << 24 | r << 16 | g << 8 | b;
            }
        }
    }

    /** Nearest texel, coordinates clamped to the edge (the game sets GL_CLAMP_TO_EDGE). */
    private static int texel(Texture t, double s, double r) {
        int tx = Double.isNaN(s) ? 0 : (int) Math.max(0, Math.min(t.w - 1, Math.floor(s * t.w)));
        int ty = Double.isNaN(r) ? 0 : (int) Math.max(0, Math.min(t.h - 1, Math.floor(r * t.h)));
        return t.argb[ty * t.w + tx];
    }

    private static double edge(double ax, double ay, double bx, double by, double px, double py) {
        return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
    }

    /** Inside an edge; a pixel centre on it counts only for a left or top edge, so that shared edges draw once. */
    private static boolean inside(double w, double ax, double ay, double bx, double by) {
        return w > 0 || (w == 0 && (by < ay || (by == ay && bx < ax)));
    }

    private static void swap(double[] d, int i, int j) {
        double t = d[i];
        d[i] = d[j];
        d[j] = t;
    }

    /** How many GL calls were made so far: a frame that makes none drew nothing. */
    public synchronized long calls() {
        return calls;
    }

    /** eglSwapBuffers: what was drawn becomes what the screen shows. */
    public synchronized void swap() {
        System.arraycopy(back, 0, front, 0, back.length);
    }

    /** The shown screen, ARGB, row 0 at the top. */
    public synchronized int[] screen() {
        return front.clone();
    }

    /** Saves the shown screen as a PNG. */
    public void save(File file) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, screen(), 0, width);
        ImageIO.write(image, "png", file);
    }
}
