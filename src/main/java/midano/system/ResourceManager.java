/*
 * Loads packaged resources from the classpath, each named by a slash, a one-letter type code and a
 * numeric id. init must run first: it allocates the text cache and reads the offsets table. The
 * six-entry rows of that table give per-type index ranges, used both to iterate resource sets and
 * to find which block file holds a text id. Texts are read lazily, a whole block at a time, while
 * image, sound and font requests go to Graphics and SoundManager.
 */
package midano.system;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ResourceManager
 */
public class ResourceManager implements Lifecycle {

    
    /**
     * Text cache indexed by text id; a null slot means its block has not been loaded yet.
     */
    private static String[] texts;
    /**
     * Rows of six ints: entry row * 6 + column starts a range, and the same column in the next row
     * ends it.
     */
    private static int[] offsets;
    /**
     * Indexed by type, so RES_TEXT, RES_GRAPHICS, RES_AUDIO and RES_FONT map to 't', 'i', 's' and
     * 'f'; raw blobs (type 0) map to 'b' and int tables (type 5) to 'x'.
     */
    private static final char[] typeCodes = "btisfxa".toCharArray();
    public final static int RES_AUDIO = 3;
    public final static int RES_FONT = 4;
    public final static int RES_GRAPHICS = 2;
    public final static int RES_TEXT = 1;
    
    public static void releaseResource(int type, int id) {
        switch (type) {
            case RES_TEXT: 
                // Dropping one text only clears its slot; getText reloads the whole block on the
                // next request.
                texts[id] = null;
                
                break;
            case RES_GRAPHICS:
                Graphics.unloadImage(id);
                break;
            // Audio ids fall through without any action.
            case RES_AUDIO:
                break;
            case RES_FONT:
                Graphics.unloadFont(id);
                break;
            default:
                SystemUtils.logMessage("Res.releaseResource: " +
                        "Unsupported resource type: " + type + " [" + id + "]");
        }
    }
	
    public static void loadResource(int type, int id) {
        switch (type) {
            case RES_TEXT: 
                // The whole block holding id is read, filling every text in its range.
                if (texts[id] == null) {
                    loadTexts(findTextBlock(id));
                }           
        
                break;
            case RES_GRAPHICS: {
                String msg = "Res.load: Invalid " +
                        "resource id: [" + type + "] " + id;
                Graphics.loadImage(id);
                break;
            }
            case RES_AUDIO: {
                String msg = "Res.load: Invalid " +
                        "resource id: [" + type + "] " + id;
                SoundManager.loadSound(id);
                break;
            }
            case RES_FONT:
                Graphics.loadFont(id);
                break;
            default:
                SystemUtils.logMessage("Res.load: " +
                        "Unsupported resource type: " + type + " [" + id + "]");
        }
    }
    
    public static boolean isResourceLoaded(int id) {
        // Only the image table is consulted, whatever kind the id belongs to.
        return Graphics.isImageLoaded(id);
    }
    
    
    public static boolean isValidType(int type) {
        switch (type) {
        case RES_TEXT: 
        case RES_GRAPHICS:
        case RES_AUDIO:
        case RES_FONT:
            return true;
        default:
            return false;
        }
    }
    
    public static int nextIndex(final int type, final int set, final int previous) {
        
        // The row starts at type * 6 and set selects the column, so start and end come from
        // consecutive rows.
        final int subDataIdx = type * 6;
        
        int start = offsets[subDataIdx + set];
        int end = offsets[subDataIdx + set + 6];
       
        String msg =
            "Invalid resource index for iterating set [" +
            type + ", " + set + "]: " + previous + " [" +
            start + "-" + end + "]";

            // first index of the set, skipping index 0
            final int next = (previous == 0) ? 
                    ((start == 0) ? 1 : start) : previous + 1;

            // Passing 0 yields the first index, and a start of 0 is mapped to 1 so index 0 is
            // never returned; reaching end yields 0, so start 5 and end 8 give 5, 6, 7, then 0.
            return next >= end ? 0 : next;
    }
  
    public static int[] readIntArray(final String name) {
        int[] result = null;

        final InputStream stream = ResourceManager.class.getResourceAsStream(name);

        if (stream != null) {

            final DataInputStream input = new DataInputStream(stream);
            
            try {                   
                // The leading int is a byte length, so shifting right by 2 gives the int count; 40
                // means ten ints.
                final int[] tmp = new int[input.readInt() >> 2];

                for (int i = 0; i < tmp.length; i++) {
                    tmp[i] = input.readInt();
                }

                input.close();
                
                result = tmp;
                
            } catch (IOException e) {
                SystemUtils.logException("Failed to load binary resource " + name, e);
            }
        } else {            
            String msg = "Failed to load resource: " + name;
        }
        
        // The result is null when the resource is missing or a read fails.
        return result;

    }
    
    public static InputStream openStream(final int type, final int id) {
        
        final String path = resourcePath(type, id);
        
        final InputStream stream = ResourceManager.class.getResourceAsStream(path);
        
        if (stream == null) {
            String msg = "Requested null resource: " + path;
        }
        
        return stream;
    }
    
    public static byte[] readBytes(final int id) {
        byte[] bytes = null;

        // Raw blobs use type code 0; the first int gives the length, and readFully throws if fewer
        // bytes follow, which leaves the result null.
        final InputStream stream = openStream(0, id);

        if (stream != null) {          
            final DataInputStream input = new DataInputStream(stream);
            
            try {                   
                final byte[] tmp = new byte[input.readInt()];
                input.readFully(tmp);
                bytes = tmp;
            } catch (IOException e) {
                SystemUtils.logException("Failed to load binary resource " + id, e);
            }
        }
        
        return bytes;
    }
    
    public static String resourcePath(int type, int id) {
        final StringBuffer buffer = new StringBuffer();
        // Type 4 and id 3 give "/f3".
        buffer.append('/');
        buffer.append(ResourceManager.typeCodes[type]);
        buffer.append(id);
        return buffer.toString();
    }
       
    private static void loadTexts(int bnum) {
        
        try {
            final InputStream stream =
                openStream(ResourceManager.RES_TEXT, bnum);

            if (stream != null) {
                DataInputStream input = new DataInputStream(stream);

                // Column 1 is the text type, so rows bnum and bnum + 1 bound the text ids this
                // block file holds, read in order as UTF strings.
                int subDataIdx = bnum * 6 + 1;

                int startIdx = offsets[subDataIdx];
                int endIdx = offsets[subDataIdx + 6];

                while (startIdx < endIdx) {
                    texts[startIdx] = input.readUTF();
                    ++startIdx;
                }

            } else {
                String msg = "Text resource not available: " + bnum; 
            }
        } catch (IOException e) {
            SystemUtils.logException("Failed to load texts", e);
        }
    }
    
    private static int findTextBlock(int id) {
        int blockIdx = 0;
        
        while (true) {
            int subDataIdx = blockIdx * 6;
            
            // Advances until id is below the end of the current block's text range; with
            // offsets[7] = 100, id 50 stays in block 0, while id 150 moves on to compare against
            // offsets[13].
            if (id < offsets[subDataIdx + 1 + 6]) {
                break;
            }
            
            ++blockIdx;
        }
        
        return blockIdx;
    }
    
    public static String getText(int id) {
        String text = null;
        
        // Id 0 is reserved and always yields null.
        if (id != 0) {
            text = texts[id];
            
            if (text == null) {
                String msg = "Requested invalid / unloaded text: " + id;
            }
            
            if (text == null) {
                // A missing text loads its whole block, and then the slot is read again; it stays
                // null if the block does not cover it.
                loadTexts(findTextBlock(id));
                text = texts[id];
            }
        }
       
        return text;         
    }

    public static String getString(int id) {
        return getText(id);
    }

    public static int[] readIntArrayById(final int id) {
        // Type 5 resolves to the 'x' prefix.
        return readIntArray(ResourceManager.resourcePath(5, id));
    }

    public static int[] getIntArray(final int id) {
        return readIntArrayById(id);
    }

    @Override
    public final void init() {
        
        // The cache size makes 578 the highest usable text id.
        texts = new String[579];
        // The offsets table is read from "/b1"; it stays null if that resource is missing.
        offsets = null;

        // read text block offsets
        offsets = readIntArray(ResourceManager.resourcePath(0, 1));
        
        readIntArray(ResourceManager.resourcePath(0, 2));
    }
    
    @Override
    public final void update() {}
}
