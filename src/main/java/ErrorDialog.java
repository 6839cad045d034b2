/*
 * Builds a fixed-size message window whose width follows the message, since pack sizes it to the
 * label; CPU uses it to report why a run ended.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shows a message and an OK button; OK or closing the window disposes it.
 */
public class ErrorDialog extends Dialog implements ActionListener {

   public ErrorDialog(Frame parent, String title, boolean modal, String message) {
      super(parent, title, modal);

      Button okButton = new Button("OK");
      okButton.addActionListener(this);
      Panel okPanel = new Panel();
      okPanel.add(okButton);

      // Dialog's default BorderLayout puts the message in the middle and the button row below it;
      // the panel keeps the button at its natural size.
      add("Center", new Label(message, Label.CENTER));
      add("South", okPanel);

      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            dispose();
         }
      });

      setResizable(false);
      pack();
   }

   public void actionPerformed(ActionEvent e) {
      dispose();
   }
}
