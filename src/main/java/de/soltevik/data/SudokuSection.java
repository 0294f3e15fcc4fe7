package de.soltevik.data;

/**
 * Data container for a sudoku section.
 */
public class SudokuSection
{


	/**
	 * Create a new section.
	 *
	 * @param pPos upper left corner position
	 * @param pWidth the width and height
	 */
	public SudokuSection (SudokuPoint pPos, int pWidth)
	{
		pos = pPos;
		width = pWidth;
	}

	/**
	 * Get x value.
	 *
	 * @return the x value
	 */
	public int GetX ()
	{
		return pos.x;
	}

	/**
	 * Get y value.
	 *
	 * @return the y value
	 */
	public int GetY ()
	{
		return pos.y;
	}

	/**
	 * Get width value.
	 *
	 * @return the width value
	 */
	public int GetWidth ()
	{
		return width;
	}

	/**
	 * Check if a specified point is in this section.
	 *
	 * @param pPos the position to check
	 * @return true if the point is in the section
	 */
	public boolean IsInSection (SudokuPoint pPos)
	{
		// Ranges are half-open: a section at (3, 6) with width 3 covers x 3..5 and y 6..8.
		if (pPos.x >= pos.x && pPos.x < pos.x + width)
		{
			if (pPos.y >= pos.y && pPos.y < pos.y + width)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Compare another sudoku section object to this for equality.
	 *
	 * @param pObj a sudoku section object
	 * @return true if the sections are exactly the same
	 */
	public boolean equals (Object pObj)
	{
		if (null != pObj)
		{
			SudokuSection tSection = (SudokuSection) pObj;
			// Compares position values and width. pObj must be a SudokuSection, or a
			// ClassCastException is thrown.
			if (tSection.pos.x == pos.x && tSection.pos.y == pos.y && tSection.width == width)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Section's start position.
	 */
	private SudokuPoint pos;
	/**
	 * Section's width.
	 */
	private int width = 0;
}
