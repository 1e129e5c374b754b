/*
 * Static regeneration and decay for a pet's energy and happiness. loadConfig must run first, since
 * it fills the caps and periods (in seconds) from resource array 4. advanceEnergy adds one point
 * for each full period since the last update, and advanceHappiness removes one point for each
 * delay, a delay that grows as happiness falls. Both move their timestamp forward by whole periods
 * so leftover time carries over, and pin it to now at the cap or at zero.
 */
package unnamed;

import midano.system.ResourceManager;
import midano.system.SystemUtils;

public final class SessionTimer {
  private static int energyPeriod;
  private static int happinessPeriod;
  private static int happinessPeriodStep;
  private static int maxEnergy;
  private static int maxHappiness;

  public static void loadConfig() {
    int[] config = ResourceManager.readIntArrayById(4);
    maxEnergy = config[5];
    maxHappiness = config[2];
    energyPeriod = config[7];
    happinessPeriod = config[8];
    happinessPeriodStep = config[9];
  }

  public static void advanceEnergy(PetState state) {
    long now = SystemUtils.getTimeMillis();
    int max = maxEnergy;
    if (state.getEnergy() >= max) {
      state.setLastUpdate(now);
      return;
    }

    long elapsed = now - state.getLastUpdate();
    // For example, a period of 300 s and 700000 ms elapsed add two points and move lastUpdate
    // forward 600000 ms, leaving 100000 ms to carry.
    if (elapsed >= energyPeriod * 1000) {
      while (elapsed >= energyPeriod * 1000 && state.getEnergy() < max) {
        state.addEnergy();
        elapsed -= energyPeriod * 1000;
        state.setLastUpdate(state.getLastUpdate() + energyPeriod * 1000);
      }
      // At the cap the timestamp is pinned to now, so time spent full is not stored up.
      if (state.getEnergy() >= max)
        state.setLastUpdate(now);
    }
  }

  public static int getMaxEnergy() {
    return maxEnergy;
  }

  public static void advanceHappiness(PetState state) {
    long now = SystemUtils.getTimeMillis();
    if (state.getHappiness() <= 0) {
      state.setTimeStamp(now);
      return;
    }

    long elapsed = now - state.getTimeStamp();
    if (elapsed >= computeDelay(state)) {
      // The delay is recomputed on each pass because it depends on the current happiness. Both
      // uses inside a pass come before the decrement, so they agree, and the next delay is longer
      // by happinessPeriodStep seconds.
      while (elapsed >= computeDelay(state) && state.getHappiness() > 0) {
        elapsed -= computeDelay(state);
        state.setTimeStamp(state.getTimeStamp() + computeDelay(state));
        state.setHappiness(state.getHappiness() - 1);
      }
      if (state.getHappiness() <= 0)
        state.setTimeStamp(now);
    }
  }

  public static int getEnergyPeriodMs() {
    return energyPeriod * 1000;
  }

  /**
   * The period grows as happiness falls: maximum 100, happiness 90, step 2 and period 60 give
   * (10*2+60)*1000 = 80000 ms.
   */
  private static int computeDelay(PetState state) {
    int deficit = maxHappiness - state.getHappiness();
    return (deficit * happinessPeriodStep + happinessPeriod) * 1000;
  }

  public static int getMaxHappiness() {
    return maxHappiness;
  }
}
