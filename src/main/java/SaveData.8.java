import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Board game scene: piece movement, captures, matches and the scripted demo.
 */
public final class SaveData extends Scene {
    public byte saveDataState = -1;
    public int bestCount = 0;
    public int soundMode;
    public String matchSound;
    public long frameTime;
    public int score;
    public int version = 7;
    public int demoPauseCount = 0;
    public boolean demoIdle = true;
    public boolean demoWaiting = false;
    public boolean demoCheckPause = true;
    public int demoPauseLimit = -1;
    public int demoStep = -1;
    public int[][] demoScript = (int[][]) null;
    public long demoTimer = -1L;
    public int demoLives = -1;
    public boolean dirty = false;
    public MenuDialog resultDialog;
    public int controlledIndex;
    public int pauseTimer;
    public byte[] movePos = {-1, -1};
    public byte pieceCount;
    public byte[] pathKinds;
    public byte[][] startPositions;
    public int[] moveTimers;
    public Image[][] sprites;
    public byte paintMode;
    public boolean matchFound;
    public long bonusScore;
    public int deathFrame = 0;
    public boolean matchPending = false;
    public byte speedShift = 0;
    public boolean bonusSpawned = false;
    public boolean bonusAvailable = false;
    public boolean lastLife = false;
    public byte avoidCell = -1;
    public int bonusX = -1;
    public int bonusY = -1;
    public int catchX = -1;
    public int catchY = -1;
    public byte caughtIndex = -1;
    public int respawnX = -1;
    public int respawnY = -1;
    public int lives = 3;
    public boolean dying = false;
    public boolean won = false;
    public int bonusFrame = 0;
    public int catchFrame = 0;
    public int respawnFrame = 0;
    public int bonusTimer = 0;
    public int respawnTimer = 0;
    public int catchTimer = 0;
    public int victoryTimer = 0;
    public boolean bonusAnim = false;
    public boolean catchAnim = false;
    public boolean respawnAnim = false;
    public boolean victory = false;
    public byte[][] firstPath = (byte[][]) null;
    public byte[][] secondPath = (byte[][]) null;
    public int[] pathSteps = null;
    public char[] charBuffer;
    public boolean arcadeMode;

    // Marks runs of three or more equal cells (even positions) in rows and columns and scores them
    private void detectMatches(byte[][] board, boolean demo) {
        int unusedRow = 0;
        int unusedCol = 0;
        int runCount = 0;
        for (int row = 0; row < board.length; row += 2) {
            for (int col = 0; col < board[0].length; col += 2) {
                byte value = board[row][col];
                int length = 0;
                // A run can be of any value, including 0.
                for (int k = col; k < board[0].length && board[row][k] == value; k += 2) {
                    length++;
                }
                if (length >= 3) {
                    int pos = col;
                    runCount++;
                    int points = 0;
                    int bonus = 0;
                    switch (length) {
                        case 3:
                            points = 3;
                            // runCount keeps counting into the column pass, and points are
                            // multiplied by it. A first run of 3 scores 3 with no bonus; a second
                            // run of 4 scores 9 × 2 = 18 plus a 3000 bonus. Runs longer than 6 are
                            // still marked but score nothing.
                            bonus = runCount == 1 ? 0 : 1000;
                            break;
                        case 4:
                            points = 9;
                            bonus = 3000;
                            break;
                        case 5:
                            points = 30;
                            bonus = 5000;
                            break;
                        case 6:
                            points = 60;
                            bonus = 7000;
                            break;
                        default:
                            break;
                    }
                    if (!demo) {
                        score += points * runCount;
                    }
                    if (!demo && arcadeMode) {
                        bonusScore += (long) bonus;
                    }
                    int n = 0;
                    while (n < length) {
                        // Markers go on the odd row below the run, so the even cells that the
                        // column pass scans stay unchanged. Each matched cell gets 10 at its
                        // lower-right odd position, and the odd gap before every cell after the
                        // first is cleared. The board therefore needs an index after every scanned
                        // even row and column.
                        board[row + 1][pos + 1] = 10;
                        matchFound = true;
                        if (n > 0) {
                            board[row + 1][pos] = 0;
                        }
                        n++;
                        pos += 2;
                    }
                    // Resume after the run, so the loop's += 2 lands on the first cell past it.
                    col = pos - 2;
                }
            }
        }
        for (int col = 0; col < board[0].length; col += 2) {
            for (int row = 0; row < board.length; row += 2) {
                byte value = board[row][col];
                int length = 0;
                for (int k = row; k < board.length && board[k][col] == value; k += 2) {
                    length++;
                }
                if (length >= 3) {
                    int pos = row;
                    runCount++;
                    int points = 0;
                    int bonus = 0;
                    switch (length) {
                        case 3:
                            points = 3;
                            bonus = runCount == 1 ? 0 : 1000;
                            break;
                        case 4:
                            points = 9;
                            bonus = 3000;
                            break;
                        case 5:
                            points = 30;
                            bonus = 5000;
                            break;
                        case 6:
                            points = 60;
                            bonus = 7000;
                            break;
                        default:
                            break;
                    }
                    if (!demo) {
                        score += points * runCount;
                    }
                    if (!demo && arcadeMode) {
                        bonusScore += (long) bonus;
                    }
                    int n = 0;
                    while (n < length) {
                        board[pos + 1][col + 1] = 10;
                        matchFound = true;
                        if (n > 0) {
                            board[pos][col + 1] = 0;
                        }
                        n++;
                        pos += 2;
                    }
                    row = pos - 2;
                }
            }
        }
        // The bonus total is capped after both passes.
        if (!demo && arcadeMode && bonusScore > 999000L) {
            bonusScore = 999000L;
        }
        // This method never clears matchFound, so a flag left set by an earlier call also triggers
        // the pause and sound.
        if (matchFound) {
            if (!demo) {
                refreshDisplays(true, false, true, false, false);
            }
            // This pause is counted down by frameTime in update, which skips movement until it
            // runs out.
            pauseTimer = 200;
            matchPending = true;
            if (soundMode == 1) {
                Sound.play(matchSound, false);
            }
        }
    }

    public final void drawSprite(Graphics graphics, byte type, int x, int y, int anchor) {
        drawSpriteFrame(graphics, type, x, y, anchor, 7, 1);
    }

    // Draws one 12x12 frame out of a sprite strip
    public final void drawSpriteFrame(Graphics graphics, byte type, int x, int y, int anchor, int size, int frame) {
        int offsetX = 0;
        int clipOffset = 0;
        // Anchor 3 is HCENTER | VCENTER, so the clip moves back half a frame to centre on (x, y).
        if (anchor == 3) {
            offsetX = 24;
            clipOffset = 6;
        }
        graphics.setClip(x - clipOffset, y - clipOffset, 12, 12);
        // Shifting the strip left by frame × 12 puts that frame under the 12-pixel clip. A size of
        // 5 selects sprites[type][0], and drawSprite's size of 7 selects index 2.
        graphics.drawImage(sprites[type][size - 5], x + offsetX - frame * 12, y, anchor);
        // Restore the full-screen clip so later drawing is not cut to this frame.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    // One game step: animations, lives, AI or demo script moves and collisions
    public final void update(int keyState, int direction, byte[][] board, byte[][] positions, byte[][] states, byte[] types, int count, boolean demo) {
        int unusedIndex = 0;
        dirty = false;
        // The fade per call scales with frameTime and is at least 1. A frameTime of 50 gives 12 ×
        // 50 / 100 = 6.
        int fade = 12 * (int) frameTime / 100;
        for (byte index = 0; index < count; index++) {
            if (states[index][0] == 1) {
                states[index][3] -= fade > 0 ? fade : 1;
                if (states[index][3] <= 0) {
                    states[index][3] = 0;
                }
                states[index][2]++;
                if (states[index][2] >= 7) {
                    states[index][2] = 0;
                }
            }
        }
        if (bonusAnim) {
            if (bonusTimer <= 0) {
                // Frames advance at least one per 100 of countdown, capped at 4, and the end
                // checks below test for exactly 4. A frameTime of 300 gives 4 × 300 / 600 = 2.
                int step = 4 * (int) frameTime / 600;
                bonusFrame += step > 0 ? step : 1;
                if (bonusFrame > 4) {
                    bonusFrame = 4;
                }
                bonusTimer = 100;
            } else {
                bonusTimer = (int) (bonusTimer - frameTime);
            }
        }
        if (respawnAnim) {
            if (respawnTimer <= 0) {
                int step = 4 * (int) frameTime / 600;
                respawnFrame += step > 0 ? step : 1;
                if (respawnFrame > 4) {
                    respawnFrame = 4;
                }
                respawnTimer = 100;
            } else {
                respawnTimer = (int) (respawnTimer - frameTime);
            }
        }
        if (victory) {
            byte player = indexOfType(types, (byte) 0);
            if (victoryTimer <= 0) {
                // The step stays 0 until frameTime reaches 1143, so it is usually the minimum of
                // 1.
                int step = 7 * (int) frameTime / 8000;
                states[player][2] += step > 0 ? step : 1;
                if (states[player][2] >= 7) {
                    states[player][2] = 0;
                }
                victoryTimer = 150;
            } else {
                victoryTimer = (int) (victoryTimer - frameTime);
            }
        }
        // While paused, only the animations advance. Movement, life loss and phase changes wait
        // until the timer runs out.
        if (pauseTimer > 0) {
            if (catchAnim) {
                if (catchTimer <= 0) {
                    int step = 4 * (int) frameTime / 600;
                    catchFrame += step > 0 ? step : 1;
                    if (catchFrame > 4) {
                        catchFrame = 4;
                    }
                    catchTimer = 100;
                } else {
                    catchTimer = (int) (catchTimer - frameTime);
                }
            }
            if (dying) {
                int step = 4 * (int) frameTime / 200;
                deathFrame += step > 0 ? step : 1;
                if (deathFrame > 4) {
                    deathFrame = 4;
                }
            }
            pauseTimer = (int) (pauseTimer - frameTime);
            return;
        }
        // With the pause over, pieces flagged 1 in states[i][0] stop fading and are reset to the
        // full 12.
        for (byte index = 0; index < count; index++) {
            if (states[index][0] == 1) {
                states[index][0] = 0;
                states[index][3] = 12;
            }
        }
        if (bonusAnim && bonusFrame == 4) {
            bonusFrame = 0;
            bonusAnim = false;
            bonusX = -1;
            bonusY = -1;
        }
        // A finished catch always turns into a 600 dying pause before the life is taken.
        if (catchAnim) {
            catchAnim = false;
            catchFrame = 0;
            catchX = -1;
            catchY = -1;
            dying = true;
            pauseTimer = 600;
            return;
        }
        if (respawnAnim && respawnFrame == 4) {
            respawnFrame = 0;
            respawnAnim = false;
            respawnX = -1;
            respawnY = -1;
        }
        int unusedStep = 0;
        if (dying) {
            deathFrame = 0;
            dying = false;
            if (demo) {
                demoLives--;
            } else {
                lives--;
            }
            int remaining = demo ? demoLives : lives;
            // At zero lives the game waits 2000 more, and the next call reaches the game-over
            // branch below.
            if (remaining == 0) {
                pauseTimer = 2000;
                return;
            }
            // caughtIndex holds the catching piece, which was already moved to its corner spot, so
            // the respawn shows there. Its planned path is dropped so that it is planned again.
            respawnX = positions[caughtIndex][0];
            respawnY = positions[caughtIndex][1];
            board[respawnY][respawnX] = (byte) (caughtIndex + 3);
            if (pathKinds != null && pathKinds[caughtIndex] != 3) {
                pathSteps[caughtIndex] = -1;
                if (pathKinds[caughtIndex] == 1) {
                    firstPath = (byte[][]) null;
                } else {
                    secondPath = (byte[][]) null;
                }
            }
            respawnAnim = true;
        }
        int livesLeft = demo ? demoLives : lives;
        if (!demo && livesLeft == 0) {
            if (!arcadeMode) {
                setPhase((byte) 12);
                return;
            }
            // This takes two passes. The first shows the text and pauses. Once resultDialog is
            // set, the next pass clears it and changes phase.
            if (resultDialog == null) {
                showText("D\u00e9sol\u00e9 mais tu t'es fait prendre la main dans le sac\u00a0!!!", (byte) 2, false);
                pauseTimer = 2000;
                return;
            }
            resultDialog = null;
            setPhase((byte) 7);
            return;
        }
        if (!demo && won) {
            if (!arcadeMode) {
                setPhase((byte) 12);
                return;
            }
            if (resultDialog == null) {
                showText("Bravo\u00a0!", (byte) 2, false);
                pauseTimer = 2000;
                return;
            }
            resultDialog = null;
            setPhase((byte) 6);
            return;
        }
        if (!demo) {
            for (byte index = 0; index < count; index++) {
                byte type = types[index];
                if (moveTimers[index] <= 0) {
                    // Type 3 waits 500 and the others 400 plus randomRange(100, 600). Each
                    // speedShift step halves the wait, for example 500 >> 1 = 250.
                    moveTimers[index] = type == 3 ? 500 : 400 + MathUtil.randomRange(100, 600);
                    moveTimers[index] = moveTimers[index] >> speedShift;
                } else {
                    moveTimers[index] = (int) (moveTimers[index] - frameTime);
                }
            }
        }
        int keepGoing = 1;
        // keepGoing drops to 0 after a scripted demo move, so only one piece moves per demo step.
        for (byte index = 0; index < count && keepGoing != 0; index++) {
            byte type = types[index];
            byte col = positions[index][0];
            byte row = positions[index][1];
            if (col >= 0 && row >= 0) {
                // movePos holds row then column. The code after the branches treats a changed
                // movePos as a completed move.
                movePos[1] = col;
                movePos[0] = row;
                if (!demo) {
                    if (index == controlledIndex) {
                        tryMove(board, states, types, count, direction, index, demo);
                    } else if (type == 3 && moveTimers[index] <= 0) {
                        // The && chain tries up (1), down (6), left (2) and right (5) in that
                        // order. A direction whose checked cell holds avoidCell is skipped, and
                        // the chain stops at the first move that succeeds. wander runs only if
                        // none did. The path steering below shows that 1 and 6 change the row and
                        // 2 and 5 the column.
                        if ((cellHolds(board, movePos[0] - 3, movePos[1] - 1, avoidCell) || !tryMove(board, states, types, count, 1, index, demo))
                                && (cellHolds(board, movePos[0] + 1, movePos[1] - 1, avoidCell) || !tryMove(board, states, types, count, 6, index, demo))
                                && (cellHolds(board, movePos[0] - 1, movePos[1] - 3, avoidCell) || !tryMove(board, states, types, count, 2, index, demo))
                                && (cellHolds(board, movePos[0] - 1, movePos[1] + 1, avoidCell) || !tryMove(board, states, types, count, 5, index, demo))) {
                            wander(board, states, types, count, index, demo);
                        }
                    } else if (moveTimers[index] <= 0) {
                        byte playerCell = (byte) (indexOfType(types, (byte) 0) + 3);
                        // A chaser steps toward the player only when the player sits two cells
                        // away in a straight line. Otherwise it follows a path during victory or
                        // wanders.
                        if ((!cellHolds(board, movePos[0] - 2, movePos[1], playerCell) || !tryMove(board, states, types, count, 1, index, demo))
                                && (!cellHolds(board, movePos[0] + 2, movePos[1], playerCell) || !tryMove(board, states, types, count, 6, index, demo))
                                && (!cellHolds(board, movePos[0], movePos[1] - 2, playerCell) || !tryMove(board, states, types, count, 2, index, demo))
                                && (!cellHolds(board, movePos[0], movePos[1] + 2, playerCell) || !tryMove(board, states, types, count, 5, index, demo))) {
                            if (victory) {
                                if (pathSteps[index] < 0) {
                                    // A path toward the controlled piece's start is planned only
                                    // when none is active, that is when pathSteps is below 0.
                                    planPath(movePos[1], movePos[0], startPositions[controlledIndex][0], startPositions[controlledIndex][1], index);
                                }
                                byte[][] path = (byte[][]) null;
                                boolean stepped = false;
                                if (pathKinds[index] == 1) {
                                    path = firstPath;
                                } else if (pathKinds[index] == 2) {
                                    path = secondPath;
                                }
                                // Path entries hold column then row and are read from the last
                                // index down. Once pathSteps falls below 0, the path array is
                                // released for a new plan.
                                if (movePos[1] < path[pathSteps[index]][0]) {
                                    stepped = tryMove(board, states, types, count, 5, index, demo);
                                } else if (movePos[1] > path[pathSteps[index]][0]) {
                                    stepped = tryMove(board, states, types, count, 2, index, demo);
                                } else if (movePos[0] < path[pathSteps[index]][1]) {
                                    stepped = tryMove(board, states, types, count, 6, index, demo);
                                } else if (movePos[0] > path[pathSteps[index]][1]) {
                                    stepped = tryMove(board, states, types, count, 1, index, demo);
                                }
                                if (stepped) {
                                    pathSteps[index]--;
                                    if (pathSteps[index] < 0) {
                                        if (pathKinds[index] == 1) {
                                            firstPath = (byte[][]) null;
                                        } else {
                                            secondPath = (byte[][]) null;
                                        }
                                    }
                                }
                            } else {
                                wander(board, states, types, count, index, demo);
                            }
                        }
                    }
                } else {
                    // Script rows are {piece type, direction, pause flag}. Reaching the end
                    // restarts at 0 and switches phase.
                    if (demoStep >= demoScript.length) {
                        demoStep = 0;
                        setPhase((byte) 3);
                        return;
                    }
                    // demoStep starts at -1, so the first call only puts the demo into waiting.
                    if (demoStep < 0) {
                        demoWaiting = true;
                        demoStep++;
                    } else if (demoScript[demoStep][0] == type) {
                        // Direction 8 ends a wait. Clearing demoCheckPause keeps the same row from
                        // pausing again, and a demoTimer of 0 makes it move at once.
                        if (demoWaiting && direction == 8) {
                            demoWaiting = false;
                            demoCheckPause = false;
                            demoTimer = 0L;
                        }
                        if (!demoWaiting) {
                            if (demoTimer <= 0L) {
                                demoTimer = 600L;
                                demoIdle = false;
                                if (demoCheckPause) {
                                    demoWaiting = demoScript[demoStep][2] == 1;
                                }
                                if (!demoWaiting) {
                                    direction = demoScript[demoStep][1];
                                    tryMove(board, states, types, count, direction, index, demo);
                                    demoStep++;
                                    demoCheckPause = true;
                                    keepGoing = 0;
                                } else if (demoStep >= 0 && demoScript[demoStep][2] == 1) {
                                    // Each flagged pause is counted. Reaching demoPauseLimit sets
                                    // the count to -1 and leaves the demo.
                                    demoPauseCount++;
                                    if (demoPauseCount == demoPauseLimit) {
                                        demoPauseCount = -1;
                                        setPhase((byte) 3);
                                    }
                                    demoIdle = true;
                                }
                            } else {
                                demoTimer -= frameTime;
                            }
                        }
                    }
                }
                if (movePos[1] != col || movePos[0] != row) {
                    board[row][col] = 0;
                    positions[index][0] = movePos[1];
                    positions[index][1] = movePos[0];
                    // A cell value of 3 + index marks a piece and 0 is empty. A piece moving onto
                    // another piece leaves that piece's code in place until the collision branches
                    // rewrite the cell.
                    byte occupant = board[movePos[0]][movePos[1]];
                    if (occupant == 0) {
                        board[movePos[0]][movePos[1]] = (byte) (3 + index);
                    }
                    if (occupant >= 3) {
                        byte otherType = types[occupant - 3];
                        int unusedFirst = 0;
                        int unusedSecond = 0;
                        // Player and a chaser met: the player is caught
                        if (type == 0 && (otherType == 1 || otherType == 2) || otherType == 0 && (type == 1 || type == 2)) {
                            byte player = indexOfType(types, (byte) 0);
                            positions[player][0] = movePos[1];
                            positions[player][1] = movePos[0];
                            catchX = movePos[1];
                            catchY = movePos[0];
                            states[player][0] = 0;
                            board[movePos[0]][movePos[1]] = (byte) (player + 3);
                            // spot holds row then column. If another piece already sits there, the
                            // spot shifts two columns: left, unless it is at column 1 or less,
                            // then right.
                            byte[] spot = targetCorner(board, movePos[0], movePos[1]);
                            int catcherType = 2;
                            // The type 1 chaser is sent away if it took part in the catch,
                            // otherwise the type 2 one.
                            if (type != 1 && otherType != 1) {
                                byte other;
                                if ((other = indexOfType(types, (byte) 1)) != -1 && cellHolds(board, (int) spot[0], (int) spot[1], (byte) (other + 3))) {
                                    if (spot[1] > 1) {
                                        spot[1] -= 2;
                                    } else {
                                        spot[1] += 2;
                                    }
                                }
                            } else {
                                catcherType = 1;
                                byte other;
                                if ((other = indexOfType(types, (byte) 2)) != -1 && cellHolds(board, (int) spot[0], (int) spot[1], (byte) (other + 3))) {
                                    if (spot[1] > 1) {
                                        spot[1] -= 2;
                                    } else {
                                        spot[1] += 2;
                                    }
                                }
                            }
                            byte third;
                            if ((third = indexOfType(types, (byte) 3)) != -1 && cellHolds(board, (int) spot[0], (int) spot[1], (byte) (third + 3))) {
                                if (spot[1] > 1) {
                                    spot[1] -= 2;
                                } else {
                                    spot[1] += 2;
                                }
                            }
                            byte caught = indexOfType(types, (byte) catcherType);
                            caughtIndex = caught;
                            positions[caughtIndex][1] = spot[0];
                            positions[caughtIndex][0] = spot[1];
                            states[caught][0] = 0;
                            catchAnim = true;
                            // livesLeft is read before this catch costs a life, so a value of 1
                            // means this was the last one.
                            if (livesLeft - 1 <= 0) {
                                lastLife = true;
                            }
                            pauseTimer = 600;
                            Sound.play(matchSound, false);
                            return;
                        }
                        // Player picked up the bonus piece
                        if (type == 0 && otherType == 3 || otherType == 0 && type == 3) {
                            board[movePos[0]][movePos[1]] = (byte) (indexOfType(types, (byte) 0) + 3);
                            byte bonus = indexOfType(types, (byte) 3);
                            // A position of -1 makes the movement loop skip the bonus piece from
                            // now on.
                            positions[bonus][0] = -1;
                            positions[bonus][1] = -1;
                            bonusAnim = true;
                            bonusFrame = 0;
                            bonusX = movePos[1];
                            bonusY = movePos[0];
                        }
                    }
                    // Painting and ownership checks run only in demo or when paintMode is above 0.
                    if (demo || paintMode > 0) {
                        fillEnclosed(board, type, demo);
                        if (ownershipPercent(board, demo) == 100) {
                            won = true;
                            byte player = indexOfType(types, (byte) 0);
                            victory = true;
                            states[player][0] = 0;
                            states[player][1] = 9;
                            states[player][2] = 0;
                            // Full ownership stops every piece and starts the victory animation
                            // under a 2500 pause. won is acted on by the first call after the
                            // pause.
                            for (int other = 0; other < pieceCount; other++) {
                                if (other != player) {
                                    states[other][0] = 0;
                                }
                            }
                            pauseTimer = 2500;
                            return;
                        }
                        // Spawn the bonus piece once 60% of the board is owned
                        if (bonusAvailable && !bonusSpawned && ownershipPercent(board, demo) >= 60) {
                            int unusedCount = 0;
                            byte player = indexOfType(types, (byte) 0);
                            byte[] spot = targetCorner(board, positions[player][1], positions[player][0]);
                            byte first;
                            if ((first = indexOfType(types, (byte) 1)) != -1 && cellHolds(board, (int) spot[0], (int) spot[1], (byte) (first + 3))) {
                                if (spot[1] > 1) {
                                    spot[1] -= 2;
                                } else {
                                    spot[1] += 2;
                                }
                            }
                            byte second;
                            if ((second = indexOfType(types, (byte) 2)) != -1 && cellHolds(board, (int) spot[0], (int) spot[1], (byte) (second + 3))) {
                                if (spot[1] > 1) {
                                    spot[1] -= 2;
                                } else {
                                    spot[1] += 2;
                                }
                            }
                            byte bonus = indexOfType(types, (byte) 3);
                            positions[bonus][0] = spot[1];
                            positions[bonus][1] = spot[0];
                            states[bonus][0] = 0;
                            board[spot[0]][spot[1]] = (byte) (3 + bonus);
                            bonusX = spot[1];
                            bonusY = spot[0];
                            bonusAnim = true;
                            // Clearing bonusAvailable and setting bonusSpawned make this spawn
                            // happen at most once.
                            bonusAvailable = false;
                            bonusSpawned = true;
                        }
                    }
                }
            }
        }
    }
}
