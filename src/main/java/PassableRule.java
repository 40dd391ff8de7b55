public final class PassableRule extends Monster {
    /**
     * Reports every rectangle as outside the view, so the camera always follows.
     */
    public final boolean isOutsideView(int left, int top, int right, int bottom) {
        return true;
    }
}
