/*
 * Watches a stream of positions against a fixed origin and decides whether a movement of one of
 * two kinds was found. update feeds each position until the tracker is done, and finish reports
 * the kind only if found is still set. Ending the tracking always clears found, so a found
 * movement is lost when a later position leaves the allowed area.
 */
package unnamed;

public final class TargetTracker {
    private int kind;
    private int originX;
    private int originY;
    private boolean found;
    private boolean done;
    private int state;
    private int count;

    /**
     * Leaves kind at 0, which update ignores, so finish returns 0.
     */
    public TargetTracker() {
    }

    public TargetTracker(int kind, int x, int y) {
        this.kind = kind;
        this.originX = x;
        this.originY = y;
        this.found = false;

        setDone(false);
        if (kind == 1) {
            this.state = 0;
            this.count = 0;
        }

    }

    /**
     * Marking done also clears found, and once done, update ignores every later position.
     */
    private void setDone(boolean flag) {
        this.done = flag;
        if (flag) {
            this.found = false;
        }
    }

    public final int getKind() {
        return kind;
    }

    public final void update(int x, int y) {
        if (!this.done) {
            if (this.kind == 2) {
                // Kind 2 example with origin (0,0): update(120,10) sets found, and a later
                // update(-20,0) ends tracking and clears found.
                if (x > this.originX + 100) {
                    found = true;
                }
                if (x < this.originX - 10) {
                    setDone(true);
                }
                // Leaving the band 50 units above or below the origin also ends tracking.
                if (y < this.originY - 50 || y > this.originY + 50) {
                    setDone(true);
                }
            }

            if (this.kind == 1) {
                // Moving beyond 150 units (150 squared is 22500) ends tracking and clears found.
                if (MathUtil.lengthSquared(this.originX - x, this.originY - y) > 22500) {
                    setDone(true);
                } else if (this.state == 0) {
                    // moved more than 40 units away from the origin
                    if (MathUtil.lengthSquared(this.originX - x, this.originY - y) > 1600) {
                        this.state = 1;
                        this.count++;
                        // Each trip from inside 40 units to beyond it counts once, so the fourth
                        // trip out sets found.
                        if (this.count >= 4) {
                            found = true;
                        }
                    }
                } else if (MathUtil.lengthSquared(this.originX - x, this.originY - y) < 1600) {
                    // The return counts only below 40 units; at exactly 40 the state stays 1, so
                    // small wobbles at the border do not add trips.
                    this.state = 0;
                }
            }

        }
    }

    public final boolean isFound() {
        return this.found;
    }

    /** The kind when its movement was found, else 0. */
    public final int finish() {
        return isFound() ? getKind() : 0;
    }
}
