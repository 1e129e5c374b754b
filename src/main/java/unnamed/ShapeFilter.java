package unnamed;

/**
 * Determines whether two contact nodes may collide, based on the
 * group and mask values in their flags.
 *
 *   - If both share the same non-zero group, they collide
 *       only when that group is positive.
 *   - Otherwise the mask of each must overlap the category
 *       of the other, in both directions.
 */
public final class ShapeFilter {
	/**
	 * Returns true when shapeA and shapeB can collide.
	 */
	public static boolean canCollide(ContactNode shapeA, ContactNode shapeB) {
		IntTriple a = shapeA.filter;
		IntTriple b = shapeB.filter;
		boolean collide = true;
		// The group rule overrides the masks. Both at -2 never collide and both at 3 always
		// collide, whatever the masks.
		if (a.group != 0 && a.group == b.group) {
			// both shapes share a non-zero group
			if (a.group <= 0)
				collide = false; // same group: non-positive blocks
		} else {
			// collision if the masks overlap both ways
			if ((a.mask & b.category) == 0 || (a.category & b.mask) == 0)
				collide = false;
		}
		return collide;
	}
}
