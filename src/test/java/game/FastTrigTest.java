package game;

import static org.junit.Assert.*;

import org.junit.Test;

public class FastTrigTest {

    @Test
    public void angleBetweenIsCounterClockwisePositiveAndHalfOpenAt180() {
        float[] east = {1, 0};
        // Counter-clockwise is positive.
        assertEquals(90, FastTrig.angleBetween2D(east, new float[] {0, 1}), 0.01f);
        assertEquals(-90, FastTrig.angleBetween2D(east, new float[] {0, -1}), 0.01f);
        // Exactly opposite gives +180, never -180.
        assertEquals(180, FastTrig.angleBetween2D(east, new float[] {-1, 0}), 0.01f);
        // From (0,2) to (3,3) is 45 degrees clockwise.
        assertEquals(-45, FastTrig.angleBetween2D(new float[] {0, 2}, new float[] {3, 3}), 0.01f);
    }

    @Test
    public void formatTimeShowsMinutesSecondsAndHundredths() {
        // 83450 ms is 1 min 23.45 s.
        assertEquals("01:23.45", FastTrig.formatTime(83450));
        assertEquals("00:00.00", FastTrig.formatTime(0));
        assertEquals("00:59.99", FastTrig.formatTime(59999));
        assertEquals("10:00.00", FastTrig.formatTime(600000));
    }
}
