package engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.Bootstrap;

/**
 * Every method first compares guardValue18 or guardValue19 with Bootstrap.guardValues. On a
 * mismatch it returns 0, false or null, or does nothing.
 */
public class GameUtil {
   static final Random random = new Random(System.currentTimeMillis());
   static int randomRange = 100;

   // integrity guard values, compared against Bootstrap.guardValues
   public static int guardValue18 = 9252;
   public static int guardValue19 = 36428;

   // lookup of sin(x)*256 for x = 0..90 degrees.
   // (sin(90)*256 = 256, sin(0)*256 = 0)
   private static final short[] sinTable = new short[] {
           0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66,
           70, 74, 79, 83, 87, 91, 95, 100, 104, 108, 112, 116, 120, 124,
           127, 131, 135, 139, 143, 146, 150, 154, 157, 161, 164, 167, 171,
           174, 177, 181, 184, 187, 190, 193, 196, 198, 201, 204, 207, 209,
           212, 214, 217, 219, 221, 223, 226, 228, 230, 232, 233, 235, 237,
           238, 240, 242, 243, 244, 246, 247, 248, 249, 250, 251, 252, 252,
           253, 254, 254, 255, 255, 255, 255, 255, 256
   };

   // get sinus(angle) for an integer angle (degrees 0-360). It returns an
   // integer in the range [-256, 256],
   public static final int sin(int angle) {
      if (guardValue18 != Bootstrap.guardValues[18]) return 0;
      int sign = (angle >= 0) ? 1 : -1;
      // Java's % keeps the sign of the angle, so the magnitude is folded here and the sign applied
      // afterwards. Angle 200 gives -sinTable[20] = -87; angle -200 gives +87.
      int i = Math.abs(angle % 360) ; // angle in range [0, 360)

      // determine which part of the sin curve
      // is between the required angle.
      if (i <= 90) return sign * sinTable[i];
      if (i <= 180) return sign * sinTable[180 - i];
      if (i <= 270) return -sign * sinTable[i - 180];
      return -sign * sinTable[360 - i];
   }

   // get cosinus(angle) for an integer angle (degrees 0-360). It returns an
   // integer in range [-256, 256].
   public static final int cos(int i) {
      if (guardValue18 != Bootstrap.guardValues[18]) return 0;
      // Shifts by a quarter turn, so cos(0) is sin(90) = 256.
      return sin(i + 90);
   }

   public static final void print(Object obj) {
      if (guardValue18 != Bootstrap.guardValues[18]) return;
      System.out.println(obj);
   }

   public static final void printInt(int i) {
      if (guardValue18 != Bootstrap.guardValues[18]) return;
      System.out.println(i);
   }

   // Returns a random number in [0, range - 1]
   public static final int nextRandomBelow(int range) {
      if (guardValue19 != Bootstrap.guardValues[19]) return 0;
      // Masking the sign bit keeps the remainder non-negative. A range of 0 throws
      // ArithmeticException.
      return (random.nextInt() & 0x7fffffff) % range;
   }

   // Returns a random number in [range_min, range_max]
   public static final int randomBetween(int range_min, int range_max) {
      if (guardValue18 != Bootstrap.guardValues[18]) return 0;
      // range_max must not be below range_min; equal bounds always return range_min. For 3..5 the
      // result is 3 plus a value in 0..2.
      return range_min + (random.nextInt() & 0x7fffffff) % (range_max - range_min + 1);
   }

   public static void setRandomRange(int range) {
      if (guardValue18 != Bootstrap.guardValues[18]) return;
      randomRange = range;
   }

   // Returns a random number in [0, randomRange - 1]
   public static final int randomFromRange() {
      if (guardValue18 != Bootstrap.guardValues[18]) return 0;
      return GameUtil.nextRandomBelow(randomRange);
   }

   /**
    * Takes corner coordinates, not widths. The strict comparisons mean rectangles that only share
    * an edge do not overlap.
    */
   public static final boolean rectsOverlap(int aUpperLeftX, int aUpperLeftY, int aLowerRightX, int aLowerRightY, int bUpperLeftX, int bUpperLeftY, int bLowerRightX, int bLowerRightY) {
      if (guardValue18 != Bootstrap.guardValues[18]) return false;
      if (aUpperLeftX < bLowerRightX && aLowerRightX > bUpperLeftX && aUpperLeftY < bLowerRightY && aLowerRightY > bUpperLeftY)
         return true;
      else return false;
   }

   /**
    * Returns null after printing the stack trace when the resource cannot be read.
    */
   public static final ImageHolder loadImage(String resourceName) {
      if (guardValue18 != Bootstrap.guardValues[18]) return null;
      try {
         Image image = Image.createImage(resourceName);
         return new ImageHolder(image, image.getWidth(), image.getHeight());
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
   }

   public static final void collectGarbage() {
      if (guardValue18 != Bootstrap.guardValues[18]) return;
      // Yields after requesting collection so other threads, including the collector, can run.
      System.gc();
      Thread.yield();
   }



   /**
    * Loads a 2D grid of binary written ints and returns this as a corresponding 2D int array
    * 
    * @return
    *  the 2D int array corresponding to the loaded grid
    */
   public static int[][] loadIntGrid(int layerWidth,int layerHeight, String filePath) {
      if (guardValue19 != Bootstrap.guardValues[19]) return null;
      int[][] layer = null;

      try {
         // Ints are big-endian and stored column by column: x is the outer loop. A 2 by 3 grid is
         // 24 bytes, with the first three ints forming column 0.
         byte[] layerBytes = new byte[4 * layerWidth * layerHeight];

         InputStream inStream = new Object().getClass().getResourceAsStream(filePath);
         new DataInputStream(inStream).readFully(layerBytes);

         ByteArrayInputStream byteStream = new ByteArrayInputStream(layerBytes);
         DataInputStream dataStream = new DataInputStream(byteStream);

         layer = new int[layerWidth][layerHeight];

         for (int x = 0; x < layerWidth; x++) {
            for (int y = 0; y < layerHeight; y++) {
               layer[x][y] = dataStream.readInt();
            }
         }

         dataStream.close();
         byteStream.close();
         inStream.close();

      } catch (Exception e) {
         // The layer is already allocated by the time reads start, so a failure during reading
         // returns it with the remaining cells left at 0.
         e.printStackTrace();
      }

      return layer;
   }

   /**
    * Loads a stream of binary packed animation data for which it returns a corresponding 3-dimensional array of ints,
    * where dim1 indicates the animation number, dim2 ranges over the frames of the animation and dim3 ranges over the
    * fields of the frames
    * 
    * @param animCount
    *           the number of animations
    * @param frameFieldsCount
    *           the number of (int) fields per animation frame, assumed to be constant
    * @param idxFilePath
    *           the path of an index file, required to read the variable number of frames for each animation (in the
    *           animation-data file). This index consists of animCount binary written ints indication the number of
    *           frames per animation.
    * @param dataFilePath
    *           the path of the animation-data file
    * @return
    *  the loaded animation data
    */
   public static int[][][] loadAnimData(int animCount, int frameFieldsCount, String idxFilePath, String dataFilePath) {
      // The index holds one big-endian frame count per animation, and their sum sizes the data
      // buffer. Counts {3, 2} with 4 fields read 5 * 4 * 4 = 80 bytes.
      if (guardValue19 != Bootstrap.guardValues[19]) return null;
      int[][][] animData = new int[animCount][][];

      try {
         // first read the index file:
         InputStream inStream = new Object().getClass().getResourceAsStream(idxFilePath);

         byte[] animRawData = new byte[animCount * 4];
         new DataInputStream(inStream).readFully(animRawData);

         ByteArrayInputStream byteStream = new ByteArrayInputStream(animRawData);
         DataInputStream dataStream = new DataInputStream(byteStream);

         int framesTotal = 0;
         int[] animFrameCounts = new int[animCount];
         for (int i = 0; i < animCount; i++) {
            animFrameCounts[i] = dataStream.readInt();
            framesTotal += animFrameCounts[i];
         }
         dataStream.close();
         byteStream.close();
         inStream.close();
         
         //now read the actual animation data
         animRawData = new byte[framesTotal * 4 * frameFieldsCount];
         inStream = new Object().getClass().getResourceAsStream(dataFilePath);
         new DataInputStream(inStream).readFully(animRawData);
         byteStream = new ByteArrayInputStream(animRawData);
         dataStream = new DataInputStream(byteStream);

         for (int i = 0; i < animData.length; i++) {
            animData[i] = new int[animFrameCounts[i]][frameFieldsCount];

            for (int frame = 0; frame < animFrameCounts[i]; frame++) {
               for (int field = 0; field < frameFieldsCount; field++) {
                  animData[i][frame][field] = dataStream.readInt();
               }
            }
         }

         dataStream.close();
         byteStream.close();
         inStream.close();

      } catch (Exception e) {
         // Animations not reached before an exception stay null in the returned array.
         e.printStackTrace();
      }

      return animData;
   }



   // define for loading and writing data, using the RMS framwork
   private static RecordStore recordStore;

   static ByteArrayInputStream recordInputStream;
   static DataInputStream recordDataStream;
   static byte recordBytes[];

   /**
    * Returns 0 when an existing store opens and 1 when a new store is created with recordCount
    * one-byte zero records. Record ids in a new store start at 1. Any failure while creating
    * returns 2.
    */
   public static byte openStore(String saveName, int recordCount) {
      if (guardValue19 != Bootstrap.guardValues[19]) return 0;
      try {
         recordStore = RecordStore.openRecordStore(saveName, false);
         System.out.println("Read a old store");
         return 0;
      } catch (RecordStoreException e) {
      }

      try {
         recordStore = RecordStore.openRecordStore(saveName, true);

         recordBytes = new byte[1];
         recordBytes[0] = 0;
         for (int i = 0; i < recordCount; i++)
            recordStore.addRecord(recordBytes, 0, recordBytes.length);

         System.out.println("Creat a new store");
         return 1;
      } catch (Exception e) {
         System.out.println("Creat new store error");
         return 2;
      }
   }

   public static void closeStore() {
      if (guardValue19 != Bootstrap.guardValues[19]) return;
      try {
         if (recordStore != null)
            recordStore.closeRecordStore();
      } catch (RecordStoreException e) {
      }
   }

   public static void loadRecord(int id) {
      if (guardValue18 != Bootstrap.guardValues[18]) return;
      try {
         // Cleared first so a failed read leaves null rather than the previous record's bytes and
         // stream.
         recordBytes = null;
         recordDataStream = null;
         recordBytes = recordStore.getRecord(id);
         recordInputStream = new ByteArrayInputStream(recordBytes);
         recordDataStream = new DataInputStream(recordInputStream);

      } catch (Exception e) {
      }
   }

   /**
    * Any failure returns 0, which looks the same as a stored 0.
    */
   public static int readIntRecord(int id) {
      if (guardValue18 != Bootstrap.guardValues[18]) return 0;
      loadRecord(id);

      try {
         return recordDataStream.readInt();
      } catch (Exception e) {
         System.out.println("get int data error");
         return 0;
      }
   }

   public static byte readByteRecord(int id) {
      if (guardValue18 != Bootstrap.guardValues[18]) return 0;
      loadRecord(id);
      return recordBytes[0];
   }

   public static byte[] readBytesRecord(int id) {
      if (guardValue18 != Bootstrap.guardValues[18]) return null;
      loadRecord(id);
      return recordBytes;
   }

   public static void writeIntRecord(int value, int id) {
      if (guardValue18 != Bootstrap.guardValues[18]) return;
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      DataOutputStream dataout = new DataOutputStream(bout);

      try {
         dataout.writeInt(value);
         dataout.flush();
         // Stores the value as four big-endian bytes, the layout readIntRecord expects.
         recordStore.setRecord(id, bout.toByteArray(), 0, bout.toByteArray().length);
      } catch (Exception e) {
         System.out.println("write int error");
      }
   }

   public static void writeByteRecord(byte value, int id) {
      if (guardValue18 != Bootstrap.guardValues[18]) return;
      byte[] bytes = new byte[1];
      bytes[0] = value;

      try {
         recordStore.setRecord(id, bytes, 0, bytes.length);
      } catch (Exception e) {
         System.out.println("write byte error");
      }
   }

   public static void writeBytesRecord(byte[] values, int id) {
      if (guardValue19 != Bootstrap.guardValues[19]) return;

      try {
         recordStore.setRecord(id, values, 0, values.length);
      } catch (Exception e) {
         System.out.println("write bytes error");
      }
   }

   // Decodes the first resource by subtracting offset from every byte, then
   // copies the second resource (from byte 4 on) into it before creating the image.
   public static Image loadShiftedImage(String imagePath, String palettePath, int imageSize, int paletteSize, byte offset) {
      if (guardValue18 != Bootstrap.guardValues[18]) return null;
      try {
         byte[] imageBytes = new byte[imageSize];
         byte[] paletteBytes = new byte[paletteSize];
         InputStream imageStream = new Object().getClass().getResourceAsStream(imagePath);
         InputStream paletteStream = new Object().getClass().getResourceAsStream(palettePath);
         new DataInputStream(imageStream).readFully(imageBytes);
         imageStream.close();
         new DataInputStream(paletteStream).readFully(paletteBytes);
         paletteStream.close();

         for (int i = 0; i < imageBytes.length; i++)
            imageBytes[i] -= offset;
         for (int i = 4; i < paletteBytes.length; i++)
            imageBytes[i + 37] = paletteBytes[i];

         return Image.createImage(imageBytes, 0, imageBytes.length);
      } catch (Exception e) {
         // Any failure, including a missing resource or an index past the first buffer, returns
         // null.
         return null;
      }
   }
}
