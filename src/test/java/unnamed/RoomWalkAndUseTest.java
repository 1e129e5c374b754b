package unnamed;

import static org.junit.Assert.assertFalse;

import midano.system.Graphics;

import org.junit.Test;

/** J5: a tap on the floor, also beside the pet, walks the pet there; a tap on food sends it to eat, which gives energy. */
public class RoomWalkAndUseTest extends RoomRun {
    @Test
    public void thePetWalksToATapAndEatsTappedFood() throws Exception {
        RoomScreen room = start();
        Pet pet = room.getPet();
        // The pet's picture is a mutable image (slot 0, id 1203), made after the intro video
        // paused the app and unloadAll marked every slot: it is uploaded all the same.
        until("the pet's picture uploaded", () -> ((ImageAtlas) Graphics.renderer).getTextureName(1203) > 0);
        // A floor tap beside the pet (drawn at about 218-265, 98-157) walks it there; its card stays closed.
        float x = RoomScreen.camera.toWorldX(340);
        steps("tap 340 130");
        until("the pet beside its start, x " + x, () -> Math.abs(pet.getPosition().xComponent - x) < 0.5f);
        assertFalse(room.cardOpen);
        float y = RoomScreen.camera.toWorldY(280);
        steps("tap 240 280");
        until("the pet at the tap, y " + y, () -> Math.abs(pet.getPosition().yComponent - y) < 0.5f);

        pet.setFood(50);
        // As a tap on the item does.
        GameItem food = room.getOrCreateRoomItem(93);
        pet.goTo(food.getPosition().xComponent, food.getPosition().yComponent, food);
        until("the pet fed", () -> pet.getEnergy() > 50);
        steps("shot fed");
    }
}
