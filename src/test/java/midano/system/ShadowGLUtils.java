package midano.system;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's GLUtils.texImage2D, whose native part Robolectric leaves empty: hands the bitmap's
 * pixels to the GL stand-in that is current, before the caller recycles the bitmap.
 */
@Implements(GLUtils.class)
public class ShadowGLUtils {
    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        SoftwareGL.current().texImage2D(bitmap);
    }
}
