/*
 * Constructing it only builds a Vec2 and discards the result.
 */
package unnamed;

final class EngineBootstrap {
    EngineBootstrap() {
        new Vec2();
    }
}
