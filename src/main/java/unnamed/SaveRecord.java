/*
 * Holds a saved file's path, label, hash and timestamp as plain fields.
 */
package unnamed;

final class SaveRecord {
    String filePath;
    String label;
    String hash;
    long timestamp;

    SaveRecord() {
        this((byte) 0);
    }

    private SaveRecord(byte marker) {
    }
}
