/*
 * Draws the 9x9 board and turns key and pointer input into cursor moves and cell values.
 * startSudoku runs init on a new thread, which sets the layout, has the controller build a grid
 * and scales the background, then asks the controller to show the canvas; layout and grid must be
 * set before paint or any input handler runs. paint draws the background, then the cells with
 * their numbers, then the red cursor. Values reach the grid through updateGrid, either straight
 * from digit keys or through an EVT_UPDATE_GRID event after a tap has opened the text box.
 */
package de.soltevik;

import de.soltevik.data.SudokuException;
import de.soltevik.data.SudokuGridHandler;
import de.soltevik.data.SudokuPoint;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SudokuCanvas extends Canvas implements Runnable,SudokuEvtHandler
{
	private int currentCol=0;
	private int currentRow=0;
	/**
	 * Cell size and margins in pixels, set by init from the canvas size; all drawing and hit
	 * testing derive cell positions from these values.
	 */
	private int sectionWidth=0;
	private int sectionHeight=0;
	private int offsetWidth=0;
	private int offsetHeight=0;
	private static final int maxCols=9;
	private static final int maxRows=9;
	private SudokuCtrl controller;
	private SudokuGridHandler grid;
	private Image scaledBackground;
	//------------------------------------------------
   //static method scale() : resizes Images
   public static Image scale(final Image pSrc, final int pWidth, final int pHeight)
   {
      final int srcw = pSrc.getWidth();
      final int srch = pSrc.getHeight();

      final int[] buf = new int[srcw * srch];
      pSrc.getRGB(buf,0,srcw,0,0,srcw,srch);

      //nearest-neighbour sampling of the source pixels
      final int[] buf2 = new int[pWidth * pHeight];
      for(int y=0; y<pHeight; y++)
      {
	 int       c1 = y*pWidth;
	 // Start index of the source row for target row y; integer division keeps it below srch
	 // because y < pHeight, e.g. srch 100, pHeight 320, y 319 gives row 99.
	 final int c2 = (y*srch)/pHeight * srcw;
	 // Source column x*srcw/pWidth also stays below srcw, e.g. srcw 100, pWidth 240, x 239 gives
	 // 99.
	 for(int x=0; x<pWidth; x++) buf2[c1+x] = buf[c2+(x*srcw)/pWidth];
      }

      return Image.createRGBImage(buf2,pWidth,pHeight,true);
   }
	//------------------------------------------------
	public SudokuCanvas(final SudokuCtrl pController)
	{
		controller=pController;
	}
	//------------------------------------------------
	private void init()
	{
		//calc offsets an section size
		offsetWidth=(int)(getWidth()*0.1);
		offsetHeight=(int)(getHeight()*0.1);

		// Each margin is 10% of the canvas side and the rest is split into 9 cells, truncated: a
		// 240x320 canvas gives margins 24 and 32 and cells 21x28, so the grid spans 189x252
		// pixels.
		sectionWidth=(getWidth()-2*offsetWidth)/maxCols;
		sectionHeight=(getHeight()-2*offsetHeight)/maxRows;

		//at last, create a new sudoku grid ...
		SudokuEvent tEvent=new SudokuEvent(SudokuEvent.EVT_UPDATE_PROGRESS);
		// The two progress events, one before and one after createGrid, each move the midlet's
		// gauge forward.
		controller.handleEvent(tEvent);
		grid=controller.createGrid();
		controller.handleEvent(tEvent);

		// ... and scale the background image
		try
		{
			final Image tImage=Image.createImage("/background.png");
			scaledBackground=scale(tImage,getWidth(),getHeight());
		}
		catch(Exception pException)
		{
			// A missing or unreadable image is not fatal; drawBackground then draws nothing and
			// the white fill shows.
			scaledBackground=null;
		}
	}
	//------------------------------------------------
	private void drawBackground(final Graphics pScreen)
	{
		if(null!=scaledBackground)
		{
			pScreen.drawImage(scaledBackground,0,0,0);
		}
	}
	//------------------------------------------------
	private void drawGrid(final Graphics pScreen)
	{
		// tX and tY track each cell's top-left corner row by row; drawNum works out its own
		// position from the point, so it does not depend on the tX step.
		int tX=offsetWidth;
		int tY=offsetHeight;

		for(int y=0;y<maxRows;++y)
		{
			for(int x=0;x<maxCols;++x)
			{
				pScreen.drawRect(tX,tY,sectionWidth,sectionHeight);
				tX+=sectionWidth;
				drawNum(pScreen, new SudokuPoint(x,y));
			}

			tX=offsetWidth;
			tY+=sectionHeight;
		}
	}
	//------------------------------------------------
	private void drawSelectionRect(final Graphics pScreen)
	{
		// Drawn after the grid so the red outline covers the black cell border, then black is set
		// again.
		pScreen.setColor(255,0,0);
		pScreen.drawRect(currentCol*sectionWidth+offsetWidth,currentRow*sectionHeight+offsetHeight,sectionWidth,sectionHeight);
		pScreen.setColor(0,0,0);
	}
	//------------------------------------------------
	//------------------------------------------------
	private void drawNum(final Graphics pScreen,final SudokuPoint pPos)
	{
		final int tVal=grid.GetValue(pPos);
		if(0!=tVal)
		{
			final int tColor=pScreen.getColor();
			// Preset values are drawn in blue, entered ones in the current color; color and font
			// are saved and restored so later cells draw unchanged.
			if(grid.IsPreset(pPos)) pScreen.setColor(0,0,255);
			final String tBuffer=Integer.toString(tVal);
			final int tX=pPos.x*sectionWidth+offsetWidth+sectionWidth/4;
			final int tY=pPos.y*sectionHeight+offsetHeight+sectionHeight/4;
			
			final Font tBackup=pScreen.getFont();
			pScreen.setFont(controller.getSmallFont());
			pScreen.drawString(tBuffer,tX,tY,Graphics.LEFT | Graphics.TOP);
			pScreen.setFont(tBackup);

			pScreen.setColor(tColor);
		}
	}
	//------------------------------------------------
	public void startSudoku()
	{
		//create the grid in a separate thread
		final Thread tThread=new Thread(this); 
		tThread.start(); 
	}
	//------------------------------------------------
	protected void paint(final Graphics pScreen)
	{
		//fill the screen with a white rectangle
		pScreen.setColor(255,255,255);
		pScreen.fillRect(0,0,getWidth(),getHeight());
		pScreen.setColor(0,0,0);

		//at first show the background ...
		drawBackground(pScreen);
		// ... show the grid on top of it and ...
		drawGrid(pScreen);
		// ... finally show the current selection
		drawSelectionRect(pScreen); 
	}
	//------------------------------------------------
	private void updateGrid(final int pValue)
	{
		try
		{
			// try to update current position
			grid.SetValue(new SudokuPoint(currentCol,currentRow),pValue);
			
			// Check runs over the grid after the value is written; on failure the cell is set back
			// to 0, which drawNum shows as empty, and the catch below reports the thrown
			// exception.
			if(!grid.Check())
			{
				// if we have double entry in row/col or square
				grid.SetValue(new SudokuPoint(currentCol,currentRow),0);
				throw new SudokuException("This number already exists.");
			}
			else
			{
				// if grid has been solved ...
				if(grid.IsSolved())
				{
					// ... inform the user about the success.
					final Alert tAlert=controller.createSuccessAlert("You did it !!!");
					// Passing this as the next displayable returns to the canvas when the alert
					// times out.
					controller.getDisplay().setCurrent(tAlert,this);
				}
			}
		}
		catch(SudokuException pException)
		{
			final Alert tAlert=controller.createErrorAlert(pException.getMessage());
			controller.getDisplay().setCurrent(tAlert,this);
		}	   
	}
	//------------------------------------------------
	protected void keyPressed(int pKeyCode)
	{
		// Digit keys are matched by their character codes, '0' clearing the cell; any other key is
		// read as a game action.
		if('0' == pKeyCode) 		updateGrid(0);
		else if('1' == pKeyCode) 	updateGrid(1);
		else if('2' == pKeyCode) 	updateGrid(2);
		else if('3' == pKeyCode) 	updateGrid(3);
		else if('4' == pKeyCode) 	updateGrid(4);
		else if('5' == pKeyCode) 	updateGrid(5);
		else if('6' == pKeyCode) 	updateGrid(6);
		else if('7' == pKeyCode) 	updateGrid(7);
		else if('8' == pKeyCode) 	updateGrid(8);
		else if('9' == pKeyCode) 	updateGrid(9);
		else
		{
			try
			{
				// getGameAction throws IllegalArgumentException for a key code that is not valid;
				// it is ignored, so such a key only causes a repaint.
				pKeyCode=getGameAction(pKeyCode);
				if(pKeyCode == LEFT) 
				{
					// Movement wraps around at each edge.
					if(currentCol>0) --currentCol;
					else currentCol=maxCols-1;
				}
				else if(pKeyCode == RIGHT) 
				{
					if(currentCol<(maxCols-1)) ++currentCol;
					else currentCol=0;
				}
				else if(pKeyCode == UP) 
				{
					if(currentRow>0) --currentRow;
					else currentRow=maxRows-1;
				}
				else if(pKeyCode == DOWN) 
				{
					if(currentRow<(maxRows-1)) ++currentRow;
					else currentRow=0;
				}
			}
			catch(IllegalArgumentException pException)
			{
			}
		}

		repaint();
	}
	//------------------------------------------------
	public void run()
	{
		// Runs on the thread from startSudoku; EVT_SHOWGRID is sent only after init has set the
		// layout and grid.
		init();
		SudokuEvent tEvent=new SudokuEvent(SudokuEvent.EVT_SHOWGRID);
		controller.handleEvent(tEvent);
	}
	//------------------------------------------------
	protected void pointerPressed(int pX, int pY)
	{
		super.pointerPressed(pX,pY);
		// Only a tap inside the grid moves the cursor; a non-preset cell then opens the text box
		// holding its current value, while a preset cell gives an error alert.
		if(mapScreenToSections(pX,pY))
		{
			final SudokuPoint tPos=new SudokuPoint(currentCol,currentRow);
			if(!grid.IsPreset(tPos))
			{
				SudokuEvent tEvent=new SudokuEvent(SudokuEvent.EVT_SHOWTEXTBOX, new Integer(grid.GetValue(tPos)));
				controller.handleEvent(tEvent);
			}
			else
			{
				Alert tAlert=controller.createErrorAlert("You can't modify presets.");
				controller.getDisplay().setCurrent(tAlert);
			}
		}
	}
	//------------------------------------------------
	private boolean mapScreenToSections(int pX, int pY)
	{
		// Makes coordinates relative to the grid's corner. Example: margin 24 and cells 21 wide, a
		// tap at x 100 becomes 76, column 76/21 = 3.
		pX -= offsetWidth;
		pY -= offsetHeight;
		
		// only points inside the grid select a section
		if(pX > 0 && pY > 0 && pX < maxCols*sectionWidth && pY < maxRows*sectionHeight)
		{
			currentCol=pX/sectionWidth;
			currentRow=pY/sectionHeight;
			return true;
		}
		return false;
	}
	//------------------------------------------------
	public boolean handleEvent(final SudokuEvent pEvent)
	{
		boolean tHandled=false;
		// Only EVT_UPDATE_GRID is acted on here; it reaches the canvas because the midlet,
		// registered first, leaves it unhandled.
		switch(pEvent.getId())
		{
			case SudokuEvent.EVT_UPDATE_GRID:
				{
					if(null!=pEvent.getEvtParam())
					{
						int tNum=((Integer)pEvent.getEvtParam()).intValue();
						updateGrid(tNum);
					}
				}	
				break;
		}
		return tHandled;
	}
}
