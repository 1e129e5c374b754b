package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import midano.system.Graphics;
import midano.system.ResourceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The room's world as RoomScreen.buildRoom makes it: ModelLoader's walls (enclosing x in [-8, 8]
 * and y in [-16, 16], with /b21's face over y below -10) and items made by UnitManager from the
 * item table /x3, stepped as RoomScreen.update steps them. Item 34 is a circle of radius 0.25,
 * mass 0.5 and damping 3.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicsWorldTest {
    private ModelLoader walls;
    private UnitManager units;

    @Before
    public void buildRoom() {
        new ResourceManager().init();
        // UnitManager places items by the room image's size.
        Graphics.renderer = new ImageAtlas();
        RoomScreen.resourceIds = ResourceManager.readIntArrayById(3);
        RoomScreen room = new RoomScreen(null);
        room.pathFinder = new PathFinder(null);
        room.walls = walls = new ModelLoader();
        units = new UnitManager(room);
    }

    private GameItem item(float x, float y) {
        GameItem item = units.createUnit(34, RoomScreen.resourceIds, walls.physics, RoomScreen.camera);
        item.moveTo(x, y);
        return item;
    }

    /** One room frame; returns how much the contact callbacks of the world step changed the item's bounce. */
    private float step(GameItem watched) {
        float bounce = watched.velocity;
        walls.physics.step(0.02f, 8, 3);
        bounce = watched.velocity - bounce;
        units.updateUnits();
        return bounce;
    }

    @Test
    public void itemDrivenAtWallStopsAtIt() {
        GameItem item = item(0.0f, 0.0f);
        for (int i = 0; i < 150; i++) {
            // As Pet moves its body: the velocity is set again each frame.
            item.body.setLinearVelocity(new Vec2(5.0f, 0.0f));
            step(item);
        }
        // The right wall's face is at x = 8: the circle rests against it.
        float x = item.getPosition().xComponent;
        assertTrue("x = " + x, x > 7.7f && x < 7.75f);
        assertEquals(0.0f, item.getPosition().yComponent, 1e-4f);
    }

    @Test
    public void itemsThatMeetReportBeginAndEndOfContact() {
        GameItem left = item(-1.0f, 0.0f);
        GameItem right = item(1.0f, 0.0f);
        left.body.setLinearVelocity(new Vec2(4.0f, 0.0f));
        right.body.setLinearVelocity(new Vec2(-4.0f, 0.0f));
        float bounce = 0.0f;
        for (int i = 0; i < 30; i++) {
            bounce += step(left);
        }
        // They met and stay apart by their radii; the left one saw the other attach (a type 34 child adds 5).
        assertEquals(0.5f, right.getPosition().xComponent - left.getPosition().xComponent, 0.02f);
        assertEquals(5.0f, bounce, 0.0f);
        // A push (as Pet.push gives) parts them, and the contact's end is reported (detach adds 2).
        left.body.applyImpulse(new Vec2(-1.0f, 0.0f), left.getPosition());
        for (int i = 0; i < 20; i++) {
            bounce += step(left);
        }
        assertTrue(right.getPosition().xComponent - left.getPosition().xComponent > 0.6f);
        assertEquals(7.0f, bounce, 0.0f);
    }

    @Test
    public void pushedItemSlowsByItsDamping() {
        GameItem item = item(0.0f, 0.0f);
        // Pet.push: an impulse at the body's position.
        item.body.applyImpulse(new Vec2(0.0f, 1.5f), item.getPosition());
        assertEquals(3.0f, item.body.linearVelocity.yComponent, 0.0f);
        for (int i = 0; i < 20; i++) {
            step(item);
        }
        // Each step scales the velocity by 1 - dt * damping.
        assertEquals(3.0f * Math.pow(1.0f - 0.02f * 3.0f, 20), item.body.linearVelocity.yComponent, 1e-3f);
        assertEquals(0.0f, item.body.linearVelocity.xComponent, 0.0f);
    }

    @Test
    public void fastItemDoesNotPassThroughWall() {
        GameItem item = item(0.3f, 1.7f);
        // 100 units a second, 2 a step: one step would carry it from in front of the top wall
        // (face at y = 16) to beyond its middle.
        item.body.setLinearVelocity(new Vec2(0.0f, 100.0f));
        for (int i = 0; i < 20; i++) {
            step(item);
            assertTrue("step " + i + ": y = " + item.getPosition().yComponent, item.getPosition().yComponent < 15.8f);
        }
    }
}
