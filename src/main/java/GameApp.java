/**
 * Application root. It creates every service once and is reached through getInstance.
 */
public final class GameApp extends Game2 {
   public SkillTree assetLoader;
   public GameSession world;
   public Mixer saves;
   public GameScene gameScene;
   public CodeInputHandler codeInput;
   public SoundController soundController;
   public MusicController musicController;
   public MenuController menuController;
   public TileRegistry patterns;
   public ValueSet config;
   public LoadingState loadingState;
   public PanelToggle loadingIndicator;
   public Settings settings;
   public ActionEventHandler actionHandler;

   /**
    * Returns the primary machine held by the saves mixer, so saves must already have been built by
    * initServices.
    */
   public final BattleStateMachine battleState() {
      return this.saves.primary;
   }

   public final boolean canSave() {
      // Saving works once the save files have settled on one (state 1).
      return this.saves.state == 1;
   }

   private void initServices() {
      this.config = new ValueSet();
      this.soundController = new SoundController();
      this.settings = new Settings();
      this.assetLoader = new SkillTree();
      this.loadingIndicator = new PanelToggle();
      this.loadingState = new LoadingState();
      this.world = new GameSession();
      this.gameScene = new GameScene();
      this.saves = new Mixer();
      MathUtil.setSeed(436);
      this.actionHandler = new ActionEventHandler();
      this.musicController = new MusicController();
      this.menuController = new MenuController();
      this.patterns = new TileRegistry();
      this.codeInput = new CodeInputHandler();
      // initPatterns and initSaveFiles use patterns and saves, so they must run after those are
      // created. launch comes last.
      this.initPatterns();
      this.initSaveFiles();
      this.musicController.loadSounds();
      // Registration comes last. onTick then runs loadingState on each tick until it reports
      // finished, and after that unregisters.
      this.register();
   }

   /**
    * Registers six sequences with ids 0 to 5, each given four values and a count of 4. Ids 4 and 0
    * pass 0 as the last argument and the others pass 2.
    */
   private void initPatterns() {
      Sequence anim = new SpeedSetting();
      anim.setValues((byte)5, new int[]{15,14,15,16}, 4, 2);
      // The anim local is reused, and each object is registered before the next one is created.
      this.patterns.register(anim);
      anim = new FixedTile();
      anim.setValues((byte)4, new int[]{10,11,10,11}, 4, 0);
      this.patterns.register(anim);
      anim = new SequenceAction();
      anim.setValues((byte)0, new int[]{8,9,8,9}, 4, 0);
      this.patterns.register(anim);
      anim = new SequenceAction();
      anim.setValues((byte)3, new int[]{14,15,16,13}, 4, 2);
      this.patterns.register(anim);
      anim = new SequenceAction();
      anim.setValues((byte)1, new int[]{11,11,12,13}, 4, 2);
      this.patterns.register(anim);
      anim = new SequenceAction();
      anim.setValues((byte)2, new int[]{13,13,12,11}, 4, 2);
      this.patterns.register(anim);
   }

   private void initSaveFiles() {
      TextBuffer empty = Game2.emptyTextBuffer();
      TextBuffer first = empty.concat(ByteUtil.stringToBytes("a1"));
      TextBuffer second = empty.concat(ByteUtil.stringToBytes("a2"));
      // The two slot names are built by concatenating a1 and a2 onto the empty text buffer.
      this.saves.feed(first, second, new int[]{7, 1268}, 2, 1132650550);
   }

   public final boolean handleEvent(Widget widget, int keyCode, int arg) {
      // Only key code -110 is handled: it exits the app and reports the key consumed. Every other
      // code returns false, so the caller keeps handling it.
      if(keyCode == -110) {
         exitApp();
         return true;
      } else {
         return false;
      }
   }

   public final void saveGame() {
      // Only when saving works and the machine mode is non-zero. The settings are written, the
      // world ticked, and only then the machine polled.
      if(getInstance().canSave()) {
         BattleStateMachine machine = this.battleState();
         if(machine.mode != 0) {
            // The settings write the result of locking slot 0 before the world stats are saved and
            // the machine is saved.
            this.settings.write(machine.lockSlot(0));
            this.world.saveStats();
            machine.save();
         }

      }
   }

   public final void afterResume() {
      super.afterResume();
      // After the base resume, key -97 is forwarded to the menu controller.
      this.menuController.handleKey(-97);
   }

   public final void onTick(int time, int elapsed) {
       // loadingState runs on every tick. Once its finished flag is set, the app unregisters and
       // drops the reference.
       PendingTask task = this.loadingState;

       task.run();
       if (task.finished) {
           this.unregister();
           this.loadingState = null;
       }
   }

   public static void exitApp() {
      Game2.finish();
   }

   /**
    * Casts the shared Game2 instance to GameApp, and every caller here relies on it being this
    * class.
    */
   public static GameApp getInstance() {
      return (GameApp)Game2.instance();
   }

   public GameApp() {
      // Object reader garbage collection is switched off before any service is created.
      ObjectReader.setGcEnabled(false);
      this.initServices();
   }
}
