/**
 * Battle info panel: portrait, cost, up to three modifier slots, a text panel and a list of
 * choices.
 */
public final class BattleScene extends ComponentHolder {
    public AnimatedSprite2 attackButton;
    public TextBuffer[] slots;
    public WidgetGroup backButton;
    public int slotCount;
    public TextBuffer hitEffect;
    public TextBuffer moveEffect;
    public TextBuffer missEffect;
    public AutoMoveSprite turnSequencer;
    public WidgetGroup confirmButton;
    public ImageActor inputHandler;
    public WidgetGroup cancelButton;
    public AnimatedSprite2 statusLabel;
    public AnimatedSprite2 menuButton;
    public WidgetGroup[] slotButtons;
    public WidgetGroup endButton;
    public AnimatedSprite2[] unitButtons;
    public AnimatedSprite2[] targetButtons;
    public Layer unitSelector;
    public CountdownTask timeline;
    public short[] speedTable;
    public TextLayout[] cursorWidgets;
    public PaletteWidget cursorView;
    public ObjectReader stateSeed;
    public MenuList actionPanel;
    public Slot handle;

    public final int getSlotSize() {
        return this.actionPanel.selected;
    }

    public BattleScene() {
        super(22);
        this.slotButtons = new WidgetGroup[3];
        this.unitButtons = new AnimatedSprite2[3];
        this.targetButtons = new AnimatedSprite2[3];
        this.cursorWidgets = new TextLayout[5];
        this.unitSelector = new Layer(true, false);
        addChild(this.unitSelector);
        this.turnSequencer = new AutoMoveSprite();
    }

    public final Widget getFocusTarget() {
        if (this.actionPanel.getSize() > 0) {
            return this.actionPanel;
        }
        return this.backButton;
    }

    private void configureUnit(short type) {
        Owner owner = GameApp.getInstance().world.buildingTypes;
        if (owner.matchesKind(type, (byte) 1) && owner.isPenalized(type)) {
            setAttackFrame((byte) owner.getBonus(type));
        } else {
            showCost(owner.getBonus(type));
        }
        setPortrait(type);
        int filled = 0;
        // Nonzero modifiers fill slots in type order. At most three of the five may be nonzero,
        // since a fourth would index past the three slot buttons.
        for (int stat = 0; stat < 5; stat++) {
            int modifier = owner.getStat(type, (byte) stat);
            if (modifier != 0) {
                setSlot(filled++, (byte) stat, modifier);
            }
        }
        // hide the slots that were not filled
        while (filled < 3) {
            // Type 6 hides the slot.
            setSlot(filled, (byte) 6, 0);
            filled++;
        }
        this.turnSequencer.onRestart();
    }

    private void setTitle(TextBuffer textBuffer) {
        this.unitSelector.setText(textBuffer);
    }

    private void setPortrait(short type) {
        this.statusLabel.setFrames(Drawable.cast(this.stateSeed.getValue(type)));
        updateBar();
    }

    private void setTextPanel(TextBuffer textBuffer) {
        setMessage(textBuffer);
        this.inputHandler.setVisible(true);
    }

    private void showCount(int count) {
        this.cursorWidgets[0].setText(GameUtil.formatCount(count));
        this.cancelButton.setVisible(true);
    }

    private void hideCancelButton() {
        this.cancelButton.setVisible(false);
    }

    private void showSingleValue(int value) {
        TextLayout[] layouts = this.cursorWidgets;
        layouts[3].setText(new TextBuffer(value));
        layouts[3].setVisible(true);
        layouts[2].setVisible(false);
        layouts[4].setVisible(false);
        this.cursorView.setVisible(false);
    }

    private void showPair(int first, int second) {
        TextLayout[] layouts = this.cursorWidgets;
        TextLayout firstText = layouts[2];
        TextLayout singleText = layouts[3];
        TextLayout secondText = layouts[4];
        firstText.setText(new TextBuffer(first));
        GameUtil.centerScroll(firstText);
        secondText.setText(new TextBuffer(second));
        GameUtil.centerScroll(secondText);
        // fit the panel to the wider value while keeping its right edge in place
        short width = this.cursorView.width;
        short maxWidth = MathUtil.maxShort(firstText.width, secondText.width);
        // Example: width 40 and left 100 put the right edge at 140; if the wider text is 30, the
        // new left is 40 + 100 - 30 = 110.
        short left = (short) (width + this.cursorView.left - maxWidth);
        this.cursorView.setSize(maxWidth, this.cursorView.height);
        this.cursorView.setPosition(left, this.cursorView.top);
        // Centres each value in the panel, e.g. a 20-wide value in a 30-wide panel starts 5 in.
        firstText.setPosition((short) (left + ((maxWidth - firstText.width) / 2)), firstText.top);
        secondText.setPosition((short) (left + ((maxWidth - secondText.width) / 2)), secondText.top);
        singleText.setVisible(false);
        firstText.setVisible(true);
        secondText.setVisible(true);
        this.cursorView.setVisible(true);
    }

    private void showCost(int cost) {
        this.attackButton.setFrame(frameForValue(cost));
    }

    /**
     * Category 1 shows frame 0, categories 2 and 3 frame 1, and any other category frame -1.
     */
    private void setAttackFrame(byte category) {
        int frame = -1;
        switch (category) {
            case 1:
                frame = 0;
                break;
            case 2:
            case 3:
                frame = 1;
                break;
        }
        this.attackButton.setFrame(frame);
    }

    public final void updateChildren() {
        super.updateChildren();
        ObjectReader objectReader = this.data;
        // Widgets are read from fixed data indexes. This must run before any other method touches
        // them.
        this.backButton = WidgetGroup.asGroup(objectReader.getValue(0));
        this.actionPanel = MenuList.cast(objectReader.getValue(2));
        this.confirmButton = WidgetGroup.asGroup(objectReader.getValue(1));
        this.inputHandler = ImageActor.of(objectReader.getValue(4));
        this.statusLabel = AnimatedSprite2.cast(objectReader.getValue(6));
        this.cancelButton = WidgetGroup.asGroup(objectReader.getValue(7));
        this.cursorView = PaletteWidget.cast(objectReader.getValue(13));
        this.menuButton = AnimatedSprite2.cast(objectReader.getValue(24));
        for (int i = 0; i < 5; i++) {
            this.cursorWidgets[i] = TextLayout.asText(objectReader.getValue(8 + i));
        }
        this.attackButton = AnimatedSprite2.cast(objectReader.getValue(14));
        for (int i = 0; i < 3; i++) {
            this.slotButtons[i] = WidgetGroup.asGroup(objectReader.getValue(15 + i));
            this.unitButtons[i] = AnimatedSprite2.cast(objectReader.getValue(18 + i));
            this.targetButtons[i] = AnimatedSprite2.cast(objectReader.getValue(21 + i));
        }
        this.model = WidgetGroup.asGroup(objectReader.getValue(25));
        this.endButton = WidgetGroup.asGroup(objectReader.getValue(5));
        this.speedTable = CurveCodec.asShortArray(objectReader.getValue(27));
        this.missEffect = TextBuffer.asBuffer(objectReader.getValue(30));
        this.moveEffect = TextBuffer.asBuffer(objectReader.getValue(29));
        this.hitEffect = TextBuffer.asBuffer(objectReader.getValue(28));
        // Runs after backButton is read, so the selector gets the newly read instance.
        this.unitSelector.root = this.backButton;
    }

    /**
     * The index must be 0 to 2, the length of the three button arrays.
     */
    private void setSlot(int index, byte type, int value) {
        if (type != 6) {
            int frame = GameUtil.toInt(type);
            this.targetButtons[index].setFrame(frameForRating(value));
            this.unitButtons[index].setFrame(frame);
            this.slotButtons[index].setVisible(true);
            return;
        }
        this.slotButtons[index].setVisible(false);
    }

    private void setMessage(TextBuffer textBuffer) {
        TextLayout textLayout = this.cursorWidgets[1];
        textLayout.setText(textBuffer);
        GameUtil.centerScroll(textLayout);
        // Shrinks the layout to the measured text width once the text is centred.
        textLayout.setSize((short) textLayout.font.measureAll(textBuffer), textLayout.height);
        this.inputHandler.setVisible(false);
    }

    /**
     * Positions the bar under the portrait. This needs attachModel to have created timeline, or
     * the rewind below dereferences null.
     */
    private void updateBar() {
        AnimatedSprite2 animatedSprite2 = this.statusLabel;
        FrameSet frames = (FrameSet) animatedSprite2.frames;
        Widget widget = this.endButton;
        CountdownTask countdownTask = this.timeline;
        short[] speedTable = this.speedTable;
        short drawY = frames.getDrawY(animatedSprite2.index);
        short height = widget.height;
        // Overflow is how far the bar exceeds the 95-pixel area below the portrait's draw offset.
        int overflow = height - drawY - 95;
        short left = widget.left;
        short top = (short) (95 - height);
        countdownTask.rewind();
        if (overflow > 5) {
            // the bar does not fit: scroll it with a timed curve
            widget.setPosition(left, top);
            // Example: overflow 10 gives distance 12 and duration 3400. The curve holds at 0 until
            // 500, reaches 12 at 1700, holds until 2200 and returns to 0 at 3400. Durations are
            // cast to short, so distances above 158 wrap.
            int distance = overflow + 2;
            int duration = distance * 200 + 1000;
            int[] start = {0, 0};
            int[] peak = {0, distance};
            int[] end = {0, 0};
            CurveCodec.encodeSample(0, (short) 0, start, speedTable);
            CurveCodec.encodeSample(1, (short) 500, start, speedTable);
            CurveCodec.encodeSample(2, (short) (duration / 2), peak, speedTable);
            CurveCodec.encodeSample(3, (short) ((duration / 2) + 500), peak, speedTable);
            CurveCodec.encodeSample(4, (short) duration, end, speedTable);
            CurveCodec.setBias((short) duration, speedTable);
            countdownTask.play();
            return;
        }
        // A small or negative overflow is split evenly, which centres the bar with no animation.
        widget.setPosition(left, (short) ((overflow / 2) + top));
    }

    /**
     * 5 and up gives 7, 3–4 gives 6, 1–2 gives 5, -2..0 gives 2, -4..-3 gives 3, and lower values
     * give 4.
     */
    private static int frameForValue(int value) {
        if (value >= 5) {
            return 7;
        }
        if (value >= 3) {
            return 6;
        }
        if (value >= 1) {
            return 5;
        }
        if (value >= -2) {
            return 2;
        }
        return value >= -4 ? 3 : 4;
    }

    /**
     * Same frames on a wider scale: 15 and up gives 7, 6–14 gives 6, 1–5 gives 5, -5..0 gives 2,
     * -14..-6 gives 3, and lower values give 4.
     */
    private static int frameForRating(int value) {
        if (value >= 15) {
            return 7;
        }
        if (value >= 6) {
            return 6;
        }
        if (value >= 1) {
            return 5;
        }
        if (value >= -5) {
            return 2;
        }
        return value >= -14 ? 3 : 4;
    }

    /**
     * Also works on the first call, when slots is null and slotCount is 0.
     */
    private void clearSlots() {
        for (int i = 0; i < this.slotCount; i++) {
            this.slots[i] = null;
        }
        this.slots = null;
        this.slotCount = 0;
    }

    public final void dispose() {
        if (this.actionPanel != null) {
            // Returns a non-empty panel to item 0 before dropping the reference.
            if (this.actionPanel.getSize() > 0) {
                this.actionPanel.selectItem(0);
            }
            this.actionPanel = null;
        }
        this.turnSequencer.setLevel(null);
        this.turnSequencer = null;
        this.backButton = null;
        this.confirmButton = null;
        this.inputHandler = null;
        this.cancelButton = null;
        this.cursorView = null;
        this.attackButton = null;
        for (int i = 0; i < this.slotButtons.length; i++) {
            this.slotButtons[i] = null;
        }
        for (int i = 0; i < this.unitButtons.length; i++) {
            this.unitButtons[i] = null;
        }
        for (int i = 0; i < this.targetButtons.length; i++) {
            this.targetButtons[i] = null;
        }
        for (int i = 0; i < this.cursorWidgets.length; i++) {
            this.cursorWidgets[i] = null;
        }
        this.missEffect = null;
        this.moveEffect = null;
        this.hitEffect = null;
        if (this.timeline != null) {
            this.timeline.restart();
            this.timeline = null;
        }
        this.speedTable = null;
        this.endButton = null;
        if (this.statusLabel != null) {
            this.statusLabel.setFrames(null);
            this.statusLabel = null;
        }
        this.menuButton = null;
        // Releases the slot acquired in loadSlot; super.dispose runs last, after every field here
        // is cleared.
        GameApp.getInstance().assetLoader.release(this.handle);
        this.stateSeed = null;
        this.handle = null;
        super.dispose();
    }

    public final boolean isReady() {
        // Also waits for the slot loaded in loadSlot.
        if (this.stateSeed == null || !this.stateSeed.isDone() || !super.isReady()) {
            return false;
        }
        return true;
    }

    public final void attachModel(WidgetGroup widgetGroup) {
        super.attachModel(widgetGroup);
        this.timeline = new CountdownTask(Notifier.cast(this.data.getValue(26)));
        this.turnSequencer.setLevel(this.cursorWidgets[1].container);
        this.actionPanel.setVisible(false);
        this.unitSelector.bindListener(this.confirmButton);
        this.unitSelector.updateHeader();
        this.actionPanel.refreshLayout();
    }

    public final void loadSlot() {
        super.loadSlot();
        // Pairs with the release in dispose.
        this.handle = GameApp.getInstance().assetLoader.acquire(7);
        this.stateSeed = this.handle.data;
    }

    public final void onTurn(short type) {
        GameSession gameSession = GameApp.getInstance().world;
        PlayerStats playerStats = gameSession.stats;
        Owner owner = gameSession.buildingTypes;
        this.unitSelector.text = null;
        configureUnit(type);
        showCount(playerStats.city.zoneTotal());
        // A direction mismatch shows the move or hit text depending on availability, too little
        // money shows the miss text, and otherwise the unit description is shown.
        if (!playerStats.matchesDirection()) {
            if (owner.hasFlag(type)) {
                setTextPanel(new TextBuffer(this.moveEffect));
            } else {
                setTextPanel(new TextBuffer(this.hitEffect));
            }
        } else if (!playerStats.hasEnoughMoney()) {
            setTextPanel(new TextBuffer(this.missEffect));
        } else {
            setMessage(new TextBuffer(owner.getDescription(type)));
        }
        byte category = owner.getKind(type);
        showSingleValue(owner.getCost(type));
        // Categories 0, 1 and 2 map to menu frames 9, 12 and 11; other categories leave the frame
        // unchanged.
        switch (category) {
            case 0:
                this.menuButton.setFrame(9);
                return;
            case 1:
                this.menuButton.setFrame(12);
                return;
            case 2:
                this.menuButton.setFrame(11);
                return;
            default:
                return;
        }
    }

    public final void onAttackResult(StatusEffect statusEffect) {
        short type = statusEffect.index;
        Owner owner = GameApp.getInstance().world.buildingTypes;
        if (statusEffect.isPositive()) {
            this.menuButton.setFrame(11);
        } else if (statusEffect.isNegative()) {
            this.menuButton.setFrame(12);
        } else {
            this.menuButton.setFrame(9);
        }
        configureUnit(type);
        setTitle(new TextBuffer(owner.getTitle(type)));
        hideCancelButton();
        int count = statusEffect.duration;
        if (statusEffect.isNegative()) {
            // A negative effect must be a ChainedSprite, or the cast throws ClassCastException; it
            // shows savedCount instead of duration.
            count = ((ChainedSprite) statusEffect).savedCount;
        }
        showPair(count, statusEffect.getCapacity());
        setMessage(new TextBuffer(owner.getDescription(type)));
    }

    public final void showChoices(IntList types, int selected) {
        Owner owner = GameApp.getInstance().world.buildingTypes;
        boolean wasFocused = this.actionPanel.hasFocus();
        clearSlots();
        this.slotCount = types.size;
        int count = this.slotCount;
        this.slots = new TextBuffer[count];
        for (int i = 0; i < count; i++) {
            this.slots[i] = new TextBuffer(owner.getTitle(types.get(i)));
        }
        this.unitSelector.setItems(this.slots, count, this.actionPanel, 16);
        this.actionPanel.selectItem(selected);
        this.actionPanel.setVisible(true);
        // Focus is restored only if the panel had it before the rebuild.
        if (wasFocused) {
            this.actionPanel.registerFocus();
        }
    }
}
