import javax.microedition.lcdui.Image;

/**
 * Game scene whose constructor fixes the label widths and enters state 4; loadImages and
 * selectLevel fill in images and the level loader afterwards.
 */
public final class SaveData extends Scene {


    public int frameCounter = 0;
    public byte confirmAction = -1;
    public byte cursor = -1;
    public boolean animating = false;
    public boolean paused = false;
    public int elapsed = 0;
    public int counter = 0;
    public final String[] levelTitles;
    public static short[] levelLimits = new short[10];
    public static byte[] directions = {1, 6, 2, 5};
    public byte state;
    public byte facing = -1;
    public boolean inAction = false;
    public int anchorY2 = -1;
    public int anchorX2 = -1;
    /**
     * Static, so this mask is shared by every instance and keeps its value across scenes until
     * resetPhase clears it.
     */
    public static byte doneMask = 0;
    public int boardMode;
    public String label;
    public long startTime;
    public long frameDelta;
    public int score;
    public int baseTime = 0;
    public int delay = 7;
    public int lifeCount = 2;
    public int combo = 0;
    public boolean waiting = true;
    public boolean bonusFlag2 = false;
    public boolean active = true;
    public String hintText = null;
    public int lastIndex = -1;
    public byte[][] board = null;
    public byte[][] pipeSequence = null;
    public int sequenceIndex = -1;
    public int sequenceIndex2 = -1;
    public int[][] sequence = null;
    public long sequenceTimer = -1L;
    public boolean savedPaused = false;
    public boolean savedMuted = false;
    public boolean savedHints = false;
    public boolean savedGrid = false;
    public boolean savedSound = false;
    public boolean savedLoop = false;
    public boolean savedFast = false;
    public boolean savedBlink = false;
    public int cursorX = -1;
    public int cursorY = -1;
    public int savedIx = -1;
    public int savedIy = -1;
    public int endX = -1;
    public int endY = -1;
    public byte[][] pieceTypes = null;
    public byte[][] lowerFrames = null;
    public byte[] fxOrder = new byte[] { 0, 1, 3 };
    public int posX = -1;
    public int lastMove = -1;
    public boolean flashing = false;
    public boolean jumping = false;
    public boolean falling = false;
    public int moveCount2 = -1;
    public byte facing2 = -1;
    public int savedLimit = -1;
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
    public boolean highlightOn = false;
    public boolean dirty2 = false;
    public boolean selecting = false;
    public boolean blink = false;
    public boolean confirming = false;
    public boolean enabled = false;
    public byte[] cursorCell = { -1, -1 };
    public Image backImage = null;
    public Image boardImage = null;
    public boolean needsRedraw = false;
    public static int scoreGoal = 0;
    /**
     * Static, so the index carries over from one scene to the next; the constructor only replaces
     * it when given a non-negative goal.
     */
    public static short levelIndex = 0;
    public static short levelGroup = 0;
    public MenuDialog leftPanel;
    public MenuDialog backMenu;
    public MenuDialog hudPanel;
    public MenuDialog bottomPanel;
    public byte boardWidth;
    public byte boardHeight;
    public byte[][] board2;
    public Image[] tileImages;
    public int flashTimer = 500;
    public boolean flashOn = true;
    public ImageLoader boardRenderer;
    public static final byte[] pipeLetters = new byte[] { 68, 76, 83, 86 };
    public int selectedIndex;
    public int messageTimer;
    public byte[] altCursor = { -1, -1 };
    public byte[] cursor2 = { -1, -1 };
    public byte cursorDir;
    public byte[] pathFlags;
    public byte[][] columnData;
    public int[] cooldowns;
    public byte[][] levelData;
    public Image[][] sprites;
    public final byte[][] bonusTable = new byte[][] { { 0, 1, 2, 1, 0, 1, 2 }, { 0, 2, 0, 1, 3, 0, 2 } };
    public byte[] history;
    public byte difficultyStep;
    public byte[] shiftTable = { 1, 2, 3, 4, 5 };
    public boolean boardChanged;
    public boolean resetPending;
    public long hintTime;
    public static int animDelay = 400;
    public int comboCount = 0;
    public int mergeAnimStep = 0;
    public int bonusPoints = 0;
    public boolean dropping = false;
    public boolean sliding = false;
    public boolean failed = false;
    public byte difficultyShift = 0;
    public boolean levelDone = false;
    public boolean messageShown = false;
    public boolean newRecord = false;
    public byte blockType = -1;
    public byte prevState = -1;
    public int movingPiece = -1;
    public int boardTop = -1;
    public int boardLeft = -1;
    public int boardRight = -1;
    public byte boardBottom = -1;
    public int boardCenter = -1;
    public int boardOffset = -1;
    public int defaultLimit = 3;
    public boolean gameOver = false;
    public int moveCount = 0;
    public byte hitPoints = 5;
    public boolean cheatMode = false;
    public boolean won = false;
    public byte armorType = -1;
    public boolean rotating = false;
    public int levelPoints = 0;
    public int bombCount = 0;
    public int ammoCount = 0;
    public int shotCooldown = 0;
    public int ammoCooldown = 0;
    public int bombCooldown = 0;
    public int bonusCooldown = 0;
    public boolean bonusFlag = false;
    public boolean bombActive = false;
    public boolean ammoActive = false;
    public boolean bonusActive = false;
    public byte[][] backupGrid = null;
    public byte[][] backupLayer = null;
    public int[] backupValues = null;
    public byte[] counts = new byte[6];
    public byte[] targets = new byte[6];
    public byte countIndex = 0;
    public byte targetIndex = 0;
    public byte[] pair = new byte[2];
    public boolean fadeIn = false;
    public boolean exitFlag = false;
    public int margin = 4;
    public int cursorOffsetX = -1;
    public int cursorOffsetY = -1;
    public int boardX = -1;
    public int boardY = -1;
    public int phase;
    public byte startLimit = 7;
    public byte minLimit = 0;
    public byte limitStep = 4;
    public int firstPos = -1;
    public int pendingY = -1;
    public int anchorX = -1;
    public int anchorY = -1;
    /**
     * Field initializers run in declaration order, so this reads startLimit's 7; placed above
     * startLimit it would read 0.
     */
    public int initialLimit = startLimit;
    public boolean blinkOn = false;
    public boolean blinking = false;
    public boolean bonusReady = false;
    public int rowsCleared;
    public int maxTime = 2000;
    public int blinkTimer = 200;
    public final byte[][] spawnTable;
    public final byte[][] pointTable;
    public byte initialMode;
    public byte defaultMode;
    public boolean showHint;
    public boolean bonusSaved2;
    public boolean bonusAwarded;
    public boolean fadeSaved;
    public boolean effectActive;
    public boolean hintVisible;
    public boolean ballOn;
    public boolean introDone;
    public byte lastEncounter;
    public byte encounterCount;
    public byte tripleCount;
    public byte fantasyCount;
    public byte fightCount;
    public byte penaltyCount;
    public byte streak;
    /**
     * Same indexing as encounterTimeBonus, five entries each; entry 4 takes away 5 points and adds
     * no time.
     */
    public static final int[] encounterPoints = {0, 20, 50, 100, -5};
    public static final int[] encounterTimeBonus = {0, 0, 5, 10, 0};
    public byte encounterType;
    public int cursorCol;
    public int cursorRow;
    public Image edgeLeftImage;
    public Image cursorImage;
    public Image cursorImage2;
    public Image blockImage;
    public Image buttonImage;
    public Image arrowImage;
    public Image arrowEndImage;
    public Image arrowImage2;
    public Image blankImage;
    public Image panelImage;
    public Image bannerImage;
    public Image backgroundImage;
    public String[] messageLines;
    public String messageTitle;
    public String messageText;
    public char[] headerChars;
    public char[] footerChars;
    public final char[] bottomChars;
    public char[] instructionChars;
    public final char[] encounterLabel;
    public final char[] hintTwo;
    public final char[] fantasyLabel;
    public final char[] hintFour;
    public int headerX;
    public int footerOffset;
    public final int bottomX;
    public int instructionWidth;
    public final int encounterWidth;
    public final int hintTwoWidth;
    public final int fantasyWidth;
    public final int hintFourWidth;
    public char[] ninesText;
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
    public ImageLoader levelLoader;
    public int highlight;
    public boolean autoAdvance;
    public byte[][] cachedBoardSpec;
    public Image cachedBoardImage;
    private String pendingText;


    public SaveData(final int boardMode, final short startLevel, final boolean autoAdvance, final int goal) {
        super();
        this.levelTitles = new String[]{"Pistes brouill\u00e9es", "Tournez man\u00e8ge", "Rencontres"};
        final byte[] array = {1, 5, 9, 13};
        this.spawnTable = new byte[][]{{5, 8}, {13, 20}, {1, 36}, {9, 36}};
        // Every row sums to 100: {100}, 15+35+15+35, 83+17 and 25+25+25+25.
        this.pointTable = new byte[][]{{100}, {15, 35, 15, 35}, {83, 17}, {25, 25, 25, 25}};
        this.initialMode = 0;
        this.defaultMode = 2;
        this.showHint = false;
        this.bonusSaved2 = false;
        this.bonusAwarded = false;
        this.fadeSaved = false;
        this.effectActive = false;
        this.hintVisible = false;
        this.ballOn = false;
        this.introDone = false;
        this.lastEncounter = -1;
        this.encounterCount = 0;
        this.tripleCount = 0;
        this.fantasyCount = 0;
        this.fightCount = 0;
        this.penaltyCount = 0;
        this.streak = 0;
        this.cursorCol = -1;
        this.cursorRow = -1;
        this.messageLines = null;
        this.messageTitle = null;
        this.messageText = null;
        this.headerChars = "Score: ".toCharArray();
        this.footerChars = new String("Temps: ").toCharArray();
        this.bottomChars = "Niveau: ".toCharArray();
        this.encounterLabel = "Rencontre\u00a0!".toCharArray();
        this.hintTwo = "Rencontres \u00e0 trois\u00a0!!".toCharArray();
        this.fantasyLabel = "Rencontre fantasme\u00a0!!!".toCharArray();
        this.hintFour = "Combat de lionnes\u00a0!!!".toCharArray();
        // Each label's width is measured once here with MenuDialog's font; the final widths never
        // change after construction.
        this.headerX = MenuDialog.charsWidth(this.headerChars, 0, this.headerChars.length, false);
        this.footerOffset = MenuDialog.charsWidth(this.footerChars, 0, this.footerChars.length, false);
        this.bottomX = MenuDialog.charsWidth(this.bottomChars, 0, this.bottomChars.length, false);
        this.encounterWidth = MenuDialog.charsWidth(this.encounterLabel, 0, this.encounterLabel.length, false);
        this.hintTwoWidth = MenuDialog.charsWidth(this.hintTwo, 0, this.hintTwo.length, false);
        this.fantasyWidth = MenuDialog.charsWidth(this.fantasyLabel, 0, this.fantasyLabel.length, false);
        this.hintFourWidth = MenuDialog.charsWidth(this.hintFour, 0, this.hintFour.length, false);
        this.ninesText = new char[]{'9', '9', '9'};
        // Width of "999", a fixed space that fits any value of up to three digits.
        this.footerWidth = MenuDialog.charsWidth(this.ninesText, 0, this.ninesText.length, false);
        this.leftChars = new char[5];
        this.scoreChars = new char[3];
        this.footerChars2 = new char[4];
        // Two spare chars beyond the length of the template text.
        this.helpChars = new char["Score ~ points\u00a0!".length() + 2];
        this.helpX = 0;
        this.helpWidth = 0;
        this.hintsUsed = 0;
        this.movesMade = 0;
        this.errors = 0;
        this.helpLength = 0;
        Game.instance.refreshNeeded = true;
        this.autoAdvance = autoAdvance;
        this.boardMode = boardMode;
        // scoreGoal is static, so this replaces the goal seen by every instance, not just this
        // one.
        SaveData.scoreGoal = goal;
        this.baseTime = SaveData.scoreGoal;
        // A negative goal leaves levelIndex at whatever an earlier scene set.
        if (goal >= 0) {
            SaveData.levelIndex = (short)goal;
        }
        // Runs last, once every field above has its starting value.
        this.setState((byte) 4);
    }

    /**
     * Clears the shared doneMask for all instances.
     */
    public static final void resetPhase() {
        SaveData.doneMask = 0;
    }

    /**
     * Builds the images for the current boardMode from boardRenderer, which must be set first. In
     * every mode tileImages slot 0 is never filled.
     */
    public final void loadImages() {
        int total = 0;
        this.arrowImage = new ImageLoader(this.boardRenderer, 26).toImage();
        this.backgroundImage = DisplayUtil.createGradient(DisplayUtil.width, DisplayUtil.height, 6323871, 1053721);
        this.blockImage = new ImageLoader(this.boardRenderer, 11).toImage();
        // The sprite sets and arrowImage2 are loaded in every mode except 1.
        if (this.boardMode != 1) {
            this.arrowImage2 = new ImageLoader(this.boardRenderer, 44).toImage();
            this.sprites = new Image[4][5];
            int imageId = 27;
            // Set 0 takes ids 27-31 (five images) and sets 1-3 take four each, so the loop ends at
            // id 43. Only set 0 gets slot 4; sets 1-3 keep null there.
            for (byte set = 0; set < 4; ++set) {
                this.sprites[set][0] = new ImageLoader(this.boardRenderer, imageId).toImage();
                ++imageId;
                this.sprites[set][1] = new ImageLoader(this.boardRenderer, imageId).toImage();
                ++imageId;
                // Consecutive ids go to slots 0, 1, 3, 2 in that order, so slot 3 comes from the
                // lower id.
                this.sprites[set][3] = new ImageLoader(this.boardRenderer, imageId).toImage();
                ++imageId;
                this.sprites[set][2] = new ImageLoader(this.boardRenderer, imageId).toImage();
                ++imageId;
                if (set == 0) {
                    this.sprites[set][4] = new ImageLoader(this.boardRenderer, imageId).toImage();
                    ++imageId;
                }
            }
        }
        if (this.boardMode == 1) {
            this.edgeLeftImage = new ImageLoader(this.boardRenderer, 24).toImage();
            this.cursorImage = new ImageLoader(this.boardRenderer, 25).toImage();
            // Slots 1-5 come from ids 19-23.
            this.tileImages = new Image[6];
            this.tileImages[1] = new ImageLoader(this.boardRenderer, 19).toImage();
            this.tileImages[2] = new ImageLoader(this.boardRenderer, 20).toImage();
            this.tileImages[3] = new ImageLoader(this.boardRenderer, 21).toImage();
            this.tileImages[4] = new ImageLoader(this.boardRenderer, 22).toImage();
            this.tileImages[5] = new ImageLoader(this.boardRenderer, 23).toImage();
        }
        else if (this.boardMode == 2) {
            this.panelImage = new ImageLoader(this.boardRenderer, 46).toImage();
            this.bannerImage = new ImageLoader(this.boardRenderer, 47).toImage();
            // i takes 1, 5, 9 and 13, so slots 1-16 are filled from source ids 14-17, four per id.
            this.tileImages = new Image[17];
            byte[] data = null;
            int imageId = 14;
            this.buttonImage = new ImageLoader(this.boardRenderer, 22).toImage();
            // each source image yields four transformed variants
            for (byte i = 1; i < 17; i += 4) {
                // transform changes the array it is given and the image is built from that same
                // array, so each variant reads the source bytes again instead of reusing a
                // transformed copy.
                data = new ImageLoader(this.boardRenderer, imageId).readBytes();
                ImageLoader.transform(data, true, true, true);
                this.tileImages[i] = Image.createImage(data, 0, data.length);
                data = new ImageLoader(this.boardRenderer, imageId).readBytes();
                ImageLoader.transform(data, true, false, false);
                this.tileImages[i + 1] = Image.createImage(data, 0, data.length);
                data = new ImageLoader(this.boardRenderer, imageId).readBytes();
                ImageLoader.transform(data, false, false, true);
                this.tileImages[i + 2] = Image.createImage(data, 0, data.length);
                data = new ImageLoader(this.boardRenderer, imageId).readBytes();
                ImageLoader.transform(data, true, false, false);
                this.tileImages[i + 3] = Image.createImage(data, 0, data.length);
                ++imageId;
            }
        }
        else {
            this.cursorImage2 = new ImageLoader(this.boardRenderer, 18).toImage();
            this.blankImage = new ImageLoader(this.boardRenderer, 45).toImage();
            this.edgeLeftImage = new ImageLoader(this.boardRenderer, 12).toImage();
            this.cursorImage = new ImageLoader(this.boardRenderer, 13).toImage();
            this.buttonImage = new ImageLoader(this.boardRenderer, 22).toImage();
            this.arrowEndImage = new ImageLoader(this.boardRenderer, 48).toImage();
            // Slots 1-4 come from ids 5-8.
            this.tileImages = new Image[5];
            for (byte tile = 1; tile < 5; ++tile) {
                this.tileImages[tile] = new ImageLoader(this.boardRenderer, 5 + tile - 1).toImage();
            }
        }
    }

    /**
     * Derives levelGroup and a loader slot from the static levelIndex; any index above 27 starts
     * over at level 0.
     */
    public final void selectLevel() {
        int total = 0;
        // Computed before the range check. Index 13 gives group 3 and slot 1; index 28 would give
        // group 7 here, which the reset below overwrites with 0.
        SaveData.levelGroup = (short)(SaveData.levelIndex / 4);
        // Indexes 0-27 pass through unchanged, which is 7 groups of four.
        if (SaveData.levelIndex > 27) {
            SaveData.levelIndex = 0;
            SaveData.levelGroup = 0;
        }
        short slot = 0;
        // Java's % keeps the sign of the dividend, so without this guard a negative index would
        // give a negative slot; here it stays 0. For index 0 the result is 0 either way.
        if (SaveData.levelIndex > 0) {
            slot = (short)(SaveData.levelIndex % 4);
        }
        // The slot, always 0-3, is passed as the loader id.
        this.levelLoader = new ImageLoader(this.boardRenderer, slot);
    }

}
