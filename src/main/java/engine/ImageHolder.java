package engine;

import javax.microedition.lcdui.Image;

/**
 * One loaded image with the size it was loaded at. Drawing code reads the size from here.
 */
public class ImageHolder {
   public Image image;
   int width;
   int height;

   public ImageHolder(Image image, int width, int height) {
      this.image = image;
      this.width = width;
      this.height = height;
   }

   public int getWidth() {
      return this.width;
   }

   public int getHeight() {
      return this.height;
   }
}
