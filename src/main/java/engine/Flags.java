package engine;

/**
 * Single-bit values from 1 to 524288 plus a few small values. The bits from 1024 to 262144 that
 * KeyDispatcher gives the phone keys are named for their key. Several names share a value (1024,
 * 1, 2, 4), so a switch cannot list two of them.
 */
public interface Flags {
   int NONE = -1;

   int FLAG_1 = 1;
   int FLAG_2 = 2;
   int FLAG_4 = 4;
   int FLAG_8 = 8;
   int FLAG_16 = 16;
   int FLAG_32 = 32;
   int FLAG_64 = 64;
   int FLAG_128 = 128;
   int FLAG_256 = 256;
   int FLAG_512 = 512;
   int STAR_KEY = 1024;
   int FLAG_1024_ALIAS = 1024;
   int POUND_KEY = 2048;
   int UP_KEY = 4096;
   int DOWN_KEY = 8192;
   int LEFT_KEY = 16384;
   int RIGHT_KEY = 32768;
   int LEFT_SOFT_KEY = 65536;
   int RIGHT_SOFT_KEY = 131072;
   int FIRE_KEY = 262144;
   int FLAG_524288 = 524288;
   int FLAG_EMPTY = 0;
   int FLAG_5 = 5;
   int FLAG_3 = 3;
   int FLAG_6 = 6;
   int FLAG_2_ALT = 2;
   int FLAG_7 = 7;
   int FLAG_1_ALT = 1;
   int FLAG_4_ALT = 4;

}
