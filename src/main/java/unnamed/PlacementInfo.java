/*
 * Plain public holder for a three-axis float position and two integer sizes.
 */
package unnamed;

public final class PlacementInfo {

    public float posX;
    public float posY;
    public float posZ;
    public int sizeX;
    public int sizeY;
}
