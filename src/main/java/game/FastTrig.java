package game;

import java.util.Random;

/**
 * The game's maths: a sine table for headings in degrees, an arc cosine
 * (CLDC has no Math.acos), small vector helpers and the race time format.
 */
final class FastTrig {

    /** Sine of each whole degree, 0..360, filled by init(). */
    static float[] sinTable = null;

    static Random random = new Random();

    /** Fill the sine table; called once while the game loads. */
    static void init() {
        sinTable = new float[361];
        for (int i = 0; i <= 360; i++) {
            sinTable[i] = (float) Math.sin(Math.toRadians(i));
        }
    }

    /** Sine of an angle in degrees, of either sign, read from the table. */
    static float sinDeg(float deg) {
        float d = deg % 360f;
        if (d < 0) d += 360f;
        if (d >= 360f) d -= 360f;
        int i = (int) d;
        return sinTable[i] + (sinTable[i + 1] - sinTable[i]) * (d - i);
    }

    static float cosDeg(float deg) {
        return sinDeg(deg + 90f);
    }

    /** Arc cosine in radians (polynomial fit, error below 0.0001). */
    static float arccos(float x) {
        if (x > 1f) x = 1f;
        if (x < -1f) x = -1f;
        float a = Math.abs(x);
        float r = (float) Math.sqrt(1f - a) * (1.5707288f + a * (-0.2121144f + a * (0.0742610f - 0.0187293f * a)));
        return x < 0 ? (float) Math.PI - r : r;
    }

    /** Signed angle in degrees that turns a onto b, in (-180, 180], counter-clockwise positive. */
    static float angleBetween2D(float[] a, float[] b) {
        float lengths = length2(a) * length2(b);
        if (lengths == 0) return 0f;
        float angle = (float) Math.toDegrees(arccos(dot2(a, b) / lengths));
        return a[0] * b[1] - a[1] * b[0] < 0 ? -angle : angle;
    }

    static float dot2(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1];
    }

    static float dot3(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    static float length2(float[] v) {
        return (float) Math.sqrt(dot2(v, v));
    }

    /** Scale v to length 1 in place. */
    static void normalize2(float[] v) {
        float len = length2(v);
        if (len == 0) return;
        v[0] /= len;
        v[1] /= len;
    }

    static void normalize3(float[] v) {
        float len = (float) Math.sqrt(dot3(v, v));
        if (len == 0) return;
        v[0] /= len;
        v[1] /= len;
        v[2] /= len;
    }

    static void cross(float ax, float ay, float az, float bx, float by, float bz, float[] out) {
        out[0] = ay * bz - az * by;
        out[1] = az * bx - ax * bz;
        out[2] = ax * by - ay * bx;
    }

    /** Put the values in random order, in place. */
    static void shuffle(int[] values) {
        for (int i = values.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int swap = values[i];
            values[i] = values[j];
            values[j] = swap;
        }
    }

    /** A race time as minutes, seconds and hundredths: 83450 -> "01:23.45". */
    static String formatTime(long ms) {
        long hundredths = ms / 10;
        return twoDigits(hundredths / 6000) + ":" + twoDigits(hundredths / 100 % 60) + "." + twoDigits(hundredths % 100);
    }

    private static String twoDigits(long value) {
        return value < 10 ? "0" + value : "" + value;
    }
}
