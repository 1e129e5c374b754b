package unnamed;

/**
 * Eleven touch lanes, one per touch point. The static accessors work on the
 * {@link TouchLane} lane selected by {@link #frameIndex}.
 */
public final class FrameTimeline {

    /**
     * True until initFrames() has created the lanes.
     */
    private static boolean needsInit = true;
    /**
     * 11 independent touch lanes.
     */
    private static TouchLane[] trackers = new TouchLane[11];
    /**
     * Number of touch lanes.
     */
    public static final int MAX_FRAMES = 11;
    /**
     * Lane the accessors work on.
     */
    private static int frameIndex = 0;
    /**
     * Timestamp passed to start().
     */
    protected static long frameTime = 0L;
    /**
     * Set together with spriteId by setPayload; setSpriteId clears it.
     */
    protected static Object payload = null;
    /**
     * Kind of location set last: 1 = captured lane position, 2 = bounds rectangle, 4 = point set by setPosition.
     */
    protected static int subState;
    /**
     * { x, y, width, height } rectangle for subState 2.
     */
    private static int[] bounds;
    protected static int spriteId;
    /**
     * Zeroed by start() and resetLanes(). playIfReady holds it at 10 only for its own flush.
     */
    protected static int pending = 0;
    /**
     * Location point; setPosition also stores 40 in slot 2.
     */
    protected static int[] cursorPos = new int[4];
    protected static int rangeMin = 0;
    protected static int rangeMax = 0;

    /**
     * Gap between a point and the rectangle in bounds[].
     *
     * Returns -1 when the point lies beyond the tolerance band, 0 when it is inside
     * the rectangle, else the largest gap in pixels to any side.
     * The tolerance parameter widens the target by that many pixels on every side.
     */
    protected static int distanceOutsideRect(int x, int y, int tolerance) {
        // Needs setBounds() first. The gap is the largest per-side distance, not a diagonal one.
        // For bounds {10,10,20,20} with tolerance 5, point (32,15) gives 2 and point (36,15) gives
        // -1.
        int result = 0;
        if (x < bounds[0] - tolerance || x > (bounds[0] + bounds[2]) + tolerance || y < bounds[1] - tolerance || y > (bounds[1] + bounds[3]) + tolerance) {
            result = -1;
        } else if (x < bounds[0] || x >= bounds[0] + bounds[2] || y < bounds[1] || y > (bounds[1] + bounds[3])) {
            result = MathUtil.max(bounds[0] - x, 0);
            result = MathUtil.max(bounds[1] - y, result);
            result = MathUtil.max(x - (bounds[0] + bounds[2]), result);
            result = MathUtil.max(y - (bounds[1] + bounds[3]), result);
        }
        return result;
    }

    /**
     * Tolerance-aware disc hit test; -1 outside the tolerance band, 0 inside the radius, else the straight-line gap in pixels.
     */
    protected static int circleDistance(int px, int py, int cx, int cy, int radius, int tolerance) {
        // Squared distances avoid the square root except in the band between radius and radius +
        // tolerance. For radius 10 and tolerance 5, distance 12 passes 225 and misses 100. Each
        // axis difference must stay below 32768 so the sum fits in an int.
        int dx = px - cx;
        int dy = py - cy;
        int result = dx * dx + dy * dy;
        int r = radius + tolerance;
        if (result > r * r) return -1;
        if (result <= radius * radius) return 0;
        return MathUtil.sqrt(result) - radius;
    }

    /**
     * Tolerance-aware rect test; -1 if outside the tolerance band, 0 if inside, else the largest gap in pixels.
     */
    protected static int rectDistance(int px, int py, int rl, int rt, int rr, int rb, int tolerance) {
        // Takes absolute edges, all inclusive, unlike distanceOutsideRect, which takes width and
        // height.
        int result = 0;
        if (px < rl - tolerance || px > rr + tolerance || py < rt - tolerance || py > rb + tolerance) {
            result = -1;
        } else if (px < rl || px > rr || py < rt || py > rb) {
            result = MathUtil.max(py - rb, 0);
            result = MathUtil.max(px - rr, result);
            result = MathUtil.max(rl - px, result);
            result = MathUtil.max(rt - py, result);
        }
        return result;
    }

    /**
     * Construct all 11 lanes and clear the init flag.
     */
    public static void initFrames() {
        // Replaces every lane unconditionally, discarding any tracked state.
        for (int i = 0; i < MAX_FRAMES; i++) {
            trackers[i] = new TouchLane();
        }

        needsInit = false;
    }

    /** If the current lane matches cellCode, capture its location and payload, then flush it right away. */
    public static void playIfReady(int cellCode) {
        // captureLocation runs before the flush so the lane's position is stored first. pending is
        // restored afterwards, so the caller's value survives.
        if (isFrameReady(cellCode)) {
            int saved = pending;
            pending = 10;
            captureLocation();
            setPayload(cellCode, getPayload());
            flushFrame();
            pending = saved;
        }
    }

    public static void setRange(int lo, int hi) {
        rangeMin = lo;
        // A hi below lo is raised to lo, so rangeMax never falls below rangeMin.
        rangeMax = (hi > lo) ? hi : lo;
    }

    public static void setPayload(int id, Object p) {
        spriteId = id;
        payload = p;
    }

    /**
     * Update all lanes and store the timestamp.
     */
    public static void start(long timestamp) {
        // frameIndex doubles as the loop variable because the accessors read it. It ends at 0, so
        // later accessors see lane 0.
        ensureInit();
        frameIndex = 0;
        while (frameIndex < MAX_FRAMES) {
            trackers[frameIndex].update();
            frameIndex += 1;
        }
        frameTime = timestamp;
        pending = 0;
        frameIndex = 0;
    }

    /**
     * Set the 4-int rectangle {x, y, width, height} and switch to bounds mode (subState 2).
     */
    public static void setBounds(int[] bounds) {
        subState = 2;
        FrameTimeline.bounds = bounds;
    }

    /**
     * Feed the touch points, in sorted order, into the lanes: each lane gets
     * the position and held state of its touch point.
     */
    public static void updateFrames() {
        // Needs the lanes to exist already (initFrames, start or resetLanes); this method does not
        // call ensureInit.
        for (int i = 0; i < MAX_FRAMES; i++) {
            // Lane i follows the i-th touch in sorted order, not a fixed finger. Down codes run
            // from 10 to 20 (physical id + 10).
            int physical = TouchTracker.getSortedIndex(i);
            frameIndex = i;
            int x = TouchTracker.getX(physical);
            int y = TouchTracker.getY(physical);
            trackers[frameIndex].setOffset(x, y);
            boolean down = TouchTracker.isHeld(physical);
            trackers[frameIndex].setDown(physical + 10, down);
        }
        frameIndex = 0;
    }

    /** Set the sprite id and drop any payload. */
    public static void setSpriteId(int id) {
        spriteId = id;
        payload = null;
    }

    /** Set a point as the location (subState 4). */
    public static void setPosition(int positionX, int positionY) {
        subState = 4;
        cursorPos[0] = positionX;
        cursorPos[1] = positionY;
        cursorPos[2] = 40;
    }

    /**
     * Reset every lane and clear pending.
     */
    public static void resetLanes() {
        ensureInit();
        frameIndex = 0;
        while (frameIndex < MAX_FRAMES) {
            trackers[frameIndex].reset();
            frameIndex += 1;
        }
        pending = 0;
        frameIndex = 0;
    }

    /**
     * Writes pending, not subState.
     */
    public static void setSubState(int state) {
        pending = state;
    }

    /**
     * Let the current lane process its stroke.
     */
    public static void flushFrame() {
        trackers[frameIndex].process();
    }

    /**
     * True when the current lane matches code.
     */
    public static boolean isFrameReady(int code) {
        return trackers[frameIndex].isSameCode(code);
    }

    /**
     * Release the current lane.
     */
    public static void clearFrame() {
        trackers[frameIndex].release();
    }

    /**
     * Whether the current lane's last code equals {@code code}.
     */
    public static boolean checkFrame(int code) {
        return trackers[frameIndex].matchesLast(code);
    }

    /** Cancel every tracker lane in one call. */
    public static void cancelLanes() {
        // Also relies on the lanes already existing.
        for (int i = 0; i < MAX_FRAMES; i++) {
            trackers[i].cancel();
        }
    }

    /** Store the current lane's position as the location (subState 1). */
    public static void captureLocation() {
        subState = 1;
        cursorPos[0] = trackers[frameIndex].getPosition()[0];
        cursorPos[1] = trackers[frameIndex].getPosition()[1];
    }

    /** Return the target of the current lane. */
    public static Object getPayload() {
        return trackers[frameIndex].getTarget();
    }

    /** Duration of the current lane. */
    public static int getFrameState() {
        return trackers[frameIndex].getDuration();
    }

    /**
     * Current lane's start point as {x, y}.
     */
    public static int[] getCBuffer() {
        // Returns the lane's own array, so writes to it change the lane.
        return trackers[frameIndex].start;
    }

    /**
     * Current lane's origin point as {x, y}.
     */
    public static int[] getDBuffer() {
        // Returns the lane's own array, as getCBuffer does.
        return trackers[frameIndex].origin;
    }

    /**
     * Current lane's movement vector as {x, y}.
     */
    public static int[] getPositionVector() {
        return trackers[frameIndex].getDelta();
    }

    /**
     * Length of the current lane's movement vector.
     */
    public static int getSpeed() {
        int x = trackers[frameIndex].getDelta()[0];
        int y = trackers[frameIndex].getDelta()[1];
        int norm = x * x + y * y;
        // A zero vector returns 0 without calling sqrt.
        return (norm != 0) ? MathUtil.sqrt(norm) : 0;
    }

    public static void advanceFrame() {
        trackers[frameIndex].snapOrigin();
    }

    public static boolean isReady() {
        return trackers[frameIndex].isActive();
    }

    public static boolean isPaused() {
        return trackers[frameIndex].isHovering();
    }

    public static boolean isFinished() {
        return trackers[frameIndex].isNewThisFrame();
    }

    /** True when the current lane has an active code. */
    public static boolean hasTarget() {
        return trackers[frameIndex].activeCode != -1;
    }

    /** Restart the current lane on its target id and payload when they differ from its code and payload. */
    public static void syncTarget() {
        // Payloads are compared by reference. begin keeps the lane's kind, and phase 3 is set
        // after begin so it overrides whatever begin chose.
        if (isReady() && getTargetId() != -1 && (trackers[frameIndex].code != getTargetId() || getPayload() != getTargetPayload())) {
            trackers[frameIndex].release();
            trackers[frameIndex].begin(getTargetId(), getTargetPayload(), trackers[frameIndex].kind);
            trackers[frameIndex].phase = 3;
        }
    }

    private static void ensureInit() {
        if (needsInit) initFrames();
    }

    /** Target id of the current lane; -1 when none. */
    private static int getTargetId() {
        // The lane's type field serves as its target id.
        return trackers[frameIndex].type;
    }

    /** Target payload of the current lane. */
    private static Object getTargetPayload() {
        return trackers[frameIndex].target;
    }
}
