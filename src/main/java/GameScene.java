/**
 * Builds a map scene in steps and then owns its tile map, renderer, map view and building types.
 * start sets state 1 and registers controller, whose delegate is this scene. Each onNotify call
 * then advances one step: 1 picks the map, 2 starts the loads, 3 polls until all are ready and
 * places the camera, and 4 unregisters. With no session running the scene builds and later resets
 * its own TileMap; otherwise it borrows the session's stage and copies its cursor. dispose tears
 * down and returns to state 0.
 */
public final class GameScene extends EventListener {
   public Owner buildingTypes;
   public MapView mapView;
   public MapRenderer renderer;
   public BlinkTimer rendererBlink;
   public BlinkTimer mapViewBlink;
   public TileMap tileMap;
   /**
    * -1 in both means no stored cursor; loadCursor puts the mover's row in cursorX and its column
    * in cursorY.
    */
   public int cursorX;
   public int cursorY;
   public int[] flags = null;
   public byte state = 0;
   public int hudTab;
   public boolean useLocal;
   public PassableRule camera;
   public ForwardingWidget controller;

   public GameScene() {
      this.useLocal = true;
      this.cursorX = -1;
      this.cursorY = -1;
      this.buildingTypes = new Owner();
      this.camera = new PassableRule();
      this.renderer = new MapRenderer(this.camera);
      this.mapView = new MapView(this.camera);
      this.rendererBlink = new BlinkTimer(this.renderer);
      this.mapViewBlink = new BlinkTimer(this.mapView);
      this.flags = new int[3];
      this.controller = new ForwardingWidget();
      this.controller.delegate = this;
   }

   public final void dispose() {
      if (this.tileMap != null) {
         this.renderer.reset();
         this.mapView.release();
         this.buildingTypes.release();
         // Only a locally built map is reset; a borrowed session stage is just dropped from the
         // field below.
         if (this.useLocal) {
            this.tileMap.reset();
            this.tileMap = null;
         }
      }

      this.controller.unregister();
      this.tileMap = null;
      this.state = 0;
   }

   public final void restart(boolean keepCursor) {
      this.hudTab = 0;
      if (!keepCursor) {
         this.clearCursor();
      }

      for(int index = 0; index < this.flags.length; ++index) {
         this.flags[index] = 0;
      }

   }

   public final boolean isReady() {
      return this.state == 4 && this.renderer != null && this.renderer.isStreamReady();
   }

   /**
    * The locals are read before the switch, so in state 2 map is the TileMap stored by the
    * previous call's state 1.
    */
   public final void onNotify(int x, int y) {
      GameSession session = GameApp.getInstance().world;
      // Recomputed on every call, so each step follows the session's running state at that moment.
      this.useLocal = !session.isRunning();
      Owner owner = this.buildingTypes;
      TileMap map = this.tileMap;
      MapRenderer renderer = this.renderer;
      MapView view = this.mapView;
      // staged loading, one step per call
      switch(this.state) {
      case 1:
         if (this.useLocal) {
            this.tileMap = new TileMap(owner, false);
         } else {
            this.tileMap = session.stage;
         }

         this.state = 2;
         break;
      case 2:
         owner.reloadSlots();
         if (this.useLocal) {
            map.loadResource();
         }

         view.rebuild();
         renderer.loadResources();
         this.state = 3;
         break;
      case 3:
         // Stays in state 3 until all four report ready; each later call checks again.
         if (map.isLoaded() && renderer.isStreamReady() && view.isLoaded() && owner.isReady()) {
            owner.load();
            // A local map drops its resource and zones once loaded; a shared stage keeps them,
            // supplies the cursor and has its mover reset.
            if (this.useLocal) {
               map.release();
               map.setZones(null);
            } else {
               this.loadCursor();
               map.mover.resetPosition();
            }

            view.loadSprites();
            renderer.loadTiles();
            Cursor2 mover = map.mover;
            this.camera.update(mover.currentRow(), mover.currentCol(), 1, true);
            this.state = 4;
         }
         break;
      case 4:
         // Loading is done; start() sets state 1 and registers the controller again.
         this.controller.unregister();
      }

   }

   public final void start() {
      this.state = 1;
      this.controller.register();
   }

   public final void attach(WidgetGroup group) {
      this.mapView.setRenderTarget(group);
      this.mapView.setContainer(group);
      this.mapView.moveToBack();
      this.renderer.board = group;
      this.renderer.setContainer(group);
      // Both panels read tileMap here, so attach gives them null if called before state 1 has set
      // it.
      this.renderer.setMap(this.tileMap);
      this.mapView.map = this.tileMap;
      this.renderer.moveToBack();
      this.refreshPanels();
   }

   public final void detach() {
      this.renderer.setContainer(null);
      this.mapView.setContainer(null);
   }

   public final int getFlag(byte index) {
      return this.flags[index];
   }

   public final void setFlag(byte index, int value) {
      this.flags[index] = value;
   }

   public final void clearFlag(byte index) {
      this.flags[index] = 0;
   }

   /**
    * True when either coordinate is set, so one -1 alone still counts as a cursor.
    */
   public final boolean hasCursor() {
      return this.cursorX != -1 || this.cursorY != -1;
   }

   public final void saveCursor() {
      Cursor2 mover = GameApp.getInstance().world.stage.mover;
      mover.moveTo(this.cursorX, this.cursorY);
   }

   private void clearCursor() {
      this.cursorX = -1;
      this.cursorY = -1;
   }

   private void loadCursor() {
      Cursor2 mover = this.tileMap.mover;
      this.cursorX = mover.currentRow();
      this.cursorY = mover.currentCol();
   }

   public final void refreshPanels() {
      this.mapView.setVisible(false);
      this.renderer.setVisible(false);
      this.rendererBlink.trigger();
      this.mapViewBlink.trigger();
   }
}
