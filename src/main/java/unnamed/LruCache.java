/*
 * Owns an LruMap and returns copies of its entries under the instance lock.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

final class LruCache {
   int maxSize = 100;
   private LinkedHashMap cache;

   LruCache() {
      // Math.ceil gives 134, so the map starts at capacity 135.
      int initialCapacity = (int)Math.ceil(133.3333282470703) + 1;
      cache = new LruMap(this, initialCapacity);
   }

   final synchronized List snapshot() {
      return new ArrayList(cache.entrySet());
   }
}
