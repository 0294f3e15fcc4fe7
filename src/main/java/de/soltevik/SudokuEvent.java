/*
 * Event passed through SudokuCtrl: an integer id from the EVT_ constants plus an optional
 * parameter, which carries an Integer cell value for the text box and grid update events.
 */
package de.soltevik;

public class SudokuEvent{
    private int id;
    private Object param;

    public static final int EVT_SHOWGRID = 0;
    public static final int EVT_UPDATE_PROGRESS = 1;
    public static final int EVT_SHOWTEXTBOX = 2;
    public static final int EVT_UPDATE_GRID = 3;

    public SudokuEvent(final int pId, final Object pEvtParam) {
        id = pId;
        param = pEvtParam;
    }

    public SudokuEvent(final int pId) {
        id = pId;
        param = null;
    }

    public int getId() {
        return id;
    }

    public Object getEvtParam() {
        return param;
    }
}
