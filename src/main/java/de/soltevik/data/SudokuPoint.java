package de.soltevik.data;

/**
 * Data container for a grid position.
 */
public class SudokuPoint
{


	/**
	 * Create a new point.
	 *
	 * @param pX the x value
	 * @param pY the y value
	 */
	public SudokuPoint (int pX, int pY)
	{
		x = pX;
		y = pY;
	}

	/**
	 * Compare another sudoku point object to this for equality.
	 * 
	 * @param pObj
	 *            a sudoku point object
	 * @return true if the positions are exactly the same
	 */
	public boolean equals( Object pObj )
	{
		if( null != pObj )
		{
			// Vector.contains in SudokuGrid.AddValue relies on this value comparison. pObj must be
			// a SudokuPoint; any other type throws ClassCastException.
			SudokuPoint tPoint = (SudokuPoint) pObj;
			if( tPoint.x == x && tPoint.y == y )
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * The point's x value.
	 */
	public int x = 0;

	/**
	 * The point's y value.
	 */
	public int y = 0;
}
