package game;

import javax.microedition.lcdui.Graphics;

interface GameScreen {

    public abstract void update();

    public abstract void reset();

    public abstract void keyPressed(int i);

    public abstract void keyReleased(int i);

    public abstract void paint(Graphics g);

    static final int STATE_INTRO = 0;
    static final int STATE_PLAY = 0;
    /**
     * 20 is Graphics.TOP | Graphics.LEFT (16 + 4), the anchor used for image draws.
     */
    static final int ANCHOR_TOP_LEFT = 20;
    static final int DEFAULT_SPEED = 159;
}
