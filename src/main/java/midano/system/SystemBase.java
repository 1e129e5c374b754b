/*
 * Provides static platform helpers the engine shares: a Random, a timer measured from resetTimer,
 * wall-clock time, array copies, locale and connection queries, and a device id. The device id is
 * a digest computed by Sha1 and cached for the process; when java.util.prefs can be opened, it is
 * also stored so later runs reuse it. Before resetTimer has run, startNanos is 0, so getTicks and
 * getElapsedNanos return raw System.nanoTime values.
 */
package midano.system;

import java.io.IOException;
import java.net.InetAddress;
import java.security.AccessControlException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.prefs.Preferences;

import unnamed.ByteStream;
import unnamed.DataStream;
import unnamed.Sha1;
import unnamed.TextUtil;

public class SystemBase implements Defaults
{
    public final static Random random = new Random();

    protected static boolean terminated;
    private static long startNanos;
    private static byte[] deviceIdBytes;
    /**
     * The value -1 means unknown. getConnectionType reads this field but never stores its result,
     * so every call repeats the lookup while the field is -1.
     */
    private static int cachedConnectionType;

    static
    {
        new HashMap();
        cachedConnectionType = -1;
        new HashMap();
    }

    public static int randomInt(final int bound)
    {
        // Returns a value from 0 to bound - 1; bound must be positive, or Random throws
        // IllegalArgumentException.
        return random.nextInt(bound);
    }

    public static int random(final int bound)
    {
        return randomInt(bound);
    }

    public static void resetTimer()
       {
               terminated = false;
               startNanos = System.nanoTime();
       }

    public static void logMessage(final String text)
       {
    }

    public static void logException(String msg, Throwable t)
    {
        System.err.println("SYSTEM EXCEPTION: " + msg);
        t.printStackTrace();
    }

    public static void arraycopy(byte[] sourceArray, int sourcePos, byte[] destArray, int destPos, int length)
    {
        System.arraycopy(sourceArray, sourcePos, destArray, destPos, length);
    }

    public static void copy(float []src, float []dst)
       {
               // Copies exactly the first six floats, so both arrays must hold at least six.
               System.arraycopy(src, 0, dst, 0, 6);
       }

       public static void copyInts(int[] sourceArray, int sourceIndex, int[] destinationArray, int destinationIndex, int length)
    {
        System.arraycopy(sourceArray, sourceIndex, destinationArray, destinationIndex, length);
    }

    /**
     * Always writes starting at index 0 of destArray.
     */
    public static void copyLongs(long[] sourceArray, int sourcePos, long[] destArray, int length)
    {
        System.arraycopy(sourceArray, sourcePos, destArray, 0, length);
    }

    public static void arrayCopy(Object[] source, int i, Object[] destination, int j, int len)
    {
        System.arraycopy(source, i, destination, j, len);
    }

    public static long getTimeMillis()
    {
        return System.currentTimeMillis();
    }

    public static long currentTime()
    {
        return getTimeMillis();
    }

    public static long getTime()
    {
        return getTimeMillis();
    }

       /**
        * Gives milliseconds since resetTimer: 2,500,000,000 ns elapsed gives 2500.
        */
       public static long getTicks()
       {
               return (System.nanoTime() - startNanos) / 1000000L;
       }

       public static long getElapsedNanos()
       {
               return System.nanoTime() - startNanos;
       }
	
       /**
        * Returns the hex form of the bytes from loadDeviceId, which are computed once and then
        * reused.
        */
       public static String getDeviceId()
       {
               return TextUtil.toHexString(loadDeviceId());
       }

       public static void exit()
       {
               terminated = true;
       }

    /**
     * Example: language en with country US gives en-US, en with no country gives en, and an empty
     * language gives null.
     */
    public static String getLanguageTag()
    {
        final Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language.length() == 0)
            language = null;
        else
        {
            final String country = locale.getCountry();
            if (country.length() > 0)
                language += "-" + country;
        }

        return language;
    }

    public static void idle()
    {
        System.gc();
    }
	
    /**
     * Returns the cached value when it is set. Otherwise it tries a blocking DNS lookup of a fixed
     * host name and gives 3 when the lookup returns and 2 when it throws an IOException.
     */
    public static int getConnectionType()
    {
        int result;
        if (cachedConnectionType != -1)
            result = cachedConnectionType;
        else
        {
            result = 2;
            try
            {
                InetAddress ia = InetAddress.getByName("www.gamestudio.example");
                if (ia != null)
                    result = 3;
            }
            catch (IOException ie)
            {
            }
        }

        return result;
    }

    public static int getConnectionState()
    {
        return getConnectionType();
    }

    /**
     * When a fresh Sha1 already reports a nonzero bit count, its digest is used. Otherwise the id
     * is read from user preferences; failing that, a digest of the current time and a random long
     * is computed and saved there. If the preferences node cannot be opened, prefs stays null and
     * the new id lasts only for this process.
     */
    private static byte[] loadDeviceId()
    {
        if (deviceIdBytes == null)
        {
            Preferences prefs = null;
            DataStream data = null;

            Sha1 sha1 = new Sha1();
            if (sha1.getBitCount() > 0)
                deviceIdBytes = sha1.getDigest();
            else
            {
                try
                {
                    prefs = Preferences.userNodeForPackage(SystemBase.class);
                    deviceIdBytes = prefs.getByteArray("deviceId", null);
                }
                catch (AccessControlException ace)
                {
                }

                if (deviceIdBytes == null)
                {
                    data = new ByteStream();
                    data.writeLong(System.currentTimeMillis());
                    data.writeLong(SystemBase.random.nextLong());

                    // The two longs form the digest input; flip is called before toByteArray and
                    // remaining read them back.
                    data.flip();

                    sha1.update(data.toByteArray(), data.remaining());
                    deviceIdBytes = sha1.getDigest();
                    if (prefs != null)
                        prefs.putByteArray("deviceId", deviceIdBytes);
                }
                else
                {
                    String s = "Using stored device ID:" + deviceIdBytes;
                }
            }
        }
        return deviceIdBytes;
    }
}
