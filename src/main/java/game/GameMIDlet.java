package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GlomoRegStarter;

public class GameMIDlet extends MIDlet {

    public GameMIDlet() {
    }

    public void startApp() {
        GlomoRegStarter.start(this);
        showCanvas();
    }

    public final void showCanvas() {
        // initialized is static while canvas and saveStore are per instance, so the canvas and
        // store are built once and only setCurrent repeats on later calls.
        if (!initialized) {
            if (saveStore == null) {
                saveStore = new SaveStore();
            }
            canvas = new MainCanvas(this);
            initialized = true;
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // Once the canvas exists, only the player and rankings are handled here; saveStore is
        // closed only when the canvas was never built.
        if (initialized) {
            canvas.menu.releasePlayer();
            canvas.scene.saveRankings();
            initialized = false;
        } else if (saveStore != null) {
            saveStore.close();
        }
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }

    public final SaveStore getSaveStore() {
        return saveStore;
    }
    private static boolean initialized = false;
    MainCanvas canvas;
    private SaveStore saveStore;
}
