/*
 * Zero-filled int array where set scatters logical index n through slotFor: width 4, step 3 and n
 * 6 give (2 + 1 * 3) % 4 = 1.
 */
package unnamed;

public final class StridedIntArray {
	public final int[] values;
	private int width;
	private int step;
	
	public StridedIntArray(int columns, int step) {
		super();
		this.values = new int[columns];
		this.width = columns;
		this.step = step;
		ArrayUtils.fill(this.values, 0);
	}

	public final int slotFor(int n) {
		return (n % this.width + n / this.width * this.step) % this.width;
	}

	public final void set(int n, int value) {
		values[this.slotFor(n)] = value;
	}
}
