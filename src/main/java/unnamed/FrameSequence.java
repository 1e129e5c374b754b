/*
 * Reads one entry of a flat int table with three ints per index: group, delay, and the id of a
 * resource array. getStep and getLength fetch that array from ResourceManager on each call. The
 * class also carries static helpers for the squared and plain distance between two Vec2 points.
 */
package unnamed;

import android.util.FloatMath;
import midano.system.ResourceManager;

public final class FrameSequence
{
	private int[] valueIds;
	private int firstIndex;
	private int delay;


	public FrameSequence()
	{
	}


	public FrameSequence(int index, int[] data)
	{
		int base = index * 3;
		firstIndex = data[base + 0];
		delay = data[base + 1];
		valueIds = new int[]{data[base + 2]};
	}


	public static float squaredDistance(Vec2 a, Vec2 b)
	{
		float dx = a.xComponent - b.xComponent,
			dy = a.yComponent - b.yComponent;
		return dx * dx + dy * dy;
	}


	public static float distance(Vec2 a, Vec2 b)
	{
		return FloatMath.sqrt(squaredDistance(a, b));
	}


	public final int getDelay()
	{
		return delay;
	}


	public final int getStep(int index)
	{
		return ResourceManager.readIntArrayById(valueIds[0])[index];
	}


	public final int getLength()
	{
		return ResourceManager.readIntArrayById(valueIds[0]).length;
	}


	public final int getGroup()
	{
		return firstIndex;
	}
}
