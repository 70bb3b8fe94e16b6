import static org.junit.Assert.assertArrayEquals;

import java.awt.Frame;

import javax.swing.ImageIcon;

import org.junit.Test;

public class ExperimentDialogTest {
@Test
public void setupDataGivesEachSideItsCountSplitBetweenCategories() {
	// Trials on Left 3, Trials on Right 5; run is emptied so that no session starts.
	ExperimentDialog dialog = new ExperimentDialog(new Frame(), new ImageIcon[4], new ImageIcon[4],
		3, 5, 1, 1, 1, 0, 50, "Lateralizer", true) { public void run() { } };
	dialog.setupData();
	int[][] counts = new int[2][2];
	for (int i = 0; i < 8; i++) counts[dialog.trialTypeArray[i]][dialog.trialCatArray[i]]++;
	assertArrayEquals(new int[] {1, 2}, counts[0]);
	assertArrayEquals(new int[] {2, 3}, counts[1]);
	dialog.dispose();
	}
}
