package engine;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The music: one MIDI resource played in a loop through javax.microedition.media, at volume 0
 * (silent, no player at all) to 4 (full). Any failure of the sound system is printed and the game
 * carries on without music.
 */
public class FlagSet {
   public Player player; // null while no music is loaded
   public int volume = 2;
   boolean paused;

   /**
    * Stops the current music, then plays path in a loop unless the volume is 0.
    */
   public void load(String path) {
      this.stop();
      if (this.volume <= 0) {
         return;
      }
      try {
         InputStream in = new Object().getClass().getResourceAsStream(path);
         this.player = Manager.createPlayer(in, "audio/midi");
         this.player.realize();
         this.player.prefetch();
         this.player.setLoopCount(-1);
         this.applyVolume();
         this.player.start();
      } catch (Exception e) {
         e.printStackTrace();
         this.stop();
      }
   }

   /**
    * Volume 0 stops the music, so a later load has to start it again; 1 to 4 give 25 to 100 % of
    * the player's level.
    */
   public void applyVolume() {
      if (this.volume <= 0) {
         this.stop();
      } else if (this.player != null) {
         try {
            VolumeControl control = (VolumeControl) this.player.getControl("VolumeControl");
            if (control != null) {
               control.setLevel(this.volume * 25);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   public void stop() {
      if (this.player != null) {
         this.player.close();
         this.player = null;
      }
      this.paused = false;
   }

   // Halts the music where it is, once, until resume.
   public void pause() {
      if (this.player != null && !this.paused) {
         try {
            this.player.stop();
         } catch (Exception e) {
            e.printStackTrace();
         }
         this.paused = true;
      }
   }

   public void resume() {
      if (this.player != null && this.paused) {
         this.paused = false;
         this.restart();
      }
   }

   /**
    * Once a frame while not paused: music that stopped without pause, taken away by the phone or
    * at the end of a loop the phone does not repeat, starts again.
    */
   public void tick() {
      if (this.player != null && !this.paused && this.player.getState() != Player.STARTED) {
         this.restart();
      }
   }

   // A player that cannot start is dropped, so it is not retried every frame.
   void restart() {
      try {
         this.player.start();
      } catch (Exception e) {
         e.printStackTrace();
         this.stop();
      }
   }
}
