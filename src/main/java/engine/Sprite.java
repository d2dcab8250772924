package engine;

/**
 * Holds the frame images, source rectangles and animation rows for one sprite, plus world-space
 * attack and hurt boxes. Boxes are offset from originX and originY, and are flipped horizontally
 * when facingRight is false.
 */
public class Sprite {
   public ImageHolder[] frames; // one for each animation frame / sub sprite
   public int[][] frameRects;  // {{imageIndex, x, y, width, height}, ...} or {x, y, width, height} for image 0, one for each sprite
   public int[][][] animData;   // per animation: row 0 attack box, row 1 hurt box, then {frame rect, transform, delta x, delta y}
   public int originX; // position of the sprite origin
   public int originY;
   public int animIndex;
   public int phase;
   public boolean facingRight;


   // collision boxes
   public boolean attackActive;
   public boolean hurtActive;
   public int attackLeft;
   public int attackTop;
   public int attackRight;
   public int attackBottom;
   public int hurtLeft;
   public int hurtTop;
   public int hurtRight;
   public int hurtBottom;

   public Sprite() {
      this.phase = 0;
   }

   public void setFrameData(ImageHolder[] frames, int[][] frameRects, int[][][] animData) {
      this.frames = frames;
      this.frameRects = frameRects;
      this.animData = animData;
   }

   public void setPosition(int centerX, int centerY) {
      this.originX = centerX;
      this.originY = centerY;
   }

   public void setFrames(ImageHolder[] images) {
      this.frames = images;
   }

   public void setFrameRects(int[][] sprites) {
      this.frameRects = sprites;
   }

   public void setAnimData(int[][][] animations) {
      this.animData = animations;
   }

   /**
    * A frameRects entry of length 5 starts with an image index; any other entry is read as four
    * values from image 0. With facingRight true the transform and deltaX are used as given.
    * Otherwise transforms below 4 toggle bit 1 (0 becomes 2), others toggle bit 0 (5 becomes 4), and
    * the offset is negated: x 100 with deltaX 10 draws at 90.
    */
   public void drawFrame(ScreenBuffer viewport, int rectIndex, int transForm, int x, int deltaX, int y, boolean facingRight) {
      int imageIndex;
      int srcX, srcY, width, height;

      if (this.frameRects[rectIndex].length == 5) {
         imageIndex = this.frameRects[rectIndex][0];
         srcX = this.frameRects[rectIndex][1];
         srcY = this.frameRects[rectIndex][2];
         width = this.frameRects[rectIndex][3];
         height = this.frameRects[rectIndex][4];
      } else {
         imageIndex = 0;
         srcX = this.frameRects[rectIndex][0];
         srcY = this.frameRects[rectIndex][1];
         width = this.frameRects[rectIndex][2];
         height = this.frameRects[rectIndex][3];
      }

      if (facingRight) {
         if(viewport.isVisible(x + deltaX, y, width, height, transForm)) {
            viewport.renderer.drawRegion(this.frames[imageIndex], srcX, srcY, width, height, transForm
                    , viewport.toScreenX(x + deltaX)
                    , viewport.toScreenY(y));
         }
      } else {
         // facing the other way: flip the transform and mirror the offset
         if (transForm < 4) {
            if (viewport.isVisible(x - deltaX, y, width, height, transForm ^ 2)) {
               viewport.renderer.drawRegion(this.frames[imageIndex], srcX, srcY, width, height, transForm ^ 2
                       , viewport.toScreenX(x - deltaX)
                       , viewport.toScreenY(y));
            }
         } else {
            if (viewport.isVisible(x - deltaX, y, width, height, transForm ^ 1)) {
               viewport.renderer.drawRegion(this.frames[imageIndex], srcX, srcY, width, height, transForm ^ 1
                       , viewport.toScreenX(x - deltaX)
                       , viewport.toScreenY(y));
            }
         }
      }
   }

   /**
    * Starts at row 2 because rows 0 and 1 hold the attack and hurt boxes. An animation with only
    * those two rows draws nothing. Every later row is drawn at the same origin, in order, so later
    * rows paint over earlier ones.
    */
   public void drawAnimation(ScreenBuffer viewport) {
      int frameInfoCount = this.animData[this.animIndex].length;
      for (int frameNum = 2; frameNum < frameInfoCount; frameNum++) {
         this.drawFrame(viewport,
                 this.animData[this.animIndex][frameNum][0],
                 this.animData[this.animIndex][frameNum][1],
                 this.originX,
                 this.animData[this.animIndex][frameNum][2],
                 this.originY + this.animData[this.animIndex][frameNum][3],
                 this.facingRight);
      }
   }

   /**
    * animIndex -1 is turned into 1 and stored back; anything below -1 disables the box. A row 0 of
    * all zeros means no box, and the coordinates are then reset to 0. Boxes not facing right swap
    * and negate the x offsets: row {-5, -20, 15, 0} at originX 100 gives 95..115 facing right and
    * 85..105 otherwise.
    */
   public void updateAttackBox() {
      if (this.animIndex >= -1) {
         this.animIndex = Math.abs(this.animIndex);

         if (this.animData[this.animIndex][0][0] == 0
                 && this.animData[this.animIndex][0][1] == 0
                 && this.animData[this.animIndex][0][2] == 0
                 && this.animData[this.animIndex][0][3] == 0) {
            this.attackActive = false;
         } else {
            if (this.facingRight) {
               this.attackLeft = this.originX + this.animData[this.animIndex][0][0];
               this.attackRight = this.originX + this.animData[this.animIndex][0][2];
            } else {
               this.attackLeft = this.originX - this.animData[this.animIndex][0][2];
               this.attackRight = this.originX - this.animData[this.animIndex][0][0];
            }

            this.attackTop = this.animData[this.animIndex][0][1] + this.originY;
            this.attackBottom = this.animData[this.animIndex][0][3] + this.originY;
            this.attackActive = true;
         }
      } else {
         this.attackActive = false;
      }

      if (!this.attackActive) {
         this.attackLeft = 0;
         this.attackRight = 0;
         this.attackBottom = 0;
         this.attackTop = 0;
      }
   }

   /**
    * Width and height come from the world box, so the outline matches it once the corner is moved
    * to screen space.
    */
   public void drawAttackBox(ScreenBuffer viewport) {
      viewport.renderer.graphics.setColor(0xff0000);
      viewport.renderer.graphics.drawRect(
              viewport.toScreenX(this.attackLeft),
              viewport.toScreenY(this.attackTop),
              this.attackRight - this.attackLeft,
              this.attackBottom - this.attackTop);
   }

   /**
    * Reads row 1 by the same rules as updateAttackBox. Unlike the attack box, the hurt coordinates
    * keep their last values when the box is off.
    */
   public void updateHurtBox() {
      if (this.animIndex >= -1) {
         this.animIndex = Math.abs(this.animIndex);

         if (this.animData[this.animIndex][1][0] == 0
                 && this.animData[this.animIndex][1][1] == 0
                 && this.animData[this.animIndex][1][2] == 0
                 && this.animData[this.animIndex][1][3] == 0) {
            this.hurtActive = false;
         } else {
            if (this.facingRight) {
               this.hurtLeft = this.originX + this.animData[this.animIndex][1][0];
               this.hurtRight = this.originX + this.animData[this.animIndex][1][2];
            } else {
               this.hurtLeft = this.originX - this.animData[this.animIndex][1][2];
               this.hurtRight = this.originX - this.animData[this.animIndex][1][0];
            }

            this.hurtTop = this.animData[this.animIndex][1][1] + this.originY;
            this.hurtBottom = this.animData[this.animIndex][1][3] + this.originY;
         }
      } else {
         this.hurtActive = false;
      }
   }

   public void drawHurtBox(ScreenBuffer viewport) {
      viewport.renderer.graphics.setColor(0x00ff00);
      viewport.renderer.graphics.drawRect(
              viewport.toScreenX(this.hurtLeft),
              viewport.toScreenY(this.hurtTop),
              this.hurtRight - this.hurtLeft,
              this.hurtBottom - this.hurtTop);
   }

   /**
    * Draws a full-width and a full-height line through the origin, subtracting the camera offset
    * directly.
    */
   public void drawOrigin(ScreenBuffer viewport) {
      viewport.renderer.graphics.setColor(0xffffff);
      viewport.renderer.graphics.drawLine(viewport.viewLeft, this.originY - viewport.cameraY, viewport.viewRight, this.originY - viewport.cameraY);
      viewport.renderer.graphics.drawLine(this.originX - viewport.cameraX, viewport.viewTop, this.originX - viewport.cameraX, viewport.viewBottom);
   }

   /**
    * Needs both a strict overlap and an active box, so a box that only touches the given rectangle
    * does not hit.
    */
   public boolean hitsAttack(int left, int top, int right, int bottom) {
      return GameUtil.rectsOverlap(this.attackLeft, this.attackTop, this.attackRight, this.attackBottom, left, top, right, bottom) && this.attackActive;
   }

   public boolean hitsHurt(int left, int top, int right, int bottom) {
      return GameUtil.rectsOverlap(this.hurtLeft, this.hurtTop, this.hurtRight, this.hurtBottom, left, top, right, bottom) && this.hurtActive;
   }
}
