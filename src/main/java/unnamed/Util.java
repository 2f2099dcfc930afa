/*
 * Static helpers shared across the program: degree-indexed sine and cosine tables in FixedMath
 * form, a random source, a millisecond clock started at class load, resource loading, and small
 * number and string parsers. intDigits returns one shared static buffer, so each call overwrites
 * the previous result.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;

public final class Util {

    public static final int[] sinTable = new int[360];
    public static final int[] cosTable = new int[360];

    private static Random random;
    private static long startTime;
    private static int[] digitBuffer;

    static {
        // One entry per whole degree: the angle becomes fixed point, is scaled by
        // FixedMath.circleUnit and divided by 180, and then feeds sin and cos.
        for (int angle = 0; angle < sinTable.length; angle++) {
            int radians = FixedMath.div(FixedMath.mul(FixedMath.toFixed(angle), FixedMath.circleUnit), FixedMath.toFixed(180));
            sinTable[angle] = FixedMath.sin(radians);
            cosTable[angle] = FixedMath.cos(radians);
        }
        new StringBuffer();
        random = new Random();
        startTime = System.currentTimeMillis();
        // Slot 0 holds the digit count, slot 1 the sign flag and slots 2 onward the digits, with
        // room for the 10 digits an int can have.
        digitBuffer = new int[13];
    }

    public static int nextRandom(int range) {
        // A range of 0 throws ArithmeticException from the remainder.
        int result = Math.abs(random.nextInt()) % range;
        return result;
    }

    public static int elapsedMillis() {
        // Counts from class load; the int cast wraps after about 24.8 days of running.
        int elapsed = (int) (System.currentTimeMillis() - startTime);
        return elapsed;
    }

    public static DataInputStream openStream(String path) {
        // The lookup goes through the String class, so a path without a leading '/' is resolved
        // relative to the java/lang package.
        DataInputStream input = new DataInputStream(path.getClass().getResourceAsStream(path));
        return input;
    }

    public static byte[] readBytes(String path) {
        try {
            DataInputStream input = openStream(path);
            // The buffer is sized from available(), so the read relies on the stream reporting its
            // full length up front.
            byte[] bytes = new byte[input.available()];
            input.readFully(bytes);
            input.close();
            return bytes;
        } catch (Exception e) {
            throw new SolverException(1, "Don't load " + path);
        }
    }

    public static boolean resourceExists(String path) {
        try {
            // A missing resource gives a null stream, close then throws, and the catch reports
            // false.
            DataInputStream input = openStream(path);
            input.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String stripExtension(String path) {
        int dotIndex;
        // Cuts at the first dot, so "a.b.png" becomes "a".
        if ((dotIndex = path.indexOf(".")) >= 0) {
            return path.substring(0, dotIndex);
        }

        return path;
    }

    public static int[] intDigits(int value) {
        // Slot 1 is 1 for zero or positive values and 0 for negative ones. Digits are written from
        // slot 12 downward, then copied to start at slot 2, most significant first: -407 gives
        // count 3, flag 0 and digits 4, 0, 7.
        digitBuffer[1] = value >= 0 ? 1 : 0;
        int absValue = Math.abs(value);

        int count = 0;
        int i = 12;
        // do-while, so 0 still yields one digit.
        do {
            int div = absValue / 10;
            digitBuffer[i - count] = absValue - div * 10;
            count++;
            absValue = div;
        } while (absValue != 0);

        int[] temp = digitBuffer;
        System.arraycopy(temp, i + 1 - count, temp, 2, count);
        digitBuffer[0] = count;
        return digitBuffer;
    }

    public static int parseIntRange(String input, int start, int end) {
        int multiplier = 1;
        // end is exclusive and digits are summed right to left with no check that they are digits:
        // "-42" over 0 to 3 gives -42.
        if (input.charAt(start) == '-') {
            multiplier = -1;
            start++;
        }

        int result = 0;
        int place = 1;
        for (int i = end - 1; i >= start; i--) {
            result += (input.charAt(i) - 48) * place;
            place *= 10;
        }

        return result * multiplier;
    }

    public static String[] split(String input, String delim) {
        ValueList tokens = new ValueList();
        int startIndex = 0;
        int endIndex = input.indexOf(delim);
        // Each piece before a delimiter is added, and the text after the last delimiter is always
        // added too. "a,,b" split on "," gives a, an empty string and b; "a," gives a and an empty
        // string.
        while (endIndex < input.length() && endIndex != -1) {
            tokens.add(input.substring(startIndex, endIndex));
            startIndex = endIndex + delim.length();
            endIndex = input.indexOf(delim, startIndex);
        }

        tokens.add(input.substring(startIndex));
        String[] result = new String[tokens.count];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) tokens.elements[i];
        }

        return result;
    }

    /**
     * Replaces every occurrence of target in text with replacement.
     */
    public static String replace(String text, String target, String replacement) {
        // Joins the split pieces with replacement between them, so matches at the ends survive as
        // empty pieces: replacing "x" with "y" in "xax" gives "yay".
        StringBuffer sb = new StringBuffer();
        String[] split = split(text, target);
        for (int i = 0; i < split.length; i++) {
            sb.append(split[i]);
            if (i != split.length - 1) {
                sb.append(replacement);
            }
        }

        return sb.toString();
    }
}
