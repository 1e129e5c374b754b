/*
 * Tracks one pointer across frames and chooses the hit region it targets. Within a frame, process
 * is called once per candidate region described by FrameTimeline's globals. It ranks the
 * candidates into type and target, and on the frame the pointer goes down it captures the winner
 * into code and source through begin. Releasing while over the captured region commits it, so
 * matchesLast can report a click. update runs after all candidates: it drops a capture that was
 * not refreshed while down, clears down if setDown was not called, and clears the state that lasts
 * only one frame.
 */
package unnamed;

public final class TouchLane {
   private long lastFrame = 0L;
   /**
    * These hold the best candidate seen this frame: a lower pending value wins, and on a tie the
    * lower distance wins. process resets both whenever frameTime changes.
    */
   private int bestRank = 81000000;
   private int bestDistance = 9000;
   /**
    * The code clicked this frame; it is set by commit when remember is true and cleared by update.
    */
   private int lastCode = -1;
   /**
    * The code and source committed this frame. process still matches them after cancelled is set,
    * until update clears them.
    */
   protected int activeCode = -1;
   private Object lastSource = null;
   /**
    * 0 means idle. process raises the phase to the pointer priority (1 up, 2 down), and 3 locks
    * it, which stops a new capture from starting.
    */
   protected int phase = 0;
   /**
    * start is the current pointer position set by setOffset; origin is where the drag began.
    */
   protected int[] start = new int[2];
   protected int[] origin = new int[2];
   private int[] delta = new int[2];
   protected int code = -1;
   private Object source = null;
   protected int kind = -1;
   private long startTime = 0L;
   /**
    * Set by every update. begin clears it, and process clears it while the pointer is down over
    * the captured region; if it is still set at the next update, the capture is dropped.
    */
   private boolean ended = false;
   /**
    * Set by commit; it makes isActive false until update clears it.
    */
   private boolean cancelled = false;
   private boolean released = false;
   protected int type = -1;
   protected Object target = null;
   private boolean down;
   private int pointerId;
   private long pressTime;
   /**
    * Set by update and cleared by setDown, so a frame without any setDown call makes the next
    * update clear down.
    */
   private boolean pendingReset;

   /**
    * Runs only while a capture is active or one was already committed this frame. Without restart,
    * it finishes the capture by copying code and source and setting cancelled. With restart, it
    * only restamps pressTime, so the capture stays active.
    */
   private void commit(boolean remember, boolean restart) {
      if (this.isActive() ? true : this.activeCode != -1) {
         if (remember) {
            this.lastCode = this.code;
         }

         if (!restart) {
            this.activeCode = this.code;
            this.lastSource = this.source;
            this.cancelled = true;
         }

         if (restart) {
            this.pressTime = FrameTimeline.frameTime;
         }
      }

   }

   public final void update() {
      if (!this.ended && !this.cancelled) {
         // A capture that survived a whole frame while pressed moves from phase 2 to the locked
         // phase 3.
         if (this.isActive() && this.phase == 2) {
            this.phase = 3;
         }
      } else {
         // A capture that was not refreshed is committed without remembering, so no click is
         // reported.
         if (this.isActive()) {
            this.commit(false, false);
         }

         this.phase = 0;
         this.code = -1;
      }

      if (this.pendingReset) {
         this.down = false;
      }

      this.pendingReset = true;
      this.ended = true;
      this.cancelled = false;
      this.released = false;
      this.lastCode = -1;
      this.activeCode = -1;
   }

   public final void setOffset(int x, int y) {
      this.start[0] = x;
      this.start[1] = y;
   }

   /**
    * pressTime is stamped only when down goes from false to true, so pressedNow in process holds
    * only on the frame of the press.
    */
   public final void setDown(int pointerId, boolean down) {
      if (down && !this.down) {
         this.pressTime = FrameTimeline.frameTime;
      }

      this.pointerId = pointerId;
      this.down = down;
      this.pendingReset = false;
   }

   public final boolean isSameCode(int code) {
      return code == this.code && !this.cancelled;
   }

   /**
    * Fails only when frameTime is negative, in which case nothing is captured.
    */
   public final boolean begin(int code, Object source, int kind) {
      boolean started = false;
      if (FrameTimeline.frameTime >= 0L) {
         this.code = code;
         this.source = source;
         this.kind = kind;
         this.startTime = FrameTimeline.frameTime;
         this.ended = false;
         started = true;
      }

      return started;
   }

   /**
    * Keeps start, origin, pointerId and pressTime.
    */
   public final void reset() {
      this.code = -1;
      this.source = null;
      this.bestRank = 81000000;
      this.kind = -1;
      this.type = -1;
      this.target = null;
      this.lastCode = -1;
      this.activeCode = -1;
      this.bestDistance = 9000;
      this.phase = 0;
      this.ended = false;
      this.cancelled = false;
      this.down = false;
      this.lastSource = null;
   }

   public final boolean matchesLast(int code) {
      return this.lastCode == code;
   }

   public final boolean isActive() {
      return !this.cancelled && this.code != -1;
   }

   public final Object getTarget() {
      return this.source;
   }

   public final boolean isHovering() {
      return 4 == this.type;
   }

   public final boolean isNewThisFrame() {
      return this.startTime == FrameTimeline.frameTime;
   }

   public final int[] getDelta() {
      // Example: with origin (100, 50) and start (130, 40), the delta is (30, -10). The same array
      // is reused by every call.
      this.delta[0] = this.start[0] - this.origin[0];
      this.delta[1] = this.start[1] - this.origin[1];
      return this.delta;
   }

   public final int[] getPosition() {
      return this.start;
   }

   public final int getDuration() {
      return (int)(FrameTimeline.frameTime - this.startTime);
   }

   public final void process() {
      if (this.lastFrame != FrameTimeline.frameTime) {
         this.lastFrame = FrameTimeline.frameTime;
         this.type = -1;
         this.bestRank = 81000000;
         this.bestDistance = 9000;
      }

      // While a capture is active, only the pointer that began it (kind) can affect it; an idle
      // lane accepts any pointer.
      if (!this.isActive() || this.kind == this.pointerId) {
         int priority = this.down ? 2 : 1;
         int currentId = FrameTimeline.spriteId;
         Object currentPayload = FrameTimeline.payload;
         int distance;
         int fallback;
         // A region that is captured, or was committed this frame, is measured against rangeMax;
         // any other region is measured against rangeMin. A distance of -1 means a miss.
         if (!this.cancelled && currentId == this.code && currentPayload == this.source ? true : this.activeCode == currentId && this.lastSource == currentPayload) {
            fallback = 0;
            switch(FrameTimeline.subState) {
            case 0:
            case 1:
               distance = 0;
               break;
            case 2:
               distance = FrameTimeline.distanceOutsideRect(this.start[0], this.start[1], FrameTimeline.rangeMax);
               break;
            case 3:
               distance = FrameTimeline.rectDistance(this.start[0], this.start[1], FrameTimeline.cursorPos[0], FrameTimeline.cursorPos[1], FrameTimeline.cursorPos[2], FrameTimeline.cursorPos[3], FrameTimeline.rangeMax);
               break;
            case 4:
               distance = FrameTimeline.circleDistance(this.start[0], this.start[1], FrameTimeline.cursorPos[0], FrameTimeline.cursorPos[1], FrameTimeline.cursorPos[2], FrameTimeline.rangeMax);
               break;
            default:
               distance = fallback;
            }

            // Clearing ended while the pointer is down keeps the capture alive through the next
            // update.
            if (this.down) {
               this.ended = false;
            }

            // On release, a hit commits with remember set, so matchesLast reports a click; a miss
            // commits without setting lastCode.
            if (distance != -1) {
               if (!this.down) {
                  this.commit(true, false);
               }
            } else if (!this.down) {
               this.commit(false, false);
            }
         } else {
            // A candidate whose pending value is above the best so far cannot win, so it is
            // skipped early; the exception is subState 0.
            if (FrameTimeline.subState != 0 && FrameTimeline.pending > this.bestDistance) {
               return;
            }

            fallback = 0;
            switch(FrameTimeline.subState) {
            case 0:
            case 1:
               distance = 0;
               break;
            case 2:
               distance = FrameTimeline.distanceOutsideRect(this.start[0], this.start[1], FrameTimeline.rangeMin);
               break;
            case 3:
               distance = FrameTimeline.rectDistance(this.start[0], this.start[1], FrameTimeline.cursorPos[0], FrameTimeline.cursorPos[1], FrameTimeline.cursorPos[2], FrameTimeline.cursorPos[3], FrameTimeline.rangeMin);
               break;
            case 4:
               distance = FrameTimeline.circleDistance(this.start[0], this.start[1], FrameTimeline.cursorPos[0], FrameTimeline.cursorPos[1], FrameTimeline.cursorPos[2], FrameTimeline.rangeMin);
               break;
            default:
               distance = fallback;
            }
         }

         if (distance != -1) {
            boolean better = false;
            // Example: with best pending 5 and distance 30, a candidate with pending 5 and
            // distance 10 wins, and one with pending 6 loses. A down pointer (priority 2) beats a
            // best recorded at phase 1.
            if (FrameTimeline.subState == 0) {
               better = this.down;
            } else if (priority > this.phase) {
               this.phase = priority;
               this.bestDistance = FrameTimeline.pending;
               this.bestRank = distance;
               better = true;
            } else if (FrameTimeline.pending < this.bestDistance) {
               this.bestDistance = FrameTimeline.pending;
               this.bestRank = distance;
               better = true;
            } else if (FrameTimeline.pending == this.bestDistance && distance < this.bestRank) {
               this.bestRank = distance;
               better = true;
            }

            if (better) {
               this.type = FrameTimeline.spriteId;
               this.target = FrameTimeline.payload;
               // A capture starts only on the frame of the press, with the pointer id stored as
               // kind.
               boolean pressedNow = this.down && this.pressTime == FrameTimeline.frameTime;
               if (pressedNow) {
                  if (this.phase == 3) {
                     return;
                  }

                  if (!this.begin(FrameTimeline.spriteId, FrameTimeline.payload, this.pointerId)) {
                     return;
                  }

                  if (FrameTimeline.subState == 0) {
                     this.phase = 3;
                  } else if (FrameTimeline.subState == 2) {
                     // After release, origin is kept, so a drag that is captured again keeps
                     // measuring from the old origin.
                     if (!this.released) {
                        this.origin[0] = this.start[0];
                        this.origin[1] = this.start[1];
                     }
                  } else if (!this.released) {
                     this.origin[0] = this.start[0];
                     this.origin[1] = this.start[1];
                  }
               }
            }

         }
      }
   }

   public final void cancel() {
      this.commit(false, false);
   }

   public final void release() {
      // The restart commit keeps the capture and restamps pressTime. The bests and the phase are
      // then cleared so ranking starts over.
      this.commit(false, true);
      this.bestDistance = 9000;
      this.bestRank = 81000000;
      this.phase = 0;
      this.released = true;
   }

   public final void snapOrigin() {
      this.origin[0] = this.start[0];
      this.origin[1] = this.start[1];
   }
}
