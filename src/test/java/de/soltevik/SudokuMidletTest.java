/*
 * Drives SudokuMidlet end to end in MicroEmulator's headless host. Each test starts a new MIDlet
 * instance and waits for screens by polling. It sends keys, pointer taps and commands through the
 * host's DisplayAccess, and reads the canvas's grid and selection fields by reflection. The host
 * handles input on its own thread, so the readers call settle first to see the effect of earlier
 * input. A small backtracking solver, fed with the cells on screen, gives the digits the tests
 * type.
 */
package de.soltevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.soltevik.data.SudokuGridHandler;
import de.soltevik.data.SudokuPoint;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays the game's jobs through the MIDlet as MicroEmulator's headless host starts it.
 */
public class SudokuMidletTest {

    /**
     * Set by startMidlet before each test; keypad is the host's DisplayAccess, through which every
     * key, tap and command is injected.
     */
    private MIDlet midlet;
    private Display display;
    private DisplayAccess keypad;

    @Before
    public void startMidlet() throws Exception {
        // The previous MIDlet is remembered so the loop waits for a new SudokuMidlet rather than
        // accepting one left over from an earlier test.
        final MIDlet tOld = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "de.soltevik.SudokuMidlet"});
        // Polls every 10 ms and fails the test after 5 seconds.
        final long tEnd = System.currentTimeMillis() + 5000;
        while (!(MIDletBridge.getCurrentMIDlet() instanceof SudokuMidlet) || MIDletBridge.getCurrentMIDlet() == tOld) {
            assertTrue("the MIDlet did not start", System.currentTimeMillis() < tEnd);
            Thread.sleep(10);
        }
        midlet = MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        keypad = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Waits for a screen of the class and title, a few seconds at most. */
    private Displayable waitFor(final Class pClass, final String pTitle) throws InterruptedException {
        // Polls the current screen every 10 ms for up to 6 seconds; a null title accepts any
        // title, and the failure message names the screen that was shown instead.
        final long tEnd = System.currentTimeMillis() + 6000;
        Displayable tCurrent = display.getCurrent();
        while (!pClass.isInstance(tCurrent) || (pTitle != null && !pTitle.equals(tCurrent.getTitle()))) {
            assertTrue("waited for " + pClass.getName() + " " + pTitle + ", shown: " + tCurrent,
                    System.currentTimeMillis() < tEnd);
            Thread.sleep(10);
            tCurrent = display.getCurrent();
        }
        return tCurrent;
    }

    /** Waits, a few seconds at most, until the host has handled the keys and taps sent so far. */
    private void settle() throws InterruptedException {
        // The runnable queued with callSerially counts the latch down when the host runs it, and
        // the wait is capped at 5 seconds.
        final CountDownLatch tDone = new CountDownLatch(1);
        display.callSerially(new Runnable() {
            public void run() {
                tDone.countDown();
            }
        });
        assertTrue("the host handled no events", tDone.await(5, TimeUnit.SECONDS));
    }

    private static Command command(final Displayable pScreen, final String pLabel) throws Exception {
        // getCommands is reached by reflection and its Vector is searched in order; the first
        // command whose label equals pLabel is returned, or null when none matches.
        final Method tGetCommands = Displayable.class.getDeclaredMethod("getCommands");
        tGetCommands.setAccessible(true);
        final Enumeration e = ((java.util.Vector) tGetCommands.invoke(pScreen)).elements();
        while (e.hasMoreElements()) {
            final Command tCommand = (Command) e.nextElement();
            if (tCommand.getLabel().equals(pLabel)) {
                return tCommand;
            }
        }
        return null;
    }

    private void press(final Displayable pScreen, final String pLabel) throws Exception {
        final Command tCommand = command(pScreen, pLabel);
        // Fails with the label and screen title when the command is missing, then delivers it as
        // if the user had chosen it on that screen.
        assertNotNull(pLabel + " on " + pScreen.getTitle(), tCommand);
        keypad.commandAction(tCommand, pScreen);
    }

    private static Object field(final Object pOwner, final String pName) throws Exception {
        // getDeclaredField looks only at the owner's own class, so a field declared in a
        // superclass is not found.
        final Field tField = pOwner.getClass().getDeclaredField(pName);
        tField.setAccessible(true);
        return tField.get(pOwner);
    }

    /** Starts a game on the level at pIndex and returns the grid canvas. */
    private Canvas startGame(final int pIndex) throws Exception {
        final List tSettings = (List) waitFor(List.class, "Settings");
        // Selecting the level and pressing Start leads, once the game is built, to a SudokuCanvas
        // of any title.
        tSettings.setSelectedIndex(pIndex, true);
        press(tSettings, "Start");
        return (Canvas) waitFor(SudokuCanvas.class, null);
    }

    private int cell(final Canvas pCanvas, final int pCol, final int pRow) throws Exception {
        // Settles first so that keys sent before the call have been applied; the grid field is
        // read again on each call.
        settle();
        return ((SudokuGridHandler) field(pCanvas, "grid")).GetValue(new SudokuPoint(pCol, pRow));
    }

    private boolean preset(final Canvas pCanvas, final int pCol, final int pRow) throws Exception {
        // Does not settle, so callers use it only after a cell read or a wait has already settled
        // the host.
        return ((SudokuGridHandler) field(pCanvas, "grid")).IsPreset(new SudokuPoint(pCol, pRow));
    }

    /** The selected cell as "column,row". */
    private String selection(final Canvas pCanvas) throws Exception {
        settle();
        // For example "8,8" for the bottom right cell.
        return field(pCanvas, "currentCol") + "," + field(pCanvas, "currentRow");
    }

    /** The first cell, row by row, that is (or is not) a preset and lies off the diagonal. */
    private int[] find(final Canvas pCanvas, final boolean pPreset) throws Exception {
        for (int tRow = 0; tRow < 9; tRow++) {
            for (int tCol = 0; tCol < 9; tCol++) {
                // Cells where column equals row, such as (0,0) and (4,4), are skipped; an
                // AssertionError is thrown when no cell matches.
                if (tCol != tRow && preset(pCanvas, tCol, tRow) == pPreset) {
                    return new int[] {tCol, tRow};
                }
            }
        }
        throw new AssertionError("no such cell");
    }

    /** Moves the selection with the arrow keys from the top left corner to the cell. */
    private void moveTo(final Canvas pCanvas, final int[] pCell) {
        // Assumes the selection starts at 0,0, as it does after startGame; for {3,1} it presses
        // RIGHT three times, then DOWN once.
        for (int i = 0; i < pCell[0]; i++) {
            keypad.keyPressed(pCanvas.getKeyCode(Canvas.RIGHT));
        }
        for (int i = 0; i < pCell[1]; i++) {
            keypad.keyPressed(pCanvas.getKeyCode(Canvas.DOWN));
        }
    }

    private void tap(final Canvas pCanvas, final int pCol, final int pRow) {
        // Leaves a margin of a tenth of the canvas on each side, splits the rest into 9 equal
        // cells and taps the cell's centre. On 240 by 320: offsets 24 and 32, cell size
        // (240-48)/9=21 by (320-64)/9=28, so cell (2,1) is tapped at 24+42+10=76, 32+28+14=74.
        final int tOffsetX = (int) (pCanvas.getWidth() * 0.1);
        final int tOffsetY = (int) (pCanvas.getHeight() * 0.1);
        final int tWidth = (pCanvas.getWidth() - 2 * tOffsetX) / 9;
        final int tHeight = (pCanvas.getHeight() - 2 * tOffsetY) / 9;
        keypad.pointerPressed(tOffsetX + pCol * tWidth + tWidth / 2, tOffsetY + pRow * tHeight + tHeight / 2);
    }

    /** A digit that repeats one in the cell's row, column or block. */
    private int neighbour(final Canvas pCanvas, final int[] pCell) throws Exception {
        // Alternates between the i-th cell of the row and the i-th cell of the column and returns
        // the first non-zero digit, which therefore repeats a digit already in the row or the
        // column.
        for (int i = 0; i < 9; i++) {
            final int tInRow = cell(pCanvas, i, pCell[1]);
            if (tInRow != 0) {
                return tInRow;
            }
            final int tInColumn = cell(pCanvas, pCell[0], i);
            if (tInColumn != 0) {
                return tInColumn;
            }
        }
        throw new AssertionError("no digit beside the cell");
    }

    /**
     * Arrays are indexed [column][row]. The third test walks the 3 by 3 block: for column 4, row 7
     * the block starts at (3,6), and i=5 gives (3+2, 6+1) = (5,7).
     */
    private boolean fits(final int[][] pGrid, final int pCol, final int pRow, final int pDigit) {
        for (int i = 0; i < 9; i++) {
            if (pGrid[i][pRow] == pDigit || pGrid[pCol][i] == pDigit
                    || pGrid[pCol / 3 * 3 + i % 3][pRow / 3 * 3 + i / 3] == pDigit) {
                return false;
            }
        }
        return true;
    }

    /**
     * Depth-first search over cells 0 to 80 in row order, with column index%9 and row index/9.
     * Filled cells are skipped, and digits 1 to 9 are tried in turn. When none leads to a
     * solution, the cell is reset to 0 so the caller can try its next digit. On true the array
     * holds a complete solution in place.
     */
    private boolean solve(final int[][] pGrid, final int pIndex) {
        if (pIndex == 81) {
            return true;
        }
        final int tCol = pIndex % 9;
        final int tRow = pIndex / 9;
        if (pGrid[tCol][tRow] != 0) {
            return solve(pGrid, pIndex + 1);
        }
        for (int tDigit = 1; tDigit <= 9; tDigit++) {
            if (fits(pGrid, tCol, tRow, tDigit)) {
                pGrid[tCol][tRow] = tDigit;
                if (solve(pGrid, pIndex + 1)) {
                    return true;
                }
            }
        }
        pGrid[tCol][tRow] = 0;
        return false;
    }

    private int[][] solution(final Canvas pCanvas) throws Exception {
        // Copies the cells now on screen, each read after a settle, and solves them; the digits
        // this solution puts in free cells are the ones the tests type.
        final int[][] tGrid = new int[9][9];
        for (int tRow = 0; tRow < 9; tRow++) {
            for (int tCol = 0; tCol < 9; tCol++) {
                tGrid[tCol][tRow] = cell(pCanvas, tCol, tRow);
            }
        }
        assertTrue("the grid has no solution", solve(tGrid, 0));
        return tGrid;
    }

    private void assertAlert(final String pTitle, final AlertType pType) throws Exception {
        // After checking the alert's type, waits for the canvas to be current again so the next
        // key or tap reaches the canvas and not the alert.
        final Alert tAlert = (Alert) waitFor(Alert.class, pTitle);
        assertSame(pType, tAlert.getType());
        waitFor(SudokuCanvas.class, null);
    }

    @Test
    public void launchShowsTheLevelsWithGreenhornSelected() throws Exception {
        final List tSettings = (List) waitFor(List.class, "Settings");
        // Four levels in this order, with the first selected at launch and both commands present.
        assertEquals(4, tSettings.size());
        assertEquals("Greenhorn", tSettings.getString(0));
        assertEquals("Beginner", tSettings.getString(1));
        assertEquals("Advanced", tSettings.getString(2));
        assertEquals("Sudoku Sensei", tSettings.getString(3));
        assertEquals(0, tSettings.getSelectedIndex());
        assertNotNull(command(tSettings, "Exit"));
        assertNotNull(command(tSettings, "Start"));
    }

    @Test
    public void startBuildsAValidGridWithTheLevelsPresets() throws Exception {
        // Index 2 is the level with 20 presets in SudokuCtrlTest's table.
        final Canvas tCanvas = startGame(2);
        final Gauge tGauge = (Gauge) ((Form) field(midlet, "progressForm")).get(0);
        // The gauge on progressForm is expected to read 6 once the canvas is shown.
        assertEquals(6, tGauge.getValue());
        int tPresets = 0;
        for (int tRow = 0; tRow < 9; tRow++) {
            for (int tCol = 0; tCol < 9; tCol++) {
                final boolean tFilled = cell(tCanvas, tCol, tRow) != 0;
                // Every filled cell must be a preset and every empty one not, so the count of
                // filled cells is the preset count.
                assertEquals(tFilled, preset(tCanvas, tCol, tRow));
                tPresets += tFilled ? 1 : 0;
            }
        }
        assertEquals(20, tPresets);
        assertTrue(((SudokuGridHandler) field(tCanvas, "grid")).Check());

        // Pausing and resuming through the host must keep the same canvas instance both shown and
        // stored in the MIDlet.
        final MIDletAccess tHost = MIDletBridge.getMIDletAccess(midlet);
        tHost.pauseApp();
        tHost.startApp();
        settle();
        assertSame(tCanvas, display.getCurrent());
        assertSame(tCanvas, field(midlet, "canvas"));
    }

    @Test
    public void arrowKeysMoveTheSelectionAndWrapRound() throws Exception {
        final Canvas tCanvas = startGame(0);
        // From 0,0, LEFT and UP wrap to the last column and row, and RIGHT and DOWN then wrap back
        // to 0,0.
        keypad.keyPressed(tCanvas.getKeyCode(Canvas.LEFT));
        keypad.keyPressed(tCanvas.getKeyCode(Canvas.UP));
        assertEquals("8,8", selection(tCanvas));
        keypad.keyPressed(tCanvas.getKeyCode(Canvas.RIGHT));
        keypad.keyPressed(tCanvas.getKeyCode(Canvas.DOWN));
        assertEquals("0,0", selection(tCanvas));
        keypad.keyPressed(tCanvas.getKeyCode(Canvas.DOWN));
        // KEY_STAR after DOWN leaves the selection at 0,1.
        keypad.keyPressed(Canvas.KEY_STAR);
        assertEquals("0,1", selection(tCanvas));
    }

    @Test
    public void digitKeysWriteAndZeroClearsTheCell() throws Exception {
        final Canvas tCanvas = startGame(0);
        final int[] tCell = find(tCanvas, false);
        final int tDigit = solution(tCanvas)[tCell[0]][tCell[1]];
        moveTo(tCanvas, tCell);
        // MIDP numbers KEY_NUM0 to KEY_NUM9 consecutively, so KEY_NUM0 + d is the key for digit d.
        keypad.keyPressed(Canvas.KEY_NUM0 + tDigit);
        assertEquals(tDigit, cell(tCanvas, tCell[0], tCell[1]));
        keypad.keyPressed(Canvas.KEY_NUM0);
        assertEquals(0, cell(tCanvas, tCell[0], tCell[1]));
        assertSame(tCanvas, display.getCurrent());
    }

    @Test
    public void repeatsAndPresetsAreRefused() throws Exception {
        final Canvas tCanvas = startGame(0);
        final int[] tFree = find(tCanvas, false);
        moveTo(tCanvas, tFree);
        // The digit from neighbour already stands in the cell's row or column, so it is refused
        // with an error alert and the cell stays empty.
        keypad.keyPressed(Canvas.KEY_NUM0 + neighbour(tCanvas, tFree));
        assertAlert("This number already exists.", AlertType.ERROR);
        assertEquals(0, cell(tCanvas, tFree[0], tFree[1]));

        final int[] tPreset = find(tCanvas, true);
        final int tValue = cell(tCanvas, tPreset[0], tPreset[1]);
        tap(tCanvas, tPreset[0], tPreset[1]);
        assertAlert("You can't modify presets.", AlertType.ERROR);
        // tValue % 9 + 1 is always a different digit from 1 to 9, for example 9 gives 1 and 4
        // gives 5.
        keypad.keyPressed(Canvas.KEY_NUM0 + tValue % 9 + 1);
        assertAlert("You can't modify presets.", AlertType.ERROR);
        assertEquals(tValue, cell(tCanvas, tPreset[0], tPreset[1]));
    }

    @Test
    public void aTapOpensTheNumberBoxAndBackWritesIt() throws Exception {
        final Canvas tCanvas = startGame(0);
        final int[] tCell = find(tCanvas, false);
        final int tDigit = solution(tCanvas)[tCell[0]][tCell[1]];
        // The number box opens empty for an empty cell; Back writes the typed digit into the cell.
        tap(tCanvas, tCell[0], tCell[1]);
        TextBox tBox = (TextBox) waitFor(TextBox.class, "Enter number");
        assertEquals("", tBox.getString());
        tBox.setString(String.valueOf(tDigit));
        press(tBox, "Back");
        waitFor(SudokuCanvas.class, null);
        assertEquals(tDigit, cell(tCanvas, tCell[0], tCell[1]));

        // Reopening shows the stored digit, and an empty string written back clears the cell.
        tap(tCanvas, tCell[0], tCell[1]);
        tBox = (TextBox) waitFor(TextBox.class, "Enter number");
        assertEquals(String.valueOf(tDigit), tBox.getString());
        tBox.setString("");
        press(tBox, "Back");
        waitFor(SudokuCanvas.class, null);
        assertEquals(0, cell(tCanvas, tCell[0], tCell[1]));

        // Point 1,1 lies in the margin tap() leaves around the grid on a canvas at least 20 pixels
        // each way, so the selection stays on the last tapped cell and no box opens.
        keypad.pointerPressed(1, 1);
        assertEquals(tCell[0] + "," + tCell[1], selection(tCanvas));
        assertSame(tCanvas, display.getCurrent());
    }

    @Test
    public void theDigitThatCompletesTheGridWins() throws Exception {
        final Canvas tCanvas = startGame(0);
        final int[][] tSolution = solution(tCanvas);
        // Walks every cell in row order, typing the solution digit only into empty cells. After
        // nine RIGHT presses the column wraps back to 0, so DOWN moves to the start of the next
        // row. The last digit typed completes the grid and must bring the win alert.
        for (int tRow = 0; tRow < 9; tRow++) {
            for (int tCol = 0; tCol < 9; tCol++) {
                if (cell(tCanvas, tCol, tRow) == 0) {
                    keypad.keyPressed(Canvas.KEY_NUM0 + tSolution[tCol][tRow]);
                }
                keypad.keyPressed(tCanvas.getKeyCode(Canvas.RIGHT));
            }
            keypad.keyPressed(tCanvas.getKeyCode(Canvas.DOWN));
        }
        assertAlert("You did it !!!", AlertType.INFO);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        final Canvas tCanvas = startGame(0);
        // Exit is also offered on progressForm.
        assertNotNull(command((Form) field(midlet, "progressForm"), "Exit"));
        press(tCanvas, "Exit");
        // The MIDlet has ended once the host's current MIDlet is no longer this one, within 5
        // seconds.
        final long tEnd = System.currentTimeMillis() + 5000;
        while (MIDletBridge.getCurrentMIDlet() == midlet) {
            assertTrue("the MIDlet did not end", System.currentTimeMillis() < tEnd);
            Thread.sleep(10);
        }
    }
}
