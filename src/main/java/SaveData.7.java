import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Scene holding the play state for two board modes: mode 1 rotates 2x2 blocks, mode 2 cycles path
 * tiles and slides a piece along the found route. Board cells sit on even indices, with odd
 * indices between them.
 */
public final class SaveData extends Scene {

    public int frameCounter = 0;
    public byte previousState = -1;
    public boolean fadeSaved = false;
    public boolean levelDone = false;
    public int levelIndex = 0;
    public int menuIndex = 0;

    // Level title strings (3 levels)
    public final String[] levelTitles = {
        "Pistes brouillées",
        "Tournez manège",
        "Rencontres"
    };

    /**
     * Score thresholds read by index: entry 6 is checked in mode 1 and entry 9 in mode 2 when
     * autoAdvance is set.
     */
    public static short[] levelLimits = new short[10];
    public byte state;
    public byte pendingState = -1;
    public int boardMode;
    public String label;
    public long frameDelta;
    public int score;
    public int baseTime = 0;
    public int delay = 7;
    public int combo = 0;
    public boolean waiting = true;
    public boolean bonusFlag2 = false;
    public boolean active = true;
    public int lastIndex = -1;
    public int sequenceIndex2 = -1;
    public int[][] sequence = (int[][]) null;
    public long sequenceTimer = -1L;
    public Image cachedImage = null;
    public boolean needsRedraw = false;
    public static int scoreGoal = 0;
    public static short highScore = 0;
    public Menu menu;
    public Menu backMenu;
    public byte[][] board2;
    public Image[] images;
    public int flashTimer = 500;
    public boolean flashOn = true;
    public Level level;
    public int messageTimer;
    /**
     * {-1, -1} means no block is selected; it is reset to this after each rotation.
     */
    public byte[] cursor2 = {-1, -1};
    public int[] counts;
    public boolean boardChanged;
    public boolean flagH;
    public long timeLeft;
    /**
     * Minimum pause in ms after a rotation or tile change before the board is searched again.
     */
    public static int animDelay = 400;
    public int comboCount = 0;
    public int mergeAnimStep = 0;
    public int bonusPoints = 0;
    public boolean dropping = false;
    public boolean flagJ = false;
    public boolean failed = false;
    public boolean won = false;
    public byte armorType = -1;
    public byte[] leftSide = new byte[6];
    public byte[] lineColors = new byte[6];
    public byte cursorIndex = 0;
    public byte cursorStep = 0;
    public byte[] lineRange = new byte[2];
    public boolean exitFlag = false;
    public int phase;
    public byte boardSpan = 7;
    public byte emptyTile = 0;
    public int firstTarget = -1;
    public int secondTarget = -1;
    public int anchorX = -1;
    public int anchorY = -1;
    /**
     * Field initializers run in order, so this starts at boardSpan, 7, the middle of the range 0
     * .. boardSpan * 2 = 14. Reaching either end of that range ends a mode 2 game.
     */
    public int initialLimit = boardSpan;
    public boolean blinkOn = false;
    public boolean blinking = false;
    public boolean timeBonus = false;
    public int sidesPair2Count;
    public int maxTime = 2000;
    public int blinkTimer = 200;
    public byte initialMode;
    public byte defaultMode;
    public boolean showHint;
    public boolean bonusSaved2;
    public boolean bonusAwarded;
    public boolean fadeSaved2;
    public boolean flagAf;
    public boolean flagAg;
    public boolean ballOn;
    public boolean flagAi;
    public byte lastDir;
    public byte sideStep;
    public byte rowStep;
    public byte jumpsLeft;
    public byte settleStep;
    public byte arrowType;
    public byte offset;

    /**
     * Indexed by arrowCount 0..4. Index 4 (mixed colors) costs 5 points, which is why applyMove
     * clamps score at 0 afterwards.
     */
    public static final int[] bonusValues = {
        0, 20, 50, 100, -5
    };
    /**
     * Indexed like bonusValues; the value is added to timeLeft unchanged.
     */
    public static final int[] bonusDelays = {
        0, 0, 5, 10, 0
    };
    public byte arrowCount;
    public boolean autoAdvance;

    /**
     * Scores a finished move and starts the matching slide animation.
     */
    private void applyMove(boolean quiet) {
        showHint = true;
        maxTime = 2000;
        // The slide length starts as the move class, then is cut so the slide stops at the edge.
        // Example: initialLimit 12 and a length of 4 moving up give 16 > 14, so the length drops
        // to 2.
        emptyTile = arrowCount;
        // keep the slide inside 0 .. boardSpan * 2
        if (lineColors[0] == 1) {
            int overshoot = initialLimit - emptyTile;
            if (overshoot < 0) {
                emptyTile += overshoot;
            }
        } else {
            int overshoot = initialLimit + emptyTile;
            if (overshoot > boardSpan << 1) {
                emptyTile -= overshoot - (boardSpan << 1);
            }
        }
        // A quiet move still sets up the slide, but it changes no score, time or counters.
        if (!quiet) {
            int lengthBonus = bonusValues[arrowCount];
            int time = bonusDelays[arrowCount];

            // Each matching color takes that many steps off baseTime; a mixed move adds one back.
            // In mode 2, baseTime reaching 0 ends the game as a win.
            if (arrowCount < 4) {
                baseTime -= arrowCount;
            } else {
                baseTime++;
            }
            if (baseTime < 0) {
                baseTime = 0;
            }
            score += lengthBonus;
            timeLeft += (long) time;
        }
        // Classes 1 to 3 slide the piece, and 4 plays the bonus rows animation instead. Phase is
        // the duration in ms of the first step.
        if (arrowCount >= 1 && arrowCount <= 3) {
            lastDir = lineColors[0];
            flagAf = true;
            phase = 350;
            int target = lastDir == 1 ? firstTarget : secondTarget;
            // Distance between target and anchorX, cast to byte, so a gap above 127 wraps.
            sidesPair2Count = target > anchorX
                    ? (int) (byte) (target - anchorX) : (int) (byte) (anchorX - target);
            if (arrowCount == 1) {
                sidesPair2Count -= 6;
            }
        } else {
            bonusSaved2 = true;
            phase = 500;
        }
        if (!quiet && timeBonus) {
            timeLeft += 5000L;
        }
        if (score < 0) {
            score = 0;
        }
        if (timeLeft < 0L) {
            timeLeft = 0L;
        }
        if (!quiet) {
            refreshDisplays(true, false, true, true, false);
        }
    }

    /**
     * Classifies the move: 1 to 3 for that many matching colors, 4 for mixed colors.
     */
    private void classifyMove() {
        // Stays 1 when fewer than two colors are queued. Any color that differs from the first
        // makes it 4, which then indexes bonusValues.
        arrowCount = 1;
        byte count = countQueued((byte) 2);
        for (int i = 0; i < count; i++) {
            if (lineColors[i] != lineColors[0]) {
                arrowCount = 4;
                return;
            }
        }
        if (count > 2) {
            arrowCount = (byte) 3;
        } else if (count > 1) {
            arrowCount = (byte) 2;
        }
    }

    /**
     * Recursively follows the connections from the given tile, marking each tile reached.
     */
    private boolean propagateMatch(byte[][] leftSideCount,
            byte sy, byte sx, byte tileVal) {
        byte[] rootPos = {sy, sx};
        byte[] adjPos;
        byte reverseDir;
        byte neighborSy, neighborSx;
        // initialMode counts the tiles visited in this walk. The caller resets it to 0 before the
        // walk starts.
        boolean result = resolveEdge(leftSideCount, rootPos, tileVal)
                != -1;
        rotateTile(leftSideCount, rootPos, tileVal);
        initialMode += 1;

        byte[] connections = getConnections(leftSideCount, rootPos);
        for (byte i = 0; i < connections.length; ++i) {
            neighborSy = sy;
            neighborSx = sx;
            if (connections[i] != 0) {
                adjPos = getNeighbor(leftSideCount, i,
                        rootPos);
                if (adjPos[0] != -1) {
                    neighborSy = adjPos[0];
                }
                if (adjPos[1] != -1) {
                    neighborSx = adjPos[1];
                }

                // When getNeighbor returns -1 on both axes, the neighbor equals this tile and is
                // skipped.
                if (sx != neighborSx
                        || sy != neighborSy) {
                    // Opposite direction among four: 0 and 2 swap, as do 1 and 3.
                    reverseDir = (i <= 1)
                            ? (byte) (i + 2) : (byte) (i - 2);

                    // The neighbor is entered only when it connects back toward this tile and its
                    // bits differ from tileVal; that test ends the recursion. The recursive call
                    // comes before !result, so it still runs after a match is already found.
                    if (getConnections(leftSideCount,
                            new byte[]{neighborSy, neighborSx})[reverseDir] == 1
                            && getTileBits(leftSideCount,
                                    new byte[]{neighborSy, neighborSx}) != tileVal
                            && propagateMatch(leftSideCount, neighborSy,
                                    neighborSx, tileVal) && !result) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Searches each row for a connected path and, unless only testing, starts clearing it.
     */
    private boolean searchSolution(byte[][] leftSideCount,
            boolean skipAudio) {
        subtractBits(leftSideCount);
        // Only even rows hold tiles. Each row is tried first from column 2 with mode 1, then from
        // column length-4 with mode 2.
        for (byte y = 0; y < leftSideCount.length; y += 2) {
            lineRange[0] = y;
            lineRange[1] = 2;
            for (int i1 = 0; i1 < leftSide.length; ++i1) {
                leftSide[i1] = -1;
                lineColors[i1] = -1;
            }
            cursorIndex = 0;
            cursorStep = 0;
            if (canMove(leftSideCount, lineRange, (byte) 1)) {
                // When skipAudio is true, this only reports that a route exists and leaves the
                // board untouched.
                if (!skipAudio) {
                    dropping = true;
                    messageTimer = 1000;
                    boardChanged = true;
                    classifyMove();
                    markFlow(leftSideCount, lineRange[0], lineRange[1]);
                    subtractBitsUnlessLocked(leftSideCount);
                }
                return true;
            }
            initialMode = 0;
            // The result of this second pass is ignored.
            lineRange[1] = (byte) (leftSideCount[0].length - 4);
            canMove(leftSideCount, lineRange, (byte) 2);
        }
        return false;
    }

    private boolean updateAnimation() {
        // Each step grows toward its end value in proportion to frameDelta over its duration, and
        // by at least 1 per frame. Example: 6 * 50 / 500 = 0, so a 50 ms frame still advances
        // rowStep by 1.
        if (phase > 0) {
            // Holding the one-second counter at 0 stops the clock while an animation runs.
            frameCounter = 0;
            if (bonusSaved2) {
                needsRedraw = true;
                int inc = 6 * (int) frameDelta / 500;
                rowStep += inc > 0
                        ? inc : 1;
                if (rowStep > 6) {
                    rowStep = 6;
                    phase = 0;
                }
            }
            if (bonusAwarded) {
                needsRedraw = true;
                int inc = 4 * (int) frameDelta / 1200;
                // jumpsLeft loops back to 0 rather than stopping, for the whole 1200 ms phase.
                jumpsLeft += inc > 0
                        ? inc : 1;
                if (jumpsLeft >= 4) {
                    jumpsLeft = 0;
                }
            }
            if (flagAf) {
                needsRedraw = true;
                int inc = sidesPair2Count * (int) frameDelta / 350;
                sideStep += inc > 0
                        ? inc : 1;
                if (sideStep >= sidesPair2Count) {
                    sideStep = (byte) sidesPair2Count;
                    phase = 0;
                }
                // Returns before the phase countdown runs, so the side move ends only when
                // sideStep reaches sidesPair2Count.
                return true;
            }
            if (flagAg) {
                needsRedraw = true;
                int inc = 5 * (int) frameDelta / 500;
                settleStep += inc > 0
                        ? inc : 1;
                if (settleStep >= 5) {
                    settleStep = 5;
                }
            }
            if (ballOn) {
                needsRedraw = true;
                int inc = 1 * (int) frameDelta / 500;
                arrowType += inc > 0
                        ? inc : 1;
                if (arrowType >= 1) {
                    arrowType = 1;
                }
            }
            if (flagAi) {
                needsRedraw = true;
                int inc = anchorY * (int) frameDelta / 300;
                offset += inc > 0
                        ? inc : 1;
                if (offset >= anchorY) {
                    offset = (byte) anchorY;
                }
            }
            phase -= frameDelta;
            return true;
        }
        // When a phase ends, the next step in the chain starts. The bonus chain is rows, then
        // jumps. The slide chain is the side move, then the settle (skipped for single-color
        // moves), then the ball, then one 300 ms step per remaining tile.
        if (bonusSaved2) {
            bonusSaved2 = false;
            rowStep = 0;
            bonusAwarded = true;
            phase = 1200;
            return true;
        }
        if (bonusAwarded) {
            bonusAwarded = false;
            jumpsLeft = 0;
            return true;
        }
        if (flagAf) {
            flagAf = false;
            if (arrowCount == 1) {
                ballOn = true;
                Audio.play(label, false);
                phase = 500;
            } else {
                flagAg = true;
                phase = 500;
            }
            return true;
        }
        if (flagAg) {
            flagAg = false;
            ballOn = true;
            Audio.play(label, false);
            phase = 500;
            return true;
        }
        if (ballOn) {
            ballOn = false;
            settleStep = sideStep = 0;
            arrowType = 0;
            flagAi = true;
            phase = 300;
            return true;
        }
        if (flagAi) {
            flagAi = false;
            offset = 0;
            // Each step moves anchorX by anchorY and initialLimit by one toward lastDir. lastDir
            // becomes -1 once the slide length reaches 0.
            --emptyTile;
            if (emptyTile > 0) {
                flagAi = true;
                phase = 300;
            }
            if (lastDir == 1) {
                anchorX -= anchorY;
                --initialLimit;
            } else {
                anchorX += anchorY;
                ++initialLimit;
            }
            if (emptyTile == 0) {
                lastDir = -1;
            }
            return true;
        }
        // Blinking advances only on frames with no animation step.
        if (blinking) {
            if (blinkTimer <= 0) {
                blinkOn = !blinkOn;
                blinkTimer = 200;
            } else {
                blinkTimer -= frameDelta;
            }
        }
        return false;
    }

    private void updateFrame(int ticks, int key,
            byte[][] board, byte[] pos, boolean skipBonus) {
        // Whole seconds come off timeLeft as 1000 ms builds up, but not during the scripted
        // sequence or while backMenu is open. Any ms left over past 1000 are dropped.
        if (!skipBonus && backMenu == null) {
            frameCounter += frameDelta;
            if (frameCounter >= 1000) {
                timeLeft -= 1000L;
                refreshDisplays(false, false, true, false, false);
                frameCounter = 0;
            }
        }
        needsRedraw = false;
        if (boardMode == 2) {
            if (showHint) {
                maxTime -= frameDelta;
                if (maxTime < 0) {
                    showHint = false;
                } else {
                    maxTime -= frameDelta;
                }
            }
            // In mode 2, no timers, flashing or input are handled during an animation frame.
            if (updateAnimation()) {
                return;
            }
        }
        flashTimer -= frameDelta;
        if (flashTimer <= 0) {
            flashTimer = 500;
            flashOn = !flashOn;
        }
        if (messageTimer > 0) {
            if (flagJ) {
                needsRedraw = true;
                // Swirl grows to 12 over 150 ms, which matches the messageTimer set when a block
                // is fired.
                int inc = 12 * (int) frameDelta / 150;
                comboCount += inc > 0
                        ? inc : 1;
                if (comboCount > 12) {
                    comboCount = 12;
                }
            }
            if (dropping) {
                needsRedraw = true;
                if (boardMode == 1) {
                    int inc = 4 * (int) frameDelta / 200;
                    bonusPoints += inc > 0
                            ? inc : 1;
                    if (bonusPoints > 4) {
                        bonusPoints = 4;
                    }
                } else if (defaultMode <= 8) {
                    int steps = 4 * (int) frameDelta / 1000;
                    // advanceRow runs steps + 1 times, and at least once, while defaultMode stays
                    // below 12.
                    for (byte i = 0; i <= steps && defaultMode < 12;) {
                        advanceRow(board);
                        i++;
                    }
                } else {
                    fadeSaved2 = true;
                    int inc = 4 * (int) frameDelta / 1000;
                    bonusPoints += inc > 0
                            ? inc : 1;
                    if (bonusPoints > 4) {
                        messageTimer = 0;
                    }
                }
            }
            if (failed) {
                needsRedraw = true;
                int inc = 12 * (int) frameDelta / 80;
                mergeAnimStep += inc > 0
                        ? inc : 1;
                if (mergeAnimStep > 12) {
                    mergeAnimStep = 12;
                }
            }
            messageTimer -= frameDelta;
        } else {
            if (flagJ) {
                // The swirl is first drawn at full size for one frame, and only the next frame
                // applies the rotation.
                if (comboCount < 12) {
                    comboCount = 12;
                    needsRedraw = true;
                    return;
                }
                // Column, then row: pos[1] is x and pos[0] is y.
                rotateCells(board, pos[1], pos[0]);
                animDelay = 400;
                comboCount = 1;
                cursor2[0] = -1;
                cursor2[1] = -1;
                flagJ = false;
                clearMarks(board);
            }
            if (dropping) {
                if (boardMode == 2) {
                    // In scripted play skipBonus is true, so the move is applied quietly.
                    applyMove(skipBonus);
                }
                bonusPoints = 0;
                dropping = false;
                fadeSaved2 = false;
                defaultMode = 2;
                clearMarks(board);
                // If more connections are found, this frame stops here and the next one handles
                // them.
                if (checkConnections(board)) {
                    return;
                }
                flagH = true;
            }
            if (failed) {
                if (boardMode == 2) {
                    dropTiles(board);
                } else {
                    dropColumns(board);
                }
                mergeAnimStep = 0;
                failed = false;
                clearMarks(board);
            }
            if (animDelay > 0) {
                animDelay -= frameDelta;
            }
            if (skipBonus) {
                if (boardMode == 2) {
                    if (initialLimit == 0
                            || initialLimit == (boardSpan << 1)) {
                        showText("Tu es cuit\u00A0!", (byte) 2, false);
                        flagAi = false;
                        phase = 0;
                    }
                }
            } else {
                // A pending state set earlier (armorType) wins over the default state 7.
                if (backMenu != null) {
                    if (armorType != -1) {
                        goToState(armorType);
                        armorType = -1;
                    } else {
                        backMenu = null;
                        goToState((byte) 7);
                    }
                    return;
                }
                if (boardMode == 2) {
                    if (initialLimit == 0
                            || initialLimit == (boardSpan << 1)) {
                        showText("Tu es cuit\u00A0!", (byte) 2, false);
                        messageTimer = 3000;
                        flagAi = false;
                        phase = 0;
                        exitFlag = true;
                        if (autoAdvance) {
                            if (score >= levelLimits[9]) {
                                armorType = 10;
                            } else {
                                armorType = 7;
                            }
                        }
                        return;
                    }
                } else if (!autoAdvance
                        && boardMode == 1
                        && !won
                        && score >= scoreGoal) {
                    won = true;
                }
                // && binds tighter than ||: the first group is time running out with the board
                // settled; the second is baseTime used up in mode 2.
                if (timeLeft <= 0
                        && !flagH && !boardChanged
                        || baseTime <= 0
                        && boardMode == 2) {
                    if (timeLeft <= 0) {
                        showText("Fin du temps !", (byte) 2, false);
                        messageTimer = 3000;
                        if (autoAdvance
                                && ((boardMode == 1
                                && score <= levelLimits[6])
                                || (boardMode == 2
                                && baseTime > 0
                                && score <= levelLimits[9]))) {
                            return;
                        }
                        armorType = 10;
                        if (armorType == -1) {
                            goToState((byte) 10);
                        }
                        return;
                    }
                    // Reached only by baseTime running out in mode 2 with time left, which counts
                    // as a win.
                    won = true;
                    if (autoAdvance) {
                        goToState((byte) 6);
                        return;
                    }
                    goToState((byte) 10);
                    return;
                }
            }
            if (boardChanged) {
                needsRedraw = true;
                boardChanged = false;
                if (boardMode == 2) {
                    fillBoardRows(board, false, true, skipBonus);
                } else {
                    fillRandomRows(board, false, true, skipBonus);
                }
                if (checkConnections(board)) {
                    return;
                }
                flagH = true;
            } else if (flagH && animDelay <= 0) {
                flagH = false;
                if (boardMode == 2) {
                    needsRedraw = true;
                    searchSolution(board, false);
                } else {
                    markRuns(board, skipBonus);
                }
            } else {
                boolean isBonusInput = true;
                // In scripted play, each sequence row feeds column 1 as the key. When column 2 is
                // 1, play pauses until FIRE. Index -1 and the last row also pause. Steps are 600
                // ms apart here and 1000 ms in mode 1. Going past the last row leads to state 3.
                if (boardMode == 2) {
                    if (skipBonus) {
                        waiting = false;
                        isBonusInput = false;
                        if (bonusFlag2
                                && key == Canvas.FIRE) {
                            bonusFlag2 = false;
                            active = false;
                            sequenceTimer = 0;
                        }
                        if (!bonusFlag2) {
                            if (sequenceTimer <= 0) {
                                if (active
                                        && (sequenceIndex2 >= sequence.length
                                        - 1
                                        || sequenceIndex2 < 0)) {
                                    bonusFlag2 = true;
                                } else if (active) {
                                    bonusFlag2 = sequence[sequenceIndex2][2]
                                            == 1;
                                }
                                if (!bonusFlag2) {
                                    ++sequenceIndex2;
                                    active = true;
                                    if (sequenceIndex2 >= sequence.length) {
                                        sequenceIndex2 = 0;
                                        goToState((byte) 3);
                                        return;
                                    } else {
                                        isBonusInput = true;
                                    }
                                    sequenceTimer = 600;
                                    key = sequence[sequenceIndex2][1];
                                } else if (sequenceIndex2 >= 0
                                        && sequence[sequenceIndex2][2] == 1) {
                                    ++combo;
                                    // combo counts the pauses taken, and reaching lastIndex also
                                    // leads to state 3.
                                    if (combo == lastIndex) {
                                        combo = -1;
                                        goToState((byte) 3);
                                    }
                                    waiting = true;
                                }
                            } else {
                                isBonusInput = false;
                                sequenceTimer -= frameDelta;
                            }
                        }
                    }
                    if (isBonusInput) {
                        switch (key) {
                            case Canvas.UP:
                                if (pos[0] > 0) {
                                    pos[0] -= 2;
                                }
                                break;

                            case Canvas.LEFT:
                                // Columns stay within 2 .. length-4, the two start columns
                                // searchSolution tries.
                                if (pos[1] > 2) {
                                    pos[1] -= 2;
                                }
                                break;

                            case Canvas.RIGHT:
                                if (pos[1] <= board[0].length - 6) {
                                    pos[1] += 2;
                                }
                                break;

                            case Canvas.DOWN:
                                if (pos[0] < board.length - 2) {
                                    pos[0] += 2;
                                }
                                break;

                            case Canvas.FIRE: {
                                byte nextVal;
                                // The connector cell below the tile cycles through 0 .. rank-1 and
                                // then wraps to 0.
                                nextVal = board[pos[0] + 1][pos[1]];
                                nextVal = (nextVal == getTileRank(board, pos) - 1)
                                        ? (byte) 0 : (byte) (nextVal + 1);
                                board[pos[0] + 1][pos[1]] = nextVal;
                                flagH = true;
                                animDelay = 400;
                                needsRedraw = true;
                                cursor2[0] = pos[0];
                                cursor2[1] = pos[1];
                                break;

                            }
                        }
                    }
                } else {
                    if (skipBonus) {
                        waiting = false;
                        isBonusInput = false;
                        if (bonusFlag2 && key == Canvas.FIRE) {
                            bonusFlag2 = false;
                            active = false;
                            sequenceTimer = 0L;
                        }
                        if (!bonusFlag2) {
                            if (sequenceTimer <= 0L) {
                                if (active
                                        && (sequenceIndex2 >= sequence.length - 1 || sequenceIndex2 < 0)) {
                                    bonusFlag2 = true;

                                } else if (active) {
                                    bonusFlag2 = sequence[sequenceIndex2][2] == 1;
                                }
                                if (!bonusFlag2) {
                                    ++sequenceIndex2;
                                    active = true;
                                    if (sequenceIndex2 >= sequence.length) {
                                        sequenceIndex2 = 0;
                                        goToState((byte) 3);
                                        return;
                                    }
                                    isBonusInput = true;
                                    sequenceTimer = 1000L;
                                    key = sequence[sequenceIndex2][1];
                                } else if (sequenceIndex2 >= 0
                                        && sequence[sequenceIndex2][2] == 1) {
                                    ++combo;
                                    if (combo == lastIndex) {
                                        combo = -1;
                                        goToState((byte) 3);
                                    }
                                    waiting = true;
                                }
                            } else {
                                isBonusInput = false;
                                sequenceTimer -= frameDelta;
                            }
                        }
                    }
                    if (isBonusInput) {
                        int rows = board.length / 2;
                        int cols = board[0].length / 2;
                        switch (key) {
                            case Canvas.UP:
                                // Moves return at once, so a cursor move alone sets no redraw
                                // flag.
                                if (pos[0] >= 2) {
                                    pos[0] -= 2;
                                    return;
                                }
                                break;
                            case Canvas.LEFT:
                                if (pos[1] >= 2) {
                                    pos[1] = (byte) (pos[1] - 2);
                                    return;
                                }
                                break;
                            case Canvas.RIGHT:
                                // The block covers pos .. pos+2 on each axis, so the cursor stops
                                // one block short of the last row and column.
                                if (pos[1] < 2 * (cols - 2)) {
                                    pos[1] = (byte) (pos[1] + 2);
                                    return;
                                }
                                break;
                            case Canvas.DOWN:
                                if (pos[0] < 2 * (rows - 2)) {
                                    pos[0] = (byte) (pos[0] + 2);
                                    return;
                                }
                                break;

                            case Canvas.FIRE:
                                // Fires only when none of the four edge cells around the block is
                                // 1. The corner values 6, 7, 8 and 5 drive the swirl drawing until
                                // the rotation is applied.
                                if (board[pos[0] + 1][pos[1] + 2] != 1
                                        && board[pos[0] + 2][pos[1] + 1] != 1
                                        && board[pos[0] + 2][pos[1] + 3] != 1
                                        && board[pos[0] + 3][pos[1] + 2] != 1) {
                                    board[pos[0] + 1][pos[1] + 1] = 6;
                                    board[pos[0] + 1][pos[1] + 3] = 7;
                                    board[pos[0] + 3][pos[1] + 1] = 8;
                                    board[pos[0] + 3][pos[1] + 3] = 5;
                                    messageTimer = 150;
                                    flagJ = true;
                                    needsRedraw = true;
                                    cursor2[0] = pos[0];
                                    cursor2[1] = pos[1];
                                    flagH = true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Rotates the four cells of the block at the given column and row.
     */
    public final void rotateCells(byte[][] board, int x1, int y1) {
        // Cells are two indices apart. Values move clockwise: top-left to top-right, to
        // bottom-right, to bottom-left, and back to top-left.
        byte temp = board[y1][x1];
        board[y1][x1] = board[y1 + 2][x1];
        board[y1 + 2][x1] = board[y1 + 2][x1 + 2];
        board[y1 + 2][x1 + 2] = board[y1][x1 + 2];
        board[y1][x1 + 2] = temp;
    }

    /**
     * False as soon as three or more equal tiles in a row are found, checking down and across from
     * each even cell; true for a board with no such run.
     */
    private boolean isBoardStable() {
        for (int x = 0; x < board2.length; x += 2) {
            for (int y = 0; y < board2[0].length; y += 2) {
                byte tile = board2[x][y];
                int count = 0;
                for (int i = x; i < board2.length && board2[i][y] == tile; i +=
                        2) {
                    count++;
                }
                if (count >= 3) {
                    for (int i = 0; i < count; i++) {
                        if (i > 0) {
                            return false;
                        }
                    }
                }
                count = 0;
                for (int i = y; i < board2[0].length && board2[x][i] == tile;
                        i += 2) {
                    count++;
                }
                if (count >= 3) {
                    for (int i = 0; i < count; i++) {
                        if (i > 0) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}
