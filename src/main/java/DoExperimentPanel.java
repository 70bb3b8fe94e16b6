/*
 * Swing panel that takes trial counts and a feedback setting, runs one block of trials in an
 * ExperimentDialog, then shows a per-trial table that can be copied to the system clipboard. The
 * panel reads its stimulus settings from the shared Lateralizer object and builds target and
 * distractor icons from them. After the dialog's show call returns, it reads the trial side,
 * category, response and reaction time arrays. Two helpers format a mean with its standard error,
 * and a third renders text stimuli as images.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Validation failures and instructions go to startExptTextField, and results go to the Raw Data
 * text area.
 */
public class DoExperimentPanel extends JPanel {
/**
 * Shared Lateralizer that supplies the stimulus arrays, the checkbox listener and the checkbox
 * list this panel registers with.
 */
Lateralizer swing;

JButton startExperiment = new JButton();
JTextField startExptTextField = new JTextField(60);

JButton copyResults = new JButton();
JTextField copyResultsTextField = new JTextField(60);

Dimension canvasSize;
Image offScreenImage;
Graphics offScreenGraphics;
Canvas exptCanvas;

JTextField numTargPresentText = new JTextField();
JTextField numTargPresent = new JTextField(3);
JTextField numTargAbsentText = new JTextField();
JTextField numTargAbsent = new JTextField(3);
JTextField numRowsText = new JTextField();
JTextField numRows = new JTextField(2);
JTextField numColsText = new JTextField();
JTextField numCols = new JTextField(2);
JTextField numTargetsAtOnceText = new JTextField();
JTextField numTargs = new JTextField(2);
JTextField jitterText = new JTextField();
JTextField jitter = new JTextField(2);
JTextField separationText = new JTextField();
JTextField separation = new JTextField(3);

JPanel correctTrials;
JPanel incorrectTrials;
JPanel allTrials;
JPanel allTrialsAccuracy;
JPanel allResults;

JTextField rtWhenPresent;
JTextField rtWhenAbsent;
JTextField rtIncorWhenPresent;
JTextField rtIncorWhenAbsent;
JTextField rtAllWhenPresent;
JTextField rtAllWhenAbsent;
JTextField rtAllAll;
JTextField pcTargetPresent;
JTextField pcTargetAbsent;
JTextField pcAll;

JCheckBox feedbackbutton;

/**
 * System clipboard, obtained once when the panel is constructed and reused by every copy.
 */
public Clipboard clipboard = this.getToolkit().getSystemClipboard();

/**
 * Rebuilt from scratch on each successful run; it holds the header plus one row per trial.
 */
String textForLowerWindow;
JTextArea textArea;

/**
 * Layout runs top to bottom: the trial counts with the feedback box, the start row, the Raw Data
 * scroll area, then the copy row.
 */
public DoExperimentPanel(Lateralizer swing) {
    this.swing = swing;
	this.setBorder(Lateralizer.emptyBorder5);
	JPanel horizontalBox7Q = Lateralizer.createHorizontalPanel(true); horizontalBox7Q.setAlignmentX(0.0f);  horizontalBox7Q.setAlignmentY(0.0f);

    numTargPresentText.setVisible(true);
    numTargPresentText.setEditable(false);
    numTargPresentText.setText(" Trials on Left: ");
    numTargPresent.setVisible(true);
    numTargPresent.setEditable(true);
    numTargPresent.setText("6");
	numTargPresent.setToolTipText("This is the number of trials in which stimuli are presented on the left visual field");
 
    numTargAbsentText.setVisible(true);
    numTargAbsentText.setEditable(false);
    numTargAbsentText.setText(" Trials on Right: ");
    numTargAbsent.setVisible(true);
    numTargAbsent.setText("6");
	numTargAbsent.setToolTipText("This is the number of trials in which stimuli are presented on the right visual field");

    // Starts selected, so unless the user unchecks it, doExperiment passes true as the drawStim
    // argument.
    feedbackbutton = new JCheckBox("Provide Feedback", true);
    feedbackbutton.setToolTipText("When checked, this provide feedback to the user");
    feedbackbutton.setSelected(true);
    // Registered with the Lateralizer's listener and checkbox list, so state kept on the shared
    // object can see this box too.
    feedbackbutton.addItemListener(swing.buttonDisplayListener);
    swing.checkboxes.addElement(feedbackbutton);

	JPanel horizontalBox7Q2 = Lateralizer.createHorizontalPanel(true); horizontalBox7Q.setAlignmentX(0.0f);  horizontalBox7Q.setAlignmentY(0.0f);

    numTargetsAtOnceText.setVisible(true);
    numTargetsAtOnceText.setEditable(false);
    numTargetsAtOnceText.setText(" Number of Targets at Once: ");
    numTargs.setVisible(true);
    numTargs.setText("1");
	numTargs.setToolTipText("Set this to larger than 1 if you want multiple targets to appear on each trial");

    jitterText.setVisible(true);
    jitterText.setEditable(false);
    jitterText.setText(" Amount of Jitter (in pixels): ");
    jitter.setVisible(true);
    jitter.setText("0");
	jitter.setToolTipText("Jitter is how much the items will be randomly shifted. Use this to add randomness to your display");

    separationText.setVisible(true);
    separationText.setEditable(false);
    separationText.setText(" Separation of Objects (in pixels): ");
    separation.setVisible(true);
    separation.setText("50");
	separation.setToolTipText("This dictates how far apart your stimuli are. You may increase this if you have larger stimuli");

    horizontalBox7Q.add(numTargPresentText);
    horizontalBox7Q.add(numTargPresent);
    horizontalBox7Q.add(numTargAbsentText);
    horizontalBox7Q.add(numTargAbsent);
    horizontalBox7Q.add(feedbackbutton);

    horizontalBox7Q2.add(numTargetsAtOnceText);
    horizontalBox7Q2.add(numTargs);
    horizontalBox7Q2.add(jitterText);
    horizontalBox7Q2.add(jitter);
    horizontalBox7Q2.add(separationText);
    horizontalBox7Q2.add(separation);

	JPanel horizontalBox7H00 = Lateralizer.createHorizontalPanel(true); horizontalBox7H00.setAlignmentX(0.0f);  horizontalBox7H00.setAlignmentY(0.0f);
	startExperiment.setVisible(true);
	startExperiment.setText("Start Experiment");
	startExperiment.setToolTipText("Press this button to run a block of trials");

    startExptTextField.setVisible(true);
    startExptTextField.setEditable(false);
    startExptTextField.setAlignmentX(0.5f);
    startExptTextField.setAlignmentY(0.5f);
    startExptTextField.setText("Press the \"Start Experiment\" button to begin.                   ");

	startExperiment.addActionListener (new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doExperiment();
				}
			});
	horizontalBox7H00.add(startExptTextField);
	horizontalBox7H00.add(startExperiment);

	JPanel horizontalBox7Qb5 = Lateralizer.createHorizontalPanel(true); horizontalBox7Qb5.setAlignmentX(0.0f);  horizontalBox7Qb5.setAlignmentY(0.0f);
    Dimension canvasSize = new Dimension(800,480);
    exptCanvas = new Canvas();
    exptCanvas.setSize(canvasSize);
    exptCanvas.setLocation(20, 80);
    exptCanvas.setBackground(Color.white);
    exptCanvas.setVisible(false);

	add(horizontalBox7Q); add(Box.createVerticalStrut(10));
	add(horizontalBox7H00);

	//Create a regular text area.
	textArea = new JTextArea("This is an editable JTextArea that "
	+ "has been initialized with the setText method. A "
	+ "text area is a \"plain\" text component, which "
	+ "means that although it can display text "
	+ "in any font, all of the text is in the same font.");
	textArea.setFont(new Font("Monospaced", Font.PLAIN, 14));
	textArea.setLineWrap(true);
	textArea.setWrapStyleWord(true);
	JScrollPane areaScrollPane = new JScrollPane(textArea);
	areaScrollPane.setVerticalScrollBarPolicy(
	JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	areaScrollPane.setPreferredSize(new Dimension(800, 400));
	// The titled border and 5-pixel padding are wrapped around the scroll pane's existing border,
	// which stays innermost.
	areaScrollPane.setBorder(
	BorderFactory.createCompoundBorder(
	BorderFactory.createCompoundBorder(
	BorderFactory.createTitledBorder("Raw Data"),
	BorderFactory.createEmptyBorder(5,5,5,5)),
	areaScrollPane.getBorder()));
	add(areaScrollPane);

	textForLowerWindow = "Results for individual trials will be shown here";
	textArea.setText(textForLowerWindow);

	JPanel horizontalBox7H01 = Lateralizer.createHorizontalPanel(true); horizontalBox7H01.setAlignmentX(0.0f);  horizontalBox7H01.setAlignmentY(0.0f);

	copyResults.setVisible(true);
	copyResults.setText("Copy Results");
	copyResults.setToolTipText("Press this button to copy raw data to clipboard.");
	// Disabled until doExperiment finishes a run, so there is nothing to copy before the first
	// block.
	copyResults.setEnabled(false);
	copyResultsTextField.setVisible(true);
	copyResultsTextField.setEditable(false);
	copyResultsTextField.setAlignmentX(0.5f);
	copyResultsTextField.setAlignmentY(0.5f);
	copyResultsTextField.setText("Press the \"Copy Results\" button to copy your raw data to the clipboard.        ");

	copyResults.addActionListener (new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String copierText = textArea.getText();
				sendToClipboard(copierText);
				}
			});
	horizontalBox7H01.add(copyResultsTextField);
	horizontalBox7H01.add(copyResults);

	this.add(horizontalBox7H01);
	this.add(Box.createVerticalStrut(10));
	}

/**
 * The clipboard owner is null, so no callback arrives when other content replaces this text. Any
 * exception from setContents only changes the status message.
 */
public void sendToClipboard(String s)
{ try{
	 StringSelection ss = new StringSelection(s);
	 clipboard.setContents(ss, null);
	 copyResultsTextField.setText("Data copied to clipboard.          ");
	 } catch (Exception e) {
	 copyResultsTextField.setText("There was an error copying your raw data to the clipboard.        ");
	 }
}
	
/**
 * Returns 2 when an input check fails, leaving the dialog unopened and the table unchanged, and 0
 * after a completed block. Every check runs before any stimulus image is built.
 */
public int doExperiment() {
	int leftTrials, rightTrials, i;

	long reactionTime;

	// An empty or non-numeric entry throws NumberFormatException here and is reported instead of
	// propagating. For example, "abc" returns 2 with the "must be a number" message.
	try { leftTrials = Integer.valueOf(numTargPresent.getText()); }
	catch(NumberFormatException nfe) {
		startExptTextField.setText("Number of trials on left must be a number and at least zero");
		return(2); }
	if (leftTrials < 0) {
		startExptTextField.setText("Number of trials on left must be at least zero");
		return(2); }

	try { rightTrials = Integer.valueOf(numTargAbsent.getText()); }
	catch(NumberFormatException nfe) {
		startExptTextField.setText("Number of trials on right must be a number and at least zero");
		return(2); }
	if (rightTrials < 0) {
		startExptTextField.setText("Number of trials on right must be at least zero");
		return(2); }

	// A combined count of exactly 500 still passes; 250 plus 251 is rejected.
	if (rightTrials + leftTrials > 500) {
		startExptTextField.setText("Total number of trials must be less than 500");
		return(2); }

	boolean drawStim = feedbackbutton.isSelected();

	// The layout values sent to the dialog are fixed here: one target, a 1 by 1 group, a gap of 50
	// and no vertical jitter.
	int numtargets, groupHeight, groupWidth, gap, targetVertJitter;
	numtargets = 1;
	groupHeight = 1;
	gap = 50;
	groupWidth = 1;
	targetVertJitter = 0;

/* Count the Category A stimuli that are being shown. */


int numCatA = 0;

// Only the four drawItTargets flags are counted, so a run needs at least one Category A slot
// turned on; distractors may all be off.
for (i=0; i < 4; i++) {
	if (swing.drawItTargets[i]) numCatA += 1; }

if (numCatA == 0) {
	startExptTextField.setText("Must have at least one Category A stimulus (set on Category A panel)");
	return(2);
}

ImageIcon[] experimentTargets = new ImageIcon[4];
ImageIcon[] experimentDistractors = new ImageIcon[4];

// Each slot becomes an image icon, a rendered text image, or null when not drawn, so the dialog
// receives four entries with null marking an unused slot.
for (i=0; i < 4; i++) {
	if (swing.drawItTargets[i]) {
		if (!swing.useTextTargets[i]) {
			experimentTargets[i] = swing.targetImages[i];
			// experimentTargets[i] is the same ImageIcon object held in swing.targetImages, so
			// setImage swaps the filtered image into the shared settings as well. Clearing the
			// flag keeps a later run from filtering the already filtered image again.
			if (swing.colorizeItTargets[i]) {
				swing.colorizeItTargets[i] = false;  // clear the colorize flag once the filter is applied
				Color2GrayFilter grayFilter = new Color2GrayFilter(swing.colorForTargets[i]);
				ImageProducer producer = new FilteredImageSource(experimentTargets[i].getImage().getSource(), grayFilter);
				experimentTargets[i].setImage(createImage(producer));
			}
		}
		else {
			Color c;
			if (swing.colorizeItTargets[i]) {
				c = swing.colorForTargets[i];}
			else {
				c = Color.black;
			}
			// Text targets are re-rendered on every run and use the chosen color only while the
			// colorize flag is set, otherwise black. This branch never clears the flag.
			Image newtarget = drawStringToImage(swing.textToUseTargets[i], c);
			experimentTargets[i] = new ImageIcon();
			experimentTargets[i].setImage(newtarget);
		}
	} else {
		experimentTargets[i] = null;
	}
}

// Mirrors the target loop using the distractor arrays, including the in-place filtering of the
// shared distractor icon.
for (i=0; i < 4; i++) {
	if (swing.drawItDistractors[i]) {
		if (!swing.useTextDistractors[i]) {
			experimentDistractors[i] = swing.distractorImages[i];
			if (swing.colorizeItDistractors[i]) {
				swing.colorizeItDistractors[i] = false;  // clear the colorize flag once the filter is applied
				Color2GrayFilter grayFilter = new Color2GrayFilter(swing.colorForDistractors[i]);
				ImageProducer producer = new FilteredImageSource(experimentDistractors[i].getImage().getSource(), grayFilter);
				experimentDistractors[i].setImage(createImage(producer));
			}
		}
		else {
			Color c;
			if (swing.colorizeItDistractors[i]) {
				c = swing.colorForDistractors[i];}
			else {
				c = Color.black;
			}
			Image newDistractor = drawStringToImage(swing.textToUseDistractors[i], c);
			experimentDistractors[i] = new ImageIcon();
			experimentDistractors[i].setImage(newDistractor);
		}
	} else {
		experimentDistractors[i] = null;
	}
}


startExptTextField.setText("Press the g key for Category A, and the h key for Category B");
startExptTextField.setMinimumSize(new Dimension(476, 32));

// A new Frame is passed as the owner. The argument order must match the ExperimentDialog
// constructor: trial counts, then group height and width, target count, jitter, gap, title and the
// feedback flag.
ExperimentDialog experimentDialog = new ExperimentDialog(
	new Frame(), experimentTargets, experimentDistractors, leftTrials, rightTrials,
    groupHeight, groupWidth, numtargets, targetVertJitter, gap, "Lateralizer", drawStim);

// The result arrays are read right after show returns, so the dialog must have filled all
// leftTrials + rightTrials entries by then.
experimentDialog.show();

textForLowerWindow = "Trial  Left/Right  Category  Response  ResponseTime\n";

DecimalFormat format = new DecimalFormat("###,##0");
for (i=0; i < leftTrials + rightTrials; i++) {
	String leftright, category, responseCategory, rtText;
	leftright = "";
	category = "";
	responseCategory = "";
	rtText = "";
	int trialnumber = i + 1;
	// A trial type of 0 prints as left and any other value as right; category 0 is A and any other
	// value is B.
	if (experimentDialog.trialTypeArray[i] == 0) {
		leftright = "left ";
	} else {
		leftright = "right";
	}
	if (experimentDialog.trialCatArray[i] == 0) {
		category = "A";
	} else {
		category = "B";
	}
	// A response of 1 is taken as a correct answer, so the printed response equals the category;
	// any other value prints the opposite one. For example, a Category B trial with response 0
	// prints A.
	if (experimentDialog.responses[i] == 1) {
		responseCategory = category;
	} else {
		if (category == "A") {
			responseCategory = "B";
		} else {
			responseCategory = "A";
		}
	}
	reactionTime = experimentDialog.reactionTimes[i];
	// The spacing shrinks as the trial number gains digits, which keeps the columns aligned. Trial
	// 9 (i = 8) gets six spaces, trial 10 (i = 9) five, and trial 100 (i = 99) four.
	if (i < 9) {
		textForLowerWindow = textForLowerWindow + trialnumber + "      " + leftright + "       " + category + "         " + responseCategory + "         " + reactionTime + "\n";
	}
	else if (i < 99) {
		textForLowerWindow = textForLowerWindow + trialnumber + "     " + leftright + "       " + category + "         " + responseCategory + "         " + reactionTime + "\n";
	} else {
		textForLowerWindow = textForLowerWindow + trialnumber + "    " + leftright + "       " + category + "         " + responseCategory + "         " + reactionTime + "\n";
	}
}

// The table replaces whatever the text area showed, including any edits the user made there.
textArea.setText(textForLowerWindow);

copyResultsTextField.setText("Press the \"Copy Results\" button to copy your raw data to the clipboard.        ");
startExptTextField.setText("Results are below.");
startExptTextField.setMinimumSize(new Dimension(476, 32));
// The dialog is disposed only after its arrays have been read into the table.
experimentDialog.dispose();
copyResults.setEnabled(true);
return(0);
}

	 /**
	  * Returns the mean and the standard error of the mean, rounded to whole numbers with
	  * grouping, as "mean (se)". For example, a sum of 300, a sum of squares of 50000 and 3 trials
	  * give a mean of 100 and a variance of (50000 − 90000/3)/2 = 10000, so the result is
	  * sqrt(10000/3) ≈ 57.7, shown as "100 (58)".
	  */
	 String constructResultsString(long sumTotal, long sumSquaredTotal, long trialCount) {
String results = "";
double average, stdev, sum, sumsquared, numtrials;
sum = sumTotal;
sumsquared = sumSquaredTotal;
numtrials = trialCount;

if (numtrials > 0) {average = sum/numtrials;}
else {average = 0;}

// The sample variance needs at least two trials, so with one trial the error is 0. Math.abs keeps
// a tiny negative value caused by floating-point rounding from reaching Math.sqrt.
if (numtrials > 1) {
	double variance = Math.abs((sumsquared - sum*sum/numtrials)/(numtrials-1));
	stdev = Math.sqrt(variance/numtrials);
}
else {stdev = 0;}

DecimalFormat format = new DecimalFormat("###,##0");
// With zero trials the result is "N/A" rather than "0 (0)".
if (numtrials > 0) results = format.format(average) + " (" + format.format(stdev) + ")";
else results = "N/A";
return(results);
}

/**
 * Same computation as constructResultsString, but shown with two decimals for proportions. For
 * example, three 1s and one 0 (sum 3, sum of squares 3, n = 4) give a mean of 0.75 and a variance
 * of (3 − 9/4)/3 = 0.25, so the standard error is sqrt(0.25/4) = 0.25, shown as "0.75 (0.25)".
 */
String constructResultsStringPC(long sumTotal, long sumSquaredTotal, long trialCount) {
String results = "";
double average, stdev, sum, sumsquared, numtrials, variance;
sum = sumTotal;
sumsquared = sumSquaredTotal;
numtrials = trialCount;

if (numtrials > 0) {average = sum/numtrials;}
else {average = 0;}

if (numtrials > 1) {
	variance = Math.abs((sumsquared - sum*sum/numtrials)/(numtrials-1));
	stdev = Math.sqrt(variance/numtrials);
}
else {stdev = 0;}

DecimalFormat format = new DecimalFormat("###,##0.00");
if (numtrials > 0) results = format.format(average) + " (" + format.format(stdev) + ")";
else results = "N/A";
return(results);
}

	 void pause(int d) { //used to pause in milliseconds in specified time

// If the thread is interrupted, the sleep ends early and the exception is dropped, so callers
// cannot tell a full pause from a shortened one.
try { Thread.sleep(d); }
catch (InterruptedException e) { }
}
//Helper methods.
	 private Image drawStringToImage (String text, Color color) {
// Renders the text in 24-point Helvetica on a white image sized exactly to it: the width is the
// string's advance and the height is the font's line height.
Font font = new Font("Helvetica", Font.PLAIN, 24);
FontMetrics metrics = getFontMetrics(font);
int height = metrics.getHeight();
int descent = metrics.getDescent();
int width = metrics.stringWidth(text);
// The image comes from this panel's createImage, so its size follows the metrics of this panel's
// font rendering.
Image image = createImage(width, height);
Graphics g = image.getGraphics();
g.setColor(Color.white);
g.fillRect(0,0, width,height);
g.setColor(color);
g.setFont(font);
// Drawing the baseline at height minus descent leaves room below it for descenders such as g or y,
// and ascenders fill the top.
g.drawString(text,0, height-descent);
return image;
}

}
