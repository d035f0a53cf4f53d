/*
 * Runs the top-level state machine. States 0 to 2 index the screens array, 4 is a short wait
 * before a switch, 3 closes the application and -99 means nothing is loaded yet. The first tick
 * after construction loads saved progress, math tables, images and 3D models, creates the three
 * screens and enters the intro. After that, ticks and key events go to the current screen except
 * during loading and the wait. Saved progress is a flat list of string records, read and written
 * in one fixed group order.
 */
package game;

final class ScreenManager {
   static final boolean DEBUG = false;
   static final int STATE_INTRO = 0;
   static final int STATE_MENU = 1;
   static final int STATE_HELP = 2;
   static final int STATE_ERROR = 3;
   static final int STATE_PLAYING = 4;
   static final int STATE_NONE = -99;
   static GameScreen[] screens = new GameScreen[3];
   static int currentState;
   private static int returnState;
   static int idleCounter;
   SaveStore rankStore;
   int rankIndex;
   static int[] scoreList;
   static int[][] scoreGrid;
   static int loadProgress;
   static boolean ready;
   static String[] debugLines;
   GameMenu gameScreen;
   MainCanvas canvas;
   long startTime;
   long lastTick;
   long timeStamp;
   long frameTime;

   /**
    * index must be 0 to 9; only index 3 is also printed to standard output.
    */
   public static void logDebug(int index, String message) {
      debugLines[index] = message;
      if (index == 3) {
         System.out.println(message);
      }

   }

   public ScreenManager(MainCanvas canvas) {
      this.rankStore = null;
      this.canvas = canvas;
      currentState = -99;
      loadProgress = 0;
      this.rankStore = MainCanvas.midlet.getSaveStore();
   }

   /**
    * Each loadProgress value followed by repaint advances the loading display between the slow
    * steps. A failure while loading models logs the error and switches to state 3.
    */
   private void loadAll() {
      this.loadRankings();
      loadProgress = 5;
      this.canvas.repaint();
      loadProgress = 20;
      this.canvas.repaint();
      FastTrig.init();
      UiRenderer.loadImages(0);
      loadProgress = 40;
      this.canvas.repaint();

      try {
         Scene3D.init();
      } catch (Exception e) {
         logDebug(3, "load Models exp: " + e);
         switchState(3);
      } catch (Error err) {
         logDebug(3, "load Models err: " + err);
         switchState(3);
      }

      loadProgress = 90;
      this.canvas.repaint();
      screens[0] = new IntroScreen(this.canvas.menu);
      screens[1] = new MenuScreen(this.canvas.menu);
      screens[2] = new GameMenu(this.canvas.menu);
      loadProgress = 100;
      this.canvas.repaint();
      switchState(0);
   }

   public static void keyReleased(int key) {
      if (currentState != -99 && currentState != 4) {
         screens[currentState].keyReleased(key);
      }

   }

   public static void keyPressed(int key) {
      if (currentState != -99 && currentState != 4) {
         screens[currentState].keyPressed(key);
      }

   }

   /**
    * Nothing runs while paused. In state 4 the post-increment compares 0 through 10 first, so the
    * switch happens on the twelfth tick, when 11 exceeds 10.
    */
   public final void tick() {
      if (!MainCanvas.bPause) {
         if (currentState == -99) {
            this.loadAll();
         } else if (currentState == 4) {
            if (idleCounter++ > 10) {
               switchState(returnState);
            }

         } else {
            screens[currentState].reset();
         }
      }
   }

   /**
    * State 4 blocks input and screen ticks until tick switches to nextState.
    */
   public static void pauseGame(int nextState) {
      currentState = 4;
      returnState = nextState;
      idleCounter = 0;
   }

   /**
    * -99 is ignored and 3 ends the application. Any other state must index screens, and its update
    * runs as the entry step.
    */
   public static void switchState(int state) {
      if (state != -99) {
         if (state == 3) {
            MainCanvas.midlet.destroyApp(true);
         } else {
            currentState = state;
            screens[currentState].update();
         }
      }

   }

   /**
    * Records are consumed in groups: car availability, unlocked tracks, open tracks, best lap
    * times, best times, volume, and one final record that is read but not applied. offset marks
    * where each group starts, and flags are true only for "1". A parse error, a short list or a
    * null list resets the store to defaults, and values already applied keep their new state.
    */
   private void loadRankings() {
      String[] values = this.rankStore.readAllStrings();
      int[] counts = new int[]{Car.AVAILABLE.length, GameMenu.unlockedTracks.length, Track.trackOpen.length, Track.bestLapTimes.length, Track.bestTimes.length, 1, 1};

      try {
         int offset = 0;

         for(int group = 0; group < counts.length; ++group) {
            for(int i = 0; i < counts[group]; ++i) {
               String value = values[offset + i];
               switch (group) {
                  case 0:
                     if (Integer.parseInt(value) == 1) {
                        Car.AVAILABLE[i] = true;
                     } else {
                        Car.AVAILABLE[i] = false;
                     }
                     break;
                  case 1:
                     if (Integer.parseInt(value) == 1) {
                        GameMenu.unlockedTracks[i] = true;
                     } else {
                        GameMenu.unlockedTracks[i] = false;
                     }
                     break;
                  case 2:
                     if (Integer.parseInt(value) == 1) {
                        Track.trackOpen[i] = true;
                     } else {
                        Track.trackOpen[i] = false;
                     }
                     break;
                  case 3:
                     Track.bestLapTimes[i] = Long.parseLong(value);
                     break;
                  case 4:
                     Track.bestTimes[i] = Long.parseLong(value);
                     break;
                  case 5:
                     SoundPlayer.volume = Integer.parseInt(value);
               }
            }

            offset += counts[group];
         }
      } catch (Exception e) {
         logDebug(3, "getRank exp: " + e);
         this.rankStore.initDefaults();
      }

   }

   /**
    * Writes the groups in the order loadRankings reads them, using record ids from offset + i + 1.
    * Flag groups store "1" or "0", the final group always stores "1", and the store is closed
    * afterwards.
    */
   final void saveRankings() {
      int[] counts = new int[]{Car.AVAILABLE.length, GameMenu.unlockedTracks.length, Track.trackOpen.length, Track.bestLapTimes.length, Track.bestTimes.length, 1, 1};
      int offset = 0;

      for(int group = 0; group < counts.length; ++group) {
         for(int i = 0; i < counts[group]; ++i) {
            // record ids start at 1
            int recordId = offset + i + 1;
            switch (group) {
               case 0:
                  if (!Car.AVAILABLE[i]) {
                     this.rankStore.updateRecord("0", recordId);
                     continue;
                  }
                  break;
               case 1:
                  if (!GameMenu.unlockedTracks[i]) {
                     this.rankStore.updateRecord("0", recordId);
                     continue;
                  }
                  break;
               case 2:
                  if (!Track.trackOpen[i]) {
                     this.rankStore.updateRecord("0", recordId);
                     continue;
                  }
                  break;
               case 3:
                  this.rankStore.updateRecord(Track.bestLapTimes[i] + "", recordId);
                  continue;
               case 4:
                  this.rankStore.updateRecord(Track.bestTimes[i] + "", recordId);
                  continue;
               case 5:
                  this.rankStore.updateRecord(SoundPlayer.volume + "", recordId);
                  continue;
               case 6:
                  break;
               default:
                  continue;
            }

            this.rankStore.updateRecord("1", recordId);
         }

         offset += counts[group];
      }

      this.rankStore.close();
   }

   static {
      idleCounter = 0;
      loadProgress = 0;
      ready = true;
      debugLines = new String[10];
   }
}
