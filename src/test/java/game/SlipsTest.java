package game;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** The slips mended in dcfa09c; the standings order is in BallManagerTest. */
public class SlipsTest {

    @Before
    public void load() throws Exception {
        Host.load();
        SoundPlayer.volume = 0;         // a start with the sound off: no track loaded yet
        GameMenu.state = 0;
    }

    @Test
    public void theMenusDemoRaceLeavesTheLapRecordAlone() {
        Track.bestTimes[0] = 99999;
        ScreenManager.switchState(1);
        for (int frame = 0; BallManager.balls[0].currentLap < 1; frame++) {
            assertTrue(frame < 3000);
            Host.tick(1);
        }
        assertEquals(99999, Track.bestTimes[0]);
    }

    @Test
    public void turningTheSoundUpFromZeroPlaysTheMenuTrack() {
        ScreenManager.switchState(1);
        Host.tick(40);
        Host.key(Host.DOWN);            // Options
        Host.key(Host.FIRE);
        Host.key(Host.RIGHT);
        assertEquals(10, SoundPlayer.volume);
        assertEquals(Player.STARTED, ((MenuScreen) ScreenManager.screens[1]).gameHost.getPlayerState());
    }
}
