/*
 * Holds one fighter's match state and advances it one tick at a time. reset loads the character's
 * frame data, move table and transitions and places the fighter. updateAi then runs each tick: it
 * reacts to the opponent, steps the state with advanceMove, and updates counters and groundY. It
 * then moves the object tracked by posX, posY and moveId and rebuilds its hit rectangle. States of
 * zero or above step through moveTable rows, states -2 to -99 also run a push arc, and both chain
 * onward through transitions when their steps run out.
 */
package src;

import game.util.Camera;
import game.util.Fighter;
import game.util.GameUtils;

public class Actor extends Fighter
        implements GameData {

    int attackX, attackY;
    MatchScene engine;
    boolean hitOpponent;
    public int hitWidth;
    public int hitHeight;
    int speed;
    boolean hitting;
    boolean grounded;
    boolean hitPause;
    boolean fallen;
    boolean visible;
    int health = 100;
    boolean knockedOut = false;
    int maxHealth = 1000;
    int hitFrame;
    int comboCount;
    /**
     * Columns 0 to 2 of the attackData row chosen by startAttack; applyDamage takes damage off the
     * opponent's remainingLife.
     */
    byte damage;
    byte hitType;
    byte hitStun;
    byte pendingState;
    int idleCounter;
    int comboTimer;
    int frameStep = 1;
    int jumpSpeed;
    boolean canCombo;
    boolean stunned;
    boolean onLeftSide;
    boolean blocking = false;
    boolean attackActive;
    boolean guarding;
    boolean inAir;
    boolean canMove = true;
    boolean pendingMove;
    boolean shaking;
    byte characterId;
    int state;
    int minY;
    int remainingLife;
    int startLife;
    boolean counting;
    /**
     * Rises by 2 every 11 ticks while counting is set; a special move costs 80.
     */
    int rage;
    int rageTimer;
    int attackIndex;
    /**
     * Indexed by the absolute state. Each row is one step: a sprite ID, optionally followed by an
     * x step and a height change.
     */
    byte[][][] moveTable;
    /**
     * Indexed like moveTable; each row holds the next state and the two flags that setState
     * receives when a state runs out of steps.
     */
    byte[][] transitions;
    int projectileSpeed;
    int projectileType;
    int projectileY;
    boolean active;
    boolean inMove = false;
    boolean returning = false;
    boolean mirrored;
    int frameIndex;
    int moveId;
    int hitboxIndex;
    int cooldown;
    int posX;
    int posY;
    int velocityY;
    int accelY;
    int accelX;
    int hitLeft;
    int hitTop;
    int hitRight;
    int hitBottom;
    /**
     * Height above the ground line at y 195; updateAi sets groundY to 195 minus this value.
     */
    int pushOffset;
    /**
     * Indexed by characterId; used as the column count for readIntGrid and the slice count for
     * readIntGrid3D.
     */
    int[] mouResIds = {95, 86, 76, 92, 108};
    int[] flResIds = {65, 66, 50, 50, 53};
    public int pushSpeed;
    public int pushDecay;
    public int pushDistance;

    Actor(MatchScene engine) {
        this.engine = engine;
    }

    void loadMouImage() {
        setMotionData(GameUtils.readIntGrid(
                mouResIds[characterId],
                5,
                "/datas/" + characterId + ".mou"));

        GameUtils.collectGarbage();
    }

    void loadFlImages() {
        setFrameData(GameUtils.readIntGrid3D(
                flResIds[characterId],
                4,
                "/datas/" + characterId + ".fl",
                "/datas/" + characterId + ".frm"));

        GameUtils.collectGarbage();
    }

    void loadMoveTable() {
        moveTable = GameData.moveTables[characterId];
    }

    /**
     * Row 17 is {-18, 0, 1}, so state -17 ends by entering -18 with keepFacing false and
     * allowOverride true.
     */
    void initTransitions() {
        transitions = new byte[][]{
                {0, 0, 1}, {1, 0, 1}, {2, 0, 1}, {0, 0, 0},
                {-5, 0, 1}, {0, 0, 1}, {6, 0, 1}, {0, 0, 1},
                {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1},
                {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {16, 0, 0},
                {0, 0, 1}, {-18, 0, 1}, {15, 0, 0}, {-20, 0, 1},
                {0, 0, 1}, {21, 0, 0}, {0, 0, 1}, {-24, 0, 0},
                {25, 0, 0}, {26, 0, 0}, {26, 0, 0}, {27, 0, 0},
                {28, 0, 0}, {-17, 0, 1}, {-17, 0, 1}, {0, 0, 1},
                {33, 0, 0}, {33, 0, 0}
        };
    }

    /**
     * keepFacing sets both cancelable and attackActive. The first sprite comes from moveTable at
     * the absolute state, so loadMoveTable must already have run.
     */
    public void setState(
            byte newState,
            boolean keepFacing,
            boolean allowOverride) {

        cancelable = keepFacing;
        attackActive = cancelable;
        interruptible = allowOverride;
        state = newState;
        moveStep = 0;

        if (state == 0) {
            pendingState = -1;
            blocking = false;
            canMove = true;
            returning = false;
            guarding = false;

            if (!stunned) {
                comboTimer = 0;
            }
        }

        spriteId = moveTable[Math.abs(state)][moveStep][0];
    }

    /**
     * Switches only from states 0, 1, 2 or 6, and reports whether the fighter ends in newState.
     * From state 5, requestState(3) returns false; if already in 3, it returns true.
     */
    boolean requestState(byte newState) {
        if (state == 0 ||
                state == 2 ||
                state == 1 ||
                state == 6) {

            setState(newState, false, false);
        }

        return state == newState;
    }

    void reset(
            byte character,
            boolean hpRange,
            boolean isLeft) {

        hitboxIndex = -1;
        frameStep = 0;
        attackIndex = 10;
        health = 100;
        remainingLife = startLife;
        frameIndex = 100000;
        knockedOut = false;

        characterId = character;
        onLeftSide = isLeft;
        facingRight = hpRange;

        // setState reads moveTable and advanceMove reads transitions, so both are loaded before
        // the state is set.
        loadFlImages();
        loadMoveTable();
        initTransitions();

        pushOffset = 0;

        if (isLeft) {
            setPosition(136, 195);
        } else {
            setPosition(216, 195);
        }

        minY = -1000000;
        setState((byte) 0, false, true);
        advanceMove();
    }

    /**
     * x is 176 moved away from the middle by the character's offset: characterId 3 on the left
     * gets 176 - (-90) = 266. Characters 0 and 4 also start 200 above the ground through
     * pushOffset.
     */
    void approachTarget(Actor target) {
        short[] offsets = {45, 135, 69, -90, 45};
        short[] yOffsets = {200, 0, 0, 0, 200};

        if (onLeftSide) {
            setPosition(176 - offsets[characterId],
                    yOffsets[characterId]);
        } else {
            setPosition(176 + offsets[characterId],
                    yOffsets[characterId]);
        }

        pushOffset = yOffsets[characterId];

        setState((byte) 3, false, false);
        updateAi(target);
    }

    /**
     * Row 1 of a hitboxTable entry is the hit rectangle used by updateHitbox; rows from 2 on are
     * drawn here.
     */
    public void drawHitboxes(Camera camera) {
        if (!inMove || hitboxIndex <= -1) {
            return;
        }

        for (int i = 2; i < hitboxTable[hitboxIndex].length; i++) {
            drawHitbox(
                    camera,
                    hitboxTable[hitboxIndex][i][0],
                    hitboxTable[hitboxIndex][i][1],
                    posX,
                    hitboxTable[hitboxIndex][i][2],
                    posY + hitboxTable[hitboxIndex][i][3],
                    mirrored
            );
        }
    }

    public void updateAttack() {
        if (!inMove) {
            return;
        }

        // Each tick applies one hitboxFrames row {hitbox index, x step, y step}, adding the x step
        // when mirrored and subtracting it otherwise. Past the last row the object stops and the
        // engine's idle and flagged are cleared.
        if (!returning) {
            if (frameIndex < GameData.hitboxFrames[moveId].length) {

                if (mirrored) {
                    posX += GameData.hitboxFrames[moveId][frameIndex][1];
                } else {
                    posX -= GameData.hitboxFrames[moveId][frameIndex][1];
                }

                hitboxIndex = GameData.hitboxFrames[moveId][frameIndex][0];
                posY += GameData.hitboxFrames[moveId][frameIndex][2];
                frameIndex++;

            } else {
                engine.idle = false;
                engine.flagged = false;
                inMove = false;
                active = false;
            }

        } else if (posY - velocityY < 195) {

            // This is the returning arc. After startJump from groundY 195, y runs 159, 144, 132,
            // 123, 117, 114, 114, 117 and back down to 177. The next step would reach 198, so the
            // object is pinned at 201 with the last row's hitbox while inMove stays set.
            posY -= velocityY;
            velocityY -= accelY;
            posX += accelX;

            if (frameIndex < GameData.hitboxFrames[moveId].length - 1) {
                frameIndex++;
            } else {
                frameIndex = 0;
            }

            hitboxIndex = GameData.hitboxFrames[moveId][frameIndex][0];

        } else {
            posY = 201;
            hitboxIndex =
                    GameData.hitboxFrames[moveId]
                            [GameData.hitboxFrames[moveId].length - 1][0];
        }
    }

    /**
     * Facing left mirrors row 1 {left, top, right, bottom} about posX. With {-10, -40, 20, 0} and
     * posX 100, facing right spans x 90 to 120 and facing left spans 80 to 110. An index of -1
     * gives an empty rectangle at 0.
     */
    public void updateHitbox() {
        if (hitboxIndex > -1) {

            if (facingRight) {
                hitLeft = posX + hitboxTable[hitboxIndex][1][0];
                hitRight = posX + hitboxTable[hitboxIndex][1][2];
            } else {
                hitLeft = posX - hitboxTable[hitboxIndex][1][2];
                hitRight = posX - hitboxTable[hitboxIndex][1][0];
            }

            hitTop = hitboxTable[hitboxIndex][1][1] + posY;
            hitBottom = hitboxTable[hitboxIndex][1][3] + posY;

        } else {
            hitTop = 0;
            hitBottom = 0;
            hitRight = 0;
            hitLeft = 0;
        }
    }

    public void applyDamage(Actor attacker) {
        remainingLife -= attacker.damage;
    }

    void advanceMove() {
        try {
            // State -1 and states at or below -100 match neither branch, so nothing changes for
            // them.
            if (state < -1 && state > -100) {

                if (moveTable[-state].length == 1) {
                    spriteId = moveTable[-state][0][0];
                } else if (moveStep < moveTable[-state].length) {
                    spriteId = moveTable[-state][moveStep][0];
                    moveStep++;
                } else {
                    setState(
                            transitions[-state][0],
                            transitions[-state][1] == 1,
                            transitions[-state][2] == 1);
                    // A state of 0 or above is no push state: its first sprite is set and the
                    // tick ends.
                    if (state >= 0) return;
                }

                // pushOffset gains pushSpeed, which loses pushDecay each tick, while worldX moves
                // by pushDistance toward the facing side. With setPush(10, 3, -4) the height rises
                // by 10, 7, 4 and 1, then falls by 2, 5 and so on.
                pushOffset += pushSpeed;
                pushSpeed -= pushDecay;

                if (facingRight) {
                    worldX += pushDistance;
                } else {
                    worldX -= pushDistance;
                }

                // In that example pushSpeed reaches -5 on the fifth tick, which passes -pushDecay
                // and fires the pending transition once.
                if (pushSpeed <= -pushDecay && pendingMove) {
                    pendingMove = false;
                    setState(
                            transitions[-state][0],
                            transitions[-state][1] == 1,
                            transitions[-state][2] == 1);
                }

                if (pushOffset <= 0) {
                    knockedOut = true;
                    pushOffset = 0;
                    shaking = false;
                    setState(
                            transitions[-state][0],
                            transitions[-state][1] == 1,
                            transitions[-state][2] == 1);
                }

            } else if (state >= 0) {

                // A negative height change that brings pushOffset to 0 or below sets knockedOut.
                if (moveStep < moveTable[state].length) {

                    if (moveTable[state][moveStep].length > 1) {

                        if (facingRight) {
                            worldX += moveTable[state][moveStep][1];
                        } else {
                            worldX -= moveTable[state][moveStep][1];
                        }

                        pushOffset +=
                                moveTable[state][moveStep][2];

                        if (moveTable[state][moveStep][2] < 0 &&
                                pushOffset <= 0) {

                            knockedOut = true;
                        }
                    }

                    spriteId = moveTable[state][moveStep][0];
                    moveStep++;

                } else {
                    setState(
                            transitions[state][0],
                            transitions[state][1] == 1,
                            transitions[state][2] == 1);

                    // Recursing gives the next state's first sprite in this same tick.
                    advanceMove();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void updateAi(Actor enemy) {
        // State 2 turns to 6 while the opponent attacks or its object moves, and 6 returns to 0
        // once both stop.
        if (state == 2 &&
                (enemy.attackActive || enemy.inMove)) {

            setState((byte) 6, false, true);
        }

        if (state == 6 &&
                !enemy.attackActive &&
                !enemy.inMove) {

            setState((byte) 0, false, true);
        }

        // Standing in state 0 above the ground starts a fall in push state -17.
        if (state == 0 && pushOffset > 0) {
            setState((byte) -17, false, true);
            setPush(10, 3, -4);
        }

        // In states 0 to 2 the combo survives 5 idle ticks and is then cleared. States 8 and 9
        // leave it alone; any other state clears it at once and pushes idleCounter far past 5.
        if (state == 0 || state == 1 || state == 2) {

            if (idleCounter < 5) {
                idleCounter++;
            } else {
                comboTimer = 0;
                canCombo = false;
            }

        } else if (state == 8 || state == 9) {
            // states 8 and 9 leave the combo state untouched
        } else {
            idleCounter = 10000;
            comboTimer = 0;
            canCombo = false;
        }

        advanceMove();

        if (hitFrame < 6) {
            hitFrame++;
        }

        // rageTimer counts to 10, then wraps on the next tick and adds 2, so rage grows by 2 every
        // 11 ticks.
        if (counting) {
            if (rageTimer < 10) {
                rageTimer++;
            } else {
                rageTimer = 0;
                rage += 2;
            }
        }

        groundY = 195 - pushOffset;

        updatePosition();
        updateSprite();
        // updateAttack comes before updateHitbox so the rectangle uses this tick's hitbox index
        // and position.
        updateAttack();
        updateHitbox();
    }

    void checkDeath(Actor enemy) {
        // Excluding -23, -24, 25 and 26 keeps the death sequence from restarting.
        if (remainingLife <= 0 &&
                state != -23 &&
                state != -24 &&
                state != 25 &&
                state != 26) {

            // Freezes the match for 5 frames, starts the -23 fall with its push arc, and launches
            // the object; the opponent is made non-cancelable and blocking.
            engine.freezeFrames = 5;
            setState((byte) -23, false, false);
            setPush(15, 3, -6);
            startJump();

            guarding = false;
            enemy.cancelable = false;
            enemy.blocking = true;
            pendingState = -1;
            enemy.hitType = -1;
        }
    }

    /**
     * Launches the object upward at speed 18, slowing by 3 each tick and drifting 2 per tick
     * against the facing direction. moveId becomes the character ID, so the object follows
     * hitboxFrames[characterId]. updateAttack takes the first step at once, so y starts at groundY
     * - 36.
     */
    void startJump() {
        returning = true;
        inMove = true;
        velocityY = 18;
        accelY = 3;

        if (facingRight) {
            accelX = -2;
        } else {
            accelX = 2;
        }

        frameIndex = 0;
        posX = worldX;
        posY = groundY - velocityY;
        moveId = characterId;

        updateAttack();
    }

    /**
     * pendingMove arms the one-time transition at the top of the arc; shaking stays set until
     * landing.
     */
    void setPush(
            int speed,
            int decay,
            int distance) {

        pendingMove = true;
        shaking = true;

        pushSpeed = speed;
        pushDecay = decay;
        pushDistance = distance;
    }

    void startAttack(
            byte newState,
            int moveIndex) {

        // special moves (3 to 5) need 80 rage and no move in progress
        if (moveIndex > 2 && moveIndex < 6 && !inMove && rage >= 80 ||
                moveIndex <= 2 ||
                moveIndex >= 6) {

            setState(newState, true, true);

            attackIndex = moveIndex;
            attackActive = true;
            // Columns 0 to 5 of the attackData row are damage, hitType, hitStun, attackX, attackY
            // and an effect ID.
            damage =
                    GameData.attackData[characterId][attackIndex][0];

            hitType =
                    GameData.attackData[characterId][attackIndex][1];

            hitStun =
                    GameData.attackData[characterId][attackIndex][2];

            attackX =
                    GameData.attackData[characterId][attackIndex][3];

            attackY =
                    GameData.attackData[characterId][attackIndex][4];

            // Movement stays locked until setState returns to state 0.
            if (hitType == 4 || hitType == 5) {
                canMove = false;
            }

            byte effectId =
                    GameData.attackData[characterId][attackIndex][5];

            // An ID of -1 means no effect. Otherwise the object starts at the effectData offsets,
            // with x mirrored by facing and y above groundY.
            if (effectId > -1) {

                startMove(
                        GameData.effectData[effectId][0],
                        facingRight
                                ? worldX + GameData.effectData[effectId][1]
                                : worldX - GameData.effectData[effectId][1],
                        groundY - GameData.effectData[effectId][2],
                        facingRight);
            }

            // Special moves also freeze the match for 7 frames and take hit sizes from hitSizes at
            // moveIndex - 3; a special used at 95 rage leaves 15.
            if (moveIndex > 2 && moveIndex < 6) {
                engine.flashTimer = -1;
                engine.freezeFrames = 7;
                hitFrame = 0;
                hitting = true;

                hitWidth =
                        GameData.hitSizes[characterId][moveIndex - 3][0];

                hitHeight =
                        GameData.hitSizes[characterId][moveIndex - 3][1];

                rage -= 80;
            }
        }
    }

    void startMove(
            int projectileId,
            int startX,
            int startY,
            boolean isMirror) {

        moveId = projectileId;
        mirrored = isMirror;
        inMove = true;
        active = true;
        frameIndex = 0;
        posX = startX;
        posY = startY;

        // Reads columns 0 to 2 of the row chosen by attackIndex, so startAttack sets attackIndex
        // before calling this.
        projectileType =
                GameData.attackData[characterId][attackIndex][0];

        projectileY =
                GameData.attackData[characterId][attackIndex][1];

        projectileSpeed =
                GameData.attackData[characterId][attackIndex][2];
    }
}
