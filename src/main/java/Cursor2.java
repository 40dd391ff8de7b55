public final class Cursor2 {
    public byte mode;
    public LinkedSprite target;
    public int row;
    public int column;
    public int col;
    public byte direction;
    public TileMap board;

    private boolean canMove(int i, int i2) {
        // Off rest, the far corner stepSize-1 cells back must also be in bounds, so a multi-cell
        // footprint stays on the board.
        if (!TileMap.inBounds(i, i2) || (!atRest() && !TileMap.inBounds(i - (stepSize() - 1), i2 - (stepSize() - 1)))) {
            return false;
        }
        return true;
    }

    public Cursor2(TileMap tileMap) {
        this.board = tileMap;
        this.row = 23;
        this.column = 13;
        this.direction = (byte) 0;
        // Mode 5 means stopped, and advanceBy then does nothing.
        this.mode = (byte) 5;
        this.col = baseCooldown();
    }

    public final boolean advanceBy(int i) {
        boolean moved = false;
        if (this.mode == 5) {
            return false;
        }
        // Example: col 500 and elapsed 600 leaves -100, so one step brings col to 100. Another 350
        // leaves -250, so two steps bring it to 150.
        this.col -= i;
        while (this.col <= 0) {
            stepInDirection(this.mode);
            this.col += stepCooldown();
            moved = true;
        }
        return moved;
    }

    public final void setDirection(byte b) {
        this.mode = b;
        this.col = baseCooldown();
        int repeatCount = repeatCount();
        boolean isBlocked = isBlocked();
        if (b != 5) {
            // Steps immediately, but stops early if the blocked state changes.
            for (int i = 0; i < repeatCount && isBlocked == isBlocked(); i++) {
                stepInDirection(b);
            }
        }
    }

    public final void stop() {
        this.mode = (byte) 5;
    }

    /**
     * Input codes 1–4 map to directions 0, 2, 3 and 1; anything else gives 5, which is stop.
     */
    public static byte directionCode(int i) {
        int i2 = 5;
        switch (i) {
            case 1:
                i2 = 0;
                break;
            case 2:
                i2 = 2;
                break;
            case 3:
                i2 = 3;
                break;
            case 4:
                i2 = 1;
                break;
        }
        return (byte) i2;
    }

    public final int currentRow() {
        if (isTracking()) {
            return this.target.right;
        }
        return this.row;
    }

    public final int currentCol() {
        if (isTracking()) {
            return this.target.bottom;
        }
        return this.column;
    }

    public final void moveTo(int i, int i2) {
        this.row = i;
        this.column = i2;
        // The target is re-resolved only at rest.
        if (atRest()) {
            updateTarget();
        }
    }

    public final boolean canStep() {
        return this.board.isAreaFree(this.row, this.column, stepSize());
    }

    public final boolean isForward() {
        if (1 == this.direction) {
            return true;
        }
        return false;
    }

    public final boolean isIdle() {
        if (this.direction == 0) {
            return true;
        }
        return false;
    }

    private boolean atRest() {
        return isIdle();
    }

    public final void restartMove() {
        clearTarget();
        updateTarget();
    }

    public final void halt() {
        this.target = null;
        this.direction = (byte) 1;
        findFreeSpot();
    }

    public final boolean isBlocked() {
        if (!hasTarget() || this.target.canStop()) {
            return false;
        }
        return true;
    }

    public final void resetPosition() {
        this.row = this.board.selCol;
        this.column = this.board.selRow;
        clearTarget();
    }

    public final int stepSize() {
        if (isForward()) {
            return GameApp.getInstance().world.queue.getTileSize(CityManager.current().zones.energy);
        }
        if (isTracking()) {
            return this.target.getTileSize();
        }
        return 1;
    }

    private boolean hasTarget() {
        if (this.target != null) {
            return true;
        }
        return false;
    }

    private boolean isTracking() {
        if (atRest() && isBlocked()) {
            return true;
        }
        return false;
    }

    private boolean isTrackingNow() {
        return isTracking();
    }

    private void clearTarget() {
        this.target = null;
        this.direction = (byte) 0;
    }

    public final void onTargetLost(StatusEffect statusEffect) {
        if (hasTarget() && statusEffect == this.target) {
            snapToTarget();
        }
    }

    public final void setTarget(LinkedSprite linkedSprite) {
        this.target = linkedSprite;
        this.row = this.target.right;
        this.column = this.target.bottom;
    }

    private void snapToTarget() {
        this.row = currentRow();
        this.column = currentCol();
        clearTarget();
    }

    private void updateTarget() {
        this.target = this.board.findCell(this.row, this.column);
        if (isTargetBlocking()) {
            this.target = null;
        }
    }

    private boolean isTargetBlocking() {
        if (hasTarget() && this.target.isBlocking()) {
            return true;
        }
        return false;
    }

    private boolean stepInDirection(byte b) {
        int i = this.row;
        int i2 = this.column;
        LinkedSprite linkedSprite = null;
        // while tracking, skip over the cells that still belong to the current target
        do {
            // Direction 0 decreases column, 1 increases row, 2 increases column and 3 decreases
            // row.
            switch (b) {
                case 0:
                    i2--;
                    break;
                case 1:
                    i++;
                    break;
                case 2:
                    i2++;
                    break;
                case 3:
                    i--;
                    break;
            }
            if (isTracking()) {
                linkedSprite = this.board.findCell(i, i2);
            }
        } while (isTrackingNow() && linkedSprite == this.target && canMove(i, i2));
        int stepSize = stepSize();
        // At rest only the single cell is tested.
        if (atRest()) {
            stepSize = 1;
        }
        if (!canMove(i, i2) || !this.board.isAreaOccupied(i, i2, stepSize)) {
            return false;
        }
        moveTo(i, i2);
        return true;
    }

    private void findFreeSpot() {
        int i;
        int i2 = 0;
        int stepSize = stepSize();
        boolean found;
        // Tries offsets within a stepSize square, row offset innermost. If none matches, both
        // offsets end at stepSize.
        do {
            i = 0;
            do {
                found = this.board.isAreaOccupied(this.row + i, this.column + i2, stepSize);
            } while (!found && ++i < stepSize);
        } while (!found && ++i2 < stepSize);
        this.row += i;
        this.column += i2;
    }

    /**
     * Same units as the elapsed value passed to advanceBy.
     */
    private static int baseCooldown() {
        return 500;
    }

    private static int stepCooldown() {
        return 200;
    }

    private static int repeatCount() {
        return 1;
    }
}
