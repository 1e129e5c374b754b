/*
 * Runs one queued pet action whose behavior is chosen by its type code: begin plays sounds or
 * speech as it starts, update steers the pet for type 2, and end applies results and queues
 * follow-up tasks. The client is cast to RoomScreen to reach the pet each hook acts on. One static
 * sound channel handle is shared by all instances, taken by a starting type 2 task and released
 * when any task ends. Type 1 queues another type 1, so idle behavior keeps looping through the
 * plan queue.
 */
package unnamed;

import midano.system.SystemUtils;
import midano.system.ResourceManager;

public final class ScriptedTask extends Message implements Updatable {
    /**
     * Index into intArgs for the second argument of the type 8 text pick; it is public and
     * mutable, so changing it changes which entry is read.
     */
    public static int typeIndex = 1;

    /**
     * Channel held while a type 2 task runs, -1 when none is held.
     */
    private static int soundHandle = -1;

    public ScriptedTask(int type, int subtype, int duration) {
        super(type, subtype, duration);
    }

    @Override
    public final boolean update(Object client) {
        boolean arrived = false;
        // Wandering pets steer at 0.3 and report arrival within 0.1; others steer at 0.05 and
        // interact within 0.35 but still return false.
        if (type == 2) {
            Pet pet = ((RoomScreen) client).getCurrencyState();
            if (pet.canWander) {
                if (BlendedDrawer.steerToward(pet.screenPos, pet.displayVel, pet.targetPos, pet.scale, 0.3F) <= 0.1F && !pet.needsReset) {
                    pet.interact();
                    arrived = true;
                }
            } else if (BlendedDrawer.steerToward(pet.screenPos, pet.displayVel, pet.targetPos, pet.scale, 0.05F) <= 0.35F && !pet.needsReset) {
                pet.interact();
            }
        }

        return arrived;
    }

    @Override
    public final void begin(Object client, boolean interrupted) {
        Pet pet = ((RoomScreen) client).getCurrencyState();
        // Allocated only when none is held, so overlapping type 2 tasks share one channel.
        if (type == 2 && !interrupted && soundHandle < 0) {
            soundHandle = SoundManager.allocateChannel(14);
        }

        if (type == 8 && !interrupted) {
            SoundManager.startSound(SystemUtils.random(5) + 15);
            // Speech is picked only when arguments exist, from the pair intArgs[0] and
            // intArgs[typeIndex].
            if (intArgs != null) {
                pet.speakMessage(pet.getWorld().randomTextId(intArgs[0], intArgs[typeIndex]));
            }
        }

        if (type == 11 && !interrupted && target != null) {
            // The sound follows the target item's type here and its kind for type 4.
            if (((GameItem) target).getType() == 56) {
                SoundManager.startSound(20);
            }

            if (((GameItem) target).getType() == 57) {
                SoundManager.startSound(22);
            }
        }

        if (type == 4 && !interrupted && target != null) {
            if (((GameItem) target).kind == 13) {
                SoundManager.startSound(30);
            }

            if (((GameItem) target).kind == 12) {
                SoundManager.startSound(30);
            }

            if (((GameItem) target).kind == 14) {
                SoundManager.startSound(31);
            }
        }

    }

    @Override
    public final void end(Object client, boolean interrupted) {
        Pet pet = ((RoomScreen) client).getCurrencyState();
        // Released at the end of any task, not only type 2, because the handle is shared static
        // state.
        if (soundHandle >= 0) {
            SoundManager.stopChannel(soundHandle);
            soundHandle = -1;
        }

        if (this.type == 17) {
            pet.actionQueue.clear();
        }

        if (this.type == 11 && pet.world.isActive()) {
            // Item type 27 draws its reply from a different pair of texts than other items.
            if (((GameItem) target).getType() != 27) {
                pet.speak(ResourceManager.getText(SystemUtils.random(2) + 480));
            } else {
                pet.speak(ResourceManager.getText(SystemUtils.random(2) + 458));
            }
        }

        if (this.type == 7 && !interrupted) {
            // Type 7 applies the target item's use only when the task finished uninterrupted.
            pet.clearDirty();
            ((GameItem) target).use();
        }

        if (this.type == 1 && !interrupted) {
            // at most one scripted line every five seconds
            if (pet.world.isActive() && pet.currentTime - pet.lastSpeechTime > 5000L && NpcInstance.hasLines()) {
                if (NpcInstance.isExhausted()) {
                    NpcInstance.rewind();
                    NpcInstance.shuffle();
                }

                pet.speakMessage(NpcInstance.nextLine());
                // Queues setting the facing angle to 180, a 1500 speech pause, then the next idle
                // check after 10000, so a spoken line is followed by a long wait.
                ScriptedTask turn = new ScriptedTask(9, 0, 0);
                turn.floatArgs = new float[1];
                turn.floatArgs[0] = 180.0F;
                pet.planQueue.add(turn);
                pet.planQueue.add(new ScriptedTask(8, 0, 1500));
                pet.planQueue.add(new ScriptedTask(1, 0, 10000));
            } else {
                // Below 5 speaks a line banded by level, 5 to 9 a line chosen by base value, 10 to
                // 19 queues type 15 or types 12 and 13, and the rest moves near the body's current
                // position.
                int roll = SystemUtils.randomInt(100);
                if (roll < 5) {
                    // Bands of 20 levels: a minimum level of 45 gives 45/20 = 2 and uses the third
                    // text block; 80 and above fall to default.
                    switch (pet.getMinLevel() / 20) {
                        case 0:
                            pet.speakMessage(SystemUtils.randomInt(10) + 242);
                            break;
                        case 1:
                            pet.speakMessage(SystemUtils.randomInt(9) + 252);
                            break;
                        case 2:
                            pet.speakMessage(SystemUtils.randomInt(10) + 261);
                            break;
                        case 3:
                            pet.speakMessage(SystemUtils.randomInt(10) + 271);
                            break;
                        default:
                            pet.speakMessage(SystemUtils.randomInt(10) + 281);
                            break;
                    }
                    pet.planQueue.add(new ScriptedTask(8, 0, 1500));
                } else if (roll < 10) {
                    if (pet.getBaseValue() < 35) {
                        pet.speakMessage(SystemUtils.randomInt(7) + 291);
                    } else {
                        pet.speakMessage(SystemUtils.randomInt(6) + 298);
                    }
                    pet.planQueue.add(new ScriptedTask(8, 0, 1500));
                } else if (roll < 20 && pet.getBaseValue() < 35) {
                    pet.planQueue.add(new ScriptedTask(15, 0, 1000));
                } else if (roll < 20) {
                    pet.planQueue.add(new ScriptedTask(12, 0, 1000));
                    pet.planQueue.add(new ScriptedTask(13, 0, -1));
                } else {
                    pet.moveNear(pet.body.getPosition(), 0.5F);
                }
                // Every branch here re-checks after 2000, sooner than the 10000 that follows a
                // scripted line.
                pet.planQueue.add(new ScriptedTask(1, 0, 2000));
            }
        }

        if (this.type == 9 && !interrupted) {
            // Sets the angle absolutely from the first float argument, as with the 180 queued
            // above.
            pet.facingAngle = floatArgs[0];
        }
    }
}
