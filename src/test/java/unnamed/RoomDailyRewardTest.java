package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J16: back in the room on a new day, the daily reward adds gold and says so in a popup. */
public class RoomDailyRewardTest extends RoomRun {
    @Test
    public void aNewDayGivesTheDailyReward() throws Exception {
        RoomScreen room = start();
        int gold = room.getAccountState().getGold();
        assertEquals(0, room.getAccountState().computeStreakBonus());
        // A day passes while a minigame is played.
        room.getAccountState().rewindTimes(1);
        MainGame.engine.pushScreen(7);
        loaded(CodeBreakScreen.class);
        ScreenHostRegistry.popScreen();
        loaded(RoomScreen.class);
        assertTrue(room.getAccountState().getGold() >= gold + 3);
        assertTrue(room.isBusy());
    }
}
