/*
 * Per-pointer data sits in five static arrays of 11 slots, so init must run before update,
 * isActive or getState. update clears the state, then either re-anchors at the touch while
 * TouchTracker.isPressed holds, or lets anchorA trail the touch at exactly 12 units with anchorB
 * at the touch. State 1 marks the first such pull after a re-anchor. State 2 can occur only after
 * that pull, when the touch's projection on the anchorA-to-anchorB line changes sign.
 */
package unnamed;

/**
 * Drag gestures of each pointer, read from TouchTracker: a drag away from the press, and a drag
 * that turns back across its own line.
 */
public final class DragGesture {
    private static Vec2[] anchorsA;
    private static Vec2[] anchorsB;
    private static float[] lambdas;
    private static boolean[] valid;
    private static int[] states;

    private static Vec2 tmpDelta = new Vec2();

    static {
        new Vec2();
    }

    private static Vec2 tmpA = new Vec2();
    private static Vec2 tmpB = new Vec2();
    private static Vec2 tmpC = new Vec2();

    public static void init() {
        anchorsA = new Vec2[11];
        anchorsB = new Vec2[11];
        lambdas = new float[11];
        valid = new boolean[11];
        states = new int[11];

        for (int i = 0; i < 11; ++ i) {
            anchorsA[i] = new Vec2();
            anchorsB[i] = new Vec2();
        }
    }

    public static boolean isActive(int pointer) {
        return states[pointer] != 0;
    }

    public static int getState(int pointer) {
        return states[pointer];
    }

    public static void update(int pointer) {
        states[pointer] = 0;

        if (TouchTracker.isPressed(pointer)) {
            anchorsA[pointer].set(TouchTracker.getX(pointer), TouchTracker.getY(pointer));
            valid[pointer] = true;
        } else {
            tmpDelta.set(TouchTracker.getX(pointer), TouchTracker.getY(pointer));

            if (!valid[pointer]) {
                tmpA.copyFrom(anchorsB[pointer]);
                tmpA.subtract(anchorsA[pointer]);

                tmpB.set(tmpA.yComponent, -tmpA.xComponent);

                tmpC.set(TouchTracker.getX(pointer), TouchTracker.getY(pointer));
                tmpC.subtract(anchorsA[pointer]);

                Vec2 p1 = tmpA;
                Vec2 d1 = tmpB;
                Vec2 p2 = tmpC;

                // length of p2 projected onto the direction of p1
                float denominator = p1.yComponent * d1.xComponent - p1.xComponent * d1.yComponent;
                float lambdaNew;

                if (denominator == 0f) {
                    lambdaNew = 0f;
                } else {
                    lambdaNew = p1.length() * (-(d1.yComponent * p2.xComponent -
                            d1.xComponent * p2.yComponent) / denominator);
                }

                // Projections within 2 units are ignored and leave the stored value. The stored
                // value starts at 0, so no sign change is seen until a pull sets it to 12.
                if (Math.abs(lambdaNew) > 2f) {
                    if (lambdas[pointer] * lambdaNew < 0f) {
                        // the projection changed sign
                        states[pointer] = 2;
                    }
                    lambdas[pointer] = lambdaNew;
                }
            }

            float distance = tmpDelta.distance(anchorsA[pointer]);

            // Example: anchorA (0,0) and touch (20,0) give distance 20, and anchorA becomes ((0,0)
            // - (20,0)) / 20 * 12 + (20,0) = (8,0), 12 units behind the touch.
            if (distance > 12f) {
                anchorsB[pointer].copyFrom(tmpDelta);

                // a' = b - l * (b - a) / |b - a|
                anchorsA[pointer].subtract(tmpDelta);
                anchorsA[pointer].divideBy(distance);
                anchorsA[pointer].scale(12f);
                anchorsA[pointer].add(tmpDelta);

                lambdas[pointer] = 12f;

                if (valid[pointer]) {
                    states[pointer] = 1;
                    valid[pointer] = false;
                }
            }
        }
    }
}
