package game;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class CarTest {

    @Before
    public void load() throws Exception {
        Host.load();
        GameMenu.mode = 1;              // single race: the player and four rivals
        GameMenu.state = 0;
    }

    @Test
    public void anAirborneCarLandsOnTheTrackButNotOverAHole() {
        Car car = Host.race(0);
        Host.place(car, -200, 540, 90, 0);      // Zone-8's segment 0
        // Starts above the track so the landing step runs.
        car.zPos = 2;
        car.update();
        assertEquals(0, car.zPos, 0);
        assertEquals(0, car.vecZ, 0);
        assertEquals(3, car.flipTimer, 0);   // 4 on landing, counted down in the same frame

        Host.place(car, -300, 505, 90, 0);      // just off segment 0, over the hole in the upper loop
        car.jumpSeg = 0;                // the segment it came from
        car.zPos = 2;
        car.update();
        // With no segment below it, the car keeps falling below track level.
        assertTrue(car.zPos < 0);
    }

    @Test
    public void aCarThatFallsOffTheTrackRespawnsOnItsPathLeg() {
        Car car = Host.race(3);
        Host.place(car, 100, -420, 270, 0);     // Ice_Fall's first straight, towards its open edge y = -450
        // Fails if the car has not fallen past FALL_LIMIT within 60 frames.
        for (int frame = 0; car.zPos >= Car.FALL_LIMIT; frame++) {
            assertTrue(frame < 60);
            car.throttle();
            car.update();
        }
        assertEquals(-1, BallManager.stageData.findSegment(car.vecPos));
        for (int frame = 1; frame <= Car.RESPAWN_FRAMES; frame++) {
            car.update();
            // Respawning through frame RESPAWN_FRAMES - 1, and done on the last frame.
            assertEquals(frame < Car.RESPAWN_FRAMES, car.isRespawning());
        }
        assertEquals(0, car.zPos, 0);
        assertTrue(BallManager.stageData.findSegment(car.vecPos) >= 0);
        // on the leg from startPos to targetPos, as far along it as goalPos, where it left the road
        float[] leg = {car.targetPos[0] - car.startPos[0], car.targetPos[1] - car.startPos[1]};
        float[] at = {car.vecPos[0] - car.startPos[0], car.vecPos[1] - car.startPos[1]};
        float[] goal = {car.goalPos[0] - car.startPos[0], car.goalPos[1] - car.startPos[1]};
        // A zero cross product puts the car on the line through startPos and targetPos.
        assertEquals(0, (leg[0] * at[1] - leg[1] * at[0]) / FastTrig.length2(leg), 0.01f);
        assertEquals(FastTrig.length2(goal), FastTrig.length2(at), 0.01f);
    }

    @Test
    public void rivalsStartingFurtherAheadGetAHigherTopSpeed() {
        Host.race(0);
        for (Car car : BallManager.balls) {
            // A rival in place 0 gets factor 1.4 and one in place 4 gets 1.0; the player keeps 1.
            float factor = car == BallManager.playerBall ? 1 : 1 + (4 - car.racePosition) * 0.1f;
            assertEquals(Car.TOP_SPEEDS[car.id] * 0.1f * factor, car.speedMax, 1e-4f);
        }
    }
}
