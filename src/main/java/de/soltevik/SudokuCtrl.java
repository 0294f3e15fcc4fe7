/*
 * Central object shared by the midlet and the canvas: it builds grids with the chosen preset
 * count, creates alerts, caches a small font and relays events. handleEvent offers each event to
 * the registered handlers in registration order and stops at the first one that returns true.
 */
package de.soltevik;

import de.soltevik.data.SudokuGrid;
import de.soltevik.data.SudokuGridHandler;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class SudokuCtrl implements SudokuEvtHandler {
    private SudokuGrid grid;
    private Display display;
    private Vector clients = new Vector();
    /**
     * Passed to SudokuGrid.Create; 40 until setPresets chooses otherwise.
     */
    private int presets = 40;
    private Font smallFont;

    public SudokuCtrl(final Display pDisplay) {
        display = pDisplay;
    }

    public SudokuGridHandler createGrid() {
        grid = new SudokuGrid();
        // Each call replaces the stored grid with a new one built with the current presets value.
        grid.Create(presets);
        return grid;
    }

    public Display getDisplay() {
        return display;
    }

    public Alert createErrorAlert(final String pMsg) {
        final Alert tCurrentAlert = new Alert(pMsg);
        // Shown for 2000 ms; if error.png cannot be loaded the alert simply has no image.
        tCurrentAlert.setTimeout(2000);
        tCurrentAlert.setType(AlertType.ERROR);
        try {
            final Image tImage = Image.createImage("/error.png");
            tCurrentAlert.setImage(tImage);
        } catch (Exception pException) {
        }

        return tCurrentAlert;
    }

    public Alert createSuccessAlert(final String pMsg) {
        final Alert tCurrentAlert = new Alert(pMsg);
        tCurrentAlert.setTimeout(3000);
        tCurrentAlert.setType(AlertType.INFO);
        try {
            final Image tImage = Image.createImage("/smile.png");
            tCurrentAlert.setImage(tImage);
        } catch (Exception pException) {
        }

        return tCurrentAlert;
    }

    public void Register(final SudokuEvtHandler pHandler) {
        clients.addElement(pHandler);
    }

    public boolean handleEvent(final SudokuEvent pEvent) {
        boolean tHandled = false;
        SudokuEvtHandler tHandler;
        final Enumeration e = clients.elements();

        // Stops at the first handler returning true; the result is false when no handler claims
        // the event, including when none are registered.
        while (!tHandled && e.hasMoreElements()) {
            tHandler = (SudokuEvtHandler) e.nextElement();
            tHandled = tHandler.handleEvent(pEvent);
        }

        return tHandled;
    }

    public void setPresets(int pPreset) {
        // Maps the settings list index 0..3 to 40, 30, 20 and 10; any other index falls back to
        // 40.
        switch (pPreset) {
        case 0:
            presets = 40;
            break;
        case 1:
            presets = 30;
            break;
        case 2:
            presets = 20;
            break;
        case 3:
            presets = 10;
            break;
        default:
            presets = 40;
            break;
        }
    }

    public final Font getSmallFont() {
        // Created on first use and reused for every later call.
        if (null == smallFont) {
            smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }

        return smallFont;
    }
}
