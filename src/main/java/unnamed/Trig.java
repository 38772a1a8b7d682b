/*
 * Integer trigonometry for the game: sine and cosine are looked up in a table of whole degrees,
 * and angle() finds a vector's direction by stepping through the same table. Every method passes
 * its angle through normalize(), so any int angle is accepted. The rotate methods and project()
 * turn world offsets into the sub's frame, and atan2 and angleOf reuse angle() with their
 * arguments swapped or derived.
 */
package unnamed;

/**
 * Integer trigonometry in whole degrees. Fractions come back multiplied by 1000, so cos(60) is
 * 500. Directions are measured from +x toward +y; the sub's own frame has +y straight ahead and
 * +x to the right.
 */
public class Trig {

    /** Sines of 0..90 degrees, times 1000. */
    private static final int[] SINES = {
        0, 17, 35, 52, 70, 87, 105, 122, 139, 156,
        174, 191, 208, 225, 242, 259, 276, 292, 309, 326,
        342, 358, 375, 391, 407, 423, 438, 454, 469, 485,
        500, 515, 530, 545, 559, 574, 588, 602, 616, 629,
        643, 656, 669, 682, 695, 707, 719, 731, 743, 755,
        766, 777, 788, 799, 809, 819, 829, 839, 848, 857,
        866, 875, 883, 891, 899, 906, 914, 921, 927, 934,
        940, 946, 951, 956, 961, 966, 970, 974, 978, 982,
        985, 988, 990, 993, 995, 996, 998, 999, 999, 1000,
        1000
    };

    /** Brings any angle into 0..359; -90 gives 270 and 725 gives 5. */
    public static int normalize(int a) {
        // Java's remainder keeps the sign of a, so -90 % 360 is -90 and needs the 360 added below.
        a %= 360;
        if (a < 0) {
            a += 360;
        }
        return a;
    }

    public static int wrap(int a) {
        return normalize(a);
    }

    /**
     * Folds the angle into 0..90 by quadrant symmetry; for example sin(200) is -SINES[20], which
     * is -342.
     */
    public static int sin(int a) {
        a = normalize(a);
        if (a <= 90) {
            return SINES[a];
        }
        if (a <= 180) {
            return SINES[180 - a];
        }
        if (a <= 270) {
            return -SINES[a - 180];
        }
        return -SINES[360 - a];
    }

    public static int cos(int a) {
        // sin() normalizes again, so 270 + 90 = 360 reads SINES[0].
        return sin(normalize(a) + 90);
    }

    /** x part of a unit step along heading h, times 1000. */
    public static int xFactor(int h) {
        return cos(h);
    }

    /** y part of a unit step along heading h, times 1000. */
    public static int yFactor(int h) {
        return sin(h);
    }

    /**
     * Direction of (dx, dy) in 0..359, from +x toward +y; (0, 0) gives 0. In the first quadrant
     * ay * cos(a) - ax * sin(a) falls through zero at the vector's angle, and the whole degree
     * nearest that zero is taken.
     */
    public static int angle(int dx, int dy) {
        long ax = Math.abs((long) dx);
        long ay = Math.abs((long) dy);
        int a = 0;
        // Each sum of two neighbouring entries stands for sin or cos at a + 0.5, so the loop stops
        // at the nearest degree. For (1000, 1000) it passes 44 (1426000 > 1402000) and stops at
        // 45. With dx = 0 it runs to 90, and with dy = 0 it stays at 0.
        while (a < 90 && ay * (SINES[90 - a] + SINES[89 - a]) > ax * (SINES[a] + SINES[a + 1])) {
            a++;
        }
        // With both parts negative, 180 - a and then 360 - a give 180 + a, and normalize turns a
        // result of 360 into 0.
        if (dx < 0) {
            a = 180 - a;
        }
        if (dy < 0) {
            a = 360 - a;
        }
        return normalize(a);
    }

    /**
     * Bearing of (x, y) in the sub's frame: degrees from straight ahead (+y), positive to the
     * right (+x), in 0..359.
     */
    public static int atan2(int x, int y) {
        return angle(y, x);
    }

    /** Degrees below the horizon of a point at squared distance dist, seen from height up. */
    public static int angleOf(int height, long dist) {
        // The square root of dist is the horizontal run, so height 100 at dist 10000 gives 45.
        return angle((int) Math.sqrt(dist), height);
    }

    /** A world offset turned into the sub's frame for heading h: the part to the right. */
    public static int rotateX(int x, int y, int h) {
        // The division truncates toward zero. With h = 0 the right part is y and the ahead part is
        // x; with h = 90 they become -x and y.
        return (y * cos(h) - x * sin(h)) / 1000;
    }

    /** A world offset turned into the sub's frame for heading h: the part straight ahead. */
    public static int rotateY(int x, int y, int h) {
        return (x * cos(h) + y * sin(h)) / 1000;
    }

    public static void project(int x, int y, int h, int[] out) {
        out[0] = rotateX(x, y, h);
        out[1] = rotateY(x, y, h);
    }
}
