/*
 * Runs StepCursor tasks and spaces out their starts. scheduleTask starts a task at once and arms a
 * 750 cooldown, or queues the task while the cooldown is running. Each update takes 20 off the
 * cooldown; when it runs out, update starts the oldest queued task, which arms the cooldown again.
 * update also commits and drops tasks that report not done and resets the others, while draw
 * advances only the tasks whose size equals the given type.
 */
package unnamed;

public final class EventQueue {
   public ObjectList tasks = new ObjectList();
   private ObjectList pending = new ObjectList();
   private long cooldown = 0L;

   public final void update() {
      if (this.cooldown > 0L) {
         // At 20 per update, a cooldown of 750 lasts 38 updates: after 37 updates 10 remains, and
         // the 38th takes it to -10, which is clamped to 0.
         this.cooldown -= 20L;
         if (this.cooldown <= 0L) {
            this.cooldown = 0L;
            if (this.pending.size() > 0) {
               // Only one queued task starts per expiry, because scheduleTask re-arms the cooldown
               // to 750 for the next one.
               this.scheduleTask((StepCursor)this.pending.take(0));
            }
         }
      }

      // Tasks to drop are collected first and removed afterwards, so removing them does not shift
      // the indexes of the scan still running over tasks.
      ObjectList toRemove = new ObjectList();

      for (int i = 0; i < this.tasks.size(); ++i) {
         StepCursor task = (StepCursor)this.tasks.get(i);
         if (!task.isDone()) {
            toRemove.add(task);
            task.commit();
         } else {
            task.reset();
         }
      }

      for (int i = 0; i < toRemove.size(); ++i) {
         ObjectList list = this.tasks;
         int index;
         if ((index = list.indexOf(toRemove.get(i), 0)) >= 0) {
            list.removeAt(index);
         }
      }

   }

   public final void draw(int type) {
      for (int i = 0; i < this.tasks.size(); ++i) {
         StepCursor task = (StepCursor)this.tasks.get(i);
         if (task.size() == type) {
            task.next();
         }
      }

   }

   public final void add(StepCursor task) {
      this.tasks.add(task);
   }

   // Starts the task now, or queues it while the 750 ms cooldown runs.
   public final void scheduleTask(StepCursor task) {
      if (this.cooldown <= 0L) {
         this.tasks.add(task);
         this.cooldown = 750L;
      } else {
         this.pending.add(task);
      }

   }
}
