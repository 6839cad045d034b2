/*
 * Lets the user type a new value for one CPU register, or for the start address, and applies it to
 * the CPU only if it passes a range check. The parent frame doubles as the CPU whose `theBox`
 * fields are written. The constructor chooses the label from the register code. On OK,
 * `actionPerformed` parses the text and stores both the integer and the string form of the
 * register, then repaints. On success it closes the dialog; otherwise it shows a centered error
 * dialog and leaves this one open for another try.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class EditRegisterDialog extends Dialog implements ActionListener {
   /**
    * One of the REG_* codes; it picks both the label text and the branch of the switch that
    * applies the value.
    */
   private int registerToEdit;
   /**
    * Becomes true only inside a passing range check, and nothing sets it back to false afterwards.
    */
   private boolean changeSuccess;
   private CPU cpu;
   private TextField registerTextField;
   private Button okButton;
   private Button cancelButton;
   
   /**
    * REG_SA and REG_PC both end up writing the PC fields; they differ only in the label shown.
    */
   public static final int REG_AR=0, REG_PC=1, REG_DR=2, REG_TR=3, REG_IR=4, REG_R=5, REG_AC=6, REG_Z=7, REG_SA=8;

   public EditRegisterDialog(Frame parent, String title, boolean modal, int theRegisterToEdit) {
      // Shows the Cancel button and lets the window-close box dispose the dialog.
      this(parent, title, modal, theRegisterToEdit, false);
   }
   /**
    * When thereIsNoCancel is true, the Cancel button and the close listener are both left out, so
    * a valid OK is the only way out of the dialog.
    */
   public EditRegisterDialog(Frame parent, String title, boolean modal, int theRegisterToEdit, boolean thereIsNoCancel) {
      super(parent, title, modal);
      
      // The parent must really be a CPU, or this cast throws ClassCastException.
      cpu = (CPU)parent;
      changeSuccess = false;

      // An unrecognized code leaves this empty, so the label reads just ":" and OK always ends in
      // the error dialog, because no switch case sets changeSuccess.
      String registerName="";
      registerToEdit = theRegisterToEdit;

      if(theRegisterToEdit==REG_AR) registerName="AR";
      else if(theRegisterToEdit==REG_PC) registerName="PC";
      else if(theRegisterToEdit==REG_DR) registerName="DR";
      else if(theRegisterToEdit==REG_TR) registerName="TR";
      else if(theRegisterToEdit==REG_IR) registerName="IR";
      else if(theRegisterToEdit==REG_R) registerName="R";
      else if(theRegisterToEdit==REG_AC) registerName="AC";
      else if(theRegisterToEdit==REG_Z) registerName="Z";
      else if(theRegisterToEdit==REG_SA) registerName="Start Address";

      Label instructionsLabel = new Label(registerName+":", Label.RIGHT);
      registerTextField = new TextField(17);
      okButton = new Button("OK");
      okButton.addActionListener(this);
      cancelButton = new Button("Cancel");
      cancelButton.addActionListener(this);

      Panel registerPanel = new Panel();
      registerPanel.add(instructionsLabel);
      registerPanel.add(registerTextField);

      Panel okPanel = new Panel();
      okPanel.add(okButton);
      if(!thereIsNoCancel) okPanel.add(cancelButton);

      // Two rows: the label and field on top, the buttons below.
      setLayout(new GridLayout(2, 1));
      add(registerPanel);
      add(okPanel);
      
      if(!thereIsNoCancel) {
   		//close dialog
   		addWindowListener(new WindowAdapter() {
   		   public void windowClosing(WindowEvent e) {
   		      dispose();
   		   }
   		});
   	}
      
      setResizable(false);
      // Sizing here lets a caller read getSize() and center the dialog before showing it.
      pack();
   }

   public void actionPerformed(ActionEvent e) {
      Object target = e.getSource();

      // Cancel discards the text without touching any register.
      if( target == cancelButton ) {
         dispose();
      }
      else if(target == okButton) {
         switch(registerToEdit) {
            case REG_SA:
            case REG_PC:
               // Any parsed result below 0 or above 65535 is rejected and leaves PC unchanged.
               int newPC_SA = AssemblyInstruction.toWordInteger(registerTextField.getText());
               if(!(newPC_SA<0 || newPC_SA>65535)) {
                  cpu.theBox.PCint = newPC_SA;
                  // The display string is the binary text requested with 16 digits; the string and
                  // integer fields must be updated together or the canvas and the simulation
                  // disagree.
                  cpu.theBox.PC = AssemblyInstruction.toNumberString(cpu.theBox.PCint, 2, 16);
                  cpu.canvasRepaint();
                  
                  changeSuccess = true;
               }
               break;
            case REG_AR:
               int newAR = AssemblyInstruction.toWordInteger(registerTextField.getText());
               if(!(newAR<0 || newAR>65535)) {
                  cpu.theBox.ARint = newAR;
                  cpu.theBox.AR = AssemblyInstruction.toNumberString(cpu.theBox.ARint, 2, 16);
                  cpu.canvasRepaint();
                  
                  changeSuccess = true;
               }
               break;
            case REG_DR:
               int newDR = AssemblyInstruction.toWordInteger(registerTextField.getText());
               // DR, TR, IR, R and AC are 8-bit here, so accepted values run from 0 to 255 and the
               // text is built with 8 binary digits.
               if(!(newDR<0 || newDR>255)) {
                  cpu.theBox.DRint = newDR;
                  cpu.theBox.DR = AssemblyInstruction.toNumberString(cpu.theBox.DRint, 2, 8);
                  cpu.canvasRepaint();
                  
                  changeSuccess = true;
               }
               break;
            case REG_TR:
               int newTR = AssemblyInstruction.toWordInteger(registerTextField.getText());
               if(!(newTR<0 || newTR>255)) {
                  cpu.theBox.TRint = newTR;
                  cpu.theBox.TR = AssemblyInstruction.toNumberString(cpu.theBox.TRint, 2, 8);
                  cpu.canvasRepaint();
                  
                  changeSuccess = true;
               }
               break;
            case REG_IR:
               int newIR = AssemblyInstruction.toWordInteger(registerTextField.getText());
               if(!(newIR<0 || newIR>255)) {
                  cpu.theBox.IRint = newIR;
                  cpu.theBox.IR = AssemblyInstruction.toNumberString(cpu.theBox.IRint, 2, 8);
                  cpu.canvasRepaint();
                  
                  changeSuccess = true;
               }
               break;
            case REG_R:
               int newR = AssemblyInstruction.toWordInteger(registerTextField.getText());
               if(!(newR<0 || newR>255)) {
                  cpu.theBox.Rint = newR;
                  cpu.theBox.R = AssemblyInstruction.toNumberString(cpu.theBox.Rint, 2, 8);
                  cpu.canvasRepaint();
                  
                  changeSuccess = true;
               }
               break;
            case REG_AC:
               int newAC = AssemblyInstruction.toWordInteger(registerTextField.getText());
               if(!(newAC<0 || newAC>255)) {
                  cpu.theBox.ACint = newAC;
                  cpu.theBox.AC = AssemblyInstruction.toNumberString(cpu.theBox.ACint, 2, 8);
                  cpu.canvasRepaint();
                  
                  changeSuccess = true;
               }
               break;
            case REG_Z:
               int newZ = AssemblyInstruction.toWordInteger(registerTextField.getText());
               // Z holds a single bit, so only 0 or 1 is accepted.
               if(!(newZ<0 || newZ>1)) {
                  cpu.theBox.Zint = newZ;
                  cpu.theBox.Z = AssemblyInstruction.toNumberString(cpu.theBox.Zint, 2, 1);
                  cpu.canvasRepaint();
                  
                  changeSuccess = true;
               }
               break;
         }
         // On failure this dialog is not disposed, so the user can correct the entry and press OK
         // again.
         if(changeSuccess)
            dispose();
         else {
            ErrorDialog errorDialog = new ErrorDialog(cpu, "Error", true, "You entered an invalid value!");
            Dimension screenSize, dialogSize;
            screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            dialogSize = errorDialog.getSize();
            // Centers the error dialog on screen, for example a 1024-wide screen and a 200-wide
            // dialog give x = (1024 - 200) / 2 = 412.
            errorDialog.setLocation(new Point( (screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2));
            errorDialog.setVisible(true);
         }
      }
   }
}
