/**
 * Container widget that keeps its children in a singly linked list through nextSibling, with
 * firstChild and lastChild as the ends, plus a scroll offset, an optional clip and a layer byte.
 * paint translates the sprite by the group's position minus its offset, optionally narrows the
 * clip to the group's area, and paints visible children in list order, so later ones land on top.
 * Structural and offset changes call Widget.markDirty. readState restores fields and children in a
 * fixed order, and property 13 moves the group while its content stays in place.
 */
public class WidgetGroup extends Widget {
    public byte layer = -1;
    public short offsetY;
    public short offsetX;
    public boolean clipping;
    
    public Widget firstChild;
    public Widget lastChild;
    
    public WidgetGroup() {
    }

    public WidgetGroup(WidgetGroup group) {
        setContainer(group);
    }
    
    
    /**
     * The offset is a scroll amount that paint subtracts, so a larger offsetX moves content left.
     */
    public final void setOffset(short offsetX, short offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        Widget.markDirty();
    }
    
    public final void moveBy(short dx, short dy) {
        offsetX = (short) (offsetX + dx);
        offsetY = (short) (offsetY + dy);
        Widget.markDirty();
    }

    public final void appendChild(Widget child) {
        Widget last = lastChild;
        // Clearing nextSibling makes the appended child end the list.
        child.nextSibling = null;
        if (last != null) {
            last.nextSibling = child;
        } else {
            firstChild = child;
        }
        
        lastChild = child;
        Widget.markDirty();
    }
    
    public final void removeChild(Widget child) {
        Widget next = child.nextSibling;
        // The child must be in this list. When it sits at an end, that end is patched; for
        // example, removing the last child makes its predecessor lastChild.
        Widget previous = findPreviousSibling(child);
        if (next == null) {
            lastChild = previous;
        }

        if (previous != null) {
            previous.nextSibling = next;
        } else {
            firstChild = next;
        }
        
        child.nextSibling = null;
        Widget.markDirty();
    }

    public final Widget findPreviousSibling(Widget child) {
        Widget previous = null;

        // Linear walk; null means the child is first.
        for (Widget current = firstChild; current != null && child != current; current = current.nextSibling) {
            previous = current;
        }

        return previous;
    }
    
    
    
    public final void scrollToShow(Widget target, boolean alignEnd) {
        short[] pair = ShortPairs.newPair();
        // Moving the offset by the computed shift scrolls the target into view.
        computeScroll(pair, target, alignEnd);
        moveBy(ShortPairs.first(pair), ShortPairs.second(pair));
    }
    
    // Computes the scroll needed to bring the target widget into view.
    public final void computeScroll(short[] out, Widget target, boolean alignEnd) {
        int sumX = 0;
        int sumY = 0;

        WidgetGroup ancestor;
        // Each intermediate ancestor adds its position minus its own scroll, which gives the
        // target's place in this group's content.
        for (ancestor = target.container; ancestor != null && ancestor != this;
                ancestor = ancestor.container) {
            sumX += ancestor.left - ancestor.offsetX;
            sumY += ancestor.top - ancestor.offsetY;
        }

        // Reaching null means the target is not inside this group, so no scroll is produced.
        if (ancestor == null) {
            ShortPairs.setFirst((short) 0, out);
            ShortPairs.setSecond((short) 0, out);
        } else {
            int left = sumX + target.left - offsetX;
            int top = sumY + target.top - offsetY;
            // right and bottom are how far the target's far edges pass this group's visible
            // extent; left and top, when negative, are how far its near edges fall short.
            int right = left + target.width - width;
            int bottom = top + target.height - height;
            boolean wider = target.width > width;
            boolean taller = target.height > height;
            int shiftX = 0;
            int shiftY = 0;
            // A target larger than the view aligns its start, or its end when alignEnd is set. A
            // smaller one shifts just enough; for example, view width 100 and a target at 120 with
            // width 30 give right 50 and a shift of 50.
            if (wider) {
                shiftX = alignEnd ? right : left;
            } else {
                if (left < 0) {
                    shiftX = left;
                }

                if (right > 0) {
                    shiftX = right;
                }
            }

            if (taller) {
                shiftY = alignEnd ? bottom : top;
            } else {
                if (top < 0) {
                    shiftY = top;
                }

                if (bottom > 0) {
                    shiftY = bottom;
                }
            }

            ShortPairs.setFirst((short) shiftX, out);
            ShortPairs.setSecond((short) shiftY, out);
        }
    }
    
    public final void onVisibilityChanged(boolean shown) {
        super.onVisibilityChanged(shown);
        
        // Every child is told, visible or not, before the -123 event, which carries 1 for shown
        // and 0 for hidden.
        for (Widget child = firstChild; child != null; child = child.nextSibling) {
            child.onVisibilityChanged(shown);
        }

        dispatchEvent(this, -123, shown ? 1 : 0);
    }

    public final void setLayer(int value) {
        layer = (byte) value;
    }

    public final void renderChildren(Sprite sprite) {
        for (Widget child = this.firstChild; child != null; child = child.nextSibling) {
            if (child.visible) {
                child.paint(sprite);
            }
        }

    }


    public void paint(Sprite sprite) {
        short dx = (short) (left - offsetX);
        short dy = (short) (top - offsetY);
        sprite.offset(dx, dy);
        if (clipping) {
            short clipLeft = sprite.getLeft();
            short clipTop = sprite.getTop();
            short clipWidth = sprite.width;
            short clipHeight = sprite.height;
            // The group's own area in content coordinates, from the offset to the offset plus
            // size, is intersected with the sprite's current clip; for example, offsetX 0, width
            // 100 and a clip from 50 to 200 leave 50 to 100.
            int left = offsetX;
            int top = offsetY;
            int right = width + offsetX;
            int bottom = height + offsetY;
            int clipRight = clipLeft + clipWidth;
            int clipBottom = clipTop + clipHeight;
            left = clipLeft > left ? clipLeft : left;
            top = clipTop > top ? clipTop : top;
            right = clipRight < right ? clipRight : right;
            bottom = clipBottom < bottom ? clipBottom : bottom;
            short visibleWidth = (short) (right - left);
            short visibleHeight = (short) (bottom - top);
            // An empty intersection skips the children; otherwise the previous clip is restored
            // after they paint.
            if (visibleWidth > 0 && visibleHeight > 0) {
                sprite.setPosition((short) left, (short) top, visibleWidth, visibleHeight);
                renderChildren(sprite);
                sprite.setPosition(clipLeft, clipTop, clipWidth, clipHeight);
            }
        } else {
            renderChildren(sprite);
        }

        // Undoing the translation returns the sprite to the state the caller passed in.
        sprite.offset((short) (-dx), (short) (-dy));
    }
    
    
    public void readState(ObjectReader reader) {
        // Reads must follow the stored order: base state, offsets, clipping, layer, child count,
        // then each child, which is attached to this group through setContainer.
        super.readState(reader);
        offsetX = reader.readShortValue();
        offsetY = reader.readShortValue();
        clipping = reader.readBooleanValue();
        layer = reader.readByteValue();
        short count = reader.readShortValue();

        for (int index = 0; index < count; ++index) {
            cast(reader.readObject((byte)-60, true, false)).setContainer(this);
        }

    }

    public final void moveFirst(Widget child) {
        // With zero or one child the order cannot change, so nothing is done.
        if (lastChild != firstChild) {
            removeChild(child);
            child.nextSibling = firstChild;
            firstChild = child;
        }
    }
    
    public final void moveLast(Widget child) {
        if (lastChild != firstChild) {
            removeChild(child);
            appendChild(child);
        }
    }
    
    public final void insertBefore(Widget child, Widget anchor) {
        // anchor must be in this list; placing a child before itself is skipped.
        if (lastChild != firstChild && child != anchor) {
            removeChild(child);
            Widget previous = findPreviousSibling(anchor);
            child.nextSibling = anchor;
            if (previous != null) {
                previous.nextSibling = child;
            } else {
                firstChild = child;
            }

        }
    }
    
    public final Widget getChildAt(int index) {
        // Index 0 is firstChild, and the index must be below the child count.
        Widget child = firstChild;

        for (int step = 0; step < index; ++step) {
            child = child.nextSibling;
        }

        return child;
    }
    
    public final void handleProperty(int id, boolean apply, SpatialObject target) {
        switch(id) {
            case 13:
                // With apply, the target's bounds are copied and the offset moves by the same
                // distance as the position, so the content stays put on screen. For example, left
                // going from 10 to 30 with the offset going from 0 to 20 keeps the paint shift at
                // 10. Without apply, the group's bounds are written into the target.
                if (apply) {
                    short[] bounds = target.getBoundsArray();
                    short newX = RectUtil.getX(bounds);
                    short newY = RectUtil.getY(bounds);
                    short newWidth = RectUtil.getWidth(bounds);
                    short newHeight = RectUtil.getHeight(bounds);
                    short oldX = left;
                    short oldY = top;
                    setBounds(newX, newY, newWidth, newHeight);
                    moveBy((short)(newX - oldX), (short)(newY - oldY));
                } else {
                    target.setBounds(left, top, width, height);
                }
                return;
        }
        super.handleProperty(id, apply, target);
    }

    public static WidgetGroup asGroup(Object o) {
        return (WidgetGroup) o;
    }

}
