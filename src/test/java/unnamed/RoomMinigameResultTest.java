package unnamed;

import org.junit.Test;

/** J14: a Memory result, handed back as CodeBreakScreen does, raises intelligence (stat 1). */
public class RoomMinigameResultTest extends RoomRun {
    @Test
    public void aMinigameResultRaisesItsStat() throws Exception {
        RoomScreen room = start();
        int before = room.getPet().getValue(1);
        room.showMinigameResult(1, 400, 80);
        until("the stat raised", () -> room.getPet().getValue(1) > before);
    }
}
