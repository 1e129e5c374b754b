package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J17: enough social XP raises the stat's level and shows a level-up popup, which OK closes. */
public class RoomLevelUpTest extends RoomRun {
    @Test
    public void aStatLevelUpShowsAPopup() throws Exception {
        RoomScreen room = start();
        UpgradeableBuilding pet = (UpgradeableBuilding) room.getPet();
        int level = pet.getDefault(3);
        pet.setValue(3, pet.getThreshold(3));
        until("the level-up popup", room::isBusy);
        steps("shot levelup");
        assertEquals(level + 1, pet.getDefault(3));
        steps("tap 240 246");
        until("the popup closed", () -> !room.isBusy());
    }
}
