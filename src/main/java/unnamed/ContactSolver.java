package unnamed;

/**
 * Solves contact constraints between body pairs. prepare fills one state per contact, then
 * warmStart, solveVelocities and solvePositions work on the first count states. The scratch
 * vectors are shared by all methods, so calls on one instance must not overlap.
 */
public final class ContactSolver {
  private final JointSolver jointSolver;
  private final Vec2 tA, tB, tC, tD, tE, tF, tG, tH, tI, tJ, tK, tL, tM;
  public int count;
  public SpriteState[] contacts;
  private final PointSolver contactPointSolver;
  private final Vec2 relA;
  private final Vec2 relB;

  public ContactSolver() {
    jointSolver = new JointSolver();

    tA = new Vec2();
    tB = new Vec2();
    tC = new Vec2();
    tD = new Vec2();
    tE = new Vec2();
    tF = new Vec2();
    tG = new Vec2();
    tH = new Vec2();
    tI = new Vec2();
    tJ = new Vec2();
    tK = new Vec2();
    tL = new Vec2();
    tM = new Vec2();

    contacts = new SpriteState[256];

    for (int i = 0; i < contacts.length; i++)
      contacts[i] = new SpriteState();

    contactPointSolver = new PointSolver();

    relA = new Vec2();
    relB = new Vec2();
  }

  /// Applies the impulses accumulated in the previous step to the bodies.
  public final void warmStart() {
    // Warm start.
    for (int i = 0; i < count; ++i) {
      SpriteState c = contacts[i];

      RigidBody bodyA = c.sourceNode;
      RigidBody bodyB = c.targetNode;
      Vec2 vA = bodyA.linearVelocity;
      Vec2 vB = bodyB.linearVelocity;

      float mA = bodyA.invMass, iA = bodyA.invInertia;
      float mB = bodyB.invMass, iB = bodyB.invInertia;

      Vec2 normal = c.colors;
      Vec2 tangent = tA;
      tangent.setPerpendicular(normal);

      // frames[j].left holds the accumulated normal impulse and top the tangent impulse. Their sum
      // along normal and tangent goes to B and, negated, to A.
      for (int j = 0; j < c.activeIndex; ++j) {
        Transform2D cp = c.frames[j];
        float tx = cp.left * normal.xComponent + cp.top * tangent.xComponent;
        float ty = cp.left * normal.yComponent + cp.top * tangent.yComponent;

        // normals is the contact point relative to A's centre and indices the point relative to
        // B's. The cross term turns the impulse into a change of spin.
        bodyA.angularVelocity -= (cp.normals.xComponent * ty - cp.normals.yComponent * tx) * iA;
        vA.xComponent -= tx * mA;
        vA.yComponent -= ty * mA;

        bodyB.angularVelocity += (cp.indices.xComponent * ty - cp.indices.yComponent * tx) * iB;
        vB.xComponent += tx * mB;
        vB.yComponent += ty * mB;
      }
    }
  }

  /// @param externalImpulseScale factor applied to the impulses stored in the manifolds
  public final void prepare(Contact[] contacts, int count, float externalImpulseScale) {
    this.count = count;
    // Allocate more contacts if necessary
    if (this.contacts.length <= count) {
      SpriteState[] copy = new SpriteState[this.count * 2];

      for (int i = 0; i < copy.length; i++) {
        if (i < this.contacts.length) {
          copy[i] = this.contacts[i];
        } else {
          copy[i] = new SpriteState();
        }
      }

      this.contacts = copy;
    }

    // Initialize velocity constraints.
    for (int i = 0; i < this.count; ++i) {
      Contact contact = contacts[i];

      ContactNode fixtureA = contact.fixtureA;
      ContactNode fixtureB = contact.fixtureB;
      CollisionShape shapeA = fixtureA.shape;
      CollisionShape shapeB = fixtureB.shape;
      float radiusA = shapeA.radius;
      float radiusB = shapeB.radius;
      RigidBody bodyA = fixtureA.body;
      RigidBody bodyB = fixtureB.body;
      Manifold manifold = contact.getManifold();

      float friction = PhysicsConstants.geometricMean(fixtureA.friction, fixtureB.friction);
      float restitution = PhysicsConstants.product(fixtureA.restitution, fixtureB.restitution);

      Vec2 vA = bodyA.linearVelocity;
      Vec2 vB = bodyB.linearVelocity;
      float wA = bodyA.angularVelocity;
      float wB = bodyB.angularVelocity;

      // jointSolver turns the manifold into a world normal (direction) and world points (outputs),
      // which are used below.
      jointSolver.solve(manifold, bodyA.transform, radiusA, bodyB.transform, radiusB);

      SpriteState cc = this.contacts[i];
      cc.sourceNode = bodyA;
      cc.targetNode = bodyB;
      cc.controller = manifold;
      cc.colors.xComponent = jointSolver.direction.xComponent;
      cc.colors.yComponent = jointSolver.direction.yComponent;
      cc.activeIndex = manifold.pointCount;
      cc.offsetY = friction;
      cc.positions.xComponent = manifold.localNormal.xComponent;
      cc.positions.yComponent = manifold.localNormal.yComponent;
      cc.velocities.xComponent = manifold.localPoint.xComponent;
      cc.velocities.yComponent = manifold.localPoint.yComponent;
      cc.offsetX = radiusA + radiusB;
      cc.frameIndex = manifold.type;

      for (int j = 0; j < cc.activeIndex; ++j) {
        ManifoldPoint cp = manifold.points[j];
        Transform2D ccp = cc.frames[j];

        // Stored impulses are scaled for warm starting: a scale of 0 discards them, and 1 keeps
        // them unchanged.
        ccp.left = cp.normalImpulse * externalImpulseScale;
        ccp.top = cp.tangentImpulse * externalImpulseScale;
        ccp.vertices.xComponent = cp.localPoint.xComponent;
        ccp.vertices.yComponent = cp.localPoint.yComponent;

        ccp.normals.xComponent = jointSolver.outputs[j].xComponent - bodyA.motion.sweepCenter.xComponent;
        ccp.normals.yComponent = jointSolver.outputs[j].yComponent - bodyA.motion.sweepCenter.yComponent;
        ccp.indices.xComponent = jointSolver.outputs[j].xComponent - bodyB.motion.sweepCenter.xComponent;
        ccp.indices.yComponent = jointSolver.outputs[j].yComponent - bodyB.motion.sweepCenter.yComponent;

        float rnA = ccp.normals.xComponent * cc.colors.yComponent - ccp.normals.yComponent * cc.colors.xComponent;
        float rnB = ccp.indices.xComponent * cc.colors.yComponent - ccp.indices.yComponent * cc.colors.xComponent;

        // Effective mass along the normal is both inverse masses plus each inverse inertia times
        // its squared lever arm. right keeps the inverse.
        float kNormal = rnA * rnA * bodyA.invInertia + (bodyA.invMass + bodyB.invMass) + rnB * rnB * bodyB.invInertia;

        ccp.right = 1.0f / kNormal;

        // Tangent is the normal rotated clockwise.
        tA.xComponent = 1.0f * cc.colors.yComponent;
        tA.yComponent = -1.0f * cc.colors.xComponent;
        Vec2 tangent = tA;

        float rtA = ccp.normals.xComponent * tangent.yComponent - ccp.normals.yComponent * tangent.xComponent;
        float rtB = ccp.indices.xComponent * tangent.yComponent - ccp.indices.yComponent * tangent.xComponent;

        float kTangent = rtA * rtA * bodyA.invInertia + (bodyA.invMass + bodyB.invMass) + rtB * rtB * bodyB.invInertia;

        ccp.bottom = 1.0f / kTangent;

        // Setup a velocity bias for restitution.
        ccp.scale = 0.0f;
        tC.xComponent = -wA * ccp.normals.yComponent;
        tC.yComponent = ccp.normals.xComponent * wA;
        tB.xComponent = -wB * ccp.indices.yComponent + vB.xComponent - vA.xComponent - tC.xComponent;
        tB.yComponent = ccp.indices.xComponent * wB + vB.yComponent - vA.yComponent - tC.yComponent;
        Vec2 tmp2 = cc.colors;
        float vRel = tmp2.xComponent * tB.xComponent + tmp2.yComponent * tB.yComponent;
        // Only approach speeds beyond 1 along the normal get a restitution bias. Slower contacts
        // keep a bias of 0 and do not bounce.
        if (vRel < -1) {
          ccp.scale = -restitution * vRel;
        }
      }

      // If we have two points, then prepare the block solver.
      if (cc.activeIndex == 2) {
        Transform2D cp1 = cc.frames[0];
        Transform2D cp2 = cc.frames[1];

        float mA = bodyA.invMass, iA = bodyA.invInertia;
        float mB = bodyB.invMass, iB = bodyB.invInertia;
        float rn1A = Vec2.cross(cp1.normals, cc.colors);
        float rn1B = Vec2.cross(cp1.indices, cc.colors);
        float rn2A = Vec2.cross(cp2.normals, cc.colors);
        float rn2B = Vec2.cross(cp2.indices, cc.colors);

        // K = [(1/m1 + 1/m2) * eye(2) - skew(r1A) * invI1 * skew(r1A) - skew(r1B) *
        // invI2 * skew(r1B)]
        float k11 = mA + mB + iA * rn1A * rn1A + iB * rn1B * rn1B;
        float k22 = mA + mB + iA * rn2A * rn2A + iB * rn2B * rn2B;
        float k12 = mA + mB + iA * rn1A * rn2A + iB * rn1B * rn2B;

        final float k_maxConditionNumber = 100.0f;
        // Keeps the two-point block only when k11 squared is under 100 times det(K), which bounds
        // the condition number. Otherwise only the first point is solved.
        if (k11 * k11 < k_maxConditionNumber * (k11 * k22 - k12 * k12)) {
          // K is safe to invert.
          cc.endHandles.col1.xComponent = k11;
          cc.endHandles.col1.yComponent = k12;
          cc.endHandles.col2.xComponent = k12;
          cc.endHandles.col2.yComponent = k22;
          // startHandles becomes the inverse of K (endHandles) and is used by case 1 of the block
          // solver.
          cc.startHandles.col1.xComponent = cc.endHandles.col1.xComponent;
          cc.startHandles.col1.yComponent = cc.endHandles.col1.yComponent;
          cc.startHandles.col2.xComponent = cc.endHandles.col2.xComponent;
          cc.startHandles.col2.yComponent = cc.endHandles.col2.yComponent;
          cc.startHandles.invert();
        } else {
          cc.activeIndex = 1;
        }
      }
    }
  }

  public final void solveVelocities() {
    for (int i = 0; i < count; ++i) {
      SpriteState c = contacts[i];

      RigidBody bodyA = c.sourceNode;
      RigidBody bodyB = c.targetNode;
      float wA = bodyA.angularVelocity;
      float wB = bodyB.angularVelocity;
      Vec2 vA = bodyA.linearVelocity;
      Vec2 vB = bodyB.linearVelocity;

      float mA = bodyA.invMass, iA = bodyA.invInertia;
      float mB = bodyB.invMass, iB = bodyB.invInertia;

      Vec2 normal = c.colors;
      tA.xComponent = 1.0f * normal.yComponent;
      tA.yComponent = -1.0f * normal.xComponent;
      Vec2 tangent = tA;
      // Friction is solved before the normal constraint, so its limit uses the normal impulse
      // accumulated so far.
      float friction = c.offsetY;

      // Solve tangent constraints
      for (int j = 0; j < c.activeIndex; ++j) {
        Transform2D cp = c.frames[j];

        // dv = vB + Cross(wB, rB) - vA - Cross(wA, rA)
        tE.xComponent = -wB * cp.indices.yComponent + vB.xComponent - vA.xComponent + cp.normals.yComponent * wA;
        tE.yComponent = cp.indices.xComponent * wB + vB.yComponent - vA.yComponent - cp.normals.xComponent * wA;
        float vt = tE.xComponent * tangent.xComponent + tE.yComponent * tangent.yComponent;
        float lambda = -vt * cp.bottom;

        // Clamp the accumulated force
        float maxFriction = friction * cp.left;
        float newImpulse = TextRenderer.clamp(cp.top + lambda, -maxFriction, maxFriction);
        // The accumulated tangent impulse stays within plus or minus friction times the normal
        // impulse, and only the change is applied. E.g. friction 0.5, normal impulse 4, old
        // tangent 1.5 and lambda 1 clamp to 2, so 0.5 is applied.
        lambda = newImpulse - cp.top;

        // Apply contact impulse
        float px = tangent.xComponent * lambda;
        float py = lambda * tangent.yComponent;

        vA.xComponent -= px * mA;
        vA.yComponent -= py * mA;
        wA -= iA * (cp.normals.xComponent * py - cp.normals.yComponent * px);

        vB.xComponent += px * mB;
        vB.yComponent += py * mB;
        wB += iB * (py * cp.indices.xComponent - px * cp.indices.yComponent);

        cp.top = newImpulse;
      }

      // Solve normal constraints
      if (c.activeIndex == 1) {
        Transform2D cp = c.frames[0];

        // Relative velocity at contact
        tE.xComponent = -wB * cp.indices.yComponent + vB.xComponent - vA.xComponent + cp.normals.yComponent * wA;
        tE.yComponent = cp.indices.xComponent * wB + vB.yComponent - vA.yComponent - cp.normals.xComponent * wA;

        // Compute normal impulse
        float vn = tE.xComponent * c.colors.xComponent + tE.yComponent * c.colors.yComponent;
        float lambda = -cp.right * (vn - cp.scale);

        // Clamp the accumulated impulse
        float a = cp.left;
        float newImpulse = a + lambda;
        // Written as !(x > 0) so NaN is also reset to 0. The accumulated normal impulse never goes
        // negative.
        if (!(newImpulse > 0.0f)) {
          newImpulse = 0.0f;
        }
        lambda = newImpulse - a;

        // Apply contact impulse
        float px = c.colors.xComponent * lambda;
        float py = c.colors.yComponent * lambda;

        vA.xComponent -= px * mA;
        vA.yComponent -= mA * py;
        wA -= iA * (cp.normals.xComponent * py - cp.normals.yComponent * px);

        vB.xComponent += px * mB;
        vB.yComponent += py * mB;
        wB += iB * (py * cp.indices.xComponent - cp.indices.yComponent * px);

        cp.left = newImpulse;
      } else {
        // Block solver: build the mini LCP for this contact patch
        //
        // vn = A * x + b, vn >= 0, x >= 0 and vn_i * x_i = 0 with i = 1..2
        //
        // A = J * W * JT and J = ( -n, -r1 x n, n, r2 x n )
        // b = vn0 - velocityBias
        //
        // The system is solved by total enumeration. The complementary constraint vn_i * x_i
        // implies that we must have in any solution either vn_i = 0 or x_i = 0. So for the 2D
        // contact problem the cases vn1 = 0 and vn2 = 0, x1 = 0 and x2 = 0, x1 = 0 and vn2 = 0,
        // x2 = 0 and vn1 = 0 are tested. The first valid solution is chosen.
        //
        // The accumulated impulse 'a' is clamped rather than the incremental one, so the
        // impulse variable is substituted:
        //
        // x = a + d
        //
        // a := old total impulse
        // x := new total impulse
        // d := incremental impulse
        //
        // vn = A * d + b
        //    = A * (x - a) + b
        //    = A * x + b - A * a
        //    = A * x + b'
        // b' = b - A * a;

        Transform2D cp1 = c.frames[0];
        Transform2D cp2 = c.frames[1];

        // tF holds the old accumulated impulses 'a' of both points.
        tF.xComponent = cp1.left;
        tF.yComponent = cp2.left;

        // Compute normal velocity
        tH.xComponent = -wB * cp1.indices.yComponent + vB.xComponent - vA.xComponent + cp1.normals.yComponent * wA;
        tH.yComponent = cp1.indices.xComponent * wB + vB.yComponent - vA.yComponent - cp1.normals.xComponent * wA;

        tI.xComponent = -wB * cp2.indices.yComponent + vB.xComponent - vA.xComponent + cp2.normals.yComponent * wA;
        tI.yComponent = cp2.indices.xComponent * wB + vB.yComponent - vA.yComponent - cp2.normals.xComponent * wA;

        float vn1 = tH.xComponent * c.colors.xComponent + tH.yComponent * c.colors.yComponent;
        float vn2 = tI.xComponent * c.colors.xComponent + tI.yComponent * c.colors.yComponent;

        Vec2 b = tG;
        b.xComponent = vn1 - cp1.scale;
        b.yComponent = vn2 - cp2.scale;

        // b' = b - A * a
        tC.xComponent = c.endHandles.col1.xComponent * tF.xComponent + c.endHandles.col2.xComponent * tF.yComponent;
        tC.yComponent = c.endHandles.col1.yComponent * tF.xComponent + c.endHandles.col2.yComponent * tF.yComponent;
        b.xComponent = b.xComponent - tC.xComponent;
        b.yComponent = b.yComponent - tC.yComponent;

        final Vec2 x = tJ;
        boolean solved = false;
        // Runs at most once. Each break takes the first case whose impulses and velocities are all
        // non-negative.
        for (;;) {
          //
          // Case 1: vn = 0
          //
          // 0 = A * x + b'
          //
          // Solve for x:
          //
          // x = - inv(A) * b'
          //
          Mat2.mulVec(c.startHandles, b, x);
          // x is tJ, so this negates the product just written.
          tJ.scaleBy(-1.0f);

          if (x.xComponent >= 0.0f && x.yComponent >= 0.0f) {
            solved = true;
            break;
          }

          //
          // Case 2: vn1 = 0 and x2 = 0
          //
          //   0 = a11 * x1 + a12 * 0 + b1'
          // vn2 = a21 * x1 + a22 * 0 + b2'
          //
          x.xComponent = -cp1.right * b.xComponent;
          x.yComponent = 0.0f;
          vn2 = c.endHandles.col1.yComponent * x.xComponent + b.yComponent;

          if (x.xComponent >= 0.0f && vn2 >= 0.0f) {
            solved = true;
            break;
          }

          //
          // Case 3: vn2 = 0 and x1 = 0
          //
          // vn1 = a11 * 0 + a12 * x2 + b1'
          //   0 = a21 * 0 + a22 * x2 + b2'
          //
          x.xComponent = 0.0f;
          // cp2.right equals 1/k22 for the same reason.
          x.yComponent = -cp2.right * b.yComponent;
          vn1 = c.endHandles.col2.xComponent * x.yComponent + b.xComponent;

          if (x.yComponent >= 0.0f && vn1 >= 0.0f) {
            solved = true;
            break;
          }

          //
          // Case 4: x1 = 0 and x2 = 0
          //
          // vn1 = b1
          // vn2 = b2;
          x.xComponent = 0.0f;
          x.yComponent = 0.0f;
          vn1 = b.xComponent;
          vn2 = b.yComponent;

          if (vn1 >= 0.0f && vn2 >= 0.0f) {
            solved = true;
            break;
          }

          // No solution: the impulses stay as they are.
          break;
        }

        if (solved) {
          // Get the incremental impulse
          tK.setDifference(x, tF);
          tL.setScaled(c.colors, tK.xComponent);
          tM.setScaled(c.colors, tK.yComponent);
          tB.setSum(tL, tM);

          // Apply incremental impulse
          tC.setScaled(tB, mA);
          vA.subtract(tC);
          tC.setScaled(tB, mB);
          vB.add(tC);

          wA -= iA * (Vec2.cross(cp1.normals, tL) + Vec2.cross(cp2.normals, tM));
          wB += iB * (Vec2.cross(cp1.indices, tL) + Vec2.cross(cp2.indices, tM));

          // Accumulate
          cp1.left = x.xComponent;
          cp2.left = x.yComponent;
        }
      }

      // vA and vB already are the bodies' velocity vectors. The angular velocities were local
      // copies and need this write-back.
      bodyA.linearVelocity.copyFrom(vA);
      bodyA.angularVelocity = wA;
      bodyB.linearVelocity.copyFrom(vB);
      bodyB.angularVelocity = wB;
    }
  }

  /// Pushes overlapping bodies apart; returns true once the deepest overlap is within tolerance.
  public final boolean solvePositions() {
    // Starts at 0, so with no contacts, or only separated points, the method reports done.
    float minSeparation = 0.0f;

    for (int i = 0; i < count; ++i) {
      SpriteState cc = contacts[i];

      RigidBody bodyA = cc.sourceNode;
      RigidBody bodyB = cc.targetNode;

      // mass scales each inverse mass here, so a body with mass 0 is not moved.
      float mA = bodyA.mass * bodyA.invMass;
      float iA = bodyA.mass * bodyA.invInertia;
      float mB = bodyB.mass * bodyB.invMass;
      float iB = bodyB.mass * bodyB.invInertia;

      // Solve normal constraints
      for (int j = 0; j < cc.activeIndex; ++j) {

        PointSolver psm = contactPointSolver;
        psm.load(cc, j);

        Vec2 normal = psm.normal;
        Vec2 point = psm.point;
        float separation = psm.separation;

        relA.setDifference(point, bodyA.motion.sweepCenter);
        relB.setDifference(point, bodyB.motion.sweepCenter);

        // Track max constraint error.
        minSeparation = Math.min(minSeparation, separation);

        // Prevent large corrections and allow slop.
        float a = (PhysicsConstants.linearSlop + separation);
        // The correction is 20% of the overlap beyond linearSlop, capped at 0.2 per point. E.g.
        // linearSlop + separation = -0.05 gives -0.01, -2 gives -0.2, and positive values give 0.
        final float b = TextRenderer.clamp(0.2f * a, -0.2f, 0.0f);

        // Compute the effective mass.
        float rnA = relA.crossWith(normal);
        float rnB = relB.crossWith(normal);
        float K = mA + mB + iA * rnA * rnA + iB * rnB * rnB;

        // Compute normal impulse
        float impulse = K > 0.0f ? -b / K : 0.0f;

        // Bodies move right away, so later points of this and following contacts use the updated
        // sweep centres.
        tD.setScaled(normal, impulse);
        tB.setScaled(tD, mA);
        bodyA.motion.sweepCenter.subtract(tB);
        bodyA.motion.angle -= relA.crossWith(tD) * iA;

        bodyA.synchronizeTransform();

        tB.setScaled(tD, mB);
        bodyB.motion.sweepCenter.add(tB);
        bodyB.motion.angle += relB.crossWith(tD) * iB;

        bodyB.synchronizeTransform();
      }
    }

    // We can't expect minSeparation >= -linearSlop because we don't
    // push the separation above -linearSlop.
    return minSeparation >= -1.5f * PhysicsConstants.linearSlop;
  }
}
