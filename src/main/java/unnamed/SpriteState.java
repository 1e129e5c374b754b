/*
 * Mutable record of two RigidBody references, a frame index and offsets, with two Transform2D
 * frames and vector and matrix fields allocated once in the constructor.
 */
package unnamed;

public final class SpriteState {
    public RigidBody sourceNode;
    public RigidBody targetNode;
    public int frameIndex;
    public float offsetX;
    public float offsetY;
    public Manifold controller;
    /**
     * The constructor fills every final field, so none of them is null; controller starts out null
     * and the two bodies are left unset.
     */
    public final Transform2D[] frames;
    public int activeIndex;
    public final Vec2 positions;
    public final Vec2 velocities;
    public final Vec2 colors;
    public final Mat2 startHandles;
    public final Mat2 endHandles;

    public SpriteState() {
        super();
        this.controller = null;
        this.frames = new Transform2D[2];
        int i;
        for(i = 0; i < 2; ++i) {
            this.frames[i] = new Transform2D();
        }

        this.activeIndex = 0;
        this.positions = new Vec2();
        this.velocities = new Vec2();
        this.colors = new Vec2();
        this.startHandles = new Mat2();
        this.endHandles = new Mat2();
    }
}
