package unnamed;

import android.util.Log;

final class LogHelper {
   /**
    * At level 5, debug and info reach Log, while warn and error return 0 unlogged.
    */
   private static int level = 5;

   static int debug(String tag, String msg) {
      return level <= 3?0:Log.d(tag, msg);
   }

   static int debug(String tag, String msg, Throwable e) {
      return level <= 3?0:Log.d(tag, msg, e);
   }

   /**
    * Ignores level.
    */
   static boolean isDebugLoggable(String tag) {
      return Log.isLoggable(tag, 3);
   }

   static int error(String tag, String msg) {
      return level <= 6?0:Log.e(tag, msg);
   }

   static int error(String tag, String msg, Throwable e) {
      return level <= 6?0:Log.e(tag, msg, e);
   }

   static int info(String tag, String msg) {
      return level <= 4?0:Log.i(tag, msg);
   }

   static int warn(String tag, String msg) {
      return level <= 5?0:Log.w(tag, msg);
   }
}
