/*
 * A LinkedHashMap kept in access order. After each insertion it drops the least recently used
 * entry whenever the size exceeds config.maxSize.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Evicts least recently used entries.
 */
final class LruMap extends LinkedHashMap {
  private LruCache config;

  LruMap(LruCache config, int capacity) {
    // Passing true selects access order, so every get moves that entry to the youngest end.
    super(capacity, 0.75f, true);
    this.config = config;
  }

  @Override protected final boolean removeEldestEntry(Map.Entry eldest) {
    return size() > config.maxSize;
  }
}
