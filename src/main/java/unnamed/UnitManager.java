/*
 * Builds and keeps a room's GameItem units. createUnit reads a unit's record by id and builds the
 * GameItem. If the unit has a body, it creates a physics body with fixtures for its type, then
 * sets the display fields and puts the unit in the list. A unit that heads a group also gets its
 * member units created. saveUnits writes the parentless units after a 1002 header. readPacket
 * reads that form back, and also accepts a 1001 stream that adds a fixed set of units and saves at
 * once. buildVisibleList links the on-screen units in getLabelY order. Most lookups search the
 * list by getType.
 */
package unnamed;

import midano.system.Graphics;
import midano.system.StateStorage;

/**
 * Owns the unit list. Unit records are rows of 55 ints, read from params and from
 * RoomScreen.resourceIds at the same offset.
 */
public final class UnitManager {
    public ObjectList units;
    public GameItem firstUnit;
    public GameItem lastUnit;
    /**
     * cursor and searchType are set only by findByType, and each call starts again at 0.
     */
    private int cursor;
    private int searchType;
    private RoomScreen game;
    /**
     * These are the collision filter bits used as fixture category and mask. SIZE_MAX sets all 16
     * bits.
     */
    public static int SIZE_SMALL = 2;
    private static int SIZE_TINY = 4;
    public static int SIZE_DEFAULT = 8;
    public static int SIZE_MEDIUM = 16;
    public static int SIZE_MAX = 65535;

    public UnitManager(RoomScreen game) {
        this.units = new ObjectList();
        this.game = game;
    }

    public static int lookup(int unitId, int slot) {
        // Goes through recordOffset, so unit 2, slot 9 reads resourceIds[110 + 9] =
        // resourceIds[119].
        return RoomScreen.resourceIds[recordOffset(unitId) + slot];
    }

    private void readUnits(DataStream data, int[] itemData, PhysicsWorld world, Viewport cam) {
        // Each record after the header is an int id, two floats and an int count. The loop reads
        // until nothing remains, so a cut-off record throws from its read.
        while (data.remaining() > 0) {
            int unitId = data.readInt();
            GameItem unit = createUnit(unitId, itemData, world, cam);
            float x = data.readFloat();
            float y = data.readFloat();
            // The stream's position is applied after createUnit, so it replaces the position built
            // from the record.
            unit.moveTo(x, y);
            unit.setCount(data.readInt());
        }
    }

    private static int recordOffset(int unitId) {
        int offset = unitId * 55;
        // Ids 0..93 each have their own 55-int row, the last at 93 × 55 = 5115. Every id from 94
        // on (offset 5170 and up) reads row 605, which is id 11's row. A negative id keeps its
        // negative offset.
        return (offset >= 5170) ? 605 : offset;
    }

    public final GameItem createUnit(int unitId, int[] params, PhysicsWorld world, Viewport cam) {
        int base = recordOffset(unitId);
        // Physics fields come from params; frames, animation and transform below come from
        // RoomScreen.resourceIds.
        float px = cam.spriteOffsetX(params[base + 5]);
        float py = cam.spriteOffsetY(params[base + 6]);
        GameItem unit = new GameItem(
            unitId, this,
            params[base + 28] != 0,
            params[base + 26] != 0,
            params[base + 25] != 0,
            params[base + 2],
            params[base + 13],
            params[base + 3],
            params[base + 4],
            new Vec2(px, py),
            new Vec2(params[base + 7] / 100.0f, params[base + 8] / 100.0f),
            new Vec2(params[base + 14] / 100.0f, params[base + 15] / 100.0f),
            new Vec2(params[base + 17] / 100.0f, params[base + 18] / 100.0f),
            new Vec2(params[base + 19] / 100.0f, params[base + 20] / 100.0f),
            params[base + 21],
            params[base + 1],
            new Vec2(params[base + 39] / 100.0f, params[base + 40] / 100.0f),
            params[base + 12] / 100.0f,
            params[base + 22]
        );
        if (params[base + 27] != 0) {
            unit.markFinished();
        }
        if (unit.hasBody) {
            Vec2 pos = new Vec2(px, py);
            // The radius is in hundredths, and mass, speed, rotation and damping are in
            // thousandths. A stored mass of 2500 becomes 2.5f.
            float radius = params[base + 30] / 100.0f;
            float mass = params[base + 31] / 1000.0f;
            float speed = params[base + 32] / 1000.0f;
            float rotation = params[base + 33] / 1000.0f;
            float damping = params[base + 34] / 1000.0f;
            boolean collidable = params[base + 29] != 0;
            BodyDef bd = new BodyDef();
            // Ghost units get body type 0 and the others get 2. Only type 2 goes through the mass
            // step below.
            if (unit.isGhost()) {
                bd.type = 0;
            } else {
                bd.type = 2;
            }
            bd.position.copyFrom(pos);
            bd.awake = true;
            bd.allowSleep = true;
            SpriteParams fd = new SpriteParams();
            fd.speed = speed;
            fd.offsetX = rotation;
            MassData md = new MassData();
            md.mass = mass;
            unit.body = world.createBody(bd);
            // The default filter is category SIZE_TINY (4) with mask 65535 - 16 = 65519, which is
            // every bit except SIZE_MEDIUM's.
            fd.bounds.category = SIZE_TINY;
            fd.bounds.mask = SIZE_MAX - SIZE_MEDIUM;
            switch (unit.getType()) {
                case 0: {
                    // Type 0 changes only the category, to 2, and keeps the default mask.
                    fd.bounds.category = SIZE_SMALL;
                    CircleShape s1 = new CircleShape();
                    s1.radius = radius;
                    fd.target = s1;
                    unit.body.createFixture(fd);
                    break;
                }
                case 28, 30: {
                    // Types 28 and 30 use mask 65535 - 16 - 8 = 65511 for three quadrilaterals.
                    // The fourth fixture is a circle with category and mask both 8. All four share
                    // the same fd, and p is refilled between calls.
                    fd.bounds.mask = SIZE_MAX - SIZE_MEDIUM - SIZE_DEFAULT;
                    // The quads are scaled by radius. Radius 1 gives v1 = (-1,0), (0,-1),
                    // (0.1,-0.9), (-0.9,0.1).
                    Vec2[] v1 = {
                        new Vec2(-radius, 0.0f),
                        new Vec2(0.0f, -radius),
                        new Vec2(0.1f * radius, (-0.9f) * radius),
                        new Vec2((-0.9f) * radius, 0.1f * radius)
                    };
                    Vec2[] v2 = {
                        new Vec2(0.0f, -radius),
                        new Vec2(radius, 0.0f),
                        new Vec2(0.9f * radius, 0.1f * radius),
                        new Vec2((-0.1f) * radius, (-0.9f) * radius)
                    };
                    Vec2[] v3 = {
                        new Vec2(radius, 0.0f),
                        new Vec2(0.3f * radius, 0.7f * radius),
                        new Vec2(0.2f * radius, 0.6f * radius),
                        new Vec2(0.9f * radius, (-0.1f) * radius)
                    };
                    PolygonShape p = new PolygonShape();
                    p.setPolygon(v1, 4);
                    p.radius = 0.01f;
                    fd.target = p;
                    unit.body.createFixture(fd);
                    p.setPolygon(v2, 4);
                    unit.body.createFixture(fd);
                    p.setPolygon(v3, 4);
                    unit.body.createFixture(fd);
                    fd.bounds.category = SIZE_DEFAULT;
                    fd.bounds.mask = SIZE_DEFAULT;
                    CircleShape s2 = new CircleShape();
                    s2.radius = radius;
                    fd.target = s2;
                    unit.body.createFixture(fd);
                    break;
                }
                case 33, 37: {
                    // Types 33 and 37 take category 16, the very bit the default mask leaves out.
                    fd.bounds.category = SIZE_MEDIUM;
                    CircleShape s3 = new CircleShape();
                    s3.radius = radius;
                    fd.target = s3;
                    unit.body.createFixture(fd);
                    break;
                }
                default: {
                    // Only here do finished units take category 8 with the full mask, and
                    // fd.active follows the collidable field (slot 29). The other branches leave
                    // active as SpriteParams sets it.
                    if (unit.isFinished()) {
                        fd.bounds.category = SIZE_DEFAULT;
                        fd.bounds.mask = SIZE_MAX;
                    }
                    CircleShape s4 = new CircleShape();
                    s4.radius = radius;
                    fd.target = s4;
                    fd.active = collidable;
                    unit.body.createFixture(fd);
                    break;
                }
            }
            unit.body.angularDamping = 10.0f;
            unit.body.linearDamping = damping;
            unit.body.linearVelocity.xComponent = 0.0f;
            unit.body.linearVelocity.yComponent = 0.0f;
            unit.body.userData = unit;
            RigidBody b = unit.body;
            // apply the mass data to a dynamic body and keep its velocity consistent with the moved center
            if (!b.world.isLocked() && b.type == 2) {
                b.invMass = 0.0f;
                b.inertia = 0.0f;
                b.invInertia = 0.0f;
                b.mass = md.mass;
                if (b.mass <= 0.0f) {
                    b.mass = 1.0f;
                }
                b.invMass = 1.0f / b.mass;
                if (md.inertia > 0.0f && (b.flags & 0x10) == 0) {
                    b.inertia = md.inertia - b.mass * Vec2.dot(md.localCenter, md.localCenter);
                    b.invInertia = 1.0f / b.inertia;
                }
                // v holds the old world center. The center is then recomputed from the new
                // localCenter through the transform, and the shift d, turned by setRotated with
                // angularVelocity, is added to linearVelocity.
                Vec2 v = Vec2.acquire();
                v.assign(b.sweep.center);
                b.sweep.localCenter.assign(md.localCenter);
                Transform.transformPoint(b.transform, b.sweep.localCenter, b.sweep.center0);
                b.sweep.center.assign(b.sweep.center0);
                Vec2 d = Vec2.acquire();
                d.assign(b.sweep.center).minus(v);
                d.setRotated(b.angularVelocity, d);
                b.linearVelocity.add(d);
                // This returns the two temporaries taken by Vec2.acquire, so the acquire and
                // release counts must stay equal.
                Vec2.release(2);
            }
        }
        // These display fields are read from RoomScreen.resourceIds at the same base as params,
        // not from params.
        unit.setDimensions(
            RoomScreen.resourceIds[base + 42],
            RoomScreen.resourceIds[base + 43],
            RoomScreen.resourceIds[base + 53]
        );
        unit.setAnim(
            RoomScreen.resourceIds[base + 9],
            RoomScreen.resourceIds[base + 10],
            RoomScreen.resourceIds[base + 11] / 1000.0f
        );
        unit.setEnabled(RoomScreen.resourceIds[base + 41] != 0);
        unit.setTransform(
            RoomScreen.resourceIds[base + 35] / 100.0f,
            RoomScreen.resourceIds[base + 36],
            RoomScreen.resourceIds[base + 37] / 100.0f,
            RoomScreen.resourceIds[base + 38]
        );
        unit.setLevel(RoomScreen.resourceIds[base + 44]);
        if (unit.kind == 17) {
            unit.setCount(RoomScreen.resourceIds[base + 52]);
        }
        // Kinds 15 and 16 are never listed. Their slot-52 amount is added to the first unit of
        // type 44 or 45, and if no such unit exists, findByType returns null and this throws
        // NullPointerException.
        if (unit.kind == 15) {
            GameItem alt = findByType(44);
            alt.setCount(alt.getCount() + RoomScreen.resourceIds[base + 52]);
        } else if (unit.kind == 16) {
            GameItem alt2 = findByType(45);
            alt2.setCount(alt2.getCount() + RoomScreen.resourceIds[base + 52]);
        } else {
            // Kinds 13 and 14 get fixed counts of 5 and 1. Kind 17 keeps its slot-52 count from
            // above.
            if (unit.kind == 13) {
                unit.setCount(5);
            }
            if (unit.kind == 14) {
                unit.setCount(1);
            }
            this.units.add(unit);
            // A nonzero getRadius() names a type whose every unit is removed. This happens after
            // the add, so it would remove this unit too if the value equals its own type.
            if (unit.getRadius() != 0) {
                removeByType(unit.getRadius());
            }
            // A unit whose record slot 0 holds its own id heads a group. Every other id in 0..93
            // whose slot 0 names it is created as its child. A child's slot 0 is never its own id,
            // so this recursion goes one level deep.
            if (lookup(unitId, 0) == unitId) {
                for (int i = 0; i < 94; i++) {
                    if (lookup(i, 0) == unitId && i != unitId) {
                        GameItem child = createUnit(i, params, world, cam);
                        child.setParent(unit);
                    }
                }
            }
        }
        return unit;
    }

    public final void removeByType(int unitId) {
        for (int i = 0; i < this.units.size(); i++) {
            if (((GameItem) this.units.get(i)).getType() == unitId) {
                this.units.remove(i);
                // Stepping back re-checks the element shifted into i, so two adjacent matches are
                // both removed.
                i--;
            }
        }
    }

    /**
     * Rebuilds a doubly linked list of on-screen units sorted by getLabelY ascending: next
     * points forward and previous points back. Units off screen keep whatever links they had.
     */
    public final void buildVisibleList(Viewport cam) {
        // Only firstUnit is reset. When nothing is visible, lastUnit keeps the previous call's
        // value.
        this.firstUnit = null;
        int right = Graphics.getScreenWidth() + 0;
        int bottom = Graphics.getScreenHeight() + 0;
        int size = 0;
        for (int i = 0; i < this.units.size(); i++) {
            GameItem u = (GameItem) this.units.get(i);
            // A unit is visible when its screen-space bounds, offset by minX, minY, elevation, maxX
            // and maxY, fall inside the screen rectangle.
            if (cam.toScreenX(u.getPosition().xComponent) - u.minX > 0
                && cam.toScreenY(u.getPosition().yComponent) - u.minY - u.elevation > 0.0f
                && cam.toScreenX(u.getPosition().xComponent) - u.maxX < right
                && cam.toScreenY(u.getPosition().yComponent) - u.maxY < bottom) {
                size++;
                int pos = 0;
                GameItem prev = null;
                GameItem curr = this.firstUnit;
                // Insertion sort. The walk passes units whose label Y is less than or equal to
                // u's, so equal keys keep list order. Example: A(1), B(3) with u(2) stops at B
                // with pos 1, so A.next = u, u.next = B, B.previous = u.
                while (pos < size - 1 && curr != null && u.getLabelY() >= curr.getLabelY()) {
                    prev = curr;
                    curr = curr.next;
                    pos++;
                }
                if (pos == 0) {
                    this.firstUnit = u;
                } else {
                    prev.next = u;
                }
                // pos equal to size - 1 means u is appended and curr is null. Otherwise curr is
                // the unit u now precedes.
                if (pos == size - 1) {
                    this.lastUnit = u;
                } else {
                    curr.previous = u;
                }
                u.next = curr;
                u.previous = prev;
            }
        }
    }

    public final boolean hasSpecialUnit() {
        boolean result = false;
        for (int i = 0; i < this.units.size(); i++) {
            // Returns true at the first unit of type 93 and false for an empty list.
            if (((GameItem) this.units.get(i)).getType() == 93) {
                result = true;
                break;
            }
        }
        return result;
    }

    public final boolean readPacket(DataStream data, int[] itemData, PhysicsWorld world, Viewport cam) {
        boolean result = true;
        // The stream is rewound to 0, so the header is read no matter what was read before.
        data.setPosition(0);
        int cmd = data.readInt();
        // 1002 is the header saveUnits writes, so stored state reads back through here. Any
        // command other than 1001 or 1002 returns false.
        if (cmd == 1002) {
            readUnits(data, itemData, world, cam);
        } else {
            boolean handled = false;
            if (cmd < 1002 && cmd == 1001) {
                // A 1001 stream loads its units, replaces types 82 and 83, adds 82, 83, 89 and 90,
                // and saves at once, so the stored state then begins with 1002.
                readUnits(data, itemData, world, cam);
                removeByType(82);
                removeByType(83);
                createUnit(82, itemData, world, cam);
                createUnit(83, itemData, world, cam);
                createUnit(89, itemData, world, cam);
                createUnit(90, itemData, world, cam);
                saveUnits();
                handled = true;
            }
            if (!handled) {
                result = false;
            }
        }
        return result;
    }

    public final int countType(int unitId) {
        int count = 0;
        for (int i = 0; i < this.units.size(); i++) {
            if (((GameItem) this.units.get(i)).getType() == unitId) {
                count++;
            }
        }
        return count;
    }

    public final void updateUnits() {
        for (int i = 0; i < this.units.size(); i++) {
            GameItem u = (GameItem) this.units.get(i);
            // Expired units are skipped but stay in the list until removeDead.
            if (!u.expired) {
                u.update();
            }
        }
    }

    public final GameItem findByType(int unitId) {
        // Each call restarts at 0, so this always returns the first unit of that type in list
        // order, or null.
        this.cursor = 0;
        this.searchType = unitId;
        GameItem result;
        while (true) {
            if (this.cursor >= this.units.size()) {
                result = null;
                break;
            }
            GameItem unit = (GameItem) this.units.get(this.cursor);
            if (unit.getType() == this.searchType) {
                result = unit;
                this.cursor++;
                break;
            }
            this.cursor++;
        }
        return result;
    }

    public final void removeDead() {
        for (int i = 0; i < this.units.size(); i++) {
            GameItem u = (GameItem) this.units.get(i);
            if (u.expired) {
                // dispose() runs before the removal, and i is stepped back as in removeByType.
                u.dispose();
                this.units.remove(i);
                i--;
            }
        }
    }

    public final void saveUnits() {
        DataStream buf = new ByteStream();
        buf.writeFixedInt(1002);
        for (int i = 0; i < this.units.size(); i++) {
            GameItem u = (GameItem) this.units.get(i);
            // Child units are not written. When the stream is read back, createUnit rebuilds them
            // from their head's record.
            if (!u.hasParent()) {
                u.write(buf);
            }
        }
        buf.flip();
        StateStorage.writeState(1, buf);
    }

    public final ObjectList getUnits() {
        return this.units;
    }

    public final RoomScreen getGame() {
        return this.game;
    }

    public final GameItem spawn(int unitId, int[] params, PhysicsWorld world, Viewport cam) {
        // Same as createUnit, including child creation and the kind rules for list insertion.
        return createUnit(unitId, params, world, cam);
    }

    public final void remove(int unitId) {
        removeByType(unitId);
    }

    public final GameItem getItem(int unitId) {
        return findByType(unitId);
    }

    public final int getCount(int unitId) {
        return countType(unitId);
    }

    public final int slotOf(int unitId) {
        // Returns the number of units of that type, the same value as getCount, not a list index.
        return countType(unitId);
    }
}
