/**
 * City map screen. It draws the map, buildings and highlight into the city panel, narrowing the
 * redraw to the changed region when nothing else is dirty.
 */
public final class CityScreen extends SavedScene {

    public MapRenderer renderer;

    public MapView mapView;

    public HighlightRenderer highlight;

    public WidgetGroup cityPanel;

    /**
     * Shared by renderer and mapView, which receive it in the constructor, and by the highlight
     * built in createRenderer. enterScreen links its image to cityPanel and releaseResources
     * clears that link.
     */
    public Monster camera;

    public ImageActor screen;

    /**
     * Data of asset slot 19, set by reloadResources. loadResources reads the panels from entries
     * 1, 2, 37 and 38, and isReady waits for it to finish.
     */
    public ObjectReader data;

    public WidgetGroup mainPanel;

    public WidgetGroup menuPanel;

    /**
     * Either mainPanel or menuPanel, and set to mainPanel by enterScreen. It is null before
     * enterScreen and after releaseResources. hidePanel checks for null, while switchPanel and
     * isPanelVisible need it set.
     */
    public WidgetGroup currentPanel;

    public Slot resource;

    /**
     * While false, onTick skips the quake camera, panel switching and camera movement.
     */
    public boolean autoHide = true;

    public boolean shakeStarted;

    /**
     * Highlight area used by the previous paint. The next narrowed paint joins it with the new
     * area, so both are redrawn.
     */
    public short[] viewRect;

    /**
     * Starts true so the first paint redraws the whole panel; checkViewChanged clears it.
     */
    public boolean dirty;

    /**
     * Panel height seen by the last checkViewChanged. Any change in it forces a full redraw.
     */
    public short lastPanelHeight;

    public CityScreen() {
        this.dirty = true;
        this.viewRect = RectUtil.createRect();
        this.camera = new Monster();
        this.renderer = new MapRenderer(camera);
        this.mapView = new MapView(camera);
    }

    public final WidgetGroup getRoot() {
        return cityPanel;
    }

    public final void updateCenter(boolean visible) {
        screen.setVisible(visible);
        // Forces the next paint to redraw the whole panel instead of a narrowed region.
        invalidate();
    }
    public final void createRenderer(Drawable drawable) {
        // The highlight follows the world stage's mover with the shared camera. paint and
        // highlightRect need it to exist.
        highlight = new HighlightRenderer(GameApp.getInstance().world.stage.mover,
                                         this.camera,
                                         drawable);
    }
    public final void autoSwitchPanel() {
        PlayerStats player = GameApp.getInstance().world.stats;
        EnemyBrain disasters = player.disasters;
        boolean quake = disasters.hasDisaster() && player.canAct();
        // With autoHide on, the panel is shown when hidden and quake holds. It is hidden when
        // autoHide is off, or when visible and quake fails. The other cases leave it unchanged.
        if (autoHide && (!isPanelVisible() || quake)) {
            if (!isPanelVisible() && quake) {
                showCurrentPanel();
            }
        } else {
            hidePanel();
        }
    }

    public final void reloadResources() {
        super.load();
        renderer.loadResources();
        this.mapView.rebuild();
        // Must run before loadResources and isReady, which read data. releaseResources returns
        // this slot to the asset loader.
        resource = GameApp.getInstance().assetLoader.acquire(19);
        data = resource.data;
    }

    private void updateQuakeCamera() {
        GameApp app = GameApp.getInstance();
        PlayerStats stats = app.world.stats;
        EnemyBrain disasters = stats.disasters;
        // shakeStarted makes the camera start only once while this condition holds. Leaving the
        // condition resets the flag and stops the camera.
        if (stats.canAct() && disasters.hasDisaster() && disasters.disaster.mode == 0) {
            if (!shakeStarted) {
                shakeStarted = true;
                camera.startShake();
                // If zone type 1 is found, its right, bottom and tile size go to the camera, which
                // is then paused. The long vibration happens either way.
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
        // Runs on every tick where the condition fails, so stop is called repeatedly while there
        // is no quake.
        shakeStarted = false;
        camera.stop();
    }
    public final void invalidate() {
        dirty = true;
    }

    public final void switchPanel(boolean useExtraPanel) {
        // The incoming panel inherits the outgoing one's visibility, so switching never shows a
        // hidden panel.
        boolean preserveVisibility = currentPanel.visible;
        currentPanel.setVisible(false);
        currentPanel = useExtraPanel ? menuPanel : mainPanel;
        currentPanel.setVisible(preserveVisibility);
    }
    private void showCurrentPanel() {
        currentPanel.setVisible(true);
    }

    private boolean checkViewChanged() {
        TileMap map = GameApp.getInstance().world.stage;
        short panelHeight = cityPanel.height;
        boolean heightChanged = panelHeight != lastPanelHeight;
        lastPanelHeight = panelHeight;
        // Both dirty flags are cleared here. A second call in the same frame therefore reports
        // false unless the height moved again.
        boolean changed = dirty || map.dirty || heightChanged;
        dirty = false;
        map.markClean();
        return changed;
    }

    private void drawOverlays(Sprite sprite) {
        // Drawn in this order: map renderer, map view, highlight, then the highlight's source tile
        // through the map view when there is one.
        renderer.paint(sprite);
        mapView.paint(sprite);
        highlight.paint(sprite);
        LinkedSprite activeTile = highlight.getSource();
        if (activeTile != null) {
            this.mapView.drawTile(sprite, activeTile);
        }
    }

    public final void releaseResources() {
        // After this, reloadResources and then loadResources must run again before enterScreen or
        // paint.
        super.reset();
        renderer.reset();
        mapView.release();
        cityPanel = null;
        screen = null;
        currentPanel = null;
        mainPanel = null;
        menuPanel = null;
        GameApp.getInstance().assetLoader.release(resource);
        data = null;
        resource = null;
        highlight = null;
        camera.image = null;
    }

    public final void loadResources() {
        super.restore();
        renderer.loadTiles();
        mapView.loadSprites();
        // Reads entries from data, so reloadResources must have run first.
        cityPanel = WidgetGroup.asGroup(data.getValue(1));
        // enterScreen wires cityPanel into the renderer and map view and hides both panels, so
        // this must run before it.
        screen = ImageActor.of(data.getValue(2));
        mainPanel = WidgetGroup.asGroup(data.getValue(37));
        menuPanel = WidgetGroup.asGroup(data.getValue(38));
    }

    public final boolean isReady() {
        return super.hasSaved() && renderer.isStreamReady() && mapView.isLoaded() && data.isDone();
    }

    private short[] highlightRect() {
        // Starts from the highlight's corner rect and, when the highlight has a source tile,
        // widens it to the box around both. Example: highlight (10,10,20,20) and tile (25,5,10,10)
        // give left 10, top 5, right max(30,35)=35 and bottom max(30,15)=30, so the result is
        // (10,5,25,25).
        short[] src = highlight.computeCorners();
        short[] tileRect = RectUtil.copyRect(src);
        LinkedSprite tile = highlight.getSource();
        if (tile != null) {
            short[] controlRect = RectUtil.copyRect(mapView.getTileBounds(tile));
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
        // When anything changed, the whole panel is drawn; otherwise drawing is narrowed below.
        boolean changed = checkViewChanged();
        short[] clamped = highlightRect();
        short[] clampedCopy = RectUtil.copyRect(clamped);
        short[] originalBounds = RectUtil.copyRect(cityPanel.getBoundsArray());
        if (!changed) {
            // For drawing, the panel's bounds are set to the union of last frame's and this
            // frame's highlight areas, clipped to the panel.
            short[] intersected = clipUnion(clampedCopy, viewRect);
            cityPanel.setBoundsFromArray(intersected);
        }
        // Stored for the next frame's union on both full and narrowed paints.
        RectUtil.copyInto(clampedCopy, viewRect);
        Widget target = cityPanel;
        // Clips the sprite to the panel's bounds, which are the narrowed region on an unchanged
        // frame.
        sprite.setBounds(target.left, target.top, target.width, target.height);
        sprite.applyClip();
        drawOverlays(sprite);
        // Resets the sprite to a fixed area of 176 by 204 at the origin before the base class
        // paints.
        sprite.setBounds((short) 0, (short) 0, (short) 176, (short) 204);
        if (!changed) {
            // Restores the panel's real bounds, so layout and the next checkViewChanged height
            // check see its true size.
            cityPanel.setBoundsFromArray(originalBounds);
        }
        super.paint(sprite);
    }

    // union of both rectangles, clipped to the city panel; the panel itself if nothing is left
    private short[] clipUnion(short[] a, short[] b) {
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
        int bottom = y + (short) (MathUtil.maxShort((short) (aY + aH), (short) (bY + bH)) - y);
        // From here the union is clamped to the panel. Example: with a (0,0,10,10), b (5,5,10,10)
        // and a panel at (0,0) sized 12 by 100, the union runs 0..15 by 0..15. Right is then cut
        // to 12, which gives (0,0,12,15).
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
        short clippedW = (short) (right - x);
        short clippedH = (short) (bottom - y);
        if (clippedW > 0 && clippedH > 0) {
            return RectUtil.makeRect(x, y, clippedW, clippedH);
        }
        return RectUtil.makeRect(lx, ly, lw, lh);
    }

    public final void onTick(int key, int action) {
        // Input reaches the base class only while mapView.isLoaded() is true.
        if (mapView.isLoaded()) {
            super.onTick(key, action);
        }

        Widget.markDirty();
        if (autoHide) {
            updateQuakeCamera();
            autoSwitchPanel();
            // A camera move counts as a change, so the next paint redraws the whole panel.
            boolean moved = camera.advance(action);
            if (moved) {
                Widget.markDirty();
                invalidate();
            }
        }
    }

    private void hidePanel() {
        // currentPanel is null before enterScreen and after releaseResources.
        if (currentPanel != null) {
            currentPanel.setVisible(false);
        }
    }

    private boolean isPanelVisible() {
        return currentPanel.visible;
    }
    public final boolean canDraw() {
        // paint returns early unless this holds, and it then leaves viewRect and the dirty flags
        // untouched.
        return renderer.visible && mapView.hasSprites();
    }

    public final void enterScreen() {
        super.refresh();
        TileMap map = GameApp.getInstance().world.stage;
        renderer.setMap(map);
        this.mapView.map = map;
        renderer.board = cityPanel;
        this.mapView.setRenderTarget(cityPanel);
        // Both panels start hidden with mainPanel current. autoSwitchPanel shows it once a quake
        // holds.
        mainPanel.setVisible(false);
        menuPanel.setVisible(false);
        currentPanel = mainPanel;
        GameScene scene = GameApp.getInstance().gameScene;
        if (scene.hasCursor()) {
            scene.saveCursor();
        }
        camera.image = cityPanel;
    }
}
