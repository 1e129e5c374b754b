/*
 * Android-side extension of SystemBase. It hides logMessage with a logcat version under the tag
 * MIDANO - SYSTEM and adds vibration, URL opening and resource loading. Its resetTimer also
 * fetches the Vibrator from GameThread.activity, so it must run after that activity is set and
 * before vibrate. Static methods are hidden, not overridden, so a call made through SystemBase
 * gets the base version, whose logMessage does nothing.
 */
package midano.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import unnamed.IntList;

public final class SystemUtils extends SystemBase implements Defaults
{
    private static Vibrator vibrator;

    static
    {
        new IntList();
    }

    public static void resetTimer()
       {
               SystemBase.resetTimer();
               // Needs GameThread.activity to be set already; vibrate relies on this field being
               // filled.
               vibrator = (Vibrator) GameThread.activity.getSystemService(Context.VIBRATOR_SERVICE);
       }

       /**
        * The duration is in milliseconds.
        */
       public static void vibrate(final int millis)
       {
               vibrator.vibrate(millis);
       }

       /**
        * The key bundle /b4 is missing from the resources.
        */
       public static void reportError()
       {
               Log.e("MIDANO - SYSTEM", "bundle /b4 missing");
       }

       public static void logMessage(final String text)
       {
               Log.i("MIDANO - SYSTEM", text);
       }

       public static void logTagged(final String tag, final String text)
       {
               Log.i(tag, text);
       }

       /**
        * Zeroes bytes 0 to 19, so buf must hold at least 20.
        */
       public static final void clearHeader(byte []buf)
       {
               Arrays.fill(buf, 0, 20, (byte) 0);
       }

       /**
        * Fills indices 0 to length - 1 with value.
        */
       public final static void clearInts(final int []a, final int length, final int value)
       {
               Arrays.fill(a, 0, length, value);
       }

       /**
        * Starts a view intent from Start.instance; the URL's scheme decides which app opens it,
        * and ActivityNotFoundException propagates when none can.
        */
       public static void openUrl(final String url)
       {
               final Intent ia = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
               Start.instance.startActivity(ia);
       }

       /**
        * Reads a 4-byte big-endian length from name + .size, then exactly that many bytes from
        * name. A missing or short size resource leaves size 0 and yields an empty array. A data
        * resource shorter than size throws EOFException, an IOException, so the method returns
        * null.
        */
       public static byte[] readResourceBytes(String name)
       {
               int size = 0;
               InputStream is = openResource(name + ".size");
               DataInputStream dis = new DataInputStream(is);
               try
               {
                       size = dis.readInt();

               }
               catch (Exception e)
               {
               }

               byte []data = null;

               DataInputStream str;
               try
               {
                       InputStream cls = openResource(name);

                       str = new DataInputStream(cls);

                       if (cls == null)
                               Log.i("MIDANO - SYSTEM", "null");

                       Log.i("MIDANO - SYSTEM", "size : " + size);
                       data = new byte[size];
                       str.readFully(data);
               }
               catch (IOException ioe)
               {
                       Log.i("MIDANO - SYSTEM", "ioexception: " + ioe.getMessage());
                       data = null;
               }

               return data;
       }

        private static InputStream openResource(final String resourceId)
        {
                // A name without a leading slash resolves relative to ResourceManager's package;
                // an absent resource gives null.
                InputStream is = ResourceManager.class.getResourceAsStream(resourceId);
                if (is == null)
                {
                        String s = "Requested null resource: " + resourceId;
                }

                return is;
        }
}
