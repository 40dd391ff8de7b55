public final class IntTriple {
    public static int[] makeTriple(int first, int second, int third) {
        int[] intValueRed = new int[3];

        intValueRed[0] = first;
        intValueRed[1] = second;
        intValueRed[2] = third;

        return intValueRed;
    }

    public static int first(int[] intValue) {
        return intValue[0];
    }

    public static int second(int[] intValue) {
        return intValue[1];
    }

    private static int third(int[] intValue) {
        return intValue[2];
    }

    /**
     * Returns a new array of the first three elements; shorter input throws.
     */
    public static int[] copyTriple(int[] intValue) {
        int[] result = new int[3];

        result[0] = first(intValue);
        result[1] = second(intValue);
        result[2] = third(intValue);

        return result;
    }
}
