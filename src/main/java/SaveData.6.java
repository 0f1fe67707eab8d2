import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SaveData extends Scene {

    public byte cursor = -1;
    public int counter = 0;
    public byte state;
    public static byte doneMask = 0;
    public int boardMode;
    public long startTime;
    public int score;
    public int delay = 7;
    public int combo = 0;
    public boolean waiting = true;
    public String hintText = null;
    public boolean savedPaused = false;
    public boolean savedHints = false;
    public boolean savedBonusFlag = false;
    public boolean savedGrid = false;
    public boolean savedM = false;
    public boolean savedL = false;
    public boolean savedFast = false;
    public boolean savedBlink = false;
    public int savedBoardTop = -1;
    public int savedBoardLeft = -1;
    public int savedBoardRight = -1;
    public int savedBoardBottom = -1;
    public int savedBoardCenter = -1;
    public int savedBoardOffset = -1;
    public int helpLimit = -1;
    public boolean flashing = false;
    public boolean jumping = false;
    public boolean falling = false;
    public int moveCount2 = -1;
    public byte facing2 = -1;
    public int savedInitialLimit = -1;
    public boolean bonusSaved = false;
    public boolean locked = false;
    public boolean dirty = false;
    public byte fxId = 0;
    public boolean loaded = false;
    public boolean jumpFlag = false;
    public boolean drawn = false;
    public byte phase2 = -1;
    public byte maxPhase = 2;
    public boolean flipped = false;
    public boolean savedExitFlag = false;
    public boolean dirty2 = false;
    public boolean savedBoardFlagH = false;
    public boolean savedFailed = false;
    public boolean blink = false;
    public boolean enabled = false;
    public Image backImage = null;
    public Image boardImage = null;
    public boolean needsRedraw = false;
    public MenuDialog bottomPanel;
    public Image[] tileImages;
    public Image[][] sprites;
    /**
     * Row 1 serves direction 9 and row 0 the other directions. Entries are frame indices.
     */
    public final byte[][] bonusTable = {{0, 1, 2, 1, 0, 1, 2}, {0, 2, 0, 1, 3, 0, 2}};
    public boolean boardChanged;
    public boolean boardFlagH;
    public int bonusPoints = 0;
    public boolean dropping = false;
    public boolean failed = false;
    public boolean specialMode = false;
    public byte difficultyShift = 0;
    public boolean flagL = false;
    public boolean flagM = false;
    public boolean hideNeutral = false;
    /**
     * -1 means unset and matches the >= 0 checks made before overlays are drawn.
     */
    public int boardTop = -1;
    public int boardLeft = -1;
    public int boardRight = -1;
    public int boardBottom = -1;
    public int boardCenter = -1;
    public int boardOffset = -1;
    public int defaultLimit = 3;
    public boolean cheatMode = false;
    public int levelPoints = 0;
    public int bombCount = 0;
    public int ammoCount = 0;
    public boolean bonusFlag = false;
    public boolean bombActive = false;
    public boolean ammoActive = false;
    public boolean bonusActive = false;
    public boolean exitFlag = false;
    public byte emptyTile = 0;
    public int anchorX = -1;
    /**
     * initialLimit starts from boardSpan inherited from Scene.
     */
    public int initialLimit = boardSpan;
    public boolean blinkOn = false;
    public boolean blinking = false;
    public boolean bonusReady = false;
    public byte defaultMode;
    public boolean bonusSaved2;
    public boolean bonusAwarded;
    public boolean fadeSaved;
    public boolean dirtyPending;
    public boolean loadPending;
    public boolean ballOn;
    public boolean drawPending;
    public byte lastDir;
    public byte arrowCount;
    public Image edgeLeftImage;
    public Image cursorImage;
    public Image cursorImage2;
    public Image blockImage;
    public Image buttonImage;
    public Image arrowImage2;
    public Image blankImage;
    public char[] headerChars;
    public char[] footerChars;
    public final char[] bottomChars;
    public int headerX;
    public int footerOffset;
    public final int bottomX;
    public int footerWidth;
    public char[] leftChars;
    public char[] scoreChars;
    public char[] footerChars2;
    public char[] helpChars;
    public int helpX;
    public int helpWidth;
    public int hintsUsed;
    public int movesMade;
    public int errors;
    public int helpLength;
    public boolean autoAdvance;
    private String lastError;

    public final boolean drawIntro(Graphics g, int bonusLevel, int countdown, byte[][] board, boolean showHelp) {
        g.setColor(0);
        g.fillRect(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
        // drawBoardSprites is called with null Graphics to rebuild backImage when needsRedraw is
        // set or no image exists yet. The size reads below need backImage set.
        if (this.needsRedraw || this.backImage == null) drawBoardSprites((Graphics) null, board);
        int imgW = this.backImage.getWidth();
        int imgH = this.backImage.getHeight();
        int x = (DisplayUtil.screenWidth - imgW) / 2;
        // When help is shown, the image sits 12 px under the top bar to leave room for the hint
        // panel. Otherwise it is centred vertically.
        int y = showHelp ? MenuDialog.barHeight + 12 : (DisplayUtil.screenHeight - imgH) / 2;
        g.drawImage(this.backImage, x, y, 20);
        drawCellBorder(g, board, bonusLevel, countdown, 1, x, y);
        if (showHelp) {

            // This uses the same build-once panel as drawBoard, but the hints here run for combo
            // 0..4.
            if (this.waiting) {

                switch (this.combo) {

                    case 0:

                        this.hintText = "Tous les mensonges de Max se sont empil\u00e9s\u00a0! Fais-les tourner pour t'en d\u00e9barrasser\u00a0!";

                        break;

                    case 1:

                        this.hintText = "Contr\u00f4le le curseur en utilisant le clavier directionnel ou le 2 pour aller en haut, le 6 pour aller \u00e0 droite, le 8 pour aller en bas, le 4 pour aller \u00e0 gauche. Appuie sur 5 ou sur OK pour faire tourner les mensonges.";

                        break;

                    case 2:

                        this.hintText = "Les groupes de trois mensonges ou plus s'annulent r\u00e9ciproquement.";

                        break;

                    case 3:

                        this.hintText = "La v\u00e9rit\u00e9 si je mens,";

                        break;

                    case 4:

                        this.hintText = "sur Tournez man\u00e8ge tous les mensonges sont permis\u00a0!!!";

                        break;

                }
                int panelY = y + imgH;
                this.bottomPanel = MenuDialog.createPanel(panelY, DisplayUtil.screenHeight - panelY - MenuDialog.barHeight, (byte) 0, (byte) 2, this.hintText, false, false, false);
                this.bottomPanel.autoScroll = false;
                this.waiting = false;
            }
            this.bottomPanel.draw(g);
        } else {
            MenuDialog.drawChars(g, this.headerChars, 0, this.headerChars.length, 2, 0, 16777215, false, false);
            // Only the first hintsUsed chars of leftChars and the first movesMade chars of
            // scoreChars are drawn. These counts must not exceed the array lengths.
            MenuDialog.drawChars(g, this.leftChars, 0, this.hintsUsed, 2 + this.headerX, 0, 16777215, false, false);
            int rx = DisplayUtil.screenWidth - this.footerWidth - 2;
            MenuDialog.drawChars(g, this.footerChars, 0, this.footerChars.length, rx - this.footerOffset, 0, 16777215, false, true);
            MenuDialog.drawChars(g, this.scoreChars, 0, this.movesMade, rx, 0, 16777215, false, true);
            // The help line is centred horizontally, halfway between the screen top and the image.
            if (!this.autoAdvance) MenuDialog.drawChars(g, this.helpChars, 0, this.helpLength, (DisplayUtil.screenWidth >> 1) - (this.helpWidth >> 1), y >> 1, 16777215, false, false);
        }
        return true;
    }

    public final boolean drawBoard(Graphics g, byte[][] board, byte[] rowPos, byte[][] colPos, boolean showHelp) {
        g.setColor(0);
        g.fillRect(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
        int limit = showHelp ? this.helpLimit : this.defaultLimit;
        // Each cell spans two array entries and 12 px on screen, so 16 columns give 8 cells and a
        // 96 px wide board.
        int boardWidth = board[0].length / 2 * 12;
        int boardHeight = board.length / 2 * 12;
        int boardW = boardWidth;
        int boardH = boardHeight;
        int baseX = (DisplayUtil.screenWidth - boardW) / 2;
        int baseY = showHelp ? MenuDialog.barHeight + 12 : (DisplayUtil.screenHeight - boardH) / 2;
        for (int r = 0; r < board.length; r += 2) {
            for (int c = 0; c < board[0].length; c += 2) {
                byte v = board[r][c];
                // Anchor 20 is TOP|LEFT. Only positive values draw a tile, so 0 leaves the cell
                // black.
                if (v > 0) g.drawImage(this.tileImages[v], baseX + c / 2 * 12, baseY + r / 2 * 12, 20);
            }
        }
        for (int r = 0; r < board.length; r += 2) {
            for (int c = 0; c < board[0].length; c += 2) {
                byte mark;
                // Anchor 36 is BOTTOM|LEFT, so the image's bottom sits 1 px below the top of the
                // cell.
                if ((mark = board[r][c + 1]) == 1) g.drawImage(this.edgeLeftImage, baseX + c / 2 * 12, baseY + r / 2 * 12 + 1, 36);
                if ((mark = board[r + 1][c]) == 1) g.drawImage(this.cursorImage, baseX + c / 2 * 12 - 1, baseY + (r / 2 + 1) * 12 + 1, 36);
                // The board is a doubled grid. Cells sit at even (r, c), and board[r][c+1] and
                // board[r+1][c] hold the edge marks. A value of 3 or more at board[r+1][c+1] is a
                // sprite index plus 3. Rows and columns must come in pairs, or the +1 reads run
                // past the array.
                if ((mark = board[r + 1][c + 1]) >= 3) {
                    mark = (byte) (mark - 3);
                    byte rowBonus = rowPos[mark];
                    byte sprite = colPos[mark][0];
                    // Row 1 of bonusTable is used for direction 9 and row 0 for the others.
                    // colPos[mark][2] picks the column, so it must stay within 0..6.
                    byte frameMod = this.bonusTable[colPos[mark][1] == 9 ? 1 : 0][colPos[mark][2]];
                    byte direction = colPos[mark][1];
                    // The direction must be 5..9, because direction - 5 indexes sprites[rowBonus]
                    // from 0.
                    Image spriteImg = this.sprites[rowBonus][direction - 5];
                    if (this.hideNeutral && rowPos[mark] == 0) {
                        spriteImg = this.blankImage;
                        frameMod = 0;
                    }
                    int offset = 0;
                    if (sprite != 0) offset = colPos[mark][3];
                    // Directions 5 to 8 slide the sprite by offset: 5 right, 6 left, 7 up and 8
                    // down. Direction 9 draws it in place.
                    switch (direction) {
                        case 0x5:
                            // Each sprite is a horizontal strip of 12 px frames. Clipping to one
                            // cell and shifting the strip left by frameMod * 12 shows a single
                            // frame; for example, frameMod 2 draws the strip 24 px left of the
                            // cell.
                            g.setClip(baseX + c / 2 * 12 + offset, baseY + r / 2 * 12, 12, 12);
                            g.drawImage(spriteImg, baseX + c / 2 * 12 + offset - frameMod * 12, baseY + r / 2 * 12, 20);
                            break;
                        case 0x6:
                            g.setClip(baseX + c / 2 * 12 - offset, baseY + r / 2 * 12, 12, 12);
                            g.drawImage(spriteImg, baseX + c / 2 * 12 - offset - frameMod * 12, baseY + r / 2 * 12, 20);
                            break;
                        case 0x7:
                            g.setClip(baseX + c / 2 * 12, baseY + r / 2 * 12 - offset, 12, 12);
                            g.drawImage(spriteImg, baseX + c / 2 * 12 - frameMod * 12, baseY + r / 2 * 12 - offset, 20);
                            break;
                        case 0x8:
                            g.setClip(baseX + c / 2 * 12, baseY + r / 2 * 12 + offset, 12, 12);
                            g.drawImage(spriteImg, baseX + c / 2 * 12 - frameMod * 12, baseY + r / 2 * 12 + offset, 20);
                            break;
                        case 0x9:
                            g.setClip(baseX + c / 2 * 12, baseY + r / 2 * 12, 12, 12);
                            g.drawImage(spriteImg, baseX + c / 2 * 12 - frameMod * 12, baseY + r / 2 * 12, 20);
                            break;
                    }
                    // The clip is restored after every sprite so later drawing in the loop is not
                    // cut to this cell.
                    g.setClip(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
                }
            }
        }
        // Each overlay is skipped while its coordinates are still -1. Coordinates are doubled-grid
        // indices halved to cells: boardTop gives the column, boardLeft the row, and levelPoints
        // picks the strip frame.
        if (this.bonusFlag && this.boardTop >= 0 && this.boardLeft >= 0) {
            g.setClip(baseX + this.boardTop / 2 * 12, baseY + this.boardLeft / 2 * 12, 12, 12);
            g.drawImage(this.cursorImage2, baseX + this.boardTop / 2 * 12 - this.levelPoints * 12, baseY + this.boardLeft / 2 * 12, 20);
        }
        if (this.bombActive && this.boardRight >= 0 && this.boardBottom >= 0) {
            g.setClip(baseX + this.boardRight / 2 * 12, baseY + this.boardBottom / 2 * 12, 12, 12);
            g.drawImage(this.arrowImage2, baseX + this.boardRight / 2 * 12 - this.bombCount * 12, baseY + this.boardBottom / 2 * 12, 20);
        }
        if (this.ammoActive && this.boardCenter >= 0 && this.boardOffset >= 0) {
            g.setClip(baseX + this.boardCenter / 2 * 12, baseY + this.boardOffset / 2 * 12, 12, 12);
            g.drawImage(this.cursorImage2, baseX + this.boardCenter / 2 * 12 - this.ammoCount * 12, baseY + this.boardOffset / 2 * 12, 20);
        }
        g.setClip(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
        // The HUD bar is built once and reused. Later calls ignore a changed showHelp until
        // boardImage is set back to null.
        if (this.boardImage == null) {
            this.boardImage = this.createHudBar(showHelp);
        }
        g.drawImage(this.boardImage, baseX, baseY + boardH + 4, 0);
        // The limit icons fill slots right-aligned to the board, 15 px above it. Slot i = 0 is 36
        // px left of the right edge and i = 2 is 12 px left. With cheatMode on, the last icon
        // shows frame bonusPoints of blockImage instead.
        for (int i = 0; i < limit; ++i) {
            if (this.cheatMode && i + 1 == limit) {
                g.setClip(baseX + boardW - 12 * (3 - i), baseY - 12 - 3, 12, 12);
                g.drawImage(this.blockImage, baseX + boardW - 12 * (3 - i) - 12 * this.bonusPoints, baseY - 12 - 3, 0);
                continue;
            }
            g.drawImage(this.buttonImage, baseX + boardW - 12 * (3 - i), baseY - 12 - 3, 0);
        }
        g.setClip(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
        if (showHelp) {
            // The hint panel is built only on a frame where waiting is true, then reused. To show
            // another hint, change combo and set waiting again. A combo outside 0..5 keeps the
            // previous hintText.
            if (this.waiting) {
                switch (this.combo) {
                    case 0:
                        this.hintText = "Max doit brouiller les pistes en changeant les cases dans la couleur cibl\u00e9e.";
                        break;

                    case 1:
                        this.hintText = "Contr\u00f4le Max en utilisant le clavier directionnel ou le 2 pour aller en haut, le 6 pour aller \u00e0 droite, le 8 pour aller en bas, le 4 pour aller \u00e0 gauche.";
                        break;

                    case 2:
                        this.hintText = "Si tu tombes sur une de tes copines, tu te feras prendre la main dans le sac\u00a0!";
                        break;

                    case 3:
                        this.hintText = "Ton pote le diable va d\u00e9faire tout le travail que tu as fait. \n\u00c9crabouille-le\u00a0!";
                        break;

                    case 4:
                        this.hintText = "Appuie sur 5 pour provoquer les filles et les emp\u00eacher d'aller sur les cases que tu n'as pas chang\u00e9es.";
                        break;

                    case 5:
                        this.hintText = "Fais-toi prendre trois fois et c'est game over.";
                        break;

                }
                int panelY = baseY + boardH + this.boardImage.getHeight() + 8;
                // The panel height fills the space from below the HUD bar down to the bottom bar.
                this.bottomPanel = MenuDialog.createPanel(panelY, DisplayUtil.screenHeight - panelY - MenuDialog.barHeight, (byte) 0, (byte) 2, this.hintText, false, false, false);
                this.bottomPanel.autoScroll = false;
                this.waiting = false;
            }
            this.bottomPanel.draw(g);
        } else {
            // 16777215 is 0xFFFFFF, which is white text.
            MenuDialog.drawChars(g, this.bottomChars, 0, this.bottomChars.length, 0, 0, 16777215, false, false);
            MenuDialog.drawChars(g, this.footerChars2, 0, this.errors, this.bottomX, 0, 16777215, false, false);
            for (int i = 0; i < this.difficultyShift; ++i) {
                // One icon is drawn per difficultyShift step, spaced by Effect.iconSizes[6].
                Effect.drawIcon(g, this.bottomX + this.helpX + i * Effect.iconSizes[0x6] + 5, Effect.iconSizes[0x6] >> 1, 3);
            }
        }
        return true;
    }

    // Marks the current board mode as done and keeps a copy of its flags before switching state.
    private void saveState() {
        // doneMask is a static byte shared by all instances, with one bit per board mode.
        // boardMode must be 0..7, because higher bits are lost.
        SaveData.doneMask = (byte) (SaveData.doneMask | 1 << this.boardMode);
        // The state being left is kept in cursor before setState changes it.
        this.cursor = this.state;
        this.combo = 0;
        // Mode 0 and mode 2 keep separate flag sets. Every other mode keeps only failed plus the
        // drop, special and board-change flags.
        if (this.boardMode == 0) {
            this.savedGrid = this.cheatMode;
            this.savedHints = this.bombActive;
            this.savedPaused = this.ammoActive;
            this.savedBonusFlag = this.bonusFlag;
            this.savedBoardTop = this.boardTop;
            this.savedBoardLeft = this.boardLeft;
            this.savedBoardRight = this.boardRight;
            this.savedBoardBottom = this.boardBottom;
            this.savedBoardCenter = this.boardCenter;
            this.savedBoardOffset = this.boardOffset;
            this.savedM = this.flagM;
            this.savedL = this.flagL;
            this.savedFast = this.hideNeutral;
            this.savedBlink = this.bonusActive;
        } else if (this.boardMode == 2) {
            this.flashing = this.blinkOn;
            this.jumping = this.blinking;
            this.falling = this.bonusReady;
            this.moveCount2 = this.anchorX;
            this.facing2 = this.emptyTile;
            this.savedInitialLimit = this.initialLimit;
            this.bonusSaved = this.bonusSaved2;
            this.locked = this.bonusAwarded;
            this.dirty = this.dirtyPending;
            this.fxId = this.arrowCount;
            this.loaded = this.loadPending;
            this.jumpFlag = this.ballOn;
            this.drawn = this.drawPending;
            this.phase2 = this.lastDir;
            this.maxPhase = this.defaultMode;
            this.enabled = this.dropping;
            this.flipped = this.fadeSaved;
            this.blink = this.specialMode;
            this.savedExitFlag = this.exitFlag;
            this.dirty2 = this.boardChanged;
            this.savedBoardFlagH = this.boardFlagH;
        } else {
            this.savedFailed = this.failed;
            this.enabled = this.dropping;
            this.blink = this.specialMode;
            this.dirty2 = this.boardChanged;
            this.savedBoardFlagH = this.boardFlagH;
        }
        this.setState((byte) 3);
        // startTime is zeroed after setState, so this value replaces anything set during the
        // switch.
        this.startTime = 0L;
    }

    private void updateSoundLabel() {
        lastError = SprungMIDP.soundOn
                ? "Son : activ\u00e9"
                : "Son : d\u00e9sactiv\u00e9";
    }

}
