/**
 * City map screen. It draws the map, controls and highlight into the city panel, narrowing the
 * redraw to the changed region when nothing else is dirty.
 */
public final class CityScreen extends SavedScene {

    public MapRenderer mapView;

    public MapView controls;

    public HighlightRenderer renderer;

    public WidgetGroup cityPanel;

    public Monster camera;

    public ImageActor screen;

    public ObjectReader saveData;

    public WidgetGroup mainPanel;

    public WidgetGroup menuPanel;

    public WidgetGroup currentPanel;

    public Slot resource;

    public boolean autoHide = true;

    public boolean tutorialShown;

    public short[] viewRect;

    public boolean dirty;

    public short lastPanelHeight;

    public CityScreen() {
        this.dirty = true;
        this.viewRect = RectUtil.createRect();
        // The camera is created first because both views are built around it.
        this.camera = new Monster();
        this.mapView = new MapRenderer(camera);
        this.controls = new MapView(camera);
    }

    public final WidgetGroup getRoot() {
        return cityPanel;
    }

    public final void updateCenter(boolean visible) {
        screen.setVisible(visible);
        invalidate();
    }
    public final void createRenderer(Drawable drawable) {
        renderer = new HighlightRenderer(GameApp.getInstance().world.stage.mover,
                                         this.camera,
                                         drawable);
    }
    public final void autoSwitchPanel() {
        PlayerStats player = GameApp.getInstance().world.stats;
        EnemyBrain entity = player.disasters;
        boolean isAlive = entity.hasBehavior() && player.canAct();
        // With autoHide on, the panel is shown when hidden and isAlive holds. It is hidden when
        // autoHide is off, or when visible and isAlive fails. The other cases leave it unchanged.
        if (autoHide && (!isPanelVisible() || isAlive)) {
            if (!isPanelVisible() && isAlive) {
                showCurrentPanel();
            }
        } else {
            hidePanel();
        }
    }

    public final void reloadResources() {
        super.load();
        mapView.loadResources();
        this.controls.rebuild();
        resource = GameApp.getInstance().assetLoader.acquire(19);
        saveData = resource.data;
    }

    private void updateTutorial() {
        GameApp app = GameApp.getInstance();
        PlayerStats stats = app.world.stats;
        EnemyBrain entity = stats.disasters;
        // tutorialShown makes the camera start only once while this condition holds. Leaving the
        // condition resets the flag and stops the camera.
        if (stats.canAct() && entity.hasBehavior() && entity.behavior.mode == 0) {
            if (!tutorialShown) {
                tutorialShown = true;
                camera.startShake();
                StatusEffect damaged = stats.city.zones.find((byte) 1);
                if (damaged != null) {
                    camera.update(damaged.right, damaged.bottom, damaged.getTileSize(), true);
                    camera.pause();
                }
                app.soundController.vibrateLong();
                return;
            } else {
                return;
            }
        }
        tutorialShown = false;
        camera.stop();
    }
    public final void invalidate() {
        dirty = true;
    }

    public final void switchPanel(boolean useExtraPanel) {
        // The newly chosen panel inherits the visibility of the previous one.
        boolean preserveVisibility = currentPanel.visible;
        currentPanel.setVisible(false);
        currentPanel = useExtraPanel ? menuPanel : mainPanel;
        currentPanel.setVisible(preserveVisibility);
    }
    private void showCurrentPanel() {
        currentPanel.setVisible(true);
    }

    /**
     * Reports a change at most once. Both the screen flag and the map flag are cleared here, and a
     * change in panel height also counts.
     */
    private boolean checkViewChanged() {
        TileMap map = GameApp.getInstance().world.stage;
        short panelHeight = cityPanel.height;
        boolean heightChanged = panelHeight != lastPanelHeight;
        lastPanelHeight = panelHeight;
        boolean changed = dirty || map.dirty || heightChanged;
        dirty = false;
        map.markClean();
        return changed;
    }

    private void drawOverlays(Sprite sprite) {
        mapView.paint(sprite);
        controls.paint(sprite);
        renderer.paint(sprite);
        LinkedSprite activeTile = renderer.getSource();
        if (activeTile != null) {
            this.controls.drawTile(sprite, activeTile);
        }
    }

    public final void releaseResources() {
        super.reset();
        mapView.reset();
        controls.release();
        cityPanel = null;
        screen = null;
        currentPanel = null;
        mainPanel = null;
        menuPanel = null;
        // The resource is released while it is still referenced, and only then cleared.
        GameApp.getInstance().assetLoader.release(resource);
        saveData = null;
        resource = null;
        renderer = null;
        camera.image = null;
    }

    public final void loadResources() {
        super.restore();
        mapView.loadTiles();
        controls.endFrame();
        // Reads entries from saveData, so reloadResources must have run first.
        cityPanel = WidgetGroup.asGroup(saveData.getValue(1));
        screen = ImageActor.of(saveData.getValue(2));
        mainPanel = WidgetGroup.asGroup(saveData.getValue(37));
        menuPanel = WidgetGroup.asGroup(saveData.getValue(38));
    }

    public final boolean isReady() {
        return super.hasSaved() && mapView.isStreamReady() && controls.isLoaded() && saveData.isDone();
    }

    private short[] clampCameraRect() {
        // Union of the highlight corners and the active tile bounds. For example, (10,10,20,20)
        // and (25,5,10,10) give (10,5,25,25).
        short[] src = renderer.computeCorners();
        short[] tileRect = RectUtil.copyRect(src);
        LinkedSprite tile = renderer.getSource();
        if (tile != null) {
            short[] controlRect = RectUtil.copyRect(controls.getTileBounds(tile));
            short cx = RectUtil.getX(tileRect);
            short cy = RectUtil.getY(tileRect);
            short cw = RectUtil.getWidth(tileRect);
            short ch = RectUtil.getHeight(tileRect);
            short ctrlX = RectUtil.getX(controlRect);
            short ctrlY = RectUtil.getY(controlRect);
            short ctrlW = RectUtil.getWidth(controlRect);
            short ctrlH = RectUtil.getHeight(controlRect);
            int minX = MathUtil.minShort(cx, ctrlX);
            int minY = MathUtil.minShort(cy, ctrlY);
            int maxRight = MathUtil.maxShort((short) (cx + cw), (short) (ctrlX + ctrlW));
            int maxBottom = MathUtil.maxShort((short) (cy + ch), (short) (ctrlY + ctrlH));
            short spanX = (short) (maxRight - minX);
            short spanY = (short) (maxBottom - minY);
            RectUtil.copyInto(RectUtil.makeRect((short) minX, (short) minY, spanX, spanY), tileRect);
        }

        return tileRect;
    }

    public final void paint(Sprite sprite) {
        if (!canDraw()) {
            return;
        }
        boolean dirtyFlag = checkViewChanged();
        short[] clamped = clampCameraRect();
        short[] clampedCopy = RectUtil.copyRect(clamped);
        short[] originalBounds = RectUtil.copyRect(cityPanel.getBoundsArray());
        // When nothing else changed, the panel is clipped to the old and new highlight areas for
        // this draw, then restored below.
        if (!dirtyFlag) {
            short[] intersected = intersectRect(clampedCopy, viewRect);
            cityPanel.setBoundsFromArray(intersected);
        }
        // Stores this frame's area for comparison on the next paint.
        RectUtil.copyInto(clampedCopy, viewRect);
        Widget target = cityPanel;
        sprite.setBounds(target.left, target.top, target.width, target.height);
        sprite.applyClip();
        drawOverlays(sprite);
        // Resets the sprite bounds to 0,0,176,204 before the base class paints.
        sprite.setBounds((short) 0, (short) 0, (short) 176, (short) 204);
        if (!dirtyFlag) {
            cityPanel.setBoundsFromArray(originalBounds);
        }
        super.paint(sprite);
    }

    // union of both rectangles, clipped to the city panel; the panel itself if nothing is left
    private short[] intersectRect(short[] a, short[] b) {
        short aX = RectUtil.getX(a);
        short aY = RectUtil.getY(a);
        short aW = RectUtil.getWidth(a);
        short aH = RectUtil.getHeight(a);
        short bX = RectUtil.getX(b);
        short bY = RectUtil.getY(b);
        short bW = RectUtil.getWidth(b);
        short bH = RectUtil.getHeight(b);
        Widget body = cityPanel;
        short lx = body.left;
        short ly = body.top;
        short lw = body.width;
        short lh = body.height;
        short x = MathUtil.minShort(aX, bX);
        short y = MathUtil.minShort(aY, bY);
        short w = (short) (MathUtil.maxShort((short) (aX + aW), (short) (bX + bW)) - x);
        int bodyRight = lx + lw;
        int right = w + x;
        int bodyBottom = ly + lh;
        // The bottom is the larger of the two rectangles' bottoms before clipping.
        int bottom = y + (short) (MathUtil.maxShort((short) (aY + aH), (short) (bY + bH)) - y);
        if (lx > x) {
            x = lx;
        }
        if (ly > y) {
            y = ly;
        }
        if (bodyRight < right) {
            right = bodyRight;
        }
        if (bodyBottom < bottom) {
            bottom = bodyBottom;
        }
        short w2 = (short) (right - x);
        short h2 = (short) (bottom - y);
        // If clipping leaves nothing, the whole panel is redrawn.
        if (w2 > 0 && h2 > 0) {
            return RectUtil.makeRect(x, y, w2, h2);
        }
        return RectUtil.makeRect(lx, ly, lw, lh);
    }

    public final void onTick(int key, int action) {
        // Input reaches the base class only while controls.isLoaded() is true.
        if (controls.isLoaded()) {
            super.onTick(key, action);
        }

        Widget.markDirty();
        if (autoHide) {
            updateTutorial();
            autoSwitchPanel();
            boolean centeredIconHit = camera.advance(action);
            if (centeredIconHit) {
                Widget.markDirty();
                Widget.markDirty();
                invalidate();
            }
        }
    }

    private void hidePanel() {
        // Tolerates a null currentPanel, as after releaseResources.
        if (currentPanel != null) {
            currentPanel.setVisible(false);
        }
    }

    private boolean isPanelVisible() {
        return currentPanel.visible;
    }
    public final boolean canDraw() {
        return mapView.visible && controls.hasSprites();
    }

    /**
     * Needs loadResources to have run, because cityPanel and both panels are used here. Both
     * panels start hidden, with mainPanel current.
     */
    public final void enterScreen() {
        super.refresh();
        TileMap map = GameApp.getInstance().world.stage;
        mapView.setMap(map);
        this.controls.world = map;
        mapView.board = cityPanel;
        this.controls.setRenderTarget(cityPanel);
        mainPanel.setVisible(false);
        menuPanel.setVisible(false);
        currentPanel = mainPanel;
        GameScene scene = GameApp.getInstance().gameScene;
        if (scene.hasCursor()) {
            scene.saveCursor();
        }
        // Cleared again in releaseResources.
        camera.image = cityPanel;
    }
}
