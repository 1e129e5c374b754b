/*
 * Keeps a list of spark particles. spawnEffect plays a sound by kind and splits a requested count
 * into equal groups placed on an arc around the origin in pixel space, plus one leftover group at
 * the origin. Other methods prune expired particles, test whether any particle matches a point and
 * distance, and shift all particles by a fixed camera offset.
 */
package unnamed;

import android.util.FloatMath;

import midano.system.SystemBase;

public final class SparkEffect {
  private ObjectList particles;
  private RoomScreen emitter;

  public SparkEffect(RoomScreen emitter) {
    particles = new ObjectList();
    particles.clear();
    this.emitter =  emitter;
  }

  public SparkEffect() {}

  public final void removeDead() {
    // Decrementing i after remove re-checks the element that shifted into slot i.
    for ( int i=0; i<particles.size(); i++) {
      if (((SparkParticle)particles.get(i)).isExpired()) {
        particles.remove(i);
        i--;
      }
    }
  }

  public final void spawnEffect(float x, float y, int kind, int particleCount, int time) {
    if (particleCount == 0) return;

    // For example, 25 particles give perBatch 2, batchCount 12 and individual 1: twelve groups of
    // two go on the arc and one group of one sits at the origin. Counts below 10 give perBatch 1.
    int perBatch = particleCount/10;
    if (perBatch == 0) perBatch = 1;
    int batchCount = particleCount/perBatch;
    int individual = particleCount-batchCount*perBatch;

    if (particleCount > 0 && kind == 0)
      SoundManager.startSound(3);

    if (particleCount > 0 && kind == 1)
      SoundManager.startSound(4);

    if (particleCount > 0 && kind == 2)
      SoundManager.startSound(5);

    if ((batchCount*perBatch) > particleCount) batchCount = 0;
    else particleCount = individual;

    int ox = Viewport.pixelXFromWorld(x);
    int oy = Viewport.pixelYFromWorld(y);

    for (int batch = 0; batch < batchCount; batch++) {
      // Angles spread across 1.7π centred on zero, offset by a fixed angle. Each group sits 29 to
      // just under 37 pixels from the origin.
      float angle = (batch-(batchCount/2.0f))*3.1415927f*1.7f/batchCount;
      int offsetX = (int)(ox+FloatMath.cos(1.8849558f+angle)*(29+SystemBase.random.nextFloat()*8));
      int offsetY = (int)(FloatMath.sin(angle+1.8849558f)*(29+SystemBase.random.nextFloat()*8)+oy);
      particles.add(new SparkParticle(kind, perBatch, time, ox, oy, offsetX, offsetY, emitter));
    }

    if (particleCount > 0) {
      particles.add(new SparkParticle(kind, particleCount, time, ox, oy, ox, oy, emitter));
    }
  }


  public final void queueChange(Pet spawnNode, int kind, int distance, int time) {
    spawnEffect(spawnNode.body.getPosition().xComponent, spawnNode.body.getPosition().yComponent, kind, distance, time);
  }


  public final boolean hasParticleAt(final int x, final int y, final int distance) {
    boolean hasParticle = false;

    for ( int i=0; i<particles.size(); i++) {
      if (((SparkParticle)particles.get(i)).matches(x, y, distance)) {
        hasParticle = true;
        break;
      }
    }

    return hasParticle;
  }

  public final void shiftParticles() {
    for ( int i=0; i<particles.size(); i++) {
      ((SparkParticle)particles.get(i)).moveBy(
        RoomScreen.camera.toScreenX(-8.0f),
        RoomScreen.camera.toScreenY(-16.0f));
    }
  }

}
