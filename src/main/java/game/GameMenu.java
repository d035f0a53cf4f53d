/*
 * Runs the in-race screen as a state machine covering race start, countdown, racing, the pause,
 * options and exit-confirm menus, finish, per-race results, the tournament result and a trial-over
 * screen. setState enters a state and sets timer to that state's length. reset, called once per
 * tick, counts timer down through the intro, or up through an outro begun by scheduleState, and
 * then enters nextState. keyPressed acts on the current state, and outside the race states a press
 * first only shortens a running transition. paint draws the 3D scene and a per-state overlay whose
 * panels slide and fade with timer and blink with frame, while the static mode, tournament, track
 * and state fields carry progress across races.
 */
package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * An instance holds the menu selection, the transition timer and the held-key state. Race progress
 * (state, mode, tournament, track and the lock flags) lives in static fields, so every instance
 * reads and changes the same race.
 */
final class GameMenu implements GameScreen
{

    /**
     * Each constant is a distinct value of state, tested by the switches in keyPressed, reset,
     * setState and paint. The numbers do not follow the flow order: STATE_RACE_START is 10 while
     * STATE_COUNTDOWN is 0. A new state must be handled in each of those switches, or it falls to
     * their default branches.
     */
    static final int STATE_RACE_START = 10,
            //Countdown before the race
            STATE_COUNTDOWN = 0,
            //Racing
            STATE_RACING = 1,
            //Idle
            STATE_IDLE = 2,
            //Pause menu
            STATE_PAUSE = 3,
            //Options menu
            STATE_OPTIONS = 4,
            //Confirm exit menu
            STATE_CONFIRM_EXIT = 5,
            //Race finished
            STATE_FINISHED = 6,
            //Loading
            STATE_LOADING = 7,
            //Race results
            STATE_RESULTS=8,
            //Leave to the main menu
            STATE_MAIN_MENU=9,
            //Start the next track of the tournament
            STATE_NEXT_TRACK = 11,
            //Tournament result
            STATE_TOURNAMENT = 12,
            //Trial completed
            STATE_EXIT = 99;

    //Game Variables

    static int state = 0, nextState = 0;

    //Held Keys for analog control
    boolean[] keyHeld =
    {
        false, false, false, false, false
    };
    /**
     * For each key slot, counts the consecutive reset ticks the matching keyHeld entry has been
     * true. A release drops it to 0 on the next tick. Slot 0 follows key 1, slot 1 key 6, slot 2
     * key 2 and slot 3 key 5, and while racing the whole array is passed to
     * BallManager.applyEffects.
     */
    int[] keyHeldTicks =
    {
        0, 0, 0, 0, 0
    };

    final static int MENU_SPACING = 3;

    //Pause menu items
    final static int ITEM_RESUME = 0, ITEM_OPTIONS = 1,
            ITEM_EXIT = 2, ITEM_COUNT = 3;

    // List of options in the pause menu.
    String[] menuItems =
    {
        "Resume", "Options", "Exit"
    };
    Watchdog settings;

    /**
     * Receives the music and volume calls: playTrack when a race or a tournament result starts,
     * and adjustVolume from the options menu.
     */
    SoundPlayer owner;

    /**
     * timer is positive while a state's intro runs and counts down to 0. It is negative while an
     * outro from scheduleState counts up toward -1. stateLength is the current state's span chosen
     * in setState, and it scales the slide and fade animations. frame copies MainCanvas.slowCnt
     * each tick and drives blinking, arrow wobble and stripe scrolling.
     */
    int stateLength = 30, timer = 30, selection = 0, frame = 0, spareCounter;
    int spareX, spareY;

    GameMenu(SoundPlayer owner)
    {
        this.owner = owner;
    }

    /**
     * The MODE values are compared with mode. In beginner mode the results screen continues
     * through the tournament's tracks; in the other modes it returns to the main menu after one
     * race.
     */
    static final int
            SORT_BY_TIME = 0, SORT_BY_POSITION = 1, SORT_BY_SCORE = 2,
            MODE_BEGINNER = 0, MODE_PRO = 1, MODE_EXPERT = 2;

    static final String[] difficultyNames =
    {
        "Beginners", "Pro", "Expert"
    };
    static final boolean[] unlockedDifficulty =
    {
        false, true, true
    };

    //true while the tournament is still locked
    static boolean[] unlockedTracks =
    {
        false, true, true
    };


    /**
     * Set by setState(STATE_TOURNAMENT) when the medal just won cleared a flag that was still set.
     * drawTournamentResult then shows the new-content message instead of the thanks message.
     */
    static boolean newUnlock = false;

    //Track ids of each tournament
    static final int[][] tournamentTracks =
    {
        {0, 2}, {1, 3}, {4, 5}
    };
    /**
     * trackIndex is a position within tournamentTracks[tournamentIndex], not a track id; trackId
     * holds the id. For example, tournamentIndex 1 with trackIndex 1 gives trackId 3. When a race
     * starts, failureMode is copied into Car.playerCarIndex.
     */
    static int trackIndex = 0, mode = MODE_PRO, failureMode = 0, tournamentIndex = 0;

    //Track id of the current race
    static int trackId = 0;

    /**
     * elapsedTime is stamped with the wall clock when the countdown ends, and each resume moves it
     * forward by the length of the pause. startTimestamp holds the moment the current pause began.
     */
    static long elapsedTime = 0, startTimestamp = 0;


    /**
     * Starts a race from scratch: loading state, assets, the player's car, stage and view setup,
     * and race music, then STATE_RACE_START. Only beginner mode picks the track here, always the
     * first of the current tournament. Other modes keep whatever trackId already holds.
     */
    public final void update()
    {
        setState(STATE_LOADING);

        UiRenderer.collectGarbage();
        UiRenderer.loadImages(2);

        Car.playerCarIndex = failureMode;

        if (mode == MODE_BEGINNER)
        {
            //run first track
            trackId = tournamentTracks[tournamentIndex][0];
        }
        // Resetting to 0 means the next nextTrack call moves to the tournament's second track,
        // even if an earlier tournament left trackIndex higher.
        trackIndex = 0;

        BallManager.loadStage(0);
        Scene3D.setViewMode(2);
        owner.playTrack(1);

        // Entering race start also resets the player camera and sets a 60-tick intro, during which
        // reset fades the light in.
        setState(STATE_RACE_START);
    }


    /**
     * Advances a beginner tournament and is reached through setState(STATE_NEXT_TRACK). Example
     * with tournamentIndex 0, whose tracks are {0, 2}: after the first race trackIndex goes from 0
     * to 1 and track 2 loads. After the second race it reaches 2, equal to the length, so the
     * tournament result is shown instead.
     */
    private void nextTrack()
    {
        trackIndex++;
        //if last track in tournament finish
        if (trackIndex >= tournamentTracks[tournamentIndex].length)
        {
            //set state to results
            setState(STATE_TOURNAMENT);

            return;
        }

        //else start next track
        setState(STATE_LOADING);
        trackId = tournamentTracks[tournamentIndex][trackIndex];

        BallManager.loadStage(2);
        Scene3D.setViewMode(2);

        setState(STATE_RACE_START);
    }


    /**
     * Clears the held flag for the same key codes that keyPressed sets while racing, so
     * keyHeldTicks restarts from 0 on the next tick. This runs in every state, so a key released
     * during the pause menu is still cleared. Other codes are ignored.
     */
    public final void keyReleased(int x)
    {
        switch (x)
        {
            case 1:
                keyHeld[0] = false;
                break;
            case 5: //right
                keyHeld[3] = false;
                break;
            case 6: //left
                keyHeld[1] = false;
                break;
            case 2: //up
                keyHeld[2] = false;
                break;
        }
    }

    /**
     * Routes a key code to the current state. Outside countdown, racing and finished, a press
     * during a transition only shortens it and is then consumed. The per-state handling below runs
     * only once timer is 0. Menu states have a span of 0, so their keys act at once.
     */
    public final void keyPressed(int key)
    {
        //While a transition runs, a key press skips it
        if ((state != STATE_COUNTDOWN) && (state != STATE_RACING) && (state != STATE_FINISHED))
        {
            // Setting timer to 1 makes the next reset drop it to 0 and end the intro; -1 makes the
            // next reset call setState(nextState) at once. Example: in STATE_RESULTS with
            // stateLength 10, a press at timer 7 brings the panel fully in on the next tick
            // instead of after seven.
            if (timer > 0)
            {
                timer = 1;
                return;
            }

            if (timer < 0)
            {
                timer = -1;
                return;
            }
        }

        switch (state)
        {

            case STATE_COUNTDOWN:
                return;

            //Racing
            case STATE_RACING:
                switch (key)
                {
                    // While racing, the select key 8 and code -6 do nothing. Code -7 pauses and
                    // records when the pause began, so that resuming can leave that span out of
                    // the race clock.
                    case -6:
                    case 8:
                        return;

                    case -7:
                        startTimestamp = System.currentTimeMillis();
                        setState(STATE_PAUSE);
                        break;
                    // These keys only set flags. reset turns the flags into per-tick counts for
                    // BallManager.applyEffects, so holding longer gives larger counts.
                    case 1:
                        keyHeld[0] = true;
                        break;
                    case 5: //right
                        keyHeld[3] = true;
                        break;
                    case 6: //left
                        keyHeld[1] = true;
                        break;
                    case 2: //up
                        keyHeld[2] = true;
                        break;

                } //end switch

                return;

            case STATE_IDLE:
                return;

            //Pause menu
            case STATE_PAUSE:
                switch (key)
                {
                    case 1:
                        // Adding 2 modulo 3 steps back one place with wrap-around: from Resume (0)
                        // it moves to Exit (2). Key 6 steps forward, so Exit wraps back to Resume.
                        selection = (selection + 2) % 3; //Shift up.
                        break;
                    case 6:
                        selection = (selection + 1) % 3; //Shift down.
                        break;

                    //Activate the current selection
                    case 8:
                        //resume
                        if (selection == ITEM_RESUME)
                        {
                            // Moves the race start stamp forward by the paused span. For example,
                            // a pause from 5000 to 8000 ms adds 3000.
                            elapsedTime += (System.currentTimeMillis() - startTimestamp);
                            setState(STATE_RACING);
                            return;
                        } //options
                        else if (selection == ITEM_OPTIONS)
                        {
                            setState(STATE_OPTIONS);
                            return;
                        } //exit
                        else if (selection == ITEM_EXIT)
                        {
                            setState(STATE_CONFIRM_EXIT);
                            return;
                        }

                        return;
                }

                return;

            //Options menu (settings).
            case STATE_OPTIONS:
                // Only the sound row exists. Nothing here changes selection, which setState set to
                // 0, so keys 5 and 2 always reach the volume calls. Keys 8 and -7 both return to
                // the pause menu.
                switch (key)
                {
                    case 8:
                    case -7: //left softkey
                        setState(STATE_PAUSE);
                        break;

                    case 1:
                    case 6:
                        break;

                    case 5:
                        //if sound option
                        if (selection == 0)
                        {
                            owner.adjustVolume(true);
                        }
                        break;
                    case 2:
                        if (selection == 0)
                        {
                            owner.adjustVolume(false);
                        }

                        break;
                }
                return;

            //Confirm exit menu
            case STATE_CONFIRM_EXIT:
                switch (key)
                {
                    case 1:
                    case 6:
                        // Toggles between 0 (yes) and 1 (no). Because setState resets selection,
                        // this screen always opens on yes.
                        selection = 1 - selection;
                        break;

                    case 8:
                        //return to menu
                        if (selection == 0)
                        {
                            setState(STATE_MAIN_MENU);
                        }
                        else
                        {
                            setState(STATE_PAUSE);
                        }
                        return;
                }
                return;

            //Race results
            case STATE_RESULTS:
                // The number of result pages depends on mode: 3 in beginner mode (records,
                // rankings, overall), 2 in pro and 1 in expert (records only). Keys 2 and 5 cycle
                // back and forward. With 3 pages, key 2 from page 0 gives (0 + 2) % 3 = 2.
                int menuSize = 3;
                if (mode == 1)
                {
                    menuSize = 2;
                }
                else if (mode == 2)
                {
                    menuSize = 1;
                }
                switch (key)
                {
                    case 2:
                        selection = (selection + menuSize-1) % menuSize;
                        return;
                    case 5:
                        selection = (selection + 1) % menuSize;
                        return;
                    case 8:
                        // The exit goes through scheduleState, so the panel slides out over
                        // stateLength ticks before the next state is set. Beginner mode continues
                        // the tournament; other modes leave to the main menu.
                        if (mode == MODE_BEGINNER)
                        {
                            scheduleState(STATE_NEXT_TRACK);
                        }
                        else
                        {
                            scheduleState(STATE_MAIN_MENU);
                        }
                        break;
                }
                return;

            case STATE_RACE_START:
                setState(STATE_COUNTDOWN);
                return;

            // With a medal (overallRank 0 to 2), the first press turns from the medal page to the
            // message page and the second schedules the exit. Without a medal, a single press
            // schedules it.
            case STATE_TOURNAMENT:
                if (BallManager.playerBall.overallRank < 3)
                {
                    selection++;
                    if (selection > 1)
                    {
                        scheduleState(STATE_MAIN_MENU);
                        return;
                    }
                    break;
                }
                scheduleState(STATE_MAIN_MENU);
                return;

            //Trial completed
            case STATE_EXIT:
                // Only the select key 8 leaves the trial screen, going to the main menu.
                switch (key)
                {
                    case 8: //center key
                        setState(STATE_MAIN_MENU);
                        ScreenManager.pauseGame(1);
                        break;
                }

                break;
        }
    }

    /**
     * Advances one tick. It first moves timer toward 0 or through a scheduled outro, then updates
     * the held-key counts, then does the current state's work. If the outro ends here, setState
     * changes state before the switch, so the new state's branch already runs in this same tick.
     */
    public final void reset()
    {
        frame = MainCanvas.slowCnt;
        if (timer > 0)
        {
            timer--;
        }
        else if (timer < 0)
        {
            // An outro started at -stateLength counts up one per tick, and once it reaches -1 the
            // scheduled state is entered. With stateLength 10 that takes ten ticks: nine
            // increments from -10 to -1, then the switch.
            if (timer >= -1)
            {
                setState(nextState);
            }
            else
            {
                timer++;
            }
        }
        // Each tick a held key adds one to its count, so a key held for three ticks reads 3. Any
        // tick without it held resets the count to 0.
        for (int i = 0; i < 5; i++)
        {
            if (keyHeld[i])
            {
                keyHeldTicks[i]++;
            }
            else
            {
                keyHeldTicks[i] = 0;
            }
        }
        switch (state)
        {
            // The countdown keeps the light at full and updates BallManager without applying
            // input. When its 30 ticks run out, the race clock is stamped and racing begins.
            case STATE_COUNTDOWN:
                Scene3D.setLightIntensity(Scene3D.scaleFactor);
                BallManager.update(0);
                if (timer <= 0)
                {
                    elapsedTime = System.currentTimeMillis();
                    setState(STATE_RACING);
                    return;
                }
                break;
            // Racing is the only state whose per-tick work passes the held-key counts to
            // BallManager.applyEffects.
            case STATE_RACING:
                BallManager.update(0);
                BallManager.applyEffects(keyHeldTicks);
                BallManager.updateBalls();
                return;
            // Menus and the trial screen make no BallManager calls, so the race stands still while
            // they are shown.
            case STATE_PAUSE:
            case STATE_OPTIONS:
            case STATE_CONFIRM_EXIT:
            case STATE_EXIT:
                return;
            // After the finish, the race keeps updating for the 30-tick span before the results
            // appear.
            case STATE_FINISHED:
                BallManager.update(0);
                BallManager.updateBalls();
                if (timer <= 0)
                {
                    setState(STATE_RESULTS);
                    return;
                }
                break;
            case STATE_RESULTS:
                BallManager.update(0);
                BallManager.updateBalls();
                // Because && binds tighter than ||, the fade is skipped while timer is not
                // negative, and in beginner mode on the tournament's last track, where the
                // tournament result follows. Otherwise the light dims during the outro: with
                // stateLength 10, timer -5 gives scaleFactor * 5 / 10.
                if (mode == MODE_BEGINNER && trackIndex >= tournamentTracks[tournamentIndex].length - 1 || timer >= 0)
                {
                    break;
                }
                //fade out
                Scene3D.setLightIntensity(Scene3D.scaleFactor * -timer / stateLength);
                return;
            case STATE_RACE_START:
                BallManager.update(0);
                //fade in during the first ten ticks
                if (stateLength - timer <= 10)
                {
                    Scene3D.setLightIntensity(Scene3D.scaleFactor * (stateLength - timer) / 10.0F);
                }
                if (timer <= 0)
                {
                    setState(STATE_COUNTDOWN);
                    return;
                }
                break;
            case STATE_TOURNAMENT:
                BallManager.update(0);
                BallManager.updateBalls();
                // Dims the light during the tournament screen's outro, the same way as the results
                // fade.
                if (timer < 0)
                {
                    Scene3D.setLightIntensity(Scene3D.scaleFactor * -timer / stateLength);
                    return;
                }
                break;
            // Loading, idle, main menu and the other remaining states only update BallManager.
            default:
                BallManager.update(0);
                break;
        }
    }


    /**
     * Starts an outro instead of switching at once. The outro length is the stateLength of the
     * state being left, for example 10 ticks for results, and reset calls setState(sta) when it
     * ends.
     */
    private void scheduleState(int sta)
    {
        this.timer = -stateLength;
        nextState = sta;
    }

    /**
     * Enters a state. It resets selection, picks the span (30 unless changed below, 0 for menus),
     * runs the state's entry work, and finally sets timer to the span. setState(STATE_NEXT_TRACK)
     * re-enters setState through nextTrack, and that nested call leaves state and stateLength set,
     * so the last line repeats the nested value instead of 30.
     */
    public final void setState(int newState)
    {
        state = newState;
        stateLength = 30;
        selection = 0;
        switch (state)
        {
            case STATE_COUNTDOWN:
                Scene3D.setLightIntensity(Scene3D.scaleFactor);
                stateLength = 30;
                break;
            case STATE_RACING:
                // A span of 1 ends the racing intro on the first tick. After that, timer only
                // matters when extendTimer raises it for the lap display.
                stateLength = 1;
                break;
            case STATE_PAUSE:
            case STATE_OPTIONS:
            case STATE_CONFIRM_EXIT:
            case STATE_EXIT:
                stateLength = 0;
                break;
            case STATE_FINISHED:
                stateLength = 30;
                break;
            case STATE_RESULTS:
                stateLength = 10;
                break;
            case STATE_MAIN_MENU:
                ScreenManager.pauseGame(1);
                break;
            case STATE_RACE_START:
                stateLength = 60;
                BallManager.playerBall.resetCamera();
                break;
            case STATE_NEXT_TRACK:
                nextTrack();
                break;
            // At the tournament end, the medal (overallRank 0 gold, 1 silver, 2 bronze) clears
            // lock flags. In tournaments 0 and 1, bronze clears one car flag, silver two, and gold
            // three plus the next tournament's lock and its tracks' Track.trackOpen entries.
            // newUnlock is set only if the flag tested first was still true.
            case STATE_TOURNAMENT:
                stateLength = 10;
                newUnlock = false;
                //unlock tournaments, tracks and ships by the medal won
                if (tournamentIndex == 0)
                {
                    if (BallManager.playerBall.overallRank == 0)
                    {
                        // The flag is tested before it is cleared, so winning the same medal again
                        // finds it false and leaves newUnlock false.
                        if (unlockedTracks[1])
                        {
                            newUnlock = true;
                        }
                        unlockedTracks[1] = false;
                        for (int i = 0; i < tournamentTracks[1].length; i++)
                        {
                            Track.trackOpen[tournamentTracks[1][i]] = false;
                        }
                        Car.AVAILABLE[2] = false;
                        Car.AVAILABLE[3] = false;
                        Car.AVAILABLE[4] = false;
                    }
                    else if (BallManager.playerBall.overallRank == 1)
                    {
                        if (Car.AVAILABLE[3])
                        {
                            newUnlock = true;
                        }
                        Car.AVAILABLE[2] = false;
                        Car.AVAILABLE[3] = false;
                    }
                    else if (BallManager.playerBall.overallRank == 2)
                    {
                        if (Car.AVAILABLE[2])
                        {
                            newUnlock = true;
                        }
                        Car.AVAILABLE[2] = false;
                    }
                }
                else if (tournamentIndex == 1)
                {
                    if (BallManager.playerBall.overallRank == 0)
                    {
                        if (unlockedTracks[2])
                        {
                            newUnlock = true;
                        }
                        unlockedTracks[2] = false;
                        for (int i = 0; i < tournamentTracks[2].length; i++)
                        {
                            Track.trackOpen[tournamentTracks[2][i]] = false;
                        }
                        Car.AVAILABLE[5] = false;
                        Car.AVAILABLE[6] = false;
                        Car.AVAILABLE[7] = false;
                    }
                    else if (BallManager.playerBall.overallRank == 1)
                    {
                        if (Car.AVAILABLE[6])
                        {
                            newUnlock = true;
                        }
                        Car.AVAILABLE[5] = false;
                        Car.AVAILABLE[6] = false;
                    }
                    else if (BallManager.playerBall.overallRank == 2)
                    {
                        if (Car.AVAILABLE[5])
                        {
                            newUnlock = true;
                        }
                        Car.AVAILABLE[5] = false;
                    }
                }
                else if (tournamentIndex == 2)
                {
                    if (BallManager.playerBall.overallRank == 0)
                    {
                        if (Car.AVAILABLE[9])
                        {
                            newUnlock = true;
                        }
                        Car.AVAILABLE[8] = false;
                        Car.AVAILABLE[9] = false;
                    }
                    else if (BallManager.playerBall.overallRank == 1)
                    {
                        if (Car.AVAILABLE[9])
                        {
                            newUnlock = true;
                        }
                        Car.AVAILABLE[9] = false;
                    }
                    else if (BallManager.playerBall.overallRank == 2)
                    {
                        if (Car.AVAILABLE[8])
                        {
                            newUnlock = true;
                        }
                        Car.AVAILABLE[8] = false;
                    }
                }
                // Medal music (track 2) plays for a podium finish, and track 3 otherwise.
                if (BallManager.playerBall.overallRank < 3)
                {
                    owner.playTrack(2);
                    break;
                }
                owner.playTrack(3);
                break;
            default:
                break;
        }
        timer = stateLength;
    }

    /**
     * Draws the 3D scene first, except while loading, which fills the screen black instead. It
     * then draws the overlay for the current state, so overlays always sit on top of the scene.
     */
    public final void paint(Graphics graphics)
    {
        if (state != STATE_LOADING)
        {
            Scene3D.render(graphics);
            graphics.setColor(8421504);
        }
        switch (state)
        {
            case STATE_COUNTDOWN:
                drawPositions(graphics);
                drawTime(graphics);
                drawSpeed(graphics);
                // Centers "ready" by taking each of its 5 characters as wordLen[1] wide.
                UiRenderer.drawSmallText(graphics, "ready", (MainCanvas.WIDTH - 5 * UiRenderer.wordLen[1]) / 2, MainCanvas.HEIGHT / 2, 1);
                return;
            case STATE_RACING:
                drawPositions(graphics);
                drawTime(graphics);
                drawSpeed(graphics);
                drawLapInfo(graphics);
                drawDirectionHint(graphics);
                graphics.setColor(255, 0, 0);
                return;
            case STATE_IDLE:
                return;
            case STATE_PAUSE:
                drawMenu(graphics);
                return;
            case STATE_OPTIONS:
                drawMenu(graphics);
                return;
            case STATE_CONFIRM_EXIT:
                drawMenu(graphics);
                return;
            case STATE_FINISHED:
                drawPositions(graphics);
                drawTime(graphics);
                drawSpeed(graphics);
                drawFinished(graphics);
                drawLapInfo(graphics);
                return;
            case STATE_LOADING:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
                // Places "loading" (7 characters) so that it ends 10 px from the right edge.
                UiRenderer.drawSmallText(graphics, "loading", MainCanvas.WIDTH - 7 * UiRenderer.wordLen[1] - 10, MainCanvas.HEIGHT - 20, 1);
                return;
            case STATE_RESULTS:
                drawResults(graphics);
                return;
            case STATE_TOURNAMENT:
                drawTournamentResult(graphics);
                return;
            case STATE_EXIT:
                drawTrialOver(graphics);
                break;
            default:
                break;
        }
    }

    private static void drawFinished(Graphics graphics)
    {
        // Centers the 8 characters of "finished" the same way as the countdown text.
        UiRenderer.drawSmallText(graphics, "finished", (MainCanvas.WIDTH - 8 * UiRenderer.wordLen[1]) / 2, MainCanvas.HEIGHT / 2, 1);
    }

    //Race positions panel, slides in from the left
    private void drawPositions(Graphics graphics)
    {
        // The panel is anchored top-left (20 = TOP|LEFT) at y 25, and its x slides. introStep
        // counts 10 down to 1 during the first countdown ticks: timer 29 gives 9 and x = -9 * 44 /
        // 10 = -39, so the 44-px panel slides in to 0. When finished, it slides out over the last
        // ten ticks: timer 10 gives x 0, timer 0 gives -44.
        int[] panel = {0, 25};
        // Row offsets are indexed by racePosition, so positions 0 to 4 have rows.
        int[] rowY = {-2, 20, 42, 64, 82};
        int[] rowX = {13, 13, 13, 13, 13};
        int introStep = timer - stateLength + 10;
        if (state == STATE_FINISHED)
        {
            int step = timer;
            if (step >= 0 && step <= 10)
            {
                panel[0] = -44 + step * 44 / 10;
            }
        }
        else if (state == STATE_COUNTDOWN && introStep > 0 && introStep <= 10)
        {
            panel[0] = -introStep * 44 / 10;
        }
        graphics.drawImage(UiRenderer.imgPositionPanel, panel[0], panel[1], 20);
        for (int i = 0; i < BallManager.balls.length; i++)
        {
            // The top three use icon style 0 with the player arrow 6 px down; lower places use
            // style 1 with the arrow 4 px down. The player's row gets an arrow at the panel's left
            // edge.
            if (BallManager.balls[i].racePosition < 3)
            {
                UiRenderer.drawCarIcon(graphics, panel[0] + rowX[BallManager.balls[i].racePosition],
                        panel[1] + rowY[BallManager.balls[i].racePosition], BallManager.balls[i].id, 0);
                if (BallManager.balls[i].id == BallManager.playerBall.id)
                {
                    UiRenderer.drawArrow(graphics, panel[0] + 2, panel[1] + rowY[BallManager.balls[i].racePosition] + 6, 1);
                }
            }
            else
            {
                UiRenderer.drawCarIcon(graphics, panel[0] + rowX[BallManager.balls[i].racePosition],
                        panel[1] + rowY[BallManager.balls[i].racePosition], BallManager.balls[i].id, 1);
                if (BallManager.balls[i].id == BallManager.playerBall.id)
                {
                    UiRenderer.drawArrow(graphics, panel[0] + 2, panel[1] + rowY[BallManager.balls[i].racePosition] + 4, 1);
                }
            }
        }
    }

    //Race time panel, slides in from the top
    private void drawTime(Graphics graphics)
    {
        // Anchor 17 (TOP|HCENTER) centers the time panel at the top. It slides 14 px from above
        // with the same timing as the positions panel.
        int[] panel = {MainCanvas.WIDTH / 2, 0};
        int introStep = timer - stateLength + 10;
        if (state == STATE_FINISHED)
        {
            int step = timer;
            if (step >= 0 && step <= 10)
            {
                panel[1] = -14 + step * 14 / 10;
            }
        }
        else if (state == STATE_COUNTDOWN && introStep > 0 && introStep <= 10)
        {
            panel[1] = -introStep * 14 / 10;
        }
        graphics.drawImage(UiRenderer.imgTime, panel[0], panel[1], 17);
        // The text keeps a fixed x of 68 but follows the panel vertically.
        UiRenderer.drawSmallText(graphics, "TIME " + FastTrig.formatTime(BallManager.playerBall.playtime), 68, panel[1] + 3, 4);
    }

    //Speed and lap panel, slides in from the bottom
    private void drawSpeed(Graphics graphics)
    {
        // Anchor 40 (BOTTOM|RIGHT) pins the panel to the bottom-right corner. It slides 24 px
        // below its resting place: pushed fully down at the start of the countdown, and pushed
        // down as the finished timer runs from 10 to 0.
        int[] panel = {MainCanvas.WIDTH, MainCanvas.HEIGHT - 2};
        int introStep = timer - stateLength + 10;
        if (state == STATE_FINISHED)
        {
            int step = timer;
            if (step >= 0 && step <= 10)
            {
                panel[1] += (10 - step) * 24 / 10;
            }
        }
        else if (state == STATE_COUNTDOWN && introStep > 0 && introStep <= 10)
        {
            panel[1] += introStep * 24 / 10;
        }
        graphics.drawImage(UiRenderer.imgSpeed, panel[0], panel[1], 40);
        // Two copies of the background stack 13 px apart. The speed goes in the lower one and the
        // lap count in the upper one.
        graphics.drawImage(UiRenderer.imgSpeed, panel[0], panel[1] - 13, 40);
        // Speed is multiplied by 10, truncated to int and drawn with 3 digits.
        UiRenderer.drawNumber(graphics, (int) (BallManager.playerBall.currentSpeed * 10.0F), 3, panel[0] - 61, panel[1] - 9, 4);
        UiRenderer.drawSmallText(graphics, "km/h", panel[0] - 34, panel[1] - 9, 4);
        // The lap is shown 1-based and clamped to the track's limit. currentLap -1 shows 1, and
        // currentLap 3 with a limit of 3 shows 3/3 instead of 4/3.
        int lap = BallManager.playerBall.currentLap + 1;
        if (lap <= 0)
        {
            lap = 1;
        }
        if (lap > Track.lapLimit[BallManager.stageData.trackIndex])
        {
            lap = Track.lapLimit[BallManager.stageData.trackIndex];
        }
        UiRenderer.drawSmallText(graphics, "Lap " + lap + "/" + Track.lapLimit[BallManager.stageData.trackIndex],
                panel[0] - 61, panel[1] - 22, 4);
    }

    //Records, rankings and overall score pages after a race
    private void drawResults(Graphics graphics)
    {
        // The 127-px-high panel is centered vertically and slides 176 px over stateLength. In the
        // intro at timer 10 of 10 it sits at -176 and moves to 0. During the outro it moves right,
        // reaching WIDTH at timer -1.
        int[] panel = {0, (MainCanvas.HEIGHT - 127) / 2};
        if (timer > 0)
        {
            panel[0] = -timer * 176 / stateLength;
        }
        else if (timer < 0)
        {
            panel[0] = MainCanvas.WIDTH + (timer + 1) * 176 / stateLength;
        }
        graphics.drawImage(UiRenderer.imgFrameA, panel[0], panel[1], 20);
        // 1 + WIDTH / 19 copies of the 19-px stripe tile, shifted by frame % 19, always span the
        // screen while they scroll. Anchor 6 is VCENTER|LEFT.
        int stripeOffset = frame % 19;
        int[] header = {panel[0], panel[1] - 8};
        for (int i = 0; i < 1 + MainCanvas.WIDTH / 19; i++)
        {
            graphics.drawImage(UiRenderer.imgSelectB, header[0] + stripeOffset + i * 19, header[1], 6);
        }
        int[] cursor = {panel[0] + 15, panel[1] + 10};
        String title;
        if (selection == 0)
        {
            title = "Records";
            boolean lapRecordShown = false;
            int[] columns = {cursor[0], cursor[0] + 55, cursor[0] + 125};
            UiRenderer.drawSmallText(graphics, "TOTAL:", columns[0], cursor[1], 3);
            // The total time counts as a record when it does not exceed Track.bestLapTimes for
            // this track. It then blinks between style 4 with "NEW!" and style 2 over each
            // six-frame cycle.
            if (BallManager.playerBall.startupTime <= Track.bestLapTimes[BallManager.stageData.trackIndex])
            {
                if (frame % 6 < 3)
                {
                    UiRenderer.drawSmallText(graphics, FastTrig.formatTime(BallManager.playerBall.startupTime), columns[1], cursor[1], 4);
                    UiRenderer.drawSmallText(graphics, "NEW!", columns[2], cursor[1], 4);
                }
                else
                {
                    UiRenderer.drawSmallText(graphics, FastTrig.formatTime(BallManager.playerBall.startupTime), columns[1], cursor[1], 2);
                }
            }
            else
            {
                UiRenderer.drawSmallText(graphics, FastTrig.formatTime(BallManager.playerBall.startupTime), columns[1], cursor[1], 2);
            }
            cursor[1] += 18;
            for (int lap = 0; lap < BallManager.playerBall.times.length; lap++)
            {
                UiRenderer.drawSmallText(graphics, "LAP " + (lap + 1) + ":", columns[0], cursor[1], 3);
                // lapRecordShown limits the "NEW!" mark to the first lap at or under
                // Track.bestTimes, even if later laps also qualify.
                if (!lapRecordShown && BallManager.playerBall.times[lap] <= Track.bestTimes[BallManager.stageData.trackIndex])
                {
                    lapRecordShown = true;
                    if (frame % 6 < 3)
                    {
                        UiRenderer.drawSmallText(graphics, FastTrig.formatTime(BallManager.playerBall.times[lap]), columns[1], cursor[1], 4);
                        UiRenderer.drawSmallText(graphics, "NEW!", columns[2], cursor[1], 4);
                    }
                    else
                    {
                        UiRenderer.drawSmallText(graphics, FastTrig.formatTime(BallManager.playerBall.times[lap]), columns[1], cursor[1], 2);
                    }
                }
                else
                {
                    UiRenderer.drawSmallText(graphics, FastTrig.formatTime(BallManager.playerBall.times[lap]), columns[1], cursor[1], 2);
                }
                cursor[1] += 18;
            }
        }
        else if (selection == 1)
        {
            title = "Rankings";
            int[] columns = {cursor[0], cursor[0] + 45, cursor[0] + 100};
            cursor[1] += 18;
            for (int i = 0; i < BallManager.balls.length; i++)
            {
                // Rows are placed by racePosition, not array order, 18 px apart. The player's row
                // is hidden while frame % 6 < 3, which makes it blink.
                int rowY = cursor[1] + BallManager.balls[i].racePosition * 18;
                //the player's row blinks
                if (BallManager.balls[i].id != BallManager.playerBall.id || frame % 6 >= 3)
                {
                    UiRenderer.drawSmallText(graphics, "" + (BallManager.balls[i].racePosition + 1), columns[0], rowY, 3);
                    UiRenderer.drawCarIcon(graphics, columns[1], rowY - 2, BallManager.balls[i].id, 1);
                }
            }
        }
        else
        {
            title = "Overall";
            int[] columns = {cursor[0], cursor[0] + 45, cursor[0] + 115};
            UiRenderer.drawSmallText(graphics, "SCORE", columns[2], cursor[1], 3);
            cursor[1] += 18;
            for (int i = 0; i < BallManager.balls.length; i++)
            {
                // The overall page orders rows by overallRank and adds each ball's score column,
                // with the same blinking player row.
                int rowY = cursor[1] + BallManager.balls[i].overallRank * 18;
                if (BallManager.balls[i].id != BallManager.playerBall.id || frame % 6 >= 3)
                {
                    UiRenderer.drawSmallText(graphics, "" + (BallManager.balls[i].overallRank + 1), columns[0], rowY, 3);
                    UiRenderer.drawCarIcon(graphics, columns[1], rowY - 2, BallManager.balls[i].id, 1);
                    UiRenderer.drawSmallText(graphics, "" + BallManager.balls[i].score, columns[2], rowY, 3);
                }
            }
        }
        // The title is centered using wordLen[0] per character. The arrows on both sides wobble
        // outward by frame % 3 px.
        cursor[0] = header[0] + (MainCanvas.WIDTH - UiRenderer.wordLen[0] * title.length()) / 2;
        cursor[1] = header[1] - UiRenderer.wordWidth[0] / 4;
        graphics.drawImage(UiRenderer.imgSelectA, header[0], header[1], 6);
        UiRenderer.drawSmallText(graphics, title, cursor[0], cursor[1], 0);
        UiRenderer.drawArrow(graphics, cursor[0] - 3 - 9 - frame % 3, header[1] - 4, 0);
        UiRenderer.drawArrow(graphics, cursor[0] + 3 + UiRenderer.wordLen[0] * title.length() + frame % 3, header[1] - 4, 1);
        // The prompt appears only while timer is not negative, so it is gone during the outro. It
        // blinks on for two of every four frames.
        if (timer >= 0 && frame % 4 < 2)
        {
            String line = "Press 'FIRE'";
            UiRenderer.drawSmallText(graphics, line, (MainCanvas.WIDTH - line.length() * UiRenderer.wordLen[2]) / 2, panel[1] + 140, 2);
            String nextLine = "to proceed";
            UiRenderer.drawSmallText(graphics, nextLine, (MainCanvas.WIDTH - nextLine.length() * UiRenderer.wordLen[2]) / 2, panel[1] + 150, 2);
        }
    }

    /**
     * Shows the medal page at selection 0 and the message page after one key press. A player
     * without a medal sees only the loss text. The panel slides exactly as in drawResults.
     */
    private void drawTournamentResult(Graphics graphics)
    {
        int[] panel = {0, (MainCanvas.HEIGHT - 127) / 2};
        if (timer > 0)
        {
            panel[0] = -timer * 176 / stateLength;
        }
        else if (timer < 0)
        {
            panel[0] = MainCanvas.WIDTH + (timer + 1) * 176 / stateLength;
        }
        graphics.drawImage(UiRenderer.imgFrameA, panel[0], panel[1], 20);
        if (BallManager.playerBall.overallRank < 3)
        {
            if (selection == 0)
            {
                String medal = "GOLD";
                if (BallManager.playerBall.overallRank == 1)
                {
                    medal = "SILVER";
                }
                else if (BallManager.playerBall.overallRank == 2)
                {
                    medal = "BRONZE";
                }
                //show only the frame of the won medal
                graphics.setClip(panel[0] + (MainCanvas.WIDTH - 36) / 2, 0, 36, MainCanvas.HEIGHT);
                // The medal image holds 36-px frames in gold, silver, bronze order. Shifting it
                // left by overallRank * 36 puts the won frame inside the 36-px clip window, so
                // silver (1) draws the image 36 px left. The clip is then restored to the full
                // screen so later drawing is not cut.
                graphics.drawImage(UiRenderer.imgMedal, panel[0] + (MainCanvas.WIDTH - 36) / 2 - BallManager.playerBall.overallRank * 36, panel[1] + 64, 20);
                graphics.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
                UiRenderer.drawWrappedText(graphics, "You are awarded the " + medal + " medal",
                        panel[0] + 15 + 55, panel[1] + 37, panel[1] + 37, 140, 127, 2);
                return;
            }
            String message;
            if (newUnlock)
            {
                message = "New ships and tracks are available!";
            }
            else
            {
                message = "Thanks for playing!";
            }
            // Gold in the last tournament replaces either message with the all-tournaments text.
            if (tournamentIndex == 2 && BallManager.playerBall.overallRank == 0)
            {
                message = "You have won all tournaments. Thanks for playing!";
            }
            UiRenderer.drawWrappedText(graphics, message, panel[0] + 15, panel[1] + 37, panel[1] + 37, 140, 127, 2);
            return;
        }
        UiRenderer.drawWrappedText(graphics, "You lost the tournament. Please try again later!", panel[0] + 15, panel[1] + 37, panel[1] + 37, 140, 127,
                2);
    }

    /**
     * While racing, drawLapInfo shows the last lap only while timer > 0, and reset lowers timer by
     * one per tick. Setting it to 50 keeps that display up for 50 ticks.
     */
    public final void extendTimer()
    {
        timer = 50;
    }

    //Time of the last lap, shown for a while after crossing the line
    private void drawLapInfo(Graphics graphics)
    {
        int[] pos = {MainCanvas.WIDTH - 80, 20};
        int lastLap;
        // Because of short-circuit evaluation, lastLap is assigned only when timer > 0. Before the
        // first lap is done, currentLap 0 gives -1, so nothing is shown.
        if (timer > 0 && (lastLap = BallManager.playerBall.currentLap - 1) >= 0)
        {
            UiRenderer.drawSmallText(graphics, FastTrig.formatTime(BallManager.playerBall.times[lastLap]), pos[0], pos[1], 2);
            if (BallManager.playerBall.times[lastLap] <= Track.bestTimes[BallManager.stageData.trackIndex] && frame % 6 < 3)
            {
                UiRenderer.drawSmallText(graphics, "new record!", pos[0], pos[1] + 10, 2);
            }
            // "final lap" appears when the lap just finished is the second to last. With a limit
            // of 3, finishing lap index 1 leaves one more.
            if (lastLap == Track.lapLimit[BallManager.stageData.trackIndex] - 2 && frame % 6 < 3)
            {
                UiRenderer.drawSmallText(graphics, "final lap", (MainCanvas.WIDTH - 9 * UiRenderer.wordLen[1]) / 2, MainCanvas.HEIGHT / 2, 1);
            }
        }
    }

    //Pause, options and confirm exit menus
    private void drawMenu(Graphics graphics)
    {
        // The menu frame is drawn top-left at y 70. Rows start 25 px lower and are spaced 22 px
        // apart.
        int[] panel = {0, 70};
        int[] cursor = {panel[0] + 20, panel[1] + 25};
        // labels is a new array on each call, so the yes/no overwrite in the exit menu does not
        // persist into the options menu.
        String[] labels = {"Sound", "Vibrate"};
        graphics.drawImage(UiRenderer.imgFrameA, panel[0], panel[1], 20);
        switch (state)
        {
            case STATE_PAUSE:
                for (int item = 0; item < menuItems.length; item++)
                {
                    if (item == selection)
                    {
                        int stripeOffset = frame % 19;
                        for (int i = 0; i < 1 + MainCanvas.WIDTH / 19; i++)
                        {
                            graphics.drawImage(UiRenderer.imgSelectB, stripeOffset + i * 19, cursor[1], 6);
                        }
                        graphics.drawImage(UiRenderer.imgSelectA, panel[0], cursor[1], 6);
                        UiRenderer.drawArrow(graphics, 2 + frame % 3, cursor[1] - 4, 1);
                        UiRenderer.drawSmallText(graphics, menuItems[item], cursor[0], cursor[1] - UiRenderer.wordWidth[0] / 4, 0);
                    }
                    else
                    {
                        UiRenderer.drawSmallText(graphics, menuItems[item], cursor[0], cursor[1] - UiRenderer.wordWidth[1] / 4, 1);
                    }
                    cursor[1] += 22;
                }
                return;
            case STATE_OPTIONS:
                // Options draws a single Sound row 33 px below the first pause row. It is always
                // highlighted because selection stays 0 in this state.
                for (int item = 0; item < 1; item++)
                {
                    if (0 == selection)
                    {
                        int stripeOffset = frame % 19;
                        for (int i = 0; i < 1 + MainCanvas.WIDTH / 19; i++)
                        {
                            graphics.drawImage(UiRenderer.imgSelectB, stripeOffset + i * 19, cursor[1] + 33, 6);
                        }
                        graphics.drawImage(UiRenderer.imgSelectA, panel[0], cursor[1] + 33, 6);
                        UiRenderer.drawArrow(graphics, 2 + frame % 3, cursor[1] - 4 + 33, 1);
                        UiRenderer.drawSmallText(graphics, labels[0], cursor[0], cursor[1] - UiRenderer.wordWidth[0] / 4 + 33, 0);
                    }
                    else
                    {
                        UiRenderer.drawSmallText(graphics, labels[0], cursor[0], cursor[1] - UiRenderer.wordWidth[1] / 4 + 33, 1);
                    }
                    //volume bar
                    graphics.drawImage(UiRenderer.imgVolumeBar, panel[0] + 107, cursor[1] + 33, 6);
                    int barX = panel[0] + 108;
                    // One 6-px tick is drawn per full 10 of volume. Volume 70 gives 7 ticks at x
                    // 108 through 144, and volume 75 also gives 7.
                    for (int i = 0; i < SoundPlayer.volume / 10; i++)
                    {
                        graphics.drawImage(UiRenderer.imgVolumeTick, barX, cursor[1] + 33, 6);
                        barX += 6;
                    }
                    cursor[1] += 22;
                }
                return;
            case STATE_CONFIRM_EXIT:
                labels[0] = "yes";
                labels[1] = "no";
                for (int item = 0; item < 2; item++)
                {
                    if (item == selection)
                    {
                        int stripeOffset = frame % 19;
                        for (int i = 0; i < 1 + MainCanvas.WIDTH / 19; i++)
                        {
                            graphics.drawImage(UiRenderer.imgSelectB, stripeOffset + i * 19, cursor[1], 6);
                        }
                        graphics.drawImage(UiRenderer.imgSelectA, panel[0], cursor[1], 6);
                        UiRenderer.drawArrow(graphics, 2 + frame % 3, cursor[1] - 4, 1);
                        UiRenderer.drawSmallText(graphics, labels[item], cursor[0], cursor[1] - UiRenderer.wordWidth[0] / 4, 0);
                    }
                    else
                    {
                        UiRenderer.drawSmallText(graphics, labels[item], cursor[0], cursor[1] - UiRenderer.wordWidth[1] / 4, 1);
                    }
                    cursor[1] += 22;
                }
                break;
            default:
                break;
        }
    }

    //Blinking turn or wrong way hint
    private void drawDirectionHint(Graphics graphics)
    {
        // The whole hint blinks, drawn only while frame % 6 < 3.
        if (frame % 6 < 3)
        {
            // Code 1 shows the first 41 px of the sign image left of center. Code 2 draws the
            // image 41 px left inside a 41-px window right of center, so its next 41 px show. Code
            // 3 shows "wrong way", and other codes draw nothing.
            int hint = BallManager.playerBall.getTurnSide();
            if (hint == 1)
            {
                graphics.setClip(MainCanvas.WIDTH / 2 - 50, 0, 41, MainCanvas.HEIGHT);
                graphics.drawImage(UiRenderer.imgTurnSign, MainCanvas.WIDTH / 2 - 50, 70, 20);
                graphics.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
                return;
            }
            if (hint == 2)
            {
                graphics.setClip(MainCanvas.WIDTH / 2 + 9, 0, 41, MainCanvas.HEIGHT);
                graphics.drawImage(UiRenderer.imgTurnSign, MainCanvas.WIDTH / 2 + 9 - 41, 70, 20);
                graphics.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
                return;
            }
            if (hint == 3)
            {
                UiRenderer.drawSmallText(graphics, "wrong way", (MainCanvas.WIDTH - 9 * UiRenderer.wordLen[1]) / 2, MainCanvas.HEIGHT / 2, 1);
            }
        }
    }

    private void drawTrialOver(Graphics graphics)
    {
        Font previousFont = graphics.getFont();
        // The arguments select the system face, plain style and small size of the MIDP Font
        // constants.
        Font font = Font.getFont(0, 0, 8);
        graphics.setFont(font);
        // The line count is estimated as 2 plus the text's full width divided by the usable width,
        // plus 10 px of padding. For example, 400 px of text with 166 px usable gives 2 + 2 = 4
        // lines.
        int boxHeight = 10 + font.getHeight() * (2
                + font.stringWidth("Trial Completed\nPlease purchase the game to enjoy the full version of game.")
                / (MainCanvas.WIDTH - 10));
        // The black box spans the full width and is centered vertically. The text starts 5 px
        // inside it.
        int[] box = {0, (MainCanvas.HEIGHT - boxHeight) / 2};
        graphics.setColor(0);
        graphics.fillRect(box[0], box[1], MainCanvas.WIDTH, boxHeight);
        box[1] += 5;
        graphics.setColor(16777215);
        drawParagraph(graphics, "Trial Completed\nPlease purchase the game to enjoy the full version of game.", box[0] + 5, box[1],
                box[1], MainCanvas.WIDTH - 10, boxHeight);
        // Restores the caller's font so that later painting is not drawn in the small font.
        graphics.setFont(previousFont);
    }

    //Word-wrapped text in the current font; returns the height used
    private static int drawParagraph(Graphics graphics, String text, int x, int y, int clipY, int maxWidth, int clipHeight)
    {
        // Greedy word wrap. Each pass skips leading whitespace, then grows the line one character
        // at a time until charsWidth reaches maxWidth and steps back one. If the cut falls
        // mid-word it backs up to the last space, and it then cuts at any newline. Line n is drawn
        // at y + height * n.
        int start = 0;
        int line = 0;
        int height = graphics.getFont().getHeight();
        char[] chars = new char[text.length()];
        text.getChars(0, text.length(), chars, 0);
        int end;
        for (; start < text.length(); start = end)
        {
            //skip leading whitespace
            for (; chars[start] <= ' '; start++) {}
            for (end = start + 1; end < chars.length; end++)
            {
                if (graphics.getFont().charsWidth(chars, start, end - start) >= maxWidth)
                {
                    end--;
                    break;
                }
            }
            //break at the last space
            if (end < text.length() && chars[end] != ' ')
            {
                // The search stops at start, so a line never runs backward past its own beginning.
                for (; end > start && text.charAt(end) != ' '; end--) {}
            }
            // Once end is set to a newline's index the loop condition fails, so the line stops at
            // its first newline. The next pass skips that newline as leading whitespace.
            for (int i = start; i < end; i++)
            {
                if (chars[i] == '\n')
                {
                    end = i;
                }
            }
            // Only lines inside clipY to clipY + clipHeight are drawn, but every line is still
            // counted.
            if (y + height * line >= clipY && y + (height + 1) * line <= clipY + clipHeight)
            {
                graphics.drawString(text.substring(start, end), x, y + height * line, 20);
            }
            line++;
        }
        // Returns the height of all lines, drawn or not; for example, 4 lines of a 12-px font give
        // 48.
        return height * line;
    }

}
