/*
 * Abstract base for a simulated pet that keeps its stats and steers a physics body through two
 * MessageQueues of ScriptedTask. actionQueue holds the current behaviour code and planQueue holds
 * the steps being carried out. Subclasses supply limits and animation hooks, and initialize must
 * run before update or goTo because it creates both queues. Each update syncs position and
 * velocity from the body, advances both queues, decays stress, scans nearby items to flee from or
 * investigate, and writes the picked animation frame into offsetX and offsetY. goTo and moveNear
 * go through moveTo, which asks world.pathFinder for a route that updateTarget and interact then
 * follow tile by tile.
 */
package unnamed;

import android.util.FloatMath;
import midano.system.Graphics;
import midano.system.ResourceManager;
import midano.system.SystemBase;
import midano.system.SystemUtils;

public abstract class Pet implements PetState {
    private int savedColor;
    private String name;
    private int stage;
    private int energy;
    private int food;
    private int happiness;
    /**
     * Moves only forward through updateLastEventTime unless forced. getRemainingTime measures the
     * energy period from it.
     */
    private long lastUpdate;
    private long timeStamp;
    private long lastWakeTime;
    private int offsetX;
    private int offsetY;
    /**
     * Scales the attraction radius in update to 10 times this value. goTo drops it to 0 and each
     * update raises it by 0.005, so the full range returns after 200 updates.
     */
    private float awareness;
    private float animPhase;
    /**
     * While investigating is set, update pays out from investigatedItem every 5000 ticks counted
     * from investigateTime. All three are set together when an investigation starts.
     */
    private GameItem investigatedItem;
    private boolean investigating;
    private long investigateTime;
    /**
     * addStress raises stress by 100 and sets stressCooldown. Only after the cooldown reaches 0
     * does stress start to fall.
     */
    private float stress;
    private int stressCooldown;
    protected RoomScreen world;
    protected int baseLevel;
    protected int[] counters;
    protected int[] thresholds;
    protected int[] weights;
    protected int[] values;
    protected int[] defaults;
    protected int[][] planTables;
    protected int[][] lookupTables;
    protected int[][] animTables;
    protected int statCount;
    protected int levelCap;
    protected int maxHealth;
    protected int baseType;
    protected int size;
    protected int baseOffset;
    public GameItem body;
    public GameItem currentTarget;
    protected int colorIndex;
    public long currentTime;
    /**
     * Behaviour codes 1000, 1002, 1008, 1009 and 1010 go to actionQueue. planQueue's current step
     * type drives movement and the animation switch in update.
     */
    public MessageQueue actionQueue;
    public MessageQueue planQueue;
    /**
     * Set by setTarget and cleared only through clearDirty.
     */
    public boolean dirty = false;
    public float[] screenPos = new float[3];
    public float[] displayVel = new float[3];
    public float[] targetPos = new float[3];
    /**
     * The last goal set by moveTo, not the body's location; getPosition reads the physics body
     * instead.
     */
    public Vec2 pos = new Vec2();
    /**
     * Overwritten each update from shortMoveCount: 0 gives 0.1, 1 gives 0.5, and 2 or more give
     * 0.8.
     */
    public float scale = 3.0f;
    public long lastSpeechTime;
    /**
     * Counts goTo moves whose goal shifted by less than 1 from the previous goal. It resets when
     * planQueue empties.
     */
    private int shortMoveCount = 0;
    /**
     * While true, update stops re-applying displayVel to the body. push sets it and updateTarget
     * clears it.
     */
    public boolean needsReset = true;
    /**
     * False while a path is being followed. interact uses it to choose between advancing the path
     * and ending the walk.
     */
    public boolean canWander = true;
    private Vec2 scratchPos = new Vec2();
    private Vec2 scratchVel = new Vec2();
    public float facingAngle = 180.0f;
    /**
     * Picked in update's scan but, unlike repellingItem, not cleared at the start of each scan. It
     * is dropped only when the attraction level falls below 0.01 under behaviour 1008.
     */
    private GameItem attractingItem = null;
    private GameItem repellingItem = null;

    static {
        String[] planNames = {"PLAN_IDLE", "PLAN_SLEEP", "PLAN_GOTO", "PLAN_GOTO_MANIPULATE", "PLAN_GOTO_ENTER",
                "PLAN_OUTHOUSE", "PLAN_HAMMOCK", "PLAN_SHOWER", "PLAN_INVESTIGATE", "PLAN_DANCE", "PLAN_SCRATCH"};
        String[] behaviourNames = {"", "BEHAVIOUR_IDLING", "BEHAVIOUR_MOVING", "BEHAVIOUR_INVESTIGATING", "MANIPULATE",
                "MANIPULATE IN", "MANIPULATE OUT", "START ACTION", "SPEAK", "ORIENTATE", "EAT_IN", "EAT", "LAY_IN",
                "LAY", "LAY_OUT", "BEG", "SCARED", "CLEAR PLAN", "WAIT"};
        String[] reactionNames = {"", "REACTION_SCARED"};
    }

    /**
     * Aims at the centre of the next path tile, so tile (3, 5) becomes pixel (28, 44) before
     * conversion to world units. Without an unfinished path the target is pos itself.
     */
    private void updateTarget() {
        if (this.world.pathFinder.hasPath() && !this.world.pathFinder.isPathFinished()) {
            this.canWander = false;
            this.targetPos[0] = RoomScreen.camera.pixelToWorldX(this.world.pathFinder.getNextTileX() * 8 + 4);
            this.targetPos[1] = RoomScreen.camera.pixelToWorldY(this.world.pathFinder.getNextTileY() * 8 + 4);
        } else {
            this.canWander = true;
            this.targetPos[0] = this.pos.xComponent;
            this.targetPos[1] = this.pos.yComponent;
        }
        this.needsReset = false;
    }

    /**
     * Queues a code-2 step, requests a route from the body's tile to the goal tile, and stores the
     * goal in pos. The returned distance is measured from the previous pos, not from the body.
     */
    private float moveTo(float x, float y) {
        this.planQueue.add(new ScriptedTask(2, 2, 10000));
        if (this.world.pathFinder.findPath(Viewport.tileXFromWorld(getPosition().xComponent), Viewport.tileYFromWorld(getPosition().yComponent), Viewport.tileXFromWorld(x), Viewport.tileYFromWorld(y), (int) SystemUtils.getTicks())) {
            this.world.pathFinder.clearPath();
        }
        Vec2 vec2 = new Vec2(this.pos);
        this.pos.set(x, y);
        updateTarget();
        return vec2.distance(this.pos);
    }

    /**
     * Turns a heading in degrees into an impulse of strength times 50 at the body centre. 0 points
     * toward negative y and 90 toward positive x, so strength 0.035 gives magnitude 1.75.
     * needsReset keeps update from overwriting the pushed velocity.
     */
    private void push(float angle, float strength, float boost) {
        float radians = (angle / 180.0f) * 3.1415927f;
        this.body.body.applyImpulse(new Vec2(((FloatMath.sin(radians) * strength) * 1000.0f) / 20.0f, (((-FloatMath.cos(radians)) * strength) * 1000.0f) / 20.0f), this.body.body.transform.position);
        this.needsReset = true;
        this.body.velocity += boost;
    }

    /**
     * Restores the previous target's collision mask. For a currency item, it also removes
     * SIZE_SMALL from the new target's mask.
     */
    private void setTarget(GameItem gameItem) {
        if (GameItem.isActive(this.currentTarget)) {
            IntTriple filter = this.currentTarget.body.fixture.filter;
            filter.mask = UnitManager.SIZE_MAX - UnitManager.SIZE_MEDIUM;
            this.currentTarget.body.fixture.setFilter(filter);
        }
        if (GameItem.isActive(gameItem) && gameItem.isCurrency()) {
            IntTriple filter2 = gameItem.body.fixture.filter;
            filter2.mask = ((UnitManager.SIZE_MAX - UnitManager.SIZE_MEDIUM) - UnitManager.SIZE_SMALL);
            gameItem.body.fixture.setFilter(filter2);
        }
        this.currentTarget = gameItem;
        this.dirty = true;
    }

    public final int getEnergy2() {
        return this.energy;
    }

    public final RoomScreen getWorld() {
        return this.world;
    }

    public final void clearInvestigating() {
        this.investigating = false;
    }

    /**
     * With no path in progress, removes object 79 spawned by goTo and ends a current code-2 step.
     * Otherwise steps to the next path tile and re-aims.
     */
    public final void interact() {
        if (this.canWander) {
            this.world.getRoomSet().remove(79);
            this.needsReset = true;
            if (this.planQueue.isCurrent(2)) {
                this.planQueue.finishCurrent();
                return;
            }
            return;
        }
        this.world.pathFinder.advancePath();
        updateTarget();
    }

    public final int getColorIndex() {
        return this.colorIndex;
    }

    public final int getOffsetX() {
        return this.offsetX;
    }

    public final int getOffsetY() {
        return this.offsetY;
    }

    /**
     * True only under behaviour 1010, so draw shows nothing otherwise.
     */
    public final boolean isStressed() {
        return this.actionQueue.isCurrent(1010) && this.stress > 0.0f;
    }

    public final void clearDirty() {
        this.dirty = false;
    }

    public abstract int getMinigameGain(int first, int second);

    public abstract String getAnimationName(int index);

    public abstract void onAct();

    /**
     * Replaces the behaviour with 1002 and interrupts the plan before walking. With no item, steps
     * end in 17 and objects 79 and 91 are spawned at the goal. With an item, kinds other than 21,
     * 24 and 25 first queue steps 5 and 4 aimed at it, then 17 and a step 7 carrying it. A null
     * item clears the target.
     */
    public final void goTo(float gotoX, float gotoY, GameItem gameItem) {
        this.actionQueue.clear();
        this.actionQueue.add(new ScriptedTask(1002, 2, -1));
        this.planQueue.interrupt();
        if (moveTo(gotoX, gotoY) < 1.0f) {
            this.shortMoveCount++;
        }
        this.awareness = 0.0f;
        this.world.getRoomSet().remove(79);
        if (gameItem == null) {
            this.planQueue.add(new ScriptedTask(17, 2, 0));
            this.world.getRoomSet().spawn(79, RoomScreen.resourceIds, this.world.walls.physics, RoomScreen.camera).setPosition(gotoX, gotoY);
            this.world.getRoomSet().spawn(91, RoomScreen.resourceIds, this.world.walls.physics, RoomScreen.camera).setPosition(gotoX, gotoY);
        } else {
            if (gameItem.kind != 24 && gameItem.kind != 25 && gameItem.kind != 21) {
                this.planQueue.add(new ScriptedTask(5, 2, 250));
                ScriptedTask manipulateTask = new ScriptedTask(4, 2, 250);
                manipulateTask.target = gameItem;
                this.planQueue.add(manipulateTask);
            }
            this.planQueue.add(new ScriptedTask(17, 2, 0));
            ScriptedTask actionTask = new ScriptedTask(7, 2, 0);
            actionTask.target = gameItem;
            this.planQueue.add(actionTask);
        }
        Storyline.onEvent(9000);
        setTarget(gameItem);
    }

    public abstract void playAnimation(int first, int second, int third, boolean flag);

    public abstract void onTick(long time);

    public final void update(long time, ObjectList objects, Viewport viewport) {
        // Every 5000 ticks, when food covers the item's level and capacity and cost are both
        // positive, food drops by that level. Then amount = capacity + (cost - capacity) * roll,
        // so capacity 2, cost 5 and roll 3 give 11. Price 4 skips the overlay change.
        if (this.investigating && SystemUtils.getTicks() - this.investigateTime >= 5000) {
            this.investigateTime = SystemUtils.getTicks();
            int capacity = GameItem.getCapacity(this.investigatedItem.getType());
            int cost = GameItem.getCost(this.investigatedItem.getType());
            if (this.food >= this.investigatedItem.getLevel() && capacity > 0 && cost > 0) {
                setFood(this.food - this.investigatedItem.getLevel());
                int amount = capacity + ((cost - capacity) * SystemUtils.randomInt(10));
                int price = GameItem.getPrice(this.investigatedItem.getType());
                if (price != 4) {
                    SparkEffect sparkEffect = this.world.getOverlay();
                    sparkEffect.queueChange(this, 0, amount, price);
                }
            }
        }
        this.currentTime = time;
        this.scale = TextRenderer.clamp(0.1f + (((float) this.shortMoveCount) * 0.4f), 0.1f, 0.8f);
        this.scratchPos.copyFrom(this.body.body.transform.position);
        this.screenPos[0] = this.scratchPos.xComponent;
        this.screenPos[1] = this.scratchPos.yComponent;
        this.scratchVel.copyFrom(this.body.body.linearVelocity);
        // displayVel holds the velocity divided by 50 and is multiplied back by 50 below.
        this.displayVel[0] = this.scratchVel.xComponent / 50.0f;
        this.displayVel[1] = this.scratchVel.yComponent / 50.0f;
        // Standing on an occupied tile drops every plan step.
        if (this.world.pathFinder.isOccupied(Viewport.tileXFromWorld(this.scratchPos.xComponent), Viewport.tileYFromWorld(this.scratchPos.yComponent))) {
            this.planQueue.clear();
        }
        this.actionQueue.update();
        this.planQueue.update();
        // During a code-2 step, unless a push set needsReset, the body's own velocity is
        // re-applied. A paused world adds jitter up to ±0.05, which is ±2.5 after scaling.
        if (!this.needsReset && this.planQueue.isCurrent(2)) {
            if (this.world.isPaused()) {
                this.displayVel[0] = this.displayVel[0] + ((SystemBase.random.nextFloat() - 0.5f) * 0.1f);
                this.displayVel[1] = this.displayVel[1] + ((SystemBase.random.nextFloat() - 0.5f) * 0.1f);
            }
            Vec2 vec2 = new Vec2(this.displayVel[0], this.displayVel[1]);
            vec2.scale(50.0f);
            this.body.body.setLinearVelocity(vec2);
        }
        // A cooldown of 2000 lasts 100 updates before stress starts falling by 10 per update.
        if (this.stressCooldown > 0) {
            this.stressCooldown = MathUtil.max(0, this.stressCooldown - 20);
        } else {
            this.stress = Math.max(0.0f, this.stress - 10.0f);
        }
        // Walking animates faster during its first 250 elapsed, advancing at least 4 per update.
        if (this.planQueue.isCurrent(2) && this.planQueue.elapsed < 250) {
            this.animPhase += Math.max(4.0f, this.body.rate * 2.0f);
        } else {
            this.animPhase += this.body.rate;
        }
        this.awareness = ScreenLayout.moveToward(this.awareness, 1.0f, 0.005f);
        // Passing 2000 needs more than 20 addStress calls without decay. It then ends the action
        // and runs step 19 for 3000, which selects frames1600 below.
        if (this.stress > 2000.0f) {
            this.stress = 0.0f;
            this.stressCooldown = 0;
            finishAction();
            Storyline.onEvent(9003);
            this.actionQueue.clear();
            this.planQueue.add(new ScriptedTask(19, 2, 3000));
            FrameTimeline.cancelLanes();
        }
        // Storyline speech waits for the idle timeout and at least 1000 since the last speak or
        // speakMessage.
        if (this.world.isIdleTimeout() && Storyline.isReady() && time - this.lastSpeechTime > 1000 && Storyline.hasMoreSteps()) {
            Storyline.advance();
            Storyline.begin();
            speakMessage(Storyline.currentId());
            this.actionQueue.clear();
            this.planQueue.add(new ScriptedTask(8, 0, 1500));
        }
        if (this.planQueue.isEmpty()) {
            this.shortMoveCount = 0;
        }
        // After more than 2000 elapsed with no behaviour, and if planQueue.canAccept(0), falls
        // back to behaviour 1000 with step 1 and ends any investigation.
        if (this.actionQueue.isEmpty() && this.actionQueue.elapsed > 2000 && this.planQueue.canAccept(0)) {
            this.actionQueue.clear();
            this.actionQueue.add(new ScriptedTask(1000, 0, -1));
            this.planQueue.interrupt();
            ScriptedTask idleTask = new ScriptedTask(1, 0, 2000);
            this.planQueue.add(idleTask);
            this.investigating = false;
        }
        this.repellingItem = null;
        float maxOffset = 0.0f;
        float maxLevel = 0.0f;
        // Scans items that have a body and a nonzero type, from back to front. A recently used
        // type-23 item within 4 switches to behaviour 1009 and clears the plan. Otherwise the item
        // within 2 with the largest display offset repels, and an item within 10 times awareness
        // with offset below level and the highest level attracts.
        for (int index = objects.size() - 1; index >= 0; index--) {
            GameItem item = (GameItem) objects.get(index);
            if (item.getType() != 0 && item.hasBody) {
                float distance = new Vec2(item.getPosition()).distance(this.body.getPosition());
                if (item.getType() == 23 && distance < 4.0f && GameState.frameTime - item.lastUsed < UnitManager.lookup(23, 11)) {
                    if (this.actionQueue.canAccept(0)) {
                        this.actionQueue.clear();
                        this.actionQueue.add(new ScriptedTask(1009, 0, 5000));
                        this.planQueue.clear();
                    }
                } else if (distance < 2.0f && item.getDisplayOffset() > maxOffset) {
                    maxOffset = item.getDisplayOffset();
                    this.repellingItem = item;
                } else if (distance < 10.0f * this.awareness && item.getDisplayOffset() < item.getDisplayLevel() && item.getDisplayLevel() > maxLevel && item.getDisplayOffset() < item.getDisplayLevel()) {
                    maxLevel = item.getDisplayLevel();
                    this.attractingItem = item;
                }
            }
        }
        // The repel threshold is drawn afresh each update, from 25 up to 125. Fleeing pushes step
        // 16, drops the target and pushes the body directly away with boost 5.
        if (maxOffset > 25.0f + (SystemBase.random.nextFloat() * 100.0f) && GameItem.isActive(this.repellingItem)) {
            float heading = ScreenLayout.headingBetween(this.body.getPosition(), this.repellingItem.getPosition());
            if (this.planQueue.canAccept(1)) {
                this.planQueue.push(new ScriptedTask(16, 1, 1000));
                setTarget((GameItem) null);
                push(heading + 180.0f, 0.035f, 5.0f);
                if (this.world.isIdleTimeout()) {
                    speak(ResourceManager.getText(SystemUtils.randomInt(5) + 487));
                }
            }
        }
        // A level over 120 starts behaviour 1008, but only from an empty queue or behaviour 1000.
        if ((this.actionQueue.isEmpty() || this.actionQueue.isCurrent(1000)) && maxLevel > 120.0f) {
            this.actionQueue.clear();
            this.actionQueue.add(new ScriptedTask(1008, 0, -1));
        }
        if (this.actionQueue.isCurrent(1008) && maxLevel < 0.01f) {
            this.actionQueue.clear();
            this.attractingItem = null;
        }
        if (this.actionQueue.isCurrent(1008) && GameItem.isActive(this.attractingItem) && this.planQueue.canAccept(1)) {
            GameItem gameItem = this.attractingItem;
            // A new investigation, with event 9002 and a fresh timer, starts only when the
            // attracting item changes, so repeated approaches keep the payout timer.
            if (!this.investigating || this.investigatedItem != gameItem) {
                this.investigating = true;
                this.investigatedItem = gameItem;
                this.investigateTime = SystemUtils.getTicks();
                Storyline.onEvent(9002);
            }
            this.planQueue.interrupt();
            this.planQueue.add(new ScriptedTask(3, 1, 1000));
            // Rolls below 20 nudge the body toward the item. Others walk to a point within ±0.75
            // of it.
            if (SystemUtils.randomInt(100) < 20) {
                Vec2 vec22 = new Vec2(this.attractingItem.getPosition());
                vec22.subtract(this.body.getPosition());
                push(ScreenLayout.headingOf(vec22), 0.05f, 5.0f);
            } else {
                moveNear(this.attractingItem.getPosition(), 1.5f);
            }
        }
        // Under behaviour 1009 with nothing planned, rolls below 40 wander near the current spot
        // and below 80 push randomly and wait with step 18. Below 95 they only wait, and the rest
        // speak.
        if (this.actionQueue.isCurrent(1009) && this.planQueue.isEmpty()) {
            int roll = SystemUtils.randomInt(100);
            if (roll < 40) {
                moveNear(this.body.getPosition(), 1.0f);
            } else if (roll < 80) {
                push(SystemBase.random.nextFloat() * 360.0f, 0.01f, 3.0f);
                this.planQueue.add(new ScriptedTask(18, 0, 400));
            } else if (roll < 95) {
                this.planQueue.add(new ScriptedTask(18, 0, 400));
            } else {
                this.planQueue.add(new ScriptedTask(8, 0, 400));
                speak("Yeah!");
            }
        }
        // Frame choice runs in priority order, and the first match sets animated. The order is
        // fleeing, FrameTimeline lane 8, behaviour 1010, the step's own animation, then a movement
        // fallback.
        boolean animated = false;
        if (this.planQueue.isCurrent(16)) {
            this.facingAngle = ScreenLayout.headingOf(this.body.body.linearVelocity);
            // Fleeing faces the velocity but adds 180 to the frame angle.
            ScreenLayout.pickFrameAngle(ShapeTables.singleFrame, 0.0f, this.facingAngle + 180.0f);
            this.animPhase += 20.0f;
            animated = true;
        }
        if (!animated && FrameTimeline.isFrameReady(8) && (this.planQueue.isEmpty() || this.planQueue.isCurrent(1) || this.planQueue.isCurrent(3))) {
            GameItem gameItem2 = (GameItem) FrameTimeline.getPayload();
            if (GameItem.isActive(gameItem2)) {
                this.facingAngle = ScreenLayout.headingBetween(this.body.getPosition(), gameItem2.getPosition());
            }
            ScreenLayout.pickFrameAngle(ShapeTables.zeroFrame, 0.0f, this.facingAngle);
            animated = true;
        }
        if (!animated && this.actionQueue.isCurrent(1010) && this.planQueue.isEmpty()) {
            // Looks toward the FrameTimeline point in world units when it is more than 2 away, and
            // faces 180 when closer.
            Vec2 vec23 = new Vec2(viewport.toWorldX(FrameTimeline.getCBuffer()[0]), viewport.toWorldY(FrameTimeline.getCBuffer()[1]));
            vec23.subtract(this.body.getPosition());
            if (vec23.length() > 2.0f) {
                ScreenLayout.pickFrameAngle(ShapeTables.frames1600, this.animPhase / 40.0f, ScreenLayout.headingOf(vec23));
            } else {
                ScreenLayout.pickFrameAngle(ShapeTables.frames1600, this.animPhase / 40.0f, 180.0f);
                this.animPhase += 20.0f;
            }
            animated = true;
        }
        if (!animated && !this.planQueue.isEmpty()) {
            switch (this.planQueue.current().type) {
                case 4:
                    ScreenLayout.pickFrameAngle(ShapeTables.frames700, this.animPhase / 30.0f, this.facingAngle);
                    this.animPhase += 20.0f;
                    animated = true;
                    break;
                case 5:
                    if (GameItem.isActive(this.currentTarget)) {
                        this.facingAngle = ScreenLayout.headingBetween(this.body.getPosition(), this.currentTarget.getPosition());
                    }
                    // Bounded picks spread elapsed time over the step's length. If frames600 held
                    // 5 frames, the 250-long step from goTo gives 50 per frame, so elapsed 100
                    // shows frame 2.
                    ScreenLayout.pickFrameAngleBounded(ShapeTables.frames600, ((float) this.planQueue.elapsed) / (250.0f / ((float) ShapeTables.frames600.length)), this.facingAngle);
                    this.animPhase += 20.0f;
                    animated = true;
                    break;
                case 6:
                    ScreenLayout.pickFrameAngleBounded(ShapeTables.frames800, ((float) this.planQueue.elapsed) / (200.0f / ((float) ShapeTables.frames800.length)), this.facingAngle);
                    this.animPhase += 20.0f;
                    animated = true;
                    break;
                case 8:
                    ScreenLayout.pickFrameAngle(ShapeTables.frames300, this.animPhase / 40.0f, this.facingAngle);
                    this.animPhase += 20.0f;
                    animated = true;
                    break;
                case 10:
                    if (GameItem.isActive(this.currentTarget)) {
                        this.facingAngle = ScreenLayout.headingBetween(this.body.getPosition(), this.currentTarget.getPosition());
                    }
                    ScreenLayout.pickFrameAngleBounded(ShapeTables.frames400, ((float) this.planQueue.elapsed) / (450.0f / ((float) ShapeTables.frames400.length)), this.facingAngle);
                    this.animPhase += 20.0f;
                    animated = true;
                    break;
                case 11:
                    ScreenLayout.pickFrameAngle(ShapeTables.frames500, this.animPhase / 40.0f, this.facingAngle);
                    this.animPhase += 20.0f;
                    animated = true;
                    break;
                case 12:
                    ScreenLayout.pickFrameAngleBounded(ShapeTables.frames1300, ((float) this.planQueue.elapsed) / (1000.0f / ((float) ShapeTables.frames1300.length)), this.facingAngle);
                    this.animPhase += 20.0f;
                    animated = true;
                    break;
                case 13:
                    ScreenLayout.pickFrameAngle(ShapeTables.frames1200, this.animPhase / 75.0f, this.facingAngle);
                    this.animPhase += 20.0f;
                    animated = true;
                    break;
                case 14:
                    ScreenLayout.pickFrameAngleBounded(ShapeTables.frames1400, ((float) this.planQueue.elapsed) / (200.0f / ((float) ShapeTables.frames1400.length)), this.facingAngle);
                    this.animPhase += 20.0f;
                    animated = true;
                    break;
                case 15:
                    ScreenLayout.pickFrameAngle(ShapeTables.frames1100, this.animPhase / 40.0f, this.facingAngle);
                    this.animPhase += 20.0f;
                    animated = true;
                    break;
                case 19:
                    ScreenLayout.pickFrameAngle(ShapeTables.frames1600, this.animPhase / 40.0f, this.facingAngle);
                    this.animPhase += 20.0f;
                    animated = true;
                    break;
                default:
                    break;
            }
        }
        if (!animated) {
            // Above rate 4 uses frames200 at animPhase/8, and above 0.05 uses frames100 at
            // animPhase/3, both facing the velocity. Anything slower keeps facingAngle with
            // zeroFrame.
            if (this.body.rate > 4.0f) {
                this.facingAngle = ScreenLayout.headingOf(this.body.body.linearVelocity);
                ScreenLayout.pickFrameAngle(ShapeTables.frames200, this.animPhase / 8.0f, this.facingAngle);
            } else if (this.body.rate > 0.05f) {
                this.facingAngle = ScreenLayout.headingOf(this.body.body.linearVelocity);
                ScreenLayout.pickFrameAngle(ShapeTables.frames100, this.animPhase / 3.0f, this.facingAngle);
            } else {
                ScreenLayout.pickFrameAngle(ShapeTables.zeroFrame, 0.0f, this.facingAngle);
            }
        }
        // Copies the frame and flip left in ScreenLayout by the last pickFrameAngle call.
        this.offsetY = ScreenLayout.frameFlip;
        this.offsetX = ScreenLayout.pickedFrame;
    }

    /**
     * With lastUpdate 500, an unforced 400 is ignored but a forced 400 is kept.
     */
    public final void updateLastEventTime(long eventTime, boolean force) {
        if (force || eventTime >= this.lastUpdate) {
            this.lastUpdate = eventTime;
        }
    }

    /**
     * The base getValueCount is 0, so values and defaults stay empty unless a subclass overrides
     * it. setFood may call world.setLowEnergy when getMaxFood() is 30 or more, so world must be
     * set first in that case. With the base getMaxFood of -1, the call is ignored.
     */
    protected final void initialize(RoomScreen gameScreen2) {
        this.values = new int[getValueCount()];
        this.defaults = new int[getValueCount()];
        this.baseLevel = 1;
        for (int stat = 0; stat < getValueCount(); stat++) {
            this.values[stat] = 0;
            this.defaults[stat] = 1;
        }
        setHappiness(getMaxSatiety());
        setFood(getMaxFood());
        this.stage = getInitialStage();
        updateLastEventTime(SystemUtils.getTime(), false);
        this.timeStamp = SystemUtils.getTime();
        this.lastWakeTime = SystemUtils.getTime();
        this.energy = getInitialEnergy();
        if (this.energy > getInitialEnergy()) {
            this.energy = getInitialEnergy();
        }
        SystemUtils.getTime();
        this.name = "Pet" + SystemUtils.getTime();
        this.actionQueue = new MessageQueue(gameScreen2);
        this.planQueue = new MessageQueue(gameScreen2);
        SystemUtils.getTicks();
        this.stressCooldown = 0;
    }

    /**
     * The bitmap id is (int) stress * 3 / 1800 + 898, so 1250 stress gives 900. The image is
     * centred by the width of 898 and raised by the height of 818.
     */
    public final void draw(Viewport viewport) {
        if (isStressed()) {
            Vec2 position = this.body.getPosition();
            Graphics.drawPixel((int) this.stress * 3 / 1800 + 898, viewport.toScreenX(position.xComponent) - (Graphics.getBitmapWidth(898) / 2), viewport.toScreenY(position.yComponent) - Graphics.getBitmapHeight(818));
        }
    }

    public abstract void handleMessage(DataStream dataStream);

    /**
     * Offsets each axis randomly within ±spread/2, so spread 1.5 lands within ±0.75.
     */
    public final void moveNear(Vec2 vec2, float spread) {
        moveTo(vec2.xComponent + ((SystemBase.random.nextFloat() * spread) - (spread / 2.0f)), vec2.yComponent + ((SystemBase.random.nextFloat() * spread) - (spread / 2.0f)));
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Each call adds 100 stress and holds off decay for 2000 cooldown units. Unless quiet is set,
     * half the calls float a label that jitters ±10 in x and rises 80 pixels over 2000 ms.
     */
    public final void addStress(boolean quiet) {
        this.stress += 100.0f;
        this.stressCooldown = 2000;
        if (!quiet && SystemUtils.randomInt(100) < 50) {
            FlyingLabel flyingLabel = new FlyingLabel(1011, null, this, 0, 0);
            flyingLabel.startX += SystemUtils.randomInt(20) - 10;
            flyingLabel.startY -= 24;
            flyingLabel.endX = flyingLabel.startX;
            flyingLabel.endY = flyingLabel.startY - 80;
            flyingLabel.setDuration(2000L);
            this.world.getWindowManager().add(flyingLabel);
        }
    }

    public abstract boolean canInteract(GameItem gameItem);

    /**
     * Negative values are ignored and values above getMaxSatiety() are capped.
     */
    @Override
    public final void setHappiness(int happiness) {
        if (happiness >= 0) {
            this.happiness = happiness;
            if (happiness > getMaxSatiety()) {
                this.happiness = getMaxSatiety();
            }
        }
    }

    @Override
    public final void setLastUpdate(long lastUpdate) {
        updateLastEventTime(lastUpdate, false);
    }

    /**
     * Returns the food field; energy itself is read through getEnergy2.
     */
    @Override
    public final int getEnergy() {
        return this.food;
    }

    public abstract int getThreshold(int stat);

    /**
     * No range check; stat must index values, sized in initialize from getValueCount().
     */
    public void setValue(int stat, int value) {
        this.values[stat] = value;
    }

    @Override
    public final void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Records currentTime from the last update, which gates the next Storyline message by 1000.
     */
    public final void speak(String message) {
        this.lastSpeechTime = this.currentTime;
        RoomScreen.getPopupManager().show(new Tooltip(message, this));
    }

    @Override
    public final int getHappiness() {
        return this.happiness;
    }

    public abstract int getAnimLength(int level);

    public abstract int getLevelXp(int stat, int level);

    public final void setLastWakeTime(long lastWakeTime) {
        this.lastWakeTime = lastWakeTime;
    }

    public abstract void reset();

    public abstract void finishAction();

    /**
     * Negative values are ignored and the result is capped at getMaxFood(). Dropping below 30
     * turns the warning on and reaching 30 turns it off: 31 to 29 enables, 29 to 31 disables.
     */
    public final void setFood(int food) {
        if (food >= 0) {
            int previous = this.food;
            if (food > getMaxFood()) {
                this.food = getMaxFood();
            } else {
                this.food = food;
            }
            if (previous >= 30 && this.food < 30) {
                this.world.setLowEnergy(true);
            }
            if (previous < 30 && this.food >= 30) {
                this.world.setLowEnergy(false);
            }
        }
    }

    public abstract void onStart();

    public int getValueCount() {
        return 0;
    }

    public final int getValue(int stat) {
        return this.values[stat];
    }

    public int getInitialStage() {
        return -1;
    }

    public int getMaxSatiety() {
        return 0;
    }

    public final int getDefault(int stat) {
        return this.defaults[stat];
    }

    public int getInitialEnergy() {
        return -1;
    }

    public int getMinLevel() {
        return 0;
    }

    public final void setStage(int stage) {
        this.stage = stage;
    }

    /**
     * Not capped, and the low-energy warning only switches off on exactly reaching 30.
     */
    @Override
    public final void addEnergy() {
        this.food++;
        if (this.food == 30) {
            this.world.setLowEnergy(false);
        }
    }

    public int getMaxFood() {
        return -1;
    }

    /**
     * Floors at 0, so draining 10 from 4 leaves 0.
     */
    public final void drainEnergy(int amount) {
        this.energy -= amount;
        if (this.energy < 0) {
            this.energy = 0;
        }
    }

    public int getBaseValue() {
        return 0;
    }

    /**
     * Updates both the live colour and the saved colour.
     */
    public final void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
        this.savedColor = colorIndex;
    }

    @Override
    public final long getLastUpdate() {
        return this.lastUpdate;
    }

    public final void speakMessage(int messageId) {
        this.lastSpeechTime = this.currentTime;
        RoomScreen.getPopupManager().show(new Tooltip(ResourceManager.getText(messageId), this));
    }

    @Override
    public final long getTimeStamp() {
        return this.timeStamp;
    }

    public abstract int getSize();

    public abstract int getLimit();

    public abstract int getOffset();

    public abstract DataStream getAnimator();

    public final Vec2 getPosition() {
        return this.body.body.transform.position;
    }

    /**
     * Returns -1 without a physics body; getPosition and isOnMap have no such guard.
     */
    public final int getTileX() {
        return this.body.body == null ? -1 : Viewport.pixelXFromWorld(this.body.body.transform.position.xComponent);
    }

    public final int getTileY() {
        return this.body.body == null ? -1 : Viewport.pixelYFromWorld(this.body.body.transform.position.yComponent);
    }

    public final boolean isOnMap() {
        int screenX = RoomScreen.camera.worldToScreenX(this.body.body.transform.position.xComponent);
        int screenY = RoomScreen.camera.worldToScreenY(this.body.body.transform.position.yComponent);
        return screenX >= 0 && screenX < Graphics.getScreenWidth() && screenY >= 0 && screenY < Graphics.getScreenHeight();
    }

    /**
     * Gives 0 when food is full. With a 60000 period and 45000 elapsed it gives 15000, and it
     * turns negative once more than one period has passed.
     */
    public final long getRemainingTime() {
        if (this.food >= getMaxFood()) {
            return 0;
        }
        long last = this.lastUpdate;
        long now = SystemUtils.getTime();
        return SessionTimer.getEnergyPeriodMs() - (now - last);
    }

    /**
     * Counts whole periods for the missing food beyond the one in progress. Max 10, food 7, period
     * 60000 and 15000 remaining give 2 × 60000 + 15000 = 135000.
     */
    public final long getTimeUntilFull() {
        long remainingTime = getRemainingTime();
        if (remainingTime <= 0 && this.food >= getMaxFood()) {
            return 0;
        }
        return (getMaxFood() - this.food - 1) * SessionTimer.getEnergyPeriodMs() + remainingTime;
    }

    public final int getBaseLevel() {
        return this.baseLevel;
    }

    public final String getName() {
        return this.name;
    }

    public final int getSavedColor() {
        return this.savedColor;
    }

    public final long getLastWakeTime() {
        return this.lastWakeTime;
    }

    public final int getStage() {
        return this.stage;
    }

    /**
     * These aliases read food, and the setters go through setFood, so they cap and toggle the
     * low-energy warning.
     */
    public final int getBalance() {
        return getEnergy();
    }

    public final void setBalance(int energy) {
        setFood(energy);
    }

    public final int getAmount() {
        return getEnergy();
    }

    public final void setAmount(int energy) {
        setFood(energy);
    }

    /**
     * The stat-indexed aliases read and write values, while getStatLevel reads defaults.
     */
    public final int getAmount(int stat) {
        return getValue(stat);
    }

    public final void setAmount(int stat, int value) {
        setValue(stat, value);
    }

    public final int getStat(int stat) {
        return getValue(stat);
    }

    public final void setStat(int stat, int value) {
        setValue(stat, value);
    }

    public final int getStatLevel(int stat) {
        return getDefault(stat);
    }

    public final int getColor() {
        return getSavedColor();
    }
}
