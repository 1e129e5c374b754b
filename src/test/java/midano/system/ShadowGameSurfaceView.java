package midano.system;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * The device's GLSurfaceView: keeps the renderer for the Device, which plays the GL thread,
 * instead of starting a GL thread that would wait for a surface for ever.
 */
@Implements(GLSurfaceView.class)
public class ShadowGameSurfaceView extends ShadowGLSurfaceView {
    GLSurfaceView.Renderer renderer;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }
}
