import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathUtilTest
{
    @Test
    public void anglesRootsAndLinesComeOutExact()
    {
        // The smallest table angle whose sine reaches the value: sine 256 is first reached at 62.
        assertEquals(62, MathUtil.arcSin(256));
        assertEquals(1L << 30, MathUtil.sqrtLong(1L << 60));
        // A diagonal through the origin crosses the vertical line x = 128 at (128, 128).
        assertArrayEquals(new int[] {128, 128}, MathUtil.lineIntersection(0, 0, 256, 256, 128, 0, 128, 256));
        // A point 10 units beside the middle of a 1000-unit segment is within the limit.
        assertTrue(MathUtil.withinAngleLimit(500, 10, 0, 0, 1000, 0, 0));
    }
}
