/*
 * Plays fights frame by frame from the main menu's quick fight, through movement, chains,
 * specials, blocking, clashes, time-up, the CPU's action table, scoring and the return to the
 * menu. The helpers quickFight, fightOn and close bring the round to phase 2 and put the fighters
 * 40 px apart, after which each test sets fighter fields directly and steps frames until the
 * outcome shows. All tests share one GameScreen and its fighters, so release() frees keys and lets
 * the CPU act again, and tests that change saved settings or tables restore them in finally.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.KeyDispatcher;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class FightTest {
  /**
   * Read when JUnit builds each test instance, from the game shared by every test.
   */
  GameScreen g = Game.state;
  Fighter p1 = g.player1;
  Fighter p2 = g.player2;

  /**
   * Quick fight from the main menu, stepped until the fight starts. The CPU is kept waiting: it
   * decides only once aiWait has counted up to 4.
   */
  void quickFight() {
    KeyDispatcher.clear();
    g.setState((byte) 0);
    g.menuIndex = 0;
    g.menuAnim = 10;
    Game.frame();
    Game.key(-5);
    fightOn();
    // Far more frames than any test runs, so the CPU never acts unless a test resets aiWait;
    // release() sets it back to 0.
    p2.aiWait = -100000;
  }

  void fightOn() {
    // At most 200 frames; the assert below fails if state 5 with round phase 2 never comes.
    for (int i = 0; i < 200 && !(g.state == 5 && g.roundPhase == 2); i++) {
      Game.frame();
    }
    assertEquals(2, g.roundPhase);
  }

  void close() {
    // 40 px apart, near enough for the chain hits below to land.
    p1.originX = 160;
    p2.originX = 200;
    Game.frame();
  }

  /** Pale yellow text pixels on the painted screen, left half, rows top to top + 8. */
  int paleText(int top) {
    Image image = Image.createImage(240, 320);
    Game.screen.paint(image.getGraphics());
    int[] rows = new int[130 * 9];
    image.getRGB(rows, 0, 130, 0, top, 130, 9);
    int count = 0;
    for (int i = 0; i < rows.length; i++) {
      // Red and green above 200 with blue below 200 picks out the pale text colour 0xfffb99 used
      // elsewhere in the game.
      if ((rows[i] >> 16 & 0xff) > 200 && (rows[i] >> 8 & 0xff) > 200 && (rows[i] & 0xff) < 200) {
        count++;
      }
    }
    return count;
  }

  @After
  public void release() {
    KeyDispatcher.clear();
    p2.aiWait = 0;
  }

  @Test
  public void quickFightTakesAnUnlockedFighterScoresEachWonRoundAndEndsInTheMenu() {
    // Kept so later tests see the player's own unlocks and difficulty again.
    byte unlocked = g.unlockedFighters;
    byte difficulty = g.savedDifficulty;
    try {
      // Only fighter 3 is unlocked, so the menu draws player 1 until it gets 3.
      g.unlockedFighters = 1 << 3;
      g.savedDifficulty = 1;
      quickFight();
      assertEquals(3, p1.fighterId);
      int total = 0;
      for (int round = 0; round < 2; round++) {
        if (round == 1) {
          fightOn();
          // Below full health, so this round's score holds no full-health bonus.
          p1.health = 60;
        }
        close();
        // One hit from key '5' ends the round, which then reaches the score page, phase 5.
        p2.health = 1;
        Game.key('5');
        for (int i = 0; i < 200 && g.roundPhase != 5; i++) {
          Game.frame();
        }
        // Difficulty 1: 50 per health point, 20 per clock unit left, n*(n-1) for the best combo
        // and 2000 for a full-health win.
        int perfect = p1.health == p1.maxHealth ? 2000 : 0;
        // For instance health 100, time 60 and best combo 1 give 5000 + 1200 + 0 + 2000 = 8200.
        assertEquals(p1.health * 50 + g.roundTime * 20 + g.maxCombo * (g.maxCombo - 1) + perfect, g.roundScore);
        assertEquals(round + 1, g.p1Wins);
        // The score page draws the time bonus at y 139, and its label on the same row.
        assertTrue(paleText(130) > 10);
        total += g.roundScore;
        // Stays on the score page until the next round starts or the fight leaves state 5.
        for (int i = 0; i < 200 && g.roundPhase == 5 && g.state == 5; i++) {
          Game.frame();
        }
      }
      for (int i = 0; i < 30 && g.state != 0; i++) {
        Game.frame();
      }
      assertEquals(0, g.state);
      // The game's score is the sum of both rounds' scores.
      assertEquals(total, g.score);
    } finally {
      g.unlockedFighters = unlocked;
      g.savedDifficulty = difficulty;
    }
  }

  @Test
  public void holdingFiveChainsThreeHitsAndTheThirdKnocksDown() {
    quickFight();
    close();
    int health = p2.health;
    Game.screen.keyPressed('5');
    // Holding '5' keeps the chain going until the opponent is knocked down, state -17, or 40
    // frames pass.
    for (int i = 0; i < 40 && p2.state != -17; i++) {
      Game.frame();
    }
    Game.screen.keyReleased('5');
    byte[][] moves = FightData.moveData[p1.fighterId];
    // Each of the three hits takes the first column of moves 0, 1 and 2.
    assertEquals(health - moves[0][0] - moves[1][0] - moves[2][0], p2.health);
    assertEquals(3, g.maxCombo);
    assertEquals(-17, p2.state);
  }

  @Test
  public void walkDashAndJump() {
    quickFight();
    p1.originX = 100;
    p2.originX = 250;
    Game.frame();
    int x = p1.originX;
    Game.screen.keyPressed('6');
    Game.frames(4);
    Game.screen.keyReleased('6');
    Game.frame();
    // Four held frames move the fighter 20 px, 5 px a frame.
    assertEquals(x + 4 * 5, p1.originX);

    // A second tap within 5 frames dashes; the push is signed by direction and facing.
    Game.key('6');
    Game.key('6');
    assertEquals(-19, p1.state);
    // Forward dash gives +18; the back dash below gives -18.
    assertEquals(18, p1.pushbackDrift);
    // Frames for the dash to end before the next taps.
    Game.frames(10);
    Game.key('4');
    Game.key('4');
    assertEquals(-18, p1.pushbackDrift);
    Game.frames(10);

    Game.key('2');
    int top = 0;
    for (int i = 0; i < 30 && p1.state != 0; i++) {
      top = Math.max(top, p1.height);
      Game.frame();
    }
    assertTrue(top > 0);
    assertEquals(195, p1.originY);
  }

  @Test
  public void specialsNeedEightyPowerAndTheShotDealsItsDamage() {
    quickFight();
    p1.originX = 120;
    p2.originX = 220;
    p1.power = 79;
    p1.chargeTimer = 0;
    Game.key('7');
    // At 79 power '7' does nothing and takes no power.
    assertEquals(0, p1.state);
    assertEquals(79, p1.power);

    p1.power = 80;
    p1.chargeTimer = 0;
    Game.key('7');
    // At 80 it starts the special, state 11, and spends all the power.
    assertEquals(11, p1.state);
    assertEquals(0, p1.power);
    int health = p2.health;
    for (int i = 0; i < 40 && p2.health == health; i++) {
      Game.frame();
    }
    // The shot reads the move's third column as its damage.
    assertEquals(health - FightData.moveData[p1.fighterId][3][2], p2.health);
  }

  @Test
  public void blockingTakesNoDamageMovesTheGuardMeterAndABlockedThirdHitStaggers() {
    quickFight();
    close();
    int health = p1.health;
    int balance = g.balance;
    Game.screen.keyPressed('4');
    for (int hit = 0; hit < 3; hit++) {
      g.startChainAttack(p2);
      // Waits for the attacker to finish, back in state 0 or staggered in state 22.
      for (int i = 0; i < 6 && p2.state != 0 && p2.state != 22; i++) {
        Game.frame();
      }
    }
    Game.screen.keyReleased('4');
    assertEquals(health, p1.health);
    // Each blocked hit takes one from the guard meter, three in all, while p1's health stays
    // whole.
    assertEquals(balance - 3, g.balance);
    assertEquals(22, p2.state);
  }

  void clash(int presses) {
    close();
    Game.screen.keyPressed('5');
    // Both fighters start a chain together, which leads to a clash within 3 frames.
    g.startChainAttack(p2);
    Game.frame();
    Game.screen.keyReleased('5');
    for (int i = 0; i < 3 && !g.clashing; i++) {
      Game.frame();
    }
    assertTrue(g.clashing);
    for (int i = 0; i < presses; i++) {
      Game.key('5');
    }
    for (int i = 0; i < 25 && g.clashing; i++) {
      Game.frame();
    }
    // At most 25 frames for the clash to be decided.
    assertFalse(g.clashing);
  }

  @Test
  public void aClashGoesToTheFasterPresserOrElseToTheCpu() {
    quickFight();
    // Beating the clash takes one press more than CLASH_PRESSES within its 20 frames.
    clash(FightData.CLASH_PRESSES[g.difficulty] + 1);
    // The loser of the clash staggers, state 22, and the winner is free.
    assertEquals(22, p2.state);
    assertEquals(0, p1.state);
    Game.frames(10);
    // Exactly CLASH_PRESSES is not enough, so the CPU wins and player 1 staggers.
    clash(FightData.CLASH_PRESSES[g.difficulty]);
    assertEquals(22, p1.state);
    assertEquals(0, p2.state);
  }

  @Test
  public void timeUpGoesToTheBiggerShareOfHealthAndEqualSharesDraw() {
    quickFight();
    // 50 of 100 is a bigger share than 60 of 130.
    p1.health = 50;
    p2.maxHealth = 130;
    p2.health = 60;
    g.roundTime = 1;
    for (int i = 0; i < 30 && g.roundPhase != 4; i++) {
      Game.frame();
    }
    assertEquals(1, g.p1Wins);
    assertEquals(0, g.p2Wins);
    assertEquals(7, g.resultType);
    // Winner in state 28, loser in 27; the result type for this time-up win is 7.
    assertEquals(28, p1.state);
    assertEquals(27, p2.state);

    fightOn();
    p1.health = 40;
    p2.health = 40;
    g.roundTime = 1;
    for (int i = 0; i < 30 && g.roundPhase != 4; i++) {
      Game.frame();
    }
    assertEquals(1, g.p1Wins);
    assertEquals(0, g.p2Wins);
    // Equal health gives result type 6 and neither side's win count grows.
    assertEquals(6, g.resultType);
  }

  @Test
  public void theCpuTakesItsActionFromTheTableByDistance() {
    quickFight();
    // Indexed by difficulty, then distance (0 far, 2 near), then the player's state (0 idle); each
    // row holds weights per action.
    byte[] far = g.aiTable[g.difficulty][0][0];
    byte[] near = g.aiTable[g.difficulty][2][0];
    // Copies kept so the shared table is restored in finally.
    byte[] farKept = (byte[]) far.clone();
    byte[] nearKept = (byte[]) near.clone();
    try {
      // Weights for the player standing idle: from afar always walk in (action 0), close by always
      // start the chain (action 7).
      java.util.Arrays.fill(far, (byte) 0);
      java.util.Arrays.fill(near, (byte) 0);
      far[0] = 100;
      near[7] = 100;
      p2.aiWait = 0;
      p1.originX = 40;
      p2.originX = 200;
      Game.frames(6);
      // From 160 px away the CPU walks in, state 1, and its x falls.
      assertEquals(1, p2.state);
      assertTrue(p2.originX < 200);

      p1.originX = 160;
      p2.originX = 200;
      int health = p1.health;
      for (int i = 0; i < 20 && p1.health == health; i++) {
        Game.frame();
      }
      // Close by it chains, and the first hit takes the first column of its move 0.
      assertEquals(health - FightData.moveData[p2.fighterId][0][0], p1.health);
    } finally {
      System.arraycopy(farKept, 0, far, 0, far.length);
      System.arraycopy(nearKept, 0, near, 0, near.length);
    }
  }

  @Test
  public void losingTwoRoundsEndsTheQuickFightInTheMenuWithoutScore() {
    quickFight();
    for (int round = 0; round < 2; round++) {
      fightOn();
      close();
      p1.health = 1;
      g.startChainAttack(p2);
      // Waits until round phase 1 comes round again or the fight leaves state 5.
      for (int i = 0; i < 200 && g.state == 5 && g.roundPhase != 1; i++) {
        Game.frame();
      }
    }
    assertEquals(2, g.p2Wins);
    for (int i = 0; i < 30 && g.state != 0; i++) {
      Game.frame();
    }
    assertEquals(0, g.state);
    // A lost quick fight adds nothing to the score.
    assertEquals(0, g.score);
  }
}
