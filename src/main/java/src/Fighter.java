package src;

import engine.GameUtil;
import engine.ScreenBuffer;
import engine.Sprite;

import unnamed.Bootstrap;

public class Fighter extends Sprite implements FightData
{
  int hitType;
  int hitFlags;
  boolean locked;
  public int effectX, effectY;
  int stateTimer;
  boolean hasEffect;
  boolean blocking;
  boolean inAir;
  boolean hurt, knockedDown;
  int health = 100;
  boolean dead = false;
  
  int energy = 1000;
  int frameCounter;
  
  int comboCount;
  byte damage;
  byte attackType;
  byte attackRange;
  byte lastState;
  int cooldown;
  int idleTimer;
  int facing = 1;
  
  int throwTimer;
  boolean airborne;
  boolean throwing;
  boolean facingLeft;
  
  boolean stunned = false;
  
  boolean moving, guarding, jumping;
  
  boolean canAct = true;
  
  boolean pushing, recovering;
  
  GameScreen owner;
  
  byte fighterId;
  
  int state;
  
  int pushX;
  
  int stamina;
  int startStamina;
  
  boolean charging;
  int special;
  int chargeTimer;
  
  int moveIndex;
  
  byte[][][] frameData;
  byte[][] stateTable;
  
  int soundId, animId;
  int animFrames;
  
  
  boolean throwActive;
  
  /*
============================
F I L E  D A T A
============================
  */
  int[] fileIds = new int[]{ 95, 86, 76, 92, 108 };
  /**
   * Both tables are indexed by fighterId, so ids run from 0 to 4.
   */
  int[] frameIds = new int[]{ 65, 66, 50, 50, 53 };
  
  /*
============================
C O M B A T
============================
  */
  
  boolean attacking = false;
  boolean inThrow = false;
  boolean throwFacingLeft;
  int throwStep;
  int throwIndex;
  int hitBoxIndex;
  int hitDelay;
  int boxX;
  int boxY;
  int throwSpeed;
  int throwAccel;
  int throwDrift;
  
  int hitLeft;
	int hitTop;
	int hitRight;
	int hitBottom;
	
	int velocity;
	
	public int pushbackDistance;
	public int pushbackStep;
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
  
  void loadAnimation()
  {
    if ( checkKey17 != Bootstrap.checkValues[17] ) return;
    setFrameRects(GameUtil.loadIntGrid(fileIds[fighterId], 5, "/datas/" + fighterId + ".mou"));
    GameUtil.collectGarbage();
  }
  
  void loadFrames()
  {    
    if ( checkKey16 != Bootstrap.checkValues[16] ) return;
    setAnimData(GameUtil.loadAnimData(frameIds[fighterId], 4, "/datas/" + fighterId + ".fl", "/datas/" + fighterId + ".frm"));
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
    // One flag drives both moving and attackActive.
    moving = attackActive = attack;
    hurtActive = withArms;
    state = newState;
	  phase = 0;
    
    if ( newState == 0 )
    {
      // Returning to idle clears combat flags; idleTimer is kept while throwing.
      lastState = -1;
      stunned = false;
      canAct = true;
      inThrow = false;
      guarding = false;
      
      if ( !throwing )
        idleTimer = 0;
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
    
  void startMove(byte newChar, boolean xMirror, boolean isPlayer)
  {
    if ( checkKey16 != Bootstrap.checkValues[16] ) return;
    hitBoxIndex = -1;
    facing = 0;
    
    moveIndex = 10;
    health = 100;
    stamina = startStamina;
    throwStep =  100000;
    dead = false;
    
    fighterId = newChar;
    facingLeft = isPlayer;
    mirrored = xMirror;
    
    loadFrames();
    loadFrameData();
    initStateTable();
    
    velocity = 0;
    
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
  
  void onHit(Fighter ply)
  {
    if ( checkKey16 != Bootstrap.checkValues[16] ) return;
    short[] x_list = new short[]{ 45, 135, 69, -90 , 45 };    
    short[] y_list = new short[]{ 200, 0, 0, 0 , 200 };
    
    if ( facingLeft )
    {
      // Positions mirror about x 176: fighter 0 goes to 131 facing left, 221 otherwise.
      setPosition(176 - x_list[fighterId], y_list[fighterId]);
    }
    else
    {
      setPosition(176 + x_list[fighterId], y_list[fighterId]);
    }
    velocity = y_list[fighterId];
    setState((byte)3, false, false);
    updateState(ply);
  }
		
	public void drawHitBoxes(ScreenBuffer gbuff)
	{
	  if ( checkKey14 != Bootstrap.checkValues[14] ) return;
	  if ( this.attacking && hitBoxIndex > -1 )
	  {
	    for (int j = 2; j < animData[hitBoxIndex].length; j++)
	    {
        drawFrame(gbuff, animData[hitBoxIndex][j][0], animData[hitBoxIndex][j][1], boxX, animData[hitBoxIndex][j][2], boxY + animData[hitBoxIndex][j][3], throwFacingLeft);
      }
    }
  }
  
  public void updateThrow()
  {
    if ( checkKey17 != Bootstrap.checkValues[17] ) return;
    if ( attacking )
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
        // A path advances one entry per tick, moving x by column 1 (added when facing left,
        // subtracted otherwise) and y by column 2; past the last entry the projectile is cleared.
        if ( throwStep < FightData.throwPaths[ throwIndex ].length )
        {
          if ( throwFacingLeft )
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
            attacking = false;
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
      // Mirrored boxes take the frame offsets as they are; otherwise they are reflected about boxX
      // with left and right swapped, so left never exceeds right. For offsets 4 and 20 at boxX
      // 100: mirrored 104..120, else 80..96.
      if ( mirrored )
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
	
	public void takeDamage(Fighter ply)
  {
    if ( checkKey15 != Bootstrap.checkValues[15] ) return;
    stamina -= ply.damage;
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
        
        // velocity is height above the ground. pushbackDistance falls by pushbackStep each tick,
        // so setPushback(10, 3, -4) adds 10, 7, 4, 1, -2 and so on.
        velocity += pushbackDistance;
        pushbackDistance -= pushbackStep;
        
        if ( mirrored )
        {
          originX += pushbackDrift;
        }
        else
        {
          originX -= pushbackDrift;
        }
        // With 10 and 3, this holds on the fifth tick (distance -5), and the table's next state is
        // entered once.
        if ( pushbackDistance <= -pushbackStep )
        {
          if (pushing)
          {
            pushing = false;
            setState(stateTable[-state][0], stateTable[-state][1] == 1, stateTable[-state][2] == 1 );
          }
        }      
        
        // Reaching the ground clamps height to 0, sets dead and moves to the next state.
        if ( velocity <= 0 )
        {
          dead = true;
          velocity = 0;
          recovering = false;
          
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
              if ( mirrored )
              {
                originX += frameData[ state ][ phase ][ 1 ];
              }
              else
              {
                originX -= frameData[ state ][ phase ][ 1 ];
              }
              
              velocity += frameData[ state ][ phase ][ 2 ];
              
              if ( frameData[ state ][ phase ][ 2 ] < 0 && velocity <= 0 )
              {
                dead = true;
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
	
	
  void updateState(Fighter ply)
  {
    if ( checkKey15 != Bootstrap.checkValues[15] ) return;
    if ( state == 2 && (ply.moving || ply.attacking) )
    {
      setState((byte)6, false, true);
    }
    
    if ( state == 6 && !ply.moving && !ply.attacking)
    {
      setState((byte)0, false, true);
    }

    // An idle fighter above the ground is switched into the falling state -17.
    if ( state == 0 && velocity > 0 )
    {
      setState((byte)-17, false, true);
      setPushback(10, 3, -4);
    }
    
    if ( state ==0||state==1||state==2 )//idle, move f/b
    {
      if ( cooldown < 5 )
      {
        cooldown++;
      }
      else
      {
        idleTimer = 0;
        airborne = false;
      }
    }
    else if ( state ==8||state==9 )
    {
      //...do nothing
    }
    else
    {
      // A large value makes the count already done when idle resumes, so idleTimer and airborne
      // clear on that tick.
      cooldown = 10000;
      idleTimer = 0;
      airborne = false;
    }
    
    updateAnimation();
    
    if ( frameCounter < 6 )
    {
      frameCounter++;
    }
    
    if ( charging )
    {
      if ( chargeTimer < 10 )
      {
        chargeTimer++;
      }
      else
      {
        // The counter reaches 10 and resets on the next tick, so special gains 2 every 11 ticks;
        // 80 takes 440 ticks.
        chargeTimer = 0;
        special += 2;
      }
    }
    
    // Ground line is 195: height 30 gives originY 165.
    originY = 195 - velocity;
    
    // Boxes are updated after the animation so they match the new frame; updateThrow runs before
    // updateHitBoxes so the hit box uses the moved boxX and boxY.
    updateAttackBox();
    updateHurtBox();
    
    updateThrow();
    updateHitBoxes();
  }
	
	void checkKnockout(Fighter ply)
	{
	  if ( checkKey16 != Bootstrap.checkValues[16] ) return;
	  if ( stamina <= 0 )
	  {
      // The state check makes the knockout start only once: -23 and -24 lead to 25 and 26.
      if ( state != -23 && state != -24 && state != 25 && state != 26 )
      {
        owner.freezeFrames = 5;
        setState((byte)-23, false, false);
        
        setPushback(15, 3, -6);
        startThrow();
        
        guarding = false;
        // The opponent loses its active attack and is stunned.
        ply.attackActive = false;
        ply.stunned = true;
        lastState = -1;
        ply.attackType = -1;
      }
    }
  }
  
  void startThrow()
  {
    if ( checkKey15 != Bootstrap.checkValues[15] ) return;
    inThrow = true;
    attacking = true;
    
    throwSpeed = 18;
    
    throwAccel = 3;
    
    throwDrift = mirrored ? -2 : 2;
    
    throwStep = 0;
    
    boxX = originX;
    // The box starts one speed step above the fighter.
    boxY = originY - throwSpeed;
    
    throwIndex = fighterId;
    
    updateThrow();
  }  
  
  void setPushback(int x, int y, int step)
  {
    if ( checkKey14 != Bootstrap.checkValues[14] ) return;
    pushing = true;
    recovering = true;
    
    pushbackDistance = x;
    pushbackStep = y;
    pushbackDrift = step;
  }
  
  void performAttack(byte state, int index)
  {
    if ( checkKey14 != Bootstrap.checkValues[14] ) return;
    // Indices 3 to 5 need special of at least 80 and no active attack, and cost 80; all other
    // indices are always allowed.
    if ( (index <= 2 || index >= 6) || ( ( (index > 2 && index < 6) && !attacking && special >= 80 ) ) )
    {
      setState(state, true, true);
      
      moveIndex = index;
       
      moving = true;
      damage = moveData[ fighterId ][ index ][ 0 ];
      attackType = moveData[ fighterId ][ index ][ 1 ];
      attackRange = moveData[ fighterId ][ index ][ 2 ];
      hitType = moveData[ fighterId ][ index ][ 3 ];
      hitFlags = moveData[ fighterId ][ index ][ 4 ];
      
      if ( attackType == 4 || attackType == 5 )
      {
        canAct = false;
      }
      
      byte throwId = moveData[ fighterId ][ index ][ 5 ];
      if ( throwId > -1 )
      {
  			// The spawn x offset is added when mirrored and subtracted otherwise; the y offset is
  			// upward.
  			setThrowTarget( throwSpawns[ throwId ][ 0 ], mirrored ? originX + throwSpawns[ throwId ][ 1 ] : originX - throwSpawns[ throwId ][ 1 ], originY - throwSpawns[ throwId ][ 2 ], mirrored );
  		}
      if ( index > 2 && index < 6 )      
      {
        owner.rushFrame = -1;
        owner.freezeFrames = 7;
        frameCounter = 0;
        hasEffect = true;
        
        // Moves 3 to 5 map to effect rows 0 to 2.
        effectX = superEffectOffsets[fighterId][index - 3][0];
        effectY = superEffectOffsets[fighterId][index - 3][1];
          
        special -= 80;
      }
    }
  }
  
  void setThrowTarget( int throwId, int xShift, int y, boolean mirror )
  {
    if ( checkKey14 != Bootstrap.checkValues[14] ) return;
    throwIndex = throwId;
    throwFacingLeft = mirror;
    attacking = true;
    throwActive = true;
    throwStep = 0;
    
    boxX = xShift;
    boxY = y;
    
    // Reads the row chosen by moveIndex, so performAttack sets moveIndex before calling here.
    animId = moveData[ fighterId ][ moveIndex ][ 0 ];
    animFrames = moveData[ fighterId ][ moveIndex ][ 1 ];
    soundId = moveData[ fighterId ][ moveIndex ][ 2 ];
  }

}
