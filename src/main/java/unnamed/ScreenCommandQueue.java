package unnamed;

import java.util.ArrayDeque;
import java.util.Stack;

/**
 * The stack of screen ids and the commands that change it. GameScreen applies the commands one by
 * one: the top four bits of a command select push (0x1), pop (0x2) or replace the top (0x3).
 */
public final class ScreenCommandQueue {
    public final Stack<Integer> stack = new Stack<Integer>();
    public final ArrayDeque<Integer> commands = new ArrayDeque<Integer>();
    public final ArrayDeque<Integer> arguments = new ArrayDeque<Integer>();

    public final boolean hasPending() {
        return !this.commands.isEmpty();
    }

    private void add(int command, int argument) {
        this.commands.add(command);
        this.arguments.add(argument);
    }

    public final void push(int id) {
        add(0x10000000, id);
    }

    public final void pop() {
        add(0x20000000, 0);
    }

    public final void replace(int id) {
        add(0x30000000, id);
    }
}
