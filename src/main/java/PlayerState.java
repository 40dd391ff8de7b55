/**
 * The dialog GameScreen2 opens over the board. Kind 0 is the build catalog: it lists the building
 * types of selectedType's category and shows the one chosen, which is also the card selected for
 * placement. Kind 1 shows the building cell under the cursor. Its view is the BattleScene info
 * panel, which runs through TimedAction's phases in the owner's overlay queue, so it loads, shows
 * and takes keys like the other overlays. Opcode 16 confirms; key 6 goes back to the city menu.
 */
public final class PlayerState extends BaseScreen2 {
    public GameScreen2 owner;
    public byte kind;
    public short selectedType;
    public StatusEffect building;
    public IntList choices;
    public Panel panel;

    public PlayerState(GameScreen2 owner, byte kind, short selectedType, StatusEffect building) {
        this.owner = owner;
        this.kind = kind;
        this.selectedType = selectedType;
        this.building = building;
        this.panel = new Panel(owner);
        owner.overlays.add(this.panel);
    }

    /**
     * Kind 1 is modal: confirming it pays at once, so the soft key shows whether that is allowed.
     */
    public boolean isConfirmable() {
        return this.kind == 1;
    }

    /**
     * Only opcode 16 is taken, and it counts as taken even when a modal dialog refuses it because
     * the building is not affordable or not allowed. Event 8 places or starts placing the chosen
     * card and event 9 closes the dialog.
     */
    public boolean onCommand(int code) {
        if (code != 16) {
            return false;
        }
        if (!this.isConfirmable() || GameApp.getInstance().world.stats.tryConsume()) {
            this.owner.onEvent((byte) 8);
            this.owner.onEvent((byte) 9);
        }
        return true;
    }

    /**
     * Takes the view out of the owner's queue and disposes it.
     */
    public void release() {
        // Hiding a shown view gives the focus back, as the other overlays do before their reset.
        if (this.panel.isActive()) {
            this.panel.enterActive(false);
        }
        this.owner.overlays.remove(this.panel);
        this.panel.reset();
    }

    private BattleScene view() {
        return (BattleScene) this.panel.view;
    }

    /**
     * Runs once the view is attached. The catalog starts on selectedType within its category.
     */
    private void fill() {
        if (this.kind == 1) {
            this.view().showBuilding(this.building);
            return;
        }
        Owner types = GameApp.getInstance().world.buildingTypes;
        byte category = types.getCategory(this.selectedType);
        int index = 0;
        this.choices = new IntList();
        for (short type = 0; type < 15; type++) {
            if (types.getCategory(type) == category) {
                if (type == this.selectedType) {
                    index = this.choices.size;
                }
                this.choices.insert(type, this.choices.size);
            }
        }
        this.show(this.selectedType);
        this.view().showChoices(this.choices, index);
    }

    private void show(short type) {
        this.selectedType = type;
        CityManager.current().zones.select(type);
        this.view().showType(type);
    }

    /**
     * The view of the dialog. Its list reports a moved focus with -112, which shows the newly
     * focused type.
     */
    public final class Panel extends TimedAction {
        public Panel(GameScreen2 owner) {
            super(owner);
        }

        public final void createView() {
            this.view = new BattleScene();
        }

        public final void start() {
            super.start();
            PlayerState.this.fill();
        }

        /**
         * Every key is taken while the dialog is open. Key 6 returns to the city menu, except in
         * the modal building dialog.
         */
        public final boolean isReadyFor(int code) {
            if (this.isActive() && this.hasView() && PlayerState.this.kind != 1 && code == 6) {
                this.owner.onEvent((byte) 7);
            }
            return true;
        }

        public final boolean onEvent(Widget widget, int type, int value) {
            if (type == -112 && PlayerState.this.kind != 1 && this.hasView()) {
                PlayerState.this.show(PlayerState.this.choices.get(PlayerState.this.view().getSelectedIndex()));
            }
            return false;
        }
    }
}
