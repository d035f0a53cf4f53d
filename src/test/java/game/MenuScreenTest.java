package game;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** In the menus true is locked: Track.trackOpen, Car.AVAILABLE and GameMenu.unlockedTracks. */
public class MenuScreenTest {

    private MenuScreen menu;

    @Before
    public void load() throws Exception {
        Host.load();
        // Muted, so playTrack only records tracks and no player is created.
        SoundPlayer.volume = 0;
        // Resets the lock tables to Track.trackLocked, Car.UNLOCKED and
        // GameMenu.unlockedDifficulty, whatever earlier tests changed.
        System.arraycopy(Track.trackLocked, 0, Track.trackOpen, 0, Track.trackOpen.length);
        System.arraycopy(Car.UNLOCKED, 0, Car.AVAILABLE, 0, Car.AVAILABLE.length);
        System.arraycopy(GameMenu.unlockedDifficulty, 0, GameMenu.unlockedTracks, 0, GameMenu.unlockedTracks.length);
        ScreenManager.switchState(1);
        // 40 frames to let the menu's entry animation end.
        Host.tick(40);
        menu = (MenuScreen) ScreenManager.screens[1];
    }

    @Test
    public void lockedTracksAndCarsAreSkipped() {
        Host.key(Host.FIRE);            // New Game
        Host.key(Host.DOWN);            // Single Race
        Host.key(Host.FIRE);
        assertEquals(7, menu.state);    // track select
        Host.key(Host.RIGHT);           // past Angles
        // Selection 2 right after 0 means entry 1 was skipped.
        assertEquals(2, menu.selection);
        Host.key(Host.RIGHT);           // past icefall, Bounce and Horizon
        assertEquals(0, menu.selection);
        Host.key(Host.LEFT);
        assertEquals(2, menu.selection);
        Host.key(Host.FIRE);
        assertEquals(11, menu.state);   // car select: only Twister and Rabbit are free
        Host.key(Host.RIGHT);
        assertEquals(1, menu.selection);
        Host.key(Host.RIGHT);
        assertEquals(0, menu.selection);
        Host.key(Host.LEFT);
        assertEquals(1, menu.selection);
    }

    @Test
    public void lockedTournamentsAreSkipped() {
        // False means open.
        GameMenu.unlockedTracks[2] = false;     // Expert open, Pro still locked
        Host.key(Host.FIRE);            // New Game
        Host.key(Host.FIRE);            // Tournament
        assertEquals(6, menu.state);
        Host.key(Host.DOWN);
        // DOWN from 0 skips the locked entry 1.
        assertEquals(2, menu.selection);
        Host.key(Host.UP);
        assertEquals(0, menu.selection);
    }
}
