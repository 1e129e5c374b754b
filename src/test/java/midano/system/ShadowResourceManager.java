package midano.system;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * The device's loading time: each resource that the game loads (a text block, an image, a sound, a
 * font) takes LOAD_MS of the device clock, as reading and decoding it would on a device. The game
 * loads against its clock (100 ms a call of ResourceLoader.loadStep), so its loading screen
 * shows the bar filling frame by frame instead of loading everything within one frame.
 */
@Implements(ResourceManager.class)
public class ShadowResourceManager {
    static final int LOAD_MS = 1;

    @Implementation
    protected static void loadResource(int type, int id) {
        reflector(ResourceManagerReflector.class).loadResource(type, id);
        SystemClock.sleep(LOAD_MS);
    }

    @ForType(ResourceManager.class)
    interface ResourceManagerReflector {
        @Static
        @Direct
        void loadResource(int type, int id);
    }
}
