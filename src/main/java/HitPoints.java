public class HitPoints extends MenuScene {
    public int hitPoints;
    
    public HitPoints(int hp) {
        hitPoints = hp;
    }
    
    public void enterChildren() {
        super.enterChildren();
        state.register();
    }

    public final void onNotify(int time, int damage) {
        super.onNotify(time, damage);
        if (damage > 200) {
            damage = 200;
        }

        hitPoints -= damage;
        if (hitPoints <= 0) {
            state.unregister();
            hitPoints = 0;
            checkInput(-106);
        }
    }
}
