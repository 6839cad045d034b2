import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

/**
 * Main window of the simulator: the datapath of the CPU, its registers and control signals, and
 * the menus to edit the registers, show the memory and run a program one RTL state a clock.
 */
public class CPU extends Frame implements ActionListener, Runnable {

   /** The one CPU window. */
   static CPU theBox;

   /** True while registers are shown in binary, else they are shown in hex. */
   static boolean bin = true;

   // Registers: each int and its display string, base 2 with 16, 8 or 1 digits.
   int ARint, PCint, DRint, TRint, IRint, Rint, ACint, Zint;
   String AR, PC, DR, TR, IR, R, AC, Z;

   // Colour of each control signal on the canvas, new Color(mX, nX, oX): red when lit, else black.
   int m2, n2, o2, m3, n3, o3, m4, n4, o4, m5, n5, o5, m6, n6, o6, m7, n7, o7, m8, n8, o8;
   int m9, n9, o9, m10, n10, o10, m11, n11, o11, m12, n12, o12, m13, n13, o13, m14, n14, o14;
   int m15, n15, o15, m16, n16, o16, m17, n17, o17, m18, n18, o18, m19, n19, o19, m20, n20, o20;
   int m21, n21, o21, m23, n23, o23, m24, n24, o24;

   // The number X of each control signal's fields mX, nX and oX.
   static final int ARLOAD=2, ARINC=3, PCLOAD=4, PCINC=5, DRLOAD=6, TRLOAD=7, IRLOAD=8, RLOAD=9,
         ZLOAD=10, ACLOAD=11, ALUS=12, WRITE=13, READ=14, PCBUS=15, DRHBUS=16, DRLBUS=17,
         TRBUS=18, RBUS=19, ACBUS=20, CLK=21, BUSMEM=23, MEMBUS=24;

   // The two red clock markers, drawn at (dot1-70, dot2-40) and (dot3-70, dot4-40); 0 hides them.
   int dot1, dot2, dot3, dot4;

   String currentRTL = "";
   /** The address of the last memory read or write, drawn bold in the Memory window. */
   int simulationStartNumber;

   /** The state that the next clock carries out, such as FETCH1. */
   String state = "FETCH1";
   volatile boolean running;
   /** Why the run ended, when an opcode is no instruction; null otherwise. */
   String error;

   static final String[] REGISTERS = { "AR", "PC", "DR", "TR", "IR", "R", "AC", "Z" };
   static final String[] OPCODES = { "NOP", "LDAC", "STAC", "MVAC", "MOVR", "JUMP", "JMPZ", "JPNZ",
         "ADD", "SUB", "INAC", "CLAC", "AND", "OR", "XOR", "NOT" };

   private CPUCanvas canvas;
   Memory memory;
   private MenuItem runMenuItem;

   public CPU() {
      super("CPU");
      theBox = this;

      canvas = new CPUCanvas(this);
      add("Center", canvas);
      update();
      memory = new Memory(this, "Memory");

      MenuBar menuBar = new MenuBar();
      setMenuBar(menuBar);

      Menu runMenu = new Menu("Run");
      runMenuItem = item(runMenu, "Run");
      item(runMenu, "Stop");

      // The items are in the order of EditRegisterDialog's REG_AR..REG_Z.
      Menu registerMenu = new Menu("Registers");
      for(String register : REGISTERS)
         item(registerMenu, register);

      Menu viewMenu = new Menu("View");
      item(viewMenu, "Show Memory");
      viewMenu.addSeparator();
      item(viewMenu, "View registers in BINARY");
      item(viewMenu, "View registers in HEX");

      menuBar.add(runMenu);
      menuBar.add(registerMenu);
      menuBar.add(viewMenu);

      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            memory.dispose();
            dispose();
            System.exit(0);
         }
      });

      setResizable(false);
      pack();
   }

   public static void main(String[] args) {
      new CPU().setVisible(true);
   }

   private MenuItem item(Menu menu, String label) {
      MenuItem menuItem = new MenuItem(label);
      menuItem.addActionListener(this);
      menu.add(menuItem);
      return menuItem;
   }

   public void actionPerformed(ActionEvent e) {
      String command = e.getActionCommand();
      int register = Arrays.asList(REGISTERS).indexOf(command);

      if(register >= 0)
         showCentred(new EditRegisterDialog(this, "Edit " + command, true, register));
      else if(command.equals("Run")) {
         // A run needs a start address, so this dialog has no Cancel.
         showCentred(new EditRegisterDialog(this, "Start Address", true, EditRegisterDialog.REG_SA, true));
         simulationStartNumber = PCint;
         state = "FETCH1";
         error = null;
         running = true;
         runMenuItem.setEnabled(false);
         memory.disableComponents();
         memory.repaint();
         canvasRepaint();
         new Thread(this).start();
      }
      else if(command.equals("Stop"))
         running = false;
      else if(command.equals("Show Memory"))
         memory.setVisible(true);
      else if(command.equals("View registers in BINARY") || command.equals("View registers in HEX")) {
         bin = command.endsWith("BINARY");
         canvasRepaint();
      }
   }

   /** Centres the dialog on the screen, as Memory centres its dialogs, and shows it. */
   static void showCentred(Dialog dialog) {
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize(), dialogSize = dialog.getSize();
      dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
      dialog.setVisible(true);
   }

   /** A register string as shown: itself in binary, else the same value in uppercase hex. */
   static String cv(String register) {
      if(bin)
         return register;
      // 16 bits give 4 hex digits, 8 bits 2 and Z's 1 bit 1.
      return AssemblyInstruction.toNumberString(Long.parseLong(register, 2), 16, (register.length() + 3) / 4).toUpperCase();
   }

   public boolean isRunning() {
      return running;
   }

   public void canvasRepaint() {
      canvas.repaint();
   }

   /** The run: one state a second, each clock pulse shown for half of it, until the run ends. */
   public void run() {
      while(running) {
         step();
         pause();
         m21 = dot1 = dot2 = dot3 = dot4 = 0;
         canvasRepaint();
         pause();
      }
      for(int signal = ARLOAD; signal <= MEMBUS; signal++)
         light(signal, 0);
      memory.enableComponents();
      runMenuItem.setEnabled(true);
      canvasRepaint();
      if(error != null)
         showCentred(new ErrorDialog(this, "Error", true, error));
   }

   private void pause() {
      try {
         Thread.sleep(500);
      }
      catch(InterruptedException e) { }
   }

   /**
    * Carries out the current state, one clock: shows its RTL, lights its control signals and the
    * clock pulse, makes its transfers and picks the next state. It does not wait.
    */
   void step() {
      for(int signal = ARLOAD; signal <= MEMBUS; signal++)
         light(signal, 0);
      light(CLK, 255);
      dot1 = 435; // at the CLK input
      dot2 = 597;
      dot3 = 422; // at the top of the clock line
      dot4 = 177;

      // Most states go on to the next of their instruction, LDAC1 to LDAC2; the last to FETCH1.
      int last = state.length() - 1;
      String next = state.substring(0, last) + (char)(state.charAt(last) + 1);

      // Transfers are made in an order that reads each register before it is loaded.
      switch(state) {
         case "FETCH1":
            show("AR <- PC", PCBUS, ARLOAD);
            ARint = PCint;
            break;
         case "FETCH2":
            show("DR <- M, PC <- PC+1", READ, MEMBUS, DRLOAD, PCINC);
            DRint = read();
            PCint++;
            break;
         case "FETCH3":
            show("IR <- DR, AR <- PC", IRLOAD, PCBUS, ARLOAD);
            IRint = DRint;
            ARint = PCint;
            next = decode();
            break;
         case "NOP1":
            show("");
            next = "FETCH1";
            break;
         case "LDAC1":
         case "STAC1":
            show("DR <- M, PC <- PC+1, AR <- AR+1", READ, MEMBUS, DRLOAD, PCINC, ARINC);
            DRint = read();
            PCint++;
            ARint++;
            break;
         case "LDAC2":
         case "STAC2":
            show("TR <- DR, DR <- M, PC <- PC+1", TRLOAD, READ, MEMBUS, DRLOAD, PCINC);
            TRint = DRint;
            DRint = read();
            PCint++;
            break;
         case "LDAC3":
         case "STAC3":
            show("AR <- DR,TR", DRHBUS, TRBUS, ARLOAD);
            ARint = DRint * 256 + TRint;
            break;
         case "LDAC4":
            show("DR <- M", READ, MEMBUS, DRLOAD);
            DRint = read();
            break;
         case "LDAC5":
            show("AC <- DR", DRLBUS, ALUS, ACLOAD);
            ACint = DRint;
            next = "FETCH1";
            break;
         case "STAC4":
            show("DR <- AC", ACBUS, DRLOAD);
            DRint = ACint;
            break;
         case "STAC5":
            show("M <- DR", DRLBUS, BUSMEM, WRITE);
            simulationStartNumber = ARint;
            memory.write(ARint, (short)DRint);
            memory.repaint();
            next = "FETCH1";
            break;
         case "MVAC1":
            show("R <- AC", ACBUS, RLOAD);
            Rint = ACint;
            next = "FETCH1";
            break;
         case "MOVR1":
            show("AC <- R", RBUS, ALUS, ACLOAD);
            ACint = Rint;
            next = "FETCH1";
            break;
         case "JUMP1":
         case "JMPZY1":
         case "JPNZY1":
            show("DR <- M, AR <- AR+1", READ, MEMBUS, DRLOAD, ARINC);
            DRint = read();
            ARint++;
            break;
         case "JUMP2":
         case "JMPZY2":
         case "JPNZY2":
            show("TR <- DR, DR <- M", TRLOAD, READ, MEMBUS, DRLOAD);
            TRint = DRint;
            DRint = read();
            break;
         case "JUMP3":
         case "JMPZY3":
         case "JPNZY3":
            show("PC <- DR,TR", DRHBUS, TRBUS, PCLOAD);
            PCint = DRint * 256 + TRint;
            next = "FETCH1";
            break;
         case "JMPZN1":
         case "JPNZN1":
            show("PC <- PC+1, AR <- AR+1", PCINC, ARINC);
            PCint++;
            ARint++;
            break;
         case "JMPZN2":
         case "JPNZN2":
            show("PC <- PC+1", PCINC);
            PCint++;
            next = "FETCH1";
            break;
         case "ADD1":
            show("AC <- AC+R, Z", RBUS, ALUS, ACLOAD, ZLOAD);
            next = alu(ACint + Rint);
            break;
         case "SUB1":
            show("AC <- AC-R, Z", RBUS, ALUS, ACLOAD, ZLOAD);
            next = alu(ACint - Rint);
            break;
         case "INAC1":
            show("AC <- AC+1, Z", ALUS, ACLOAD, ZLOAD);
            next = alu(ACint + 1);
            break;
         case "CLAC1":
            show("AC <- 0, Z <- 1", ALUS, ACLOAD, ZLOAD);
            next = alu(0);
            break;
         case "AND1":
            show("AC <- AC AND R, Z", RBUS, ALUS, ACLOAD, ZLOAD);
            next = alu(ACint & Rint);
            break;
         case "OR1":
            show("AC <- AC OR R, Z", RBUS, ALUS, ACLOAD, ZLOAD);
            next = alu(ACint | Rint);
            break;
         case "XOR1":
            show("AC <- AC XOR R, Z", RBUS, ALUS, ACLOAD, ZLOAD);
            next = alu(ACint ^ Rint);
            break;
         case "NOT1":
            show("AC <- NOT AC, Z", ALUS, ACLOAD, ZLOAD);
            next = alu(~ACint);
            break;
      }
      state = next;
      update();
   }

   /** Shows the state's RTL and lights its control signals. */
   private void show(String rtl, int... signals) {
      currentRTL = state + ": " + rtl;
      for(int signal : signals)
         light(signal, 255);
   }

   /** Reads M[AR], which becomes the memory location shown. */
   private int read() {
      simulationStartNumber = ARint;
      memory.repaint();
      return memory.read(ARint);
   }

   /** Loads the ALU's result into AC, 8 bits, and sets Z; the instruction is done. */
   private String alu(int result) {
      ACint = result & 255;
      Zint = ACint == 0 ? 1 : 0;
      return "FETCH1";
   }

   /** The first state of the instruction in IR; an opcode above 15 ends the run. */
   private String decode() {
      if(IRint > 15) {
         error = "Opcode " + IRint + " at address " + ((PCint - 1) & 0xFFFF) + " is no instruction.";
         running = false;
         return "FETCH1";
      }
      String instruction = OPCODES[IRint];
      if(instruction.equals("JMPZ"))
         instruction = Zint == 1 ? "JMPZY" : "JMPZN";
      else if(instruction.equals("JPNZ"))
         instruction = Zint == 0 ? "JPNZY" : "JPNZN";
      return instruction + "1";
   }

   /** Wraps PC and AR at 65536, sets each register's string from its int and repaints. */
   private void update() {
      PCint &= 0xFFFF;
      ARint &= 0xFFFF;
      AR = AssemblyInstruction.toNumberString(ARint, 2, 16);
      PC = AssemblyInstruction.toNumberString(PCint, 2, 16);
      DR = AssemblyInstruction.toNumberString(DRint, 2, 8);
      TR = AssemblyInstruction.toNumberString(TRint, 2, 8);
      IR = AssemblyInstruction.toNumberString(IRint, 2, 8);
      R = AssemblyInstruction.toNumberString(Rint, 2, 8);
      AC = AssemblyInstruction.toNumberString(ACint, 2, 8);
      Z = AssemblyInstruction.toNumberString(Zint, 2, 1);
      canvasRepaint();
   }

   /** Sets control signal X's colour: 255 lights it red, 0 leaves it black. */
   private void light(int signal, int red) {
      switch(signal) {
         case ARLOAD: m2 = red; break;
         case ARINC: m3 = red; break;
         case PCLOAD: m4 = red; break;
         case PCINC: m5 = red; break;
         case DRLOAD: m6 = red; break;
         case TRLOAD: m7 = red; break;
         case IRLOAD: m8 = red; break;
         case RLOAD: m9 = red; break;
         case ZLOAD: m10 = red; break;
         case ACLOAD: m11 = red; break;
         case ALUS: m12 = red; break;
         case WRITE: m13 = red; break;
         case READ: m14 = red; break;
         case PCBUS: m15 = red; break;
         case DRHBUS: m16 = red; break;
         case DRLBUS: m17 = red; break;
         case TRBUS: m18 = red; break;
         case RBUS: m19 = red; break;
         case ACBUS: m20 = red; break;
         case CLK: m21 = red; break;
         case BUSMEM: m23 = red; break;
         case MEMBUS: m24 = red; break;
      }
   }
}
