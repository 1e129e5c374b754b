package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Saves: the pet, its room and the account come back as they were when the room is built anew. */
public class RoomRestartTest extends RoomRun {
    @Test
    public void theRoomComesBackAfterARestart() throws Exception {
        GameScreen2 room = start("tap 30 110", "wait 500", "tap 165 160", "wait 500", "tap 30 110", "wait 500", "pause");
        int coins = room.getAccountState().getScoreGoal();

        GameScreen2 again = new GameScreen2(MainGame.engine);
        again.setup();
        again.restart();
        assertEquals("Rex", again.getPet().getName());
        assertEquals(coins, again.getAccountState().getScoreGoal());
        assertEquals(1, again.getRoomSet().countType(93));
    }
}
