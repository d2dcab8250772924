package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class StartTest {
  @Test
  public void startShowsTitleAndLoadingThenClosesWithoutLicence() {
    // No palnum property: the licence check sends the game from the loading to the closing
    // screen, which stops the frame loop.
    assertEquals("2 3 21 32 ", Game.startStates);
    assertEquals(Game.state.preloadIds.length, Game.loadingSteps);
    assertNotNull(Game.screen.surfaceImages[0]);
  }
}
