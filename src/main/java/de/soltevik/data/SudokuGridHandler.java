package de.soltevik.data;

/**
 * Interface to a wittingly created sudoku grid.
 */
public interface SudokuGridHandler
{

	/**
	 * Set a sudoku field to the transfered value.
	 * 
	 * @param pPos
	 *            a position to write to
	 * @param pVal
	 *            the value to set
	 * @throws SudokuException
	 *             if you wanna modifiy a preset or when the position is out of
	 *             range
	 */
	public void SetValue( SudokuPoint pPos, int pVal ) throws SudokuException;

	/**
	 * Get the number at the specified grid position.
	 * 
	 * @param pPos
	 *            a grid position
	 * @return the number
	 */
	public int GetValue( SudokuPoint pPos );

	/**
	 * Create a solvable sudoku with pPresets set presets.
	 *
	 * @param pPresets the number of presets
	 * @return true if a valid sudoku could be created
	 */
	public boolean Create (int pPresets);

	/**
	 * Check the grid and return if it is valid.
	 *
	 * @return true if the grid is valid
	 */
	public boolean Check ();

	/**
	 * Check if a given field is a preset-field.
	 *
	 * @param pPos the position to check
	 * @return true if the position is a preset field.
	 */
	public boolean IsPreset( SudokuPoint pPos );

	/**
	 * Check if the whole grid is filled with valid data.
	 *
	 * @return true if all positions are valid
	 */
	public boolean IsSolved ();
}
