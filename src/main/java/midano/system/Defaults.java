/*
 * Exposes the one shared game Task, a MainGame created when the interface initialises.
 */
package midano.system;

import unnamed.MainGame;

public interface Defaults {
    public static final Task game = new MainGame();
}
