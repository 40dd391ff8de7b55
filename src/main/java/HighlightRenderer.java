/**
 * Paints a stepSize by stepSize block of highlight cells at the cursor's current cell. Cell
 * positions come from tables of MapRenderer screen coordinates for offsets (-i,-j), built once in
 * the constructor. These are added to an offset that places the current cell relative to the
 * camera. paint picks edge and fill frames from the cursor state. computeCorners derives the
 * bounding rectangle of the same edges from the layer's frame metrics.
 */
public final class HighlightRenderer extends Widget {

    public int[][] cellScreenX;

    public Drawable layer;

    public int[][] cellScreenY;

    public Monster camera;
    public Cursor2 map;

    public HighlightRenderer
    (Cursor2 map, Monster camera, Drawable layer) {
        this.map = map;
        this.camera = camera;
        this.layer = layer;
        // Precomputes screen x (cellScreenX) and y (cellScreenY) for cell offsets (-i,-j) with i
        // and j from 0 to 4. stepSize therefore must not exceed 5.
        cellScreenX = new int[5][5];
        cellScreenY = new int[5][5];
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                cellScreenX[i][j] = MapRenderer.toScreenX(
                    -i,
                    -j);
                cellScreenY[i][j] = MapRenderer.toScreenY(
                    -i,
                    -j);
            }
        }
    }

    public final void paint(Sprite graphics) {
        Cursor2 map = this.map;
        int row = map.currentRow();
        int col = map.currentCol();
        int size = map.stepSize();
        int last = size - 1;
        int[][] cellScreenX = this.cellScreenX;
        int[][] cellScreenY = this.cellScreenY;
        // paint and computeCorners build this offset the same way, including the fixed 41 and 141
        // shifts, so the rectangle matches what is drawn.
        int offsetX = MapRenderer.toScreenX(row, col)
            - camera.getPosX()
            - 41;
        int offsetY = MapRenderer.toScreenY(row, col)
            - camera.getPosY()
            - 141;
        int fillFrame;
        // An idle cursor uses frame 23, which the fill loop skips, with edge frames 0 to 3. A
        // cursor that can step fills with 20 and uses edges 4 to 7. Otherwise it fills with 21 and
        // uses edges 12 to 15.
        if (map.isIdle()) {
            fillFrame = 23;
        } else if (map.canStep()) {
            fillFrame = 20;
        } else {
            fillFrame = 21;
        }
        Drawable layer = this.layer;
        int edgeBase = 0;
        if (!map.isIdle()) {
            if (fillFrame == 21) {
                edgeBase = 12;
            } else {
                edgeBase = 4;
            }
        }

        // Pass i draws four edge cells: [i][last] with frame edgeBase, [last][i] with edgeBase+1,
        // [i][0] with edgeBase+2 and [0][i] with edgeBase+3. With size 3 that makes 12 edge draws,
        // and two of them land on each corner cell.
        for (int i = 0; i < size; i++) {
            int screenX, screenY;
            screenX = offsetX + cellScreenX[i][last];
            screenY = offsetY + cellScreenY[i][last];
            layer.draw(edgeBase, graphics, (short)screenX, (short)screenY);
            screenX = offsetX + cellScreenX[last][i];
            screenY = offsetY + cellScreenY[last][i];
            layer.draw(1 + edgeBase, graphics, (short)screenX, (short)screenY);
            screenX = offsetX + cellScreenX[i][0];
            screenY = offsetY + cellScreenY[i][0];
            layer.draw(2 + edgeBase, graphics, (short)screenX, (short)screenY);
            screenX = offsetX + cellScreenX[0][i];
            screenY = offsetY + cellScreenY[0][i];
            layer.draw(3 + edgeBase, graphics, (short)screenX, (short)screenY);
            // Outside the idle state each pass also fills row i of the cells, so size 3 gives 9
            // fill draws in all. Later passes' edge frames draw over earlier fill.
            if (fillFrame != 23) {
                for (int j = 0; j < size; j++) {
                    screenX = offsetX + cellScreenX[i][j];
                    screenY = offsetY + cellScreenY[i][j];
                    layer.draw(fillFrame, graphics, (short)screenX, (short)screenY);
                }
            }
        }
    }

    public final LinkedSprite getSource() {
        // Returns the cursor's target sprite as this widget's source.
        return map.target;
    }

    /**
     * Returns the frame's bounding rectangle using the same origin as paint. layer must be a
     * FrameSet, and the edges are measured with frames 0 to 3 whatever edgeBase paint would use.
     */
    public final short[] computeCorners() {
        Cursor2 map = this.map;
        int row = map.currentRow();
        int col = map.currentCol();
        int last = map.stepSize() - 1;
        int[][] cellScreenX = this.cellScreenX;
        int[][] cellScreenY = this.cellScreenY;
        int offsetX = MapRenderer.toScreenX(row, col)
            - camera.getPosX()
            - 41;
        int offsetY = MapRenderer.toScreenY(row, col)
            - camera.getPosY()
            - 141;
        FrameSet layer = (FrameSet)this.layer;
        // left uses cell [last][0] with frame 2's x, and top uses cell [last][last] with frame 1's
        // y. Width reaches the right edge of frame 0 at cell [0][last], and height reaches the
        // bottom of frame 3 at cell [0][0].
        short left = (short)(offsetX + cellScreenX[last][0] + layer.getDrawX(2));
        short top = (short)(offsetY + cellScreenY[last][last] + layer.getDrawY(1));
        short width = (short)((offsetX + cellScreenX[0][last])
            + layer.getDrawX(0)
            + layer.getFrameWidth(0)
            - left);
        short height = (short)((offsetY + cellScreenY[0][0])
            + layer.getDrawY(3)
            + layer.getFrameHeight(3)
            - top);
        return RectUtil.makeRect(left, top, width, height);
    }
}
