package src;

/**
 * Constant tables of the game: texts, screen layouts, stages, effects and the fight data of the
 * five fighters. GameScreen2, GameScreen and Fighter implement it. Names must stay clear of
 * engine.Flags constants and engine.Sprite fields, since those classes see both.
 *
 * Fighter animation indices (the same for all five fighters, defined by /datas/N.frm):
 * 0 stand, 1 walk, 2 guard, 3 air, 4 wind-up (no attack box), 5 punch, 6 kick, 7 special,
 * 8 air attack, 9 hurt, 10 down, 11 win, 12 EMPTY (no box, nothing drawn), 13+ copies of 0.
 * Shared paths use indices below 50, the smallest animation count.
 */
public interface FightData {

  /*
  ============================
  T E X T
  ============================
  */

  // Main menu, in the order of GameScreen.handleMenuNav: quick fight, arcade, endless, time attack,
  // training, chest (31), records (19), help (11), sound (4), about (23), exit. Exactly 11.
  String[] MENU_ITEMS = {
    "БЫСТРЫЙ БОЙ", "АРКАДА", "ВЫЖИВАНИЕ", "НА ВРЕМЯ", "ТРЕНИРОВКА",
    "СУНДУК", "РЕКОРДЫ", "ПОМОЩЬ", "ЗВУК", "ОБ ИГРЕ", "ВЫХОД"
  };

  // Help pages (GameScreen pages through them with 2/8, wrapping). drawDialogText puts 12 cells
  // in a row and '|' starts a new row, so every line here is at most 12 characters and a page at
  // most 12 lines.
  String[] HELP_TEXT = {
    "ДВИЖЕНИЕ|4/6 - шаг|влево/вправо|Дважды 4/6 -|рывок|2 - прыжок|1/3 - прыжок|"
      + "влево/вправо|Шаг назад во|время атаки|врага - блок",
    "АТАКА|5 - удар.|Держите 5 -|серия из 3|ударов,|третий валит|с ног.|5 в прыжке -|"
      + "удар с|воздуха.",
    "СУПЕРУДАРЫ|7 - снаряд|8 - бросок|9 - мощный|удар.|Каждый стоит|1 уровень|"
      + "силы. Сила|копится от|ударов и|блоков.",
    "СХВАТКА|Если удары|столкнулись,|быстро жмите|5: кто|быстрее, тот|оглушит|соперника.",
    "ЗАЩИТА|Блок держит|не вечно:|много блоков|ломают|защиту.|Блок 3-го|удара серии|"
      + "оглушает|атакующего.",
    "ПРАВИЛА|Раунд идёт|99 секунд.|Нужно 2|победы.|Время вышло-|побеждает|тот, у кого|"
      + "больше|здоровья.",
    "КЛАВИШИ|Лев. софт -|пауза.|Прав. софт -|магазин.|0 - меню|тренировки.|При выборе|"
      + "бойца 0 -|другой цвет."
  };

  // One-line tips, scrolled along the bottom of the versus screen; one is picked at random.
  String[] TIPS = {
    "Держите 5 - серия из трёх ударов!",
    "Шаг назад во время атаки врага - блок.",
    "Дважды 4 или 6 - рывок.",
    "7, 8 и 9 - суперудары, каждый за уровень силы.",
    "Третий удар серии валит с ног.",
    "В схватке жмите 5 как можно быстрее!"
  };

  // Intro captions, two lines per block: blocks 0, 2, 4 are left-aligned at x 0, blocks 1, 3
  // right-aligned at x 240.
  String[][] INTRO_LINES = {
    {"Сквозь века и страны", "пять легенд"},
    {"сошлись в одном", "турнире."},
    {"Воительница и варвар,", "гладиатор и дева,"},
    {"мститель в маске -", "все жаждут победы."},
    {"Останется лишь один.", "Бой начинается!"}
  };

  // Fighter names by fighter id 0..4, as the unlock texts give them.
  String[] FIGHTER_NAMES = {"Му Лань", "Конон", "Спартак", "Жанна д'Арк", "Зорро"};

  // Bios on the select screen. drawWrappedText cuts every 12 characters, so each row below is
  // padded to 12 to keep words whole.
  String[] FIGHTER_BIOS = {
    "Му Лань.    " + "Дочь старого" + "воина из    " + "Китая.      " + "Надела      "
      + "доспехи отца" + "и ушла на   " + "войну вместо" + "него. Быстра" + "и ловка.",
    "Конон.      " + "Варвар с    " + "холодного   " + "севера: вор," + "наёмник и   "
      + "король.     " + "Верит только" + "своему мечу.",
    "Спартак.    " + "Гладиатор из" + "Фракии.     " + "Поднял рабов" + "Рима на     "
      + "великое     " + "восстание.  " + "Силён и     " + "упорен.",
    "Жанна д'Арк." + "Дева из     " + "Орлеана.    " + "Повела армию" + "Франции в   "
      + "бой и не    " + "знала       " + "страха.",
    "Зорро.      " + "Мститель в  " + "чёрной      " + "маске.      " + "Защищает    "
      + "слабых и    " + "оставляет   " + "свой знак - " + "букву Z."
  };

  // By difficulty 0..2; also the labels of the best scores on the records page.
  String[] DIFFICULTY_NAMES = {"Легко", "Норма", "Сложно"};

  /*
  ============================
  S C R E E N  L A Y O U T S
  ============================
  */

  // Main menu bars: [keyframe 0..3][slot 0..2] = {surface image, dx, dy, item offset}. Slot 0 is
  // the previous item, 1 the next, 2 the current one on the highlighted bar 14. Keyframe 0 is the
  // resting place; keyframe k sits 15k px lower, so a scroll slides the list by one 45 px slot.
  int[][][] MENU_SLOTS = {
    {{13, 51, 55, 1}, {13, 51, 145, 3}, {14, 51, 100, 2}},
    {{13, 51, 70, 1}, {13, 51, 160, 3}, {14, 51, 115, 2}},
    {{13, 51, 85, 1}, {13, 51, 175, 3}, {14, 51, 130, 2}},
    {{13, 51, 100, 1}, {13, 51, 190, 3}, {14, 51, 145, 2}}
  };

  // Character select: head frame {x, y} of fighters 0..4 (44 px frames, 56 px cursors at x-6).
  int[][] SELECT_POSITIONS = {{6, 120}, {52, 120}, {98, 120}, {144, 120}, {190, 120}};

  // Extra pieces, rows of {image, transform, x, y}: FRAME_LAYOUT (surface image k+5, y-100) on
  // menu screens, TITLE_LAYOUT and INTRO_LAYOUT (menu images) over the title and intro
  // backgrounds, LOADING_LAYOUT (chain images) on the loading screen. None are needed.
  int[][] FRAME_LAYOUT = {};
  int[][] TITLE_LAYOUT = {};
  int[][] INTRO_LAYOUT = {};
  int[][] LOADING_LAYOUT = {};

  // Ending picture per fighter: rows of {gamepass image, transform, x-32, y-50}, centred in the
  // gamepass/06 frame at (32, 95).
  int[][][] ENDING_LAYOUT = {
    {{0, 0, 28, 68}},
    {{1, 0, 28, 68}},
    {{2, 0, 28, 68}},
    {{3, 0, 28, 68}},
    {{4, 0, 28, 68}}
  };

  // Round result words {left, right} into word/00..11 by result type: 0..3 combo grade,
  // 4 flawless, 5 won with little health, 6 draw, 7 time-up win.
  int[][] RESULT_WORDS = {{4, 5}, {4, 7}, {4, 8}, {4, 9}, {4, 10}, {4, 11}, {5, 11}, {10, 11}};

  /*
  ============================
  S T A G E S
  ============================
  */

  // One stage per opponent id 0..4. Each has one layer: kind 1 (a grid) of map image 0, 2 rows
  // by 2 columns from tile {x, y, transform} = {0, 0, 0}, moving with the camera (speed 12/12).
  int[] SKY_COLORS = {0x80B0E0, 0x303050, 0xE0B070, 0x603040, 0x90C8E8};
  int[][][] MAP_LAYERS = {
    {{1, 0, 2, 2}},
    {{1, 0, 2, 2}},
    {{1, 0, 2, 2}},
    {{1, 0, 2, 2}},
    {{1, 0, 2, 2}}
  };
  int[][][][] MAP_TILES = {
    {{{0, 0, 0}}},
    {{{0, 0, 0}}},
    {{{0, 0, 0}}},
    {{{0, 0, 0}}},
    {{{0, 0, 0}}}
  };
  int[][] LAYER_SPEEDS = {{12}, {12}, {12}, {12}, {12}};

  /*
  ============================
  F I G H T E R  S H E E T S
  ============================
  */

  // Exact byte lengths of /image/0f.thumb and of its alternate palette /image/0f.dat.
  int[] SPRITE_SIZES = {1000, 1000, 1000, 1000, 1000};
  int[] PALETTE_SIZES = {56, 56, 56, 56, 56};

  /*
  ============================
  E F F E C T S
  ============================
  */

  // Frames of each effect type, one tick each, as indices into EFFECT_FRAMES. Types 0 hit spark,
  // 1..7 hit effects named by moveData, 8 blocked hit, 9 clash (loops while it lasts), 10 guard
  // crush, 11 landing dust.
  byte[][] EFFECT_TYPES = {
    {0, 1, 2},
    {3, 4, 5},
    {6, 7, 8},
    {3, 4, 5},
    {6, 7, 8},
    {3, 4, 5},
    {6, 7, 8},
    {3, 4, 5},
    {9, 10, 11},
    {12, 13, 14},
    {15, 16, 15, 16},
    {17, 18}
  };

  // Parts of each effect frame: {effect image, transform, dx, dy} from the effect position.
  int[][][] EFFECT_FRAMES = {
    {{0, 0, 0, 0}}, {{1, 0, 0, 0}}, {{2, 0, 0, 0}}, {{3, 0, 0, 0}}, {{4, 0, 0, 0}},
    {{5, 0, 0, 0}}, {{6, 0, 0, 0}}, {{7, 0, 0, 0}}, {{8, 0, 0, 0}}, {{9, 0, 0, 0}},
    {{10, 0, 0, 0}}, {{11, 0, 0, 0}}, {{12, 0, 0, 0}}, {{13, 0, 0, 0}}, {{14, 0, 0, 0}},
    {{15, 0, 0, 0}}, {{16, 0, 0, 0}}, {{17, 0, 0, 0}}, {{18, 0, 0, 0}}
  };

  /*
  ============================
  F I G H T
  ============================
  */

  // Frames per fighter state: [fighter][|state|] = rows of {animation} or {animation, dx forward,
  // height change}; setState reads row 0, so every state 0..33 has one. A positive state plays its
  // rows and then moves to its Fighter.stateTable entry. A negative state is driven by its push
  // (apex, landing) and holds its single row. Hit-stun (14) lasts 5 ticks, past the next chain
  // hit, so a chain is a real combo. The clash lock has no attack box; the KO, lose and win poses
  // (26, 27, 28) loop so a round can end. State 3 walks or drops each fighter from
  // Fighter.startEntrance's start to x 136/216 on the ground.
  byte[][][][] fighterFrames = {
    // 0 Му Лань
    {
      {{0}}, // 0 idle
      {{1}}, // 1 walk toward
      {{1}}, // 2 walk away
      {{3, 5, -20}, {3, 0, -20}, {3, 0, -20}, {3, 0, -20}, {3, 0, -20}, {3, 0, -20},
       {3, 0, -20}, {3, 0, -20}, {3, 0, -20}, {3, 0, -20}}, // 3 round-intro entrance
      {{3}}, // 4 -4 jump rise
      {{3}}, // 5 -5 jump fall
      {{2}}, // 6 block
      {{8}}, // 7 -7 air attack
      {{4}, {5}, {5}, {4}}, // 8 chain hit 1
      {{4}, {5}, {5}, {4}}, // 9 chain hit 2
      {{4}, {6}, {6}, {4}, {4}}, // 10 chain hit 3
      {{4}, {4}, {4}, {4}, {4}}, // 11 special 7: projectile
      {{4}, {7}, {7}, {7}, {4}}, // 12 special 8: throw
      {{4}, {7}, {7}, {7}, {4}}, // 13 special 9: strike
      {{9}, {9}, {9}, {9}, {9}}, // 14 hit-stun
      {{10}, {10}, {10}, {10}, {10}, {10}}, // 15 lying
      {{9}, {9}}, // 16 get-up
      {{9}}, // 17 -17 knocked up
      {{9}}, // 18 -18 falling
      {{1}}, // 19 -19 dash
      {{1}}, // 20 -20 dash end
      {{4}}, // 21 clash lock
      {{9}, {9}, {9}, {9}, {9}, {9}}, // 22 stagger
      {{9}}, // 23 -23 KO launch
      {{9}}, // 24 -24 KO fall
      {{10}, {10}}, // 25 KO impact
      {{10}}, // 26 KO lying
      {{9}}, // 27 lose pose
      {{11}}, // 28 win pose
      {{9}, {9}, {9}}, // 29 grabbed
      {{9}}, // 30 unused
      {{4}, {4}, {4}, {4}, {4}, {4}, {4}, {4}, {4}, {4}}, // 31 grab/launch attacker
      {{11}}, // 32 end pose
      {{11}} // 33 end pose held
    },
    // 1 Конон
    {
      {{0}}, // 0 idle
      {{1}}, // 1 walk toward
      {{1}}, // 2 walk away
      {{1, 5, 0}, {1, 5, 0}, {1, 5, 0}, {1, 5, 0}, {1, 5, 0}, {1, 5, 0}, {1, 5, 0}, {1, 5, 0},
       {1, 5, 0}, {1, 5, 0}, {1, 5, 0}, {1, 5, 0}, {1, 5, 0}, {1, 5, 0}, {1, 5, 0}, {1, 5, 0},
       {1, 5, 0}, {1, 5, 0}, {1, 5, 0}}, // 3 round-intro entrance
      {{3}}, // 4 -4 jump rise
      {{3}}, // 5 -5 jump fall
      {{2}}, // 6 block
      {{8}}, // 7 -7 air attack
      {{4}, {5}, {5}, {4}}, // 8 chain hit 1
      {{4}, {5}, {5}, {4}}, // 9 chain hit 2
      {{4}, {6}, {6}, {4}, {4}}, // 10 chain hit 3
      {{4}, {4}, {4}, {4}, {4}}, // 11 special 7: projectile
      {{4}, {7}, {7}, {7}, {4}}, // 12 special 8: throw
      {{4}, {7}, {7}, {7}, {4}}, // 13 special 9: strike
      {{9}, {9}, {9}, {9}, {9}}, // 14 hit-stun
      {{10}, {10}, {10}, {10}, {10}, {10}}, // 15 lying
      {{9}, {9}}, // 16 get-up
      {{9}}, // 17 -17 knocked up
      {{9}}, // 18 -18 falling
      {{1}}, // 19 -19 dash
      {{1}}, // 20 -20 dash end
      {{4}}, // 21 clash lock
      {{9}, {9}, {9}, {9}, {9}, {9}}, // 22 stagger
      {{9}}, // 23 -23 KO launch
      {{9}}, // 24 -24 KO fall
      {{10}, {10}}, // 25 KO impact
      {{10}}, // 26 KO lying
      {{9}}, // 27 lose pose
      {{11}}, // 28 win pose
      {{9}, {9}, {9}}, // 29 grabbed
      {{9}}, // 30 unused
      {{4}, {4}, {4}, {4}, {4}, {4}, {4}, {4}, {4}, {4}}, // 31 grab/launch attacker
      {{11}}, // 32 end pose
      {{11}} // 33 end pose held
    },
    // 2 Спартак
    {
      {{0}}, // 0 idle
      {{1}}, // 1 walk toward
      {{1}}, // 2 walk away
      {{1, 5, 0}, {1, 5, 0}, {1, 5, 0}, {1, 5, 0}, {1, 5, 0}, {1, 4, 0}}, // 3 round-intro entrance
      {{3}}, // 4 -4 jump rise
      {{3}}, // 5 -5 jump fall
      {{2}}, // 6 block
      {{8}}, // 7 -7 air attack
      {{4}, {5}, {5}, {4}}, // 8 chain hit 1
      {{4}, {5}, {5}, {4}}, // 9 chain hit 2
      {{4}, {6}, {6}, {4}, {4}}, // 10 chain hit 3
      {{4}, {4}, {4}, {4}, {4}}, // 11 special 7: projectile
      {{4}, {7}, {7}, {7}, {4}}, // 12 special 8: throw
      {{4}, {7}, {7}, {7}, {4}}, // 13 special 9: strike
      {{9}, {9}, {9}, {9}, {9}}, // 14 hit-stun
      {{10}, {10}, {10}, {10}, {10}, {10}}, // 15 lying
      {{9}, {9}}, // 16 get-up
      {{9}}, // 17 -17 knocked up
      {{9}}, // 18 -18 falling
      {{1}}, // 19 -19 dash
      {{1}}, // 20 -20 dash end
      {{4}}, // 21 clash lock
      {{9}, {9}, {9}, {9}, {9}, {9}}, // 22 stagger
      {{9}}, // 23 -23 KO launch
      {{9}}, // 24 -24 KO fall
      {{10}, {10}}, // 25 KO impact
      {{10}}, // 26 KO lying
      {{9}}, // 27 lose pose
      {{11}}, // 28 win pose
      {{9}, {9}, {9}}, // 29 grabbed
      {{9}}, // 30 unused
      {{4}, {4}, {4}, {4}, {4}, {4}, {4}, {4}, {4}, {4}}, // 31 grab/launch attacker
      {{11}}, // 32 end pose
      {{11}} // 33 end pose held
    },
    // 3 Жанна д'Арк
    {
      {{0}}, // 0 idle
      {{1}}, // 1 walk toward
      {{1}}, // 2 walk away
      {{1, -5, 0}, {1, -5, 0}, {1, -5, 0}, {1, -5, 0}, {1, -5, 0}, {1, -5, 0}, {1, -5, 0},
       {1, -5, 0}, {1, -5, 0}, {1, -5, 0}, {1, -5, 0}, {1, -5, 0}, {1, -5, 0}, {1, -5, 0},
       {1, -5, 0}, {1, -5, 0}, {1, -5, 0}, {1, -5, 0}, {1, -5, 0}, {1, -5, 0}, {1, -5, 0},
       {1, -5, 0}, {1, -5, 0}, {1, -5, 0}, {1, -5, 0}, {1, -5, 0}}, // 3 round-intro entrance
      {{3}}, // 4 -4 jump rise
      {{3}}, // 5 -5 jump fall
      {{2}}, // 6 block
      {{8}}, // 7 -7 air attack
      {{4}, {5}, {5}, {4}}, // 8 chain hit 1
      {{4}, {5}, {5}, {4}}, // 9 chain hit 2
      {{4}, {6}, {6}, {4}, {4}}, // 10 chain hit 3
      {{4}, {4}, {4}, {4}, {4}}, // 11 special 7: projectile
      {{4}, {7}, {7}, {7}, {4}}, // 12 special 8: throw
      {{4}, {7}, {7}, {7}, {4}}, // 13 special 9: strike
      {{9}, {9}, {9}, {9}, {9}}, // 14 hit-stun
      {{10}, {10}, {10}, {10}, {10}, {10}}, // 15 lying
      {{9}, {9}}, // 16 get-up
      {{9}}, // 17 -17 knocked up
      {{9}}, // 18 -18 falling
      {{1}}, // 19 -19 dash
      {{1}}, // 20 -20 dash end
      {{4}}, // 21 clash lock
      {{9}, {9}, {9}, {9}, {9}, {9}}, // 22 stagger
      {{9}}, // 23 -23 KO launch
      {{9}}, // 24 -24 KO fall
      {{10}, {10}}, // 25 KO impact
      {{10}}, // 26 KO lying
      {{9}}, // 27 lose pose
      {{11}}, // 28 win pose
      {{9}, {9}, {9}}, // 29 grabbed
      {{9}}, // 30 unused
      {{4}, {4}, {4}, {4}, {4}, {4}, {4}, {4}, {4}, {4}}, // 31 grab/launch attacker
      {{11}}, // 32 end pose
      {{11}} // 33 end pose held
    },
    // 4 Зорро
    {
      {{0}}, // 0 idle
      {{1}}, // 1 walk toward
      {{1}}, // 2 walk away
      {{3, 5, -20}, {3, 0, -20}, {3, 0, -20}, {3, 0, -20}, {3, 0, -20}, {3, 0, -20},
       {3, 0, -20}, {3, 0, -20}, {3, 0, -20}, {3, 0, -20}}, // 3 round-intro entrance
      {{3}}, // 4 -4 jump rise
      {{3}}, // 5 -5 jump fall
      {{2}}, // 6 block
      {{8}}, // 7 -7 air attack
      {{4}, {5}, {5}, {4}}, // 8 chain hit 1
      {{4}, {5}, {5}, {4}}, // 9 chain hit 2
      {{4}, {6}, {6}, {4}, {4}}, // 10 chain hit 3
      {{4}, {4}, {4}, {4}, {4}}, // 11 special 7: projectile
      {{4}, {7}, {7}, {7}, {4}}, // 12 special 8: throw
      {{4}, {7}, {7}, {7}, {4}}, // 13 special 9: strike
      {{9}, {9}, {9}, {9}, {9}}, // 14 hit-stun
      {{10}, {10}, {10}, {10}, {10}, {10}}, // 15 lying
      {{9}, {9}}, // 16 get-up
      {{9}}, // 17 -17 knocked up
      {{9}}, // 18 -18 falling
      {{1}}, // 19 -19 dash
      {{1}}, // 20 -20 dash end
      {{4}}, // 21 clash lock
      {{9}, {9}, {9}, {9}, {9}, {9}}, // 22 stagger
      {{9}}, // 23 -23 KO launch
      {{9}}, // 24 -24 KO fall
      {{10}, {10}}, // 25 KO impact
      {{10}}, // 26 KO lying
      {{9}}, // 27 lose pose
      {{11}}, // 28 win pose
      {{9}, {9}, {9}}, // 29 grabbed
      {{9}}, // 30 unused
      {{4}, {4}, {4}, {4}, {4}, {4}, {4}, {4}, {4}, {4}}, // 31 grab/launch attacker
      {{11}}, // 32 end pose
      {{11}} // 33 end pose held
    }
  };

  // Moves per fighter: [fighter][move] = {damage, attack type, hit effect, push, lift, spawn}.
  // Moves 0..2 are the chain (states 8..10), the third knocks down (type 2). Moves 3..5 are the
  // specials (keys 7, 8, 9; 80 power): 3 fires throwSpawns[0], 4 throws (type 4, thrower's path
  // 5), 5 knocks down. 6 is the air attack. For the projectile launchProjectile re-reads fields
  // 0..2 as projectile type (2 = knockdown), effect and damage.
  byte[][][] moveData = {
    {{5, 0, 1, 0, 0, -1}, {6, 0, 2, 0, 0, -1}, {8, 2, 3, 0, 0, -1}, {2, 2, 7, 0, 0, 0},
     {15, 4, 4, 0, 0, -1}, {20, 2, 5, 0, 0, -1}, {6, 0, 6, 0, 0, -1}},
    {{5, 0, 1, 0, 0, -1}, {6, 0, 2, 0, 0, -1}, {8, 2, 3, 0, 0, -1}, {2, 2, 7, 0, 0, 0},
     {15, 4, 4, 0, 0, -1}, {20, 2, 5, 0, 0, -1}, {6, 0, 6, 0, 0, -1}},
    {{5, 0, 1, 0, 0, -1}, {6, 0, 2, 0, 0, -1}, {8, 2, 3, 0, 0, -1}, {2, 2, 7, 0, 0, 0},
     {15, 4, 4, 0, 0, -1}, {20, 2, 5, 0, 0, -1}, {6, 0, 6, 0, 0, -1}},
    {{5, 0, 1, 0, 0, -1}, {6, 0, 2, 0, 0, -1}, {8, 2, 3, 0, 0, -1}, {2, 2, 7, 0, 0, 0},
     {15, 4, 4, 0, 0, -1}, {20, 2, 5, 0, 0, -1}, {6, 0, 6, 0, 0, -1}},
    {{5, 0, 1, 0, 0, -1}, {6, 0, 2, 0, 0, -1}, {8, 2, 3, 0, 0, -1}, {2, 2, 7, 0, 0, 0},
     {15, 4, 4, 0, 0, -1}, {20, 2, 5, 0, 0, -1}, {6, 0, 6, 0, 0, -1}}
  };

  // Projectile spawns: {path, forward x, up y} from the thrower's feet.
  int[][] throwSpawns = {{6, 30, 0}};

  // Paths, one row per tick: {animation of the owner's sheet, dx forward, dy down}. The
  // animation's hurt row is the shot box and its parts are drawn. 0..4: what a knocked-out fighter
  // of that id sends flying (nothing). 5: throw (attack type 4, done at step 10). 6: projectile,
  // the air-attack pose dashing forward 15 px a tick. 7: projectile type 3 follow-up. 10: throw
  // (attack type 5, done at step 5). 8, 9 spare.
  int[][][] throwPaths = {
    {{12, 0, 0}},
    {{12, 0, 0}},
    {{12, 0, 0}},
    {{12, 0, 0}},
    {{12, 0, 0}},
    {{12, 0, 0}, {12, 0, 0}, {12, 0, 0}, {12, 0, 0}, {12, 0, 0}, {12, 0, 0},
     {12, 0, 0}, {12, 0, 0}, {12, 0, 0}, {12, 0, 0}, {12, 0, 0}, {12, 0, 0}},
    {{8, 15, 0}, {8, 15, 0}, {8, 15, 0}, {8, 15, 0}, {8, 15, 0}, {8, 15, 0},
     {8, 15, 0}, {8, 15, 0}, {8, 15, 0}, {8, 15, 0}, {8, 15, 0}, {8, 15, 0}},
    {{12, 0, 0}, {12, 0, 0}, {12, 0, 0}, {12, 0, 0}, {12, 0, 0}, {12, 0, 0}},
    {{12, 0, 0}},
    {{12, 0, 0}},
    {{12, 0, 0}, {12, 0, 0}, {12, 0, 0}, {12, 0, 0}, {12, 0, 0}, {12, 0, 0}, {12, 0, 0},
     {12, 0, 0}}
  };

  // Rush-screen charge position per fighter and special (move - 3): {forward x, up y}.
  int[][][] superEffectOffsets = {
    {{30, 45}, {30, 45}, {30, 45}},
    {{30, 45}, {30, 45}, {30, 45}},
    {{30, 45}, {30, 45}, {30, 45}},
    {{30, 45}, {30, 45}, {30, 45}},
    {{30, 45}, {30, 45}, {30, 45}}
  };

  // Extra health of the opponent by stage 0..4 in arcade and time attack (maxHealth 100 + bonus).
  int[] BOSS_HEALTH_BONUS = {0, 10, 20, 30, 50};

  // Presses the player needs beyond this count, by difficulty 0..2, to win a clash in 20 ticks.
  int[] CLASH_PRESSES = {4, 6, 8};
}
