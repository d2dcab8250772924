/*
 * Starts the game through the platform's MIDlet lifecycle: the first startApp runs a Bootstrap
 * with this MIDlet, later starts call the empty onResume, showCanvas sets a full-screen
 * GameScreen2 as current, and destroyApp stops it first.
 */
package src;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Bootstrap;

public class GameMIDlet extends MIDlet
{
  GameScreen2 screen;
  
  
  public static int launchCount = 0;
   
  public void startApp()
  {
    // launchCount is static and rises only here, so Bootstrap runs once per loaded class, not on
    // each resume from pause.
    if (launchCount == 0)
    {
      Bootstrap b = new Bootstrap(this);
      b.run();
      launchCount++;
    }
    else
    {
      onResume();
    }
      
  }
  
  public void pauseApp(){}
  
  public void destroyApp(boolean unconditional)
  {
    screen.stopRunning();
    notifyDestroyed();
  }

	public void showCanvas()
  {
    screen = new GameScreen2(this);
    screen.setFullScreenMode(true);
    Display.getDisplay(this).setCurrent(screen);
  }
  
  public void onResume(){}
  
  public void restoreCanvas()
  {
    showCanvas();
  }
  
  public void resumeGame()
  {
    onResume();
  }
}
