/*
 * Builds four rows of controls, one per index of the arrays passed in, and each control writes
 * straight into its own index so Lateralizer reads the edits with no copy-back step. Check boxes
 * are made through settingBox and kept in step by Lateralizer's shared listener. The text field,
 * image button and colour button use their own listeners. Every array must have at least four
 * entries, or the loop fails.
 */
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Sets the four stimuli of one category. Lateralizer makes one for Category A and one for
 * Category B, each with that category's settings arrays, which this panel changes in place.
 */
public class CategoryPanel extends JPanel {
/**
 * Read by settingBox, so it must be set before the loop builds any check box.
 */
Lateralizer swing;

public CategoryPanel(Lateralizer swing, boolean[] drawIt, boolean[] useText, final String[] textToUse,
		final ImageIcon[] images, boolean[] colorizeIt, final Color[] colorFor) {
	// Assigned first because settingBox uses swing.buttonDisplayListener and swing.checkboxes,
	// which would throw NullPointerException if swing were still null.
	this.swing = swing;
	this.setBorder(Lateralizer.emptyBorder5);
	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

	for (int i = 0; i < 4; i++) {
		// A final copy of the index, so that each row's listeners write to their own slot rather
		// than the loop variable.
		final int slot = i;
		JPanel horizontalBoxSlot = Lateralizer.createHorizontalPanel(true); horizontalBoxSlot.setAlignmentX(0.0f);

		final JTextField textField = new JTextField(textToUse[slot], 20);
		// Without this cap, BoxLayout would stretch the field across the whole row.
		textField.setMaximumSize(textField.getPreferredSize());
		textField.setToolTipText("This is the text shown for this stimulus when Text is checked");
		// Inserts and removals both copy the whole text into the array; changedUpdate stays empty
		// because a plain text field fires it only for attribute changes.
		textField.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) { textToUse[slot] = textField.getText(); }
				public void removeUpdate(DocumentEvent e) { textToUse[slot] = textField.getText(); }
				public void changedUpdate(DocumentEvent e) { }
				});

		// A slot with no image yet holds null, and the label then shows nothing.
		final JLabel imageLabel = new JLabel(images[slot]);
		JButton loadImage = new JButton("Load Image");
		loadImage.setToolTipText("Press this button to load this stimulus's image from a file");
		loadImage.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JFileChooser chooser = new JFileChooser();
					// If the user cancels, the stored image and the label are left as they were.
					if (chooser.showOpenDialog(CategoryPanel.this) == JFileChooser.APPROVE_OPTION) {
						images[slot] = new ImageIcon(chooser.getSelectedFile().getPath());
						imageLabel.setIcon(images[slot]);
						}
					}
				});

		JButton chooseColor = new JButton("Choose Color");
		chooseColor.setToolTipText("Press this button to pick the color used when Colorize is checked");
		chooseColor.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The chooser opens on the slot's current colour and returns null on cancel,
					// so the old colour is kept.
					Color c = JColorChooser.showDialog(CategoryPanel.this, "Stimulus Color", colorFor[slot]);
					if (c != null) colorFor[slot] = c;
					}
				});

		// LateralizerTest finds the Show box as component 0 and the text field as component 2 of a
		// row, so reordering these adds breaks it.
		horizontalBoxSlot.add(settingBox("Show", drawIt, slot, "When checked, this stimulus is used in the experiment"));
		horizontalBoxSlot.add(settingBox("Text", useText, slot, "When checked, the text is shown; otherwise the image"));
		horizontalBoxSlot.add(textField);
		horizontalBoxSlot.add(loadImage);
		horizontalBoxSlot.add(imageLabel);
		horizontalBoxSlot.add(settingBox("Colorize", colorizeIt, slot, "When checked, the stimulus is drawn in the chosen color"));
		horizontalBoxSlot.add(chooseColor);
		add(horizontalBoxSlot); add(Box.createVerticalStrut(10));
		}
	// The glue takes up spare height so that the rows stay at the top.
	add(Box.createVerticalGlue());
	}

/**
 * A check box for setting[slot], registered in swing.checkboxes with swing's display listener,
 * which keeps the setting in step with the box.
 */
JCheckBox settingBox(String text, boolean[] setting, int slot, String toolTip) {
	// Starts from the array's value; the listener fires only on later changes.
	JCheckBox box = new JCheckBox(text, setting[slot]);
	box.setToolTipText(toolTip);
	// The shared listener reads these two properties back; slot is boxed to an Integer, which the
	// listener casts.
	box.putClientProperty("setting", setting);
	box.putClientProperty("slot", slot);
	box.addItemListener(swing.buttonDisplayListener);
	swing.checkboxes.addElement(box);
	return box;
	}
}
