package unnamed;

/**
 * One step in a MessageQueue: type says what it does, priority which steps may cut in (see
 * MessageQueue.canAccept) and duration its length in ms (-1 runs until update returns true).
 */
public abstract class Message {
    public int type;
    public int priority;
    public int duration;
    public Object target;
    public int[] intArgs;
    public float[] floatArgs;

    public Message(int type, int priority, int duration) {
        this.type = type;
        this.priority = priority;
        this.duration = duration;
    }

    /**
     * Called once a frame while current; true finishes the message early.
     */
    public boolean update(Object client) {
        return false;
    }

    /**
     * Called when the message becomes current; resumed is true when it comes back after a pushed
     * message interrupted it.
     */
    public void begin(Object client, boolean resumed) {
    }

    /**
     * Called when the message is done or dropped; interrupted is true when it did not run out.
     */
    public void end(Object client, boolean interrupted) {
    }
}
