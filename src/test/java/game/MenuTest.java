package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The intro and the main menu, entered and ticked as ScreenManager does, keys as MainCanvas hands them on. */
public class MenuTest {

    MenuScreen menu;

    @Before
    public void load() throws Exception {
        Host.load();
        menu = (MenuScreen) ScreenManager.screens[1];
    }

    private void enterMenu() {
        ScreenManager.switchState(1);
        // 40 frames let the menu's entry animation end.
        Host.tick(40);
    }

    @Test
    public void aKeySkipsTheIntroAnimationAndTheNextOpensTheMenu() {
        ScreenManager.switchState(0);
        IntroScreen intro = (IntroScreen) ScreenManager.screens[0];
        Host.tick(5);
        // The first FIRE only completes the slide; the intro stays the current screen.
        ScreenManager.keyPressed(Host.FIRE);
        assertEquals(intro.slideLimit, intro.slideOffset);
        assertEquals(0, ScreenManager.currentState);
        ScreenManager.keyPressed(Host.FIRE);
        Host.tick(15);
        assertEquals(1, ScreenManager.currentState);
        assertEquals(0, menu.state);
    }

    @Test
    public void upDownAndFireOpenEachEntryAndBackReturns() {
        enterMenu();
        int[] opened = {5, 1, 2, 3};   // New Game, Options, Help, Lap Records
        for (int entry = 0; entry < opened.length; entry++) {
            // BACK returns the selection to the top, so each round counts DOWNs from entry 0.
            for (int i = 0; i < entry; i++) {
                Host.key(Host.DOWN);
            }
            Host.key(Host.FIRE);
            assertEquals(opened[entry], menu.state);
            Host.key(Host.BACK);
            assertEquals(0, menu.state);
        }
        Host.key(Host.UP);
        assertEquals(4, menu.selection);   // Exit, from the top
    }

    @Test
    public void optionsLowerAndRaiseTheVolumeInStepsOfTenWithin0To100() {
        // Set because volume is static and other tests change it.
        SoundPlayer.volume = 50;
        enterMenu();
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        Host.key(Host.LEFT);
        // 50 - 10 = 40.
        assertEquals(40, SoundPlayer.volume);
        for (int i = 0; i < 7; i++) {
            Host.key(Host.RIGHT);
        }
        // 40 + 70 = 110, clamped to 100.
        assertEquals(100, SoundPlayer.volume);
        for (int i = 0; i < 11; i++) {
            Host.key(Host.LEFT);
        }
        // 100 - 110 = -10, clamped to 0.
        assertEquals(0, SoundPlayer.volume);
    }

    /**
     * The timeout fails the test if paint never finishes wrapping the text.
     */
    @Test(timeout = 20000)
    public void helpOpensInstructionAndAboutAndBackReturns() {
        enterMenu();
        Host.key(Host.DOWN);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        assertEquals(2, menu.state);
        Host.key(Host.FIRE);
        assertEquals(13, menu.state);
        MainCanvas.WIDTH = 128;          // a narrow phone: "engine-lovers." is longer than a line
        UiRenderer.imgPause = new Image();   // the back button, whose size paintBackButton reads
        menu.paint(new Graphics());
        Host.key(Host.BACK);
        assertEquals(2, menu.state);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        assertEquals(14, menu.state);
        // About goes back to Help, then Help to the main menu.
        Host.key(Host.BACK);
        Host.key(Host.BACK);
        assertEquals(0, menu.state);
    }

    @Test
    public void lapRecordsShowTheUnlockedTracksOnly() {
        enterMenu();
        Host.key(Host.UP);
        Host.key(Host.UP);
        Host.key(Host.FIRE);
        assertEquals(3, menu.state);
        assertEquals(0, menu.selection);
        Host.key(Host.RIGHT);
        assertEquals(2, menu.selection);   // Angles is locked
        Host.key(Host.RIGHT);
        assertEquals(0, menu.selection);   // so are Icefall, Bounce and Horizon
        // Opening track 4 makes LEFT from 0 wrap to it.
        Track.trackOpen[4] = false;
        Host.key(Host.LEFT);
        assertEquals(4, menu.selection);
    }
}
