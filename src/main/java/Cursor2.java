/**
 * Grid cursor on a TileMap that walks one cell at a time in the current heading, with a repeat
 * timer driven by advanceBy. In state 0 (idle) it looks up the sprite under it as its target, and
 * while that sprite does not block it tracks it: the position and footprint come from the sprite,
 * and steps skip past its cells. In state 1 (placing) the footprint is the tile size of the zone's
 * selected type, and startPlacing nudges the cursor onto a walkable area. Moves are checked for
 * bounds through canMove and for walkable area on the board before moveTo applies them.
 */
public final class Cursor2 {
    /**
     * Values 0 to 3 pick the step direction used in stepInDirection; 5 stops all movement.
     */
    public byte heading;
    /**
     * While idle, this is the non-blocking sprite under the cursor or null; startPlacing and
     * clearTarget set it to null.
     */
    public LinkedSprite target;
    public int row;
    public int column;
    /**
     * Counts down by the elapsed time given to advanceBy; each time it reaches zero or below, one
     * step is taken.
     */
    public int cooldown;
    public byte state;
    public TileMap board;

    private boolean canMove(int row, int col) {
        // When not idle, the far corner stepSize-1 cells back must also be in bounds, so a multi-cell
        // footprint stays on the board.
        if (!TileMap.inBounds(row, col) || (!isIdle() && !TileMap.inBounds(row - (stepSize() - 1), col - (stepSize() - 1)))) {
            return false;
        }
        return true;
    }

    public Cursor2(TileMap tileMap) {
        this.board = tileMap;
        this.row = 23;
        this.column = 13;
        this.state = 0;
        // Heading 5 means stopped, and advanceBy then does nothing.
        this.heading = 5;
        // The first repeat waits 500 and each later one 200, as set by baseCooldown and
        // stepCooldown.
        this.cooldown = baseCooldown();
    }

    public final boolean advanceBy(int elapsed) {
        boolean moved = false;
        if (this.heading == 5) {
            return false;
        }
        // Example: cooldown 500 and elapsed 600 leaves -100, so one step brings it to 100. Another
        // 350 leaves -250, so two steps bring it to 150.
        this.cooldown -= elapsed;
        // A step that stepInDirection refuses still uses up one cooldown period, so the loop
        // always ends.
        while (this.cooldown <= 0) {
            stepInDirection(this.heading);
            this.cooldown += stepCooldown();
            moved = true;
        }
        return moved;
    }

    public final void setDirection(byte dir) {
        this.heading = dir;
        // Resets the repeat delay to the longer first wait, so holding a direction steps once now
        // and repeats only after 500 more elapsed.
        this.cooldown = baseCooldown();
        int repeatCount = repeatCount();
        boolean onBuilding = isOnBuilding();
        if (dir != 5) {
            // Steps immediately, but stops early if the cursor moves on or off a building.
            for (int i = 0; i < repeatCount && onBuilding == isOnBuilding(); i++) {
                stepInDirection(dir);
            }
        }
    }

    public final void stop() {
        this.heading = 5;
    }

    public static byte directionCode(int key) {
        // Keys 1, 2, 3 and 4 map to headings 0, 2, 3 and 1; any other key gives 5, which stops the
        // cursor.
        int dir = 5;
        switch (key) {
            case 1:
                dir = 0;
                break;
            case 2:
                dir = 2;
                break;
            case 3:
                dir = 3;
                break;
            case 4:
                dir = 1;
                break;
        }
        return (byte) dir;
    }

    public final int currentRow() {
        // While tracking, the target's right and bottom fields stand in for row and column, so the
        // reported cell follows the building.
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

    public final void moveTo(int row, int column) {
        this.row = row;
        this.column = column;
        // The target is re-resolved only when idle.
        if (isIdle()) {
            updateTarget();
        }
    }

    /**
     * Tests whether the area of stepSize cells at the current row and column is free on the board.
     */
    public final boolean canStep() {
        return this.board.isAreaFree(this.row, this.column, stepSize());
    }

    public final boolean isPlacing() {
        return 1 == this.state;
    }

    public final boolean isIdle() {
        return this.state == 0;
    }

    public final void endPlacing() {
        // clearTarget first returns the cursor to idle, so updateTarget then looks up the sprite
        // under the current cell again.
        clearTarget();
        updateTarget();
    }

    public final void startPlacing() {
        // The target is cleared before findFreeSpot so stepSize takes the footprint of the
        // selected type and not of the old target.
        this.target = null;
        this.state = 1;
        findFreeSpot();
    }

    public final boolean isOnBuilding() {
        return hasTarget() && !this.target.isBlocking();
    }

    public final void resetPosition() {
        this.row = this.board.selCol;
        // The target is dropped and the state set to idle, but the target is not looked up again
        // here.
        this.column = this.board.selRow;
        clearTarget();
    }

    public final int stepSize() {
        // Placing uses the selected type's footprint, tracking uses the target's footprint, and
        // any other state uses a single cell.
        if (isPlacing()) {
            return GameApp.getInstance().world.buildingTypes.getTileSize(CityManager.current().zones.selectedType);
        }
        if (isTracking()) {
            return this.target.getTileSize();
        }
        return 1;
    }

    private boolean hasTarget() {
        return this.target != null;
    }

    private boolean isTracking() {
        return isIdle() && isOnBuilding();
    }

    private void clearTarget() {
        this.target = null;
        this.state = 0;
    }

    public final void onTargetLost(StatusEffect statusEffect) {
        // Only the tracked sprite matters; the cursor keeps that sprite's position and then
        // becomes idle with no target.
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
        // The position is read before clearTarget, since after it isTracking is false and
        // currentRow would return the old row.
        this.row = currentRow();
        this.column = currentCol();
        clearTarget();
    }

    private void updateTarget() {
        // A blocking sprite is not kept as the target, so isOnBuilding and isTracking stay false
        // over it.
        this.target = this.board.findCell(this.row, this.column);
        if (isTargetBlocking()) {
            this.target = null;
        }
    }

    private boolean isTargetBlocking() {
        return hasTarget() && this.target.isBlocking();
    }

    /**
     * Directions 0 to 3 move the column down, the row up, the column up and the row down by one;
     * returns false and leaves the cursor in place when the new cell is out of bounds or not
     * walkable.
     */
    private boolean stepInDirection(byte dir) {
        int newRow = this.row;
        int newCol = this.column;
        LinkedSprite cell = null;
        // while tracking, skip over the cells that still belong to the current target
        do {
            switch (dir) {
                case 0:
                    newCol--;
                    break;
                case 1:
                    newRow++;
                    break;
                case 2:
                    newCol++;
                    break;
                case 3:
                    newRow--;
                    break;
            }
            if (isTracking()) {
                cell = this.board.findCell(newRow, newCol);
            }
        } while (isTracking() && cell == this.target && canMove(newRow, newCol));
        int stepSize = stepSize();
        // When idle only the single cell is tested.
        if (isIdle()) {
            stepSize = 1;
        }
        if (!canMove(newRow, newCol) || !this.board.isAreaWalkable(newRow, newCol, stepSize)) {
            return false;
        }
        // moveTo looks up the target again when idle, so stepping onto or off a building changes
        // tracking at once.
        moveTo(newRow, newCol);
        return true;
    }

    /**
     * Tries column offsets 0 to stepSize-1, and for each of them row offsets 0 to stepSize-1, and
     * stops at the first walkable area. Example with stepSize 2: it tries (0,0), (1,0), (0,1) and
     * (1,1) as (row, column) offsets. If none of them is walkable, both offsets end at stepSize
     * and the cursor moves by that amount in each direction.
     */
    private void findFreeSpot() {
        int rowOffset;
        int colOffset = 0;
        int stepSize = stepSize();
        boolean found;
        do {
            rowOffset = 0;
            do {
                found = this.board.isAreaWalkable(this.row + rowOffset, this.column + colOffset, stepSize);
            } while (!found && ++rowOffset < stepSize);
        } while (!found && ++colOffset < stepSize);
        this.row += rowOffset;
        this.column += colOffset;
    }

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
