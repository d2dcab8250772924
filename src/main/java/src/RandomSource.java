package src;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Draws sparks at random places within given ranges. Every call picks new places, so the sparks
 * twinkle from frame to frame.
 */
public class RandomSource {
   Random random;

   public RandomSource(Random random) {
      this.random = random;
   }

   // A random number in [min, max].
   int between(int min, int max) {
      return min + (this.random.nextInt() & 0x7fffffff) % (max - min + 1);
   }

   /**
    * Each of count sparks is drawn with a chance of chance percent, as a streak in the pale text
    * colour. It starts at x plus an offset from minDx to maxDx, on the line y, and runs for
    * minLength to maxLength pixels up (direction -1), down (1) or not at all (0, a dot), the
    * direction drawn from minDy to maxDy. A streak ending outside width x height is left out. The
    * menu background asks for 20 sparks at 50 %, 40..200 along y 80, 12 to 50 px long.
    */
   public void drawParticles(Graphics g, int x, int y, int minDx, int maxDx, int minDy, int maxDy, int minLength, int maxLength, int width, int height, int chance, int count) {
      g.setColor(0xfffb99);
      for (int i = 0; i < count; i++) {
         int sparkX = x + this.between(minDx, maxDx);
         int endY = y + this.between(minDy, maxDy) * this.between(minLength, maxLength);
         if (this.between(1, 100) <= chance && sparkX >= 0 && sparkX < width && endY >= 0 && endY < height) {
            g.drawLine(sparkX, y, sparkX, endY);
         }
      }
   }
}
