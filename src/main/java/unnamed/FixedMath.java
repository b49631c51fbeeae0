/*
 * Fixed-point geometry helpers in which a long holds a value scaled by 1024, so 1024 means 1.0 and
 * toInt() drops the 10 fraction bits to give whole units. Each product of two scaled values is
 * shifted right by 10 to stay in scale, and squared distances come back in that same scale so
 * callers can compare them with squared radii. The projection and point-to-line helpers share one
 * rule: a segment whose x or y extent is under 1.0 is handled as exactly vertical or horizontal,
 * and only other segments use a scaled slope.
 */
package unnamed;

public final class FixedMath {
    public static long sqrtCallCount = 0L;
    /**
     * Entries cover whole degrees 0 to 90 in the 1024 scale; sin() maps every other angle onto
     * this range.
     */
    public static final long[] sinTable;

    // 转换为整数坐标位置
    public static int toInt(long value) {
        // The cast keeps the low 32 bits, which match an arithmetic shift, so negative values
        // round down: -1536 (-1.5) gives -2.
        return (int)(value >>> 10);
    }

    /**
     * Measures to the infinite line through the collider's start and end, not to the segment;
     * checkCollision() tests the projection separately.
     */
    public static long lineDistanceSq(Unit unit, Collider collider) {
        return closestApproachSq(unit.position[0], unit.position[1], collider.start[0], collider.start[1], collider.end[0], collider.end[1]);
    }

    public static long sqrt(long value) {
        ++sqrtCallCount;
        if (value == 0L) {
            return 0L;
        } else {
            // Shifting up by 10 before the root keeps the result in scale: 4096 (4.0) becomes
            // 4194304, whose root 2048 is 2.0, with any fraction truncated by the cast.
            value <<= 10;
            return (long)Math.sqrt(value);
        }
    }

    public static long square(long value) {
        // Example: 8192 (8.0) gives 65536 (64.0).
        return value * value >> 10;
    }

    public static long[] normalize(long x, long y) {
        long[] result = new long[]{0L, 0L};
        // result[1] briefly holds the vector length, so result[0] must be computed before
        // result[1] is overwritten. For (3072, 4096) the length is 5120 (5.0) and the result is
        // (614, 819).
        result[1] = sqrt(x * x + y * y >> 10);
        // A zero-length vector is returned unchanged rather than divided by zero.
        if (result[1] == 0L) {
            result[0] = x;
            result[1] = y;
            return result;
        }

        result[0] = (x << 10) / result[1];
        result[1] = (y << 10) / result[1];
        return result;
    }

    public static boolean projectsOntoSegment(long px, long py, long x1, long y1, long x2, long y2) {
        long[] point = intersectionPoint(px, py, x1, y1, x2, y2);
        // The foot counts as on the segment when it lies inside the segment's bounding box, edges
        // included.
        if (Math.min(x1, x2) <= point[0] && point[0] <= Math.max(x1, x2) && Math.min(y1, y2) <= point[1] && point[1] <= Math.max(y1, y2)) {
            return true;
        }

        return false;
    }

    public static boolean projectsOntoSegmentOut(long px, long py, long x1, long y1, long x2, long y2, long[] out) {
        long[] point = intersectionPoint(px, py, x1, y1, x2, y2);
        // out needs at least two slots and receives the foot even when false is returned.
        out[0] = point[0];
        out[1] = point[1];
        if (Math.min(x1, x2) <= point[0] && point[0] <= Math.max(x1, x2) && Math.min(y1, y2) <= point[1] && point[1] <= Math.max(y1, y2)) {
            return true;
        }

        return false;
    }

    // 点在直线上的投影点
    private static long[] intersectionPoint(long px, long py, long x1, long y1, long x2, long y2) {
        long[] point = new long[]{0L, 0L};
        // A near-vertical segment keeps its own x and the point's y; a near-horizontal one keeps
        // the point's x and its own y.
        if (Math.abs(x1 - x2) < 1024L) {
            point[0] = x1;
            point[1] = py;
        } else if (Math.abs(y1 - y2) < 1024L) {
            point[0] = px;
            point[1] = y1;
        } else {
            // With slope m, offset is px/m + m*x1, so x = (px + m²x1 + m(py - y1)) / (m² + 1); the
            // shift pair lifts the numerator to 2^20 scale before dividing by the 1024-scaled
            // denominator.
            long slope = (y2 - y1 << 10) / (x2 - x1);
            long offset = (px << 10) / slope + (slope * x1 >> 10);
            point[0] = (slope * (offset + (py - y1)) >> 10 << 10) / ((slope * slope >> 10) + 1024L);
            point[1] = y1 + (slope * (point[0] - x1) >> 10);
        }

        return point;
    }

    public static long[] rotate(long x, long y, int angle) {
        long[] result = new long[]{0L, 0L};
        result[0] = x * cos(angle) - y * sin(angle) >> 10;
        result[1] = y * cos(angle) + x * sin(angle) >> 10;
        return result;
    }

    public static long sin(int angle) {
        // Four ranges read the table directly: sin(120) is sinTable[60] and sin(-120) is
        // -sinTable[60].
        if (0 <= angle && angle <= 90) {
            return sinTable[angle];
        } else if (-90 <= angle && angle < 0) {
            return -sinTable[-angle];
        } else if (90 < angle && angle <= 180) {
            return sinTable[180 - angle];
        } else if (-180 <= angle && angle < -90) {
            return -sinTable[180 + angle];
        } else {
            // Angles outside -180 to 180 are wrapped by 360 and retried: 200 becomes -160, giving
            // -sinTable[20], and -200 becomes 160, giving sinTable[20].
            if (angle > 180) {
                while (angle > 180) {
                    angle -= 360;
                }
            } else if (angle < 180) {
                while (angle < 0) {
                    angle += 360;
                }
            } else {
                System.out.println(new StringBuffer().append("CAN'T COMPUTE sin(").append(angle).append(")").toString());
            }

            return sin(angle);
        }
    }

    public static long cos(int angle) {
        // Uses cos(a) = sin(a + 90).
        return sin(90 + angle);
    }

    // 点到直线距离的平方
    private static long closestApproachSq(long px, long py, long x1, long y1, long x2, long y2) {
        if (Math.abs(x1 - x2) < 1024L) {
            long dx = x1 - px;
            return dx * dx >> 10;
        } else if (Math.abs(y1 - y2) < 1024L) {
            long dy = y1 - py;
            return dy * dy >> 10;
        } else {
            long slope = (y2 - y1 << 10) / (x2 - x1);
            // diff is m(px - x1) - (py - y1), the vertical gap to the line; dividing its square by
            // m² + 1 gives the squared perpendicular distance.
            long diff = (slope * (px - x1) >> 10) - py + y1;
            return (diff * diff >> 10 << 10) / ((slope * slope >> 10) + 1024L);
        }
    }

    public static long distanceSq(long x1, long y1, long x2, long y2) {
        long sum;
        // A coordinate gap under 1.0 is left out of the sum, so nearly aligned points are measured
        // along the other axis only.
        if (Math.abs(x2 - x1) < 1024L) {
            sum = (y2 - y1) * (y2 - y1);
        } else if (Math.abs(y2 - y1) < 1024L) {
            sum = (x2 - x1) * (x2 - x1);
        } else {
            sum = (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
        }

        // Example: (0, 0) to (3072, 4096) sums 26214400, giving 25600 (25.0).
        return sum >> 10;
    }

    static {
        sinTable = new long[]{0L, 18L, 36L, 54L, 71L, 89L, 107L, 125L, 143L, 160L, 178L, 195L, 213L, 230L, 248L, 265L, 282L, 299L, 316L, 333L, 350L, 367L, 384L, 400L, 416L, 433L, 449L, 465L, 481L, 496L, 512L, 527L, 543L, 558L, 573L, 587L, 602L, 616L, 630L, 644L, 658L, 672L, 685L, 698L, 711L, 724L, 737L, 749L, 761L, 773L, 784L, 796L, 807L, 818L, 828L, 839L, 849L, 859L, 868L, 878L, 887L, 896L, 904L, 912L, 920L, 928L, 935L, 943L, 949L, 956L, 962L, 968L, 974L, 979L, 984L, 989L, 994L, 998L, 1002L, 1005L, 1008L, 1011L, 1014L, 1016L, 1018L, 1020L, 1022L, 1023L, 1023L, 1024L, 1024L};
    }
}
