/*
 * Models a levelled pet whose progress tables come from resource arrays 4 and 5. The constructor
 * fills per-level counters, reward ids and amounts, and three stat-by-level tables, then calls
 * initialize. setValue stores a stat value and raises that stat's level while the value reaches
 * the planTables threshold, granting each reward through performAction and the world callbacks. It
 * then raises the base level while the sum of all values reaches the counters entry. getAnimator
 * writes a record tagged 1008 and handleMessage reads it back in the same order, including the
 * static best-score arrays of three screens. onStart restores stage points from the time elapsed
 * since the last wake.
 */
package unnamed;

import midano.system.ResourceManager;
import midano.system.SystemUtils;

public final class UpgradeableBuilding extends Pet {
	/**
	 * Text ids read by getAnimationName, indexed by stat, so only stats 0 to 3 have a name.
	 */
	private static int[] nameIds = { 7, 8, 9, 10 };

    public UpgradeableBuilding(RoomScreen world) {
        super();
        this.world = world;
        // Entries 1, 3, 4, 10 and 11 are read, so the config array needs at least 12 ints.
        // levelCap is fixed at 10 and does not come from config.
        int[] config = ResourceManager.readIntArrayById(4);
        this.statCount = config[1];
        this.levelCap = 10;
        this.baseOffset = config[3];
        this.maxHealth = config[4];
        this.baseType = config[11];
        this.size = config[10];
        // Only rows 0 to 3 are filled below, so statCount must be at least 4. Any row past 3 stays
        // all zeros.
        this.planTables = new int[statCount][levelCap];
        this.lookupTables = new int[statCount][levelCap];
        this.animTables = new int[statCount][levelCap];
        this.counters = new int[levelCap];
        this.thresholds = new int[levelCap];
        this.weights = new int[levelCap];
        // With 22 ints per level and levelCap 10, this array must hold at least 220 ints.
        int[] levelData = ResourceManager.readIntArrayById(5);

        // each level takes 22 ints in the level table
        for(int level = 0; level < levelCap; ++level) {
            // Within a level's record, offset 1 is the counter, 5 the reward id and 6 its amount.
            // Stat 2 uses offsets 8 to 10, stat 0 uses 12 to 14, stat 1 uses 16 to 18 and stat 3
            // uses 19 to 21. For level 2 the counter is at 1 + 2 * 22 = 45.
            this.counters[level] = levelData[1 + level * 22];
            this.thresholds[level] = levelData[5 + level * 22];
            this.weights[level] = levelData[6 + level * 22];
            this.planTables[0][level] = levelData[12 + level * 22];
            this.planTables[1][level] = levelData[16 + level * 22];
            this.planTables[2][level] = levelData[8 + level * 22];
            this.planTables[3][level] = levelData[19 + level * 22];
            this.lookupTables[0][level] = levelData[13 + level * 22];
            this.lookupTables[1][level] = levelData[17 + level * 22];
            this.lookupTables[2][level] = levelData[9 + level * 22];
            this.lookupTables[3][level] = levelData[20 + level * 22];
            this.animTables[0][level] = levelData[14 + level * 22];
            this.animTables[1][level] = levelData[18 + level * 22];
            this.animTables[2][level] = levelData[10 + level * 22];
            this.animTables[3][level] = levelData[21 + level * 22];
        }

        this.initialize(world);
    }

    /**
     * Gives the length of one stage-regain interval in onStart, in the same units as
     * SystemUtils.getTimeMillis. For example, size 3 gives 3000.
     */
    private int updateTargetFromMap() {
        return this.size * 1000;
    }

    /**
     * Kinds 10 and 11 become queued overlay changes, and kind 27 does nothing. Any other item is
     * placed in the room, and its position is passed to moveCameraTo.
     */
    private void performAction(int itemId, int amount) {
        GameItem.itemName(itemId);
        if(GameItem.getKind(itemId)!= 27){
            if(GameItem.getKind(itemId) == 10){
                this.world.getOverlay().queueChange(this, 1, amount, 0);
            } else if(GameItem.getKind(itemId) == 11){
                this.world.getOverlay().queueChange(this, 2, amount, 0);
            } else {
                GameItem item = world.getOrCreateRoomItem(itemId);
                item.startTimer();
                this.world.interruptPet();
                this.world.moveCameraTo(item.getPosition().xComponent, item.getPosition().yComponent);
                this.world.saveItems();
                this.world.requestClose();
                this.world.requestRefresh();
            }
        }
    }

    /**
     * Levels are 1-based here, so level 1 reads column 0. setValue passes the stat's newly reached
     * level, which is always at least 1.
     */
    private int levelCost(int stat, int level) {
        return this.animTables[stat][level - 1];
    }

    @Override
    public final int getMinigameGain(int kind, int field) {
        // Field 0 to 3 selects primary min, primary max, secondary min or secondary max, and any
        // other field returns -1. Kinds 1 to 9 read four properties of one fixed item each. Kinds
        // 0 and 10 have fixed primary bounds and secondary bounds of 0. An unknown kind returns 0
        // for fields 0 to 3.
        int primaryMin = 0;
        int primaryMax = 0;
        int secondaryMin = 0;
        int secondaryMax = 0;
        
        switch(kind) {
        case 0:
            primaryMin = 100;
            primaryMax = 200;
        	break;
        case 1:
            primaryMin = GameItem.getCapacity(14);
            primaryMax = GameItem.getCost(14);
            secondaryMin = GameItem.getTier(14);
            secondaryMax = GameItem.getValue(14);
        	break;
        case 2:
            primaryMin = GameItem.getCapacity(16);
            primaryMax = GameItem.getCost(16);
            secondaryMin = GameItem.getTier(16);
            secondaryMax = GameItem.getValue(16);
        	break;
        case 3:
            primaryMin = GameItem.getCapacity(18);
            primaryMax = GameItem.getCost(18);
            secondaryMin = GameItem.getTier(18);
            secondaryMax = GameItem.getValue(18);
        	break;
        case 4:
            primaryMin = GameItem.getCapacity(8);
            primaryMax = GameItem.getCost(8);
            secondaryMin = GameItem.getTier(8);
            secondaryMax = GameItem.getValue(8);
        	break;
        case 5:
            primaryMin = GameItem.getCapacity(10);
            primaryMax = GameItem.getCost(10);
            secondaryMin = GameItem.getTier(10);
            secondaryMax = GameItem.getValue(10);
        	break;
        case 6:
            primaryMin = GameItem.getCapacity(12);
            primaryMax = GameItem.getCost(12);
            secondaryMin = GameItem.getTier(12);
            secondaryMax = GameItem.getValue(12);
        	break;
        case 7:
            primaryMin = GameItem.getCapacity(2);
            primaryMax = GameItem.getCost(2);
            secondaryMin = GameItem.getTier(2);
            secondaryMax = GameItem.getValue(2);
        	break;
        case 8:
            primaryMin = GameItem.getCapacity(4);
            primaryMax = GameItem.getCost(4);
            secondaryMin = GameItem.getTier(4);
            secondaryMax = GameItem.getValue(4);
        	break;
        case 9:
            primaryMin = GameItem.getCapacity(6);
            primaryMax = GameItem.getCost(6);
            secondaryMin = GameItem.getTier(6);
            secondaryMax = GameItem.getValue(6);
        	break;
        case 10:
            primaryMin = 50;
            primaryMax = 50;
        }
        switch(field){
        case 0:
        	return primaryMin;
        case 1:
        	return primaryMax;
        case 2:
        	return secondaryMin;
        case 3:
        	return secondaryMax;
        default:
        	return -1;
        }
    }

    @Override
    public final String getAnimationName(int stat) {
        // Throws for a stat outside 0 to 3, because nameIds has only four entries.
        return ResourceManager.getText(nameIds[stat]);
    }

    @Override
    public final void onAct() {
        SessionTimer.advanceEnergy(this);
    }

    @Override
    public final void playAnimation(int slot, int kind, int percent, boolean direct) {
        SystemUtils.resetTimer();
        if (percent < 0) {
            percent = 0;
        }

        if (percent > 100) {
            percent = 100;
        }

        // percent has been clamped to 0 to 100, so each gain lies between its min and max.
        int primaryMin = this.getMinigameGain(kind, 0);
        int primaryMax = this.getMinigameGain(kind, 1);
        int secondaryMin = this.getMinigameGain(kind, 2);
        int secondaryMax = this.getMinigameGain(kind, 3);
        // With kind 0 and percent 50, primaryGain is 100 + 100 * 50 / 100 = 150. At full happiness
        // the next line adds 150 * 30 / 100 = 45, which gives 195.
        int primaryGain = primaryMin + (primaryMax - primaryMin) * percent / 100;
        // happiness adds up to 30% to the primary gain
        int boostedGain = primaryGain + primaryGain * 30 * this.getHappiness() / SessionTimer.getMaxHappiness() / 100;
        int secondaryGain = secondaryMin + (secondaryMax - secondaryMin) * percent / 100;
        // A direct gain is added to the currency slot at once and plays a sound. Otherwise it is
        // queued on the overlay as change type 0.
        if (direct) {
            this.world.getCurrencyState().setAmount(slot, boostedGain + this.world.getCurrencyState().getAmount(slot));
            SoundManager.startSound(3);
        } else {
            this.world.getOverlay().queueChange(this, 0, boostedGain, slot);
        }

        // The secondary gain is queued as type 1 on both paths, never applied directly.
        this.world.getOverlay().queueChange(this, 1, secondaryGain, slot);
    }

    @Override
    public final void onTick(long elapsed) {
        // Moving all three stored times back by elapsed makes any later now minus stored time grow
        // by elapsed, as if that time had passed.
        this.setLastUpdate(this.getLastUpdate() - elapsed);
        this.setTimeStamp(this.getTimeStamp() - elapsed);
        this.setLastWakeTime(this.getLastWakeTime() - elapsed);
    }

    @Override
    public final void handleMessage(DataStream stream) {
        // Rewinds so the tag is read from the start. A record without tag 1008 is ignored, so
        // nothing changes.
        stream.setPosition(0);
        if (stream.readInt() == 1008) {
            String name = stream.readString();
            this.setName(name);
            this.baseLevel = stream.readInt();

            // The fields are read in the exact order getAnimator writes them, so the two methods
            // must change together.
            for(int stat = 0; stat < this.statCount; ++stat) {
                this.values[stat] = stream.readInt();
                this.defaults[stat] = stream.readInt();
            }

            // Each value is raised to at least the threshold of its stored level. A stored level
            // of 0 would index -1 in getLevelXp.
            for(int stat = 0; stat < this.statCount; ++stat) {
                if (this.values[stat] < this.getLevelXp(stat, this.defaults[stat])) {
                    this.values[stat] = this.getLevelXp(stat, this.defaults[stat]);
                }
            }

            this.setHappiness(stream.readInt());
            this.setFood(stream.readInt());
            this.setStage(stream.readInt());
            long lastUpdate = stream.readLong();
            this.updateLastEventTime(lastUpdate, true);
            this.setTimeStamp(stream.readLong());
            this.setLastWakeTime(stream.readLong());

            // These best-score arrays are static fields of the screen classes. Loading a record
            // replaces the scores every screen sees.
            int index;
            for(index = 0; index < 3; ++index) {
                CodeBreakScreen.bestScores[index] = stream.readInt();
            }

            for(index = 0; index < 3; ++index) {
                DefenseGame.bestScores[index] = stream.readInt();
            }

            for(index = 0; index < 3; ++index) {
                BoardScreen.bestScores[index] = stream.readInt();
            }

            this.setColorIndex(stream.readInt());
        }
    }

    @Override
    public final boolean canInteract(GameItem item) {
        SystemUtils.resetTimer();
        // Clearing planQueue first leaves only the tasks added here queued. At full energy the
        // item is refused with one task and a tooltip.
        int energy = this.getEnergy();
        FlyingLabel label;
        if (energy >= SessionTimer.getMaxEnergy()) {
            planQueue.clear();
            planQueue.add(new ScriptedTask(8, 0, 1500));
            RoomScreen.getPopupManager().show(new Tooltip(ResourceManager.getText(117), this));
            return false;
        } else {
            planQueue.clear();
            planQueue.add(new ScriptedTask(10, 0, 450));
            Message message = new ScriptedTask(11, 0, 250);
            message.target = item;
            planQueue.add(message);
            // With energy 40 and an item level of -5, food becomes 45, and the label below shows
            // "+5".
            this.setFood(energy - item.getLevel());
            SoundManager.startSound(6);
            if(item.getType() == 27)
            	world.setPaused(true);
            // The icon is 734 by default, 736 for type 56 and 737 for type 57.
            int iconId = 734;
            if(item.getType() == 56){
            	iconId = 736;
            }
            if(item.getType() == 57){
            	iconId = 737;
            }
            label = new FlyingLabel(iconId, "+" + -item.getLevel() + " " + ResourceManager.getText(173), this.world.getCurrencyState(), RoomScreen.hudLeft, RoomScreen.hudTop);
            this.world.getWindowManager().add(label);
            return true;
        }
    }

    @Override
    public final int getThreshold(int stat) {
        // The threshold is the XP of the next level. Because getLevelXp caps the level, a stat at
        // levelCap gets the top level's XP back.
        return this.getLevelXp(stat, this.getDefault(stat) + 1);
    }

    @Override
    public final void setValue(int stat, int value) {
        // Values above the top level's XP are cut to it, so the level loop below ends at levelCap
        // at the latest.
        int cap = this.getLevelXp(stat, this.levelCap);
        if (value > cap) {
            value = cap;
        }

        this.values[stat] = value;

        // A single call can climb several levels, and each pass grants that level's reward.
        while(value >= this.getThreshold(stat) && this.defaults[stat] < this.levelCap) {
            ++this.defaults[stat];
            int level = this.defaults[stat];
            // The reward id comes from column level - 1, so reaching level 3 reads column 2.
            int rewardId = this.lookupTables[stat][level - 1];
            int bonusId;
            // When the item's slot matches the room set's slot for it, bonus item 46 or 47 is
            // granted instead. Its amount is half the sprite height, or half the width when the
            // height is not positive, times levelCost. A height of 30 with cost 4 gives 15 * 4 =
            // 60.
            if (GameItem.getSlot(rewardId) == this.world.getRoomSet().slotOf(rewardId)){
            	int spriteSize = GameItem.getSpriteHeight(rewardId);
                int spriteWidth = GameItem.getSpriteWidth(rewardId);
                int cost;
                int bonusAmount;
                if (spriteSize > 0) {
                    bonusId = 46;
                    spriteSize = spriteSize * 50 / 100;
                    cost = this.levelCost(stat, this.defaults[stat]);
                    bonusAmount = spriteSize * cost;
                } else {
                    bonusId = 47;
                    spriteSize = spriteWidth * 50 / 100;
                    cost = this.levelCost(stat, this.defaults[stat]);
                    bonusAmount = spriteSize * cost;
                }
                
                LocalizedFormat.formatTwo("" + this.defaults[stat], this.getAnimationName(stat));
                this.performAction(bonusId, bonusAmount);
                this.world.onStatLevelUp(stat, this.defaults[stat], bonusId, this, bonusAmount);
            } else {
            	LocalizedFormat.formatTwo("" + this.defaults[stat], this.getAnimationName(stat));
                this.performAction(rewardId, this.levelCost(stat, this.defaults[stat]));
                this.world.onStatLevelUp(stat, this.defaults[stat], rewardId, this, this.levelCost(stat, this.defaults[stat]));
            }
        }

        // The base level follows the sum of all stat values, so it is checked only after the stat
        // levels are updated.
        int total = this.getSize();

        while(total >= this.getLimit() && this.baseLevel < this.levelCap) {
            ++this.baseLevel;
            // Reaching base level 3 grants the item thresholds[2] in the amount weights[2].
            // getLimit then moves on to counters[3].
            int levelReward = this.thresholds[this.baseLevel - 1];
            LocalizedFormat.formatWithString(113, "" + this.baseLevel);
            this.performAction(levelReward, this.weights[this.baseLevel - 1]);
            this.world.onLevelUp(this.baseLevel, levelReward);
            this.world.onLevelReached(this.baseLevel);
            // onMaxLevelReached fires once, on the pass that reaches levelCap, because the loop
            // guard stops further passes.
            if (this.baseLevel == this.levelCap) {
                this.world.onMaxLevelReached();
            }
        }

        this.world.refreshStats();
    }

    @Override
    public final int getAnimLength(int level) {
        // Clamps the level to 0 to levelCap - 1 before reading counters.
        if (level < 0) {
            level = 0;
        }

        if (level >= this.levelCap) {
            level = this.levelCap - 1;
        }

        return this.counters[level];
    }

    @Override
    public final int getLevelXp(int stat, int level) {
        // The level is capped only from above, so it must be at least 1. For example, level 11
        // becomes 10 and reads column 9.
        if (level > this.levelCap) {
            level = this.levelCap;
        }

        return this.planTables[stat][level - 1];
    }

    @Override
    public final void reset() {
        SessionTimer.advanceHappiness(this);
    }

    @Override
    public final void finishAction() {
        SoundManager.startSound(7);
        // Moves baseOffset points from stage to happiness, or shows a tooltip when stage is too
        // low. With baseOffset 5 and stage 12, happiness gains 5 and stage drops to 7.
        int stage = this.getStage();
        if (this.baseOffset > stage) {
            RoomScreen.getPopupManager().show(new Tooltip(ResourceManager.getText(115), this));
        } else {
            this.setHappiness(this.getHappiness() + this.baseOffset);
            this.setStage(stage - this.baseOffset);
            FlyingLabel label = new FlyingLabel(611, "+" + this.baseOffset + " " + ResourceManager.getText(174), this.world.getCurrencyState(), RoomScreen.barX, RoomScreen.barY);
            this.world.getWindowManager().add(label);
        }

    }

    @Override
    public final void onStart() {
        long now = SystemUtils.getTimeMillis();
        int maxStage = this.maxHealth;
        // At or above the maximum stage, no regain is pending, so the wake time just moves to now.
        if (this.getStage() >= maxStage) {
            this.setLastWakeTime(now);
        } else {
            // With an interval of 3000, elapsed 7500 and stage 2 of 10, the stage rises to 4 and
            // the wake time moves forward by 6000. That keeps the remaining 1500 for the next
            // call.
            long elapsed = now - this.getLastWakeTime();
            if (elapsed >= (long)this.updateTargetFromMap()) {
                // regain one stage point per elapsed interval
                while(elapsed >= (long)this.updateTargetFromMap() && this.getStage() < maxStage) {
                    this.setStage(this.getStage() + 1);
                    elapsed -= (long)this.updateTargetFromMap();
                    this.setLastWakeTime(this.getLastWakeTime() + (long)this.updateTargetFromMap());
                }

                // Once the stage is full, the wake time is reset to now and any leftover elapsed
                // time is dropped. With size 0 the interval is 0, so the stage fills to the
                // maximum in one call.
                if (this.getStage() >= maxStage) {
                    this.setLastWakeTime(now);
                }
            }
        }

    }

    @Override
    public final int getValueCount() {
        return this.statCount;
    }

    @Override
    public final int getInitialStage() {
        return this.maxHealth;
    }

    @Override
    public final int getMaxSatiety() {
        return SessionTimer.getMaxHappiness();
    }

    @Override
    public final int getInitialEnergy() {
        return this.baseType;
    }

    @Override
    public final int getMinLevel() {
        // The float math keeps the fraction before scaling. Happiness 37 with a maximum of 50
        // gives 74.
        return (int)((float)this.getHappiness() / (float)SessionTimer.getMaxHappiness() * 100.0F);
    }

    @Override
    public final int getMaxFood() {
        return SessionTimer.getMaxEnergy();
    }

    @Override
    public final int getBaseValue() {
        // Energy as a whole percent of the maximum; 30 of 40 gives 75.
        return (int)((float)this.getEnergy() / (float)SessionTimer.getMaxEnergy() * 100.0F);
    }

    @Override
    public final int getSize() {
        // Sums every stat's value through getValue. setValue and getOffset compare this total
        // against counters.
        int total = 0;

        for(int stat = 0; stat < this.statCount; ++stat) {
            total += this.getValue(stat);
        }

        return total;
    }

    @Override
    public final int getLimit() {
        // The base level is clamped to levelCap - 1 so counters is not indexed past its end. At
        // the cap the limit stays at the last counter.
        int level = this.getBaseLevel();
        if (level >= this.levelCap) {
            level = this.levelCap - 1;
        }

        return this.counters[level];
    }

    @Override
    public final int getOffset() {
        // Returns progress through the current base level as a percent, and 100 at the cap. With
        // counters[1] = 100, counters[2] = 250, base level 2 and total 175, the result is 75 / 150
        // * 100 = 50. At level 0 nothing is subtracted.
        int level = this.getBaseLevel();
        int result;
        if (level >= this.levelCap) {
            result = 100;
        } else {
            result = this.getLimit();
            int previousLevel = level - 1;
            int total = this.getSize();
            if (previousLevel >= 0) {
                result -= this.counters[previousLevel];
                total -= this.counters[previousLevel];
            }

            result = (int)((float)total / (float)result * 100.0F);
        }

        return result;
    }

    @Override
    public final DataStream getAnimator() {
        // Writes the record in the same order that handleMessage reads it. The food read there is
        // written here from getEnergy.
        DataStream stream = new ByteStream();
        stream.writeFixedInt(1008);
        stream.writeString(this.getName());
        stream.writeFixedInt(this.baseLevel);

        for(int stat = 0; stat < this.statCount; ++stat) {
            stream.writeFixedInt(this.values[stat]);
            stream.writeFixedInt(this.defaults[stat]);
        }

        stream.writeFixedInt(this.getHappiness());
        stream.writeFixedInt(this.getEnergy());
        stream.writeFixedInt(this.getStage());
        stream.writeLong(this.getLastUpdate());
        stream.writeLong(this.getTimeStamp());
        stream.writeLong(this.getLastWakeTime());

        int index;
        for(index = 0; index < 3; ++index) {
            stream.writeFixedInt(CodeBreakScreen.bestScores[index]);
        }

        for(index = 0; index < 3; ++index) {
            stream.writeFixedInt(DefenseGame.bestScores[index]);
        }

        for(index = 0; index < 3; ++index) {
            stream.writeFixedInt(BoardScreen.bestScores[index]);
        }

        stream.writeFixedInt(this.colorIndex);
        stream.flip();
        return stream;
    }
}
