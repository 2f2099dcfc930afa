/*
 * Signed fixed-point arithmetic on int values with eight fraction bits, so 256 stands for 1.0. mul
 * and div handle the sign apart from the magnitudes. sqrt iterates with div, and sin converts its
 * angle with mul and div before evaluating a polynomial; cos delegates to sin.
 */
package unnamed;

public final class FixedMath {
    private static int SHIFT = 8;
    private static int ONE = 1 << SHIFT;
    private static int FRACTION_MASK = ONE - 1;
    private static int POLY_SHIFT = 16;

    static {
        int[] coefficients = new int[]{ONE, 45605201, 123967790, 336979391, 916004956};
    }

    // half turn (pi) in fixed point
    public static int circleUnit = 804;

    private FixedMath() {
    }

    public static int toInt(int value) {
        // The arithmetic shift rounds toward negative infinity, so -1 gives -1, not 0.
        return value >> SHIFT;
    }

    public static int toFixed(int value) {
        return value << SHIFT;
    }

    private static int max(int x, int y) {
        return x < y ? y : x;
    }

    /**
     * For 1.5 * 1.5 (384 * 384) the general path sums integerPart 256, cross1 192 and cross2 128
     * into 576, which is 2.25. If either operand is whole, one shift and multiply is returned
     * without the overflow check.
     */
    public static int mul(int left, int right) {
        int sign = 0;
        int shift = SHIFT;
        int mask = FRACTION_MASK;
        int leftFrac = left & mask;
        int rightFrac = right & mask;
        if (leftFrac == 0) {
            return (left >> shift) * right;
        } else if (rightFrac == 0) {
            return left * (right >> shift);
        }
        if ((left < 0 && right > 0) || (left > 0 && right < 0)) {
            sign = 1;
        }
        if (left < 0) {
            left = -left;
        }
        if (right < 0) {
            right = -right;
        }
        while (max(left, right) >= (1 << (63 - shift))) {
            left >>= 1;
            right >>= 1;
            mask >>= 1;
            shift--;
        }
        int integerPart = (left >> shift) * (right >> shift) << shift;
        int leftTrimmed = left & (~mask);
        int rightTrimmed = right & (~mask);
        int cross1 = ((left & mask) * (right & mask) >> shift) + ((leftTrimmed * (right & mask)) >> shift);
        int cross2 = ((left & mask) * rightTrimmed) >> shift;
        // Restores the fraction bits dropped in the loop. A negative sum means the product left
        // the int range.
        int result = (integerPart + cross1 + cross2) << (SHIFT - shift);
        if (result < 0) {
            throw new ArithmeticException("Overflow");
        }
        return sign != 0 ? -result : result;
    }

    /**
     * For 3.0 / 1.5 the result is (768 << 8) / 384 = 512, which is 2.0. A whole divisor, zero
     * included, uses plain integer division, which truncates toward zero and throws
     * ArithmeticException on zero.
     */
    public static int div(int left, int right) {
        int sign = 0;
        int shift = SHIFT;
        if (right == ONE) {
            return left;
        }
        if ((right & FRACTION_MASK) == 0) {
            return left / (right >> shift);
        }
        if ((left < 0 && right > 0) || (left > 0 && right < 0)) {
            sign = 1;
        }
        if (left < 0) {
            left = -left;
        }
        if (right < 0) {
            right = -right;
        }
        while (max(left, right) >= (1 << (63 - shift))) {
            left >>= 1;
            right >>= 1;
            shift--;
        }
        int quotient = (left << shift) / right << (SHIFT - shift);
        return sign != 0 ? -quotient : quotient;
    }

    public static int sqrt(int value) {
        int iterations = 24;
        int guess = value;
        if (guess < 0) {
            throw new ArithmeticException("Bad Input");
        }
        if (guess == 0) {
            return 0;
        }
        // Newton iteration
        int result = value + ONE;
        // Newton's method starts at (value + 1.0) / 2. For 4.0 (1024) that is 640, then the first
        // step gives (640 + 409) >> 1 = 524, closing on 512.
        result >>= 1;
        for (int j = 0; j < iterations; j++) {
            result = result + div(value, result);
            result >>= 1;
        }
        if (result < 0) {
            throw new ArithmeticException("Overflow");
        }
        return result;
    }

    public static int sin(int angle) {
        // angle converted to degrees in fixed point
        int radians = mul(angle, div(180 << SHIFT, circleUnit));
        int base = 360 << SHIFT;
        int h = radians % base;
        if (h < 0) {
            h += base;
        }
        int mirrored = h;
        // Folds the angle into [-90, 90) degrees while keeping the same sine: 120 becomes 60 and
        // 300 becomes -60.
        if (h >= (90 << SHIFT) && h < (270 << SHIFT)) {
            mirrored = (180 << SHIFT) - h;
        } else if (h >= (270 << SHIFT) && h < (360 << SHIFT)) {
            mirrored = -((360 << SHIFT) - h);
        }
        // fraction of a quarter turn, evaluated with an odd polynomial
        int q = mirrored / 90;
        int q2 = mul(q, q);
        int result = -73190 >> POLY_SHIFT;
        result = mul(result, q2) + (1333581 >> POLY_SHIFT);
        result = mul(result, q2) - (10836755 >> POLY_SHIFT);
        result = mul(result, q2) + (26353564 >> POLY_SHIFT);
        return mul(result, q);
    }

    public static int cos(int angle) {
        // Half of circleUnit is a quarter turn, so this computes sin(quarter turn - angle).
        return sin((circleUnit / 2) - angle);
    }
}
