/*
 * Drives the app's screens: a difficulty list, a progress form, the sudoku canvas and a
 * one-character numeric text box. Start sets the controller's preset count from the list and
 * starts grid creation on the canvas; events then move the progress gauge, show the grid and open
 * the text box. Back turns the box's text into an EVT_UPDATE_GRID event for the canvas. Screens
 * are built once in initialize, which must run before any command or event is handled.
 */
package de.soltevik;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class SudokuMidlet extends MIDlet implements CommandListener, SudokuEvtHandler {

    private Command exitCommand;
    private Command startCommand;
    private Command backCommand;
    private SudokuCanvas canvas;
    private SudokuCtrl controller;
    private List settings;
    private Form progressForm;
    private Gauge progress;
    private TextBox textBox;

    private void initialize() {
        controller = new SudokuCtrl(getDisplay());
        // The midlet is registered before the canvas, so it sees each event first; it leaves
        // EVT_UPDATE_GRID unhandled, which lets that event go on to the canvas.
        controller.Register(this);

        canvas = new SudokuCanvas(controller);
        canvas.addCommand(getExitCommand());
        canvas.setCommandListener(this);
        controller.Register(canvas);

        // List order matches setPresets: indices 0 to 3 give 40, 30, 20 and 10 presets.
        settings = new List("Settings", Choice.IMPLICIT);
        settings.append("Greenhorn", null);
        settings.append("Beginner", null);
        settings.append("Advanced", null);
        settings.append("Sudoku Sensei", null);
        settings.addCommand(getExitCommand());
        settings.addCommand(getStartCommand());
        settings.setCommandListener(this);
        settings.setSelectedIndex(0, true);

        progressForm = new Form("Progress");
        // Interactive gauge with maximum 10; each EVT_UPDATE_PROGRESS adds 3, and init sends two
        // per grid.
        progress = new Gauge("Creating grid...", true, 10, 0);
        progress.setLayout(Item.LAYOUT_CENTER);
        progressForm.append(progress);
        progressForm.addCommand(getExitCommand());
        progressForm.setCommandListener(this);

        // Holds at most one numeric character, so only a single digit or a lone minus sign can be
        // typed.
        textBox = new TextBox("Enter number", "", 1, TextField.NUMERIC);
        textBox.addCommand(getBackCommand());
        textBox.setCommandListener(this);
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    public void exitMIDlet() {
        getDisplay().setCurrent(null);
        destroyApp(true);
        notifyDestroyed();
    }

    private Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 1);
        }
        return exitCommand;
    }

    private Command getStartCommand() {
        if (startCommand == null) {
            startCommand = new Command("Start", Command.ITEM, 1);
        }
        return startCommand;
    }

    private Command getBackCommand() {
        if (backCommand == null) {
            backCommand = new Command("Back", Command.ITEM, 1);
        }
        return backCommand;
    }

    public void startApp() {
        // A resume after pauseApp keeps the screens and the game in progress.
        if (controller == null) {
            initialize();
            getDisplay().setCurrent(settings);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command pCommand, Displayable displayable) {
        // Commands are compared by identity with the instances the getters created in initialize.
        if (pCommand == exitCommand) {
            exitMIDlet();
        } else if (pCommand == startCommand) {
            // Presets must be set before startSudoku, since init on the worker thread calls
            // createGrid with them.
            controller.setPresets(settings.getSelectedIndex());
            getDisplay().setCurrent(progressForm);

            canvas.startSudoku();
        } else if (pCommand == backCommand) {
            final String tValue = textBox.getString();
            int tNum = 0;

            // An empty box, or one holding only a minus sign, gives 0, which clears the cell.
            if (!tValue.equals("")) {
                try {
                    tNum = Integer.parseInt(tValue);
                } catch (NumberFormatException pException) {
                }
            }

            // return to the grid; alerts raised by the update are shown on top of it
            getDisplay().setCurrent(canvas);
            SudokuEvent tEvent = new SudokuEvent(SudokuEvent.EVT_UPDATE_GRID, new Integer(tNum));
            controller.handleEvent(tEvent);
        }
    }

    public boolean handleEvent(final SudokuEvent pEvent) {
        boolean tHandled = false;

        switch (pEvent.getId()) {
        case SudokuEvent.EVT_SHOWGRID:
            getDisplay().setCurrent(canvas);
            tHandled = true;
            break;

        case SudokuEvent.EVT_UPDATE_PROGRESS:
            // The gauge is not reset between games; Gauge clamps values above its maximum.
            progress.setValue(progress.getValue() + 3);
            tHandled = true;
            break;
            
        case SudokuEvent.EVT_SHOWTEXTBOX:
	        {
				if(null!=pEvent.getEvtParam())
				{
					final int tNum=((Integer)pEvent.getEvtParam()).intValue();
					
					// 0 means an empty cell, so the box starts empty instead of showing 0.
					if(0!=tNum) textBox.setString(String.valueOf(tNum));
					else textBox.setString("");
				}
				else
				{
					textBox.setString("");
				}
				
				// The Back command later returns the typed value through commandAction.
				getDisplay().setCurrent(textBox);
				tHandled=true;
	        }
        	break;
        }

        return tHandled;
    }

}
