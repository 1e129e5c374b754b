/*
 * Maps strings to ints through two parallel lists, searched linearly by ArrayUtils.indexOf.
 */
package unnamed;

public final class LookupCache {
    private ObjectList stringTable;
    private IntList indexTable;

    public LookupCache() {
        super();
        this.stringTable = new ObjectList();
        this.indexTable = new IntList();
    }

    public final int lookup(String key) {
        int index = ArrayUtils.indexOf(key, this.stringTable.getArray(), this.stringTable.size());
        // An unknown key yields 0, so a missing key cannot be told apart from a stored 0.
        return index < 0 ? 0 : this.indexTable.get(index);
    }

    public final void reset() {
        this.stringTable.clear();
        this.indexTable.clear();
    }
}
