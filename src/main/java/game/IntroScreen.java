/*
 * Shows the animated title screen. Entering the screen switches the 3D view and starts music track
 * 0. Each tick after that advances slideOffset, which drives both the world animation and the
 * point at which each title piece appears. paint shows a loading screen until phase reaches 1, and
 * then the scene with the title pieces opening out.
 */
package game;

import javax.microedition.lcdui.Graphics;

final class IntroScreen implements GameScreen {
   int phase;
   int slideOffset;
   int slideLimit;
   int frameCounter;
   static final int CARD_WIDTH = 180;
   static final int CARD_START = 62;
   int lastInput;
   int blinkTick;
   SoundPlayer audio;

   public IntroScreen(SoundPlayer audio) {
      this.slideLimit = 118;
      this.blinkTick = 0;
      this.phase = 0;
      this.slideOffset = 0;
      this.audio = audio;
   }

   public final void update() {
      this.phase = 0;
      Scene3D.setViewMode(0);
      this.slideOffset = 0;
      this.audio.playTrack(0);
      this.phase = 1;
   }

   public final void keyReleased(int key) {
   }

   public final void keyPressed(int key) {
      // first key press skips the animation, the next one leaves the intro
      if (this.slideOffset < 60) {
         this.slideOffset = this.slideLimit;
      } else {
         ScreenManager.pauseGame(1);
      }

   }

   public final void reset() {
      // slideOffset stops at slideLimit 118, so the animation frame runs from 62·159 to 180·159,
      // where 62 + 118 equals CARD_WIDTH.
      Scene3D.world.animate((62 + this.slideOffset) * 159);
      if (this.slideOffset < this.slideLimit) {
         ++this.slideOffset;
      }

      this.blinkTick = MainCanvas.slowCnt;
   }

   public final void paint(Graphics graphics) {
      if (this.phase == 1) {
         int[] center = new int[]{MainCanvas.WIDTH / 2, 56};
         Scene3D.render(graphics);
         if (this.slideOffset > 30) {
            int elapsed = this.slideOffset - 30;
            int topY = center[1] - 17;
            int bottomY = center[1] + 17;
            if (elapsed > 25) {
               graphics.drawImage(UiRenderer.imgTitle[5], center[0], center[1] - 8, 3);
            }

            graphics.drawImage(UiRenderer.imgTitle[0], center[0], center[1], 3);
            if (elapsed < 17) {
               // Both halves start at the centre at elapsed 0 and move apart one pixel per step
               // until they rest 17 above and below it at elapsed 17.
               topY += 17 - elapsed;
               bottomY -= 17 - elapsed;
            }

            graphics.drawImage(UiRenderer.imgTitle[1], center[0], topY, 33);
            graphics.drawImage(UiRenderer.imgTitle[2], center[0], bottomY, 17);
            if (elapsed >= 17) {
               graphics.drawImage(UiRenderer.imgTitle[3], center[0], center[1], 3);
            }

            // The prompt shows for three ticks out of every six.
            if (elapsed > 30 && this.blinkTick % 6 < 3) {
               graphics.drawImage(UiRenderer.imgTitle[4], center[0], center[1] - 17 - 1, 33);
               UiRenderer.drawSmallText(graphics, "Press any key", (MainCanvas.WIDTH - 13 * UiRenderer.wordLen[3]) / 2, 140, 3);
            }
         }
      } else {
         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
         UiRenderer.drawSmallText(graphics, "loading", MainCanvas.WIDTH - 7 * UiRenderer.wordLen[1] - 10, MainCanvas.HEIGHT - 20, 1);
      }
   }
}
