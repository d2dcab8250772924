/*
 * Checks three engine pieces inside the running game: KeyDispatcher's per-frame press and hold
 * reports, the fight camera that follows both fighters within the world's width, and Sprite
 * hurt-box hits. The first two drive the shared canvas and GameScreen from Game, so
 * KeyDispatcher.clear() runs first to drop keys left by other tests.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.KeyDispatcher;
import engine.ScreenBuffer;
import engine.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class EngineTest {
  @Test
  public void keyTappedBetweenFramesCountsOncePressedWhileHeldCountsDown() {
    KeyDispatcher.clear();
    Game.screen.keyPressed(-3);
    Game.screen.keyReleased(-3);
    // Press and release both came before this update, yet the next assert sees the tap, so a tap
    // between frames is not lost. Keys -3 and '4' both report under 16400.
    KeyDispatcher.update();
    assertTrue(KeyDispatcher.pressed(16400));
    assertFalse(KeyDispatcher.held(16384));
    // A second update with no new press clears it: pressed lasts one frame.
    KeyDispatcher.update();
    assertFalse(KeyDispatcher.pressed(16384));

    Game.screen.keyPressed('4');
    KeyDispatcher.update();
    KeyDispatcher.update();
    assertFalse(KeyDispatcher.pressed(16400));
    assertTrue(KeyDispatcher.held(16400));
    // Held drops at the release itself, without waiting for an update.
    Game.screen.keyReleased('4');
    assertFalse(KeyDispatcher.held(16400));
  }

  @Test
  public void fightCameraCentresOnTheFightersWithinTheWorld() {
    ScreenBuffer screen = Game.state.screen;
    Game.state.player1.originX = 100;
    Game.state.player2.originX = 200;
    Game.state.updateCamera();
    // The fighters' midpoint 150 less half the 240 px screen gives 30.
    assertEquals(30, screen.cameraX);
    // The ground line of the world is near the bottom of the 240x320 screen.
    assertEquals(275, screen.toScreenY(195));
    assertTrue(screen.isVisible(100, 150, 40, 40, 0));

    // Fighters near the world's right edge: the view stops at that edge.
    Game.state.player1.originX = 330;
    Game.state.player2.originX = 337;
    Game.state.updateCamera();
    // The midpoint 333 less 120 would be 213, past the last view start 352 - 240 = 112, so the
    // camera stops at 112.
    assertEquals(352 - 240, screen.cameraX);
    // A 40 px box from x 60 ends at 100, left of the view starting at 112.
    assertFalse(screen.isVisible(60, 150, 40, 40, 0));
  }

  @Test
  public void aHurtBoxIsHitWhereItStandsNotWhereTheAttackBoxIs() {
    Sprite sprite = new Sprite();
    sprite.hurtActive = true;
    sprite.hurtLeft = 100;
    sprite.hurtTop = 100;
    sprite.hurtRight = 140;
    sprite.hurtBottom = 190;
    sprite.attackRight = 30;
    sprite.attackBottom = 30;
    assertTrue(sprite.hitsHurt(130, 150, 160, 170));
    // This rectangle lies inside the attack box 0..30 but outside the hurt box, so only the hurt
    // bounds count.
    assertFalse(sprite.hitsHurt(5, 5, 20, 20));
  }
}
