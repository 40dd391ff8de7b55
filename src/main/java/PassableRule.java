public final class PassableRule extends Monster {
    /**
     * Reports every rectangle as outside the view, so the camera always follows.
     */
    public final boolean isOutsideView(int posX, int posY, int vpW, int vpH) {
        return true;
    }
}
