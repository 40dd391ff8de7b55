public final class PassableRule extends Monster {
    /**
     * Reports every position and viewport as contained.
     */
    public final boolean contains(int posX, int posY, int vpW, int vpH) {
        return true;
    }
}
