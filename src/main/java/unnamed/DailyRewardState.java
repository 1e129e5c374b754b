/*
 * Keeps the player's currency, sound and hint settings, name and timing data, and turns the timing
 * into a daily streak bonus. serialize writes a format tag 1007 and then every field in a fixed
 * order. deserialize reads them back in that same order, so the two must change together. Both
 * also save and restore the three shared ProgressCounters fields. Play time is this session's run
 * since startTime plus elapsedOffset carried over from earlier sessions.
 */
package unnamed;

import midano.system.SystemUtils;

/**
 * Times are millisecond values from SystemUtils.getTimeMillis, as the day constants in computeStreakBonus
 * show.
 */
public final class DailyRewardState {
	private int gold;
	private int coins;
	private boolean soundOn;
	private boolean musicOn;
	private boolean vibrateOn;
	private boolean hintsOn;

	private String playerName;
	private long lastSeenMessageId;
	private long lastRewardTime;
	private boolean tutorialDone;

	private long createdTime;
	private long accountId;
	private long startTime;
	private long elapsedOffset;

	private long lastCheckTime;
	private long lastDayTime;
	private long dayStartTime;
	private int streak;

	public DailyRewardState() {
		this.gold = 5;
		this.coins = 10000;
		this.soundOn = true;
		this.musicOn = true;
		this.vibrateOn = true;
		this.hintsOn = true;

		long now = SystemUtils.getTimeMillis();
		this.createdTime = now;
		this.accountId = 0L;
		this.startTime = now;
		// -1 marks that no reward time and no message id are known yet; lastCheckTime starts far
		// in the past.
		this.lastRewardTime = -1L;

		this.playerName = "";
		this.lastSeenMessageId = -1L;
		this.lastDayTime = this.startTime;
		this.dayStartTime = this.startTime;
		this.streak = 0;
		this.lastCheckTime = -100000000000000L;
		this.tutorialDone = false;
	}

	public final DataStream serialize() {
		DataStream out = new ByteStream();

		out.writeFixedInt(1007);
		out.writeFixedInt(this.gold);
		out.writeFixedInt(this.coins);

		out.writeBoolean(this.soundOn);
		out.writeBoolean(this.musicOn);
		out.writeBoolean(this.vibrateOn);
		out.writeBoolean(this.hintsOn);

		out.writeLong(this.createdTime);
		out.writeLong(this.accountId);
		// Stores total play time, not startTime. On load this value becomes elapsedOffset while
		// startTime keeps its construction time, so the count continues across sessions.
		out.writeLong((SystemUtils.getTimeMillis() - this.startTime) + this.elapsedOffset);

		out.writeFixedInt(ProgressCounters.first);
		out.writeFixedInt(ProgressCounters.second);
		out.writeFixedInt(ProgressCounters.third);

		out.writeLong(this.lastDayTime);
		out.writeLong(this.dayStartTime);
		out.writeFixedInt(this.streak);
		out.writeLong(this.lastRewardTime);

		out.writeString(this.playerName);
		out.writeLong(this.lastSeenMessageId);
		out.writeBoolean(this.tutorialDone);
		out.writeLong(this.lastCheckTime);

		out.flip();
		return out;
	}

	/**
	 * Moves both day marks back by days × 86400000 ms, so the next computeStreakBonus sees that
	 * many extra days gone by.
	 */
	public final void rewindTimes(int days) {
		long offset = days * 86400000L;
		this.dayStartTime -= offset;
		this.lastDayTime -= offset;
	}

	public final void setAccountId(long id) {
		this.accountId = id;
	}

	public final void deserialize(DataStream stream) {
		// Reading restarts at position 0. A tag other than 1007 returns before any field changes.
		stream.setPosition(0);
		int version = stream.readInt();

		if (version != 1007) {
			return;
		}

		this.gold = stream.readInt();
		this.coins = stream.readInt();

		this.soundOn = stream.readBoolean();
		this.musicOn = stream.readBoolean();
		this.vibrateOn = stream.readBoolean();
		this.hintsOn = stream.readBoolean();

		this.createdTime = stream.readLong();
		this.accountId = stream.readLong();
		this.elapsedOffset = stream.readLong();

		ProgressCounters.first = stream.readInt();
		ProgressCounters.second = stream.readInt();
		ProgressCounters.third = stream.readInt();

		this.lastDayTime = stream.readLong();
		this.dayStartTime = stream.readLong();
		this.streak = stream.readInt();
		this.lastRewardTime = stream.readLong();

		this.playerName = stream.readString();
		this.lastSeenMessageId = stream.readLong();
		this.tutorialDone = stream.readBoolean();
		this.lastCheckTime = stream.readLong();
	}

	public final void setPlayerName(String name) {
		this.playerName = name;
	}

	public final void setSoundOn(boolean on) {
		this.soundOn = on;
	}

	/**
	 * Example: dayStartTime 30 h ago and lastDayTime 20 h ago raise the streak and pay 3 + streak.
	 * With lastDayTime 50 h ago the streak becomes 0 and the bonus is 3. Within a day of
	 * dayStartTime the bonus is 0 and only lastDayTime moves, which keeps a later claim inside the
	 * two-day window.
	 */
	public final int computeStreakBonus() {
		long now = SystemUtils.getTimeMillis();
		int bonus = 0;

		// more than a day since the last bonus: the streak goes on if the last visit was within two days
		if (now - this.dayStartTime > 86400000L) {
			if (now - this.lastDayTime < 172800000L) {
				this.streak++;
				// After the sixth kept day the streak wraps to 1, so a kept streak pays 4 to 8.
				if (this.streak > 5) {
					this.streak = 1;
				}
			} else {
				this.streak = 0;
			}

			this.lastDayTime = now;
			this.dayStartTime = now;
			bonus = 3 + this.streak;
		} else {
			this.lastDayTime = now;
		}

		return bonus;
	}

	public final void setGold(int gold) {
		this.gold = gold;
	}

	public final void setLastRewardTime(long d) {
		this.lastRewardTime = d;
	}

	public final void setMusicOn(boolean on) {
		this.musicOn = on;
	}

	public final int getGold() {
		return this.gold;
	}

	public final void setVibrateOn(boolean on) {
		this.vibrateOn = on;
	}

	public final void setCoins(int coins) {
		this.coins = coins;
	}

	/**
	 * Writes lastSeenMessageId, the same field setLastSeenMessageId writes and getLastRewardClaim
	 * reads.
	 */
	public final void setLastRewardClaim(long d) {
		this.lastSeenMessageId = d;
	}

	public final int getCoins() {
		return this.coins;
	}

	public final void setLastCheckTime(long d) {
		this.lastCheckTime = d;
	}

	public final void setHintsOn(boolean on) {
		this.hintsOn = on;
	}

	public final boolean isSoundOn() {
		return this.soundOn;
	}

	public final boolean isMusicOn() {
		return this.musicOn;
	}

	public final boolean isVibrateOn() {
		return this.vibrateOn;
	}

	public final boolean isHintsOn() {
		return this.hintsOn;
	}

	public final long getAccountId() {
		return this.accountId;
	}

	public final long getCreatedTime() {
		return this.createdTime;
	}

	public final long getElapsedOffset() {
		return this.elapsedOffset;
	}

	/**
	 * startTime is set only in the constructor; deserialize does not change it.
	 */
	public final long getStartTime() {
		return this.startTime;
	}

	public final long getLastRewardTime() {
		return this.lastRewardTime;
	}

	public final String getPlayerName() {
		return this.playerName;
	}

	public final long getLastRewardClaim() {
		return this.lastSeenMessageId;
	}

	public final long getLastCheckTime() {
		return this.lastCheckTime;
	}

	public final void markTutorialDone() {
		this.tutorialDone = true;
	}

	public final boolean isTutorialDone() {
		return this.tutorialDone;
	}

	/**
	 * getBalance and setBalance use coins, the same field as getCoins and setCoins.
	 */
	public final int getBalance() {
		return this.coins;
	}

	public final void setBalance(int balance) {
		this.coins = balance;
	}

	public final long getLastSeenMessageId() {
		return this.lastSeenMessageId;
	}

	public final void setLastSeenMessageId(long id) {
		this.lastSeenMessageId = id;
	}

	/**
	 * Play time over all sessions, as serialize stores it.
	 */
	public final long getTotalTime() {
		return (SystemUtils.getTimeMillis() - this.startTime) + this.elapsedOffset;
	}
}
