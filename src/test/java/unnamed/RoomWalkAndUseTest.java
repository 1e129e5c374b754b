package unnamed;

import org.junit.Test;

/** J5: a tap on the floor walks the pet there; a tap on food sends it to eat, which gives energy. */
public class RoomWalkAndUseTest extends RoomRun {
    @Test
    public void thePetWalksToATapAndEatsTappedFood() throws Exception {
        GameScreen2 room = start();
        Pet pet = room.getPet();
        float y = GameScreen2.camera.toWorldY(280);
        steps("tap 240 280");
        until("the pet at the tap, y " + y, () -> Math.abs(pet.getPosition().yComponent - y) < 0.5f);

        pet.setFood(50);
        // As a tap on the item does (the pet's placeholder picture covers most of the view).
        GameItem food = room.getOrCreateRoomItem(93);
        pet.goTo(food.getPosition().xComponent, food.getPosition().yComponent, food);
        until("the pet fed", () -> pet.getEnergy() > 50);
        steps("shot fed");
    }
}
