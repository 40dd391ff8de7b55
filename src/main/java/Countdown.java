public final class Countdown extends TimedAction {
    public byte kindCode = 14;
    public int health;
    public int period = -1;

    public static int getWidth() {
        return 52;
    }

    public static int getHeight() {
        return 52;
    }

    public final void createView() {
        view = new MapScene(period);
    }

    public final void onNotify(int time, int elapsed) {
        health -= elapsed;
        if (health <= 0) {
            health = 0;
            die();
        }
    }

    private void die() {
        enterActive(false);
        owner.onEvent(kindCode);
    }

    public Countdown(GameScreen2 scene, byte type) {
        super(scene);
        kindCode = 5;

        switch(type) {
            case 0:
                health = 2000;
                period = 2;
                break;
            default:
                break;
        }

    }
}
