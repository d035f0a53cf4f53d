/*
 * Runs a loop on its own thread that ticks the screen manager, requests a repaint and sleeps so
 * each pass lasts at least 50 ms. It turns device keys into the small key codes that ScreenManager
 * takes. Painting draws one of two loading screens, chosen by ScreenManager.currentState, or hands
 * off to the current screen. The static bPause flag links the key handlers, paint and hideNotify:
 * hiding the canvas sets it, and the next key release clears it.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main canvas: runs the game loop, maps the keys for the screen manager
 * and draws the loading screens.
 */

final class MainCanvas extends Canvas implements Runnable
{

    ScreenManager scene;
    static final boolean bGCTest = true;

    static GameMIDlet midlet;

    long floatupLastTime;

    int npRestartCnt = 0;
    long floatupStartTime = 0l;
    long floatupLastUpdateTime;
    long floatupEndTime = 0l;
    long floatupDelta = 0l;
    Image logoImg;

    // shared states
    static int slowCnt = 0;
    static boolean bPause		= false;

    SoundPlayer menu 	= null;

    static int WIDTH;
    static int HEIGHT;

    static final int SOFT_KEY_LEFT = -6;
    static final int SOFT_KEY_RIGHT = -7;

    static String TITLE, COPYRIGHT, VERSION;

    MainCanvas(GameMIDlet midlet1)
    {
        setFullScreenMode(true);

        // The size is read after full-screen mode is switched on, so WIDTH and HEIGHT cover the
        // whole display.
        WIDTH = getWidth();
        HEIGHT = getHeight();

        midlet = midlet1;
        menu = new SoundPlayer();
        try
        {
            logoImg	= Image.createImage("/game/mbounce.png");
        }
        catch (Exception ex)
        {
        }

        // The screen manager must exist before the thread starts, because the first pass of run
        // calls scene.tick.
        scene = new ScreenManager(this);

        Thread mainthread;
        mainthread = new Thread(this);
        mainthread.start();
    }

    public final void run()
    {
        floatupStartTime = System.currentTimeMillis();
        do
        {
            if (slowCnt++ > 100000)
                slowCnt = 0;

            floatupEndTime = System.currentTimeMillis();
            // The timing is measured once every 10 frames, so 10000 divided by the elapsed
            // milliseconds gives frames per second; 10 frames in 500 ms gives 20.
            if (npRestartCnt++ >= 10)
            {
                float f = (float)(floatupEndTime - floatupStartTime);

                // frame rate text, built but not shown
                new StringBuffer().append("").append(10000F / f).toString();

                floatupStartTime = floatupEndTime;
                npRestartCnt = 0;
            }

            scene.tick();
            repaint();
            // Only the tick and the repaint request are timed. If they took 20 ms, the thread
            // sleeps 30 ms. A pass of 50 ms or more does not sleep.
            floatupDelta = System.currentTimeMillis() - floatupEndTime;
            if (floatupDelta < 50L)
                try
                {
                    Thread.sleep(50L - floatupDelta);
                }
                catch (InterruptedException interruptedexception)
                {
                }
        }
        while (true);
    }

    public final void keyPressed(int i)
    {
        int gameAction = getGameAction(i);
        int keyCode = i;
        // While paused, presses are dropped. The release that follows is what ends the pause.
        if (bPause)
            return;

        // Soft keys pass through unchanged. Directions, from game actions or the number keys 2, 8,
        // 4, 6 and 5, become 1, 6, 2, 5 and 8. Any other key is passed on as its raw code.
        if (i == SOFT_KEY_LEFT)
            keyCode = SOFT_KEY_LEFT;
        else if (i == SOFT_KEY_RIGHT)
            keyCode = SOFT_KEY_RIGHT;
        else if (gameAction == Canvas.UP || i == KEY_NUM2)
            keyCode = 1;//UP_KEY;
        else if (gameAction == Canvas.DOWN || i == KEY_NUM8)
            keyCode = 6;//DOWN_KEY;
        else if (gameAction == Canvas.LEFT || i == KEY_NUM4)
            keyCode = 2;//LEFT_KEY;
        else if (gameAction == Canvas.RIGHT || i == KEY_NUM6)
            keyCode = 5;//RIGHT_KEY;
        else if (gameAction == Canvas.FIRE || i == KEY_NUM5)
            keyCode = 8;//FIRE_KEY;
        ScreenManager.keyPressed(keyCode);
    }

    public final void keyReleased(int i)
    {
        int gameAction = getGameAction(i);
        int keyCode = i;
        // The first release after a pause only unpauses and resumes the sound. That key is not
        // forwarded.
        if (bPause)
        {
            bPause = false;
            menu.resumePlayback();
            return;
        }
        if (i == SOFT_KEY_LEFT)
            keyCode = SOFT_KEY_LEFT;
        else if (i == SOFT_KEY_RIGHT)
            keyCode = SOFT_KEY_RIGHT;
        else if (gameAction == Canvas.UP || i == KEY_NUM2)
            keyCode = 1;//UP_KEY;
        else if (gameAction == Canvas.DOWN || i == KEY_NUM8)
            keyCode = 6;//DOWN_KEY;
        else if (gameAction == Canvas.LEFT || i == KEY_NUM4)
            keyCode = 2;//LEFT_KEY;
        else if (gameAction == Canvas.RIGHT || i == KEY_NUM6)
            keyCode = 5;//RIGHT_KEY;
        else if (gameAction == Canvas.FIRE || i == KEY_NUM5)
            keyCode = 8;//FIRE_KEY;
        ScreenManager.keyReleased(keyCode);
    }

    int loadingDotCount = 0;

    public final void paint(Graphics g)
    {

        if(ScreenManager.currentState == -99) // loading screen
        {
            loadingDotCount ++;
            if(loadingDotCount > 1000) loadingDotCount = 0;

            String progressStr = "";
            // (count % 20) / 5 gives 0 to 3 dots, changing every 5 paints; a count of 13 gives 2
            // dots.
            for(int i=0; i < (loadingDotCount % 20) / 5; i++) progressStr += ".";

            int pt[] = new int[2];
            int length[] = new int[2];
            length[0] = 100;
            length[1] = 5;
            pt[0] = (WIDTH - length[0]) / 2;
            pt[1] = HEIGHT - 50;
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, WIDTH, HEIGHT);
            g.drawImage(logoImg, WIDTH / 2, HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0,0,0);
            g.drawString("Loading"+progressStr, pt[0] + 30, pt[1] - 20, Graphics.TOP | Graphics.LEFT);

            g.setColor(240, 143, 40);
            // The fill width is loadProgress in pixels, set against the 100-pixel outline drawn
            // next.
            g.fillRoundRect(pt[0], pt[1], ScreenManager.loadProgress, length[1], 5, 5);
            g.setColor(0, 0, 0);
            g.drawRoundRect(pt[0], pt[1], length[0], length[1], 5, 5);
        } else
        if(ScreenManager.currentState == 4) // short black loading screen
        {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, WIDTH, HEIGHT);
            // The text is placed from the right edge, leaving room for seven times wordLen[1] plus
            // a 10-pixel margin, one unit for each letter of "loading".
            UiRenderer.drawSmallText(g, "loading", WIDTH - UiRenderer.wordLen[1] * 7 - 10 , HEIGHT - 20, 1);
        }
        else
        {
            try {
			    // Exceptions thrown by a screen's paint are logged rather than passed on from
			    // paint.
			    ScreenManager.screens[ScreenManager.currentState].paint(g);
			} catch (Exception ex)
			{
			   ScreenManager.logDebug(3,"paint exp:"+ex);
			}
        }
        if (bPause)
            UiRenderer.drawSoundMuted(g);
    }

    public final void hideNotify()
    {
        menu.suspendPlayback();
        // The in-game screen gets a right soft key press before the pause flag is set. Once the
        // flag is set, keyPressed would drop such presses.
        if (ScreenManager.currentState == 2) // in game
            ScreenManager.screens[2].keyPressed(SOFT_KEY_RIGHT);
        bPause = true;
    }
}
