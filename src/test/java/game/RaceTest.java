package game;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Races, entered from the main menu and ticked as ScreenManager does. */
public class RaceTest {

    @Before
    public void enterMenu() throws Exception {
        Host.load();
        SoundPlayer.volume = 0;
        ScreenManager.switchState(1);
        Host.tick(40);
    }

    /** From the main menu: New Game, then the keys given, until the race runs. */
    private static void startRace(int... keys) {
        Host.key(Host.FIRE);
        for (int i = 0; i < keys.length; i++) {
            Host.key(keys[i]);
        }
        assertEquals(2, ScreenManager.currentState);
        Host.tick(100);
        assertEquals(1, GameMenu.state);
    }

    /** Rivals that cannot drive: the player wins. */
    private static void stallRivals() {
        for (int i = 0; i < BallManager.balls.length; i++) {
            if (BallManager.balls[i] != BallManager.playerBall) {
                BallManager.balls[i].speedMax = BallManager.balls[i].speedMin = 0;
            }
        }
    }

    /** Finishes the race, then FIRE on the results; returns the player's car. */
    private static Car finish() {
        Car player = BallManager.playerBall;
        Host.drive();
        assertEquals(6, GameMenu.state);
        Host.tick(40);
        assertEquals(8, GameMenu.state);
        Host.key(Host.FIRE);
        return player;
    }

    private static void assertLapsAddUpToTheTotal(Car car) {
        long sum = 0;
        for (int lap = 0; lap < car.times.length; lap++) {
            assertTrue(car.times[lap] > 0);
            sum += car.times[lap];
        }
        assertEquals(car.startupTime, sum);
    }

    @Test
    public void singleRaceRacesTheChosenTrackAndCarAgainstFourRivals() {
        startRace(Host.DOWN, Host.FIRE, Host.RIGHT, Host.FIRE, Host.RIGHT, Host.FIRE);   // Single Race, Pool, Rabbit
        assertEquals(2, BallManager.stageData.trackIndex);
        assertEquals(1, BallManager.playerBall.id);
        assertEquals(5, BallManager.balls.length);
        Car player = finish();
        assertEquals(3, player.currentLap);
        assertLapsAddUpToTheTotal(player);
        assertEquals(player.startupTime, Track.bestLapTimes[2]);     // Track Record
        long bestLap = Math.min(player.times[0], Math.min(player.times[1], player.times[2]));
        assertEquals(bestLap, Track.bestTimes[2]);                   // Lap Record
        Host.tick(20);
        assertEquals(1, ScreenManager.currentState);
    }

    @Test
    public void timeTrialRacesAlone() {
        startRace(Host.DOWN, Host.DOWN, Host.FIRE, Host.FIRE, Host.FIRE);
        assertEquals(1, BallManager.balls.length);
        assertEquals(0, BallManager.stageData.trackIndex);
        assertLapsAddUpToTheTotal(finish());
        Host.tick(20);
        assertEquals(1, ScreenManager.currentState);
    }

    @Test
    public void tournamentRacesItsTracksInTurnAndTheGoldMedalUnlocks() {
        startRace(Host.FIRE, Host.FIRE, Host.FIRE);   // Tournament, Beginners, Twister
        assertEquals(0, BallManager.stageData.trackIndex);
        stallRivals();
        finish();
        assertEquals(8, BallManager.playerBall.score);
        Host.tick(60);
        assertEquals(1, GameMenu.state);
        assertEquals(2, BallManager.stageData.trackIndex);
        stallRivals();
        finish();
        assertEquals(12, GameMenu.state);
        Car[] cars = BallManager.balls;
        for (int i = 0; i < cars.length; i++) {
            for (int j = 0; j < cars.length; j++) {
                assertTrue(cars[i].overallRank >= cars[j].overallRank || cars[i].score >= cars[j].score);
            }
        }
        assertEquals(16, BallManager.playerBall.score);
        assertEquals(0, BallManager.playerBall.overallRank);
        assertTrue(GameMenu.newUnlock);
        assertFalse(GameMenu.unlockedTracks[1]);
        assertFalse(Track.trackOpen[1] || Track.trackOpen[3]);
        assertFalse(Car.AVAILABLE[2] || Car.AVAILABLE[3] || Car.AVAILABLE[4]);
        Host.key(Host.FIRE);
        Host.key(Host.FIRE);
        Host.tick(20);
        assertEquals(1, ScreenManager.currentState);
    }

    @Test
    public void theCarSpeedsUpByItselfSteersBrakesAndBouncesOffWalls() {
        startRace(Host.DOWN, Host.DOWN, Host.FIRE, Host.FIRE, Host.FIRE);
        Car car = BallManager.playerBall;
        float speed = car.currentSpeed;
        Host.tick(10);
        assertTrue(car.currentSpeed > speed);
        float angle = car.angle;
        Host.hold(Host.LEFT, true);
        Host.tick(5);
        assertTrue(car.angle > angle);
        Host.hold(Host.LEFT, false);
        Host.tick(30);
        angle = car.angle;
        Host.hold(Host.RIGHT, true);
        Host.tick(10);
        assertTrue(car.angle < angle);
        Host.hold(Host.RIGHT, false);
        speed = car.currentSpeed;
        Host.hold(Host.DOWN, true);
        Host.tick(5);
        assertTrue(car.currentSpeed < speed);
        Host.hold(Host.DOWN, false);
        // full throttle straight ahead, into the first corner's wall: the car stays on the track
        boolean hitWall = false;
        for (int frame = 0; frame < 300; frame++) {
            Host.tick(1);
            hitWall |= !car.alive;
            assertTrue(BallManager.stageData.findSegment(car.vecPos) >= 0);
        }
        assertTrue(hitWall);
    }

    @Test
    public void thePauseMenuResumesWithoutThePausedTimeChangesTheVolumeAndExits() throws Exception {
        startRace(Host.DOWN, Host.DOWN, Host.FIRE, Host.FIRE, Host.FIRE);
        Host.tick(20);
        long raceTime = BallManager.playerBall.playtime;
        Host.key(Host.BACK);
        assertEquals(3, GameMenu.state);
        Thread.sleep(500);
        Host.key(Host.FIRE);            // Resume
        assertEquals(1, GameMenu.state);
        assertTrue(BallManager.playerBall.playtime - raceTime < 500);

        Host.key(Host.BACK);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);            // Options
        assertEquals(4, GameMenu.state);
        Host.key(Host.RIGHT);
        assertEquals(10, SoundPlayer.volume);
        Host.key(Host.BACK);
        assertEquals(3, GameMenu.state);

        Host.key(Host.UP);              // Exit
        Host.key(Host.FIRE);
        assertEquals(5, GameMenu.state);
        Host.key(Host.FIRE);            // yes
        Host.tick(20);
        assertEquals(1, ScreenManager.currentState);
    }
}
