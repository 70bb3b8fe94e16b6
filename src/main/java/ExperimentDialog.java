/*
 * Runs one categorisation session in a modal dialog: a background thread shows instructions and a
 * sample screen, then presents each trial in shuffled order on the TrialPresenter canvas and
 * records a score and reaction time for it. keyDown runs on the AWT event thread, records the key
 * and time, and clears waitingForResponse, which the experiment thread polls every millisecond.
 * Closing the window or pressing the button sets stopped and interrupts the thread until it ends.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Random;

import javax.swing.ImageIcon;

class ExperimentDialog extends Dialog implements Runnable
{
  ImageIcon targetImages[];
  ImageIcon distractorImages[];
  int targetPresentTrials;
  int targetAbsentTrials;
  int numberRows, numberCols, numberTargsAtOnce;
  int jitterAmount;
  int xSeparation = 50, ySeparation = 50;

  boolean firstTime  = true;
  Rectangle area;
  Image bi;
  Graphics big;
  int h, w;

  boolean showStart = true;
  boolean waitingForKeypress = true;
  boolean doingTrial = true;
  boolean waitingForStart = true;
  volatile boolean stopped = false;
  boolean presenterRunning = false;
  TrialPresenter presenter;
  int numTrialsDone = 0;
  int numTrials;
  /**
   * Per-trial arrays hold 501 entries, so the two trial counts must sum to at most 501. Here 0
   * marks a target-present trial and 1 a target-absent one.
   */
  int trialTypeArray[] = new int[501];
  /**
   * -1 until answered, then 1 if the key matched the category and 0 if not.
   */
  int responses[] = new int[501];
  long reactionTimes[] = new long[501];
  /**
   * 0 for category A, 1 for B; compared directly with response, where 'g' gives 0 and 'h' gives 1.
   */
  int trialCatArray[] = new int[501];
  int stimshown[] = new int[501]; // which distractor or target was shown

  long startTime, endTime, reactionTime;
  int response, responseScore;
  /**
   * Volatile because keyDown writes these on the event thread while the experiment thread polls
   * them.
   */
  volatile boolean waitingForResponse, ignoreKeyPresses, done;
  int trialType, trialCat;

  Button quitButton;

  boolean useFeedback;
  Thread experThread;

  ExperimentDialog(Frame parent, ImageIcon tempTargetImages[],
                   ImageIcon tempDistractorImages[],
                   int tempTargetPresentTrials,
                   int tempTargetAbsentTrials,
                   int tempNumberRows,
                   int tempNumberCols,
                   int tempNumberTargsAtOnce,
                   int tempJitterAmount,
                   int tempXSeparation,
                   String title,
                   boolean tempUseFeedback)
  {
    super(parent, title, true);
    targetImages = tempTargetImages;
    distractorImages = tempDistractorImages;
    targetPresentTrials = tempTargetPresentTrials;
    targetAbsentTrials = tempTargetAbsentTrials;
    numberRows = tempNumberRows;
    numberCols = tempNumberCols;
    numberTargsAtOnce = tempNumberTargsAtOnce;
    jitterAmount = tempJitterAmount;
    xSeparation = tempXSeparation;
    ySeparation = xSeparation;
    useFeedback = tempUseFeedback;

    presenter = new TrialPresenter();
    presenter.addImages(targetImages, distractorImages);
    add("North", presenter);

    quitButton = new Button("Click here to quit early");
    add("South", quitButton);

    resize(1024, 750);
    presenter.changeNumberOfRows(numberRows);
    presenter.changeNumberOfCols(numberCols);
    presenter.changeJitter(jitterAmount);
    presenter.changeXSeparation(xSeparation);
    presenter.changeYSeparation(ySeparation);
    // Recomputed because the calls from changeNumberOfRows and changeNumberOfCols ran before the
    // separations were set.
    presenter.setupXYCoordinates();
    presenter.changeFeedback(tempUseFeedback);

    setRunConditionMode(true);
    validate();

    experThread = new Thread(this);
    experThread.start();
  }

  public void start()
  {
    stopped = false;
  }

  // the thread method
  public void run()
  {
    doExperiment();
  }

  // Thread.stop is refused by current runtimes, so the thread is woken from each sleep until it
  // sees stopped and ends.
  public void stop()
  {
    stopped = true;
    // One interrupt is not enough, since each sleep the thread reaches catches it and carries on;
    // interrupting every millisecond breaks each sleep in turn until the thread ends. The caller
    // is blocked until then.
    while(experThread.isAlive())
    {
      experThread.interrupt();
      pause(1);
    }
  }

  private void doExperiment()
  {
    setupData();

    numTrialsDone = 0;
    done = false;
    ignoreKeyPresses = true;
    // done is set after one full pass, so this body runs once.
    while(!done) {
      try
      {
        Thread.sleep(1000);
      }
      catch(InterruptedException e)
      {
        System.out.println(e+": Something interrupted sleep() in doExperiment().");
      }

      showCenteredString("Press 'g' for Category A and 'h' for Category B", 3000);
      presenter.showTargDistractors();
      // wait for them to click and press a key
      waitingForResponse = true;
      // The key that leaves the sample screen goes through keyDown like an answer, but nothing
      // records it.
      ignoreKeyPresses = false;
      try {
        while(waitingForResponse)
        {
          Thread.sleep(1);
        }
      }
      catch(InterruptedException e) {
        System.out.println(e+": testSubject() was calling Thread.sleep()");
      }
      try
      {
        Thread.sleep(1000);
      }
      catch(InterruptedException e)
      {
        System.out.println(e+": Something interrupted sleep() in doExperiment().");
      }

      // stopped is checked before each trial, so a stop ends the session after the current one.
      for (int count = 0; count < numTrials && !stopped; count++) {
        // get trial data
        trialType = trialTypeArray[count];
        trialCat = trialCatArray[count];

        // run the trial
        testSubject(count, trialType, trialCat);

        try
        {
          Thread.sleep(800);
        }
        catch(InterruptedException e)
        {
          System.out.println(e+": Something interrupted sleep() in doExperiment().");
        }

        // increment number of trials done so we know where we are
        numTrialsDone++;
      }
      done = true;
    }

    presenter.reset();
    // finished with this session
    quitButton.setLabel("Click to quit and view results");
    showCenteredString("Click the button below to quit and view your results", 3000);
  }

  /**
   * endTime and response are written before the volatile flag is cleared, so the polling thread
   * sees both once its loop exits.
   */
  private void doYes()
  {
    endTime = System.currentTimeMillis();
    response = 0;
    waitingForResponse = false;
  }

  private void doNo()
  {
    endTime = System.currentTimeMillis();
    response = 1;
    waitingForResponse = false;
  }

  public boolean keyDown(Event e, int key)
  {
    char k = (char)key;

    // Only the first g or h after keys are enabled counts; later presses are consumed but ignored.
    // Other keys return false and pass on to default handling.
    switch(k)
    {
      case 'g':case 'G':
        if (!ignoreKeyPresses)
        {
          ignoreKeyPresses = true;
          doYes();
        }
        return true;
      case 'h':case 'H':
        if (!ignoreKeyPresses)
        {
          ignoreKeyPresses = true;
          doNo();
        }
        return true;
      default:
        return false;
    }

  }

  /**
   * Category counts are split per trial type, half rounded down for A and the rest for B: 5
   * target-present trials give 2 A and 3 B. A coin flip picks A while any remain, otherwise B
   * while any remain, else A, so the counts come out exact.
   */
  void setupData()
  {
    numTrials = targetPresentTrials + targetAbsentTrials;
    int count = 0;
    for(int doTarget = 0; doTarget < targetPresentTrials; doTarget++)
    {
      trialTypeArray[count] = 0;
      count++;
    }
    for(int doTarget = 0; doTarget < targetAbsentTrials; doTarget++)
    {
      trialTypeArray[count] = 1;
      count++;
    }
    randomizeArray(trialTypeArray, numTrials);

    for(int trialNum = 0; trialNum < numTrials; trialNum++)
    {
      responses[trialNum] = -1;
      reactionTimes[trialNum] = 0;
    }

    Random rn = new Random();
    int numberA = (targetPresentTrials/2); // integer division: round down to nearest int
    int numberB = targetPresentTrials - numberA; // combine number and remainder
    int numberOfArem = (targetAbsentTrials/2);
    int numberOfBrem = targetAbsentTrials - numberOfArem;
    int trialCatIndex;
    // assign a category to each trial, keeping the numbers of A and B balanced
    for(int trialCatCount = 0; trialCatCount < numTrials; trialCatCount++)
    {
      trialCatIndex = rn.nextInt(2); // 2 means from 0 to 1...

      if(trialTypeArray[trialCatCount] == 0) // target-present
      {
        if((trialCatIndex == 0) && (numberA > 0)) // A
        {
          trialCatArray[trialCatCount] = 0;
          numberA--;
        }
        else // B
        {
          if(numberB > 0)
          {
            trialCatArray[trialCatCount] = 1;
            numberB--;
          }
          else // if B is 0
          {
            trialCatArray[trialCatCount] = 0;
            numberA--;
          }
        }
      }
      else // target-absent
      {
        if((trialCatIndex == 0) && (numberOfArem > 0)) // A
        {
          trialCatArray[trialCatCount] = 0;
          numberOfArem--;
        }
        else // B
        {
          if(numberOfBrem > 0)
          {
            trialCatArray[trialCatCount] = 1;
            numberOfBrem--;
          }
          else // if B is 0
          {
            trialCatArray[trialCatCount] = 0;
            numberOfArem--;
          }
        }
      }
    }
  }

  /**
   * Swaps each of the first arraySize entries with a random entry in that range, keeping the same
   * values.
   */
  public void randomizeArray(int arrayType[], int arraySize)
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

  /**
   * The trial type goes to the presenter's position parameter (362 or 662 px), and the category to
   * its trialType, so category A trials include targets and B trials show only distractors.
   * startTime is read after the display has been shown and cleared.
   */
  private void testSubject(int count, int trialType, int trialCat)
  {
    presenter.requestFocus();
    // present trial
    startTime = presenter.presentTrial(trialType, trialCat, numberTargsAtOnce, 1);
    stimshown[count] = presenter.itemshown;

    // wait for them to click and press a key
    waitingForResponse = true;
    // Keys are re-enabled only now, because keyDown disabled them after the previous response and
    // a press during the presentation must not count.
    ignoreKeyPresses = false;
    try
    {
      while(waitingForResponse)
      {
        Thread.sleep(1);
      }
    }
    catch(InterruptedException e)
    {
      System.out.println(e+": testSubject() was calling Thread.sleep()");
    }
    // A trial left unanswered when the session is stopped keeps no response.
    if(stopped)
      return;
    // A display cleared at 10,000 ms and a press at 10,640 ms give 640.
    reactionTime = endTime - startTime;

    checkResponse();

    // record the reaction time for this subject
    responses[count] = responseScore;
    reactionTimes[count] = reactionTime;
  }

  /**
   * Each call takes about delay plus 1100 ms, counting the 100 ms and 1000 ms waits.
   */
  private void showCenteredString(String text, int delay)
  {
    try
    {
      presenter.clearPresenter();
      Thread.sleep(100);
      presenter.presentWord(text, delay);
      presenter.clearPresenter();
      Thread.sleep(1000);
    }
    catch(InterruptedException e)
    {
      System.out.println(e+": calling Thread.sleep()");
    }
  }

  /**
   * Without feedback a blank is shown for 2 ms, which still clears the canvas and keeps the fixed
   * 1.1 s wait.
   */
  public void checkResponse()
  {
    if(trialCat != response)
    {
      responseScore = 0;
      if(useFeedback)
      {
        showCenteredString("INCORRECT: Press 'g' for Category A and 'h' for Category B", 600);
      }
      else
      {
        showCenteredString("", 2);
      }
    }
    else
    {
      responseScore = 1;
      if(useFeedback)
      {
        showCenteredString("correct", 300);
      }
      else
      {
        showCenteredString("", 2);
      }
    }
  }

  private void setRunConditionMode(boolean runMode)
  {
  }

  /**
   * Closing the window and clicking any Button end the session alike: stop waits for the
   * experiment thread to end, then the dialog is hidden.
   */
  public boolean handleEvent(Event e)
  {
    if(e.id == Event.WINDOW_DESTROY)
    {
      presenter.reset();
      if(experThread != null)
      {
        stop();
      }
      hide();
      return false;
    }
    else
    {
      if(e.target instanceof Button && e.id == Event.ACTION_EVENT)
      {
        presenter.reset();
        if(experThread != null)
        {
          stop();
        }
        hide();
        return false;
      }
      else
        return super.handleEvent(e);
    }
  }

  /**
   * Sleeps waitTime ms, ignoring interrupts; stop uses it between interrupts.
   */
  void pause(int waitTime)
  {
    try
    {
      Thread.sleep(waitTime);
    }
    catch(InterruptedException e)
    {
    }
  }

}
