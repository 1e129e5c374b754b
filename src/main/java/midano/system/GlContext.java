/*
 * Keeps one static GL10 context and a one-way initialized flag for the rest of the engine. setGl
 * must run before checkGlError, because that method reads gl without a null check and logs any
 * nonzero error code.
 */
package midano.system;

import javax.microedition.khronos.opengles.GL10;

public final class GlContext
{
    private static GL10 gl;
    /**
     * Volatile, so a markInitialized call on one thread is seen by isInitialized on another.
     */
    private static volatile boolean initialized;

    public static final GL10 getGl()
    {
        // Clears any pending GL error before handing out the context.
        if (gl != null)
            gl.glGetError();

        return gl;
    }

    public static void setGl(GL10 gl)
    {
        GlContext.gl = gl;
    }

    public static final boolean isInitialized()
    {
        return initialized;
    }

    public static final void markInitialized()
    {
        initialized = true;
    }

    public static void checkGlError()
    {
        int code = gl.glGetError();

        if (code != 0)
            SystemUtils.logMessage("ERROR: " + code);

        String errMessage = null;

        if (code != GL10.GL_NO_ERROR)
            errMessage = "GL error: " + code;
    }
}
