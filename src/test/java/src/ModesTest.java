/*
 * Plays each purchasable mode from the main menu to its end screens: the SMS unlock of all four,
 * arcade with its opponents, endings, continues and unlock steps, endless with carried health and
 * streak rewards, time attack with its records and achievements, and training with its settings.
 * paidAndUnlocked gives each test the same starting progress and returns to the menu. The helpers
 * step frames up to a state: menu picks an entry and presses fire, until waits for a state, and
 * fight ends rounds by setting the loser's health to 0 whenever both fighters are calm, pressing
 * right soft at phase 7.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Arcade, endless, time attack and training, and the purchase and unlock steps they rest on. */
@RunWith(InEmulator.class)
public class ModesTest {
  /**
   * Key codes as the canvas receives them: fire, left and right soft, right and down.
   */
  static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, RIGHT = -4, DOWN = -2;
  GameScreen s;

  @Before
  public void paidAndUnlocked() {
    s = Game.state;
    // The same progress for each test, since the game and its saved fields outlive a test.
    s.arcadeUnlocked = s.endlessUnlocked = s.timeAttackUnlocked = s.trainingUnlocked = 1;
    s.unlockedFighters = 31;
    s.unlockedCostumes = 31;
    s.tokens = 0;
    s.extraEnding = 0;
    s.achievementFlags = 0;
    s.returnToMenu();
    until(0);
  }

  void menu(int entry) {
    until(0);
    s.menuIndex = entry;
    s.menuAnim = 3;
    Game.key(FIRE);
  }

  void until(int state) {
    // At most 3000 frames, so a state that never comes fails at the assert.
    for (int i = 0; i < 3000 && s.state != state; i++) {
      Game.frame();
    }
    assertEquals(state, s.state);
  }

  /** True while neither fighter is in a move or a hit, nor the fight frozen. */
  boolean calm() {
    return !s.frozen && s.player1.state >= 0 && s.player1.state <= 2 && s.player2.state >= 0
        && s.player2.state <= 2;
  }

  /** Plays rounds, knocking out the loser once each round is on and calm, until the given state. */
  void fight(Fighter loser, int state) {
    for (int i = 0; i < 6000 && s.state != state; i++) {
      // Phase 7 waits for the right soft key.
      if (s.state == 5 && s.roundPhase == 7) {
        Game.key(RIGHT_SOFT);
      } else if (s.state == 5 && s.roundPhase == 2 && calm()) {
        // A health of 0 set between moves ends the round by knockout.
        loser.health = 0;
      }
      Game.frame();
    }
    assertEquals(state, s.state);
  }

  void untilFighting() {
    for (int i = 0; i < 300 && !(s.state == 5 && s.roundPhase == 2); i++) {
      Game.frame();
    }
    assertEquals(2, s.roundPhase);
  }

  @Test
  public void lockedModeOpensPurchaseUnpaidKeepsItLockedPaidOpensAllFour() throws Exception {
    s.arcadeUnlocked = s.endlessUnlocked = s.timeAttackUnlocked = s.trainingUnlocked = 0;
    menu(2);
    // Endless is locked, so its entry opens the purchase screen, state 27, for item 1.
    assertEquals(27, s.state);
    assertEquals(1, s.purchaseItem);
    Game.key(LEFT_SOFT);
    // Left soft sends the message; a second and a half later the answer is unpaid (status 2) and
    // the mode stays locked.
    Thread.sleep(1500);
    assertEquals(2, s.smsStatus);
    assertEquals(0, s.endlessUnlocked);

    s.onSmsResult(null, null, null, true);
    assertEquals(3, s.smsStatus);
    // One paid answer opens all four modes.
    assertEquals(4, s.arcadeUnlocked + s.endlessUnlocked + s.timeAttackUnlocked + s.trainingUnlocked);
    Game.key(RIGHT_SOFT);
    assertEquals(0, s.state);
    menu(1);
    // With arcade open its entry leads to state 25.
    assertEquals(25, s.state);
  }

  @Test
  public void arcadeTakesDifficultyAndColourThenMeetsTheShuffledOpponentsWithBossHealth() {
    s.difficultyChoice = 0;
    menu(1);
    Game.key(RIGHT);
    Game.key(FIRE);
    assertEquals(6, s.state);
    // Right from choice 0 sets difficulty 1 and goes on to fighter select, state 6.
    assertEquals(1, s.difficulty);
    int seen = 0;
    for (int i = 0; i < 5; i++) {
      seen |= 1 << s.opponentOrder[i];
    }
    // The shuffled order holds each of the five fighters: bits 0 to 4 make 31.
    assertEquals(31, seen);
    Game.key(RIGHT);
    Game.key(RIGHT);
    // Two steps right reach fighter 2 and '0' picks its other colour.
    Game.key('0');
    Game.key(FIRE);
    assertEquals(12, s.state);
    assertEquals(2, s.player1.fighterId);
    assertTrue(s.player1.altColor);

    until(5);
    assertEquals(7, s.roundPhase);
    assertEquals(s.opponentOrder[0], s.player2.fighterId);
    fight(s.player2, 8);
    assertEquals(1, s.stageIndex);
    assertEquals(s.opponentOrder[1], s.player2.fighterId);
    until(5);
    // The second opponent's health grows by the bonus for stage 1.
    assertEquals(100 + FightData.BOSS_HEALTH_BONUS[1], s.player2.maxHealth);
    assertTrue(s.score > 0);
  }

  @Test
  public void arcadeEndingPaysATokenOnTheRewardScreenThenUnlocks() {
    menu(1);
    Game.key(FIRE);
    Game.key(FIRE);
    until(5);
    // Stage 4 is the last of the five opponents, so winning leads to the ending, state 13.
    s.stageIndex = 4;
    s.endingFlags = 1;
    s.arcadeProgress = 0;
    s.unlockedFighters = 1;
    s.unlockedCostumes = 0;
    fight(s.player2, 13);
    until(29);
    // The reward screen sets a second ending bit, 1 to 3, and pays one token.
    assertEquals(3, s.endingFlags);
    assertEquals(1, s.tokens);
    Game.frames(30);
    // The reward screen waits for a key, not for time.
    assertEquals(29, s.state);

    Game.key(RIGHT_SOFT);
    assertEquals(20, s.state);
    assertEquals(1, s.arcadeProgress);
    // Right soft shows the unlock screen, state 20: progress 1 adds fighter 1 (1 to 3) and the
    // player's costume.
    assertEquals(3, s.unlockedFighters);
    assertEquals(1 << s.player1.fighterId, s.unlockedCostumes);
    assertEquals(s.player1.fighterId, s.unlockedCostume);
  }

  @Test
  public void unlockStepsNeedHigherDifficultyAndShowScreen20OnlyForSomethingNew() {
    s.player1.fighterId = 0;
    s.arcadeProgress = 1;
    s.difficulty = 0;
    s.updateProgress();
    // At difficulty 0 progress stays at 1, nothing unlocks, and the game goes back to the menu,
    // state 22.
    assertEquals(22, s.state);
    assertEquals(1, s.arcadeProgress);
    assertEquals(-1, s.unlockedFighterId);

    s.difficulty = 1;
    s.updateProgress();
    assertEquals(20, s.state);
    assertEquals(2, s.arcadeProgress);
    // At difficulty 1 progress steps to 2, fighter 3 unlocks and state 20 shows it.
    assertEquals(3, s.unlockedFighterId);

    s.arcadeProgress = 2;
    s.unlockedFighters = 15;
    s.updateProgress();
    // Fighters 0 to 3 are already open (15), so nothing is new and state 22 follows.
    assertEquals(22, s.state);
    assertEquals(15, s.unlockedFighters);
  }

  @Test
  public void arcadeLossShowsContinueWhichNeedsTheExtraUnlock() {
    menu(1);
    Game.key(FIRE);
    Game.key(FIRE);
    fight(s.player1, 14);
    Game.key(LEFT_SOFT);
    // Without the extra unlock, left soft on the continue screen, state 14, leads to state 30.
    assertEquals(30, s.state);
    Game.key(RIGHT_SOFT);
    until(0);

    menu(1);
    Game.key(FIRE);
    Game.key(FIRE);
    fight(s.player1, 14);
    int opponent = s.player2.fighterId;
    s.extraEnding = 1;
    Game.key(LEFT_SOFT);
    // With extraEnding set, continuing goes back to the versus screen, state 8, against the same
    // opponent with the score reset to 0.
    until(8);
    assertEquals(0, s.score);
    assertEquals(opponent, s.player2.fighterId);
  }

  @Test
  public void endlessCarriesHealthPlusTwentyUpToFullToEachNextOpponent() {
    menu(2);
    Game.key(FIRE);
    untilFighting();
    s.player1.health = 63;
    s.player1.power = 90;
    fight(s.player2, 8);
    until(5);
    // A hit in the knockout frame may still lower the carried health.
    assertTrue(s.carriedHealth <= 63 && s.carriedHealth > 40);
    // The next opponent starts with the carried health plus 20.
    assertEquals(s.carriedHealth + 20, s.player1.health);
    assertTrue(s.carriedPower < 240);
    assertEquals(s.carriedPower, s.player1.power);
    assertEquals(1, s.endlessWins);

    untilFighting();
    s.player1.health = s.player1.maxHealth - 5;
    fight(s.player2, 8);
    until(5);
    // maxHealth - 5 plus 20 is capped at maxHealth.
    assertEquals(s.player1.maxHealth, s.player1.health);
    assertEquals(2, s.endlessWins);
  }

  @Test
  public void endlessLossPaysOneTokenPerNewStreakAchievement() {
    menu(2);
    Game.key(FIRE);
    untilFighting();
    s.endlessWins = 3;
    fight(s.player1, 15);
    Game.frame();
    // Three wins earn two achievement bits, each paying one token.
    assertEquals(3, s.achievementFlags);
    assertEquals(2, s.tokens);
    Game.key(RIGHT_SOFT);
    assertEquals(29, s.state);
    // Right soft shows the reward screen, which returns to state 15 and then, after 30 frames and
    // right soft, to the menu.
    assertEquals(15, s.returnState);
    Game.frames(30);
    Game.key(RIGHT_SOFT);
    assertEquals(22, s.state);

    // Nothing new: the back key leaves for the menu at once.
    menu(2);
    Game.key(RIGHT_SOFT);
    Game.key(FIRE);
    fight(s.player1, 15);
    Game.frame();
    assertEquals(2, s.tokens);
    Game.key(RIGHT_SOFT);
    // The achievements are already set, so no token is paid and right soft leaves at once.
    assertEquals(22, s.state);
  }

  @Test
  public void timeAttackAddsEveryRoundsClockToTheTotalAndPaysItsAchievements() {
    menu(3);
    Game.key(FIRE);
    s.loadRecords();
    int[] before = (int[]) s.records[s.player1.fighterId].clone();
    int expected = 0;
    int fighting = 0;
    int rounds = 0;
    // Player 1 is kept at full health so the run never ends in a loss; after 40 fighting frames
    // and when calm, the opponent is knocked out.
    for (int i = 0; i < 20000 && s.state != 16; i++) {
      int phase = s.roundPhase;
      if (s.state == 5 && phase == 2) {
        s.player1.health = s.player1.maxHealth;
        if (++fighting > 40 && calm()) {
          s.player2.health = 0;
          fighting = 0;
        }
      }
      Game.frame();
      // The round's clock is added when phase 5 begins, once per round.
      if (phase != 5 && s.roundPhase == 5) {
        expected += s.elapsedTime;
        rounds++;
      }
    }
    assertEquals(16, s.state);
    assertTrue(expected > 0);
    assertEquals(expected, s.totalTime);
    // The records count each round once, the last one too, and add its clock once.
    s.loadRecords();
    int[] after = s.records[s.player1.fighterId];
    assertEquals(before[0] + rounds, after[0]);
    assertEquals(before[1] + rounds, after[1]);
    // The first two record fields grow by the round count, the third by the summed clock.
    assertEquals(before[2] + expected, after[2]);
    Game.frame();
    // A finished run sets three achievement bits and pays three tokens.
    assertEquals(8 | 0x10 | 0x20, s.achievementFlags);
    assertEquals(3, s.newTokens);
  }

  @Test
  public void timeAttackLossEndsTheRunWithoutItsAchievements() {
    menu(3);
    Game.key(FIRE);
    fight(s.player1, 17);
    Game.frame();
    // A lost run, state 17, sets no achievement.
    assertEquals(0, s.achievementFlags);
    Game.key(RIGHT_SOFT);
    assertEquals(22, s.state);
  }

  @Test
  public void trainingSelectsTwoFightersAndNeverEndsOnAKnockout() {
    // Fighters 0, 1 and 2 only, so selection wraps among three.
    s.unlockedFighters = 7;
    menu(4);
    Game.key(RIGHT);
    Game.key(FIRE);
    // Fire on fighter 1 ends player 1's choice and passes selection to player 2.
    assertFalse(s.p1Selecting);
    Game.key(RIGHT);
    Game.key('0');
    assertFalse(s.p2AltColor);
    Game.key(RIGHT);
    Game.key(RIGHT);
    Game.key(FIRE);
    assertEquals(6, s.state);
    for (int i = 0; i < 3; i++) {
      Game.key(-3);
    }
    Game.key('0');
    Game.key(FIRE);
    assertEquals(8, s.state);
    assertTrue(s.player2.altColor);

    until(5);
    assertEquals(2, s.roundPhase);
    assertEquals(1, s.player1.fighterId);
    assertEquals(0, s.player2.fighterId);
    s.player2.health = 0;
    // In training a knockout does not end the round: 60 frames later the round is still on and the
    // health is back above 0.
    Game.frames(60);
    assertEquals(2, s.roundPhase);
    assertTrue(s.player2.health > 0);
  }

  @Test
  public void trainingSettingsPickCpuBehaviourAndLeadBackToSelectOrMenu() {
    menu(4);
    Game.key(FIRE);
    Game.key(FIRE);
    until(5);
    // Key '0' opens the training settings, state 18.
    Game.key('0');
    assertEquals(18, s.state);
    Game.key(DOWN);
    Game.key(RIGHT);
    Game.key(DOWN);
    Game.key(DOWN);
    for (int i = 0; i < 3; i++) {
      Game.key(RIGHT);
    }
    assertTrue(s.p1Cpu);
    // This path sets the first fighter as CPU-run and picks behaviour 3, under which the opponent
    // jumps (state -4) within 30 frames.
    assertEquals(3, s.cpuBehaviour);
    Game.key(RIGHT_SOFT);
    assertEquals(5, s.state);
    boolean jumped = false;
    for (int i = 0; i < 30; i++) {
      Game.frame();
      jumped |= s.player2.state == -4;
    }
    assertTrue(jumped);

    Game.key('0');
    s.settingIndex = 4;
    Game.key(FIRE);
    // Setting 4 leads back to fighter select, state 6; setting 5 to the menu, state 22.
    assertEquals(6, s.state);
    s.setState((byte) 18);
    s.settingIndex = 5;
    Game.key(FIRE);
    assertEquals(22, s.state);
  }
}
