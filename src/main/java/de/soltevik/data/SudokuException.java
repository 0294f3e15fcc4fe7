package de.soltevik.data;

/**
 * Class to throw when a sudoku exception occurs.
 */
public class SudokuException extends Exception
{

	/**
	 * Create a sudoku exception.
	 *
	 * @param pMsg the exception message
	 */
	public SudokuException (String pMsg)
	{
		// Checked exception, so callers of SetValue must catch or declare it.
		super(pMsg);
	}

}
