package engine;

import javax.microedition.lcdui.Canvas;

/**
 * The phone keys as engine.Flags bits: key n is 1 << n, '*' 1024, '#' 2048, up 4096, down 8192,
 * left 16384, right 32768, left soft key 65536, right soft key 131072, fire 262144. press and
 * release come from the canvas key events; update, once a frame, takes every key that went down
 * since the previous update, so a key pressed and released between two updates still counts as
 * pressed once.
 */
public class KeyDispatcher {
   public static boolean enabled = true;
   static int down;        // keys down now
   static int newPresses;  // keys that went down since the last update
   static int pressedKeys; // keys that went down between the last two updates

   /**
    * Digits, '*' and '#' arrive as their characters; the arrows, fire and the soft keys as the
    * negative codes of MicroEmulator's default devices, which also give them to the PC arrow keys,
    * Enter, F1 and F2. Other codes give no bit.
    */
   static int toFlag(int keyCode) {
      if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
         return 1 << (keyCode - Canvas.KEY_NUM0);
      }
      switch (keyCode) {
         case Canvas.KEY_STAR:
            return Flags.STAR_KEY;
         case Canvas.KEY_POUND:
            return Flags.POUND_KEY;
         case -1:
            return Flags.UP_KEY;
         case -2:
            return Flags.DOWN_KEY;
         case -3:
            return Flags.LEFT_KEY;
         case -4:
            return Flags.RIGHT_KEY;
         case -6:
            return Flags.LEFT_SOFT_KEY;
         case -7:
            return Flags.RIGHT_SOFT_KEY;
         case -5:
            return Flags.FIRE_KEY;
      }
      return 0;
   }

   public static synchronized void press(int keyCode) {
      int flag = toFlag(keyCode);
      down |= flag;
      newPresses |= flag;
   }

   public static synchronized void release(int keyCode) {
      down &= ~toFlag(keyCode);
   }

   public static synchronized void update() {
      pressedKeys = newPresses;
      newPresses = 0;
   }

   /**
    * Forgets every key, including those still down: they count again once pressed anew.
    */
   public static synchronized void clear() {
      down = 0;
      newPresses = 0;
      pressedKeys = 0;
   }

   // Whether a key of the mask went down between the last two updates.
   public static boolean pressed(int mask) {
      return (pressedKeys & mask) != 0;
   }

   // Whether a key of the mask is down now.
   public static boolean held(int mask) {
      return (down & mask) != 0;
   }
}
