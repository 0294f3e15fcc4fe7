package de.soltevik.data;

import java.util.Vector;

/**
 * Data container for a temporary sudoku grid move. A move can be done and undone.
 */
public class SudokuMove
{


	/**
	 * Create a new move.
	 *
	 * @param pSection the section to work on
	 * @param pVal the value to place
	 * @param pGrid the grid to work on
	 */
	public SudokuMove (int pSection, int pVal, SudokuGrid pGrid)
	{
		section = pSection;
		val = pVal;
		grid = pGrid;
	}

	/**
	 * Make the move, i.e. write it to the grid.
	 *
	 * @return true if the move was successful
	 */
	public boolean Do ()
	{
		// Takes the first valid empty cell of the section that is not in blockedPos. lastPos
		// changes only on success.
		SudokuPoint tPos = grid.AddValue(section, val, blockedPos);
		if (tPos.x != -1)
		{
			lastPos = tPos;
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Get the section identifier.
	 *
	 * @return the section identifier
	 */
	public int GetSection ()
	{
		return section;
	}

	/**
	 * Get the value.
	 *
	 * @return the value
	 */
	public int GetValue ()
	{
		return val;
	}

	/**
	 * Undo the move.
	 */
	public void Undo ()
	{
		// Must follow a successful Do, since lastPos is set there. Blocking the cell makes the
		// next Do of this move choose a different one; the list only grows.
		blockedPos.addElement(lastPos);
		grid.ResetValue(lastPos);
	}

	/**
	 * Section identifier.
	 */
	private int section = 0;
	/**
	 * The number to place.
	 */
	private int val = 0;
	/**
	 * The original grid.
	 */
	private SudokuGrid grid;
	/**
	 * The last modified field.
	 */
	private SudokuPoint lastPos;
	/**
	 * A list of blocked positions.
	 */
	private Vector blockedPos = new Vector();
}
