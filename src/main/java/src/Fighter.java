package src;

import engine.GameUtil;
import engine.ScreenBuffer;
import engine.Sprite;

import unnamed.Bootstrap;

public class Fighter extends Sprite implements FightData
{
  int pushDistance;
  int knockAmount;
  boolean altColor;
  public int effectX, effectY;
  int stateTimer;
  boolean hasEffect;
  boolean drawnBehind;
  boolean comboBlink;
  boolean guardBlink, blockedHit;
  int guardCrushTimer = 100;
  boolean landed = false;
  
  int comboTimer = 1000;
  int sinceSpecial;
  
  int lastCombo;
  byte damage;
  byte attackType;
  byte hitEffect;
  byte lastHitType;
  int comboWindow;
  int comboStep;
  int comboCount = 1;
  
  int lastAction;
  boolean comboActive;
  boolean comboQueued;
  boolean isPlayerOne;
  
  boolean attackLanded = false;
  
  boolean inAttack, beingHit, jumping;
  
  boolean canAct = true;
  
  boolean pushing, airborne;
  
  GameScreen owner;
  
  byte fighterId;
  
  int state;
  
  int pushX;
  
  int health;
  int maxHealth;
  
  boolean charging;
  int power;
  int chargeTimer;
  
  int moveIndex;
  
  byte[][][] frameData;
  byte[][] stateTable;
  
  int projectileDamage, projectileType;
  int projectileEffect;
  
  
  boolean throwActive;
  
  /*
============================
F I L E  D A T A
============================
  */
  int[] frameRectCounts = new int[]{ 95, 86, 76, 92, 108 };
  /**
   * Both tables are indexed by fighterId, so ids run from 0 to 4.
   */
  int[] animCounts = new int[]{ 65, 66, 50, 50, 53 };
  
  /*
============================
C O M B A T
============================
  */
  
  boolean projectileFlying = false;
  boolean inThrow = false;
  boolean throwFacingRight;
  int throwStep;
  int throwIndex;
  int hitBoxIndex;
  int aiWait;
  int boxX;
  int boxY;
  int throwSpeed;
  int throwAccel;
  int throwDrift;
  
  int hitLeft;
	int hitTop;
	int hitRight;
	int hitBottom;
	
	int height;
	
	public int riseSpeed;
	public int gravity;
	public int pushbackDrift;
	
	// compared against Bootstrap's values; each method does nothing on a mismatch
	public static int checkKey14 = 61650;
	public static int checkKey15 = 56921;
	public static int checkKey16 = 31011;
	public static int checkKey17 = 24031;

  /*
	===========================
	G A M E  F U N C T I O N S
	===========================
	*/
	Fighter(GameScreen go)
  {
    owner = go;
  }
  
  void loadFrameRects()
  {
    if ( checkKey17 != Bootstrap.checkValues[17] ) return;
    setFrameRects(GameUtil.loadIntGrid(frameRectCounts[fighterId], 5, "/datas/" + fighterId + ".mou"));
    GameUtil.collectGarbage();
  }
  
  void loadAnimData()
  {    
    if ( checkKey16 != Bootstrap.checkValues[16] ) return;
    setAnimData(GameUtil.loadAnimData(animCounts[fighterId], 4, "/datas/" + fighterId + ".fl", "/datas/" + fighterId + ".frm"));
    GameUtil.collectGarbage();
  }
  
  void loadFrameData()
  {
    if ( checkKey17 != Bootstrap.checkValues[17] ) return;
    frameData = fighterFrames[fighterId];
  }
  
  void initStateTable()
  {
    if ( checkKey14 != Bootstrap.checkValues[14] ) return;
    // Each row is next state, attack flag and arms flag, applied when the state of that magnitude
    // runs out of frames.
    stateTable = new byte[][]
    {
      {0, 0, 1},
      {1, 0, 1},
      {2, 0, 1},
      {0, 0, 0},
      {-5, 0, 1},
      {0, 0, 1},
      {6, 0, 1},
      {0, 0, 1},
      
      {0, 0, 1},
      {0, 0, 1},
      {0, 0, 1},
      {0, 0, 1},
      {0, 0, 1},
      {0, 0, 1},
      {0, 0, 1},
      {16, 0, 0},
      {0, 0, 1},//16
      
      {-18, 0, 1},
      {15, 0, 0},
      {-20, 0, 1},
      {0, 0, 1},
      {21, 0, 0},
      {0, 0, 1},//22
      {-24, 0, 0},//23
      {25, 0, 0},
      
      {26, 0, 0},
      {26, 0, 0},
      {27, 0, 0},
      {28, 0, 0},
      {-17, 0, 1},
      {-17, 0, 1},
      {0, 0, 1},
      {33, 0, 0},
        
      {33, 0, 0},
    };
  }
  
  public void setState(byte newState, boolean attack, boolean withArms)
  {
    if ( checkKey16 != Bootstrap.checkValues[16] ) return;
    // One flag drives both inAttack and attackActive.
    inAttack = attackActive = attack;
    hurtActive = withArms;
    state = newState;
	  phase = 0;
    
    if ( newState == 0 )
    {
      // Returning to idle clears combat flags; comboStep is kept while comboQueued.
      lastHitType = -1;
      attackLanded = false;
      canAct = true;
      inThrow = false;
      beingHit = false;
      
      if ( !comboQueued )
        comboStep = 0;
    }
    // Negative states use their magnitude as the frameData index.
    animIndex = frameData[Math.abs(state)][ phase ][ 0 ];
  }
  
  boolean tryState(byte newState)
  {
    if ( checkKey15 != Bootstrap.checkValues[15] ) return false;
    // Only states 0, 1, 2 and 6 can be replaced; the result is also true if the fighter was
    // already in newState.
    if ( state == 0 || state == 2 || state == 1 || state == 6 )
    {
      setState(newState, false, false);
    }    
    return state == newState;
  }
    
  void resetForRound(byte newFighterId, boolean startFacingRight, boolean isPlayer)
  {
    if ( checkKey16 != Bootstrap.checkValues[16] ) return;
    hitBoxIndex = -1;
    comboCount = 0;
    
    moveIndex = 10;
    guardCrushTimer = 100;
    health = maxHealth;
    throwStep =  100000;
    landed = false;
    
    fighterId = newFighterId;
    isPlayerOne = isPlayer;
    facingRight = startFacingRight;
    
    loadAnimData();
    loadFrameData();
    initStateTable();
    
    height = 0;
    
    if ( isPlayer )
    {
      setPosition( 136, 195 );
    }
    else
    {
      setPosition( 216, 195 );
    }
    pushX = -1000000;
    
    // Must follow loadFrameData, since setState reads frameData.
    setState((byte)0, false, true);
    updateAnimation();
  }
  
  void startEntrance(Fighter opponent)
  {
    if ( checkKey16 != Bootstrap.checkValues[16] ) return;
    short[] x_list = new short[]{ 45, 135, 69, -90 , 45 };    
    short[] y_list = new short[]{ 200, 0, 0, 0 , 200 };
    
    if ( isPlayerOne )
    {
      // Positions mirror about x 176: fighter 0 goes to 131 as player one, 221 otherwise.
      setPosition(176 - x_list[fighterId], y_list[fighterId]);
    }
    else
    {
      setPosition(176 + x_list[fighterId], y_list[fighterId]);
    }
    height = y_list[fighterId];
    setState((byte)3, false, false);
    updateState(opponent);
  }
		
	public void drawProjectile(ScreenBuffer gbuff)
	{
	  if ( checkKey14 != Bootstrap.checkValues[14] ) return;
	  if ( this.projectileFlying && hitBoxIndex > -1 )
	  {
	    for (int j = 2; j < animData[hitBoxIndex].length; j++)
	    {
        drawFrame(gbuff, animData[hitBoxIndex][j][0], animData[hitBoxIndex][j][1], boxX, animData[hitBoxIndex][j][2], boxY + animData[hitBoxIndex][j][3], throwFacingRight);
      }
    }
  }
  
  public void updateProjectile()
  {
    if ( checkKey17 != Bootstrap.checkValues[17] ) return;
    if ( projectileFlying )
    {
      if ( inThrow )
      {
        // boxY moves up by throwSpeed and throwSpeed shrinks by throwAccel each tick, so the box
        // rises then falls: 18, 15, 12 and so on, then negative steps.
        if ( (boxY -= throwSpeed) < 195 )
        {
          throwSpeed -= throwAccel;
          
          boxX += throwDrift;
        
          // While airborne the path frames loop, wrapping back to entry 0.
          if ( throwStep < FightData.throwPaths[ throwIndex ].length - 1 )
          {
            throwStep++;
          }
          else
          {
            throwStep = 0;
          }
          hitBoxIndex = FightData.throwPaths[ throwIndex ] [ throwStep ][ 0 ];
        }
        else
        {
          // On reaching the ground line the box is held at 201 on the path's last frame.
          boxY = 201;
          hitBoxIndex = FightData.throwPaths[ throwIndex ] [ FightData.throwPaths[ throwIndex ].length - 1 ] [ 0 ];
        }
      }
      else
      {
        // A path advances one entry per tick, moving x by column 1 (added when facing right,
        // subtracted otherwise) and y by column 2; past the last entry the projectile is cleared.
        if ( throwStep < FightData.throwPaths[ throwIndex ].length )
        {
          if ( throwFacingRight )
            boxX += FightData.throwPaths[ throwIndex ] [ throwStep ][ 1 ];
          else
            boxX -= FightData.throwPaths[ throwIndex ] [ throwStep ][ 1 ];
          
          hitBoxIndex = FightData.throwPaths[ throwIndex ][ throwStep ][ 0 ];
          boxY += FightData.throwPaths[ throwIndex ] [ throwStep ][ 2 ];
          
          throwStep++;
        }
        else
        {
            owner.blackout = false;
            owner.thrown = false;
            projectileFlying = false;
            throwActive = false;
        }
      }
    }
  }
  
  
  public void updateHitBoxes()
  {
    if ( checkKey14 != Bootstrap.checkValues[14] ) return;
    if ( hitBoxIndex > -1 )
    {
      // Boxes facing right take the frame offsets as they are; otherwise they are reflected about
      // boxX with left and right swapped, so left never exceeds right. For offsets 4 and 20 at
      // boxX 100: facing right 104..120, else 80..96.
      if ( facingRight )
      {
        hitLeft = boxX + animData[ hitBoxIndex ][ 1 ][ 0 ];
        hitRight = boxX + animData[ hitBoxIndex ][ 1 ][ 2 ];
      }
      else
      {
        hitLeft = boxX - animData[ hitBoxIndex ][ 1 ][ 2 ];
        hitRight = boxX - animData[ hitBoxIndex ][ 1 ][ 0 ];
      }
      hitTop = boxY + animData[ hitBoxIndex ][ 1 ][ 1 ];
      hitBottom = boxY + animData[ hitBoxIndex ][ 1 ][ 3 ];
	  }
	  else
    {
      hitTop = 0;
      hitBottom = 0;
      hitRight = 0;
      hitLeft = 0;
    }
	}
	
	public void takeDamage(Fighter attacker)
  {
    if ( checkKey15 != Bootstrap.checkValues[15] ) return;
    health -= attacker.damage;
  }
  
	void updateAnimation()
	{
    if ( checkKey16 != Bootstrap.checkValues[16] ) return;
  	try
  	{
  	  // States -2 to -99 index frameData and stateTable by their magnitude; -1 and -100 or below
  	  // take neither branch.
  	  if ( state < -1 && state > -100 )
  	  {
  	    // A one-entry state holds its pose without advancing phase.
  	    if ( frameData[ -state ].length == 1 )
  	    {
  	      animIndex = frameData[-state][0][0];
  	    }
  	    else
  	    {
  	      if ( phase < frameData[ -state ].length )
  	      {  	        
            animIndex = frameData[ -state ][ phase ][ 0 ];
            phase++;
          }
          else
          {
            setState(stateTable[-state][0], stateTable[-state][1] == 1, stateTable[-state][2] == 1 );
            // A state of 0 or above is no push state: its first frame is set and the tick ends.
            if ( state >= 0 ) return;
          }
        }
        
        // height is the height above the ground. riseSpeed falls by gravity each tick,
        // so setPushback(10, 3, -4) adds 10, 7, 4, 1, -2 and so on.
        height += riseSpeed;
        riseSpeed -= gravity;
        
        if ( facingRight )
        {
          originX += pushbackDrift;
        }
        else
        {
          originX -= pushbackDrift;
        }
        // With 10 and 3, this holds on the fifth tick (distance -5), and the table's next state is
        // entered once.
        if ( riseSpeed <= -gravity )
        {
          if (pushing)
          {
            pushing = false;
            setState(stateTable[-state][0], stateTable[-state][1] == 1, stateTable[-state][2] == 1 );
          }
        }      
        
        // Reaching the ground clamps height to 0, sets landed and moves to the next state.
        if ( height <= 0 )
        {
          landed = true;
          height = 0;
          airborne = false;
          
          setState(stateTable[ -state ][ 0 ], stateTable[ -state ][ 1 ] == 1, stateTable[ -state ][ 2 ] == 1);
        }
      }
      else
      {
        if ( state >=0 )
        {
          if ( phase < frameData[ state ].length )
          {
            // Entries longer than one carry an x move and a height change.
            if ( frameData[ state ][ phase ].length > 1 )
            {
              if ( facingRight )
              {
                originX += frameData[ state ][ phase ][ 1 ];
              }
              else
              {
                originX -= frameData[ state ][ phase ][ 1 ];
              }
              
              height += frameData[ state ][ phase ][ 2 ];
              
              if ( frameData[ state ][ phase ][ 2 ] < 0 && height <= 0 )
              {
                landed = true;
              }
            }
            animIndex = frameData[ state ][ phase ][ 0 ];
            phase++;
          }
          else
          {
            // Recursing shows the new state's first frame on this same tick.
            setState(stateTable[ state ][ 0 ], stateTable[ state ][ 1 ] == 1, stateTable[ state ][ 2 ] == 1);
            updateAnimation();
          }
        }
      }
    }
    catch(Exception e)
    {
      // Errors from the table lookups are only printed; the tick goes on.
      e.printStackTrace();
    }
	}
	
	
  void updateState(Fighter opponent)
  {
    if ( checkKey15 != Bootstrap.checkValues[15] ) return;
    if ( state == 2 && (opponent.inAttack || opponent.projectileFlying) )
    {
      setState((byte)6, false, true);
    }
    
    if ( state == 6 && !opponent.inAttack && !opponent.projectileFlying)
    {
      setState((byte)0, false, true);
    }

    // An idle fighter above the ground is switched into the falling state -17.
    if ( state == 0 && height > 0 )
    {
      setState((byte)-17, false, true);
      setPushback(10, 3, -4);
    }
    
    if ( state ==0||state==1||state==2 )//idle, move f/b
    {
      if ( comboWindow < 5 )
      {
        comboWindow++;
      }
      else
      {
        comboStep = 0;
        comboActive = false;
      }
    }
    else if ( state ==8||state==9 )
    {
      //...do nothing
    }
    else
    {
      // A large value makes the count already done when idle resumes, so comboStep and comboActive
      // clear on that tick.
      comboWindow = 10000;
      comboStep = 0;
      comboActive = false;
    }
    
    updateAnimation();
    
    if ( sinceSpecial < 6 )
    {
      sinceSpecial++;
    }
    
    if ( charging )
    {
      if ( chargeTimer < 10 )
      {
        chargeTimer++;
      }
      else
      {
        // The counter reaches 10 and resets on the next tick, so power gains 2 every 11 ticks;
        // 80 takes 440 ticks.
        chargeTimer = 0;
        power += 2;
      }
    }
    
    // Ground line is 195: height 30 gives originY 165.
    originY = 195 - height;
    
    // Boxes are updated after the animation so they match the new frame; updateProjectile runs
    // before updateHitBoxes so the hit box uses the moved boxX and boxY.
    updateAttackBox();
    updateHurtBox();
    
    updateProjectile();
    updateHitBoxes();
  }
	
	void checkKnockout(Fighter opponent)
	{
	  if ( checkKey16 != Bootstrap.checkValues[16] ) return;
	  if ( health <= 0 )
	  {
      // The state check makes the knockout start only once: -23 and -24 lead to 25 and 26.
      if ( state != -23 && state != -24 && state != 25 && state != 26 )
      {
        owner.freezeFrames = 5;
        setState((byte)-23, false, false);
        
        setPushback(15, 3, -6);
        startThrow();
        
        beingHit = false;
        // The opponent loses its active attack, which counts as landed.
        opponent.attackActive = false;
        opponent.attackLanded = true;
        lastHitType = -1;
        opponent.attackType = -1;
      }
    }
  }
  
  void startThrow()
  {
    if ( checkKey15 != Bootstrap.checkValues[15] ) return;
    inThrow = true;
    projectileFlying = true;
    
    throwSpeed = 18;
    
    throwAccel = 3;
    
    throwDrift = facingRight ? -2 : 2;
    
    throwStep = 0;
    
    boxX = originX;
    // The box starts one speed step above the fighter.
    boxY = originY - throwSpeed;
    
    throwIndex = fighterId;
    
    updateProjectile();
  }  
  
  void setPushback(int rise, int fall, int drift)
  {
    if ( checkKey14 != Bootstrap.checkValues[14] ) return;
    pushing = true;
    airborne = true;
    
    riseSpeed = rise;
    gravity = fall;
    pushbackDrift = drift;
  }
  
  void performAttack(byte newState, int index)
  {
    if ( checkKey14 != Bootstrap.checkValues[14] ) return;
    // Indices 3 to 5 need power of at least 80 and no active attack, and cost 80; all other
    // indices are always allowed.
    if ( (index <= 2 || index >= 6) || ( ( (index > 2 && index < 6) && !projectileFlying && power >= 80 ) ) )
    {
      setState(newState, true, true);
      
      moveIndex = index;
       
      inAttack = true;
      damage = moveData[ fighterId ][ index ][ 0 ];
      attackType = moveData[ fighterId ][ index ][ 1 ];
      hitEffect = moveData[ fighterId ][ index ][ 2 ];
      pushDistance = moveData[ fighterId ][ index ][ 3 ];
      knockAmount = moveData[ fighterId ][ index ][ 4 ];
      
      if ( attackType == 4 || attackType == 5 )
      {
        canAct = false;
      }
      
      byte throwId = moveData[ fighterId ][ index ][ 5 ];
      if ( throwId > -1 )
      {
  			// The spawn x offset is added when facing right and subtracted otherwise; the y
  			// offset is upward.
  			launchProjectile( throwSpawns[ throwId ][ 0 ], facingRight ? originX + throwSpawns[ throwId ][ 1 ] : originX - throwSpawns[ throwId ][ 1 ], originY - throwSpawns[ throwId ][ 2 ], facingRight );
  		}
      if ( index > 2 && index < 6 )      
      {
        owner.rushFrame = -1;
        owner.freezeFrames = 7;
        sinceSpecial = 0;
        hasEffect = true;
        
        // Moves 3 to 5 map to effect rows 0 to 2.
        effectX = superEffectOffsets[fighterId][index - 3][0];
        effectY = superEffectOffsets[fighterId][index - 3][1];
          
        power -= 80;
      }
    }
  }
  
  void launchProjectile( int throwId, int x, int y, boolean mirror )
  {
    if ( checkKey14 != Bootstrap.checkValues[14] ) return;
    throwIndex = throwId;
    throwFacingRight = mirror;
    projectileFlying = true;
    throwActive = true;
    throwStep = 0;
    
    boxX = x;
    boxY = y;
    
    // Reads the row chosen by moveIndex, so performAttack sets moveIndex before calling here.
    projectileType = moveData[ fighterId ][ moveIndex ][ 0 ];
    projectileEffect = moveData[ fighterId ][ moveIndex ][ 1 ];
    projectileDamage = moveData[ fighterId ][ moveIndex ][ 2 ];
  }

}
