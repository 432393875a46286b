/**
 * Provides integer-only math for a game: a 256-step angle circle served by a 65-entry table,
 * square roots by bitwise digit extraction, cheap vector length estimates, and 2D and 3D geometric
 * tests built on dot and cross products. sin, cos, arcSin and angleOf read sinTable, hypot and
 * length3 feed sqrt, and angleOf combines hypot with arcSin. The only mutable state is
 * randomState, which seedRandom must create before nextRandom is called. Several methods multiply
 * raw coordinates, so callers must keep inputs small enough that the products fit in an int.
 */
public final class MathUtil
{
    /**
     * Indexed 0..64 for the first quarter of the 256-step circle and rising from 0 to 256; sin and
     * cos mirror and negate it for the other quarters, and arcSin binary-searches it, which relies
     * on the entries never decreasing.
     */
    static private final short[] sinTable =
    {
          0,    6,   13,   19,   25,   31,   38,   44,   50,   56,
         62,   68,   74,   80,   86,   92,   98,  104,  109,  115,
        121,  126,  132,  137,  142,  147,  152,  157,  162,  167,
        172,  177,  181,  185,  190,  194,  198,  202,  206,  209,
        213,  216,  220,  223,  226,  229,  231,  234,  237,  239,
        241,  243,  245,  247,  248,  250,  251,  252,  253,  254,
        255,  255,  256,  256,  256
    };

    /**
     * One 48-bit generator state per stream index; null until seedRandom runs, and only two slots
     * exist.
     */
    static private long[] randomState;

    static public final int abs(int value)
    {
        return (value >= 0) ? value : -value;
    }
    
    static public final int max(int value0, int value1)
    {
        return (value0 >= value1) ? value0 : value1;
    }

    static public final int min(int value0, int value1)
    {
        return (value0 < value1) ? value0 : value1;
    }

    /**
     * Fills slots numValues-1 down to 0 with consecutive clock values so the streams start apart;
     * numValues above 2 would index past the two-slot array.
     */
    static public final void seedRandom(int numValues)
    {
        randomState = new long[2];

        long value = System.currentTimeMillis();

        while (numValues-- > 0)
        {
            randomState[numValues] = (value++);
        }
    }

    static public final int nextRandom(int valueIndex, int bound)
    {
        long value = randomState[valueIndex];

        // Uses the same multiplier, addend and 48-bit mask as the linear congruential step of
        // java.util.Random.
        value = (0x5DEECE66DL) * value + (0xBL);
        value = (value) & (0xFFFFFFFFFFFFL);

        randomState[valueIndex] = value;

        // The cast applies to the shifted value, whose top 31 bits fit a non-negative int, so for
        // a positive bound the result lies in 0..bound-1.
        return (int)((value) >>> (0x11)) % bound;
    }

    static public final int sin(int angle)
    {
        // Wraps any angle, negatives included, into 0..255, so 256 steps make one turn.
        angle = (angle & (0xFF));

        // Folds the angle onto the table: 0..64 read directly, 65..128 mirrored, 129..192 negated,
        // 193..255 mirrored and negated; e.g. 80 reads sinTable[48]=237 and 200 gives
        // -sinTable[56]=-251.
        return (angle <= 0x80) ? ((angle <= 0x40) ? sinTable[angle] : sinTable[(0x80) - angle]) : ((angle <= 0xC0) ? -sinTable[(angle - 0x80)] : -sinTable[(0x100) - angle]);
    }

    static public final int cos(int angle)
    {
        // Adding a quarter turn (64) before the same folding gives cos; + binds before &, so the
        // sum is what gets masked.
        angle = (angle + (0x40) & (0xFF));

        return (angle <= 0x80) ? ((angle <= 0x40) ? sinTable[angle] : sinTable[(0x80) - angle]) : ((angle <= 0xC0) ? -sinTable[(angle - 0x80)] : -sinTable[(0x100) - angle]);
    }

    /**
     * Returns the smallest table index whose entry reaches |value|, mirrored to 256-index for
     * negative input; any magnitude above 256 ends at 64.
     */
    static public final int arcSin(int value)
    {
        int min = -1;
        int max = (0x40);
        int i   = (0x20);
        int sign;

        if (value >= 0)
            sign = 0;
        else
        {
            value = -value;
            sign = 1;
        }

        // Halves the range between min and max until they are adjacent, with max always at an
        // index whose entry reaches value; e.g. 181 probes 32, 15, 23, 27, 29, 30, 31 and stops
        // with max=32.
        do
        {
            if (sinTable[i] >= value)
                max = i;
            else
                min = i;
        }
        while ((i = (min + max) >> 1) != min);

        // A negative input is reflected below zero as 256-max, e.g. -181 gives 224.
        return sign != 0 ? (0x100) - max : max;
    }

    static public final int angleOf(int x, int y)
    {
        int mag;
        int angle;

        // A zero vector has no direction, so 0 is returned rather than dividing by zero.
        if((mag = MathUtil.hypot(x, y)) == 0)
            return 0;

        // (y<<9)/mag plus 1, halved, is y*256/mag rounded to nearest, the table's scale; e.g.
        // (3,4): 2048/5=409, 410>>1=205, and arcSin(205) gives 38.
        angle = arcSin((((y) << (9)) / mag + 1) >> 1);

        // arcSin only covers the right half-plane, so for negative x the angle is reflected about
        // 64 as 128-angle, with no wrap back into 0..255.
        return (x >= 0) ? angle : (0x80) - angle;
    }

    /**
     * Estimates an angle without sqrt or the table: each quadrant gets a base of 32, 96, 160 or
     * 224 plus 32*num/den, masked to 0..255; e.g. (1,1) gives 32 and (1,0) gives 224+32, wrapped
     * to 0.
     */
    static public final int pseudoAngle(int x, int y)
    {
        int offset;
        int num;
        int den;

        if ((y > 0) ^ (x > 0))
        {
            offset = (y > 0) ? (0x60) : (0xE0);
            num = ((x) + (y));
            den = ((x) - (y));
        }
        else
        {
            offset = (y > 0) ? (0x20) : (0xA0);
            num = ((y) - (x));
            den = ((y) + (x));
        }

        // With den zero the ratio term is skipped and the base alone returned, e.g. (0,0) gives
        // 160.
        if (den == 0)
            return offset;

        return (offset + ((num) << (0x5)) / den) & (0xFF);
    }

    /**
     * Extracts the root bit by bit: result holds twice the root so far, each step tries the next
     * bit and subtracts its contribution, and the final shift halves it; returns the floor of the
     * root, e.g. 25 gives 5, and 0 for negative input since no threshold is ever met.
     */
    static public final int sqrt(int value)
    {
        int result = 0;

        // This first step equals the general step for bit 15 with result 0: the threshold is 1<<30
        // and the doubled root gains 1<<16.
        if(value >= 1 << 30)
        {
            value = value - (1 << 30);
            result = 1 << 16;
        }

        if(value >= (result | 1 << 14) << 14)
        {
            value = value - ((result | 1 << 14) << 14);
            result = result | 1 << 15;
        }

        if(value >= (result | 1 << 13) << 13)
        {
            value = value - ((result | 1 << 13) << 13);
            result = result | 1 << 14;
        }

        if(value >= (result | 1 << 12) << 12)
        {
            value = value - ((result | 1 << 12) << 12);
            result = result | 1 << 13;
        }

        if(value >= (result | 1 << 11) << 11)
        {
            value = value - ((result | 1 << 11) << 11);
            result = result | 1 << 12;
        }

        if(value >= (result | 1 << 10) << 10)
        {
            value = value - ((result | 1 << 10) << 10);
            result = result | 1 << 11;
        }

        if(value >= (result | 1 << 9) << 9)
        {
            value = value - ((result | 1 << 9) << 9);
            result = result | 1 << 10;
        }

        if(value >= (result | 1 << 8) << 8)
        {
            value = value - ((result | 1 << 8) << 8);
            result = result | 1 << 9;
        }

        if(value >= (result | 1 << 7) << 7)
        {
            value = value - ((result | 1 << 7) << 7);
            result = result | 1 << 8;
        }

        if(value >= (result | 1 << 6) << 6)
        {
            value = value - ((result | 1 << 6) << 6);
            result = result | 1 << 7;
        }

        if(value >= (result | 1 << 5) << 5)
        {
            value = value - ((result | 1 << 5) << 5);
            result = result | 1 << 6;
        }

        if(value >= (result | 1 << 4) << 4)
        {
            value = value - ((result | 1 << 4) << 4);
            result = result | 1 << 5;
        }

        if(value >= (result | 1 << 3) << 3)
        {
            value = value - ((result | 1 << 3) << 3);
            result = result | 1 << 4;
        }

        if(value >= (result | 1 << 2) << 2)
        {
            value = value - ((result | 1 << 2) << 2);
            result = result | 1 << 3;
        }

        if(value >= (result | 1 << 1) << 1)
        {
            value = value - ((result | 1 << 1) << 1);
            result = result | 1 << 2;
        }

        if(value >= (result | 1 << 0) << 0)
        {
            value = value - ((result | 1 << 0) << 0);
            result = result | 1 << 1;
        }

        return result >> 1;
    }

    /**
     * Same extraction as sqrt but looped over long; shift starts at the highest base-4 digit of
     * value, e.g. 10 gives shift 1, then steps subtract 4 and 5, leaving result 6, returned as 3.
     */
    static public final long sqrtLong(long value)
    {
        int shift;
        long result;
        long temp;

        shift = 0;

        for(temp = value; temp > 3; temp = temp >> 2)
            shift++;

        result = 0;

        while(shift >= 0)
        {
            temp = (result | 1L << shift) << shift;
            
            if(value >= temp)
            {
                value = value - temp;
                result = result | 2L << shift;
            }

            shift--;
        }

        return result >> 1;
    }

    /**
     * x*x+y*y must fit in an int, so each component has to stay below about 32768 in magnitude.
     */
    static public final int hypot(int x, int y)
    {
        return MathUtil.sqrt(x * x + y * y);
    }

    static public final int length3(int x, int y, int z)
    {
        return MathUtil.sqrt(x * x + y * y + z * z);
    }

    static public final int maxAbs(int x, int y)
    {
        if(x < 0)
            x = -x;

        if(y < 0)
            y = -y;

        return (x > y) ? x : y;
    }

    static public final int approxLength(int x, int y)
    {
        //
        //  Approximates the length of vector (x, y)
        //
        if (x < 0) x = -x;
        if (y < 0) y = -y;

        // Takes (123*larger + 51*smaller)/128 of the absolute components, about 0.96 and 0.40
        // weights; e.g. (3,4) gives (492+153)>>7=5.
        return (x > y) ? ( 123 * x + 51 * y ) >> 7 : ( 123 * y + 51 * x ) >> 7;
    }

    static public final int approxLength3(int x, int y, int z)
    {
        //
        //  Approximates the length of vector (x, y, z)
        //
        int tmp;

        if (x < 0) x = -x;
        if (y < 0) y = -y;
        if (z < 0) z = -z;

        // Combines x and y first, then folds z into that estimate with the same weights, so the
        // error of both steps adds up.
        tmp = (x > y) ? ( 123 * x + 51 * y ) >> 7 : ( 123 * y + 51 * x ) >> 7;
        tmp = (z > tmp) ? (123 * z + 51 * tmp) >> 7 : (123 * tmp + 51 * z) >> 7;

        return tmp;
    }

    /**
     * Tests whether the test point lies within about 62 of the segment from near to far, between
     * perpendiculars at both ends; dcy is negated, so the products below use (dcx, -dcy) as the
     * segment direction.
     */
    static public final boolean withinAngleLimit(int test_x, int test_y, int near_x, int near_y, int far_x, int far_y, int fov_constant1)
    {
        int dcx = far_x - near_x;
        int dcy = near_y - far_y;

        int dvx = test_x - near_x;
        int dvy = test_y - near_y;

        int tmp1;
        int tmp2;

        // A zero-length segment reduces to a circle of approximate radius 62 around near.
        if(dcx == 0 && dcy == 0)
        {
            if(approxLength(dvx, dvy) < 62)
                return true;
            else
                return false;
        }

        // A negative dot product of (dcx, -dcy) with test-near means test lies before near along
        // the segment.
        if(dcx * dvx < dcy * dvy)
            return false;
        else
        {
            tmp1 = test_x - far_x;
            tmp2 = test_y - far_y;

            // A positive dot product with test-far means test lies beyond far.
            if(dcx * tmp1 > dcy * tmp2)
                return false;
        }

        //  Test vector against side angle limits
        //
        tmp1 = abs(dcx * dvy + dcy * dvx);
        // The cross product magnitude over the segment length is the perpendicular distance, so
        // comparing it with 62 times the approximate length avoids a division.
        tmp2 = approxLength(dcx, dcy);

        if(tmp1 < 62 * tmp2)
            return true;
        else
            return false;
    }

    static public final boolean segmentsIntersect(int srcX0, int srcY0, int srcX1, int srcY1,
            int dstX0, int dstY0, int dstX1, int dstY1)
    {
        int temp0;
        int temp1;
        int temp2;
        int temp3;
        int temp4;

        //
        //  The endpoints of each segment must not lie strictly on the same side of the other segment's line
        //
        temp0 = srcY1 - srcY0;
        temp1 = srcX0 - srcX1;
        temp2 = temp0 * srcX0 + temp1 * srcY0;

        // Signed sides of dst's endpoints relative to src's line temp0*x+temp1*y=temp2; a zero
        // side means that endpoint lies on the line, the test is skipped, and it counts as
        // touching.
        if(((temp3 = (temp0 * dstX0 + temp1 * dstY0) - temp2) != 0) && ((temp4 = (temp0 * dstX1 + temp1 * dstY1) - temp2) != 0))
        {
            // The xor is true when both sides are negative or both positive, i.e. both endpoints
            // lie strictly on one side.
            if((temp3 < 0) ^ (temp4 > 0)) {
                return false;
            }
        }

        // Repeats the side test with the roles of the two segments swapped.
        temp0 = dstY1 - dstY0;
        temp1 = dstX0 - dstX1;
        temp2 = temp0 * dstX0 + temp1 * dstY0;

        if(((temp3 = (temp0 * srcX0 + temp1 * srcY0) - temp2) != 0) && ((temp4 = (temp0 * srcX1 + temp1 * srcY1) - temp2) != 0))
        {
            if((temp3 < 0) ^ (temp4 > 0)) {
                return false;
            }
        }

        return true;
    }

    /**
     * tmp1 and tmp2 are cross products of (dcx, dcy) with test-near and test-far, the signed
     * offsets of test from the lines through near and far in that direction; true when their sign
     * bits match (zero counts as non-negative) and test is strictly closer to near's line.
     */
    static public final boolean inWedge(int test_x, int test_y, int far_x, int far_y, int near_x, int near_y, int dcx, int dcy)
    {
        int tmp1;
        int tmp2;

        tmp1 = dcx * (test_y - near_y) - dcy * (test_x - near_x);
        tmp2 = dcy * (far_x - test_x) - dcx * (far_y - test_y);

        if((tmp1 & 0x80000000) == (tmp2 & 0x80000000))
        {
            if(abs(tmp1) < abs(tmp2))
                return true;
        }

        return false;
    }

    /**
     * m, q and p are |dv|², |dc|² and dv·dc each over 256, so q*m-p*p is the squared cross product
     * over 65536; the test is true when the squared distance from eye to the line through origin
     * along dv is below height², with no division.
     */
    static public final boolean spheresTouch(int suborigin_x, int suborigin_y, int suborigin_z, int origin_x, int origin_y, int origin_z, int eye_x, int eye_y, int eye_z, int height)
    {
        int m;
        int p;
        int q;

        int dvx;
        int dvy;
        int dvz;
        int dcx;
        int dcy;
        int dcz;

        dvx = (suborigin_x - origin_x);
        dvy = (suborigin_y - origin_y);
        dvz = (suborigin_z - origin_z);

        dcx = (origin_x - eye_x);
        dcy = (origin_y - eye_y);
        dcz = (origin_z - eye_z);

        // The >>8 scaling keeps the later products within int range at the cost of low bits.
        m = (dvx * dvx + dvy * dvy + dvz * dvz) >> (8);
        q = (dcx * dcx + dcy * dcy + dcz * dcz) >> (8);

        p = (dvx * dcx + dvy * dcy + dvz * dcz) >> (8);

        if((q * m - p * p) < m * ((height * height) >> (8)))
            return true;

        return false;
    }

    /**
     * Returns, as {x, y}, the point where the infinite lines through both segments meet, or {0, 0}
     * when det is zero; e.g. (0,0)-(256,256) with (0,256)-(256,0) gives cross0=-256, cross1=256,
     * det=512 and (128,128).
     */
    static public final int[] lineIntersection(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0, int dstX1, int dstY1)
    {
        int[] result;

        int srcDX;
        int srcDY;
        int dstDX;
        int dstDY;

        int cross0;
        int cross1;
        int det;

        result = new int[2];

        srcDX = srcX1 - srcX0;
        srcDY = srcY1 - srcY0;
        dstDX = dstX1 - dstX0;
        dstDY = dstY1 - dstY0;

        // Both cross terms and the paired numerator products are shifted by 8, so the scale
        // cancels in the division, but short segments can lose precision or reach det 0.
        cross0 = (srcDX * dstDY) >> 8;
        cross1 = (dstDX * srcDY) >> 8;

        det = cross1 - cross0;

        if(det != 0)
        {
            result[0] = (cross1 * srcX0 - cross0 * dstX0 + ((srcDX * dstDX) >> 8) * (dstY0 - srcY0)) / det;
            result[1] = (cross1 * dstY0 - cross0 * srcY0 + ((srcDY * dstDY) >> 8) * (srcX0 - dstX0)) / det;
        }

        return result;
    }
}
