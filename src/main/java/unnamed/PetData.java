/*
 * Holds one pet's stats, filled from a JSON object by load and read through getters and the
 * PetState and SenderInfo interfaces. Until load runs, the fields keep their Java defaults of zero
 * and null. The SenderInfo methods reuse pet fields: petId becomes the message id, level the
 * sender id, and the pet name the sender name. lastUpdate only moves forward through
 * setLastUpdate, while timeStamp accepts any value.
 */
package unnamed;

import midano.system.SystemUtils;

public final class PetData implements PetState, SenderInfo {

    private String petName;
    private int petId;
    private String ownerName;
    private int level;
    private int energy;
    private int happiness;
    private int color;
    private long lastUpdate;
    private long timeStamp;
    private int socialLevel;
    private int socialXp;
    private int agilityLevel;
    private int agilityXp;
    private int intelligenceLevel;
    private int intelligenceXp;
    private int artisticLevel;
    private int artisticXp;

    @Override
    public final void addEnergy() {
        // Increments by one with no upper bound check.
        ++energy;
    }

    public final int getAgilityLevel() {
        return agilityLevel;
    }

    public final int getAgilityXp() {
        return agilityXp;
    }

    public final int getArtisticLevel() {
        return artisticLevel;
    }

    public final int getArtisticXp() {
        return artisticXp;
    }

    public final int getColor() {
        return color;
    }

    @Override
    public final int getEnergy() {
        return energy;
    }

    public final int getEnergyPercent() {
        // Dividing by 100 and multiplying by 100 cancel out, so the result is energy up to float
        // rounding, truncated by the cast.
        return (int) (((energy / 100f) * 100));
    }

    @Override
    public final int getHappiness() {
        return happiness;
    }

    public final int getHappinessPercent() {
        return (int) (((happiness / 100f) * 100));
    }

    public final int getIntelligenceLevel() {
        return intelligenceLevel;
    }

    public final int getIntelligenceXp() {
        return intelligenceXp;
    }

    @Override
    public final long getLastUpdate() {
        return lastUpdate;
    }

    @Override
    public final long getMessageId() {
        // petId is widened to long.
        return petId;
    }

    public final String getOwnerName() {
        return ownerName;
    }

    public final int getPetId() {
        return petId;
    }

    public final String getPetName() {
        return petName;
    }

    @Override
    public final int getSenderId() {
        // The sender id is taken from the pet's level.
        return level;
    }

    @Override
    public final int getSenderLevel() {
        // Adds a fixed offset of 818 to color; for example, color 3 gives 821.
        return color + 818;
    }

    @Override
    public final String getSenderName() {
        return petName;
    }

    public final int getSocialLevel() {
        return socialLevel;
    }

    public final int getSocialXp() {
        return socialXp;
    }

    @Override
    public final long getTimeStamp() {
        return timeStamp;
    }

    public final void load(JsonObject jsobject) {
        jsobject.getInt("owner_uid");
        this.ownerName = jsobject.getString("owner_name");
        this.petId = jsobject.getInt("petid");
        this.petName = jsobject.getString("petname");
        // A missing name becomes an empty string, so after load getPetName and getSenderName
        // return a non-null value.
        if (this.petName == null) {
            this.petName = "";
        }
        jsobject.getInt("memorygame");
        jsobject.getInt("collectgame");
        jsobject.getInt("drumgame");
        this.energy = jsobject.getInt("energy");
        this.happiness = jsobject.getInt("happiness");
        jsobject.getInt("experience");
        this.level = jsobject.getInt("level");
        this.color = jsobject.getInt("color");
        this.artisticLevel = jsobject.getInt("artistic_level");
        this.artisticXp = jsobject.getInt("artistic_xp");
        this.agilityLevel = jsobject.getInt("agility_level");
        this.agilityXp = jsobject.getInt("agility_xp");
        this.intelligenceLevel = jsobject.getInt("intelligence_level");
        this.intelligenceXp = jsobject.getInt("intelligence_xp");
        this.socialLevel = jsobject.getInt("social_level");
        this.socialXp = jsobject.getInt("social_xp");
        // Seconds to milliseconds, computed as long
        long sinceUpdate = jsobject.getInt("time_since_last_update");
        // Multiplying in long avoids int overflow for large second counts; for example, 90 seconds
        // becomes 90000 ms.
        sinceUpdate *= 1000;
        // Backdates the last update from the current time by the elapsed interval.
        this.lastUpdate = SystemUtils.currentTime() - sinceUpdate;
        // This reads the clock separately, so timeStamp can differ slightly from lastUpdate.
        this.timeStamp = SystemUtils.currentTime() - sinceUpdate;
        SystemUtils.currentTime();
        jsobject.getInt("time_since_visit");
    }

    @Override
    public final void setHappiness(int happiness) {
        this.happiness = happiness;
    }

    @Override
    public final void setLastUpdate(long l) {
        // Equal or later values are stored and earlier ones are ignored; with lastUpdate 5000,
        // 4000 is dropped and 6000 is kept.
        if (l >= lastUpdate) {
            this.lastUpdate = l;
        }
    }

    @Override
    public final void setTimeStamp(long l) {
        // Unlike setLastUpdate, this overwrites unconditionally and can move the time backwards.
        timeStamp = l;
    }
}
