/*
 * Base for app states. It sends each raw event code, by its class ev & 0xf0, to the onKey,
 * onPointer or onTouch hook. enter() rebuilds the renderer's layer list and then calls setup(),
 * and leave() frees the display list and then calls onExit(). When displayList is set, render()
 * runs draw() into it and then draws it onto the screen, flipped and scaled by scale. The static
 * startTime, frameTime, displayList and scale are shared by every instance. update() sets
 * frameTime at the start of each frame.
 */
package unnamed;

import midano.system.Graphics;
import midano.system.InputQueue;
import midano.system.MatrixStack;
import midano.system.SystemUtils;

public abstract class GameState extends AppState implements RenderData {
    private static long startTime;
    public static long frameTime;
    public static int displayList;
    public static int scale;
    protected final ScreenHost renderer;
    /** The same host, under the name BoardScreen uses. */
    protected final ScreenHost host;

    public GameState(int id, ScreenHost renderer) {
        super(id);
        this.renderer = renderer;
        this.host = renderer;
    }

    public abstract void setup();

    public void onExit() {
    }

    @Override
    public final void handleEvent(int ev) {
        // Class 16 passes on only events 18 and 19, and sets RoomScreen.resumePending first. Other
        // class-16 codes are dropped.
        switch (ev & 0xf0) {
            case 16:
                if (ev == 19 || ev == 18) {
                    RoomScreen.resumePending = true;
                    // Event 19 also resets displayList to -1 without the deleteImage call
                    // that leave() makes.
                    if (ev != 18) {
                        displayList = -1;
                    }
                    onKey(ev);
                    break;
                }
                break;
            case 48:
                onPointer(ev, InputQueue.getX(), InputQueue.getY());
                break;
            case 64:
                // The touch point is divided by scale with integer division before TouchTracker
                // sees it, so x 301 at scale 2 becomes 150. scale must not be 0.
                InputQueue.setTouchPosition(InputQueue.getTouchX() / scale, InputQueue.getTouchY() / scale);
                TouchTracker.processEvent();
                // Every class-64 event except 66 restarts the clock that elapsedTime() measures
                // from.
                if (ev != 66) {
                    startTime = SystemUtils.currentTime();
                }
                onTouch(ev, InputQueue.getTouchX(), InputQueue.getTouchY());
                break;
            case 96:
                onKey(ev);
                break;
            default:
                break;
        }
    }

    public void onPointer(int ev, int x, int y) {
    }

    public void onTouch(int ev, int x, int y) {
    }

    public void onKey(int ev) {
    }

    @Override
    public void update() {
        frameTime = SystemUtils.currentTime();
        FrameTimeline.updateFrames();
        PetSessionManager.getInstance().update();
    }

    public void draw() {
    }

    @Override
    public final void enter() {
        this.renderer.layers.clear();
        // Layers go in this order. States 6, 0 and 11 add layer 2 twice. States 7, 8 and 9 take
        // layer 5 where the others take 4. Only state 5 adds layer 6, and it comes last. setup()
        // runs after this, so it sees the full list.
        if (id == 6 || id == 0 || id == 11) {
            this.renderer.addLayer(2);
        }
        this.renderer.addLayer(2);
        if (id == 8 || id == 7 || id == 9) {
            this.renderer.addLayer(5);
        } else {
            this.renderer.addLayer(4);
        }
        this.renderer.addLayer(3);
        this.renderer.addLayer(1);
        this.renderer.addLayer(17);
        if (id == 5) {
            this.renderer.addLayer(6);
        }
        setup();
    }

    @Override
    public final void leave() {
        // -1 means no display list. leave() hands it to deleteImage once and then resets it.
        if (displayList != -1) {
            Graphics.deleteImage(displayList);
            displayList = -1;
        }
        onExit();
    }

    @Override
    public final void render() {
        if (displayList != -1) {
            Graphics.setRenderTarget(displayList);
        }
        MatrixStack.setFilterMode(1);
        draw();
        if (displayList != -1) {
            Graphics.setMode(2);
            Graphics.setRenderTarget(0);
            MatrixStack.setColor(-1);
            MatrixStack.pushMatrix();
            // Moving to the center, calling flipY and moving back makes the flip happen about the
            // screen center rather than the origin.
            MatrixStack.translate(Graphics.getScreenWidth() / 2, Graphics.getScreenHeight() / 2);
            MatrixStack.flipY();
            MatrixStack.translate((-Graphics.getScreenWidth()) / 2, (-Graphics.getScreenHeight()) / 2);
            MatrixStack.scale((float) scale);
            MatrixStack.drawTile(displayList);
            MatrixStack.popMatrix();
            Graphics.setMode(1);
            // displayList is set as the target again after the blit, the same target draw() wrote
            // into.
            Graphics.setRenderTarget(displayList);
        }
    }

    public static long elapsedTime() {
        // Before any counted touch event, startTime is still 0, so this returns the raw
        // currentTime().
        return SystemUtils.currentTime() - startTime;
    }

    public static void flushResources() {
        TouchTracker.update(frameTime);
        FrameTimeline.start(frameTime);
    }

    static {
        // scale starts at 1 so the touch division works before anything changes it. A displayList
        // of -1 means none.
        scale = 1;
        displayList = -1;
    }
}
