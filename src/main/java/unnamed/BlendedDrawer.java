/*
 * Provides a static steering step that eases a 2D point toward a target with a damped,
 * speed-capped velocity, plus a Renderable that draws a rectangle in a fixed colour and then
 * restores the previous Graphics colour.
 */
package unnamed;

import android.util.FloatMath;

import midano.system.Graphics;

public final class BlendedDrawer implements Renderable {
  private int color;

  public BlendedDrawer(int color) {
    this.color = color;
  }

  public BlendedDrawer() {}

  /**
   * moving and diff are updated in place. Returns the distance before this step, or 0 with nothing
   * changed when moving already equals target.
   */
  public static float steerToward(float[] moving, float[] diff, float[] target, float maxSpeed, float minDist) {
    float[] delta = new float[] { (target[0]-moving[0]), (target[1]-moving[1]) };
    float distSq = delta[0]*delta[0]+delta[1]*delta[1];
    float dist;


    if (distSq == 0) dist = 0;
    else {
      dist = FloatMath.sqrt(distSq);

      float force = 0.2f*dist;
      float ch = 0.04f;
      float decay = 0.96f;

      // Inside minDist the pull weakens and damping grows. For example, dist 10 and minDist 20
      // give amount 0.5, force 1.75, ch 0.28 and decay 0.48.
      if (dist < minDist) {
        float amount = (minDist-dist)/minDist;
        float amountSq = amount*amount;
        force *= 1-0.5f*amountSq;
        ch = amountSq*0.96f+0.04f;
        decay = (1-amount)*0.96f;
      }

      diff[0] = diff[0]*decay+delta[0]/dist*force*ch;
      diff[1] = decay*diff[1]+ch*(force*(delta[1]/dist));

      distSq = diff[0]*diff[0]+diff[1]*diff[1];

      if (distSq > 0) {
        float diffDist = FloatMath.sqrt(distSq);
        float maxAmount = Math.min(maxSpeed, dist);

        // Capping at dist keeps a single step from passing the target.
        if (diffDist > maxAmount) {
          diff[0] *= maxAmount/diffDist;
          diff[1] *= maxAmount/diffDist;
        }

        moving[0] += diff[0];
        moving[1] += diff[1];
      }
    }

    return dist;
  }

  @Override
  public final void draw(int x, int y, int w, int h) {
    int oldColor = Graphics.getColor();

    if ((color & 0xFF000000) == 0) {
      Graphics.setOpaqueColor(color);
    } else {
      Graphics.setArgbColor(color);
    }

    Graphics.drawRect(x, y, w, h);
    Graphics.setArgbColor(oldColor);
  }
}
