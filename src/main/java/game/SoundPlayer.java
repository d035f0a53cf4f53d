/*
 * Plays one MIDI track at a time through a single MMAPI Player. loadTrack releases any previous
 * player and realizes a new one for a track index at the shared static volume. playTrack reloads
 * only when the track changes and then starts playback. suspendPlayback and resumePlayback bracket
 * an interruption by remembering whether music was running. Failures are caught and recorded in
 * log, with the step reached where one is tracked.
 */
package game;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

// the class name is looked up by string in loadTrack
class SoundPlayer implements PlayerListener {
   boolean wasPlaying = false;
   private static int currentTrack = -1;
   static int volume = 50;
   Player player = null;
   static final String[] trackPaths = new String[]{"/sound/fp.mid", "/sound/bg.mid", "/sound/win.mid", "/sound/gameover.mid"};
   static final boolean[] loopFlags = new boolean[]{true, true, true, true};
   private static StringBuffer log = new StringBuffer();
   static String lastError;

   /**
    * The listener is added only for tracks with a loop flag. Track 1 restarts when it ends, except
    * while wasPlaying is true, which suspendPlayback sets when music was running.
    */
   public void playerUpdate(Player source, String event, Object data) {
      // restart the background track when it ends
      if (event.equals("endOfMedia") && currentTrack == 1) {
         try {
            if (!this.wasPlaying) {
               source.start();
            }
         } catch (Exception e) {
            log.delete(0, log.length());
            log.append("sound restart error\n");
         }
      }

   }

   public final void loadTrack(int track) {
      int step = 0;

      try {
         // State 0 is Player.CLOSED, and a closed player is neither stopped nor released again.
         if (this.player != null && this.player.getState() != 0) {
            this.player.stop();
            this.player.deallocate();
            this.player.close();
         }

         step = 1;
         this.player = null;
         // The old player is dropped and a collection requested before the next one is created.
         System.gc();
         step = 2;
         InputStream stream = Class.forName("game.SoundPlayer").getResourceAsStream(trackPaths[track]);
         step = 3;
         this.player = Manager.createPlayer(stream, "audio/midi");
         step = 4;
         this.player.realize();
         step = 5;
         if (loopFlags[track]) {
            this.player.addPlayerListener(this);
         }

         // Each step value is written into log on failure to show how far loading got.
         step = 7;
         VolumeControl control = (VolumeControl)this.player.getControl("VolumeControl");
         step = 8;
         control.setLevel(volume);
         step = 9;
         currentTrack = track;
      } catch (Exception e) {
         log.delete(0, log.length());
         log.append(step + "ls_exp: " + e);
      }

   }

   public final void playTrack(int track) {
      if (volume <= 0) {
         // While muted, only the track is remembered, so setVolume can load it when sound returns.
         currentTrack = track;
         return;
      }

      int step = 0;

      try {
         if (this.player != null) {
            step = 1;
            if (currentTrack != track) {
               this.loadTrack(track);
            }
         } else {
            step = 2;
            this.loadTrack(track);
         }

         this.player.start();
      } catch (Exception e) {
         log.delete(0, log.length());
         log.append(step + "play music exception " + e);
      }

   }

   public final void stopPlayback() {
      try {
         // 400 is Player.STARTED; no other state is stopped.
         if (this.player != null && this.player.getState() == 400) {
            this.player.stop();
         }

      } catch (MediaException e) {
         log.delete(0, log.length());
         log.append(" stop sound exp: " + e);
      }
   }

   public final void releasePlayer() {
      if (this.player != null) {
         this.stopPlayback();
         this.player.deallocate();
         this.player.close();
         this.player = null;
      }

   }

   /**
    * Rising from 0 rebuilds and starts the remembered track, because playTrack loaded nothing
    * while muted. Otherwise the level is clamped to 0 to 100 and applied to the live player.
    */
   public final void setVolume(int level) {
      if (volume == 0 && level > 0) {
         this.releasePlayer();
         volume = level;
         this.loadTrack(currentTrack);
         this.playTrack(currentTrack);
      } else {
         volume = level;
         if (volume > 100) {
            volume = 100;
         } else if (volume < 0) {
            volume = 0;
         }

         if (this.player != null) {
            try {
               VolumeControl control = (VolumeControl)this.player.getControl("VolumeControl");
               control.setLevel(volume);
            } catch (Exception e) {
               log.delete(0, log.length());
               log.append("error changeVolume :" + e);
            }
         }

      }
   }

   /**
    * Steps by 10 and clamps, so 95 goes to 100 and 5 goes down to 0.
    */
   public final void adjustVolume(boolean louder) {
      int level = volume;
      if (louder) {
         level += 10;
      } else {
         level -= 10;
      }

      if (level > 100) {
         level = 100;
      }

      if (level < 0) {
         level = 0;
      }

      this.setVolume(level);
   }

   /**
    * Records whether the player was started, mutes it and frees the player, then reloads the
    * current track without starting it.
    */
   public final void suspendPlayback() {
      if (this.player != null && this.player.getState() == 400) {
         this.wasPlaying = true;
      } else {
         this.wasPlaying = false;
      }

      this.setVolume(0);
      this.releasePlayer();
      this.loadTrack(currentTrack);
   }

   /**
    * Reloads the track and starts it only if music was running when suspendPlayback ran.
    */
   public final void resumePlayback() {
      if (this.wasPlaying) {
         this.wasPlaying = false;
         this.loadTrack(currentTrack);

         try {
            this.player.start();
         } catch (Exception e) {
            log.delete(0, log.length());
            log.append("show exception \n");
         }

      }
   }

   /**
    * Returns -1 when no player exists, and otherwise the MMAPI state code.
    */
   public final int getPlayerState() {
      return this.player != null ? this.player.getState() : -1;
   }

   static {
      new String();
   }
}
