/*
 * Tests SudokuCtrl in two ways. First, handleEvent must pass an event to registered handlers in
 * registration order, stop at the first one that returns true, and return false when none does.
 * Second, the index given to setPresets must decide how many cells createGrid presets, counted
 * over all 81 positions.
 */
package de.soltevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.soltevik.data.SudokuGridHandler;
import de.soltevik.data.SudokuPoint;

import org.junit.Test;

/**
 * The controller's dispatch and its level table.
 */
public class SudokuCtrlTest {

    /** Records each event it sees and answers as told. */
    private static class Handler implements SudokuEvtHandler {
        /**
         * The fixed reply from every handleEvent call, while seen counts the calls so a test can
         * tell which handlers were reached.
         */
        private final boolean answer;
        private int seen = 0;

        Handler(final boolean pAnswer) {
            answer = pAnswer;
        }

        public boolean handleEvent(final SudokuEvent pEvent) {
            seen++;
            return answer;
        }
    }

    @Test
    public void dispatchStopsAtTheFirstHandlerThatReturnsTrue() {
        final SudokuCtrl tCtrl = new SudokuCtrl(null);
        final Handler tFirst = new Handler(false);
        final Handler tSecond = new Handler(true);
        final Handler tThird = new Handler(true);
        tCtrl.Register(tFirst);
        tCtrl.Register(tSecond);
        tCtrl.Register(tThird);
        assertTrue(tCtrl.handleEvent(new SudokuEvent(SudokuEvent.EVT_SHOWGRID)));
        assertEquals(1, tFirst.seen);
        assertEquals(1, tSecond.seen);
        // tThird is never asked because tSecond, registered before it, already returned true.
        assertEquals(0, tThird.seen);

        final SudokuCtrl tUnhandled = new SudokuCtrl(null);
        // tFirst is reused with its count already at 1; only its false reply matters here.
        tUnhandled.Register(tFirst);
        assertFalse(tUnhandled.handleEvent(new SudokuEvent(SudokuEvent.EVT_SHOWGRID)));
    }

    /**
     * Counts presets by scanning x as column and y as row over the whole 9 by 9 grid of a freshly
     * created grid.
     */
    private static int presets(final SudokuCtrl pCtrl, final int pIndex) {
        pCtrl.setPresets(pIndex);
        final SudokuGridHandler tGrid = pCtrl.createGrid();
        int tCount = 0;
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                tCount += tGrid.IsPreset(new SudokuPoint(x, y)) ? 1 : 0;
            }
        }
        return tCount;
    }

    @Test
    public void levelsGiveTheirPresetsAndUnknownIndicesForty() {
        final SudokuCtrl tCtrl = new SudokuCtrl(null);
        assertEquals(40, presets(tCtrl, 0));
        assertEquals(30, presets(tCtrl, 1));
        assertEquals(20, presets(tCtrl, 2));
        assertEquals(10, presets(tCtrl, 3));
        // Index 4 is one past the last level and -1 is below the first; both give 40, the same as
        // index 0.
        assertEquals(40, presets(tCtrl, 4));
        assertEquals(40, presets(tCtrl, -1));
    }
}
