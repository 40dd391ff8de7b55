/**
 * Builds and copies three-element int arrays held as plain int[]. copyTriple reads each element
 * through first, second and third into a new array, so the result does not share storage with the
 * input.
 */
public final class IntTriple {
    public static int[] makeTriple(int first, int second, int third) {
        int[] triple = new int[3];

        triple[0] = first;
        triple[1] = second;
        triple[2] = third;

        return triple;
    }

    public static int first(int[] triple) {
        return triple[0];
    }

    public static int second(int[] triple) {
        return triple[1];
    }

    private static int third(int[] triple) {
        return triple[2];
    }

    public static int[] copyTriple(int[] triple) {
        int[] result = new int[3];

        result[0] = first(triple);
        result[1] = second(triple);
        result[2] = third(triple);

        return result;
    }
}
