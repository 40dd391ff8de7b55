/**
 * Draws a highlight frame and optional fill over a square block of map cells anchored at the
 * cursor's current cell.
 */
public final class HighlightRenderer extends Widget {

    public int[][] offsets;

    public Drawable layer;

    public int[][] deltaTable;

    public Monster camera;
    public Cursor2 map;

    public HighlightRenderer
    (Cursor2 map, Monster camera, Drawable layer) {
        this.map = map;
        this.camera = camera;
        this.layer = layer;
        // Precomputes screen x (offsets) and y (deltaTable) for cell offsets (-i,-j) with i and j
        // from 0 to 4. stepSize therefore must not exceed 5.
        offsets = new int[5][5];
        deltaTable = new int[5][5];
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                offsets[i][j] = MapRenderer.toScreenX(
                    -i,
                    -j);
                deltaTable[i][j] = MapRenderer.toScreenY(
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
        int[][] offsets = this.offsets;
        int[][] deltaTable = this.deltaTable;
        // The 41 and 141 pixel shifts are repeated in computeCorners, so both methods must change
        // together.
        int offsetX = MapRenderer.toScreenX(row, col)
            - camera.getPosX()
            - 41;
        int offsetY = MapRenderer.toScreenY(row, col)
            - camera.getPosY()
            - 141;
        // Idle uses edge frames 0 to 3 with no fill. A cursor that can step fills with 20 and uses
        // edges 4 to 7, and otherwise it fills with 21 and uses edges 12 to 15.
        int cornerIndex;
        if (map.isIdle()) {
            cornerIndex = 23;
        } else if (map.canStep()) {
            cornerIndex = 20;
        } else {
            cornerIndex = 21;
        }
        int ringIndex = cornerIndex;
        Drawable layer = this.layer;
        int cornerBase = 0;
        if (!map.isIdle()) {
            if (ringIndex == 21) {
                cornerBase = 12;
            } else {
                cornerBase = 4;
            }
        }

        // Each pass draws one tile on each edge: +0 along column last, +1 along row last, +2 along
        // column 0 and +3 along row 0. With size 1 all four land on one cell.
        for (int i = 0; i < size; i++) {
            int screenX, screenY;
            screenX = offsetX + offsets[i][last];
            screenY = offsetY + deltaTable[i][last];
            layer.draw(cornerBase, graphics, (short)screenX, (short)screenY);
            screenX = offsetX + offsets[last][i];
            screenY = offsetY + deltaTable[last][i];
            layer.draw(1 + cornerBase, graphics, (short)screenX, (short)screenY);
            screenX = offsetX + offsets[i][0];
            screenY = offsetY + deltaTable[i][0];
            layer.draw(2 + cornerBase, graphics, (short)screenX, (short)screenY);
            screenX = offsetX + offsets[0][i];
            screenY = offsetY + deltaTable[0][i];
            layer.draw(3 + cornerBase, graphics, (short)screenX, (short)screenY);
            // When not idle, every cell gets the fill frame, which makes size*size draws per
            // paint.
            if (ringIndex != 23) {
                for (int j = 0; j < size; j++) {
                    screenX = offsetX + offsets[i][j];
                    screenY = offsetY + deltaTable[i][j];
                    layer.draw(ringIndex, graphics, (short)screenX, (short)screenY);
                }
            }
        }
    }

    public final LinkedSprite getSource() {
        return map.target;
    }

    /**
     * Returns the frame's bounding rectangle using the same origin as paint. layer must be a
     * FrameSet, and the edges are measured with frames 0 to 3 whatever cornerBase paint would use.
     */
    public final short[] computeCorners() {
        Cursor2 map = this.map;
        int row = map.currentRow();
        int col = map.currentCol();
        int last = map.stepSize() - 1;
        int[][] offsets = this.offsets;
        int[][] deltaTable = this.deltaTable;
        int offsetX = MapRenderer.toScreenX(row, col)
            - camera.getPosX()
            - 41;
        int offsetY = MapRenderer.toScreenY(row, col)
            - camera.getPosY()
            - 141;
        FrameSet layer = (FrameSet)this.layer;
        short left = (short)(offsetX + offsets[last][0] + layer.getDrawX(2));
        short top = (short)(offsetY + deltaTable[last][last] + layer.getDrawY(1));
        short width = (short)((offsetX + offsets[0][last])
            + layer.getDrawX(0)
            + layer.getFrameWidth(0)
            - left);
        short height = (short)((offsetY + deltaTable[0][0])
            + layer.getDrawY(3)
            + layer.getFrameHeight(3)
            - top);
        return RectUtil.makeRect(left, top, width, height);
    }
}
