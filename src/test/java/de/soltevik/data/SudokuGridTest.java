/*
 * Unit tests of SudokuGrid. They check Check on hand-built grids with two fives, SetValue's
 * refusals on a preset cell and off the grid, and IsSolved on generated grids with 81 and 80
 * presets. A last test runs Create twice on one grid; the package-level moves and sections fields
 * are read directly.
 */
package de.soltevik.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The rules the moves rest on: repeats, refused writes and a solved grid.
 */
public class SudokuGridTest {

    /**
     * Places two fives; Check passes only when the two positions share no row, column or 3 by 3
     * block.
     */
    private static SudokuGrid gridWith(final int pX1, final int pY1, final int pX2, final int pY2) throws SudokuException {
        final SudokuGrid tGrid = new SudokuGrid();
        tGrid.SetValue(new SudokuPoint(pX1, pY1), 5);
        tGrid.SetValue(new SudokuPoint(pX2, pY2), 5);
        return tGrid;
    }

    @Test
    public void checkFindsARepeatInARowAColumnAndABlock() throws SudokuException {
        // (1,2) and (7,5) lie in blocks (0,0) and (2,1) and share no line; the other pairs share
        // row 2, column 4 and the middle block.
        assertTrue(gridWith(1, 2, 7, 5).Check());
        assertFalse(gridWith(1, 2, 7, 2).Check());
        assertFalse(gridWith(4, 0, 4, 8).Check());
        assertFalse(gridWith(3, 3, 5, 4).Check());
    }

    /**
     * Returns the message of the exception SetValue throws, and fails the test when it writes
     * instead; the final return only satisfies the compiler.
     */
    private static String refusal(final SudokuGrid pGrid, final SudokuPoint pPos) {
        try {
            pGrid.SetValue(pPos, 1);
        } catch (SudokuException pException) {
            return pException.getMessage();
        }
        fail("SetValue wrote " + pPos.x + "," + pPos.y);
        return null;
    }

    @Test
    public void setValueRefusesPresetsAndPositionsOutsideTheGrid() {
        final SudokuGrid tGrid = new SudokuGrid();
        // With 81 presets every cell is a preset, so (2,6) is one and its value must survive the
        // refused write.
        tGrid.Create(81);
        final SudokuPoint tPos = new SudokuPoint(2, 6);
        final int tValue = tGrid.GetValue(tPos);
        assertEquals("You can't modify presets.", refusal(tGrid, tPos));
        assertEquals(tValue, tGrid.GetValue(tPos));
        // Column 9 is one past the last column; only the refusal is checked, not its message.
        refusal(new SudokuGrid(), new SudokuPoint(9, 0));
    }

    @Test
    public void isSolvedOnlyForAFullValidGrid() {
        final SudokuGrid tGrid = new SudokuGrid();
        tGrid.Create(81);
        assertTrue(tGrid.IsSolved());
        // With 80 the grid is not solved.
        tGrid.Create(80);
        assertFalse(tGrid.IsSolved());
    }

    @Test
    public void createAgainKeepsNoMovesOrSectionsOfTheGridBefore() {
        final SudokuGrid tGrid = new SudokuGrid();
        tGrid.Create(81);
        // A second Create on the same grid must succeed and leave the counts of one grid: 81 moves
        // and 9 sections, not twice as many.
        assertTrue(tGrid.Create(81));
        assertEquals(81, tGrid.moves.size());
        assertEquals(9, tGrid.sections.size());
    }
}
