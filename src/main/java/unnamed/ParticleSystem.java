package unnamed;

import midano.system.Graphics;
import midano.system.SystemUtils;

/**
 * Short-lived images over the minigames: a sparkle where a cell was collected, a burst of them on
 * a quick second hit, and sparks on the drum lanes at a high multiplier. Each particle drifts,
 * slows down and fades out over its life; update is one 20 ms step.
 */
public final class ParticleSystem {
    private static final int LIFE = 600;
    /** The drum's spark bitmap, the one id between its tower and enemy images. */
    private static final int SPARK_IMAGE = 1121;
    /** One int[] a particle: x, y, vx, vy (1/16 px, per step), image, age in ms. */
    private ObjectList particles = new ObjectList();

    private void add(int x, int y, int vx, int vy, int imageId) {
        particles.add(new int[]{x << 4, y << 4, vx, vy, imageId, 0});
    }

    /** One sparkle that rises from (x, y). */
    public final void spawn(int x, int y, int imageId) {
        add(x, y, 0, -24, imageId);
    }

    /** Eight sparkles thrown out in a ring from (x, y). */
    public final void spawnBurst(int x, int y) {
        for (int i = 0; i < 8; i++) {
            double angle = i * Math.PI / 4;
            add(x, y, (int) (Math.cos(angle) * 48), (int) (Math.sin(angle) * 48), 1109 + i % 5);
        }
    }

    /** One spark thrown upwards from (x, y) with a little random sideways speed. */
    public final void emit(int x, int y) {
        add(x, y, SystemUtils.randomInt(33) - 16, -16 - SystemUtils.randomInt(32), SPARK_IMAGE);
    }

    public final void update() {
        for (int i = 0; i < particles.size(); i++) {
            int[] p = (int[]) particles.get(i);
            p[0] += p[2];
            p[1] += p[3];
            p[2] = p[2] * 9 / 10;
            p[3] = p[3] * 9 / 10;
            p[5] += 20;
            if (p[5] >= LIFE) {
                particles.remove(i);
                i--;
            }
        }
    }

    /** Each image is centred on its particle; the last third of the life fades it out. */
    public final void draw() {
        for (int i = 0; i < particles.size(); i++) {
            int[] p = (int[]) particles.get(i);
            Graphics.setArgbColor(-1);
            Graphics.setAlpha(MathUtil.min(255, (LIFE - p[5]) * 255 * 3 / LIFE));
            Graphics.drawImage(p[4], (p[0] >> 4) - Graphics.getBitmapWidth(p[4]) / 2,
                    (p[1] >> 4) - Graphics.getBitmapHeight(p[4]) / 2);
        }
        Graphics.setArgbColor(-1);
    }
}
