package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The room's world as ModelLoader builds it (static wall boxes enclosing x in [-8, 8] and y in
 * [-16, 16]) with item bodies as UnitManager.createUnit makes them from a row of the item table
 * (radius 0.25, mass 0.5, friction 0.3, restitution 0, damping 3), stepped as the room steps it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicsWorldTest {
    private static final float STEP = 0.02f;

    private Node world;

    @Before
    public void setUp() {
        // GameItem's constructor reads its row of the item table.
        GameScreen2.resourceIds = new int[94 * 55];
        world = new Node(new Vec2(0.0f, 0.0f));
        int[] halfWidths = {8, 1, 8, 1};
        int[] halfHeights = {1, 16, 1, 16};
        int[] offsetsX = {0, -9, 0, 9};
        int[] offsetsY = {-17, 0, 17, 0};
        for (int i = 0; i < 4; i++) {
            BodyDef def = new BodyDef();
            def.position = new Vec2(offsetsX[i], offsetsY[i]);
            SpriteParams params = new SpriteParams();
            params.offsetY = 1.0f;
            params.speed = 0.6f;
            params.offsetX = 0.2f;
            params.bounds.category = UnitManager.SIZE_DEFAULT;
            params.bounds.mask = UnitManager.SIZE_MAX;
            PolygonShape shape = new PolygonShape();
            shape.setBox(halfWidths[i], halfHeights[i]);
            params.target = shape;
            world.createBody(def).createFixture(params);
        }
    }

    private Body2 addItem(GameItem item, float x, float y) {
        BodyDef def = new BodyDef();
        def.type = 2;
        def.position.set(x, y);
        SpriteParams params = new SpriteParams();
        params.speed = 0.3f;
        params.offsetX = 0.0f;
        params.bounds.category = 4;
        params.bounds.mask = UnitManager.SIZE_MAX - UnitManager.SIZE_MEDIUM;
        CircleShape circle = new CircleShape();
        circle.radius = 0.25f;
        params.target = circle;
        Body2 body = world.createBody(def);
        body.createFixture(params);
        body.angularDamping = 10.0f;
        body.linearDamping = 3.0f;
        body.userData = item;
        body.mass = 0.5f;
        body.invMass = 2.0f;
        return body;
    }

    private static GameItem item(int type) {
        return new GameItem(type, null, true, false, false, 0, 0, 0, 0, new Vec2(), new Vec2(), new Vec2(), new Vec2(), new Vec2(), 0, 0, new Vec2(), 0.0f, 0);
    }

    private void step() {
        world.step(STEP, 8, 3);
    }

    @Test
    public void itemDrivenAtWallStopsAtIt() {
        Body2 body = addItem(null, 0.0f, 0.0f);
        for (int i = 0; i < 150; i++) {
            // As Pet moves its body: the velocity is set again each frame.
            body.setLinearVelocity(new Vec2(5.0f, 0.0f));
            step();
        }
        // The right wall's face is at x = 8: the circle rests against it.
        float x = body.transform.position.xComponent;
        assertTrue("x = " + x, x > 7.7f && x < 7.75f);
        assertEquals(0.0f, body.transform.position.yComponent, 1e-4f);
    }

    @Test
    public void itemsThatMeetReportBeginAndEndOfContact() {
        GameItem left = item(34);
        GameItem right = item(34);
        Body2 a = addItem(left, -1.0f, 0.0f);
        Body2 b = addItem(right, 1.0f, 0.0f);
        a.setLinearVelocity(new Vec2(4.0f, 0.0f));
        b.setLinearVelocity(new Vec2(-4.0f, 0.0f));
        for (int i = 0; i < 30; i++) {
            step();
        }
        // They met and stay apart by their radii; each saw the other attach (a type 34 child adds 5).
        assertEquals(0.5f, b.transform.position.xComponent - a.transform.position.xComponent, 0.02f);
        assertEquals(5.0f, left.velocity, 0.0f);
        assertEquals(5.0f, right.velocity, 0.0f);
        // A push (as Pet.push gives) parts them, and both are told the contact ended (detach adds 2).
        a.applyImpulse(new Vec2(-1.0f, 0.0f), a.transform.position);
        for (int i = 0; i < 20; i++) {
            step();
        }
        assertTrue(b.transform.position.xComponent - a.transform.position.xComponent > 0.6f);
        assertEquals(7.0f, left.velocity, 0.0f);
        assertEquals(7.0f, right.velocity, 0.0f);
    }

    @Test
    public void pushedBodySlowsByItsDamping() {
        Body2 body = addItem(null, 0.0f, 0.0f);
        // Pet.push: an impulse at the body's position.
        body.applyImpulse(new Vec2(0.0f, 1.5f), body.transform.position);
        assertEquals(3.0f, body.linearVelocity.yComponent, 0.0f);
        for (int i = 0; i < 20; i++) {
            step();
        }
        // Each step scales the velocity by 1 - dt * damping.
        assertEquals(3.0f * Math.pow(1.0f - STEP * 3.0f, 20), body.linearVelocity.yComponent, 1e-3f);
        assertEquals(0.0f, body.linearVelocity.xComponent, 0.0f);
    }

    @Test
    public void fastBodyDoesNotPassThroughWall() {
        Body2 body = addItem(null, 0.3f, 1.7f);
        body.linearDamping = 0.0f;
        // 100 units a second, 2 a step: one step would carry it from in front of the top wall
        // (face at y = 16) to beyond its middle.
        body.setLinearVelocity(new Vec2(0.0f, 100.0f));
        for (int i = 0; i < 20; i++) {
            step();
            assertTrue("step " + i + ": y = " + body.transform.position.yComponent, body.transform.position.yComponent < 15.8f);
        }
    }

    @Test
    public void fastBodyHittingTenBlocksAtOnceRestsOnThem() {
        // A row of ten small static blocks, as resource 21's faces are added.
        for (int i = 0; i < 10; i++) {
            BodyDef def = new BodyDef();
            def.position = new Vec2(-2.25f + 0.5f * i, 0.0f);
            SpriteParams params = new SpriteParams();
            PolygonShape block = new PolygonShape();
            block.setBox(0.25f, 0.25f);
            params.target = block;
            world.createBody(def).createFixture(params);
        }
        BodyDef def = new BodyDef();
        def.type = 2;
        def.position.set(0.0f, 3.1f);
        SpriteParams params = new SpriteParams();
        PolygonShape plank = new PolygonShape();
        plank.setBox(2.6f, 0.25f);
        params.target = plank;
        Body2 body = world.createBody(def);
        body.createFixture(params);
        body.setLinearVelocity(new Vec2(0.0f, -100.0f));
        // The time of impact finds the plank touching all ten blocks at once.
        for (int i = 0; i < 5; i++) {
            step();
        }
        assertEquals(0.5f, body.transform.position.yComponent, 0.02f);
    }
}
