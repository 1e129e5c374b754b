package unnamed;

import midano.system.Graphics;
import midano.system.ResourceManager;

/**
 * Loads palette-indexed sprite images into textures, reference-counted per
 * sprite image and palette. Sprite metadata comes from resource 14, nine ints
 * per sprite; use spriteTable[spriteId * 9 + field] to read.
 */
public final class SpriteCache {

    /**
     * Texture handles, keyed by packed imageId<<8|palette; 0 when not loaded.
     */
    private static IntMap textureCache;

    /**
     * Reference-count map: packed imageId<<8|palette to reference count.
     *  SpriteCache.loadSprite() increments and SpriteCache.unloadSprite() decrements.
     *  A texture is only freed when its count reaches 0.
     */
    private static IntMap refCounts;

    /** Raw sprite metadata table (resource 14). Stride = 9 per sprite. */
    private static int[] spriteTable;

    /** Palette data */
    private static byte[] paletteData;

    /** Resource id of the palette loaded last */
    private static int cachedPalette;

    static {
        textureCache = new IntMap();
        refCounts = new IntMap();
    }

    /**
     * Initialize the sprite cache.
     */
    public static void init() {
        if (spriteTable == null) {
            spriteTable = ResourceManager.readIntArrayById(14);
        }

        cachedPalette = -1;
    }

    /**
     * The palette resource id is also the low 8 bits of the key, so it must fit in
     * 0..255. Texture 3 with palette 7 gives key 0x307.
     */
    public static void loadSprite(int spriteId, int palette) {
        int textureId = getSpriteField(spriteId, 0);

        int cacheKey = textureId << 8 | palette;

        // Texture already loaded: only the reference count goes up
        int j = refCounts.addTo(cacheKey, 1);
        // Only the first reference, count 1, goes on to build the texture.
        if (j > 1)
          return;

        if (GameState.displayList != -1) {
            Graphics.deleteImage(GameState.displayList);
            GameState.displayList = -1;
        }

        // Net effect: pixel bytes come from resource textureId + 4.
        textureId += 5;
        int formatAndPalOffset = textureId - 1;
        byte imageBytes[] = ResourceManager.readBytes(formatAndPalOffset);

        // init() sets cachedPalette to -1 so the first load always reads a palette.
        if (SpriteCache.cachedPalette != palette) {
            paletteData = ResourceManager.readBytes(palette);
            SpriteCache.cachedPalette = palette;
        }

        // The first two bytes are log2 of the size: 6 and 5 give 64x32, with 2048 index bytes from
        // offset 2.
        int width = 1 << imageBytes[0];
        int height = 1 << imageBytes[1];
        int totalSize = width * height;
        int bitmap[] = new int[totalSize];

        int offset = 2;

        for(int i=0; i<totalSize; i++) {
            int colorIndex = imageBytes[offset] & 0xff;
            offset++;

            // Index 255 leaves the pixel transparent
            if (colorIndex != 0xff) {
                // Three palette bytes per color index.
                final int r_offset = colorIndex * 3;
                final int r = paletteData[r_offset] & 0xff;

                final int g_offset = r_offset + 1;
                final int g = paletteData[g_offset] & 0xff;

                final int b_offset = g_offset + 1;
                final int b = paletteData[b_offset] & 0xff;

                final int a = 255;

                bitmap[i] = b + (r << 16) + (a << 24) + (g << 8);
            }
        }

        // Stored under the same key; drawSprite draws nothing while the entry is 0.
        final int texture = Graphics.createImage(bitmap, width, height);
        textureCache.put(cacheKey, texture);
    }

    /**
     * Draw a loaded sprite at (x,y) with the given flip mode.
     */
    public static void drawSprite(int spriteId, int palette, int flipMode, int x, int y) {
        int cacheKey = getSpriteField(spriteId, 0) << 8 | palette;
        int textureId = textureCache.get(cacheKey);
        if (textureId != 0) {
            int drawWidth = getSpriteField(spriteId, 1) + getSpriteField(spriteId, 5);
            int drawHeight = getSpriteField(spriteId, 2) + getSpriteField(spriteId, 6);
            int srcX = getSpriteField(spriteId, 3);
            int srcY = getSpriteField(spriteId, 4);

            int currOffsetX;
            int currOffsetY;

            // Flip mode 2 mirrors the sprite, so the x offset is measured from the other side
            currOffsetX = x + (flipMode == 2
                    ? getSpriteField(spriteId, 1) - getSpriteField(spriteId, 7) - drawWidth
                    : getSpriteField(spriteId, 7));
            currOffsetY = y + (getSpriteField(spriteId, 8));

            Graphics.drawImageRegion(textureId, srcX, srcY, drawWidth, drawHeight, flipMode, currOffsetX, currOffsetY);
        }
    }

    /**
     * Release a sprite texture reference, freeing the texture when its reference count reaches zero.
     * The lookup key is getSpriteField(spriteId, 0) << 8 | palette.
     */
    public static void unloadSprite(int spriteId, int palette) {
        // Must balance loadSprite calls made with the same spriteId and palette.
        int i = getSpriteField(spriteId, 0) << 8 | palette;
        int j = refCounts.addTo(i, -1);
        if(j == 0)
        {
          Graphics.deleteImage(textureCache.get(i));
          textureCache.put(i, 0);
        }
    }

    /**
     * Read a field from the sprite data table.
     */
    private static int getSpriteField(int spriteId, int field) {
        // Stride 9; a spriteId beyond the table throws ArrayIndexOutOfBoundsException.
        return spriteTable[spriteId * 9 + field];
    }

    /**
     * Number of sprites in the table.
     */
    public static int count() {
        init();
        return spriteTable.length / 9;
    }
}
