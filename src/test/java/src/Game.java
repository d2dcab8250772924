package src;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The running game for the tests: the GameMIDlet that MicroEmulator started, its canvas and
 * state machine. The start is watched until the game's own frame loop has stopped; after that
 * the tests step the state machine themselves, a frame at a time, as the loop does.
 */
public class Game {
  public static GameMIDlet midlet;
  public static GameScreen2 screen;
  public static GameScreen state;
  /** The states the state machine passed through while the game started, in order. */
  public static String startStates = "";
  /** The most frames the loading screen (3) counted. */
  public static int loadingSteps;

  static Graphics graphics = Image.createImage(240, 320).getGraphics();

  public static void watchStart(Object started) throws Exception {
    midlet = (GameMIDlet) started;
    screen = midlet.screen;
    state = screen.state;
    Field stopped = GameScreen2.class.getDeclaredField("stopped");
    stopped.setAccessible(true);
    long end = System.currentTimeMillis() + 60000;
    int last = -1;
    while (!stopped.getBoolean(screen) && System.currentTimeMillis() < end) {
      if (state.state != last) {
        last = state.state;
        startStates += last + " ";
      }
      if (last == 3) {
        loadingSteps = Math.max(loadingSteps, state.stateTimer);
      }
      Thread.sleep(1);
    }
    // The loop finishes the frame it is in. The closed MIDlet hid the canvas; the tests show it
    // again, as the phone does when the game comes back.
    Thread.sleep(300);
    screen.showNotify();
  }

  /** One frame of the game's loop: update, updateFrame, then paint. */
  public static void frame() {
    state.update();
    state.updateFrame();
    screen.paint(graphics);
  }

  public static void frames(int n) {
    for (int i = 0; i < n; i++) {
      frame();
    }
  }

  /** A key pressed for one frame and released, as from the phone's keypad. */
  public static void key(int keyCode) {
    screen.keyPressed(keyCode);
    frame();
    screen.keyReleased(keyCode);
  }
}
