/*
 * Tracks up to 11 touch pointers as static per-frame state: positions, start points, press and
 * release times, and velocities. processEvent is called for each queued InputQueue event and
 * updates that pointer's state and averaged position. update is called once per frame with the
 * current time; it advances press and release states, computes velocities and re-sorts pointers by
 * press time. Getters such as isPressed, getX and getVelocityX then answer per-pointer queries.
 * Coordinate arrays hold x at 2*i and y at 2*i+1.
 */
package unnamed;

import midano.system.InputQueue;
import midano.system.Graphics;

public final class TouchTracker {
    /**
     * Set by update and copied into frameTime by processEvent, so every event in a frame gets the
     * same timestamp.
     */
    private static long currentTime = 0;
    private static long frameTime = 0;
    private static int activeCount = 0;
    private static int pointerCount = 0;
    private static boolean needsSort = true;
    private static int previousActiveCount = 0;
    /**
     * The first pointerCount entries are tracked pointer ids, ordered by press time.
     */
    private static int[] sortedIndices = new int[11];
    private static int[] positions = new int[22];
    /**
     * Where each pointer went down; getDistanceFromStart and the quick-swipe velocity measure from
     * here.
     */
    private static int[] startPositions = new int[22];
    private static boolean[] tapRecorded = new boolean[11];
    /**
     * lastPositions and flingStartTimes form the earlier sample that trail velocity is measured
     * from; a flingStartTimes of 0 means no sample (see hasTrail).
     */
    private static int[] lastPositions = new int[22];
    private static int[] velocities = new int[22];
    /**
     * Moving average of velocities, updated once per frame in update.
     */
    private static float[] smoothedVelocities = new float[22];
    private static int[] pointerStates = new int[11];
    /**
     * Events counted for the pointer this frame, used as the divisor when averaging positions.
     */
    private static int[] moveCounts = new int[11];
    private static long[] downTimes = new long[11];
    private static long[] upTimes = new long[11];
    private static long[] lastEventTimes = new long[11];
    private static long[] flingStartTimes = new long[11];
    /**
     * Only pointer 0's flag is set, by event type 66; every flag is cleared at each update.
     */
    private static boolean[] longPressFlags = new boolean[11];
    private static boolean[] ignoredFlags = new boolean[11];
    /**
     * Armed each frame so velocity is computed lazily, at most once, by a getter or at the next
     * update.
     */
    private static boolean[] needsVelocityUpdate = new boolean[11];

    public static int getX(int pointerIndex) {
        return positions[(pointerIndex * 2) + 0];
    }

    public static int getY(int pointerIndex) {
        return positions[(pointerIndex * 2) + 1];
    }

    /**
     * Restores identity order in sortedIndices and clears ignoredFlags; states, positions and
     * times are left as they are.
     */
    public static void reset() {
        for (int i = 0; i < 11; i++) {
            sortedIndices[i] = i;
            ignoredFlags[i] = false;
        }
    }

    /**
     * A press only starts from idle (0 to 4). A release turns pressed-this-frame into 2, so a tap
     * inside one frame still reads as pressed, and turns held into 1. Each change stamps the time
     * and marks the order dirty.
     */
    private static void updateState(int pointer, boolean down) {
        if (down) {
            if (pointerStates[pointer] == 0) {
                downTimes[pointer] = frameTime;
                pointerStates[pointer] = 4;
                needsSort = true;
            }
        }
        if (!down) {
            if (pointerStates[pointer] == 4) {
                pointerStates[pointer] = 2;
                upTimes[pointer] = frameTime;
                needsSort = true;
            }
            if (pointerStates[pointer] == 3) {
                pointerStates[pointer] = 1;
                upTimes[pointer] = frameTime;
                needsSort = true;
            }
        }
    }

    public static void update(long time) {
        for (int pointer = 0; pointer < 11; pointer++) {
            // States: 0 idle, 1 released this frame, 2 pressed and released this frame, 3 held, 4 pressed this frame
            if (pointerStates[pointer] == 1) {
                pointerStates[pointer] = 0;
            }
            if (pointerStates[pointer] == 4) {
                pointerStates[pointer] = 3;
            }
            if (pointerStates[pointer] == 2) {
                pointerStates[pointer] = 1;
            }
            // Computes velocity from the previous frame's samples unless a getter already did,
            // then re-arms the flag for the new frame.
            if (needsVelocityUpdate[pointer]) {
                computeVelocity(pointer, false);
            }
            needsVelocityUpdate[pointer] = true;
            // An idle pointer loses its velocity and trail unless a long press was flagged.
            // Otherwise the smoothed value moves 60% toward the new one: smoothed 10 and velocity
            // 20 give 0.6*20 + 0.4*10 = 16.
            if (isIdle(pointer) && !longPressFlags[pointer]) {
                flingStartTimes[pointer] = 0;
                velocities[(pointer * 2) + 0] = 0;
                velocities[(pointer * 2) + 1] = 0;
                smoothedVelocities[(pointer * 2) + 0] = 0.0f;
                smoothedVelocities[(pointer * 2) + 1] = 0.0f;
            } else {
                smoothedVelocities[(pointer * 2) + 0] = (((float) velocities[(pointer * 2) + 0]) * 0.6f) + (smoothedVelocities[(pointer * 2) + 0] * 0.39999998f);
                smoothedVelocities[(pointer * 2) + 1] = (((float) velocities[(pointer * 2) + 1]) * 0.6f) + (smoothedVelocities[(pointer * 2) + 1] * 0.39999998f);
                // When events arrived this frame, the current position becomes the trail point for
                // the next frame's velocity, timed at the last event.
                if (moveCounts[pointer] > 0) {
                    lastPositions[(pointer * 2) + 0] = positions[(pointer * 2) + 0];
                    lastPositions[(pointer * 2) + 1] = positions[(pointer * 2) + 1];
                    flingStartTimes[pointer] = lastEventTimes[pointer];
                }
            }
            moveCounts[pointer] = 0;
            tapRecorded[pointer] = false;
            longPressFlags[pointer] = false;
        }
        // Events processed before the next update are stamped with this time.
        currentTime = time;
        frameTime = time;
        needsSort = true;
        // Pointers are re-sorted every frame. previousActiveCount then keeps the number in states
        // 2 to 4 for the next frame's event filter.
        sortPointers();
        needsSort = false;
        previousActiveCount = activeCount;
    }

    public static void processEvent() {
        boolean handled;
        int pointer = InputQueue.getPointerId();
        int x = InputQueue.getTouchX();
        int y = InputQueue.getTouchY();
        int type = InputQueue.getEventType();
        // Events use the frame time, not their own, so equality with downTimes or upTimes tells
        // whether the press or release happened this frame.
        frameTime = currentTime;
        // Type 64 is a press and 65 a release; 67 is handled with no state change; 66 sets the
        // long-press flag of pointer 0 only. Any other type is ignored.
        if (type == 64) {
            handled = true;
            updateState(pointer, true);
        } else {
            handled = false;
        }
        if (type == 65) {
            handled = true;
            updateState(pointer, false);
        }
        if (type == 67) {
            handled = true;
        }
        if (type == 66) {
            handled = true;
            longPressFlags[0] = true;
        }
        // With several pointers down, releases and large jumps are not averaged in
        if (!(previousActiveCount > 1 && (type == 65 || (type == 67 && hasTrail(pointer) && (MathUtil.abs(x - lastPositions[(pointer * 2) + 0]) > (Graphics.getScreenWidth() * 35) / 100 || MathUtil.abs(y - lastPositions[(pointer * 2) + 1]) > (Graphics.getScreenHeight() * 35) / 100)))) && handled) {
            moveCounts[pointer] = moveCounts[pointer] + 1;
            // In a frame with a press or release, the first such event sets the position outright
            // and tapRecorded blocks later events. Otherwise position and time are running means
            // over the frame's events.
            if (!tapRecorded[pointer]) {
                if (upTimes[pointer] == frameTime) {
                    lastEventTimes[pointer] = frameTime;
                    positions[(pointer * 2) + 0] = x;
                    positions[(pointer * 2) + 1] = y;
                    tapRecorded[pointer] = true;
                } else if (downTimes[pointer] == frameTime) {
                    // On a press, the trail restarts at the press point unless a long press is
                    // flagged, and the start point is reset.
                    lastEventTimes[pointer] = frameTime;
                    if (!longPressFlags[pointer]) {
                        lastPositions[(pointer * 2) + 0] = x;
                        lastPositions[(pointer * 2) + 1] = y;
                        flingStartTimes[pointer] = 0;
                    }
                    startPositions[(pointer * 2) + 0] = x;
                    startPositions[(pointer * 2) + 1] = y;
                    positions[(pointer * 2) + 0] = x;
                    positions[(pointer * 2) + 1] = y;
                    tapRecorded[pointer] = true;
                } else {
                    // Running mean with truncating division: with moveCounts 3, a previous average
                    // x of 100 and a new x of 130, x becomes (100*2 + 130)/3 = 110.
                    lastEventTimes[pointer] = ((lastEventTimes[pointer] * (moveCounts[pointer] - 1)) + frameTime) / moveCounts[pointer];
                    positions[(pointer * 2) + 0] = ((positions[(pointer * 2) + 0] * (moveCounts[pointer] - 1)) + x) / moveCounts[pointer];
                    positions[(pointer * 2) + 1] = ((positions[(pointer * 2) + 1] * (moveCounts[pointer] - 1)) + y) / moveCounts[pointer];
                }
            }
        }
    }

    /**
     * With no trail, all velocity is zeroed. A pointer still down whose last event came more than
     * 10 and under 150 units after its press uses displacement from the start point, scaled per 20
     * units. Otherwise the code uses displacement from the trail point over the time since it was
     * stamped, unchanged if that time is 10 or less.
     */
    private static void computeVelocity(int pointer, boolean onDemand) {
        if (hasTrail(pointer)) {
            int elapsed;
            if (!longPressFlags[pointer]) {
                if (!isIdle(pointer)) {
                    elapsed = (int) (lastEventTimes[pointer] - downTimes[pointer]);
                    if (elapsed > 10 && elapsed < 150) {
                        // For example, 50 pixels in x over 30 units gives 50*20/30 = 33.3, stored
                        // in velocities as (int)(33.3 + 0.5) = 33.
                        smoothedVelocities[(pointer * 2) + 0] = (positions[(pointer * 2) + 0] - startPositions[(pointer * 2) + 0]) * 1.0f * 20.0f / elapsed;
                        smoothedVelocities[(pointer * 2) + 1] = (positions[(pointer * 2) + 1] - startPositions[(pointer * 2) + 1]) * 1.0f * 20.0f / elapsed;
                        velocities[(pointer * 2) + 0] = (int) (smoothedVelocities[(pointer * 2) + 0] + 0.5f);
                        velocities[(pointer * 2) + 1] = (int) (smoothedVelocities[(pointer * 2) + 1] + 0.5f);
                        needsVelocityUpdate[pointer] = false;
                        return;
                    }
                }
            }
            // A released pointer queried by a getter returns without clearing needsVelocityUpdate,
            // so update computes it instead.
            if (onDemand && isReleased(pointer)) {
                return;
            }
            elapsed = (int) (lastEventTimes[pointer] - flingStartTimes[pointer]);
            if (elapsed > 10) {
                // Integer math truncates toward zero: 25 pixels over 40 units gives 25*20/40 = 12.
                velocities[(pointer * 2) + 0] = ((positions[(pointer * 2) + 0] - lastPositions[(pointer * 2) + 0]) * 20) / elapsed;
                velocities[(pointer * 2) + 1] = ((positions[(pointer * 2) + 1] - lastPositions[(pointer * 2) + 1]) * 20) / elapsed;
            }
        } else {
            velocities[(pointer * 2) + 0] = 0;
            velocities[(pointer * 2) + 1] = 0;
            smoothedVelocities[(pointer * 2) + 0] = 0.0f;
            smoothedVelocities[(pointer * 2) + 1] = 0.0f;
        }
        needsVelocityUpdate[pointer] = false;
    }

    /**
     * Gathers non-ignored pointers with state above 0, counting those in states 2 to 4 as active.
     * It then insertion-sorts them by downTimes. The shift stops on <=, so pointers pressed at the
     * same time keep id order.
     */
    private static void sortPointers() {
        pointerCount = 0;
        activeCount = 0;
        for (int pointer = 0; pointer < 11; pointer++) {
            if (!ignoredFlags[pointer] && pointerStates[pointer] > 0) {
                int[] indices = sortedIndices;
                int slot = pointerCount;
                pointerCount = slot + 1;
                indices[slot] = pointer;
                if (pointerStates[pointer] >= 2) {
                    activeCount++;
                }
            }
        }
        // Insertion sort by press time
        for (int i = 1; i < pointerCount; i++) {
            int pointer = sortedIndices[i];
            int j = i;
            while (j > 0) {
                if (downTimes[sortedIndices[j - 1]] <= downTimes[pointer]) {
                    break;
                }
                sortedIndices[j] = sortedIndices[j - 1];
                j--;
            }
            sortedIndices[j] = pointer;
        }
    }

    /**
     * True in the frame a press arrived, including a press released within that same frame (state
     * 2).
     */
    public static boolean isPressed(int pointerIndex) {
        if (pointerStates[pointerIndex] == 4 || pointerStates[pointerIndex] == 2) {
            return true;
        }
        return false;
    }

    /**
     * A pointer pressed and released in one frame reads as released for one more frame, since
     * update turns 2 into 1.
     */
    public static boolean isReleased(int pointerIndex) {
        if (pointerStates[pointerIndex] == 1 || pointerStates[pointerIndex] == 2) {
            return true;
        }
        return false;
    }

    public static boolean isTracked(int pointerIndex) {
        return pointerStates[pointerIndex] > 0;
    }

    /**
     * States 2 to 4; a pointer released after being held (state 1) does not count.
     */
    public static boolean isHeld(int pointerIndex) {
        return pointerStates[pointerIndex] >= 2;
    }

    public static int getDistanceFromStart(int pointerIndex) {
        if (!isTracked(pointerIndex)) {
            return 0;
        }
        // Euclidean distance from the press point; dx 30 and dy 40 give the root of 2500.
        int dx = getX(pointerIndex) - startPositions[(pointerIndex * 2) + 0];
        int dy = getY(pointerIndex) - startPositions[(pointerIndex * 2) + 1];
        return MathUtil.sqrt(dx * dx + dy * dy);
    }

    /**
     * position is a rank by press time. Only ranks below the current pointer count name tracked
     * pointers; later entries hold leftover ids.
     */
    public static int getSortedIndex(int position) {
        if (needsSort) {
            sortPointers();
            needsSort = false;
        }
        return sortedIndices[position];
    }

    /**
     * Computes lazily, at most once per frame, unless a released pointer defers it to update.
     */
    public static int getVelocityX(int pointerIndex) {
        if (needsVelocityUpdate[pointerIndex]) {
            computeVelocity(pointerIndex, true);
        }
        return velocities[(pointerIndex * 2) + 0];
    }

    public static int getVelocityY(int pointerIndex) {
        if (needsVelocityUpdate[pointerIndex]) {
            computeVelocity(pointerIndex, true);
        }
        return velocities[(pointerIndex * 2) + 1];
    }

    private static boolean isIdle(int pointerIndex) {
        return pointerStates[pointerIndex] == 0;
    }

    private static boolean hasTrail(int pointerIndex) {
        // A zero time counts as no trail; a press clears it to 0 unless a long press is flagged.
        return flingStartTimes[pointerIndex] != 0;
    }
}
