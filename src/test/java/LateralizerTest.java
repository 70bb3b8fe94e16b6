/*
 * Tests drive the live window from the test thread by setting text, clicking, and dispatching
 * events. They read the settings arrays and DoExperimentPanel fields to check the effects. The
 * session test polls ExperimentDialog fields until each step is reached.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Each test starts the program from Lateralizer.main and works its window. */
public class LateralizerTest {
JFrame frame;
Lateralizer swing;
DoExperimentPanel panel;

@Before
public void start() {
	Lateralizer.main(new String[0]);
	// Frame.getFrames also returns frames that earlier tests disposed, so isDisplayable keeps only
	// this test's window.
	for (Frame f : Frame.getFrames())
		if (f.isDisplayable() && f.getTitle().equals("Lateralizer")) frame = (JFrame) f;
	// Component 0 is the Lateralizer that main put in the content pane; index 2 below is its third
	// tab.
	swing = (Lateralizer) frame.getContentPane().getComponent(0);
	panel = (DoExperimentPanel) swing.tabbedPane.getComponentAt(2);
	}

@After
public void close() {
	// Disposing makes this frame no longer displayable, so the next test's search skips it.
	frame.dispose();
	}

@Test
public void startOpensTheThreeTabs() {
	assertTrue(frame.isShowing());
	assertEquals("Category A", swing.tabbedPane.getTitleAt(0));
	assertEquals("Category B", swing.tabbedPane.getTitleAt(1));
	assertEquals("Do Experiment", swing.tabbedPane.getTitleAt(2));
	}

@Test
public void startExperimentRefusesBadTrialCounts() {
	assertRefused("x", "6", "Number of trials on left must be a number and at least zero");
	assertRefused("-1", "6", "Number of trials on left must be at least zero");
	assertRefused("6", "y", "Number of trials on right must be a number and at least zero");
	assertRefused("6", "-1", "Number of trials on right must be at least zero");
	// 250 + 251 = 501 trials in total.
	assertRefused("250", "251", "Total number of trials must be less than 500");
	}

/**
 * A refusal is expected as doExperiment returning 2, with the reason shown in startExptTextField.
 */
void assertRefused(String left, String right, String message) {
	panel.numTargPresent.setText(left);
	panel.numTargAbsent.setText(right);
	assertEquals(2, panel.doExperiment());
	assertEquals(message, panel.startExptTextField.getText());
	}

@Test
public void categoryPanelSetsTheStimuliThatStartExperimentReads() {
	JPanel slot1 = (JPanel) ((CategoryPanel) swing.tabbedPane.getComponentAt(0)).getComponent(0);
	((JTextField) slot1.getComponent(2)).setText("X");
	assertEquals("X", swing.textToUseTargets[0]);
	((JCheckBox) slot1.getComponent(0)).doClick();
	assertFalse(swing.drawItTargets[0]);
	// Slot 0 was the only Category A stimulus marked for showing, so none is left.
	assertEquals(2, panel.doExperiment());
	assertEquals("Must have at least one Category A stimulus (set on Category A panel)",
		panel.startExptTextField.getText());
	}

@Test(timeout = 60000)
public void trialSessionListsEachTrialInRawData() throws Exception {
	panel.numTargPresent.setText("2");
	panel.numTargAbsent.setText("1");
	// Queued with invokeLater so the test thread goes on to search for the dialog instead of
	// waiting on the click's handler.
	SwingUtilities.invokeLater(new Runnable() { public void run() { panel.startExperiment.doClick(); } });
	ExperimentDialog dialog = null;
	while (dialog == null) {
		Thread.sleep(10);
		for (Window w : Window.getWindows())
			if (w instanceof ExperimentDialog && w.isShowing()) dialog = (ExperimentDialog) w;
		}
	press(dialog, KeyEvent.VK_G, 'g');
	// An h pressed during the first trial's fixation cross is ignored, and the trial still waits for its answer.
	Thread.sleep(1800);
	type(dialog, KeyEvent.VK_H, 'h');
	// Two left trials and one right trial make three trials, and each gets one h.
	for (int i = 0; i < 3; i++) press(dialog, KeyEvent.VK_H, 'h');
	while (!dialog.quitButton.getLabel().equals("Click to quit and view results")) Thread.sleep(10);
	final ExperimentDialog finished = dialog;
	SwingUtilities.invokeAndWait(new Runnable() { public void run() {
		// Sent as an ActionEvent on the event thread, which reaches the quit button's action
		// listeners.
		finished.quitButton.dispatchEvent(new ActionEvent(finished.quitButton, ActionEvent.ACTION_PERFORMED, ""));
		} });
	while (!panel.startExptTextField.getText().equals("Results are below.")) Thread.sleep(10);

	String[] rows = panel.textArea.getText().split("\n");
	assertEquals("Trial  Left/Right  Category  Response  ResponseTime", rows[0]);
	// One header row plus one row for each of the three trials.
	assertEquals(4, rows.length);
	int left = 0;
	for (int i = 1; i < rows.length; i++) {
		// Columns are padded with spaces, so each row is trimmed and then split on runs of spaces.
		String[] columns = rows[i].trim().split(" +");
		assertEquals(String.valueOf(i), columns[0]);
		if (columns[1].equals("left")) left++;
		// Every answer was h, which the raw data records as B.
		assertEquals("B", columns[3]);
		// h was pressed as soon as the dialog waited for it, so its time holds no added delay.
		assertTrue(rows[i], Long.parseLong(columns[4]) < 200);
		}
	assertEquals(2, left);
	assertTrue(panel.copyResults.isEnabled());
	}

/** Waits until the dialog takes a g/h answer, then presses the key on its presenter. */
void press(final ExperimentDialog dialog, final int keyCode, final char key) throws Exception {
	while (!dialog.waitingForResponse || dialog.ignoreKeyPresses) Thread.sleep(1);
	// Polls every millisecond until waitingForResponse is set and ignoreKeyPresses is clear.
	type(dialog, keyCode, key);
	}

void type(final ExperimentDialog dialog, final int keyCode, final char key) throws Exception {
	SwingUtilities.invokeAndWait(new Runnable() { public void run() {
		// Runs on the event thread through invokeAndWait, so the test continues only after the
		// presenter has handled the key.
		dialog.presenter.dispatchEvent(new KeyEvent(dialog.presenter, KeyEvent.KEY_PRESSED,
			System.currentTimeMillis(), 0, keyCode, key));
		} });
	}

@Test
public void copyResultsPutsRawDataOnTheClipboard() throws Exception {
	panel.textArea.setText("Trial  Left/Right  Category  Response  ResponseTime\n1      left        A         A         412\n");
	panel.copyResults.setEnabled(true);
	panel.copyResults.doClick();
	// The clipboard must hold the text area's full contents, header included.
	assertEquals(panel.textArea.getText(),
		Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	assertEquals("Data copied to clipboard.", panel.copyResultsTextField.getText().trim());
	}
}
