/**
 * Building info panel: portrait, cost, up to three modifier slots, a text panel and a list of
 * choices.
 */
public final class BattleScene extends ComponentHolder {
    public AnimatedSprite2 moodIcon;
    /**
     * One title per choice, filled by showChoices; titleCount holds its length so clearTitles can
     * clear it.
     */
    public TextBuffer[] titles;
    public WidgetGroup header;
    public int titleCount;
    /**
     * This and the two texts below are read from the data in updateChildren and wrapped in a new
     * TextBuffer each time showType shows one.
     */
    public TextBuffer moraleTooHighText;
    public TextBuffer moraleTooLowText;
    public TextBuffer noMoneyText;
    /**
     * Attached in attachModel to the container of the message text and restarted each time
     * showTypeDetails fills the panel.
     */
    public AutoMoveSprite ticker;
    public WidgetGroup confirmButton;
    public ImageActor refusalIcon;
    public WidgetGroup upkeepBox;
    public AnimatedSprite2 portrait;
    public AnimatedSprite2 categoryIcon;
    /**
     * The three effect slots; effectKinds and effectRatings share its indexes, and setEffect
     * updates all three together.
     */
    public WidgetGroup[] effects;
    public WidgetGroup bar;
    public AnimatedSprite2[] effectKinds;
    public AnimatedSprite2[] effectRatings;
    /**
     * Created in the constructor; its root becomes the header in updateChildren, and it holds the
     * title and the choice items.
     */
    public Layer layer;
    /**
     * Created in attachModel from data value 26; updateBar rewinds it and plays it when the bar
     * must scroll.
     */
    public CountdownTask timeline;
    /**
     * Data value 27, read in updateChildren; updateBar writes five samples and a period into it.
     */
    public short[] curve;
    /**
     * Index 0 is the upkeep, 1 the message, 3 a single cost, and 2 and 4 the two values shown by
     * showPair.
     */
    public TextLayout[] texts;
    public PaletteWidget costBox;
    /**
     * Data of the asset slot acquired in loadSlot; setPortrait looks up a portrait's frames in it
     * by type, and isReady waits until it is done.
     */
    public ObjectReader portraits;
    public MenuList list;
    public Slot portraitSlot;

    public final int getSelectedIndex() {
        // list is bound only in updateChildren, so calling this before then throws
        // NullPointerException.
        return this.list.selected;
    }

    public BattleScene() {
        super(22);
        // The array sizes match the loops in updateChildren, which fill 3 effects and 5 texts.
        this.effects = new WidgetGroup[3];
        this.effectKinds = new AnimatedSprite2[3];
        this.effectRatings = new AnimatedSprite2[3];
        this.texts = new TextLayout[5];
        this.layer = new Layer(true, false);
        addChild(this.layer);
        this.ticker = new AutoMoveSprite();
    }

    public final Widget getFocusTarget() {
        // The choice list takes focus only when it has items; otherwise focus goes to the header.
        if (this.list.getItemCount() > 0) {
            return this.list;
        }
        return this.header;
    }

    private void showTypeDetails(short type) {
        Owner owner = GameApp.getInstance().world.buildingTypes;
        // Types of category 1 with negative alignment treat the mood bonus as a category for
        // setMoodFrame; all other types map the bonus through frameForValue.
        if (owner.hasCategory(type, (byte) 1) && owner.hasNegativeAlignment(type)) {
            setMoodFrame((byte) owner.getMoodBonus(type));
        } else {
            showMood(owner.getMoodBonus(type));
        }
        setPortrait(type);
        int filled = 0;
        // Nonzero modifiers fill slots in type order. At most three of the five may be nonzero,
        // since a fourth would index past the three effect groups.
        for (int stat = 0; stat < 5; stat++) {
            int modifier = owner.getStat(type, (byte) stat);
            if (modifier != 0) {
                setEffect(filled++, (byte) stat, modifier);
            }
        }
        // hide the effects that were not filled
        while (filled < 3) {
            // Type 6 hides the effect.
            setEffect(filled, (byte) 6, 0);
            filled++;
        }
        // Restarted after all fields change, so the ticker starts again with the new content.
        this.ticker.onRestart();
    }

    private void setTitle(TextBuffer textBuffer) {
        this.layer.setText(textBuffer);
    }

    private void setPortrait(short type) {
        this.portrait.setFrames(Drawable.cast(this.portraits.getValue(type)));
        // updateBar reads the draw offset of the current portrait frame, so it must run after
        // setFrames.
        updateBar();
    }

    private void showRefusal(TextBuffer textBuffer) {
        setMessage(textBuffer);
        // setMessage hides the refusal icon, so the icon is shown only after the text is set.
        this.refusalIcon.setVisible(true);
    }

    private void showUpkeep(int upkeep) {
        this.texts[0].setText(GameUtil.formatCount(upkeep));
        this.upkeepBox.setVisible(true);
    }

    private void hideUpkeep() {
        this.upkeepBox.setVisible(false);
    }

    private void showCost(int value) {
        // A single cost and the pair from showPair are never shown at once; this hides both pair
        // texts and their box.
        TextLayout[] layouts = this.texts;
        layouts[3].setText(new TextBuffer(value));
        layouts[3].setVisible(true);
        layouts[2].setVisible(false);
        layouts[4].setVisible(false);
        this.costBox.setVisible(false);
    }

    private void showPair(int first, int second) {
        TextLayout[] layouts = this.texts;
        TextLayout firstText = layouts[2];
        TextLayout singleText = layouts[3];
        TextLayout secondText = layouts[4];
        firstText.setText(new TextBuffer(first));
        GameUtil.fitWidthToText(firstText);
        secondText.setText(new TextBuffer(second));
        GameUtil.fitWidthToText(secondText);
        // fit the panel to the wider value while keeping its right edge in place
        short width = this.costBox.width;
        short maxWidth = MathUtil.maxShort(firstText.width, secondText.width);
        // Example: a box 40 wide at left 100 has its right edge at 140; with values 30 and 24
        // wide, maxWidth is 30 and left becomes 110. The first value is placed at 110, and the
        // second at 110 + (30 - 24) / 2 = 113.
        short left = (short) (width + this.costBox.left - maxWidth);
        this.costBox.setSize(maxWidth, this.costBox.height);
        this.costBox.setPosition(left, this.costBox.top);
        firstText.setPosition((short) (left + ((maxWidth - firstText.width) / 2)), firstText.top);
        secondText.setPosition((short) (left + ((maxWidth - secondText.width) / 2)), secondText.top);
        singleText.setVisible(false);
        firstText.setVisible(true);
        secondText.setVisible(true);
        this.costBox.setVisible(true);
    }

    private void showMood(int bonus) {
        this.moodIcon.setFrame(frameForValue(bonus));
    }

    private void setMoodFrame(byte category) {
        // Category 1 gives frame 0, categories 2 and 3 give frame 1, and any other value keeps
        // frame -1.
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
        this.moodIcon.setFrame(frame);
    }

    /**
     * Binds every widget and text to its field by its index in the data and runs again on each
     * update; the show methods dereference these fields, so they need this first.
     */
    public final void updateChildren() {
        super.updateChildren();
        ObjectReader objectReader = this.data;
        this.header = WidgetGroup.asGroup(objectReader.getValue(0));
        this.list = MenuList.cast(objectReader.getValue(2));
        this.confirmButton = WidgetGroup.asGroup(objectReader.getValue(1));
        this.refusalIcon = ImageActor.of(objectReader.getValue(4));
        this.portrait = AnimatedSprite2.cast(objectReader.getValue(6));
        this.upkeepBox = WidgetGroup.asGroup(objectReader.getValue(7));
        this.costBox = PaletteWidget.cast(objectReader.getValue(13));
        this.categoryIcon = AnimatedSprite2.cast(objectReader.getValue(24));
        for (int i = 0; i < 5; i++) {
            this.texts[i] = TextLayout.asText(objectReader.getValue(8 + i));
        }
        this.moodIcon = AnimatedSprite2.cast(objectReader.getValue(14));
        for (int i = 0; i < 3; i++) {
            this.effects[i] = WidgetGroup.asGroup(objectReader.getValue(15 + i));
            this.effectKinds[i] = AnimatedSprite2.cast(objectReader.getValue(18 + i));
            this.effectRatings[i] = AnimatedSprite2.cast(objectReader.getValue(21 + i));
        }
        this.model = WidgetGroup.asGroup(objectReader.getValue(25));
        this.bar = WidgetGroup.asGroup(objectReader.getValue(5));
        this.curve = ShortArrays.cast(objectReader.getValue(27));
        this.noMoneyText = TextBuffer.asBuffer(objectReader.getValue(30));
        this.moraleTooLowText = TextBuffer.asBuffer(objectReader.getValue(29));
        this.moraleTooHighText = TextBuffer.asBuffer(objectReader.getValue(28));
        // Runs after header is read, so the layer gets the newly read instance.
        this.layer.root = this.header;
    }

    private void setEffect(int index, byte type, int value) {
        // Type 6 hides the slot. Any other type sets the kind frame from the type and the rating
        // frame from frameForRating, then shows the slot.
        if (type != 6) {
            int frame = GameUtil.toInt(type);
            this.effectRatings[index].setFrame(frameForRating(value));
            this.effectKinds[index].setFrame(frame);
            this.effects[index].setVisible(true);
            return;
        }
        this.effects[index].setVisible(false);
    }

    private void setMessage(TextBuffer textBuffer) {
        TextLayout textLayout = this.texts[1];
        textLayout.setText(textBuffer);
        GameUtil.fitWidthToText(textLayout);
        // The width from fitWidthToText is replaced by the full measured width of the text, while
        // the height is kept.
        textLayout.setSize((short) textLayout.font.measureAll(textBuffer), textLayout.height);
        this.refusalIcon.setVisible(false);
    }

    private void updateBar() {
        FrameSet frames = (FrameSet) this.portrait.frames;
        // How the bar is placed depends on where the current portrait frame is drawn, taken from
        // its frame set.
        short drawY = frames.getDrawY(this.portrait.index);
        short height = this.bar.height;
        int overflow = height - drawY - 95;
        short left = this.bar.left;
        short top = (short) (95 - height);
        // Rewound on every call, before either branch; only the scrolling branch plays it again.
        this.timeline.rewind();
        // Example: height 120 and draw Y 10 give overflow 15, so top is -25 and the bar scrolls;
        // distance 17 gives a duration of 17 * 200 + 1000 = 4400.
        if (overflow > 5) {
            // the bar does not fit: scroll it with a timed curve
            this.bar.setPosition(left, top);
            int distance = overflow + 2;
            int duration = distance * 200 + 1000;
            int[] start = {0, 0};
            int[] peak = {0, distance};
            int[] end = {0, 0};
            // The curve holds at 0 for 500, rises to the distance at the midpoint 2200, holds
            // until 2700 and returns to 0 at 4400, which is also the period.
            CurveCodec.encodeSample(0, (short) 0, start, curve);
            CurveCodec.encodeSample(1, (short) 500, start, curve);
            CurveCodec.encodeSample(2, (short) (duration / 2), peak, curve);
            CurveCodec.encodeSample(3, (short) ((duration / 2) + 500), peak, curve);
            CurveCodec.encodeSample(4, (short) duration, end, curve);
            CurveCodec.setPeriod((short) duration, curve);
            this.timeline.play();
            return;
        }
        // Small or negative overflow centers the bar instead. Example: height 80 and draw Y 10
        // give overflow -25 and top 15, so y is 15 + (-25 / 2) = 15 - 12 = 3.
        this.bar.setPosition(left, (short) ((overflow / 2) + top));
    }

    private static int frameForValue(int value) {
        // Mapping: 5 and up gives 7, 3 to 4 gives 6, 1 to 2 gives 5, -2 to 0 gives 2, -4 to -3
        // gives 3, and below -4 gives 4; zero uses the same frame as a small negative value.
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

    private static int frameForRating(int value) {
        // Same frames as frameForValue, with wider bands: 15 and up gives 7, 6 to 14 gives 6, 1 to
        // 5 gives 5, -5 to 0 gives 2, -14 to -6 gives 3, and -15 or lower gives 4.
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
     * Also works on the first call, when titles is null and titleCount is 0.
     */
    private void clearTitles() {
        for (int i = 0; i < this.titleCount; i++) {
            this.titles[i] = null;
        }
        this.titles = null;
        this.titleCount = 0;
    }

    public final void dispose() {
        if (this.list != null) {
            // Selects the first item before dropping the list, so the list's own selection points
            // at its first item afterwards.
            if (this.list.getItemCount() > 0) {
                this.list.selectItem(0);
            }
            this.list = null;
        }
        this.ticker.setLevel(null);
        this.ticker = null;
        this.header = null;
        this.confirmButton = null;
        this.refusalIcon = null;
        this.upkeepBox = null;
        this.costBox = null;
        this.moodIcon = null;
        for (int i = 0; i < this.effects.length; i++) {
            this.effects[i] = null;
        }
        for (int i = 0; i < this.effectKinds.length; i++) {
            this.effectKinds[i] = null;
        }
        for (int i = 0; i < this.effectRatings.length; i++) {
            this.effectRatings[i] = null;
        }
        for (int i = 0; i < this.texts.length; i++) {
            this.texts[i] = null;
        }
        this.noMoneyText = null;
        this.moraleTooLowText = null;
        this.moraleTooHighText = null;
        if (this.timeline != null) {
            this.timeline.restart();
            this.timeline = null;
        }
        this.curve = null;
        this.bar = null;
        if (this.portrait != null) {
            this.portrait.setFrames(null);
            this.portrait = null;
        }
        this.categoryIcon = null;
        // The portrait slot goes back to the asset loader before portraits is cleared;
        // super.dispose runs last, after every field of this class is cleared.
        GameApp.getInstance().assetLoader.release(this.portraitSlot);
        this.portraits = null;
        this.portraitSlot = null;
        super.dispose();
    }

    public final boolean isReady() {
        // Ready needs the portrait data to be present and done, in addition to everything the base
        // class checks.
        if (this.portraits == null || !this.portraits.isDone() || !super.isReady()) {
            return false;
        }
        return true;
    }

    public final void attachModel(WidgetGroup widgetGroup) {
        super.attachModel(widgetGroup);
        // Uses the data and the fields bound by updateChildren, so both must be in place before
        // this is called.
        this.timeline = new CountdownTask(Notifier.cast(this.data.getValue(26)));
        this.ticker.setLevel(this.texts[1].container);
        // The list stays hidden until showChoices fills it and shows it.
        this.list.setVisible(false);
        this.layer.bindListener(this.confirmButton);
        this.layer.updateHeader();
        this.list.refreshLayout();
    }

    public final void loadSlot() {
        super.loadSlot();
        // Acquires asset slot 7 for the portraits; dispose releases it.
        this.portraitSlot = GameApp.getInstance().assetLoader.acquire(7);
        this.portraits = this.portraitSlot.data;
    }

    public final void showType(short type) {
        GameSession gameSession = GameApp.getInstance().world;
        PlayerStats playerStats = gameSession.stats;
        Owner owner = gameSession.buildingTypes;
        // Clears the layer's text before showing the type; showType sets no title of its own.
        this.layer.text = null;
        showTypeDetails(type);
        showUpkeep(playerStats.city.upkeep());
        // A direction mismatch shows the move or hit text depending on availability, too little
        // money shows the miss text, and otherwise the unit description is shown.
        if (!playerStats.matchesDirection()) {
            if (owner.hasPositiveAlignment(type)) {
                showRefusal(new TextBuffer(this.moraleTooLowText));
            } else {
                showRefusal(new TextBuffer(this.moraleTooHighText));
            }
        } else if (!playerStats.hasEnoughMoney()) {
            showRefusal(new TextBuffer(this.noMoneyText));
        } else {
            setMessage(new TextBuffer(owner.getDescription(type)));
        }
        byte category = owner.getCategory(type);
        showCost(owner.getCost(type));
        // Categories 0, 1 and 2 map to menu frames 9, 12 and 11; other categories leave the frame
        // unchanged.
        switch (category) {
            case 0:
                this.categoryIcon.setFrame(9);
                return;
            case 1:
                this.categoryIcon.setFrame(12);
                return;
            case 2:
                this.categoryIcon.setFrame(11);
                return;
            default:
                return;
        }
    }

    public final void showBuilding(StatusEffect building) {
        short type = building.index;
        Owner owner = GameApp.getInstance().world.buildingTypes;
        // Workplace is tested first, so a building that is both a workplace and a venue gets frame
        // 11.
        if (building.isWorkplace()) {
            this.categoryIcon.setFrame(11);
        } else if (building.isVenue()) {
            this.categoryIcon.setFrame(12);
        } else {
            this.categoryIcon.setFrame(9);
        }
        showTypeDetails(type);
        setTitle(new TextBuffer(owner.getTitle(type)));
        // A placed building shows how full it is through showPair instead of upkeep and a single
        // cost.
        hideUpkeep();
        int count = building.occupants;
        if (building.isVenue()) {
            // A venue must be a ChainedSprite, or the cast throws ClassCastException; it
            // shows savedCount instead of occupants.
            count = ((ChainedSprite) building).savedCount;
        }
        showPair(count, building.getCapacity());
        setMessage(new TextBuffer(owner.getDescription(type)));
    }

    public final void showChoices(IntList types, int selected) {
        Owner owner = GameApp.getInstance().world.buildingTypes;
        // Focus is read before the list is rebuilt, so focus can be given back only if the list
        // had it.
        boolean wasFocused = this.list.hasFocus();
        // Drops the previous titles before the new array is built; types.size sets both the array
        // length and titleCount.
        clearTitles();
        this.titleCount = types.size;
        int count = this.titleCount;
        this.titles = new TextBuffer[count];
        for (int i = 0; i < count; i++) {
            this.titles[i] = new TextBuffer(owner.getTitle(types.get(i)));
        }
        this.layer.setItems(this.titles, count, this.list, 16);
        this.list.selectItem(selected);
        this.list.setVisible(true);
        if (wasFocused) {
            // Focus is given back only when the list had it before, so a refresh does not take
            // focus away from another widget.
            this.list.registerFocus();
        }
    }
}
