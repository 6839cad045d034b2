/*
 * Exercises a simulated CPU window and its memory window without showing them, by typing into
 * dialog text fields and sending button and menu events straight from the test thread. Each test
 * builds a fresh CPU and takes its memory window from cpu.memory, and both windows are disposed
 * afterwards. Program tests write bytes from address 0, reset PC and state, then call step() once
 * per state for a counted number of states, and check registers, memory and the state name. The
 * other tests cover number parsing, memory bounds, view menu labels and control signals.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Menu;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The CPU window, its Memory window and their dialogs, driven without showing them: a modal dialog
 * would block the test. Needs a display (xvfb-run -a on a machine without one).
 */
public class CPUTest {
   private CPU cpu;
   private Memory memory;

   @Before
   public void setUp() {
      // CPU.bin is static, so it is set before each CPU is built rather than left as an earlier
      // test made it.
      CPU.bin = true;
      cpu = new CPU();
      memory = cpu.memory;
   }

   @After
   public void tearDown() {
      memory.dispose();
      cpu.dispose();
   }

   /**
    * Searches depth first in component order, and a container that matches is added before its
    * children, so ok() can pair values with fields in layout order and take the first Button as
    * OK.
    */
   private static <T> List<T> find(Container container, Class<T> type) {
      List<T> found = new ArrayList<>();
      for (Component component : container.getComponents()) {
         if (type.isInstance(component))
            found.add(type.cast(component));
         if (component instanceof Container)
            found.addAll(find((Container) component, type));
      }
      return found;
   }

   /** Types the values into the dialog's text fields, in order, and presses OK. */
   private static void ok(Dialog dialog, String... values) {
      List<TextField> fields = find(dialog, TextField.class);
      // More values than fields makes get(i) throw, which fails the test.
      for (int i = 0; i < values.length; i++)
         fields.get(i).setText(values[i]);
      Button okButton = find(dialog, Button.class).get(0);
      // Component.dispatchEvent delivers the event on the calling thread, so the dialog's listener
      // has finished before ok() returns and the caller can assert at once.
      okButton.dispatchEvent(new ActionEvent(okButton, ActionEvent.ACTION_PERFORMED, "OK"));
   }

   private void select(String menuItem) {
      // A menu choice is simulated by passing the item's label as the action command.
      cpu.actionPerformed(new ActionEvent(cpu, ActionEvent.ACTION_PERFORMED, menuItem));
   }

   /** Puts the bytes into memory from address 0 on; the next clock fetches from PC = 0. */
   private void load(int... bytes) {
      for (int i = 0; i < bytes.length; i++)
         memory.write(i, (short) bytes[i]);
      cpu.PCint = 0;
      // Resetting the state as well as PC lets load() be called again mid-test, as
      // conditionalJumps does, whatever state the last run stopped in.
      cpu.state = "FETCH1";
   }

   private void steps(int count) {
      for (int i = 0; i < count; i++)
         cpu.step();
   }

   @Test
   public void editMemoryOkWritesTheByte() {
      EditMemoryDialog dialog = new EditMemoryDialog(memory, "Edit Memory", true);
      // "0800h" is hex 2048 and "10101011b" is binary 171; a dialog that takes its values is
      // disposed, so it stops being displayable.
      ok(dialog, "0800h", "10101011b");
      assertEquals(171, memory.read(2048));
      assertFalse(dialog.isDisplayable());
   }

   @Test
   public void fillMemoryOkWritesTheRange() {
      ok(new FillMemoryDialog(memory, "Fill Memory", true), "16", "18", "7");
      // Addresses 15 and 19 staying 0 show both ends of the 16 to 18 range are inclusive.
      assertEquals(0, memory.read(15));
      assertEquals(7, memory.read(16));
      assertEquals(7, memory.read(18));
      assertEquals(0, memory.read(19));
   }

   @Test
   public void editRegisterOkSetsTheRegister() {
      ok(new EditRegisterDialog(cpu, "Edit AC", true, EditRegisterDialog.REG_AC), "0FFh");
      assertEquals(255, cpu.ACint);
      assertEquals("11111111", cpu.AC);
   }

   @Test
   public void hexViewShowsRegistersInHex() {
      select("View registers in HEX");
      assertEquals("0800", CPU.cv("0000100000000000"));
      assertEquals("AB", CPU.cv("10101011"));
      // Eight bits give two hex digits, sixteen give four, and a single bit stays a single digit.
      assertEquals("1", CPU.cv("1"));
      select("View registers in BINARY");
      assertEquals("10101011", CPU.cv("10101011"));
   }

   @Test
   public void refusedDialogValuesWriteNothing() {
      EditMemoryDialog edit = new EditMemoryDialog(memory, "Edit Memory", true);
      // 256 does not fit a byte and 65536 is past the last address, so both are refused and the
      // dialog stays open.
      ok(edit, "1", "256");
      ok(edit, "65536", "1");
      assertEquals(0, memory.read(1));
      assertTrue(edit.isDisplayable());
      FillMemoryDialog fill = new FillMemoryDialog(memory, "Fill Memory", true);
      // A start address above the end address is refused too.
      ok(fill, "20", "10", "1");
      assertEquals(0, memory.read(10));
      assertTrue(fill.isDisplayable());
   }

   @Test
   public void numberFormats() {
      assertEquals(2048, AssemblyInstruction.toWordInteger("2048"));
      assertEquals(2048, AssemblyInstruction.toWordInteger("0800h"));
      assertEquals(171, AssemblyInstruction.toWordInteger("10101011b"));
      assertEquals(65535, AssemblyInstruction.toWordInteger("FFFFh"));
      // -1 is the error result for out of range, negative, bad digits, a digit the suffix does not
      // allow and empty input.
      assertEquals(-1, AssemblyInstruction.toWordInteger("65536"));
      assertEquals(-1, AssemblyInstruction.toWordInteger("-1"));
      assertEquals(-1, AssemblyInstruction.toWordInteger("12x"));
      assertEquals(-1, AssemblyInstruction.toWordInteger("102b"));
      assertEquals(-1, AssemblyInstruction.toWordInteger(""));
      assertEquals(255, AssemblyInstruction.toByteShort("0FFh"));
      assertEquals(-1, AssemblyInstruction.toByteShort("256"));
      // 5 written in base 2 and padded to 4 digits gives "0101".
      assertEquals("0101", AssemblyInstruction.toNumberString(5, 2, 4));
   }

   @Test
   public void memoryBoundsAndNybbles() {
      assertEquals(-1, memory.read(-1));
      assertEquals(-1, memory.read(65536));
      assertFalse(memory.write(65536, (short) 1));
      assertFalse(memory.write(0, (short) 256));
      assertEquals(0, memory.read(0));
      // 163 is 0xA3, so it splits into the nybbles 1010 and 0011.
      assertArrayEquals(new String[] { "1010", "0011" }, Memory.toBinaryNybbleStringArray((short) 163));
      assertNull(Memory.toBinaryNybbleStringArray((short) -1));
      assertTrue(memory.writeBinaryNybbleStringArray(65535, new String[] { "1010", "0011" }));
      assertEquals(163, memory.read(65535));
      assertEquals(-1, Memory.fromBinaryNybbleStringArray(new String[] { "1010" }));
      assertEquals(-1, Memory.fromBinaryNybbleStringArray(new String[] { "12", "0" }));
   }

   /**
    * The suppression covers calling the old AWT action(Event, Object) handler on the memory
    * window.
    */
   @SuppressWarnings("deprecation")
   @Test
   public void everyViewItemIsMatched() {
      Menu viewMenu = memory.getMenuBar().getMenu(0);
      for (int i = 0; i < viewMenu.getItemCount(); i++) {
         String label = viewMenu.getItem(i).getLabel();
         // For a label with "0100" at index 8 and "(256 - ", both parts parse to 256, so each page
         // label's hex and decimal start must agree.
         if (label.startsWith("Address")) // the page's first address, in hex and in decimal
            assertEquals(label, Integer.parseInt(label.substring(8, 12), 16),
                  Integer.parseInt(label.substring(label.indexOf('(') + 1, label.lastIndexOf(" - "))));
         // "-" is a separator; every other item must be handled, which action shows by returning
         // true.
         if (!label.equals("-"))
            assertTrue(label, memory.action(null, label));
      }
   }

   @Test
   public void runsAnAddingProgram() {
      // LDAC 20h, MVAC, LDAC 21h, ADD, STAC 22h, JUMP 0
      load(1, 0x20, 0, 3, 1, 0x21, 0, 8, 2, 0x22, 0, 5, 0, 0);
      // Two-byte addresses are stored low byte first, so 0x20, 0 means 0020h, and 2 + 3 should
      // land as 5 at 0022h.
      memory.write(0x20, (short) 2);
      memory.write(0x21, (short) 3);
      // 38 states carry the six instructions exactly through the closing JUMP, leaving PC at 0 and
      // the next state FETCH1.
      steps(38);
      assertEquals(5, memory.read(0x22));
      assertEquals(0, cpu.PCint);
      assertEquals("FETCH1", cpu.state);
   }

   @Test
   public void conditionalJumps() {
      // { opcode, Z, PC after }: taken goes to 1234h in 6 states, not taken to 3 in 5.
      int[][] cases = { { 6, 1, 0x1234 }, { 6, 0, 3 }, { 7, 0, 0x1234 }, { 7, 1, 3 } };
      for (int[] jump : cases) {
         load(jump[0], 0x34, 0x12);
         cpu.Zint = jump[1];
         steps(jump[2] == 3 ? 5 : 6);
         assertEquals(jump[2], cpu.PCint);
         assertEquals("FETCH1", cpu.state);
      }
   }

   /** Carries out the one-byte instruction at address 0 and checks AC and Z. */
   private void alu(int opcode, int ac, int r, int newAC, int newZ) {
      load(opcode);
      cpu.ACint = ac;
      cpu.Rint = r;
      // Z starts opposite to the expected value, so the check proves the instruction wrote Z.
      cpu.Zint = 1 - newZ;
      steps(4);
      assertEquals(newAC, cpu.ACint);
      assertEquals(newZ, cpu.Zint);
   }

   @Test
   public void aluWrapsAndSetsZ() {
      alu(9, 5, 5, 0, 1); // SUB to 0
      alu(11, 7, 0, 0, 1); // CLAC
      // 200 + 100 = 300 wraps in 8 bits to 44, which is not zero, so Z is 0; likewise 255 + 1
      // wraps to 0 and sets Z.
      alu(8, 200, 100, 44, 0); // ADD
      alu(10, 255, 0, 0, 1); // INAC
      alu(15, 0x0F, 0, 0xF0, 0); // NOT
      assertEquals("11110000", cpu.AC);
   }

   @Test
   public void aStateLightsItsSignalsAlone() {
      cpu.step();
      assertEquals("FETCH1: AR <- PC", cpu.currentRTL);
      // 255 marks a lit signal and 0 a dark one.
      assertEquals(255, cpu.m15); // PCBUS
      assertEquals(255, cpu.m2); // ARLOAD
      assertEquals(255, cpu.m21); // CLK
      cpu.step();
      assertEquals(255, cpu.m14); // READ
      assertEquals(255, cpu.m24); // MEMBUS
      assertEquals(255, cpu.m6); // DRLOAD
      assertEquals(255, cpu.m5); // PCINC
      // The second step turns off the signals the first state lit.
      assertEquals(0, cpu.m2);
      assertEquals(0, cpu.m15);
   }

   @Test
   public void anOpcodeAbove15EndsTheRun() {
      load(0, 16);
      cpu.running = true;
      // Four states finish opcode 0 at address 0 and the run goes on; three more fetch 16 from
      // address 1 and end it.
      steps(4);
      assertTrue(cpu.isRunning());
      steps(3);
      assertFalse(cpu.isRunning());
      assertEquals("Opcode 16 at address 1 is no instruction.", cpu.error);
   }

   @Test
   public void stopEndsTheRun() {
      memory.disableComponents();
      cpu.running = true;
      cpu.step();
      select("Stop");
      // run() is called on the test thread, so the work it does when the run ends is finished
      // before the checks that signals are dark and the memory window's second menu is enabled
      // again.
      cpu.run();
      assertFalse(cpu.isRunning());
      assertEquals(0, cpu.m2);
      assertEquals(0, cpu.m21);
      assertTrue(memory.getMenuBar().getMenu(1).isEnabled());
   }
}
