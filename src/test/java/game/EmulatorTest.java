package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** The suite started in headless MicroEmulator, as a phone starts it. */
public class EmulatorTest {

    // the emulator's key codes: arrows, Return (FIRE), F2 (right soft key)
    static final int KEY_UP = -1, KEY_DOWN = -2, KEY_FIRE = -5, KEY_SOFT_RIGHT = -7;

    /**
     * The first FIRE ends the intro animation and the second opens the menu (state 1).
     */
    private static MIDlet startToMenu() throws Exception {
        MIDlet midlet = Host.start(Host.suiteJar(Host.MIDLET_1));
        Host.waitFor(() -> Host.state(midlet) == 0);
        Host.press(midlet, KEY_FIRE);
        Host.press(midlet, KEY_FIRE);
        Host.waitFor(() -> Host.state(midlet) == 1);
        settle(midlet);
        return midlet;
    }

    private static boolean menuSettled(MIDlet midlet) {
        try {
            // screens[1] is the menu. When moveState and cameraAction are both 0, no animation is
            // running.
            Object menu = ((Object[]) Host.read(midlet, "game.ScreenManager", "screens"))[1];
            return (Integer) Host.field(menu, "moveState") == 0 && (Integer) Host.field(menu, "cameraAction") == 0;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Presses a key in the menu and waits until its animation ends. */
    private static void menuKey(MIDlet midlet, int code) {
        Host.press(midlet, code);
        settle(midlet);
    }

    /** Waits until the menu's animation has ended. */
    private static void settle(MIDlet midlet) {
        int frame = frame(midlet);
        // Waits at least two frames so the key has taken effect before "settled" is trusted.
        Host.waitFor(() -> frame(midlet) > frame + 1 && menuSettled(midlet));
    }

    private static int frame(MIDlet midlet) {
        try {
            return (Integer) Host.read(midlet, "game.MainCanvas", "slowCnt");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void startPassesTheRegistrationCheckLoadsAndReachesTheIntro() throws Exception {
        MIDlet midlet = Host.start(Host.suiteJar(Host.MIDLET_1));
        Host.waitFor(() -> Host.state(midlet) == 0);
        assertTrue(midlet instanceof javax.microedition.midlet.MIDlet && midlet.getClass().getName().equals("game.GameMIDlet"));
        assertNotNull(Host.read(midlet, "game.Scene3D", "world"));
        assertNotNull(Host.field(midlet, "saveStore"));
        // 100 means loading finished.
        assertEquals(100, Host.read(midlet, "game.ScreenManager", "loadProgress"));
    }

    @Test
    public void theRegistrationCheckEndsASuiteWithAnotherMidlet1() throws Exception {
        // With a different MIDlet-1, the suite is ended and the emulator returns to its launcher.
        Host.start(Host.suiteJar("Other Game, game/icon.png, game.GameMIDlet"));
        Host.waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    @Test
    public void exitSavesProgressEndsTheMidletAndTheNextStartReadsItBack() throws Exception {
        MIDlet midlet = startToMenu();
        ((long[]) Host.read(midlet, "game.Track", "bestTimes"))[2] = 4321L;
        ((long[]) Host.read(midlet, "game.Track", "bestLapTimes"))[2] = 13000L;
        ((boolean[]) Host.read(midlet, "game.Track", "trackOpen"))[1] = false;
        ((boolean[]) Host.read(midlet, "game.Car", "AVAILABLE"))[4] = false;
        ((boolean[]) Host.read(midlet, "game.GameMenu", "unlockedTracks"))[1] = false;
        // setInt because volume is a static int of the suite's own class.
        Host.member(midlet, "game.SoundPlayer", "volume").setInt(null, 30);
        // UP from the top entry wraps to Exit.
        menuKey(midlet, KEY_UP);       // Exit
        Host.press(midlet, KEY_FIRE);
        // The context is gone once the MIDlet has been destroyed.
        Host.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);

        MIDlet next = startToMenu();
        assertEquals(4321L, ((long[]) Host.read(next, "game.Track", "bestTimes"))[2]);
        assertEquals(13000L, ((long[]) Host.read(next, "game.Track", "bestLapTimes"))[2]);
        assertFalse(((boolean[]) Host.read(next, "game.Track", "trackOpen"))[1]);
        // An entry left untouched reads back true, meaning locked.
        assertTrue(((boolean[]) Host.read(next, "game.Track", "trackOpen"))[3]);
        assertFalse(((boolean[]) Host.read(next, "game.Car", "AVAILABLE"))[4]);
        assertFalse(((boolean[]) Host.read(next, "game.GameMenu", "unlockedTracks"))[1]);
        assertEquals(30, Host.read(next, "game.SoundPlayer", "volume"));
    }

    @Test
    public void anIncomingEventPausesTheRaceAndMutesAndAKeyResumes() throws Exception {
        MIDlet midlet = startToMenu();
        menuKey(midlet, KEY_FIRE);     // New Game
        menuKey(midlet, KEY_DOWN);     // Single Race
        menuKey(midlet, KEY_FIRE);
        menuKey(midlet, KEY_FIRE);     // Zone-8
        Host.press(midlet, KEY_FIRE);  // Twister
        // Screen state 2 is the game, and GameMenu.state 1 is racing.
        Host.waitFor(() -> Host.state(midlet) == 2);
        Host.waitFor(() -> gameState(midlet) == 1);

        Displayable canvas = (Displayable) Host.field(midlet, "canvas");
        // The canvas's menu field is read as the sound player: its player field and
        // PlayerListener.
        Object sound = Host.field(canvas, "menu");
        assertTrue(playing(sound));    // the race's track
        // Showing another Displayable hides the canvas, as a call would. The race pauses (state 3)
        // and volume drops to 0.
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().setCurrent(new Form("Incoming call"));
        Host.waitFor(() -> gameState(midlet) == 3);
        assertEquals(true, Host.read(midlet, "game.MainCanvas", "bPause"));
        assertEquals(0, Host.read(midlet, "game.SoundPlayer", "volume"));

        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().setCurrent(canvas);
        Host.press(midlet, KEY_FIRE);
        Host.waitFor(() -> playing(sound));   // the track loaded again and started, muted
        Player player = (Player) Host.field(sound, "player");
        player.stop();                 // the track ends, as the player tells its listener: it starts again
        ((PlayerListener) sound).playerUpdate(player, PlayerListener.END_OF_MEDIA, null);
        // The race's track is track 1, and resume cleared wasPlaying, so playerUpdate starts it
        // again.
        assertEquals(Player.STARTED, player.getState());
        Host.press(midlet, KEY_FIRE);  // Resume
        Host.waitFor(() -> gameState(midlet) == 1);
    }

    private static int gameState(MIDlet midlet) {
        try {
            return (Integer) Host.read(midlet, "game.GameMenu", "state");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean playing(Object sound) {
        Player player = (Player) Host.field(sound, "player");
        return player != null && player.getState() == Player.STARTED;
    }
}
