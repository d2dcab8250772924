/*
 * Runs one fighting-game scene as a state machine over the byte `state`: the host calls
 * `updateGame` each tick for input and `updateScene` for timed progress. `setState` resets the
 * shared `frame` counter and picks the music. State 5 is the fight, where `updateFight` steps the
 * inner `phase` (approach, ready, fighting, result, score, timeout, scripted steps) and drives
 * collisions, AI, effects and camera for `fighterOne` and `fighterTwo`. Mode, level, unlock and
 * visited masks, and per-character statistics persist in a record store. Each read or write there
 * goes through `ensureSaveRecord` first and `closeSave` last.
 */
package src;

import game.util.Camera;
import game.util.GameListener;
import game.util.GameUtils;
import game.util.KeyHandler;
import game.util.SoundSettings;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public class MatchScene implements GameListener, GameData {

	/**
	 * Owning screen, consulted for pause state, menu length (`nameCount`), `animStep`, asset calls
	 * and shutdown.
	 */
	GameScreen host;
	/**
	 * Camera whose `left`, `viewWidth`, `worldLeft` and `worldWidth` are read to centre the fight
	 * and clamp fighters.
	 */
	Camera view;
	SoundSettings sound = new SoundSettings();

	/**
	 * `updateFight` sets `flashOn` only while this is below 7, counting it up to 7;
	 * `resetRoundFields` parks it at 10000 so no flash shows until the value is lowered.
	 */
	public int flashTimer;
	public boolean flashOn = false;

	public boolean roundOver = false;
	public boolean idle = false;
	public boolean flagged = false;
	public Actor fighterOne = new Actor(this);
	public Actor fighterTwo = new Actor(this);
	public int savedSlot;
	/**
	 * Scene state dispatched by both `updateGame` and `updateScene`; it starts at 1, the first
	 * step of the startup sequence 1, 2, 3, 21.
	 */
	byte state = 1;
	/**
	 * Game mode chosen from the main menu: 0 random pair, 1 roster run after a level pick, 2
	 * endless random opponents, 3 timed roster run, 4 practice with settable opponent behaviour, 5
	 * the all-AI match started after menu idling.
	 */
	byte mode;
	/**
	 * Difficulty 0 to 2; it indexes the first dimension of `moveTable` and `GameData.slideLimits`,
	 * scales scores and doubles some rage gains at 2. It is stored in record 1.
	 */
	byte level;
	byte startLevel;
	/**
	 * Position 0 to 4 in `roster` for modes 1 and 3; `nextOpponent` advances it and
	 * `resetRoundFields` uses it to add stage health.
	 */
	int stageIndex;
	byte[] roster = new byte[5];

	/**
	 * Fight sub-phase inside state 5: 0 approach, 1 ready, 2 fighting, 3 knockout result, 4 result
	 * display, 5 score pause, 6 time-up result, 7 scripted step sequence driven by `subState`.
	 */
	byte phase;
	int phaseTimer;
	/**
	 * Tick counter for the current state, zeroed by `setState`; callers that enter state 8 set it
	 * to -1 so the first increment lands on 0.
	 */
	int frame;

	/**
	 * Tick length of the current startup step: 35 for state 1, then 20 for state 2.
	 */
	int roundLength;
	/**
	 * Round clock; `resetRoundFields` sets 99 and `advanceTimers` takes one unit every 11 ticks,
	 * so a full clock lasts 1089 ticks.
	 */
	int roundsLeft;
	int roundTick;
	byte winsOne;
	byte winsTwo;
	/**
	 * True while `freezeFrames` is counting down; `updateFight` then skips all movement and
	 * collision work but still runs the phase switch.
	 */
	boolean frozen;
	/**
	 * Stops both `updateAi` calls during scripted steps 4 to 5 of phase 7.
	 */
	boolean blocked;
	int freezeFrames = 0;

	/**
	 * Push meter, 12 at round start: `applyHit` lowers it when the struck actor has `onLeftSide`
	 * and raises it otherwise; reaching 0 or 24 knocks that actor down.
	 */
	public int pushCount;
	int currentTrack;


	/**
	 * Ticks of inactivity on the main menu; at 100, `updateScene` starts an all-AI match, and
	 * cursor moves reset it.
	 */
	int menuHold;
	public int menuCursor = 0;
	/**
	 * While below 3 the main menu counts it up and ignores cursor and confirm input.
	 */
	public int introFrames = 10;
	boolean ready;
	boolean cursorLock;

	public byte savedOption;
	public byte savedBonus;
	public int itemCursor;
	public int slotCursor;
	/**
	 * Practice settings edited in state 18: indices 0 to 2 wrap in 0 to 1 and index 3 wraps in 0
	 * to 3; `returnToMenu` clears them.
	 */
	public int[] choices = new int[4];
	/**
	 * When false, `updateFight` pins `fighterOne.rage` at 400 each tick; `inputEnabled` does the
	 * same for `fighterTwo`.
	 */
	public boolean active;
	/**
	 * When true, `fighterOne` is driven by `runAi` and `updateGame` skips player input for it.
	 */
	public boolean draw;
	public boolean inputEnabled;

	/**
	 * `fighterTwo` behaviour in mode 4: 1 runs the AI, 2 walks forward, 3 blocks, any other value
	 * leaves it alone.
	 */
	public int attackType;
	byte optionCursor;
	byte subCursor;

	/**
	 * Index into `GameData.songs`, wrapped to its length.
	 */
	int songCursor;
	/**
	 * Level choice 0 to 2 on the level pick screen, wrapped with (`levelPick` + 3) % 3, so -1
	 * becomes 2.
	 */
	int levelPick;

	/**
	 * Select-screen cursors: `gridX` for the first pick, `gridY` for the second; both skip
	 * characters whose `unlockMask` bit is clear.
	 */
	int gridX;
	int gridY;

	/**
	 * Bit per character id that `isUnlocked` tests; the default record value 5 sets bits 0 and 2,
	 * and `handleCombo` adds bits 1, 3 and 4.
	 */
	byte unlockMask;

	/**
	 * Bit per character id, set by `handleCombo` for `fighterOne` after a completed roster run;
	 * only characters with a set bit can be marked on the select screen.
	 */
	byte visitedMask;
	/**
	 * Progress step 0 to 3 in `handleCombo`, stored in record 4.
	 */
	byte storyStep = 0;

	boolean selectingFirst;
	/**
	 * When true, the select screen takes a second pick for `fighterTwo` instead of starting at
	 * once.
	 */
	boolean pickLocked;
	/**
	 * Marks toggled with the mask 1 on the select screen; on confirm they set `hitOpponent` on the
	 * chosen fighters.
	 */
	boolean selectedMark;
	boolean player2Marked;

	int markTimer;
	/**
	 * Double-tap detection: `startRepeat` records the direction mask and zeroes `holdFrames`, and
	 * `isRepeat` is true while the same mask comes again within 5 ticks.
	 */
	int lastKey;
	int holdFrames;
	/**
	 * Caption ids shown one per tick by state 3 of `updateScene`, in order, before the AI table
	 * loads.
	 */
	byte[] introScript = new byte[] {
			51, 52, 53, 3, 5, 6, 7, 8, 9, 10, 50, 48, 47
	};

	/**
	 * Step of the phase 7 sequence; 30 marks a 20-tick pause that returns to `savedPhase` + 1.
	 */
	public int subState;
	/**
	 * Result of `handleCombo`: -1 when nothing unlocked, else 1, 3 or 4 for the unlock step
	 * reached.
	 */
	int action;
	int lastPicked;
	/**
	 * Longest hit chain this round by a fighter with `onLeftSide`, used for the combo bonus and
	 * the saved best combo.
	 */
	int maxCombo;
	/**
	 * Life and rage of `fighterOne` kept between bouts of mode 2; phase 4 refreshes them and state
	 * 8 restores them.
	 */
	int savedHealth;
	int savedSpeed;
	/**
	 * Bouts won in mode 2, capped at 999 and saved as a per-character best.
	 */
	int rushCount;
	/**
	 * Accumulated clock use in mode 3; `finishRound` adds `roundPoints` win or lose, and the
	 * lowest nonzero total is saved.
	 */
	int timeBonus;
	/**
	 * Clock units that elapsed this round, counted by `advanceTimers` alongside `roundsLeft`.
	 */
	int roundPoints;
	boolean oneWon;
	boolean twoWon;
	/**
	 * Raised only around the last `saveRoundStats` call of a mode 3 run, so that call saves the
	 * time and skips the counters.
	 */
	boolean timeOut;
	/**
	 * Set in phase 7 steps 0 and 1 while the required direction is held, consumed once
	 * `fighterOne` stands in state 0.
	 */
	boolean pendingTap;
	byte savedPhase;
	/**
	 * Set by `requestSwitch`; `updateFight` honours it only once `fighterTwo` is in state 0, 22 or
	 * 16, then pauses the sequence.
	 */
	boolean interruptRequest;
	int damageBonus;
	int healthBonus;
	int comboBonus;
	int perfectBonus;
	int roundScore;
	int totalScore;
	/**
	 * Result label: 0 to 3 from the winner's `dmg`, 4 for a win at full life, 5 for a win under 20
	 * life, 6 for a double result, 7 for a time-up win.
	 */
	byte resultKind;
	/**
	 * Enables the round clock in `advanceTimers` and the round points written by `saveRoundStats`.
	 */
	boolean scoring;
	/**
	 * Clash timers: `slideTimer` counts 20 ticks of drift, `slideSteps` counts player presses
	 * toward `GameData.slideLimits`[`level`].
	 */
	public int slideTimer;
	public int slideSteps;

	/**
	 * True during a clash between both fighters; `updateFighter` then holds them 20 units either
	 * side of their midpoint.
	 */
	boolean slideActive;
	/**
	 * Distance between fighters cached by `tryAttack`; `runAi` state -5 reads the last cached
	 * value.
	 */
	int distance;
	static final byte ZERO = 0;

	/**
	 * Ten effect slots, each an int row laid out as `addEffect` documents.
	 */
	public int[][] effects = new int[10][6];
	/**
	 * AI weights indexed by level, range band, situation and move, filled by `loadTable`.
	 */
	byte[][][][] moveTable;

	/**
	 * Record layout: bytes at records 1 to 6, then one block of `slotStride` ints per character
	 * starting at `saveBase`, so character c uses records 7 + 10c to 16 + 10c.
	 */
	byte slotStride = 10;
	byte saveBase = 7;
	/**
	 * Copy of all five per-character blocks, filled by `loadSavedTable`.
	 */
	int[][] savedFrames = new int[5][slotStride];

	public MatchScene(GameScreen host, Camera view) {
		this.host = host;
		this.view = view;

		// These camera limits are set once; the fight code later reads `left`, `viewWidth`,
		// `worldLeft` and `worldWidth` from `view`.
		view.setBounds(0, 0, 352, 220);
		view.setOffset(56, 0);
		view.setMargin(0, 80);
		view.setScreenSize(240, 240);

		// Starts the startup sequence of `updateScene`; `loadProgress` then restores level, masks
		// and story step before the first tick.
		setState((byte)1);

		showCaption(100);
		showCaption(49);
		loadProgress();
	}

	public void setState(byte state) {
		this.state = state;
		frame = 0;
		// Entering state 8 with both fighters on the same character forces their `hitOpponent`
		// flags to differ.
		if (fighterOne.characterId == fighterTwo.characterId && state == 8) {
			fighterTwo.hitOpponent = !fighterOne.hitOpponent;
		}
		playStateMusic();
	}

	void playStateMusic() {
		// States with no case keep whatever music is playing; state 8 stops it for the bout intro.
		switch (state) {
			case 4:
				// Menu cursor 7 means the sound screen was opened from the main menu, so the menu
				// track plays rather than the opponent's.
				if (menuCursor == 7) playTrack(5);
				else playTrack(fighterTwo.characterId);
				break;
			case 5:
				playTrack(fighterTwo.characterId);
				break;
			case 7:
			case 22:
				playTrack(5);
				break;
			case 8:
				sound.stop();
				break;
		}
	}

	void playTrack(int track) {
		// Restarts only on a new track or when no player exists, so repeated calls for the same
		// track do not restart it; track 3 loads "/datas/03.mid".
		if (track != currentTrack || (track == currentTrack && sound.player == null)) {
			currentTrack = track;
			sound.play("/datas/0" + track + ".mid");
		}
	}

	public void updateGame() {
		// Input is polled before the state switch so every `isPressed` below sees this tick's
		// keys.
		if (KeyHandler.touch) KeyHandler.pollTouch();
		else KeyHandler.pollKeys();

		switch (state) {
		case 0:
			updateMenu();
			break;
		case 4:
			updateMusicMenu();
			break;
		case 5:
			// In mode 5 the mask 1 ends the all-AI match at once.
			if (mode == 5 && KeyHandler.isPressed(1)) returnToMenu();
			// Item and pause screens are reachable only in a normal fight, not during mode 5 or
			// the scripted phase 7.
			if (!(mode == 5 || phase == 7)) {
				if (KeyHandler.isPressed(65536)) {
					itemCursor = 0;
					setState((byte) 10);
				}
				if (KeyHandler.isPressed(131072) || host.isPaused()) {
					setState((byte) 9);
				}
			}
			// In phase 7 the mask 65536 resets both fighters and skips to the next step, while
			// 131072 leaves the sequence for a normal fight through `resetMatch`.
			if (phase == 7) {
				if (KeyHandler.isPressed(65536)) {
					fighterOne.reset(fighterOne.characterId, true, true);
					fighterTwo.reset(fighterTwo.characterId, false, false);
					advanceSubState();
				} else if (KeyHandler.isPressed(131072)) {
					resetMatch();
				}
			}
			// Practice mode only: mask 1 opens the settings rows of state 18.
			if (KeyHandler.isPressed(1) && mode == 4) {
				slotCursor = 0;
				setState((byte) 18);
			}
			// Player control during phase 2 only, and only when `fighterOne` is not AI-driven and
			// no hit freeze is active; phase 7 calls `handleFighterInput` from `updateFight`
			// instead.
			if (phase == 2 && draw == false && this.frozen == false) {
				handleFighterInput();
			}
			break;
		case 6:
			updateSelect();
			break;
		case 7:
			if (KeyHandler.isPressed(131073) || host.isPaused()) returnToMenu();
			break;
		case 9:
			updateSubMenu();
			break;
		case 10:
			if (KeyHandler.isPressed(131072)) setState((byte) 5);
			break;
		case 11:
			updateSongSelect();
			break;
		case 12:
			// Jumping to 100 passes the 80-tick wait of state 12, so the next `updateScene` enters
			// the bout.
			if (KeyHandler.isPressed(1)) frame = 100;
			break;
		case 14:
			// Continue prompt: confirming zeroes the score, sets `fighterOne` to state 28 and
			// jumps to 100; if that state holds at tick 120, `updateScene` restarts the bout.
			// Declining sets 99, so the next tick reaches 100, sets state 32 and leads to the menu
			// at 120.
			if (frame < 100) {
				if (KeyHandler.isPressed(65536)) {
					totalScore = 0;
					fighterOne.setState((byte) 28, false, false);
					frame = 100;
				} else if (KeyHandler.isPressed(655360)) {
					frame = 99;
				}
			}
			break;
		case 15:
		case 16:
		case 17:
		case 20:
		case 23:
			if (KeyHandler.isPressed(655360)) returnToMenu();
			break;
		case 18:
			updateSlots();
			break;
		case 19:
			updateSettings();
			break;
		case 21:
			// Sound prompt after startup: 65536 selects level 2, 655360 selects 0, and either goes
			// to state 7.
			if (KeyHandler.isPressed(65536)) {
				sound.level = 2;
				sound.applyLevel();
				setState((byte) 7);
			} else if (KeyHandler.isPressed(655360)) {
				sound.level = 0;
				sound.applyLevel();
				setState((byte) 7);
			}
			break;
		case 25:
			// Starts mode 1 with a fresh shuffled roster at the picked level and saves that level
			// at once, so it becomes the stored default.
			if (KeyHandler.isPressed(327712)) {
				totalScore = 0;
				active = true;
				draw = false;
				inputEnabled = true;
				attackType = 0;
				mode = 1;
				stageIndex = 0;
				pickLocked = false;
				pickStages();
				fighterTwo.characterId = roster[0];
				resetFighters();
				scoring = true;
				level = (byte) levelPick;
				startLevel = level;
				saveProgress();
			} else if (KeyHandler.isPressed(655360)) {
				returnToMenu();
			} else if (KeyHandler.isPressed(16384 + 16)) {
				levelPick--;
			} else if (KeyHandler.isPressed(32768 + 64)) {
				levelPick++;
			}
			levelPick = (levelPick + 3) % 3;
			break;
		}
	}

	void returnToMenu() {
		// Clears practice settings, marks and result flags; state 22 waits 10 ticks before showing
		// the menu as state 0.
		for (int i = 0; i < 4; i++) choices[i] = 0;
		menuCursor = 0;
		host.animStep = 0;
		setState((byte)22);
		selectedMark = false;
		player2Marked = false;
		fighterOne.hitOpponent = false;
		fighterTwo.hitOpponent = false;
		draw = false;
		timeOut = false;
		menuHold = 0;
	}

	void updateMenu() {
		if (KeyHandler.isPressed(4096 + 4) && !cursorLock) {
			menuCursor--;
			menuHold = 0;
		}

		if (KeyHandler.isPressed(8192 + 256) && !cursorLock) {
			menuCursor++;
			menuHold = 0;
		}

		if (introFrames < 3) {
			introFrames++;
			cursorLock = true;
		} else
			cursorLock = false;

		// Wraps with the host's entry count, so with 10 entries -1 becomes 9 and 10 becomes 0.
		menuCursor = (menuCursor + host.nameCount) % host.nameCount;

		if ((KeyHandler.isPressed(262144 + 32) || KeyHandler.isPressed(65536)) && !cursorLock) {
			switch (menuCursor) {
			case 0:
				totalScore = 0;
				active = true;
				draw = false;
				inputEnabled = true;
				attackType = 0;

				mode = 0;
				// Draws random ids until one is unlocked, independently for each fighter, so both
				// may get the same character.
				fighterOne.characterId = (byte) GameUtils.randomBelow(5);
				while (!isUnlocked(fighterOne.characterId))
					fighterOne.characterId = (byte) GameUtils.randomBelow(5);
				fighterTwo.characterId = (byte) GameUtils.randomBelow(5);
				while (!isUnlocked(fighterTwo.characterId))
					fighterTwo.characterId = (byte) GameUtils.randomBelow(5);
				setState((byte) 8);
				frame = -1;

				scoring = true;
				level = startLevel;
				break;
			case 1:
				setState((byte) 25);
				break;
			case 2:
				active = true;
				draw = false;
				inputEnabled = true;
				attackType = 0;

				// Mode 2 begins with life 100 and rage 240 carried into the first bout;
				// `resetFighters` shows the select screen and the opponent is drawn at random.
				savedHealth = 100;
				savedSpeed = 240;
				rushCount = 0;
				mode = 2;
				pickLocked = false;
				resetFighters();
				fighterTwo.characterId = (byte) GameUtils.randomBelow(5);
				scoring = false;
				level = 2;
				break;
			case 3:
				active = true;
				draw = false;
				inputEnabled = true;
				attackType = 0;

				// Mode 3 resets the accumulated time and shuffles the roster; the first opponent
				// is `roster`[0].
				timeBonus = 0;
				stageIndex = 0;
				mode = 3;
				pickLocked = false;
				pickStages();
				fighterTwo.characterId = roster[0];
				resetFighters();
				scoring = true;
				level = 2;
				break;
			case 4:
				// Mode 4 turns off the rage pins' opposite, enables the two-pick select, and
				// disables scoring.
				active = false;
				draw = false;
				inputEnabled = false;
				attackType = 0;

				mode = 4;
				pickLocked = true;
				resetFighters();
				scoring = false;
				level = startLevel;
				break;
			case 5:
				optionCursor = 0;
				subCursor = 0;
				// Statistics are copied into `savedFrames` before the screen of state 19 shows.
				loadSavedTable();
				setState((byte) 19);
				break;
			case 6:
				songCursor = 0;
				setState((byte) 11);
				break;
			case 7:
				setState((byte) 4);
				levelPick = level;
				break;
			case 8:
				setState((byte) 23);
				break;
			case 9:
				finishGame();
				break;
			}
		}
	}

	// fills the roster with five distinct random characters
	void pickStages() {
		// `i` advances only when a candidate survives the check, so rejected draws repeat until
		// all five slots differ; with five ids in a five-slot roster the result is a permutation
		// of 0 to 4.
		for (int i = 0; i < 5;) {
			int candidate = GameUtils.randomBelow(5);
			int duplicate;
			for (duplicate = 0; duplicate < i; ++duplicate) {
				// A match sets `duplicate` to -1, so the `duplicate == i` test below rejects the
				// candidate.
				if (candidate == roster[duplicate]) {
					duplicate = -1;
					break;
				}
			}
			if (duplicate == i) {
				roster[i] = (byte) candidate;
				++i;
			}
		}
	}

	void updateSubMenu() {
		int n = 7;
		if (KeyHandler.isPressed(4096 + 4)) {
			itemCursor--;
		} else if (KeyHandler.isPressed(8192 + 256)) {
			itemCursor++;
		} else if (KeyHandler.isPressed(327712)) {
			// Entries: 0 resumes the fight, 1 opens the song list, 2 the sound level, 3 returns to
			// the menu.
			switch (itemCursor) {
				case 0: // continue game
					setState((byte)5);
					break;
				case 1:
					songCursor = 0;
					setState((byte)11);
					break;
				case 2: // music
					setState((byte)4);
					levelPick = level;
					break;
				case 3: // return title
					returnToMenu();
					break;
				default:
					break;
			}
		} else if (KeyHandler.isPressed(655360)) {
			setState((byte)5);
		}

		// Wraps the cursor over the four entries, so moving up from 0 lands on 3.
		itemCursor = (itemCursor + 4) % 4;
	}

	void updateSlots()
	{
		if(KeyHandler.isPressed(4096+4))
		{
			slotCursor--;
		}
		else if(KeyHandler.isPressed(8192+256))
		{
			slotCursor++;
		}

		// Six rows: 0 to 3 edit `choices`, 4 restarts the character select, 5 returns to the menu.
		slotCursor = (slotCursor+6) % 6;

		if(slotCursor < 4)
		{

			if(KeyHandler.isPressed(16384+16))
			{
				choices[slotCursor]--;
			}
			else if(KeyHandler.isPressed(32768+64))
			{
				choices[slotCursor]++;
			}
		}

		// Flags are read before the wrap below, so `attackType` can briefly hold -1 or 4; the next
		// call reads the wrapped 3 or 0.
		active = choices[0] == 0;
		draw = choices[1] != 0;
		inputEnabled = choices[2] == 0;
		attackType = choices[3];

		for(int i = 0;i < 4;i++)
		{

			if(i == 3)
			{

				choices[i] = (choices[i]+4) % 4;
			}
			else
				choices[i] = (choices[i]+2) % 2;
		}

		if(KeyHandler.isPressed(655360) || KeyHandler.isPressed(1))
		{
			setState((byte)5);
		}

		if(KeyHandler.isPressed(65536) || KeyHandler.isPressed(262144+32))
		{
			if(slotCursor == 4)
			{
				resetFighters();
			}

			if(slotCursor == 5)
			{
				returnToMenu();
			}
		}
	}

	void updateSettings() {
		if (KeyHandler.isPressed(4096 + 4)) {
			subCursor--;
		} else if (KeyHandler.isPressed(8192 + 256)) {
			subCursor++;
		} else if (KeyHandler.isPressed(16384 + 16)) {
			optionCursor--;
		} else if (KeyHandler.isPressed(32768 + 64)) {
			optionCursor++;
		}
		// Adding the length before the modulus keeps -1 within range, so `optionCursor` -1 becomes
		// 4.
		optionCursor = (byte)((optionCursor + 5) % 5);
		subCursor = (byte)((subCursor + 2) % 2);
		if (KeyHandler.isPressed(655360)) {
			returnToMenu();
		}
	}

	void finishGame() { host.shutdown(); }

	void updateSongSelect() {
		if (KeyHandler.isPressed(655360)) {
			// Cursor 6 means the song list was opened from the main menu; otherwise it returns to
			// the pause menu.
			if (menuCursor == 6) returnToMenu();
			else setState((byte) 9);
		}

		if (KeyHandler.isPressed(4096 + 4)) {
			songCursor--;
		} else if (KeyHandler.isPressed(8192 + 256)) {
			songCursor++;
		}
		songCursor = (songCursor + GameData.songs.length) % GameData.songs.length;
	}

	void updateMusicMenu() {
		// At level 0 the remembered track is cleared, so raising the level makes `playTrack` start
		// music again.
		if (sound.level <= 0) currentTrack = -1;

		if (KeyHandler.isPressed(16384 + 16)) {
			if (sound.level > 0) sound.level--;
			playStateMusic();
		} else if (KeyHandler.isPressed(32768 + 64)) {
			if (sound.level < 4) sound.level++;
			playStateMusic();
		}
		sound.applyLevel();
		if (KeyHandler.isPressed(65536)) {
			if (menuCursor == 7) returnToMenu();
			else setState((byte) 9);
		}
	}

	void resetRoundFields() {
		fighterOne.startLife = 100;
		// In roster modes the opponent gains `GameData.stageHealth`[`stageIndex`] extra starting
		// life.
		if (mode == 1 || mode == 3)
			fighterTwo.startLife = 100 + GameData.stageHealth[stageIndex];
		else
			fighterTwo.startLife = 100;

		frozen = false;
		blocked = false;
		oneWon = false;
		twoWon = false;
		phaseTimer = 0;

		roundPoints = 0;
		// These 10000 values keep the flash and clash timers past their limits until a clash or
		// flash sets them low.
		flashTimer = 10000;

		flashOn = false;
		roundOver = false;
		slideTimer = 10000;
		idle = false;
		freezeFrames = 0;
		maxCombo = 0;
		flagged = false;
		pushCount = 12;

		// Starts the clock at 99 units; `phase` 1 gives a 20-tick ready pause before fighting
		// unless the caller overrides it.
		roundsLeft = 99;
		fighterOne.reset(fighterOne.characterId, true, true);
		fighterTwo.reset(fighterTwo.characterId, false, false);
		phase = 1;
		// Centres the view on x 176, half the 352 passed to `setBounds`.
		view.left = 176 - view.viewWidth / 2;
	}

	void resetFighters() {
		gridX = 0;
		gridY = 0;
		selectingFirst = true;
		markTimer = 0;
		// State 6 is the character select handled by `updateSelect`.
		setState((byte)6);
		selectedMark = false;
		player2Marked = false;
	}

	void updateSelect() {
		if (selectingFirst) {
			// Keeps the second cursor off the grid until the second pick begins.
			gridY = -1;
			if (KeyHandler.isPressed(4096 + 4) || KeyHandler.isPressed(16384 + 16)) {
				gridX--;
				gridX = (gridX + 5) % 5;
				// Skips locked characters in the moving direction, wrapping over five ids.
				while (!isUnlocked(gridX)) {
					gridX--;
					gridX = (gridX + 5) % 5;
				}
				selectedMark = false;
				markTimer = 0;
			}
			if (KeyHandler.isPressed(8192 + 256) || KeyHandler.isPressed(32768 + 64)) {
				gridX++;
				gridX = (gridX + 5) % 5;
				while (!isUnlocked(gridX)) {
					gridX++;
					gridX = (gridX + 5) % 5;
				}
				selectedMark = false;
				markTimer = 0;
			}
			if (KeyHandler.isPressed(327712)) {
				// Practice mode needs a second pick; other modes start at once, with mode 1 first
				// passing through the 80-tick state 12.
				if (pickLocked) {
					selectingFirst = false;
					gridY = 0;
				} else {
					fighterOne.characterId = (byte) gridX;
					if (mode == 1) setState((byte)12); else { setState((byte)8); frame = -1; }
				}
				if (selectedMark) fighterOne.hitOpponent = true;
			}
			// Marking is allowed only on characters whose `visitedMask` bit is set.
			if (KeyHandler.isPressed(1) && (visitedMask >> gridX & 1) != 0) {
				selectedMark = !selectedMark;
			}
		} else {
			if (KeyHandler.isPressed(4096 + 4) || KeyHandler.isPressed(16384 + 16)) {
				gridY--;
				gridY = (gridY + 5) % 5;
				while (!isUnlocked(gridY)) {
					gridY--;
					gridY = (gridY + 5) % 5;
				}
				markTimer = 0;
				player2Marked = false;
			}
			if (KeyHandler.isPressed(8192 + 256) || KeyHandler.isPressed(32768 + 64)) {
				gridY++;
				gridY = (gridY + 5) % 5;
				while (!isUnlocked(gridY)) {
					gridY++;
					gridY = (gridY + 5) % 5;
				}
				markTimer = 0;
				player2Marked = false;
			}
			if (KeyHandler.isPressed(327712)) {
				fighterOne.characterId = (byte) gridX;
				fighterTwo.characterId = (byte) gridY;
				setState((byte)8);
				frame = -1;
				if (player2Marked) fighterTwo.hitOpponent = true;
			}
			// The second fighter cannot be marked when it is the same character as the first.
			if (KeyHandler.isPressed(1) && (visitedMask >> gridY & 1) != 0 && gridY != gridX) {
				player2Marked = !player2Marked;
			}
		}
		// Back steps from the second pick to the first, then from the first to the menu.
		if (KeyHandler.isPressed(655360)) {
			if (!selectingFirst) selectingFirst = true;
			else returnToMenu();
		}
	}

	void resetPositions() {
		setState((byte)5);
		// Both fighters start the fight with rage 240, below the 400 cap.
		fighterOne.rage = 240;
		fighterOne.rageTimer = 0;
		fighterTwo.rage = 240;
		fighterTwo.rageTimer = 0;
	}

	boolean isUnlocked(int slot) { return (unlockMask >> slot & 1) != 0; }

	void handleFighterInput() {
		// Commands are accepted only in standing, walking and the other listed states; otherwise
		// only the state -5 follow-up and clash presses are read.
		if (fighterOne.state == 1 || fighterOne.state == 2 || fighterOne.state == 0 || fighterOne.state == 16 || fighterOne.state == 6) {
			if (KeyHandler.isPressed(16384 + 16)) {
				// Which of states 1 and 2 a direction means depends on facing, the same pairing
				// `runAi` uses with `stepBack` for 1 and `stepForward` for 2.
				if (!fighterOne.facingLeft)selectAction(fighterOne, (byte)1, false, true);
				if (fighterOne.facingLeft)selectAction(fighterOne, (byte)2, false, true);
				// A second tap of the same direction within 5 ticks turns the walk into state -19
				// with a push of 18 units along that direction.
				if (isRepeat(16384 + 16)) {
					fighterOne.setState((byte)-19, false, true);
					if (fighterOne.facingLeft) fighterOne.setPush(5, 5, -18);
					else fighterOne.setPush(5, 5, 18);
				} else startRepeat(16384 + 16);
			}
			if (KeyHandler.isPressed(32768 + 64)) {
				if (!fighterOne.facingLeft)selectAction(fighterOne, (byte)2, false, true);
				if (fighterOne.facingLeft)selectAction(fighterOne, (byte)1, false, true);
				if (isRepeat(32768 + 64)) {
					fighterOne.setState((byte)-19, false, true);
					if (fighterOne.facingLeft) fighterOne.setPush(5, 5, 18);
					else fighterOne.setPush(5, 5, -18);
				} else startRepeat(32768 + 64);
			}
			if (KeyHandler.isPressed(4096 + 4)) {
				setBlock(fighterOne, 0);
			}
			// Mask 8, or the higher-x direction held with the 4096 + 4 mask, blocks with a push of
			// 7 whose sign follows facing; mask 2 and the lower-x direction do the mirror case.
			if (KeyHandler.isPressed(8) || (KeyHandler.isHeld(32768 + 64) && KeyHandler.isPressed(4096 + 4))) {
				if (fighterOne.facingLeft)setBlock(fighterOne,+7);
				else setBlock(fighterOne,-7);
			}
			if (KeyHandler.isPressed(2) || (KeyHandler.isHeld(16384 + 16) && KeyHandler.isPressed(4096 + 4))) {
				if (!fighterOne.facingLeft)setBlock(fighterOne,+7);
				else setBlock(fighterOne,-7);
			}
			// Holding the mask keeps `startDefend` firing, which chains the three moves selected
			// by `comboTimer`.
			if (KeyHandler.isPressed(262144+32) || KeyHandler.isHeld(262144+32)) {
				startDefend(fighterOne);
			}
			if (KeyHandler.isPressed(128)) fighterOne.startAttack((byte)11, 3);
			if (KeyHandler.isPressed(256)) fighterOne.startAttack((byte)12, 4);
			if (KeyHandler.isPressed(512)) fighterOne.startAttack((byte)13, 5);
		} else {
			if (fighterOne.state == -5) {
				if (KeyHandler.isPressed(262144+32)) fighterOne.startAttack((byte)-7, 6);
			} else if (slideActive && KeyHandler.isPressed(263072)) {
				if (slideSteps < GameData.slideLimits[level]) {
					slideSteps++;
				} else {
					fighterOne.setState((byte)0, false, true);
					fighterTwo.setState((byte)22, false, true);
					pushApart(fighterOne, fighterTwo, 8);
					pushApart(fighterTwo, fighterOne, 8);
					slideActive = false;
					roundOver = true;
				}
			}
		}

		// Capped at 5 so the double-tap window stays shut until `startRepeat` zeroes it again.
		if (holdFrames < 5) holdFrames++;
		if (KeyHandler.isHeld(16384 + 16)) {
			handleRelease(16384 + 16);
			// Held directions move 5 units per tick: the 16384 + 16 mask toward lower x and 32768
			// + 64 toward higher x.
			if (fighterOne.state == 1 || fighterOne.state == 2) fighterOne.worldX -= 5;
		}
		if (KeyHandler.isHeld(32768 + 64)) {
			handleRelease(32768 + 64);
			if (fighterOne.state == 1 || fighterOne.state == 2) fighterOne.worldX += 5;
		}

		// Releasing both directions drops a walking fighter back to standing.
		if ((fighterOne.state == 1 || fighterOne.state == 2 || fighterOne.state == 6) && (!KeyHandler.isHeld(16384 + 16) && !KeyHandler.isHeld(32768 + 64))) {
			fighterOne.setState((byte)0, false, true);
		}
	}

	boolean isRepeat(int key) { return holdFrames < 5 && lastKey == key; }

	void startRepeat(int key) { holdFrames = 0; lastKey = key; }

	void handleRelease(int key) {
		// Re-applies the walk state for a held direction each tick, so a fighter that returned to
		// standing resumes walking without a fresh press.
		if (fighterOne.state == 0 || fighterOne.state == 16 || fighterOne.state == 1 || fighterOne.state == 2) {
			if (key == 16384 + 16 && !fighterOne.facingLeft) selectAction(fighterOne, (byte)1, false, true);
			if (key == 16384 + 16 && fighterOne.facingLeft) selectAction(fighterOne, (byte)2, false, true);
			if (key == 32768 + 64 && !fighterOne.facingLeft) selectAction(fighterOne, (byte)2, false, true);
			if (key == 32768 + 64 && fighterOne.facingLeft) selectAction(fighterOne, (byte)1, false, true);
		}
	}

	void setBlock(Actor fighter, int amount) {
		// The push of 20, 4 and `amount` is applied before the state change to -4; `amount` 0
		// means no sideways motion.
		fighter.setPush(20, 4, amount);
		fighter.setState((byte)-4, false, true);
	}

	public void updateMusic() {
		// Music is paused rather than stopped, so resuming continues the same track.
		if (host.isPaused()) sound.pause();
		else {
			sound.update();
			sound.updatePlayer();
		}
	}

	public void updateScene() {
		updateMusic();
		switch (state) {
		case 0:
			// After 100 idle menu ticks this starts mode 5 with random characters, random marks
			// and both fighters under AI control.
			if (menuHold < 100) menuHold++;
			else {
				menuHold = 0;
				mode = 5;
				active = true;
				draw = true;
				inputEnabled = true;
				attackType = 0;
				scoring = true;
				fighterOne.characterId = (byte)GameUtils.randomBelow(5);
				fighterTwo.characterId = (byte)GameUtils.randomBelow(5);
				fighterOne.hitOpponent = GameUtils.randomBelow(2) == 0;
				fighterTwo.hitOpponent = GameUtils.randomBelow(2) == 0;
				setState((byte)8);
				frame = -1;
			}
			break;
		case 1:
			// Startup: 35 ticks in state 1 and 20 in state 2, each ending with a banner, before
			// the scripted captions.
			roundLength = 35;
			if (frame >= roundLength) {
				showBanner(100);
				showCaption(101);
				roundLength = 20;
				setState((byte)2);
			}
			frame++;
			break;
		case 2:
			frame++;
			if (frame >= roundLength) {
				showBanner(101);
				setState((byte)3);
			}
			break;
		case 3:
			// Shows one `introScript` caption per tick, then loads the AI weights; `moveWeight`
			// reads `moveTable` for every AI decision.
			if (frame < introScript.length) {
				showCaption(introScript[frame]);
				frame++;
			} else {
				loadTable("/datas/ai.dat");
				setState((byte)21);
			}
			break;
		case 5:
			updateFight();
			break;
		case 7:
			if (frame > 240) returnToMenu();
			frame++;
			break;
		case 8:
			// Bout intro: captions at ticks 15, 20 and 25, and the fight setup at tick 30.
			if (frame == 15) showCaption(0);
			else if (frame == 20) showCaption(1);
			else if (frame == 25) {
				savedSlot = fighterTwo.characterId;
				showCaption(4);
			} else if (frame >= 30) {
				// `resetPositions` switches to state 5, zeroing `frame`; the `frame++` below then
				// leaves it at 1 for the fight.
				resetRoundFields();
				resetPositions();
				// The first stage of mode 1 at level 0 runs the scripted phase 7 sequence, with
				// `fighterOne` rage pinned because `active` is false.
				if (mode == 1 && level == 0 && stageIndex == 0) {
					phase = 7;
					subState = 0;
					active = false;
				} else {
					// Modes 2 and 4 start with both fighters standing; other modes walk them
					// toward each other in phase 0.
					if (mode == 2 || mode == 4) {
						fighterOne.setState((byte)0, false, true);
						fighterTwo.setState((byte)0, false, true);
					} else {
						fighterOne.approachTarget(fighterTwo);
						fighterTwo.approachTarget(fighterOne);
						phase = 0;
					}
					if (mode == 4) phase = 2;
					if (mode == 2) {
						// Mode 2 carries life plus 20, capped at the starting life: 90 left
						// becomes 110, then 100.
						fighterOne.remainingLife = savedHealth + 20;
						fighterOne.rage = savedSpeed;
						if (fighterOne.remainingLife > fighterOne.startLife) fighterOne.remainingLife = fighterOne.startLife;
					}
				}
			}

			winsOne = 0;
			winsTwo = 0;
			frame++;
			break;
		case 12:
			// Pause of 80 ticks before a mode 1 bout.
			if (frame < 80)
				frame++;
			else {
				setState((byte)8);
				frame = -1;
			}
			break;
		case 13:
			// Ending wait of 140 ticks after the final roster win, then state 26 for the unlock
			// check.
			if (frame < 140)
				frame++;
			else {
				showCaption(46);
				setState((byte)26);
			}
			break;
		case 14:
			if (frame < 120) {
				frame++;
				if (frame == 100)
					fighterOne.setState((byte)32, false, false);
			} else if (fighterOne.state == 28) {
				setState((byte)8);
				frame = -1;
			} else {
				returnToMenu();
			}
			// Keeps `fighterOne` animating during the continue countdown.
			fighterOne.updateAi(fighterTwo);
			break;
		case 22:
			if (frame > 9) setState((byte)0);
			frame++;
			break;
		case 26:
			// Waits 30 ticks, then checks unlocks through `handleCombo`.
			if (frame < 30)
				frame++;
			else {
				showBanner(46);
				handleCombo();
			}
			break;
		}
	}

	void handleCombo() {
		action = -1;
		lastPicked = -1;
		// Records the character that finished the run; `lastPicked` stays -1 when it was already
		// recorded.
		if ((visitedMask >> fighterOne.characterId & 1) == 0) {
			visitedMask |= 1 << fighterOne.characterId;
			lastPicked = fighterOne.characterId;
		}
		// Each story step unlocks one more character bit and needs a higher level: step 0 at any
		// level, step 1 above level 0, step 2 at level 2; state 20 shows the result when something
		// changed.
		switch (storyStep) {
		case 0:
			storyStep++;
			unlockMask |= 2;
			action = 1;
			if (lastPicked != -1) setState((byte)20);
			break;
		case 1:
			if (level > 0) {
				storyStep++;
				unlockMask |= 8;
				action = 3;
				setState((byte)20);
			} else {
				if (lastPicked != -1) setState((byte)20);
				else returnToMenu();
			}
			break;
		case 2:
			if (level == 2) {
				storyStep++;
				unlockMask |= 16;
				action = 4;
				setState((byte)20);
			} else {
				if (lastPicked != -1) setState((byte)20);
				else returnToMenu();
			}
			break;
		case 3:
			if (lastPicked != -1) setState((byte)20);
			else returnToMenu();
			break;
		}

		// Persists masks and step whether or not anything changed.
		saveProgress();
	}

	void regenerate(Actor fighter) {
		// Practice regeneration of 2 life per tick unless guarding, capped at starting life.
		if (fighter.guarding == false) fighter.remainingLife += 2;
		if (fighter.remainingLife >= fighter.startLife) fighter.remainingLife = fighter.startLife;
	}

	void updateFight() {
		// Rage pins are applied before and again after the phase logic so later steps cannot leave
		// a lower value.
		if (!active) fighterOne.rage = 400;
		if (!inputEnabled) fighterTwo.rage = 400;
		if (mode == 4) {
			regenerate(fighterOne);
			regenerate(fighterTwo);
		}
		// The all-AI match lasts 300 ticks of state 5, then returns to the menu.
		if (mode == 5) {
			draw = true;
			if (frame < 300) frame++;
			else
				returnToMenu();
		}
		if (!frozen) {
			if (phase == 7) {
				// Each step waits for one action: 0 and 1 a walk, 2 and 3 a dash with the given
				// speed sign, 4 to 5 a block and follow-up, 6 a chain against a retreating
				// opponent, 7 to 9 the three attack keys, 10 a clash, 11 a clash with an advancing
				// opponent.
				switch (subState) {
				case 0:
					if (fighterOne.state == 0 && pendingTap) {
						pendingTap = false;
						requestSwitch();
					}
					break;
				case 1:
					if (fighterOne.state == 0 && pendingTap) {
						pendingTap = false;
						requestSwitch();
					}
					break;
				case 2:
					if (fighterOne.state == -20 && fighterOne.speed < 0) requestSwitch();
					break;
				case 3:
					if (fighterOne.state == -20 && fighterOne.speed > 0) requestSwitch();
					break;
				case 4:
					if (KeyHandler.isPressed(4096 + 4) || KeyHandler.isPressed(8) || KeyHandler.isPressed(2)) handleFighterInput();
					if (fighterOne.state == -5) {
						subState++;
						blocked = true;
					}
					break;
				case 5:
					if (KeyHandler.isPressed(262144+32)) {
						handleFighterInput();
						blocked = false;
					}
					if (fighterOne.state == 0) requestSwitch();
					break;
				case 6:
					if (KeyHandler.isPressed(262144+32) || KeyHandler.isHeld(262144+32)) handleFighterInput();
					if (fighterTwo.state == 0) selectAction(fighterTwo, (byte)1, false, true);
					if (fighterTwo.state == 1) stepBack(fighterTwo);
					if (fighterTwo.state == -18) requestSwitch();
					break;
				case 7:
					if (KeyHandler.isPressed(128) && fighterTwo.guarding == false) handleFighterInput();
					if (fighterTwo.state == 16) requestSwitch();
					break;
				case 8:
					if (KeyHandler.isPressed(256) && fighterTwo.guarding == false) handleFighterInput();
					if (fighterTwo.state == 16) requestSwitch();
					break;
				case 9:
					if (KeyHandler.isPressed(512) && fighterTwo.guarding == false) handleFighterInput();
					if (fighterTwo.state == 16) requestSwitch();
					break;
				case 10:
					if (KeyHandler.isPressed(263072)) handleFighterInput();
					if (fighterTwo.state == 22) requestSwitch();
					if (fighterOne.state == 22) startClash();
					break;
				case 11:
					handleFighterInput();
					if (fighterTwo.state == 0) selectAction(fighterTwo, (byte)2, false, true);
					if (fighterTwo.state == 2) stepForward(fighterTwo);
					if (fighterTwo.state == 22) requestSwitch();
					break;
				case 30:
					// Step 30 pauses 20 ticks, then restores the interrupted step and advances
					// past it.
					if (frame < 20) frame++;
					else {
						subState = savedPhase;
						advanceSubState();
					}
					break;
				}
				// Direction input is always honoured in the scripted phase so the player can walk
				// during any step.
				if (KeyHandler.isHeld(16384 + 16) || KeyHandler.isHeld(32768 + 64) || fighterOne.state == 1 || fighterOne.state == 2) {
					handleFighterInput();
					if ((subState == 0 && KeyHandler.isHeld(16384 + 16)) || (subState == 1 && KeyHandler.isHeld(32768 + 64))) pendingTap = true;
				}
				// A pending step change waits for `fighterTwo` to settle in state 0, 22 or 16,
				// then refills its life and enters the 20-tick pause.
				if (interruptRequest && (fighterTwo.state == 0 || fighterTwo.state == 22 || fighterTwo.state == 16)) {
					savedPhase = (byte)subState;
					subState = 30;
					frame = 0;
					fighterTwo.remainingLife = fighterTwo.startLife;
					interruptRequest = false;
				}
			}
			if (phase == 2) {
				if (mode == 4) {
					// In practice mode the opponent follows the `attackType` setting; elsewhere it
					// always runs the AI.
					switch (attackType) {
					case 1:
						runAi(fighterTwo, fighterOne);
						break;
					case 2:
						if (fighterTwo.state == 0) selectAction(fighterTwo, (byte)2, false, true);
						if (fighterTwo.state == 2 || attackType == 0 || fighterTwo.state == 1 || fighterTwo.state == 0) stepForward(fighterTwo);
						break;
					case 3:
						if (fighterTwo.state == 0 || fighterTwo.state == 2 || fighterTwo.state == 1) setBlock(fighterTwo, 0);
						break;
					}
				} else
					runAi(fighterTwo, fighterOne);
				if (draw) runAi(fighterOne, fighterTwo);
			}
			// Animation and AI updates run before hit detection so collisions use this tick's
			// boxes.
			if (!blocked) {
				fighterTwo.updateAi(fighterOne);
				fighterOne.updateAi(fighterTwo);
			}
			checkCollisions();
			updateSlide();
			// Death checks are skipped in practice mode, where regeneration keeps fighters going.
			if (phase == 2 && mode != 4) {
				fighterOne.checkDeath(fighterTwo);
				fighterTwo.checkDeath(fighterOne);
			}
			if (phase == 2 || phase == 7) checkGrab();
			faceOpponents();
			updateFighter(fighterOne, fighterTwo);
			updateFighter(fighterTwo, fighterOne);
			updateEffects();
			if (phase != 0) updateCamera();
		}
		// Freeze countdown from `applyHit`: 3 set during a fight tick skips the next three ticks
		// of fight work.
		if (freezeFrames > 0) {
			frozen = true;
			freezeFrames--;
		} else
			frozen = false;
		switch (phase) {
		case 0:
			// Approach lasts 30 ticks and ready 20 before fighting starts and both fighters begin
			// counting.
			if (phaseTimer < 30) phaseTimer++;
			else {
				phaseTimer = 0;
				phase = 1;
				fighterOne.setState((byte)0, false, true);
				fighterTwo.setState((byte)0, false, true);
			}
			break;
		case 1:
			if (phaseTimer < 20) phaseTimer++;
			else {
				phaseTimer = 0;
				phase = 2;
				fighterOne.counting = true;
				fighterTwo.counting = true;
			}
			break;
		case 2:
			advanceTimers();
			// A knockout compares remaining life; equal life sets no winner flag, so the round
			// counts as a double result.
			if (fighterOne.remainingLife <= 0 || fighterTwo.remainingLife <= 0) {
				if (mode != 4) {
					if (fighterOne.remainingLife > fighterTwo.remainingLife) {
						winsOne++;
						oneWon = true;
					} else if (fighterOne.remainingLife < fighterTwo.remainingLife) {
						winsTwo++;
						twoWon = true;
					}
					phaseTimer = 0;
					phase = 3;
					fighterOne.counting = false;
					fighterTwo.counting = false;
				}
			} else if (roundsLeft <= 0) {
				// A time-up compares life as a share of starting life scaled by 1200 with integer
				// division: 50 of 100 and 60 of 120 both give 600, which is a draw.
				if ((fighterOne.remainingLife * 1200) / fighterOne.startLife > (fighterTwo.remainingLife * 1200) / fighterTwo.startLife) {
					winsOne++;
					oneWon = true;
				} else if ((fighterOne.remainingLife * 1200) / fighterOne.startLife < (fighterTwo.remainingLife * 1200) / fighterTwo.startLife) {
					winsTwo++;
					twoWon = true;
				}
				phaseTimer = 0;
				phase = 6;
				fighterOne.counting = false;
				fighterTwo.counting = false;
			}
			break;
		case 3:
			// Waits for the loser to reach state 26, then asks the winner for state 28 and labels
			// the result from the winner's `dmg`; two fallen fighters give result 6.
			if (fighterOne.state == 26) {
				if (fighterTwo.remainingLife > 0) {
					if (fighterTwo.requestState((byte)28)) setResultKind(fighterTwo);
				} else if (fighterTwo.state == 26) {
					resultKind = 6;
					phase = 4;
				}
			} else if (fighterTwo.state == 26 && fighterOne.requestState((byte)28)) setResultKind(fighterOne);
			break;
		case 4:
			savedHealth = fighterOne.remainingLife;
			savedSpeed = fighterOne.rage;

			if (phaseTimer < 15) phaseTimer++;
			else {
				// After 15 ticks, a winner at full life or under 20 life first gets result 4 or 5
				// and another 15-tick display; the second pass has a result of 4 or more and
				// finishes the round. Result 7 is excluded so time-up wins get the same check.
				if (resultKind >= 4 && resultKind != 7) {
					finishRound();
				} else if (oneWon) {
					if (fighterOne.remainingLife == fighterOne.startLife) resultKind = 4;
					else if (fighterOne.remainingLife < 20) resultKind = 5;
					else
						finishRound();
				} else if (twoWon) {
					if (fighterTwo.remainingLife == fighterTwo.startLife) resultKind = 4;
					else if (fighterTwo.remainingLife < 20) resultKind = 5;
					else
						finishRound();
				} else
					finishRound();
				phaseTimer = 0;
			}
			break;
		case 5:
			// Score display of 50 ticks before the round is saved and the next step is chosen.
			if (phaseTimer < 50) phaseTimer++;
			else
				saveAndContinue();
			break;
		case 6:
			// Time-up results wait until both fighters accept their result states, then use the
			// result display of phase 4.
			if (oneWon) {
				if (fighterOne.requestState((byte)28) && fighterTwo.requestState((byte)27)) {
					resultKind = 7;
					phase = 4;
				}
			} else if (twoWon) {
				if (fighterOne.requestState((byte)27) && fighterTwo.requestState((byte)28)) {
					resultKind = 7;
					phase = 4;
				}
			} else if (fighterOne.requestState((byte)27) && fighterTwo.requestState((byte)27)) {
				resultKind = 6;
				phase = 4;
			}
			break;
		}
		if (!active) fighterOne.rage = 400;
		if (flashTimer < 7) {
			flashOn = true;
			flashTimer++;
		} else
			flashOn = false;
	}

	void requestSwitch() { interruptRequest = true; }

	void advanceSubState() {
		// Step 30 is a pause and is not advanced here; step 10 starts a clash, 11 ends it, and 12
		// leaves the sequence for a normal fight.
		if (subState != 30) {
			subState++;
			switch (subState) {
			case 10:
				startClash();
				break;
			case 11:
				slideActive = false;
				if (fighterOne.state == 21) standIdle(fighterOne);
				fighterTwo.setState((byte)2, false, true);
				break;
			case 12:
				resetMatch();
				break;
			}
		}
	}

	void resetMatch() {
		// Also ends any clash and restores `active` so rage is no longer pinned.
		slideActive = false;
		active = true;
		resetRoundFields();
		resetPositions();
		fighterOne.approachTarget(fighterTwo);
		fighterTwo.approachTarget(fighterOne);
		phase = 0;
	}

	void finishRound() {
		if (oneWon) {
			if (mode == 1 || mode == 0) {
				if (level == 0) {
					// Level 0 pays 70 percent and level 2 pays 150 percent: at level 1, life 80
					// and 40 clock units give 4000 + 800.
					damageBonus = fighterOne.remainingLife * 50 * 7 / 10;
					healthBonus = roundsLeft * 20 * 7 / 10;
				} else if (level == 1) {
					damageBonus = fighterOne.remainingLife * 50;
					healthBonus = roundsLeft * 20;
				} else if (level == 2) {
					damageBonus = fighterOne.remainingLife * 50 * 3 / 2;
					healthBonus = roundsLeft * 20 * 3 / 2;
				}
				// The combo bonus is n times n - 1, so a best chain of 5 adds 20; a full-life win
				// adds 2000.
				comboBonus = maxCombo * (maxCombo - 1);
				if (fighterOne.remainingLife == fighterOne.startLife)
					perfectBonus = 2000;
				else
					perfectBonus = 0;
				roundScore = damageBonus + healthBonus + comboBonus + perfectBonus;
				totalScore += roundScore;
				phase = 5;
			} else if (mode == 3) {
				timeBonus += roundPoints;
				phase = 5;
			} else if (mode == 2) {
				rushCount++;
				if (rushCount >= 999) rushCount = 999;
				phase = 5;
			} else
				saveAndContinue();
		} else if (mode == 3) {
			timeBonus += roundPoints;
			phase = 5;
		} else
			saveAndContinue();
	}

	void saveAndContinue() {
		// Stats are saved before deciding, so every finished round is recorded.
		saveRoundStats(fighterOne.characterId);
		if (mode == 2) {
			// Mode 2 moves on after one win, other modes after two wins of either side; otherwise
			// `resetRoundFields` starts the next round in phase 1 without leaving state 5.
			if (winsOne >= 1) nextOpponent();
			else
				fallbackAction();
		} else if (winsOne >= 2) {
			nextOpponent();
		} else if (winsTwo >= 2) {
			fallbackAction();
		} else
			resetRoundFields();
	}

	void nextOpponent() {
		fighterTwo.hitOpponent = false;
		switch (mode) {
		case 0:
			returnToMenu();
			break;
		case 1:
			// After the fifth roster opponent mode 1 goes to the ending state 13.
			if (stageIndex < 4) {
				stageIndex++;
				fighterTwo.characterId = roster[stageIndex];
				setState((byte)8);
				frame = -1;
			} else {
				setState((byte)13);
			}
			break;
		case 2:
			fighterTwo.characterId = (byte)GameUtils.randomBelow(5);
			setState((byte)8);
			frame = -1;
			break;
		case 3:
			if (stageIndex < 4) {
				stageIndex++;
				fighterTwo.characterId = roster[stageIndex];
				setState((byte)8);
				frame = -1;
			} else {
				// The extra save with `timeOut` raised writes the run's total time; the plain save
				// before it already counted the round.
				timeOut = true;
				saveRoundStats(fighterOne.characterId);
				timeOut = false;
				setState((byte)16);
			}
			break;
		}
	}

	void fallbackAction() {
		fighterTwo.hitOpponent = false;
		switch (mode) {
		case 0:
			returnToMenu();
			break;
		case 1:
			// A mode 1 loss places `fighterOne` 120 units right of the view's left edge and opens
			// the continue prompt.
			fighterOne.worldX = view.left + 120;
			fighterOne.setState((byte)27, false, false);
			setState((byte)14);
			break;
		case 2:
			setState((byte)15);
			break;
		case 3:
			setState((byte)17);
			break;
		}
	}

	void setResultKind(Actor fighter) {
		// `dmg` is the winner's hit chain from `countHit`; 30 gives result 2, and anything under 8
		// gives 0.
		if (fighter.dmg >= 50)
			resultKind = 3;
		else if (fighter.dmg >= 25)
			resultKind = 2;
		else if (fighter.dmg >= 8)
			resultKind = 1;
		else
			resultKind = 0;
		phase = 4;
	}

	void advanceTimers() {
		// `roundTick` runs 0 to 10 and resets on the eleventh tick, when one clock unit moves into
		// `roundPoints`.
		if (roundsLeft > 0 && scoring) {
			if (roundTick < 10) roundTick++;
			else {
				roundPoints++;
				roundsLeft--;
				roundTick = 0;
			}
		}
	}

	void updateSlide() {
		if (slideActive) {
			// For 20 ticks the fighters drift apart by 2 units alternately; if the player has not
			// won by then, `fighterOne` takes state 22 and loses the clash.
			if (slideTimer < 20) {
				if (slideTimer % 2 == 0) fighterOne.worldX -= 2;
				else
					fighterTwo.worldX += 2;
				slideTimer++;
			} else {
				fighterOne.setState((byte)22, false, true);
				fighterTwo.setState((byte)0, false, true);
				pushApart(fighterOne, fighterTwo, 8);
				pushApart(fighterTwo, fighterOne, 8);
				slideActive = false;
				roundOver = true;
			}
			if (fighterOne.worldX > fighterTwo.worldX) fighterOne.facingLeft = false; else fighterOne.facingLeft = true;
			if (fighterTwo.worldX > fighterOne.worldX) fighterTwo.facingLeft = false; else fighterTwo.facingLeft = true;
		}
	}

	void startClash() {
		slideActive = true;
		slideTimer = 0;
		slideSteps = 0;
		fighterOne.setState((byte)21, false, false);
		fighterTwo.setState((byte)21, false, false);
		// The clash effect sits at the fighters' midpoint at y 155; `updateEffects` keeps it
		// looping while the clash lasts.
		addEffect(9, (fighterOne.worldX + fighterTwo.worldX) / 2, 155, fighterOne.facingLeft);
	}

	void checkCollisions() {
		// Two overlapping attack boxes start a clash only when both `attackIndex` values are below
		// 3, the three chained moves of `startDefend`.
		if (GameUtils.rectsOverlap(fighterOne.attackLeft, fighterOne.attackTop, fighterOne.attackRight, fighterOne.attackBottom, fighterTwo.attackLeft, fighterTwo.attackTop, fighterTwo.attackRight, fighterTwo.attackBottom) && fighterOne.attackIndex < 3 && fighterTwo.attackIndex < 3) {
			startClash();
		}
		// Hits are resolved both ways before any follow-up, so simultaneous hits both land.
		resolveHit(fighterOne, fighterTwo);
		resolveHit(fighterTwo, fighterOne);
		applyHitResult(fighterOne, fighterTwo);
		applyHitResult(fighterTwo, fighterOne);
	}

	void resolveHit(Actor first, Actor second) {
		// Melee branch: a live attack box over the body of a hittable target past `hitFrame` 5;
		// `hasHit` keeps one attack from landing twice.
		if (first.canStrike && second.canBeHit && second.hitFrame >= 6 && GameUtils.rectsOverlap(first.attackLeft, first.attackTop, first.attackRight, first.attackBottom, second.bodyLeft, second.bodyTop, second.bodyRight, second.bodyBottom)) {
			if (!first.hasHit) {
				// While combos are allowed the attacker's chain counter advances to 2 and marks
				// `stunned`; the third landing resets it and closes the chain.
				if (first.canCombo) {
					if (first.comboTimer < 2) {
						first.comboTimer++;
						first.stunned = true;
					} else {
						first.comboTimer = 0;
						first.canCombo = false;
					}
				}
				// A target in state 6 takes the push-meter path instead of a normal hit, except
				// for hit type 9.
				if (second.state == 6 && first.hitType != 9) {
					applyHit(first, second, true, 0, 0, 0, 0);
				} else {
					first.hasHit = true;
					if (second.worldX < first.worldX) second.facingLeft = true; else second.facingLeft = false;
					second.guarding = true;
					second.pendingState = first.hitType;
					switch (second.pendingState) {
					case 0:
						applyStrike(first, second);
						// A shaking or already pushed target staggers and is pushed back, while
						// otherwise it only flinches.
						if (second.shaking || second.pushOffset > 0) {
							second.setState((byte)-17, false, true);
							second.setPush(10, 3, -4);
							pushApart(second, first, 8);
						} else {
							second.setState((byte)14, false, true);
							pushApart(second, first, 8);
						}
						break;
					case 2:
						applyStrike(first, second);
						second.setState((byte)-17, false, true);
						second.pushOffset += 6;
						second.setPush(10, 3, -4);
						pushApart(second, first, 8);
						break;
					case 3:
						second.setState((byte)14, false, true);
						// Hit type 3 clears `hasHit` so the attack can keep landing;
						// `applyHitResult` applies its damage while the target stays guarding.
						first.hasHit = false;
						break;
					case 4:
						countHit(first);
						applyCounterHit(first, second);
						first.hitboxIndex = -1;
						first.moveId = 5;
						first.moveSide = second.moveSide;
						first.inMove = true;
						first.frameIndex = 0;
						// Hit types 4 and 5 start a follow-up move on the attacker at the target,
						// 20 units above or 8 below its position.
						first.posX = second.worldX;
						first.posY = second.worldY - 20;
						second.setState((byte)14, false, false);
						break;
					case 5:
						countHit(first);
						applyCounterHit(first, second);
						first.hitboxIndex = -1;
						first.moveId = 10;
						first.moveSide = second.moveSide;
						first.inMove = true;
						first.frameIndex = 0;
						first.posX = second.worldX;
						first.posY = second.worldY + 8;
						second.setState((byte)14, false, false);
						break;
					case 8:
						first.canMove = false;
						first.setState((byte)31, true, false);
						second.setState((byte)-17, false, true);
						// Hit type 8 becomes type 3 on the target so the pushback continues
						// through `applyHitResult`.
						first.hitType = 3;
						second.pendingState = first.hitType;
						second.setPush(20, 4, -8);
						first.hasHit = false;
						break;
					case 9:
						if (!second.shaking) {
							first.grounded = true;
							second.grounded = false;
							first.canMove = false;
							first.setState((byte)31, false, false);
							second.setState((byte)29, false, false);
							// Places the target 13 units from the attacker, to the right when the
							// attacker faces left, unless the target is shaking.
							second.worldX = first.facingLeft ? first.worldX + 13 : first.worldX - 13;
							second.setPush(8, 4, -4);
						}
						break;
					}
				}
			}
		} else if (GameUtils.rectsOverlap(first.hitLeft, first.hitTop, first.hitRight, first.hitBottom, second.bodyLeft, second.bodyTop, second.bodyRight, second.bodyBottom) && first.active && second.canBeHit) {
			int left = first.hitLeft > second.bodyLeft ? first.hitLeft : second.bodyLeft;
			int right = first.hitRight < second.bodyRight ? first.hitRight : second.bodyRight;
			int top = first.hitTop > second.bodyTop ? first.hitTop : second.bodyTop;
			int bottom = first.hitBottom < second.bodyBottom ? first.hitBottom : second.bodyBottom;
			if (second.state == 6) {
				applyHit(first, second, false, left, right, top, bottom);
			} else {
				second.guarding = true;
				second.inAir = true;
				switch (first.projectileType) {
				// Type 0 hits once and deactivates.
				case 0:
					first.active = false;
					applyDamageArea(first, second, GameUtils.randomBetween(left, right), GameUtils.randomBetween(top, bottom));
					if (second.shaking) {
						second.setState((byte)-17, false, true);
						second.setPush(10, 3, -4);
						pushApart(second, first, 8);
					} else {
						second.setState((byte)14, false, true);
						pushApart(second, first, 8);
					}
					break;
				case 1:
					// Type 1 hits every tick while overlapping and pushes the target 2 units; on
					// the move's last frame it deals `projectileSpeed` again and knocks the target
					// back.
					second.worldX = second.facingLeft ? second.worldX - 2 : second.worldX + 2;
					applyDamageArea(first, second, GameUtils.randomBetween(left, right), GameUtils.randomBetween(top, bottom));
					if (first.frameIndex == GameData.moveFrames[first.moveId].length - 1) {
						second.setState((byte)-17, false, true);
						second.setPush(10, 3, -4);
						second.pushOffset += 6;
						second.remainingLife -= first.projectileSpeed;
						first.active = false;
					} else {
						second.setState((byte)14, false, true);
					}
					break;
				case 2:
					first.active = false;
					second.setState((byte)-17, false, true);
					second.pushOffset += 6;
					second.setPush(10, 3, -4);
					applyDamageArea(first, second, GameUtils.randomBetween(left, right), GameUtils.randomBetween(top, bottom));
					break;
				// Type 3 pins the target at y 195, then becomes a type 1 move started at the
				// target's x.
				case 3:
					first.active = true;
					second.setState((byte)14, false, true);
					second.pushOffset = 0;
					second.worldY = 195;
					applyDamageArea(first, second, GameUtils.randomBetween(left, right), GameUtils.randomBetween(top, bottom));
					first.startMove(7, second.worldX, first.posY, first.facingLeft);
					first.projectileType = 1;
					break;
				}
			}
		} else if (second.pendingState == 3) {
			second.guarding = true;
			second.setState((byte)-17, false, true);
			second.pendingState = -1;
			second.setPush(10, 3, -4);
			second.pushOffset += 6;
		}
	}

	void applyHit(Actor first, Actor second, boolean direct, int left, int right, int top, int bottom) {
		// Meter example: starting at 12, twelve hits on a fighter without `onLeftSide` bring it to
		// 24 and knock that fighter down with health -1 and three freeze ticks.
		if (second.onLeftSide) {
			pushCount--;
			if (pushCount == 0) {
				second.setState((byte)22, false, true);
				second.health = -1;
				freezeFrames = 3;
			}
		} else {
			pushCount++;
			if (pushCount == 24) {
				second.setState((byte)22, false, true);
				second.health = -1;
				freezeFrames = 3;
			}
		}
		second.visible = true;
		pushApart(second, first, 5);
		// The third chained move on a target that is still standing pushes 13 more and puts the
		// attacker in state 22.
		if (first.attackIndex == 2 && second.health != -1) {
			first.setState((byte)22, false, true);
			pushApart(second, first, 13);
			addDamageEffect(first, second, 10);
		} else if (direct)
			addDamageEffect(first, second, 8);
		else
			addEffect(8, GameUtils.randomBetween(left, right), GameUtils.randomBetween(top, bottom), first.facingLeft);
		// Hit type 3 keeps hitting, so it does not set `hasHit`.
		if (first.hitType != 3) first.hasHit = true;
		int stepGain = 0;
		switch (first.attackIndex) {
		case 0:
			stepGain = 3;
			break;
		case 1:
			stepGain = 3;
			break;
		case 2:
			stepGain = 4;
			break;
		case 3:
		case 4:
		case 5:
			// Special attacks give the target rage of damage / 3 + 1, so damage 9 gives 4.
			stepGain = first.damage / 3 + 1;
			break;
		case 6:
			stepGain = 3;
			break;
		}
		// At level 2 a target without `onLeftSide` gains double rage.
		if (level == 2 && !second.onLeftSide) second.rage += stepGain * 2;
		else
			second.rage += stepGain;
	}

	void applyHitResult(Actor first, Actor second) {
		// Ongoing hit effects apply only while the target is still marked guarding from
		// `resolveHit`.
		if (second.guarding) {
			second.attackActive = false;
			switch (second.pendingState) {
			case 3:
				applyStrike(first, second);
				pushApart(second, first, first.attackX);
				second.pushOffset += first.attackY;
				break;
			case 4:
				// Hit type 4 holds the target until the attacker's frame 10, raising `flagged` at
				// frame 7, then deals damage and knocks back; type 5 does the same at frame 5.
				if (first.frameIndex < 10) {
					second.setState((byte)14, false, false);
					if (first.frameIndex == 7) flagged = true;
				} else {
					if (second.worldX > first.worldX) second.facingLeft = false; else second.facingLeft = true;
					second.applyDamage(first);
					addEffect(0, second.worldX, second.worldY - 30, first.facingLeft);
					second.pendingState = -1;
					second.setState((byte)-17, false, false);
					second.setPush(10, 3, -4);
				}
				break;
			case 5:
				if (first.frameIndex < 5) {
					second.setState((byte)14, false, false);
					idle = true;
				} else {
					if (second.worldX > first.worldX) second.facingLeft = false; else second.facingLeft = true;
					second.applyDamage(first);
					addEffect(0, second.worldX, second.worldY - 30, first.facingLeft);
					second.pendingState = -1;
					second.setState((byte)-17, false, false);
					second.setPush(10, 3, -4);
				}
				break;
			case 9:
				if (first.stance == 8) {
					second.applyDamage(first);
					second.inAir = true;
				}
				break;
			}
		}
	}

	void applyDamageArea(Actor first, Actor second, int x, int y) {
		// Projectile damage is `projectileSpeed`; effects below type 8 also get effect 0 at the
		// same point.
		second.remainingLife -= first.projectileSpeed;
		countHit(first);
		addEffect(first.hitEffect, x, y, first.facingLeft);
		if (first.hitEffect < 8) addEffect(0, x, y, first.facingLeft);
		applyBonuses(first, second);
	}

	void applyStrike(Actor first, Actor second) {
		countHit(first);
		second.applyDamage(first);
		applyCounterHit(first, second);
		applyBonuses(first, second);
	}

	void applyBonuses(Actor first, Actor second) {
		int attackerGain = 0;
		int defenderGain = 0;
		// Rage rewards per attack: attacker and target gain 8 and 12, 10 and 15, or 13 and 19 for
		// the three chained moves, and the target gains 1.5 times the damage for specials.
		switch (first.attackIndex) {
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
			defenderGain = first.damage * 3 / 2;
			break;
		case 6:
			attackerGain = 8;
			defenderGain = 12;
			break;
		}
		// At level 2 each side without `onLeftSide` gains double: for the second chained move by a
		// left-side attacker, 10 for the attacker and 30 for the target.
		if (level == 2) {
			if (!first.onLeftSide)
				first.rage += attackerGain * 2;
			else
				first.rage += attackerGain;
			if (!second.onLeftSide)
				second.rage += defenderGain * 2;
			else
				second.rage += defenderGain;
		} else {
			first.rage += attackerGain;
			second.rage += defenderGain;
		}
	}

	void countHit(Actor first) {
		// `frameStep` counts consecutive hits; `updateFighter` zeroes it once the opponent returns
		// to a neutral state, ending the chain.
		first.frameStep++;
		if (first.onLeftSide && first.frameStep > maxCombo) {
			maxCombo = first.frameStep;
		}
		first.dmg = first.frameStep;
		first.maxHealth = 0;
	}

	void faceOpponents() {
		// Facing is updated only in standing and walking states, so attacks and knockbacks keep
		// their direction.
		if (fighterOne.state == 0 || fighterOne.state == 16 || fighterOne.state == 1 || fighterOne.state == 2) {
			if (fighterOne.worldX > fighterTwo.worldX)
				fighterOne.facingLeft = false;
			else
				fighterOne.facingLeft = true;
		}
		if (fighterTwo.state == 0 || fighterTwo.state == 16 || fighterTwo.state == 1 || fighterTwo.state == 2) {
			if (fighterTwo.worldX > fighterOne.worldX)
				fighterTwo.facingLeft = false;
			else
				fighterTwo.facingLeft = true;
		}
	}

	void pushApart(Actor first, Actor second, int amount) {
		// Moves `first` away from `second`, but when `first` is within 15 units of a world edge
		// `second` moves instead; a target in a move is always the one pushed.
		if (second.inMove) {
			if (first.worldX > second.worldX)
				first.worldX += amount;
			else
				first.worldX -= amount;
		} else if (first.worldX > second.worldX) {
			if (first.worldX >= view.worldWidth - 15)
				second.worldX -= amount;
			else
				first.worldX += amount;
		} else {
			if (first.worldX <= 15)
				second.worldX += amount;
			else
				first.worldX -= amount;
		}
	}

	void checkGrab() {
		// Body separation runs only when both fighters can move, and records both positions
		// afterwards.
		if (!fighterOne.canMove || !fighterTwo.canMove)
			return;
		if (GameUtils.rectsOverlap(fighterTwo.bodyLeft, fighterTwo.bodyTop, fighterTwo.bodyRight, fighterTwo.bodyBottom, fighterOne.bodyLeft, fighterOne.bodyTop,
				fighterOne.bodyRight, fighterOne.bodyBottom)) {
			separateFighters();
		}
		fighterOne.lastWorldX = fighterOne.worldX;
		fighterTwo.lastWorldX = fighterTwo.worldX;
	}

	void separateFighters() {
		if (fighterOne.worldX <= fighterTwo.worldX) {
			// Splits the overlap evenly: right edge 110 against left edge 100 pushes each fighter
			// 5 units.
			pushApart(fighterTwo, fighterOne, (fighterOne.bodyRight - fighterTwo.bodyLeft) / 2);
			pushApart(fighterOne, fighterTwo, (fighterOne.bodyRight - fighterTwo.bodyLeft) / 2);
		} else {
			pushApart(fighterOne, fighterTwo, (fighterTwo.bodyRight - fighterOne.bodyLeft) / 2);
			pushApart(fighterTwo, fighterOne, (fighterTwo.bodyRight - fighterOne.bodyLeft) / 2);
		}
	}

	void updateCamera() {
		// Centres the view on the fighters' midpoint.
		view.left = ((fighterOne.worldX + fighterTwo.worldX) / 2) - view.viewWidth / 2;
		view.moveTo(0, 0);
	}

	void updateFighter(Actor first, Actor second) {
		if (phase != 0) {
			// The screen-edge clamp applies only when the fighters are at least `viewWidth` - 30
			// apart; the world clamp of 15 units always applies.
			if (first.worldX <= view.left + 15 && Math.abs(second.worldX - first.worldX) >= view.viewWidth - 30)
				first.worldX = view.left + 15;
			else if (first.worldX >= view.left + view.viewWidth - 15 && Math.abs(second.worldX - first.worldX) >= view.viewWidth - 30)
				first.worldX = view.left + view.viewWidth - 15;
			if (first.worldX < view.worldLeft + 15)
				first.worldX = view.worldLeft + 15;
			if (first.worldX > view.worldLeft + view.worldWidth - 15)
				first.worldX = view.worldLeft + view.worldWidth - 15;
		}
		first.updateTimers();
		first.advanceFrame();
		if (first.knockedOut) {
			addSpark(first.worldX, first.worldY + 4);
			first.knockedOut = false;
		}
		if (first.remainingLife <= 0)
			first.remainingLife = 0;
		// `health` recovers one per tick up to 10; `applyHit` sets it to -1 on a meter knockdown.
		if (first.health < 10)
			first.health++;
		if (first.state == 0 || first.state == 16 || first.state == 26 || first.state == 27) {
			idle = false;
			second.frameStep = 0;
		}
		if (first.rage >= 400)
			first.rage = 400;
		if (first.frameStep >= 999)
			first.frameStep = 999;
		// During a clash both fighters are held 20 units either side of their midpoint.
		if (slideActive) {
			int mid = (fighterOne.worldX + fighterTwo.worldX) / 2;
			if (fighterOne.worldX < mid)
				fighterOne.worldX = mid - 20;
			else
				fighterOne.worldX = mid + 20;
			if (fighterTwo.worldX < mid)
				fighterTwo.worldX = mid - 20;
			else
				fighterTwo.worldX = mid + 20;
		}
	}

	void runAi(Actor first, Actor second) {
		int roll = GameUtils.randomInRange();
		switch (first.state) {
		// In state -5 the follow-up fires on a roll below 5, 10 or 15 for far, middle and near
		// cached distances.
		case -5:
			if (distance > 100) {
				if (roll < 5) first.startAttack((byte)-7, 6);
				break;
			}
			if (distance > 50) {
				if (roll < 10) first.startAttack((byte)-7, 6);
				break;
			}
			if (roll < 15) first.startAttack((byte)-7, 6);
			break;
		case 0:
		case 16:
			// Standing fighters wait 4 ticks before deciding, and walking fighters keep walking 3
			// ticks.
			if (first.aiDelay < 4) {
				first.aiDelay++;
				break;
			}
			tryAttack(first, second);
			break;
		case 1:
			if (first.aiDelay < 3) {
				stepBack(first);
				first.aiDelay++;
				break;
			}
			tryAttack(first, second);
			break;
		case 2:
			if (first.aiDelay < 3) {
				stepForward(first);
				first.aiDelay++;
				break;
			}
			tryAttack(first, second);
			break;
		}
	}

	void tryAttack(Actor first, Actor second) {
		distance = Math.abs(first.worldX - second.worldX);
		int roll = GameUtils.randomInRange();
		// After the first or second chained move, the AI continues the chain on a roll below 70 if
		// the target is guarding.
		if (first.lastAiState != 9 && first.lastAiState != 8)
			chooseMove(first, second);
		else if (second.guarding) {
			if (roll < 70) {
				startDefend(first);
				first.lastAiState = first.state;
			} else
				chooseMove(first, second);
		} else
			chooseMove(first, second);
	}

	void chooseMove(Actor first, Actor second) {
		// Range bands: above 100 is 0, 51 to 100 is 1, 50 or less is 2.
		if (distance > 100)
			chooseMoveRange(first, second, 0);
		else if (distance > 50)
			chooseMoveRange(first, second, 1);
		else
			chooseMoveRange(first, second, 2);
	}

	// picks the weight row from what the opponent is currently doing
	void chooseMoveRange(Actor first, Actor second, int range) {
		// Situation 1 when the opponent is in state 1, 8, 9 or 10, or in state -4, -5, -19 or -20
		// with zero speed or speed against its facing; situation 2 for states 2 and 6 or speed
		// along facing; 3 for state 11; 4 for states 12 and 13; else 0.
		if (second.state != 1 && second.state != 8 && second.state != 9 && second.state != 10 && (second.state != -4 && second.state != -5 && second.state != -19
				&& second.state != -20 || (!second.facingLeft || second.speed < 0) && (second.facingLeft || second.speed > 0))) {
			if (second.state != 2 && second.state != 6 && (second.state != -4 && second.state != -5 && second.state != -19 && second.state != -20
					|| (!second.facingLeft || second.speed >= 0) && (second.facingLeft || second.speed <= 0))) {
				if (second.state == 11) {
					pickMove(first, range, 3);
				} else if (second.state != 12 && second.state != 13) {
					pickMove(first, range, 0);
				} else {
					pickMove(first, range, 4);
				}
			} else {
				pickMove(first, range, 2);
			}
		} else {
			pickMove(first, range, 1);
		}
	}

	void pickMove(Actor fighter, int range, int situation) {
		int roll = GameUtils.randomInRange();
		// Rolls are compared with running totals: with weights 10, 10, 0 and so on, a roll of 15
		// fails the first test and passes the second, so the fighter steps forward.
		if (roll < moveWeight(range, situation, 0)) {
			selectAction(fighter, (byte)1, false, true);
			stepBack(fighter);
			fighter.aiDelay = 0;
		} else if (roll < moveWeight(range, situation, 1)) {
			stepForward(fighter);
			selectAction(fighter, (byte)2, false, true);
			fighter.aiDelay = 0;
		} else if (roll < moveWeight(range, situation, 2)) {
			fighter.setState((byte)-19, false, true);
			fighter.setPush(5, 5, 18);
		} else if (roll < moveWeight(range, situation, 3)) {
			fighter.setState((byte)-19, false, true);
			fighter.setPush(5, 5, -18);
		} else if (roll < moveWeight(range, situation, 4)) {
			setBlock(fighter, 7);
		} else if (roll < moveWeight(range, situation, 5)) {
			setBlock(fighter, 0);
		} else if (roll < moveWeight(range, situation, 6)) {
			setBlock(fighter, -7);
		} else if (roll < moveWeight(range, situation, 7)) {
			startDefend(fighter);
		} else if (roll < moveWeight(range, situation, 8)) {
			fighter.startAttack((byte)11, 3);
		} else if (roll < moveWeight(range, situation, 9)) {
			fighter.startAttack((byte)12, 4);
		} else if (roll < moveWeight(range, situation, 10)) {
			fighter.startAttack((byte)13, 5);
		} else {
			standIdle(fighter);
			fighter.aiDelay = 0;
		}
		// Records the chosen state so `tryAttack` can tell whether a chain is in progress.
		fighter.lastAiState = fighter.state;
	}

	// cumulative weight of the first index + 1 moves for the current level
	int moveWeight(int range, int situation, int index) {
		// Recomputed from the start for each comparison, so index 2 sums three entries.
		int sum = 0;
		for (int i = 0; i < index + 1; i++) {
			sum += moveTable[level][range][situation][i];
		}
		return sum;
	}

	void selectAction(Actor fighter, byte newState, boolean attackActive, boolean interruptible) {
		// Calls `setState` only when the state changes.
		if (fighter.state != newState) {
			fighter.setState(newState, attackActive, interruptible);
			fighter.attackActive = attackActive;
		}
	}

	void standIdle(Actor fighter) {
		selectAction(fighter, (byte)0, false, true);
	}

	void stepBack(Actor fighter) {
		if (!fighter.facingLeft)
			fighter.worldX -= 5;
		else
			fighter.worldX += 5;
	}

	void stepForward(Actor fighter) {
		if (!fighter.facingLeft)
			fighter.worldX += 5;
		else
			fighter.worldX -= 5;
	}

	void startDefend(Actor fighter) {
		// `comboTimer` 0, 1 or 2 chooses the first, second or third chained move; any other value
		// starts no move but still resets the timers.
		switch (fighter.comboTimer) {
		case 0:
			fighter.startAttack((byte)8, 0);
			break;
		case 1:
			fighter.startAttack((byte)9, 1);
			break;
		case 2:
			fighter.startAttack((byte)10, 2);
			break;
		}
		fighter.defendTimer = 0;
		fighter.canCombo = true;
		fighter.stunned = false;
	}

	void updateEffects() {
		for (int i = 0; i < effects.length; i++) {
			// Frames advance to the last frame of the effect type; then the slot frees, except the
			// clash effect while a clash lasts, which loops at the current midpoint.
			if (effects[i][2] == 1) {
				if (effects[i][3] < GameData.effectFrames[effects[i][5]].length - 1) {
					effects[i][3]++;
				} else {
					if (effects[i][5] == 9 && slideActive) {
						effects[i][2] = 1;
					} else {
						effects[i][2] = 0;
					}
					effects[i][0] = (fighterOne.worldX + fighterTwo.worldX) / 2;
					effects[i][3] = 0;
				}
				// The clash effect is removed as soon as the clash ends, even mid-animation.
				if (effects[i][5] == 9 && !slideActive) {
					effects[i][2] = 0;
				}
			}
		}
	}

	void applyCounterHit(Actor first, Actor second) {
		byte effect = first.strikeEffect;
		addDamageEffect(first, second, effect);
		// Effects below type 8 also get effect 0 at a second random point.
		if (effect < 8) {
			addDamageEffect(first, second, 0);
		}
	}

	void addDamageEffect(Actor first, Actor second, int type) {
		// Effects land at a random point inside the overlap of the attack box and the target's
		// body.
		int left = first.attackLeft > second.bodyLeft ? first.attackLeft : second.bodyLeft;
		int right = first.attackRight < second.bodyRight ? first.attackRight : second.bodyRight;
		int top = first.attackTop > second.bodyTop ? first.attackTop : second.bodyTop;
		int bottom = first.attackBottom < second.bodyBottom ? first.attackBottom : second.bodyBottom;
		addEffect(type, GameUtils.randomBetween(left, right), GameUtils.randomBetween(top, bottom), first.facingLeft);
	}

	// effect row: x, y, in use, frame, mirrored, type
	void addEffect(int type, int x, int y, boolean facingLeft) {
		// Uses the first free slot; when all ten are busy the effect is dropped. Frame -1 makes
		// the first update show frame 0.
		int slot = 0;
		while (slot < effects.length) {
			if (effects[slot][2] != 0) {
				slot++;
				continue;
			}
			effects[slot][0] = x;
			effects[slot][1] = y;
			effects[slot][2] = 1;
			effects[slot][3] = -1;
			effects[slot][4] = facingLeft ? 0 : 1;
			effects[slot][5] = type;
			break;
		}
	}

	void addSpark(int x, int y) {
		// Adds two copies of effect 11, one mirrored.
		addEffect(11, x, y, false);
		addEffect(11, x, y, true);
	}

	void loadTable(String path) {
		// The table input sized level by range by situation by move, and 3*3*5*12 = 540, which
		// matches the buffer. The bytes are read in that same nested order. The array input created
		// before the try, so any entry not read stays zero after an exception.
		moveTable = new byte[3][3][5][12];
		try {
			byte[] buffer = new byte[540];
			// The whole 540-byte table is read before parsing; a short or missing resource throws
			// before any entry is written.
			InputStream input = new Object().getClass().getResourceAsStream(path);
			new DataInputStream(input).readFully(buffer);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
			DataInputStream data = new DataInputStream(byteStream);
			for (int i = 0; i < 3; ++i) {
				for (int j = 0; j < 3; ++j) {
					for (int k = 0; k < 5; ++k) {
						for (int l = 0; l < 12; ++l) {
							moveTable[i][j][k][l] = data.readByte();
						}
					}
				}
			}
			data.close();
			byteStream.close();
			input.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void ensureSaveRecord() {
		// The store is opened sized for six byte records plus five blocks of ten ints; when
		// `openRecordStore` returns 1, defaults are written: level 1, unlock mask 5, zero visited
		// mask and story step, options 1, and zeroed ints.
		int count = GameUtils.openRecordStore("BS001", saveBase + slotStride * 5);
		if (count == 1) {
			GameUtils.writeRecordByte((byte)1, 1);
			GameUtils.writeRecordByte((byte)5, 2);
			GameUtils.writeRecordByte((byte)0, 3);
			GameUtils.writeRecordByte((byte)0, 4);
			GameUtils.writeRecordByte((byte)1, 5);
			GameUtils.writeRecordByte((byte)1, 6);
			for (int slot = saveBase; slot < saveBase + 5 * slotStride + 1; ++slot) {
				GameUtils.writeRecordInt(0, slot);
			}
		}
	}

	void closeSave() { GameUtils.closeRecordStore(); }

	void saveProgress() {
		// Writes the six byte records in the layout `loadProgress` reads.
		ensureSaveRecord();
		GameUtils.writeRecordByte(level, 1);
		GameUtils.writeRecordByte(unlockMask, 2);
		GameUtils.writeRecordByte(visitedMask, 3);
		GameUtils.writeRecordByte(storyStep, 4);
		GameUtils.writeRecordByte(savedOption, 5);
		GameUtils.writeRecordByte(savedBonus, 6);
		closeSave();
	}

	void loadProgress() {
		ensureSaveRecord();
		level = GameUtils.readRecordByte(1);
		// `startLevel` follows the stored level so mode 0 and practice start at it.
		startLevel = level;
		unlockMask = GameUtils.readRecordByte(2);
		visitedMask = GameUtils.readRecordByte(3);
		storyStep = GameUtils.readRecordByte(4);
		savedOption = GameUtils.readRecordByte(5);
		savedBonus = GameUtils.readRecordByte(6);
		closeSave();
	}

	void saveRoundStats(byte characterId) {
		ensureSaveRecord();
		// Each character has a block of 10 ints. Offset +0 counts bouts (mode 2 losses are not
		// counted), +1 counts wins and +2 adds round points. +3, +4 and +6 hold the best scores
		// for levels 0, 1 and 2, each compared with its own slot. +5 holds the best time, +7 the
		// best rush count and +9 the best combo. The save with timeOut raised adds no count.
		int slot = saveBase + slotStride * characterId;
		if (!timeOut && (!twoWon || mode != 2))
			GameUtils.writeRecordInt(GameUtils.readRecordInt(slot) + 1, slot);
		if (oneWon && !timeOut)
			GameUtils.writeRecordInt(GameUtils.readRecordInt(slot + 1) + 1, slot + 1);
		if (scoring && !timeOut) {
			GameUtils.writeRecordInt(GameUtils.readRecordInt(slot + 2) + roundPoints, slot + 2);
		}
		// Best score is checked against the slot for the current level, offset 3 + `level` for
		// levels 0 and 1 and 6 for level 2, and written only when higher.
		if ((mode == 1 || mode == 0) && totalScore > GameUtils.readRecordInt(slot + (level == 2 ? 6 : 3 + level))) {
			if (level == 0)
				GameUtils.writeRecordInt(totalScore, slot + 3);
			else if (level == 1)
				GameUtils.writeRecordInt(totalScore, slot + 4);
			else if (level == 2)
				GameUtils.writeRecordInt(totalScore, slot + 6);
		}
		// A lower mode 3 total replaces the saved time, and a saved 0 counts as no time yet.
		if (mode == 3 && timeOut && (timeBonus < GameUtils.readRecordInt(slot + 5) || GameUtils.readRecordInt(slot + 5) == 0)) {
			GameUtils.writeRecordInt(timeBonus, slot + 5);
		}
		if (mode == 2 && rushCount > GameUtils.readRecordInt(slot + 7))
			GameUtils.writeRecordInt(rushCount, slot + 7);
		if (mode != 4 && maxCombo > GameUtils.readRecordInt(slot + 9))
			GameUtils.writeRecordInt(maxCombo, slot + 9);
		closeSave();
	}

	void loadSavedTable() {
		ensureSaveRecord();
		for (int i = 0; i < 5; ++i) {
			for (int j = 0; j < slotStride; ++j) {
				// `savedFrames`[c][j] receives offset j of character c's block.
				savedFrames[i][j] = GameUtils.readRecordInt(saveBase + i * slotStride + j);
			}
		}
		closeSave();
	}

	void clearSlot(int slot) {
		ensureSaveRecord();
		// Zeroes one character's block: slot 4 clears records 47 to 56.
		int start = saveBase + slot * slotStride;
		for (int i = start; i < saveBase + slot * slotStride + slotStride; ++i) {
			GameUtils.writeRecordInt(0, i);
		}
		closeSave();
	}

	/**
	 * Both pass the id straight to the host.
	 */
	public void showBanner(int id) { host.loadCharacterFrames(id); }

	public void showCaption(int id) { host.releaseAssets(id); }

}
