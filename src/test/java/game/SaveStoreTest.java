package game;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class SaveStoreTest {

    static final int CAR0 = 1, VOLUME = 32;     // record ids, in the order initDefaults writes them

    @Before
    public void load() throws Exception {
        Host.load();                            // a fresh, empty record store
    }

    /** ScreenManager.loadAll's first step, with this store. */
    private static void loadRankings(SaveStore store) throws Exception {
        Host.manager.rankStore = store;
        Method load = ScreenManager.class.getDeclaredMethod("loadRankings");
        load.setAccessible(true);
        load.invoke(Host.manager);
    }

    private static void scramble() {
        Arrays.fill(Car.AVAILABLE, false);
        Arrays.fill(GameMenu.unlockedTracks, false);
        Arrays.fill(Track.trackOpen, false);
        Arrays.fill(Track.bestTimes, 7);
        Arrays.fill(Track.bestLapTimes, 7);
        SoundPlayer.volume = 7;
    }

    private static void assertDefaults() {
        assertArrayEquals(Car.UNLOCKED, Car.AVAILABLE);
        assertArrayEquals(GameMenu.unlockedDifficulty, GameMenu.unlockedTracks);
        assertArrayEquals(Track.trackLocked, Track.trackOpen);
        assertArrayEquals(new long[6], Track.bestTimes);
        assertArrayEquals(new long[6], Track.bestLapTimes);
        assertEquals(50, SoundPlayer.volume);
    }

    @Test
    public void aFirstStartSavesTheDefaultsAndLoadsWhatIsSaved() throws Exception {
        SaveStore store = new SaveStore();
        scramble();
        loadRankings(store);
        assertDefaults();
        store.updateRecord("30", VOLUME);      // as an exit after turning it down in Options saves it
        loadRankings(store);
        assertEquals(30, SoundPlayer.volume);
    }

    @Test
    public void aBadRecordLoadsTheDefaultsInstead() throws Exception {
        SaveStore store = new SaveStore();
        store.updateRecord("1", CAR0);         // read before the bad record: undone
        store.updateRecord("x", VOLUME);
        scramble();
        loadRankings(store);
        assertDefaults();
    }
}
