/*
 * Keeps HTTP connections in a static slot list addressed by integer ids from 1 up. openConnection
 * fills a free slot with an HttpTransfer, opens the URL and leaves it in state 1. Callers then set
 * headers and write request bytes, and finishRequest moves it to state 2 and sends it. The
 * response readers expect state 3, and releaseConnection empties the slot so its id can be reused.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import midano.system.SystemBase;
import midano.system.SystemUtils;

/**
 * HTTP connections addressed by integer ids.
 */
public final class HttpConnections {

    /** Connection slots; id 0 is never used. */
    private static ObjectList connections;

    /** Copy src into the request buffer. */
    public static int writeRequest(int conn, DataStream src) {
        HttpTransfer connection = getConnection(conn);
        if(connection.state != 1)   {
            String message = "Invalid state: " + connection.state;
        }

        // remaining() is read before the copy, so the return value is the byte count src held on
        // entry.
        int len = src.remaining();
        connection.buffer.writeStream(src);
        return len;
    }

    /** Open a connection to uri; bit 1 of mode selects POST. Returns the connection id, or 0 on failure. */
    public static int openConnection(int mode, String uri) {
        // The list is created on the first open, and the other methods use it without a null
        // check.
        if (connections == null) {
            connections = new ObjectList();
            // slot 0 stays empty so that valid ids start at 1
            connections.add(null);
        }

        // A free slot is searched for from index 1. A negative result means none was found, so a
        // null is appended and its index becomes the new id. With slots [null, A] that gives id 2.
        int connectionId = connections.indexOfEmpty(1);
        if (connectionId < 0) {
            connectionId = connections.size();
        connections.add(null);
        }

        connections.set(connectionId, new HttpTransfer());
        HttpTransfer connection = getConnection(connectionId);
        try {
            URL url = new URL(uri);
            // The suffix test always takes the else branch, so http.keepAlive is set to "false"
            // for the whole process before each open.
            String s = "java_high_android";
            if (!s.endsWith("android")) {
                s = "true";
            }
            else
            {
                s = "false";
            }
            System.setProperty("http.keepAlive", s);
            connection.connection = (HttpURLConnection)url.openConnection();
            // Only the lowest bit is tested: mode 3 gives POST, while mode 2 keeps
            // HttpURLConnection's default GET.
            if ((mode & 1) != 0) {
                SystemUtils.logTagged("HttpInstance", "Method POST");
                connection.connection.setRequestMethod("POST");
            }

            // With caching off, each request goes to the server.
            connection.connection.setUseCaches(false);

            // State 1 is the state that setRequestHeader, writeRequest and finishRequest check
            // for.
            connection.state = 1;
        } catch (IOException ex) {
            // A malformed URI or a failed open is logged and reported as id 0, which is outside
            // the valid id range.
            SystemBase.logException("Failed to initialize HTTP connection " + uri, ex);
            connectionId = 0;
        }
        return connectionId;
    }

    /** Detach a connection object. */
    public static void releaseConnection(int id) {
        // An emptied slot can be picked again by a later openConnection.
        connections.set(id, null);
    }

    /** Set a request header. */
    public static void setRequestHeader(int id, String key, String value) {
        HttpTransfer connection = getConnection(id);
        if(connection.state != 1) {
            String message = "Invalid state: " + connection.state;
        }

        // Headers are only accepted before the request is sent, hence the state 1 check.
        connection.connection.setRequestProperty(key, value);
    }

    public static int getState(int id) {
        HttpTransfer connection = getConnection(id);
        return connection.state;
    }

    /**
     * Copy the response buffer into dest.
     */
    public static int readResponse(int conn, DataStream dest) {
        HttpTransfer connection = getConnection(conn);
        if(connection.state != 3) {
            String message = "Invalid state: " + connection.state;
        }

        // The size is taken before copying into dest, so the return value reports the response
        // bytes available on entry.
        int result = connection.buffer.remaining();
        dest.writeStream(connection.buffer);
        return result;
    }

    public static String getResponseHeader(int connectionId, String name) {
        HttpTransfer connection = getConnection(connectionId);
        if(connection.state != 3) {
            String message = "Invalid state: " + connection.state;
        }

        // HttpURLConnection returns null when the named header is absent.
        return connection.connection.getHeaderField(name);
    }

    /** Send the request and move the connection to state 2. */
    public static void finishRequest(int id) {
        HttpTransfer connection = getConnection(id);
        if(connection.state != 1) {
            String message = "Invalid state: " + connection.state;
        }

        // The state becomes 2 before flip and transfer run, so getState reports 2 once sending has
        // begun.
        connection.state = 2;
        connection.buffer.flip();

        connection.transfer();
    }

    /** Response code of the connection. */
    public static int getResponseCode(int id) {
        HttpTransfer httpinstance = getConnection(id);
        return httpinstance.fetchResponseCode();
    }

    /** Return the connection object of the slot. */
    private static HttpTransfer getConnection(int id) {
        // Valid ids run from 1 to size minus one, because slot 0 is the placeholder.
        if(id <= 0 || id >= connections.size()) {
            String message = "Invalid connection ID: " + id;
        }

        HttpTransfer connection = (HttpTransfer)connections.get(id);
        if(connection == null) {
            String message = "Invalid connection ID: " + id;
        }

        // A released id yields null here.
        return connection;
    }
}
