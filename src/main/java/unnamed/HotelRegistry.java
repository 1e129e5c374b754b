package unnamed;

public final class HotelRegistry {
    /**
     * The hotels (ConnectionInfo) by slot, null until MainGame fills it.
     */
    public static SortedObjectMap instance;

}
