/*
 * Draws every screen of a 240x320 fighting game and loads the images those screens use. A thread
 * started from the constructor runs the loop in run, which advances the GameScreen held in state.
 * Each paint then copies state.state, stateTimer and splashDuration into screenMode, progress and
 * stage, and drawCurrentScreen picks one draw method by screenMode. The draw methods read fields
 * of state and of the two Fighter objects, and a few of them also write those fields. They also
 * step this class's own animation counters, such as tileOffset, sparkles and textPhase, once per
 * paint. loadResources and unloadResources take step numbers and fill or clear the ImageHolder
 * arrays that the draw methods index, so a screen's arrays must be loaded before that screen is
 * painted. Almost every method first compares one of eight static guardKey fields with the same
 * index of Bootstrap.guardValues and returns at once when they differ, drawing or loading nothing.
 */
package src;

import engine.FlagSet;
import engine.Flags;
import engine.GameUtil;
import engine.ImageHolder;
import engine.KeyDispatcher;
import engine.ScreenBuffer;
import engine.Sprite;
import engine.SpriteDrawer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Bootstrap;

/**
 * The same object is the Canvas that the platform paints and the Runnable that startThread gives
 * to a new Thread, so the loop and paint share every field below.
 */
public class GameScreen2 extends Canvas implements Runnable, FightData, Flags {
  /**
   * Built in the constructor with this canvas and screenBuffer. Nearly every draw method reads its
   * fields, and a few write them: selectAnim, balance and clashEnded.
   */
  GameScreen state;
  GameMIDlet midlet;

  /**
   * playerA and playerB are the same objects as state.player1 and state.player2, copied once in
   * the constructor, so a change made through either name is seen through both.
   */
  public Fighter playerA;
  public Fighter playerB;
  /**
   * Created in loadResources step 9. Only drawFightRound animates them, while state.showRush is
   * set, and drawRushScreen places them at each fighter's origin on rush frame 0.
   */
  Sprite projectileA;
  Sprite projectileB;
  /**
   * In MIDP Font terms this is a proportional face, plain style and large size. paint sets it on
   * each Graphics, and drawTicker measures tip widths with it.
   */
  Font font = Font.getFont(32,0,8);
  /**
   * Set by stopRunning or requestStop. run tests it before each frame, so the loop ends after the
   * frame that is running at the time.
   */
  private boolean stopped;
  long startTime;
  long elapsedTime;
  /**
   * Counts paints from 0 to 59 and wraps. Draw methods use frameCounter % 4 < 2 for two-on,
   * two-off blinking and % 2 for alternating images. Because 60 is a multiple of 4, the rhythm
   * does not jump at the wrap.
   */
  int frameCounter = 0;
  /**
   * screenMode, progress and stage are overwritten from state at the start of each paint. A value
   * set between paints through setStage lasts only until the next paint.
   */
  public byte screenMode;
  public int progress;
  public int stage;

  /**
   * Holds the Graphics passed to the latest paint. The draw methods use it directly, so they only
   * work once paint has run at least once.
   */
  Graphics graphics;
  SpriteDrawer spriteDrawer = new SpriteDrawer();
  ScreenBuffer screenBuffer = new ScreenBuffer();
  /**
   * One-slot arrays filled by loadResources steps 0 and 1 and handed to the fighters through
   * setFrames.
   */
  ImageHolder[] playerImagesA = new ImageHolder[1];
  ImageHolder[] playerImagesB = new ImageHolder[1];
  /**
   * Loaded by step 3. drawFightEffects picks entries through EFFECT_FRAMES column 0.
   */
  ImageHolder[] effectImages; //19
  /**
   * Loaded by step 4 for the map in mapIndex. drawFightRound uses entry 3 directly, and
   * drawStageBackground uses entries 13 and 14 directly for map 1.
   */
  ImageHolder[] mapImages;
  ImageHolder[] numberImages;
  ImageHolder[] hitImages;
  ImageHolder[] fightSurfaceImages; //16
  ImageHolder[] headImages;
  ImageHolder[] chargeImages;
  ImageHolder[] surfaceImages;
  ImageHolder[] wordImages;
  ImageHolder[] menuImages;
  ImageHolder versusImage;
  ImageHolder[] chainImages;
  ImageHolder smallNumberImage;
  ImageHolder[] gamepassImages;
  ImageHolder loadingImage;
  ImageHolder[] keyImages;
  ImageHolder muzhiImage;
  ImageHolder[] throneNumImages;

  /**
   * Set only in loadResources step 4. It selects the row of SKY_COLORS, MAP_LAYERS, LAYER_SPEEDS
   * and MAP_TILES, and maps 1 and 3 get extra drawing in the fight screen.
   */
  int mapIndex;
  /**
   * Same object as state.sound. drawSoundScreen reads its volume to light the bars.
   */
  FlagSet menuHandler;

  /**
   * drawScrollBackground asks it to draw particles when the background is at rest.
   */
  RandomSource random = new RandomSource(new Random());
  ImageHolder spareImage;
  public int textOffset = 0;

  /**
   * drawShopScreen appends these to its option labels. menuChecked has one entry per item and is
   * only ever set true there.
   */
  String[] menuItems = {"1", "2"};
  String menuText = "";
  boolean[] menuChecked = new boolean[menuItems.length];
  int menuCount = FightData.MENU_ITEMS.length;
  /**
   * rewardIndex receives a fresh random 0 or 1 each time the main-menu animation finishes its
   * wait.
   */
  int rewardIndex;
  int animStep;
  int animX;
  int animY;
  /**
   * Main-menu animation mode. 1 plays the hit effect at (animX, animY), 2 waits, and 0 is idle.
   * drawMainMenuScreen moves it from 1 to 2 and from 2 to 0.
   */
  byte animMode;
  /**
   * One row per sparkle: x, y and a 0 or 1 choosing menu image 14 or 15. The array is created
   * lazily by updateSparkles.
   */
  int[][] sparkles;
  /**
   * Vertical offset for the intro slide layout. drawIntroScreen resets it at progress 30 and
   * drawSlideBackground grows it.
   */
  int chainOffset;
  /**
   * Runs 0..58 in drawScrollBackground, moving the top tile strip left one pixel per paint.
   */
  int scrollOffset = 0;
  /**
   * Runs 0..172 in steps of 4 in drawAnimatedBackground.
   */
  int tileOffset = 0;
  /**
   * leftSlide and rightSlide are the head positions on the versus screen. They are reset when
   * stateTimer is 0 or less and move 28 px per paint.
   */
  int leftSlide;
  int rightSlide;
  /**
   * Runs 0..30 in steps of 2 and moves the two chain rows on the versus screen in opposite
   * directions.
   */
  int scrollPhase;
  /**
   * Index into FightData.TIPS. It is chosen at random whenever drawTicker sees progress 0.
   */
  int tipIndex;
  /**
   * Ten rush streaks, each holding an image choice (0 or 1), an x and a y. They are re-randomised
   * on rush frame 0.
   */
  int[][] rushPositions = new int[10][3];
  /**
   * rushX and rushY place the sliding band of charge images. rushX starts at -270 and rushY stays
   * at 135.
   */
  int rushX;
  int rushY;
  /**
   * Drive the map 1 flash. burstStep counts paints up to burstLimit, and burstPosition chooses one
   * of five places 60 px apart.
   */
  public int burstStep;
  public int burstLimit;
  public int burstPosition;
  /**
   * Filled by loadKeyImages from key.thumb, throne1.thumb and throne2.thumb, in that order.
   */
  Image[] throneImages = new Image[3];
  /**
   * Filled by loadResources steps 100 and 101. unloadResources with the same steps nulls both the
   * entries and the array reference.
   */
  ImageHolder[] logoImages = new ImageHolder[3];
  ImageHolder[] titleImages = new ImageHolder[3];
  final int frameLimit = 60;
  /**
   * Set by hideNotify and cleared by showNotify. This class only reports it through isPaused.
   */
  boolean paused = false;
  /**
   * Step counter for drawScrollingText. It runs from 0 up to the step count and then resets.
   */
  int textPhase = 0;
  /**
   * Each guarded method compares one of these to the same index of Bootstrap.guardValues. They are
   * public and static, so changing one affects every method that checks it.
   */
  public static int guardKey0 = 27686;
  public static int guardKey1 = 19534;
  public static int guardKey2 = 31011;
  public static int guardKey3 = 60190;
  public static int guardKey4 = 40523;
  public static int guardKey5 = 50141;
  public static int guardKey6 = 61391;
  public static int guardKey7 = 36007;


  /**
   * Order matters here. state is built before playerA, playerB and menuHandler are copied from it,
   * and the thread starts last, so run never sees those fields unset.
   */
  public GameScreen2(GameMIDlet midlet) {
    this.midlet = midlet;
    state = new GameScreen(this, screenBuffer);
    menuHandler = state.sound;
    playerA = state.player1;
    playerB = state.player2;
    startThread();    
  }

  /**
   * Runs after each streamed image load. It asks for a collection and yields the thread once, and
   * it does nothing on a guard mismatch.
   */
  void collectGarbage() {
    if (guardKey5 != Bootstrap.guardValues[5]) {
      return;
    } else {
      System.gc();
      Thread.yield();
      return;
    }
  }

  /**
   * Fixed frame of about 100 ms. Each frame runs update, then updateFrame, then repaint.
   * serviceRepaints blocks until paint returns, so state never changes in the middle of a paint.
   * The loop ends once stopped is set true, or on any exception; destroyApp runs in both cases.
   */
  public void run() {
    if (guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    try {
      while (!stopped) {
        long frameStart = currentTime();
        state.update();
        state.updateFrame();
        repaint();
        serviceRepaints();
        // A frame that took 35 ms sleeps 65 ms. One that took 120 ms moves straight to the next
        // frame with no sleep and no catch-up.
        long frameEnd = currentTime();
        if (frameEnd - frameStart < 100L) {
          Thread.sleep(100L - (frameEnd - frameStart));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    midlet.destroyApp(true);
  }

  /**
   * Runs on the platform's paint call, which run triggers and waits for through serviceRepaints.
   */
  public void paint(Graphics graphics) {
    if (guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    this.graphics = graphics;
    spriteDrawer.setGraphics(this.graphics);
    this.graphics.setFont(font);
    // Every screen starts on black. Screens that draw no background of their own, such as the
    // sound prompt and the story text, show on that black.
    clearScreen();
    // These copies make every draw method in this paint see the same mode and timer values.
    screenMode = state.state;
    progress = state.stateTimer;
    stage = state.splashDuration;
    // At 59 the counter goes back to 0, giving 60 distinct values per cycle.
    if (frameCounter < 59) { 
      frameCounter++;
    } else {
      frameCounter = 0;
    }
    drawCurrentScreen();
  }

  /**
   * The draw helpers are re-bound to a 240x320 screen on every paint before the dispatch. Mode 24,
   * and any value above 32, has no case and leaves the black screen from paint.
   */
  public void drawCurrentScreen() {
    if (guardKey3 != Bootstrap.guardValues[3]) {
      return;
    } else {
      screenBuffer.setDrawer(spriteDrawer);
      screenBuffer.setSize(240, 320);
      spriteDrawer.setBuffer(screenBuffer);
      // Resets the clip to the whole screen before each screen draws. drawTitleImages, for one,
      // narrows the clip and leaves it narrowed.
      graphics.setClip(0, 0, 240, 320);
      switch (screenMode) {
        case 0:
          drawMainMenuScreen();
          return;
        case 1:
          drawLogoScreen();
          return;
        case 2:
          drawTitleImages();
          return;
        case 3:
          drawLoadingScreen();
          return;
        case 4:
          drawSoundScreen();
          return;
        case 5:
          drawFightRound();
          return;
        case 6:
          drawCharacterSelect();
          return;
        case 7:
          drawIntroScreen();
          return;
        case 8:
          drawVersusScreen();
          return;
        case 9:
          drawPauseMenuScreen();
          return;
        case 10:
          drawShopScreen();
          return;
        case 11:
          drawHelpScreen();
          return;
        case 12:
          drawStoryScreen();
          return;
        case 13:
          drawEndingScreen();
          return;
        case 14:
          drawContinueScreen();
          return;
        case 15:
          drawEndlessResultScreen();
          return;
        case 16:
          drawTimeAttackResultScreen();
          return;
        case 17:
          drawDefeatScreen();
          return;
        case 18:
          drawSettingsScreen();
          return;
        case 19:
          drawRecordsScreen();
          return;
        case 20:
          drawNewCharacterScreen();
          return;
        case 21:
          drawSoundPrompt();
          return;
        case 22:
          drawTransition();
          return;
        case 23:
          drawCredits();
          return;
        case 25:
          drawDifficultyScreen();
          return;
        case 26:
          drawMuzhiScreen();
          return;
        case 27:
          drawPurchaseScreen();
          return;
        case 28:
          drawBlockedScreen();
          return;
        case 29:
          drawResultScreen();
          return;
        case 30:
          drawUnavailableScreen();
          return;
        case 31:
          drawChestScreen();
          return;
        case 32:
          drawDisclaimer();
          return;
      }
    }
  }

  /**
   * Splits text into rows of width/16 characters, 17 px apart, shifted right by half of the
   * leftover width. With width = 200: 12 characters per row and a 4 px offset. A 30-character
   * string gives rows of 12, 12 and 6 and returns 2. When the length is an exact multiple, the last
   * pass has zero characters and draws nothing. width must be at least 16, or the division throws.
   */
  int drawWrappedText(String text, int x, int y, int width, int color) {
    if (guardKey1 != Bootstrap.guardValues[1]) {
      return 0;
    } else {
      graphics.setColor(color);
      int charsPerRow = width / 16;
      int lastRow = text.length() / charsPerRow;
      for (int row = 0; row <= lastRow; row++) {
        int rowLength = row == lastRow ? text.length() % charsPerRow : charsPerRow;
        if (rowLength != 0) {
          graphics.drawSubstring(text, row * charsPerRow, rowLength, x + width % 16 / 2, y + row * 17, 20);
        }
      }
      return lastRow;
    }
  }

  /**
   * Key state lives in KeyDispatcher. This canvas only forwards the press and release codes it
   * receives from the platform.
   */
  public void keyPressed(int keyCode) {
    if (guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    KeyDispatcher.press(keyCode);
  }

  public void keyReleased(int keyCode) {
    if (guardKey2 != Bootstrap.guardValues[2]) {
      return;
    }
    KeyDispatcher.release(keyCode);
  }

  /**
   * White fill with the third logo image drawn at (120, 160), the screen centre. logoImages must
   * have been loaded by step 100.
   */
  public void drawLogoScreen() {
    if (guardKey6 != Bootstrap.guardValues[6]) {
      return;
    } else {
      graphics.setColor(0xffffff);
      graphics.fillRect(0, 0, 240, 320);
      spriteDrawer.drawImage(logoImages[2], 120, 160, 0, 3);
      return;
    }
  }

  public void drawTitleImages() {
    if (guardKey2 != Bootstrap.guardValues[2]) {
      return;
    } else {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      // paddedHeight is the image height plus 100. The clip and the red fill below use
      // paddedHeight - 100, which is the image height itself.
      int width = titleImages[0].getWidth();
      int paddedHeight = titleImages[0].getHeight() + 100;
      // >> binds looser than -, so this is (240 - width) >> 1. A 200 px wide title gives x = 20.
      int x = 240 - width >> 1;
      // The vertical centre uses the padded height and then moves down 40. With a 60 px tall
      // image, paddedHeight is 160, which gives 80 + 40 = 120.
      int y = (320 - paddedHeight >> 1) + 40;
      graphics.setClip(x, y, width, paddedHeight-100);
      graphics.setColor(0xfc0d11);
      graphics.fillRect(x, y, width, (paddedHeight - 100));
      graphics.setColor(0);
      // The black cover and the second title image both start progress*2*paddedHeight/stage below
      // the top edge, so the red area showing grows as progress rises. stage must be non-zero.
      graphics.fillRect(x, y + ((progress * 2 * paddedHeight) / stage), width, ((32 + paddedHeight) - (y + ((progress * 2 * paddedHeight) / stage))));
      graphics.drawImage(titleImages[1].image, x, y + ((progress * 2 * paddedHeight) / stage), 20);
      // titleImages[0] is drawn last, so it sits over the red fill, the black cover and the second
      // image.
      graphics.drawImage(titleImages[0].image, x, y, 20);
      return;
    }
  }

  void drawMuzhiScreen() {
    if (guardKey3 != Bootstrap.guardValues[3]) {
      return;
    }
    graphics.setColor(0xffffff);
    graphics.fillRect(0, 0, 240, 320);

    // Any exception from the draw is caught and dropped, which leaves only the white fill on
    // screen.
    try {
      spriteDrawer.drawImage(muzhiImage, 120, 160, 0, 3);
      return;
    } catch (Exception e) {
      e.toString();
    }
  }

  void drawResultScreen() {
    if  (guardKey3 != Bootstrap.guardValues[3]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
    graphics.setColor(0xfffb99);
    // returnState chooses the message. 15 and 16 share one text that includes newTokens, 26 shows
    // the key message, and any other value draws only the background, the frame icons and the soft
    // keys.
    switch (state.returnState) {
      case 15:
      case 16: 
        drawDialogText("Загрузка " + state.newTokens + "ПРОХОДИТЕ РЕЖИМЫ ПОВТОРНО,И ВЫ ПОЛУЧИТЕ НОВЫХ ПЕРСОВ И ДРУГИЕ ПРИКОЛЬНЫЕ ПРИБОМБАСЫ К НИМ!",20,30,240 - 20*2,0xfffb99);
 
        // rewardAnim is passed to fadeImage as the number of fade steps. Each step is a full pass
        // over the image's pixels, so larger values cost more on every paint.
        if (state.rewardAnim > 0) {
          fadeImage(throneImages[1], state.rewardAnim);
        }
        break;
      case 26: 
        drawDialogText("Поздравляем, Вы выиграли КЛЮЧ!" + "Вы можите открыть нового перса!",20,30,240 - 2*20,0xfffb99);

        if (state.rewardAnim > 0) {
          fadeImage(throneImages[1], state.rewardAnim);
        }
        break;
    }
    drawLeftSoftKeyIcon();
    drawRightSoftKeyIcon();
  }
  
  /**
   * Copies the ARGB pixels and lowers every pixel's alpha by 13 once per fade step, fadeLevel
   * times in all, stopping at 0. It then builds a new image with alpha. A full pixel buffer and a
   * new Image are allocated on every call, which is once per painted frame. Nothing is drawn once
   * fadeLevel reaches 20.
   */
  void fadeImage(Image image, int fadeLevel) {
    if (guardKey6 != Bootstrap.guardValues[6]) {
      return;
    }
    // The pixel buffer holds width * height ints, and getRGB fills it row by row with scanlength
    // equal to the width.
    int[] pixels = new int[image.getWidth() * image.getHeight()];
    image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    for (int step = 0; step<fadeLevel; step++) {
      for (int i = 0; i < pixels.length; i++) {
        // A pixel whose alpha is under 13 has its alpha set to 0 rather than wrapping. Otherwise
        // subtracting 13 << 24 lowers only the top byte. For example, alpha 255 becomes 8 after 19
        // steps and 0 after 20.
        pixels[i] = (pixels[i] >>> 24) < 13 ? pixels[i] & 0xffffff : pixels[i] - 218103808;
      }
    }
    Image faded = Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
    if (fadeLevel < 20) {
      // Anchor 3 is HCENTER | VCENTER, so the faded image is centred on the screen.
      graphics.drawImage(faded, 120, 160, 3);
    }
  }
  
  void drawPurchaseScreen() {
    if (guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
    graphics.setColor(0xfffb99);
    // smsStatus selects the dialog page (0..3) and purchaseItem selects which of two texts appears
    // on it. Values outside those ranges draw only the background.
    switch (state.smsStatus) {
      case 0:
        // Limits the text to the band y 100..225. This class only reads textOffset, which shifts
        // the text inside that band.
        graphics.setClip(0,100, 240, 125);
        switch (state.purchaseItem) {
          case 1:
            drawDialogText("Проходи разные режимы,что бы получить ключи для открытия бонусов.",20+30,100+textOffset,240 - 100,0xfffb99);
            break;
          case 2:
            drawDialogText("Прибомбасы нужны что бы сделать игру богатой и красочной.ОТКРЫТЬ БОНУС?",20+30,100+textOffset,240 - 100,0xfffb99);
            break;
        }
        graphics.setClip(0,0, 240, 320);
        // Two arrow images nudge one pixel in opposite directions, switching every two paints.
        if (frameCounter % 4 < 2) {
            spriteDrawer.drawImage(surfaceImages[10], 111, 292, 6, 20);
            spriteDrawer.drawImage(surfaceImages[10], 118, 292, 5, 20);
        } else {
            spriteDrawer.drawImage(surfaceImages[10], 111, 293, 6, 20);
            spriteDrawer.drawImage(surfaceImages[10], 118, 291, 5, 20);
        }
        drawBottomButton("Продолжить");
        drawRightButton("Назад");
        break;
      case 1:
        switch (state.purchaseItem) {
          case 1:
            graphics.drawString("Секундочку...", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
            break;
          case 2:
            graphics.drawString("Секундочку...", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
            break;
        }
        break;
      case 2:
        switch (state.purchaseItem) {
          case 1:
            graphics.drawString("Открыть провал", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
            break;
          case 2:
            graphics.drawString("Если трещина", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
            break;
        }
        drawBottomButton(" Пытаться ");
        drawRightButton("Назад");
        break;
      case 3:
        switch (state.purchaseItem) {
          case 1:
            graphics.drawString("Режимы разблокированы.", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString("Приятной игры!", 120, 190, Graphics.HCENTER | Graphics.BOTTOM);
            break;
          case 2:
            graphics.drawString("У вас нет доступа.", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString("Заработайте ключи что бы открыть.", 120, 190, Graphics.HCENTER | Graphics.BOTTOM);
            break;
        }
        drawRightButton("Назад");
        break;
    }
  }

  void drawBlockedScreen() {
    if (guardKey7 != Bootstrap.guardValues[7]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
    graphics.setColor(0xfffb99);
    graphics.drawString("ЗАБЛОКИРОВАННО", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
    drawRightButton("Назад");
  }
  
  void drawUnavailableScreen() {
    if (guardKey3 != Bootstrap.guardValues[3]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
    graphics.setColor(0xfffb99);
    graphics.drawString("Эта функция пока еще не открыта", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
    drawRightButton("Назад");
  }
  
  void drawChestScreen() {
    if (guardKey5 != Bootstrap.guardValues[5]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
    graphics.setColor(0xfffb99);
    // rewardPage 0 asks whether to open and shows both counters. Page 1 shows the outcome plus any
    // status lines that apply.
    switch (state.rewardPage) {
      case 0: 
        graphics.drawString("0ткрыть сундук?", 120, 180, Graphics.HCENTER | Graphics.BOTTOM);
        graphics.drawImage(throneImages[1], 90, 120, Graphics.HCENTER | Graphics.BOTTOM);
        drawThroneNumber(state.tokens, 90, 141);
        graphics.drawImage(throneImages[0], 150, 120, Graphics.HCENTER | Graphics.BOTTOM);
        drawThroneNumber(state.draws, 150, 141);
        break;
        case 1: 
        // When both counters are positive, the outcome is drawn and the break at the end of this
        // block leaves the switch. The status lines below therefore appear only when either
        // counter is 0 or less.
        if ((state.shownTokens > 0) && (state.shownDraws > 0)) {
          // rewardDeck is read from the end: drawCount 0 reads entry 11 and drawCount 11 reads
          // entry 0, so drawCount must stay within 0..11.
          switch (state.rewardDeck[11 - state.drawCount]) {
            case 0: 
              graphics.drawString("То, что вы не получите", 120, 180, Graphics.HCENTER | Graphics.BOTTOM);
              break;
            case 1: 
              // Deck values 1 to 4 all show the same unlock message. The fighter named comes from
              // unlockedFighterBit, not from the deck value.
              drawUnlockMessage(state.unlockedFighterBit);
              break;
            case 2: 
              drawUnlockMessage(state.unlockedFighterBit);
              break;
            case 3: 
              drawUnlockMessage(state.unlockedFighterBit);
              break;
            case 4: 
              drawUnlockMessage(state.unlockedFighterBit);
              break;
            case 5: 
              graphics.drawString("Новый цвет для Му Лань", 120, 180, Graphics.HCENTER | Graphics.BOTTOM);
              
              graphics.drawString("Для переключения", 120, 200, Graphics.HCENTER | Graphics.BOTTOM);
              graphics.drawString("жми 0 ", 120, 220, Graphics.HCENTER | Graphics.BOTTOM);
              break;
              case 6: 
              graphics.drawString("Новый цвет для Конона", 120, 180, Graphics.HCENTER | Graphics.BOTTOM);
              
              graphics.drawString("Для переключения", 120, 200, Graphics.HCENTER | Graphics.BOTTOM);
              graphics.drawString("жми 0 ", 120, 220, Graphics.HCENTER | Graphics.BOTTOM);
              break;
              case 7: 
              graphics.drawString("Новый цвет для Спартака", 120, 180, Graphics.HCENTER | Graphics.BOTTOM);
              
              graphics.drawString("Для переключения", 120, 200, Graphics.HCENTER | Graphics.BOTTOM);
              graphics.drawString("жми 0 ", 120, 220, Graphics.HCENTER | Graphics.BOTTOM);
              break;
              case 8: 
              graphics.drawString("Новый цвет для Жанны д'Арк", 120, 180, Graphics.HCENTER | Graphics.BOTTOM);
              
              graphics.drawString("Для переключения", 120, 200, Graphics.HCENTER | Graphics.BOTTOM);
              graphics.drawString("жми 0 ", 120, 220, Graphics.HCENTER | Graphics.BOTTOM);
              break;
              case 9: 
              graphics.drawString("Новый цвет для Зорро", 120, 180, Graphics.HCENTER | Graphics.BOTTOM);
              
              graphics.drawString("Для переключения", 120, 200, Graphics.HCENTER | Graphics.BOTTOM);
              graphics.drawString("жми 0 ", 120, 220, Graphics.HCENTER | Graphics.BOTTOM);
              break;
              case 10: 
              graphics.drawString("Постоянный доступ к неограниченной расчистки функции", 120, 180, Graphics.HCENTER | Graphics.BOTTOM);
              graphics.drawString("Игры в World Tour", 120, 200, Graphics.HCENTER | Graphics.BOTTOM);
              graphics.drawString("Чтобы продолжить игру после провала", 120, 220, Graphics.HCENTER | Graphics.BOTTOM);
              break;
              case 11: 
              graphics.drawString("Доступ к файлу по разминированию функции", 120, 180, Graphics.HCENTER | Graphics.BOTTOM);
              graphics.drawString("Перечень лет, в отчете", 120, 200, Graphics.HCENTER | Graphics.BOTTOM);
              graphics.drawString("Пустой файл цифры", 120, 220, Graphics.HCENTER | Graphics.BOTTOM);
              break;
          }
          // On the outcome page throneImages[2] replaces throneImages[1] on the left, next to the
          // same two counters.
          graphics.drawImage(throneImages[2], 90, 120, Graphics.HCENTER | Graphics.BOTTOM);
          drawThroneNumber(state.tokens, 90, 141);
          graphics.drawImage(throneImages[0], 150, 120, Graphics.HCENTER | Graphics.BOTTOM);
          drawThroneNumber(state.draws, 150, 141);
          break;
        }
        if (((state.shownTokens <= 0) && (state.shownDraws <= 0)) && ((state.tokensEarned != 12) && (state.drawsBought != 12))) {
          graphics.drawString("Грудная клетка, ключ на отсутствие открытых", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if ((state.draws <= 0) && (state.tokens != 0)) {
          graphics.drawString("Менее ключ не может быть открыта", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if ((state.tokens <= 0) && (state.draws != 0)) {
          graphics.drawString("Мало ключей.Иди заробатывай", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
        }
        // tokensEarned and drawsBought both at 12 mark the end state. The first status test is
        // skipped when either of them is 12, and this one shows only when both are.
        if ((state.tokensEarned == 12) && (state.drawsBought == 12)) {
          graphics.drawString("Вы были все стимулирования", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
        }
        break;
    }
    // The left soft key icon only appears on the question page.
    if (state.rewardPage == 0) {
      drawLeftSoftKeyIcon();
    }

    drawRightSoftKeyIcon();
  }
  
  /**
   * fighterBit is a single bit: 1, 2, 4, 8 or 16. This matches unlockedFighters, where fighter n is
   * bit 1 << n. Any other value draws nothing.
   */
  void drawUnlockMessage(int fighterBit) {
    if (guardKey2 != Bootstrap.guardValues[2]) {
      return;
    }
    switch (fighterBit) {
      case 1: 
        graphics.drawString("Вы открыли Му Лань.", 120, 180, Graphics.HCENTER | Graphics.BOTTOM); break;
      case 2: 
        graphics.drawString("Вы открыли Конона.", 120, 180, Graphics.HCENTER | Graphics.BOTTOM); break;
      case 4: 
        graphics.drawString("Вы открыли Спартака.", 120, 180, Graphics.HCENTER | Graphics.BOTTOM); break;
      case 8: 
        graphics.drawString("Вы открыли Жанну д'Арк.", 120, 180, Graphics.HCENTER | Graphics.BOTTOM); break;
      case 16: 
        graphics.drawString("Вы открыли Зорро.", 120, 180, Graphics.HCENTER | Graphics.BOTTOM); break;
    }
  }
  
  void drawBonusPrompt() {
    if (guardKey1 != Bootstrap.guardValues[1]) {
      return;
    }
    graphics.setColor(0);
    // Blacks out the band y 106..211, then writes three centred lines over it, the first with the
    // tokens count.
    graphics.fillRect(0, 106, 240, 106);
    graphics.setColor(0xfffb99);
    graphics.drawString("Открыто-" + state.tokens + "-персов", 120, 150, Graphics.HCENTER | Graphics.BOTTOM);
    graphics.drawString("Использовать ключ для", 120, 170, Graphics.HCENTER | Graphics.BOTTOM);
    graphics.drawString("открытия случайного бонуса?", 120, 190, Graphics.HCENTER | Graphics.BOTTOM);
  }

  public void drawLoadingScreen() {
    if (guardKey2 != Bootstrap.guardValues[2]) {
      return;
    }
    // Percent done, e.g. 3 of 12 steps gives 25. preloadIds must not be empty.
    int percent = (state.stateTimer * 100 / state.preloadIds.length);
    int transform = 0;
    int imageColumn = 0;
    graphics.setColor(0xf9e2aa);
    spriteDrawer.drawImage(loadingImage, 50, 286, transform, 20);
    graphics.drawString("Загрузка "+percent+"%", 96, 282, Graphics.HCENTER | Graphics.BOTTOM);
    graphics.setColor(0x41bbda);
    // The bar spans 86 px from x 52, so 50 percent ends at 52 + 43 = 95. Two one-pixel lines in
    // different blues give it a height of two pixels.
    graphics.drawLine(52, 289, 52 + ((percent * 86) / 100), 289);
    graphics.setColor(0x1f5dba);
    graphics.drawLine(52, 290, 52 + ((percent * 86) / 100), 290);
    for (int row = 0; row < FightData.LOADING_LAYOUT.length; row++) {
      int shiftX = 0;
      int shiftY = 0;
      // Column 1 of each layout row is passed on to drawLayoutImage and also sets how the piece
      // moves, up to 50 px at 100 percent. 0 moves left and down, 2 moves down, 3 moves right and
      // up, 7 moves right, and any other value stays put.
      switch (FightData.LOADING_LAYOUT[row][1]) {
        case 0: 
          shiftX = -(percent * 50) / 100;
          shiftY = (percent * 50) / 100;
          break;
        case 2: 
          shiftY = (percent * 50) / 100;
          break;
        case 3: 
          shiftX = (percent * 50) / 100;
          shiftY = -(percent * 50) / 100;
          break;
        case 7: 
          shiftX = (percent * 50) / 100;
      }
      // imageColumn is always 0, so column 0 of the row picks the chain image.
      spriteDrawer.drawLayoutImage(chainImages[FightData.LOADING_LAYOUT[row][imageColumn]], FightData.LOADING_LAYOUT[row][2]+shiftX, FightData.LOADING_LAYOUT[row][3]+shiftY, FightData.LOADING_LAYOUT[row][1], 20);
    }
  }

  public void drawSoundPrompt() {
    if (guardKey5 != Bootstrap.guardValues[5]) {
      return;
    }
    // This screen skips drawAnimatedBackground, so the frame icons and the question sit on the
    // black left by paint.
    drawHudIcons();
    graphics.setColor(0xfffb99);
    graphics.drawString("Включить звук?", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
    drawLeftSoftKeyIcon();
    drawRightSoftKeyIcon();
  }

  public void drawHelpScreen() {
    if (guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    drawAnimatedBackground();
    // pageIndex must be a valid index into HELP_TEXT.
    drawDialogText(FightData.HELP_TEXT[state.pageIndex],20,25,200,0xfffb99);
    // The same two bobbing arrows as on the purchase screen, at x 111 and 118.
    if (frameCounter % 4 < 2) {
        spriteDrawer.drawImage(surfaceImages[10], 111, 292, 6, 20);
        spriteDrawer.drawImage(surfaceImages[10], 118, 292, 5, 20);
    } else {
        spriteDrawer.drawImage(surfaceImages[10], 111, 293, 6, 20);
        spriteDrawer.drawImage(surfaceImages[10], 118, 291, 5, 20);
    }
    drawHudIcons();
    drawRightSoftKeyIcon();
  }

  // Draws text one character per 16px cell; '|' starts a new line.
  void drawDialogText(String text, int x, int y, int width, int color) {
    if (guardKey5 != Bootstrap.guardValues[5]) {
      return;
    } else {
      int rowGap = 5;
      try {
        // marginX centres the grid of cells. Width 200 gives 12 cells of 16 px with 8 px left
        // over, so the margin is 4 px.
        int cellsPerRow = (width / 16);
        int marginX = (width % 16) / 2;
        StringBuffer buffer = new StringBuffer(text);
        graphics.setColor(color);
        int cellShift = 0;
        for (int i = 0; i < buffer.length(); i++) {
          Character character = new Character(buffer.charAt(i));
          // cellShift moves later characters to other cells. A '|' in the middle of a row adds the
          // cells left in that row, minus one for the slot the '|' itself takes up. A '|' at the
          // start of a row gives back its slot. With 12 cells per row, "AB|C" puts A and B in cells
          // 0 and 1. The '|' at index 2 adds 12-2-1 = 9, so C at index 3 lands in cell 12, the
          // start of row 1.
          if (!(character.equals(new Character((char) 124))) && (character != null)) {
            // Rows are 16 + rowGap = 21 px apart. Cell 13 with 12 cells per row is drawn in column
            // 1 of row 1, at x + marginX + 16 and y + 21.
            graphics.drawString(String.valueOf(character), x + marginX + ((cellShift + i) % cellsPerRow) * 16, y + ((16 + rowGap) * ((cellShift + i) / cellsPerRow)), Graphics.TOP | Graphics.LEFT);
          } else if ((i + cellShift) % cellsPerRow != 0) {
            cellShift += ((cellsPerRow - ((i + cellShift) % cellsPerRow)) - 1);
          } else {
            cellShift--;
          }
        }
        // Any exception is swallowed and the rest of the text is not drawn. For example, width
        // under 16 makes the cell count zero, and nothing is drawn.
        return;
      } catch (Exception e) {
      }
    }
  }

  /**
   * Uses the same cell layout and '|' handling as drawDialogText, but rowGap is 2, so wrapped rows
   * sit 18 px apart. Exceptions are also swallowed.
   */
  void drawOptionText(String text, int x, int y, int width, int color) {
    if (guardKey4 != Bootstrap.guardValues[4]) {
      return;
    } else {
      int rowGap = 2;
      try {
        int cellsPerRow = width / 16;
        int marginX = (width % 16) / 2;
        StringBuffer buffer = new StringBuffer(text);
        graphics.setColor(color);
        int cellShift = 0;
        for (int i = 0; i < buffer.length(); i++) {
          Character character = new Character(buffer.charAt(i));
          if (!(character.equals(new Character((char) 124))) && (character != null)) {
            graphics.drawString(String.valueOf(character), x + marginX + (cellShift + i) % cellsPerRow * 16, y + (16 + rowGap) * ((cellShift + i) / cellsPerRow), Graphics.TOP | Graphics.LEFT);
          } else if ((i + cellShift) % cellsPerRow != 0) {
            cellShift += ((cellsPerRow - ((i + cellShift) % cellsPerRow)) - 1);
          } else {
            cellShift--;
          }
        }
        return;
      } catch (Exception e) {
      }
    }
  }

  void drawPauseMenuScreen() {
    if (guardKey3 != Bootstrap.guardValues[3]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
 
    String[] labels = {"ПРОДОЛЖИТЬ", "ПОМОЩЬ", "ЗВУК", "К ГЛАВНОМУ МЕНЮ"};
        
    // Four rows 30 px apart, with the backdrop at y 118 + 30 * i. The row at pauseIndex gets
    // surfaceImages[14], an animated overlay and bright text, and the others get surfaceImages[13]
    // and dim text.
    for (int i = 0; i < 4; i++) {
      if (state.pauseIndex == i) {
        spriteDrawer.drawImage(surfaceImages[14], 120, 68 + 30 * i + 50, 0, 33);
        graphics.setColor(0xfffb99);
        // The overlay frames run 15, 16, 17 and then 16 again, because phase 3 reuses image 16.
        // The highlight swings back and forth instead of jumping from 17 back to 15.
        if (frameCounter % 4 == 3) {
          spriteDrawer.drawImage(surfaceImages[16], 120, 72 + 30 * i + 50, 0, 33);
        } else {
          spriteDrawer.drawImage(surfaceImages[15+frameCounter % 4], 120, 72 + 30 * i + 50, 0, 33);
        }
      } else {
        spriteDrawer.drawImage(surfaceImages[13], 120, 68 + 30 * i + 50, 0, 33);
        graphics.setColor(0x9b9735);
      }
      // The label baseline sits at 112 + 30 * i, which is 6 px above the backdrop's y.
      graphics.drawString(labels[i], 120, 60 + 30 * i + 50 + 2, Graphics.HCENTER | Graphics.BOTTOM);
    }
    drawLeftSoftKeyIcon();
    drawRightSoftKeyIcon();
  }

  void drawShopScreen() {
    if  (guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
   
    // Bit i of purchaseFlags turns option i on. A set bit also marks menuChecked[i]; this method
    // never sets an entry back to false.
    for(int i = 0;i<menuItems.length;i++) {
      if((state.purchaseFlags & (1<<i)) != 0) {
        menuChecked[i] = true;
        switch (i) {
          case 0: 
            // menuText is a field, so after the loop it holds the last option's text.
            menuText = "-" + menuItems[i];
            break;
          case 1: 
            menuText = "доступ ко всему" + menuItems[i];
            break;
        }
      } else {
        switch (i) {
          case 0: 
            menuText = "От." + menuItems[i];
            break;
          case 1: 
            menuText = "-" + menuItems[i];
            break;
        }
      }
      // Options are 21 px apart from y 40. The one at shopIndex is drawn bright and the rest dim.
      if (state.shopIndex == i) {
        drawOptionText(menuText, 30, i*21+40, 200, 0xfffb99);
      } else {
        drawOptionText(menuText, 30, i*21+40, 200, 0x9b9735);
      }
    }
    graphics.setColor(0xfffb99);
    drawBottomButton("Продолжить");


    drawRightSoftKeyIcon();
  }

  void drawStoryScreen() {
    if  (guardKey7 != Bootstrap.guardValues[7]) {
      return;
    }
    drawHudIcons();
    // Each line fades in from black. stateTimer * 0x111111 raises every channel by 17 per paint
    // and reaches 0xffffff at 15, and the cap holds it there. The later lines start 20, 40 and 60
    // paints after the first.
    graphics.setColor(state.stateTimer * 0x111111 <= 0xffFFFF ? state.stateTimer * 0x111111 : 0xffFFFF );
    graphics.drawString("Продолжить", 120, 115, Graphics.RIGHT | Graphics.BOTTOM);
    if (state.stateTimer > 20) {
      graphics.setColor((state.stateTimer - 20) * 0x111111 <= 0xffFFFF ? (state.stateTimer - 20) * 0x111111 : 0xffFFFF );;
      graphics.drawString("Что делать?", 120, 145, Graphics.LEFT | Graphics.BOTTOM);
    }
    if (state.stateTimer > 40) {
      graphics.setColor((state.stateTimer - 40) * 0x111111 <= 0xffFFFF ? (state.stateTimer - 40) * 0x111111 : 0xffFFFF );;
      graphics.drawString("Искать исцеления.", 120, 175, Graphics.HCENTER | Graphics.BOTTOM);
    }
    if (state.stateTimer > 60) {
      graphics.setColor((state.stateTimer - 60) * 0x111111 <= 0xffFFFF ? (state.stateTimer - 60) * 0x111111 : 0xffFFFF );;
      graphics.drawString("Не выдавайте себя за здорового.", 120, 205, Graphics.HCENTER | Graphics.BOTTOM);
    }
  }
  
  void drawEndingScreen() {
    if (guardKey5 != Bootstrap.guardValues[5]) {
      return;
    }
    // The layout comes from ENDING_LAYOUT for playerA's character, so its fighterId must index
    // that table.
    spriteDrawer.drawImage(gamepassImages[6], 32, 20+75, 0, 20);
    for (int i = 0;i<FightData.ENDING_LAYOUT[playerA.fighterId].length;i++) {
      spriteDrawer.drawLayoutImage(gamepassImages[FightData.ENDING_LAYOUT[playerA.fighterId][i][0]], FightData.ENDING_LAYOUT[playerA.fighterId][i][2]+32, FightData.ENDING_LAYOUT[playerA.fighterId][i][3]+50, FightData.ENDING_LAYOUT[playerA.fighterId][i][1], 20);
      
    }

    // For the first 10 paints two black bars shrink 7 px per paint, one from the top of the
    // picture band and one from the bottom, each with a one-pixel line at its inner edge. After
    // that only the two edge lines remain.
    if (state.stateTimer < 10) {
      graphics.setColor(0);
      graphics.fillRect(0, 20 + 75 , 240, (10-state.stateTimer)*7);
      graphics.fillRect(0, 108 + state.stateTimer*7 + 50, 240, 63);
      graphics.setColor(0x874968);
      graphics.fillRect(0, 45 + (10-state.stateTimer)*7 + 50, 240, 1);
      graphics.fillRect(0, 108 + state.stateTimer*7 + 50, 240, 1);
    } else {
      graphics.setColor(0x874968);
      graphics.fillRect(0, 20+75, 240, 1);
      graphics.fillRect(0, 20+126*1+75, 240, 1);
    }
    if (state.stateTimer > 10) {
      // The scrolling text is clipped to the picture band, from y 95 for 126 px.
      graphics.setClip(0, 20+75, 240, 21+105);
      String[] lines = {"Игорь Смирнов", "", "ПОЗДРАВЛЯЮ!", "", "ВЫ ПОПЕДИЛИ ВСЕХ ПРОТИВНИКОВ!"};
      graphics.setColor(0xfffb99);
      // endingType 2 leaves out the last line of the array.
      if (state.endingType == 2) {
        for (int i = 0; i < lines.length - 1; i++) {
          // The lines rise 2 px per paint from y 320 and sit 16 px apart. At stateTimer 60 the
          // first line is at y 220.
          graphics.drawString(lines[i], 120, 320 - (state.stateTimer - 10) * 2 + i * 16, Graphics.HCENTER | Graphics.TOP);
        }
      } else {
        for (int i = 0; i < lines.length; i++) {
          graphics.drawString(lines[i], 120, 320 - (state.stateTimer - 10) * 2 + i * 16, Graphics.HCENTER | Graphics.TOP);
        }
      }
    }

  }

  void drawContinueScreen() {
    if (guardKey7 != Bootstrap.guardValues[7]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
    playerA.drawAnimation(screenBuffer);
    if (state.stateTimer < 100) {
      // Counts down from 9 to 0 while stateTimer goes from 0 to 99. For example, stateTimer 35
      // gives (99 - 35) / 10 = 6. From 100 on, neither the digit nor the text is drawn.
      drawDigit((99 - state.stateTimer) / 10, 106, 60);
      graphics.setColor(0xfffb99);
      graphics.drawString("ПРОВАЛ!", 120, 150, Graphics.HCENTER | Graphics.BOTTOM);
      graphics.drawString("О том, следует ли продолжать этот вызов?", 120, 170, Graphics.HCENTER | Graphics.BOTTOM);
    }
    drawLeftSoftKeyIcon();
    drawRightSoftKeyIcon();
  }

  void drawEndlessResultScreen() {
    if (guardKey1 != Bootstrap.guardValues[1]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
    graphics.setColor(0xfffb99);
    // endlessWins of 0 or less shows the two-line message instead of the count.
    if (state.endlessWins > 0) {
      graphics.drawString("Игорь Смирнов", 120, 150, Graphics.HCENTER | Graphics.BOTTOM);
      graphics.drawString("Вы победили!", 120, 170, Graphics.HCENTER | Graphics.BOTTOM);
      graphics.drawString(String.valueOf(state.endlessWins)+"соперников", 120, 190, Graphics.HCENTER | Graphics.BOTTOM);
    } else {
      graphics.drawString("Не отчаивайтесь,", 120, 150, Graphics.HCENTER | Graphics.BOTTOM);
      graphics.drawString("Продолжать ваша задача", 120, 170, Graphics.HCENTER | Graphics.BOTTOM);
    }
    drawRightSoftKeyIcon();
  }

  void drawTimeAttackResultScreen() {
    if (guardKey1 != Bootstrap.guardValues[1]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
    graphics.setColor(0xfffb99);
    graphics.drawString("Игорь Смирнов", 120, 140, Graphics.HCENTER | Graphics.BOTTOM);
    graphics.drawString("Когда", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
    // totalTime is in seconds and drawTime splits it into minutes and seconds ending at x 137.
    drawTime(state.totalTime, 137, 175);
    drawRightSoftKeyIcon();
  }

  void drawDefeatScreen() {
    if (guardKey7 != Bootstrap.guardValues[7]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
    graphics.setColor(0xfffb99);
    graphics.drawString("Вызовы провален!", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
    graphics.drawString("Конец игры", 120, 180, Graphics.HCENTER | Graphics.BOTTOM);
    drawRightSoftKeyIcon();
  }

  void drawSettingsScreen() {
    if  (guardKey3 != Bootstrap.guardValues[3]) {
      return;
    }
    int scrollY;
    drawAnimatedBackground();
    int top = 20;

    // Rows are 60 px apart. Index 0 does not scroll, and indexes 1 to 4 scroll so the selected row
    // sits one row below the top. Index 5 gives (-5 + 2) * 60 = -180, the same as index 4, so the
    // last row is selected without the list moving.
    if (state.settingIndex == 0) {
      scrollY = 0;
    } else {
      if (state.settingIndex == 5) {
        scrollY = 0 + (-state.settingIndex + 2) * 60;
      } else {
        scrollY = 0 + (-state.settingIndex + 1) * 60;
      }
    }
    
    // Six labels but only four value rows, so rows 4 and 5 are plain entries with no values.
    String[] labels = {"Энергетика:", "Управление персом:", "Энергетика врага:", "Интеллект врага:", "Выбор перса", "К ГЛАВНОМУ МЕНЮ"};
    String[][] valueLabels = { 
      {"Нормальная","","Бесконечная"},
      {"Ручное","","Бой"},
      {"Нормальная","","Бесконечная"},
      {"Стоит","Бой","Защита","Прыгает"}
      };
      for (int row = 0; row < labels.length; row++) {
        if (row == state.settingIndex ) {
          // The marker image is drawn beside the label of the selected row only.
          spriteDrawer.drawImage(surfaceImages[10], 117, 20 + 2 + row * 3 * 20 + scrollY, 0, 20);
          graphics.setColor(0xfffcdf);
        } else {
          graphics.setColor(0xbca800);
        }
        graphics.drawString(labels[row], 3 * 20 - 3, 20 + row * 3 * 20 + scrollY, 20);
      }
    // Rows 0..2 have three labels with an empty middle one. labelIndex/2 maps labels 0 and 1 to
    // setting 0 and label 2 to setting 1, and the marker moves 64 px per setting. Row 3 has four
    // labels 32 px apart, with the marker moving 32 px per setting.
    for (int row = 0; row < valueLabels.length; row++) {
        if (row == 3) {
          for (int labelIndex = 0; labelIndex < valueLabels[row].length; labelIndex++) {
            spriteDrawer.drawImage(surfaceImages[10], 35 + state.settingValues[row]*32 + 32, (top+20) + row * 3 * 20 + scrollY, 6, 20);
            if (row == state.settingIndex) {
              if (labelIndex == state.settingValues[row]) {
                // The chosen value of the selected row blinks every two paints. Row 3 starts red
                // and rows 0..2 start white, so the two groups blink out of step.
                if (frameCounter % 4 < 2) {
                  graphics.setColor(0xff2626);
                } else {
                  graphics.setColor(0xffffff);
                }
              } else {
                graphics.setColor(0xfffcdf);
              }
            } else {
              if (labelIndex == state.settingValues[row]) {
                graphics.setColor(0xc60033);
              } else {
                graphics.setColor(0xbca800);
              }
            }
            graphics.drawString(valueLabels[row][labelIndex], 25 + labelIndex*32 + 32, 50 + row * 3 * 20 + scrollY, 20);     
          }
        } else {
          for (int labelIndex = 0; labelIndex < valueLabels[row].length; labelIndex++) {
            spriteDrawer.drawImage(surfaceImages[10], 35 + state.settingValues[row]*64 + 32, (top+20) + row * 3 * 20 + scrollY, 6, 20);
            if (row == state.settingIndex) {
              if (labelIndex/2 == state.settingValues[row]) {
                if (frameCounter % 4 < 2) {
                  graphics.setColor(0xffffff);
                } else {
                  graphics.setColor(0xff2626);
                }
                 
              } else {
                graphics.setColor(0xfffcdf);
              }
            } else {
              if (labelIndex/2 == state.settingValues[row]) {
                graphics.setColor(0xc60033);
              } else {
                graphics.setColor(0xbca800);
              }
            }
            graphics.drawString(valueLabels[row][labelIndex], 25 + labelIndex*32 + 32, 50 + row * 3 * 20 + scrollY, 20);
          }
        }
    }
    drawHudIcons();
    drawRightSoftKeyIcon();
    // The left soft key icon only shows once the selection has moved past the option rows.
    if (state.settingIndex > 3) {
      drawLeftSoftKeyIcon();
    }
  }

  void drawEmptyScreen() {
    if (guardKey2 != Bootstrap.guardValues[2]) {
      return;
    }
  }

  void drawRecordsScreen() {
    if(guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
    byte  fighterId;
    byte  page;
    fighterId = state.recordsFighter;
    page = state.recordsRow;
    // Indexes read from stats: 0 and 1 give the percentage, 2 and 5 are drawn as times, 3, 4, 6
    // and 7 as numbers, and 9 as the combo digits.
    int[] stats = state.records[fighterId];

    spriteDrawer.drawImage(surfaceImages[2], 0 + 32, 20 + 3, 0, 20);
    if (state.isUnlocked(fighterId)) {
      
        spriteDrawer.drawImage(headImages[fighterId], 0 + 34, 20 + 4, 0, 20);
    } else {
      spriteDrawer.drawImage(surfaceImages[9], 0 + 34, 20 + 4, 0, 20);
    }
    graphics.setColor(0xfffb99);
    graphics.drawString(FightData.FIGHTER_NAMES[fighterId], 112, 20 + 10, 20);
    graphics.drawString("Побед", 112, 20 + 30, Graphics.TOP | Graphics.LEFT);
    // This protects the division below. A stats[0] of 0 or less is set to 10 inside the array held
    // in state.records, so the new value stays after this screen.
    if (stats[0] <= 0) {
      stats[0] = 10;
    }
    // The percentage is stats[1] * 100 / stats[0], so 7 of 20 gives 35, right-aligned to x 178.
    // Small digit 10 follows it at x 178.
    drawNumber(stats[1] * 100 / stats[0], 178, 20 + 38, 24);
    drawSmallDigit(10, 178, 20 + 38);
    if (page == 0) {
      graphics.drawString("Всего боев", 25, 20 + 70, Graphics.TOP | Graphics.LEFT);
      if (stats[2] >= 59940) { //999*60
        graphics.drawString("Daren пальца", 125, 20 + 70, Graphics.TOP | Graphics.LEFT);
      } else {
        drawTime(stats[2], 176, 20 + 74);
      }
      graphics.drawString("Самый высокий балл", 25, 20 + 100, Graphics.TOP | Graphics.LEFT);
      graphics.drawString(FightData.DIFFICULTY_NAMES[0], 25, 20 + 100 + 30, Graphics.TOP | Graphics.LEFT);
      drawNumber(stats[3], 184, 20 + 100 + 30 + 4, 24);
      graphics.drawString(FightData.DIFFICULTY_NAMES[1], 25, 20 + 100 + 60, Graphics.TOP | Graphics.LEFT);
      drawNumber(stats[4], 184, 20 + 100 + 60 + 4, 24);
      graphics.drawString(FightData.DIFFICULTY_NAMES[2], 25, 20 + 100 + 90, Graphics.TOP | Graphics.LEFT);
      drawNumber(stats[6], 184, 20 + 100 + 90 + 4, 24);
    } else {
      graphics.drawString("Режим \"вызов на время\"", 25, 20 + 70, Graphics.TOP | Graphics.LEFT);
      drawTime(stats[5], 176, 20 + 74);
      graphics.drawString("Режим \"выживание\"", 25, 20 + 100, Graphics.TOP | Graphics.LEFT);
      drawNumber(stats[7], 184, 20 + 100 + 4, 24);
      graphics.drawString("КОМБО", 25, 20 + 141, Graphics.TOP | Graphics.LEFT);
      // The combo is drawn with one to three digits, right-aligned so the last digit is at x 139,
      // 18 px per digit.
      if (stats[9] < 10) {
        drawHitDigit(stats[9], 139, 20 + 132);
      } else if (stats[9] < 100) {
        drawHitDigit(stats[9] / 10, 121, 20 + 132);
        drawHitDigit(stats[9] % 10, 139, 20 + 132);
      } else {
        drawHitDigit(stats[9] / 100, 103, 20 + 132);
        drawHitDigit(stats[9] % 100 / 10, 121, 20 + 132);
        drawHitDigit(stats[9] % 10, 139, 20 + 132);
      }
      spriteDrawer.drawImage(hitImages[11], 162, 20 + 138, 0, 20);
      
      graphics.drawString("Всего", 25, 20 + 191, Graphics.TOP | Graphics.LEFT);
      drawSmallNumber(stats[1], 192, 20 + 183);
    }
    // Four arrow images nudge by one pixel every two paints, the top pair sideways and the bottom
    // pair up and down.
    if (frameCounter % 4 < 2) {
        spriteDrawer.drawImage(surfaceImages[10], 19, 20 + 4, 0, 20);
        spriteDrawer.drawImage(surfaceImages[10], 94, 20 + 4, 2, 20);
        spriteDrawer.drawImage(surfaceImages[10], 111, 270, 5, 20);
        spriteDrawer.drawImage(surfaceImages[10], 118, 270, 6, 20);
    } else {
        spriteDrawer.drawImage(surfaceImages[10], 20, 20 + 4, 0, 20);
        spriteDrawer.drawImage(surfaceImages[10], 93, 20 + 4, 2, 20);
        spriteDrawer.drawImage(surfaceImages[10], 111, 271, 5, 20);
        spriteDrawer.drawImage(surfaceImages[10], 118, 269, 6, 20);
    }
    drawBottomButton("Квинг файл");
    drawRightSoftKeyIcon();
  }

  // Draws a time in seconds as minutes and seconds.
  void drawTime(int seconds, int x, int y) {
    if (guardKey1 != Bootstrap.guardValues[1]) {
      return;
    }
    // Minutes are drawn only when there is at least one. 125 seconds draws 2 ending at x - 26 and
    // 5 ending at x, each followed by small digit 11. Seconds under 10 get no leading zero.
    if (seconds / 60 > 0) {
      drawNumber(seconds / 60, x - 26, y, 24);
      drawSmallDigit(11, x - 26, y - 3);
    }
    drawNumber(seconds % 60, x, y, 24);
    drawSmallDigit(11, x, y - 3);
    drawSmallDigit(11, x + 6, y - 3);
  }

  void drawNewCharacterScreen(){
    if(guardKey6 != Bootstrap.guardValues[6]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
    graphics.setColor(0xfffb99);
    // -1 in unlockedFighterId or unlockedCostume means there is nothing to announce.
    if (state.unlockedFighterId > -1) {
      graphics.drawString("Новый перс!"+FightData.FIGHTER_NAMES[state.unlockedFighterId]+"От.", 120, 140, Graphics.HCENTER | Graphics.BOTTOM);
    }
    if (state.unlockedCostume > -1) {
      graphics.drawString(FightData.FIGHTER_NAMES[state.unlockedCostume]+"Откройте новый цвет", 120, 180, Graphics.HCENTER | Graphics.BOTTOM);
      graphics.drawString("Выбор экрана", 120, 200, Graphics.HCENTER | Graphics.BOTTOM);
    }
    drawRightSoftKeyIcon();
  }
  public void drawMainMenuScreen() {
    if(guardKey1 != Bootstrap.guardValues[1]) {
      return;
    }
    drawScrollBackground(0);
    spriteDrawer.drawImage(menuImages[9], 120, 6, 0, 17);

    // In mode 1, animStep 0..4 draws hit-effect frames, 5 draws menu image 12, and 6 resets the
    // step and switches to mode 2. Mode 2 counts the step up to 30, then picks a new rewardIndex
    // and returns to mode 0.
    if (animMode != 0) {
      if (animMode == 1) {
        if (animStep < 5) {
          drawHitEffect(animStep % 4, animX, animY);
        } else if (animStep == 5) {
          spriteDrawer.drawImage(menuImages[12], animX, animY, 0, 3);
        } else {
          animStep = 0;
          animMode = 2;
        }
        animStep++;
      } else if (animStep < 30) {
        animStep++;
      } else {
        rewardIndex = GameUtil.nextRandomBelow(2);
        animStep = 0;
        animMode = 0;
      }
    }

    // Scrolling up plays the slot keyframes in reverse order: 3 - menuAnim.
    if(state.menuMoving) {
      if (state.menuForward) {
        drawMenuSlots(3 - state.menuAnim);
      } else {
        drawMenuSlots(state.menuAnim);
      }
    } else {
      drawMenuSlots(0);
    }
    drawLeftSoftKeyIcon();
  }
  
  /**
   * keyframe picks a row of MENU_SLOTS; each row has three slots, and slot 2 is highlighted.
   * Adding MENU_ITEMS.length before the modulo keeps the index from going negative. With menuIndex
   * 0 and a slot offset of 0, it gives length - 2.
   */
  public void drawMenuSlots(int keyframe) {
    if(guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    for (int slot=0;slot<3;slot++) {
      spriteDrawer.drawImage(surfaceImages[FightData.MENU_SLOTS[keyframe][slot][0]],32+FightData.MENU_SLOTS[keyframe][slot][1]-28, 80+FightData.MENU_SLOTS[keyframe][slot][2], 0, 20);

      if (slot == 2) {
        graphics.setColor(0xfffb99);
      } else {
        graphics.setColor(0x9b9735);
      }
      String label;
      if(state.menuMoving) {
        if (state.menuForward) {
          // Moving forward uses the same base, menuIndex - 2, as standing still, while moving back
          // uses menuIndex - 1. Column 3 of MENU_SLOTS adds each slot's offset from that base.
          label = FightData.MENU_ITEMS[(state.menuIndex - 2+FightData.MENU_SLOTS[keyframe][slot][3] + FightData.MENU_ITEMS.length ) % FightData.MENU_ITEMS.length];
        } else {
          label = FightData.MENU_ITEMS[(state.menuIndex - 1+FightData.MENU_SLOTS[keyframe][slot][3] + FightData.MENU_ITEMS.length ) % FightData.MENU_ITEMS.length];
        }
      } else {
        label = FightData.MENU_ITEMS[(state.menuIndex - 2+FightData.MENU_SLOTS[keyframe][slot][3] + FightData.MENU_ITEMS.length ) % FightData.MENU_ITEMS.length];
      }
      graphics.drawString(label, 32+37+FightData.MENU_SLOTS[keyframe][slot][1], 80+18+FightData.MENU_SLOTS[keyframe][slot][2]+1, Graphics.HCENTER | Graphics.BOTTOM);
    }
  }
  
  public void updateSparkles(int x, int y, int width, int height, int direction, int count) {
    if(guardKey6 != Bootstrap.guardValues[6]) {
      return;
    }
    // The array is sized by count on the first call only; later calls keep that size whatever
    // count they pass.
    if (sparkles == null) {
      sparkles = new int[count][3];
    }
    // All entries are re-randomised at the start of every call. The moves and respawns below
    // therefore change the array only until the next call.
    for (int i = 0; i < sparkles.length; i++) {
      sparkles[i][0] = GameUtil.randomBetween(x, x + width);
      sparkles[i][1] = GameUtil.randomBetween(y, y + height);
      sparkles[i][2] = GameUtil.nextRandomBelow(2);
    }
    int speed = 40;
    for (int i = 0; i < sparkles.length; i++) {
      // direction 0 moves sparkles up and direction 1 moves them left with draw mode 5. Any other
      // value draws nothing.
      if (direction == 0) {
        spriteDrawer.drawImage(menuImages[14 + sparkles[i][2]], sparkles[i][0], sparkles[i][1], 0, 20);
        sparkles[i][1] -= speed;  
      } else if (direction == 1) {
        spriteDrawer.drawImage(menuImages[14 + sparkles[i][2]], sparkles[i][0], sparkles[i][1], 5, 20);
        sparkles[i][0] -= speed;
      }
      // && binds tighter than ||, so this tests "moving up and above -width/2" or "moving left and
      // left of -width/2". A respawned sparkle reappears within 20 px of the bottom edge or the
      // right edge.
      if ((sparkles[i][1] <= -width/2) && (direction == 0) || (sparkles[i][0] <= -width/2) && (direction == 1)) {
        if (direction == 0) {
          sparkles[i][0] = GameUtil.randomBetween(x, x + width);
          sparkles[i][1] = GameUtil.randomBetween((y + height) - 20, (y + height ) + 20);
        } else {
          sparkles[i][0] = GameUtil.randomBetween((x + width) - 20, (x + width) + 20);
          sparkles[i][1] = GameUtil.randomBetween(y, y + height);
        }
        sparkles[i][2] = GameUtil.nextRandomBelow(2);
      }
    }
  }
  
  void drawHitEffect(int frame, int x, int y) {
    if (guardKey2 != Bootstrap.guardValues[2]) {
      return;
    }
    // Four frames of the hit effect, each with its own offset so the centre stays at (x, y).
    // Other values of frame draw nothing.
    switch (frame) {
      case 0: 
        spriteDrawer.drawImage(menuImages[10], x - 9, y - 6, 0, 20);
        break;
      case 1: 
        spriteDrawer.drawImage(menuImages[11], x - 6, y - 7, 2, 20); 
        break;
      case 2: 
        spriteDrawer.drawImage(menuImages[10], x - 6, y - 9, 5, 20);
        break;
      case 3: 
        spriteDrawer.drawImage(menuImages[11], x - 6, y - 7, 0, 20);
        break;
    }
  }

  public void drawIntroScreen() {
    if(guardKey3 != Bootstrap.guardValues[3]) {
      return;
    }
    graphics.setClip(0, 0, 240, 320);
    int radiusStep = 5;
    // progress 0..7 shows one hit effect cycling at the centre over four corner tiles.
    if(progress < 8) {
      spriteDrawer.drawImage(surfaceImages[0], 0, 0, 0, 20);
      spriteDrawer.drawImage(surfaceImages[0], 176, 0, 0, 20);
      spriteDrawer.drawImage(surfaceImages[0], 0, 220, 0, 20);
      spriteDrawer.drawImage(surfaceImages[0], 176, 220, 0, 20);
      drawHitEffect(progress % 4, 120, 160);
    } else if(progress < 30) {
      spriteDrawer.drawImage(surfaceImages[0], 0, 0, 0, 20);
      spriteDrawer.drawImage(surfaceImages[0], 176, 0, 0, 20);
      spriteDrawer.drawImage(surfaceImages[0], 0, 220, 0, 20);
      spriteDrawer.drawImage(surfaceImages[0], 176, 220, 0, 20);
      for(int i = 0;i < 5;i++) {
        drawHitEffect((i + progress) % 4, 120 + (progress - 8) * radiusStep * GameUtil.cos(i * 72 - 20 * progress) / 256, 160 + (progress - 8) * radiusStep * GameUtil.sin(i * 72 - 20 * progress) / 256);
      }
    } else if(progress == 30) {
      fillScreen(0xffffff);
      chainOffset = 0;
    } else if(progress < 240) {
      updateSparkles(0, 0, 240, 320, 0, 20);
      if (progress < 40) {
        drawSlideBackground(30);
      } else if (progress < 70) {
        drawSlideBackground(progress + 1);
        graphics.setColor(0xfffb99);
        if(progress < 44) {
          graphics.drawString(FightData.INTRO_LINES[0][0], -120 + (progress - 40) * 30, 106, 20);
          graphics.drawString(FightData.INTRO_LINES[0][1], -120 + (progress - 40) * 30, 160, 20);
        } else {
          graphics.drawString(FightData.INTRO_LINES[0][0], 0, 106, 20);
          graphics.drawString(FightData.INTRO_LINES[0][1], 0, 160, 20);
        }
      } else if (progress < 80) {
        drawSlideBackground(70);
      } else if (progress < 110) {
        drawSlideBackground(progress + 1);
        graphics.setColor(0xfffb99);
        if(progress < 84) {
          graphics.drawString(FightData.INTRO_LINES[1][0], 360 - (progress - 80) * 30, 106, 24);
          graphics.drawString(FightData.INTRO_LINES[1][1], 360 - (progress - 80) * 30, 160, 24);
        } else {
          graphics.drawString(FightData.INTRO_LINES[1][0], 240, 106, 24);
          graphics.drawString(FightData.INTRO_LINES[1][1], 240, 160, 24);
        }
      } else if (progress < 120) {
        drawSlideBackground(110);
      } else if (progress < 150) {
        drawSlideBackground(progress + 1);
        graphics.setColor(0xfffb99);
        if (progress < 124) {
          graphics.drawString(FightData.INTRO_LINES[2][0], -120 + (progress - 120) * 30, 106, 20);
          graphics.drawString(FightData.INTRO_LINES[2][1], -120+(progress-120)*30,160,20);
        } else {
          graphics.drawString(FightData.INTRO_LINES[2][0], 0, 106, 20);
          graphics.drawString(FightData.INTRO_LINES[2][1], 0, 160, 20);
        }
      } else if(progress < 160) {
        drawSlideBackground(150);
      } else if(progress < 190) {
        drawSlideBackground(progress + 1);
        graphics.setColor(0xfffb99);
        if (progress < 164) {
          graphics.drawString(FightData.INTRO_LINES[3][0], 360 - (progress - 160) * 30, 106, 24);
          graphics.drawString(FightData.INTRO_LINES[3][1], 360 - (progress - 160) * 30, 160, 24);
        } else {
          graphics.drawString(FightData.INTRO_LINES[3][0], 240, 106, 24);
          graphics.drawString(FightData.INTRO_LINES[3][1], 240, 160, 24);
        }
      } else if (progress < 200) {
        drawSlideBackground(190);
      } else if (progress < 230) {
        drawSlideBackground(progress + 1);
        graphics.setColor(0xfffb99);
        if (progress < 204) {
          graphics.drawString(FightData.INTRO_LINES[4][0], -120 + (progress - 200) * 30, 106, 20);
          graphics.drawString(FightData.INTRO_LINES[4][1], -120 + (progress - 200) * 30, 160, 20);
        } else {
          graphics.drawString(FightData.INTRO_LINES[4][0], 0, 106, 20);
          graphics.drawString(FightData.INTRO_LINES[4][1], 0, 160, 20);
        }
      } else {
        drawSlideBackground(230);
      }
    }
    // From progress 31 on, black bars cover the top and bottom 50 px of the screen.
    graphics.setColor(0);
    if (progress > 30) {
      graphics.fillRect(0, 0, 240, 50);
      graphics.fillRect(0, 50+220, 240, 50);
    }
  }

  void drawSlideBackground(int start) {
    if(guardKey7 != Bootstrap.guardValues[7]) {
      return;
    }
    // Each call adds (progress - start + 1) * 4. Passing progress + 1 adds 0 and holds the layout
    // still; the caption phases do this. Passing a fixed start speeds the scroll up: with start 30,
    // progress 31 adds 8 and progress 39 adds 40.
    chainOffset += (progress - start + 1) * 4;
    for(int i = 0;i < FightData.INTRO_LAYOUT.length;i++) {
      spriteDrawer.drawLayoutImage(menuImages[FightData.INTRO_LAYOUT[i][0]], FightData.INTRO_LAYOUT[i][2]+32, FightData.INTRO_LAYOUT[i][3]+chainOffset+50, FightData.INTRO_LAYOUT[i][1], 20);
    }
  }
  
  public void drawScrollBackground(int offsetY) {
    if (guardKey7 != Bootstrap.guardValues[7]) {
      return;
    }
    // Fills everything from offsetY + 80 down, using the sizes held by screenBuffer.
    graphics.setColor(0x1b2c);
    graphics.fillRect(0, offsetY+80, screenBuffer.screenWidth, screenBuffer.screenHeight);
    // scrollOffset takes 59 values, 0..58, and the six tiles are 59 px apart, so the strip repeats
    // without a jump.
    if (scrollOffset < (20 + 38)) {
      scrollOffset ++;
    } else {
      scrollOffset = 0;
    }
    for (int i = 0; i < 6; i++) {
      spriteDrawer.drawImage(menuImages[7], -scrollOffset + i*59, offsetY, 0, 20);
    }
    // Particles appear only when offsetY is 0. That is the main menu, and drawTransition also
    // reaches 0 at progress 9.
    if (offsetY == 0) {
      random.drawParticles(graphics, 120, 20+60,-20-60,20+60,-1,1,12,50,240,320,50,20);
    }
    for(int i = 0;i < FightData.TITLE_LAYOUT.length;i++) {
      spriteDrawer.drawLayoutImage(menuImages[FightData.TITLE_LAYOUT[i][0]], FightData.TITLE_LAYOUT[i][2]+32, FightData.TITLE_LAYOUT[i][3]+offsetY+50, FightData.TITLE_LAYOUT[i][1], 20);
    }
  }

  public void drawTransition() {
    if(guardKey6 != Bootstrap.guardValues[6]) {
      return;
    }
    if(progress < 10) {
      updateSparkles(0, 0, 240, 320, 0, 20);
      // offsetY is 220 - (progress + 1) * 22, falling 22 px per paint from 198 at progress 0 to 0
      // at progress 9. From progress 10 on the screen is plain white.
      drawScrollBackground(220 - (progress + 1) * 22);
    } else {
      fillScreen(0xffffff);
    }
  }

  public void drawCharacterSelect() {
    if(guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }

    drawAnimatedBackground();
    drawHudIcons();

    for(int fighterId = 0;fighterId < FightData.SELECT_POSITIONS.length;fighterId++) {
      spriteDrawer.drawImage(surfaceImages[2], FightData.SELECT_POSITIONS[fighterId][0], FightData.SELECT_POSITIONS[fighterId][1]-20, 0, 20);
      // Cursor frames: A's frame always shows. B's frame and A's chosen marker only show once A
      // has finished picking (p1Selecting false).
      if(state.p1Select == fighterId) {
        spriteDrawer.drawImage(surfaceImages[3], FightData.SELECT_POSITIONS[fighterId][0] - 6, FightData.SELECT_POSITIONS[fighterId][1] - 6 - 20, 0, 20);
      }
      if(!state.p1Selecting) {
        if(fighterId == state.p1Select) {
          spriteDrawer.drawImage(surfaceImages[1], FightData.SELECT_POSITIONS[fighterId][0], FightData.SELECT_POSITIONS[fighterId][1]-20, 0, 20);
        }
        if(state.p2Select == fighterId) {
          spriteDrawer.drawImage(surfaceImages[4], FightData.SELECT_POSITIONS[fighterId][0] - 6, FightData.SELECT_POSITIONS[fighterId][1] - 6 - 20, 0, 20);
        }
      }
      if(!state.isUnlocked(fighterId)) {
        spriteDrawer.drawImage(surfaceImages[9], FightData.SELECT_POSITIONS[fighterId][0] + 2, FightData.SELECT_POSITIONS[fighterId][1] + 1 - 20, 0, 20);
      } else if((state.p1AltColor && fighterId == state.p1Select && fighterId != state.p2Select) || (state.p2AltColor && fighterId == state.p2Select) || ((((!state.p1AltColor && (fighterId == state.p1Select)) && (fighterId == state.p2Select)) && (!state.p1Selecting)))) {
        spriteDrawer.drawImage(headImages[fighterId+5], FightData.SELECT_POSITIONS[fighterId][0] + 1, FightData.SELECT_POSITIONS[fighterId][1] + 1-20, 0, 20);
      } else {
        spriteDrawer.drawImage(headImages[fighterId], FightData.SELECT_POSITIONS[fighterId][0] + 1, FightData.SELECT_POSITIONS[fighterId][1] + 1-20, 0, 20);
      }
    }
    int clipHeight = 115;
    int clipWidth = 200;
    int rows = 0;
    graphics.setClip(20,20+160,clipWidth,clipHeight);
    if(state.p1Selecting) {
      // The shift binds tighter than &, so this tests bit p1Select of unlockedFighters; a clear bit
      // means the fighter is still locked.
      if((state.unlockedFighters & 1 << state.p1Select) == 0) {
        rows = drawWrappedText("Заработайте ключи,чтобы открыть персонажа.", 20, 20 + 160 + clipHeight - state.selectAnim, clipWidth, 0xfffb99);
      } else {
        rows = drawWrappedText(FightData.FIGHTER_BIOS[state.p1Select], 20, 20+160+clipHeight-state.selectAnim, clipWidth, 0xfffb99);
      }
    } else {
      if((state.unlockedFighters & 1 << state.p2Select) == 0) {
        rows = drawWrappedText("Заработайте ключи,чтобы открыть персонажа.", 20, 20 + 160 + clipHeight - state.selectAnim, clipWidth, 0xfffb99);
      }
      else {
        rows = drawWrappedText(FightData.FIGHTER_BIOS[state.p2Select], 20, 20+160+clipHeight-state.selectAnim, clipWidth, 0xfffb99);
      }
    }
    // This draw also writes state. The bio rises 2 px per paint and restarts once it has passed
    // the 115 px box. For example, a bio that returns 2 restarts at (2 + 1) * 16 + 115 = 163.
    if(state.selectAnim < (rows + 1) * 16 + clipHeight) {
      state.selectAnim += 2;
    } else {
      state.selectAnim = 0;
    }
    graphics.setClip(0, 0, 240, 320);
    // While a bonus is on offer and tokens is non-zero, the prompt and its two buttons
    // replace the soft key icons.
    if(!state.showCoinsPrompt || state.tokens == 0) {
        drawLeftSoftKeyIcon();
        drawRightSoftKeyIcon();
    } else {
      drawBonusPrompt();
      drawBottomButton("Беру!");
      drawRightButton("Нах!");
    }
  }
  
  void drawAnimatedBackground() {
    if  (guardKey3 != Bootstrap.guardValues[3]) {
      return;
    }
    // tileOffset steps 4 px from 0 to 172 and then restarts. Three copies 176 px apart in two
    // rows, at y 0 and y 208, cover the screen at every offset.
    if (tileOffset < 171) {
      tileOffset += 4;
    } else {
      tileOffset = 0;
    }
    spriteDrawer.drawImage(surfaceImages[0], tileOffset, 0+208, 0, 20);
    spriteDrawer.drawImage(surfaceImages[0], tileOffset-176, 0+208, 0, 20);
    spriteDrawer.drawImage(surfaceImages[0], tileOffset+176, 0+208, 0, 20);
    spriteDrawer.drawImage(surfaceImages[0], tileOffset, 0, 0, 20);
    spriteDrawer.drawImage(surfaceImages[0], tileOffset-176, 0, 0, 20);
    spriteDrawer.drawImage(surfaceImages[0], tileOffset+176, 0, 0, 20);
  }

  void drawHudIcons() {
    if (guardKey2 != Bootstrap.guardValues[2]) {
      return;
    }
    for (int i = 0; i < FightData.FRAME_LAYOUT.length; i++) {
      // FRAME_LAYOUT column 0 picks surface image 5 + n. The whole image is drawn with columns 1
      // to 3 as the last three arguments, and 100 is added to the last one.
      spriteDrawer.drawRegion(surfaceImages[FightData.FRAME_LAYOUT[i][0] + 5], 0, 0, surfaceImages[FightData.FRAME_LAYOUT[i][0] + 5].getWidth(),surfaceImages[FightData.FRAME_LAYOUT[i][0] + 5].getHeight(), FightData.FRAME_LAYOUT[i][1], FightData.FRAME_LAYOUT[i][2], FightData.FRAME_LAYOUT[i][3] + 100);
    }
  }

  void drawLeftSoftKeyIcon() {
    if (guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    spriteDrawer.drawImage(surfaceImages[11], 0, 320, 0, 36); //Left bottom
  }

  void drawRightSoftKeyIcon() {
    if (guardKey7 != Bootstrap.guardValues[7]) {
      return;
    }
    spriteDrawer.drawImage(surfaceImages[12], 240, 320, 0, 40); //Right bottom
  }

  void drawBottomButton(String label) {
    if (guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    graphics.setColor(0);
    // A 32x18 black patch in the bottom-left corner sits behind the label, which is anchored
    // BOTTOM | LEFT at (0, 320).
    graphics.fillRect(0,320-16,32,18);
    graphics.setColor(0xfffb99);
    graphics.drawString(label, 0,320,36);
  }

  void drawRightButton(String label) {
    if (guardKey6 != Bootstrap.guardValues[6]) {
      return;
    }
    graphics.setColor(0);
    // The label is anchored BOTTOM | LEFT at x 208, so it runs rightward from there over a 32x16
    // black patch.
    graphics.fillRect(240-16-16,320-16,32,16);
    graphics.setColor(0xfffb99);
    graphics.drawString(label, 240-16-16,320,36);
  }

  void drawVersusScreen() {
    if (guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    int step;
    updateSparkles(0, 100, 240, 120, 1, 20);
    step = state.stateTimer;
    // For stateTimer 0..6 the heads slide 28 px per paint, and stateTimer 0 resets them first.
    // After seven paints leftSlide is 196 and rightSlide is 44, so A's head crosses from right to
    // left and B's from left to right. From 7 on the versus image shows.
    if(step < 7) {
      if(step <= 0) {
        leftSlide = 0;
        rightSlide = 240;
      }
      leftSlide += 28;
      rightSlide -= 28;
    } else {
      spriteDrawer.drawImage(versusImage, 120, 160, 0, 3);
    }
    if (playerA.altColor) {
      spriteDrawer.drawImage(headImages[playerA.fighterId+5], rightSlide, 135, 0, 3);
    } else {
      spriteDrawer.drawImage(headImages[playerA.fighterId], rightSlide, 135, 0, 3);
    }
    if (playerB.altColor) {
      spriteDrawer.drawImage(headImages[playerB.fighterId+5], leftSlide, 185, 2, 3);
    } else {
      spriteDrawer.drawImage(headImages[playerB.fighterId], leftSlide, 185, 2, 3);
    }
    // scrollPhase runs 0..30 in steps of 2. The upper chain row moves left and the lower row moves
    // right, both with copies 30 px apart.
    if(scrollPhase < 29) {
      scrollPhase += 2;
    } else {
      scrollPhase = 0;
    }
    for(int i = 0;i < 10;i++) {
      spriteDrawer.drawImage(chainImages[0], -scrollPhase + i * 30, 100, 5, 20);
      spriteDrawer.drawImage(chainImages[0], -30 + scrollPhase + i * 30, 220, 5, 20);
    }
    drawTicker();
    drawHudIcons();
    // At stateTimer 7 a white flash covers everything drawn in this paint.
    if(step == 7) {
      fillScreen(0xffffff);
    }
  }

  void drawTicker() {
    if (guardKey5 != Bootstrap.guardValues[5]) {
      return;
    }
    graphics.setColor(0xfffb99);
    if(progress == 0) {
      tipIndex = GameUtil.nextRandomBelow(FightData.TIPS.length);
    }
    // x starts at 240 and falls by (240 + text width) / 30 per progress step, so by step 30 the
    // tip has about left the screen. At progress 0 a new random tip is chosen.
    graphics.drawString(FightData.TIPS[tipIndex], 240-(240 + font.stringWidth(FightData.TIPS[tipIndex])) / 30 * progress , 270, 0);
  }

  void drawFightRound() {
    if (guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    int count;
    int hitX;
    int rightX;
    int topY;

    // The background is chosen in order: rush screen, a white flash after a clash (cleared here,
    // so it lasts one paint), the thrown colour, and in phase 3 a red and white flash once either
    // fighter's health is 0. Otherwise the stage is drawn, and phase 3 with both fighters alive
    // leaves black.
    if(state.showRush) {
      drawRushScreen();
    } else if(state.clashEnded) {
      fillScreen(0xffffff);
      state.clashEnded = false;
    } else if(state.thrown) {
      fillScreen(0x54254b);
    } else if (state.roundPhase == 3) {
      if ((playerA.health <= 0) || (playerB.health <= 0)) {
        if (frameCounter % 4 < 2) {
          graphics.setColor(0xffffff);
        } else {
          graphics.setColor(0xff0000);
        }
        graphics.fillRect(0, 0, 240, 320);
      }
    } else {
      drawStageBackground();
    }
    // A zero sinceSpecial on either fighter covers the background with a flat colour.
    if ((playerA.sinceSpecial == 0) || (playerB.sinceSpecial == 0)) {
      fillScreen(0xB3C8EC);
    }
    drawShadow(playerA);
    drawShadow(playerB);
    // With playerA.drawnBehind set, playerA is drawn first, so playerB ends up over it.
    if (playerA.drawnBehind)  {
      playerA.drawAnimation(screenBuffer);
      playerB.drawAnimation(screenBuffer);
    } else {
      playerB.drawAnimation(screenBuffer);
      playerA.drawAnimation(screenBuffer);
    }
    // blackout covers the fighters but comes before the projectiles, so the projectiles stay
    // visible over it.
    if(state.blackout) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
    }
    playerA.drawProjectile(screenBuffer);
    playerB.drawProjectile(screenBuffer);
    // The clash spark sits halfway between the two fighters in world x, converted to screen x. It
    // alternates each paint between a single image and a three-piece burst.
    if(state.clashing) {
      int midX = (playerA.originX + playerB.originX) / 2;
      if (frameCounter % 2 == 0) {
        screenBuffer.drawImage(fightSurfaceImages[12], screenBuffer.toScreenX(midX), 115, 0, 33);
      } else {
        screenBuffer.drawImage(fightSurfaceImages[13], screenBuffer.toScreenX(midX), 115, 0, 33);
        screenBuffer.drawImage(fightSurfaceImages[14], screenBuffer.toScreenX(midX) - 16, 117, 0, 33);
        screenBuffer.drawImage(fightSurfaceImages[14], screenBuffer.toScreenX(midX) + 16, 117, 2, 33);
      }
    }
    
    drawFightEffects();
    // During a rush each projectile plays its frames once. animIndex rises every paint, and
    // indexes past the end are skipped until drawRushScreen sets it back to 0.
    if(state.showRush) {
      if(projectileA.animIndex < projectileA.animData.length) {
        projectileA.drawAnimation(screenBuffer);
      }
      projectileA.animIndex++;
      if(projectileB.animIndex < projectileB.animData.length) {
        projectileB.drawAnimation(screenBuffer);
      }
      projectileB.animIndex++;
    }
    
    // On map 3 a row of seven tiles is drawn after the fighters, so it covers them. This happens
    // only when no rush, flash, blackout, throw or phase 3 is showing.
    if (!state.showRush && !state.clashEnded && !state.blackout && !state.thrown && (state.roundPhase != 3)) {
      if (mapIndex == 3) {
        int[][] tiles = {{75, 3},{111,40-1},{147,75},{183,111},{219,147},{255,183},{39,-33}};
        for (count=0;count<tiles.length;count++) {
          spriteDrawer.drawMapImage(mapImages[3], tiles[count][0],tiles[count][1], 0);
        }
      }
    }
    int timer = state.phaseTimer;
    // Phase 1 is the round intro. Word images 3 and then 2 drop in, words 0 and 1 slide down and
    // hold until timer 17, a pale flash shows at timer 18, and then the two words move apart
    // diagonally 4 px per paint.
    switch (state.roundPhase) {
      case 1: 
        if(timer < 5) {
          spriteDrawer.drawImage(wordImages[3], 120, 168+2*timer, 0, 33);
        } else if(timer < 10) {
          spriteDrawer.drawImage(wordImages[2], 122, 162+2*(timer-5), 0, 33);
        } else if(timer < 15) {
          spriteDrawer.drawImage(wordImages[0], 107, 113+2*(timer-10), 0, 20);
          spriteDrawer.drawImage(wordImages[1], 109, 131+2*(timer-10), 0, 20);
        } else if(timer < 18) {
          spriteDrawer.drawImage(wordImages[0], 107, 123, 0, 20);
          spriteDrawer.drawImage(wordImages[1], 109, 141, 0, 20);
        } else {
          if (timer == 18) {
            graphics.setColor(0xEDF7FF);
            graphics.fillRect(0, 0, 240, 320);
          }
          spriteDrawer.drawImage(wordImages[0], 107-(timer-17)*4-7, 107+(timer-17)*4+10+6+5, 0, 20);
          spriteDrawer.drawImage(wordImages[1], 109+(timer-17)*4+7, 125-(timer-17)*4+10+6-5, 0, 20);
        }
        break;
        case 2:
          // In mode 4 a hint scrolls across during phase 2, using drawScrollingText's shared step
          // counter.
          if (state.mode == 4) {
            drawScrollingText("0-меню настроек", 150, 4, 0, 0x0 + 50, 0xffffff, 0xff, 240);
          }
          break;
        case 4:
          // The two result words slide in from 100 px either side over four paints. At timer 4
          // they flash white, crossed 6 px past the centre, and after that they settle 4 px from
          // the centre.
          if(timer < 4) {
            spriteDrawer.drawImage(wordImages[FightData.RESULT_WORDS[state.resultType][0]], 120-(4-timer)*25, 155, 0, 10);
            spriteDrawer.drawImage(wordImages[FightData.RESULT_WORDS[state.resultType][1]], 120+(4-timer)*25, 165, 0, 6);
          } else if(timer == 4) {
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, 240, 320);
            spriteDrawer.drawImage(wordImages[FightData.RESULT_WORDS[state.resultType][0]], 126, 155, 0, 10);
            spriteDrawer.drawImage(wordImages[FightData.RESULT_WORDS[state.resultType][1]], 114, 165, 0, 6);
          } else {
            spriteDrawer.drawImage(wordImages[FightData.RESULT_WORDS[state.resultType][0]], 124, 155, 0, 10);
            spriteDrawer.drawImage(wordImages[FightData.RESULT_WORDS[state.resultType][1]], 116, 165, 0, 6);
          }
          break;
        case 5: 
          // state.mode picks the score page: 0 and 1 show the bonus breakdown, 2 the win count, 3
          // the round and total times. Other types show nothing.
          switch(state.mode) {
            case 0: 
            case 1: 
              screenBuffer.drawString("Награда за жизнь", 20, 20, 20, 0xfffb99, 0);
              drawNumber(state.healthBonus, 140, 109, 20);
              screenBuffer.drawString("Награда за время", 20, 50, 20, 0xfffb99, 0);
              drawNumber(state.timeBonus, 140, 139, 20);
              // The combo is drawn with 1 to 3 digits, 18 px per digit. hitX is the x just past the
              // last digit, where the hit image goes.
              if(state.maxCombo < 10) {
                drawHitDigit(state.maxCombo, 20, 132 + 20);
                hitX = 20 + 10 + 8;
              } else if(state.maxCombo < 100) {
                drawHitDigit(state.maxCombo / 10, 20, 132 + 20);
                drawHitDigit(state.maxCombo % 10, 20 + 10 + 8, 132 + 20);
                hitX = 20 + 20 + 16;
              } else {
                drawHitDigit(state.maxCombo / 100, 20, 132 + 20);
                drawHitDigit(state.maxCombo % 100 / 10, 20 + 10 + 8, 132 + 20);
                drawHitDigit(state.maxCombo % 10, 20 + 20 + 16, 132 + 20);
                hitX = 20 + 30 + 24;
              }
              screenBuffer.drawImage(hitImages[11], hitX + 2, 78, 0, 20);
              drawNumber(state.comboBonus, 140, 169, 20);
              screenBuffer.drawString("Активость", 20, 110, 20, 0xfffb99, 0);
              drawNumber(state.perfectBonus, 140, 199, 20);
              screenBuffer.drawString("Эта оценка", 20, 140, 20, 0xfffb99, 0);
              drawNumber(state.roundScore, 140, 229, 20);
              screenBuffer.drawString("Всего", 20, 170, 20, 0xfffb99, 0);
              drawNumber(state.score, 140, 259, 20);
              break;
            case 2: 
              rightX = 200;
              topY = 20;
              count = state.endlessWins;
              // Endless wins use 20 px digit images, right-aligned to end at rightX. Word image 6
              // follows at rightX, 10 px higher.
              if(count < 10) {
                screenBuffer.drawImage(numberImages[count], rightX - 20, topY, 0, 20);
              } else if(count < 100) {
                screenBuffer.drawImage(numberImages[count / 10], rightX - 40, topY, 0, 20);
                screenBuffer.drawImage(numberImages[count % 10], rightX - 20, topY, 0, 20);
              } else {
                screenBuffer.drawImage(numberImages[count / 100], rightX - 60, topY, 0, 20);
                screenBuffer.drawImage(numberImages[count % 100 / 10], rightX - 40, topY, 0, 20);
                screenBuffer.drawImage(numberImages[count % 10], rightX - 20, topY, 0, 20);
              }
              screenBuffer.drawImage(wordImages[6], rightX, topY - 10, 0, 20);
              break;
            case 3: 
              screenBuffer.drawString("На этот раз", 20, 80, 20, 0xfffb99, 0);
              drawTime(state.elapsedTime, 150, 168);
              screenBuffer.drawString("Общее время", 20, 120, 20, 0xfffb99, 0);
              drawTime(state.totalTime, 150, 208);
              break;
          }
          break;
    
      case 7: 
        // Icons drawn with mode 1 stay still while the others bob. Steps 12 to 29 show only the
        // two labels below, and step 30 shows a separate message.
        switch(state.tutorialStep) {
          case 0: 
            drawFightIcon(4, 120, 20 + 40, 0);
            break;
          case 1: 
            drawFightIcon(6, 120, 20 + 40, 0);
            break;
          case 2: 
            drawFightIcon(4, 100, 20 + 40, 0);
            drawFightIcon(10, 120, 20 + 39, 1);
            drawFightIcon(4, 140, 20 + 40, 0);
            break;
          case 3: 
            drawFightIcon(6, 100, 20 + 40, 0);
            drawFightIcon(10, 120, 20 + 39, 1);
            drawFightIcon(6, 140, 20 + 40, 0);
            break;
          case 4: 
            drawFightIcon(1, 90, 20 + 40, 0);
            screenBuffer.drawString(",", 105, 20 + 40, Graphics.HCENTER | Graphics.BOTTOM, 0xfffb99, 0);
            drawFightIcon(2, 120, 20 + 40, 0);
            screenBuffer.drawString(",", 135, 20 + 40, Graphics.HCENTER | Graphics.BOTTOM, 0xfffb99, 0);
            drawFightIcon(3, 150, 20 + 40, 0);
            break;
          case 5: 
            drawFightIcon(5, 120, 20 + 40, 0);
            break;
          case 6: 
            screenBuffer.drawString("Он движется!Бей его!", 120, 30+10, Graphics.HCENTER | Graphics.BOTTOM, 0xfffb99, 0);
            drawFightIcon(5, 80, 20 + 40, 0);
            drawFightIcon(10, 100, 20 + 39, 1);
            drawFightIcon(5, 120, 20 + 40, 0);
            drawFightIcon(10, 140, 20 + 39, 1);
            drawFightIcon(5, 160, 20 + 40, 0);
            
            break;
          case 7: 
            drawFightIcon(7, 120, 20 + 40, 0);
            break;
          case 8: 
            drawFightIcon(8, 120, 20 + 40, 0);
            break;
          case 9: 
            drawFightIcon(9, 120, 20 + 40, 0);
            break;
          case 10: 
            drawFightIcon(5, 120, 20 + 40, 0);
            break;
          case 11: 
            screenBuffer.drawString("Бей его,пока его", 120, 50, 17, 0xfffb99, 0);
            screenBuffer.drawString("блок не сломится.", 120, 70, 17, 0xfffb99, 0);
            break;
          case 30: 
            screenBuffer.drawString("ПРАВИЛЬНО!", 120, 50, 17, 0xfffb99, 0);
        }
        screenBuffer.drawString("Следующий", 0, 200, Graphics.LEFT | Graphics.BOTTOM, 0xfffb99, 0);
        screenBuffer.drawString("Нах!", 240, 200, Graphics.RIGHT | Graphics.BOTTOM, 0xfffb99, 0);
    }
    // While comboCount is above 1, its value is drawn as a counter. comboTimer rises every frame
    // after that, and drawComboCounter only toggles comboBlink while comboTimer is still 0.
    if(playerA.comboCount > 1) {
      drawComboCounter(playerA, 0);
      playerA.comboTimer++;
    }
    if (playerB.comboCount > 1) {
      drawComboCounter(playerB, 1);
      playerB.comboTimer++;
    }
    // In mode 5 a notice blinks every two paints near the top.
    if (state.mode == 5) {
      if (frameCounter % 4 < 2) {
        screenBuffer.drawString("Демонстрация.0-убрать.", 120, 60, Graphics.HCENTER | Graphics.BOTTOM, 0xffffff, 0xff);
      }
    }
    drawHud();
  }

  void fillScreen(int color) {
    if (guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    graphics.setColor(color);
    graphics.fillRect(0, 0, 240, 320);
  }

  void drawRushScreen() {
    if (guardKey1 != Bootstrap.guardValues[1]) {
      return;
    }
    // The first rush frame sets everything up. Each projectile starts at its fighter's origin,
    // shifted by effectX toward the side the fighter faces, and its animation restarts.
    // hasEffect is cleared so this runs once per charge. Ten background streaks get random
    // places.
    if(state.rushFrame == 0) {
      if(playerA.hasEffect) {
        projectileA.originX = playerA.facingRight ? (playerA.originX + playerA.effectX) : (playerA.originX - playerA.effectX);
        projectileA.originY = playerA.originY - playerA.effectY;
        projectileA.animIndex = 0;
        playerA.hasEffect = false;
      }
      if (playerB.hasEffect) {
        projectileB.originX = playerB.facingRight ? (playerB.originX + playerB.effectX) : (playerB.originX - playerB.effectX);
        projectileB.originY = playerB.originY - playerB.effectY;
        projectileB.animIndex = 0;
        playerB.hasEffect = false;
      }
      rushX = -270;
      rushY = 135;
      for (int i = 0; i < rushPositions.length; i++) {
        rushPositions[i][0] = GameUtil.nextRandomBelow(2);
        rushPositions[i][1] = GameUtil.nextRandomBelow(240);
        rushPositions[i][2] = GameUtil.nextRandomBelow(300);
      }
    }
    // Dark red fill, then ten streaks that each move 10 px left per paint. They only get new
    // positions on rush frame 0, so they drift off the left edge until then.
    screenBuffer.setColor(0x4f0000);
    screenBuffer.fillRect(0, 0, 240, 320);
    for (int i = 0; i < rushPositions.length; i++) {
      screenBuffer.drawImage(chargeImages[rushPositions[i][0] + 2], rushPositions[i][1], rushPositions[i][2], 0, 20);
      rushPositions[i][1] -= 10;
    }
    // For frames 0 to 2 the band slides in 90 px per paint, so rushX goes -180, -90, 0. After that
    // it stays put while the clip closes 8 px from the top and bottom each frame: frame 4 clips to
    // y 143..177 and frame 6 to 2 px.
    if(state.rushFrame < 3) {
      rushX += 90;
      screenBuffer.setClip(0, 0, screenBuffer.screenWidth, screenBuffer.screenHeight);
    } else {
      screenBuffer.setClip(0, ((rushY + (state.rushFrame - 3)*8)), screenBuffer.screenWidth, 50 - (state.rushFrame - 3)*8*2);
    }
    screenBuffer.drawImage(chargeImages[1], rushX, rushY, 0, 20);
    screenBuffer.drawImage(chargeImages[1], rushX, rushY + 25, 1, 20);
    screenBuffer.drawImage(chargeImages[1], 91 + rushX, rushY, 0, 20);
    screenBuffer.drawImage(chargeImages[1], 91 + rushX, rushY + 25, 1, 20);
    screenBuffer.drawImage(chargeImages[1], 182 + rushX, rushY, 0, 20);
    screenBuffer.drawImage(chargeImages[1], 182 + rushX, rushY + 25, 1, 20);
    graphics.setClip(0, 0, 240, 320);
  }
  
  void drawShadow(Fighter fighter) {
    if(guardKey7 != Bootstrap.guardValues[7]) {
      return;
    }
    graphics.setColor(0);
    // Half width = half the hurt box width minus height / 6, plus 5. A 40 px hurt box at
    // height 12 gives 20 - 2 + 5 = 23, so the shadow is 46 px wide. It is drawn at world y 192.
    int halfWidth = Math.abs(fighter.hurtRight - fighter.hurtLeft) / 2 - fighter.height / 6 + 5;
    graphics.fillArc(screenBuffer.toScreenX(fighter.originX - halfWidth), screenBuffer.toScreenY(192), halfWidth * 2, 6, 0, 360);
  }

  void drawStageBackground() {
    if(guardKey5 != Bootstrap.guardValues[5]) {
      return;
    }
    // Each layer sets cameraX to savedCameraX * LAYER_SPEEDS / 12 before drawing, so speed 12
    // moves with the camera and 6 moves at half its speed. The saved value is restored at the end.
    int savedCameraX = screenBuffer.cameraX;
    graphics.setColor(FightData.SKY_COLORS[mapIndex]);
    graphics.fillRect(-screenBuffer.cameraX, screenBuffer.viewTop, screenBuffer.viewWidth, 195);
    for (int layer = 0; layer < FightData.MAP_LAYERS[mapIndex].length; layer++) {
      screenBuffer.cameraX = FightData.LAYER_SPEEDS[mapIndex][layer] * savedCameraX / 12;
      // MAP_LAYERS column 0 sets the layer kind. 0 draws every tile listed in MAP_TILES. 1 repeats
      // one image in a grid with column 2 rows and column 3 columns, starting at the first tile's
      // place. 2 shows one frame per paint chosen by frameCounter, and a negative image index
      // gives a blank frame.
      switch (FightData.MAP_LAYERS[mapIndex][layer][0]) {
        case 0: 
          for(int tile = 0; tile < FightData.MAP_TILES[mapIndex][layer].length; tile++) {
            spriteDrawer.drawMapImage(mapImages[FightData.MAP_LAYERS[mapIndex][layer][1]], FightData.MAP_TILES[mapIndex][layer][tile][0], FightData.MAP_TILES[mapIndex][layer][tile][1], FightData.MAP_TILES[mapIndex][layer][tile][2]);
          }
          break;
        case 1: 
          for (int row = 0; row < FightData.MAP_LAYERS[mapIndex][layer][2]; row++) {
            for (int column = 0; column < FightData.MAP_LAYERS[mapIndex][layer][3]; column++) {
              spriteDrawer.drawMapImage(mapImages[FightData.MAP_LAYERS[mapIndex][layer][1]], FightData.MAP_TILES[mapIndex][layer][0][0] + column * mapImages[FightData.MAP_LAYERS[mapIndex][layer][1]].getWidth(), FightData.MAP_TILES[mapIndex][layer][0][1] + row * mapImages[FightData.MAP_LAYERS[mapIndex][layer][1]].getHeight(), FightData.MAP_TILES[mapIndex][layer][0][2]);
            }
          }
          break;
        case 2: 
          int frame = frameCounter % FightData.MAP_TILES[mapIndex][layer].length;
          if (FightData.MAP_TILES[mapIndex][layer][frame][0] > -1) {
            spriteDrawer.drawMapImage(mapImages[FightData.MAP_TILES[mapIndex][layer][frame][0]], FightData.MAP_TILES[mapIndex][layer][frame][1], FightData.MAP_TILES[mapIndex][layer][frame][2], FightData.MAP_TILES[mapIndex][layer][frame][4]);
          }
          break;
      }
    }
    // Map 1 flashes at one of five places 60 px apart, at layer speed 3/12. Four paints alternate
    // images 13 and 14, then nothing is drawn until burstStep reaches burstLimit, when a new limit
    // between 8 and 16 and a new place are chosen.
    if (mapIndex == 1) {
      if(burstStep >= burstLimit) {
        burstLimit = GameUtil.randomBetween(8, 16);
        burstPosition = GameUtil.nextRandomBelow(5);
        burstStep = 0;
      } else {
        screenBuffer.cameraX = 3 * savedCameraX / 12;
        if(burstStep == 0) {
          spriteDrawer.drawMapImage(mapImages[13], -5 + 60 * burstPosition, 61, 0);
        } else if(burstStep == 1) {
          spriteDrawer.drawMapImage(mapImages[14], -3 + 60 * burstPosition, 61 + 1, 0);
        } else if(burstStep == 2) {
          spriteDrawer.drawMapImage(mapImages[13], -5 + 60 * burstPosition, 61, 0); 
        } else if (burstStep == 3) {
          spriteDrawer.drawMapImage(mapImages[14], -3 + 60 * burstPosition, 61 + 1, 0);
        }
        burstStep++;
      }
    }
    screenBuffer.cameraX = savedCameraX;
  }

  void drawHud() {
    if  (guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    int healthWidth = 80 + 4;
    int healthHeight = 8;
    int healthLeftX = 3;
    int healthRightX = 237;
    int healthY = 67 - 60;
    int powerWidth = 57;
    int powerHeight = 4;
    int powerLeftX = 35;
    int powerRightX = 205;
    int powerY = 308;

    int powerA;
    int powerB;
    // Power counts in bars of 80. The gauge shows power % 80, and the icon or digit shows power /
    // 80. Exactly 400 shows a full gauge. For example, power 170 fills 10 of 80, which is 7 of 57
    // px, with 2 stocked.
    if (playerA.power == 400) {
      powerA = 80;
    } else {
      powerA = playerA.power % 80;
    }
    if (playerB.power == 400) {
      powerB = 80;
    } else {
      powerB = playerB.power % 80;
    }
    
    spriteDrawer.drawImage(fightSurfaceImages[0], 0, 0, 2, 20);
    spriteDrawer.drawImage(fightSurfaceImages[0], fightSurfaceImages[0].getWidth(), 0, 0, 20);
    graphics.setColor(0xfffc00);
    // Full health is 84 px. A's bar grows right from x 3 and B's grows left from x 237, so half of
    // maxHealth gives 42 px.
    graphics.fillRect(healthLeftX, healthY+1, healthWidth * playerA.health / playerA.maxHealth, healthHeight);
    graphics.fillRect(healthRightX - (healthWidth * playerB.health / playerB.maxHealth), healthY+1, healthWidth * playerB.health / playerB.maxHealth, healthHeight);
    graphics.setColor(0xfffecd);
    graphics.drawLine(healthLeftX, healthY, healthLeftX + playerA.health * healthWidth / playerA.maxHealth, healthY);
    graphics.drawLine(healthRightX - (healthWidth * playerB.health / playerB.maxHealth), healthY, healthRightX, healthY);
 
    graphics.drawLine(healthLeftX, healthY, healthLeftX, healthY + healthHeight + 1);
    graphics.drawLine(healthRightX - (healthWidth * playerB.health / playerB.maxHealth), healthY, healthRightX - (healthWidth * playerB.health / playerB.maxHealth), healthY + healthHeight + 1); 

    graphics.setColor(0x938a0b);
    graphics.drawLine(healthLeftX, healthY + healthHeight + 1, healthLeftX + playerA.health * healthWidth / playerA.maxHealth, healthY + healthHeight + 1);
    graphics.drawLine(healthRightX - (healthWidth * playerB.health / playerB.maxHealth), healthY + healthHeight + 1, healthRightX, healthY + healthHeight + 1);

    graphics.drawLine(healthLeftX + playerA.health * healthWidth / playerA.maxHealth, healthY, healthLeftX + playerA.health * healthWidth / playerA.maxHealth, healthY + healthHeight + 1);
    graphics.drawLine(healthRightX, healthY, healthRightX, healthY + healthHeight + 1);

    spriteDrawer.drawImage(fightSurfaceImages[8], 120 - 34, 0 + 45, 0, 20);
    drawPlayerIcon(playerA, 66); 
    drawPlayerIcon(playerB, 152);
    graphics.setColor(0xf0ff);
    // balance maps 0..24 onto 0..62 px, so 12 fills 31 px, half the width.
    graphics.fillRect(88, 10 + 37, state.balance * 62 / 24, 3);

    // roundTime is shown as two digits, and with the timer off the display reads 00.
    if(state.timerEnabled) {
      drawDigit(state.roundTime / 10, 100 + 4, 0 + 4);
      drawDigit(state.roundTime % 10, 100 + 16, 0 + 4);
    } else {
      drawDigit(0, 100 + 4, 0 + 4);
      drawDigit(0, 100 + 16, 0 + 4);
    }

    spriteDrawer.drawImage(fightSurfaceImages[7], 0, 289, 0, 20);
    spriteDrawer.drawImage(fightSurfaceImages[7], 120, 289, 2, 20);
    graphics.setColor(0x1f68e0);
    graphics.fillRect(powerLeftX, powerY + 1, powerA * powerWidth / 80, powerHeight);
    graphics.fillRect(powerRightX - powerB * powerWidth / 80, powerY + 1, powerB * powerWidth / 80, powerHeight);
    graphics.setColor(0x8fffeb);
    graphics.drawLine(powerLeftX, powerY, powerLeftX + powerA * powerWidth / 80, powerY);
    graphics.drawLine(powerRightX - powerB * powerWidth / 80, powerY, powerRightX, powerY);
    graphics.drawLine(powerLeftX, powerY, powerLeftX, powerY + powerHeight + 1);
    graphics.drawLine(powerRightX - powerB * powerWidth / 80, powerY, powerRightX - powerB * powerWidth / 80, powerY + powerHeight + 1);
    graphics.setColor(0x0f0047);
    graphics.drawLine(powerLeftX, powerY + powerHeight + 1, powerLeftX + powerA * powerWidth / 80, powerY + powerHeight + 1);
    graphics.drawLine(powerRightX - powerB * powerWidth / 80, powerY + powerHeight + 1, powerRightX, powerY + powerHeight + 1);
    graphics.drawLine(powerLeftX + powerA * powerWidth / 80, powerY, powerLeftX + powerA * powerWidth / 80, powerY + powerHeight + 1);
    graphics.drawLine(powerRightX, powerY, powerRightX, powerY + powerHeight + 1);

    // With at least one full bar, the stock icon alternates with the digit every two paints. With
    // none, the digit 0 shows.
    if ((playerA.power / 80 > 0)
        && (frameCounter % 4 < 2)) {
      spriteDrawer.drawImage(fightSurfaceImages[playerA.power / 80], 1, 297, 0, 20);
    } else {
      drawDigit(playerA.power / 80, 1, 299);
    }
   if ((playerB.power / 80 > 0) && (frameCounter % 4 < 2)) {
      spriteDrawer.drawImage(fightSurfaceImages[playerB.power / 80], 220, 297, 0, 20);
    } else {
      drawDigit(playerB.power / 80, 222, 299);
    }

    if (playerA.altColor) {
      spriteDrawer.drawImage(headImages[playerA.fighterId+5], 0, 20 + 0, 0, 20);
    } else {
      spriteDrawer.drawImage(headImages[playerA.fighterId], 0, 20 + 0, 0, 20);
    }
    if (playerB.altColor) {
      spriteDrawer.drawImage(headImages[playerB.fighterId+5], 188, 20 + 0, 2, 20);
    } else {
      spriteDrawer.drawImage(headImages[playerB.fighterId], 188, 20 + 0, 2, 20);
    }
    // Two round markers per side. A's start at x 61 and move right, B's start at x 167 and move
    // left. Each shows image 6 once that many rounds are won and image 15 until then.
    if (state.p1Wins > 0) {
      spriteDrawer.drawImage(fightSurfaceImages[6], 61, 0 + 20, 0, 20);
    } else {
      spriteDrawer.drawImage(fightSurfaceImages[15], 61, 0 + 20, 0, 20);
    }
    if (state.p1Wins > 1) {
      spriteDrawer.drawImage(fightSurfaceImages[6], 74, 0 + 20, 0, 20);
    } else {
      spriteDrawer.drawImage(fightSurfaceImages[15], 74, 0 + 20, 0, 20);
    }

    if (state.p2Wins > 0) {
      spriteDrawer.drawImage(fightSurfaceImages[6], 167, 0 + 20, 0, 20);
    } else {
      spriteDrawer.drawImage(fightSurfaceImages[15], 167, 0 + 20, 0, 20);
    }
    if (state.p2Wins > 1) {  
      spriteDrawer.drawImage(fightSurfaceImages[6], 154, 0 + 20, 0, 20);
    } else {
      spriteDrawer.drawImage(fightSurfaceImages[15], 154, 0 + 20, 0, 20);
    }
  }

  void drawPlayerIcon(Fighter fighter, int x) {
    if(guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    // For the first 6 sinceSpecial steps the two icon halves spread apart by up to 2 px.
    if (fighter.sinceSpecial < 6) {
      if(fighter.sinceSpecial < 3) {
        spriteDrawer.drawImage(fightSurfaceImages[10], x, 41 + fighter.sinceSpecial, 0, 20);
        spriteDrawer.drawImage(fightSurfaceImages[11], x + 10, 41 - fighter.sinceSpecial, 0, 20);
      } else {
        spriteDrawer.drawImage(fightSurfaceImages[10], x, 41 + 2, 0, 20);
        spriteDrawer.drawImage(fightSurfaceImages[11], x + 10, 41 - 2, 0, 20);
      }
      // This is a draw call that also writes state: while sinceSpecial is 5, every paint sets the
      // gauge back to 12.
      if (fighter.sinceSpecial == 5) {
        state.balance = 12;
      }
    } else {
      // guardBlink flips every frame while blockedHit is set, which makes the icon blink.
      // blockedHit is cleared after it is read, so it has to be set again each frame to keep
      // blinking.
      if (fighter.blockedHit) {
        fighter.guardBlink = !fighter.guardBlink;
      } else {
        fighter.guardBlink = false;
      }
      if (fighter.guardBlink) {
        spriteDrawer.drawImage(fightSurfaceImages[10], x, 41, 0, 20);
        spriteDrawer.drawImage(fightSurfaceImages[11], x + 10, 41, 0, 20);
      } else {
        spriteDrawer.drawImage(fightSurfaceImages[9], x, 41, 0, 20);
      }
      fighter.blockedHit = false;
    }
  }

  void drawDigit(int digit, int x, int y) {
    if(guardKey3 != Bootstrap.guardValues[3]) {
       return;
    }
    // digit must be 0..9; numberImages holds ten images.
    spriteDrawer.drawImage(numberImages[digit], x, y, 0, 20);
  }

  // Draws one 8px wide cell of the small number strip.
  void drawSmallDigit(int digit, int x, int y) {
    if(guardKey3 != Bootstrap.guardValues[3]) {
       return;
    }
    // The clip is one cell of 8x9 px; the strip is shifted left by digit * 8, so digit 3 draws
    // the strip at x - 24.
    spriteDrawer.graphics.setClip(x, y, 8, (8 + 1));

    spriteDrawer.drawImage(smallNumberImage, x - digit * 8, y, 0, 20);
    spriteDrawer.graphics.setClip(0, 0, screenBuffer.screenWidth, screenBuffer.screenHeight);
  }

  void drawNumber(int value, int x, int y, int anchor) {
    if(guardKey3 != Bootstrap.guardValues[3]) {
       return;
    }
    int i;
    String digits;
    digits = String.valueOf(value);
    // Anchor 20 lays the digits out rightward from x; anchor 24 right-aligns them so they end at
    // x. Both use 9 px steps. Other anchors draw nothing. 305 with anchor 24 at x 178 puts digits
    // at 151, 160 and 169. value must not be negative: the '-' character fails Integer.valueOf.
    if(anchor == 20) {
      for(i = 0; i < digits.length(); i++) {
        drawSmallDigit(Integer.valueOf(String.valueOf(digits.charAt(i))).intValue(), x + i * (8 + 1), y);
      }
    } else if (anchor == 24) {
      for(i = 0; i < digits.length(); i++) {
        drawSmallDigit(Integer.valueOf(String.valueOf(digits.charAt(i))).intValue(), x - (digits.length() - i) * (8 + 1), y);
      }
    }
  }

  void drawThroneNumber(int value, int x, int y) {
    if(guardKey6 != Bootstrap.guardValues[6]) {
      return;
    }
    // Only 0..99 is drawn. Two digits sit 7 px either side of x; values from 100 up draw nothing.
    if(value < 10) {
      spriteDrawer.drawImage(throneNumImages[value], x, y, 0, 20);
    } else if(value < 100) {
      spriteDrawer.drawImage(throneNumImages[value / 10], x - 7, y, 0, 20);
      spriteDrawer.drawImage(throneNumImages[value % 10], x + 7, y, 0, 20);
    }
  }

  void drawSmallNumber(int value, int x, int y) {
    if(guardKey7 != Bootstrap.guardValues[7]) {
      return;
    }
    String digits = String.valueOf(value);
    for(int i = 0;i < digits.length();i++) {
      // Right-aligned so the last digit ends at x, with a 16 px step per digit.
      drawHitDigit(Integer.valueOf(String.valueOf(digits.charAt(i))).intValue(), x - (digits.length() - i) * (8 + 8), y);
    }
  }

  void drawFightIcon(int icon, int x, int y, int mode) {
    if (guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    // Mode 0 bobs the icon by one pixel every two paints, and any other mode draws it still.
    // keyImages holds 11 images, so icon must be 0..10.
    if (mode == 0) {
      if (frameCounter % 4 < 2) {
        screenBuffer.drawImage(keyImages[icon], x, y, 0, Graphics.HCENTER | Graphics.BOTTOM);
      } else {
        screenBuffer.drawImage(keyImages[icon], x, y + 1, 0, Graphics.HCENTER | Graphics.BOTTOM);
      }
    } else {
      screenBuffer.drawImage(keyImages[icon], x, y, 0, Graphics.HCENTER | Graphics.BOTTOM);
    }
  }

  void drawComboCounter(Fighter fighter, int side) {
    if(guardKey6 != Bootstrap.guardValues[6]) {
      return;
    }
    // With comboTimer 0, comboBlink flips every call. Otherwise it stays true, which picks hit
    // image 11 rather than 10.
    if (fighter.comboTimer == 0) {
      fighter.comboBlink = !fighter.comboBlink;
    } else {
      fighter.comboBlink = true;
    }
    // Side 0 lays the digits rightward from x 2 with the hit image just after the last digit. Side
    // 1 right-aligns the digits to x 186 with the hit image fixed at x 207.
    if(side == 0) {
      int imageX;
      if(fighter.comboCount < 10) {
        drawHitDigit(fighter.comboCount, 2, 120 + 10);
        imageX = 20;
      } else if(fighter.comboCount < 100) {
        drawHitDigit(fighter.comboCount / 10, 2, 120 + 10);
        drawHitDigit(fighter.comboCount % 10, 20, 120 + 10);
        imageX = 38;
      } else {
        drawHitDigit(fighter.comboCount / 100, 2, 120 + 10);
        drawHitDigit(fighter.comboCount % 100 / 10, 20, 120 + 10);
        drawHitDigit(fighter.comboCount % 10, 38, 120 + 10);
        imageX = 56;
      }
      if (!fighter.comboBlink) {
        spriteDrawer.drawImage(hitImages[10], imageX, 134, 0, 20);
      } else {
        spriteDrawer.drawImage(hitImages[11], imageX + 2, 134 + 2, 0, 20);
      }
    } else {
      if(fighter.comboCount < 10) {
        drawHitDigit(fighter.comboCount, 186, 120 + 10);
      } else if(fighter.comboCount < 100) {
        drawHitDigit(fighter.comboCount / 10, 168, 120 + 10);
        drawHitDigit(fighter.comboCount % 10, 186, 120 + 10);
      } else {
        drawHitDigit(fighter.comboCount / 100, 150, 120 + 10);
        drawHitDigit(fighter.comboCount % 100 / 10, 168, 120 + 10);
        drawHitDigit(fighter.comboCount % 10, 186, 120 + 10);
      }
      if (!fighter.comboBlink) {
        spriteDrawer.drawImage(hitImages[10], 207, 134, 0, 20);
      } else {
        spriteDrawer.drawImage(hitImages[11], 207 + 2, 134 + 2, 0, 20);
      }
    }
  }

  void drawHitDigit(int digit, int x, int y) {
    if(guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    // hitImages holds 12 images. This method draws the digits 0 to 9, and images 10 and 11 are
    // drawn directly by other methods.
    spriteDrawer.drawImage(hitImages[digit], x, y, 0, 20);
  }

  void drawFightEffects() {
    if(guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }

    int[][] effects = state.effects;
    for(int i = 0;i < effects.length;i++) {
      // Each effects row holds a world position in 0 and 1 and is drawn only when 2 is 1. 5 and 3
      // pick EFFECT_TYPES. A non-zero 4 mirrors the frame x offsets. When 5 is 0, 20 random red
      // dots are also scattered within 10 px.
      if(effects[i][2] == 1) {
        byte effectType = FightData.EFFECT_TYPES[effects[i][5]][effects[i][3]];
        
        if (effects[i][4] == 0) {
          for(int j = 0;j < FightData.EFFECT_FRAMES[effectType].length;j++) {
            spriteDrawer.drawEffectRegion(effectImages[FightData.EFFECT_FRAMES[effectType][j][0]], 0, 0, effectImages[FightData.EFFECT_FRAMES[effectType][j][0]].getWidth(), effectImages[FightData.EFFECT_FRAMES[effectType][j][0]].getHeight(), FightData.EFFECT_FRAMES[effectType][j][1], FightData.EFFECT_FRAMES[effectType][j][2] + effects[i][0], FightData.EFFECT_FRAMES[effectType][j][3] + effects[i][1]);
          }
        } else {
          for(int j = 0;j < FightData.EFFECT_FRAMES[effectType].length;j++) {
            spriteDrawer.drawEffectRegionFlipped(effectImages[FightData.EFFECT_FRAMES[effectType][j][0]], 0, 0, effectImages[FightData.EFFECT_FRAMES[effectType][j][0]].getWidth(), effectImages[FightData.EFFECT_FRAMES[effectType][j][0]].getHeight(), FightData.EFFECT_FRAMES[effectType][j][1], effects[i][0] - FightData.EFFECT_FRAMES[effectType][j][2], FightData.EFFECT_FRAMES[effectType][j][3] + effects[i][1]);
          }
        }
        if (effects[i][5] == 0) {
          screenBuffer.setColor(0xff0000);
          for (int j = 0; j < 20; j++) {
            int dx = GameUtil.nextRandomBelow(20) - 10;
            int dy = GameUtil.nextRandomBelow(20) - 10;
            // Each dot is a one-pixel line, moved into screen space by subtracting the camera.
            screenBuffer.drawLine((effects[i][0] + dx) - screenBuffer.cameraX, (effects[i][1] + dy) - screenBuffer.cameraY, (effects[i][0] + dx) - screenBuffer.cameraX, (effects[i][1] + dy) - screenBuffer.cameraY);
          }
        }
      }
    }
  }

  public void drawNothing() {
    if(guardKey1 != Bootstrap.guardValues[1]) {
      return;
    }
  }

  public void ignoreMessage(String message) {
    if(guardKey7 != Bootstrap.guardValues[7]) {
      return;
    }
  }

  public void drawCredits() {
    if(guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
    graphics.setColor(0xfffb99);
    graphics.drawString("-ИНФО-", 10+20, 20+23, Graphics.TOP | Graphics.LEFT);
    graphics.drawString("Перевод:KOROBOK", 10+20, 40+24, Graphics.TOP | Graphics.LEFT);
    graphics.drawString("Для моих любимых сайтов:)", 10+20, 60+25, Graphics.TOP | Graphics.LEFT);
    drawRightSoftKeyIcon();
  }

  public void drawDisclaimer() {
    if(guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    graphics.setColor(0,0,0);
    graphics.fillRect(0, 0, 240, 320);
    graphics.setColor(255, 255, 255);
    graphics.fillRect(10,10,220,300);
    graphics.setColor(255,0,0);
    graphics.drawString("Вы используете",90,30,Graphics.TOP | Graphics.LEFT);
    graphics.drawString("Расходы, не связанные с законной версия",90,50,Graphics.TOP | Graphics.LEFT);
    graphics.drawString("Игра идет о таможенных",90,70,Graphics.TOP | Graphics.LEFT);
    graphics.drawString("Закрытая! !",90,90,Graphics.TOP | Graphics.LEFT);
  }

  public void drawSoundScreen() {
    if(guardKey2 != Bootstrap.guardValues[2]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
    spriteDrawer.drawImage(surfaceImages[14], 120, 50 + 30, 0, 17);
    graphics.setColor(0xfffb99);
    graphics.drawString("ЗВУК", 120, 50 + 34, 17);
    graphics.drawString("Громкость", 40, 150, Graphics.TOP | Graphics.LEFT);

    // Four bars 14 px apart. Bar n lights when volume is at least n, so volume 0 lights none and 4
    // or more lights all of them.
    for (int level = 1; level < 5; level++) {
      if (level <= menuHandler.volume) {
        graphics.setColor(0x32CCBF);
      } else {
        graphics.setColor(0x004E62);
      }
      graphics.fillRect(85 + (level - 1) * 14, 150, 6, 14);
    }
    drawLeftSoftKeyIcon();
  }

  public void drawDifficultyScreen() {
    if(guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
    graphics.setColor(0xfffb99);
    graphics.drawString("Сложн.", 72, 160, Graphics.TOP | Graphics.LEFT);
    if (frameCounter % 4 < 2) {
      spriteDrawer.drawImage(surfaceImages[10], 122, 162, 0, 24);
      spriteDrawer.drawImage(surfaceImages[10], 162, 162, 2, 20);
    } else {
      spriteDrawer.drawImage(surfaceImages[10], 121, 162, 0, 24);
      spriteDrawer.drawImage(surfaceImages[10], 163, 162, 2, 20);
    }
    // difficultyChoice must be a valid index into DIFFICULTY_NAMES. The name is centred at x 142
    // between the two arrows.
    graphics.drawString(FightData.DIFFICULTY_NAMES[state.difficultyChoice], 142, 160, 17);

    drawLeftSoftKeyIcon();
    drawRightSoftKeyIcon();
  }

  public void updateEmpty() {
    if(guardKey5 != Bootstrap.guardValues[5]) {
      return;
    }
  }

  /**
   * Each step fills one group of images. Steps without a case, such as 2 and 11 to 19, do nothing.
   * Steps 0 and 1 read the fighter's fighterId and altColor, and they store the sprite before
   * loadFrameRects and setFrames run.
   */
  public void loadResources(int step) {
    if(guardKey5 != Bootstrap.guardValues[5]) {
      return;
    }
    ImageHolder holder;
    int i = 0;
    // These are byte lengths for each map image. Each must equal its resource file's length,
    // because loadImageStream reads exactly that many bytes.
    int[] mapImageCounts = {11,16,10,12,18};
    int[][] mapImageSizes = {{428,1437,1191,1014,224,1034,178,660,874,221,320},{988,929,193,234,235,206,271,1216,500,177,156,363,369,415,345,1205},{1445,746,1379,1975,2770,680,1384,1227,1113,525},{707,764,318,202,1879,202,1206,252,209,204,216,906},{403,1150,638,496,297,294,269,279,213,201,207,208,712,520,345,196,1060,455}};
    Image image;
    
    switch (step) {
    case 0: 
        // The alternate colour is built by GameUtil.loadShiftedImage from the fighter's image and
        // its 0N.dat file, and the result is wrapped in a new holder. The normal colour is
        // streamed through loadImageStream.
        if (playerA.altColor) {
          image = GameUtil.loadShiftedImage("/image/".concat(indexName(playerA.fighterId)), "/image/0".concat(String.valueOf(playerA.fighterId)).concat(".dat"), FightData.SPRITE_SIZES[playerA.fighterId], FightData.PALETTE_SIZES[playerA.fighterId], (byte)4);
          holder = new ImageHolder(image, image.getWidth(), image.getHeight());
        } else {
          holder = loadImageStream(indexName(playerA.fighterId), FightData.SPRITE_SIZES[playerA.fighterId]);
        }
        playerImagesA[0] = holder;
        playerA.loadFrameRects();
        playerA.setFrames(playerImagesA);
        break;
        case 1: 
        if (playerB.altColor) {
            image = GameUtil.loadShiftedImage("/image/".concat(indexName(playerB.fighterId)), "/image/0".concat(String.valueOf(playerB.fighterId)).concat(".dat"), FightData.SPRITE_SIZES[playerB.fighterId], FightData.PALETTE_SIZES[playerB.fighterId], (byte)4);
            holder = new ImageHolder(image, image.getWidth(), image.getHeight());
        } else {
          holder = loadImageStream(indexName(playerB.fighterId), FightData.SPRITE_SIZES[playerB.fighterId]);
        } 
        playerImagesB[0] = holder;
        playerB.loadFrameRects();
        playerB.setFrames(playerImagesB);
        break;
      case 3: 
        effectImages = loadThumbArray("effect", 19);
        break;

        case 4: 
        // mapIndex is copied from the state first, so the image count and the byte sizes come from
        // the same map. Each entry of mapImageCounts gives the length of the matching row in
        // mapImageSizes, so mapIndex must stay within 0..4.
        mapIndex = state.savedP2Id;
        mapImages = loadImageArrayWithSizes("map/0".concat(String.valueOf(mapIndex)), mapImageCounts[mapIndex], mapImageSizes[mapIndex]);
        break;

      case 5:
        numberImages = loadThumbArray("number", 10);
        break;
      case 6: 
        fightSurfaceImages = loadThumbArray("fightsurface", 16);
        break;
      case 7:
        // Slots 0..4 hold the normal heads and 5..9 the alternate-colour ones, which is why other
        // code uses fighterId + 5.
        headImages = new ImageHolder[10];
        for(i = 0;i < 5;i++) {
          headImages[i] = loadThumb("head/".concat(indexName(i)));
        }
        // Byte and palette sizes for heads 0 to 4. They are passed with a last argument of 0,
        // where the fighter sprites pass 4.
        short[] headByteSizes = {853,1131,988,1087,682};
        short[] headPaletteSizes = {86,89,77,200,68};
        for(i = 0;i < 5;i++) {
          image = GameUtil.loadShiftedImage("/image/head/".concat(indexName(i)), "/image/head/0".concat(String.valueOf(i)).concat(".dat"), headByteSizes[i], headPaletteSizes[i], (byte)0);
          headImages[5+i] = new ImageHolder(image, image.getWidth(), image.getHeight());
        }

        break;

      case 8: 
        hitImages = loadThumbArray("hits", 12);
        break;

      case 9: 
        chargeImages = loadThumbArray("charge", 4);
        // Both projectiles share these tables. frameRects has 17 rows, and each of the six
        // sequences in animData starts with two all-zero entries.
        int[][] frameRects = {{0,56,17,20,10},{0,24,0,32,28},{0,31,30,5,22},{0,29,30,1,19},{0,24,50,7,7},{0,8,31,13,12},{0,8,51,11,5},{0,4,30,4,27},{0,0,30,3,19},{0,0,0,24,26},{0,56,3,27,12},{0,84,0,18,33},{0,85,33,17,23},{0,34,28,26,12},{0,65,28,20,20},{0,52,42,13,13},{0,36,41,15,16}};
        int[][][] animData = {{{0,0,0,0},{0,0,0,0},{9,0,-12,-16}},{{0,0,0,0},{0,0,0,0},{1,0,-17,-13},{7,0,-4,-40},{0,0,15,4},{14,0,0,-20},{14,5,20,0},{14,3,0,20},{14,6,-20,0}},{{0,0,0,0},{0,0,0,0},{1,5,13,-17},{7,5,40,-4},{0,5,-4,15},{16,0,-15,-15},{16,5,16,-15},{16,3,16,16},{16,6,-15,16}},{{0,0,0,0},{0,0,0,0},{1,3,17,13},{7,3,4,40},{0,3,-15,-4},{15,0,-7,-6}},{{0,0,0,0},{0,0,0,0},{12,0,1,-17},{11,0,-17,-17},{10,0,16,5},{8,0,-4,-37}},{{0,0,0,0},{0,0,0,0},{13,0,23,10},{3,0,0,8},{5,0,-21,9},{4,0,22,-25},{6,0,-31,-13},{2,0,-8,-50}}};
        projectileA = new Sprite();
        projectileA.setFrameData(chargeImages, frameRects, animData);
        projectileB = new Sprite();
        projectileB.setFrameData(chargeImages, frameRects, animData);
        break;
      
      case 10:
        surfaceImages = loadThumbArray("surface", 18);
        break;

      case 20: 
        loadKeyImages();
        break;
      case 21: 
        throneNumImages = loadThumbArray("throneNum", 10);
        break;
      case 46: 
        muzhiImage = loadThumb("muzhi.thumb");
        break;
      case 47: 
        keyImages = loadThumbArray("keys", 11);
        break;
      case 48: 
        gamepassImages = loadThumbArray("gamepass", 7);
        break;
      case 49: 
        loadingImage = loadThumb("loading.thumb");
        chainImages = loadThumbArray("chain", 2);
        break;

      case 50: 
        versusImage = loadThumb("vs.thumb");
        break;

      case 51: 
        wordImages = loadThumbArray("word", 12);
        break;

      case 52: 
        menuImages = loadThumbArray("menu", 16);
        break;

      case 53: 
        smallNumberImage = loadThumb("smallnumber.thumb");
        break;

      case 100: 
        loadLogoImages();
        break;
      case 101: 
        loadTitleImages();
        break;

    }
  }

  void loadKeyImages() {
    if(guardKey2 != Bootstrap.guardValues[2]) {
      return;
    }
    // The first exception ends the block, so one failed file leaves the slots after it null.
    try {
      throneImages[0] = Image.createImage("/key.thumb");
      throneImages[1] = Image.createImage("/throne1.thumb");
      throneImages[2] = Image.createImage("/throne2.thumb");
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  // Reads an image whose bytes are stored shifted up by 4.
  ImageHolder loadImageStream(String name, int byteCount) {
    if(guardKey3 != Bootstrap.guardValues[3]) {
      return null;
    }
    Image image;
    try {
      // byteCount must equal the file length. Fewer bytes cut the image short; extra reads return
      // -1 and become junk bytes. Any failure prints the name and returns null.
      InputStream resourceAsStream = getClass().getResourceAsStream("/image/".concat(name));
      byte[] bytes = new byte[byteCount];
      for (int i = 0; i < bytes.length; i++) {
        bytes[i] = (byte) (resourceAsStream.read() - 4);
      }
      image = Image.createImage(bytes, 0, bytes.length);
      resourceAsStream.close();
      // The byte array is no longer needed once createImage returns, and collection is requested
      // before the holder is built.
      collectGarbage();
      return new ImageHolder(image, image.getWidth(), image.getHeight());
    } catch (Exception e) {
      System.out.println("create Image error ".concat(name));
      return null;
    }
  }

  ImageHolder[] loadImageArrayWithSizes(String folder, int count, int[] sizes) {
    if(guardKey1 != Bootstrap.guardValues[1]) {
      return null;
    }
    // sizes must have at least count entries. A failed image leaves null in its slot and the loop
    // carries on.
    ImageHolder[] images = new ImageHolder[count];
    for (int i = 0; i < count; i++) {
      images[i] = loadImageStream(folder.concat("/").concat(indexName(i)), sizes[i]);
    }
    return images;
  }

  ImageHolder[] loadThumbArray(String folder, int count) {
    if(guardKey2 != Bootstrap.guardValues[2]) {
      return null;
    }
    // The files are /image/folder/00.thumb, /image/folder/01.thumb and so on. A failed load leaves
    // whatever loadThumb returned in its slot.
    ImageHolder[] images = new ImageHolder[count];
    for (int i = 0; i < count; i++) {
      images[i] = loadThumb(folder.concat("/").concat(indexName(i)));
    }
    return images;
  }

  void loadLogoImages() {
    if(guardKey3 != Bootstrap.guardValues[3]) {
      return;
    }
    for (int i = 0; i < 3; i++) {
      // Reads logo0.thumb to logo2.thumb from /image/.
      logoImages[i] = loadThumb("logo".concat(String.valueOf(i)).concat(".thumb"));
    }
  }

  void loadTitleImages() {
    if(guardKey1 != Bootstrap.guardValues[1]) {
      return;
    }
    for(int i = 0;i < 3;i++) {
      // Titles come from 60/01.thumb to 60/03.thumb, so slot i holds file i + 1.
      titleImages[i] = loadThumb("60/".concat(indexName(i + 1)));
    }
  }

  public void unloadResources(int step) {
    if(guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    // Only steps 46, 100 and 101 free anything. After 100 or 101 the whole array is null, not just
    // its entries.
    switch (step) {
      case 46:
        muzhiImage = null;
        GameUtil.collectGarbage();
        break;
      case 100: 
        for(int i = 0;i < 3;i++) {
          logoImages[i] = null;
        }
        logoImages = null;
        break;
      case 101: 
        for(int i = 0;i < 3;i++) {
          titleImages[i] = null;
        }
        titleImages = null;
        break;
    }
  }

  String indexName(int index) {
    if(guardKey0 != Bootstrap.guardValues[0]) {
      return null;
    }
    String name;
    // Pads to two digits and adds .thumb, so 7 gives 07.thumb and 12 gives 12.thumb. Negative
    // values are under 10 too, so -1 gives 0-1.thumb.
    if (index < 10) {
      name = "0".concat(String.valueOf(index));
    } else {
      name = "".concat(String.valueOf(index));
    }
    return name.concat(".thumb");
  }

  public ImageHolder loadThumb(String name) {
    if(guardKey1 != Bootstrap.guardValues[1]) {
      return null;
    }
    return GameUtil.loadImage("/image/".concat(name));
  }

  public void setStage(int newProgress, int newStage) {
    if(guardKey7 != Bootstrap.guardValues[7]) {
      return;
    }
    // These values last only until the next paint, which copies state's values over them again.
    progress = newProgress;
    stage = newStage;
  }

  public void clearScreen() {
    if(guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    graphics.setColor(0, 0, 0);
    graphics.fillRect(0, 0, 240, 320);
  }

  public void startThread() {
    if(guardKey5 != Bootstrap.guardValues[5]) {
      return;
    }
    (new Thread(this)).start();
  }

  public void stopRunning() {
    if(guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    // The run loop checks stopped before every frame, so the loop ends after the current frame and
    // destroyApp follows.
    stopped = true;
  }

  public void requestStop() {
    if(guardKey1 != Bootstrap.guardValues[1]) {
      return;
    }
    // Has the same effect as stopRunning but checks a different guard. openUrl calls it before
    // destroying the app.
    stopped = true;
  }

  protected long currentTime() {
    if(guardKey5 != Bootstrap.guardValues[5]) {
      return 0L;
    }
    // On a guard mismatch this returns 0. run's frame time is then 0, so every frame sleeps the
    // full 100 ms.
    return System.currentTimeMillis();
  }

  public void hideNotify() {
    if(guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    paused = true;
    // screenMode is the mode from the last paint, while the second test reads the live state.state.
    if (screenMode == 7) {
      state.returnToMenu();
    }
    // If the live state is 5, the one drawFightRound draws, hiding the canvas switches it to state
    // 10.
    if (state.state == 5)
    state.setState((byte)10);
  }

  public void showNotify() {
    if(guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    // Only clears the flag. The state that hideNotify may have changed is left as it is.
    paused = false;
  }

  public boolean isPaused() {
    if(guardKey0 != Bootstrap.guardValues[0]) {
      return false;
    }
    return paused;
  }

  public void drawScrollingText(String text, int steps, int speed, int x, int y, int colour, int background, int startOffset) {
    if(guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    // The text moves left speed px per call for steps calls from x + startOffset. The next call
    // draws nothing and starts over: 150 calls at 4 px cover 600 px.
    if(textPhase < steps) {
      screenBuffer.drawString(text, x + startOffset - textPhase * speed, y, 20, colour, background);
      textPhase++;
    } else {
      textPhase = 0;
    }
  }

  public void openUrl(String url) {
    if(guardKey6 != Bootstrap.guardValues[6]) {
      return;
    }
    try {
      // Both results of platformRequest stop the sound, end the loop and destroy the app. An
      // exception anywhere is swallowed and leaves everything running.
      if (midlet.platformRequest(url)) {
        state.sound.stop();
        requestStop();
        midlet.destroyApp(true);
      } else {
        state.sound.stop();
        requestStop();
        midlet.destroyApp(true);
      }
    } catch (Exception e) {
    
    }
  }
}
