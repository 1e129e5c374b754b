/*
 * Builds a game with three Probe screens and drives it through ScreenHost's setScreen, pushScreen
 * and closeScreen. Those calls only queue commands; frame() runs one game.update(), which applies
 * them, and returns the enter, leave and restart calls the probes logged in that frame. The tests
 * check the order of those calls, the screen on top, the stack depth and SystemBase's private
 * terminated flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import midano.system.InputQueue;
import midano.system.SystemBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screen stack as ScreenHost queues its commands and GameScreen applies them a frame later. */
@RunWith(RobolectricTestRunner.class)
public class ScreenStackTest {
    /**
     * Shared by every Probe; frame() clears it first, so it holds the calls of one frame only.
     */
    private final StringBuilder log = new StringBuilder();
    private Game game;
    private ScreenHost host;
    private AppState splash, room, minigame;

    /**
     * An inner class so its callbacks write to this test's log; each call appends its name, its id
     * and a space, such as "enter6 ".
     */
    final class Probe extends AppState {
        Probe(int id) {
            super(id);
        }

        @Override public void enter() { log.append("enter").append(id).append(' '); }
        @Override public void leave() { log.append("leave").append(id).append(' '); }
        @Override public void restart() { log.append("restart").append(id).append(' '); }
        @Override public void update() { }
        @Override public void handleEvent(int ev) { }
        @Override public void render() { }
    }

    static final class Game extends GameScreen {
        @Override
        protected void onStep(int pending, int total) {
        }
    }

    @Before
    public void setUp() {
        new InputQueue().init();
        SystemBase.resetTimer();
        game = new Game();
        game.start();
        // The host gets the game's own command queue and loader, so its calls land in the queue
        // that game.update() drains.
        host = new ScreenHost(game, game.commandQueue, game.loader);
        // Registered out of id order, as MainGame does, so a screen is found by its id.
        game.addScreen(room = new Probe(2));
        game.addScreen(minigame = new Probe(8));
        game.addScreen(splash = new Probe(6));
    }

    /**
     * Clears the log, runs one update and trims the last space, giving strings such as "leave6
     * enter2 restart2".
     */
    private String frame() {
        log.setLength(0);
        game.update();
        return log.toString().trim();
    }

    private static boolean terminated() throws Exception {
        // The flag is static and private, so it is read by reflection with a null target.
        Field f = SystemBase.class.getDeclaredField("terminated");
        f.setAccessible(true);
        return f.getBoolean(null);
    }

    @Test
    public void theFirstScreenIsPushedAndTheNextOneReplacesIt() throws Exception {
        host.setScreen(6);
        // Still null: setScreen only queued the command.
        assertNull(host.getState());
        // The stack was empty, so nothing is left; the screen is only entered and restarted.
        assertEquals("enter6 restart6", frame());
        assertSame(splash, host.getState());

        host.setScreen(2);
        assertEquals("leave6 enter2 restart2", frame());
        assertSame(room, host.getState());
        // setScreen replaces the top screen, so the stack stays one deep rather than growing to
        // two.
        assertEquals(1, game.commandQueue.stack.size());
        assertSame(minigame, host.getScreen(8));
        assertFalse(terminated());
    }

    @Test
    public void aPushedScreenPopsBackToTheOneBelow() throws Exception {
        host.setScreen(2);
        frame();
        host.pushScreen(8);
        // A push leaves the room but keeps it below the minigame.
        assertEquals("leave2 enter8 restart8", frame());
        assertSame(minigame, host.getState());

        host.closeScreen();
        // Popping enters and restarts the screen below again.
        assertEquals("leave8 enter2 restart2", frame());
        assertSame(room, host.getState());
        assertFalse(terminated());
    }

    @Test
    public void poppingTheLastScreenEndsTheGame() throws Exception {
        host.setScreen(2);
        frame();
        host.closeScreen();
        // Only leave is logged: nothing is left to enter, and the game ends.
        assertEquals("leave2", frame());
        assertNull(host.getState());
        assertTrue(terminated());
    }
}
