package de.soltevik.data;

/**
 * Data structure for data in the sudoku grid.
 */
public class SudokuGridData
{
	/**
	 * Create a new data object for the grid.
	 * 
	 * @param pValue
	 *            an integer value
	 * @param pPreset
	 *            true if the field should become a preset
	 */
	public SudokuGridData( int pValue, boolean pPreset )
	{
		// Value 0 marks an empty cell. SudokuGrid.SetValue refuses to change preset cells.
		value = pValue;
		preset = pPreset;
	}

	/**
	 * The numeric value.
	 */
	public int value = 0;

	/**
	 * Flag to indicate if the field is a preset.
	 */
	public boolean preset = false;
}
