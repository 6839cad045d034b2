import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the Edit Memory window disposes the dialog, as its Cancel button does.
 */
public class EditMemoryDialogClosure extends WindowAdapter {
   private EditMemoryDialog dialog;

   public EditMemoryDialogClosure(EditMemoryDialog theDialog) {
      dialog = theDialog;
   }

   public void windowClosing(WindowEvent e) {
      dialog.dispose();
   }
}
