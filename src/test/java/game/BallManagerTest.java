package game;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class BallManagerTest {

    private Car[] cars;

    @Before
    public void load() throws Exception {
        // Statics persist across tests in one JVM, so each test sets mode, state, track and best
        // times itself.
        Host.load();
        GameMenu.mode = 1;              // single race on Zone-8: the player (cars[0]) and four rivals
        GameMenu.state = 0;
        GameMenu.trackId = 0;
        Arrays.fill(Track.bestTimes, 0);
        Arrays.fill(Track.bestLapTimes, 0);
        BallManager.loadStage(0);
        cars = BallManager.balls;
    }

    @Test
    public void carsThatMeetHeadOnBounceApart() {
        Host.place(cars[1], -200, 540, 0, 5);      // closer than 2 * Car.BASE_RADIUS
        Host.place(cars[2], -190, 540, 180, 5);
        BallManager.update(0);
        assertTrue(cars[1].vecSpeed[0] < 0);
        assertTrue(cars[2].vecSpeed[0] > 0);
        // They met at a closing speed of 5 + 5 = 10.
        assertTrue(cars[2].vecSpeed[0] - cars[1].vecSpeed[0] > 10);   // they part as fast as they met
        // They started 10 apart.
        assertTrue(cars[2].vecPos[0] - cars[1].vecPos[0] > 10);
    }

    @Test
    public void placesGoByNodesPassedThenByDistanceToTheNextNode() {
        for (int k = 0; k < 5; k++) {
            float[] slot = Track.startPositions[0][k];     // the lower k, the nearer the start line
            Host.place(cars[k], slot[0], slot[1], 90, 0);
            // Places are given in reverse so the test can see update reassign them.
            cars[k].racePosition = 4 - k;
            cars[k].rank = 0;
        }
        cars[4].rank = 1;                                  // one node more
        BallManager.update(0);
        int[] places = new int[5];
        for (int k = 0; k < 5; k++) {
            places[k] = cars[k].racePosition;
        }
        // Car 4 leads on nodes. The others tie at rank 0 and are ordered by distance, with car 0
        // ahead and car 3 last.
        assertArrayEquals(new int[] {1, 2, 3, 4, 0}, places);
    }

    /** Also the mended slip: one pass of pairwise swaps put the player above car 2 after the first race. */
    @Test
    public void aTournamentScoresByPlaceAndRanksByPointsThePlayerFirstOnATie() {
        GameMenu.mode = 0;
        finish(2, 3, 1, 0, 4);
        // Points by place are 0→8, 1→4, 2→2, 3→1, 4→0.
        assertArrayEquals(new int[] {2, 1, 4, 8, 0}, scores());
        assertArrayEquals(new int[] {2, 3, 1, 0, 4}, standings());
        GameMenu.trackId = 2;                  // the second race, as GameMenu.nextTrack starts it
        BallManager.loadStage(2);
        finish(2, 0, 4, 1, 3);
        // Second race: 2+2, 1+8, 4+0, 8+4, 0+1. Cars 0 and 2 tie at 4.
        assertArrayEquals(new int[] {4, 9, 4, 12, 1}, scores());
        assertArrayEquals(new int[] {2, 1, 3, 0, 4}, standings());   // the player ahead of car 2
    }

    /** The player (cars[0]) ends the last lap with the cars in these places. */
    private void finish(int... places) {
        for (int k = 0; k < 5; k++) {
            cars[k].racePosition = places[k];
            cars[k].rank = 10 - places[k];      // nodes passed agree with the places
        }
        // Reaching the lap limit makes update end the race.
        cars[0].currentLap = Track.lapLimit[BallManager.stageData.trackIndex];
        GameMenu.state = 1;
        BallManager.update(0);
        assertEquals(GameMenu.STATE_FINISHED, GameMenu.state);   // the race-finished screen
    }

    private int[] scores() {
        int[] scores = new int[5];
        for (int k = 0; k < 5; k++) {
            scores[k] = cars[k].score;
        }
        return scores;
    }

    private int[] standings() {
        int[] standings = new int[5];
        for (int k = 0; k < 5; k++) {
            standings[k] = cars[k].overallRank;
        }
        return standings;
    }
}
