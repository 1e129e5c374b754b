/*
 * Static integer helpers that keep no state. Results follow plain int arithmetic, so large inputs
 * can wrap.
 */
package unnamed;

public final class MathUtil {
   public static final int abs(int value) {
      // Negating Integer.MIN_VALUE overflows, so that one input comes back unchanged and still
      // negative.
      return value < 0 ? -value : value;
   }

   public static final int mod(int value, int divisor) {
      int remainder;
      // For a positive divisor the result lies in 0..divisor-1; for example mod(-7, 3): -7 % 3 is
      // -1, and -1 + 3 gives 2.
      return (remainder = value % divisor) < 0 ? remainder + divisor : remainder;
   }

   public static final int clamp(int value, int min, int max) {
      // If min is greater than max, values below min return min and every other value returns max.
      return value >= min ? (value > max ? max : value) : min;
   }

   // Integer square root by Newton's method; switches to long arithmetic where the square could overflow.
   public static int sqrt(int value) {
      if (value > 0) {
         int result;
         // The first guess is half of value+1, rounded down, so sqrt(1) starts at guess 1 and
         // returns 1.
         int guess = result = value + 1 >> 1;
         int previous;
         if (value < 92679) {
            do {
               previous = guess;
               int next = (guess * guess + value) / (guess << 1);
               if (next == guess) {
                  break;
               }

               guess = next;
            } while(previous + 1 != guess);

            // Trace for sqrt(10): the guess goes 5, then (25+10)/10 = 3, then (9+10)/6 = 3 equals
            // the guess, so the loop stops and 3 is returned.
            result = previous;
         } else {
            do {
               previous = guess;
               int next = (int)(((long)guess * (long)guess + (long)value) / (long)(guess << 1));
               if (next == guess) {
                  break;
               }

               guess = next;
            } while(previous + 1 != guess);

            result = previous;
         }

         return result;
      } else {
         // Zero and negative inputs return 0.
         return 0;
      }
   }

   public static final int min(int first, int second) {
      return first >= second ? second : first;
   }

   public static final int max(int first, int second) {
      return first <= second ? second : first;
   }

   public static int lengthSquared(int x, int y) {
      return x * x + y * y;
   }

   static {
      int[] unused = new int[]{0, 1, 0, -1};
   }
}
