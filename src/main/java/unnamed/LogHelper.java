/*
 * Wraps android.util.Log so that each call writes only when the fixed threshold in level is at or
 * below that call's priority. Any other call returns 0 without logging.
 */
package unnamed;

import android.util.Log;

final class LogHelper {
   /**
    * At level 5, warn and error reach Log, while debug and info return 0 unlogged.
    */
   private static int level = Log.WARN;

   static int debug(String tag, String msg) {
      return level <= Log.DEBUG?Log.d(tag, msg):0;
   }

   static int debug(String tag, String msg, Throwable e) {
      return level <= Log.DEBUG?Log.d(tag, msg, e):0;
   }

   /**
    * Asks Log directly and ignores level, so it can report true while debug still logs nothing.
    */
   static boolean isDebugLoggable(String tag) {
      return Log.isLoggable(tag, Log.DEBUG);
   }

   static int error(String tag, String msg) {
      return level <= Log.ERROR?Log.e(tag, msg):0;
   }

   static int error(String tag, String msg, Throwable e) {
      return level <= Log.ERROR?Log.e(tag, msg, e):0;
   }

   static int info(String tag, String msg) {
      return level <= Log.INFO?Log.i(tag, msg):0;
   }

   static int warn(String tag, String msg) {
      return level <= Log.WARN?Log.w(tag, msg):0;
   }
}
