package engine;

import javax.microedition.lcdui.Graphics;

/**
 * Draws images through the Graphics of the current paint. drawImage, drawRegion and
 * drawLayoutImage take screen coordinates; drawMapImage and the effect parts take world
 * coordinates and go through the ScreenBuffer's camera. Transforms are the MIDP Sprite transforms
 * 0-7, and an anchor always applies to the turned image, as in Graphics.drawRegion.
 */
public class SpriteDrawer {
   public Graphics graphics;
   ScreenBuffer buffer;

   public void setGraphics(Graphics graphics) {
      this.graphics = graphics;
   }

   public void setBuffer(ScreenBuffer buffer) {
      this.buffer = buffer;
   }

   public void drawImage(ImageHolder holder, int x, int y, int transform, int anchor) {
      this.graphics.drawRegion(holder.image, 0, 0, holder.getWidth(), holder.getHeight(), transform, x, y, anchor);
   }

   /**
    * Sprite frames and projectile parts are placed by their centre, so the part is centred on
    * (x, y): a 20x20 part at (100, 50) covers 90..110 and 40..60 whatever its transform.
    */
   public void drawRegion(ImageHolder holder, int srcX, int srcY, int width, int height, int transform, int x, int y) {
      this.graphics.drawRegion(holder.image, srcX, srcY, width, height, transform, x, y, Graphics.HCENTER | Graphics.VCENTER);
   }

   /**
    * One piece of a FightData layout table, drawn whole like drawImage.
    */
   public void drawLayoutImage(ImageHolder holder, int x, int y, int transform, int anchor) {
      this.drawImage(holder, x, y, transform, anchor);
   }

   /**
    * Map tiles are laid out by their top-left corner in world coordinates, so a row of tiles steps
    * by the image width.
    */
   public void drawMapImage(ImageHolder holder, int worldX, int worldY, int transform) {
      this.drawImage(holder, this.buffer.toScreenX(worldX), this.buffer.toScreenY(worldY), transform, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * An effect part centred on a world point, like a sprite part.
    */
   public void drawEffectRegion(ImageHolder holder, int srcX, int srcY, int width, int height, int transform, int worldX, int worldY) {
      this.drawRegion(holder, srcX, srcY, width, height, transform, this.buffer.toScreenX(worldX), this.buffer.toScreenY(worldY));
   }

   /**
    * The same part mirrored left to right, by the rule Sprite.drawFrame uses: transforms below 4
    * toggle bit 1 (0 becomes 2), others toggle bit 0 (5 becomes 4). The caller mirrors the offset.
    */
   public void drawEffectRegionFlipped(ImageHolder holder, int srcX, int srcY, int width, int height, int transform, int worldX, int worldY) {
      if (transform < 4) {
         this.drawEffectRegion(holder, srcX, srcY, width, height, transform ^ 2, worldX, worldY);
      } else {
         this.drawEffectRegion(holder, srcX, srcY, width, height, transform ^ 1, worldX, worldY);
      }
   }
}
