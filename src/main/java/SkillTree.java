/**
 * Reference-counted loader for archive entries. Slots 10 to 33 are kept in a table per language.
 * Other slots use the table whose language is 1.
 */
public final class SkillTree {
   public ArrayLoader assets;
   public ResourceTable[] tables = null;
   public byte[] counts = null;
   public boolean loadAtOnce;

   /**
    * Table 0 holds 10 entries, for slots 0 to 9. Each language table holds 24 entries, for slots
    * 10 to 33. Table i above 0 takes its language from languages[i - 1], so languages needs at
    * least ValueSet.count() entries. counts covers slots 0 to 33.
    */
   public SkillTree() {
      this.assets = new ArrayLoader(Game2.emptyTextBuffer().concat(ByteUtil.stringToBytes("gamelib")));
      int total = tableCount();
      this.tables = new ResourceTable[total];
      this.counts = new byte[34];
      ResourceTable table = new ResourceTable(10);
      table.language = 1;
      this.tables[0] = table;
      byte[] languages = GameApp.getInstance().config.languages;

      for(int index = 1; index < total; ++index) {
         ResourceTable languageTable = new ResourceTable(24);
         languageTable.language = languages[index - 1];
         this.tables[index] = languageTable;
      }

   }

   public static boolean isAvailable() {
      return true;
   }

   private static int slotVariant(byte language) {
      switch(language) {
      case 2:
         return 0;
      default:
         return 1;
      }
   }

   private static int tableCount() {
      return ValueSet.count() + 1;
   }

   /**
    * fetch raises the table references of the slot and of all its dependencies. release undoes
    * this through releaseSlot.
    */
   public final Slot acquire(int slot) {
      byte language = Settings.getLanguage();
      return new Slot(slot, this.fetch(slot, language), language);
   }

   public final void release(Slot slot) {
      if (slot != null) {
         this.releaseSlot(slot.id, slot.language);
      }

   }

   /**
    * On the first reference, an indexed slot is counted in every language table, and other slots
    * in the language 1 table. Dependencies are counted on every call. counts is a byte, so more
    * than 127 references wrap.
    */
   public final void addRef(int slot) {
      byte previous = this.counts[slot];
      this.counts[slot] = (byte)(previous + 1);
      if (previous == 0) {
         if (isIndexedSlot(slot)) {
            int total = tableCount();

            for(int index = 1; index < total; ++index) {
               this.addTableRef(slot, this.tables[index].language);
            }
         } else {
            this.addTableRef(slot, (byte)1);
         }
      }

      int[] deps = new int[9];
      int depCount = this.collectDeps(slot, deps, 9);

      for(int index = 0; index < depCount; ++index) {
         this.addRef(deps[index]);
      }

   }

   /**
    * Must be balanced with addRef. Only the step down to zero unloads.
    */
   public final void removeRef(int slot) {
      --this.counts[slot];
      if (this.counts[slot] == 0) {
         if (isIndexedSlot(slot)) {
            int total = tableCount();

            for(int index = 1; index < total; ++index) {
               this.unload(slot, this.tables[index].language);
            }
         } else {
            this.unload(slot, (byte)1);
         }
      }

      int[] deps = new int[9];
      int depCount = this.collectDeps(slot, deps, 9);

      for(int index = 0; index < depCount; ++index) {
         this.removeRef(deps[index]);
      }

   }

   private static boolean isIndexedSlot(int slot) {
      return slot >= 10 && slot <= 33;
   }

   // maps a slot to its archive entry; slots 30 to 33 depend on the index of the language
   private int resolveId(int slot, byte language) {
      // With language index 2, slot 30 maps to 42 and slot 33 maps to 45. Slot 10 maps to entry 0
      // for language 2 and to entry 1 otherwise.
      int languageIndex = isIndexedSlot(slot) ? GameApp.getInstance().config.indexOf(language) : 0;
      switch(slot) {
      case 1:
         return 23;
      case 2:
         return 22;
      case 3:
         return 24;
      case 4:
         return 29;
      case 5:
         return 28;
      case 6:
         return 25;
      case 7:
         return 26;
      case 9:
         return 15;
      case 10:
         return slotVariant(language);
      case 11:
         return 17;
      case 12:
         return 14;
      case 13:
         return 18;
      case 14:
         return 2;
      case 15:
         return 9;
      case 16:
         return 10;
      case 17:
         return 20;
      case 18:
         return 11;
      case 19:
         return 16;
      case 20:
         return 13;
      case 21:
         return 12;
      case 22:
         return 3;
      case 23:
         return 7;
      case 24:
         return 21;
      case 25:
         return 8;
      case 26:
         return 5;
      case 27:
         return 6;
      case 28:
         return 4;
      case 29:
         return 19;
      case 30:
         return 34 + languageIndex * 4;
      case 31:
         return 35 + languageIndex * 4;
      case 32:
         return 36 + languageIndex * 4;
      case 33:
         return 37 + languageIndex * 4;
      default:
         return baseId(slot);
      }
   }

   private static int baseId(int slot) {
      // Only slot 8 maps to 27. Every other unlisted slot maps to entry 0.
      return slot == 8 ? 27 : 0;
   }

   private static int noDependencies() {
      return 0;
   }

   // fills deps with the slots the given slot depends on and returns how many there are
   private int collectDeps(int slot, int[] deps, int capacity) {
      // capacity is not checked, so deps must hold at least 6 entries. Slot 22 lists 30 and 28
      // twice, so each is referenced twice. Chains run on, for example 11 to 30 to 10, and 32 to
      // 31.
      int depCount = 0;
      switch(slot) {
      case 9:
         depCount = 1;
         deps[0] = 27;
         break;
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 21:
      case 23:
      case 29:
         deps[0] = 30;
         deps[1] = 32;
         depCount = 3;
         deps[2] = 27;
         break;
      case 19:
         deps[0] = 30;
         deps[1] = 33;
         depCount = 3;
         deps[2] = 28;
         break;
      case 20:
         deps[0] = 30;
         depCount = 2;
         deps[1] = 31;
         break;
      case 22:
         deps[0] = 30;
         deps[1] = 28;
         deps[2] = 7;
         deps[3] = 30;
         deps[4] = 33;
         depCount = 6;
         deps[5] = 28;
         break;
      case 24:
      case 25:
         deps[0] = 30;
         depCount = 2;
         deps[1] = 33;
         break;
      case 26:
         break;
      case 27:
      case 28:
         depCount = 1;
         deps[0] = 26;
         break;
      case 30:
         depCount = 1;
         deps[0] = 10;
         break;
      case 32:
         depCount = 1;
         deps[0] = 31;
         break;
      case 33:
         depCount = 1;
         deps[0] = 31;
         break;
      default:
         return noDependencies();
      }

      return depCount;
   }

   /**
    * Dependencies are fetched depth first. A reader created here gets one parent slot for each
    * dependency, and a cached reader is reused. Every call, cached or not, adds one table
    * reference through addTableRef. The reader is queued unless loadAtOnce is set.
    */
   private ObjectReader fetch(int slot, byte language) {
      int[] deps = new int[9];
      int depCount = this.collectDeps(slot, deps, 9);
      ResourceTable table = this.bucketFor(slot, language);
      int local = localIndex(slot);
      ObjectReader reader = table.getResource(local);
      if (reader == null) {
         reader = this.assets.createReader(this.resolveId(slot, language));
         table.setResource(reader, local);
         reader.setParentCount(depCount);
      }

      for(int index = 0; index < depCount; ++index) {
         reader.setParent(index, this.fetch(deps[index], language));
      }

      // A reader still queued is read at once when loading synchronously, so that a dependent
      // reader read now sees its values.
      if (!reader.isDone() && (!reader.isActive() || this.loadAtOnce)) {
         reader.start(!this.loadAtOnce);
      }

      this.addTableRef(slot, language);
      return reader;
   }

   private void unload(int slot, byte language) {
      ResourceTable table = this.bucketFor(slot, language);
      int local = localIndex(slot);
      ObjectReader reader = table.getResource(local);
      int remaining = table.decrementRef(local);
      boolean release = remaining == 0;
      // An indexed slot held for a language other than the current one is freed when one table
      // reference is left and addRef counts for it are still positive.
      if (isIndexedSlot(slot) && Settings.getLanguage() != language && remaining == 1 && this.counts[slot] > 0) {
         release = true;
      }

      if (release && reader != null) {
         // Only a done or active reader is stopped, but the table entry is cleared in both cases.
         if (reader.isDone() || reader.isActive()) {
            reader.stop();
         }

         table.setResource(null, local);
      }

   }

   /**
    * Undoes one fetch. It drops one table reference for the slot and, recursively, for each
    * dependency.
    */
   private void releaseSlot(int slot, byte language) {
      this.unload(slot, language);
      int[] deps = new int[9];
      int depCount = this.collectDeps(slot, deps, 9);

      for(int index = 0; index < depCount; ++index) {
         this.releaseSlot(deps[index], language);
      }

   }

   private void addTableRef(int slot, byte language) {
      this.bucketFor(slot, language).incrementRef(localIndex(slot));
   }

   /**
    * For slot 10, languages 11, 12, 16 and 17 keep their own table, and every other language
    * shares the language 3 table.
    */
   private ResourceTable bucketFor(int slot, byte language) {
      if (slot == 10) {
         return this.pickBucket(language);
      } else if (isIndexedSlot(slot)) {
         return this.findBucket(language);
      } else {
         return this.findBucket((byte)1);
      }
   }

   /**
    * Indexed slots 10 to 33 become entries 0 to 23, so slot 30 is entry 20. Other slots use their
    * own number.
    */
   private int localIndex(int slot) {
      return isIndexedSlot(slot) ? slot - 10 : slot;
   }

   /**
    * Returns null when no table has that language. The callers then throw
    * NullPointerException.
    */
   private ResourceTable findBucket(byte language) {
      int total = tableCount();

      for(int index = 0; index < total; ++index) {
         ResourceTable table = this.tables[index];
         if (language == table.language) {
            return table;
         }
      }

      return null;
   }

   private ResourceTable pickBucket(byte language) {
      switch(language) {
      case 11:
      case 12:
      case 16:
      case 17:
         return this.findBucket(language);
      case 13:
      case 14:
      case 15:
      default:
         return this.findBucket((byte)3);
      }
   }
}
