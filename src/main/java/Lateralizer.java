import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

/**
 * The program's main class: holds the stimulus settings of both categories and the tabs that set
 * and use them.
 */
public class Lateralizer extends JPanel {
static Border emptyBorder5 = BorderFactory.createEmptyBorder(5,5,5,5);

Vector<JCheckBox> checkboxes = new Vector<JCheckBox>();

/**
 * Shared by all settings check boxes. A box that names a settings array and slot (the client
 * properties "setting" and "slot") has that entry follow its state.
 */
ItemListener buttonDisplayListener = new ItemListener() {
	public void itemStateChanged(ItemEvent e) {
		JCheckBox box = (JCheckBox) e.getItemSelectable();
		boolean[] setting = (boolean[]) box.getClientProperty("setting");
		if (setting != null) setting[(Integer) box.getClientProperty("slot")] = box.isSelected();
		}
	};

// Category A stimuli
boolean[] drawItTargets = {true, false, false, false};
boolean[] useTextTargets = {true, true, true, true};
String[] textToUseTargets = {"A1", "A2", "A3", "A4"};
ImageIcon[] targetImages = new ImageIcon[4];
boolean[] colorizeItTargets = new boolean[4];
Color[] colorForTargets = {Color.black, Color.black, Color.black, Color.black};

// Category B stimuli
boolean[] drawItDistractors = {true, false, false, false};
boolean[] useTextDistractors = {true, true, true, true};
String[] textToUseDistractors = {"B1", "B2", "B3", "B4"};
ImageIcon[] distractorImages = new ImageIcon[4];
boolean[] colorizeItDistractors = new boolean[4];
Color[] colorForDistractors = {Color.black, Color.black, Color.black, Color.black};

JTabbedPane tabbedPane = new JTabbedPane();

public Lateralizer() {
	setLayout(new BorderLayout());
	tabbedPane.addTab("Category A", new CategoryPanel(this, drawItTargets, useTextTargets,
		textToUseTargets, targetImages, colorizeItTargets, colorForTargets));
	tabbedPane.addTab("Category B", new CategoryPanel(this, drawItDistractors, useTextDistractors,
		textToUseDistractors, distractorImages, colorizeItDistractors, colorForDistractors));
	tabbedPane.addTab("Do Experiment", new DoExperimentPanel(this));
	add(tabbedPane);
	}

/**
 * A panel that lays its contents out left to right, with a visible border when threeD is set.
 */
static JPanel createHorizontalPanel(boolean threeD) {
	JPanel p = new JPanel();
	p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
	if (threeD) p.setBorder(BorderFactory.createLoweredBevelBorder());
	return p;
	}

public static void main(String[] args) {
	JFrame frame = new JFrame("Lateralizer");
	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	frame.getContentPane().add(new Lateralizer());
	frame.setSize(900, 650);
	frame.setVisible(true);
	}
}
