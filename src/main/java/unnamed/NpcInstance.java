package unnamed;

import midano.system.SystemUtils;

/**
 * The pet's idle lines: a deck of text ids dealt one by one, shuffled and dealt again once all
 * are used. The deck starts empty, and an empty deck has no lines to say.
 */
final class NpcInstance {
    private static int[] deck = new int[0];
    private static int next;

    static boolean hasLines() {
        return deck.length > 0;
    }

    static boolean isExhausted() {
        return next >= deck.length;
    }

    static void rewind() {
        next = 0;
    }

    static void shuffle() {
        for (int i = deck.length - 1; i > 0; i--) {
            int j = SystemUtils.randomInt(i + 1);
            int t = deck[i];
            deck[i] = deck[j];
            deck[j] = t;
        }
    }

    static int nextLine() {
        return deck[next++];
    }
}
