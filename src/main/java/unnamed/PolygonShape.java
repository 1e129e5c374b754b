package unnamed;

/**
 * A convex polygon
 *
 */
public final class PolygonShape extends CollisionShape {

	/**
	 * Takes half-extents: setBox(1, 2) spans x in [-1, 1] and y in [-2, 2]. Vertices run
	 * counter-clockwise from the lower left, and each normal faces out of the edge that starts at
	 * the same index.
	 */
	public final void setBox(float width, float height) {
		vertexCount = 4;
		vertices[0].set(-width, -height);
		vertices[1].set(width, -height);
		vertices[2].set(width, height);
		vertices[3].set(-width, height);
		normals[0].set(0.0f, -1.0f);
		normals[1].set(1.0f, 0.0f);
		normals[2].set(0.0f, 1.0f);
		normals[3].set(-1.0f, 0.0f);
		centroid.setZero();
	}

	/**
	 * Area and mass are signed, and counter-clockwise vertices give positive values. This needs at
	 * least three vertices enclosing some area, because the centroid is divided by it. For
	 * setBox(1, 1) the area is 4 and the mass is 4 * density.
	 */
	@Override
	public final void computeMass(MassData massData, 
							float density) {

		// A line segment has zero mass.
		if (this.vertexCount == 2) {
			massData.localCenter.assign(vertices[0]).plus(vertices[1]).scale(.5f);
			massData.mass = 0.0f;
			massData.inertia = 0.0f;
			return;
		}

		// Polygon mass, centroid, and inertia.
		// Let rho be the polygon density in mass per unit area.
		// Then:
		// mass = rho * int(dA)
		// centroid.x = (1/mass) * rho * int(x * dA)
		// centroid.y = (1/mass) * rho * int(y * dA)
		// I = rho * int((x*x + y*y) * dA)
		//
		// We can compute these integrals by summing all the integrals
		// for each triangle of the polygon. To evaluate the integral
		// for a single triangle, we make a change of variables to
		// the (u,v) coordinates of the triangle:
		// x = x0 + e1x * u + e2x * v
		// y = y0 + e1y * u + e2y * v
		// where 0 <= u && 0 <= v && u + v <= 1.
		//
		// We integrate u from [0,1-v] and then v from [0,1].
		// We also need to use the Jacobian of the transformation:
		// D = cross(e1, e2)
		//
		// Simplification: triangle centroid = (1/3) * (p1 + p2 + p3)

		Vec2 center = tmpCentroid;
		center.setZero();
		float area = 0.0f;
		float I = 0.0f;

		// s is the reference point for forming triangles.
		// It's location doesn't change the result (except for rounding error).
		final Vec2 s = tmpEdge;
		s.setZero();

		final float k_inv3 = 1.0f / 3.0f;
		final Vec2 e1 = tmpA;
		final Vec2 e2 = tmpB;

		for (int i = 0; i < vertexCount; ++i) {
			// Triangle vertices.
			final Vec2 p1 = vertices[i];
			final Vec2 p2 = i + 1 < vertexCount ? vertices[i+1] : vertices[0];

			e1.setDifference(p1, s);
			e2.setDifference(p2, s);

			float D = Vec2.cross(e1, e2);

			float triangleArea = 0.5f * D;
			area += triangleArea;

			// Area weighted centroid
			center.xComponent += triangleArea * k_inv3 * (e1.xComponent + e2.xComponent);
			center.yComponent += triangleArea * k_inv3 * (e1.yComponent + e2.yComponent);

			// With s at the origin, px and py are zero. The triangle centroid above reduces to (e1
			// + e2) / 3, and the px and py terms below vanish. Moving s would mean adding s back
			// into the centroid, as setPolygon does.
			float px = s.xComponent, py = s.yComponent;
			float ex1 = e1.xComponent, ey1 = e1.yComponent;
			float ex2 = e2.xComponent, ey2 = e2.yComponent;

			float intx2 = k_inv3 * (0.25f * (ex1*ex1 + ex2*ex1 + ex2*ex2) + (px*ex1 + px*ex2)) + 0.5f*px*px;
			float inty2 = k_inv3 * (0.25f * (ey1*ey1 + ey2*ey1 + ey2*ey2) + (py*ey1 + py*ey2)) + 0.5f*py*py;

			I += D * (intx2 + inty2);
		}

		center.scaleBy(1.0f / area);
		massData.localCenter.copyFrom(center);
		massData.mass = density * area;

		// Inertia tensor relative to the local origin.
		massData.inertia = I * density;
	}

	@Override
	public final void computeAABB(AABB aabb, Transform xf) {
		// These scratch vectors are shared with computeMass and setPolygon, so calls must not
		// overlap.
		final Vec2 lower = tmpCentroid;
		final Vec2 upper = tmpEdge;
		final Vec2 v = tmpA;

		Transform.transformPoint(xf, vertices[0], lower);
		upper.copyFrom(lower);
		// Starts from vertex 0 and widens by each remaining vertex. The radius then pads every
		// side.
		for (int i = 1; i < vertexCount; ++i) {
			Transform.transformPoint(xf, vertices[i], v);
			lower.setMin(lower, v);
			upper.setMax(upper, v);
		}

		aabb.lowerBound.xComponent = lower.xComponent - radius;
		aabb.lowerBound.yComponent = lower.yComponent - radius;
		aabb.upperBound.xComponent = upper.xComponent + radius;
		aabb.upperBound.yComponent = upper.yComponent + radius;
	}

	/**
	 * count must not exceed 8, the preallocated capacity. The caller's Vec2 objects are stored
	 * directly in place of the owned ones, so later edits to them change this shape.
	 */
	public final void setPolygon(Vec2[] _vertices, int count) {
		vertexCount = count;

		for (int i = 0; i < vertexCount; ++i) {
			vertices[i] = _vertices[i];
		}

		final Vec2 edge = tmpCentroid;
		for (int i = 0; i < vertexCount; ++i) {
			final int i1 = i;
			final int i2 = i + 1 < vertexCount ? i + 1 : 0;

			edge.setDifference(vertices[i2], vertices[i1]);

			normals[i].setPerpendicular(edge);
			normals[i].normalize();
		}

		// Compute the polygon centroid.
		Vec2[] vs = vertices;
		final int numVertices = vertexCount; 

		Vec2 c = centroid;
		c.setX(0.0f);

		if (numVertices == 2) {
			c.assign(vs[0]).plus(vs[1]).scale(.5f);
		} else {
			float area = 0.0f;

			// pRef is the reference point for forming triangles.
			// It's location doesn't change the result (except for rounding error).
			Vec2 pRef = tmpCentroid;
			pRef.setZero();

			final Vec2 e1 = tmpEdge;
			final Vec2 e2 = tmpA;

			for (int i = 0; i < numVertices; ++i) {
				// Triangle vertices.
				Vec2 p1 = vs[i];
				Vec2 p2 = i + 1 < numVertices ? vs[i+1] : vs[0];

				e1.setDifference(p1, pRef);
				e2.setDifference(p2, pRef);

				float D = Vec2.cross(e1, e2);

				float triangleArea = 0.5f * D;
				area += triangleArea;

				// Area weighted centroid
				e1.assign(pRef).plus(p1).plus(p2).scaleBy(triangleArea * (1.0f/3.0f));
				c.plus(e1);
			}

			// Centroid
			c.scaleBy(1.0f / area);
		}
	}

	@Override
	public final CollisionShape clone() {
		PolygonShape shape = new PolygonShape();
		shape.centroid.copyFrom(centroid);
		// Copies all eight slots into the clone's own vectors, including those past vertexCount.
		for (int i = 0; i < shape.normals.length; i++) {
			shape.normals[i].copyFrom(normals[i]);
			shape.vertices[i].copyFrom(vertices[i]);
		}
		shape.radius = radius;
		shape.vertexCount = vertexCount;
		return shape;
	}

	public final Vec2 centroid = new Vec2();
	public final Vec2[] vertices;
	public final Vec2[] normals;
	public int vertexCount;
	private final Vec2 tmpCentroid = new Vec2();
	private final Vec2 tmpEdge = new Vec2();
	private final Vec2 tmpA = new Vec2();
	private final Vec2 tmpB = new Vec2();
	public PolygonShape() {
		type = 1; // polygon
		vertexCount = 0;
		centroid.setZero();
		vertices = new Vec2[8];
		for (int i = 0; i < vertices.length; i++) {
			vertices[i] = new Vec2();
		}
		normals = new Vec2[8];
		for (int i = 0; i < normals.length; i++) {
			normals[i] = new Vec2();
		}
		radius = PhysicsConstants.doubleSlop;
	}
}
