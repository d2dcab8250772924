/*
 * Static helpers for the game: sine and cosine in whole degrees scaled by 256, random numbers,
 * rectangle overlap, image loading, and readers that turn big-endian int resources into 2D and 3D
 * arrays. The record methods share one RecordStore plus a static buffer and reader, so
 * openRecordStore must run first. Each read calls loadRecord to refill them, and each write
 * replaces a whole record by ID.
 */
package game.util;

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

public class GameUtils {
    /**
     * Seeded from the clock; every random method draws from this one instance.
     */
    static final Random random = new Random(System.currentTimeMillis());
    static int randomRange = 100;
    /**
     * Holds sin(θ)*256 for whole degrees 0 to 90, which is 91 entries ending at 256; sin folds
     * every other angle into this range.
     */
    private static final short[] sineTable = {
            0, 4, 8, 13, 17, 22, 26, 31,
            35, 40, 44, 48, 53, 57, 61, 66,
            70, 74, 79, 83, 87, 91, 95, 100,
            104, 108, 112, 116, 120, 124, 127, 131,
            135, 139, 143, 146, 150, 154, 157, 161,
            164, 167, 171, 174, 177, 181, 184, 187,
            190, 193, 196, 198, 201, 204, 207, 209,
            212, 214, 217, 219, 221, 223, 226, 228,
            230, 232, 233, 235, 237, 238, 240, 242,
            243, 244, 246, 247, 248, 249, 250, 251,
            252, 252, 253, 254, 254, 255, 255, 255,
            255, 255, 256
    };
    /**
     * Stays null until openRecordStore succeeds; every record method goes through it.
     */
    private static RecordStore recordStore;
    /**
     * Refilled by loadRecord: readRecordInt reads from recordReader, while the byte readers return
     * recordBuffer.
     */
    static ByteArrayInputStream recordInput;
    static DataInputStream recordReader;
    static byte[] recordBuffer;

    /**
     * Returns the sine value for the given angle in degrees,
     * scaled by 256 (i.e., sin(θ) * 256).
     */
    public static final int sin(int degrees) {
        // Java's % keeps the dividend's sign, so the sign is taken first and reapplied using
        // sin(-x) = -sin(x), and the magnitude is folded to 0..359.
        int sign = (degrees >= 0) ? 1 : -1;
        degrees = Math.abs(degrees % 360);

        // Each branch maps the angle to a 0..90 index: sin(200) reads sineTable[20] = 87 and
        // returns -87, while sin(-200) folds to the same 200 and the sign flips it to 87.
        if (degrees <= 90) {
            return sineTable[degrees] * sign;
        } else if (degrees <= 180) {
            return sineTable[180 - degrees] * sign;
        } else if (degrees <= 270) {
            return -sineTable[degrees - 180] * sign;
        } else {
            return -sineTable[360 - degrees] * sign;
        }
    }

    /**
     * Returns cos(θ) * 256 by shifting the angle by 90 degrees.
     */
    public static final int cos(int degrees) {
        return sin(degrees + 90);
    }

    /**
     * Debugging log output.
     */
    public static final void log(Object msg) {
        System.out.println(msg);
    }

    public static final void logInt(int value) {
        System.out.println(value);
    }

    /**
     * Returns a non-negative random integer below the specified bound.
     */
    public static final int randomBelow(int bound) {
        // Masking the sign bit keeps the value non-negative before the modulo, which gives 0 to
        // bound-1; a bound of 0 throws ArithmeticException.
        return (random.nextInt() & 0x7fffffff) % bound;
    }

    /**
     * Returns a random integer in [min, max].
     */
    public static final int randomBetween(int min, int max) {
        // The span is max-min+1 so both ends can occur: randomBetween(3, 5) takes a modulo 3 and
        // returns 3, 4 or 5.
        return min +
                (random.nextInt() & 0x7fffffff) %
                        ((max - min) + 1);
    }

    /**
     * Stores a range value for later use by randomInRange().
     */
    public static void setRandomRange(int range) {
        randomRange = range;
    }

    /**
     * Returns a random value based on the previously set range.
     */
    public static final int randomInRange() {
        // With the default range of 100 this gives 0 to 99.
        return randomBelow(randomRange);
    }

    /**
     * Edges are exclusive, so rectangles that only touch, such as ax2 = 10 and bx1 = 10, don't
     * overlap.
     */
    public static final boolean rectsOverlap(
            int ax1, int ay1, int ax2, int ay2,
            int bx1, int by1, int bx2, int by2) {

        if (ax1 >= bx2 ||
                ax2 <= bx1 ||
                ay1 >= by2 ||
                ay2 <= by1) {
            return false;
        }
        return true;
    }

    /**
     * Returns null, after printing the stack trace, when the resource can't be read.
     */
    public static final GameImage loadImage(String path) {
        try {
            Image img = Image.createImage(path);
            return new GameImage(img, img.getWidth(), img.getHeight());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Requests garbage collection and yields the current thread.
     */
    public static final void collectGarbage() {
        System.gc();
        Thread.yield();
    }

    /**
     * Fills result[x][y] column by column from cols*rows big-endian ints. With cols 2 and rows 3
     * the resource must hold 24 bytes, and its first three ints fill column 0. A missing or short
     * resource fails before result is assigned, so the method returns null.
     */
    public static int[][] readIntGrid(int cols, int rows, String path) {
        int[][] result = null;

        try {
            byte[] buffer = new byte[cols * rows * 4];

            InputStream input =
                    new Object().getClass().getResourceAsStream(path);

            new DataInputStream(input).readFully(buffer);

            ByteArrayInputStream byteInput =
                    new ByteArrayInputStream(buffer);

            DataInputStream dataInput =
                    new DataInputStream(byteInput);

            result = new int[cols][rows];

            for (int x = 0; x < cols; x++) {
                for (int y = 0; y < rows; y++) {
                    result[x][y] = dataInput.readInt();
                }
            }

            dataInput.close();
            byteInput.close();
            input.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * indexPath holds depth ints giving each slice's row count, and dataPath holds all rows back
     * to back, cols ints each. With depth 2, counts 3 and 1 and cols 4, 64 data bytes give one 3x4
     * slice and one 1x4 slice. If a read fails, the outer array is still returned with null
     * slices.
     */
    public static int[][][] readIntGrid3D(
            int depth, int cols,
            String indexPath,
            String dataPath) {

        int[][][] result = new int[depth][][];

        try {
            InputStream indexInput =
                    new Object().getClass()
                            .getResourceAsStream(indexPath);

            byte[] indexBuffer = new byte[depth * 4];
            new DataInputStream(indexInput).readFully(indexBuffer);

            ByteArrayInputStream indexByteInput =
                    new ByteArrayInputStream(indexBuffer);

            DataInputStream indexData =
                    new DataInputStream(indexByteInput);

            int totalRows = 0;
            int[] counts = new int[depth];

            for (int i = 0; i < depth; i++) {
                counts[i] = indexData.readInt();
                totalRows += counts[i];
            }

            indexData.close();
            indexByteInput.close();
            indexInput.close();

            byte[] rowBuffer =
                    new byte[totalRows * 4 * cols];

            InputStream rowInput =
                    new Object().getClass()
                            .getResourceAsStream(dataPath);

            new DataInputStream(rowInput).readFully(rowBuffer);

            ByteArrayInputStream rowByteInput =
                    new ByteArrayInputStream(rowBuffer);

            DataInputStream rowData =
                    new DataInputStream(rowByteInput);

            for (int i = 0; i < result.length; i++) {
                result[i] = new int[counts[i]][cols];

                for (int j = 0; j < counts[i]; j++) {
                    for (int k = 0; k < cols; k++) {
                        result[i][j][k] = rowData.readInt();
                    }
                }
            }

            rowData.close();
            rowByteInput.close();
            rowInput.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns 0 when the store already exists. Returns 1 when it was created with recordCount
     * one-byte zero records, which RMS numbers 1 to recordCount. Returns 2 when creation fails.
     */
    public static byte openRecordStore(
            String name, int recordCount) {

        try {
            // With create set to false, a missing store throws RecordStoreException, which leads
            // to the creation branch.
            recordStore =
                    RecordStore.openRecordStore(name, false);

            System.out.println("Read a old store");
            return 0;

        } catch (RecordStoreException e) {
            try {
                recordStore =
                        RecordStore.openRecordStore(name, true);

                recordBuffer = new byte[1];
                recordBuffer[0] = 0;

                for (int i = 0; i < recordCount; i++) {
                    recordStore.addRecord(
                            recordBuffer, 0,
                            recordBuffer.length);
                }

                System.out.println("Creat a new store");
                return 1;

            } catch (Exception ex) {
                System.out.println("Creat new store error");
                return 2;
            }
        }
    }

    public static void closeRecordStore() {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreException e) {
        }
    }

    public static void loadRecord(int index) {
        try {
            // Cleared first so a failed read leaves null instead of the previous record's bytes
            // and reader. Exceptions are dropped silently.
            recordBuffer = null;
            recordReader = null;

            // index is an RMS record ID, so it starts at 1.
            recordBuffer =
                    recordStore.getRecord(index);

            recordInput =
                    new ByteArrayInputStream(recordBuffer);

            recordReader =
                    new DataInputStream(recordInput);

        } catch (Exception e) {
        }
    }

    /**
     * Reads the record's first four bytes as a big-endian int. A record that still holds the one
     * zero byte from openRecordStore is too short, so 0 is returned; a failed load leaves
     * recordReader null and also gives 0.
     */
    public static int readRecordInt(int index) {
        loadRecord(index);

        try {
            return recordReader.readInt();
        } catch (Exception e) {
            System.out.println("get int data error");
            return 0;
        }
    }

    /**
     * A failed load leaves recordBuffer null, so this throws NullPointerException rather than
     * returning a default.
     */
    public static byte readRecordByte(int index) {
        loadRecord(index);
        return recordBuffer[0];
    }

    public static byte[] readRecordBytes(int index) {
        loadRecord(index);
        return recordBuffer;
    }

    /**
     * Writes four big-endian bytes, the layout readRecordInt reads back.
     */
    public static void writeRecordInt(int value, int index) {
        ByteArrayOutputStream baos =
                new ByteArrayOutputStream();

        DataOutputStream dos =
                new DataOutputStream(baos);

        try {
            dos.writeInt(value);
            dos.flush();

            recordStore.setRecord(
                    index,
                    baos.toByteArray(),
                    0,
                    baos.toByteArray().length);

        } catch (Exception e) {
            System.out.println("write int error");
        }
    }

    public static void writeRecordByte(byte value, int index) {
        byte[] data = new byte[1];
        data[0] = value;

        try {
            recordStore.setRecord(index, data, 0, 1);
        } catch (Exception e) {
            System.out.println("write byte error");
        }
    }

    /**
     * A null array or a store that was never opened is caught and only printed, as in the other
     * write methods.
     */
    public static void writeRecordBytes(byte[] data, int index) {
        try {
            recordStore.setRecord(index, data, 0, data.length);
        } catch (Exception e) {
            System.out.println("write bytes error");
        }
    }

    /**
     * imageLength and keyLength are the exact byte counts read from the two resources. A missing
     * or short resource, or an image too small for the key bytes, makes the method return null.
     */
    public static Image loadEncryptedImage(
            String encryptedPath,
            String decryptKeyPath,
            int imageLength,
            int keyLength,
            byte offset) {

        try {
            byte[] imageBuffer =
                    new byte[imageLength];

            byte[] keyBuffer =
                    new byte[keyLength];

            Object tmp = new Object();

            InputStream imageInput =
                    tmp.getClass()
                            .getResourceAsStream(encryptedPath);

            tmp = new Object();

            InputStream keyInput =
                    tmp.getClass()
                            .getResourceAsStream(decryptKeyPath);

            new DataInputStream(imageInput).readFully(imageBuffer);
            imageInput.close();

            new DataInputStream(keyInput).readFully(keyBuffer);
            keyInput.close();

            // Byte subtraction wraps: 0x02 minus an offset of 5 gives 0xFD.
            for (int i = 0; i < imageBuffer.length; i++) {
                imageBuffer[i] -= offset;
            }

            // Key bytes from index 4 on overwrite image bytes from index 41 on. With keyLength 10,
            // key bytes 4 to 9 land at 41 to 46, so imageLength must be at least 37 + keyLength.
            for (int i = 4; i < keyBuffer.length; i++) {
                imageBuffer[37 + i] = keyBuffer[i];
            }

            return Image.createImage(
                    imageBuffer, 0, imageBuffer.length);

        } catch (Exception e) {
            return null;
        }
    }
}
