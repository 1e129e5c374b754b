package unnamed;

import midano.system.ResourceManager;
import midano.system.SystemUtils;

public final class SessionTimer {
  private static int frameDelayMs;
  private static int frameLimit;
  private static int frameStep;
  private static int maxFrames;
  private static int baseValue;

  /**
   * Reads config resource 4. The delay values are multiplied by 1000 where they are used.
   */
  public static void loadConfig() {
    int[] config = ResourceManager.readIntArrayById(4);
    maxFrames = config[5];
    baseValue = config[2];
    frameDelayMs = config[7];
    frameLimit = config[8];
    frameStep = config[9];
  }

  public static void advanceFrames(PetState state) {
    long now = SystemUtils.getTimeMillis();
    int max = maxFrames;
    // At the cap the stamp follows now, so time spent full never banks energy.
    if (state.getEnergy() >= max) {
      state.setLastUpdate(now);
      return;
    }

    long elapsed = now - state.getLastUpdate();
    if (elapsed >= frameDelayMs * 1000) {
      // Adds one energy per whole period. The stamp moves by whole periods, so the remainder
      // counts toward the next one.
      while (elapsed >= frameDelayMs * 1000 && state.getEnergy() < max) {
        state.addEnergy();
        elapsed -= frameDelayMs * 1000;
        state.setLastUpdate(state.getLastUpdate() + frameDelayMs * 1000);
      }
      if (state.getEnergy() >= max)
        state.setLastUpdate(now);
    }
  }

  public static int getMaxFrames() {
    return maxFrames;
  }

  public static void advanceTime(PetState state) {
    long now = SystemUtils.getTimeMillis();
    if (state.getHappiness() <= 0) {
      state.setTimeStamp(now);
      return;
    }

    long elapsed = now - state.getTimeStamp();
    if (elapsed >= computeDelay(state)) {
      // computeDelay depends on happiness, so each step uses the period from before the decrement.
      while (elapsed >= computeDelay(state) && state.getHappiness() > 0) {
        elapsed -= computeDelay(state);
        state.setTimeStamp(state.getTimeStamp() + computeDelay(state));
        state.setHappiness(state.getHappiness() - 1);
      }
      if (state.getHappiness() <= 0)
        state.setTimeStamp(now);
    }
  }

  public static int getFrameDelayMs() {
    return frameDelayMs * 1000;
  }

  /**
   * The period grows as happiness falls: base 100, happiness 90, step 2 and limit 60 give
   * (10*2+60)*1000 = 80000 ms.
   */
  private static int computeDelay(PetState state) {
    int deficit = baseValue - state.getHappiness();
    int limit = frameLimit;
    return (deficit * frameStep + limit) * 1000;
  }

  public static int getBaseValue() {
    return baseValue;
  }
}
