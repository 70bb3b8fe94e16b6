/*
 * Draws the experiment's screens on a fixed 1024 by 675 canvas. Trial displays and the sample
 * screen go into an off-screen image that paint copies to the screen, while words and the fixation
 * cross are drawn straight onto the canvas. presentTrial shows a fixation cross, fills a list of
 * image codes for a rows-by-columns grid, draws them, holds them about 200 ms and clears them,
 * returning the time after clearing. addImages must be called before any screen is drawn from the
 * image arrays.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.ImageIcon;

public class TrialPresenter extends Canvas implements Runnable
{

  /** List of words to be presented. */
  protected Vector words;
  protected int presentationDuration;
  protected int jitter;
  protected int numCols = 4;
  protected int numRows = 4;
  protected int xSeparation, ySeparation;

  /** The font to be used to display the words. */
  protected Font presenterFont;

  /** Indicates that all words should be displayed
     at once, rather than displayed sequentially. */
  protected boolean showCountdown;

  ImageIcon targetImages[];
  ImageIcon distractorImages[];
  boolean firstTime  = true;
  Rectangle area;
  Image bi;
  Graphics big;
  int h, w;
  /**
   * Last code chosen for the latest trial, before shuffling: 0 to 3 for a distractor, 10 to 13 for
   * a target; on target trials it is the last target.
   */
  int itemshown;
  /**
   * Indexed [row][col], so at most 50 rows and 50 columns.
   */
  int theXCoordinates[][] = new int[50][50];
  int theYCoordinates[][] = new int[50][50];
  /**
   * One image code per grid slot; numRows times numCols must not exceed 250.
   */
  int imageToShow[] = new int[250];

  // constants
  static final int WORD_X = 100;
  static final int WORD_Y = 100;
  static final int MAX_X  = 1024;
  static final int MAX_Y  = 675;
  static final int CENTER_X  = MAX_X/2;
  static final int CENTER_Y  = 312;
  static final Color BACKGROUND = Color.white;
  static final Color FOREGROUND = Color.black;

  boolean useFeedback;

  public void init()
  {
  }

  public TrialPresenter()
  {
    setBackground(BACKGROUND);
    setForeground(FOREGROUND);
  }

  /** Present a single word. */
  public void presentWord(String theWord, int duration)
  {
    Graphics g = getGraphics();
    showCenteredWord(g, theWord);
    g.dispose();
    // pause for duration milliseconds
    try
    {
      Thread.sleep(duration);
    }
    catch(InterruptedException e)
    {
      System.out.println(e+": Something interrupted sleep() in presentWord().");
    }
  }

  /**
   * Returns the time right after drawing, for timing from the word's onset.
   */
  public long presentTimedWord(String theWord)
  {
    Graphics g = getGraphics();
    showCenteredWord(g, theWord);
    return(System.currentTimeMillis());
  }

  /**
   * Builds the buffer on first use, draws the sample screen into it and repaints. Only indices 0
   * to 3 of each array are read, so both need at least four entries; null entries are skipped and
   * each image starts 10 px after the end of the previous one in its row.
   */
  public void showTargDistractors()
  {
    Graphics g = getGraphics();
    if (firstTime) {
      Dimension d = getSize();
      w = d.width;
      h = d.height;
      area = new Rectangle(d);
      // Buffer image
      bi = createImage(w, h);
      big = bi.getGraphics();
      firstTime = false;
    }

    big.drawString("CATEGORY A: PRESS 'G'", 100, 100);
    big.drawString("CATEGORY B: PRESS 'H'", 100, 350);

    int targAnexttime = 0;
    int distAnexttime = 0;

    for(int imgNum = 0;imgNum<4;imgNum++)
    {
      // targets
      if(targetImages[imgNum] != null)
      {
        big.drawImage(targetImages[imgNum].getImage(), 100 + targAnexttime, 130, this);
        targAnexttime += targetImages[imgNum].getImage().getWidth(null) + 10;
      }
      // distractors
      if(distractorImages[imgNum] != null)
      {
        big.drawImage(distractorImages[imgNum].getImage(), 100 + distAnexttime, 380, this);
        distAnexttime += distractorImages[imgNum].getImage().getWidth(null) + 10;
      }
    }

    big.drawString("Press 'g' or 'h' to begin", 100, 580);
    g.dispose();


    repaint();
  }

  /**
   * The returned time includes the 1500 ms fixation and the 200 ms display.
   */
  public long presentTrial(int barshow, int trialType, int numberTargsAtOnce, int safeStim)
  {
    Graphics g = getGraphics();
    showDisplay(g, barshow, trialType, numberTargsAtOnce, safeStim);
    g.dispose();
    return(System.currentTimeMillis());
  }

  /**
   * barshow picks the x centre, 362 for 0 and 662 otherwise; trialType 0 adds targets; safeStim 1
   * shows the display, any other value draws far off the canvas and only clears the buffer.
   */
  protected void showDisplay(Graphics g, int barshow, int trialType, int numberTargsAtOnce, int safeStim)
  {
    if (firstTime) {
      Dimension d = getSize();
      w = d.width;
      h = d.height;
      area = new Rectangle(d);
      // Buffer image
      bi = createImage(w, h);
      big = bi.getGraphics();
      firstTime = false;
    }

    big.clearRect(0,0,MAX_X, MAX_Y);
    clearPresenter();
    presentWord("+", 1500);

    int distSeq = (int)(Math.random() * 4.0);

    // fill the grid with distractor indices, cycling from a random start

    int numberRandomlyPicked = 0;

    for(int colCount = 0; colCount < numCols; colCount++)
    {
      for(int rowCount = 0; rowCount < numRows; rowCount++)
      {
        boolean added = false;
        // Cycles through indices 0 to 3, wrapping at 4 and skipping nulls, so it ends only if one
        // of distractorImages[0] to [3] is non-null. Example: start 2 with entry 3 null fills a 2
        // by 2 grid with 2, 0, 1, 2.
        while(!added)
        {
          if(distractorImages[distSeq] != null)
          {
            imageToShow[numberRandomlyPicked] = distSeq;
            itemshown = distSeq;
            numberRandomlyPicked++;
            added = true;
            distSeq++;
            if(distSeq == 4) distSeq = 0;
          }
          else
          {
            distSeq++;
            if(distSeq == 4) distSeq = 0;
          }
        }
      }
    }

    // if trialType is 0, select one or more target images to replace the first distractors

    if(trialType == 0)
    {
      // Targets overwrite the first numberTargsAtOnce codes, chosen the same way and marked by
      // adding 10; at least one of targetImages[0] to [3] must be non-null. Codes beyond numRows
      // times numCols are not shuffled or drawn.
      int targSeq = (int)(Math.random() * 4.0);

      int numberTargTrialPicked = 0;
      for(int targShownCount = 0; targShownCount < numberTargsAtOnce; targShownCount++)
      {
        boolean added = false;
        while(!added)
        {
          if(targetImages[targSeq] != null)
          {
            imageToShow[numberTargTrialPicked] = targSeq+10; // add 10 so can check 0-3 = distractors, 10-13 = targets
            itemshown = targSeq+10;
            numberTargTrialPicked++;
            added = true;
            targSeq++;
            if(targSeq == 4) targSeq = 0;
          }
          else
          {
            targSeq++;
            if(targSeq == 4) targSeq = 0;
          }
        }
      }
    }

    // Shuffling scatters the targets, which sit at the front, among the grid's slots.
    randomizeArray(imageToShow, numRows*numCols);

    int counter = 0, targnextime = 0;

    for(int colCount = 0; colCount < numCols; colCount++)
    {
      for(int rowCount = 0; rowCount < numRows; rowCount++)
      {
        if(imageToShow[rowCount*numCols+colCount] < 4)
        {
          int whatwidth = 0;

          // getWidth returns -1 until the image's size is known, so this spins until it is.
          while(whatwidth<1)
          {
            whatwidth = distractorImages[imageToShow[rowCount*numCols+colCount]].getImage().getWidth(this);
          } // end while

          int whatheight = distractorImages[imageToShow[rowCount*numCols+colCount]].getImage().getHeight(this);

          int xOffset = whatwidth/2;
          int yOffset = whatheight/2;

          if(whatwidth<1)
          {
            System.out.println("distractor image number "+imageToShow[rowCount*numCols+colCount]+"is null");
          }
          else
          {
            // Every slot is centred on the same point, 20 px below CENTER_Y; the image from the
            // last slot drawn covers earlier ones where they overlap.
            if(safeStim == 1)
            {
              if(barshow == 0)
              {
                big.drawImage(distractorImages[imageToShow[rowCount*numCols+colCount]].getImage(),
                              362 - xOffset,
                              CENTER_Y - yOffset + 20, this);
              }
              else
              {
                big.drawImage(distractorImages[imageToShow[rowCount*numCols+colCount]].getImage(),
                              662 - xOffset,
                              CENTER_Y - yOffset + 20, this);
              }
            }
            else
            {
                  big.drawImage(distractorImages[imageToShow[rowCount*numCols+colCount]].getImage(),
                                2000,
                                2000, this);
            }
          } // end if else
        }
        else // target
        {
          int actTarg = imageToShow[rowCount*numCols+colCount] - 10;

          int whatwidth = 0;

          while(whatwidth<1)
          {
            whatwidth = targetImages[actTarg].getImage().getWidth(this);
          } // end while

          int whatheight = targetImages[actTarg].getImage().getHeight(this);
          int xOffset = whatwidth/2;
          int yOffset = whatheight/2;

          if(whatwidth<1)
          {
            System.out.println("target image number "+(imageToShow[rowCount*numCols+colCount]-10)+"is null");
          }
          else
          {
            if(safeStim == 1)
            {
              if (barshow == 0)
              {
                big.drawImage(targetImages[imageToShow[rowCount*numCols+colCount]-10].getImage(),
                              362 - xOffset,
                              CENTER_Y - yOffset + 20, this);
              }
              else
              {
                big.drawImage(targetImages[imageToShow[rowCount*numCols+colCount]-10].getImage(),
                              662 - xOffset,
                              CENTER_Y - yOffset + 20, this);
              }
            }
            else
            {
              big.drawImage(targetImages[imageToShow[rowCount*numCols+colCount]-10].getImage(), 2000, 2000, this);
            }
          } // end if else

        }
      }
    }

    // The images stay in the buffer for 200 ms, then a blank buffer is repainted, so nothing
    // remains on screen while the answer is awaited.
    if(safeStim==1)
    {
      repaint();

      try
      {
        Thread.sleep(200);
      }
      catch(InterruptedException e)
      { ; }
      big.clearRect(0,0,MAX_X, MAX_Y);
      repaint();
    }
    else
    {
      big.clearRect(0,0,MAX_X, MAX_Y);
    }

  }

  /**
   * Centres the grid on (CENTER_X - 30, CENTER_Y - 20). With 4 columns 50 px apart, column 0 gets
   * 512 - 1.5 * 50 - 30 = 407 and column 3 gets 557; with 4 rows 50 px apart, row 0 gets 312 - 75
   * - 20 = 217.
   */
  public void setupXYCoordinates()
  {
    for(int colCount = 0; colCount < numCols; colCount++)
    {
      for(int rowCount = 0; rowCount < numRows; rowCount++)
      {
        theXCoordinates[rowCount][colCount] = CENTER_X + (int)((colCount - ((numCols-1.0)/2.0))*xSeparation) - 30;
        theYCoordinates[rowCount][colCount] = CENTER_Y + (int)((rowCount - ((numRows-1.0)/2.0))*ySeparation) - 20;
      }
    }
  }

  public void changeFeedback(boolean tempFeedback)
  {
    useFeedback = tempFeedback;
  }

  /**
   * Coordinates are recomputed with whatever separations are set at the time.
   */
  public void changeNumberOfRows(int tempNumberOfRows)
  {
    numRows = tempNumberOfRows;
    setupXYCoordinates();
  }

  public void changeNumberOfCols(int tempNumberOfCols)
  {
    numCols = tempNumberOfCols;
    setupXYCoordinates();
  }

  public void changeJitter(int tempJitter)
  {
    jitter = tempJitter;
  }

  public void changeXSeparation(int tempXSeparation)
  {
    xSeparation = tempXSeparation;
  }

  public void changeYSeparation(int tempYSeparation)
  {
    ySeparation = tempYSeparation;
  }

  public void addImages(ImageIcon tempTargetImages[], ImageIcon tempDistractorImages[])
  {
    targetImages = tempTargetImages;
    distractorImages = tempDistractorImages;
  }

  /**
   * Same shuffle as in ExperimentDialog, over the first arraySize entries.
   */
  void randomizeArray(int arrayType[], int arraySize)
  {
    int a, randomPositionInArray, temp;
    for (a = 0; a < arraySize; a++)
    {
      temp = arrayType[a];
      randomPositionInArray = (int) (Math.random() * arraySize);
      arrayType[a] = arrayType[randomPositionInArray];
      arrayType[randomPositionInArray] = temp;
    }
  }

  /** Indicate whether to show all the words at once,
   *  rather than one at a time. */
  public void showAllWords(boolean showAllWords)
  {
    showCountdown = showAllWords;
  }

  public void reset()
  {
  }

  /** Sets up the colours and font of the presenter. */
  public void run()
  {
    Graphics g = getGraphics();
    setBackground(BACKGROUND);
    g.setColor(FOREGROUND);
    presenterFont = new Font("Times", Font.BOLD, 18);
    g.setFont(presenterFont);
  }

  /** Show the word in the graphics environment. */

  protected void showWord(Graphics g, String theWord)
  {
    g.setFont(presenterFont);
    g.drawString(theWord, WORD_X, WORD_Y);
  }

  /** Show the word centered in the drawing area. */

  protected void showCenteredWord(Graphics g, String theWord)
  {
    Font textFont;
    if(presenterFont == null)
    {
      presenterFont = new Font("Times", Font.BOLD, 18);
    }
    textFont = presenterFont;
    FontMetrics fontInfo = getFontMetrics(textFont);
    int height = fontInfo.getAscent();
    int x = (MAX_X - fontInfo.stringWidth(theWord))/2;
    int y = (MAX_Y - height)/2 + height;
    if((x<0) || x>(MAX_X))
    {
      x = 0;
    }
    if((y<0) || (y>MAX_Y))
    {
      y = 0;
    }
    g.setFont(textFont);
    g.drawString(theWord, x, y);
  }

  /**
   * Skips AWT's default background clear, since paint draws the whole buffer.
   */
  public void update(Graphics g)
  {
    paint(g);
  }


  /**
   * createImage returns null until the canvas is displayable, hence the retry loop.
   */
  public void paint(Graphics g)
  {
    if (firstTime) {
      Dimension d = getSize();
      w = d.width;
      h = d.height;
      area = new Rectangle(d);
      // Buffer image
      while(bi == null)
      {
        bi = createImage(w, h);
      }
      big = bi.getGraphics();
      firstTime = false;
    }
    g.drawImage(bi, 0, 0, this);
  }

  protected void clearPresenter(Graphics g)
  {
    g.clearRect(0,0,MAX_X, MAX_Y);
  }

  /**
   * Clears the screen, not the buffer, so a later repaint brings the buffer's content back.
   */
  public void clearPresenter()
  {
    Graphics g = getGraphics();
    setBackground(BACKGROUND);
    clearPresenter(g);
    g.dispose();
  }

  protected void pause(long milliseconds)
  {
    try
    {
      Thread.sleep(milliseconds);
    }
    catch(InterruptedException e)
    {
    }
  }

  /**
   * Fixed 500 ms sleep; an interrupt ends it early unreported.
   */
  protected void pauseBetweenWords()
  {
    try
    {
      Thread.sleep(500);
    }
    catch(InterruptedException e)
    {
    }
  }

  /**
   * Fixed size, so the dialog's layout gives the canvas the 675 px height the centring and
   * clearing assume.
   */
  public Dimension minimumSize()
  {
    return new Dimension(MAX_X, MAX_Y);
  }

  public Dimension preferredSize()
  {
    return minimumSize();
  }
}
