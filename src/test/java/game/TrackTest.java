package game;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class TrackTest {

    @Before
    public void load() throws Exception {
        Host.load();
        GameMenu.mode = 1;              // single race: the player and four rivals
        GameMenu.state = 0;
        Track.bestTimes[0] = 0;
    }

    @Test
    public void theGridLiesOnTheTrackAndPointsOffItInNoSegment() {
        for (int t = 0; t < Track.trackNames.length; t++) {
            Track track = new Track(t);
            for (float[] start : Track.startPositions[t]) {
                assertTrue(Track.trackNames[t], track.findSegment(start) >= 0);
            }
            assertEquals(-1, track.findSegment(new float[] {5000, 5000}));
        }
        assertEquals(-1, new Track(0).findSegment(new float[] {-300, 300}));   // the hole in Zone-8's upper loop
    }

    @Test
    public void aCarDrivenIntoAWallTouchesItAndBouncesBack() {
        Car car = Host.race(0);
        Track track = BallManager.stageData;
        // Zone-8's segment 0 is the strip 515 < y < 565, walled along y = 565
        Host.place(car, -200, 555, 90, 0);
        assertEquals(Track.RESULT_CLEAR, track.resolveMove(car, new float[] {-200, 560}));   // no wall reached
        assertNull(car.collisionNormal);
        assertEquals(Track.RESULT_HIT_WALL, track.resolveMove(car, new float[] {-200, 575}));        // through the wall
        assertNotNull(car.collisionNormal);
        // segment 1 (-25 < x < 25, walled along x = 25) along its seam y = 25, parallel to the move: the wall still counts
        Host.place(car, 15, 25, 0, 20);
        assertEquals(Track.RESULT_HIT_WALL, track.resolveMove(car, new float[] {35, 25}));
        assertEquals(25, car.vecPos[0], 0.01);

        Host.place(car, -200, 555, 90, 20);
        car.update();
        assertTrue(car.vecSpeed[1] < 0);          // the speed across the wall turned back
        assertEquals(0, track.findSegment(car.vecPos));
    }

    @Test
    public void aLapCountsAtTheStartNodeAndItsTimeAtTheNextCrossing() {
        Host.race(0);
        Car car = BallManager.playerBall;
        float line = BallManager.stageData.getNodePosition(0)[1];   // Zone-8's start line, just ahead of the grid
        for (int frame = 0; car.vecPos[1] < line; frame++) {
            assertEquals(-1, car.currentLap);
            assertTrue(frame < 100);
            BallManager.update(1);                // the cars driven by their AI, as in the menu's demo race
        }
        assertEquals(0, car.currentLap);
        car.playtime = 4321;
        for (int frame = 0; car.currentLap == 0; frame++) {
            assertTrue(frame < 3000);
            BallManager.update(1);
        }
        assertEquals(1, car.currentLap);
        assertEquals(4321, car.times[0]);
        assertEquals(4321, Track.bestTimes[0]);   // the player's first lap: the track's lap record
    }

    @Test
    public void aJumpEdgeLaunchesTheCarOverTheCrossingOntoTheRoadBeyond() {
        Car car = Host.race(4);
        // Bounce's segment 1 ends in the jump edge y = 265, over the crossing (segment 4) into segment 8
        Host.place(car, -240, 300, 270, 10);
        for (int frame = 0; car.zPos == 0; frame++) {
            assertTrue(frame < 10);
            car.throttle();
            car.update();
        }
        assertTrue(car.zPos > 0);
        assertTrue(car.vecPos[1] < 265);
        for (int frame = 0; car.zPos > 0; frame++) {
            assertTrue(frame < 30);
            car.throttle();
            car.update();
        }
        assertEquals(0, car.zPos, 0);
        assertEquals(8, car.jumpSeg);
        assertEquals(8, BallManager.stageData.findSegment(car.vecPos));
    }
}
