/*
 * Holds a 64K-byte simulated memory and draws it in a window, one 2048-address block at a time.
 * Each row shows four addresses, and each byte is drawn as two nybbles in binary or hex. The cell
 * whose address equals the CPU's simulationStartNumber is drawn in bold. View and Type menu items,
 * which have no listener, are matched by their label in the old-style `action` method. Edit menu
 * items go through `actionPerformed` to open the edit or fill dialog or to clear memory. The
 * scrollbar moves the drawn rows. `read` and `write` gate every access by address and value range.
 * The static helpers convert between a byte and a pair of 4-bit binary strings.
 */
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class Memory extends Frame implements AdjustmentListener, ActionListener {

   /**
    * Pixel offset of the drawing, 15 px per scrollbar unit; for example, value 10 shifts the rows
    * up by 150 px.
    */
   private int scrollvalue=0;
   /**
    * Selects the display radix used by paint.
    */
   private int showType=0;
   /**
    * The half-open address range [top, bottom) that paint draws, always 2048 addresses wide.
    */
   private int top, bottom;
   private Scrollbar vert;

   private Menu editMenu;
   private MenuItem editMemoryMenuItem;
   private MenuItem fillMemoryMenuItem;
   private MenuItem clearMemoryMenuItem;
   /**
    * The owning CPU frame; paint reads its simulationStartNumber.
    */
   private CPU CPUBox;

   private EditMemoryDialog editMemory;
   private FillMemoryDialog fillMemory;
   
   /**
    * One short per byte so values 0 to 255 are stored without sign trouble; write keeps every cell
    * in that range.
    */
   private short contents[] = new short[MEMORY_SIZE];
   
   public static final int MEMORY_SIZE=65536;

   public Memory(Frame parent, String title) {
      super(title);
      CPUBox = (CPU)parent;

      // Zeroes every cell; the Clear Memory item reuses the same method.
      clear();

      MenuBar menuBar = new MenuBar();
      setMenuBar(menuBar);

      //Type menu
      Menu typeMenu = new Menu("Type");
      // These items get no ActionListener, so action() handles them by matching their label.
      typeMenu.add(new MenuItem("View memory in HEX"));
      typeMenu.add(new MenuItem("View memory in BINARY"));

      //Edit menu
      editMemoryMenuItem = new MenuItem("Edit Memory");
      editMemoryMenuItem.addActionListener(this);
      fillMemoryMenuItem = new MenuItem("Fill Memory");
      fillMemoryMenuItem.addActionListener(this);
      clearMemoryMenuItem = new MenuItem("Clear Memory");
      clearMemoryMenuItem.addActionListener(this);

      editMenu = new Menu("Edit");
      editMenu.add(editMemoryMenuItem);
      editMenu.add(fillMemoryMenuItem);
      editMenu.add(clearMemoryMenuItem);

      Menu viewMenu=new Menu("View");
      viewMenu.add(new MenuItem("Address 0000h - 07FFh (0 - 2047)"));
      viewMenu.add(new MenuItem("Address 0800h - 0FFFh (2048 - 4095)"));
      viewMenu.add(new MenuItem("Address 1000h - 17FFh (4096 - 6143)"));
      viewMenu.add(new MenuItem("Address 1800h - 1FFFh (6144 - 8191)"));
      viewMenu.add(new MenuItem("Address 2000h - 27FFh (8192 - 10239)"));
      viewMenu.add(new MenuItem("Address 2800h - 2FFFh (10240 - 12287)"));
      viewMenu.add(new MenuItem("Address 3000h - 37FFh (12288 - 14335)"));
      viewMenu.add(new MenuItem("Address 3800h - 3FFFh (14336 - 16383)"));
      viewMenu.add(new MenuItem("Address 4000h - 47FFh (16384 - 18431)"));
      viewMenu.add(new MenuItem("Address 4800h - 4FFFh (18432 - 20479)"));
      viewMenu.add(new MenuItem("Address 5000h - 57FFh (20480 - 22527)"));
      viewMenu.add(new MenuItem("Address 5800h - 5FFFh (22528 - 24575)"));
      viewMenu.add(new MenuItem("Address 6000h - 67FFh (24576 - 26623)"));
      viewMenu.add(new MenuItem("Address 6800h - 6FFFh (26624 - 28671)"));
      viewMenu.add(new MenuItem("Address 7000h - 77FFh (28672 - 30719)"));
      viewMenu.add(new MenuItem("Address 7800h - 7FFFh (30720 - 32767)"));
      viewMenu.add(new MenuItem("Address 8000h - 87FFh (32768 - 34815)"));
      viewMenu.add(new MenuItem("Address 8800h - 8FFFh (34816 - 36863)"));
      viewMenu.add(new MenuItem("Address 9000h - 97FFh (36864 - 38911)"));
      viewMenu.add(new MenuItem("Address 9800h - 9FFFh (38912 - 40959)"));
      viewMenu.add(new MenuItem("Address A000h - A7FFh (40960 - 43007)"));
      viewMenu.add(new MenuItem("Address A800h - AFFFh (43008 - 45055)"));
      viewMenu.add(new MenuItem("Address B000h - B7FFh (45056 - 47103)"));
      viewMenu.add(new MenuItem("Address B800h - BFFFh (47104 - 49151)"));
      viewMenu.add(new MenuItem("Address C000h - C7FFh (49152 - 51199)"));
      viewMenu.add(new MenuItem("Address C800h - CFFFh (51200 - 53247)"));
      viewMenu.add(new MenuItem("Address D000h - D7FFh (53248 - 55295)"));
      viewMenu.add(new MenuItem("Address D800h - DFFFh (55296 - 57343)"));
      viewMenu.add(new MenuItem("Address E000h - E7FFh (57344 - 59391)"));
      viewMenu.add(new MenuItem("Address E800h - EFFFh (59392 - 61439)"));
      viewMenu.add(new MenuItem("Address F000h - F7FFh (61440 - 63487)"));
      viewMenu.add(new MenuItem("Address F800h - FFFFh (63488 - 65535)"));
      viewMenu.addSeparator();
      viewMenu.add(new MenuItem("Close Window"));

      menuBar.add(viewMenu);
      menuBar.add(editMenu);
      menuBar.add(typeMenu);

      // Scrollbar range 0 to 669 with visible amount 0, scaled by 15 px in adjustmentValueChanged
      // to cover the 512 rows of 20 px in a 2048-address block.
      vert = new Scrollbar(Scrollbar.VERTICAL, 0, 0, 0, 669);

      add("East", vert);
      vert.addAdjustmentListener(this);
      
      // Starts on the first block, addresses 0 to 2047.
      top=0;
      bottom=2048;

      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            // Hides the window instead of disposing it, so the contents and the frame survive and
            // it can be shown again.
            setVisible(false);
         }
      });
      
      setSize(315,295);
   }

   public void adjustmentValueChanged(AdjustmentEvent event) {
      // scrollvalue is not reset when the View menu changes block, so the new block is drawn at
      // the same scroll position.
      scrollvalue = (15*(vert.getValue()));
      repaint();
   }

   /**
    * Old-style AWT handler keyed on the menu label; it returns false for anything unmatched so the
    * event is passed on, and true once handled. Each View branch sets a block of 2048 addresses
    * with bottom exclusive, for example 0800h gives top 2048 and bottom 4096.
    */
   public boolean action(Event e, Object target) {
      if(target.equals("Address 0000h - 07FFh (0 - 2047)")) {
         top=0;
         bottom=2048;
         repaint();
      }
      else if(target.equals("Address 0800h - 0FFFh (2048 - 4095)")) {
         top=2048;
         bottom=4096;
         repaint();
      }
      else if(target.equals("Address 1000h - 17FFh (4096 - 6143)")) {
         top=4096;
         bottom=6144;
         repaint();
      }
      else if(target.equals("Address 1800h - 1FFFh (6144 - 8191)")) {
         top=6144;
         bottom=8192;
         repaint();
      }
      else if(target.equals("Address 2000h - 27FFh (8192 - 10239)")) {
         top=8192;
         bottom=10240;
         repaint();
      }
      else if(target.equals("Address 2800h - 2FFFh (10240 - 12287)")) {
         top=10240;
         bottom=12288;
         repaint();
      }
      else if(target.equals("Address 3000h - 37FFh (12288 - 14335)")) {
         top=12288;
         bottom=14336;
         repaint();
      }
      else if(target.equals("Address 3800h - 3FFFh (14336 - 16383)")) {
         top=14336;
         bottom=16384;
         repaint();
      }
      else if(target.equals("Address 4000h - 47FFh (16384 - 18431)")) {
         top=16384;
         bottom=18432;
         repaint();
      }
      else if(target.equals("Address 4800h - 4FFFh (18432 - 20479)")) {
         top=18432;
         bottom=20480;
         repaint();
      }
      else if(target.equals("Address 5000h - 57FFh (20480 - 22527)")) {
         top=20480;
         bottom=22528;
         repaint();
      }
      else if(target.equals("Address 5800h - 5FFFh (22528 - 24575)")) {
         top=22528;
         bottom=24576;
         repaint();
      }
      else if(target.equals("Address 6000h - 67FFh (24576 - 26623)")) {
         top=24576;
         bottom=26624;
         repaint();
      }
      else if(target.equals("Address 6800h - 6FFFh (26624 - 28671)")) {
         top=26624;
         bottom=28672;
         repaint();
      }
      else if(target.equals("Address 7000h - 77FFh (28672 - 30719)")) {
         top=28672;
         bottom=30720;
         repaint();
      }
      else if(target.equals("Address 7800h - 7FFFh (30720 - 32767)")) {
         top=30720;
         bottom=32768;
         repaint();
      }
      else if(target.equals("Address 8000h - 87FFh (32768 - 34815)")) {
         top=32768;
         bottom=34816;
         repaint();
      }
      else if(target.equals("Address 8800h - 8FFFh (34816 - 36863)")) {
         top=34816;
         bottom=36864;
         repaint();
      }
      else if(target.equals("Address 9000h - 97FFh (36864 - 38911)")) {
         top=36864;
         bottom=38912;
         repaint();
      }
      else if(target.equals("Address 9800h - 9FFFh (38912 - 40959)")) {
         top=38912;
         bottom=40960;
         repaint();
      }
      else if(target.equals("Address A000h - A7FFh (40960 - 43007)")) {
         top=40960;
         bottom=43008;
         repaint();
      }
      else if(target.equals("Address A800h - AFFFh (43008 - 45055)")) {
         top=43008;
         bottom=45056;
         repaint();
      }
      else if(target.equals("Address B000h - B7FFh (45056 - 47103)")) {
         top=45056;
         bottom=47104;
         repaint();
      }
      else if(target.equals("Address B800h - BFFFh (47104 - 49151)")) {
         top=47104;
         bottom=49152;
         repaint();
      }
      else if(target.equals("Address C000h - C7FFh (49152 - 51199)")) {
         top=49152;
         bottom=51200;
         repaint();
      }
      else if(target.equals("Address C800h - CFFFh (51200 - 53247)")) {
         top=51200;
         bottom=53248;
         repaint();
      }
      else if(target.equals("Address D000h - D7FFh (53248 - 55295)")) {
         top=53248;
         bottom=55296;
         repaint();
      }
      else if(target.equals("Address D800h - DFFFh (55296 - 57343)")) {
         top=55296;
         bottom=57344;
         repaint();
      }
      else if(target.equals("Address E000h - E7FFh (57344 - 59391)")) {
         top=57344;
         bottom=59392;
         repaint();
      }
      else if(target.equals("Address E800h - EFFFh (59392 - 61439)")) {
         top=59392;
         bottom=61440;
         repaint();
      }
      else if(target.equals("Address F000h - F7FFh (61440 - 63487)")) {
         top=61440;
         bottom=63488;
         repaint();
      }
      else if(target.equals("Address F800h - FFFFh (63488 - 65535)")) {
         top=63488;
         bottom=65536;
         repaint();
      }

      else if(target.equals("Close Window")) {
         setVisible(false);
      }
      else if(target.equals("View memory in HEX")) {
         // showType 1 means hex and 0 means binary.
         showType = 1;
         repaint();
      }
      else if(target.equals("View memory in BINARY")) {
         showType = 0;
         repaint();
      }

      else {
         return false;
      }
      return true;

   }
   
   /**
    * Keeps references to the dialogs it opens so dispose() and disableComponents() can close them;
    * each dialog is centered from its packed size before being shown.
    */
   public void actionPerformed(ActionEvent e) {
     Object target = e.getSource();

     if(target == editMemoryMenuItem) {
        editMemory = new EditMemoryDialog(this, "Edit Memory", true);
        Dimension screenSize, dialogSize;
   	  screenSize = Toolkit.getDefaultToolkit().getScreenSize();
   	  dialogSize = editMemory.getSize();
   	  Point mylocation = new Point(( (screenSize.width - dialogSize.width) / 2), ((screenSize.height - dialogSize.height) / 2 ));
   	  editMemory.setLocation(mylocation);
   	  editMemory.setVisible(true);
     }
     else if(target == fillMemoryMenuItem) {
        fillMemory = new FillMemoryDialog(this, "Fill Memory", true);
        Dimension screenSize, dialogSize;
   	  screenSize = Toolkit.getDefaultToolkit().getScreenSize();
   	  dialogSize = fillMemory.getSize();
   	  Point mylocation = new Point(( (screenSize.width - dialogSize.width) / 2), ((screenSize.height - dialogSize.height) / 2 ));
   	  fillMemory.setLocation(mylocation);
   	  fillMemory.setVisible(true);
     }
     else if(target == clearMemoryMenuItem) {
        // Repaint is needed because clear() only changes the array.
        clear();
        repaint();
     }
   }

   /**
    * Row y is 5 * (address - top) + 65 - scrollvalue, so rows are 20 px apart; for example top
    * 2048, address 2056 and no scroll give y = 105.
    */
   public void paint(Graphics g) {
      int counter;

      Font boldFont = new Font("SansSerif", Font.BOLD, 11);
      Font plainFont = new Font("SansSerif", Font.PLAIN, 11);

      for (int counter1=top; counter1<bottom; counter1+=4) {

         int y1=((5*counter1)-scrollvalue+65-(5*top));

         // Binary prints each nybble as 4 digits and hex as 1 digit, so a byte of 165 shows as
         // "1010  0101" or "A  5".
         int base=2, digits=4;

         if(showType==1) {
            base=16;
            digits=1;
         }

         g.setFont(boldFont);
         // The row label is the decimal address of the first of its four cells.
         g.drawString(counter1+":", 5, y1);

         for (counter=0; counter<4; counter++) {

            // Mask 240 with a shift of 4 takes the high nybble and mask 15 the low one; the index
            // stays below 65536 because bottom is a multiple of 4 and at most 65536.
            long toPrint1=(contents[counter1+counter] & 240) >> 4, toPrint2=contents[counter1+counter] & 15;

            if(counter1+counter==CPUBox.simulationStartNumber)
               g.setFont(boldFont);
            else
               g.setFont(plainFont);

            // Columns are 62 px apart, starting at x = 47.
            g.drawString(
									AssemblyInstruction.toNumberString(toPrint1, base, digits).toUpperCase()+"  "+
									AssemblyInstruction.toNumberString(toPrint2, base, digits).toUpperCase(),
									47+counter*62, y1);

         }
      }
   }

   public void clear() {
      for(int i=0; i<MEMORY_SIZE; i++)
         contents[i] = 0;
   }
   
   /**
    * Closes any child dialog this window opened before disposing the frame itself.
    */
   public void dispose() {
      if(editMemory!=null)
         editMemory.dispose();
      if(fillMemory!=null)
         fillMemory.dispose();
      super.dispose();
   }
   
   /**
    * Returns -1 for an address outside 0 to 65535, so callers can tell a failed read from a stored
    * byte, which is always 0 to 255.
    */
   public short read(int address) {
      if(!(address<0 || address>65535))
         return contents[address];
      return -1;
   }
   
   /**
    * Rejects a bad address or a value outside 0 to 255, returning false and leaving memory
    * unchanged.
    */
   public boolean write(int address, short value) {
      if(address<0 || address>65535 || value<0 || value>255)
         return false;
      contents[address] = value;
      return true;
   }
   
   public String[] readBinaryNybbleStringArray(int address) {
      // A bad address reads as -1, which toBinaryNybbleStringArray turns into null.
      return toBinaryNybbleStringArray(read(address));
   }
   
   public boolean writeBinaryNybbleStringArray(int address, String[] binaryNybbleStringArray) {
      // Unparsable strings become -1, which write rejects, so the result is false.
      return write(address, fromBinaryNybbleStringArray(binaryNybbleStringArray));
   }
   
   /**
    * Returns -1 unless the array holds exactly two base-2 strings; for example {"1010","0101"}
    * gives 10*16 + 5 = 165, while {"10000","0"} gives 256, which write then refuses.
    */
   public static short fromBinaryNybbleStringArray(String[] arrayString) {
      if(arrayString==null || arrayString.length!=2)
         return -1;
      String string1 = arrayString[0], string2 = arrayString[1];
      try {
         return (short)((Integer.valueOf(string1, 2).intValue()*16) + (Integer.valueOf(string2, 2).intValue()));
      }
      catch(NumberFormatException e) { }
      return -1;
   }
   
   /**
    * Returns null outside 0 to 255; for example 165 splits into 165/16 = 10 giving "1010" and
    * 165%16 = 5 giving "0101".
    */
   public static String[] toBinaryNybbleStringArray(short fromNumber) {
      if(fromNumber<0 || fromNumber>255) return null;
      String string1, string2;
      string1 = AssemblyInstruction.toNumberString(fromNumber/16, 2, 4);
      string2 = AssemblyInstruction.toNumberString(fromNumber%16, 2, 4);
      String[] arrayString = { string1 , string2 };
      return arrayString;
   }
   
   /**
    * Closes any open edit or fill dialog and greys out the Edit menu, so memory cannot be changed
    * from this window until enableComponents runs.
    */
   public void disableComponents() {
      if(editMemory!=null)
         editMemory.dispose();
      if(fillMemory!=null)
         fillMemory.dispose();
      editMenu.setEnabled(false);
      editMemoryMenuItem.setEnabled(false);
      fillMemoryMenuItem.setEnabled(false);
      clearMemoryMenuItem.setEnabled(false);
   }
   
   /**
    * Only re-enables the menu; dialogs closed by disableComponents are not reopened.
    */
   public void enableComponents() {
      editMenu.setEnabled(true);
      editMemoryMenuItem.setEnabled(true);
      fillMemoryMenuItem.setEnabled(true);
      clearMemoryMenuItem.setEnabled(true);
   }
}
