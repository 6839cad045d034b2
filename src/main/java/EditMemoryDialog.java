/*
 * A dialog that lets the user set one byte in the memory held by its parent frame. The OK handler
 * parses the address and data fields and checks both ranges. It then writes the byte, repaints the
 * parent and closes. Cancel closes without writing.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class EditMemoryDialog extends Dialog implements ActionListener {

	private TextField addressTextField;

	private TextField dataTextField;

	private Button okButton;

	private Button cancelButton;

	/**
	 * The parent frame itself, so writes and repaints go straight to the window that opened this
	 * dialog.
	 */
	private Memory memory;

	public EditMemoryDialog(final Frame parent, final String title,
			final boolean modal) {
		super(parent, title, modal);

		// The parent must be a Memory; any other Frame makes this cast throw ClassCastException.
		memory = (Memory) parent;

		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5, 5, 5, 0);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		// The address label spans two columns, so its field starts at column 2. The data label
		// spans one column, so its field starts at column 1.
		gbc.gridwidth = 2;
		gbc.gridheight = 2;
		add(new Label("Address:"), gbc);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 0, 5, 5);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 2;
		addressTextField = new TextField(17);
		add(addressTextField, gbc);

		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 5, 5, 0);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 2;
		add(new Label("Data:"), gbc);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 0, 5, 5);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 2;
		dataTextField = new TextField(17);
		add(dataTextField, gbc);

		Panel panel = new Panel();
		okButton = new Button("OK");
		cancelButton = new Button("Cancel");
		panel.add(okButton);
		panel.add(cancelButton);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		// Each field row is two cells tall (rows 0-1 and 2-3), so the button panel goes on row 4,
		// below both.
		gbc.gridheight = GridBagConstraints.REMAINDER;
		add(panel, gbc);

		// Register listeners.
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		addWindowListener(new EditMemoryDialogClosure(this));

		setResizable(false);

		// Finally, pack the dialog.
		pack();
	}

	public void actionPerformed(final ActionEvent e) {
		Object src = e.getSource();

		if (src == okButton) {
			// Both fields are parsed before any check, so a rejected value in either one stops the
			// write.
			int address = AssemblyInstruction.toWordInteger(addressTextField
					.getText());
			short data = AssemblyInstruction.toByteShort(dataTextField
					.getText());

			// Check the input range - if not valid don't write it
			if (address < 0 || address > 65535 || data < 0 || data > 255) {
				// For example, data 256 fails the check. The early return keeps the dialog open
				// with its text, so the user can correct it.
				return;
			}
			// Write the input
			memory.write(address, data);
			memory.repaint();

			// Close the dialog
			dispose();
		} else if (src == cancelButton) {
			// Cancel discards both fields without touching memory.
			dispose();
		}
	}
}
