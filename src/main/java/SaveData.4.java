import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SaveData extends GameScreen {

    public byte selection = -1;
    public boolean animating = false;
    public int counter = 0;
    public static byte[] pieceOrder = {1, 6, 2, 5};
    public byte state;
    public int anchorY2 = -1;
    public int anchorX2 = -1;
    public int boardMode;
    public String statusText;
    public int score;
    public int interval = 7;
    public int combo = 0;
    public String helpText = null;
    public boolean bonusFlag2 = false;
    public byte[][] board = null;
    public MenuDialog bottomPanel;
    public MenuDialog hudPanel;
    public int boardX2 = -1;
    public int boardY2 = -1;
    public byte[][] cachedBoardSpec;
    public Image cachedBoardImage;
    public boolean failed = false;
    public int moveCount = 0;
    public int cursorOffsetX = -1;
    public int cursorOffsetY = -1;
    public byte[][] board2;
    public boolean bonusReady = false;
    public byte[] cursorCell = {-1, -1};
    // Letter codes of the pipe pieces: 'D', 'L', 'S', 'V'.
    public static final byte[] pipeLetters = {68, 76, 83, 86};

    public byte[] pathFlags;

    public byte cursorDir;

    public byte[][] columnData;
    public byte[][] levelData;

    private boolean fillBoardRows(byte[][] bs, boolean x, boolean bx, boolean bxx) {
        int k = 1;

        int len = bs.length;
        if (bx) {
            len = 2;
        }

        // Rows go in pairs: row b holds the tiles, row b + 1 the value below them. With bx set,
        // only the first pair is filled.
        for (byte b = 0; b < len; b += 2) {
            for (byte j2 = 0; j2 < bs[0].length - 2; j2++) {
                if (j2 == 0) {
                    if (x) {
                        // Row ends alternate between marker 2 and marker 1.
                        if (k != 0) {
                            bs[b][0] = 0;
                            bs[b][bs[0].length - 2] = 2;
                        } else {
                            bs[b][0] = 0;
                            bs[b][bs[0].length - 2] = 1;
                        }
                        k = k == 0 ? 1 : 0;
                    }
                } else if (j2 % 2 == 0) {
                    if (bxx) {
                        if (b % 2 == 0 && bs[b][j2] == 0) {
                            // Each filled cell takes two sequence entries from sequenceIndex
                            // downwards. sequenceIndex must be at least 0, and sequenceIndex + 1
                            // must be in range.
                            bs[b][j2] = pipeSequence[sequenceIndex][0];
                            bs[b][j2 + 1] = pipeSequence[sequenceIndex][1];
                            bs[b + 1][j2] = pipeSequence[sequenceIndex + 1][0];
                            bs[b + 1][j2 + 1] = 0;
                            // A bonus (3) coming from the sequence also starts the blink and
                            // clears bonusReady.
                            if (bs[b][j2 + 1] == 3) {
                                blinking = true;
                                bonusReady = false;
                            }
                            sequenceIndex -= 2;
                        }
                    } else if (bs[b][j2] == 0) {
                        byte[] b2 = pickSpawn();
                        bs[b][j2] = b2[0];
                        bs[b + 1][j2] = b2[1];
                        // Rarely places a single bonus tile on the board.
                        if (!blinking && x == false && Util.randomRange(0, 100) < 5) {
                            bs[b][j2 + 1] = (byte) 3;
                            blinking = true;
                            bonusReady = false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private void fillRandomRows(byte[][] bs, boolean x, boolean bx, boolean bxx) {
        // Integer division raises the odds by 1 per 100 points. Score 2500 gives 35, so a roll of
        // 1–350 hits about 1 time in 10.
        int chance = 10 + score / 100;
        int len = bs.length;
        if (bx) {
            len = 2;
        }
        byte b = 0;
        while (b < len) {
            // Columns are written in pairs (b2 and b2 + 1), so the row width must be even.
            for (byte b2 = 0; b2 < bs[0].length; b2 += 2) {
                if (bxx) {
                    if (bs[b][b2] == 0) {
                        bs[b][b2] = pipeSequence[sequenceIndex][0];
                        bs[b][b2 + 1] = pipeSequence[sequenceIndex][1];
                        bs[b + 1][b2] = pipeSequence[sequenceIndex + 1][0];
                        bs[b + 1][b2 + 1] = pipeSequence[sequenceIndex + 1][1];
                        sequenceIndex -= 2;
                    }
                } else if (bs[b][b2] == 0) {
                    bs[b][b2] = shiftTable[Util.randomRange(0, shiftTable.length - 1)];
                    bs[b][b2 + 1] = Util.randomRange(1, 350) <= chance ? (byte) 1 : 0;
                    // Column 0 never gets a flag in its lower row.
                    if (b2 != 0) {
                        bs[b + 1][b2] = Util.randomRange(1, 350) <= chance ? (byte) 1 : 0;
                    }
                    bs[b + 1][b2 + 1] = 0;
                }
            }
            b += 2;
        }
    }

    public byte[][] pipeSequence = null;
    public int sequenceIndex = -1;
    public long startTime;
    public long frameDelta;
    public boolean waiting = true;

    public int[][] sequence = null;
    public Image backImage = null;
    public boolean needsRedraw = false;

    private final byte indexOfLetter(byte b) {
        for (byte b2 = 0; b2 < pipeLetters.length; b2 = (byte) (b2 + 1)) {
            if (b == pipeLetters[b2]) {
                return b2;
            }
        }
        return -1;
    }

    // Registers the next piece from its letter code; pieces of type 3 are not placed on the board.
    private byte registerPipe(byte b, byte x, byte y) {
        // An unknown letter returns 0 and leaves cursorDir unchanged, so no slot is used.
        byte b2 = indexOfLetter(b);
        if (b2 < 0) {
            return (byte) 0;
        }
        if (b == pipeLetters[0]) {
            selectedIndex = cursorDir;
        }
        pathFlags[cursorDir] = b2;
        levelData[cursorDir][0] = 0;
        levelData[cursorDir][1] = 5;
        levelData[cursorDir][2] = 0;
        levelData[cursorDir][3] = 0;
        // Board cells hold 3 + slot index, so values from 3 up identify a piece. pathFlags,
        // levelData and columnData must have a slot for every piece registered.
        byte b3 = (byte) (3 + cursorDir);
        if (b2 != 3) {
            columnData[cursorDir][0] = x;
            columnData[cursorDir][1] = y;
            // board2 is indexed row first: [y][x].
            board2[y][x] = b3;
        } else {
            columnData[cursorDir][0] = -1;
            columnData[cursorDir][1] = -1;
        }
        cursorDir = (byte) (cursorDir + 1);
        return b3;
    }

    public MenuDialog leftPanel;
    public MenuDialog backMenu;
    public int selectedIndex;
    public boolean autoAdvance;
    public boolean blinkOn = false;
    public boolean blinking = false;
    public byte pegOffset = 4;
    public int cursorCol;
    public int cursorRow;
    public byte[] shiftTable = {1, 2, 3, 4, 5};
    public Image tileImages[];
    public Image[][] sprites;
    public Image edgeLeftImage;
    public Image cursorImage;
    public Image blockImage;
    public Image arrowImage;
    public Image backgroundImage;
    public char[] headerChars;
    public char[] footerChars;
    public char[] instructionChars;
    public final char[] encounterLabel;
    public final char[] hintTwo;
    public final char[] fantasyLabel;
    public final char[] hintFour;
    public int headerX;
    public int footerOffset;
    public int instructionWidth;
    public final int encounterWidth;
    public final int hintTwoWidth;
    public final int fantasyWidth;
    public final int hintFourWidth;
    public int footerWidth;

    // Returns the next run of bytes up to a separator and skips the separators after it.
    public final String readToken(byte[] bs) {
        int start = this.highlight;
        while (this.highlight < bs.length && !TextUtil.isWordChar(bs[this.highlight])) {
            this.highlight++;
        }
        // If the cursor already sits on a separator, this returns null without moving, so parsing
        // stops there.
        if (start >= this.highlight) {
            return null;
        }
        // The String is built with the platform's default character encoding.
        String s = new String(bs, start, this.highlight - start);
        while (this.highlight < bs.length && TextUtil.isWordChar(bs[this.highlight])) {
            this.highlight++;
        }
        return s;
    }

    public byte[] cursorPos = {-1, -1};
    public boolean showHint;
    public byte arrowCount;
    public int highlight;

    /**
     * Every call returns new arrays, so callers may change them. Even rows hold tiles, odd rows
     * the overlays (-1 is none), and any mode other than 0–2 gives null.
     */
    public final byte[][] buildSlimeGrid() {
        switch (boardMode) {
            case 0:
                return new byte[][]{
                        {1, 1, 1, 1, 1, 1, 1, 1},
                        {-1, -1, -1, -1, -1, -1, 2, -1},
                        {1, 3, 3, 3, 3, 1, 1, 1},
                        {-1, 0, -1, -1, -1, 3, -1, -1},
                        {1, 1, 1, 1, 1, 1, 1, 1},
                        {-1, -1, -1, -1, -1, -1, 1, -1}
                };
            case 1:
                return new byte[][]{
                        {5, 2, 1, 4, 6, 7, 8, 2},
                        {-1, -1, -1, -1, -1, -1, -1, -1},
                        {4, 3, 5, 3, 7, 4, 1, 5},
                        {-1, -1, -1, -1, -1, -1, -1, -1},
                        {3, 1, 2, 5, 8, 3, 2, 4},
                        {-1, -1, -1, -1, -1, -1, -1, -1}
                };
            case 2:
                return new byte[][]{
                        {0, 9, 1, 1, 10, 14, 13, 0},
                        {-1, 0, 0, 1, 3, 1, 3, 2},
                        {0, 14, 6, 14, 10, 2, 9, 0},
                        {0, 0, 0, 0, 1, 1, 1, -1},
                        {0, 13, 9, 13, 1, 10, 14, 0},
                        {-1, 0, 3, 0, 0, 2, 2, 1}
                };
        }
        return null;
    }

    public final void paintIntro(Graphics g) {
        ScreenUtils.drawImage(g, backgroundImage, 0, 0, ScreenUtils.screenWidth, ScreenUtils.screenHeight);

        g.setColor(0);
        g.fillRect(12, 8, ScreenUtils.screenWidth - 24, MenuDialog.lineHeight + 8);
        g.setColor(0x143B64);
        g.fillRect(16, 12, ScreenUtils.screenWidth - 32, MenuDialog.lineHeight);

        if (cachedBoardImage == null) {
            if (cachedBoardSpec == null) {
                cachedBoardSpec = buildSlimeGrid();
            }
            cachedBoardImage = renderBoard(cachedBoardSpec, 6, 0);
        }

        if (state == 0) {
            int boardTop = MenuDialog.lineHeight + 16;
            int boardBottom = boardTop + cachedBoardImage.getHeight() + (ScreenUtils.screenHeight - hudPanel.lineCount);

            // The preview is only drawn when it fits between the title bar and the panel.
            if (boardBottom <= ScreenUtils.screenHeight) {
                int imageX = (ScreenUtils.screenWidth - (cachedBoardImage.getWidth())) >> 1;
                int imageY = boardTop + ((ScreenUtils.screenHeight - boardTop - (ScreenUtils.screenHeight - hudPanel.lineCount)) >> 1);
                imageY -= cachedBoardImage.getHeight() >> 1;

                g.setColor(0);
                g.fillRect(imageX - 4, imageY - 4, cachedBoardImage.getWidth() + 8, cachedBoardImage.getHeight() + 8);
                g.drawImage(cachedBoardImage, imageX, imageY, Graphics.LEFT | Graphics.TOP);
            }
            // Only the spec is dropped. The cached image stays, and a fresh grid is built only if
            // the image is cleared.
            cachedBoardSpec = null;
        }
    }

    private Image renderBoard(byte[][] board, int startX, int startY) {
        int shiftLeft = boardMode == 2 ? 0 : 2;
        int spriteRow = (boardMode == 2) ? 2 : 0;

        byte pegPadV = boardMode == 2 ? pegOffset : 2;

        // Cells are 12 px and each tile row uses two array rows. An 8×6 grid gives 8*12+4 = 100 px
        // wide and 3*12+2 = 38 px high, plus pegOffset (4) in mode 2, making 42.
        int boardPixH = 12 * board.length / 2;
        int boardPixW = 12 * board[0].length;
        int imgW = boardPixW + 4;
        int imgH = boardMode == 2 ? boardPixH + pegOffset + 2 : boardPixH + 2;

        Image img = ScreenUtils.createImage(imgW, imgH);
        Graphics g = img.getGraphics();

        g.setColor(boardMode == 2 ? 0x06305F : 0);
        g.fillRect(0, 0, imgW, imgH);

        if (board != null) {
            if (boardMode == 2) {
                drawFrame(g, 2, pegPadV, boardPixW, boardPixH);
            }

            if (boardMode == 1) {
                g.setColor(0x530D32);
                g.fillRect(2, pegPadV - 1, boardPixW, boardPixH);
            }

            // Even rows hold the tiles, odd rows the overlay value of the tile above.
            for (byte row = 0; row < board.length; row = (byte) (row + 2)) {
                // The x position adds the 2 px left margin. The y position comes from the tile row
                // index, which is half the array row.
                for (byte col = 0; col < board[0].length; col = (byte) (col + 1)) {
                    int x = 2 + col * 12;
                    int y = pegPadV + row / 2 * 12 - 1;

                    if (board[row][col] > 0) {
                        g.setClip(x, y, 12, 12);
                        // Values at or past tileImages.length are frames of the blockImage strip.
                        // For example, with 6 tile images, value 8 draws frame 2, offset 24 px
                        // left under a 12×12 clip.
                        if (board[row][col] >= tileImages.length) {
                            int shiftCol = board[row][col] - tileImages.length;
                            g.drawImage(blockImage, x - 12 * shiftCol, y, 20);
                        } else {
                            // In mode 2 the overlay value picks a 12 px frame down a vertical tile
                            // strip.
                            int dy = boardMode == 2 ? board[row + 1][col] * 12 : 0;
                            g.drawImage(tileImages[board[row][col]], x, y - dy, 20);
                        }
                        g.setClip(0, 0, imgW, imgH);
                    }

                    // Mode 2 draws its overlays in a second pass, so they land above every tile.
                    if (!(boardMode == 2) && board[row + 1][col] > -1) {
                        if (boardMode == 1) {
                            // Overlay 1 draws on the bottom edge of this cell and 2 on the bottom
                            // edge of the next row, 1 px to the left. Overlay 3 draws both.
                            if (board[row + 1][col] == 1) {
                                // Anchor 36 is BOTTOM|LEFT and anchor 20 is TOP|LEFT.
                                g.drawImage(edgeLeftImage, x, pegPadV + row / 2 * 12 + 1, 36);
                            } else if (board[row + 1][col] == 2) {
                                g.drawImage(cursorImage, x - 1, pegPadV + (row / 2 + 1) * 12 + 1, 36);
                            } else if (board[row + 1][col] == 3) {
                                g.drawImage(edgeLeftImage, x, pegPadV + row / 2 * 12 + 1, 36);
                                g.drawImage(cursorImage, x - 1, pegPadV + (row / 2 + 1) * 12 + 1, 36);
                            }
                        } else {
                            g.setClip(x, y, 12, 12);
                            // shiftLeft selects frame column 2 of the sprite strip in modes 0 and
                            // 1.
                            g.drawImage(sprites[board[row + 1][col]][spriteRow], x - 12 * shiftLeft, y, 20);
                        }
                    }
                }
                // The clip is reset after every row, because tiles narrow it to one cell.
                g.setClip(0, 0, imgW, imgH);
            }

            if (boardMode == 1) {
                drawCellBorder(g, null, startX, startY, 0, 0, 0);
            }

            if (boardMode == 2) {
                // Odd rows give the peg positions between the tile rows.
                for (byte row = 1; row < board.length; row = (byte) (row + 2)) {
                    for (byte col = 0; col < board[0].length; col = (byte) (col + 1)) {
                        int x = 2 + col * 12;
                        int y = pegPadV + row / 2 * 12 - 1;

                        // Pegs are drawn only where the odd row holds a value and the tile above
                        // it is empty (0).
                        if (board[row][col] > -1 && board[row - 1][col] == 0) {
                            int pegShift = pegOffset;
                            // Column 0 shifts its peg right instead of left, so the clip does not
                            // start before the image's 2 px margin.
                            if (col == 0) {
                                pegShift = -pegOffset;
                            }
                            // Pegs are raised by half of pegOffset and straddle the left border of
                            // the cell.
                            g.setClip(x - pegShift, y - pegOffset / 2, 12, 12);
                            g.drawImage(sprites[board[row][col]][spriteRow], x - 12 * shiftLeft - pegShift, y - pegOffset / 2, 20);
                        }
                    }
                }
                g.setClip(0, 0, imgW, imgH);
            }
        }

        return img;
    }

    public final boolean paintScreen(Graphics g) {
        boolean result = false;

        g.fillRect(0, 0, ScreenUtils.screenWidth, ScreenUtils.screenHeight);

        switch (state) {
            case 0:
            case 8:
            case 13:
                paintIntro(g);
                leftPanel.paint(g);
                if (state == 13) {
                    ScreenUtils.drawCommand((byte) 1);
                }
                break;

            case 1:
                switch (boardMode) {
                    case 0:
                        result = drawBoard(g, board2, pathFlags, levelData, false);
                        break;
                    case 1:
                        // Index 0 of cursorPos is the row and index 1 the column.
                        result = drawBoardAt(g, cursorPos[1], cursorPos[0], board2, false);
                        break;
                    case 2:
                        result = paintBoard(g, board2, cursorPos, false);
                        break;
                }
                ScreenUtils.drawCommand((byte) 1);
                break;

            case 2:
            case 6:
            case 7:
            case 10:
            case 11:
            case 12:
                switch (boardMode) {
                    case 0:
                        drawBoard(g, board2, pathFlags, levelData, false);
                        break;
                    case 1:
                        drawBoardAt(g, cursorPos[1], cursorPos[0], board2, false);
                        break;
                    case 2:
                        paintBoard(g, board2, cursorPos, false);
                        break;
                }
                // In mode 0 these states still report true for the first three moves.
                if (boardMode == 0 && moveCount < 3) {
                    result = true;
                }
                if (state == 11) {
                    ScreenUtils.drawCommand((byte) 1);
                }
                break;

            // State 3 shows board, fxOrder, lowerFrames and cursorCell. The other board states
            // show board2 and cursorPos.
            case 3:
                switch (boardMode) {
                    case 0:
                        result = drawBoard(g, board, fxOrder, lowerFrames, true);
                        break;
                    case 1:
                        result = drawBoardAt(g, cursorCell[1], cursorCell[0], board, true);
                        break;
                    case 2:
                        result = paintBoard(g, board, cursorCell, true);
                        break;
                }
                if (bonusFlag2) {
                    ScreenUtils.drawSecondaryCommand((byte) 1);
                }
                ScreenUtils.drawCommand((byte) 3);
                break;

            case 9:
                result = true;
                break;
        }

        if (hudPanel != null) {
            hudPanel.paint(g);
            if (!autoAdvance && state == 0) {
                ScreenUtils.drawCommand((byte) 3);
            }
            if (state == 6 || state == 7) {
                ScreenUtils.drawCommand((byte) 0);
            }
        } else if (backMenu != null) {
            backMenu.paint(g);
            if (state == 9 && animating) {
                g.drawImage(arrowImage, anchorY2 + counter, anchorX2, 20);
            }
        }

        // Time since the previous frame, never less than 1 ms.
        long now = Util.now();
        if (startTime != 0L) {
            frameDelta = now - startTime;
        } else {
            frameDelta = 0L;
        }
        startTime = now;
        if (frameDelta <= 0L) {
            frameDelta = 1L;
        }

        return result;
    }

    public final boolean paintBoard(Graphics g, byte[][] levelMap, byte[] flowPos, boolean flowing) {
        // layoutBoards must leave backImage non-null, since its size is read just below.
        if (needsRedraw || backImage == null) {
            layoutBoards(null, levelMap);
        }

        ScreenUtils.drawImage(g, backgroundImage, 0, 0, ScreenUtils.screenWidth, ScreenUtils.screenHeight);

        boardX2 = (ScreenUtils.screenWidth - backImage.getWidth()) >> 1;
        // Outside the flow view the board sits two lines down, leaving a header line and a hint
        // line at boardY2 - lineHeight.
        boardY2 = flowing ? MenuDialog.lineHeight : MenuDialog.lineHeight << 1;

        int curX = boardX2 + cursorOffsetX;
        int curY = cursorOffsetY + boardY2;

        g.drawImage(backImage, boardX2, boardY2, 20);

        if (blinkOn && blinking && !bonusReady && !failed) {
            // Positions are in array units covering two per cell, so they are halved before
            // scaling. flowPos {4, 6} gives a 12×12 box 36 px right and 24 px down.
            int cx = curX + (cursorCol >> 1) * 12;
            int cy = curY + (cursorRow >> 1) * 12;
            // The clip shows only a 5×6 patch of the bonus sprite, 4 px in and 2 px down in the
            // cell.
            g.setClip(cx + 4, cy + 2, 5, 6);
            g.drawImage(sprites[3][2], cx, cy + 2, 20);
            g.setClip(0, 0, ScreenUtils.screenWidth, ScreenUtils.screenHeight);
        }

        g.setColor(0xFFFFFF);
        g.drawRect(curX + (flowPos[1] >> 1) * 12, curY + (flowPos[0] >> 1) * 12, 12, 12);

        if (showHint) {
            // Only arrowCount values 1–4 draw a hint line.
            switch (arrowCount) {
                case 1:
                    MenuDialog.drawChars(g, encounterLabel, 0, encounterLabel.length,
                            (ScreenUtils.screenWidth - encounterWidth) >> 1, boardY2 - MenuDialog.lineHeight,
                            0xFFFFFF, false, true);
                    break;
                case 2:
                    MenuDialog.drawChars(g, hintTwo, 0, hintTwo.length,
                            (ScreenUtils.screenWidth - hintTwoWidth) >> 1, boardY2 - MenuDialog.lineHeight,
                            0xFFFFFF, false, true);
                    break;
                case 3:
                    MenuDialog.drawChars(g, fantasyLabel, 0, fantasyLabel.length,
                            (ScreenUtils.screenWidth - fantasyWidth) >> 1, boardY2 - MenuDialog.lineHeight,
                            0xFFFFFF, false, true);
                    break;
                case 4:
                    MenuDialog.drawChars(g, hintFour, 0, hintFour.length,
                            (ScreenUtils.screenWidth - hintFourWidth) >> 1, boardY2 - MenuDialog.lineHeight,
                            0xFFFFFF, false, true);
                    break;
                default:
                    break;
            }
        } else if (!flowing) {
            MenuDialog.drawChars(g, instructionChars, 0, instructionChars.length,
                    (ScreenUtils.screenWidth - instructionWidth) >> 1, boardY2 - MenuDialog.lineHeight,
                    0xFFFFFF, false, true);
        }

        if (flowing) {
            // The help panel is built once, the first time it is shown.
            if (waiting) {
                // A combo outside 0–5 keeps the previous helpText, which may be null.
                switch (combo) {
                    case 0:
                        helpText = "Fais pivoter les passages pour que Max rencontre ses petites amies avant que le temps se soit écoulé.";
                        break;
                    case 1:
                        helpText = "Contrôle le curseur en utilisant le clavier directionnel ou le 2 pour aller en haut, le 6 pour aller à droite, le 8 pour aller en bas, le 4 pour aller à gauche. Appuie sur le 5 ou OK pour faire pivoter les passages.";
                        break;
                    case 2:
                        helpText = "Les diables te feront gagner du temps supplémentaire.";
                        break;
                    case 3:
                        helpText = "Plus tu cibles la même fille, plus la rencontre va bien se passer.";
                        break;
                    case 4:
                        helpText = "Oh oh\u00a0!  Deux filles en même temps et c'est un combat de lionnes. Les combats de lionnes te coûteront 1 rencontre.";
                        break;
                    case 5:
                        helpText = "Si tu accordes trop d'attention à une seule fille, tu es cuit. Allume les feux de l'amour sinon c'est game over.";
                        break;
                }
                int flowBoxY = boardY2 + backImage.getHeight();
                // The panel fills the screen below the board, less one line.
                bottomPanel = MenuDialog.create(flowBoxY, ScreenUtils.screenHeight - flowBoxY - MenuDialog.lineHeight,
                        (byte) 0, (byte) 2,
                        helpText,
                        false, false, false);
                bottomPanel.bordered = false;
                waiting = false;
            }
            bottomPanel.paintBody(g);
        } else {
            MenuDialog.drawChars(g, headerChars, 0, headerChars.length, 2, 0, 0xFFFFFF, false, true);
            // Only the first hintsUsed and movesMade characters of these buffers are drawn.
            MenuDialog.drawChars(g, leftChars, 0, hintsUsed, headerX + 2, 0, 0xFFFFFF, false, true);

            int rightX = ScreenUtils.screenWidth - footerWidth - 2;
            // The footer label sits footerOffset px left of the right-aligned score.
            MenuDialog.drawChars(g, footerChars, 0, footerChars.length, rightX - footerOffset, 0, 0xFFFFFF, false, true);
            MenuDialog.drawChars(g, scoreChars, 0, movesMade, rightX, 0, 0xFFFFFF, false, true);
        }

        return true;
    }

    public char[] leftChars;
    public char[] scoreChars;
    public byte[] fxOrder = {0, 1, 3};
    public int hintsUsed;
    public int movesMade;
    public byte[][] lowerFrames = null;
}
