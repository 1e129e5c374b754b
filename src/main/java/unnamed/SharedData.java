package unnamed;

public final class SharedData {
    /**
     * Global static map, null until some code assigns it.
     */
    public static SortedObjectMap map;

}
