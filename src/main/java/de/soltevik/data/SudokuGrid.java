package de.soltevik.data;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

/**
 * This class is a witty sudoku implementation but a lousy solver. It calculates sudokus in a very dumb way.
 */
public class SudokuGrid implements SudokuGridHandler
{



	/**
	 * Create a new grid and initialize it.
	 */
	public SudokuGrid ()
	{
		// Fills the number order, the 81 empty cells and the nine 3x3 sections.
		Init();
	}


	/**
	 * Get the number at the specified grid position.
	 *
	 * @param pPos a grid position
	 * @return the number
	 */
	public int GetValue (SudokuPoint pPos)
	{
		int tValue = 0;
		try
		{
			// A position outside 0..8 yields 0, the same as an empty cell.
			tValue = data[pPos.x][pPos.y].value;
		}
		catch (ArrayIndexOutOfBoundsException pException)
		{
		}
		return tValue;
	}

	/**
	 * Set a sudoku field of the specified section to the transfered value. The modified position is returned.
	 *
	 * @param pSection a section identifier
	 * @param pVal the data to set
	 * @param pBlockedPos all fields not to be modified as list
	 * @return the position of the modified field - if the position's x and y values are -1 no valid field was found
	 */
	public SudokuPoint AddValue (int pSection, int pVal, Vector pBlockedPos)
	{
		SudokuSection tSection = (SudokuSection) sections.elementAt(pSection);
		int tY = tSection.GetY();
		int yMax = tY + tSection.GetWidth();
		int tX = tSection.GetX();
		int xMax = tX + tSection.GetWidth();
		// Cells are tried row by row, left to right. The first empty cell that keeps the grid
		// valid and is not blocked is chosen. It is marked preset, which makes SetValue refuse it.
		for (tY = tSection.GetY(); tY < yMax; tY++)
		{
			for (tX = tSection.GetX(); tX < xMax; tX++)
			{
				if (data[tX][tY].value == 0)
				{
					data[tX][tY].value = pVal;
					data[tX][tY].preset = true;
					// Only the written cell's row, column and section can gain a duplicate, so
					// these three checks suffice.
					if (CheckRow(tY) && CheckCol(tX) && CheckSection(pSection))
					{
						if (!pBlockedPos.contains(new SudokuPoint(tX, tY)))
						{
							return new SudokuPoint(tX, tY);
						}
					}
					// The cell is invalid or blocked. Restore it so the grid is unchanged when no
					// cell fits.
					data[tX][tY].value = 0;
					data[tX][tY].preset = false;
				}
			}
		}
		// SudokuMove.Do tests only x for -1.
		return new SudokuPoint(-1, -1);
	}

	/**
	 * Set a sudoku field to the transfered value.
	 *
	 * @param pPos a position to write to
	 * @param pVal the value to set
	 * @throws SudokuException if you wanna modifiy a preset or when the position is out of range
	 */
	public void SetValue (SudokuPoint pPos, int pVal) throws SudokuException
	{
		try
		{
			// The preset test comes before the write. An out-of-range index is rethrown as a
			// SudokuException carrying the index message.
			if (data[pPos.x][pPos.y].preset)
			{
				throw new SudokuException("You can't modify presets.");
			}
			data[pPos.x][pPos.y].value = pVal;
		}
		catch (ArrayIndexOutOfBoundsException pException)
		{
			throw new SudokuException(pException.getMessage());
		}
	}

	/**
	 * Reset the field at the position to zero.
	 *
	 * @param pPos a position
	 */
	public void ResetValue (SudokuPoint pPos)
	{
		// This also clears the preset flag. There is no range guard, so a position outside the
		// grid throws ArrayIndexOutOfBoundsException.
		data[pPos.x][pPos.y].value = 0;
		data[pPos.x][pPos.y].preset = false;
	}

	/**
	 * Checks if the transfered row is valid, i.e. if it does not contain multiple occurences of one number.
	 *
	 * @param pRow the row to check
	 * @return true if the row is valid
	 */
	public boolean CheckRow (int pRow)
	{
		boolean tOk = true;
		Vector tNums = new Vector();

		for (int x = 0; x < RANGE_MAX; x++)
		{
			// Zero marks an empty cell and is left out, so empty cells never count as duplicates.
			if (data[x][pRow].value != 0)
			{
				tNums.addElement(new Integer(data[x][pRow].value));
			}
		}
		tOk = tOk && CheckNums(tNums);

		return tOk;
	}

	/**
	 * Checks if the transfered column is valid, i.e. if it does not contain multiple occurences of one number.
	 *
	 * @param pCol the column to check
	 * @return true if the column is valid
	 */
	public boolean CheckCol (int pCol)
	{
		boolean tOk = true;
		Vector tNums = new Vector();

		for (int y = 0; y < RANGE_MAX; y++)
		{
			if (data[pCol][y].value != 0)
			{
				tNums.addElement(new Integer(data[pCol][y].value));
			}
		}
		tOk = tOk && CheckNums(tNums);

		return tOk;
	}

	/**
	 * Checks if the transfered section is valid, i.e. if it does not contain multiple occurences of one number.
	 *
	 * @param pSection the section to check
	 * @return true if the section is valid
	 */
	public boolean CheckSection (int pSection)
	{
		boolean tOk = true;
		Vector tNums = new Vector();
		SudokuSection tSection = (SudokuSection) sections.elementAt(pSection);

		int y = tSection.GetY();
		int yMax = y + tSection.GetWidth();
		int x = tSection.GetX();
		int xMax = x + tSection.GetWidth();
		for (y = tSection.GetY(); y < yMax; y++)
		{
			for (x = tSection.GetX(); x < xMax; x++)
			{
				if (data[x][y].value != 0)
				{
					tNums.addElement(new Integer(data[x][y].value));
				}
			}
		}
		tOk = tOk && CheckNums(tNums);

		return tOk;
	}

	/**
	 * Check the grid and return if it is valid.
	 *
	 * @return true if the grid is valid
	 */
	public boolean Check ()
	{
		boolean tOk = true;
		Vector tNums = new Vector();

		for (int y = 0; y < RANGE_MAX; y++)
		{
			for (int x = 0; x < RANGE_MAX; x++)
			{
				if (data[x][y].value != 0)
				{
					tNums.addElement(new Integer(data[x][y].value));
				}
			}
			// The shared list must be emptied after each row, column and section. Otherwise
			// numbers from the previous group would count as duplicates.
			tOk = tOk && CheckNums(tNums);
			tNums.removeAllElements();
		}

		for (int x = 0; x < RANGE_MAX; x++)
		{
			for (int y = 0; y < RANGE_MAX; y++)
			{
				if (data[x][y].value != 0)
				{
					tNums.addElement(new Integer(data[x][y].value));
				}
			}
			tOk = tOk && CheckNums(tNums);
			tNums.removeAllElements();
		}

		Enumeration e = sections.elements();
		while (e.hasMoreElements())
		{
			SudokuSection tSection = (SudokuSection) e.nextElement();

			int y = tSection.GetY();
			int yMax = y + tSection.GetWidth();
			int x = tSection.GetX();
			int xMax = x + tSection.GetWidth();
			for (y = tSection.GetY(); y < yMax; y++)
			{
				for (x = tSection.GetX(); x < xMax; x++)
				{
					if (data[x][y].value != 0)
					{
						tNums.addElement(new Integer(data[x][y].value));
					}
				}
			}
			tOk = tOk && CheckNums(tNums);
			tNums.removeAllElements();
		}
		return tOk;
	}

	/**
	 * Solve the sudoku if there is a matching solution.
	 *
	 * @return true if a solution was found
	 */
	public boolean Solve ()
	{
		// The search starts at section 0 with the first number of the shuffled order built by
		// Init.
		Integer tNum = (Integer) validNums.firstElement();
		if (tNum != null)
		{
			SudokuMove tFirstMove = new SudokuMove(0, tNum.intValue(), this);
			return Solve(tFirstMove);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Create a solvable sudoku with pPresets set presets.
	 *
	 * @param pPresets the number of presets
	 * @return true if a valid sudoku could be created
	 */
	public boolean Create (int pPresets)
	{
		boolean tOk = false;
		int tCount = 0;

		// Init clears the grid and reshuffles the number order, so each call yields a different
		// grid.
		Init();
		tOk = Solve();

		if (tOk)
		{
			int tX, tY;
			Random tRand = new Random();
			// Clears RANGE_MAX * RANGE_MAX - pPresets distinct filled cells. For example, 30
			// presets clear 81 - 30 = 51 cells. The cells left keep the preset flag set by
			// AddValue. pPresets is expected in 0..81, since only 81 cells exist to clear.
			while (tCount < (RANGE_MAX * RANGE_MAX - pPresets))
			{
				// nextInt() % 9 lies in -8..8; negating gives 0..8.
				tX = tRand.nextInt() % RANGE_MAX;
				if (tX < 0)
				{
					tX *= -1;
				}
				tY = tRand.nextInt() % RANGE_MAX;
				if (tY < 0)
				{
					tY *= -1;
				}
				try
				{
					if (data[tX][tY].value != 0)
					{
						data[tX][tY].value = 0;
						data[tX][tY].preset = false;
						tCount++;
					}
				}
				catch (ArrayIndexOutOfBoundsException pException)
				{
				}
			}
		}
		return tOk;
	}

	/**
	 * Check if the whole grid is filled with valid data.
	 *
	 * @return true if all positions are valid
	 */
	public boolean IsSolved ()
	{
		// Check rules out duplicates, so any remaining zero means the grid is incomplete.
		if (Check())
		{
			for (int y = 0; y < RANGE_MAX; y++)
			{
				for (int x = 0; x < RANGE_MAX; x++)
				{
					if (0 == data[x][y].value)
					{
						return false;
					}
				}
			}
			return true;
		}
		else
		{
			return false;
		}
	}


	/**
	 * Get the sudoku in string representation.
	 *
	 * @return the sudoku as string
	 */
	public String ToString ()
	{
		StringBuffer tOut = new StringBuffer();
		for (int y = 0; y < RANGE_MAX; y++)
		{
			for (int x = 0; x < RANGE_MAX; x++)
			{
				// The result is 81 digits, row by row, with no separators and 0 for empty cells.
				tOut.append(data[x][y].value);
			}
		}
		return tOut.toString();
	}

	/**
	 * Clear all data from the grid and re-initialize.
	 */
	private void Init ()
	{
		validNums.removeAllElements();
		moves.removeAllElements();
		sections.removeAllElements();
		Random tRand = new Random();
		int tNum = 0;
		// Builds a random order of 1..9 by rejection. nextInt() % 9 gives -8..8, its absolute
		// value gives 0..8, and adding one gives 1..9. Repeats are drawn again.
		while (RANGE_MAX != validNums.size())
		{
			tNum = tRand.nextInt() % RANGE_MAX;
			if (tNum < 0)
			{
				tNum *= -1;
			}
			tNum++;
			if (!validNums.contains(new Integer(tNum)))
			{
				validNums.addElement(new Integer(tNum));
			}
		}

		for (int tY = 0; tY < RANGE_MAX; tY++)
		{
			for (int tX = 0; tX < RANGE_MAX; tX++)
			{
				// Fresh objects also drop every preset flag.
				data[tX][tY] = new SudokuGridData(0, false);
			}
		}

		// Nine 3x3 sections are added in row-major order, so index = (y / 3) * 3 + x / 3. Section
		// 8 is the bottom-right block at (6, 6), which Solve treats as last.
		for (int tY = 0; tY < RANGE_MAX; tY+=3)
		{
			for (int tX = 0; tX < RANGE_MAX; tX+=3)
			{
				// Width 3 and Solve's last section index 8 assume RANGE_MAX is 9.
				SudokuSection tSection = new SudokuSection(new SudokuPoint(tX, tY), 3);
				sections.addElement(tSection);
			}
		}

	}

	/**
	 * Check that no number occurs more than once.
	 *
	 * @param pNums all numbers in any order
	 * @return true if the numbers are valid
	 */
	private boolean CheckNums (Vector pNums)
	{
		Vector tAllowed = new Vector();
		Enumeration e = pNums.elements();
		while (e.hasMoreElements())
		{
			Integer tNum = (Integer) e.nextElement();
			// Integer.equals compares by value, so two equal numbers mean a duplicate.
			if (tAllowed.contains(tNum))
			{
				return false;
			}
			else
			{
				tAllowed.addElement(tNum);
			}
		}
		return true;
	}

	/**
	 * Try to solve the sudoku by moving from move to move and either applying the move or undoing it.
	 *
	 * @param pMove a move to apply
	 * @return true if a solution was found
	 */
	private boolean Solve (SudokuMove pMove)
	{
		int tSection = pMove.GetSection();
		int tValue = pMove.GetValue();

		// A number already in the section needs no move and is not recorded, so backtracking never
		// undoes it.
		boolean tValueExists = ValueExists(tSection, tValue);
		boolean tOk = false;
		if (tValueExists)
		{
			tOk = true;
		}
		else
		{
			tOk = pMove.Do();
		}

		if (tOk)
		{
			if (!tValueExists)
			{
				moves.addElement(pMove);
			}
			// Each number is placed in sections 0 to 8 in turn before moving to the next number in
			// validNums.
			if (tSection == 8)
			{
				// Placing the last number in the last section completes the grid.
				if (tValue == ((Integer) validNums.lastElement()).intValue())
				{
					return true;
				}
				else
				{
					tSection = 0;
					Integer tNum;
					Enumeration e = validNums.elements();
					// advance to the value following the current one
					while (e.hasMoreElements())
					{
						tNum = (Integer) e.nextElement();
						if(tNum != null && tValue == tNum.intValue()) {
							// The current number was checked above not to be the last one, so a
							// next element exists.
							tNum = (Integer) e.nextElement();
							tValue = tNum.intValue();
							break;
						}
					}
				}
			}
			else
			{
				tSection++;
			}

			return Solve(new SudokuMove(tSection, tValue, this));
		}
		else
		{
			// No recorded move is left to undo, so there is no solution.
			if (moves.isEmpty())
			{
				return false;
			}
			// Undo the latest recorded move, which blocks its cell, and retry it so it picks
			// another cell. The failed move is dropped. A new one with an empty blocked list is
			// made when the search reaches that section and number again.
			SudokuMove tLastMove = (SudokuMove) moves.lastElement();
			tLastMove.Undo();
			moves.removeElement(tLastMove);

			return Solve(tLastMove);
		}

	}

	/**
	 * Returns if the transfered value does already exist in the section.
	 *
	 * @param pSection a section identifier
	 * @param pVal the data to check for
	 * @return true if the data exists in the section
	 */
	private boolean ValueExists (int pSection, int pVal)
	{
		SudokuSection tSection = (SudokuSection) sections.elementAt(pSection);
		int y = tSection.GetY();
		int yMax = y + tSection.GetWidth();
		int x = tSection.GetX();
		int xMax = x + tSection.GetWidth();
		for (y = tSection.GetY(); y < yMax; y++)
		{
			for (x = tSection.GetX(); x < xMax; x++)
			{
				if (data[x][y] != null)
				{
					if (data[x][y].value == pVal)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Print the sudoku.
	 */
	private void Print ()
	{
		for (int y = 0; y < RANGE_MAX; y++)
		{
			for (int x = 0; x < RANGE_MAX; x++)
			{
				System.out.print(data[x][y].value);
			}
			System.out.println("");
		}
		System.out.println("");
	}

	/**
	 * Sudoku grid data object. It is represented as 2 dimensional array of numbers.
	 */
	private SudokuGridData data[][] = new SudokuGridData[RANGE_MAX][RANGE_MAX];
	/**
	 * All sections as sudoku section objects.
	 */
	Vector sections = new Vector();
	/**
	 * A list of completed moves.
	 */
	Vector moves = new Vector();
	/**
	 * All valid numbers for the specified grid size.
	 */
	Vector validNums = new Vector();

	/**
	 * The grid size in each dimension and the highest number.
	 */
	private static final int RANGE_MAX = 9;

	/**
	 * Returns the cell's preset-flag.
	 *
	 * @param pPos position of the cell
	 * @return true if the cell is a preset
	 */
	public boolean IsPreset( SudokuPoint pPos )
	{
		boolean tPreset = false;
		try
		{
			// A position outside the grid reports false.
			tPreset = data[pPos.x][pPos.y].preset;
		}
		catch (ArrayIndexOutOfBoundsException pException)
		{
		}
		return tPreset;
	}
}
