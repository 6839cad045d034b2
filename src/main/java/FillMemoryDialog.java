/*
 * Reads a start address, an end address and a data byte from three text fields and, on OK, writes
 * the byte into the owning Memory window at each address in the range, repaints that window once
 * and closes. Cancel or closing the window closes without writing anything.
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Writes one data byte to every address from the start address to the end address, inclusive.
 */
public class FillMemoryDialog extends Dialog implements ActionListener {

	private TextField startTextField = new TextField(17);

	private TextField endTextField = new TextField(17);

	private TextField dataTextField = new TextField(17);

	private Button okButton = new Button("OK");

	private Button cancelButton = new Button("Cancel");

	private Memory memory;

	public FillMemoryDialog(final Frame parent, final String title,
			final boolean modal) {
		super(parent, title, modal);

		// The owner must be the Memory window, since every write goes through it; any other Frame
		// makes this cast throw.
		memory = (Memory) parent;

		// One row a field: its label on the left, the field on the right.
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 5, 0, 5);
		String[] labels = { "Start Address:", "End Address:", "Data:" };
		TextField[] fields = { startTextField, endTextField, dataTextField };
		for (int row = 0; row < 3; row++) {
			gbc.gridy = row;
			gbc.gridx = 0;
			add(new Label(labels[row]), gbc);
			gbc.gridx = 1;
			add(fields[row], gbc);
		}

		Panel panel = new Panel();
		panel.add(okButton);
		panel.add(cancelButton);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridx = 0;
		gbc.gridy = 3;
		// REMAINDER lets the button row span both columns, so CENTER places it under the whole
		// form.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		add(panel, gbc);

		// Register listeners.
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});

		setResizable(false);
		pack();
	}

	public void actionPerformed(final ActionEvent e) {
		Object src = e.getSource();

		if (src == okButton) {
			int start = AssemblyInstruction.toWordInteger(startTextField.getText());
			int end = AssemblyInstruction.toWordInteger(endTextField.getText());
			short data = AssemblyInstruction.toByteShort(dataTextField.getText());

			// Check the input range - if not valid don't write anything
			if (start < 0 || end < start || data < 0) {
				return;
			}
			// Example: start 0800h, end 080Fh and data FFh write 255 to the 16 addresses 2048 to
			// 2063; end is at most 65535, so the int counter cannot overflow.
			for (int address = start; address <= end; address++)
				memory.write(address, data);
			memory.repaint();

			dispose();
		} else if (src == cancelButton) {
			dispose();
		}
	}
}
