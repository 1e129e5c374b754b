package unnamed;

import midano.system.Graphics;

/**
 * Runs as a per-frame step. Returning true ends the message, and false asks for another call next
 * frame.
 */
public final class NetworkMessage extends Message implements Updatable {
    public NetworkMessage(int msgType, int duration) {
        super(msgType, 0, duration);
    }

    /**
     * Types other than 101–104 fall through to false on every call. Type 103 also always returns
     * false.
     */
    @Override
    public final boolean update(Object screenObj) {
        RoomScreen screen = (RoomScreen) screenObj;
        boolean done = true;
        switch (this.type) {
            case 101: {
                // extend the drag bounds around the current focus point
                DragRegion cc = screen.cameraRegion;
                cc.setTouchPoint(RoomScreen.camera.worldToScreenX(screen.getCurrencyState().getPosition().xComponent),
                                 RoomScreen.camera.worldToScreenY(screen.getCurrencyState().getPosition().yComponent));

                // Each slack is how far one side of bounds reaches past the matching edge of a
                // screen-sized view around center. maxOut keeps the largest of the four.
                float maxOut = -9999.0f;
                for (int i = 0; i < 4; i++) {
                    float slack = 0.0f;
                    switch (i) {
                        case 0:
                            slack = cc.center[0] - (Graphics.getScreenWidth() >> 1) - (float) cc.bounds[0];
                            break;
                        case 1:
                            slack = (float) cc.bounds[2] - (cc.center[0] + (Graphics.getScreenWidth() >> 1));
                            break;
                        case 2:
                            slack = cc.center[1] - (Graphics.getScreenHeight() >> 1) - (float) cc.bounds[1];
                            break;
                        case 3:
                            slack = (float) cc.bounds[3] - (cc.center[1] + (Graphics.getScreenHeight() >> 1));
                            break;
                    }
                    if (slack > maxOut) {
                        maxOut = slack;
                    }
                }

                if (maxOut < 0.0f) {
                    // the view fits inside the bounds: damp the velocity until it settles
                    cc.velocity[0] *= 0.9f;
                    cc.velocity[1] *= 0.9f;
                    // The test sums the sizes of both components, so the message ends only once
                    // the camera has slowed in both directions.
                    if (!(Math.abs(cc.velocity[0]) + Math.abs(cc.velocity[1]) < 2.0f)) {
                        done = false;
                    }
                    return done;
                }

                // otherwise steer toward the focus point clamped to the allowed range
                screen.focusRegion.firstTouch = true;
                // firstTouch was just set, so this resets the focus bounds to a 120-pixel box
                // around the focus point. updateCenter then puts center back on it ((p-60 + p+60)
                // >> 1 = p).
                screen.focusRegion.setTouchPoint(RoomScreen.camera.worldToScreenX(screen.getCurrencyState().getPosition().xComponent),
                                       RoomScreen.camera.worldToScreenY(screen.getCurrencyState().getPosition().yComponent));
                screen.focusRegion.updateCenter();
                // clampCenter reads rangeMin as four values: min x, min y, max x, max y.
                screen.focusRegion.clampCenter(cc.rangeMin);
                float push = BlendedDrawer.steerToward(cc.center, cc.velocity, screen.focusRegion.center, 10.0f, 100.0f);
                // A push below 0.1 finishes the message. Otherwise activeIndex is set and the step
                // repeats.
                if (push < 0.1f) {
                    return done;
                }
                cc.activeIndex = 1;
                break;
            }
            case 102: {
                // steer toward the message target
                DragRegion cc2 = screen.cameraRegion;
                float push2 = BlendedDrawer.steerToward(cc2.center, cc2.velocity, (float[]) this.target, 10.0f, 100.0f);
                if (push2 < 0.1f) {
                    return done;
                }
                cc2.activeIndex = 1;
                break;
            }
            case 103:
                screen.cameraRegion.activeIndex = 1;
                break;
            case 104:
                // wait until screen is no longer busy
                if (!screen.isBusy()) {
                    return done;
                }
                break;
        }
        return false;
    }

    @Override
    public final void begin(Object screenObj, boolean suspending) {
    }

    @Override
    public final void end(Object screenObj, boolean restoring) {
    }
}
