package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.GameUtil;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Jobs 9 (rewards chest, screen 31), 10 (records, screen 19) and 17 (progress kept in the record
 * store BS001). The test JVM keeps the store in memory; a restart is a call of restoreProgress,
 * as the GameScreen constructor makes.
 */
@RunWith(InEmulator.class)
public class RewardsTest {
  static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, DOWN = -2, RIGHT = -4;

  GameScreen s;

  @Before
  public void onChestQuestion() {
    s = Game.state;
    s.forcedDraw = 0;
    s.rewardPage = 0;
    s.setState((byte) 31);
  }

  /** One card left in the deck: the next draw takes slot 0, which holds card. */
  void lastCardIs(int card) {
    s.rewardDeck = new byte[] {(byte) card, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    s.drawCount = 10;
    s.tokens = 1;
    s.draws = 1;
    s.rewardPage = 0;
  }

  @Test
  public void openingTheChestSpendsAKeyAndGivesTheDrawnCardForGood() {
    lastCardIs(7);
    s.unlockedCostumes = 1;
    Game.key(LEFT_SOFT);
    assertEquals(1, s.rewardPage);
    assertEquals(0, s.tokens);
    assertEquals(0, s.draws);
    // Card 7 is the second colour of fighter 2.
    assertEquals(1 | 4, s.unlockedCostumes);
    Game.key(RIGHT_SOFT);
    assertEquals(0, s.rewardPage);
    Game.key(RIGHT_SOFT);
    assertEquals(0, s.state);

    s.unlockedCostumes = 0;
    s.tokens = 9;
    s.restoreProgress();
    assertEquals(5, s.unlockedCostumes);
    assertEquals(0, s.tokens);
    assertEquals(11, s.drawCount);
  }

  @Test
  public void eachKindOfCardGrantsItsReward() {
    lastCardIs(2);
    s.unlockedFighters = 1 | 4;
    Game.key(LEFT_SOFT);
    // A fighter card opens the lowest locked fighter and the page names it.
    assertEquals(1 | 2 | 4, s.unlockedFighters);
    assertEquals(2, s.unlockedFighterBit);

    lastCardIs(10);
    s.extraEnding = 0;
    Game.key(LEFT_SOFT);
    assertEquals(1, s.extraEnding);

    lastCardIs(11);
    s.recordResetUnlocked = 0;
    Game.key(LEFT_SOFT);
    assertEquals(1, s.recordResetUnlocked);
  }

  @Test
  public void theFirstDrawNeverGivesTheEmptyCard() {
    s.rewardDeck = new byte[] {0, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0, 0};
    s.drawCount = -1;
    s.tokens = 1;
    s.draws = 1;
    s.unlockedCostumes = 0;
    Game.key(LEFT_SOFT);
    assertEquals(0, s.drawCount);
    assertEquals(9, s.rewardDeck[11]);
    assertEquals(16, s.unlockedCostumes);
  }

  @Test
  public void withoutDrawsTheChestSellsTwoAndWithoutTokensItDrawsNothing() {
    lastCardIs(5);
    s.draws = 0;
    s.drawsBought = 2;
    Game.key(LEFT_SOFT);
    assertEquals(27, s.state);
    assertEquals(2, s.purchaseItem);
    s.onSmsResult(null, null, null, true);
    assertEquals(2, s.draws);
    assertEquals(4, s.drawsBought);
    Game.key(RIGHT_SOFT);
    assertEquals(31, s.state);
    assertEquals(0, s.rewardPage);

    // No tokens: the page tells so and the deck is untouched.
    s.tokens = 0;
    s.unlockedCostumes = 0;
    Game.key(LEFT_SOFT);
    Game.frame();
    assertEquals(10, s.drawCount);
    assertEquals(2, s.draws);
    assertEquals(0, s.unlockedCostumes);

    // All draws bought: no purchase screen any more.
    Game.key(RIGHT_SOFT);
    s.draws = 0;
    s.tokens = 1;
    s.drawsBought = 12;
    Game.key(LEFT_SOFT);
    assertEquals(31, s.state);
  }

  @Test
  public void recordsShowWhatTheFinishedRoundsStored() {
    s.loadRecords();
    int[] before = (int[]) s.records[3].clone();
    s.mode = 1;
    s.difficulty = 2;
    s.p1Won = true;
    s.p2Won = false;
    s.timerEnabled = true;
    s.elapsedTime = 40;
    s.score = before[6] + 500;
    s.maxCombo = before[9] + 3;
    s.saveRecords((byte) 3);

    s.records[3][0] = -1;
    s.setState((byte) 0);
    s.menuAnim = 10;
    s.menuIndex = 6;
    Game.key(FIRE);
    assertEquals(19, s.state);
    int[] shown = s.records[3];
    assertEquals(before[0] + 1, shown[0]);
    assertEquals(before[1] + 1, shown[1]);
    assertEquals(before[2] + 40, shown[2]);
    assertEquals(before[6] + 500, shown[6]);
    assertEquals(before[9] + 3, shown[9]);
    for (int i = 0; i < 3; i++) {
      Game.key(RIGHT);
    }
    Game.key(DOWN);
    assertEquals(3, s.recordsFighter);
    assertEquals(1, s.recordsRow);
  }

  @Test
  public void bestValuesAreKeptAndAnEndlessLossIsNoRound() {
    s.clearRecord(1);
    s.difficulty = 0;
    s.mode = 0;
    s.p1Won = true;
    s.score = 900;
    s.saveRecords((byte) 1);
    s.score = 400;
    s.saveRecords((byte) 1);
    // Time attack keeps the lowest complete run; 0 means none yet. These saves, each the second
    // one of a run's last round, count no round.
    s.mode = 3;
    s.runComplete = true;
    s.totalTime = 700;
    s.saveRecords((byte) 1);
    s.totalTime = 650;
    s.saveRecords((byte) 1);
    s.totalTime = 800;
    s.saveRecords((byte) 1);
    s.runComplete = false;
    s.mode = 2;
    s.p1Won = false;
    s.p2Won = true;
    s.endlessWins = 4;
    s.saveRecords((byte) 1);
    s.loadRecords();
    assertEquals(2, s.records[1][0]);
    assertEquals(900, s.records[1][3]);
    assertEquals(650, s.records[1][5]);
    assertEquals(4, s.records[1][7]);
  }

  @Test
  public void resettingRecordsNeedsTheRewardElseTheWarningShows() {
    s.mode = 4;
    s.p1Won = true;
    s.saveRecords((byte) 0);
    s.saveRecords((byte) 2);
    s.loadRecords();
    s.setState((byte) 19);
    s.recordsFighter = 2;
    s.recordResetUnlocked = 0;
    Game.key(LEFT_SOFT);
    assertEquals(30, s.state);
    Game.key(RIGHT_SOFT);
    assertEquals(19, s.state);
    assertTrue(s.records[2][1] > 0);

    s.recordResetUnlocked = 1;
    Game.key(LEFT_SOFT);
    assertEquals(19, s.state);
    s.loadRecords();
    assertEquals(0, s.records[2][1]);
    assertTrue(s.records[0][1] > 0);
  }

  @Test
  public void progressComesBackAfterARestart() {
    s.unlockedFighters = 1 | 8;
    s.arcadeUnlocked = 1;
    s.achievementFlags = 0x24;
    s.tokens = 3;
    s.rewardDeck = new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0};
    s.setState((byte) 25);
    s.difficultyChoice = 0;
    Game.key(RIGHT);
    // Starting arcade keeps the chosen difficulty and saves the progress.
    Game.key(LEFT_SOFT);
    assertEquals(1, s.savedDifficulty);

    // A restart: the fields start over and the constructor's restoreProgress reads the store.
    s.savedDifficulty = s.difficulty = 0;
    s.unlockedFighters = s.arcadeUnlocked = s.achievementFlags = s.tokens = 0;
    s.restoreProgress();
    assertEquals(1, s.savedDifficulty);
    assertEquals(1 | 8, s.unlockedFighters);
    assertEquals(1, s.arcadeUnlocked);
    assertEquals(0x24, s.achievementFlags);
    assertEquals(3, s.tokens);

    // A record the store does not hold reads as 0, not as the deck that restoreProgress read last.
    s.openProgressStore();
    assertEquals(0, GameUtil.readIntRecord(99));
    s.closeProgressStore();
  }

  @Test
  public void aNewStoreStartsWithTwoDrawsAndOneOfTheFirstFourFighters() throws Exception {
    RecordStore.deleteRecordStore("BS001");
    s.restoreProgress();
    assertEquals(-1, s.drawCount);
    assertEquals(2, s.draws);
    assertEquals(2, s.drawsBought);
    assertEquals(0, s.tokens);
    assertEquals(1, s.difficulty);
    assertTrue(s.unlockedFighters == 1 || s.unlockedFighters == 2 || s.unlockedFighters == 4
        || s.unlockedFighters == 8);
    s.loadRecords();
    assertEquals(0, s.records[4][9]);
  }
}
