/**
 * Keeps one selection over its Actor items: the selected item is enabled, the previous one
 * disabled, and the list scrolls to show it. moveFocus steps the selection, skipping inactive
 * items when skipDisabled is set and either wrapping or stopping at the ends. allowsKey selects by
 * item priority, and updateArrowsFromItems sets the arrows from the first and last active items.
 * Starts with nothing selected (-1).
 */
public final class MenuList extends ItemListView {
   public int selected = -1;
   public int lastSelected = -1;
   public boolean skipDisabled;
   public boolean wrap;

   public final Actor getActor(int index) {
      return (Actor)super.getItem(index);
   }

   public MenuList() {
      this.skipDisabled = true;
      this.vertical = false;
   }

   /**
    * Does nothing when index is already selected; only here is lastSelected updated, so it names
    * the item select last switched to.
    */
   public final void select(int index, boolean fire) {
      int previous = this.selected;
      if (previous != index) {
         this.selected = index;
         if (previous >= 0) {
            ((Actor)this.items[previous]).setEnabled(false);
         }

         Actor item = (Actor)this.items[index];
         this.scrollTarget.scrollToShow(item, false);
         item.setEnabled(true);
         this.updateArrowsFromItems();
         if (fire) {
            item.registerFocus();
         }

         this.lastSelected = this.selected;
      }
   }

   public final void setItem(int index, Actor item) {
      super.setItem(index, item);
      // Re-enables the replacement when it takes the selected slot, so the selection stays shown.
      if (this.selected == index) {
         ((Actor)this.items[this.selected]).setEnabled(true);
      }

   }

   public final void setItemCount(int count) {
      this.itemCount = count;
   }

   public final int getItemCount() {
      return this.itemCount;
   }

   public final boolean isVertical() {
      return this.vertical;
   }

   public final void selectItem(int index) {
      this.select(index, false);
   }

   public final void readState(ObjectReader reader) {
      super.readState(reader);
      int restored = 0;
      // With support, the saved index goes through selectItem after the flags are read, so the
      // item is enabled and scrolled to; without it, the index is stored with no enabling. A
      // negative saved index selects nothing.
      if (ObjectReader.isSupported()) {
         restored = reader.readIntValue();
      } else {
         this.selected = reader.readIntValue();
      }

      this.skipDisabled = reader.readBooleanValue();
      this.wrap = reader.readBooleanValue();
      if (ObjectReader.isSupported() && restored >= 0) {
         this.selectItem(restored);
      }

   }

   public final Widget getSelf() {
      return this.selected == -1 ? this : this.getActor(this.selected).getSelf();
   }

   public final void updateArrowsFromItems() {
      if (this.forwardArrow != null) {
         if (this.wrap) {
            this.forwardArrow.setActive(true);
            this.backArrow.setActive(true);
         } else {
            int current = this.selected;
            int lastIndex = this.itemCount - 1;
            int lastActive = -1;
            int firstActive = -1;
            int offset = 0;

            while(true) {
               if (offset < this.itemCount) {
                  if (firstActive == -1 && ((Actor)this.items[offset]).active) {
                     firstActive = offset;
                  }

                  if (lastActive == -1 && ((Actor)this.items[lastIndex - offset]).active) {
                     lastActive = lastIndex - offset;
                  }

                  // -1 | n is -1 for any n, so scanning goes on until both ends have an active
                  // item or every offset is tried. Five items, 1 to 3 active, current 3: forward
                  // off, back on.
                  if ((firstActive | lastActive) == -1) {
                     ++offset;
                     continue;
                  }
               }

               this.forwardArrow.setActive(current < lastActive);
               this.backArrow.setActive(current > firstActive);
               return;
            }
         }
      }

   }

   public final void moveFocus(int step, boolean notify) {
      int start = this.selected;

      int next = start;
      int count = this.itemCount;
      boolean skip = this.skipDisabled;
      int tries = 0;

      do {
         next += step;
         int unwrapped = next;
         if (next < 0) {
            next = count - 1;
         }

         if (next >= count) {
            next = 0;
         }

         if (this.wrap) {
            // With wrap, a full circle back to start ends the search, so a list with no active
            // items cannot loop forever. With nothing selected (start -1) the circle is count
            // steps long, and the selection stays empty.
            if (next == start || ++tries > count) {
               next = start;
               break;
            }
         } else if (next != unwrapped) {
            // no wrapping: stay at the edge
            next = unwrapped - step;
            if (skip && !((Actor)this.items[next]).active) {
               next = this.selected;
            }
            break;
         }
      } while(skip && !((Actor)this.items[next]).active);

      if (notify) {
         // select ignores an index equal to selected, so selected is first reset to the item
         // select last enabled, letting the move apply.
         if (this.lastSelected != this.selected) {
            this.selected = this.lastSelected;
         }

         this.select(next, true);
         this.dispatchEvent(this, -112, 0);
      } else {
         this.selected = next;
      }
   }

   /**
    * Picks the first item, inactive ones too when skipDisabled is off, whose priority matches; it
    * is selected with focus and locked unless key is -122.
    */
   public final boolean allowsKey(int key, int priority) {
      int index = 0;

      while(index < this.itemCount) {
         Actor item = (Actor)this.items[index];
         if (item.active || !this.skipDisabled) {
            if (priority == item.priority) {
               this.select(index, true);
               item.setLocked(key != -122);
               return true;
            }
         }

         ++index;
      }

      return false;
   }

   public static MenuList cast(Object value) {
      return (MenuList)value;
   }
}
