import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SaveData extends Scene {
    public byte cursor = -1;
    public int counter = 0;
    public int delay = 7;
    public boolean flashOn = false;
    public Image backImage = null;
    public byte[][] board2;
    public Image[] tileImages;
    /**
     * Whether the dashed cell outline starts with a drawn segment.
     */
    public boolean dashPhase = true;
    /**
     * Row and column of the single cell to redraw; -1 means redraw everything.
     */
    public byte[] cursor2 = new byte[]{-1, -1};
    public byte[] history;
    public byte difficultyStep;
    public int comboCount = 0;
    public int mergeAnimStep = 0;
    public int bonusPoints = 0;
    public byte prevState = -1;
    public int margin = 4;
    public int cursorOffsetX = -1;
    public int cursorOffsetY = -1;
    public byte boardSpan = 7;
    public byte pegOffset = 4;
    public int firstPos = -1;
    public int pendingY = -1;
    public int anchorX = -1;
    public int anchorY = -1;
    public boolean bonusReady = false;
    public boolean bonusSaved;
    public boolean bonusAwarded;
    public boolean bonusSaved2;
    public boolean shiftActive;
    public boolean spreadActive;
    public boolean ballOn;
    public boolean centerShiftActive;
    public byte lastDir;
    public byte sideStep;
    public byte rowStep;
    public byte jumpsLeft;
    public byte settleStep;
    public byte effectFrame;
    public byte offset;
    public byte arrowCount;
    public int cursorCol;
    public int cursorRow;
    public Image edgeLeftImage;
    public Image cursorImage;
    public Image blockImage;
    public Image buttonImage;
    public Image arrowImage;
    public Image arrowEndImage;
    public Image arrowImage2;
    public Image panelImage;
    public Image bannerImage;

    private void drawCellBorder(Graphics graphics, byte[][] board, int gridX, int gridY, int origin, int offsetX, int offsetY) {
        int originY = origin;
        // Board indices use two array slots per cell, so (gridX >> 1) * 12 turns a slot index into
        // pixels: gridX 4 gives 24. The 24 px outline spans two cells each way.
        int x = origin + (gridX >> 1) * 12 + offsetX + 1;
        int y = originY + (gridY >> 1) * 12 + offsetY + 1;
        int dashIndex = 0;
        int size = 24;
        graphics.setColor(16711680);
        int x2 = x + size;
        int y2 = y;
        int x1 = x;
        int y3 = y + size;
        int x3 = x1 + size;
        int y4 = y3;
        boolean flag = true;
        if (board != null) {
            // The four slots checked surround the centre of the 2x2 block. If any of them equals
            // 1, the outline is solid. A null board always gets the dashed outline. Otherwise
            // board needs at least gridY + 4 rows and gridX + 4 columns.
            flag = (board[gridY + 1][gridX + 2] == 1 || board[gridY + 2][gridX + 1] == 1 || board[gridY + 2][gridX + 3] == 1 || board[gridY + 3][gridX + 2] == 1)
                    ? false
                    : true;
        }
        if (flag) {
            // Dashed outline in 3-pixel steps, the phase carrying over from edge to edge
            graphics.setColor(16776960);
            int topDashes = 0;
            int rightDashes = 0;
            int bottomDashes = 0;
            int leftDashes = 0;
            boolean t1 = dashPhase;
            int prev = x;
            // Each edge steps 3 px and draws every other step. With size 24 this loop toggles 7
            // times, and the extra toggle before the next edge makes 8. So every edge starts in
            // the dashPhase state, and flipping dashPhase swaps dashes and gaps.
            for (int i = x + 3; i < x2; i += 3) {
                if (t1) {
                    // A dash that starts 3 px before the corner is stretched to the corner, and
                    // the bumped index also ends the loop. With dashPhase true the top edge gets
                    // x..x+3, x+6..x+9, x+12..x+15 and x+18..x+24.
                    if (i == x2 - 3) {
                        i += 3;
                    }
                    graphics.drawLine(prev, y, i, y);
                }
                t1 = !t1;
                prev = i;
            }
            prev = y2;
            t1 = !t1;
            for (int i = y2 + 3; i < y4; i += 3) {
                if (t1) {
                    if (i == y4 - 3) {
                        i += 3;
                    }
                    graphics.drawLine(x2, prev, x2, i);
                }
                t1 = !t1;
                prev = i;
            }
            prev = x1;
            t1 = !t1;
            for (int i = x1 + 3; i < x3; i += 3) {
                if (t1) {
                    if (i == x3 - 3) {
                        i += 3;
                    }
                    graphics.drawLine(prev, y3, i, y3);
                }
                t1 = !t1;
                prev = i;
            }
            prev = y;
            t1 = !t1;
            for (int i = y + 3; i < y3; i += 3) {
                if (t1) {
                    if (i == y3 - 3) {
                        i += 3;
                    }
                    graphics.drawLine(x, prev, x, i);
                }
                t1 = !t1;
                prev = i;
            }
        } else {
            // The solid outline keeps the first colour set above; only the dashed path switches
            // colour.
            graphics.drawRect(x, y, size, size);
        }
    }

    private Image createHudBar(boolean isCursor) {
        Object cachedBar = null;
        int arrowTargetX = -1;
        int hintCount = 0;
        int originX = 0;
        int numDigits = 0;
        int originY = 11;
        int showArrow = 0;
        int digitValue = 0;
        int barWidth = DisplayUtil.screenWidth - 12;
        int checkNum = 0;
        Image bar = DisplayUtil.createImage(barWidth, 14);
        Graphics g = bar.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, barWidth, 14);
        // Fixed layout: two tiles with an arrow between them, the second boxed.
        if (isCursor) {
            g.drawImage(tileImages[1], originX, 1, 0);
            g.drawImage(tileImages[2], originX + 16, 1, 0);
            g.setColor(16776960);
            g.drawRect(originX + 16, 1, 12, 12);
            g.drawImage(arrowImage, originX + 11, 3, 0);
        } else if (difficultyStep > 0) {
            int frameX1 = 0;
            byte prevBig = -1;
            byte prevSmall = -1;
            boolean lastShow = false;
            // history holds triples of bytes, and difficultyStep counts bytes, so it must not
            // exceed history's length rounded up to a multiple of 3. Only triples whose first byte
            // is 0 are shown.
            for (int i = 0; i < difficultyStep; i += 3) {
                if (history[i] == 0) {
                    if (frameX1 == 0) {
                        g.drawImage(tileImages[history[i + 1]], originX, 1, 0);
                        frameX1++;
                    }
                    // A triple that exactly reverses the previous drawn one adds no tile. It only
                    // marks the last arrow for the end image.
                    if (history[i + 1] == prevSmall && prevBig == history[i + 2]) {
                        lastShow = true;
                    } else {
                        prevBig = history[i + 1];
                        prevSmall = history[i + 2];
                        g.drawImage(tileImages[history[i + 2]], originX + 16 * frameX1, 1, 0);
                        // The drawn tile equal to prevState gets the highlight box.
                        if (history[i + 2] == prevState) {
                            arrowTargetX = originX + 16 * frameX1;
                        }
                        frameX1++;
                    }
                }
            }
            g.setColor(16776960);
            g.drawRect(arrowTargetX, 1, 12, 12);
            // originY holds the x of the next arrow: 11 for the first, then 16 further per tile.
            // Tiles at 0, 16 and 32 get arrows at 11 and 27. The end arrow sits slightly left, at
            // 8 instead of 11 or +14 instead of +16.
            for (int i = 1; i < frameX1; i++) {
                if (i == frameX1 - 1 && lastShow) {
                    if (i == 1) {
                        originY = 8;
                    } else {
                        originY += 16 - 2;
                    }
                    g.drawImage(arrowEndImage, originY, 3, 0);
                } else {
                    if (i != 1) {
                        originY += 16;
                    }
                    g.drawImage(arrowImage, originY, 3, 0);
                }
            }
        }
        return bar;
    }

    private void drawBoard(Graphics g, byte[][] playState) {
        int t = 0;
        int frameX1 = 0;
        int column = 0;
        // Two array slots per cell: 14 columns give 7 cells and 84 px.
        int boardW = (playState[0].length >> 1) * 12;
        int boardH;
        int innerH = (boardH = (playState.length >> 1) * 12) + 12;
        int frameW = boardW + margin;
        int frameH = innerH + 18;
        if (g == null) {
            // The image is made once, at the size of the first board, and reused by later calls.
            if (backImage == null) {
                backImage = DisplayUtil.createImage(frameW, frameH);
            }
            g = backImage.getGraphics();
        }
        // Shift binds looser than minus, so this is (frameW - boardW) >> 1, which centres the
        // board: with margin 4 it is 2. Vertically the board starts below the 18 px header plus
        // half the 12 px slack, at 24.
        cursorOffsetX = frameW - boardW >> 1;
        cursorOffsetY = 18 + (innerH - boardH >> 1);
        int elementY = (innerH >> 1) + 18 - (arrowImage2.getHeight() >> 1);
        // Centres a row of 13 blocks: 6 panels, the banner, then 6 panels.
        int metalX = (frameW >> 1) - 6 * panelImage.getWidth() - (bannerImage.getWidth() >> 1);
        int fY3 = 0;
        int x = metalX;
        int y = 17;
        int gapY = bannerImage.getHeight() - panelImage.getHeight() >> 1;
        Image metalBlock = panelImage;
        firstPos = metalX;
        pendingY = frameW - metalX;
        if (anchorX == -1) {
            anchorX = frameW >> 1;
        }
        g.setColor(405599);
        if (cursor2[0] != -1) {
            // Redraw only the marked cell and, at the edges, its side piece
            byte index2 = cursor2[0];
            int p2 = cursor2[1];
            int baseX = cursorOffsetX + (p2 * 12 >> 1);
            int baseY = cursorOffsetY + (index2 * 12 >> 1);
            g.setColor(0);
            g.fillRect(baseX, baseY, 12, 12);
            g.setClip(baseX, baseY, 12, 12);
            // Each tile image is a vertical strip of 12 px frames. The slot below the cell picks
            // the frame, and the clip shows only that frame.
            g.drawImage(tileImages[playState[index2][p2]], baseX, baseY - playState[index2 + 1][p2] * 12, 20);
            g.setClip(0, 0, frameW, frameH);
            int edgeIndex = 0;
            int lastCol = playState[0].length - 4;
            // Column 2 is the first inner cell and length - 4 the last. Their side pieces sit two
            // slots further out, nudged inward by pegOffset.
            if (p2 == 2 || p2 == lastCol) {
                int pegIndex = 0;
                int pegX;
                int viewDir;
                if (p2 == 2) {
                    p2 -= 2;
                    pegX = cursorOffsetX + (p2 * 12 >> 1) + pegOffset;
                    viewDir = 6;
                } else {
                    p2 += 2;
                    pegX = cursorOffsetX + (p2 * 12 >> 1) - pegOffset;
                    viewDir = 5;
                }
                int pegY = cursorOffsetY + (index2 * 12 >> 1) + margin - (pegOffset >> 1);
                drawPieceAt(g, playState[index2][p2], pegX, pegY, 20, viewDir, 1);
            }
            // Clearing the mark makes the next call a full redraw. The header is not touched on
            // this path.
            cursor2[0] = -1;
            cursor2[1] = -1;
            return;
        }
        g.fillRect(0, 0, frameW, frameH);
        g.setColor(9361151);
        g.drawRect(0, 0, frameW - 1, frameH - 1);
        g.setColor(16777215);
        g.drawRect(1, 1, frameW - 3, frameH - 3);
        g.setColor(9361151);
        g.drawLine(0, 18, frameW, 18);
        g.setColor(16777215);
        g.drawLine(1, 19, frameW, 19);
        drawFrame(g, cursorOffsetX, cursorOffsetY + 1, boardW, boardH);
        if (anchorY == -1) {
            // Computed once and cast to byte. With frameW 88, firstPos 10 and boardSpan 7 it is
            // (44 - 15) / 7 = 4.
            anchorY = (byte) (((frameW >> 1) - (firstPos + 5)) / boardSpan);
        }
        for (byte i = 0; i < 13; i = (byte) (i + 1)) {
            g.drawImage(metalBlock, x, y, 20);
            x += metalBlock.getWidth();
            y = 17;
            // After the sixth panel the next block is the banner, raised by gapY so it is centred
            // on the panel strip. y goes back to 17 for the panel after it.
            if (i + 1 == 6) {
                y -= gapY;
            }
            metalBlock = (i + 1 == 6) ? bannerImage : panelImage;
        }
        for (byte p3i = 0; p3i < playState.length; p3i += 2) {
            // Columns 0 and length - 2 hold side pieces; they are skipped here and drawn in the
            // loop below.
            for (byte p3j = 2; p3j < playState[0].length - 2; p3j += 2) {
                int baseX = cursorOffsetX + (p3j * 12 >> 1);
                int baseY = cursorOffsetY + (p3i * 12 >> 1);
                byte tile;
                if ((tile = playState[p3i][p3j]) > 0) {
                    // A 4 in the odd-odd slot slides the cell down by mergeAnimStep, clip
                    // included.
                    if (playState[p3i + 1][p3j + 1] == 4) {
                        g.setClip(baseX, baseY + mergeAnimStep, 12, 12);
                        g.drawImage(tileImages[tile], baseX, baseY - playState[p3i + 1][p3j] * 12 + mergeAnimStep, 20);
                    } else {
                        g.setClip(baseX, baseY, 12, 12);
                        g.drawImage(tileImages[tile], baseX, baseY - playState[p3i + 1][p3j] * 12, 20);
                        // A 3 in the slot to the right is recorded in cursorCol and cursorRow. The
                        // last such cell in scan order wins.
                        if (playState[p3i][p3j + 1] == 3) {
                            cursorCol = p3j;
                            cursorRow = p3i;
                        }
                        // tile is positive here, so this matches 4, 8 and so on. With bonusSaved2,
                        // bonusPoints picks a frame of the block strip.
                        if (tile % 4 == 0) {
                            if (bonusSaved2) {
                                g.drawImage(blockImage, baseX - 12 * bonusPoints, baseY, 20);
                            } else if (playState[p3i][p3j + 1] == 3) {
                                g.drawImage(blockImage, baseX, baseY, 20);
                                if (!bonusReady) {
                                    bonusReady = true;
                                }
                            } else {
                                g.drawImage(buttonImage, baseX, baseY, 20);
                            }
                        }
                    }
                }
                g.setClip(0, 0, frameW, frameH);
            }
        }
        // Side pieces in the first and last column of each row
        byte index2 = 0;
        while (index2 < playState.length) {
            byte p6i = 0;
            while (true) {
                int baseX = cursorOffsetX + (p6i * 12 >> 1);
                int baseY = cursorOffsetY + (index2 * 12 >> 1) + margin;
                boolean drawPiece = true;
                byte piece = playState[index2][p6i];
                int pieceX = p6i < 2 ? baseX + pegOffset : baseX - pegOffset;
                int pieceY = baseY - (pegOffset >> 1);
                if ((bonusSaved || bonusAwarded) && piece != 0) {
                    drawPiece = false;
                    if (bonusSaved) {
                        // Integer division moves pieces by whole multiples of rowStep. Row slot 4
                        // with elementY 30 gives (48 - 30) / 12 = 1.
                        drawPiece(g, piece, pieceX, pieceY - (index2 * 12 - elementY) / 12 * rowStep, 20);
                    } else if (bonusAwarded) {
                        g.setClip(pieceX, elementY, 12, 12);
                        g.drawImage(arrowImage2, pieceX - jumpsLeft * 12, elementY, 20);
                        g.setClip(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
                    }
                }
                if (drawPiece) {
                    drawPieceAt(g, piece, pieceX, pieceY, 20, p6i < 2 ? 6 : 5, 1);
                }
                if (p6i == playState[0].length - 2) {
                    index2 += 2;
                    break;
                }
                // Only two columns per row are visited: 0, then length - 2, after which the row
                // advances.
                p6i = (byte) (playState[0].length - 2);
            }
        }
        int orientation = -1;
        int movingIconX = this.firstPos;
        int movingIconY = this.pendingY;
        boolean showStaticDrop = true;
        if (shiftActive || ballOn || spreadActive) {
            int fixedX;
            int movingX;
            // lastDir 1 moves icon 1 right by sideStep; any other value moves icon 2 left.
            // orientation records which one moved.
            if (lastDir == 1) {
                movingIconX += sideStep;
                orientation = 2;
                fixedX = movingIconY;
                movingX = movingIconX;
            } else {
                movingIconY -= sideStep;
                orientation = 1;
                fixedX = movingIconX;
                movingX = movingIconY;
            }
            if (spreadActive || ballOn) {
                if (spreadActive) {
                    showStaticDrop = false;
                }
                // Two copies split apart by settleStep and rise from y 9. An arrowCount of 3 adds
                // a third copy in the middle.
                if (arrowCount >= 2) {
                    drawPiece(g, lastDir, movingX - settleStep, 9 - settleStep, 3);
                    drawPiece(g, lastDir, movingX + settleStep, 9 - settleStep, 3);
                    if (arrowCount == 3) {
                        drawPiece(g, lastDir, movingX, 9 - settleStep, 3);
                    }
                    drawPiece(g, (byte) orientation, fixedX, 9, 3);
                }
            }
        }
        // With spreadActive the spread copies replace both icons. Otherwise the icons are drawn at
        // their possibly shifted positions.
        if (showStaticDrop) {
            drawPiece(g, (byte) 1, movingIconX, 9, 3);
            drawPiece(g, (byte) 2, movingIconY, 9, 3);
        }
        byte shift = 0;
        if (centerShiftActive) {
            shift = lastDir == 1 ? offset : (byte) -offset;
        }
        drawPiece(g, (byte) 0, anchorX - shift, 9, 3);
        if (ballOn && arrowCount >= 1) {
            // Only ballOn reaches here, and it always sets orientation above. So sparkleDx is +5
            // when icon 2 moved and -5 when icon 1 did.
            int sparkleDx = orientation == 1 ? 5 : -5;
            Effect.drawSparkle(g, anchorX + sparkleDx, 9, effectFrame);
            if (arrowCount >= 2) {
                Effect.drawSparkle(g, anchorX - sparkleDx, 9, effectFrame);
                if (arrowCount == 3) {
                    Effect.drawSparkle(g, anchorX, 4, effectFrame);
                }
            }
        }
    }

    private void drawBoardSprites(Graphics graphics, byte[][] playState) {
        int t = 0;
        int boardW = playState[0].length / 2 * 12;
        int boardH = playState.length / 2 * 12;
        int frameW = boardW + 4;
        int frameH = boardH + 4;
        int ofX_tmp = 0;
        int ofY_tmp = 0;
        if (graphics == null) {
            if (backImage == null) {
                backImage = DisplayUtil.createImage(frameW, frameH);
                // A fresh image has nothing to patch, so any pending mark is dropped and the full
                // board is drawn.
                cursor2[0] = -1;
                cursor2[1] = -1;
            }
            graphics = backImage.getGraphics();
        }
        if (cursor2[0] != -1) {
            // Redraw only the 2x2 cell block starting at the marked cell
            byte row = cursor2[0];
            byte col = cursor2[1];
            int cursorBGX = cursorOffsetX + col / 2 * 12;
            int cursorBGY = cursorOffsetY + row / 2 * 12;
            // This covers row, row + 2 and row + 4 when row + 4 is inside the board, otherwise two
            // cell rows.
            int lastRow = cursor2[0] + 4 < playState.length ? cursor2[0] + 4 : cursor2[0] + 2;
            int lastCol = cursor2[1] + 4 < playState.length ? cursor2[1] + 4 : cursor2[1] + 2;
            graphics.setColor(5442866);
            graphics.fillRect(cursorBGX + 3, cursorBGY + 3, 24, 24);
            for (int i = cursor2[0]; i <= lastRow; i += 2) {
                for (int j = cursor2[1]; j <= lastCol; j += 2) {
                    byte piece = playState[i][j];
                    byte typeOfPiece = playState[i + 1][j + 1];
                    // Only cells typed 5 to 8 are redrawn here, shifted by comboCount: 5 left, 6
                    // right, 7 down, 8 up.
                    switch (typeOfPiece) {
                        case 5:
                            graphics.setClip(2 + j / 2 * 12 - comboCount, 2 + i / 2 * 12, 12, 12);
                            graphics.drawImage(tileImages[piece], 2 + j / 2 * 12 - comboCount, 2 + i / 2 * 12, 20);
                            break;
                        case 6:
                            graphics.setClip(2 + j / 2 * 12 + comboCount, 2 + i / 2 * 12, 12, 12);
                            graphics.drawImage(tileImages[piece], 2 + j / 2 * 12 + comboCount, 2 + i / 2 * 12, 20);
                            break;
                        case 7:
                            graphics.setClip(2 + j / 2 * 12, 2 + i / 2 * 12 + comboCount, 12, 12);
                            graphics.drawImage(tileImages[piece], 2 + j / 2 * 12, 2 + i / 2 * 12 + comboCount, 20);
                            break;
                        case 8:
                            graphics.setClip(2 + j / 2 * 12, 2 + i / 2 * 12 - comboCount, 12, 12);
                            graphics.drawImage(tileImages[piece], 2 + j / 2 * 12, 2 + i / 2 * 12 - comboCount, 20);
                            break;
                        default:
                            break;
                    }
                    graphics.setClip(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
                    if (playState[i][j + 1] == 1) {
                        // Anchor 36 is BOTTOM | LEFT; the 20 used elsewhere is TOP | LEFT.
                        graphics.drawImage(edgeLeftImage, 2 + j / 2 * 12, 2 + i / 2 * 12 + 1, 36);
                    }
                    if (playState[i + 1][j] == 1) {
                        graphics.drawImage(cursorImage, 2 + j / 2 * 12 - 1, 2 + (i / 2 + 1) * 12, 36);
                    }
                    graphics.setClip(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
                }
            }
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, frameW, frameH);
        graphics.setColor(8334434);
        // The border is boardW + 3 wide inside a boardW + 4 image, and cells start at offset 2.
        graphics.drawRect(0, 0, boardW + 3, boardH + 3);
        graphics.setColor(5442866);
        graphics.fillRect(2, 2, boardW, boardH);
        for (int index = 0; index < playState.length; index += 2) {
            for (int p = 0; p < playState[0].length; p += 2) {
                byte piece;
                if ((piece = playState[index][p]) > 0) {
                    byte typeOfPiece;
                    // Type 10 shows a frame of the block strip picked by bonusPoints.
                    if ((typeOfPiece = playState[index + 1][p + 1]) == 10) {
                        graphics.setClip(2 + p / 2 * 12, 2 + index / 2 * 12, 12, 12);
                        graphics.drawImage(blockImage, 2 + p / 2 * 12 - 12 * bonusPoints, 2 + index / 2 * 12, 20);
                    } else if (typeOfPiece == 4) {
                        graphics.setClip(2 + p / 2 * 12, 2 + index / 2 * 12 + mergeAnimStep, 12, 12);
                        graphics.drawImage(tileImages[piece], 2 + p / 2 * 12, 2 + index / 2 * 12 + mergeAnimStep, 20);
                    } else {
                        graphics.setClip(2 + p / 2 * 12, 2 + index / 2 * 12, 12, 12);
                        graphics.drawImage(tileImages[piece], 2 + p / 2 * 12, 2 + index / 2 * 12, 20);
                    }
                    graphics.setClip(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
                }
                if (playState[index][p + 1] == 1) {
                    // The marker moves with a type 4 cell only when the slot two rows below is
                    // empty. The index check stops this at the last row.
                    if (playState[index + 1][p + 1] == 4 && index + 2 < playState.length && playState[index + 2][p + 1] == 0) {
                        graphics.drawImage(edgeLeftImage, 2 + p / 2 * 12, 2 + index / 2 * 12 + 1 + mergeAnimStep, 36);
                    } else {
                        graphics.drawImage(edgeLeftImage, 2 + p / 2 * 12, 2 + index / 2 * 12 + 1, 36);
                    }
                }
                if (playState[index + 1][p] == 1) {
                    if (playState[index + 1][p + 1] == 4 && index + 3 < playState.length && board2[index + 3][p] == 0) {
                        graphics.drawImage(cursorImage, 2 + p / 2 * 12 - 1, 2 + (index / 2 + 1) * 12 + mergeAnimStep, 36);
                    } else {
                        graphics.drawImage(cursorImage, 2 + p / 2 * 12 - 1, 2 + (index / 2 + 1) * 12, 36);
                    }
                }
                graphics.setClip(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
            }
        }
    }
}
