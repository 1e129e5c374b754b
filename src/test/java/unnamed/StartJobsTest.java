/*
 * Each test plays a new Device run from the launch with its own list of steps, writing into its
 * own folder under target/jobs. After the run the test reads the whole log text and the state the
 * game left behind: the screen on top of MainGame.engine's stack, the hotel registry, loaded
 * resources and the pet editor's fields. The tests run under GameRunner rather than
 * RobolectricTestRunner.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import midano.system.Device;
import midano.system.GameRunner;
import midano.system.ResourceManager;
import midano.system.ShadowGLUtils;
import midano.system.ShadowGameSurfaceView;
import midano.system.ShadowResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The jobs from the launch to the pet editor, each played on the device from the launch as Start
 * runs the game; what the game shows is read from the screen on its stack and the state it keeps.
 */
@RunWith(GameRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = {ShadowGLUtils.class, ShadowGameSurfaceView.class, ShadowResourceManager.class}, instrumentedPackages = {"midano.", "unnamed."})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest {
    // The whole log.txt of the last run, searched for lines such as "VideoPlayer finished" or
    // "crashed".
    private String log;

    // Plays every step before returning, then reads log.txt from the run's folder, so log and
    // top() reflect the end of the run.
    private void play(String name, String... steps) throws Exception {
        File out = new File("target/jobs/" + name);
        new Device().play(Arrays.asList(steps), out);
        log = new String(Files.readAllBytes(new File(out, "log.txt").toPath()));
    }

    private static AppState top() {
        // The screen on top of the engine's stack when the run ended.
        return MainGame.engine.getState();
    }

    @Test
    public void startUpLoadsTheSplash() throws Exception {
        play("j1", "wait 2000");
        // After 2000 ms screen 6 is on top, hotel slot 10 is registered and resource 586 is
        // loaded.
        assertEquals(6, top().id);
        assertTrue("the hotels are registered", HotelRegistry.instance.getOrNull(10) != null);
        assertTrue("the splash image is loaded", ResourceManager.isResourceLoaded(586));
    }

    @Test
    public void theSplashGivesWayToTheIntroVideo() throws Exception {
        // By 9000 ms the log must show the video player on top and the engine must have marked the
        // video as started.
        play("j2", "wait 9000");
        assertTrue(log.contains("VideoPlayer on top"));
        assertTrue(MainGame.engine.videoStarted);
    }

    @Test
    public void afterTheVideoANewPlayerCreatesThePet() throws Exception {
        // The stand-in player cannot play the file: the player ends, and the game goes on.
        play("j3", "wait 10000");
        // The run only passes the video because the player reports that it finished.
        assertTrue(log.contains("VideoPlayer finished"));
        assertTrue("no saved pet: the pet editor", top() instanceof PetEditScreen);
    }

    @Test
    public void thePetIsNamedColouredAndMadeThenEditedFromItsCard() throws Exception {
        // The first Done comes after an empty "type" and must leave the editor open; the second
        // name has 23 characters, and a colour tap precedes Done.
        play("j4", "wait 10000",
                // an empty name is refused: Done does nothing
                "tap 319 38", "type", "tap 400 282", "wait 200",
                "tap 319 38", "type Rexalotl the Seventh", "tap 94 190", "tap 400 282", "wait 2000",
                "tap 32 172", "wait 500", "tap 406 286", "wait 1000");
        PetEditScreen editor = (PetEditScreen) top();
        RoomScreen room = (RoomScreen) MainGame.engine.getScreen(2);
        // Of the 23 characters typed, only the first 16 are kept.
        assertEquals("at most 16 characters", "Rexalotl the Sev", room.getPet().getName());
        assertEquals(4, room.getPet().getColor());
        // The reopened editor must be filled from the pet itself: its name and colour 4.
        assertEquals("the editor again, with the pet's name", "Rexalotl the Sev", editor.petName);
        assertEquals(4, editor.colorIndex);
        // The reopened editor has not been confirmed yet.
        assertFalse(editor.confirmed);
    }

    @Test
    public void theSettingsOpenTheHotelLogin() throws Exception {
        play("j7", "wait 10000", "tap 319 38", "type Rex", "tap 400 282", "wait 2000",
                "tap 32 296", "wait 500", "tap 272 220", "wait 1000", "shot login");
        // After the settings taps the hotel login screen must be on top, and the log must hold no
        // crash line.
        assertTrue(top() instanceof HotelLoginScreen);
        assertFalse(log.contains("crashed"));
    }
}
