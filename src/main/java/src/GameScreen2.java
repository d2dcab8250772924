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
 * Canvas that draws every screen of the game and runs the frame loop. GameScreen holds the game
 * state; each paint draws whichever screen its mode selects. Every method first compares one
 * static guard key with the matching Bootstrap.guardValues entry and, on a mismatch, returns at
 * once: drawing nothing, or returning null, 0 or false.
 */
public class GameScreen2 extends Canvas implements Runnable, FightData, Flags {
  GameScreen state;
  GameMIDlet midlet;

  public Fighter playerA;
  public Fighter playerB;
  Sprite projectileA;
  Sprite projectileB;
  /**
   * Monospace, plain, small in MIDP terms (face 32, style 0, size 8).
   */
  Font font = Font.getFont(32,0,8);
  private boolean running;
  long startTime;
  long elapsedTime;
  int frameCounter = 0;
  public byte screenMode;
  public int progress;
  public int stage;

  Graphics graphics;
  SpriteDrawer spriteDrawer = new SpriteDrawer();
  ScreenBuffer screenBuffer = new ScreenBuffer();
  ImageHolder[] playerImagesA = new ImageHolder[1];
  ImageHolder[] playerImagesB = new ImageHolder[1];
  ImageHolder[] effectImages; //19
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

  int mapIndex;
  FlagSet menuHandler;

  RandomSource random = new RandomSource(new Random());
  ImageHolder spareImage;
  public int textOffset = 0;

  String[] menuItems = {"1", "2"};
  String menuText = "";
  /**
   * One flag per entry of menuItems, so the two arrays must keep the same length.
   */
  boolean[] menuChecked = new boolean[menuItems.length];
  int menuCount = FightData.MENU_ITEMS.length;
  int rewardIndex;
  int animStep;
  int animX;
  int animY;
  byte animMode;
  int[][] sparkles;
  int chainOffset;
  int scrollOffset = 0;
  int tileOffset = 0;
  int leftSlide;
  int rightSlide;
  int scrollPhase;
  int tipIndex;
  /**
   * Ten streaks for the rush screen, each holding an image choice, an x and a y.
   */
  int[][] rushPositions = new int[10][3];
  int rushX;
  int rushY;
  public int burstStep;
  public int burstLimit;
  public int burstPosition;
  Image[] throneImages = new Image[3];
  ImageHolder[] logoImages = new ImageHolder[3];
  ImageHolder[] titleImages = new ImageHolder[3];
  final int frameLimit = 60;
  boolean paused = false;
  int textPhase = 0;
  /**
   * These must equal the matching Bootstrap.guardValues entries. Any mismatch turns every method
   * guarded by that key into a no-op, so loaders return null and screens stay black.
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
   * GameScreen gets this screenBuffer, so state code and these draw methods share one buffer. The
   * thread starts last so the state and fighters exist before run() calls update().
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
   * Runs System.gc and then yields so the collector can run between image loads.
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
   * The loop ends once running is set true, or on any exception; destroyApp runs in both cases.
   */
  public void run() {
    if (guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    try {
      while (!running) {
        long aj1 = currentTime();
        state.update();
        state.updateFrame();
        repaint();
        serviceRepaints();
        long aj2 = currentTime();
        // A frame that took 30 ms sleeps 70 ms. One that took 100 ms or more does not sleep at
        // all.
        if (aj2 - aj1 < 100L) {
          Thread.sleep(100L - (aj2 - aj1));
        }
      }
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    midlet.destroyApp(true);
  }

  public void paint(Graphics graphics) {
    if (guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    // The Graphics object is kept for the helpers, which draw outside paint's parameter list. It
    // is only valid during this paint call.
    this.graphics = graphics;
    spriteDrawer.setGraphics(this.graphics);
    this.graphics.setFont(font);
    clearScreen();
    // Copies the state's mode, progress and stage once per paint, so every draw method in this
    // frame reads the same values. Any value set through setStage is replaced here on the next
    // paint.
    screenMode = state.state;
    progress = state.stateTimer;
    stage = state.splashDuration;
    // frameCounter cycles 0..59. Blinking uses frameCounter % 4, two frames on and two off; 60
    // divides by 4, so the blink pattern carries on unbroken across the wrap.
    if (frameCounter < 59) { 
      frameCounter++;
    } else {
      frameCounter = 0;
    }
    drawCurrentScreen();
  }

  public void drawCurrentScreen() {
    if (guardKey3 != Bootstrap.guardValues[3]) {
      return;
    } else {
      // Size and clip are reset to the full 240x320 screen every frame, because several screens
      // narrow the clip and never restore it. Modes with no case, such as 24, leave only the black
      // screen from clearScreen.
      screenBuffer.setDrawer(spriteDrawer);
      screenBuffer.setSize(240, 320);
      spriteDrawer.setBuffer(screenBuffer);
      graphics.setClip(0, 0, 240, 320);
      switch (screenMode) {
        case 0:
          drawBattleScreen();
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
          drawMainMenu();
          return;
        case 10:
          drawOptionsMenu();
          return;
        case 11:
          drawHelpScreen();
          return;
        case 12:
          drawContinueScreen();
          return;
        case 13:
          drawGamepassScreen();
          return;
        case 14:
          drawRoundResult();
          return;
        case 15:
          drawWinScreen();
          return;
        case 16:
          drawWhenScreen();
          return;
        case 17:
          drawDefeatScreen();
          return;
        case 18:
          drawSettingsScreen();
          return;
        case 19:
          drawFightScreen();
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
          drawMenuScreen();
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
   * Splits s into rows of i3/16 characters, 17 px apart, shifted right by half of the leftover
   * width. With i3 = 200: 12 characters per row and a 4 px offset. A 30-character string gives
   * rows of 12, 12 and 6 and returns 2. When the length is an exact multiple, the last pass has
   * zero characters and draws nothing. i3 must be at least 16, or the division by i5 throws.
   */
  int drawWrappedText(String s, int i1, int i2, int i3, int i4) {
    if (guardKey1 != Bootstrap.guardValues[1]) {
      return 0;
    } else {
      graphics.setColor(i4);
      int i5 = i3 / 16;
      int i6 = s.length() / i5;
      for (int i7 = 0; i7 <= i6; i7++) {
        int i8 = i7 == i6 ? s.length() % i5 : i5;
        if (i8 != 0) {
          // Anchor 20 is TOP|LEFT.
          graphics.drawSubstring(s, i7 * i5, i8, i1 + i3 % 16 / 2, i2 + i7 * 17, 20);
        }
      }
      return i6;
    }
  }

  /**
   * Key codes go straight to KeyDispatcher. The press and release handlers are gated by different
   * guard keys.
   */
  public void keyPressed(int i1) {
    if (guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    KeyDispatcher.press(i1);
  }

  public void keyReleased(int i1) {
    if (guardKey2 != Bootstrap.guardValues[2]) {
      return;
    }
    KeyDispatcher.release(i1);
  }

  public void drawLogoScreen() {
    if (guardKey6 != Bootstrap.guardValues[6]) {
      return;
    } else {
      graphics.setColor(0xffffff);
      graphics.fillRect(0, 0, 240, 320);
      // Anchor 3 is HCENTER|VCENTER, so the logo is centred at the middle of the screen.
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
      // i1 is the image height plus 100. The clip and the red fill below use i1 - 100, which is
      // the image height itself.
      int a10 = titleImages[0].getWidth();
      int i1 = titleImages[0].getHeight() + 100;
      // Subtraction binds tighter than the shift, so this is (240 - width) / 2, which centres the
      // image horizontally.
      int i2 = 240 - a10 >> 1;
      int i3 = (320 - i1 >> 1) + 40;
      graphics.setClip(i2, i3, a10, i1-100);
      graphics.setColor(0xfc0d11);
      graphics.fillRect(i2, i3, a10, (i1 - 100));
      graphics.setColor(0);
      // The black cover and the second title image both start progress*2*i1/stage below the top
      // edge, so the red area showing grows as progress rises. stage must be non-zero.
      graphics.fillRect(i2, i3 + ((progress * 2 * (i1 )) / stage), a10, ((32 + i1) - (i3 + ((progress * 2 * (i1)) / stage))));
      graphics.drawImage(titleImages[1].image, i2, i3 + ((progress * 2 * (i1 )) / stage), 20);
      graphics.drawImage(titleImages[0].image, i2, i3, 20);
      return;
    }
  }

  void drawMuzhiScreen() {
    if (guardKey3 != Bootstrap.guardValues[3]) {
      return;
    }
    graphics.setColor(0xffffff);
    graphics.fillRect(0, 0, 240, 320);

    // Any exception from the draw is swallowed, so the white screen still shows.
    try {
      spriteDrawer.drawImage(muzhiImage, 120, 160, 0, 3);
      return;
    } catch (Exception e1) {
      e1.toString();
    }
  }

  void drawResultScreen() {
    if  (guardKey3 != Bootstrap.guardValues[3]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
    graphics.setColor(0xfffb99);
    // Result types 15 and 16 share one message; 26 has its own. Other types show no text.
    switch (state.returnState) {
      case 15:
      case 16: 
        drawDialogText("Загрузка " + state.newTokens + "ПРОХОДИТЕ РЕЖИМЫ ПОВТОРНО,И ВЫ ПОЛУЧИТЕ НОВЫХ ПЕРСОВ И ДРУГИЕ ПРИКОЛЬНЫЕ ПРИБОМБАСЫ К НИМ!",20,30,240 - 20*2,0xfffb99);
 
        // The faded image is drawn over the message only while fadeLevel is positive.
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
    drawBottomBanner();
    drawTopBanner();
  }
  
  /**
   * Copies the ARGB pixels and lowers every pixel's alpha by 13 once per fade step, i1 times in
   * all, stopping at 0. It then builds a new image with alpha. A full pixel buffer and a new
   * Image are allocated on every call, which is once per painted frame. Nothing is drawn once i1
   * reaches 20.
   */
  void fadeImage(Image image, int i1) {
    if (guardKey6 != Bootstrap.guardValues[6]) {
      return;
    }
    int[] is = new int[image.getWidth() * image.getHeight()];
    image.getRGB(is, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    for (int i2 = 0; i2<i1; i2++) {
      for (int i3 = 0; i3 < is.length; i3++) {
        is[i3] = (is[i3] >>> 24) < 13 ? is[i3] & 0xffffff : is[i3] - 218103808;
      }
    }
    Image image1 = Image.createRGBImage(is, image.getWidth(), image.getHeight(), true);
    if (i1 < 20) {
      graphics.drawImage(image1, 120, 160, 3);
    }
  }
  
  void drawMenuScreen() {
    if (guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
    graphics.setColor(0xfffb99);
    // bonusStep selects the dialog page (0..3) and bonusType selects which of two texts appears on
    // it. Values outside those ranges draw only the background.
    switch (state.smsStatus) {
      case 0:
        // The text is clipped to the band from y 100 to 225 so textOffset can scroll it. The clip
        // is widened again afterwards because the arrows below sit at y 291..293.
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
        // Frames 0 and 1 of every four draw the arrows level; frames 2 and 3 move them 1 px apart,
        // which makes them jitter.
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
    // chestStep 0 asks whether to open and shows both counters. Step 1 shows the outcome plus any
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
        if ((state.shownTokens > 0) && (state.shownDraws > 0)) {
          // bonusOrder is read from the end: bonusIndex 0 reads entry 11 and bonusIndex 11 reads
          // entry 0, so bonusIndex must stay within 0..11.
          switch (state.rewardDeck[11 - state.drawCount]) {
            case 0: 
              graphics.drawString("То, что вы не получите", 120, 180, Graphics.HCENTER | Graphics.BOTTOM);
              break;
            case 1: 
              drawUnlockMessage(state.unlockedFighter);
              break;
            case 2: 
              drawUnlockMessage(state.unlockedFighter);
              break;
            case 3: 
              drawUnlockMessage(state.unlockedFighter);
              break;
            case 4: 
              drawUnlockMessage(state.unlockedFighter);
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
          graphics.drawImage(throneImages[2], 90, 120, Graphics.HCENTER | Graphics.BOTTOM);
          drawThroneNumber(state.tokens, 90, 141);
          graphics.drawImage(throneImages[0], 150, 120, Graphics.HCENTER | Graphics.BOTTOM);
          drawThroneNumber(state.draws, 150, 141);
          break;
        }
        // The status lines below all draw at y 160, so when more than one condition holds the
        // texts overlap.
        if (((state.shownTokens <= 0) && (state.shownDraws <= 0)) && ((state.tokensEarned != 12) && (state.drawsBought != 12))) {
          graphics.drawString("Грудная клетка, ключ на отсутствие открытых", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if ((state.draws <= 0) && (state.tokens != 0)) {
          graphics.drawString("Менее ключ не может быть открыта", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if ((state.tokens <= 0) && (state.draws != 0)) {
          graphics.drawString("Мало ключей.Иди заробатывай", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if ((state.tokensEarned == 12) && (state.drawsBought == 12)) {
          graphics.drawString("Вы были все стимулирования", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
        }
        break;
    }
    // The bottom banner only appears on the question page.
    if (state.rewardPage == 0) {
      drawBottomBanner();
    }

    drawTopBanner();
  }
  
  /**
   * i1 is a single bit: 1, 2, 4, 8 or 16. This matches fighterMask, where fighter n is bit 1 << n.
   * Any other value draws nothing.
   */
  void drawUnlockMessage(int i1) {
    if (guardKey2 != Bootstrap.guardValues[2]) {
      return;
    }
    switch (i1) {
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
    // Black band from y 106 to 212 so the prompt text stays readable over the select screen.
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
    // Percent done, e.g. 3 of 12 steps gives 25. loadSteps must not be empty.
    int i1 = (state.stateTimer * 100 / state.preloadIds.length);
    int i3 = 0;
    int i2 = 0;
    graphics.setColor(0xf9e2aa);
    spriteDrawer.drawImage(loadingImage, 50, 286, i3, 20);
    graphics.drawString("Загрузка "+i1+"%", 96, 282, Graphics.HCENTER | Graphics.BOTTOM);
    graphics.setColor(0x41bbda);
    // The bar grows to 86 px at 100 %: 25 % gives 21 px. The two lines in different colours give
    // it a 2 px height.
    graphics.drawLine(52, 289, 52 + ((i1 * 86) / 100), 289);
    graphics.setColor(0x1f5dba);
    graphics.drawLine(52, 290, 52 + ((i1 * 86) / 100), 290);
    // Column 1 of each layout row is passed on as the draw mode and also picks the slide
    // direction: 0, 2, 3 or 7. Pieces drift up to 50 px as the percentage grows; at 50 % the shift
    // is 25 px. Columns 2 and 3 are the resting x and y.
    for (int i4 = 0; i4 < FightData.LOADING_LAYOUT.length; i4++) {
      int i5 = 0;
      int i6 = 0;
      switch (FightData.LOADING_LAYOUT[i4][1]) {
        case 0: 
          i5 = -(i1 * 50) / 100;
          i6 = (i1 * 50) / 100;
          break;
        case 2: 
          i6 = (i1 * 50) / 100;
          break;
        case 3: 
          i5 = (i1 * 50) / 100;
          i6 = -(i1 * 50) / 100;
          break;
        case 7: 
          i5 = (i1 * 50) / 100;
      }
      // i2 is always 0, so column 0 of the row picks the chain image.
      spriteDrawer.drawLayoutImage(chainImages[FightData.LOADING_LAYOUT[i4][i2]], FightData.LOADING_LAYOUT[i4][2]+i5, FightData.LOADING_LAYOUT[i4][3]+i6, FightData.LOADING_LAYOUT[i4][1], 20);
    }
  }

  public void drawSoundPrompt() {
    if (guardKey5 != Bootstrap.guardValues[5]) {
      return;
    }
    // No animated background here, so the black from clearScreen stays behind the prompt.
    drawHudIcons();
    graphics.setColor(0xfffb99);
    graphics.drawString("Включить звук?", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
    drawBottomBanner();
    drawTopBanner();
  }

  public void drawHelpScreen() {
    if (guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    drawAnimatedBackground();
    // helpPage must be a valid index into HELP_TEXT.
    drawDialogText(FightData.HELP_TEXT[state.pageIndex],20,25,200,0xfffb99);
    if (frameCounter % 4 < 2) {
        spriteDrawer.drawImage(surfaceImages[10], 111, 292, 6, 20);
        spriteDrawer.drawImage(surfaceImages[10], 118, 292, 5, 20);
    } else {
        spriteDrawer.drawImage(surfaceImages[10], 111, 293, 6, 20);
        spriteDrawer.drawImage(surfaceImages[10], 118, 291, 5, 20);
    }
    drawHudIcons();
    drawTopBanner();
  }

  // Draws text one character per 16px cell; '|' starts a new line.
  void drawDialogText(String s, int i1, int i2, int i3, int i4) {
    if (guardKey5 != Bootstrap.guardValues[5]) {
      return;
    } else {
      // Row height is 16 + 5 = 21 px.
      int i5 = 5;
      try {
        int i7 = (i3 / 16);
        int i8 = (i3 % 16) / 2;
        StringBuffer buffer = new StringBuffer(s);
        graphics.setColor(i4);
        int i9 = 0;
        for (int i10 = 0; i10 < buffer.length(); i10++) {
          Character character = new Character(buffer.charAt(i10));
          // i9 moves later characters to other cells. A '|' in the middle of a row adds the cells
          // left in that row, minus one for the slot the '|' itself takes up. A '|' at the start
          // of a row gives back its slot. With 12 cells per row, "AB|C" puts A and B in cells 0
          // and 1. The '|' at index 2 adds 12-2-1 = 9, so C at index 3 lands in cell 12, the start
          // of row 1.
          if (!(character.equals(new Character((char) 124))) && (character != null)) {
            graphics.drawString(String.valueOf(character), i1 + i8 + ((i9 + i10) % i7) * 16, i2 + ((16 + i5) * ((i9 + i10) / i7)), Graphics.TOP | Graphics.LEFT);
          } else if ((i10 + i9) % i7 != 0) {
            i9 += ((i7 - ((i10 + i9) % i7)) - 1);
          } else {
            i9--;
          }
        }
        // Any exception is swallowed and the rest of the text is not drawn. For example, i3 under
        // 16 makes the cell count zero, and nothing is drawn.
        return;
      } catch (Exception e1) {
      }
    }
  }

  /**
   * Same layout as drawDialogText with a tighter row height of 16 + 2 = 18 px.
   */
  void drawOptionText(String s, int i1, int i2, int i3, int i4) {
    if (guardKey4 != Bootstrap.guardValues[4]) {
      return;
    } else {
      int i5 = 2;
      try {
        int i7 = i3 / 16;
        int i8 = (i3 % 16) / 2;
        StringBuffer buffer = new StringBuffer(s);
        graphics.setColor(i4);
        int i9 = 0;
        for (int i10 = 0; i10 < buffer.length(); i10++) {
          Character character = new Character(buffer.charAt(i10));
          if (!(character.equals(new Character((char) 124))) && (character != null)) {
            graphics.drawString(String.valueOf(character), i1 + i8 + (i9 + i10) % i7 * 16, i2 + (16 + i5) * ((i9 + i10) / i7), Graphics.TOP | Graphics.LEFT);
          } else if ((i10 + i9) % i7 != 0) {
            i9 += ((i7 - ((i10 + i9) % i7)) - 1);
          } else {
            i9--;
          }
        }
        return;
      } catch (Exception e1) {
      }
    }
  }

  void drawMainMenu() {
    if (guardKey3 != Bootstrap.guardValues[3]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
 
    String[] ss = {"ПРОДОЛЖИТЬ", "ПОМОЩЬ", "ЗВУК", "К ГЛАВНОМУ МЕНЮ"};
        
    // Four pause entries, 30 px apart, starting at y 118.
    for (int i1 = 0; i1 < 4; i1++) {
      if (state.pauseIndex == i1) {
        spriteDrawer.drawImage(surfaceImages[14], 120, 68 + 30 * i1 + 50, 0, 33);
        graphics.setColor(0xfffb99);
        // Frames 0, 1 and 2 of each four show surfaceImages 15, 16 and 17; frame 3 shows 16 again,
        // so the highlight swings back and forth.
        if (frameCounter % 4 == 3) {
          spriteDrawer.drawImage(surfaceImages[16], 120, 72 + 30 * i1 + 50, 0, 33);
        } else {
          spriteDrawer.drawImage(surfaceImages[15+frameCounter % 4], 120, 72 + 30 * i1 + 50, 0, 33);
        }
      } else {
        spriteDrawer.drawImage(surfaceImages[13], 120, 68 + 30 * i1 + 50, 0, 33);
        graphics.setColor(0x9b9735);
      }
      graphics.drawString(ss[i1], 120, 60 + 30 * i1 + 50 + 2, Graphics.HCENTER | Graphics.BOTTOM);
    }
    drawBottomBanner();
    drawTopBanner();
  }

  void drawOptionsMenu() {
    if  (guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
   
    // Bit i of optionMask turns option i on. A set bit also marks menuChecked[i]; this method
    // never sets an entry back to false.
    for(int i1 = 0;i1<menuItems.length;i1++) {
      if((state.purchaseFlags & (1<<i1)) != 0) {
        menuChecked[i1] = true;
        switch (i1) {
          case 0: 
            menuText = "-" + menuItems[i1];
            break;
          case 1: 
            menuText = "доступ ко всему" + menuItems[i1];
            break;
        }
      } else {
        switch (i1) {
          case 0: 
            menuText = "От." + menuItems[i1];
            break;
          case 1: 
            menuText = "-" + menuItems[i1];
            break;
        }
      }
      if (state.shopIndex == i1) {
        drawOptionText(menuText, 30, i1*21+40, 200, 0xfffb99);
      } else {
        drawOptionText(menuText, 30, i1*21+40, 200, 0x9b9735);
      }
    }
    graphics.setColor(0xfffb99);
    drawBottomButton("Продолжить");


    drawTopBanner();
  }

  void drawContinueScreen() {
    if  (guardKey7 != Bootstrap.guardValues[7]) {
      return;
    }
    drawHudIcons();
    // Multiplying by 0x111111 raises red, green and blue equally, giving a grey that brightens
    // each step. At progress 5 the colour is 0x555555; from 15 on it is clamped to 0xFFFFFF. Each
    // later line starts the same fade 20 steps after the one before.
    graphics.setColor(state.stateTimer * (0x111111) <= 0xffFFFF ? state.stateTimer * (0x111111) : 0xffFFFF );
    graphics.drawString("Продолжить", 120, 115, Graphics.RIGHT | Graphics.BOTTOM);
    if (state.stateTimer > 20) {
      graphics.setColor((state.stateTimer - 20) * (0x111111) <= 0xffFFFF ? (state.stateTimer - 20) * (0x111111) : 0xffFFFF );;
      graphics.drawString("Что делать?", 120, 145, Graphics.LEFT | Graphics.BOTTOM);
    }
    if (state.stateTimer > 40) {
      graphics.setColor((state.stateTimer - 40) * (0x111111) <= 0xffFFFF ? (state.stateTimer - 40) * (0x111111) : 0xffFFFF );;
      graphics.drawString("Искать исцеления.", 120, 175, Graphics.HCENTER | Graphics.BOTTOM);
    }
    if (state.stateTimer > 60) {
      graphics.setColor((state.stateTimer - 60) * (0x111111) <= 0xffFFFF ? (state.stateTimer - 60) * (0x111111) : 0xffFFFF );;
      graphics.drawString("Не выдавайте себя за здорового.", 120, 205, Graphics.HCENTER | Graphics.BOTTOM);
    }
  }
  
  void drawGamepassScreen() {
    if (guardKey5 != Bootstrap.guardValues[5]) {
      return;
    }
    // The layout comes from ENDING_LAYOUT for playerA's character, so characterIndex must index
    // that table.
    spriteDrawer.drawImage(gamepassImages[6], 32, 20+75, 0, 20);
    for (int i1 = 0;i1<FightData.ENDING_LAYOUT[playerA.fighterId].length;i1++) {
      spriteDrawer.drawLayoutImage(gamepassImages[FightData.ENDING_LAYOUT[playerA.fighterId][i1][0]], FightData.ENDING_LAYOUT[playerA.fighterId][i1][2]+32, FightData.ENDING_LAYOUT[playerA.fighterId][i1][3]+50, FightData.ENDING_LAYOUT[playerA.fighterId][i1][1], 20);
      
    }

    // For the first 10 steps, black bands cover the picture and shrink by 7 px per step from the
    // top and bottom, opening the view.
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
    // After step 10 the lines scroll up 2 px per step from y 320, clipped to the picture band. The
    // clip is left narrowed; drawCurrentScreen resets it on the next frame.
    if (state.stateTimer > 10) {
      graphics.setClip(0, 20+75, 240, 21+105);
      String[] ss = {"Игорь Смирнов", "", "ПОЗДРАВЛЯЮ!", "", "ВЫ ПОПЕДИЛИ ВСЕХ ПРОТИВНИКОВ!"};
      graphics.setColor(0xfffb99);
      // endingType 2 leaves out the last line.
      if (state.endingType == 2) {
        for (int i1 = 0; i1 < ss.length - 1; i1++) {
          graphics.drawString(ss[i1], 120, 320 - (state.stateTimer - 10) * 2 + i1 * 16, Graphics.HCENTER | Graphics.TOP);
        }
      } else {
        for (int i1 = 0; i1 < ss.length; i1++) {
          graphics.drawString(ss[i1], 120, 320 - (state.stateTimer - 10) * 2 + i1 * 16, Graphics.HCENTER | Graphics.TOP);
        }
      }
    }

  }

  void drawRoundResult() {
    if (guardKey7 != Bootstrap.guardValues[7]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
    playerA.drawAnimation(screenBuffer);
    if (state.stateTimer < 100) {
      // Counts down from 9 to 0 as progress goes from 0 to 99; at 25 it shows 7. From 100 on, the
      // digit and texts are hidden.
      drawDigit((99 - state.stateTimer) / 10, 106, 60);
      graphics.setColor(0xfffb99);
      graphics.drawString("ПРОВАЛ!", 120, 150, Graphics.HCENTER | Graphics.BOTTOM);
      graphics.drawString("О том, следует ли продолжать этот вызов?", 120, 170, Graphics.HCENTER | Graphics.BOTTOM);
    }
    drawBottomBanner();
    drawTopBanner();
  }

  void drawWinScreen() {
    if (guardKey1 != Bootstrap.guardValues[1]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
    graphics.setColor(0xfffb99);
    if (state.endlessWins > 0) {
      graphics.drawString("Игорь Смирнов", 120, 150, Graphics.HCENTER | Graphics.BOTTOM);
      graphics.drawString("Вы победили!", 120, 170, Graphics.HCENTER | Graphics.BOTTOM);
      graphics.drawString(String.valueOf(state.endlessWins)+"соперников", 120, 190, Graphics.HCENTER | Graphics.BOTTOM);
    } else {
      graphics.drawString("Не отчаивайтесь,", 120, 150, Graphics.HCENTER | Graphics.BOTTOM);
      graphics.drawString("Продолжать ваша задача", 120, 170, Graphics.HCENTER | Graphics.BOTTOM);
    }
    drawTopBanner();
  }

  void drawWhenScreen() {
    if (guardKey1 != Bootstrap.guardValues[1]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
    graphics.setColor(0xfffb99);
    graphics.drawString("Игорь Смирнов", 120, 140, Graphics.HCENTER | Graphics.BOTTOM);
    graphics.drawString("Когда", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
    // totalTime is in seconds; see drawTime.
    drawTime(state.totalTime, 137, 175);
    drawTopBanner();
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
    drawTopBanner();
  }

  void drawSettingsScreen() {
    if  (guardKey3 != Bootstrap.guardValues[3]) {
      return;
    }
    int i1;
    drawAnimatedBackground();
    int i2 = 0;
    int i3 = 20;

    // Rows are 60 px apart. Selecting row k (1..4) scrolls the list up by (k-1)*60, so the
    // selection sits on the second row. Row 5 uses (2-5)*60 = -180, the same as row 4, so the last
    // two rows share one scroll position.
    if (state.settingIndex == 0) {
      i1 = 0;
    } else {
      if (state.settingIndex == 5) {
        i1 = 0 + (-state.settingIndex + 2) * 60;
      } else {
        i1 = 0 + (-state.settingIndex + 1) * 60;
      }
    }
    
    String[] ss = {"Энергетика:", "Управление персом:", "Энергетика врага:", "Интеллект врага:", "Выбор перса", "К ГЛАВНОМУ МЕНЮ"};
    String[][] ss1 = { 
      {"Нормальная","","Бесконечная"},
      {"Ручное","","Бой"},
      {"Нормальная","","Бесконечная"},
      {"Стоит","Бой","Защита","Прыгает"}
      };
      for (int i4 = 0; i4 < ss.length; i4++) {
        if (i4 == state.settingIndex ) {
          spriteDrawer.drawImage(surfaceImages[10], 117, 20 + 2 + i4 * 3 * 20 + i1, 0, 20);
          graphics.setColor(0xfffcdf);
        } else {
          graphics.setColor(0xbca800);
        }
        graphics.drawString(ss[i4], 3 * 20 - 3, 20 + i4 * 3 * 20 + i1, 20);
      }
    // Rows 0..2 have three labels with an empty middle one. i5/2 maps labels 0 and 1 to setting 0
    // and label 2 to setting 1, and the marker moves 64 px per setting. Row 3 has four labels 32
    // px apart, with the marker moving 32 px per setting.
    for (int i4 = 0; i4 < ss1.length; i4++) {
        if (i4 == 3) {
          for (int i5 = 0; i5 < ss1[i4].length; i5++) {
            spriteDrawer.drawImage(surfaceImages[10], 35 + state.settingValues[i4]*32 + 32, (i3+20) + i4 * 3 * 20 + i1, 6, 20);
            if (i4 == state.settingIndex) {
              if (i5 == state.settingValues[i4]) {
                if (frameCounter % 4 < 2) {
                  graphics.setColor(0xff2626);
                } else {
                  graphics.setColor(0xffffff);
                }
              } else {
                graphics.setColor(0xfffcdf);
              }
            } else {
              if (i5 == state.settingValues[i4]) {
                graphics.setColor(0xc60033);
              } else {
                graphics.setColor(0xbca800);
              }
            }
            graphics.drawString(ss1[i4][i5], 25 + i5*32 + 32, 50 + i4 * 3 * 20 + i1, 20);     
          }
        } else {
          for (int i5 = 0; i5 < ss1[i4].length; i5++) {
            spriteDrawer.drawImage(surfaceImages[10], 35 + state.settingValues[i4]*64 + 32, (i3+20) + i4 * 3 * 20 + i1, 6, 20);
            if (i4 == state.settingIndex) {
              if (i5/2 == state.settingValues[i4]) {
                if (frameCounter % 4 < 2) {
                  graphics.setColor(0xffffff);
                } else {
                  graphics.setColor(0xff2626);
                }
                 
              } else {
                graphics.setColor(0xfffcdf);
              }
            } else {
              if (i5/2 == state.settingValues[i4]) {
                graphics.setColor(0xc60033);
              } else {
                graphics.setColor(0xbca800);
              }
            }
            graphics.drawString(ss1[i4][i5], 25 + i5*32 + 32, 50 + i4 * 3 * 20 + i1, 20);
          }
        }
    }
    drawHudIcons();
    drawTopBanner();
    // The bottom banner only shows once the selection has moved past the option rows.
    if (state.settingIndex > 3) {
      drawBottomBanner();
    }
  }

  void drawEmptyScreen() {
    if (guardKey2 != Bootstrap.guardValues[2]) {
      return;
    }
  }

  void drawFightScreen() {
    if(guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
    byte  b1;
    byte  b2;
    b1 = state.recordsFighter;
    b2 = state.recordsRow;
    // This is state's own array, not a copy, so the fix-up of entry 0 below is written back into
    // the stored stats.
    int[] is = state.records[b1];

    spriteDrawer.drawImage(surfaceImages[2], 0 + 32, 20 + 3, 0, 20);
    if (state.isUnlocked(b1)) {
      
        spriteDrawer.drawImage(headImages[b1], 0 + 34, 20 + 4, 0, 20);
    } else {
      spriteDrawer.drawImage(surfaceImages[9], 0 + 34, 20 + 4, 0, 20);
    }
    graphics.setColor(0xfffb99);
    graphics.drawString(FightData.FIGHTER_NAMES[b1], 112, 20 + 10, 20);
    graphics.drawString("Побед", 112, 20 + 30, Graphics.TOP | Graphics.LEFT);
    // A zero or negative entry 0 is replaced by 10 before it is used as the divisor for the win
    // percentage.
    if (is[0] <= 0) {
      is[0] = 10;
    }
    drawNumber(is[1] * 100 / is[0], 178, 20 + 38, 24);
    drawSmallDigit(10, 178, 20 + 38);
    if (b2 == 0) {
      graphics.drawString("Всего боев", 25, 20 + 70, Graphics.TOP | Graphics.LEFT);
      // From 59940 seconds upward a fixed text replaces the time.
      if (is[2] >= 59940) { //999*60
        graphics.drawString("Daren пальца", 125, 20 + 70, Graphics.TOP | Graphics.LEFT);
      } else {
        drawTime(is[2], 176, 20 + 74);
      }
      graphics.drawString("Самый высокий балл", 25, 20 + 100, Graphics.TOP | Graphics.LEFT);
      graphics.drawString(FightData.DIFFICULTY_NAMES[0], 25, 20 + 100 + 30, Graphics.TOP | Graphics.LEFT);
      drawNumber(is[3], 184, 20 + 100 + 30 + 4, 24);
      graphics.drawString(FightData.DIFFICULTY_NAMES[1], 25, 20 + 100 + 60, Graphics.TOP | Graphics.LEFT);
      drawNumber(is[4], 184, 20 + 100 + 60 + 4, 24);
      graphics.drawString(FightData.DIFFICULTY_NAMES[2], 25, 20 + 100 + 90, Graphics.TOP | Graphics.LEFT);
      drawNumber(is[6], 184, 20 + 100 + 90 + 4, 24);
    } else {
      graphics.drawString("Режим \"вызов на время\"", 25, 20 + 70, Graphics.TOP | Graphics.LEFT);
      drawTime(is[5], 176, 20 + 74);
      graphics.drawString("Режим \"выживание\"", 25, 20 + 100, Graphics.TOP | Graphics.LEFT);
      drawNumber(is[7], 184, 20 + 100 + 4, 24);
      graphics.drawString("КОМБО", 25, 20 + 141, Graphics.TOP | Graphics.LEFT);
      // Combo counts are drawn with up to three digits, right-aligned at x 139, 18 px per digit.
      if (is[9] < 10) {
        drawHitDigit(is[9], 139, 20 + 132);
      } else if (is[9] < 100) {
        drawHitDigit(is[9] / 10, 121, 20 + 132);
        drawHitDigit(is[9] % 10, 139, 20 + 132);
      } else {
        drawHitDigit(is[9] / 100, 103, 20 + 132);
        drawHitDigit(is[9] % 100 / 10, 121, 20 + 132);
        drawHitDigit(is[9] % 10, 139, 20 + 132);
      }
      spriteDrawer.drawImage(hitImages[11], 162, 20 + 138, 0, 20);
      
      graphics.drawString("Всего", 25, 20 + 191, Graphics.TOP | Graphics.LEFT);
      drawSmallNumber(is[1], 192, 20 + 183);
    }
    // The four arrows move 1 px out of step on frames 2 and 3 of every four.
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
    drawTopBanner();
  }

  // Draws a time in seconds as minutes and seconds.
  void drawTime(int i1, int i2, int i3) {
    if (guardKey1 != Bootstrap.guardValues[1]) {
      return;
    }
    // Minutes appear only from 60 seconds upward, right-aligned 26 px left of the seconds. Seconds
    // are not zero-padded: 65 gives 1 and 5. Cell 11 of the small number strip is drawn as a
    // separator after each part.
    if (i1 / 60 > 0) {
      drawNumber(i1 / 60, i2 - 26, i3, 24);
      drawSmallDigit(11, i2 - 26, i3 - 3);
    }
    drawNumber(i1 % 60, i2, i3, 24);
    drawSmallDigit(11, i2, i3 - 3);
    drawSmallDigit(11, i2 + 6, i3 - 3);
  }

  void drawNewCharacterScreen(){
    if(guardKey6 != Bootstrap.guardValues[6]) {
      return;
    }
    drawAnimatedBackground();
    drawHudIcons();
    graphics.setColor(0xfffb99);
    // -1 in newFighter or newColorFighter means there is nothing to announce.
    if (state.unlockedMode > -1) {
      graphics.drawString("Новый перс!"+FightData.FIGHTER_NAMES[state.unlockedMode]+"От.", 120, 140, Graphics.HCENTER | Graphics.BOTTOM);
    }
    if (state.unlockedCostume > -1) {
      graphics.drawString(FightData.FIGHTER_NAMES[state.unlockedCostume]+"Откройте новый цвет", 120, 180, Graphics.HCENTER | Graphics.BOTTOM);
      graphics.drawString("Выбор экрана", 120, 200, Graphics.HCENTER | Graphics.BOTTOM);
    }
    drawTopBanner();
  }
  public void drawBattleScreen() {
    if(guardKey1 != Bootstrap.guardValues[1]) {
      return;
    }
    drawScrollBackground(0);
    spriteDrawer.drawImage(menuImages[9], 120, 6, 0, 17);
    int[][][] is = new int[0][][];

    // animMode 1 plays hit frames for steps 0..4, shows the image at step 5, and at step 6
    // switches to mode 2. The increment then runs straight away, so mode 2 starts at step 1 and
    // waits 29 frames. After that, rewardIndex is picked again and the animation goes idle.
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

    // Scrolling up plays the slot keyframes in reverse order: 3 - scrollStep.
    if(state.menuMoving) {
      if (state.menuForward) {
        drawPlayerSlots(3 - state.menuAnim);
      } else {
        drawPlayerSlots(state.menuAnim);
      }
    } else {
      drawPlayerSlots(0);
    }
    drawBottomBanner();
  }
  
  /**
   * i1 picks a keyframe row of MENU_SLOTS; each row has three slots, and slot 2 is highlighted.
   * Adding MENU_ITEMS.length before the modulo keeps the index from going negative. With menuIndex
   * 0 and a slot offset of 0, it gives length - 2.
   */
  public void drawPlayerSlots(int i1) {
    if(guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    for (int i2=0;i2<3;i2++) {
      spriteDrawer.drawImage(surfaceImages[FightData.MENU_SLOTS[i1][i2][0]],32+FightData.MENU_SLOTS[i1][i2][1]-28, 80+FightData.MENU_SLOTS[i1][i2][2], 0, 20);

      if (i2 == 2) {
        graphics.setColor(0xfffb99);
      } else {
        graphics.setColor(0x9b9735);
      }
      String s;
      if(state.menuMoving) {
        if (state.menuForward) {
          s = FightData.MENU_ITEMS[(state.menuIndex - 2+FightData.MENU_SLOTS[i1][i2][3] + FightData.MENU_ITEMS.length ) % FightData.MENU_ITEMS.length];
        } else {
          s = FightData.MENU_ITEMS[(state.menuIndex - 1+FightData.MENU_SLOTS[i1][i2][3] + FightData.MENU_ITEMS.length ) % FightData.MENU_ITEMS.length];
        }
      } else {
        s = FightData.MENU_ITEMS[(state.menuIndex - 2+FightData.MENU_SLOTS[i1][i2][3] + FightData.MENU_ITEMS.length ) % FightData.MENU_ITEMS.length];
      }
      graphics.drawString(s, 32+37+FightData.MENU_SLOTS[i1][i2][1], 80+18+FightData.MENU_SLOTS[i1][i2][2]+1, Graphics.HCENTER | Graphics.BOTTOM);
    }
  }
  
  public void updateSparkles(int i1, int i2, int i3, int i4, int i5, int i6) {
    if(guardKey6 != Bootstrap.guardValues[6]) {
      return;
    }
    // The array is sized by i6 on the first call only; later calls keep that size whatever i6 they
    // pass.
    if (sparkles == null) {
      sparkles = new int[i6][3];
    }
    // Every call picks new positions for all sparkles before drawing, so the 40 px move and the
    // respawn below have no effect on the next call.
    for (int i7 = 0; i7 < sparkles.length; i7++) {
      sparkles[i7][0] = GameUtil.randomBetween(i1, i1 + i3);
      sparkles[i7][1] = GameUtil.randomBetween(i2, i2 + i4);
      sparkles[i7][2] = GameUtil.nextRandomBelow(2);
    }
    int i7 = 40;
    for (int i8 = 0; i8 < sparkles.length; i8++) {
      // i5 0 moves sparkles up and i5 1 moves them left with draw mode 5. Any other value draws
      // nothing.
      if (i5 == 0) {
        spriteDrawer.drawImage(menuImages[14 + sparkles[i8][2]], sparkles[i8][0], sparkles[i8][1], 0, 20);
        sparkles[i8][1] -= i7;  
      } else if (i5 == 1) {
        spriteDrawer.drawImage(menuImages[14 + sparkles[i8][2]], sparkles[i8][0], sparkles[i8][1], 5, 20);
        sparkles[i8][0] -= i7;
      }
      if ((sparkles[i8][1] <= -i3/2) && (i5 == 0) || (sparkles[i8][0] <= -i3/2) && (i5 == 1)) {
        if (i5 == 0) {
          sparkles[i8][0] = GameUtil.randomBetween(i1, i1 + i3);
          sparkles[i8][1] = GameUtil.randomBetween((i2 + i4) - 20, (i2 + i4 ) + 20);
        } else {
          sparkles[i8][0] = GameUtil.randomBetween((i1 + i3) - 20, (i1 + i3) + 20);
          sparkles[i8][1] = GameUtil.randomBetween(i2, i2 + i4);
        }
        sparkles[i8][2] = GameUtil.nextRandomBelow(2);
      }
    }
  }
  
  void drawHitEffect(int i1, int i2, int i3) {
    if (guardKey2 != Bootstrap.guardValues[2]) {
      return;
    }
    // Four frames of the hit effect, each with its own offset so the centre stays at (i2, i3).
    // Other values of i1 draw nothing.
    switch (i1) {
      case 0: 
        spriteDrawer.drawImage(menuImages[10], i2 - 9, i3 - 6, 0, 20);
        break;
      case 1: 
        spriteDrawer.drawImage(menuImages[11], i2 - 6, i3 - 7, 2, 20); 
        break;
      case 2: 
        spriteDrawer.drawImage(menuImages[10], i2 - 6, i3 - 9, 5, 20);
        break;
      case 3: 
        spriteDrawer.drawImage(menuImages[11], i2 - 6, i3 - 7, 0, 20);
        break;
    }
  }

  public void drawIntroScreen() {
    if(guardKey3 != Bootstrap.guardValues[3]) {
      return;
    }
    graphics.setClip(0, 0, 240, 320);
    int i1 = 5;
    // Intro timeline by progress. 0..7: a burst in the centre. 8..29: five effects 72 degrees
    // apart spin outward, with the radius growing 5 px per step. 30: a white frame. 31..239: five
    // caption pairs, each with a 10-step pause and then 30 steps of slide.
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
      for(int i2 = 0;i2 < 5;i2++) {
        drawHitEffect((i2 + progress) % 4, 120 + (progress - 8) * i1 * GameUtil.cos(i2 * 72 - 20 * progress) / 256, 160 + (progress - 8) * i1 * GameUtil.sin(i2 * 72 - 20 * progress) / 256);
      }
    } else if(progress == 30) {
      fillScreen(0xffffff);
      // Resets the slide scroll so the first caption block starts at its layout position.
      chainOffset = 0;
    } else if(progress < 240) {
      updateSparkles(0, 0, 240, 320, 0, 20);
      if (progress < 40) {
        drawSlideBackground(30);
      } else if (progress < 70) {
        drawSlideBackground(progress + 1);
        graphics.setColor(0xfffb99);
        if(progress < 44) {
          // Captions fly in at 30 px per step over 4 steps: from x -120 to 0 with TOP|LEFT, or in
          // the odd blocks from 360 to 240 with TOP|RIGHT (anchor 24).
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
    graphics.setColor(0);
    // From step 31 on, black 50 px bands cover the top and bottom of the screen.
    if (progress > 30) {
      graphics.fillRect(0, 0, 240, 50);
      graphics.fillRect(0, 50+220, 240, 50);
    }
  }

  void drawSlideBackground(int i1) {
    if(guardKey7 != Bootstrap.guardValues[7]) {
      return;
    }
    // Each call adds (progress - i1 + 1) * 4. Passing progress + 1 adds 0 and holds the layout
    // still; the caption phases do this. Passing a fixed start speeds the scroll up: with i1 30,
    // progress 31 adds 8 and progress 39 adds 40.
    chainOffset += (progress - i1 + 1) * 4;
    for(int i2 = 0;i2 < FightData.INTRO_LAYOUT.length;i2++) {
      spriteDrawer.drawLayoutImage(menuImages[FightData.INTRO_LAYOUT[i2][0]], FightData.INTRO_LAYOUT[i2][2]+32, FightData.INTRO_LAYOUT[i2][3]+chainOffset+50, FightData.INTRO_LAYOUT[i2][1], 20);
    }
  }
  
  public void drawScrollBackground(int i1) {
    if (guardKey7 != Bootstrap.guardValues[7]) {
      return;
    }
    graphics.setColor(0x1b2c);
    graphics.fillRect(0, i1+80, screenBuffer.screenWidth, screenBuffer.screenHeight);
    // scrollOffset cycles 0..58, matching the 59 px spacing of the six tiles, so the strip loops
    // with no jump.
    if (scrollOffset < (20 + 38)) {
      scrollOffset ++;
    } else {
      scrollOffset = 0;
    }
    for (int i2 = 0; i2 < 6; i2++) {
      spriteDrawer.drawImage(menuImages[7], -scrollOffset + i2*59, i1, 0, 20);
    }
    // The particles only appear when the background sits at its resting offset 0.
    if (i1 == 0) {
      random.drawParticles(graphics, 120, 20+60,-20-60,20+60,-1,1,12,50,240,320,50,20);
    }
    for(int i2 = 0;i2 < FightData.TITLE_LAYOUT.length;i2++) {
      spriteDrawer.drawLayoutImage(menuImages[FightData.TITLE_LAYOUT[i2][0]], FightData.TITLE_LAYOUT[i2][2]+32, FightData.TITLE_LAYOUT[i2][3]+i1+50, FightData.TITLE_LAYOUT[i2][1], 20);
    }
  }

  public void drawTransition() {
    if(guardKey6 != Bootstrap.guardValues[6]) {
      return;
    }
    if(progress < 10) {
      updateSparkles(0, 0, 240, 320, 0, 20);
      // The background rises 22 px per step: offset 198 at progress 0, 0 at progress 9. After that
      // the screen is white.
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

    for(int i2 = 0;i2 < FightData.SELECT_POSITIONS.length;i2++) {
      spriteDrawer.drawImage(surfaceImages[2], FightData.SELECT_POSITIONS[i2][0], FightData.SELECT_POSITIONS[i2][1]-20, 0, 20);
      // Cursor frames: A's frame always shows. B's frame and A's chosen marker only show once A
      // has finished picking (selectingA false).
      if(state.p1Select == i2) {
        spriteDrawer.drawImage(surfaceImages[3], FightData.SELECT_POSITIONS[i2][0] - 6, FightData.SELECT_POSITIONS[i2][1] - 6 - 20, 0, 20);
      }
      if(!state.p1Selecting) {
        if(i2 == state.p1Select) {
          spriteDrawer.drawImage(surfaceImages[1], FightData.SELECT_POSITIONS[i2][0], FightData.SELECT_POSITIONS[i2][1]-20, 0, 20);
        }
        if(state.p2Select == i2) {
          spriteDrawer.drawImage(surfaceImages[4], FightData.SELECT_POSITIONS[i2][0] - 6, FightData.SELECT_POSITIONS[i2][1] - 6 - 20, 0, 20);
        }
      }
      if(!state.isUnlocked(i2)) {
        spriteDrawer.drawImage(surfaceImages[9], FightData.SELECT_POSITIONS[i2][0] + 2, FightData.SELECT_POSITIONS[i2][1] + 1 - 20, 0, 20);
      } else if((state.p1Ready && i2 == state.p1Select && i2 != state.p2Select) || (state.p2Ready && i2 == state.p2Select) || ((((!state.p1Ready && (i2 == state.p1Select)) && (i2 == state.p2Select)) && (!state.p1Selecting)))) {
        spriteDrawer.drawImage(headImages[i2+5], FightData.SELECT_POSITIONS[i2][0] + 1, FightData.SELECT_POSITIONS[i2][1] + 1-20, 0, 20);
      } else {
        spriteDrawer.drawImage(headImages[i2], FightData.SELECT_POSITIONS[i2][0] + 1, FightData.SELECT_POSITIONS[i2][1] + 1-20, 0, 20);
      }
    }
    int i1 = 115;
    int i3 = 200;
    int i4 = 0;
    graphics.setClip(20,20+160,i3,i1);
    if(state.p1Selecting) {
      // The shift binds tighter than &, so this tests bit cursorA of fighterMask; a clear bit
      // means the fighter is still locked.
      if((state.unlockedFighters & 1 << state.p1Select) == 0) {
        i4 = drawWrappedText("Заработайте ключи,чтобы открыть персонажа.", 20, 20 + 160 + i1 - state.selectAnim, i3, 0xfffb99);
      } else {
        i4 = drawWrappedText(FightData.FIGHTER_BIOS[state.p1Select], 20, 20+160+i1-state.selectAnim, i3, 0xfffb99);
      }
    } else {
      if((state.unlockedFighters & 1 << state.p2Select) == 0) {
        i4 = drawWrappedText("Заработайте ключи,чтобы открыть персонажа.", 20, 20 + 160 + i1 - state.selectAnim, i3, 0xfffb99);
      }
      else {
        i4 = drawWrappedText(FightData.FIGHTER_BIOS[state.p2Select], 20, 20+160+i1-state.selectAnim, i3, 0xfffb99);
      }
    }
    // The text scrolls up 2 px per frame inside the 200x115 clip. It restarts once it has moved
    // (rows + 1) * 16 + 115 px.
    if(state.selectAnim < (i4 + 1) * 16 + i1) {
      state.selectAnim += 2;
    } else {
      state.selectAnim = 0;
    }
    graphics.setClip(0, 0, 240, 320);
    // While a bonus is on offer and throneCount is non-zero, the prompt and its two buttons
    // replace the banners.
    if(!state.showCoinsPrompt || state.tokens == 0) {
        drawBottomBanner();
        drawTopBanner();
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
    // tileOffset runs 0, 4, ..., 172 and then restarts, a 44-frame cycle. Three copies 176 px
    // apart fill each of the two rows at y 0 and y 208.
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
    for (int i1 = 0; i1 < FightData.FRAME_LAYOUT.length; i1++) {
      // Column 0 of each FRAME_LAYOUT row picks surfaceImages[column 0 + 5]. Columns 1..3 are
      // passed through, with 100 added to column 3.
      spriteDrawer.drawRegion(surfaceImages[FightData.FRAME_LAYOUT[i1][0] + 5], 0, 0, surfaceImages[FightData.FRAME_LAYOUT[i1][0] + 5].getWidth(),surfaceImages[FightData.FRAME_LAYOUT[i1][0] + 5].getHeight(), FightData.FRAME_LAYOUT[i1][1], FightData.FRAME_LAYOUT[i1][2], FightData.FRAME_LAYOUT[i1][3] + 100);
    }
  }

  void drawBottomBanner() {
    if (guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    spriteDrawer.drawImage(surfaceImages[11], 0, 320, 0, 36); //Left bottom
  }

  void drawTopBanner() {
    if (guardKey7 != Bootstrap.guardValues[7]) {
      return;
    }
    spriteDrawer.drawImage(surfaceImages[12], 240, 320, 0, 40); //Right bottom
  }

  void drawBottomButton(String s) {
    if (guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    // A black 32x18 box behind the bottom-left label so the background does not show through it.
    graphics.setColor(0);
    graphics.fillRect(0,320-16,32,18);
    graphics.setColor(0xfffb99);
    graphics.drawString(s, 0,320,36);
  }

  void drawRightButton(String s) {
    if (guardKey6 != Bootstrap.guardValues[6]) {
      return;
    }
    // Same box for the right-hand label, which is drawn BOTTOM|LEFT from x 208.
    graphics.setColor(0);
    graphics.fillRect(240-16-16,320-16,32,16);
    graphics.setColor(0xfffb99);
    graphics.drawString(s, 240-16-16,320,36);
  }

  void drawVersusScreen() {
    if (guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    int i1;
    updateSparkles(0, 100, 240, 120, 1, 20);
    i1 = state.stateTimer;
    // Progress 0 resets the heads to the two edges. Each of the 7 steps moves them 28 px toward
    // each other, ending at 196 and 44; from step 7 on the versus image shows. Each painted frame
    // counts as one step.
    if(i1 < 7) {
      if(i1 <= 0) {
        leftSlide = 0;
        rightSlide = 240;
      }
      leftSlide += 28;
      rightSlide -= 28;
    } else {
      spriteDrawer.drawImage(versusImage, 120, 160, 0, 3);
    }
    if (playerA.locked) {
      spriteDrawer.drawImage(headImages[playerA.fighterId+5], rightSlide, 135, 0, 3);
    } else {
      spriteDrawer.drawImage(headImages[playerA.fighterId], rightSlide, 135, 0, 3);
    }
    if (playerB.locked) {
      spriteDrawer.drawImage(headImages[playerB.fighterId+5], leftSlide, 185, 2, 3);
    } else {
      spriteDrawer.drawImage(headImages[playerB.fighterId], leftSlide, 185, 2, 3);
    }
    // scrollPhase runs 0..30 in steps of 2, matching the 30 px tile spacing. The upper chain moves
    // left and the lower chain moves right.
    if(scrollPhase < 29) {
      scrollPhase += 2;
    } else {
      scrollPhase = 0;
    }
    for(int i2 = 0;i2 < 10;i2++) {
      spriteDrawer.drawImage(chainImages[0], -scrollPhase + i2 * 30, 100, 5, 20);
      spriteDrawer.drawImage(chainImages[0], -30 + scrollPhase + i2 * 30, 220, 5, 20);
    }
    drawTicker();
    drawHudIcons();
    // Step 7 is a single white flash over everything drawn this frame.
    if(i1 == 7) {
      fillScreen(0xffffff);
    }
  }

  void drawTicker() {
    if (guardKey5 != Bootstrap.guardValues[5]) {
      return;
    }
    graphics.setColor(0xfffb99);
    // A new tip is picked at progress 0.
    if(progress == 0) {
      tipIndex = GameUtil.nextRandomBelow(FightData.TIPS.length);
    }
    // The tip moves (240 + text width) / 30 px per step, so it crosses from the right edge to off
    // the left in about 30 steps. A 150 px tip moves 13 px per step. Anchor 0 is treated as
    // TOP|LEFT.
    graphics.drawString(FightData.TIPS[tipIndex], 240-(240 + font.stringWidth(FightData.TIPS[tipIndex])) / 30 * progress , 270, 0);
  }

  void drawFightRound() {
    if (guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    int i1;
    int i2;
    int i3;
    int i4;

    // Background priority: rush screen, then a one-frame white flash, then blue, then red/white
    // flashing once a fighter has no health in phase 3, then the stage itself.
    if(state.blink) {
      drawRushScreen();
    } else if(state.clashEnded) {
      fillScreen(0xffffff);
      // Cleared here, so the white flash lasts exactly one painted frame.
      state.clashEnded = false;
    } else if(state.thrown) {
      fillScreen(0x54254b);
    } else if (state.roundPhase == 3) {
      if ((playerA.stamina <= 0) || (playerB.stamina <= 0)) {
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
    // A zero frameCounter on either fighter covers the background with a flat colour.
    if ((playerA.frameCounter == 0) || (playerB.frameCounter == 0)) {
      fillScreen(0xB3C8EC);
    }
    drawShadow(playerA);
    drawShadow(playerB);
    // With playerA.blocking set, playerA is drawn first, so playerB ends up over it.
    if (playerA.blocking)  {
      playerA.drawAnimation(screenBuffer);
      playerB.drawAnimation(screenBuffer);
    } else {
      playerB.drawAnimation(screenBuffer);
      playerA.drawAnimation(screenBuffer);
    }
    // Blackout covers both fighters, but the hit boxes are drawn after it and stay visible.
    if(state.pendingHit) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
    }
    playerA.drawHitBoxes(screenBuffer);
    playerB.drawHitBoxes(screenBuffer);
    if(state.clashing) {
      // The clash spark sits midway between the two fighters, in world x converted to screen x.
      // Odd frames add two side sparks.
      int i5 = (playerA.originX + playerB.originX) / 2;
      if (frameCounter % 2 == 0) {
        screenBuffer.drawImage(fightSurfaceImages[12], screenBuffer.toScreenX(i5), 115, 0, 33);
      } else {
        screenBuffer.drawImage(fightSurfaceImages[13], screenBuffer.toScreenX(i5), 115, 0, 33);
        screenBuffer.drawImage(fightSurfaceImages[14], screenBuffer.toScreenX(i5) - 16, 117, 0, 33);
        screenBuffer.drawImage(fightSurfaceImages[14], screenBuffer.toScreenX(i5) + 16, 117, 2, 33);
      }
    }
    
    drawProjectiles();
    if(state.blink) {
      // animIndex keeps counting past the end of the animation; drawing stops once it leaves
      // animData.
      if(projectileA.animIndex < projectileA.animData.length) {
        projectileA.drawAnimation(screenBuffer);
      }
      projectileA.animIndex++;
      if(projectileB.animIndex < projectileB.animData.length) {
        projectileB.drawAnimation(screenBuffer);
      }
      projectileB.animIndex++;
    }
    
    if (!state.blink && !state.clashEnded && !state.pendingHit && !state.thrown && (state.roundPhase != 3)) {
      // Map 3 gets seven foreground tiles in front of the fighters, but only on plain fight
      // frames.
      if (mapIndex == 3) {
        int[][] is = {{75, 3},{111,40-1},{147,75},{183,111},{219,147},{255,183},{39,-33}};
        for (i1=0;i1<is.length;i1++) {
          spriteDrawer.drawMapImage(mapImages[3], is[i1][0],is[i1][1], 0);
        }
      }
    }
    int d5 = state.phaseTimer;
    switch (state.roundPhase) {
      case 1: 
        // phaseTimer below 18 plays the intro words in 5-step stages. Step 18 is one pale flash;
        // after that the two words drift apart 4 px per step.
        if(d5 < 5) {
          spriteDrawer.drawImage(wordImages[3], 120, 168+2*d5, 0, 33);
        } else if(d5 < 10) {
          spriteDrawer.drawImage(wordImages[2], 122, 162+2*(d5-5), 0, 33);
        } else if(d5 < 15) {
          spriteDrawer.drawImage(wordImages[0], 107, 113+2*(d5-10), 0, 20);
          spriteDrawer.drawImage(wordImages[1], 109, 131+2*(d5-10), 0, 20);
        } else if(d5 < 18) {
          spriteDrawer.drawImage(wordImages[0], 107, 123, 0, 20);
          spriteDrawer.drawImage(wordImages[1], 109, 141, 0, 20);
        } else {
          if (d5 == 18) {
            graphics.setColor(0xEDF7FF);
            graphics.fillRect(0, 0, 240, 320);
          }
          spriteDrawer.drawImage(wordImages[0], 107-(d5-17)*4-7, 107+(d5-17)*4+10+6+5, 0, 20);
          spriteDrawer.drawImage(wordImages[1], 109+(d5-17)*4+7, 125-(d5-17)*4+10+6-5, 0, 20);
        }
        break;
        case 2:
          if (state.mode == 4) {
            drawScrollingText("0-меню настроек", 150, 4, 0, 0x0 + 50, 0xffffff, 0xff, 240);
          }
          break;
        case 4:
          // Result words slide in from 100 px out to each side over 4 steps. Step 4 flashes white
          // with the words 6 px apart; later steps settle them at 124 and 116.
          if(d5 < 4) {
            spriteDrawer.drawImage(wordImages[FightData.RESULT_WORDS[state.resultType][0]], 120-(4-d5)*25, 155, 0, 10);
            spriteDrawer.drawImage(wordImages[FightData.RESULT_WORDS[state.resultType][1]], 120+(4-d5)*25, 165, 0, 6);
          } else if(d5 == 4) {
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
          // gameType picks the score page: 0 and 1 show the bonus breakdown, 2 the win count, 3
          // the round and total times. Other types show nothing.
          switch(state.mode) {
            case 0: 
            case 1: 
              screenBuffer.drawString("Награда за жизнь", 20, 20, 20, 0xfffb99, 0);
              drawNumber(state.healthBonus, 140, 109, 20);
              screenBuffer.drawString("Награда за время", 20, 50, 20, 0xfffb99, 0);
              drawNumber(state.timeBonus, 140, 139, 20);
              // The combo is drawn with 1 to 3 digits, 18 px per digit. i2 is the x just past the
              // last digit, where the hit image goes.
              if(state.maxCombo < 10) {
                drawHitDigit(state.maxCombo, 20, 132 + 20);
                i2 = 20 + 10 + 8;
              } else if(state.maxCombo < 100) {
                drawHitDigit(state.maxCombo / 10, 20, 132 + 20);
                drawHitDigit(state.maxCombo % 10, 20 + 10 + 8, 132 + 20);
                i2 = 20 + 20 + 16;
              } else {
                drawHitDigit(state.maxCombo / 100, 20, 132 + 20);
                drawHitDigit(state.maxCombo % 100 / 10, 20 + 10 + 8, 132 + 20);
                drawHitDigit(state.maxCombo % 10, 20 + 20 + 16, 132 + 20);
                i2 = 20 + 30 + 24;
              }
              screenBuffer.drawImage(hitImages[11], i2 + 2, 78, 0, 20);
              drawNumber(state.comboBonus, 140, 169, 20);
              screenBuffer.drawString("Активость", 20, 110, 20, 0xfffb99, 0);
              drawNumber(state.perfectBonus, 140, 199, 20);
              screenBuffer.drawString("Эта оценка", 20, 140, 20, 0xfffb99, 0);
              drawNumber(state.roundScore, 140, 229, 20);
              screenBuffer.drawString("Всего", 20, 170, 20, 0xfffb99, 0);
              drawNumber(state.score, 140, 259, 20);
              break;
            case 2: 
              i3 = 200;
              i4 = 20;
              i1 = state.endlessWins;
              // The win count is right-aligned so it ends 20 px left of x 200, with 20 px per
              // digit.
              if(i1 < 10) {
                screenBuffer.drawImage(numberImages[i1], i3 - 20, i4, 0, 20);
              } else if(i1 < 100) {
                screenBuffer.drawImage(numberImages[i1 / 10], i3 - 40, i4, 0, 20);
                screenBuffer.drawImage(numberImages[i1 % 10], i3 - 20, i4, 0, 20);
              } else {
                screenBuffer.drawImage(numberImages[i1 / 100], i3 - 60, i4, 0, 20);
                screenBuffer.drawImage(numberImages[i1 % 100 / 10], i3 - 40, i4, 0, 20);
                screenBuffer.drawImage(numberImages[i1 % 10], i3 - 20, i4, 0, 20);
              }
              screenBuffer.drawImage(wordImages[6], i3, i4 - 10, 0, 20);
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
    // While facing is above 1, its value is drawn as a counter. energy rises every frame after
    // that, and drawPlayerScore only toggles inAir while energy is still 0.
    if(playerA.facing > 1) {
      drawPlayerScore(playerA, 0);
      playerA.energy++;
    }
    if (playerB.facing > 1) {
      drawPlayerScore(playerB, 1);
      playerB.energy++;
    }
    if (state.mode == 5) {
      if (frameCounter % 4 < 2) {
        screenBuffer.drawString("Демонстрация.0-убрать.", 120, 60, Graphics.HCENTER | Graphics.BOTTOM, 0xffffff, 0xff);
      }
    }
    drawHud();
  }

  void fillScreen(int i1) {
    if (guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    graphics.setColor(i1);
    graphics.fillRect(0, 0, 240, 320);
  }

  void drawRushScreen() {
    if (guardKey1 != Bootstrap.guardValues[1]) {
      return;
    }
    // The first rush frame sets everything up. Each projectile starts at its fighter's origin,
    // shifted by effectX toward the side the fighter faces, and its animation restarts.
    // chargeStarted is cleared so this runs once per charge. Ten background streaks get random
    // places.
    if(state.frameCount == 0) {
      if(playerA.hasEffect) {
        projectileA.originX = playerA.mirrored ? (playerA.originX + playerA.effectX) : (playerA.originX - playerA.effectX);
        projectileA.originY = playerA.originY - playerA.effectY;
        projectileA.animIndex = 0;
        playerA.hasEffect = false;
      }
      if (playerB.hasEffect) {
        projectileB.originX = playerB.mirrored ? (playerB.originX + playerB.effectX) : (playerB.originX - playerB.effectX);
        projectileB.originY = playerB.originY - playerB.effectY;
        projectileB.animIndex = 0;
        playerB.hasEffect = false;
      }
      rushX = -270;
      rushY = 135;
      for (int i1 = 0; i1 < rushPositions.length; i1++) {
        rushPositions[i1][0] = GameUtil.nextRandomBelow(2);
        rushPositions[i1][1] = GameUtil.nextRandomBelow(240);
        rushPositions[i1][2] = GameUtil.nextRandomBelow(300);
      }
    }
    screenBuffer.setColor(0x4f0000);
    screenBuffer.fillRect(0, 0, 240, 320);
    for (int i1 = 0; i1 < rushPositions.length; i1++) {
      screenBuffer.drawImage(chargeImages[rushPositions[i1][0] + 2], rushPositions[i1][1], rushPositions[i1][2], 0, 20);
      // Streaks move 10 px left each frame and are not wrapped back.
      rushPositions[i1][1] -= 10;
    }
    // The banner slides in 90 px per frame: -270 becomes -180, -90 and then 0 over timers 0..2.
    // After that a 50 px band closes 8 px from each side per frame: a height of 34 at timer 4 and
    // 2 at timer 6.
    if(state.frameCount < 3) {
      rushX += 90;
      screenBuffer.setClip(0, 0, screenBuffer.screenWidth, screenBuffer.screenHeight);
    } else {
      screenBuffer.setClip(0, ((rushY + (state.frameCount - 3)*8)), screenBuffer.screenWidth, 50 - (state.frameCount - 3)*8*2);
    }
    screenBuffer.drawImage(chargeImages[1], rushX, rushY, 0, 20);
    screenBuffer.drawImage(chargeImages[1], rushX, rushY + 25, 1, 20);
    screenBuffer.drawImage(chargeImages[1], 91 + rushX, rushY, 0, 20);
    screenBuffer.drawImage(chargeImages[1], 91 + rushX, rushY + 25, 1, 20);
    screenBuffer.drawImage(chargeImages[1], 182 + rushX, rushY, 0, 20);
    screenBuffer.drawImage(chargeImages[1], 182 + rushX, rushY + 25, 1, 20);
    // Only the full clip on graphics is restored here.
    graphics.setClip(0, 0, 240, 320);
  }
  
  void drawShadow(Fighter c1) {
    if(guardKey7 != Bootstrap.guardValues[7]) {
      return;
    }
    graphics.setColor(0);
    // Half width = half the hurt box width minus velocity / 6, plus 5. A 40 px hurt box at
    // velocity 12 gives 20 - 2 + 5 = 23, so the shadow is 46 px wide. It is drawn at world y 192.
    int i1 = Math.abs(c1.hurtRight - c1.hurtLeft) / 2 - c1.velocity / 6 + 5;
    graphics.fillArc(screenBuffer.toScreenX(c1.originX - i1), screenBuffer.toScreenY(192), i1 * 2, 6, 0, 360);
  }

  void drawStageBackground() {
    if(guardKey5 != Bootstrap.guardValues[5]) {
      return;
    }
    // The real camera x is saved because each layer below overwrites cameraX; it is restored at
    // the end, before the fighters use it.
    int j1 = screenBuffer.cameraX;
    graphics.setColor(FightData.SKY_COLORS[mapIndex]);
    graphics.fillRect(-screenBuffer.cameraX, screenBuffer.viewTop, screenBuffer.viewWidth, 195);
    for (int i1 = 0; i1 < FightData.MAP_LAYERS[mapIndex].length; i1++) {
      // Parallax: layer speed 12 moves with the camera and speed 6 moves at half rate. With the
      // camera at 120 and speed 3, the layer draws at 30.
      screenBuffer.cameraX = FightData.LAYER_SPEEDS[mapIndex][i1] * j1 / 12;
      // Layer kinds: 0 draws each listed tile. 1 repeats one image in a grid of column 2 rows by
      // column 3 columns, starting at the first tile's position. 2 shows one entry per frame from
      // the list; an entry with image -1 draws nothing that frame.
      switch (FightData.MAP_LAYERS[mapIndex][i1][0]) {
        case 0: 
          for(int i2 = 0; i2 < FightData.MAP_TILES[mapIndex][i1].length; i2++) {
            spriteDrawer.drawMapImage(mapImages[FightData.MAP_LAYERS[mapIndex][i1][1]], FightData.MAP_TILES[mapIndex][i1][i2][0], FightData.MAP_TILES[mapIndex][i1][i2][1], FightData.MAP_TILES[mapIndex][i1][i2][2]);
          }
          break;
        case 1: 
          for (int i2 = 0; i2 < FightData.MAP_LAYERS[mapIndex][i1][2]; i2++) {
            for (int i3 = 0; i3 < FightData.MAP_LAYERS[mapIndex][i1][3]; i3++) {
              spriteDrawer.drawMapImage(mapImages[FightData.MAP_LAYERS[mapIndex][i1][1]], FightData.MAP_TILES[mapIndex][i1][0][0] + i3 * mapImages[FightData.MAP_LAYERS[mapIndex][i1][1]].getWidth(), FightData.MAP_TILES[mapIndex][i1][0][1] + i2 * mapImages[FightData.MAP_LAYERS[mapIndex][i1][1]].getHeight(), FightData.MAP_TILES[mapIndex][i1][0][2]);
            }
          }
          break;
        case 2: 
          int i4 = frameCounter % FightData.MAP_TILES[mapIndex][i1].length;
          if (FightData.MAP_TILES[mapIndex][i1][i4][0] > -1) {
            spriteDrawer.drawMapImage(mapImages[FightData.MAP_TILES[mapIndex][i1][i4][0]], FightData.MAP_TILES[mapIndex][i1][i4][1], FightData.MAP_TILES[mapIndex][i1][i4][2], FightData.MAP_TILES[mapIndex][i1][i4][4]);
          }
          break;
      }
    }
    if (mapIndex == 1) {
      // Map 1 flicker: at the start of each cycle a new limit from randomRange(8, 16) and one of
      // five spots 60 px apart are picked. Steps 0..3 alternate two images; later steps until the
      // limit draw nothing.
      if(burstStep >= burstLimit) {
        burstLimit = GameUtil.randomBetween(8, 16);
        burstPosition = GameUtil.nextRandomBelow(5);
        burstStep = 0;
      } else {
        screenBuffer.cameraX = 3 * j1 / 12;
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
    screenBuffer.cameraX = j1;
  }

  void drawHud() {
    if  (guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    int i2 = 80 + 4;
    int i3 = 8;
    int i4 = 3;
    int i5 = 237;
    int i6 = 67 - 60;
    int i10 = 57;
    int i7 = 4;
    int i11 = 35;
    int i12 = 205;
    int i13 = 308;

    int i14;
    int i15;
    // 80 power per level. The bar shows the remainder, except at exactly 400, which shows a full
    // bar. Power 120 is level 1 with a 40/80 bar, 28 of 57 px.
    if (playerA.special == 400) {
      i14 = 80;
    } else {
      i14 = playerA.special % 80;
    }
    if (playerB.special == 400) {
      i15 = 80;
    } else {
      i15 = playerB.special % 80;
    }
    
    spriteDrawer.drawImage(fightSurfaceImages[0], 0, 0, 2, 20);
    spriteDrawer.drawImage(fightSurfaceImages[0], fightSurfaceImages[0].getWidth(), 0, 0, 20);
    graphics.setColor(0xfffc00);
    // Health bars are up to 84 px wide: 50 of 100 health gives 42 px. A's bar grows right from x 3
    // and B's grows left from x 237. maxHealth must not be 0.
    graphics.fillRect(i4, i6+1, i2 * playerA.stamina / playerA.startStamina, i3);
    graphics.fillRect(i5 - (i2 * playerB.stamina / playerB.startStamina), i6+1, i2 * playerB.stamina / playerB.startStamina, i3);
    graphics.setColor(0xfffecd);
    graphics.drawLine(i4, i6, i4 + playerA.stamina * i2 / playerA.startStamina, i6);
    graphics.drawLine(i5 - (i2 * playerB.stamina / playerB.startStamina), i6, i5, i6);
 
    graphics.drawLine(i4, i6, i4, i6 + i3 + 1);
    graphics.drawLine(i5 - (i2 * playerB.stamina / playerB.startStamina), i6, i5 - (i2 * playerB.stamina / playerB.startStamina), i6 + i3 + 1); 

    graphics.setColor(0x938a0b);
    graphics.drawLine(i4, i6 + i3 + 1, i4 + playerA.stamina * i2 / playerA.startStamina, i6 + i3 + 1);
    graphics.drawLine(i5 - (i2 * playerB.stamina / playerB.startStamina), i6 + i3 + 1, i5, i6 + i3 + 1);

    graphics.drawLine(i4 + playerA.stamina * i2 / playerA.startStamina, i6, i4 + playerA.stamina * i2 / playerA.startStamina, i6 + i3 + 1);
    graphics.drawLine(i5, i6, i5, i6 + i3 + 1);

    spriteDrawer.drawImage(fightSurfaceImages[8], 120 - 34, 0 + 45, 0, 20);
    drawPlayerIcon(playerA, 66); 
    drawPlayerIcon(playerB, 152);
    graphics.setColor(0xf0ff);
    // The gauge bar is 62 px at 24 units; 12 units gives 31 px.
    graphics.fillRect(88, 10 + 37, state.balance * 62 / 24, 3);

    // With the timer off, the display reads 00.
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
    graphics.fillRect(i11, i13 + 1, i14 * i10 / 80, i7);
    graphics.fillRect(i12 - i15 * i10 / 80, i13 + 1, i15 * i10 / 80, i7);
    graphics.setColor(0x8fffeb);
    graphics.drawLine(i11, i13, i11 + i14 * i10 / 80, i13);
    graphics.drawLine(i12 - i15 * i10 / 80, i13, i12, i13);
    graphics.drawLine(i11, i13, i11, i13 + i7 + 1);
    graphics.drawLine(i12 - i15 * i10 / 80, i13, i12 - i15 * i10 / 80, i13 + i7 + 1);
    graphics.setColor(0x0f0047);
    graphics.drawLine(i11, i13 + i7 + 1, i11 + i14 * i10 / 80, i13 + i7 + 1);
    graphics.drawLine(i12 - i15 * i10 / 80, i13 + i7 + 1, i12, i13 + i7 + 1);
    graphics.drawLine(i11 + i14 * i10 / 80, i13, i11 + i14 * i10 / 80, i13 + i7 + 1);
    graphics.drawLine(i12, i13, i12, i13 + i7 + 1);

    // A level above 0 blinks between its icon, fightSurfaceImages[level], and the digit.
    if ((playerA.special / 80 > 0)
        && (frameCounter % 4 < 2)) {
      spriteDrawer.drawImage(fightSurfaceImages[playerA.special / 80], 1, 297, 0, 20);
    } else {
      drawDigit(playerA.special / 80, 1, 299);
    }
   if ((playerB.special / 80 > 0) && (frameCounter % 4 < 2)) {
      spriteDrawer.drawImage(fightSurfaceImages[playerB.special / 80], 220, 297, 0, 20);
    } else {
      drawDigit(playerB.special / 80, 222, 299);
    }

    if (playerA.locked) {
      spriteDrawer.drawImage(headImages[playerA.fighterId+5], 0, 20 + 0, 0, 20);
    } else {
      spriteDrawer.drawImage(headImages[playerA.fighterId], 0, 20 + 0, 0, 20);
    }
    if (playerB.locked) {
      spriteDrawer.drawImage(headImages[playerB.fighterId+5], 188, 20 + 0, 2, 20);
    } else {
      spriteDrawer.drawImage(headImages[playerB.fighterId], 188, 20 + 0, 2, 20);
    }
    // Two win markers per side: image 6 for a won round, 15 for an open one.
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

  void drawPlayerIcon(Fighter c1, int i1) {
    if(guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    // For the first 6 frameCounter steps the two icon halves spread apart by up to 2 px.
    if (c1.frameCounter < 6) {
      if(c1.frameCounter < 3) {
        spriteDrawer.drawImage(fightSurfaceImages[10], i1, 41 + c1.frameCounter, 0, 20);
        spriteDrawer.drawImage(fightSurfaceImages[11], i1 + 10, 41 - c1.frameCounter, 0, 20);
      } else {
        spriteDrawer.drawImage(fightSurfaceImages[10], i1, 41 + 2, 0, 20);
        spriteDrawer.drawImage(fightSurfaceImages[11], i1 + 10, 41 - 2, 0, 20);
      }
      // This is a draw call that also writes state: while frameCounter is 5, every paint sets the
      // gauge back to 12.
      if (c1.frameCounter == 5) {
        state.balance = 12;
      }
    } else {
      // hurt flips every frame while knockedDown is set, which makes the icon blink. knockedDown
      // is cleared after it is read, so it has to be set again each frame to keep blinking.
      if (c1.knockedDown) {
        c1.hurt = !c1.hurt;
      } else {
        c1.hurt = false;
      }
      if (c1.hurt) {
        spriteDrawer.drawImage(fightSurfaceImages[10], i1, 41, 0, 20);
        spriteDrawer.drawImage(fightSurfaceImages[11], i1 + 10, 41, 0, 20);
      } else {
        spriteDrawer.drawImage(fightSurfaceImages[9], i1, 41, 0, 20);
      }
      c1.knockedDown = false;
    }
  }

  void drawDigit(int i1, int i2, int i3) {
    if(guardKey3 != Bootstrap.guardValues[3]) {
       return;
    }
    // i1 must be 0..9; numberImages holds ten images.
    spriteDrawer.drawImage(numberImages[i1], i2, i3, 0, 20);
  }

  // Draws one 8px wide cell of the small number strip.
  void drawSmallDigit(int i1, int i2, int i3) {
    if(guardKey3 != Bootstrap.guardValues[3]) {
       return;
    }
    // The clip is one cell of 8x9 px; the strip is shifted left by i1 * 8, so digit 3 draws the
    // strip at x - 24.
    spriteDrawer.graphics.setClip(i2, i3, 8, (8 + 1));

    spriteDrawer.drawImage(smallNumberImage, i2 - i1 * 8, i3, 0, 20);
    // The clip is set back to the full screen, not to whatever it was before the call.
    spriteDrawer.graphics.setClip(0, 0, screenBuffer.screenWidth, screenBuffer.screenHeight);
  }

  void drawNumber(int i1, int i2, int i3, int i4) {
    if(guardKey3 != Bootstrap.guardValues[3]) {
       return;
    }
    int i5;
    String s;
    s = String.valueOf(i1);
    // Anchor 20 lays the digits out rightward from i2; anchor 24 right-aligns them so they end at
    // i2. Both use 9 px steps. Other anchors draw nothing. 305 with anchor 24 at x 178 puts digits
    // at 151, 160 and 169. i1 must not be negative: the '-' character fails Integer.valueOf.
    if(i4 == 20) {
      for(i5 = 0; i5 < s.length(); i5++) {
        drawSmallDigit(Integer.valueOf(String.valueOf(s.charAt(i5))).intValue(), i2 + i5 * (8 + 1), i3);
      }
    } else if (i4 == 24) {
      for(i5 = 0; i5 < s.length(); i5++) {
        drawSmallDigit(Integer.valueOf(String.valueOf(s.charAt(i5))).intValue(), i2 - (s.length() - i5) * (8 + 1), i3);
      }
    }
  }

  void drawThroneNumber(int i1, int i2, int i3) {
    if(guardKey6 != Bootstrap.guardValues[6]) {
      return;
    }
    // Only 0..99 is drawn. Two digits sit 7 px either side of i2; values from 100 up draw nothing.
    if(i1 < 10) {
      spriteDrawer.drawImage(throneNumImages[i1], i2, i3, 0, 20);
    } else if(i1 < 100) {
      spriteDrawer.drawImage(throneNumImages[i1 / 10], i2 - 7, i3, 0, 20);
      spriteDrawer.drawImage(throneNumImages[i1 % 10], i2 + 7, i3, 0, 20);
    }
  }

  void drawSmallNumber(int i1, int i2, int i3) {
    if(guardKey7 != Bootstrap.guardValues[7]) {
      return;
    }
    String s = String.valueOf(i1);
    for(int i4 = 0;i4 < s.length();i4++) {
      // Right-aligned so the last digit ends at i2, with a 16 px step per digit.
      drawHitDigit(Integer.valueOf(String.valueOf(s.charAt(i4))).intValue(), i2 - (s.length() - i4) * (8 + 8), i3);
    }
  }

  void drawFightIcon(int i1, int i2, int i3, int i4) {
    if (guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    // Mode 0 bobs the key icon 1 px on frames 2 and 3 of every four; other modes keep it still.
    if (i4 == 0) {
      if (frameCounter % 4 < 2) {
        screenBuffer.drawImage(keyImages[i1], i2, i3, 0, Graphics.HCENTER | Graphics.BOTTOM);
      } else {
        screenBuffer.drawImage(keyImages[i1], i2, i3 + 1, 0, Graphics.HCENTER | Graphics.BOTTOM);
      }
    } else {
      screenBuffer.drawImage(keyImages[i1], i2, i3, 0, Graphics.HCENTER | Graphics.BOTTOM);
    }
  }

  void drawPlayerScore(Fighter c1, int i1) {
    if(guardKey6 != Bootstrap.guardValues[6]) {
      return;
    }
    // With energy 0, inAir flips every call. Otherwise it stays true, which picks hit image 11
    // rather than 10.
    if (c1.energy == 0) {
      c1.inAir = !c1.inAir;
    } else {
      c1.inAir = true;
    }
    // Side 0 grows right from x 2 and puts the hit image after the last digit. Side 1 right-aligns
    // the digits to x 186 and puts the image at a fixed x 207.
    if(i1 == 0) {
      int i2;
      if(c1.facing < 10) {
        drawHitDigit(c1.facing, 2, 120 + 10);
        i2 = 20;
      } else if(c1.facing < 100) {
        drawHitDigit(c1.facing / 10, 2, 120 + 10);
        drawHitDigit(c1.facing % 10, 20, 120 + 10);
        i2 = 38;
      } else {
        drawHitDigit(c1.facing / 100, 2, 120 + 10);
        drawHitDigit(c1.facing % 100 / 10, 20, 120 + 10);
        drawHitDigit(c1.facing % 10, 38, 120 + 10);
        i2 = 56;
      }
      if (!c1.inAir) {
        spriteDrawer.drawImage(hitImages[10], i2, 134, 0, 20);
      } else {
        spriteDrawer.drawImage(hitImages[11], i2 + 2, 134 + 2, 0, 20);
      }
    } else {
      if(c1.facing < 10) {
        drawHitDigit(c1.facing, 186, 120 + 10);
      } else if(c1.facing < 100) {
        drawHitDigit(c1.facing / 10, 168, 120 + 10);
        drawHitDigit(c1.facing % 10, 186, 120 + 10);
      } else {
        drawHitDigit(c1.facing / 100, 150, 120 + 10);
        drawHitDigit(c1.facing % 100 / 10, 168, 120 + 10);
        drawHitDigit(c1.facing % 10, 186, 120 + 10);
      }
      if (!c1.inAir) {
        spriteDrawer.drawImage(hitImages[10], 207, 134, 0, 20);
      } else {
        spriteDrawer.drawImage(hitImages[11], 207 + 2, 134 + 2, 0, 20);
      }
    }
  }

  void drawHitDigit(int i1, int i2, int i3) {
    if(guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    spriteDrawer.drawImage(hitImages[i1], i2, i3, 0, 20);
  }

  void drawProjectiles() {
    if(guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }

    // Effect rows by their use here: 0 and 1 are the position, 2 must be 1 for the row to draw, 5
    // and 3 pick EFFECT_TYPES, and a non-zero 4 mirrors the frame with its x offsets negated.
    int[][] dr = state.effects;
    for(int i1 = 0;i1 < dr.length;i1++) {
      if(dr[i1][2] == 1) {
        byte b = FightData.EFFECT_TYPES[dr[i1][5]][dr[i1][3]];
        
        if (dr[i1][4] == 0) {
          for(int i2 = 0;i2 < FightData.EFFECT_FRAMES[b].length;i2++) {
            spriteDrawer.drawEffectRegion(effectImages[FightData.EFFECT_FRAMES[b][i2][0]], 0, 0, effectImages[FightData.EFFECT_FRAMES[b][i2][0]].getWidth(), effectImages[FightData.EFFECT_FRAMES[b][i2][0]].getHeight(), FightData.EFFECT_FRAMES[b][i2][1], FightData.EFFECT_FRAMES[b][i2][2] + dr[i1][0], FightData.EFFECT_FRAMES[b][i2][3] + dr[i1][1]);
          }
        } else {
          for(int i2 = 0;i2 < FightData.EFFECT_FRAMES[b].length;i2++) {
            spriteDrawer.drawEffectRegionFlipped(effectImages[FightData.EFFECT_FRAMES[b][i2][0]], 0, 0, effectImages[FightData.EFFECT_FRAMES[b][i2][0]].getWidth(), effectImages[FightData.EFFECT_FRAMES[b][i2][0]].getHeight(), FightData.EFFECT_FRAMES[b][i2][1], dr[i1][0] - FightData.EFFECT_FRAMES[b][i2][2], FightData.EFFECT_FRAMES[b][i2][3] + dr[i1][1]);
          }
        }
        // Type 0 also scatters 20 single red pixels within 10 px of the position, in screen
        // coordinates.
        if (dr[i1][5] == 0) {
          screenBuffer.setColor(0xff0000);
          for (int i2 = 0; i2 < 20; i2++) {
            int i3 = GameUtil.nextRandomBelow(20) - 10;
            int i4 = GameUtil.nextRandomBelow(20) - 10;
            screenBuffer.drawLine((dr[i1][0] + i3) - screenBuffer.cameraX, (dr[i1][1] + i4) - screenBuffer.cameraY, (dr[i1][0] + i3) - screenBuffer.cameraX, (dr[i1][1] + i4) - screenBuffer.cameraY);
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

  public void ignoreMessage(String s) {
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
    drawTopBanner();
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

    for (int i1 = 1; i1 < 5; i1++) {
      if (i1 <= menuHandler.volume) {
        graphics.setColor(0x32CCBF);
      } else {
        graphics.setColor(0x004E62);
      }
      graphics.fillRect(85 + (i1 - 1) * 14, 150, 6, 14);
    }
    drawBottomBanner();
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
    graphics.drawString(FightData.DIFFICULTY_NAMES[state.difficultyChoice], 142, 160, 17);

    drawBottomBanner();
    drawTopBanner();
  }

  public void updateEmpty() {
    if(guardKey5 != Bootstrap.guardValues[5]) {
      return;
    }
  }

  public void loadResources(int i1) {
    if(guardKey5 != Bootstrap.guardValues[5]) {
      return;
    }
    ImageHolder h1;
    int i2 = 0;
    int[] is = {11,16,10,12,18};
    int[][] is1 = {{428,1437,1191,1014,224,1034,178,660,874,221,320},{988,929,193,234,235,206,271,1216,500,177,156,363,369,415,345,1205},{1445,746,1379,1975,2770,680,1384,1227,1113,525},{707,764,318,202,1879,202,1206,252,209,204,216,906},{403,1150,638,496,297,294,269,279,213,201,207,208,712,520,345,196,1060,455}};
    Image image;
    
    // Step ids that have no case load nothing. Each case fills one field that the draw methods
    // read later, so a screen must not be drawn before its step has run.
    switch (i1) {
    case 0: 
        if (playerA.locked) {
          image = GameUtil.loadShiftedImage("/image/".concat(indexName(playerA.fighterId)), "/image/0".concat(String.valueOf(playerA.fighterId)).concat(".dat"), FightData.SPRITE_SIZES[playerA.fighterId], FightData.PALETTE_SIZES[playerA.fighterId], (byte)4);
          h1 = new ImageHolder(image, image.getWidth(), image.getHeight());
        } else {
          h1 = loadImageStream(indexName(playerA.fighterId), FightData.SPRITE_SIZES[playerA.fighterId]);
        }
        // The holder is stored before setFrames so the fighter receives a filled array.
        playerImagesA[0] = h1;
        playerA.loadAnimation();
        playerA.setFrames(playerImagesA);
        break;
        case 1: 
        if (playerB.locked) {
            image = GameUtil.loadShiftedImage("/image/".concat(indexName(playerB.fighterId)), "/image/0".concat(String.valueOf(playerB.fighterId)).concat(".dat"), FightData.SPRITE_SIZES[playerB.fighterId], FightData.PALETTE_SIZES[playerB.fighterId], (byte)4);
            h1 = new ImageHolder(image, image.getWidth(), image.getHeight());
        } else {
          h1 = loadImageStream(indexName(playerB.fighterId), FightData.SPRITE_SIZES[playerB.fighterId]);
        } 
        playerImagesB[0] = h1;
        playerB.loadAnimation();
        playerB.setFrames(playerImagesB);
        break;
      case 3: 
        effectImages = loadThumbArray("effect", 19);
        break;

        case 4: 
        // mapIndex is copied from the state first, so the image count and the byte sizes come from
        // the same map. Each entry of is gives the length of the matching row in is1, so mapIndex
        // must stay within 0..4.
        mapIndex = state.savedP2Id;
        mapImages = loadImageArrayWithSizes("map/0".concat(String.valueOf(mapIndex)), is[mapIndex], is1[mapIndex]);
        break;

      case 5:
        numberImages = loadThumbArray("number", 10);
        break;
      case 6: 
        fightSurfaceImages = loadThumbArray("fightsurface", 16);
        break;
      case 7:
        // Slots 0..4 hold the normal heads and 5..9 the alternate-colour ones, which is why other
        // code uses characterIndex + 5.
        headImages = new ImageHolder[10];
        for(i2 = 0;i2 < 5;i2++) {
          headImages[i2] = loadThumb("head/".concat(indexName(i2)));
        }
        short[] ss = {853,1131,988,1087,682};
        short[] ss1 = {86,89,77,200,68};
        for(i2 = 0;i2 < 5;i2++) {
          image = GameUtil.loadShiftedImage("/image/head/".concat(indexName(i2)), "/image/head/0".concat(String.valueOf(i2)).concat(".dat"), ss[i2], ss1[i2], (byte)0);
          headImages[5+i2] = new ImageHolder(image, image.getWidth(), image.getHeight());
        }

        break;

      case 8: 
        hitImages = loadThumbArray("hits", 12);
        break;

      case 9: 
        chargeImages = loadThumbArray("charge", 4);
        int[][] is2 = {{0,56,17,20,10},{0,24,0,32,28},{0,31,30,5,22},{0,29,30,1,19},{0,24,50,7,7},{0,8,31,13,12},{0,8,51,11,5},{0,4,30,4,27},{0,0,30,3,19},{0,0,0,24,26},{0,56,3,27,12},{0,84,0,18,33},{0,85,33,17,23},{0,34,28,26,12},{0,65,28,20,20},{0,52,42,13,13},{0,36,41,15,16}};
        int[][][] is3 = {{{0,0,0,0},{0,0,0,0},{9,0,-12,-16}},{{0,0,0,0},{0,0,0,0},{1,0,-17,-13},{7,0,-4,-40},{0,0,15,4},{14,0,0,-20},{14,5,20,0},{14,3,0,20},{14,6,-20,0}},{{0,0,0,0},{0,0,0,0},{1,5,13,-17},{7,5,40,-4},{0,5,-4,15},{16,0,-15,-15},{16,5,16,-15},{16,3,16,16},{16,6,-15,16}},{{0,0,0,0},{0,0,0,0},{1,3,17,13},{7,3,4,40},{0,3,-15,-4},{15,0,-7,-6}},{{0,0,0,0},{0,0,0,0},{12,0,1,-17},{11,0,-17,-17},{10,0,16,5},{8,0,-4,-37}},{{0,0,0,0},{0,0,0,0},{13,0,23,10},{3,0,0,8},{5,0,-21,9},{4,0,22,-25},{6,0,-31,-13},{2,0,-8,-50}}};
        // Both projectiles use the same frame tables but have their own Sprite, so their positions
        // and animIndex are independent.
        projectileA = new Sprite();
        projectileA.setFrameData(chargeImages, is2, is3);
        projectileB = new Sprite();
        projectileB.setFrameData(chargeImages, is2, is3);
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
    try {
      // Index 0 is the key icon; 1 and 2 are the two chest images. An IOException leaves the rest
      // of the array unset.
      throneImages[0] = Image.createImage("/key.thumb");
      throneImages[1] = Image.createImage("/throne1.thumb");
      throneImages[2] = Image.createImage("/throne2.thumb");
    } catch (IOException e1) {
      e1.printStackTrace();
    }
  }

  // Reads an image whose bytes are stored shifted up by 4.
  ImageHolder loadImageStream(String s, int i1) {
    if(guardKey3 != Bootstrap.guardValues[3]) {
      return null;
    }
    Image image;
    try {
      // i1 must equal the file length. Fewer bytes cut the image short; extra reads return -1 and
      // become junk bytes. Any failure prints the name and returns null.
      InputStream resourceAsStream = getClass().getResourceAsStream("/image/".concat(s));
      byte[] bs1 = new byte[i1];
      for (int i2 = 0; i2 < bs1.length; i2++) {
        bs1[i2] = (byte) (resourceAsStream.read() - 4);
      }
      image = Image.createImage(bs1, 0, bs1.length);
      resourceAsStream.close();
      collectGarbage();
      return new ImageHolder(image, image.getWidth(), image.getHeight());
    } catch (Exception e1) {
      System.out.println("create Image error ".concat(s));
      return null;
    }
  }

  ImageHolder[] loadImageArrayWithSizes(String s, int i1, int[] is) {
    if(guardKey1 != Bootstrap.guardValues[1]) {
      return null;
    }
    // is must have at least i1 entries. A failed image leaves null in its slot and the loop
    // carries on.
    ImageHolder[] hs = new ImageHolder[i1];
    ImageHolder[] hs1 = new ImageHolder[i1];
    for (int i2 = 0; i2 < i1; i2++) {
      hs1[i2] = loadImageStream(s.concat("/").concat(indexName(i2)), is[i2]);
    }
    return hs1;
  }

  ImageHolder[] loadThumbArray(String s, int i1) {
    if(guardKey2 != Bootstrap.guardValues[2]) {
      return null;
    }
    ImageHolder[] hs = new ImageHolder[i1];
    ImageHolder[] hs1 = new ImageHolder[i1];
    for (int i2 = 0; i2 < i1; i2++) {
      // A failed load leaves null in its slot; nothing here checks for it.
      hs1[i2] = loadThumb(s.concat("/").concat(indexName(i2)));
    }
    return hs1;
  }

  void loadLogoImages() {
    if(guardKey3 != Bootstrap.guardValues[3]) {
      return;
    }
    for (int i1 = 0; i1 < 3; i1++) {
      logoImages[i1] = loadThumb("logo".concat(String.valueOf(i1)).concat(".thumb"));
    }
  }

  void loadTitleImages() {
    if(guardKey1 != Bootstrap.guardValues[1]) {
      return;
    }
    for(int i1 = 0;i1 < 3;i1++) {
      // Loads 01.thumb to 03.thumb from the 60 folder into slots 0..2.
      titleImages[i1] = loadThumb("60/".concat(indexName(i1 + 1)));
    }
  }

  public void unloadResources(int i1) {
    if(guardKey4 != Bootstrap.guardValues[4]) {
      return;
    }
    // After case 100 or 101 the whole array is null, so the matching load step would throw rather
    // than reload it.
    switch (i1) {
      case 46:
        muzhiImage = null;
        GameUtil.collectGarbage();
        break;
      case 100: 
        for(int i2 = 0;i2 < 3;i2++) {
          logoImages[i2] = null;
        }
        logoImages = null;
        break;
      case 101: 
        for(int i2 = 0;i2 < 3;i2++) {
          titleImages[i2] = null;
        }
        titleImages = null;
        break;
    }
  }

  String indexName(int i1) {
    if(guardKey0 != Bootstrap.guardValues[0]) {
      return null;
    }
    String s;
    // Pads to two digits: 3 gives 03.thumb and 12 gives 12.thumb.
    if (i1 < 10) {
      s = "0".concat(String.valueOf(i1));
    } else {
      s = "".concat(String.valueOf(i1));
    }
    return s.concat(".thumb");
  }

  public ImageHolder loadThumb(String s) {
    if(guardKey1 != Bootstrap.guardValues[1]) {
      return null;
    }
    return GameUtil.loadImage("/image/".concat(s));
  }

  public void setStage(int i1, int i2) {
    if(guardKey7 != Bootstrap.guardValues[7]) {
      return;
    }
    progress = i1;
    stage = i2;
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
    // The run loop checks running before every frame, so the loop ends after the current frame and
    // destroyApp follows.
    running = true;
  }

  public void requestStop() {
    if(guardKey1 != Bootstrap.guardValues[1]) {
      return;
    }
    running = true;
  }

  protected long currentTime() {
    if(guardKey5 != Bootstrap.guardValues[5]) {
      return 0L;
    }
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
    if (state.state == 5)
    state.setState((byte)10);
  }

  public void showNotify() {
    if(guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    paused = false;
  }

  public boolean isPaused() {
    if(guardKey0 != Bootstrap.guardValues[0]) {
      return false;
    }
    return paused;
  }

  public void drawScrollingText(String s, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
    if(guardKey0 != Bootstrap.guardValues[0]) {
      return;
    }
    // The text moves left i2 px per call for i1 calls from x i3 + i7. The next call draws nothing
    // and starts over: 150 calls at 4 px cover 600 px.
    if(textPhase < i1) {
      screenBuffer.drawString(s, i3 + i7 - textPhase * i2, i4, 20, i5, i6);
      textPhase++;
    } else {
      textPhase = 0;
    }
  }

  public void openUrl(String s) {
    if(guardKey6 != Bootstrap.guardValues[6]) {
      return;
    }
    try {
      // The sound is stopped and the app exits whatever platformRequest returns. An exception
      // skips all of that, and the app keeps running.
      if (midlet.platformRequest(s)) {
        state.sound.stop();
        requestStop();
        midlet.destroyApp(true);
      } else {
        state.sound.stop();
        requestStop();
        midlet.destroyApp(true);
      }
    } catch (Exception exception) {
    
    }
  }
}
