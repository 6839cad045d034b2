/**
 * Number helpers for the dialogs and windows: numbers are typed and shown as the program shows
 * them, in decimal (2048), hex with a trailing h (0800h) or binary with a trailing b (10101011b).
 */
public class AssemblyInstruction {

   /**
    * The value in that base, zero-padded on the left to digits digits: (5, 2, 4) gives "0101".
    */
   public static String toNumberString(long value, int base, int digits) {
      String number = Long.toString(value, base);
      while(number.length() < digits)
         number = "0" + number;
      return number;
   }

   /**
    * The typed number, or -1 for text that is not a number or lies outside 0..65535.
    */
   public static int toWordInteger(String text) {
      String number = text.trim().toLowerCase();
      int base = 10;
      if(number.endsWith("h"))
         base = 16;
      else if(number.endsWith("b"))
         base = 2;
      if(base != 10)
         number = number.substring(0, number.length() - 1);
      try {
         long value = Long.parseLong(number, base);
         if(value >= 0 && value <= 65535)
            return (int)value;
      }
      catch(NumberFormatException e) { }
      return -1;
   }

   /**
    * The typed number, or -1 for text that is not a number or lies outside 0..255.
    */
   public static short toByteShort(String text) {
      int value = toWordInteger(text);
      return (short)(value > 255 ? -1 : value);
   }
}
