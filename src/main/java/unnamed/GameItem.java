/*
 * Models one object placed in a room. Its fixed properties come from a shared resource table with
 * one row per type, and each instance tracks position, a bounce height, a stack count and the
 * bitmap frame to draw. getPosition and moveTo follow the parent chain to its root, so attached
 * children move and bounce with their parent. Each call to update advances expiry, bounce physics,
 * smoothed speed and the frame index, treating one call as 20 time units for timed animations;
 * render then paints that frame. use dispatches player interaction on kind, and the static getters
 * read single table columns without creating an item.
 */
package unnamed;

import android.util.FloatMath;

import midano.system.Graphics;
import midano.system.ResourceManager;
import midano.system.SystemBase;
import midano.system.SystemUtils;

public final class GameItem {
	/**
	 * Sampled by Easing.ease over a distance range of 6 when a type 25 item expires, so the push
	 * on nearby bodies weakens with distance from the spawned unit.
	 */
	private static float[] falloffTable = { 1.0f, 0.5f, 0.25f, 0.0f };
	public RigidBody body;
	private int type;
	private int width;
	private int height;
	private boolean ghost;
	private boolean finished;
	private boolean enabled;
	private boolean flagged;
	private GameItem parent;
	private int bonusCount;
	private int penaltyCount;
	private UnitManager world;
	private Pet room;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private float targetValue;
	private float prevValue;
	private float offsetY;
	/**
	 * Leaky sum of body speed; with the 0.98 decay a steady speed r settles near 49 * r.
	 */
	private float smoothedLevel;
	/**
	 * Same decay, but it only accumulates twice the speed above 50.
	 */
	private float smoothedExcess;
	public int kind;
	private int level;
	private int radius;
	/**
	 * Set by lifetime expiry, by the play-once animation or by use; isActive treats expired items
	 * as gone.
	 */
	public boolean expired = false;
	public int group;
	/**
	 * Bounds relative to the position, widened from zero by the sprite pivot and the overlay
	 * scale, so they always contain the origin.
	 */
	public int minX;
	public int minY;
	public int maxX;
	public int maxY;
	public GameItem previous;
	private int baseId;
	private int spriteId;
	/**
	 * Bitmap id actually drawn: baseId plus the offset chosen by the animation rules in update.
	 */
	private int frameIndex;
	/**
	 * Selects which frame rule update applies; values 1 to 6 are handled and any other value
	 * leaves frameIndex untouched.
	 */
	private int animMode;
	private int frameCount;
	private float animDuration;
	private int spriteWidth;
	private int spriteHeight;
	private Vec2 pivot;
	private Vec2 scale;
	private Vec2 size;
	private Vec2 offset;
	private Vec2 position;
	private int count;
	private Vec2 anchor;
	/**
	 * Age in frameTime units after which update expires the item; 0 disables expiry.
	 */
	private int lifetime;
	private long createdAt;
	public boolean hasBody;
	public float velocity;
	/**
	 * Bounce height above the ground, subtracted from the screen y when drawing and changed each
	 * update by velocity.
	 */
	public float elevation;
	private float timer;
	public long lastUsed;
	/**
	 * When equal to the current frameTime, update treats the item as held: no gravity or bounce,
	 * and the sensor stays off.
	 */
	private long stampTime;
	public float weight;
	public GameItem next;
	/**
	 * Only whether it is nonzero matters: render draws the effect overlay while it is set.
	 */
	private long effectUntil;
	public float rate;
	private float labelOffset;
	
	/**
	 * Copies the flags and sizes for this type from its table row. The Vec2 fields (position,
	 * pivot, scale, offset, anchor, size) stay null, so methods that read them expect an item
	 * built with the second constructor or one that reads only these table values.
	 */
	public GameItem(int type, UnitManager world) {
		this.world = world;
		this.type = type;
		int base = indexFor(type);
		this.hasBody = RoomScreen.resourceIds[base + 28] != 0;
		this.baseId = RoomScreen.resourceIds[base + 2];
		this.spriteId = RoomScreen.resourceIds[base + 13];
		this.flagged = RoomScreen.resourceIds[base + 25] != 0;
		this.finished = RoomScreen.resourceIds[base + 27] != 0;
		this.kind = RoomScreen.resourceIds[base + 1];
		this.level = RoomScreen.resourceIds[base + 44];
		this.width = RoomScreen.resourceIds[base + 42];
		this.height = RoomScreen.resourceIds[base + 43];
		this.radius = RoomScreen.resourceIds[base + 53];
		this.enabled = RoomScreen.resourceIds[base + 41] != 0;
	}

	public GameItem(int type, UnitManager world, boolean hasBody, boolean ghost, boolean flagged, int baseId, int spriteId, int width, int height, Vec2 position, Vec2 pivot, Vec2 scale, Vec2 anchor, Vec2 size, int group, int kind, Vec2 offset, float labelOffset, int lifetime) {
		super();
		this.type = type;
		this.world = world;
		this.hasBody = hasBody;
		this.ghost = ghost;
		this.flagged = flagged;
		this.baseId = baseId;
		// The animation starts on the base frame until update chooses another.
		this.frameIndex = baseId;
		this.spriteId = spriteId;
		this.position = position;
		this.pivot = pivot;
		this.scale = scale;
		this.kind = kind;
		this.offset = offset;
		// Sprite size precedence: explicit width and height, else the baseId bitmap, else the
		// spriteId bitmap; a width of -1 means not given.
		if (width != -1) {
			this.spriteWidth = width;
			this.spriteHeight = height;
		} else if (baseId != 0) {
			this.spriteWidth = Graphics.getBitmapWidth(baseId);
			this.spriteHeight = Graphics.getBitmapHeight(baseId);
		} else {
			this.spriteWidth = Graphics.getBitmapWidth(spriteId);
			this.spriteHeight = Graphics.getBitmapHeight(spriteId);
		}
		this.group = group;
		this.anchor = anchor;
		this.size = size;
		this.labelOffset = labelOffset;
		this.lifetime = lifetime;
		this.createdAt = GameState.frameTime;
		// Table column 30 is stored as a percentage, so 150 becomes a weight of 1.5.
		this.weight = UnitManager.lookup(this.type, 30) / 100.0f;
		// Example: spriteWidth 40 and pivot.x 0.25 give minX = round(40 * -0.75) = -30, and below
		// maxX = round(40 * 0.25) = 10.
		this.minX = MathUtil.min(this.minX, Math.round(this.spriteWidth * -(1.0f - this.pivot.xComponent)));
		if (this.spriteId != 0) {
			this.minX = MathUtil.min(this.minX, Math.round(Graphics.getBitmapWidth(this.spriteId) * -(1.0f - this.scale.xComponent)));
		}
		this.minY = MathUtil.min(this.minY, Math.round(this.spriteHeight * -(1.0f - this.pivot.yComponent)));
		if (this.spriteId != 0) {
			this.minY = MathUtil.min(this.minY, Math.round(Graphics.getBitmapHeight(this.spriteId) * -(1.0f - this.scale.yComponent)));
		}
		this.maxX = MathUtil.max(this.maxX, Math.round(this.spriteWidth * this.pivot.xComponent));
		if (this.spriteId != 0) {
			this.maxX = MathUtil.max(this.maxX, Math.round(Graphics.getBitmapWidth(this.spriteId) * this.scale.xComponent));
		}
		this.maxY = MathUtil.max(this.maxY, Math.round(this.spriteHeight * this.pivot.yComponent));
		if (this.spriteId != 0) {
			this.maxY = MathUtil.max(this.maxY, Math.round(Graphics.getBitmapHeight(this.spriteId) * this.scale.yComponent));
		}
	}

	public static boolean isActive(GameItem item) {
		return item != null && !item.expired;
	}

	/**
	 * Each static getter reads one column of the type's row through indexFor, so no instance or
	 * Vec2 fields are needed.
	 */
	public static String itemName(int type) {
		int base = indexFor(type);
		return ResourceManager.getText(RoomScreen.resourceIds[base + 23]);
	}

	public static String itemDescription(int type) {
		int base = indexFor(type);
		return ResourceManager.getText(RoomScreen.resourceIds[base + 24]);
	}

	public static int getBaseId(int type) {
		int base = indexFor(type);
		return RoomScreen.resourceIds[base + 2];
	}

	public static int getMaxCount(int type) {
		int base = indexFor(type);
		return RoomScreen.resourceIds[base + 54];
	}

	public static int getPrice(int type) {
		int base = indexFor(type);
		return RoomScreen.resourceIds[base + 48];
	}

	public static int getSellValue(int type) {
		int base = indexFor(type);
		return RoomScreen.resourceIds[base + 51];
	}

	public static int getSpriteWidth(int type) {
		int base = indexFor(type);
		return RoomScreen.resourceIds[base + 42];
	}

	public static int getSpriteHeight(int type) {
		int base = indexFor(type);
		return RoomScreen.resourceIds[base + 43];
	}

	public static int getCapacity(int type) {
		int base = indexFor(type);
		return RoomScreen.resourceIds[base + 46];
	}

	public static int getCost(int type) {
		int base = indexFor(type);
		return RoomScreen.resourceIds[base + 47];
	}

	public static int getTier(int type) {
		int base = indexFor(type);
		return RoomScreen.resourceIds[base + 49];
	}

	public static int getValue(int type) {
		int base = indexFor(type);
		return RoomScreen.resourceIds[base + 50];
	}

	public static int getSlot(int type) {
		int base = indexFor(type);
		return RoomScreen.resourceIds[base + 52];
	}

	public static int getKind(int type) {
		int base = indexFor(type);
		return RoomScreen.resourceIds[base + 1];
	}

	// Each item type has 55 entries in the resource table; out-of-range types use the entries of type 11.
	private static int indexFor(int type) {
		// Type 3 starts at offset 165; 5170 is 94 rows, so type 94 and above get offset 605.
		int index = type * 55;
		return index >= 5170 ? 605 : index;
	}

	/**
	 * Uses the root's bounce height so a child is drawn lifted together with its parent.
	 */
	private float getRootHeight() {
		GameItem root = this;
		while (root.hasParent()) {
			root = root.parent;
		}
		return root.elevation;
	}

	public final void markFinished() {
		this.finished = true;
	}

	/**
	 * Moves the root, not this item. With a body it goes through setPosition; otherwise it mutates
	 * the root's position vector in place, the same object passed to the constructor.
	 */
	public final void moveTo(float newX, float newY) {
		GameItem root = this;
		while (root.hasParent()) {
			root = root.parent;
		}
		if (root.hasBody) {
			root.body.setPosition(new Vec2(newX, newY));
		} else {
			root.position.xComponent = newX;
			root.position.yComponent = newY;
		}
	}

	/**
	 * These values only feed getDisplayLevel and getDisplayOffset.
	 */
	public final void setTransform(float scaleX, float targetValue, float scaleY, float offsetY) {
		this.scaleX = scaleX;
		this.targetValue = targetValue;
		this.scaleY = scaleY;
		this.offsetY = offsetY;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final void setAnim(int mode, int frameCount, float duration) {
		this.animMode = mode;
		this.frameCount = frameCount;
		this.animDuration = duration;
	}

	public final void setDimensions(int width, int height, int radius) {
		this.width = width;
		this.height = height;
		this.radius = radius;
	}

	/**
	 * prevValue then halves on every update, so the stamped value fades out; the stamp also marks
	 * the item as held for the current frame.
	 */
	public final void markTime(long time) {
		this.prevValue = this.targetValue;
		this.stampTime = time;
	}

	/**
	 * Draws only the spriteId overlay at the position, scaled by scale and without the bounce
	 * height.
	 */
	public final void draw(Viewport view) {
		Vec2 pos = this.getPosition();
		if (this.spriteId != 0) {
			ScreenLayout.drawCentered(this.spriteId, view.toScreenX(pos.xComponent), view.toScreenY(pos.yComponent), this.scale.xComponent, this.scale.yComponent);
		}
	}

	/**
	 * Each record is type, x, y and count; types 79 and 91 write nothing at all.
	 */
	public final void write(DataStream stream) {
		if (this.type != 79 && this.type != 91) {
			stream.writeFixedInt(this.type);
			stream.writeFloat(this.getPosition().xComponent);
			stream.writeFloat(this.getPosition().yComponent);
			stream.writeFixedInt(this.count);
		}
	}

	/**
	 * Fills a caller-owned vector instead of allocating one.
	 */
	public final void fillPosition(Vec2 out) {
		out.xComponent = this.getPosition().xComponent + this.offset.xComponent;
		out.yComponent = this.getPosition().yComponent + this.offset.yComponent;
	}

	public final void setRoom(Pet room) {
		this.room = room;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Fills out as {left, top, width, height} in screen pixels. Example: spriteWidth 40 with
	 * size.x 1.5 gives width 60, and anchor.x equal to pivot.x adds no shift, so left is screenX -
	 * 30. Top is also raised by the current elevation.
	 */
	public final void computeBounds(int[] out, Viewport view) {
		out[2] = (int) (this.spriteWidth * this.size.xComponent);
		out[3] = (int) (this.spriteHeight * this.size.yComponent);
		out[0] = view.toScreenX(this.getPosition().xComponent) + (int) (this.spriteWidth * (this.anchor.xComponent - this.pivot.xComponent)) - (out[2] >> 1);
		out[1] = view.toScreenY(this.getPosition().yComponent) + (int) (this.spriteHeight * (this.anchor.yComponent - this.pivot.yComponent)) - (out[3] >> 1) - Math.round(this.elevation);
	}

	public final void render(Viewport view) {
		Vec2 pos = this.getPosition();
		switch (this.type) {
		default: {
			if (this.baseId != 0) {
				// For type 25 two frames are swapped for the next pair. This overwrites
				// frameIndex, so the swap stays until update sets a new frame.
				if (this.type == 25 && this.frameIndex == 591) {
					this.frameIndex = 593;
				}
				if (this.type == 25 && this.frameIndex == 592) {
					this.frameIndex = 594;
				}
				// Adding 0.5 before the int cast rounds the non-negative root height to whole
				// pixels.
				ScreenLayout.drawCentered(this.frameIndex, view.toScreenX(pos.xComponent), view.toScreenY(pos.yComponent) - (int) (this.getRootHeight() + 0.5f), this.pivot.xComponent, this.pivot.yComponent);
			}
			break;
		}
		case 0: {
			// Type 0 is drawn from the room's offsets and color index rather than its own frame,
			// so it needs setRoom called first.
			ScreenLayout.drawScaledAt(this.room.getOffsetX(), this.room.getColorIndex() + 12, this.room.getOffsetY(), view.toScreenX(pos.xComponent), view.toScreenY(pos.yComponent) - (int) (this.getRootHeight() + 0.5f), this.pivot.xComponent, this.pivot.yComponent);
		}
		}
		// The count label shows for stacks above one, and for kinds 13 and 14 even at zero. By
		// default it sits two thirds of the frame height above the position; kinds 12, 13 and 14
		// use fixed offsets instead.
		if (this.count > 1 || this.kind == 13 || this.kind == 14) {
			int xOffset = 0;
			int yOffset = - Graphics.getBitmapHeight(frameIndex) * 2 / 3;
			if (this.kind == 12) {
				xOffset = 8;
				yOffset = -47;
			}
			if (this.kind == 14) {
				yOffset = -8;
				xOffset = 25;
			}
			if (this.kind == 13) {
				xOffset = -11;
				yOffset = -13;
			}
			String count = "" + this.count;
			// Subtracting half the measured width centers the text on the item.
			Graphics.drawTextLine(1, count, xOffset + view.toScreenX(pos.xComponent) - Graphics.measureText(1, count) / 2, yOffset + view.toScreenY(pos.yComponent));
		}
		if (this.effectUntil != 0L) {
			// The phase repeats every 500 time units: at frameTime % 500 = 250 the curve is
			// sampled at 0.5, then scaled by 3 and floored to pick a frame after 857. This uses
			// the global camera, not the view argument.
			int offset = (int) FloatMath.floor(3.0f * Easing.ease(ScreenLayout.waveOffsets, GameState.frameTime % 500L * 1.0f / 500.0f, 1.0f));
			ScreenLayout.drawCentered(857 + offset, RoomScreen.camera.toScreenX(this.getPosition().xComponent), RoomScreen.camera.toScreenY(this.getPosition().yComponent), 0.5f, 2.0f);
		}
	}

	public final void setParent(GameItem parent) {
		this.parent = parent;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Returns the live vector, not a copy: changing it moves the root item, or the body's
	 * transform when there is one.
	 */
	public final Vec2 getPosition() {
		GameItem root = this;
		while (root.hasParent()) {
			root = root.parent;
		}
		return root.hasBody ? root.body.transform.position : root.position;
	}

	/**
	 * The bonus and penalty counts set the minimum height in update, so every attach must be
	 * paired with onDetach. A penalty child adds 5 to velocity here and 2 on detach.
	 */
	public final void onAttach(GameItem child) {
		if (child.type == 24) {
			++this.bonusCount;
		}
		if (child.type == 34) {
			this.velocity += 5.0f;
			++this.penaltyCount;
		}
	}

	/**
	 * Removes the body from the physics world, then clears the timeline lanes if they were showing
	 * this item.
	 */
	public final void dispose() {
		if (this.hasBody) {
			this.world.getGame().walls.physics.removeBody(this.body);
			this.body = null;
		}
		GameItem current = (GameItem) FrameTimeline.getPayload();
		if (current == this) {
			FrameTimeline.resetLanes();
		}
	}

	public final void onDetach(GameItem child) {
		if (child.type == 24) {
			--this.bonusCount;
		}
		if (child.type == 34) {
			this.velocity += 2.0f;
			--this.penaltyCount;
		}
	}

	public final void update() {
		boolean adjusted = false;
		// Expires once the age passes lifetime. A type 25 item also spawns unit 78 at its own
		// position and pushes every active, solid unit that has a body.
		if (this.lifetime != 0 && GameState.frameTime - this.createdAt > (long)this.lifetime) {
			this.expired = true;
			if (this.type == 25) {
				GameItem pellet = this.world.createUnit(78, RoomScreen.resourceIds, this.world.getGame().walls.physics, RoomScreen.camera);
				pellet.moveTo(this.getPosition().xComponent, this.getPosition().yComponent);
				SoundManager.startSound(1);
				this.expired = true;
				Vec2 force = new Vec2();
				for (int i = 0; i < this.world.units.size(); ++i) {
					GameItem other = (GameItem)this.world.units.get(i);
					if (!GameItem.isActive(other) || other.ghost || !other.hasBody) continue;
					force.copyFrom(other.getPosition());
					force.subtract(pellet.getPosition());
					float distance = force.length();
					// A zero distance is skipped because the direction cannot be normalized; the
					// magnitude is the table value times 25 (0.5 * 1000 / 20).
					if (distance > 0.0f) {
						force.normalize();
						float intensity = Easing.ease(falloffTable, distance, 6.0f);
						force.scale(intensity * 0.5f * 1000.0f / 20.0f);
						other.body.applyForce(force, other.body.transform.position);
					}
					// Every active, solid unit with a body also gets an upward kick of 5 to 25,
					// even at zero distance.
					other.velocity += 5.0f + SystemBase.random.nextFloat() * 20.0f;
				}
			}
		}
		boolean shouldSleep = this.stampTime == GameState.frameTime;
		// For types with column 29 set, the body turns into a sensor while it rests unheld and
		// becomes solid again when held or awake. This assumes those types always have a body.
		if (UnitManager.lookup(this.type, 29) != 0) {
			if (!shouldSleep && !this.body.isAwake() && !this.body.fixture.sensor) {
				this.body.fixture.sensor = true;
			}
			if ((shouldSleep || this.body.isAwake()) && this.body.fixture.sensor) {
				this.body.fixture.sensor = false;
			}
		}
		// Ghosts rest at 0. A penalty child overrides a bonus one because it is checked second,
		// giving 2 instead of 10.
		float minimumHeight = 0.0f;
		if (!this.ghost) {
			if (this.bonusCount > 0) {
				minimumHeight = 10.0f;
			}
			if (this.penaltyCount > 0) {
				minimumHeight = 2.0f;
			}
		}
		if (!shouldSleep) {
			// Gravity of 0.5 per call, then 3% damping. Example: elevation 0 and velocity 10 give
			// velocity 9.5 and elevation 9.215.
			this.velocity -= 0.5f;
			this.elevation = (this.elevation + this.velocity) * 0.97f;
			if (this.elevation < minimumHeight) {
				this.elevation = minimumHeight;
				// On landing with a bonus child, it rebounds at velocity 10 unless the room's next
				// plan type is 4, 7, 10, 11 or 15. Default falls into the empty 10/15 case, so
				// only other types set adjusted; with no room or an empty queue it always
				// rebounds.
				if (!this.ghost && this.bonusCount > 0) {
					if (this.room != null && !this.room.planQueue.isEmpty()) {
						switch (this.room.planQueue.peek().type) {
						case 4:
						case 7:
						case 11: {
							break;
						}
						default: {
							adjusted = true;
						}
						case 10:
						case 15:
						}
					} else {
						adjusted = true;
					}
					if (adjusted) {
						this.velocity = 10.0f;
					}
					// Touching type 24 items get lastUsed stamped so their animation replays
					// below. The sound plays on every such landing with a body, whether or not it
					// rebounded.
					if (this.hasBody) {
						TreeNode node = this.body.contactEdges;
						while (node != null) {
							GameItem bonus = (GameItem) node.other.userData;
							if (bonus != null && bonus.type == 24) {
								bonus.lastUsed = GameState.frameTime;
							}
							node = node.previous;
						}
						SoundManager.startSound(SystemUtils.randomInt(3) + 32);
					}
				} else if (this.velocity < 0.0f) {
					// Otherwise a falling item bounces back with 70% of its speed: -8 becomes 5.6.
					this.velocity = -this.velocity * 0.7f;
				}
			}
		}
		this.rate = this.hasBody ? this.body.linearVelocity.length() : 0.0f;
		this.smoothedLevel = (this.smoothedLevel + this.rate) * 0.98f;
		this.smoothedExcess = (this.smoothedExcess + 2.0f * Math.max(0.0f, this.rate - 50.0f)) * 0.98f;
		// Items without a body report a rate of 0, so their smoothed values decay toward 0.
		this.prevValue *= 0.5f;
		if (this.hasBody) {
			Vec2 position = this.body.transform.position;
			int tileX = Viewport.tileXFromWorld(position.xComponent);
			int tileY = Viewport.tileYFromWorld(position.yComponent);
			// A body standing on an occupied path tile is nudged by (-10, -10) each update until
			// it leaves.
			if (this.world != null && this.world.getGame().pathFinder.isOccupied(tileX, tileY)) {
				Vec2 impulse = new Vec2(-1.0f, -1.0f);
				impulse.scale(10.0f);
				RigidBody b = this.body;
				Vec2 center = b.sweep.center;
				// Apply the force at the body's center of mass
				if (b.type == 2) {
					// Only bodies whose type is 2 are pushed; a sleeping one is woken before the
					// force is added.
					if (!b.isAwake()) {
						b.setAwake(true);
					}
					b.force.xComponent += impulse.xComponent;
					b.force.yComponent += impulse.yComponent;
					b.torque += impulse.yComponent * (center.xComponent - b.sweep.center.xComponent) - impulse.xComponent * (center.yComponent - b.sweep.center.yComponent);
				}
			}
		}
		if (this.animMode == 1) {
			this.frameIndex = this.baseId;
		}
		// Play-once: frames advance every animDuration*1000/frameCount units and the item expires
		// at the end. Example: duration 0.5 with 5 frames gives 100 units per frame, so 7 calls
		// (timer 140) show baseId+1 and the 25th call expires it.
		if (this.animMode == 6) {
			this.timer += 20.0f;
			if (this.timer >= this.animDuration * 1000.0f) {
				this.expired = true;
			} else {
				this.frameIndex = this.baseId + (int)(this.timer / (this.animDuration * 1000.0f / (float)this.frameCount));
			}
		}
		// Frame chosen by stack size: 0, 1 to 2, exactly 3, or more than 3; a negative count also
		// takes baseId+1.
		if (this.animMode == 5) {
			if (this.count == 0) {
				this.frameIndex = this.baseId;
			} else if (this.count < 3) {
				this.frameIndex = this.baseId + 1;
			} else if (this.count == 3) {
				this.frameIndex = this.baseId + 2;
			} else {
				this.frameIndex = this.baseId + 3;
			}
		}
		if (this.animMode == 2) {
			// Loops in step with movement: the timer grows by speed, not time, and animDuration
			// here is a distance per cycle without the *1000 factor.
			if (!shouldSleep) {
				this.timer += this.rate;
			}
			this.frameIndex = this.baseId + (int)TextRenderer.mod(this.timer / (this.animDuration / (float)this.frameCount), this.frameCount);
		}
		if (this.animMode == 3) {
			this.timer += 20.0f;
			this.frameIndex = this.baseId + (int)TextRenderer.mod(this.timer / (this.animDuration * 1000.0f / (float)this.frameCount), this.frameCount);
		}
		// Loops over the frames after baseId while the stack is non-empty, and shows baseId when
		// it is empty.
		if (this.animMode == 4) {
			if (this.count > 0) {
				this.timer += 20.0f;
				this.frameIndex = this.baseId + 1 + (int)TextRenderer.mod(this.timer / (this.animDuration * 1000.0f / (float)this.frameCount), this.frameCount);
			} else {
				this.frameIndex = this.baseId;
			}
		}
		// These types replay a reaction for a span from table column 11 after lastUsed, overriding
		// the animMode frame. Example for type 23: 130 units after use shows frame (130 / 40) %
		// frameCount.
		switch (this.type) {
		case 22: {
			int passed = (int)(GameState.frameTime - this.lastUsed);
			int frames = this.frameCount;
			int duration = UnitManager.lookup(this.type, 11);
			// A lastUsed in the future or a finished span leaves the frame from animMode.
			if (passed < 0 || passed >= duration) break;
			this.frameIndex = MathUtil.min(frames - 1, (int)FloatMath.floor(Easing.ease(ScreenLayout.bounceOffsets, passed, duration))) + this.baseId;
			break;
		}
		case 23: {
			int passed = (int)(GameState.frameTime - this.lastUsed);
			int frames = this.frameCount;
			int duration = UnitManager.lookup(this.type, 11);
			if (passed < 0 || passed >= duration) break;
			this.frameIndex = passed / 40 % frames + this.baseId;
			break;
		}
		case 88: {
			int passed = (int)(GameState.frameTime - this.lastUsed);
			int frames = this.frameCount;
			int duration = UnitManager.lookup(this.type, 11);
			if (passed < 0 || passed >= duration) break;
			this.frameIndex = passed / 100 % frames + this.baseId;
			break;
		}
		case 24: {
			int passed = (int)(GameState.frameTime - this.lastUsed);
			int frames = this.frameCount;
			int duration = UnitManager.lookup(this.type, 11);
			if (passed < 0 || passed >= duration) break;
			this.frameIndex = MathUtil.min(frames - 1, (int)FloatMath.floor((float)this.frameCount * Easing.ease(ScreenLayout.fadeSteps, passed, duration))) + this.baseId;
		}
		}
	}

	public final boolean isFlagged() {
		return this.flagged;
	}

	public final boolean isUsable() {
		return UnitManager.lookup(this.type, 16) != 0;
	}

	public final boolean hasParent() {
		return this.parent != null;
	}

	public final boolean isGhost() {
		return this.ghost;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	public final boolean isCurrency() {
		return this.type == 56 || this.type == 57;
	}

	public final boolean isTyped() {
		return this.kind != 0;
	}

	/**
	 * Stores the current time, but only its nonzero value is checked, by render.
	 */
	public final void startTimer() {
		this.effectUntil = GameState.frameTime;
	}

	public final void stopTimer() {
		this.effectUntil = 0L;
	}

	/**
	 * Sets lastUsed, acts according to kind and returns expired so the caller can remove a used-up
	 * item. Kinds 1 to 9 map in groups of three to minigames 7, 8 and 9 with variant 0 to 2; kind
	 * 5 starts minigame 8, variant 1.
	 */
	public final boolean use() {
		this.lastUsed = GameState.frameTime;
		Pet player = this.world.getGame().getCurrencyState();
		switch (this.kind) {
		case 1: 
		case 2: 
		case 3: {
			this.world.getGame().startMinigame(7, this, this.kind - 1);
			break;
		}
		case 4: 
		case 5: 
		case 6: {
			this.world.getGame().startMinigame(8, this, this.kind - 4);
			break;
		}
		case 7: 
		case 8: 
		case 9: {
			this.world.getGame().startMinigame(9, this, this.kind - 7);
			break;
		}
		case 17: {
			// The short-circuit means count drops only when the interaction is allowed, and the
			// item expires when it reaches 0.
			if (this.world.getGame().getCurrencyState().canInteract(this) && --this.count <= 0) {
				this.expired = true;
			}
			break;
		}
		case 13: {
			// Kinds 13 and 14 share one flow: when empty, show a tooltip and open the shop; when
			// the room already holds the maximum of type 56 or 57, refuse; otherwise spend one,
			// lift that room item to elevation 30 and save.
			if (this.count <= 0) {
				Tooltip tip = new Tooltip(ResourceManager.getText(120), this.world.getGame().getCurrencyState());
				tip.markDismissed();
				RoomScreen.getPopupManager().add(tip);
				this.world.getGame().openCurrencyShop(1);
			} else if (this.world.countType(56) >= GameItem.getMaxCount(56)) {
				RoomScreen.getPopupManager().add(new Tooltip(ResourceManager.getText(118), this.world.getGame().getCurrencyState()));
			} else {
				--this.count;
				this.world.getGame().getOrCreateRoomItem(56).elevation = 30.0f;
				this.world.saveUnits();
				SoundManager.startSound(36);
			}
			break;
		}
		case 14: {
			if (this.count <= 0) {
				Tooltip tip = new Tooltip(ResourceManager.getText(122), this.world.getGame().getCurrencyState());
				tip.markDismissed();
				RoomScreen.getPopupManager().add(tip);
				this.world.getGame().openCurrencyShop(1);
			} else if (this.world.countType(57) >= GameItem.getMaxCount(57)) {
				RoomScreen.getPopupManager().add(new Tooltip(ResourceManager.getText(119), this.world.getGame().getCurrencyState()));
			} else {
				--this.count;
				this.world.getGame().getOrCreateRoomItem(57).elevation = 30.0f;
				this.world.saveUnits();
			}
			break;
		}
		case 12: {
			if (this.count <= 0) {
				RoomScreen.getPopupManager().add(new Tooltip(ResourceManager.getText(121), this.world.getGame().getCurrencyState()));
				break;
			}
			// Hands the whole stack on as a queued change, then zeroes it and saves.
			this.world.getGame().getOverlay().queueChange(this.world.getGame().getCurrencyState(), 2, this.count, -1);
			this.count = 0;
			this.world.saveUnits();
			break;
		}
		case 18: {
			this.world.getGame().setFriendsPanelOpen(true);
			break;
		}
		case 19: {
			SoundManager.startSound(28);
			this.lastUsed = GameState.frameTime;
			RoomScreen.getPopupManager().add(new Tooltip(ResourceManager.getText(507 + SystemUtils.randomInt(3)), this.world.getGame().getCurrencyState()));
			break;
		}
		case 20: {
			SoundManager.startSound(29);
			this.lastUsed = GameState.frameTime;
			RoomScreen.getPopupManager().add(new Tooltip(ResourceManager.getText(510 + SystemUtils.randomInt(5)), this.world.getGame().getCurrencyState()));
			break;
		}
		case 26: {
			this.world.getGame().setPanelOpen(true);
			break;
		}
		case 28: {
			player.getWorld().showStory(player.getBaseLevel(), -1);
			break;
		}
		case 22: {
			// Loops the animation and restarts the age at 1000, so update expires the item 1000
			// units after this use.
			this.animMode = 3;
			this.createdAt = GameState.frameTime;
			this.lifetime = 1000;
			break;
		}
		case 23: {
			SoundManager.startSound(35);
			GameItem effect = this.world.createUnit(88, RoomScreen.resourceIds, this.world.getGame().walls.physics, RoomScreen.camera);
			effect.lastUsed = GameState.frameTime;
			// Parenting makes the spawned effect follow this item's position, and its lastUsed
			// starts the type 88 animation in update.
			effect.parent = this;
			RoomScreen.getPopupManager().add(new Tooltip(ResourceManager.getText(528 + SystemUtils.randomInt(6)), this.world.getGame().getCurrencyState()));
			this.lastUsed = GameState.frameTime;
			break;
		}
		case 24: {
			player.actionQueue.clear();
			player.actionQueue.add(new ScriptedTask(1005, 2, -1));
			ScriptedTask speak = new ScriptedTask(8, 2, 1000);
			speak.intArgs = new int[2];
			// Only types 28 and 30 queue the speech task with arguments; every type then gets the
			// extra plain task added below.
			switch (this.type) {
			case 28: {
				speak.intArgs[0] = 462;
				speak.intArgs[ScriptedTask.typeIndex] = 3;
				player.planQueue.add(speak);
				break;
			}
			case 30: {
				speak.intArgs[0] = 465;
				speak.intArgs[ScriptedTask.typeIndex] = 2;
				player.planQueue.add(speak);
			}
			}
			player.planQueue.add(new ScriptedTask(8, 2, 1000));
			break;
		}
		case 25: {
			player.actionQueue.clear();
			player.actionQueue.add(new ScriptedTask(1006, 2, -1));
			// Clears any pending plans before queuing the fixed sequence of tasks.
			player.planQueue.reset();
			RoomScreen.getPopupManager().add(new Tooltip(ResourceManager.getText(453), this.world.getGame().getCurrencyState()));
			ScriptedTask vanish = new ScriptedTask(9, 0, 0);
			vanish.floatArgs = new float[]{225.0f};
			player.planQueue.add(vanish);
			player.planQueue.add(new ScriptedTask(12, 2, 1000));
			player.planQueue.add(new ScriptedTask(13, 2, -1));
			player.planQueue.add(new ScriptedTask(14, 3, 200));
		}
		}
		// Runs for every kind, including kinds with no case above.
		Storyline.onEvent(this.kind);
		return this.expired;
	}

	public final int getWidth() {
		return this.width;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getType() {
		return this.type;
	}

	public final int getRadius() {
		return this.radius;
	}

	public final int getLevel() {
		return this.level;
	}

	public final String toString() {
		return "Item id:" + this.type;
	}

	public final float getDisplayOffset() {
		// Type 22 reports 1000 for 3000 time units after its last use.
		if (this.type == 22) {
			return GameState.frameTime - this.lastUsed < 3000L ? 1000.0f : 0.0f;
		}
		return this.smoothedExcess * this.scaleY + this.offsetY;
	}

	public final float getDisplayLevel() {
		return this.smoothedLevel * this.scaleX + this.prevValue;
	}

	public final int getCount() {
		return this.count;
	}

	public final float getLabelY() {
		return this.getPosition().yComponent + this.labelOffset;
	}

	public final void setPosition(float newX, float newY) {
		moveTo(newX, newY);
	}
}
