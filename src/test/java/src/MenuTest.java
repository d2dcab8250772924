package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import engine.KeyDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Main menu and demo, help, sound, info, exit, pause menu, shop and the SMS purchase screens.
 * Keys: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft, -7 right soft.
 */
@RunWith(InEmulator.class)
public class MenuTest {
  GameScreen s = Game.state;

  /** Back to the main menu through the game's own transition (22), ready for a key. */
  void toMenu() {
    KeyDispatcher.clear();
    s.returnToMenu();
    Game.frames(16);
    assertEquals(0, s.state);
  }

  /** A quick fight from the menu's first entry, stepped past the versus screen. */
  void toFight() {
    toMenu();
    Game.key(-5);
    Game.frames(31);
    assertEquals(5, s.state);
  }

  void menuKey(int key) {
    Game.key(key);
    Game.frames(5);
  }

  /** The colour the screen shows at (x, y) when painted now. */
  int pixel(int x, int y) {
    Image image = Image.createImage(240, 320);
    Game.screen.paint(image.getGraphics());
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xffffff;
  }

  /** Whether a menu bar covers (60, y) instead of the menu's background colour. */
  boolean bar(int y) {
    return pixel(60, y) != 0x1b2c;
  }

  @Test
  public void mainMenuScrollsBothWaysWithItsAnimationAndSelects() {
    toMenu();
    Game.key(-2);
    assertEquals(1, s.menuIndex);
    // Moving down, the list slides up: the first frame has the bars one step lower (keyframe 3).
    assertFalse(bar(140));
    assertTrue(bar(280));
    Game.frames(4);
    assertTrue(bar(140));
    assertFalse(bar(280));
    Game.key(-1);
    assertEquals(0, s.menuIndex);
    // Moving up starts from the resting list and slides it down.
    assertTrue(bar(140));
    Game.frame();
    assertFalse(bar(140));
    Game.frames(4);
    menuKey(-1);
    assertEquals(FightData.MENU_ITEMS.length - 1, s.menuIndex);
    menuKey('2');
    assertEquals(9, s.menuIndex);
    Game.key(-5);
    assertEquals(23, s.state);
  }

  @Test
  public void idleMenuStartsTheDemoFightAndKeyZeroEndsIt() {
    toMenu();
    Game.frames(100 - s.idleTimer);
    assertEquals(0, s.state);
    Game.frame();
    assertEquals(8, s.state);
    assertEquals(5, s.mode);
    assertTrue(s.p1Cpu);
    Game.frames(32);
    assertEquals(5, s.state);
    // No pause menu or shop in the demo.
    Game.key(-6);
    Game.key(-7);
    assertEquals(5, s.state);
    Game.key('0');
    assertEquals(22, s.state);
  }

  @Test
  public void menuKeysWaitForTheScrollAndResetTheIdleCount() {
    toMenu();
    Game.key(-2);
    Game.key(-2);
    assertEquals(1, s.menuIndex);
    Game.frames(4);
    s.idleTimer = 99;
    Game.key(-2);
    assertEquals(2, s.menuIndex);
    Game.frame();
    assertEquals(0, s.state);
  }

  @Test
  public void helpPagesTurnBothWaysAndBackReturnsToTheMenu() {
    toMenu();
    for (int i = 0; i < 4; i++) {
      menuKey(-1);
    }
    Game.key(-5);
    assertEquals(11, s.state);
    assertEquals(0, s.pageIndex);
    Game.key(-2);
    assertEquals(1, s.pageIndex);
    Game.key(-1);
    Game.key(-1);
    assertEquals(FightData.HELP_TEXT.length - 1, s.pageIndex);
    Game.key(-7);
    assertEquals(22, s.state);
  }

  @Test
  public void soundVolumeStepsWithinZeroToFourAndKeepsTheMenuMusic() {
    int volume = s.sound.volume;
    toMenu();
    for (int i = 0; i < 3; i++) {
      menuKey(-1);
    }
    Game.key(-5);
    assertEquals(4, s.state);
    assertEquals(5, s.currentTrack);
    for (int i = 0; i < 5; i++) {
      Game.key(-3);
    }
    assertEquals(0, s.sound.volume);
    Game.key('6');
    assertEquals(1, s.sound.volume);
    assertEquals(5, s.currentTrack);
    for (int i = 0; i < 5; i++) {
      Game.key(-4);
    }
    assertEquals(4, s.sound.volume);
    Game.key(-3);
    // One lit bar per volume step.
    assertEquals(0x32CCBF, pixel(85 + 2 * 14 + 3, 157));
    assertEquals(0x004E62, pixel(85 + 3 * 14 + 3, 157));
    Game.key(-6);
    assertEquals(22, s.state);
    s.sound.volume = volume;
  }

  @Test
  public void infoScreenGoesBackToTheMenuStart() {
    toMenu();
    s.setState((byte) 23);
    Game.key(-5);
    assertEquals(23, s.state);
    Game.key(-7);
    Game.frames(11);
    assertEquals(0, s.state);
    assertEquals(0, s.menuIndex);
  }

  @Test
  public void exitEntryStopsTheGame() throws Exception {
    Field stopped = GameScreen2.class.getDeclaredField("stopped");
    stopped.setAccessible(true);
    stopped.setBoolean(Game.screen, false);
    toMenu();
    Game.key(-1);
    assertEquals(10, s.menuIndex);
    Game.frames(4);
    Game.key(-5);
    assertTrue(stopped.getBoolean(Game.screen));
  }

  @Test
  public void pauseMenuWrapsContinuesAndLeavesForTheMenu() {
    toFight();
    Game.key(-6);
    assertEquals(9, s.state);
    assertEquals(0, s.pauseIndex);
    Game.key(-2);
    // The chosen row is drawn on the lighter bar.
    assertTrue(pixel(100, 135) != pixel(100, 105));
    Game.key(-1);
    Game.key(-1);
    assertEquals(3, s.pauseIndex);
    Game.key(-2);
    assertEquals(0, s.pauseIndex);
    Game.key(-5);
    assertEquals(5, s.state);
    Game.key(-6);
    Game.key(-1);
    Game.key(-5);
    assertEquals(22, s.state);
  }

  @Test
  public void helpAndSoundFromThePauseMenuGoBackToItWithTheFightMusic() {
    toFight();
    Game.key(-6);
    Game.key(-2);
    Game.key(-5);
    assertEquals(11, s.state);
    Game.key(-7);
    assertEquals(9, s.state);
    Game.key(-2);
    Game.key(-5);
    assertEquals(4, s.state);
    assertEquals(s.player2.fighterId, s.currentTrack);
    Game.key(-6);
    assertEquals(9, s.state);
    Game.key(-7);
    assertEquals(5, s.state);
  }

  @Test
  public void shopBuysOrShowsBoughtAndBackReturnsToTheFight() {
    toFight();
    Game.key(-7);
    assertEquals(10, s.state);
    Game.key(-2);
    assertEquals(1, s.shopIndex);
    Game.key(-5);
    assertEquals(27, s.state);
    assertEquals(2, s.purchaseItem);
    Game.key(-7);
    assertEquals(10, s.state);
    byte flags = s.purchaseFlags;
    s.purchaseFlags |= 1;
    Game.key(-1);
    Game.key(-5);
    assertEquals(28, s.state);
    Game.key(-7);
    assertEquals(10, s.state);
    s.purchaseFlags = flags;
    Game.screen.menuChecked[0] = false;
    Game.key(-2);
    Game.key(-7);
    assertEquals(5, s.state);
    assertEquals(0, s.shopIndex);
  }

  @Test
  public void purchaseScreenSendsFailsSucceedsAndGoesBack() throws Exception {
    byte[] saved = {s.arcadeUnlocked, s.endlessUnlocked, s.timeAttackUnlocked, s.trainingUnlocked,
        s.tokens, s.tokensEarned, s.purchaseFlags};
    try {
      s.arcadeUnlocked = 0;
      toMenu();
      menuKey(-2);
      Game.key(-5);
      assertEquals(27, s.state);
      assertEquals(0, s.smsStatus);
      Game.key(-6);
      assertEquals(1, s.smsStatus);
      // The stand-in answers unpaid a second later.
      Thread.sleep(1500);
      assertEquals(2, s.smsStatus);
      assertEquals(0, s.arcadeUnlocked);
      // A paid answer, as the billing service would report it.
      s.onSmsResult(null, null, null, true);
      assertEquals(3, s.smsStatus);
      assertEquals(1, s.arcadeUnlocked);
      assertEquals(1, s.trainingUnlocked);
      // After a success no second message is sent.
      Game.key(-6);
      assertEquals(3, s.smsStatus);
      Game.key(-7);
      assertEquals(0, s.state);
      assertEquals(1, s.menuIndex);
      Game.frames(5);
      Game.key(-5);
      assertEquals(25, s.state);
    } finally {
      s.arcadeUnlocked = saved[0];
      s.endlessUnlocked = saved[1];
      s.timeAttackUnlocked = saved[2];
      s.trainingUnlocked = saved[3];
      s.tokens = saved[4];
      s.tokensEarned = saved[5];
      s.purchaseFlags = saved[6];
      s.saveProgress();
    }
  }
}
