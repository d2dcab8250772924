package engine;

import javax.microedition.lcdui.Graphics;

/**
 * The screen and the view of the world drawn on it. The view is the screen rectangle viewLeft,
 * viewTop to viewRight, viewBottom; a world point (x, y) lands on the screen at
 * (x - cameraX, y - cameraY). The fight uses a 352x220 world seen through a 240x240 view placed
 * 80 px down a 240x320 screen: the world point (56, 0) shows at screen (0, 80). drawImage,
 * drawString and setClip take points inside the view, (0, 0) being its top-left corner.
 */
public class ScreenBuffer {
   public SpriteDrawer renderer;
   public int screenWidth;
   public int screenHeight;
   public int cameraX; // subtracted from world coordinates to give screen coordinates
   public int cameraY;

   // the view, in screen coordinates
   public int viewLeft;
   public int viewTop;
   public int viewRight;
   public int viewBottom;
   public int viewWidth;
   int viewHeight;

   // the part of the world the view may show
   public int worldLeft;
   int worldTop;
   public int worldWidth;
   int worldHeight;

   public void setViewport(int x, int y, int width, int height) {
      this.worldLeft = x;
      this.worldTop = y;
      this.worldWidth = width;
      this.worldHeight = height;
   }

   /**
    * Puts the world point (x, y) at the view's top-left corner.
    */
   public void setOrigin(int x, int y) {
      this.cameraX = x - this.viewLeft;
      this.cameraY = y - this.viewTop;
   }

   /**
    * Moves the view's top-left corner to the screen point (x, y). The view keeps showing the same
    * part of the world, so the camera moves with it.
    */
   public void setCamera(int x, int y) {
      this.cameraX -= x - this.viewLeft;
      this.cameraY -= y - this.viewTop;
      this.viewLeft = x;
      this.viewTop = y;
      this.viewRight = x + this.viewWidth;
      this.viewBottom = y + this.viewHeight;
   }

   public void setBounds(int width, int height) {
      this.viewWidth = width;
      this.viewHeight = height;
      this.viewRight = this.viewLeft + width;
      this.viewBottom = this.viewTop + height;
   }

   /**
    * Moves the camera by (dx, dy), then keeps the view inside the world. The far edge is checked
    * first, so a world smaller than the view keeps its left or top edge at the view's: the fight's
    * 220 px high world stays at the top of the 240 px view.
    */
   public void setScroll(int dx, int dy) {
      this.cameraX += dx;
      this.cameraY += dy;
      if (this.cameraX + this.viewLeft > this.worldLeft + this.worldWidth - this.viewWidth) {
         this.cameraX = this.worldLeft + this.worldWidth - this.viewWidth - this.viewLeft;
      }
      if (this.cameraX + this.viewLeft < this.worldLeft) {
         this.cameraX = this.worldLeft - this.viewLeft;
      }
      if (this.cameraY + this.viewTop > this.worldTop + this.worldHeight - this.viewHeight) {
         this.cameraY = this.worldTop + this.worldHeight - this.viewHeight - this.viewTop;
      }
      if (this.cameraY + this.viewTop < this.worldTop) {
         this.cameraY = this.worldTop - this.viewTop;
      }
   }

   public void setSize(int width, int height) {
      this.screenWidth = width;
      this.screenHeight = height;
   }

   public void setDrawer(SpriteDrawer renderer) {
      this.renderer = renderer;
   }

   public int toScreenX(int x) {
      return x - this.cameraX;
   }

   public int toScreenY(int y) {
      return y - this.cameraY;
   }

   /**
    * Whether a part centred on the world point (x, y), as SpriteDrawer.drawRegion places it,
    * overlaps the view. Transforms 4-7 turn the part a quarter, so its width and height swap.
    * A part that only touches an edge of the view is not visible.
    */
   public boolean isVisible(int x, int y, int width, int height, int transform) {
      if (transform >= 4) {
         int swap = width;
         width = height;
         height = swap;
      }
      int left = this.toScreenX(x) - width / 2;
      int top = this.toScreenY(y) - height / 2;
      return left < this.viewRight && left + width > this.viewLeft && top < this.viewBottom && top + height > this.viewTop;
   }

   public void drawImage(ImageHolder holder, int x, int y, int transform, int anchor) {
      this.renderer.drawImage(holder, x + this.viewLeft, y + this.viewTop, transform, anchor);
   }

   /**
    * Draws s in colour over a one-pixel outline in the background colour, so it reads over any
    * picture.
    */
   public void drawString(String s, int x, int y, int anchor, int colour, int background) {
      Graphics g = this.renderer.graphics;
      x += this.viewLeft;
      y += this.viewTop;
      g.setColor(background);
      g.drawString(s, x - 1, y, anchor);
      g.drawString(s, x + 1, y, anchor);
      g.drawString(s, x, y - 1, anchor);
      g.drawString(s, x, y + 1, anchor);
      g.setColor(colour);
      g.drawString(s, x, y, anchor);
   }

   public void setColor(int colour) {
      this.renderer.graphics.setColor(colour);
   }

   public void fillRect(int x, int y, int width, int height) {
      this.renderer.graphics.fillRect(x, y, width, height);
   }

   public void setClip(int x, int y, int width, int height) {
      this.renderer.graphics.setClip(x + this.viewLeft, y + this.viewTop, width, height);
   }

   public void drawLine(int x1, int y1, int x2, int y2) {
      this.renderer.graphics.drawLine(x1, y1, x2, y2);
   }
}
