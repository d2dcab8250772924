package unnamed;

import src.GameMIDlet;

/**
 * The game's start: holds the guard values that the game's classes compare their keys with, and
 * builds the canvas once they are in place.
 */
public class Bootstrap
{
  /**
   * One guard value per slot: 0-7 for GameScreen2, 8-13 for GameScreen, 14-17 for Fighter and
   * 18-19 for GameUtil.
   */
  public static int[] guardValues =
  {
    27686, 19534, 31011, 60190, 40523, 50141, 61391, 36007,
    19534, 8210, 36837, 34680, 59086, 7610,
    61650, 56921, 31011, 24031,
    9252, 36428
  };
  public static int[] guards = guardValues;
  public static int[] checkValues = guardValues;

  GameMIDlet midlet;

  public Bootstrap(GameMIDlet midlet)
  {
    this.midlet = midlet;
  }

  public void run()
  {
    midlet.showCanvas();
  }
}
