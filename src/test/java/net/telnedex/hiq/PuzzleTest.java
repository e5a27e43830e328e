/*
 * Drives an open Puzzle through real touch events and checks the board array, the undo list, the
 * pixels drawn and the end-of-game dialog. open reuses HiQTest's launch, choose and awaitFrame.
 * touch dispatches MotionEvents to puzzle.view, and tapCell turns a cell index into the pixel at
 * that cell's centre. NATIVE graphics mode makes Bitmap pixels hold real drawing, which frame()
 * reads from the shadow holder's screen. The @After hook calls onPause on whatever Puzzle the test
 * opened.
 */
package net.telnedex.hiq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.TextView;
import device.ShadowDisplaySurface;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleTest {

  Puzzle puzzle;

  /** Opens a board from the board menu and waits for its first frame. */
  void open(int boardId) throws Exception {
    puzzle = HiQTest.choose(HiQTest.launch(), boardId);
    HiQTest.awaitFrame(puzzle);
  }

  @After
  public void stopRenderThread() {
    if (puzzle != null) puzzle.onPause();
  }

  void touch(int action, int x, int y) {
    long now = SystemClock.uptimeMillis();
    // Down time and event time are the same instant, and metaState is 0.
    MotionEvent evt = MotionEvent.obtain(now, now, action, x, y, 0);
    puzzle.view.dispatchTouchEvent(evt);
    // The event goes back to MotionEvent's pool once dispatch has returned.
    evt.recycle();
  }

  void tap(int x, int y) {
    touch(MotionEvent.ACTION_DOWN, x, y);
    touch(MotionEvent.ACTION_UP, x, y);
  }

  int[] centre(int cell) {
    int half = puzzle.renderView.pitch / 2;
    // selected_puzzle 8 takes the tripuz coordinates, every other value the boxpuz ones. Adding
    // half a pitch to a cell's top-left gives its centre: with pitch 40 and an x of 100 the tap
    // lands at 120.
    return puzzle.selected_puzzle == 8
        ? new int[] {puzzle.tripuz_x[cell] + half, puzzle.tripuz_y[cell] + half}
        : new int[] {puzzle.boxpuz_x[cell] + half, puzzle.boxpuz_y[cell] + half};
  }

  void tapCell(int cell) {
    int[] c = centre(cell);
    tap(c[0], c[1]);
  }

  /** Taps a peg, then its landing hole, for each from-to pair. */
  void jump(int... fromTo) {
    // The ints are read two at a time. An odd count reads past the end and throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < fromTo.length; i += 2) {
      tapCell(fromTo[i]);
      tapCell(fromTo[i + 1]);
    }
  }

  void tapButton(int left, int top, int right, int bottom) {
    // Integer midpoint: left 10 and right 31 give 20.
    tap((left + right) / 2, (top + bottom) / 2);
  }

  int pegs() {
    int count = 0;
    // Cells are counted when non-zero, so a held peg (stored as 2) counts once, unlike the sum in
    // HiQTest.
    for (int cell : puzzle.plnpat) if (cell != 0) count++;
    return count;
  }

  /** The from-to pairs of the jumps that the undo list holds, from jump 'first' on. */
  int[] jumpsMade(int first, int count) {
    int[] pairs = new int[count * 2];
    for (int i = 0; i < count; i++) {
      // Each jump fills three undo slots. The from cell is at 3k and the landing cell at 3k+2. For
      // first 15 and i 0 this reads undo[45] and undo[47].
      pairs[2 * i] = puzzle.undo[3 * (first + i)];
      pairs[2 * i + 1] = puzzle.undo[3 * (first + i) + 2];
    }
    return pairs;
  }

  /** Waits for the solution that the last touch started to end. */
  void awaitSolution() throws Exception {
    // Blocks for at most 30 seconds on the playback that the last touch started.
    puzzle.renderView.playback.get(30, TimeUnit.SECONDS);
  }

  static int[] ints(byte[] cells) {
    int[] out = new int[cells.length];
    // Widens the byte tables to ints so assertArrayEquals can compare them with undo and plnpat.
    for (int i = 0; i < cells.length; i++) out[i] = cells[i];
    return out;
  }

  /** A copy of the screen, taken while no frame is being drawn. */
  Bitmap frame() {
    SurfaceHolder holder = puzzle.renderView.holder;
    // Taking the holder's lock keeps the render thread from drawing mid-copy. The unlock sits in
    // finally so a failed copy never leaves that thread blocked. The null argument is ignored by
    // this holder.
    holder.lockCanvas();
    try {
      // The copy is immutable, so frames drawn later do not change what the test inspects.
      return ((ShadowDisplaySurface.DisplayHolder) holder).getScreen()
          .copy(Bitmap.Config.ARGB_8888, false);
    } finally {
      holder.unlockCanvasAndPost(null);
    }
  }

  String doneMessage() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Done!", shadowOf(dialog).getTitle().toString());
    // The rating text is read from the dialog's R.id.text view.
    return ((TextView) dialog.findViewById(R.id.text)).getText().toString();
  }

  /** Plays the jumps: the last one, and no earlier one, ends the game. Gives the rating shown. */
  String playToTheEnd(int boardId, int... fromTo) throws Exception {
    open(boardId);
    // last is the index of the final pair: with 10 ints it is 8, and copyOf keeps the first four
    // jumps.
    int last = fromTo.length - 2;
    jump(Arrays.copyOf(fromTo, last));
    // No dialog may exist before the final jump, which proves no earlier jump ended the game.
    assertNull(ShadowDialog.getLatestDialog());
    jump(fromTo[last], fromTo[last + 1]);
    return doneMessage();
  }

  @Test
  public void drawsTheBoardWithItsPegsAndTheHeldPegInRed() throws Exception {
    open(R.id.latin);
    tapCell(4);
    assertEquals(2, puzzle.plnpat[4]);
    int[] held = centre(4), peg = centre(8), hole = centre(0);
    Bitmap frame = frame();
    // The render thread may draw the held peg a frame later, so this polls up to 200 times at 10
    // ms. Opaque red marks the held peg and opaque blue the others.
    for (int i = 0; i < 200 && frame.getPixel(held[0], held[1]) != 0xFFFF0000; i++) {
      Thread.sleep(10);
      frame = frame();
    }
    assertEquals(0xFFFF0000, frame.getPixel(held[0], held[1]));
    assertEquals(0xFF0000FF, frame.getPixel(peg[0], peg[1]));
    assertFalse(frame.getPixel(hole[0], hole[1]) == 0xFF0000FF);
  }

  @Test
  public void jumpOnACrossBoardTakesTheJumpedPegAndAnIllegalTargetPutsItBack() throws Exception {
    open(R.id.latin);
    jump(9, 11);
    // 9 jumps over 10 into 11: 9 and 10 empty, 11 filled.
    assertArrayEquals(new int[] {0, 0, 1},
        new int[] {puzzle.plnpat[9], puzzle.plnpat[10], puzzle.plnpat[11]});
    jump(8, 0);
    // 8 to 0 is not a jump, so the peg goes back to 8 and 0 stays empty.
    assertEquals(1, puzzle.plnpat[8]);
    assertEquals(0, puzzle.plnpat[0]);
    assertEquals(1, puzzle.renderView.state);
  }

  @Test
  @Config(qualifiers = "w200dp-h356dp-xhdpi")
  public void jumpOnANarrowScreenTakesEachTapOnItsOwnCell() throws Exception {
    open(R.id.latin);
    jump(9, 11);
    assertArrayEquals(new int[] {0, 0, 1},
        new int[] {puzzle.plnpat[9], puzzle.plnpat[10], puzzle.plnpat[11]});
  }

  @Test
  public void jumpOnTheTriangleFollowsItsDirections() throws Exception {
    open(R.id.triangle);
    jump(3, 0);
    // 3 jumps over 1 into 0 on the triangle.
    assertArrayEquals(new int[] {1, 0, 0},
        new int[] {puzzle.plnpat[0], puzzle.plnpat[1], puzzle.plnpat[3]});
    jump(5, 3);
    assertArrayEquals(new int[] {1, 0, 0},
        new int[] {puzzle.plnpat[3], puzzle.plnpat[4], puzzle.plnpat[5]});
    jump(12, 1);
    // 12 to 1 is refused: the peg stays on 12 and 1 stays empty.
    assertEquals(1, puzzle.plnpat[12]);
    assertEquals(0, puzzle.plnpat[1]);
  }

  @Test
  public void undoTakesTheLastJumpBackAndPutsAHeldPegDown() throws Exception {
    open(R.id.latin);
    int[] start = puzzle.plnpat.clone();
    jump(9, 11);
    // Picks up the peg that has just landed, so undo runs while a peg is held.
    tapCell(11);
    Puzzle.FastRenderView v = puzzle.renderView;
    tapButton(v.un_left, v.un_top, v.un_right, v.un_bottom);
    // The peg let go is no longer held: a tap on an empty cell leaves the board alone.
    tapCell(0);
    assertArrayEquals(start, puzzle.plnpat);
    assertEquals(0, puzzle.undo_top);
  }

  @Test
  public void restartBringsTheStartPatternBackAndEmptiesTheUndoList() throws Exception {
    open(R.id.latin);
    int[] start = puzzle.plnpat.clone();
    // Two jumps, then a held peg on 11, then restart.
    jump(9, 11, 23, 9);
    tapCell(11);
    Puzzle.FastRenderView v = puzzle.renderView;
    tapButton(v.rs_left, v.rs_top, v.rs_right, v.rs_bottom);
    tapCell(0);
    assertArrayEquals(start, puzzle.plnpat);
    assertEquals(0, puzzle.undo_top);
  }

  @Test
  public void solutionOnTheRegularBoardPlaysItsFirstPartOnPressAndTheRestOnRelease()
      throws Exception {
    open(R.id.regular);
    int[] start = puzzle.plnpat.clone();
    Puzzle.FastRenderView v = puzzle.renderView;
    int x = (v.sol_left + v.sol_right) / 2, y = (v.sol_top + v.sol_bottom) / 2;
    touch(MotionEvent.ACTION_DOWN, x, y);
    awaitSolution();
    // 15 jumps from 32 pegs leave 17.
    assertEquals(17, pegs());
    assertArrayEquals(ints(puzzle.solreg), jumpsMade(0, 15));
    touch(MotionEvent.ACTION_UP, x, y);
    awaitSolution();
    // The release goes on from the 17 pegs: every stored jump is made, down to one peg.
    assertArrayEquals(ints(puzzle.solreg2), jumpsMade(15, 16));
    // The board is back to its start pattern, yet undo still holds the 31 jumps played, which
    // jumpsMade read above.
    assertArrayEquals(start, puzzle.plnpat);
  }

  @Test
  public void solutionOnAnotherBoardIsPlayedThenTheStartPatternIsBack() throws Exception {
    open(R.id.triangle);
    int[] start = puzzle.plnpat.clone();
    // A jump made before the solution does not change what is played: undo from 0 matches soltri,
    // so playback starts from the start pattern.
    jump(3, 0);
    Puzzle.FastRenderView v = puzzle.renderView;
    long pressed = System.nanoTime();
    tapButton(v.sol_left, v.sol_top, v.sol_right, v.sol_bottom);
    // The tap returns at once: its 13 steps of 300 ms are played off the UI thread.
    assertTrue(System.nanoTime() - pressed < 13 * 300_000_000L);
    awaitSolution();
    // 13 jumps take the triangle's 14 pegs down to one. The undo array keeps its entries even
    // though undo_top is 0 again.
    assertArrayEquals(ints(puzzle.soltri), jumpsMade(0, 13));
    assertArrayEquals(start, puzzle.plnpat);
    assertEquals(0, puzzle.undo_top);
  }

  @Test
  public void quitClosesTheBoard() throws Exception {
    open(R.id.greek);
    Puzzle.FastRenderView v = puzzle.renderView;
    tapButton(v.quit_left, v.quit_top, v.quit_right, v.quit_bottom);
    // isFinishing is true once the Quit tap has called finish().
    assertTrue(puzzle.isFinishing());
  }

  @Test
  public void lastJumpOpensTheRatingAndOkClosesDialogAndBoard() throws Exception {
    // Five jumps take Latin's 6 pegs to one, which gives the top rating.
    assertEquals("A PERFECT game.\nYou are a Hi-Q GENIUS!",
        playToTheEnd(R.id.latin, 9, 11, 23, 9, 8, 10, 11, 9, 4, 16));
    Dialog dialog = ShadowDialog.getLatestDialog();
    // OK both dismisses the dialog and finishes the Puzzle.
    dialog.findViewById(R.id.dialogButtonOK).performClick();
    assertFalse(dialog.isShowing());
    assertTrue(puzzle.isFinishing());
  }

  /**
   * Fireplace opens with 11 pegs, and six jumps leave five, which gives the lowest rating.
   */
  @Test
  public void crossBoardWithPegsInLineButNoEmptyLandingHoleIsOver() throws Exception {
    // Pegs left on 15, 17, 30, 31 and 32.
    assertEquals("Not a good showing.\nHit the restart button!", playToTheEnd(R.id.fireplace,
        23, 25, 32, 24, 27, 29, 25, 23, 22, 24, 24, 32));
  }

  /**
   * Ten jumps from 14 pegs leave four, which gives the middle rating.
   */
  @Test
  public void triangleWithPegsInLineButNoEmptyLandingHoleIsOver() throws Exception {
    // Pegs left on 3, 4, 5 and 12.
    assertEquals("A passable game.\nYou need a bit of practice!", playToTheEnd(R.id.triangle,
        5, 0, 7, 2, 0, 5, 9, 2, 13, 4, 11, 13, 14, 12, 3, 0, 10, 3, 0, 5));
  }

  /**
   * Nine jumps from 14 pegs leave five. Had 13 to 4 counted as going over 7, the game would not be
   * over.
   */
  @Test
  public void triangleJumpFrom13To4GoesOver8() throws Exception {
    // Pegs left on 0, 5, 7, 10 and 13: 7 lies beside 13, not between 13 and 4.
    assertEquals("Not a good showing.\nHit the restart button!", playToTheEnd(R.id.triangle,
        5, 0, 14, 5, 7, 9, 1, 8, 6, 1, 13, 4, 11, 13, 1, 8, 9, 7));
  }
}
