/*
 * Robolectric tests of the board menu and the screens it opens. launch asks the package manager
 * for the app's launch intent and builds whatever activity class that intent names. choose clicks
 * a board button, takes the intent the click started and builds the Puzzle from it. awaitFrame
 * then polls until the Puzzle's render view has drawn once. Each Puzzle opened here gets onPause
 * called before the test ends, also when an assertion fails, so no render thread outlives it.
 */
package net.telnedex.hiq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.android.internal.view.menu.MenuItemImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HiQTest {

  /**
   * The order matters: the expected names and the expected peg counts in the tests below are
   * matched to these ids index by index.
   */
  static final int[] BOARD_IDS = {R.id.regular, R.id.square, R.id.latin, R.id.greek,
      R.id.fireplace, R.id.lamp, R.id.pyramid, R.id.triangle};

  /** Starts the app as a home screen does: the manifest's MAIN/LAUNCHER activity. */
  static Activity launch() throws Exception {
    // The main class is read from the launch intent rather than named, so the test follows
    // whatever the manifest marks MAIN/LAUNCHER.
    Intent home = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("net.telnedex.hiq");
    Class<? extends Activity> main =
        Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class);
    // setup() takes the activity through create, start and resume, so its views exist and can be
    // clicked at once.
    return Robolectric.buildActivity(main, home).setup().get();
  }

  /** Starts the Puzzle that a click on the given board button asks for. */
  static Puzzle choose(Activity hiq, int boardId) {
    hiq.findViewById(boardId).performClick();
    // getNextStartedActivity hands out the intent the click queued and removes it, so each later
    // call in a loop sees only the next click's intent.
    Intent started = shadowOf(hiq).getNextStartedActivity();
    assertEquals(Puzzle.class.getName(), started.getComponent().getClassName());
    return Robolectric.buildActivity(Puzzle.class, started).setup().get();
  }

  /** Waits until the render thread has drawn a frame: the button rectangles are set then. */
  static void awaitFrame(Puzzle puzzle) throws InterruptedException {
    // At most 1000 polls of 10 ms, about ten seconds. quit_bottom stays 0 until the render thread
    // has laid out the buttons in a frame.
    for (int i = 0; i < 1000 && puzzle.renderView.quit_bottom == 0; i++) Thread.sleep(10);
    assertTrue("no frame drawn", puzzle.renderView.quit_bottom > 0);
  }

  @Test
  public void launcherEntryShowsTheEightBoards() throws Exception {
    Activity hiq = launch();
    assertTrue(hiq instanceof HiQ);
    String[] names = new String[BOARD_IDS.length];
    for (int i = 0; i < BOARD_IDS.length; i++) {
      names[i] = ((Button) hiq.findViewById(BOARD_IDS[i])).getText().toString();
    }
    assertArrayEquals(new String[] {"Regular", "Square", "Latin", "Greek", "Fireplace", "Lamp",
        "Pyramid", "Triangle"}, names);
  }

  @Test
  public void eachBoardButtonOpensThatBoard() throws Exception {
    Activity hiq = launch();
    // The expected peg count per board, in BOARD_IDS order. Latin's 6 matches the six cells set in
    // the next test.
    int[] pegs = {32, 24, 6, 9, 11, 17, 16, 14};
    for (int i = 0; i < BOARD_IDS.length; i++) {
      Puzzle puzzle = choose(hiq, BOARD_IDS[i]);
      int count = 0;
      // The cells are summed, not counted. No peg is held right after opening, so every cell is 0
      // or 1 here.
      for (int cell : puzzle.plnpat) count += cell;
      // onPause comes before the assertion so that a wrong count still leaves this Puzzle paused
      // before the loop opens the next one.
      puzzle.onPause();
      // puz serves as the failure message, naming the board whose count is wrong.
      assertEquals(puzzle.puz, pegs[i], count);
    }
  }

  @Test
  public void latinOpensOnItsPatternAndDrawsItsFirstFrame() throws Exception {
    Puzzle puzzle = choose(launch(), R.id.latin);
    try {
      awaitFrame(puzzle);
      // Latin's pattern has 33 cells, indexes 0 to 32, with pegs only on the six listed.
      int[] pegs = new int[33];
      for (int cell : new int[] {4, 8, 9, 10, 16, 23}) pegs[cell] = 1;
      assertArrayEquals(pegs, puzzle.plnpat);
      Puzzle.FastRenderView view = puzzle.renderView;
      // Every one of the four button rectangles must have a positive width once a frame is drawn.
      assertTrue(view.rs_right > view.rs_left && view.un_right > view.un_left
          && view.sol_right > view.sol_left && view.quit_right > view.quit_left);
    } finally {
      puzzle.onPause();
    }
  }

  /** Chooses an item of HiQ's options menu, as a tap on it does, and opens what it starts. */
  static Activity openFromMenu(String title) throws Exception {
    Activity hiq = launch();
    // The options menu is read from the shadow after setup() has let the activity fill it.
    Menu menu = shadowOf(hiq).getOptionsMenu();
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      // Every item whose title matches is invoked. invoke() on the framework's MenuItemImpl
      // dispatches the item as a tap does. contentEquals compares against the CharSequence title
      // without converting it to a String.
      if (title.contentEquals(item.getTitle())) ((MenuItemImpl) item).invoke();
    }
    Intent started = shadowOf(hiq).getNextStartedActivity();
    Class<? extends Activity> screen =
        Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
    return Robolectric.buildActivity(screen, started).setup().get();
  }

  /** The screen shows its text above its Done button, and Done starts the board menu. */
  static void assertShowsTextAndDoneOpensHiQ(Activity screen, int doneId, String phrase) {
    View done = screen.findViewById(doneId);
    // The text is taken as child 0 of Done's parent. The layout must keep the TextView first in
    // the same group as Done, or the cast fails.
    String shown = ((TextView) ((ViewGroup) done.getParent()).getChildAt(0)).getText().toString();
    assertTrue(shown, shown.contains(phrase));
    done.performClick();
    // Done must start HiQ itself, checked by class name, not merely finish the screen.
    assertEquals(HiQ.class.getName(),
        shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void helpMenuItemOpensHelpAndDoneReturns() throws Exception {
    Activity help = openFromMenu("Help");
    assertTrue(help instanceof Help);
    // The phrase need only occur somewhere in the shown text.
    assertShowsTextAndDoneOpensHiQ(help, R.id.helpDoneBtn, "Undo takes back the last jump");
  }

  @Test
  public void aboutMenuItemOpensAboutAndDoneReturns() throws Exception {
    Activity about = openFromMenu("About");
    assertTrue(about instanceof About);
    assertShowsTextAndDoneOpensHiQ(about, R.id.aboutDoneBtn, "peg-solitaire game");
  }
}
