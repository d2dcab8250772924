/*
 * Runs the game's screens and fights as a byte-coded state machine. update() reads keys for the
 * current state, and updateFrame() advances timers, loading, endings and the battle once per
 * frame; setState zeroes stateTimer and picks music on every change. During a fight updateBattle
 * runs tutorial steps, AI, fighter updates, hit resolution, clashes, physics, effects and the
 * round phases, and a round ends through awardRound, finishRound, nextOpponent or endRun. Unlocks,
 * tokens, draws and per-fighter records are kept in a record store that is written only between
 * openProgressStore and closeProgressStore, while SMS purchases are applied in onSmsResult. Each
 * method first compares its guard field with the same-index Bootstrap.guards entry and does
 * nothing, or returns a default, when they differ.
 */
package src;

import engine.Flags;
import engine.GameUtil;
import engine.KeyDispatcher;
import engine.ScreenBuffer;
import engine.FlagSet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

import billing.sms.client.api.SmsListener;
import billing.sms.client.api.SmsSender;

import unnamed.Bootstrap;

public class GameScreen implements Flags, FightData, SmsListener {

	/**
	 * Host object that supplies menuCount, isPaused, menuChecked, the MIDlet for app properties,
	 * resource loading and requestStop; assigned in the constructor only after the SMS sender
	 * opens.
	 */
	GameScreen2 engine;

	ScreenBuffer screen;

	/**
	 * Music wrapper: volume runs 0..4 on the sound screen, and a null player makes loadTrack
	 * reload even the track already current.
	 */
	FlagSet sound = new FlagSet();

	/**
	 * Counts up to 7 while showRush is on; resetCharacters parks it at 10000.
	 */
	public int rushFrame;

	public boolean showRush = false;

	public boolean clashEnded = false;

	/**
	 * Set while a type-5 throw is before step 5; updatePhysics clears it once either fighter is in
	 * action 0, 16, 26 or 27.
	 */
	public boolean blackout = false;

	/**
	 * Set when a type-4 throw reaches step 7.
	 */
	public boolean thrown = false;

	public Fighter player1 = new Fighter(this);

	public Fighter player2 = new Fighter(this);

	/**
	 * player2's fighter id, copied in state 8 just before resource 4 is loaded.
	 */
	public int savedP2Id;

	/**
	 * Current screen. It starts at 1, but the constructor moves it to 2; change it through
	 * setState so stateTimer resets and music follows.
	 */
	byte state = 1;

	/**
	 * Set from the menu: 0 for entry 0 with random fighters, 1 after the difficulty screen 25, 2
	 * for endless, 3 for time attack, 4 for training, and 5 for the idle demo that updateFrame
	 * starts.
	 */
	byte mode;

	/**
	 * Range 0..2. It indexes aiTable and CLASH_PRESSES and scales the score bonuses; at 2, power
	 * gains for player2 are doubled.
	 */
	byte difficulty;

	/**
	 * Difficulty as restored from the store; modes 0 and 4 fight at this level, while modes 2 and
	 * 3 force 2.
	 */
	byte savedDifficulty;

	/**
	 * Position 0..4 in opponentOrder for modes 1 and 3; it also indexes BOSS_HEALTH_BONUS for
	 * player2's extra health.
	 */
	int stageIndex;

	byte[] opponentOrder = new byte[5];

	/**
	 * Round sub-phase: 0 entrance (30 frames), 1 ready (20 frames), 2 fighting, 3 knockout
	 * settling, 4 result grading, 5 post-result wait (50 frames), 6 time-out poses, 7 the tutorial
	 * steps.
	 */
	byte roundPhase;

	int phaseTimer;

	/**
	 * Frame counter for the current state. Callers that set it to -1 right after setState((byte)
	 * 8) delay the state-8 load schedule by one frame.
	 */
	int stateTimer;

	int splashDuration;

	/**
	 * Round clock, starting at 99; tickRoundClock lowers it by one every 11 frames while
	 * timerEnabled.
	 */
	int roundTime;

	int clockTicks;

	/**
	 * Rounds won in the current match; state 8 zeroes both on every frame, so each match starts
	 * from 0.
	 */
	byte p1Wins;

	byte p2Wins;

	/**
	 * True while freezeFrames is counting down; it skips the battle body and player input.
	 */
	boolean frozen;

	/**
	 * Stops both fighters' updateState calls; tutorial step 4 sets it and step 5 clears it.
	 */
	boolean updatesPaused;

	int freezeFrames = 0;

	/**
	 * Guard meter in 0..24 shared by both fighters; see applyBlockedHit.
	 */
	public int balance;

	/**
	 * Purchase sender built with this object as listener, so send outcomes arrive in onSmsResult.
	 */
	SmsSender sms = null;

	/**
	 * 0 before a send, 1 once sent, 3 after a successful result and 2 after a failed one;
	 * handleBuyMenu refuses to send again in states 1 and 3.
	 */
	byte smsStatus = 0;

	/**
	 * 1 buys all four locked modes plus a token, 2 buys two draws; it picks both the product code
	 * sent and the effect applied on success.
	 */
	byte purchaseItem;

	/**
	 * Bit 1 is set after item 1 is bought, bit 2 once drawsBought reaches 12.
	 */
	byte purchaseFlags;

	/**
	 * Where a buy, warning or reward screen goes back to when it closes.
	 */
	byte returnState;

	/**
	 * Spendable tokens; each draw on the rewards screen costs one token and one draw.
	 */
	byte tokens;

	/**
	 * Rises with tokens on each award or purchase, but is not lowered when a draw spends a token.
	 */
	byte tokensEarned;

	/**
	 * Copy of tokens taken just before a draw attempt; shownDraws holds the matching draws count.
	 */
	byte shownTokens;

	/**
	 * Set to 1 by reward 10; on screen 14 it changes what the soft keys do.
	 */
	byte extraEnding;

	/**
	 * Set to 1 by reward 11; it lets the records screen clear a fighter's records instead of
	 * showing warning 30.
	 */
	byte recordResetUnlocked;

	/**
	 * Remaining draws: a new store starts at 2, and purchase item 2 adds 2.
	 */
	byte draws;

	/**
	 * Draws bought so far, raised in steps of 2 and capped at 12; at 12 the rewards screen no
	 * longer offers a purchase.
	 */
	byte drawsBought;

	byte shownDraws;

	/**
	 * Five bits; state 26 sets the lowest clear bit and awards one token for it.
	 */
	byte endingFlags;

	// Ending variant read by the ending screen (13); nothing sets it, so the full text shows.
	byte endingType;

	/**
	 * One bit per token award: 1, 2 and 4 on the endless result screen 15, and 8, 0x10 and 0x20 on
	 * the time-attack result screen 16; each pays out once.
	 */
	byte achievementFlags;

	/**
	 * Tokens awarded since the last return to the menu; a nonzero value makes result screens 15
	 * and 16 go to reward screen 29.
	 */
	int newTokens;

	/**
	 * 0 when idle; an award sets it to 1, state 29 counts it up to 25 and back to 0, and state 29
	 * ignores keys until then.
	 */
	int rewardAnim;

	/**
	 * While true and tokens is nonzero, character select first offers the rewards screen;
	 * returnToMenu sets it again.
	 */
	boolean showCoinsPrompt = true;

	/**
	 * When 1 and rewardDeck[1] is 1, rollReward takes index 1 instead of a random one.
	 */
	byte forcedDraw;

	/**
	 * 0 shows the draw prompt; 1 shows the result after a draw attempt.
	 */
	int rewardPage;

	byte unlockedFighterBit;

	/**
	 * Set in phase 5 when a time-attack round ended with elapsedTime under 30; it earns
	 * achievement bit 0x10.
	 */
	boolean fastClear = false;

	/**
	 * Track id last loaded; -1 forces the next loadTrack to reload.
	 */
	int currentTrack;

	/**
	 * Frames idle on the main menu; at 100, updateFrame starts the demo fight.
	 */
	int idleTimer;

	/**
	 * Main-menu cursor, wrapped by engine.menuCount. Other screens read it: 7 and 8 tell help and
	 * sound whether closing goes back to the menu or to pause.
	 */
	public int menuIndex = 0;

	/**
	 * Set to -1 on each move, then counted up to 3; menuMoving stays true for those four frames
	 * and blocks both moving and selecting.
	 */
	public int menuAnim = 10;

	boolean menuForward;

	boolean menuMoving;

	/**
	 * Nonzero when menu entry 2 is open; endless, time attack, arcade and training flags are all
	 * set together by purchase item 1.
	 */
	public byte endlessUnlocked;

	public byte timeAttackUnlocked;

	public byte arcadeUnlocked;

	public byte trainingUnlocked;

	/**
	 * Frames spent in state 32; handleTimeout exits once it passes 50.
	 */
	int timeoutCounter = 0;

	public int pauseIndex;

	public int shopIndex;

	/**
	 * Settings cursor 0..5: rows 0-3 hold values, 4 restarts selection and 5 returns to the menu.
	 */
	public int settingIndex;

	/**
	 * Rows 0-2 wrap to 0..1 and row 3 wraps to 0..3; returnToMenu zeroes them.
	 */
	public int[] settingValues = new int[4];

	/**
	 * False makes updateBattle pin player1's power at 400 every frame.
	 */
	public boolean p1NormalPower;

	/**
	 * When true, decideAi drives player1 and updatePlayerInput is skipped.
	 */
	public boolean p1Cpu;

	public boolean p2NormalPower;

	/**
	 * Training behaviour for player2: 1 runs decideAi, 2 walks back, 3 jumps in place, and any
	 * other value adds no action.
	 */
	public int cpuBehaviour;

	/**
	 * Records-screen cursor, fighter 0..4; recordsRow below wraps to 0..1.
	 */
	byte recordsFighter;

	byte recordsRow;

	int pageIndex;

	/**
	 * Cursor on the difficulty screen 25, wrapped to 0..2.
	 */
	int difficultyChoice;

	/**
	 * Character-select cursor 0..4; p2Select is held at -1 while player1 is still choosing.
	 */
	int p1Select;

	int p2Select;

	/**
	 * One bit per fighter id; isUnlocked tests bit fighterId.
	 */
	byte unlockedFighters;

	/**
	 * One bit per fighter id for the alternate colour.
	 */
	byte unlockedCostumes;

	/**
	 * Step 0..3 of the arcade unlock ladder in updateProgress.
	 */
	byte arcadeProgress = 0;

	boolean p1Selecting;

	/**
	 * When true (training), character select hands over to player2 after player1 confirms.
	 */
	boolean twoSelect;

	boolean p1AltColor;

	boolean p2AltColor;

	int selectAnim;

	/**
	 * Last direction key pressed for double-tap detection; tapTimer counts frames since then,
	 * stopping at 5.
	 */
	int lastKey;

	int tapTimer;

	/**
	 * Resource ids loaded one per frame during state 3, in this order.
	 */
	byte[] preloadIds = {51, 52, 53, 3, 5, 6, 7, 8, 9, 10, 50, 48, 47, 20, 21};

	/**
	 * Tutorial step 0..11; 30 is the pause between steps and 12 starts a normal round.
	 */
	public int tutorialStep;

	/**
	 * -1, or the fighter id unlocked by the last updateProgress; unlockedCostume likewise.
	 */
	int unlockedFighterId;

	int unlockedCostume;

	/**
	 * Highest player1 combo in the current round.
	 */
	int maxCombo;

	/**
	 * Endless mode carries health and power between fights; a new run starts them at 100 and 240.
	 */
	int carriedHealth;

	int carriedPower;

	/**
	 * Endless wins in the current run, capped at 999.
	 */
	int endlessWins;

	int totalTime;

	/**
	 * Clock units ticked this round; time attack adds it to totalTime.
	 */
	int elapsedTime;

	/**
	 * Round winner flags; both stay false on a draw.
	 */
	boolean p1Won;

	boolean p2Won;

	/**
	 * True only during the extra saveRecords call after the last time-attack stage.
	 */
	boolean runComplete;

	boolean tutorialMoved;

	/**
	 * Step to resume after the step-30 pause; stepDone is set by queueNext.
	 */
	byte savedStep;

	boolean stepDone;

	int healthBonus;

	int timeBonus;

	int comboBonus;

	int perfectBonus;

	int roundScore;

	int score;

	/**
	 * 0..3 combo grade, 4 winner at full health, 5 winner under 20 health, 6 draw or double
	 * knockout, 7 time-out win.
	 */
	byte resultType;

	/**
	 * The round clock runs only while true; endless and training turn it off.
	 */
	boolean timerEnabled;

	/**
	 * Frames into a clash, 0..20; resetCharacters sets 10000 outside clashes.
	 */
	public int clashTimer;

	public int clashPresses;

	boolean clashing;

	/**
	 * Horizontal gap last measured by aiDecideMove; decideAi's action -5 case reads the value from
	 * the previous measurement.
	 */
	int distance;

	static final byte DEFAULT_STATE = 0;

	/**
	 * Ten effect slots of {x, y, active, frame, mirrored (0 when facingRight), effect type}.
	 */
	public int[][] effects = new int[10][6];

	/**
	 * Indexed as [difficulty][range][situation][action]. loadAiTable fills it from 3*3*5*12 = 540
	 * bytes.
	 */
	byte[][][][] aiTable;

	/**
	 * Fighter unlock bits in order; a new store starts with one of the first four picked at
	 * random.
	 */
	byte[] bitValues = {1, 2, 4, 8, 16};

	/**
	 * Integer records per fighter; fighter f's records use ids recordBase + 10*f to recordBase +
	 * 10*f + 9, so ids 21..70.
	 */
	byte recordStride = 10;

	byte recordBase = 21;

	/**
	 * Cache of the per-fighter records, filled by loadRecords for the records screen.
	 */
	int[][] records = new int[5][recordStride];

	/**
	 * Twelve reward ids; rollReward swaps each drawn id toward the back, and the order is saved as
	 * record 20.
	 */
	byte[] rewardDeck = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

	int drawCount;

	byte drawnReward = 0;

	int drawIndex = 0;

	/**
	 * Each method compares one of these with Bootstrap.guards at the same index before doing
	 * anything.
	 */
	public static int guard8 = 19534;

	public static int guard9 = 8210;

	public static int guard10 = 36837;

	public static int guard11 = 34680;

	public static int guard12 = 59086;

	public static int guard13 = 7610;

	/**
	 * If the SMS sender class cannot be loaded, the constructor returns at once without assigning
	 * engine or screen.
	 */
	public GameScreen(GameScreen2 engine, ScreenBuffer screen) {
		try {
			sms = new SmsSender(this);
			sms.open("sms://");
		} catch (ClassNotFoundException e) {
			return;
		}

		this.engine = engine;
		this.screen = screen;
		screen.setViewport(0, 0, 352, 220);
		screen.setOrigin(56, 0);
		screen.setCamera(0, 80);
		screen.setBounds(240, 240);
		// Begins at splash state 2 with resource 101 loaded, then restores saved progress, which
		// also creates and fills the store on first run.
		setState((byte) 2);
		loadResource(101);
		loadResource(49);
		restoreProgress();
	}

	/**
	 * Zeroes stateTimer and re-picks music on every change; a state-8 entry with both fighters on
	 * the same id gives player2 the opposite colour to player1.
	 */
	public void setState(byte newState) {
		if (guard10 != Bootstrap.guards[10])
			return;

		this.state = newState;
		stateTimer = 0;
		if (player1.fighterId == player2.fighterId && newState == 8) {
			player2.altColor = !player1.altColor;
		}

		playStateMusic();
	}

	/**
	 * Battle (5) and sound (4) play player2's fighter track, except that sound opened from menu
	 * entry 8 plays track 5; states 7 and 22 play track 5, and 8 stops music.
	 */
	void playStateMusic() {
		if (guard10 != Bootstrap.guards[10])
			return;

		switch (state) {
		case 4:
			if (menuIndex == 8) {
				loadTrack(5);
			} else {
				loadTrack(player2.fighterId);
			}
			break;
		case 5:
			loadTrack(player2.fighterId);
			break;
		case 7:
		case 22:
			loadTrack(5);
			break;
		case 8:
			sound.stop();
			break;
		default:
			break;
		}

	}

	void loadTrack(int track) {
		if (guard8 != Bootstrap.guards[8])
			return;

		// The same track is reloaded when sound.player is null. handleSoundScreen sets currentTrack
		// to -1 at zero volume to force the next load.
		if (track != this.currentTrack || track == this.currentTrack && sound.player == null) {
			this.currentTrack = track;
			// The path joins "/datas/0", the id and ".mid", so track 5 loads "/datas/05.mid".
			sound.load(new StringBuffer().append("/datas/0").append(track).append(".mid").toString());
		}
	}

	/**
	 * Per-frame input step: KeyDispatcher is refreshed only when enabled, otherwise cleared so
	 * that no pressed() test fires this frame.
	 */
	public void update() {
		if (guard8 != Bootstrap.guards[8])
			return;

		if (KeyDispatcher.enabled) {
			KeyDispatcher.update();
		} else {
			KeyDispatcher.clear();
		}

		switch (state) {
		case 0:
			handleMenuNav();
			break;
		case 4:
			handleSoundScreen();
			break;
		case 5:
			// In the demo, key 1 ends it; pause and shop are offered only outside the demo and
			// outside the tutorial phase.
			if (mode == 5 && KeyDispatcher.pressed(1)) {
				returnToMenu();
			}

			if (mode != 5 && roundPhase != 7) {
				if (KeyDispatcher.pressed(LEFT_SOFT_KEY)) {
					pauseIndex = 0;
					setState((byte) 9);
				}

				// An engine pause also opens the shop screen 10, so the fight stops while the game
				// is paused.
				if (KeyDispatcher.pressed(RIGHT_SOFT_KEY) || engine.isPaused()) {
					setState((byte) 10);
				}
			}

			// Left soft resets both fighters and moves to the next tutorial step; right soft skips
			// the rest and starts a normal round.
			if (roundPhase == 7) {
				if (KeyDispatcher.pressed(LEFT_SOFT_KEY)) {
					player1.resetForRound(player1.fighterId, true, true);
					player2.resetForRound(player2.fighterId, false, false);
					advanceTutorialStep();
				} else if (KeyDispatcher.pressed(RIGHT_SOFT_KEY)) {
					startNextRound();
				}
			}

			if (KeyDispatcher.pressed(1) && mode == 4) {
				settingIndex = 0;
				setState((byte) 18);
			}

			// Keys drive player1 only while fighting (phase 2), with no CPU control and no
			// hit-stop.
			if (roundPhase == 2 && !p1Cpu && !frozen) {
				updatePlayerInput();
			}
			break;
		case 6:
			handleCharacterSelect();
			break;
		case 7:
			if (KeyDispatcher.pressed(131073) || engine.isPaused()) {
				returnToMenu();
			}
			break;
		case 9:
			handlePauseMenu();
			break;
		case 10:
			handleBuyChoice();
			break;
		case 11:
			handleHelpScreen();
			break;
		case 12:
			// Setting stateTimer to 100 jumps past the 80-frame wait that updateFrame runs in
			// state 12.
			if (KeyDispatcher.pressed(1)) {
				stateTimer = 100;
			}
			break;
		case 14:
			// Left soft resets the score, puts player1 in action 28 and sets the timer to 100, so
			// the frame-100 switch to action 32 is skipped and at 120 updateFrame restarts the
			// fight. Right soft sets 99 so that switch happens.
			if (extraEnding == 1) {
				if (stateTimer < 100) {
					if (KeyDispatcher.pressed(LEFT_SOFT_KEY)) {
						score = 0;
						player1.setState((byte) 28, false, false);
						stateTimer = 100;
					} else if (KeyDispatcher.pressed(RIGHT_SOFT_KEY)) {
						stateTimer = 99;
					}
				}
			} else if (stateTimer < 100) {
				// Without the reward, left soft shows warning 30, and handleWarning returns to the
				// menu because returnState is 14.
				if (KeyDispatcher.pressed(LEFT_SOFT_KEY)) {
					returnState = 14;
					setState((byte) 30);
				} else if (KeyDispatcher.pressed(RIGHT_SOFT_KEY)) {
					stateTimer = 99;
				}
			}
			break;
		case 15:
			// Each achievement bit pays one token only once: bit 1 for reaching this screen, 2 at
			// three endless wins, 4 at five, and each is saved at once.
			if ((achievementFlags & 1) == 0) {
				achievementFlags |= 1;
				tokens++;
				tokensEarned++;
				newTokens++;
				rewardAnim = 1;
				saveProgress();
			}

			if ((achievementFlags & 2) == 0 && endlessWins >= 3) {
				achievementFlags |= 2;
				tokens++;
				tokensEarned++;
				newTokens++;
				rewardAnim = 1;
				saveProgress();
			}

			if ((achievementFlags & 4) == 0 && endlessWins >= 5) {
				achievementFlags |= 4;
				tokens++;
				tokensEarned++;
				newTokens++;
				rewardAnim = 1;
				saveProgress();
			}

			// Leaving goes through reward screen 29 when any token was earned since the menu.
			if (KeyDispatcher.pressed(RIGHT_SOFT_KEY)) {
				if (newTokens > 0) {
					returnState = 15;
					setState((byte) 29);
				} else {
					returnToMenu();
				}
			}
			break;
		case 16:
			// Time attack pays bit 8 for finishing, 0x10 for a fast clear, and 0x20 when totalTime
			// is under 600.
			if ((achievementFlags & 8) == 0) {
				achievementFlags |= 8;
				tokens++;
				tokensEarned++;
				newTokens++;
				rewardAnim = 1;
				saveProgress();
			}

			if ((achievementFlags & 0x10) == 0 && fastClear) {
				achievementFlags |= 0x10;
				tokens++;
				tokensEarned++;
				newTokens++;
				rewardAnim = 1;
				saveProgress();
			}

			if ((achievementFlags & 0x20) == 0 && totalTime < 600) {
				achievementFlags |= 0x20;
				tokens++;
				tokensEarned++;
				newTokens++;
				rewardAnim = 1;
				saveProgress();
			}

			if (KeyDispatcher.pressed(RIGHT_SOFT_KEY)) {
				if (newTokens > 0) {
					returnState = 16;
					setState((byte) 29);
				} else {
					returnToMenu();
				}
			}
			break;
		case 17:
		case 20:
		case 23:
			if (KeyDispatcher.pressed(RIGHT_SOFT_KEY)) {
				returnToMenu();
			}
			break;
		case 18:
			handleSettings();
			break;
		case 19:
			handleRecordsScreen();
			break;
		case 21:
			// Without the "palnum" app property the game goes to state 32, which exits after about
			// 50 frames; otherwise left soft starts with volume 2 and right soft muted.
			if (getPalnum() == null) {
				setState((byte) 32);
				return;
			}

			if (KeyDispatcher.pressed(LEFT_SOFT_KEY)) {
				sound.volume = 2;
				sound.applyVolume();
				setState((byte) 7);
			} else if (KeyDispatcher.pressed(RIGHT_SOFT_KEY)) {
				sound.volume = 0;
				sound.applyVolume();
				setState((byte) 7);
			}
			break;
		case 25:
			// Key 327712 confirms arcade: opponents are shuffled, the first one is set, select
			// begins, and the chosen difficulty is saved as the new default.
			if (KeyDispatcher.pressed(327712)) {
				score = 0;
				p1NormalPower = true;
				p1Cpu = false;
				p2NormalPower = true;
				cpuBehaviour = 0;
				mode = 1;
				stageIndex = 0;
				twoSelect = false;
				shuffleOpponents();
				player2.fighterId = opponentOrder[0];
				initMatch();
				timerEnabled = true;
				difficulty = (byte) difficultyChoice;
				savedDifficulty = difficulty;
				saveProgress();
			} else if (KeyDispatcher.pressed(RIGHT_SOFT_KEY)) {
				returnToMenu();
			} else if (KeyDispatcher.pressed(16400)) {
				difficultyChoice--;
			} else if (KeyDispatcher.pressed(32832)) {
				difficultyChoice++;
			}

			// Adding 3 before the modulo keeps -1 at 2 and turns 3 into 0.
			difficultyChoice = (difficultyChoice + 3) % 3;
			break;
		case 27:
			handleBuyMenu();
			break;
		case 28:
			handleBuyResult();
			break;
		case 29:
			// Keys wait for the reward animation to finish; left soft opens the rewards screen,
			// and right soft leaves by returnState.
			if (rewardAnim == 0) {
				if (KeyDispatcher.pressed(LEFT_SOFT_KEY)) {
					setState((byte) 31);
				} else if (KeyDispatcher.pressed(RIGHT_SOFT_KEY)) {
					switch (returnState) {
					case 15:
						newTokens = 0;
						returnToMenu();
						break;
					case 16:
						newTokens = 0;
						returnToMenu();
						break;
					case 26:
						returnToMenu();
						updateProgress();
						break;
					default:
						break;
					}
				}
			}
			break;
		case 30:
			handleWarning();
			break;
		case 31:
			handleRewards();
			break;
		case 32:
			handleTimeout();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears per-run flags and colours, then goes to state 22, which waits 11 frames before menu
	 * state 0.
	 */
	void returnToMenu() {
		if (guard12 != Bootstrap.guards[12])
			return;

		for (int i = 0; i < 4; i++) {
			settingValues[i] = 0;
		}

		menuIndex = 0;
		showCoinsPrompt = true;
		engine.animStep = 0;
		setState((byte) 22);
		p1AltColor = false;
		p2AltColor = false;
		player1.altColor = false;
		player2.altColor = false;
		p1Cpu = false;
		runComplete = false;
		idleTimer = 0;
		fastClear = false;
		newTokens = 0;
	}

	void handleMenuNav() {
		if (guard8 != Bootstrap.guards[8])
			return;

		// Moves start a four-frame animation and reset the idle timer; while it runs, further
		// moves and selections are ignored.
		if (KeyDispatcher.pressed(4100) && !menuMoving) {
			menuIndex--;
			idleTimer = 0;
			menuAnim = -1;
			menuForward = false;
		}

		if (KeyDispatcher.pressed(8448) && !menuMoving) {
			menuIndex++;
			idleTimer = 0;
			menuAnim = -1;
			menuForward = true;
		}

		if (menuAnim < 3) {
			menuAnim++;
			menuMoving = true;
		} else {
			menuMoving = false;
		}

		// Adding menuCount before the modulo wraps -1 to the last entry.
		menuIndex = (menuIndex + engine.menuCount) % engine.menuCount;
		if ((KeyDispatcher.pressed(262176) || KeyDispatcher.pressed(LEFT_SOFT_KEY)) && !menuMoving) {
			switch (menuIndex) {
			case 0:
				score = 0;
				p1NormalPower = true;
				p1Cpu = false;
				p2NormalPower = true;
				cpuBehaviour = 0;
				mode = 0;
				// Player1 is drawn until the id is unlocked, so at least one of bits 0..4 must be
				// set; player2 may be any of the five ids.
				player1.fighterId = (byte) GameUtil.nextRandomBelow(5);

				while (!isUnlocked(player1.fighterId)) {
					player1.fighterId = (byte) GameUtil.nextRandomBelow(5);
				}

				player2.fighterId = (byte) GameUtil.nextRandomBelow(5);
				setState((byte) 8);
				stateTimer = -1;
				timerEnabled = true;
				difficulty = savedDifficulty;
				break;
			case 1:
				// Entries 1 to 4 open the buy screen for item 1 while their mode is locked, and
				// return to the menu on cancel.
				if (arcadeUnlocked == 0) {
					smsStatus = 0;
					purchaseItem = 1;
					returnState = 0;
					setState((byte) 27);
				} else {
					setState((byte) 25);
				}
				break;
			case 2:
				if (endlessUnlocked == 0) {
					smsStatus = 0;
					purchaseItem = 1;
					returnState = 0;
					setState((byte) 27);
				} else {
					// Endless starts from 100 health and 240 power with difficulty 2 and no clock;
					// player2 is drawn after initMatch has switched to select.
					p1NormalPower = true;
					p1Cpu = false;
					p2NormalPower = true;
					cpuBehaviour = 0;
					carriedHealth = 100;
					carriedPower = 240;
					endlessWins = 0;
					mode = 2;
					twoSelect = false;
					initMatch();
					player2.fighterId = (byte) GameUtil.nextRandomBelow(5);
					timerEnabled = false;
					difficulty = 2;
				}
				break;
			case 3:
				if (timeAttackUnlocked == 0) {
					smsStatus = 0;
					purchaseItem = 1;
					returnState = 0;
					setState((byte) 27);
				} else {
					p1NormalPower = true;
					p1Cpu = false;
					p2NormalPower = true;
					cpuBehaviour = 0;
					totalTime = 0;
					stageIndex = 0;
					mode = 3;
					twoSelect = false;
					shuffleOpponents();
					player2.fighterId = opponentOrder[0];
					initMatch();
					timerEnabled = true;
					difficulty = 2;
				}
				break;
			case 4:
				if (trainingUnlocked == 0) {
					smsStatus = 0;
					purchaseItem = 1;
					returnState = 0;
					setState((byte) 27);
				} else {
					p1NormalPower = false;
					p1Cpu = false;
					p2NormalPower = false;
					cpuBehaviour = 0;
					mode = 4;
					twoSelect = true;
					initMatch();
					timerEnabled = false;
					difficulty = savedDifficulty;
				}
				break;
			case 5:
				setState((byte) 31);
				break;
			case 6:
				recordsFighter = 0;
				recordsRow = 0;
				loadRecords();
				setState((byte) 19);
				break;
			case 7:
				pageIndex = 0;
				setState((byte) 11);
				break;
			case 8:
				setState((byte) 4);
				difficultyChoice = difficulty;
				break;
			case 9:
				setState((byte) 23);
				break;
			case 10:
				exitGame();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Returns null on a guard mismatch or when the MIDlet has no "palnum" property.
	 */
	public String getPalnum() {
		if (guard11 != Bootstrap.guards[11])
			return null;

		return ((MIDlet) engine.midlet).getAppProperty("palnum");
	}

	void handleBuyMenu() {
		if (guard8 != Bootstrap.guards[8])
			return;

		// Sends the product code followed by the palnum value; a send is refused while one is
		// pending (1) or already succeeded (3).
		if (KeyDispatcher.pressed(LEFT_SOFT_KEY) && smsStatus != 1 && smsStatus != 3) {
			switch (purchaseItem) {
			case 1:
				sms.send("10000000", new StringBuffer().append("PRODUCT_CODE_1").append(getPalnum()).toString(), null);
				smsStatus = 1;
				break;
			case 2:
				sms.send("10000000", new StringBuffer().append("PRODUCT_CODE_2").append(getPalnum()).toString(), null);
				smsStatus = 1;
				break;
			default:
				break;
			}
		} else if (KeyDispatcher.pressed(RIGHT_SOFT_KEY)) {
			// Right soft returns according to purchaseItem and returnState; other combinations
			// leave the screen open.
			switch (purchaseItem) {
			case 1:
				switch (returnState) {
				case 0:
					setState((byte) 0);
					break;
				case 10:
					setState((byte) 10);
					break;
				default:
					break;
				}
				break;
			case 2:
				switch (returnState) {
				case 10:
					setState((byte) 10);
					break;
				case 31:
					rewardPage = 0;
					setState((byte) 31);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}

			engine.textOffset = 0;
		} else if (KeyDispatcher.pressed(4100)) {
			// Scrolls the text in 125-pixel steps between -125 and 0, so it has two positions.
			if (engine.textOffset < 0) {
				engine.textOffset += 125;
			}
		} else if (KeyDispatcher.pressed(8448) && engine.textOffset > -125) {
			engine.textOffset -= 125;
		}

	}

	void handleBuyResult() {
		if (guard8 != Bootstrap.guards[8])
			return;

		if (KeyDispatcher.pressed(RIGHT_SOFT_KEY)) {
			setState((byte) 10);
		}

	}

	void handleWarning() {
		if (guard8 != Bootstrap.guards[8])
			return;

		if (KeyDispatcher.pressed(RIGHT_SOFT_KEY)) {
			switch (returnState) {
			case 14:
				returnToMenu();
				break;
			case 19:
				setState((byte) 19);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * On page 0 left soft flips to page 1 and spends one token and one draw on rollReward when
	 * both are available; with no draws left and under 12 bought, it opens the draw purchase
	 * instead.
	 */
	void handleRewards() {
		if (guard12 != Bootstrap.guards[12])
			return;

		if (rewardPage == 0) {
			if (KeyDispatcher.pressed(LEFT_SOFT_KEY)) {
				rewardPage = 1;
				shownTokens = tokens;
				shownDraws = draws;
				if (draws > 0 && tokens > 0) {
					rollReward();
					tokens--;
					draws--;
					openProgressStore();
					// Only records 14 and 12 are rewritten here; rollReward has already stored the
					// deck.
					GameUtil.writeByteRecord(tokens, 14);
					GameUtil.writeByteRecord(draws, 12);
					closeProgressStore();
				} else if (draws == 0 && drawsBought < 12) {
					smsStatus = 0;
					purchaseItem = 2;
					returnState = 31;
					setState((byte) 27);
				}
			} else if (KeyDispatcher.pressed(RIGHT_SOFT_KEY)) {
				newTokens = 0;
				setState((byte) 0);
			}
		} else if (KeyDispatcher.pressed(RIGHT_SOFT_KEY)) {
			rewardPage = 0;
		}

	}

	public void handleTimeout() {
		if (guard11 != Bootstrap.guards[11])
			return;

		// Compares the value before the increment, so exitGame runs on the 52nd call, when the old
		// value is 51.
		if (timeoutCounter++ > 50) {
			exitGame();
		}

	}

	// fills opponentOrder with the five fighters in random order, no repeats
	void shuffleOpponents() {
		if (guard8 != Bootstrap.guards[8])
			return;

		// Rejection sampling: a pick already present sets j to -1, so it is dropped and drawn
		// again until five distinct ids fill the array.
		int count = 0;

		while (count < 5) {
			int pick = GameUtil.nextRandomBelow(5);
			int j;

			for (j = 0; j < count; j++) {
				if (pick == opponentOrder[j]) {
					j = -1;
					break;
				}
			}

			if (j == count) {
				opponentOrder[count] = (byte) pick;
				count++;
			}
		}

	}

	void handlePauseMenu() {
		if (guard9 != Bootstrap.guards[9])
			return;

		// Pause entries: 0 resume, 1 help, 2 sound, 3 menu; right soft also resumes.
		if (KeyDispatcher.pressed(4100)) {
			pauseIndex--;
		} else if (KeyDispatcher.pressed(8448)) {
			pauseIndex++;
		} else if (KeyDispatcher.pressed(327712)) {
			switch (pauseIndex) {
			case 0:
				setState((byte) 5);
				break;
			case 1:
				pageIndex = 0;
				setState((byte) 11);
				break;
			case 2:
				setState((byte) 4);
				difficultyChoice = difficulty;
				break;
			case 3:
				returnToMenu();
				break;
			default:
				break;
			}
		} else if (KeyDispatcher.pressed(RIGHT_SOFT_KEY)) {
			setState((byte) 5);
		}

		pauseIndex = (pauseIndex + 4) % 4;
	}

	void handleBuyChoice() {
		if (guard11 != Bootstrap.guards[11])
			return;

		if (KeyDispatcher.pressed(4100)) {
			shopIndex--;
		} else if (KeyDispatcher.pressed(8448)) {
			shopIndex++;
		} else if (KeyDispatcher.pressed(327712)) {
			// menuChecked marks items already owned: owned items show result screen 28, and the
			// rest open the buy screen returning to 10.
			if (!engine.menuChecked[shopIndex]) {
				switch (shopIndex) {
				case 0:
					smsStatus = 0;
					purchaseItem = 1;
					returnState = 10;
					setState((byte) 27);
					break;
				case 1:
					smsStatus = 0;
					purchaseItem = 2;
					returnState = 10;
					setState((byte) 27);
					break;
				default:
					break;
				}
			} else {
				switch (shopIndex) {
				case 0:
					setState((byte) 28);
					break;
				case 1:
					setState((byte) 28);
					break;
				default:
					break;
				}
			}
		}

		if (KeyDispatcher.pressed(RIGHT_SOFT_KEY)) {
			shopIndex = 0;
			setState((byte) 5);
		}

		shopIndex = (shopIndex + 2) % 2;
	}

	void handleSettings() {
		if (guard11 != Bootstrap.guards[11])
			return;

		if (KeyDispatcher.pressed(4100)) {
			settingIndex--;
		} else if (KeyDispatcher.pressed(8448)) {
			settingIndex++;
		}

		// Adding 6 before the modulo wraps row -1 to row 5.
		settingIndex = (settingIndex + 6) % 6;
		if (settingIndex < 4) {
			if (KeyDispatcher.pressed(16400)) {
				settingValues[settingIndex]--;
			} else if (KeyDispatcher.pressed(32832)) {
				settingValues[settingIndex]++;
			}
		}

		// Rows 0 and 2 give normal power when 0. Row 1 non-zero makes player1 CPU-driven. Row 3
		// selects cpuBehaviour for training.
		p1NormalPower = settingValues[0] == 0;
		// These read the values before the wrap below, so stepping row 3 down from 0 gives
		// cpuBehaviour -1 for one frame, which the training switch ignores; the next frame reads
		// 3.
		p1Cpu = settingValues[1] != 0;
		p2NormalPower = settingValues[2] == 0;
		cpuBehaviour = settingValues[3];

		for (int i = 0; i < 4; i++) {
			if (i == 3) {
				settingValues[i] = (settingValues[i] + 4) % 4;
			} else {
				settingValues[i] = (settingValues[i] + 2) % 2;
			}
		}

		// Key 1 or right soft closes the settings back to the battle in state 5.
		if (KeyDispatcher.pressed(RIGHT_SOFT_KEY) || KeyDispatcher.pressed(1)) {
			setState((byte) 5);
		}

		if (KeyDispatcher.pressed(LEFT_SOFT_KEY) || KeyDispatcher.pressed(262176)) {
			if (settingIndex == 4) {
				initMatch();
			}

			if (settingIndex == 5) {
				returnToMenu();
			}
		}

	}

	void handleRecordsScreen() {
		if (guard10 != Bootstrap.guards[10])
			return;

		if (KeyDispatcher.pressed(4100)) {
			recordsRow--;
		} else if (KeyDispatcher.pressed(8448)) {
			recordsRow++;
		} else if (KeyDispatcher.pressed(16400)) {
			recordsFighter--;
		} else if (KeyDispatcher.pressed(32832)) {
			recordsFighter++;
		}

		// Both cursors wrap, fighter 0..4 and row 0..1.
		recordsFighter = (byte) ((recordsFighter + 5) % 5);
		recordsRow = (byte) ((recordsRow + 2) % 2);
		// Left soft clears the shown fighter's ten records in the cache and the store only when
		// reward 11 has been drawn; otherwise it shows warning 30.
		if (KeyDispatcher.pressed(LEFT_SOFT_KEY)) {
			if (recordResetUnlocked != 0) {
				clearRecord(recordsFighter);
				setState((byte) 19);
				saveProgress();
			} else {
				returnState = 19;
				setState((byte) 30);
			}
		} else if (KeyDispatcher.pressed(RIGHT_SOFT_KEY)) {
			returnToMenu();
		}

	}

	void exitGame() {
		if (guard10 != Bootstrap.guards[10])
			return;

		engine.requestStop();
	}

	void handleHelpScreen() {
		if (guard8 != Bootstrap.guards[8])
			return;

		// Right soft returns to the menu if help was opened from menu entry 7, otherwise to the
		// pause menu.
		if (KeyDispatcher.pressed(RIGHT_SOFT_KEY)) {
			if (menuIndex == 7) {
				returnToMenu();
			} else {
				setState((byte) 9);
			}
		}

		if (KeyDispatcher.pressed(4100)) {
			pageIndex--;
		} else if (KeyDispatcher.pressed(8448)) {
			pageIndex++;
		}

		// Wraps over FightData.HELP_TEXT, which must not be empty.
		pageIndex = (pageIndex + FightData.HELP_TEXT.length) % FightData.HELP_TEXT.length;
	}

	void handleSoundScreen() {
		if (guard9 != Bootstrap.guards[9])
			return;

		// At zero volume, currentTrack becomes -1 so that the next playStateMusic loads the track
		// again.
		if (sound.volume <= 0) {
			currentTrack = -1;
		}

		// Key 16400 lowers and key 32832 raises the volume within 0..4, re-picking the music
		// either way; the volume is applied every frame.
		if (KeyDispatcher.pressed(16400)) {
			if (sound.volume > 0) {
				--sound.volume;
			}

			playStateMusic();
		} else if (KeyDispatcher.pressed(32832)) {
			if (sound.volume < 4) {
				++sound.volume;
			}

			playStateMusic();
		}

		sound.applyVolume();
		if (KeyDispatcher.pressed(LEFT_SOFT_KEY)) {
			if (menuIndex == 8) {
				returnToMenu();
			} else {
				setState((byte) 9);
			}
		}

	}

	/**
	 * Resets round-level state for a new round. In modes 1 and 3, player2 gets 100 plus the
	 * stage's boss bonus, and phase 1 starts with the camera centred on x 176.
	 */
	void resetCharacters() {
		if (guard10 != Bootstrap.guards[10])
			return;

		player1.maxHealth = 100;
		if (mode != 1 && mode != 3) {
			player2.maxHealth = 100;
		} else {
			player2.maxHealth = 100 + FightData.BOSS_HEALTH_BONUS[stageIndex];
		}

		frozen = false;
		updatesPaused = false;
		p1Won = false;
		p2Won = false;
		phaseTimer = 0;
		elapsedTime = 0;
		// 10000 keeps showRush off until rushFrame is set below 7.
		rushFrame = 10000;
		showRush = false;
		clashEnded = false;
		clashTimer = 10000;
		blackout = false;
		freezeFrames = 0;
		maxCombo = 0;
		thrown = false;
		// Midpoint of the 0..24 guard meter that applyBlockedHit moves.
		balance = 12;
		roundTime = 99;
		player1.resetForRound(player1.fighterId, true, true);
		player2.resetForRound(player2.fighterId, false, false);
		roundPhase = 1;
		screen.cameraX = 176 - screen.viewWidth / 2;
	}

	/**
	 * Starts character select (state 6) with player1 choosing first and both cursors on fighter 0.
	 */
	void initMatch() {
		if (guard11 != Bootstrap.guards[11])
			return;

		p1Select = 0;
		p2Select = 0;
		p1Selecting = true;
		selectAnim = 0;
		setState((byte) 6);
		p1AltColor = false;
		p2AltColor = false;
	}

	void handleCharacterSelect() {
		if (guard11 != Bootstrap.guards[11])
			return;

		// With tokens in hand, select first offers the rewards screen: key 327712 opens it and
		// right soft dismisses it; both stop the offer until returnToMenu.
		if (showCoinsPrompt && tokens != 0) {
			if (KeyDispatcher.pressed(327712)) {
				returnState = 6;
				setState((byte) 31);
				showCoinsPrompt = false;
			} else if (KeyDispatcher.pressed(RIGHT_SOFT_KEY)) {
				showCoinsPrompt = false;
			}

		} else {
			if (p1Selecting) {
				p2Select = -1;
				if (KeyDispatcher.pressed(4100) || KeyDispatcher.pressed(16400)) {
					p1Select--;
					p1Select = (p1Select + 5) % 5;
					p1AltColor = false;
					selectAnim = 0;
				}

				if (KeyDispatcher.pressed(8448) || KeyDispatcher.pressed(32832)) {
					p1Select++;
					p1Select = (p1Select + 5) % 5;
					p1AltColor = false;
					selectAnim = 0;
				}

				// Only unlocked fighters can be confirmed. Arcade goes through the 80-frame state
				// 12; other single picks go straight to loading state 8.
				if (KeyDispatcher.pressed(327712) && isUnlocked(p1Select)) {
					if (twoSelect) {
						p1Selecting = false;
						p2Select = 0;
					} else {
						player1.fighterId = (byte) p1Select;
						if (mode == 1) {
							setState((byte) 12);
						} else {
							setState((byte) 8);
							stateTimer = -1;
						}
					}

					if (p1AltColor) {
						player1.altColor = true;
					}
				}

				// Key 1 toggles the alternate colour only for fighters with a costume bit; player2
				// cannot toggle on player1's fighter.
				if (KeyDispatcher.pressed(1) && (unlockedCostumes >> p1Select & 1) != 0) {
					p1AltColor = !p1AltColor;
				}
			} else {
				if (KeyDispatcher.pressed(4100) || KeyDispatcher.pressed(16400)) {
					p2Select--;
					p2Select = (p2Select + 5) % 5;
					selectAnim = 0;
					p2AltColor = false;
				}

				if (KeyDispatcher.pressed(8448) || KeyDispatcher.pressed(32832)) {
					p2Select++;
					p2Select = (p2Select + 5) % 5;
					selectAnim = 0;
					p2AltColor = false;
				}

				if (KeyDispatcher.pressed(327712) && isUnlocked(p2Select)) {
					player1.fighterId = (byte) p1Select;
					player2.fighterId = (byte) p2Select;
					setState((byte) 8);
					stateTimer = -1;
					if (p2AltColor) {
						player2.altColor = true;
					}
				}

				if (KeyDispatcher.pressed(1) && (unlockedCostumes >> p2Select & 1) != 0 && p2Select != p1Select) {
					p2AltColor = !p2AltColor;
				}
			}

			// Right soft during player2's pick goes back to player1; during player1's pick it
			// leaves to the menu.
			if (KeyDispatcher.pressed(RIGHT_SOFT_KEY)) {
				if (!p1Selecting) {
					p1Selecting = true;
				} else {
					returnToMenu();
				}
			}

		}
	}

	/**
	 * Moves to battle state 5 and starts both power meters at 240 with charging reset.
	 */
	void initRound() {
		if (guard13 != Bootstrap.guards[13])
			return;

		setState((byte) 5);
		player1.power = 240;
		player1.chargeTimer = 0;
		player2.power = 240;
		player2.chargeTimer = 0;
	}

	boolean isUnlocked(int fighterId) {
		if (guard12 != Bootstrap.guards[12])
			return false;

		// Example: unlockedFighters 0b01011 unlocks ids 0, 1 and 3.
		return (unlockedFighters >> fighterId & 1) != 0;
	}

	void updatePlayerInput() {
		if (guard13 != Bootstrap.guards[13])
			return;

		// Commands are read only in actions 0, 1, 2, 6 and 16; action -5 accepts only the 262176
		// attack, and any other action only clash presses.
		if (player1.state == 1 || player1.state == 2 || player1.state == 0 || player1.state == 16 || player1.state == 6) {
			if (KeyDispatcher.pressed(16400)) {
				if (!player1.facingRight) {
					setFighterState(player1, (byte) 1, false, true);
				}

				if (player1.facingRight) {
					setFighterState(player1, (byte) 2, false, true);
				}

				// A second press of the same key within the double-tap window starts action -19,
				// with the drift sign chosen from facing; otherwise the press starts the window.
				if (isDoubleTap(16400)) {
					player1.setState((byte) -19, false, true);
					if (player1.facingRight) {
						player1.setPushback(5, 5, -18);
					} else {
						player1.setPushback(5, 5, 18);
					}
				} else {
					setLastKey(16400);
				}
			}

			if (KeyDispatcher.pressed(32832)) {
				if (!player1.facingRight) {
					setFighterState(player1, (byte) 2, false, true);
				}

				if (player1.facingRight) {
					setFighterState(player1, (byte) 1, false, true);
				}

				if (isDoubleTap(32832)) {
					player1.setState((byte) -19, false, true);
					if (player1.facingRight) {
						player1.setPushback(5, 5, 18);
					} else {
						player1.setPushback(5, 5, -18);
					}
				} else {
					setLastKey(32832);
				}
			}

			if (KeyDispatcher.pressed(4100)) {
				startJump(player1, 0);
			}

			// Key 8, or key 4100 with 32832 held, jumps with drift 7 when facing right and -7
			// otherwise; key 2 and the 16400 combination take the opposite sign.
			if (KeyDispatcher.pressed(8) || KeyDispatcher.held(32832) && KeyDispatcher.pressed(4100)) {
				if (player1.facingRight) {
					startJump(player1, 7);
				} else {
					startJump(player1, -7);
				}
			}

			if (KeyDispatcher.pressed(2) || KeyDispatcher.held(16400) && KeyDispatcher.pressed(4100)) {
				if (!player1.facingRight) {
					startJump(player1, 7);
				} else {
					startJump(player1, -7);
				}
			}

			// Pressing or holding 262176 keeps the chain going; performAttack is given the action
			// and the move index used by the hit tables.
			if (KeyDispatcher.pressed(262176) || KeyDispatcher.held(262176)) {
				startChainAttack(player1);
			}

			if (KeyDispatcher.pressed(128)) {
				player1.performAttack((byte) 11, 3);
			}

			if (KeyDispatcher.pressed(256)) {
				player1.performAttack((byte) 12, 4);
			}

			if (KeyDispatcher.pressed(512)) {
				player1.performAttack((byte) 13, 5);
			}
		} else if (player1.state == -5) {
			if (KeyDispatcher.pressed(262176)) {
				player1.performAttack((byte) -7, 6);
			}
		} else if (clashing && KeyDispatcher.pressed(263072)) {
			// Player1 wins on the press after reaching CLASH_PRESSES[difficulty]; with 10 that is
			// the 11th press. Otherwise updateClash gives the clash to player2 after 20
			// frames.
			if (clashPresses < FightData.CLASH_PRESSES[difficulty]) {
				++clashPresses;
			} else {
				player1.setState((byte) 0, false, true);
				player2.setState((byte) 22, false, true);
				pushApart(player1, player2, 8);
				pushApart(player2, player1, 8);
				clashing = false;
				clashEnded = true;
			}
		}

		// tapTimer stops at 5, which closes the double-tap window.
		if (tapTimer < 5) {
			++tapTimer;
		}

		// Holding a direction walks 5 units per frame in actions 1 and 2: key 16400 toward -x and
		// key 32832 toward +x.
		if (KeyDispatcher.held(16400)) {
			turnForKey(16400);
			if (player1.state == 1 || player1.state == 2) {
				player1.originX -= 5;
			}
		}

		if (KeyDispatcher.held(32832)) {
			turnForKey(32832);
			if (player1.state == 1 || player1.state == 2) {
				player1.originX += 5;
			}
		}

		// Releasing both direction keys returns actions 1, 2 and 6 to action 0.
		if ((player1.state == 1 || player1.state == 2 || player1.state == 6) && !KeyDispatcher.held(16400) && !KeyDispatcher.held(32832)) {
			player1.setState((byte) 0, false, true);
		}

	}

	boolean isDoubleTap(int key) {
		if (guard9 != Bootstrap.guards[9])
			return false;

		// Example: a press at call N sets tapTimer to 0 and the same call raises it to 1, so a
		// repeat on calls N+1 to N+4 counts and one on N+5 does not.
		return tapTimer < 5 && lastKey == key;
	}

	void setLastKey(int key) {
		if (guard12 != Bootstrap.guards[12])
			return;

		tapTimer = 0;
		this.lastKey = key;
	}

	void turnForKey(int key) {
		if (guard10 != Bootstrap.guards[10])
			return;

		// Keeps the walk action matched to facing while a key is held, using the same choice as on
		// press.
		if (player1.state == 0 || player1.state == 16 || player1.state == 1 || player1.state == 2) {
			if (key == 16400 && !player1.facingRight) {
				setFighterState(player1, (byte) 1, false, true);
			}

			if (key == 16400 && player1.facingRight) {
				setFighterState(player1, (byte) 2, false, true);
			}

			if (key == 32832 && !player1.facingRight) {
				setFighterState(player1, (byte) 2, false, true);
			}

			if (key == 32832 && player1.facingRight) {
				setFighterState(player1, (byte) 1, false, true);
			}
		}

	}

	void startJump(Fighter fighter, int direction) {
		if (guard11 != Bootstrap.guards[11])
			return;

		// Every jump uses pushback (20, 4, direction) and action -4; direction 0 jumps in place.
		fighter.setPushback(20, 4, direction);
		fighter.setState((byte) -4, false, true);
	}

	public void updateSound() {
		if (guard13 != Bootstrap.guards[13])
			return;

		if (engine.isPaused()) {
			sound.pause();
		} else {
			sound.resume();
			sound.tick();
		}

	}

	/**
	 * Per-frame non-input step: music first, then the timed work of the current state.
	 */
	public void updateFrame() {
		if (guard11 != Bootstrap.guards[11])
			return;

		updateSound();
		switch (state) {
		case 0:
			// After 100 idle frames the menu starts a demo fight between random fighters and
			// colours with player1 under CPU control.
			if (idleTimer < 100) {
				idleTimer++;
				return;
			}

			idleTimer = 0;
			mode = 5;
			p1NormalPower = true;
			p1Cpu = true;
			p2NormalPower = true;
			cpuBehaviour = 0;
			timerEnabled = true;
			player1.fighterId = (byte) GameUtil.nextRandomBelow(5);
			player2.fighterId = (byte) GameUtil.nextRandomBelow(5);
			player1.altColor = GameUtil.nextRandomBelow(2) == 0;
			player2.altColor = GameUtil.nextRandomBelow(2) == 0;
			setState((byte) 8);
			stateTimer = -1;
			return;
		case 1:
			splashDuration = 17;
			// Splash 1 switches when its timer reaches 17; splash 2 counts first and switches at
			// 20, then releases resource 101.
			if (stateTimer >= splashDuration) {
				releaseResource(100);
				loadResource(101);
				splashDuration = 20;
				setState((byte) 2);
			}

			stateTimer++;
			return;
		case 2:
			splashDuration = 20;
			stateTimer++;
			if (stateTimer >= splashDuration) {
				releaseResource(101);
				setState((byte) 3);
			}
			return;
		case 3:
			// Loads one preload id per frame, then reads the AI table and moves to state 21.
			if (stateTimer < preloadIds.length) {
				loadResource(preloadIds[stateTimer]);
				stateTimer++;
				return;
			}

			loadAiTable("/datas/ai.dat");
			setState((byte) 21);
			return;
		case 5:
			updateBattle();
			return;
		case 7:
			// State 7 returns to the menu on its 242nd frame.
			if (stateTimer > 240) {
				returnToMenu();
			}

			stateTimer++;
			return;
		case 8:
			// Loading schedule: resource 0 at 15, 1 at 20, player2 id saved and resource 4 at 25;
			// at 30 initRound leaves state 8, so the start branch runs once.
			if (stateTimer == 15) {
				loadResource(0);
			} else if (stateTimer == 20) {
				loadResource(1);
			} else if (stateTimer == 25) {
				savedP2Id = player2.fighterId;
				loadResource(4);
			} else if (stateTimer >= 30) {
				resetCharacters();
				initRound();
				// Arcade stage 0 runs the tutorial with player1 at full power; endless and
				// training skip entrances, and training goes straight to fighting.
				if (mode == 1 && stageIndex == 0) {
					roundPhase = 7;
					tutorialStep = 0;
					p1NormalPower = false;
				} else {
					if (mode != 2 && mode != 4) {
						player1.startEntrance(player2);
						player2.startEntrance(player1);
						roundPhase = 0;
					} else {
						player1.setState((byte) 0, false, true);
						player2.setState((byte) 0, false, true);
					}

					if (mode == 4) {
						roundPhase = 2;
					}

					// Endless adds 20 to the carried health and caps it, e.g. 90 becomes 110 and
					// is cut to 100.
					if (mode == 2) {
						player1.health = carriedHealth + 20;
						player1.power = carriedPower;
						if (player1.health > player1.maxHealth) {
							player1.health = player1.maxHealth;
						}
					}
				}
			}

			p1Wins = 0;
			p2Wins = 0;
			stateTimer++;
			return;
		case 12:
			if (stateTimer < 80) {
				stateTimer++;
				return;
			}

			setState((byte) 8);
			stateTimer = -1;
			return;
		case 13:
			// The ending waits 140 frames, then loads resource 46 for state 26.
			if (stateTimer < 140) {
				stateTimer++;
				return;
			}

			loadResource(46);
			setState((byte) 26);
			return;
		case 14:
			break;
		case 22:
			if (stateTimer > 9) {
				setState((byte) 0);
			}

			stateTimer++;
			return;
		case 26:
			if (stateTimer < 30) {
				stateTimer++;
				return;
			}

			releaseResource(46);

			// The lowest clear ending bit is set and pays one token, then the game moves to reward
			// screen 29 and returns from there to updateProgress.
			for (int i = 0; i < 5; i++) {
				if ((endingFlags & 1 << i) == 0) {
					endingFlags |= 1 << i;
					tokens++;
					tokensEarned++;
					rewardAnim = 1;
					saveProgress();
					returnState = 26;
					setState((byte) 29);
					return;
				}

				returnToMenu();
			}
			updateProgress();
			return;
		case 29:
			// Counts from 1 to 25, then to 0, which lets state 29 accept keys.
			if (rewardAnim > 0) {
				rewardAnim++;
				if (rewardAnim >= 25) {
					rewardAnim = 0;
				}
			}
			break;
		default:
			return;
		}

		// States 14 and 29 share this tail: player1 is switched to action 32 at frame 100, and at
		// 120 the fight restarts in state 8 if player1 is in action 28, otherwise the game returns
		// to the menu.
		if (stateTimer < 120) {
			stateTimer++;
			if (stateTimer == 100) {
				player1.setState((byte) 32, false, false);
			}
		} else if (player1.state == 28) {
			setState((byte) 8);
			stateTimer = -1;
		} else {
			returnToMenu();
		}

		player1.updateState(player2);
	}

	/**
	 * Called after an arcade clear. It first unlocks player1's costume, then climbs the ladder:
	 * fighter 1 at step 0, fighter 3 at step 1 on difficulty 1 or 2, and fighter 4 at step 2 on
	 * difficulty 2; screen 20 shows what was unlocked.
	 */
	void updateProgress() {
		if (guard9 != Bootstrap.guards[9])
			return;

		unlockedFighterId = -1;
		unlockedCostume = -1;
		if ((unlockedCostumes >> player1.fighterId & 1) == 0) {
			unlockedCostumes |= 1 << player1.fighterId;
			unlockedCostume = player1.fighterId;
		}

		switch (arcadeProgress) {
		// At step 0 the screen changes to 20 only when a costume was also unlocked.
		case 0:
			arcadeProgress++;
			unlockedFighters |= 2;
			unlockedFighterId = 1;
			if (unlockedCostume != -1) {
				setState((byte) 20);
			}
			break;
		case 1:
			if (difficulty > 0) {
				arcadeProgress++;
				unlockedFighters |= 8;
				unlockedFighterId = 3;
				setState((byte) 20);
			} else if (unlockedCostume != -1) {
				setState((byte) 20);
			} else {
				returnToMenu();
			}
			break;
		case 2:
			if (difficulty == 2) {
				arcadeProgress++;
				unlockedFighters |= 0x10;
				unlockedFighterId = 4;
				setState((byte) 20);
			} else if (unlockedCostume != -1) {
				setState((byte) 20);
			} else {
				returnToMenu();
			}
			break;
		case 3:
			if (unlockedCostume != -1) {
				setState((byte) 20);
			} else {
				returnToMenu();
			}
			break;
		default:
			break;
		}

		saveProgress();
	}

	void regenHealth(Fighter fighter) {
		if (guard11 != Bootstrap.guards[11])
			return;

		// Training heals 2 per frame except while being hit, capped at maxHealth.
		if (!fighter.beingHit) {
			fighter.health += 2;
		}

		if (fighter.health >= fighter.maxHealth) {
			fighter.health = fighter.maxHealth;
		}

	}

	void updateBattle() {
		if (guard12 != Bootstrap.guards[12])
			return;

		// Fighters without normal power keep a full 400 power meter.
		if (!p1NormalPower) {
			player1.power = 400;
		}

		if (!p2NormalPower) {
			player2.power = 400;
		}

		if (mode == 4) {
			regenHealth(player1);
			regenHealth(player2);
		}

		// The demo keeps player1 on CPU and returns to the menu after 300 frames.
		if (mode == 5) {
			p1Cpu = true;
			if (stateTimer < 300) {
				stateTimer++;
			} else {
				returnToMenu();
			}
		}

		// While frozen by hit-stop, the whole battle body is skipped; only the freeze countdown
		// and phase logic run.
		if (!frozen) {
			if (roundPhase == 7) {
				switch (tutorialStep) {
				case 0:
					// Steps 0 and 1 finish when player1 has walked with the step's key and is back
					// in action 0.
					if (player1.state == 0 && tutorialMoved) {
						tutorialMoved = false;
						queueNext();
					}
					break;
				case 1:
					if (player1.state == 0 && tutorialMoved) {
						tutorialMoved = false;
						queueNext();
					}
					break;
				case 2:
					// Steps 2 and 3 finish on a dash, action -20, with negative and positive drift
					// respectively.
					if (player1.state == -20 && player1.pushbackDrift < 0) {
						queueNext();
					}
					break;
				case 3:
					if (player1.state == -20 && player1.pushbackDrift > 0) {
						queueNext();
					}
					break;
				case 4:
					// Step 4 accepts only jump keys; on reaching action -5 it moves to step 5 and
					// freezes both fighters until the attack key is pressed.
					if (KeyDispatcher.pressed(4100) || KeyDispatcher.pressed(8) || KeyDispatcher.pressed(2)) {
						updatePlayerInput();
					}

					if (player1.state == -5) {
						tutorialStep++;
						updatesPaused = true;
					}
					break;
				case 5:
					if (KeyDispatcher.pressed(262176)) {
						updatePlayerInput();
						updatesPaused = false;
					}

					if (player1.state == 0) {
						queueNext();
					}
					break;
				case 6:
					if (KeyDispatcher.pressed(262176) || KeyDispatcher.held(262176)) {
						updatePlayerInput();
					}

					// Step 6 walks player2 forward until it is in action -18; steps 7 to 9 each
					// accept one special key and finish when player2 reaches action 16.
					if (player2.state == 0) {
						setFighterState(player2, (byte) 1, false, true);
					}

					if (player2.state == 1) {
						stepForward(player2);
					}

					if (player2.state == -18) {
						queueNext();
					}
					break;
				case 7:
					if (KeyDispatcher.pressed(128) && !player2.beingHit) {
						updatePlayerInput();
					}

					if (player2.state == 16) {
						queueNext();
					}
					break;
				case 8:
					if (KeyDispatcher.pressed(256) && !player2.beingHit) {
						updatePlayerInput();
					}

					if (player2.state == 16) {
						queueNext();
					}
					break;
				case 9:
					if (KeyDispatcher.pressed(512) && !player2.beingHit) {
						updatePlayerInput();
					}

					if (player2.state == 16) {
						queueNext();
					}
					break;
				case 10:
					// Step 10 practises clash presses and finishes when player2 is in action 22;
					// step 11 backs player2 off until it is in action 22.
					if (KeyDispatcher.pressed(263072)) {
						updatePlayerInput();
					}

					if (player2.state == 22) {
						queueNext();
					}

					if (player1.state == 22) {
						startClash();
					}
					break;
				case 11:
					updatePlayerInput();
					if (player2.state == 0) {
						setFighterState(player2, (byte) 2, false, true);
					}

					if (player2.state == 2) {
						stepBackward(player2);
					}

					if (player2.state == 22) {
						queueNext();
					}
					break;
				case 30:
					if (stateTimer < 20) {
						stateTimer++;
						break;
					}

					tutorialStep = savedStep;
					advanceTutorialStep();
					break;
				default:
					break;
				}

				// Tutorial movement goes through updatePlayerInput when a direction is held or
				// player1 is walking; holding the step's key marks steps 0 and 1 as moved.
				if (KeyDispatcher.held(16400) || KeyDispatcher.held(32832) || player1.state == 1 || player1.state == 2) {
					updatePlayerInput();
					if (tutorialStep == 0 && KeyDispatcher.held(16400) || tutorialStep == 1 && KeyDispatcher.held(32832)) {
						tutorialMoved = true;
					}
				}

				// Once a step is done and player2 is back in action 0, 16 or 22, step 30 pauses
				// for 20 frames with player2 healed. advanceTutorialStep then moves on to savedStep +
				// 1.
				if (stepDone && (player2.state == 0 || player2.state == 22 || player2.state == 16)) {
					savedStep = (byte) tutorialStep;
					tutorialStep = 30;
					stateTimer = 0;
					player2.health = player2.maxHealth;
					stepDone = false;
				}
			}

			// Player2 is AI-driven outside training; in training cpuBehaviour picks AI, walking
			// back or jumping in place.
			if (roundPhase == 2) {
				if (mode == 4) {
					switch (cpuBehaviour) {
					case 1:
						decideAi(player2, player1);
						break;
					case 2:
						if (player2.state == 0) {
							setFighterState(player2, (byte) 2, false, true);
						}

						if (player2.state != 2 && cpuBehaviour != 0 && player2.state != 1 && player2.state != 0) {
							break;
						}

						stepBackward(player2);
						break;
					case 3:
						if (player2.state != 0 && player2.state != 2 && player2.state != 1) {
							break;
						}

						startJump(player2, 0);
						break;
					default:
						break;
					}
				} else {
					decideAi(player2, player1);
				}

				if (p1Cpu) {
					decideAi(player1, player2);
				}
			}

			// Player2 updates before player1, then hits, clash, knockouts, overlap, facing,
			// physics and effects are resolved in that order.
			if (!updatesPaused) {
				player2.updateState(player1);
				player1.updateState(player2);
			}

			resolveHits();
			updateClash();
			// Training never checks knockouts.
			if (roundPhase == 2 && mode != 4) {
				player1.checkKnockout(player2);
				player2.checkKnockout(player1);
			}

			if (roundPhase == 2 || roundPhase == 7) {
				checkOverlap();
			}

			faceEachOther();
			updatePhysics(player1, player2);
			updatePhysics(player2, player1);
			updateEffects();
			if (roundPhase != 0) {
				updateCamera();
			}
		}

		// freezeFrames, set by applyBlockedHit, skips the whole battle update for that many frames.
		if (freezeFrames > 0) {
			frozen = true;
			freezeFrames--;
		} else {
			frozen = false;
		}

		switch (roundPhase) {
		case 0:
			// Entrance lasts 30 frames, then both fighters stand; ready lasts 20 frames, then
			// charging starts.
			if (phaseTimer < 30) {
				phaseTimer++;
				break;
			}

			phaseTimer = 0;
			roundPhase = 1;
			player1.setState((byte) 0, false, true);
			player2.setState((byte) 0, false, true);
			break;
		case 1:
			if (phaseTimer < 20) {
				phaseTimer++;
				break;
			}

			phaseTimer = 0;
			roundPhase = 2;
			player1.charging = true;
			player2.charging = true;
			break;
		case 2:
			tickRoundClock();
			if (player1.health > 0 && player2.health > 0) {
				if (roundTime <= 0) {
					// A time-out compares health in 1200ths of maximum: 50/100 and 60/120 both
					// give 600, a tie with no winner; phase 6 then plays the poses.
					if (player1.health * 1200 / player1.maxHealth > player2.health * 1200 / player2.maxHealth) {
						p1Wins++;
						p1Won = true;
					} else if (player1.health * 1200 / player1.maxHealth < player2.health * 1200 / player2.maxHealth) {
						p2Wins++;
						p2Won = true;
					}

					phaseTimer = 0;
					roundPhase = 6;
					player1.charging = false;
					player2.charging = false;
				}
				break;
			}

			// A knockout compares raw health, so a double knockout gives no winner.
			if (mode != 4) {
				if (player1.health > player2.health) {
					p1Wins++;
					p1Won = true;
				} else if (player1.health < player2.health) {
					p2Wins++;
					p2Won = true;
				}

				phaseTimer = 0;
				roundPhase = 3;
				player1.charging = false;
				player2.charging = false;
			}
			break;
		case 3:
			// Waits for one fighter to be in action 26; the survivor must accept action 28 through
			// tryState before its combo is graded, and two downed fighters give result 6.
			if (player1.state == 26) {
				if (player2.health > 0) {
					if (player2.tryState((byte) 28)) {
						setResultGrade(player2);
					}
					break;
				}

				if (player2.state == 26) {
					resultType = 6;
					roundPhase = 4;
				}
				break;
			}

			if (player2.state == 26 && player1.tryState((byte) 28)) {
				setResultGrade(player1);
			}
			break;
		case 4:
			// Carries player1's health and power every frame of phase 4 for the next endless
			// fight.
			carriedHealth = player1.health;
			carriedPower = player1.power;
			if (phaseTimer < 15) {
				phaseTimer++;
				break;
			}

			// After 15 frames a winner at full health or under 20 health is first re-graded to 4
			// or 5, which stays in phase 4 for another 16 frames before awardRound runs.
			if (resultType >= 4 && resultType != 7) {
				awardRound();
			} else if (p1Won) {
				if (player1.health == player1.maxHealth) {
					resultType = 4;
				} else if (player1.health < 20) {
					resultType = 5;
				} else {
					awardRound();
				}
			} else if (p2Won) {
				if (player2.health == player2.maxHealth) {
					resultType = 4;
				} else if (player2.health < 20) {
					resultType = 5;
				} else {
					awardRound();
				}
			} else {
				awardRound();
			}

			phaseTimer = 0;
			break;
		case 5:
			// A fast clear requires a time-attack round to end with elapsedTime under 30.
			if (mode == 3 && elapsedTime < 30 && !fastClear) {
				fastClear = true;
			}

			if (phaseTimer < 50) {
				phaseTimer++;
				break;
			}

			finishRound();
			break;
		case 6:
			// Time-out: the winner must accept action 28 and the loser action 27 (both 27 on a
			// draw) before grading.
			if (p1Won) {
				if (player1.tryState((byte) 28) && player2.tryState((byte) 27)) {
					resultType = 7;
					roundPhase = 4;
				}
				break;
			}

			if (p2Won) {
				if (player1.tryState((byte) 27) && player2.tryState((byte) 28)) {
					resultType = 7;
					roundPhase = 4;
				}
				break;
			}

			if (player1.tryState((byte) 27) && player2.tryState((byte) 27)) {
				resultType = 6;
				roundPhase = 4;
			}
			break;
		default:
			break;
		}

		// Repeated after the phase logic so player1 stays at 400 even if a phase change altered
		// power.
		if (!p1NormalPower) {
			player1.power = 400;
		}

		// showRush stays on while rushFrame climbs from below 7 up to 7.
		if (rushFrame < 7) {
			showRush = true;
			rushFrame++;
		} else {
			showRush = false;
		}
	}

	void queueNext() {
		if (guard8 != Bootstrap.guards[8])
			return;

		stepDone = true;
	}

	/**
	 * Steps from a normal step only; step 10 starts a clash, 11 ends it and sends player2 walking,
	 * and 12 starts a normal round.
	 */
	void advanceTutorialStep() {
		if (guard13 != Bootstrap.guards[13])
			return;

		if (tutorialStep != 30) {
			++tutorialStep;
			switch (tutorialStep) {
			case 10:
				startClash();
				break;
			case 11:
				clashing = false;
				if (player1.state == 21) {
					aiIdle(player1);
				}

				player2.setState((byte) 2, false, true);
				break;
			case 12:
				startNextRound();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Leaves the tutorial: normal power, a fresh round and entrance phase 0.
	 */
	void startNextRound() {
		if (guard8 != Bootstrap.guards[8])
			return;

		clashing = false;
		p1NormalPower = true;
		resetCharacters();
		initRound();
		player1.startEntrance(player2);
		player2.startEntrance(player1);
		roundPhase = 0;
	}

	void awardRound() {
		if (guard13 != Bootstrap.guards[13])
			return;

		// Wins in modes 0 and 1 are scored. For example, difficulty 1 with 80 health, 50 clock and
		// a 4-hit combo gives 4000 + 1000 + 12 = 5012; difficulty 0 scales the first two by 7/10
		// and difficulty 2 by 3/2.
		if (p1Won) {
			if (mode != 1 && mode != 0) {
				// Time attack adds the round's time whether won or lost; endless counts a win;
				// other modes finish at once.
				if (mode == 3) {
					totalTime += elapsedTime;
					roundPhase = 5;
				} else if (mode == 2) {
					endlessWins++;
					if (endlessWins >= 999) {
						endlessWins = 999;
					}

					roundPhase = 5;
				} else {
					finishRound();
				}
			} else {
				if (difficulty == 0) {
					healthBonus = player1.health * 50 * 7 / 10;
					timeBonus = roundTime * 20 * 7 / 10;
				} else if (difficulty == 1) {
					healthBonus = player1.health * 50;
					timeBonus = roundTime * 20;
				} else if (difficulty == 2) {
					healthBonus = player1.health * 50 * 3 / 2;
					timeBonus = roundTime * 20 * 3 / 2;
				}

				// Example: a best combo of 5 adds 5 * 4 = 20, and a full-health win adds 2000.
				comboBonus = maxCombo * (maxCombo - 1);
				if (player1.health == player1.maxHealth) {
					perfectBonus = 2000;
				} else {
					perfectBonus = 0;
				}

				roundScore = healthBonus + timeBonus + comboBonus + perfectBonus;
				score += roundScore;
				roundPhase = 5;
			}
		} else if (mode == 3) {
			totalTime += elapsedTime;
			roundPhase = 5;
		} else {
			finishRound();
		}

	}

	void finishRound() {
		if (guard9 != Bootstrap.guards[9])
			return;

		// Records are saved after every round. Endless moves on after a single win; the other
		// modes play until one side has two wins, and a round with no winner just resets the
		// fighters.
		saveRecords(player1.fighterId);
		if (mode == 2) {
			if (p1Wins >= 1) {
				nextOpponent();
			} else {
				endRun();
			}
		} else if (p1Wins >= 2) {
			nextOpponent();
		} else if (p2Wins >= 2) {
			endRun();
		} else {
			resetCharacters();
		}

	}

	void nextOpponent() {
		if (guard8 != Bootstrap.guards[8])
			return;

		player2.altColor = false;
		switch (mode) {
		case 0:
			returnToMenu();
			break;
		case 1:
			// Arcade and time attack run five stages from opponentOrder; after the fifth, arcade
			// shows ending 13 and time attack saves its run total once more with runComplete set.
			if (stageIndex < 4) {
				stageIndex++;
				player2.fighterId = opponentOrder[stageIndex];
				setState((byte) 8);
				stateTimer = -1;
			} else {
				setState((byte) 13);
			}
			break;
		case 2:
			player2.fighterId = (byte) GameUtil.nextRandomBelow(5);
			setState((byte) 8);
			stateTimer = -1;
			break;
		case 3:
			if (stageIndex < 4) {
				stageIndex++;
				player2.fighterId = opponentOrder[stageIndex];
				setState((byte) 8);
				stateTimer = -1;
			} else {
				runComplete = true;
				saveRecords(player1.fighterId);
				runComplete = false;
				setState((byte) 16);
			}
			break;
		default:
			break;
		}

	}

	void endRun() {
		if (guard8 != Bootstrap.guards[8])
			return;

		// Losing: arcade shows the continue screen 14 with player1 in action 27, endless shows
		// result 15, time attack shows 17, and mode 0 returns to the menu.
		player2.altColor = false;
		switch (mode) {
		case 0:
			returnToMenu();
			break;
		case 1:
			player1.originX = screen.cameraX + 120;
			player1.setState((byte) 27, false, false);
			setState((byte) 14);
			break;
		case 2:
			setState((byte) 15);
			break;
		case 3:
			setState((byte) 17);
			break;
		default:
			break;
		}

	}

	void setResultGrade(Fighter fighter) {
		if (guard9 != Bootstrap.guards[9])
			return;

		// Example: lastCombo 30 is at least 25 but under 50, so the grade is 2.
		if (fighter.lastCombo >= 50) {
			resultType = 3;
		} else if (fighter.lastCombo >= 25) {
			resultType = 2;
		} else if (fighter.lastCombo >= 8) {
			resultType = 1;
		} else {
			resultType = 0;
		}

		roundPhase = 4;
	}

	void tickRoundClock() {
		if (guard10 != Bootstrap.guards[10])
			return;

		// The clock ticks only while running and above zero; each decrement takes 11 frames.
		if (roundTime > 0 && timerEnabled) {
			if (clockTicks < 10) {
				++clockTicks;
			} else {
				++elapsedTime;
				--roundTime;
				clockTicks = 0;
			}
		}

	}

	void updateClash() {
		if (guard13 != Bootstrap.guards[13])
			return;

		// For 20 frames, even frames move player1 2 units toward -x and odd frames move player2 2
		// toward +x; if player1 has not won by then, player2 wins.
		if (clashing) {
			if (clashTimer < 20) {
				if (clashTimer % 2 == 0) {
					player1.originX -= 2;
				} else {
					player2.originX += 2;
				}

				++clashTimer;
			} else {
				player1.setState((byte) 22, false, true);
				player2.setState((byte) 0, false, true);
				pushApart(player1, player2, 8);
				pushApart(player2, player1, 8);
				clashing = false;
				clashEnded = true;
			}

			if (player1.originX > player2.originX) {
				player1.facingRight = false;
			} else {
				player1.facingRight = true;
			}

			if (player2.originX > player1.originX) {
				player2.facingRight = false;
			} else {
				player2.facingRight = true;
			}
		}

	}

	void startClash() {
		if (guard11 != Bootstrap.guards[11])
			return;

		// Resets the press count and timer, puts both fighters in action 21, and spawns effect 9
		// between them at y 155.
		clashing = true;
		clashTimer = 0;
		clashPresses = 0;
		player1.setState((byte) 21, false, false);
		player2.setState((byte) 21, false, false);
		spawnEffect(9, (player1.originX + player2.originX) / 2, 155, player1.facingRight);
	}

	void resolveHits() {
		if (guard11 != Bootstrap.guards[11])
			return;

		// Overlapping attack boxes start a clash when both fighters are on chain moves, move index
		// under 3.
		if (GameUtil.rectsOverlap(player1.attackLeft, player1.attackTop, player1.attackRight, player1.attackBottom, player2.attackLeft, player2.attackTop, player2.attackRight, player2.attackBottom) && player1.moveIndex < 3 && player2.moveIndex < 3) {
			startClash();
		}

		processHit(player1, player2);
		processHit(player2, player1);
		applyThrowEffect(player1, player2);
		applyThrowEffect(player2, player1);
	}

	void processHit(Fighter attacker, Fighter defender) {
		if (guard10 != Bootstrap.guards[10])
			return;

		// A melee hit needs an active attack box over an active hurt box, with the defender at
		// least 6 frames past sinceSpecial; attackLanded keeps one swing from hitting twice.
		if (attacker.attackActive && defender.hurtActive && defender.sinceSpecial >= 6 && GameUtil.rectsOverlap(attacker.attackLeft, attacker.attackTop, attacker.attackRight, attacker.attackBottom, defender.hurtLeft, defender.hurtTop, defender.hurtRight, defender.hurtBottom)) {
			if (!attacker.attackLanded) {
				// A landed chain hit queues the next chain step, up to step 2, after which the
				// chain resets.
				if (attacker.comboActive) {
					if (attacker.comboStep < 2) {
						++attacker.comboStep;
						attacker.comboQueued = true;
					} else {
						attacker.comboStep = 0;
						attacker.comboActive = false;
					}
				}

				// A defender in action 6 goes through applyBlockedHit and the guard meter, unless
				// attackType is 9.
				if (defender.state == 6 && attacker.attackType != 9) {
					applyBlockedHit(attacker, defender, true, 0, 0, 0, 0);
				} else {
					attacker.attackLanded = true;
					if (defender.originX < attacker.originX) {
						defender.facingRight = true;
					} else {
						defender.facingRight = false;
					}

					defender.beingHit = true;
					defender.lastHitType = attacker.attackType;
					switch (defender.lastHitType) {
					// Type 0 staggers a grounded defender in action 14 and knocks an airborne one
					// into action -17; type 2 always launches.
					case 0:
						applyHitResult(attacker, defender);
						if (!defender.airborne && defender.height <= 0) {
							defender.setState((byte) 14, false, true);
							pushApart(defender, attacker, 8);
						} else {
							defender.setState((byte) -17, false, true);
							defender.setPushback(10, 3, -4);
							pushApart(defender, attacker, 8);
						}
						break;
					case 2:
						applyHitResult(attacker, defender);
						defender.setState((byte) -17, false, true);
						defender.height += 6;
						defender.setPushback(10, 3, -4);
						pushApart(defender, attacker, 8);
						break;
					case 3:
						defender.setState((byte) 14, false, true);
						// Leaving attackLanded false lets the hit repeat, and applyThrowEffect
						// deals damage while lastHitType stays 3.
						attacker.attackLanded = false;
						break;
					case 4:
						// Types 4 and 5 turn the hit into a throw: the attacker's throw path
						// starts at index 5 or 10 from the defender's position, and
						// applyThrowEffect deals the damage later.
						recordHit(attacker);
						spawnHitVisuals(attacker, defender);
						attacker.hitBoxIndex = -1;
						attacker.throwIndex = 5;
						attacker.throwFacingRight = defender.throwFacingRight;
						attacker.projectileFlying = true;
						attacker.throwStep = 0;
						attacker.boxX = defender.originX;
						attacker.boxY = defender.originY - 20;
						defender.setState((byte) 14, false, false);
						break;
					case 5:
						recordHit(attacker);
						spawnHitVisuals(attacker, defender);
						attacker.hitBoxIndex = -1;
						attacker.throwIndex = 10;
						attacker.throwFacingRight = defender.throwFacingRight;
						attacker.projectileFlying = true;
						attacker.throwStep = 0;
						attacker.boxX = defender.originX;
						attacker.boxY = defender.originY + 8;
						defender.setState((byte) 14, false, false);
						break;
					case 8:
						// Type 8 locks the attacker in action 31, launches the defender, and
						// rewrites the type to 3 so the follow-up damage comes through
						// applyThrowEffect.
						attacker.canAct = false;
						attacker.setState((byte) 31, true, false);
						defender.setState((byte) -17, false, true);
						attacker.attackType = 3;
						defender.lastHitType = attacker.attackType;
						defender.setPushback(20, 4, -8);
						attacker.attackLanded = false;
						break;
					case 9:
						// Type 9 only grabs a grounded defender, placing it 13 units in front of
						// the attacker and drawing it in front.
						if (!defender.airborne) {
							attacker.drawnBehind = true;
							defender.drawnBehind = false;
							attacker.canAct = false;
							attacker.setState((byte) 31, false, false);
							defender.setState((byte) 29, false, false);
							if (attacker.facingRight) {
								defender.originX = attacker.originX + 13;
							} else {
								defender.originX = attacker.originX - 13;
							}

							defender.setPushback(8, 4, -4);
						}
						break;
					default:
						break;
					}
				}
			}
		} else if (GameUtil.rectsOverlap(attacker.hitLeft, attacker.hitTop, attacker.hitRight, attacker.hitBottom, defender.hurtLeft, defender.hurtTop, defender.hurtRight, defender.hurtBottom) && attacker.throwActive && defender.hurtActive) {
			// The overlap of the projectile box and the hurt box bounds the random point where
			// effects spawn.
			int left = attacker.hitLeft > defender.hurtLeft ? attacker.hitLeft : defender.hurtLeft;
			int right = attacker.hitRight < defender.hurtRight ? attacker.hitRight : defender.hurtRight;
			int top = attacker.hitTop > defender.hurtTop ? attacker.hitTop : defender.hurtTop;
			int bottom = attacker.hitBottom < defender.hurtBottom ? attacker.hitBottom : defender.hurtBottom;
			if (defender.state == 6) {
				applyBlockedHit(attacker, defender, false, left, right, top, bottom);
			} else {
				defender.beingHit = true;
				defender.jumping = true;
				// Projectile type 0 ends on first contact, type 1 keeps hitting along the path and
				// launches on its last step, type 2 launches, and type 3 grounds the defender at y
				// 195 and relaunches as type 1.
				switch (attacker.projectileType) {
				case 0:
					attacker.throwActive = false;
					applyDamageEffect(attacker, defender, GameUtil.randomBetween(left, right), GameUtil.randomBetween(top, bottom));
					if (defender.airborne) {
						defender.setState((byte) -17, false, true);
						defender.setPushback(10, 3, -4);
						pushApart(defender, attacker, 8);
					} else {
						defender.setState((byte) 14, false, true);
						pushApart(defender, attacker, 8);
					}
					break;
				case 1:
					if (defender.facingRight) {
						defender.originX -= 2;
					} else {
						defender.originX += 2;
					}

					applyDamageEffect(attacker, defender, GameUtil.randomBetween(left, right), GameUtil.randomBetween(top, bottom));
					if (attacker.throwStep == FightData.throwPaths[attacker.throwIndex].length - 1) {
						defender.setState((byte) -17, false, true);
						defender.setPushback(10, 3, -4);
						defender.height += 6;
						defender.health -= attacker.projectileDamage;
						attacker.throwActive = false;
					} else {
						defender.setState((byte) 14, false, true);
					}
					break;
				case 2:
					attacker.throwActive = false;
					defender.setState((byte) -17, false, true);
					defender.height += 6;
					defender.setPushback(10, 3, -4);
					applyDamageEffect(attacker, defender, GameUtil.randomBetween(left, right), GameUtil.randomBetween(top, bottom));
					break;
				case 3:
					attacker.throwActive = true;
					defender.setState((byte) 14, false, true);
					defender.height = 0;
					defender.originY = 195;
					applyDamageEffect(attacker, defender, GameUtil.randomBetween(left, right), GameUtil.randomBetween(top, bottom));
					attacker.launchProjectile(7, defender.originX, attacker.boxY, attacker.facingRight);
					attacker.projectileType = 1;
					break;
				default:
					break;
				}
			}
		} else if (defender.lastHitType == 3) {
			// Once a type-3 hit no longer overlaps, the defender is launched and the type cleared,
			// so this runs once.
			defender.beingHit = true;
			defender.setState((byte) -17, false, true);
			defender.lastHitType = -1;
			defender.setPushback(10, 3, -4);
			defender.height += 6;
		}

	}

	void applyBlockedHit(Fighter attacker, Fighter defender, boolean melee, int left, int right, int top, int bottom) {
		if (guard9 != Bootstrap.guards[9])
			return;

		// Both fighters share one meter. Player one as defender pushes it toward 0 and player two
		// toward 24. Reaching either end staggers the defender and freezes play for 3 frames. Only
		// resetCharacters puts it back to 12.
		if (defender.isPlayerOne) {
			balance--;
			if (balance == 0) {
				defender.setState((byte) 22, false, true);
				defender.guardCrushTimer = -1;
				freezeFrames = 3;
			}
		} else {
			balance++;
			if (balance == 24) {
				defender.setState((byte) 22, false, true);
				defender.guardCrushTimer = -1;
				freezeFrames = 3;
			}
		}

		defender.blockedHit = true;
		pushApart(defender, attacker, 5);
		// A move-2 attack against a defender whose guard was not just crushed recoils the
		// attacker.
		if (attacker.moveIndex == 2 && defender.guardCrushTimer != -1) {
			attacker.setState((byte) 22, false, true);
			pushApart(defender, attacker, 13);
			spawnHitEffect(attacker, defender, 10);
		} else if (melee) {
			spawnHitEffect(attacker, defender, 8);
		} else {
			spawnEffect(8, GameUtil.randomBetween(left, right), GameUtil.randomBetween(top, bottom), attacker.facingRight);
		}

		// Type 3 keeps attackLanded false so the move can connect again.
		if (attacker.attackType != 3) {
			attacker.attackLanded = true;
		}

		int gain = 0;
		switch (attacker.moveIndex) {
		case 0:
			gain = 3;
			break;
		case 1:
			gain = 3;
			break;
		case 2:
			gain = 4;
			break;
		case 3:
		case 4:
		case 5:
			// Example: damage 30 gives 30/3 + 1 = 11.
			gain = attacker.damage / 3 + 1;
			break;
		case 6:
			gain = 3;
			break;
		default:
			break;
		}

		// On difficulty 2 player2 gains double when guarding.
		if (difficulty == 2 && !defender.isPlayerOne) {
			defender.power += gain * 2;
		} else {
			defender.power += gain;
		}

	}

	void applyThrowEffect(Fighter attacker, Fighter defender) {
		if (guard12 != Bootstrap.guards[12])
			return;

		// Runs every frame while the defender is being hit, clearing its attack and applying the
		// pending hit type.
		if (defender.beingHit) {
			defender.inAttack = false;
			switch (defender.lastHitType) {
			case 3:
				applyHitResult(attacker, defender);
				pushApart(defender, attacker, attacker.pushDistance);
				defender.height += attacker.knockAmount;
				break;
			case 4:
				// Type 4 holds the defender until throw step 10 and sets thrown at step 7; type 5
				// holds until step 5 with blackout on. Both then deal damage and launch.
				if (attacker.throwStep < 10) {
					defender.setState((byte) 14, false, false);
					if (attacker.throwStep == 7) {
						thrown = true;
					}
				} else {
					if (defender.originX > attacker.originX) {
						defender.facingRight = false;
					} else {
						defender.facingRight = true;
					}

					defender.takeDamage(attacker);
					spawnEffect(0, defender.originX, defender.originY - 30, attacker.facingRight);
					defender.lastHitType = -1;
					defender.setState((byte) -17, false, false);
					defender.setPushback(10, 3, -4);
				}
				break;
			case 5:
				if (attacker.throwStep < 5) {
					defender.setState((byte) 14, false, false);
					blackout = true;
				} else {
					if (defender.originX > attacker.originX) {
						defender.facingRight = false;
					} else {
						defender.facingRight = true;
					}

					defender.takeDamage(attacker);
					spawnEffect(0, defender.originX, defender.originY - 30, attacker.facingRight);
					defender.lastHitType = -1;
					defender.setState((byte) -17, false, false);
					defender.setPushback(10, 3, -4);
				}
				break;
			case 9:
				// Type 9 deals damage only while the attacker is in phase 8.
				if (attacker.phase == 8) {
					defender.takeDamage(attacker);
					defender.jumping = true;
				}
				break;
			default:
				break;
			}
		}

	}

	void applyDamageEffect(Fighter attacker, Fighter defender, int effectX, int effectY) {
		if (guard9 != Bootstrap.guards[9])
			return;

		defender.health -= attacker.projectileDamage;
		recordHit(attacker);
		spawnEffect(attacker.projectileEffect, effectX, effectY, attacker.facingRight);
		// Effects under 8 get an extra effect 0 at the same point.
		if (attacker.projectileEffect < 8) {
			spawnEffect(0, effectX, effectY, attacker.facingRight);
		}

		addSpecialGain(attacker, defender);
	}

	void applyHitResult(Fighter attacker, Fighter defender) {
		if (guard13 != Bootstrap.guards[13])
			return;

		// Counts the combo before damage, then shows hit effects and adds power to both sides.
		recordHit(attacker);
		defender.takeDamage(attacker);
		spawnHitVisuals(attacker, defender);
		addSpecialGain(attacker, defender);
	}

	void addSpecialGain(Fighter attacker, Fighter defender) {
		if (guard9 != Bootstrap.guards[9])
			return;

		int attackerGain = 0;
		int defenderGain = 0;
		switch (attacker.moveIndex) {
		case 0:
			attackerGain = 8;
			defenderGain = 12;
			break;
		case 1:
			attackerGain = 10;
			defenderGain = 15;
			break;
		case 2:
			attackerGain = 13;
			defenderGain = 19;
			break;
		case 3:
		case 4:
		case 5:
			// Special attacks give the hitter nothing. Example: damage 30 gives the defender
			// 45.
			defenderGain = attacker.damage * 3 / 2;
			break;
		case 6:
			attackerGain = 8;
			defenderGain = 12;
			break;
		default:
			break;
		}

		// On difficulty 2 player2's gains double, e.g. a move-1 hit by player2 gives it 20 and
		// player1 15.
		if (difficulty == 2) {
			if (!attacker.isPlayerOne) {
				attacker.power += attackerGain * 2;
			} else {
				attacker.power += attackerGain;
			}

			if (!defender.isPlayerOne) {
				defender.power += defenderGain * 2;
			} else {
				defender.power += defenderGain;
			}
		} else {
			attacker.power += attackerGain;
			defender.power += defenderGain;
		}

	}

	void recordHit(Fighter attacker) {
		if (guard13 != Bootstrap.guards[13])
			return;

		// updatePhysics zeroes the count once the other fighter returns to action 0, 16, 26 or 27.
		attacker.comboCount++;
		// maxCombo tracks player one's hits only.
		if (attacker.isPlayerOne && attacker.comboCount > maxCombo) {
			maxCombo = attacker.comboCount;
		}

		attacker.lastCombo = attacker.comboCount;
		attacker.comboTimer = 0;
	}

	void faceEachOther() {
		if (guard9 != Bootstrap.guards[9])
			return;

		// Only actions 0, 1, 2 and 16 turn to face the opponent, so attacks keep their facing.
		if (player1.state == 0 || player1.state == 16 || player1.state == 1 || player1.state == 2) {
			if (player1.originX > player2.originX) {
				player1.facingRight = false;
			} else {
				player1.facingRight = true;
			}
		}

		if (player2.state == 0 || player2.state == 16 || player2.state == 1 || player2.state == 2) {
			if (player2.originX > player1.originX) {
				player2.facingRight = false;
			} else {
				player2.facingRight = true;
			}
		}

	}

	void pushApart(Fighter mover, Fighter other, int amount) {
		if (guard12 != Bootstrap.guards[12])
			return;

		// Against a fighter with a projectile in flight, the mover moves even inside the wall
		// margin.
		if (other.projectileFlying) {
			if (mover.originX > other.originX) {
				mover.originX += amount;
			} else {
				mover.originX -= amount;
			}
		} else if (mover.originX > other.originX) {
			// A mover within 15 of a world edge stays put and pushes the other fighter instead.
			if (mover.originX >= screen.worldWidth - 15) {
				other.originX -= amount;
			} else {
				mover.originX += amount;
			}
		} else if (mover.originX <= 15) {
			other.originX += amount;
		} else {
			mover.originX -= amount;
		}

	}

	void checkOverlap() {
		if (guard9 != Bootstrap.guards[9])
			return;

		// Runs only when both fighters can act; pushX records each origin afterwards.
		if (player1.canAct && player2.canAct) {
			if (GameUtil.rectsOverlap(player2.hurtLeft, player2.hurtTop, player2.hurtRight, player2.hurtBottom, player1.hurtLeft, player1.hurtTop, player1.hurtRight, player1.hurtBottom)) {
				separateFighters();
			}

			player1.pushX = player1.originX;
			player2.pushX = player2.originX;
		}

	}

	void separateFighters() {
		if (guard11 != Bootstrap.guards[11])
			return;

		// Each fighter moves half the hurt-box overlap, e.g. hurtRight 110 against hurtLeft 90
		// moves each 10.
		if (player1.originX <= player2.originX) {
			pushApart(player2, player1, (player1.hurtRight - player2.hurtLeft) / 2);
			pushApart(player1, player2, (player1.hurtRight - player2.hurtLeft) / 2);
		} else {
			pushApart(player1, player2, (player2.hurtRight - player1.hurtLeft) / 2);
			pushApart(player2, player1, (player2.hurtRight - player1.hurtLeft) / 2);
		}

	}

	void updateCamera() {
		if (guard9 != Bootstrap.guards[9])
			return;

		// Centres the camera on the fighters' midpoint.
		screen.cameraX = (player1.originX + player2.originX) / 2 - screen.viewWidth / 2;
		screen.setScroll(0, 0);
	}

	void updatePhysics(Fighter fighter, Fighter other) {
		if (guard10 != Bootstrap.guards[10])
			return;

		if (roundPhase != 0) {
			// When fighters are at least viewWidth - 30 apart, the fighter at a screen edge is
			// held 15 units inside it; both are also held 15 inside the world.
			if (fighter.originX <= screen.cameraX + 15 && Math.abs(other.originX - fighter.originX) >= screen.viewWidth - 30) {
				fighter.originX = screen.cameraX + 15;
			} else if (fighter.originX >= screen.cameraX + screen.viewWidth - 15 && Math.abs(other.originX - fighter.originX) >= screen.viewWidth - 30) {
				fighter.originX = screen.cameraX + screen.viewWidth - 15;
			}

			if (fighter.originX < screen.worldLeft + 15) {
				fighter.originX = screen.worldLeft + 15;
			}

			if (fighter.originX > screen.worldLeft + screen.worldWidth - 15) {
				fighter.originX = screen.worldLeft + screen.worldWidth - 15;
			}
		}

		fighter.updateAttackBox();
		fighter.updateHurtBox();
		// A landing spawns two mirrored dust effects and clears the flag.
		if (fighter.landed) {
			spawnDust(fighter.originX, fighter.originY + 4);
			fighter.landed = false;
		}

		if (fighter.health <= 0) {
			fighter.health = 0;
		}

		// Counts up to 10; applyBlockedHit sets -1 on guard crush.
		if (fighter.guardCrushTimer < 10) {
			fighter.guardCrushTimer++;
		}

		if (fighter.state == 0 || fighter.state == 16 || fighter.state == 26 || fighter.state == 27) {
			blackout = false;
			other.comboCount = 0;
		}

		// Power is capped at 400 and combos at 999.
		if (fighter.power >= 400) {
			fighter.power = 400;
		}

		if (fighter.comboCount >= 999) {
			fighter.comboCount = 999;
		}

		// During a clash the fighters are set 20 units either side of their midpoint.
		if (clashing) {
			int center = (player1.originX + player2.originX) / 2;
			if (player1.originX < center) {
				player1.originX = center - 20;
			} else {
				player1.originX = center + 20;
			}

			if (player2.originX < center) {
				player2.originX = center - 20;
			} else {
				player2.originX = center + 20;
			}
		}

	}

	void decideAi(Fighter cpu, Fighter target) {
		if (guard10 != Bootstrap.guards[10])
			return;

		int roll = GameUtil.randomFromRange();
		// Airborne action -5 attacks more often close up (roll under 15 within 50) than far (under
		// 5 beyond 100); idle and walking wait a few frames, stepping while walking, before a new
		// choice.
		switch (cpu.state) {
		case -5:
			if (distance > 100) {
				if (roll < 5) {
					cpu.performAttack((byte) -7, 6);
				}
			} else if (distance <= 50) {
				if (roll < 15) {
					cpu.performAttack((byte) -7, 6);
				}
			} else if (roll < 10) {
				cpu.performAttack((byte) -7, 6);
			}
			break;
		case 0:
		case 16:
			if (cpu.aiWait < 4) {
				++cpu.aiWait;
			} else {
				aiDecideMove(cpu, target);
			}
			break;
		case 1:
			if (cpu.aiWait < 3) {
				stepForward(cpu);
				++cpu.aiWait;
			} else {
				aiDecideMove(cpu, target);
			}
			break;
		case 2:
			if (cpu.aiWait < 3) {
				stepBackward(cpu);
				++cpu.aiWait;
			} else {
				aiDecideMove(cpu, target);
			}
			break;
		default:
			break;
		}

	}

	void aiDecideMove(Fighter cpu, Fighter target) {
		if (guard10 != Bootstrap.guards[10])
			return;

		distance = Math.abs(cpu.originX - target.originX);
		int roll = GameUtil.randomFromRange();
		// After chain actions 8 or 9 against a target being hit, a roll under 70 continues the
		// chain; anything else picks by range.
		if (cpu.lastAction != 9 && cpu.lastAction != 8) {
			aiDecideRange(cpu, target);
		} else if (target.beingHit) {
			if (roll < 70) {
				startChainAttack(cpu);
				cpu.lastAction = cpu.state;
			} else {
				aiDecideRange(cpu, target);
			}
		} else {
			aiDecideRange(cpu, target);
		}

	}

	void aiDecideRange(Fighter cpu, Fighter target) {
		if (guard10 != Bootstrap.guards[10])
			return;

		// Example: a distance of 75 gives range 1; over 100 gives 0 and 50 or less gives 2.
		if (distance > 100) {
			aiPickMove(cpu, target, 0);
		} else if (distance > 50) {
			aiPickMove(cpu, target, 1);
		} else {
			aiPickMove(cpu, target, 2);
		}

	}

	void aiPickMove(Fighter cpu, Fighter target, int range) {
		if (guard8 != Bootstrap.guards[8])
			return;

		// Chooses situation 0..4 from the target's action. For actions -4, -5, -19 and -20 it also
		// checks whether pushbackDrift runs with or against the target's facing.
		if (target.state != 1 && target.state != 8 && target.state != 9 && target.state != 10 && (target.state != -4 && target.state != -5 && target.state != -19
				&& target.state != -20 || (!target.facingRight || target.pushbackDrift < 0) && (target.facingRight || target.pushbackDrift > 0))) {
			if (target.state != 2 && target.state != 6 && (target.state != -4 && target.state != -5 && target.state != -19 && target.state != -20
					|| (!target.facingRight || target.pushbackDrift >= 0) && (target.facingRight || target.pushbackDrift <= 0))) {
				if (target.state == 11) {
					aiAction(cpu, range, 3);
				} else if (target.state != 12 && target.state != 13) {
					aiAction(cpu, range, 0);
				} else {
					aiAction(cpu, range, 4);
				}
			} else {
				aiAction(cpu, range, 2);
			}
		} else {
			aiAction(cpu, range, 1);
		}

	}

	void aiAction(Fighter cpu, int range, int situation) {
		if (guard12 != Bootstrap.guards[12])
			return;

		int roll = GameUtil.randomFromRange();
		// Cumulative weights split one roll: with weights 10 and 5 first, a roll under 10 steps
		// forward and one from 10 to 14 steps back. A roll past the eleventh sum goes idle.
		if (roll < aiWeight(range, situation, 0)) {
			setFighterState(cpu, (byte) 1, false, true);
			stepForward(cpu);
			cpu.aiWait = 0;
		} else if (roll < aiWeight(range, situation, 1)) {
			stepBackward(cpu);
			setFighterState(cpu, (byte) 2, false, true);
			cpu.aiWait = 0;
		} else if (roll < aiWeight(range, situation, 2)) {
			cpu.setState((byte) -19, false, true);
			cpu.setPushback(5, 5, 18);
		} else if (roll < aiWeight(range, situation, 3)) {
			cpu.setState((byte) -19, false, true);
			cpu.setPushback(5, 5, -18);
		} else if (roll < aiWeight(range, situation, 4)) {
			startJump(cpu, 7);
		} else if (roll < aiWeight(range, situation, 5)) {
			startJump(cpu, 0);
		} else if (roll < aiWeight(range, situation, 6)) {
			startJump(cpu, -7);
		} else if (roll < aiWeight(range, situation, 7)) {
			startChainAttack(cpu);
		} else if (roll < aiWeight(range, situation, 8)) {
			cpu.performAttack((byte) 11, 3);
		} else if (roll < aiWeight(range, situation, 9)) {
			cpu.performAttack((byte) 12, 4);
		} else if (roll < aiWeight(range, situation, 10)) {
			cpu.performAttack((byte) 13, 5);
		} else {
			aiIdle(cpu);
			cpu.aiWait = 0;
		}

		// lastAction feeds aiDecideMove's chain check next time.
		cpu.lastAction = cpu.state;
	}

	// cumulative weight of AI actions 0..action for the current difficulty
	int aiWeight(int range, int situation, int action) {
		if (guard8 != Bootstrap.guards[8])
			return 0;

		int sum = 0;

		// Sums entries 0 through action, e.g. action 2 adds entries 0, 1 and 2.
		for (int i = 0; i < action + 1; i++) {
			sum += aiTable[difficulty][range][situation][i];
		}

		return sum;
	}

	void setFighterState(Fighter fighter, byte action, boolean holdAction, boolean restart) {
		if (guard10 != Bootstrap.guards[10])
			return;

		// Does nothing when the fighter is already in the action, so a running action is not set
		// again.
		if (fighter.state != action) {
			fighter.setState(action, holdAction, restart);
			fighter.inAttack = holdAction;
		}

	}

	void aiIdle(Fighter fighter) {
		if (guard8 != Bootstrap.guards[8])
			return;

		setFighterState(fighter, (byte) 0, false, true);
	}

	void stepForward(Fighter fighter) {
		if (guard8 != Bootstrap.guards[8])
			return;

		// Moves 5 units toward +x when facingRight, toward -x otherwise. stepBackward does the
		// reverse.
		if (!fighter.facingRight) {
			fighter.originX -= 5;
		} else {
			fighter.originX += 5;
		}

	}

	void stepBackward(Fighter fighter) {
		if (guard8 != Bootstrap.guards[8])
			return;

		if (!fighter.facingRight) {
			fighter.originX += 5;
		} else {
			fighter.originX -= 5;
		}

	}

	void startChainAttack(Fighter fighter) {
		if (guard8 != Bootstrap.guards[8])
			return;

		// Chain steps 0, 1 and 2 are actions 8, 9 and 10 with move indexes 0, 1 and 2; the combo
		// window restarts each time.
		switch (fighter.comboStep) {
		case 0:
			fighter.performAttack((byte) 8, 0);
			break;
		case 1:
			fighter.performAttack((byte) 9, 1);
			break;
		case 2:
			fighter.performAttack((byte) 10, 2);
			break;
		default:
			break;
		}

		fighter.comboWindow = 0;
		fighter.comboActive = true;
		fighter.comboQueued = false;
	}

	public void loadResource(int id) {
		if (guard10 != Bootstrap.guards[10])
			return;

		engine.loadResources(id);
	}

	public void releaseResource(int id) {
		if (guard10 != Bootstrap.guards[10])
			return;

		engine.unloadResources(id);
	}

	void updateEffects() {
		if (guard12 != Bootstrap.guards[12])
			return;

		for (int i = 0; i < effects.length; i++) {
			// Active effects advance one frame per call; at the last frame of their type they go
			// inactive and re-centre, except that a clash effect loops and is freed when the clash
			// ends.
			if (effects[i][2] == 1) {
				if (effects[i][3] < FightData.EFFECT_TYPES[effects[i][5]].length - 1) {
					effects[i][3]++;
				} else {
					if (effects[i][5] == 9 && clashing) {
						effects[i][2] = 1;
					} else {
						effects[i][2] = 0;
					}

					effects[i][0] = (player1.originX + player2.originX) / 2;
					effects[i][3] = 0;
				}

				if (effects[i][5] == 9 && !clashing) {
					effects[i][2] = 0;
				}
			}
		}

	}

	void spawnHitVisuals(Fighter attacker, Fighter defender) {
		if (guard11 != Bootstrap.guards[11])
			return;

		byte effect = attacker.hitEffect;
		spawnHitEffect(attacker, defender, effect);
		if (effect < 8) {
			spawnHitEffect(attacker, defender, 0);
		}

	}

	void spawnHitEffect(Fighter attacker, Fighter defender, int effect) {
		if (guard13 != Bootstrap.guards[13])
			return;

		// The effect spawns at a random point in the intersection of the attack and hurt boxes.
		int left = attacker.attackLeft > defender.hurtLeft ? attacker.attackLeft : defender.hurtLeft;
		int right = attacker.attackRight < defender.hurtRight ? attacker.attackRight : defender.hurtRight;
		int top = attacker.attackTop > defender.hurtTop ? attacker.attackTop : defender.hurtTop;
		int bottom = attacker.attackBottom < defender.hurtBottom ? attacker.attackBottom : defender.hurtBottom;
		spawnEffect(effect, GameUtil.randomBetween(left, right), GameUtil.randomBetween(top, bottom), attacker.facingRight);
	}

	void spawnEffect(int effect, int effectX, int effectY, boolean facingRight) {
		if (guard13 != Bootstrap.guards[13])
			return;

		// Takes the first free slot and starts at frame -1 so the first update shows frame 0; with
		// all ten busy the effect is dropped.
		for (int i = 0; i < effects.length; i++) {
			if (effects[i][2] == 0) {
				effects[i][0] = effectX;
				effects[i][1] = effectY;
				effects[i][2] = 1;
				effects[i][3] = -1;
				effects[i][4] = facingRight ? 0 : 1;
				effects[i][5] = effect;
				break;
			}
		}

	}

	void spawnDust(int dustX, int dustY) {
		if (guard11 != Bootstrap.guards[11])
			return;

		spawnEffect(11, dustX, dustY, false);
		spawnEffect(11, dustX, dustY, true);
	}

	void loadAiTable(String path) {
		if (guard9 != Bootstrap.guards[9])
			return;

		// The table is allocated before reading; on any read error it stays zero-filled.
		aiTable = new byte[3][3][5][12];

		try {
			// Bytes are read in index order, the action index varying fastest.
			byte[] buffer = new byte[540];
			InputStream resource = new Object().getClass().getResourceAsStream(path);
			new DataInputStream(resource).readFully(buffer);
			ByteArrayInputStream bytes = new ByteArrayInputStream(buffer);
			DataInputStream data = new DataInputStream(bytes);

			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					for (int k = 0; k < 5; k++) {
						for (int m = 0; m < 12; m++) {
							aiTable[i][j][k][m] = data.readByte();
						}
					}
				}
			}

			data.close();
			bytes.close();
			resource.close();
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// opens the record store and fills it with defaults when it was just created
	void openProgressStore() {
		if (guard13 != Bootstrap.guards[13])
			return;

		// A new store gets defaults: difficulty 1, one random starting fighter bit, a draw count
		// of -1, 2 draws and 2 bought, the initial deck, and zero for ids 21 to 71.
		if (GameUtil.openStore("BS001", this.recordBase + recordStride * 5) == 1) {
			GameUtil.writeByteRecord((byte) 1, 1);
			GameUtil.writeByteRecord(bitValues[GameUtil.nextRandomBelow(4)], 2);
			GameUtil.writeByteRecord((byte) 0, 3);
			GameUtil.writeByteRecord((byte) 0, 4);
			GameUtil.writeByteRecord((byte) 0, 5);
			GameUtil.writeByteRecord((byte) 0, 6);
			GameUtil.writeByteRecord((byte) 0, 7);
			GameUtil.writeByteRecord((byte) 0, 8);
			GameUtil.writeByteRecord((byte) -1, 9);
			GameUtil.writeByteRecord((byte) 0, 10);
			GameUtil.writeByteRecord((byte) 0, 11);
			GameUtil.writeByteRecord((byte) 2, 12);
			GameUtil.writeByteRecord((byte) 2, 13);
			GameUtil.writeByteRecord((byte) 0, 14);
			GameUtil.writeByteRecord((byte) 0, 15);
			GameUtil.writeByteRecord((byte) 0, 16);
			GameUtil.writeByteRecord((byte) 0, 17);
			GameUtil.writeByteRecord((byte) 0, 18);
			GameUtil.writeByteRecord((byte) 0, 19);
			GameUtil.writeBytesRecord(rewardDeck, 20);

			for (int recordId = this.recordBase; recordId < this.recordBase + 5 * recordStride + 1; recordId++) {
				GameUtil.writeIntRecord(0, recordId);
			}
			return;
		}

	}

	void closeProgressStore() {
		if (guard9 != Bootstrap.guards[9])
			return;

		GameUtil.closeStore();
	}

	void saveProgress() {
		if (guard8 != Bootstrap.guards[8])
			return;

		// Every write is bracketed by openProgressStore, which opens the store, and
		// closeProgressStore, which closes it.
		openProgressStore();
		// Record ids: 1 difficulty, 2 fighters, 3 costumes, 4 ladder, 5-8 mode flags, 9 draw
		// count, 10 extra ending, 11 reset, 12 draws, 13 bought, 14 tokens, 15 earned, 16 endings,
		// 17 achievements, 18 purchases, 19 forced draw, 20 deck.
		GameUtil.writeByteRecord(difficulty, 1);
		GameUtil.writeByteRecord(unlockedFighters, 2);
		GameUtil.writeByteRecord(unlockedCostumes, 3);
		GameUtil.writeByteRecord(arcadeProgress, 4);
		GameUtil.writeByteRecord(endlessUnlocked, 5);
		GameUtil.writeByteRecord(timeAttackUnlocked, 6);
		GameUtil.writeByteRecord(arcadeUnlocked, 7);
		GameUtil.writeByteRecord(trainingUnlocked, 8);
		GameUtil.writeByteRecord((byte) drawCount, 9);
		GameUtil.writeByteRecord(extraEnding, 10);
		GameUtil.writeByteRecord(recordResetUnlocked, 11);
		GameUtil.writeByteRecord(draws, 12);
		GameUtil.writeByteRecord(drawsBought, 13);
		GameUtil.writeByteRecord(tokens, 14);
		GameUtil.writeByteRecord(tokensEarned, 15);
		GameUtil.writeByteRecord(endingFlags, 16);
		GameUtil.writeByteRecord(achievementFlags, 17);
		GameUtil.writeByteRecord(purchaseFlags, 18);
		GameUtil.writeByteRecord(forcedDraw, 19);
		GameUtil.writeBytesRecord(rewardDeck, 20);
		closeProgressStore();
	}

	void restoreProgress() {
		if (guard11 != Bootstrap.guards[11])
			return;

		openProgressStore();
		// Reads the same ids that saveProgress writes; a new store yields the defaults written by
		// openProgressStore.
		difficulty = GameUtil.readByteRecord(1);
		savedDifficulty = difficulty;
		unlockedFighters = GameUtil.readByteRecord(2);
		unlockedCostumes = GameUtil.readByteRecord(3);
		arcadeProgress = GameUtil.readByteRecord(4);
		endlessUnlocked = GameUtil.readByteRecord(5);
		timeAttackUnlocked = GameUtil.readByteRecord(6);
		arcadeUnlocked = GameUtil.readByteRecord(7);
		trainingUnlocked = GameUtil.readByteRecord(8);
		drawCount = GameUtil.readByteRecord(9);
		extraEnding = GameUtil.readByteRecord(10);
		recordResetUnlocked = GameUtil.readByteRecord(11);
		draws = GameUtil.readByteRecord(12);
		drawsBought = GameUtil.readByteRecord(13);
		tokens = GameUtil.readByteRecord(14);
		tokensEarned = GameUtil.readByteRecord(15);
		endingFlags = GameUtil.readByteRecord(16);
		achievementFlags = GameUtil.readByteRecord(17);
		purchaseFlags = GameUtil.readByteRecord(18);
		forcedDraw = GameUtil.readByteRecord(19);
		rewardDeck = GameUtil.readBytesRecord(20);
		closeProgressStore();
	}

	void saveRecords(byte fighterId) {
		if (guard8 != Bootstrap.guards[8])
			return;

		openProgressStore();
		// Slots per fighter: +0 rounds (an endless loss is not counted), +1 wins, +2 clock total,
		// +3/+4/+6 best score at difficulty 0/1/2, +5 best time-attack run, +7 best endless
		// streak, +9 max combo. The second save of a finished time-attack run adds no count.
		int base = recordBase + recordStride * fighterId;
		// Counts are added only on normal saves, not on the second save of a finished time-attack
		// run.
		if (!runComplete && (!p2Won || mode != 2)) {
			GameUtil.writeIntRecord(GameUtil.readIntRecord(base) + 1, base);
		}

		if (p1Won && !runComplete) {
			GameUtil.writeIntRecord(GameUtil.readIntRecord(base + 1) + 1, base + 1);
		}

		if (timerEnabled && !runComplete) {
			GameUtil.writeIntRecord(GameUtil.readIntRecord(base + 2) + elapsedTime, base + 2);
		}

		if (mode == 1 || mode == 0) {
			if (difficulty == 0) {
				if (score > GameUtil.readIntRecord(base + 3)) {
					GameUtil.writeIntRecord(score, base + 3);
				}
			} else if (difficulty == 1) {
				if (score > GameUtil.readIntRecord(base + 4)) {
					GameUtil.writeIntRecord(score, base + 4);
				}
			} else if (difficulty == 2 && score > GameUtil.readIntRecord(base + 6)) {
				GameUtil.writeIntRecord(score, base + 6);
			}
		}

		// A lower total replaces the best, and 0 counts as no time yet.
		if (mode == 3 && runComplete && (totalTime < GameUtil.readIntRecord(base + 5) || GameUtil.readIntRecord(base + 5) == 0)) {
			GameUtil.writeIntRecord(totalTime, base + 5);
		}

		if (mode == 2 && endlessWins > GameUtil.readIntRecord(base + 7)) {
			GameUtil.writeIntRecord(endlessWins, base + 7);
		}

		if (mode != 4 && maxCombo > GameUtil.readIntRecord(base + 9)) {
			GameUtil.writeIntRecord(maxCombo, base + 9);
		}

		closeProgressStore();
	}

	void loadRecords() {
		if (guard10 != Bootstrap.guards[10])
			return;

		openProgressStore();

		// Copies ids recordBase to recordBase + 49 into records[fighter][slot].
		for (int fighterId = 0; fighterId < 5; fighterId++) {
			for (int i = 0; i < recordStride; i++) {
				records[fighterId][i] = GameUtil.readIntRecord(recordBase + fighterId * recordStride + i);
			}
		}

		closeProgressStore();
	}

	void clearRecord(int fighterId) {
		if (guard9 != Bootstrap.guards[9])
			return;

		openProgressStore();

		for (int i = 0; i < recordStride; i++) {
			records[fighterId][i] = 0;
		}

		for (int recordId = recordBase + fighterId * recordStride; recordId < recordBase + fighterId * recordStride + recordStride; recordId++) {
			GameUtil.writeIntRecord(0, recordId);
		}

		closeProgressStore();
	}

	public void rollReward() {
		if (guard10 != Bootstrap.guards[10])
			return;

		// Example: drawCount 0 becomes 1, an index in 0..10 is picked, and its reward swaps with
		// slot 10, so picked rewards collect toward the back.
		drawCount++;
		if (forcedDraw == 1 && rewardDeck[1] == 1) {
			drawIndex = 1;
		} else {
			drawIndex = GameUtil.nextRandomBelow(12 - drawCount);

			while (drawCount == 0 && rewardDeck[drawIndex] == 0) {
				drawIndex = GameUtil.nextRandomBelow(12 - drawCount);
			}
		}

		// move the drawn reward to the end of the remaining deck
		drawnReward = rewardDeck[drawIndex];
		rewardDeck[drawIndex] = rewardDeck[11 - drawCount];
		rewardDeck[11 - drawCount] = drawnReward;
		openProgressStore();
		GameUtil.writeByteRecord((byte) drawCount, 9);
		GameUtil.writeBytesRecord(rewardDeck, 20);
		closeProgressStore();
		// Rewards 1-4 unlock the next fighter, 5-9 the costume of fighter 0-4, 10 the extra
		// ending, and 11 record reset; other ids do nothing.
		switch (rewardDeck[11 - drawCount]) {
		case 1:
			unlockNextFighter();
			break;
		case 2:
			unlockNextFighter();
			break;
		case 3:
			unlockNextFighter();
			break;
		case 4:
			unlockNextFighter();
			break;
		case 5:
			unlockCostume(0);
			break;
		case 6:
			unlockCostume(1);
			break;
		case 7:
			unlockCostume(2);
			break;
		case 8:
			unlockCostume(3);
			break;
		case 9:
			unlockCostume(4);
			break;
		case 10:
			extraEnding = 1;
			openProgressStore();
			GameUtil.writeByteRecord(extraEnding, 10);
			closeProgressStore();
			break;
		case 11:
			recordResetUnlocked = 1;
			openProgressStore();
			GameUtil.writeByteRecord(recordResetUnlocked, 11);
			closeProgressStore();
			break;
		default:
			break;
		}

	}

	public void unlockNextFighter() {
		if (guard12 != Bootstrap.guards[12])
			return;

		// Sets the lowest clear fighter bit, e.g. 0b01011 gains 0b00100; with all five set,
		// nothing changes but the store is still written.
		for (int i = 0; i < bitValues.length; i++) {
			if ((unlockedFighters & bitValues[i]) == 0) {
				unlockedFighters |= bitValues[i];
				unlockedFighterBit = bitValues[i];
				break;
			}
		}

		openProgressStore();
		GameUtil.writeByteRecord(unlockedFighters, 2);
		closeProgressStore();
	}

	public void unlockCostume(int fighterId) {
		if (guard9 != Bootstrap.guards[9])
			return;

		unlockedCostumes |= 1 << fighterId;
		openProgressStore();
		GameUtil.writeByteRecord(unlockedCostumes, 3);
		closeProgressStore();
	}

	public void onSmsResult(String address, String message, String reply, boolean success) {
		if (guard12 != Bootstrap.guards[12])
			return;

		// Success on item 1 unlocks all four modes and grants a token; on item 2 it adds two draws
		// and raises drawsBought by two up to 12, flagging 12. Either outcome is saved and sets
		// smsStatus.
		if (success) {
			switch (purchaseItem) {
			case 1:
				arcadeUnlocked = 1;
				endlessUnlocked = 1;
				timeAttackUnlocked = 1;
				trainingUnlocked = 1;
				tokens++;
				tokensEarned++;
				purchaseFlags |= 1;
				saveProgress();
				break;
			case 2:
				draws += 2;
				if (drawsBought < 12) {
					drawsBought += 2;
				}

				if (drawsBought == 12) {
					purchaseFlags |= 2;
				}

				saveProgress();
				break;
			default:
				break;
			}

			smsStatus = 3;
		} else {
			smsStatus = 2;
		}

	}
}
