/*
 * Two tests of input handling, each starting by resetting the static timer and InputQueue so that
 * no state leaks in from other tests. The first puts two Probe screens in a Game and switches
 * between them through a ScreenHost. It then checks which screen's handleEvent receives queued
 * touches. The second feeds two-finger MotionEvents to MultiTouchHandler and drains InputQueue
 * directly.
 */
package midano.system;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppState;
import unnamed.GameScreen;
import unnamed.ScreenHost;

/**
 * Input in the frame loop: beginFrame (GameScreen.update) hands queued touches to the top screen
 * in its 20 ms update steps, where the screen reads them through InputQueue's touch getters.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameLoopTest {
    static final class Game extends GameScreen {
        Game() {
            start();
        }

        void add(AppState screen) {
            addScreen(screen);
        }

        @Override
        protected void onStep(int pending, int total) {
        }
    }

    static final class Probe extends AppState {
        final StringBuilder log;

        Probe(int id, StringBuilder log) {
            super(id);
            this.log = log;
        }

        @Override
        public void enter() {
        }

        @Override
        public void leave() {
        }

        @Override
        public void update() {
        }

        @Override
        public void handleEvent(int ev) {
            // Logs "id:argument=eventType@x,y#pointer" in hex, so the expected string also checks
            // that handleEvent's argument equals InputQueue.getEventType().
            log.append(id).append(':').append(Integer.toHexString(ev)).append('=').append(Integer.toHexString(InputQueue.getEventType()))
                    .append('@').append(InputQueue.getTouchX()).append(',').append(InputQueue.getTouchY()).append('#').append(InputQueue.getPointerId()).append(' ');
        }

        @Override
        public void render() {
        }
    }

    @Test
    public void touchesGoToTheTopScreenOnceNoScreenCommandIsPending() {
        SystemBase.resetTimer();
        new InputQueue().init();
        StringBuilder log = new StringBuilder();
        Game game = new Game();
        game.add(new Probe(6, log));
        game.add(new Probe(11, log));
        // The host shares the game's command queue and loader, so setScreen only queues a command
        // that game.update carries out.
        ScreenHost host = new ScreenHost(game, game.commandQueue, game.loader);
        host.setScreen(6);
        game.update();

        InputQueue.queueTouchEvent(0x40, 120, 80, 1);
        // The touch is queued before the switch to 11 has run. The expected log holds only entries
        // for 11, so screen 6 never sees it.
        host.setScreen(11);
        sleep(30);
        game.update();
        InputQueue.queueTouchEvent(0x41, 121, 82, 1);
        sleep(30);
        game.update();
        // Each touch arrives exactly once, with its own type, position and pointer id.
        assertEquals("11:40=40@120,80#1 11:41=41@121,82#1", log.toString().trim());
    }

    /** Two fingers down, the second lifts and comes back: the first stays held throughout. */
    @Test
    public void aLiftedFingerAloneIsReleased() {
        SystemBase.resetTimer();
        new InputQueue().init();
        MultiTouchHandler touch = new MultiTouchHandler();
        // The first finger goes down with pointer id 0.
        touch.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_POINTER_DOWN};
        for (int action : actions) {
            // Putting pointer index 1 in the index bits makes each action apply to the second
            // finger (id 1): down, up, down.
            touch.onTouch(twoFingers(action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
        }
        // Index 0 in the bits makes this lift the first finger, which gives the final 41#0.
        touch.onTouch(twoFingers(MotionEvent.ACTION_POINTER_UP));
        StringBuilder log = new StringBuilder();
        // Drains the queue until pollEvent returns 0.
        while (InputQueue.pollEvent() != 0) {
            log.append(Integer.toHexString(InputQueue.getEventType())).append('#').append(InputQueue.getPointerId()).append(' ');
        }
        // 41#0 appears only once, at the end, so lifting finger 1 never released finger 0.
        assertEquals("40#0 40#1 41#1 40#1 41#0", log.toString().trim());
    }

    private static MotionEvent twoFingers(int action) {
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Pointer ids 0 and 1, both with default coordinates.
        return MotionEvent.obtain(0, 0, action, 2, new int[] {0, 1}, at, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Input is handed on in the 20 ms update steps, so at least one step must fall due. */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
