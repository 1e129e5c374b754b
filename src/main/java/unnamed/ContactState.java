/*
 * Bundles two shapes, the transform for each and a useRadii flag.
 */
package unnamed;

public final class ContactState {
	public Shape proxyA = new Shape();
	public Shape proxyB = new Shape();
	public Transform transformA = new Transform();
	public Transform transformB = new Transform();
	public boolean useRadii; 
}
