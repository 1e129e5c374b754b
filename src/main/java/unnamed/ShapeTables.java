/*
 * Holds fixed sequences of frame ids and, once initTables runs, two maps keyed by such ids. Each
 * sequence repeats an id to hold it for several steps. FloatingSprite.draw picks entry (300 -
 * fadeTimer) * length / 300, so each id gets the same share of the fade as it has of the array.
 * Every id in the static sequences is also a key of frameTable, which receives 51 entries of
 * sixteen ints each. Both maps are null until initTables is called, and each call replaces them
 * with new ones.
 */
package unnamed;

/**
 * Static data containing types of animated spritesheet animations.
 */
public final class ShapeTables {

	/**
	 * With only one entry, every index the fade formula gives is 0, so the sequence always shows
	 * 1000.
	 */
	public final static int[] singleFrame = { 1000 };

	/**
	 * Eight entries, two for each id. With fadeTimer at 280 the index is 20 * 8 / 300 = 0, which
	 * is id 200; at 140 it is 160 * 8 / 300 = 4, which is id 202.
	 */
	public final static int[] frames200 = { 200, 200, 201, 201, 202, 202, 203, 203 };

	/**
	 * Twelve entries, three for each of ids 600 to 603. The same sequence is stored under key 15
	 * of altFrameTable.
	 */
	public final static int[] frames600 = { 600, 600, 600, 601, 601, 601, 602, 602, 602, 603, 603, 603 };

	/**
	 * Twelve entries, three for each of ids 500 to 503, all of which are keys of frameTable.
	 */
	public final static int[] frames500 = { 500, 500, 500, 501, 501, 501, 502, 502, 502, 503, 503, 503 };

	/**
	 * Thirty-three entries. Id 1302 fills fifteen of them and so covers fifteen thirty-thirds of
	 * the fade, while 1300, 1301 and 1303 to 1306 get three each. The same sequence is stored
	 * under key 8 of altFrameTable.
	 */
	public final static int[] frames1300 = { 1300, 1300, 1300, 1301, 1301, 1301, 1302, 1302, 1302, 1302, 1302, 1302, 1302, 1302, 1302, 1302, 1302, 1302, 1302, 1302, 1302, 1303,
			1303, 1303, 1304, 1304, 1304, 1305, 1305, 1305, 1306, 1306, 1306 };

	/**
	 * Six entries, three each for ids 300 and 301.
	 */
	public final static int[] frames300 = { 300, 300, 300, 301, 301, 301 };

	/**
	 * A one-entry sequence holding id 0, which is also a key of frameTable.
	 */
	public final static int[] zeroFrame = { 0 };

	/**
	 * Twelve entries, six each for ids 1200 and 1201.
	 */
	public final static int[] frames1200 = { 1200, 1200, 1200, 1200, 1200, 1200, 1201, 1201, 1201, 1201, 1201, 1201 };

	/**
	 * Six entries, three each for ids 1100 and 1101.
	 */
	public final static int[] frames1100 = { 1100, 1100, 1100, 1101, 1101, 1101 };

	/**
	 * Forty-five entries. After 1600 and 1601, the run 1602, 1603, 1604 repeats four times before
	 * the sequence ends on 1605, so that loop takes 36 of the 45 steps.
	 */
	public final static int[] frames1600 = { 1600, 1600, 1600, 1601, 1601, 1601, 1602, 1602, 1602, 1603, 1603, 1603, 1604, 1604, 1604, 1602, 1602, 1602, 1603, 1603, 1603,
			1604, 1604, 1604, 1602, 1602, 1602, 1603, 1603, 1603, 1604, 1604, 1604, 1602, 1602, 1602, 1603, 1603, 1603, 1604, 1604, 1604, 1605, 1605, 1605 };

	/**
	 * Nine entries, three for each of ids 400 to 402. Key 4 of altFrameTable stores the same
	 * sequence.
	 */
	public final static int[] frames400 = { 400, 400, 400, 401, 401, 401, 402, 402, 402 };

	/**
	 * Twenty-one entries: id 1400 fills fifteen of them, then 1401 and 1402 get three each.
	 */
	public final static int[] frames1400 = { 1400, 1400, 1400, 1400, 1400, 1400, 1400, 1400, 1400, 1400, 1400, 1400, 1400, 1400, 1400, 1401, 1401, 1401, 1402, 1402, 1402 };

	/**
	 * Eight entries, four each for ids 700 and 701.
	 */
	public final static int[] frames700 = { 700, 700, 700, 700, 701, 701, 701, 701 };

	/**
	 * Sixteen entries, four for each of ids 100 to 103.
	 */
	public final static int[] frames100 = { 100, 100, 100, 100, 101, 101, 101, 101, 102, 102, 102, 102, 103, 103, 103, 103 };

	/**
	 * Six entries, three each for ids 800 and 801.
	 */
	public final static int[] frames800 = { 800, 800, 800, 801, 801, 801 };

	/**
	 * Maps each frame id to sixteen ints. It is set by initTables and is null until that runs.
	 */
	public static SortedObjectMap frameTable;

	/**
	 * Maps the keys 0, 4, 8 and 15 to sequences of frame ids.
	 */
	private static SortedObjectMap altFrameTable;

	/** 
	 * Fills the animation tables with frame data.
	 */
	public static void initTables() {
		// New maps are created on every call, so entries put into the previous maps are dropped.
		frameTable = new SortedObjectMap();
		altFrameTable = new SortedObjectMap();

		// Each value below is sixteen ints laid out as eight pairs whose second member is 0 or 1.
		// No key is put twice.
		frameTable.put(1100, new int[] { 110, 0, 110, 0, 110, 0, 110, 1, 110, 1, 110, 1, 110, 1, 110, 0 });
		frameTable.put(600, new int[] { 44, 0, 146, 0, 146, 0, 146, 1, 146, 1, 146, 1, 44, 1, 44, 0 });
		frameTable.put(501, new int[] { 143, 0, 143, 0, 143, 0, 143, 0, 143, 1, 143, 0, 143, 0, 143, 0 });
		frameTable.put(402, new int[] { 141, 0, 141, 0, 141, 0, 141, 0, 141, 1, 141, 0, 141, 0, 141, 0 });
		frameTable.put(1200, new int[] { 112, 0, 112, 0, 112, 0, 112, 1, 112, 1, 112, 1, 112, 1, 112, 0 });
		frameTable.put(1101, new int[] { 111, 0, 111, 0, 111, 0, 111, 1, 111, 1, 111, 1, 111, 1, 111, 0 });
		frameTable.put(700, new int[] { 48, 0, 150, 0, 150, 0, 150, 1, 150, 1, 150, 1, 48, 1, 48, 0 });
		frameTable.put(601, new int[] { 45, 0, 147, 0, 147, 0, 147, 1, 147, 1, 147, 1, 45, 1, 45, 0 });
		frameTable.put(502, new int[] { 144, 0, 144, 0, 144, 0, 144, 0, 144, 1, 144, 0, 144, 0, 144, 0 });
		frameTable.put(1300, new int[] { 114, 0, 114, 0, 114, 0, 114, 1, 114, 1, 114, 1, 114, 1, 114, 0 });
		frameTable.put(1201, new int[] { 113, 0, 113, 0, 113, 0, 113, 1, 113, 1, 113, 1, 113, 1, 113, 0 });
		frameTable.put(1000, new int[] { 106, 0, 106, 0, 106, 0, 106, 1, 106, 1, 106, 1, 106, 1, 106, 0 });
		frameTable.put(800, new int[] { 50, 0, 152, 0, 152, 0, 152, 1, 152, 1, 152, 1, 50, 1, 50, 0 });
		frameTable.put(701, new int[] { 49, 0, 151, 0, 151, 0, 151, 1, 151, 1, 151, 1, 49, 1, 49, 0 });
		frameTable.put(602, new int[] { 46, 0, 148, 0, 148, 0, 148, 1, 148, 1, 148, 1, 46, 1, 46, 0 });
		frameTable.put(503, new int[] { 145, 0, 145, 0, 145, 0, 145, 0, 145, 1, 145, 0, 145, 0, 145, 0 });
		frameTable.put(1400, new int[] { 121, 0, 121, 0, 121, 0, 121, 1, 121, 1, 121, 1, 121, 1, 121, 0 });
		frameTable.put(1301, new int[] { 115, 0, 115, 0, 115, 0, 115, 1, 115, 1, 115, 1, 115, 1, 115, 0 });
		frameTable.put(900, new int[] { 154, 0, 154, 0, 154, 0, 154, 1, 154, 1, 154, 1, 154, 1, 154, 0 });
		frameTable.put(801, new int[] { 51, 0, 153, 0, 153, 0, 153, 1, 153, 1, 153, 1, 51, 1, 51, 0 });
		frameTable.put(603, new int[] { 47, 0, 149, 0, 149, 0, 149, 1, 149, 1, 149, 1, 47, 1, 47, 0 });
		// Keys 900, 1500, 1700 and 1800 have no static sequence in this class.
		frameTable.put(1500, new int[] { 21, 0, 73, 0, 124, 0, 175, 0, 124, 1, 73, 1, 21, 1, 379, 0 });
		frameTable.put(1401, new int[] { 122, 0, 122, 0, 122, 0, 122, 1, 122, 1, 122, 1, 122, 1, 122, 0 });
		frameTable.put(1302, new int[] { 116, 0, 116, 0, 116, 0, 116, 1, 116, 1, 116, 1, 116, 1, 116, 0 });
		frameTable.put(1600, new int[] { 125, 0, 125, 0, 125, 0, 125, 0, 125, 1, 125, 1, 125, 1, 125, 1 });
		frameTable.put(1402, new int[] { 123, 0, 123, 0, 123, 0, 123, 1, 123, 1, 123, 1, 123, 1, 123, 0 });
		frameTable.put(1303, new int[] { 117, 0, 117, 0, 117, 0, 117, 1, 117, 1, 117, 1, 117, 1, 117, 0 });
		frameTable.put(0, new int[] { 1, 0, 53, 0, 104, 0, 155, 0, 104, 1, 53, 1, 1, 1, 359, 0 });
		frameTable.put(1700, new int[] { 28, 0, 80, 0, 131, 0, 182, 0, 131, 1, 80, 1, 28, 1, 386, 0 });
		frameTable.put(1601, new int[] { 126, 0, 126, 0, 126, 0, 126, 0, 126, 1, 126, 1, 126, 1, 126, 1 });
		frameTable.put(1304, new int[] { 118, 0, 118, 0, 118, 0, 118, 1, 118, 1, 118, 1, 118, 1, 118, 0 });
		frameTable.put(100, new int[] { 2, 0, 54, 0, 105, 0, 156, 0, 105, 1, 54, 1, 2, 1, 360, 0 });
		frameTable.put(1800, new int[] { 29, 0, 81, 0, 132, 0, 183, 0, 132, 1, 81, 1, 29, 1, 387, 0 });
		frameTable.put(1602, new int[] { 127, 0, 127, 0, 127, 0, 127, 0, 127, 1, 127, 1, 127, 1, 127, 1 });
		frameTable.put(1305, new int[] { 119, 0, 119, 0, 119, 0, 119, 1, 119, 1, 119, 1, 119, 1, 119, 0 });
		frameTable.put(200, new int[] { 30, 0, 82, 0, 133, 0, 184, 0, 133, 1, 82, 1, 30, 1, 388, 0 });
		frameTable.put(101, new int[] { 4, 0, 56, 0, 107, 0, 158, 0, 107, 1, 56, 1, 4, 1, 362, 0 });
		frameTable.put(1603, new int[] { 128, 0, 128, 0, 128, 0, 128, 0, 128, 1, 128, 1, 128, 1, 128, 1 });
		frameTable.put(1306, new int[] { 120, 0, 120, 0, 120, 0, 120, 1, 120, 1, 120, 1, 120, 1, 120, 0 });
		frameTable.put(300, new int[] { 34, 0, 86, 0, 137, 0, 188, 0, 137, 1, 86, 1, 34, 1, 392, 0 });
		frameTable.put(201, new int[] { 31, 0, 83, 0, 134, 0, 185, 0, 134, 1, 83, 1, 31, 1, 389, 0 });
		frameTable.put(102, new int[] { 5, 0, 57, 0, 108, 0, 159, 0, 108, 1, 57, 1, 5, 1, 363, 0 });
		frameTable.put(1604, new int[] { 129, 0, 129, 0, 129, 0, 129, 0, 129, 1, 129, 1, 129, 1, 129, 1 });
		frameTable.put(400, new int[] { 139, 0, 139, 0, 139, 0, 139, 0, 139, 1, 139, 0, 139, 0, 139, 0 });
		frameTable.put(301, new int[] { 35, 0, 87, 0, 138, 0, 189, 0, 138, 1, 87, 1, 35, 1, 393, 0 });
		frameTable.put(202, new int[] { 32, 0, 84, 0, 135, 0, 186, 0, 135, 1, 84, 1, 32, 1, 390, 0 });
		frameTable.put(103, new int[] { 6, 0, 58, 0, 109, 0, 160, 0, 109, 1, 58, 1, 6, 1, 364, 0 });
		frameTable.put(1605, new int[] { 130, 0, 130, 0, 130, 0, 130, 0, 130, 1, 130, 1, 130, 1, 130, 1 });
		frameTable.put(500, new int[] { 142, 0, 142, 0, 142, 0, 142, 0, 142, 1, 142, 0, 142, 0, 142, 0 });
		frameTable.put(401, new int[] { 140, 0, 140, 0, 140, 0, 140, 0, 140, 1, 140, 0, 140, 0, 140, 0 });
		frameTable.put(203, new int[] { 33, 0, 85, 0, 136, 0, 187, 0, 136, 1, 85, 1, 33, 1, 391, 0 });

		// Every id in these sequences is a frameTable key. Key 0 holds four copies of 900, and
		// keys 4, 8 and 15 hold the same ids as frames400, frames1300 and frames600.
		altFrameTable.put(0, new int[] { 900, 900, 900, 900 });
		altFrameTable.put(4, new int[] { 400, 400, 400, 401, 401, 401, 402, 402, 402 });
		altFrameTable.put(8, new int[] { 1300, 1300, 1300, 1301, 1301, 1301, 1302, 1302, 1302, 1302, 1302, 1302, 1302, 1302, 1302, 1302, 1302, 1302, 1302, 1302, 1302, 1303,
				1303, 1303, 1304, 1304, 1304, 1305, 1305, 1305, 1306, 1306, 1306 });
		altFrameTable.put(15, new int[] { 600, 600, 600, 601, 601, 601, 602, 602, 602, 603, 603, 603 });
	}
}
