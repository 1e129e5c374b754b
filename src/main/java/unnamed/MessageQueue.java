package unnamed;

/**
 * Runs messages one after another, one update per 20 ms frame. elapsed counts the ms since the
 * current message began, or, while empty, since the last one ended.
 */
public final class MessageQueue {
    private Object client;
    private ObjectList messages = new ObjectList();
    private boolean started;
    private boolean resumed;
    public int elapsed;

    public MessageQueue(RoomScreen client) {
        this.client = client;
    }

    public final void add(Message message) {
        this.messages.add(message);
    }

    /**
     * Puts the message in front. The current one is ended as interrupted and begins again,
     * resumed, once the new one is done.
     */
    public final void push(Message message) {
        if (this.started && this.messages.size() > 0) {
            ((Message) this.messages.get(0)).end(this.client, true);
            this.resumed = true;
        }
        this.started = false;
        this.messages.insert(0, message);
    }

    /**
     * Ends the current message as interrupted and drops every message.
     */
    public final void clear() {
        Message current = current();
        boolean wasStarted = this.started;
        reset();
        if (current != null && wasStarted) {
            current.end(this.client, true);
        }
    }

    public final void interrupt() {
        clear();
    }

    /**
     * Drops every message without calling their end.
     */
    public final void reset() {
        this.messages.clear();
        this.started = false;
        this.resumed = false;
    }

    public final boolean isCurrent(int type) {
        return this.messages.size() > 0 && ((Message) this.messages.get(0)).type == type;
    }

    /**
     * Ends the current message as done, and the next one begins on the next update.
     */
    public final void finishCurrent() {
        if (this.messages.size() > 0) {
            Message current = (Message) this.messages.take(0);
            boolean wasStarted = this.started;
            this.started = false;
            this.resumed = false;
            this.elapsed = 0;
            if (wasStarted) {
                current.end(this.client, false);
            }
        }
    }

    public final void update() {
        if (this.messages.size() == 0) {
            this.elapsed += 20;
            return;
        }
        Message current = (Message) this.messages.get(0);
        if (!this.started) {
            this.started = true;
            this.elapsed = 0;
            boolean wasResumed = this.resumed;
            this.resumed = false;
            current.begin(this.client, wasResumed);
            if (current() != current) {
                return;
            }
        }
        this.elapsed += 20;
        boolean done = current.update(this.client);
        // update may have finished or dropped the message itself.
        if (current() != current) {
            return;
        }
        if (done || (current.duration >= 0 && this.elapsed >= current.duration)) {
            finishCurrent();
        }
    }

    public final boolean isEmpty() {
        return this.messages.size() == 0;
    }

    /**
     * True when empty or when the current message's priority is at most the given one.
     */
    public final boolean canAccept(int priority) {
        return this.messages.size() == 0 || ((Message) this.messages.get(0)).priority <= priority;
    }

    public final Message current() {
        return this.messages.size() > 0 ? (Message) this.messages.get(0) : null;
    }

    public final Message peek() {
        return current();
    }
}
