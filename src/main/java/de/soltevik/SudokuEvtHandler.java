/*
 * Callback for SudokuCtrl dispatch; returning true keeps the event from reaching later handlers.
 */
package de.soltevik;

public interface SudokuEvtHandler {
    public boolean handleEvent(final SudokuEvent pEvent);
}
