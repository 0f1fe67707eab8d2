import javax.microedition.lcdui.Image;

/**
 * Board state for a level: cell-change rules built by setupLevel, cursor moves, and the path
 * search between cells.
 */
public final class SaveData extends Scene
{

    public int counter;
    /**
     * The four move codes that tryStep draws from; tryStep also handles 8, which never comes from
     * this list.
     */
    public static byte[] directions = {1, 6, 2, 5};

    public int boardMode;
    public int delay = 7;

    public byte[][] board;

    public static short levelGroup;

    public byte boardWidth;
    public byte boardHeight;
    public byte[][] board2;

    public static final byte[] pipeLetters = {68,76,83,86};

    /**
     * Cursor as (row, col). setCell reads it as 1-based, while tryStep and isStepValid use it as
     * is.
     */
    public byte[] altCursor = {-1, -1};
    public byte[] pathFlags;

    public Image[][] sprites;

    // Triples of (type, from, to) used by setCell to switch a cell's value.
    public byte[] history;
    public byte  difficultyStep;

    public boolean flagL;
    public boolean flagM;
    public byte blockType = -1;
    public byte prevState = -1;


    public boolean bonusActive;

    public byte[][] nextFrames;
    public byte[][] pathTwo;
    public int[] flags;
    public char[] headerChars;

    /**
     * With useAlt, value 0 sets the cell under the cursor to 2 and value 3 sets it to 1. Otherwise
     * the first history triple whose type equals value and whose from equals the cell rewrites
     * that cell, and no later triple does.
     */
    public final void setCell(byte[][] grid, byte value, boolean useAlt)
    {
        // altCursor is 1-based here, since the cell touched is
        // grid[altCursor[0]-1][altCursor[1]-1]; both parts must be at least 1.
        if(useAlt)
        {
            if(value == 0)
            {
                if(grid[altCursor[0]-1][altCursor[1]-1] == 2);
                else
                    grid[altCursor[0]-1][altCursor[1]-1] = 2;
            }
            else if(value == 3)
            {
                if(grid[altCursor[0]-1][altCursor[1]-1] == 1);
                else
                    grid[altCursor[0]-1][altCursor[1]-1] = 1;
            }
        }
        else
        {
            // Only the first difficultyStep bytes hold entries. Because the loop returns on the
            // first match, a chain such as 1->2, 2->3 advances one step per call.
            for(int k = 0; k < difficultyStep; k+=3)
                if(value == history[k])
                if(grid[altCursor[0]-1][altCursor[1]-1] == history[k+1])
                {
                    grid[altCursor[0]-1][altCursor[1]-1] = history[k+2];
                    return;
                }
        }
    }

    /**
     * Out-of-range positions return false instead of throwing. The column bound comes from row 0,
     * so the grid must be non-empty with rows of equal length.
     */
    public final boolean cellMatches(byte[][] grid, int row, int col, byte value)
    {
        if(row < 0 || row >= grid.length) return false;
        if(col < 0 || col >= grid[0].length) return false;
        return grid[row][col] == value;
    }

    /**
     * Returns the first matching index, or -1 if there is none.
     */
    public final byte indexOfByte(byte[] arr, byte value)
    {
        byte found = -1;
        for(byte idx = 0; idx < arr.length; idx++)
        {
            if(arr[idx] == value)
            {
                found = idx;
                break;
            }
        }
        return found;
    }

    /**
     * Returns the corner on the far side from (row, col), using 1 for the near edge and the last
     * index for the far edge. For example, an 11x11 grid with row 7 and col 3 gives {1, 10}.
     */
    public final byte[] targetCorner(byte[][] grid, int row, int col)
    {
        byte[] corner = new byte[2];
        int lastRow = grid.length - 1;
        int lastCol = grid[0].length - 1;
        if(row > lastRow / 2)
        {
            corner[0] = 1;
            if(col > lastCol / 2)
            {
                corner[1] = 1;
            }
            else
            {
                corner[1] = (byte) lastCol;
            }
        }
        else
        {
            corner[0] = (byte) lastRow;
            if(col > lastCol / 2)
            {
                corner[1] = 1;
            }
            else
            {
                corner[1] = (byte) lastCol;
            }
        }
        return corner;
    }


    /**
     * Samples cells at even row and column indices and divides by (cols/2)*(rows/2). For example,
     * an 8x8 grid has 16 samples, and 4 owned gives 25. A grid with fewer than 2 rows or columns
     * makes total 0, and the division throws.
     */
    private int ownershipPercent(byte[][] grid, boolean useAlt)
    {
        int owned = 0;
        int total = grid[0].length / 2 * (grid.length / 2);
        int unused = 0;
        byte target = prevState;
        if(useAlt)
        {
            target = 2;
        }

        for(int r = 0; r < grid.length; r += 2)
        {
            for(int c = 0; c < grid[0].length; c += 2)
            {
                if(grid[r][c] == target)
                {
                    owned++;
                }
            }
        }
        return owned * 100 / total;
    }

    /**
     * Appends one (type, row, col) triple at difficultyStep and advances it by 3. There is no room
     * check, so history must be sized for every entry.
     */
    public final void addMoveEntry(byte type, int row, int col)
    {
        history[difficultyStep] = type;
        difficultyStep++;
        history[difficultyStep] = (byte) row;
        difficultyStep++;
        history[difficultyStep] = (byte) col;
        difficultyStep++;
    }

    /**
     * Each case allocates history with room for exactly its entries, so difficultyStep must be 0
     * on entry or addMoveEntry runs past the end. Any levelGroup outside 0..6 changes nothing.
     */
    public final void setupLevel()
    {
        int unused = 0;
        switch(levelGroup)
        {
            case 0:
            {
                history = new byte[1 * 3];
                blockType = 1;
                addMoveEntry((byte) 0, 1, 2);
                prevState = 2;
                break;
            }
            case 1:
            {
                history = new byte[2 * 3];
                blockType = 1;
                addMoveEntry((byte) 0, 1, 2);
                addMoveEntry((byte) 0, 2, 1);
                prevState = 2;
                break;
            }
            case 2:
            {
                history = new byte[3 * 3];
                setOption(pipeLetters[3], (byte) 11, (byte) 1);
                flagM = true;
                flagL = false;
                addMoveEntry((byte) 3, 2, 1);
                blockType = 1;
                addMoveEntry((byte) 0, 1, 2);
                addMoveEntry((byte) 0, 2, 1);
                prevState = 2;
                break;
            }
            case 3:
            {
                history = new byte[4 * 3];
                setOption(pipeLetters[3], (byte) 11, (byte) 1);
                flagM = true;
                flagL = false;
                // Entry order matters because setCell takes the first match: a cell at 3 goes to
                // 2, and a cell at 2 goes to 1.
                addMoveEntry((byte) 3, 3, 2);
                addMoveEntry((byte) 3, 2, 1);
                blockType = 1;
                addMoveEntry((byte) 0, 1, 2);
                addMoveEntry((byte) 0, 2, 3);

                prevState = 3;
                break;
            }
            case 4:
            {
                history = new byte[5 * 3];
                setOption(pipeLetters[3], (byte) 11, (byte) 1);
                flagM = true;
                flagL = false;
                addMoveEntry((byte) 3, 3, 2);
                addMoveEntry((byte) 3, 2, 1);
                blockType = 1;
                // 2->3 comes before 3->2, so each call moves a cell at 2 up to 3 and a cell at 3
                // back down to 2.
                addMoveEntry((byte) 0, 1, 2);
                addMoveEntry((byte) 0, 2, 3);
                addMoveEntry((byte) 0, 3, 2);


                // prevState is the top value the type 0 chain reaches, and ownershipPercent counts
                // cells holding it.
                prevState = 3;
                break;
            }
            case 5:
            {
                history = new byte[6 * 3];
                setOption(pipeLetters[3], (byte) 11, (byte) 1);
                flagM = true;
                flagL = false;
                addMoveEntry((byte) 3, 4, 3);
                addMoveEntry((byte) 3, 3, 2);
                addMoveEntry((byte) 3, 2, 1);
                blockType = 1;
                addMoveEntry((byte) 0, 1, 2);
                addMoveEntry((byte) 0, 2, 3);
                addMoveEntry((byte) 0, 3, 4);


                prevState = 4;
                break;
            }
            case 6:
            {
                history = new byte[7 * 3];
                setOption(pipeLetters[3], (byte) 11, (byte) 1);
                flagM = true;
                flagL = false;
                addMoveEntry((byte) 3, 4, 3);
                addMoveEntry((byte) 3, 3, 2);
                addMoveEntry((byte) 3, 2, 1);
                blockType = 1;
                addMoveEntry((byte) 0, 1, 2);
                addMoveEntry((byte) 0, 2, 3);
                addMoveEntry((byte) 0, 3, 4);
                addMoveEntry((byte) 0, 4, 3);


                prevState = 4;
                break;
            }
        }
    }

    // Tries random directions until a step succeeds or every direction bit has been set.
    public final boolean tryRandomDirections(byte[][] grid, byte[][] marks, byte[] dirs, int count, int index, boolean fromAlt)
    {
        boolean done = false;
        int tried = 0;
        byte usedMask = 0;
        while(!done)
        {
            // pick indexes directions, so it has to lie in 0..3; the mask of four bits then fits
            // in a byte.
            int pick = GameManager.randomRange(0, directions.length - 1);
            byte dir = directions[pick];
            usedMask = (byte) (usedMask | (1 << pick));
            // Ends once all four bits are set, before tryStep runs for the pick that set the last
            // bit. A direction already tried may be picked and tried again.
            if(usedMask == 15)
            {
                break;
            }
            done = tryStep(grid, marks, dirs, count, dir, index, fromAlt);
        }
        return done;
    }

    public final boolean tryStep(byte[][] grid, byte[][] marks, byte[] dirs, int count, int dir, int index, boolean fromAlt)
    {
        byte col = altCursor[1];
        byte row = altCursor[0];
        int turn = -1;
        if(!isStepValid(grid, dirs, dir, altCursor, index))
        {
            return false;
        }
        // Moves are two indices because cells and walls alternate. dir 8 does not move the cursor;
        // it only sets bonusActive and this entry's marks.
        switch(dir)
        {
            case 1:
            {
                row = (byte) (row - 2);
                turn = 8;
                break;
            }
            case 2:
            {
                col = (byte) (col - 2);
                turn = 5;
                break;
            }
            case 5:
            {
                col = (byte) (col + 2);
                turn = 6;
                break;
            }
            case 6:
            {
                row = (byte) (row + 2);
                turn = 7;
                break;
            }
            case 8:
            {
                bonusActive = true;
                marks[index][0] = 0;
                marks[index][1] = 9;
                marks[index][2] = 0;
                return true;
            }
        }
        // A dir not handled above leaves the position unchanged and counts as a failure.
        if(altCursor[1] == col && altCursor[0] == row)
        {
            return false;
        }
        altCursor[1] = col;
        altCursor[0] = row;
        // Only when this index's dirs entry is 0 does a move clear bonusActive. Unless fromAlt is
        // set, it also drops both stored paths and resets the first count entries of flags to -1.
        if(dirs[index] == 0)
        {
            bonusActive = false;
            if(!fromAlt)
            {
                nextFrames = null;
                pathTwo = null;
                for(int i5 = 0; i5 < count; i5++)
                {
                    flags[i5] = -1;
                }
            }
        }
        // marks[index] needs at least four entries.
        marks[index][1] = (byte) turn;
        marks[index][0] = 1;
        marks[index][3] = 12;
        return true;
    }

    public final boolean isStepValid(byte[][] grid, byte[] dirs, int dir, byte[] pos, int index)
    {
        boolean ok1;
        boolean ok2;
        byte wanted;
        byte col = pos[1];
        byte row = pos[0];
        int halfRows = grid.length / 2;
        int halfCols = grid[0].length / 2;
        ok1 = true;
        ok2 = true;
        // pos is checked against the grid before any neighbour is read. A dir other than 1, 2, 5
        // or 6 leaves ok1 true.
        if(row < 0 || row >= grid.length)
        {
            return false;
        }
        if(col < 0 || col >= grid[0].length)
        {
            return false;
        }
        switch(dir)
        {
            case 1:
            {
                // A move covers two indices. It needs room for the destination, and the wall cell
                // in between must not be 1.
                ok1 = row >= 2 && grid[row - 1][col] != 1;
                break;
            }
            case 2:
            {
                ok1 = col >= 2 && grid[row][col - 1] != 1;
                break;
            }
            case 5:
            {
                ok1 = col <= halfRows * 2 - 2 && grid[row][col + 1] != 1;
                break;
            }
            case 6:
            {
                ok1 = row <= halfCols * 2 - 2 && grid[row + 1][col] != 1;
                break;
            }
        }
        byte step = dirs[index];
        // For dirs 1 and 2, ok1 ensures row or col is at least 2, so the index two cells back is
        // never negative.
        if(boardMode == 0 && ok1)
        {
            if(step != 0)
            {
                if(step == 3)
                {
                    switch(dir)
                    {
                        case 1:
                        {
                            ok2 = grid[row - 2][col] < 3;
                            break;
                        }
                        case 2:
                        {
                            ok2 = grid[row][col - 2] < 3;
                            break;
                        }
                        case 5:
                        {
                            ok2 = grid[row][col + 2] < 3;
                            break;
                        }
                        case 6:
                        {
                            ok2 = grid[row + 2][col] < 3;
                            break;
                        }
                    }
                }
                else
                {
                    // wanted is 3 plus the index of the first 0 in dirs, e.g. dirs {2,0,3} gives
                    // 4. With no 0, indexOfByte returns -1 and wanted is 2, so only destination
                    // cells below 3 pass.
                    wanted = (byte) (indexOfByte(dirs, (byte) 0) + 3);
                    switch(dir)
                    {
                        case 1:
                        {

                            // This parses as (A && B) ? false : true, so the destination passes
                            // when it holds wanted or is below 3.
                            ok2 = !cellMatches(grid, row - 2, col, wanted) && grid[row - 2][col] >= 3 ? false : true;
                            break;
                        }
                        case 2:
                        {

                            ok2 = !cellMatches(grid, row, col - 2, wanted) && grid[row][col - 2] >= 3 ? false : true;
                            break;
                        }
                        case 5:
                        {

                            ok2 = !cellMatches(grid, row, col + 2, wanted) && grid[row][col + 2] >= 3 ? false : true;
                            break;
                        }
                        case 6:
                        {

                            ok2 = !cellMatches(grid, row + 2, col, wanted) && grid[row + 2][col] >= 3 ? false : true;
                            break;
                        }
                    }
                }
            }
        }
        if(!ok1 || !ok2)
        {
            return false;
        }
        return true;
    }

    // A* search over the maze cells; stores the path from target back to start.
    private void findPath(int startX, int startY, int targetX, int targetY, byte pathId)
    {
        int px;
        int py;
        byte width = boardWidth;
        byte height = boardHeight;
        int spare5 = 0;
        int spare6 = 0;
        // The heap is 1-based and holds node ids. Each cell is opened at most once, so ids never
        // exceed width*height.
        int[] heap = new int[(width * height) + 2];
        int[][] visit = new int[width + 1][height + 1];
        int[] heapX = new int[(width * height) + 2];
        int[] heapY = new int[(width * height) + 2];
        int[][] parentX = new int[width + 1][height + 1];
        int[][] parentY = new int[width + 1][height + 1];
        int[] priority = new int[(width * height) + 2];
        int[][] cost = new int[width + 1][height + 1];
        int[] heuristic = new int[(width * height) + 2];
        int spare7 = 0;
        int spare8 = 0;
        int spare9 = 0;
        int spare10 = 0;
        int spare11 = 0;
        int spare12 = 0;
        int spare13 = 0;
        int spare14 = 0;
        int spare15 = 0;
        int spare16 = 0;
        int spare17 = 0;
        int spare18 = 0;
        int spare19 = 0;
        int spare20 = 0;
        int nodeCount = 0;
        int spare22 = 0;
        int spare23 = 0;
        // Board indices are odd for cells and even for walls. (x-1)/2 maps a board index to a
        // search cell, e.g. 7 becomes 3, and 2*3+1 maps it back to 7.
        int sx = (startX - 1) / 2;
        int sy = (startY - 1) / 2;
        int tx = (targetX - 1) / 2;
        int ty = (targetY - 1) / 2;
        int heapSize = 1;
        heap[1] = 1;
        heapX[1] = sx;
        heapY[1] = sy;
        cost[sx][sy] = 0;
        int found;
        while (true)
        {
            if (heapSize == 0)
            {
                found = 0;
                break;
            }
            int cx = heapX[heap[1]];
            int cy = heapY[heap[1]];
            // visit holds 10 for closed and 9 for open. visit, cost and the parent arrays are
            // indexed [x][y], while board2 is indexed [y][x].
            visit[cx][cy] = 10;
            heapSize--;
            // Moves the last entry to the root and sifts it down; when priorities are equal the
            // child wins the swap.
            heap[1] = heap[heapSize + 1];
            int smallest = 1;
            while (true)
            {
                int cur = smallest;
                if (2 * cur + 1 <= heapSize)
                {
                    if (priority[heap[cur]] >= priority[heap[2 * cur]])
                    {
                        smallest = 2 * cur;
                    }
                    if (priority[heap[smallest]] >= priority[heap[(2 * cur) + 1]])
                    {
                        smallest = (2 * cur) + 1;
                    }
                }
                else if (2 * cur <= heapSize)
                {
                    if (priority[heap[cur]] >= priority[heap[2 * cur]])
                    {
                        smallest = 2 * cur;
                    }
                }
                if (cur == smallest)
                {
                    break;
                }
                int swap = heap[cur];
                heap[cur] = heap[smallest];
                heap[smallest] = swap;
            }
            for (int ny = cy - 1; ny <= cy + 1; ny++)
            {
                for (int nx = cx - 1; nx <= cx + 1; nx++)
                {
                    if (nx != -1 && ny != -1 && nx != width && ny != height)
                    {
                        int ok = 1;
                        // Keeps only the four orthogonal neighbours and drops the diagonals.
                        if (nx == cx - 1)
                        {
                            if (ny == cy - 1)
                            {
                                ok = 0;
                            }
                            else if (ny == cy + 1)
                            {
                                ok = 0;
                            }
                        }
                        else if (nx == cx + 1)
                        {
                            if (ny == cy - 1)
                            {
                                ok = 0;
                            }
                            else if (ny == cy + 1)
                            {
                                ok = 0;
                            }
                        }
                        if (ok != 0 && visit[nx][ny] != 10)
                        {
                            int open = 1;
                            byte cellX = (byte) ((nx * 2) + 1);
                            byte cellY = (byte) ((ny * 2) + 1);
                            // Looks at the wall cell in board2 between the current cell and the
                            // neighbour; a value of 1 blocks the move.
                            if (nx == cx - 1)
                            {
                                if (board2[cellY][cellX + 1] == 1)
                                {
                                    open = 0;
                                }
                            }
                            else if (nx == cx + 1)
                            {
                                if (board2[cellY][cellX - 1] == 1)
                                {
                                    open = 0;
                                }
                            }
                            else if (ny == cy - 1)
                            {
                                if (board2[cellY + 1][cellX] == 1)
                                {
                                    open = 0;
                                }
                            }
                            else if (ny == cy + 1)
                            {
                                if (board2[cellY - 1][cellX] == 1)
                                {
                                    open = 0;
                                }
                            }
                            if (open == 0)
                            {
                                continue;
                            }
                            if (visit[nx][ny] != 9)
                            {
                                // Node ids restart at 1 and reuse the start node's slot. The start
                                // has already been popped by then, so its heapX, heapY and
                                // priority are never read again.
                                nodeCount++;
                                int pos = heapSize + 1;
                                heap[pos] = nodeCount;
                                heapX[nodeCount] = nx;
                                heapY[nodeCount] = ny;
                                cost[nx][ny] = cost[cx][cy] + 10;
                                int dx = nx - tx;
                                int dy = ny - ty;
                                if (dx < 0)
                                {
                                    dx = -dx;
                                }
                                if (dy < 0)
                                {
                                    dy = -dy;
                                }
                                // Manhattan distance times the uniform step cost of 10, e.g. dx 2
                                // and dy 3 give 50.
                                heuristic[heap[pos]] = 10 * (dx + dy);
                                priority[heap[pos]] = cost[nx][ny] + heuristic[heap[pos]];
                                parentX[nx][ny] = cx;
                                parentY[nx][ny] = cy;
                                while (pos != 1 && priority[heap[pos]] <= priority[heap[pos / 2]])
                                {
                                    int tmp = heap[pos / 2];
                                    heap[pos / 2] = heap[pos];
                                    heap[pos] = tmp;
                                    pos /= 2;
                                }
                                heapSize++;
                                visit[nx][ny] = 9;
                            }
                            else
                            {
                                int newCost;
                                if ((newCost = cost[cx][cy] + 10) < cost[nx][ny])
                                {
                                    parentX[nx][ny] = cx;
                                    parentY[nx][ny] = cy;
                                    cost[nx][ny] = newCost;
                                    // Scans the heap linearly for the open node, then sifts it up
                                    // with its lowered priority.
                                    for (int k = 1; k <= heapSize; k++)
                                    {
                                        if (heapX[heap[k]] == nx && heapY[heap[k]] == ny)
                                        {
                                            priority[heap[k]] = cost[nx][ny] + heuristic[heap[k]];
                                            for (int p = k; p != 1 && priority[heap[p]] < priority[heap[p / 2]]; p /= 2)
                                            {
                                                int tmp = heap[p / 2];
                                                heap[p / 2] = heap[p];
                                                heap[p] = tmp;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The search stops as soon as the target is opened, not when it is popped. If start
            // and target are the same cell, that cell is closed on the first pop and never opened,
            // so the loop runs until the heap is empty and nothing is stored.
            if (visit[tx][ty] == 9)
            {
                found = 1;
                break;
            }
        }
        if (found != 0)
        {
            px = tx;
            py = ty;
            int pathLength = 0;
            // Counts steps back to the start without counting the start itself, so pathLength is
            // the number of moves.
            do
            {
                int nx = parentX[px][py];
                py = parentY[px][py];
                px = nx;
                pathLength++;
            } while (px != sx || py != sy);
            // pathFlags picks which of the two path fields gets the result. When no path is found,
            // neither field changes and neither does flags.
            if (pathFlags[pathId] == 1)
            {
                nextFrames = new byte[pathLength][2];
            }
            else
            {
                pathTwo = new byte[pathLength][2];
            }
            flags[pathId] = pathLength - 1;
            int wx = tx;
            int wy = ty;
            int idx = 0;
            // Writes from the target backwards and stops before the start. Entry 0 is the target,
            // and the last entry, at index flags[pathId], is the cell next to the start.
            do
            {
                byte cellX = (byte) ((wx * 2) + 1);
                byte cellY = (byte) ((wy * 2) + 1);
                if (pathFlags[pathId] == 1)
                {
                    nextFrames[idx][0] = cellX;
                    nextFrames[idx][1] = cellY;
                }
                else
                {
                    pathTwo[idx][0] = cellX;
                    pathTwo[idx][1] = cellY;
                }
                int nx = parentX[wx][wy];
                wy = parentY[wx][wy];
                wx = nx;
                idx++;
            } while (wx != sx || wy != sy);
        }
    }

}
