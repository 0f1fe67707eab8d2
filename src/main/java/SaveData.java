import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game scene whose constructor fixes the label widths and enters state 4; loadImages and
 * selectLevel fill in images and the level loader afterwards.
 */
public final class SaveData extends Scene {


    public int frameCounter = 0;
    public byte confirmAction = -1;
    public byte returnState = -1;
    public boolean rankArrowShown = false;
    public boolean paused = false;
    public int elapsed = 0;
    public int counter = 0;
    public final String[] levelTitles;
    public static short[] levelLimits = new short[10];
    public static byte[] directions = {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT};
    public byte state;
    public byte recordRank = -1;
    public boolean inAction = false;
    public int rankArrowX = -1;
    public int rankArrowY = -1;
    /**
     * Static, so this mask is shared by every instance and keeps its value across scenes until
     * clearDoneMask clears it.
     */
    public static byte doneMask = 0;
    public int boardMode;
    public String effectSound;
    public long startTime;
    public long frameDelta;
    public int score;
    public int datesLeft = 0;
    public int firstLevelDates = 7;
    public int datesPerLevel = 2;
    public int hintPage = 0;
    public boolean waiting = true;
    public boolean demoPaused = false;
    public boolean active = true;
    public String hintText = null;
    public int hintPageCount = -1;
    public byte[][] demoBoard = null;
    public byte[][] refillSequence = null;
    public int refillIndex = -1;
    public int demoStep = -1;
    public int[][] sequence = null;
    public long sequenceTimer = -1L;
    public boolean savedRespawning = false;
    public boolean savedCatching = false;
    public boolean savedBonusFlag = false;
    public boolean savedLosingLife = false;
    public boolean savedBonusToSpawn = false;
    public boolean savedBonusSpawned = false;
    public boolean savedPlayerHidden = false;
    public boolean savedBonusActive = false;
    public int savedBonusFxCol = -1;
    public int savedBonusFxRow = -1;
    public int savedCatchCol = -1;
    public int savedCatchRow = -1;
    public int savedRespawnCol = -1;
    public int savedRespawnRow = -1;
    public byte[][] demoPositions = null;
    public byte[][] demoStates = null;
    public byte[] demoTypes = new byte[] { 0, 1, 3 };
    public int posX = -1;
    public int demoLives = -1;
    public boolean savedBlinkOn = false;
    public boolean savedBlinking = false;
    public boolean savedBonusReady = false;
    public int savedAnchorX = -1;
    public byte savedStepsLeft = -1;
    public int savedPlayerPos = -1;
    public boolean savedFightGathering = false;
    public boolean savedFighting = false;
    public boolean savedEffectActive = false;
    public byte savedEncounterType = 0;
    public boolean savedSpreading = false;
    public boolean savedSparkling = false;
    public boolean savedStepping = false;
    public byte savedLastEncounter = -1;
    public byte savedLightColumn = 2;
    public boolean savedFading = false;
    public boolean savedExitFlag = false;
    public boolean savedBoardChanged = false;
    public boolean savedResetPending = false;
    public boolean savedSpinning = false;
    public boolean savedTilesFalling = false;
    public boolean savedClearing = false;
    public byte[] cursorCell = { -1, -1 };
    public Image backImage = null;
    public Image hudBarImage = null;
    public boolean needsRedraw = false;
    public static int scoreGoal = 0;
    /**
     * Static, so the index carries over from one scene to the next; the constructor only replaces
     * it when given a non-negative goal.
     */
    public static short levelIndex = 0;
    public static short levelGroup = 0;
    public MenuDialog titlePanel;
    public MenuDialog textPanel;
    public MenuDialog choiceDialog;
    public MenuDialog bottomPanel;
    public byte boardWidth;
    public byte boardHeight;
    public byte[][] playBoard;
    public Image[] tileImages;
    public int flashTimer = 500;
    public boolean flashOn = true;
    public ImageLoader boardRenderer;
    public static final byte[] pipeLetters = new byte[] { 68, 76, 83, 86 };
    public int playerIndex;
    public int messageTimer;
    public byte[] altCursor = { -1, -1 };
    public byte[] redrawCell = { -1, -1 };
    public byte registeredPieces;
    public byte[] pieceTypes;
    public byte[][] piecePositions;
    public int[] cooldowns;
    public byte[][] pieceStates;
    public Image[][] sprites;
    public final byte[][] bonusTable = new byte[][] { { 0, 1, 2, 1, 0, 1, 2 }, { 0, 2, 0, 1, 3, 0, 2 } };
    public byte[] colorRules;
    public byte colorRulesLength;
    public byte[] shiftTable = { 1, 2, 3, 4, 5 };
    public boolean boardChanged;
    public boolean resetPending;
    public long timeLeft;
    public static int animDelay = 400;
    public int spinOffset = 0;
    public int fallOffset = 0;
    public int blockFrame = 0;
    public boolean clearing = false;
    public boolean spinning = false;
    public boolean tilesFalling = false;
    public byte difficultyShift = 0;
    public boolean bonusSpawned = false;
    public boolean bonusToSpawn = false;
    public boolean playerHidden = false;
    public byte blockType = -1;
    public byte targetColor = -1;
    public int movingPiece = -1;
    public int bonusFxCol = -1;
    public int bonusFxRow = -1;
    public int catchCol = -1;
    public int catchRow = -1;
    public int respawnCol = -1;
    public int respawnRow = -1;
    public int lives = 3;
    public boolean gameOver = false;
    public int levelsWon = 0;
    public byte hitPoints = 5;
    public boolean losingLife = false;
    public boolean won = false;
    public byte pendingState = -1;
    public boolean nextLevelPending = false;
    public int bonusFrame = 0;
    public int catchFrame = 0;
    public int respawnFrame = 0;
    public int bonusFrameTimer = 0;
    public int respawnFrameTimer = 0;
    public int catchFrameTimer = 0;
    public int bonusCooldown = 0;
    public boolean bonusFlag = false;
    public boolean catching = false;
    public boolean respawning = false;
    public boolean bonusActive = false;
    public byte[][] chaserPath1 = null;
    public byte[][] chaserPath2 = null;
    public int[] pathStep = null;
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
    public byte centerPos = 7;
    public byte stepsLeft = 0;
    public byte limitStep = 4;
    public int girl1X = -1;
    public int girl2X = -1;
    public int anchorX = -1;
    public int stepWidth = -1;
    /**
     * Field initializers run in declaration order, so this reads centerPos's 7; placed above
     * centerPos it would read 0.
     */
    public int playerPos = centerPos;
    public boolean blinkOn = false;
    public boolean blinking = false;
    public boolean bonusReady = false;
    public int slideDistance;
    public int hintTimer = 2000;
    public int blinkTimer = 200;
    public final byte[][] spawnTable;
    public final byte[][] rotationWeights;
    public byte visitCount;
    public byte lightColumn;
    public boolean showHint;
    public boolean fightGathering;
    public boolean fighting;
    public boolean fading;
    public boolean effectActive;
    public boolean spreading;
    public boolean sparkling;
    public boolean stepping;
    public byte lastEncounter;
    public byte slideOffset;
    public byte gatherStep;
    public byte fightFrame;
    public byte spreadStep;
    public byte sparkleFrame;
    public byte stepOffset;
    /**
     * Same indexing as encounterTimeBonus, five entries each; entry 4 takes away 5 points and adds
     * no time.
     */
    public static final int[] encounterPoints = {0, 20, 50, 100, -5};
    public static final int[] encounterTimeBonus = {0, 0, 5, 10, 0};
    public byte encounterType;
    public int bonusCol;
    public int bonusRow;
    public Image edgeLeftImage;
    public Image edgeBelowImage;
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
    public char[] scoreLabel;
    public char[] timeLabel;
    public final char[] levelLabel;
    public char[] datesLeftText;
    public final char[] encounterLabel;
    public final char[] tripleLabel;
    public final char[] fantasyLabel;
    public final char[] fightLabel;
    public int scoreLabelWidth;
    public int timeLabelWidth;
    public final int levelLabelWidth;
    public int datesLeftWidth;
    public final int encounterWidth;
    public final int tripleWidth;
    public final int fantasyWidth;
    public final int fightWidth;
    public char[] ninesText;
    public int timeDigitsWidth;
    public char[] scoreDigits;
    public char[] timeDigits;
    public char[] levelDigits;
    public char[] goalText;
    public int levelDigitsWidth;
    public int goalWidth;
    public int scoreDigitCount;
    public int timeDigitCount;
    public int levelDigitCount;
    public int goalLength;
    public ImageLoader levelLoader;
    public int tokenPos;
    public boolean autoAdvance;
    public byte[][] cachedBoardSpec;
    public Image cachedBoardImage;
    private String pendingText;


    public SaveData(final int boardMode, final short startLevel, final boolean autoAdvance, final int goal) {
        super();
        this.levelTitles = new String[]{"Pistes brouill\u00e9es", "Tournez man\u00e8ge", "Rencontres"};
        this.spawnTable = new byte[][]{{5, 8}, {13, 20}, {1, 36}, {9, 36}};
        // Every row sums to 100: {100}, 15+35+15+35, 83+17 and 25+25+25+25.
        this.rotationWeights = new byte[][]{{100}, {15, 35, 15, 35}, {83, 17}, {25, 25, 25, 25}};
        this.visitCount = 0;
        this.lightColumn = 2;
        this.showHint = false;
        this.fightGathering = false;
        this.fighting = false;
        this.fading = false;
        this.effectActive = false;
        this.spreading = false;
        this.sparkling = false;
        this.stepping = false;
        this.lastEncounter = -1;
        this.slideOffset = 0;
        this.gatherStep = 0;
        this.fightFrame = 0;
        this.spreadStep = 0;
        this.sparkleFrame = 0;
        this.stepOffset = 0;
        this.bonusCol = -1;
        this.bonusRow = -1;
        this.messageLines = null;
        this.messageTitle = null;
        this.messageText = null;
        this.scoreLabel = "Score: ".toCharArray();
        this.timeLabel = "Temps: ".toCharArray();
        this.levelLabel = "Niveau: ".toCharArray();
        this.encounterLabel = "Rencontre\u00a0!".toCharArray();
        this.tripleLabel = "Rencontres \u00e0 trois\u00a0!!".toCharArray();
        this.fantasyLabel = "Rencontre fantasme\u00a0!!!".toCharArray();
        this.fightLabel = "Combat de lionnes\u00a0!!!".toCharArray();
        // Each label's width is measured once here with MenuDialog's font; the final widths never
        // change after construction.
        this.scoreLabelWidth = MenuDialog.charsWidth(this.scoreLabel, 0, this.scoreLabel.length, false);
        this.timeLabelWidth = MenuDialog.charsWidth(this.timeLabel, 0, this.timeLabel.length, false);
        this.levelLabelWidth = MenuDialog.charsWidth(this.levelLabel, 0, this.levelLabel.length, false);
        this.encounterWidth = MenuDialog.charsWidth(this.encounterLabel, 0, this.encounterLabel.length, false);
        this.tripleWidth = MenuDialog.charsWidth(this.tripleLabel, 0, this.tripleLabel.length, false);
        this.fantasyWidth = MenuDialog.charsWidth(this.fantasyLabel, 0, this.fantasyLabel.length, false);
        this.fightWidth = MenuDialog.charsWidth(this.fightLabel, 0, this.fightLabel.length, false);
        this.ninesText = new char[]{'9', '9', '9'};
        // Width of "999", a fixed space that fits any value of up to three digits.
        this.timeDigitsWidth = MenuDialog.charsWidth(this.ninesText, 0, this.ninesText.length, false);
        this.scoreDigits = new char[5];
        this.timeDigits = new char[3];
        this.levelDigits = new char[4];
        // Two spare chars beyond the length of the template text.
        this.goalText = new char["Score ~ points\u00a0!".length() + 2];
        this.levelDigitsWidth = 0;
        this.goalWidth = 0;
        this.scoreDigitCount = 0;
        this.timeDigitCount = 0;
        this.levelDigitCount = 0;
        this.goalLength = 0;
        GameManager.instance.transitioning = true;
        this.autoAdvance = autoAdvance;
        this.boardMode = boardMode;
        // scoreGoal is static, so this replaces the goal seen by every instance, not just this
        // one.
        SaveData.scoreGoal = goal;
        this.datesLeft = SaveData.scoreGoal;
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
    public static final void clearDoneMask() {
        SaveData.doneMask = 0;
    }

    /**
     * Builds the images for the current boardMode from boardRenderer, which must be set first. In
     * every mode tileImages slot 0 is never filled.
     */
    public final void loadImages() {
        this.arrowImage = new ImageLoader(this.boardRenderer, 26).toImage();
        this.backgroundImage = DisplayUtil.createGradient(DisplayUtil.screenWidth, DisplayUtil.screenHeight, 6323871, 1053721);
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
            this.edgeBelowImage = new ImageLoader(this.boardRenderer, 25).toImage();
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
                ImageLoader.transform(data, false, true, false);
                this.tileImages[i + 3] = Image.createImage(data, 0, data.length);
                ++imageId;
            }
        }
        else {
            this.cursorImage2 = new ImageLoader(this.boardRenderer, 18).toImage();
            this.blankImage = new ImageLoader(this.boardRenderer, 45).toImage();
            this.edgeLeftImage = new ImageLoader(this.boardRenderer, 12).toImage();
            this.edgeBelowImage = new ImageLoader(this.boardRenderer, 13).toImage();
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

   // Switches to the given screen state and builds the matching menu, dialog or message.
   public final void setState(byte newState) {
      // Every state starts from a blank display. States 1 and any unlisted value leave messageLines and
      // messageTitle null, so nothing is shown for them.
      this.state = newState;
      this.choiceDialog = null;
      this.textPanel = null;
      this.messageLines = null;
      this.messageTitle = null;
      this.messageText = "";
      int scoreOffset = 0;
      switch(this.state) {
      case 0:
         if (this.boardMode == 0) {
            if (this.autoAdvance) {
               this.messageLines = new String[]{"Nouveau jeu", "Règles du jeu", "Fermer", "Menu principal"};
            } else {
               this.messageLines = new String[]{"C'est parti\u00a0!", "Règles du jeu", "Passer", "Menu principal"};
            }
            break;
         } else {
            // default top scores for the two scored modes
            if (this.levelLimits[4] <= 0) {
               this.levelLimits[4] = 175;
               this.levelLimits[5] = 50;
               this.levelLimits[6] = 25;
            }

            if (this.levelLimits[7] <= 0) {
               this.levelLimits[7] = 150;
               this.levelLimits[8] = 50;
               this.levelLimits[9] = 20;
            }
            if (this.autoAdvance) {
               this.messageLines = new String[]{"Nouveau jeu", "Règles du jeu", "Top Scores", "Fermer", "Menu principal"};
            } else {
               this.messageLines = new String[]{"C'est parti\u00a0!", "Règles du jeu", "Passer", "Menu principal"};
            }
            break;
         }
      case 1:
      default:
         break;
      case 2:
         this.updateSoundLabel();
         if (this.autoAdvance) {
            if (this.boardMode == 0) {
               this.messageLines = new String[]{"Reprendre", "Recommencer", "Règles du jeu", "Son : désactivé", "Fermer", "Menu principal"};
            } else {
               this.messageLines = new String[]{"Reprendre", "Recommencer", "Règles du jeu", "Top Scores", "Son : désactivé", "Fermer", "Menu principal"};
            }
         } else {
            this.messageLines = new String[]{"Reprendre", "Règles du jeu", "Son : désactivé", "Passer", "Menu principal", "Quitter"};
         }
         break;
      case 3:
         // A hintPage of -1 only shows the ready prompt. Any other value rebuilds the tutorial board
         // of the current mode from the fixed tables below.
         if (this.hintPage == -1) {
            this.messageLines = new String[]{"Prêt à jouer", "Revoir les règles"};
         } else {
            this.textPanel = null;
            this.backImage = null;
            this.hudBarImage = null;
            this.hintPage = 0;
            this.waiting = true;
            this.demoPaused = false;
            this.active = true;
            switch(this.boardMode) {
            case 0:
               this.losingLife = false;
               this.catching = false;
               this.respawning = false;
               this.bonusFlag = false;
               this.bonusFxCol = -1;
               this.bonusFxRow = -1;
               this.catchCol = -1;
               this.catchRow = -1;
               this.respawnCol = -1;
               this.respawnRow = -1;
               this.hintPageCount = 6;
               this.demoStep = -1;
               this.bonusToSpawn = true;
               this.bonusSpawned = false;
               this.playerHidden = false;
               this.sequenceTimer = 600L;
               this.bonusActive = false;
               this.posX = 3;
               this.demoLives = 3;

               this.demoStates = new byte[][]{
                     {0, 5, 0, 0},
                     {0, 5, 0, 0},
                     {0, 5, 0, 0}};
               this.demoPositions = new byte[][]{
                     {7, 5},
                     {1, 1},
                     {-1, -1}};
               this.demoBoard = new byte[][]{
                     {1, 0, 1, 0, 1, 0, 1, 0},
                     {0, 4, 0, 0, 0, 0, 0, 0},
                     {1, 0, 1, 0, 1, 0, 1, 0},
                     {0, 0, 0, 0, 0, 0, 0, 0},
                     {1, 0, 1, 0, 1, 0, 1, 0},
                     {0, 0, 0, 0, 0, 0, 0, 3}};
               this.sequence = new int[][]{
                  {0, 1, 0}, {0, 1, 1}, {0, 2, 0}, {0, 2, 0},
                  {1, 5, 1}, {0, 2, 1}, {0, 2, 0}, {0, 6, 0},
                  {0, 5, 0}, {0, 5, 0}, {3, 5, 0}, {3, 5, 0},
                  {0, 1, 0}, {0, 2, 0}, {0, 8, 1}, {1, 1, 0},
                  {1, 1, 0}, {0, 2, 0}, {0, 6, 0}, {1, 2, 0},
                  {0, 5, 0}, {0, 1, 0}, {1, 2, 0}, {0, 6, 0},
                  {1, 1, 0}, {0, 6, 1}, {1, 6, 0}, {0, 5, 0},
                  {1, 2, 0}, {1, 2, 1}};
               break;
            case 1:
               this.hintPageCount = 5;
               this.demoStep = -1;
               this.sequenceTimer = 1000L;
               this.redrawCell[0] = -1;
               this.redrawCell[1] = -1;
               this.spinning = false;
               this.clearing = false;
               this.tilesFalling = false;
               this.boardChanged = false;
               this.resetPending = false;

               this.demoBoard = new byte[][]{
                     {5, 0, 5, 0, 1, 0, 3, 0},
                     {0, 0, 0, 0, 0, 0, 0, 0},
                     {3, 0, 2, 0, 2, 0, 4, 0},
                     {0, 0, 0, 0, 0, 0, 0, 0},
                     {2, 0, 5, 0, 1, 0, 3, 0},
                     {0, 0, 0, 0, 0, 0, 0, 0},
                     {3, 0, 4, 0, 4, 0, 3, 0},
                     {0, 0, 0, 0, 0, 0, 0, 0}};
               this.refillSequence = new byte[][]{
                     {1, 0}, {0, 0}, {4, 0}, {0, 0},
                     {5, 0}, {0, 0}, {1, 0}, {0, 0},
                     {1, 1}, {0, 0}, {5, 1}, {0, 0},
                     {2, 0}, {0, 0}, {3, 0}, {0, 0},
                     {4, 0}, {0, 0}, {3, 0}, {0, 0}};
               // This points at the second-to-last entry: 20 entries give 18, and mode 2's 64
               // entries give 62.
               this.refillIndex = this.refillSequence.length - 2;
               this.sequence = new int[][]{
                     {-1, 8, 1},
                     {-1, 6, 0},
                     {-1, 5, 0},
                     {-1, 1, 0},
                     {-1, 8, 0},
                     {-1, 5, 1},
                     {-1, 8, 1},
                     {-1, 6, 0},
                     {-1, 6, 1},
                     {-1, 8, 1}};
               this.cursorCell[0] = 0;
               this.cursorCell[1] = 0;
               break;
            case 2:
               this.hintPageCount = 6;
               this.demoStep = -1;
               this.sequenceTimer = 1000L;
               this.blinking = false;
               this.anchorX = -1;
               this.stepsLeft = 0;
               this.centerPos = 5;
               // Must follow the centerPos assignment so the limit starts at 5 in this mode.
               this.playerPos = this.centerPos;
               this.fightGathering = false;
               this.fighting = false;
               this.effectActive = false;
               this.encounterType = 0;
               this.spreading = false;
               this.sparkling = false;
               this.stepping = false;
               this.lastEncounter = -1;
               this.lightColumn = 2;
               this.clearing = false;
               this.fading = false;
               this.tilesFalling = false;
               this.exitFlag = false;
               this.boardChanged = false;
               this.resetPending = false;

               this.demoBoard = new byte[][]{
                     {0, 0, 1, 0, 1, 0, 9, 0, 1, 0, 2, 0},
                     {0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0},
                     {0, 0, 5, 0, 1, 0, 9, 0, 13, 0, 1, 0},
                     {0, 0, 0, 0, 1, 0, 1, 0, 1, 0, 0, 0},
                     {0, 0, 9, 0, 9, 0, 13, 0, 13, 0, 2, 0},
                     {0, 0, 0, 0, 0, 0, 2, 0, 2, 0, 0, 0}};
               this.refillSequence = new byte[][]{
                     {1, 0}, {0, 0}, {1, 0}, {0, 0},
                     {9, 0}, {3, 0}, {1, 0}, {0, 0},
                     {1, 0}, {0, 0}, {9, 0}, {3, 0},
                     {9, 0}, {1, 0}, {1, 0}, {0, 0},
                     {9, 0}, {3, 0}, {13, 0}, {2, 0},
                     {1, 0}, {1, 0}, {13, 0}, {1, 0},
                     {1, 0}, {1, 0}, {9, 0}, {2, 0},
                     {9, 0}, {3, 0}, {9, 0}, {0, 0},
                     {13, 0}, {2, 0}, {13, 0}, {2, 0},
                     {1, 0}, {0, 0}, {9, 0}, {2, 0},
                     {9, 0}, {3, 0}, {13, 0}, {2, 0},
                     {9, 0}, {0, 0}, {9, 0}, {3, 0},
                     {1, 0}, {1, 0}, {1, 0}, {0, 0},
                     {1, 0}, {1, 0}, {9, 0}, {0, 0},
                     {1, 3}, {0, 0}, {9, 0}, {1, 0},
                     {9, 0}, {0, 0}, {1, 0}, {0, 0}};

               this.refillIndex = this.refillSequence.length - 2;
               this.sequence = new int[][]{
                     {-1, 8, 1},
                     {-1, 5, 0},
                     {-1, 1, 0},
                     {-1, 8, 0},
                     {-1, 8, 1},
                     {-1, 8, 1},
                     {-1, 2, 0},
                     {-1, 2, 0},
                     {-1, 8, 1},
                     {-1, 6, 0},
                     {-1, 5, 0},
                     {-1, 8, 1},
                     {-1, 8, 1}};
               this.cursorCell[0] = 2;
               this.cursorCell[1] = 4;
               // Runs only after the board and cursor cell above are set.
               this.searchSolution(this.demoBoard, true);
               break;
            default:
               break;
            }
         }
         break;
      case 4:
         // Start of the scene, entered once by the constructor: the mini-game pack (resource
         // folder /18, entries 0-3 mode 0's level maps, the images after them) feeds loadImages
         // and selectLevel. Then the opening menu.
         this.boardRenderer = ImageLoader.open((byte)18);
         this.loadImages();
         // The sound of a catch (mode 0, update), a match (mode 1, detectMatches) and an encounter
         // (mode 2, updateAnimation): Audio's "effect" track, the one no other call plays.
         this.effectSound = "effect";
         // Game name in the title bar that paintIntro draws for states 0, 8 and 13: the panel's
         // 4 px padding puts the line on the bar's inner strip (y 12), and paintIntro draws the box.
         this.titlePanel = MenuDialog.create(8, MenuDialog.lineHeight + 8, (byte)0, (byte)2, this.levelTitles[this.boardMode], false, false, false);
         // The nested call builds the menu, so the code after the switch must not run again.
         this.setState((byte)0);
         return;
      case 8:
         this.messageTitle = "Niveau <" + (this.levelIndex + 1) + "> (" + 1 + " to " + 28 + ")";
         break;
      case 5:
         // start a new round
         this.backImage = null;
         this.hudBarImage = null;
         this.needsRedraw = true;
         if (this.boardMode != 0) {
            if (this.won) {
               // The loss branch runs only when won is false. won is read here and cleared further
               // down, so this check must stay before that reset.
               ++this.levelIndex;
            } else if (this.boardMode == 2) {
               this.score = 0;
               if (!this.fadeIn) {
                  this.levelIndex = 0;
               }
            }

            // Mode 1, and mode 2 without autoAdvance, always start from score 0. Only mode 2 with
            // autoAdvance carries the score across won levels.
            if (this.boardMode == 2 && !this.autoAdvance || this.boardMode == 1) {
               this.score = 0;
            }

            this.resetPending = true;
            this.boardChanged = false;
            this.exitFlag = false;
            this.redrawCell[0] = -1;
            this.redrawCell[1] = -1;
            this.spinning = false;
            this.spinOffset = 1;
            this.clearing = false;
            this.blockFrame = 0;
            this.tilesFalling = false;
            this.fallOffset = 0;
            if (this.autoAdvance) {
               this.timeLeft = 90000L;
            } else {
               this.refreshDisplays(false, false, false, false, true);
               this.timeLeft = 90000L;
            }

            this.frameCounter = 0;
            if (this.boardMode == 2 && this.autoAdvance) {
               // levelIndex has already been advanced above. With the defaults, winning level 0
               // gives 7 + 1 * 2 = 9.
               this.datesLeft = this.firstLevelDates + this.levelIndex * this.datesPerLevel;
            }

            this.effectActive = false;
            this.sparkling = false;
            this.spreading = false;
            this.stepping = false;
            this.anchorX = -1;
            this.stepsLeft = 0;
            this.playerPos = this.centerPos;
            this.blinking = false;
            this.bonusCol = -1;
            this.bonusRow = -1;
            this.won = false;
            this.recordRank = -1;
            this.refreshDisplays(true, false, true, true, false);
         } else {
            // Must run before gameOver is cleared below. A game over sends mode 0 back to level 0
            // at the base difficulty.
            if (this.gameOver) {
               this.lives = 3;
               this.difficultyShift = 0;
               this.levelIndex = 0;
               this.levelLimits[0] = 0;
            }

            if (this.won && !this.gameOver) {
               // After the last level, autoAdvance wraps to level 0 and raises difficultyShift,
               // capped at 5. Without autoAdvance the index stays at 27.
               if (this.levelIndex < 27) {
                  ++this.levelIndex;
               } else if (this.autoAdvance) {
                  this.levelIndex = 0;
                  ++this.difficultyShift;
                  if (this.difficultyShift > 5) {
                     this.difficultyShift = 5;
                  }
               }
            }

            this.catching = false;
            this.gameOver = false;
            this.losingLife = false;
            this.bonusToSpawn = false;
            this.bonusSpawned = true;
            this.playerHidden = false;
            this.nextLevelPending = false;
            this.won = false;
            this.pendingState = -1;
            this.bonusActive = false;
            // Level selection depends on the levelIndex and difficultyShift settled just above.
            this.selectLevel();
            this.refreshDisplays(false, true, false, false, false);
         }

         this.loadLevel();
         // The loader is released and a collection requested right after loading. This leaves
         // memory free for the round.
         this.levelLoader = null;
         System.gc();
         // This is set directly, not through setState, so no menu is built for the playing state.
         this.state = 1;
         break;
      case 6:
         if (this.boardMode == 2) {
            Audio.play("hearts", false);
         } else {
            Audio.play("win", false);
         }

         if (!this.autoAdvance) {
            Cutscene.miniGameWon = true;
         }

         this.messageText = "Bravo\u00a0!";
         if (this.autoAdvance) {
            // The nested call sets state to 9 and replaces messageLines and messageText. The code after
            // the switch therefore sees state 9 and the score list, not the "Bravo" messageText.
            if (this.boardMode == 1 || this.boardMode == 2 && (this.datesLeft > 0 || this.exitFlag)) {
               this.returnState = 0;
               this.setState((byte)9);
               this.won = false;
            } else if (this.boardMode == 2) {
               this.messageLines = new String[]{"Niveau suivant", "Règles du jeu", "Top Scores", "Menu", "Fermer"};
            } else {
               this.messageLines = new String[]{"Niveau suivant", "Règles du jeu", "Menu", "Fermer"};
            }
         } else {
            this.messageLines = new String[]{"Continuer", "Menu principal"};
         }
         break;
      case 7:
         this.messageText = "Perdu\u00a0!";
         this.won = false;
         Audio.play("lose", false);
         // With no hit points left only a message is shown, without choices.
         if (this.hitPoints <= 0) {
            this.messageTitle = "Fin du jeu\u00a0!";
         } else if (this.autoAdvance) {
            if (this.boardMode == 0) {
               this.messageLines = new String[]{this.getRetryLabel(), "Règles du jeu", "Fermer", "Menu principal"};
            } else {
               this.messageLines = new String[]{this.getRetryLabel(), "Règles du jeu", "Top Scores", "Fermer", "Menu principal"};
            }
         } else {
            this.messageLines = new String[]{"Continuer", "Menu principal"};
         }
         break;
      case 9:
         this.messageTitle = null;
         scoreOffset = 0;
         if (this.boardMode == 2) {
            // Mode 2 uses table slots 7-9 and every other mode uses 4-6.
            scoreOffset = 3;
         }

         this.messageLines = new String[]{"#1 " + this.levelLimits[4 + scoreOffset], "#2 " + this.levelLimits[5 + scoreOffset], "#3 " + this.levelLimits[6 + scoreOffset]};
         break;
      case 10:
         scoreOffset = 0;
         if (this.boardMode == 2) {
            scoreOffset = 3;
         }

         // insert the score into the top three of the current mode
         boolean newRecord = false;
         // Mode 0 never records a score. Mode 2 records only with a non-negative datesLeft and
         // inAction false. The comparisons are strict, so a score equal to an entry does not
         // displace it.
         if ((this.boardMode == 1 || this.boardMode == 2 && this.datesLeft >= 0 && !this.inAction) && this.score > this.levelLimits[6 + scoreOffset]) {
            newRecord = true;
            // recordRank holds the rank of the new entry: 1, 2 or 3. It stays -1 (set in case 5) when
            // no record was made.
            this.recordRank = 3;
            if (this.score > this.levelLimits[4 + scoreOffset]) {
               // Lower entries shift down one slot before the new score is written, so the table
               // stays sorted. The previous third place is dropped.
               this.levelLimits[6 + scoreOffset] = this.levelLimits[5 + scoreOffset];
               this.levelLimits[5 + scoreOffset] = this.levelLimits[4 + scoreOffset];
               this.levelLimits[4 + scoreOffset] = (short)this.score;
               this.recordRank = 1;
            } else if (this.score > this.levelLimits[5 + scoreOffset]) {
               this.levelLimits[6 + scoreOffset] = this.levelLimits[5 + scoreOffset];
               this.levelLimits[5 + scoreOffset] = (short)this.score;
               this.recordRank = 2;
            } else {
               this.levelLimits[6 + scoreOffset] = (short)this.score;
            }

            // Saving happens only when the table changed.
            GameManager.instance.saveState(true, false);
         }

         if (!this.autoAdvance) {
            if (this.won) {
               this.messageTitle = "Tu as réussi\u00a0! Tu viens de gagner un point de confiance supplémentaire pour la prochaine fois\u00a0!";
               this.won = true;
            } else {
               switch(this.boardMode) {
               case 1:
                  this.messageTitle = "Désolé mais tu t'es fait piéger par tes propres mensonges\u00a0!";
                  break;
               case 2:
                  this.messageTitle = "Désolé mais on dirait que tu n'arrives pas à gérer deux filles en même temps\u00a0!";
                  break;
               default:
                  this.messageTitle = "Dommage - plus de chance la prochaine fois\u00a0!";
               }
            }
         } else if (this.boardMode == 2 && this.datesLeft <= 0 && !this.exitFlag) {
            this.messageTitle = "Bravo\u00a0!";
            this.won = true;
         } else if (newRecord) {
            this.messageTitle = "Bravo ! Tu as fait un bon score\u00a0!";
            this.won = true;
         } else {
            this.messageTitle = "Tu ne te fatigues pas trop et ça se voit.";
            this.won = true;
            // Clearing datesLeft means a later check of datesLeft > 0 in case 6 no longer sends this
            // round to the score list.
            this.datesLeft = 0;
         }
         break;
      case 11:
         if (this.confirmAction == 3) {
            this.choiceDialog = MenuDialog.create("Menu principal\u00a0?", false, (byte)2);
         } else if (this.confirmAction == 4) {
            this.choiceDialog = MenuDialog.create("Retour au menu\u00a0?", false, (byte)2);
         } else if (this.confirmAction == 5) {
            this.choiceDialog = MenuDialog.create("Passer le mini-jeu\u00a0?", false, (byte)2);
         } else if (this.confirmAction == 2) {
            this.choiceDialog = MenuDialog.create("Quitter le mini-jeu\u00a0?", false, (byte)2);
         } else {
            this.choiceDialog = MenuDialog.create("Quitter le jeu\u00a0?", false, (byte)2);
         }
         // The confirm dialogs return early so the menu and message code after the switch does not
         // run.
         this.choiceDialog.modal = true;
         return;
      case 12:
         if (this.won) {
            ++this.levelsWon;
         }

         // This is checked whether or not this result was won, so a count already at 3 shows the
         // success text again.
         if (this.levelsWon == 3) {
            this.messageTitle = "Tu as réussi\u00a0! Tu viens de gagner un point de confiance supplémentaire pour la prochaine fois\u00a0!";
         } else if (this.won) {
            short nextLevel = (short)(this.levelIndex + 1);
            // Stores the next level, as a 1-based number, in the slot indexed by boardMode. This
            // branch sets neither messageTitle nor messageLines, so nothing is shown.
            this.levelLimits[boardMode] = nextLevel;
            this.nextLevelPending = true;
         } else {
            this.messageTitle = "Désolé mais tu t'es fait prendre la main dans le sac\u00a0!!!";
         }
         break;
      case 13:
         // Expects confirmAction 3 or 5. choiceDialog was set to null at the top of this method and is
         // dereferenced below.
         if (this.confirmAction == 3) {
            this.choiceDialog = MenuDialog.create("Menu principal\u00a0?", false, (byte)2);
         } else if (this.confirmAction == 5) {
            this.choiceDialog = MenuDialog.create("Passer le mini-jeu\u00a0?", false, (byte)2);
         }
         this.choiceDialog.modal = true;
         return;
      }

      if (this.messageLines != null) {
         if (this.state == 9) {
            this.showChoices(this.messageLines, "Top Scores", (byte)2);
         } else {
            this.choiceDialog = MenuDialog.create(this.messageLines, (byte)1, DisplayUtil.screenWidth, this.messageText, 0);
            if (newState == 2) {
               // The placeholder must match the sound entry in the pause choices exactly for the
               // replacement to find it.
               this.choiceDialog.replaceItem("Son : désactivé", this.pendingText);
            }
         }
      } else if (this.messageTitle != null) {
         this.showText(this.messageTitle, (byte)2, true);
      }
   }

   /**
    * Label for the first entry of the loss menu. In mode 0 it shows the remaining hit points, for
    * example "Continuer (3)".
    */
   public final String getRetryLabel() {
      switch(this.boardMode) {
      case 0:
         return "Continuer (" + this.hitPoints + ")";
      case 1:
         return "Recommencer";
      case 2:
         return "Nouveau jeu";
      default:
         return "Continuer";
      }
   }

   /**
    * The input tick, once per frame, with (0, 0) when no key came. The menus, questions and text
    * panels that setState builds take the key first; choices are matched by their label text, so
    * the labels here and in setState must stay identical. In play, and while the rules run, the key
    * goes to the board mode's frame step, which also runs the clock and the animations.
    */
   public final void handleInput(int keyCode, int action) {
      switch(this.state) {
      case 1:
         // Back pauses the game; any other frame, key or not, is one step of play.
         if (action == 98) {
            this.setState((byte)2);
            break;
         }
         // frameDelta is the previous frame's time as paint measured it.
         if (this.boardMode == 0) {
            this.update(keyCode, action, this.playBoard, this.piecePositions, this.pieceStates, this.pieceTypes, this.registeredPieces, false);
         } else {
            this.updateFrame((int)this.frameDelta, action, this.playBoard, this.altCursor, false);
         }
         break;
      case 3:
         // The rules play the mode's scripted demo on the tutorial board: FIRE turns the hint
         // page, and after the last one hintPage -1 puts up the ready prompt, a menu like those below.
         // Back leaves them for the menu kept in returnState, with the game's flags that saveState
         // kept and without the demo's last hint; the pause menu keeps its game, as "Prêt à
         // jouer" does.
         if (action == 98) {
            this.restoreState();
            this.showHint = false;
            this.setState(this.returnState);
            break;
         }
         if (this.choiceDialog == null) {
            if (this.boardMode == 0) {
               this.update(keyCode, action, this.demoBoard, this.demoPositions, this.demoStates, this.demoTypes, this.demoTypes.length, true);
            } else {
               this.updateFrame((int)this.frameDelta, action, this.demoBoard, this.cursorCell, true);
            }
            break;
         }
         // falls through
      case 0:
      case 2:
      case 6:
      case 7:
         if (this.choiceDialog == null) {
            // Only state 7 at no hit points left gets here: "Fin du jeu !" without choices. The
            // story goes on, the Extras game returns to its opening menu.
            if (action != 98 && this.textPanel.handleInput(keyCode, action)) {
               if (this.autoAdvance) {
                  // The next "Nouveau jeu" starts again at level 1 with three lives, and the hit
                  // points come back for that new game.
                  this.gameOver = true;
                  this.hitPoints = 5;
                  this.setState((byte)0);
               } else {
                  GameManager.instance.popScene(1);
               }
            }
            break;
         }
         if (action == 98) {
            // Back resumes from the pause menu, and on a chapter's opening menu opens the chapter's
            // pause menu (-1, as the story does); the other menus ignore it.
            if (this.state == 2) {
               this.setState((byte)1);
            } else if (this.state == 0 && !this.autoAdvance) {
               GameManager.instance.popScene(-1);
            }
            break;
         }
         if (action == 99 && this.state == 0 && this.boardMode == 0) {
            // The debug key opens the level pick; only mode 0 has levels.
            this.setState((byte)8);
            break;
         }
         if (this.choiceDialog.handleInput(keyCode, action)) {
            String selected = this.choiceDialog.getSelected();
            if (selected.equals("Reprendre")) {
               this.setState((byte)1);
            } else if (selected.equals("Pr\u00eat \u00e0 jouer") && this.returnState == 2) {
               // Rules opened from the pause menu (saveState kept 2 in returnState) give back the game
               // they interrupted; from any other menu a round starts, below.
               this.restoreState();
            } else if (selected.equals("Revoir les r\u00e8gles")) {
               this.hintPage = 0;
               this.setState((byte)3);
            } else if (selected.equals("R\u00e8gles du jeu")) {
               // saveState keeps this menu in returnState and the game's flags for back. It sets hintPage
               // to 0, as it is -1 after an earlier reading, which would show only the ready prompt.
               this.saveState();
            } else if (selected.equals("Top Scores")) {
               // The list closes back to this menu.
               this.returnState = this.state;
               this.setState((byte)9);
            } else if (selected.equals(this.pendingText)) {
               String oldLabel = this.pendingText;
               SprungMIDP.setSoundEnabled(!SprungMIDP.soundEnabled);
               this.updateSoundLabel();
               this.choiceDialog.replaceItem(oldLabel, this.pendingText);
            } else if (selected.equals("Continuer")) {
               // Story result menus: the chapter goes on, and Cutscene.miniGameWon (set by state 6)
               // tells it whether the game was won. Results as PauseMenu's: 1 continue, 3 main menu;
               // 4 is a skipped game.
               GameManager.instance.popScene(1);
            } else if (selected.equals("C'est parti\u00a0!") || selected.equals("Nouveau jeu") || selected.equals("Niveau suivant") || selected.equals("Recommencer") || selected.equals("Pr\u00eat \u00e0 jouer") || selected.equals(this.getRetryLabel())) {
               // getRetryLabel is the loss menu's first label, here mode 0's "Continuer (n)": one hit
               // point buys three new lives, and won is false, so the same level is played again.
               // The rules read from the loss menu end the same way.
               if (this.boardMode == 0 && (this.state == 7 || this.state == 3 && this.returnState == 7)) {
                  --this.hitPoints;
                  this.lives = 3;
               }
               this.setState((byte)5);
            } else if (selected.equals("Fermer") && this.state == 0) {
               // Nothing is under way on the opening menu, so it closes without asking (state 13
               // has no question for it).
               GameManager.instance.popScene(0);
            } else {
               // "Fermer", "Menu principal", "Menu", "Passer" and "Quitter" ask first: state 13
               // over the opening menu, 11 over the board. Non comes back to this menu.
               if (selected.equals("Fermer")) {
                  this.confirmAction = 2;
               } else if (selected.equals("Menu principal")) {
                  this.confirmAction = 3;
               } else if (selected.equals("Menu")) {
                  this.confirmAction = 4;
               } else if (selected.equals("Passer")) {
                  this.confirmAction = 5;
               } else {
                  this.confirmAction = 1;
               }
               this.returnState = this.state;
               this.setState(this.state == 0 ? (byte)13 : (byte)11);
            }
         }
         break;
      case 8:
         // Level pick: left and right step through levels 1 to 28, FIRE plays the one shown and
         // back returns to the opening menu.
         if (action == 98) {
            this.setState((byte)0);
         } else if (action == Canvas.FIRE) {
            if (this.gameOver) {
               // After a game over the new game starts at the level picked, not at level 1, with
               // the rest of the game over's reset.
               this.gameOver = false;
               this.lives = 3;
               this.difficultyShift = 0;
               this.levelLimits[0] = 0;
            }
            this.setState((byte)5);
         } else if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            this.levelIndex = (short)((this.levelIndex + (action == Canvas.RIGHT ? 1 : 27)) % 28);
            this.setState((byte)8);
         }
         break;
      case 9:
         // The score list closes back to the state kept in returnState; state 6 keeps 0, the opening
         // menu.
         if (action == 98 || this.textPanel.handleInput(keyCode, action)) {
            this.setState(this.returnState);
         }
         break;
      case 10:
      case 12:
         // The result text closes on FIRE and not on back. State 12 after a won level short of
         // three shows no text (nextLevelPending) and goes straight on to the next level.
         if (this.textPanel == null || action != 98 && this.textPanel.handleInput(keyCode, action)) {
            if (this.nextLevelPending) {
               this.setState((byte)5);
            } else if (this.won) {
               this.setState((byte)6);
            } else {
               this.setState((byte)7);
            }
         }
         break;
      case 11:
      case 13:
         // Back answers Non, which returns to the menu that asked.
         if (action == 98 || this.choiceDialog.handleInput(keyCode, action)) {
            if (action == 98 || !this.choiceDialog.getSelected().equals("Oui")) {
               this.setState(this.returnState);
            } else if (this.confirmAction == 2) {
               // "Quitter le mini-jeu ?": back to the Extras list.
               GameManager.instance.popScene(0);
            } else if (this.confirmAction == 3) {
               // "Menu principal ?": the story reads 3 as from PauseMenu; from Extras the screen
               // below becomes the main menu, MenuScreen state 17.
               GameManager.instance.popScene(3);
               if (this.autoAdvance) {
                  GameManager.instance.replaceScene(17, null);
               }
            } else if (this.confirmAction == 4) {
               // "Retour au menu ?": the mini-game's own opening menu. The won level must not
               // carry into the next "Nouveau jeu", which setState case 5 would read as won.
               this.won = false;
               this.setState((byte)0);
            } else if (this.confirmAction == 5) {
               // "Passer le mini-jeu ?": the story goes on without the win.
               GameManager.instance.popScene(4);
            } else {
               Audio.stop();
               SprungMIDP.exit();
            }
         }
         break;
      }
   }

   public final void showText( String str, byte layer, boolean animate )
   {
      int w;
      w = MenuDialog.charsWidth( str.toCharArray(), 0, str.length(), true );
      // Width is the text plus 8 pixels of padding, capped two below the screen width. On a
      // 128-wide screen, text of width 100 gives 108 and text of width 130 gives 126.
      w = ( ( w + 8 ) > DisplayUtil.screenWidth - 2 ) ? DisplayUtil.screenWidth - 2 : w + 8;
      // The y argument works out to half the screen height.
      textPanel = MenuDialog.create( false, ( DisplayUtil.screenWidth - w ) >> 1, 0 - ( ( 0 - ( DisplayUtil.screenHeight >> 1 ) ) ), w, DisplayUtil.screenHeight, str, 1, (byte)2, 0xb2d1f0, 0, layer, true );
      textPanel.animated = animate;
   }

   public final void showChoices( String[] choices, String title, byte layer )
   {
      int w, totalHeight, yOffset;
      int  dialogY = 0;
      String mergedString = "\n";

      w = MenuDialog.charsWidth( title.toCharArray(), 0, title.length(), true );

      // Height counts one line for the title, one per choice and two for each gap between choices.
      // Three choices give 1 + 3 + 4 = 8 lines.
      totalHeight = MenuDialog.lineHeight;
      yOffset = 0 + MenuDialog.headerHeight;
      for ( int i = 0; i < choices.length; ++i)
      {
         int choiceWidth = MenuDialog.charsWidth( choices[i].toCharArray(), 0, choices[i].length(), true );
         w = ( choiceWidth > w ) ? choiceWidth : w;
         totalHeight += MenuDialog.lineHeight;
         mergedString = mergedString + choices[i];
         if ( i + 1 < choices.length )
         {
            mergedString = mergedString + "\n\n";
            totalHeight += MenuDialog.lineHeight << 1;
         }
      }
      dialogY = ( ( DisplayUtil.screenHeight - totalHeight ) >> 1 ) + yOffset;
      textPanel = new MenuDialog( (byte)0, false, ( DisplayUtil.screenWidth - w ) >> 1, dialogY - DisplayUtil.offsetY, w, totalHeight, 0, (byte)0, layer, 0, 0, 0, 0, 0, true, title, true, false, true );
      textPanel.setColors( 0xb2d1f0, 0xb2d1f0 );
      textPanel.setText( mergedString );

      rankArrowShown = false;
      if ( recordRank != -1)
      {
         byte rankLine = recordRank;
         if ( recordRank == 2 )
            rankLine = 3;
         else if ( recordRank == 3 )
            rankLine = 5;
         rankArrowY = textPanel.top + ( MenuDialog.lineHeight * rankLine );
         rankArrowX = textPanel.left;
         rankArrowShown = true;
      }
   }

   /**
    * Each flag rebuilds one HUD text. Digits are stored by adding 48, the code of '0', and a count
    * field records how many digits are valid.
    */
   public final void refreshDisplays( boolean scoreChanged, boolean levelChanged, boolean timeChanged, boolean bonusCounterChanged, boolean goalChanged )
   {
      if ( scoreChanged )
      {
         // Mode 2 caps the score at four digits. Otherwise the cap of 32768 still needs five slots
         // in scoreDigits.
         if( boardMode == 2 && score > 9999 )
            score = 9999;
         else if ( score > 32768 )
            score = 32768;

         if ( score >= 10000 )
         {
            scoreDigits[0] = (char)( ( score / 10000 ) + 48 );
            scoreDigits[1] = (char)( ( ( score / 1000) % 10 ) + 48 );
            scoreDigits[2] = (char)( ( ( score / 100 ) % 10 ) + 48 );
            scoreDigits[3] = (char)( ( ( score / 10) % 10 ) + 48 );
            scoreDigits[4] = (char)( ( score % 10 ) + 48 );
            // scoreDigitCount holds the digit count here. For example, 1234 gives '1','2','3','4' and 4.
            scoreDigitCount = 5;
         }
         else if ( score >= 1000 )
         {
            scoreDigits[0] = (char)( ( score / 1000 ) + 48 );
            scoreDigits[1] = (char)( ( ( score / 100) % 10 ) + 48 );
            scoreDigits[2] = (char)( ( ( score / 10 ) % 10 )+ 48 );
            scoreDigits[3] = (char)( ( score % 10 ) + 48 );
            scoreDigitCount = 4;
         }
         else if ( score >= 100 )
         {
            scoreDigits[0] = (char)( ( score / 100 ) + 48 );
            scoreDigits[1] = (char)( ( ( score / 10 ) % 10 ) + 48 );
            scoreDigits[2] = (char)( ( score % 10 ) + 48 );
            scoreDigitCount = 3;
         }
         else if ( score >= 10 )
         {
            scoreDigits[0] = (char)( ( score / 10 ) + 48 );
            scoreDigits[1] = (char)( ( score % 10 ) + 48 );
            scoreDigitCount = 2;
         }
         else
         {
            scoreDigits[0] = (char)( score + 48 );
            scoreDigitCount = 1;
         }
      }
      if ( levelChanged )
      {
         // The shown level is one-based. levelDigits needs two slots, and levelDigitCount counts them,
         // so index 11 shows '1','2'.
         int levelNumber = levelIndex + 1;
         if ( levelNumber >= 10 )
         {
            levelDigits[0] = (char)( ( levelNumber / 10 ) + 48 );
            levelDigits[1] = (char)( ( levelNumber % 10 ) + 48 );
            levelDigitCount = 2;
         }
         else
         {
            levelDigits[0] = (char)( levelNumber + 48 );
            levelDigitCount = 1;
         }
         // levelDigitsWidth holds the pixel width of the level number.
         levelDigitsWidth = MenuDialog.charsWidth( levelDigits, 0, levelDigitCount, false );
      }
      if ( timeChanged && timeLeft >= 0 )
      {
         if ( timeLeft / 1000 > 999 )
            timeLeft = 999000;
         // timeLeft is in milliseconds and shown in whole seconds. For example, 45300 gives
         // '4','5' and timeDigitCount 2.
         if ( timeLeft / 1000 >= 100 )
         {
            timeDigits[0] = (char)( ( timeLeft / 1000 / 100 ) + 48 );
            timeDigits[1] = (char)( ( ( timeLeft / 1000 / 10 ) % 10 ) + 48 );
            timeDigits[2] = (char)( ( ( timeLeft / 1000 ) % 10 ) + 48 );
            timeDigitCount = 3;
         }
         else if ( timeLeft / 1000 >= 10 )
         {
            timeDigits[0] = (char)( ( timeLeft / 1000 / 10 ) + 48 );
            timeDigits[1] = (char)( ( ( timeLeft / 1000 ) % 10 ) + 48 );
            timeDigitCount = 2;
         }
         else
         {
            timeDigits[0] = (char)( timeLeft / 1000 + 48 );
            timeDigitCount = 1;
         }
      }
      if ( bonusCounterChanged )
      {
         // datesLeft is capped at three digits before formatting.
         if ( datesLeft > 999 )
            datesLeft = 999;
         datesLeftText = MenuDialog.format( "Rancarts restants: ~", datesLeft ).toCharArray();
         datesLeftWidth = MenuDialog.charsWidth( datesLeftText, 0, datesLeftText.length, false );
      }
      if ( goalChanged )
      {
         goalText = MenuDialog.format( "Score ~ points\u00a0!", scoreGoal ).toCharArray();
         goalLength = goalText.length;
         goalWidth = MenuDialog.charsWidth( goalText, 0, goalLength, false );
      }
   }

   public final void loadLevel()
   {
      playerIndex = 0;
      registeredPieces = 0;
      colorRulesLength = 0;
      messageTimer = 0;
      colorRules = null;
      if ( boardMode == 1 )
      {
         boardWidth = 6;
         boardHeight = 6;
         playBoard = new byte[boardHeight * 2][boardWidth * 2];
         fillRandomRows( playBoard, true, false, false );
         // Random boards are regenerated until isBoardStable accepts one, with no retry limit.
         while( !isBoardStable() )
         {
            playBoard = new byte[boardHeight * 2][boardWidth * 2];
            fillRandomRows( playBoard, true, false, false );
         }
         altCursor[0] = 0;
         altCursor[1] = 0;
      }
      else if ( boardMode == 2 )
      {
         phase = 0;
         boardWidth = 6;
         boardHeight = 6;
         fillBoard();
         altCursor[0] = 0;
         // Mode 2 starts the second cursor coordinate at 2, inside the outer lines its scans skip.
         altCursor[1] = 2;
         resetPending = true;
         blinking = false;
      }
      else
      {
         // Records start with a letter. P sets the size and allocates playBoard, N gives a count, and
         // M is followed by one raw line per board row. P must come before M.
         levelLoader.seek( 0 );
         byte[] record;
         int pieceCount = 0;
         do
         {
            record = levelLoader.readLine( false );
            if ( record == null )
               break;
            tokenPos = 0;
            switch ( readToken( record ).charAt( 0 ) )
            {
               case 'P':  // load board dimensions
                  boardWidth = (byte)Integer.parseInt( readToken( record ) );
                  boardHeight = (byte)Integer.parseInt( readToken( record ) );
                  playBoard = new byte[boardHeight * 2][boardWidth * 2];
               break;
               case 'N':
                  pieceCount = Integer.parseInt( readToken( record ) );
               break;
               case 'M':
                  byte[] row;
                  for ( byte i = 0; i < playBoard.length; ++i )
                  {
                     // Rows longer than the board are cut off, and short or missing rows leave
                     // zeros.
                     if ( ( row = levelLoader.readLine( true ) ) != null )
                        System.arraycopy( row, 0, playBoard[i], 0, Math.min( row.length, playBoard[0].length ) );
                  }
               break;
            }
         }
         while( true );
         // The count read from N gets one extra slot in each of the arrays below.
         pieceCount++;
         pieceTypes = new byte[pieceCount];
         piecePositions = new byte[pieceCount][2];
         cooldowns   = new int[pieceCount];
         pieceStates = new byte[pieceCount][4];
         // playBoard is twice the size in each direction. Even row with even column holds a node, odd
         // with odd holds a square, and mixed cells hold the edges between them.
         for ( byte row = 0; row < playBoard.length; ++row )
         {
            for ( byte col = 0; col < playBoard[0].length; ++col )
            { // square, or notSquare?
               byte tile = playBoard[row][col];
               if ( col % 2 == 0 && row %2 == 0 )
               {
                  // Node digits '0' to '9' become 0 to 9. Other node characters are kept as read.
                  if( tile >= 48 && tile <= 57 )
                     tile -= 48;
               }
               else
               {
                  if( col % 2 != 0 && row % 2 != 0 )
                  { // square
                     switch( tile )
                     {
                        // 'E' marks an empty square.
                        case 69:
                           tile = 0;
                        break;
                        default:
                           tile = registerPipe( tile, col, row );
                        break;
                     }
                  }
                  else
                  { // notSquare
                     // Any edge character other than '|' or '-' becomes 0.
                     if( tile == '|' || ( tile == '-' ) )
                        tile = 1;
                     else
                        tile = 0;
                  }
               }
               playBoard[row][col] = tile;
            }
         }
         // setupLevel runs before pathStep is built, so pathStep takes its size from registeredPieces as it
         // stands afterwards.
         setupLevel();
         pathStep = new int[registeredPieces]; // set every element to -1
         for( int i = 0; i < registeredPieces; ++i) pathStep[i] = -1;
         bonusActive = false;
         chaserPath1 = chaserPath2 = null;
      }
   }

   /**
    * Scans each node column from the bottom up. At an empty node it marks squares as 4 through
    * markFlow and stops climbing once a mark is made. Any mark sets tilesFalling and shows the
    * message for 80 frames.
    */
   private boolean checkOneFlow( byte[][] board )
   {
      boolean res = false;
      int firstCol = 0;
      int lastCol = board[0].length;
      // Mode 2 skips the first and last node columns.
      if ( boardMode == 2 )
      {
         firstCol += 2;
         lastCol -= 2;
      }
      for ( int col = firstCol; col < lastCol; col += 2 )
      {
         int row = board.length - 2;
         boolean marked = false;
         while( row >= 0 && !marked )
         {
            if ( board[row][col] == 0 )
               marked = markFlow( board, row + 1, col + 1 );
            row -= 2;
         }
         if( marked == true )
         {
            res = true;
         }
      }
      if( res == true )
      {
         boardChanged = true;
         tilesFalling = true;
         messageTimer = 80;
      }
      if ( boardMode == 2 )
      {
         // In mode 2 a pending bonus is cancelled on every check, whether or not a flow was found.
         if( bonusReady == true )
         {
            bonusReady = false;
            blinking = false;
         }
      }
      return res;
   }

   private boolean markFlow( byte[][] board, int row, int col )
   {
      boolean changed = false;
      // Walks upward in steps of two, ending at row 1 at the lowest. Squares already at 10 keep
      // their value.
      for ( int i = row; i > 0; i -= 2 )
      {
         if ( board[i][col] != 10 )
         {
            board[i][col] = 4;
            changed = true;
         }
      }
      return changed;
   }

   private final void clearMarks( byte[][] board )
   {
      for ( byte row = 1; row < board.length; row += 2 )
      {//clear marks from board
         for ( byte col = 1; col < board[0].length; col += 2 )
         {
            // A square at 10 also clears its upper-left node, and in mode 2 the edge above it when
            // that edge is 3.
            if ( board[row][col] == 10 )
            {
               board[row][col] = 0;
               if ( boardMode == 2 && board[row-1][col] == 3 )
                  board[row-1][col] = 0;
               board[row - 1][col - 1] = 0;
            }
            else if ( board[row][col] == 5 || board[row][col] == 6 || board[row][col] == 8 || board[row][col] == 7 )
            {
               board[row][col] = 0;
            }
            else if ( board[row][col] == 4 && !tilesFalling )
            {
               board[row][col] = 0;
            }
         }
      }
   }

   /**
    * One pass moves each node down one node row where the node below is empty, swapping the edges
    * above and below it and its right edge along with it. Repeated passes let tiles fall further.
    * The outer node column on each side is skipped. Returns true when two empty nodes sit one
    * above the other.
    */
   private boolean dropTiles( byte[][] circuit )
   {
      boolean continued = false;
      col: for ( int col = 2; col < circuit[0].length - 2; col += 2 )
      {
         row: for ( int row = circuit.length - 2; row > 0; row -= 2 )
         {
            if ( circuit[row][col] == 0 && circuit[row-2][col] != 0 )
            {
               circuit[row][col] = circuit[row-2][col]; // move value from top cell to middle cell
               circuit[row-2][col] = 0; // delete top cell
               byte temp = circuit[row + 1][col];
               circuit[row + 1][col] = circuit[row-1][col];
               circuit[row - 1][col] = temp;
               temp = circuit[row][col + 1];
               circuit[row][col + 1] = circuit[row-2][col + 1];
               circuit[row - 2][col + 1] = temp;
            }
            else if ( circuit[row][col] == 0 && circuit[row-2][col] == 0 )
               continued = true;
         }
      }
      return continued;
   }

   /**
    * Like dropTiles, but over every node column, and an edge is swapped only when the edge in the
    * lower spot is 0.
    */
   private boolean dropColumns( byte[][] circuit )
   {
      boolean continued = false;
      int displacement = 0;
      int minCol = 0;
      int maxCol = circuit[0].length;
      col: for ( int col = minCol; col < maxCol; col += 2 )
      {
         row: for ( int row = circuit.length - 2; row > 0; row -= 2 )
         {

            if ( circuit[row][col] == 0 && circuit[row-2][col] != 0 )
            {
               circuit[row][col] = circuit[row-2][col]; // move value from top cell to middle cell
               circuit[row-2][col] = 0; // delete top cell
               displacement = 1;
               if ( circuit[row][col] != 0 && circuit[row-2][col] == 0 && boardMode != 2 )
               {
                  displacement = 1;
               }
               else if ( circuit[row][col] == 0 && circuit[row-2][col] == 0 )
               {
                  continued = true;
               }
            }
            else if ( circuit[row][col] != 0 && circuit[row-2][col] == 0 )
            {
               displacement = 1;
            }
            else if ( circuit[row][col] == 0 && circuit[row-2][col] == 0 )
            {
               continued = true;
               displacement = 1;
            }
            if ( displacement != 0 )
            {
               byte temp;
               if( circuit[row][col + 1] == 0 )
               {
                  temp = circuit[row][col + 1];
                  circuit[row][col + 1] = circuit[row-2][col + 1];
                  circuit[row - 2][col + 1] = temp;
               }
               if( circuit[row + 1][col] == 0 )
               {
                  temp = circuit[row + 1][col];
                  circuit[row + 1][col] = circuit[row-1][col];
                  circuit[row - 1][col] = temp;
               }
               displacement = 0;
            }
         }
      }
      return continued;
   }


   /**
    * Replaces the bits part of the value and keeps its base. bits must be 0 to 3 so the value
    * stays inside its group of four.
    */
   private void setTileBits( byte[][] board, byte[] pos, byte bits )
   {
      board[pos[0]][pos[1]] -= getTileBits( board, pos );
      board[pos[0]][pos[1]] += bits;
   }

   private byte[] getConnections( byte[][] board, byte[] gridPos )
   {
      // The rotation is read from the cell one row below gridPos, not from the tile value itself.
      // The result has one slot for each of the sides 0 to 3.
      byte rotation = board[gridPos[0] + 1][gridPos[1]];
      byte tileType = getTileBase( board, gridPos );
      byte sides[] = new byte[4];
      switch( tileType )
      {
         case 1: // straight
            sides[ (byte)( 1 - rotation ) ] = (byte)1;
            sides[ (byte)( 3 - rotation ) ] = (byte)1;
         break;
         // Type 13 joins three sides, and the subtype names the one side left open.
         case 13:
         {
            if ( rotation >= 0 && rotation <= 3 )
            {
               switch( rotation )
               {
                  case 0:
                  {
                     sides[1] = sides[2] = sides[3] = 1;
                  }
                  break;
                  case 1:
                  {
                     sides[0] = sides[2] = sides[3] = 1;
                  }
                  break;
                  case 2:
                  {
                     sides[0] = sides[1] = sides[3] = 1;
                  }
                  break;
                  case 3:
                  {
                     sides[0] = sides[1] = sides[2] = 1;
                  }
                  break;
               }
            }
         }
         break;
         // Type 9 joins two neighbouring sides. Subtype 0 gives sides 2 and 3, and each further
         // subtype moves the pair on by one side.
         case 9:
         {
            if ( rotation >= 0 && rotation <= 3 )
            {
               switch( rotation )
               {
                  case 0:
                  {
                     sides[2] = sides[3] = 1;
                  }
                  break;
                  case 1:
                  {
                     sides[0] = sides[3] = 1;
                  }
                  break;
                  case 2:
                  {
                     sides[0] = sides[1] = 1;
                  }
                  break;
                  case 3:
                  {
                     sides[1] = sides[2] = 1;
                  }
                  break;
               }
            }
         }
         break;
         case 5: // +
            sides[0] = sides[1] = sides[2] = sides[3] = 1;
         break;
         // Any other base opens no sides.
         default:

         break;
      }
      return sides;
   }

   /**
    * Returns 2 for straight pieces, 4 for types 13 and 9, and 1 for everything else, including the
    * cross.
    */
   private byte getRotationCount( byte[][] board, byte[] gridPos )
   {
      switch( getTileBase( board, gridPos ) )
      {
         case 1:
            return 2;
         case 13:
         case 9:
            return 4;
         default:
            return 1;
      }
   }

   /**
    * Subtracting the bits leaves base 1, 5, 9 or 13 for any value from 1 to 16.
    */
   private byte getTileBase( byte[][] board, byte[] gridPos )
   {
      byte tile = board[gridPos[0]][gridPos[1]];
      return (byte)( tile - getTileBits( tile ) );
   }

   // bits part encoded in a tile value
   private byte getTileBits( byte tile )
   {
      // Tile values run in groups of four from the bases 1, 5, 9 and 13, and this returns the
      // value minus its base. For example, 15 gives 2 with base 13, 10 gives 1 with base 9, and 8
      // gives 3 with base 5.
      if ( tile % 4 == 0) return 3;
      else if ( tile % 2 == 0) return 1;
      else if ( tile == 9 ) return 0;
      else if ( tile == 7 || tile == 11 || tile % 3 == 0 ) return 2;
      else return 0;
   }

   private byte getTileBits( byte[][] board, byte[] gridPos )
   {
      return getTileBits( board[gridPos[0]][gridPos[1]] );
   }

   private void subtractBits( byte[][] board )
   {
      row: for ( byte row = 0; row < board.length; row += 2 )
      {
         col: for ( byte col = 2; col < board[0].length - 2; col += 2 )
         {
            byte[] tPrime = new byte[]{ row, col };
            board[row][col] = (byte)( board[row][col] - getTileBits( board, tPrime ) );
         }
      }
   }

   private void subtractBitsUnlessLocked( byte[][] board )
   {
      row: for ( byte row = 0; row < board.length; row += 2 )
      {
         col: for ( byte col = 2; col < board[0].length - 2; col += 2 )
         {
            if ( board[row + 1][col + 1] == 10 )
               continue col;
            byte[] tPrime = new byte[]{ row, col };
            board[row][col] = (byte)( board[row][col] - getTileBits( board, tPrime ) );
         }
      }
   }


   /**
    * Picks a spawn kind by cumulative percent weights in spawnTable[i][1], then makes a second
    * roll over rotationWeights[i] for the point index. For example, weights 50, 30, 20 and a roll of 65
    * pass 50, stop at 80 and pick entry 1. A slot whose weights never reach the roll stays -1.
    */
   private byte[] pickSpawn()
   {
      byte weightSum = 0;
      byte pointSum = 0;
      byte spawn[] = new byte[]{ -1, -1 };
      byte luck = (byte)GameManager.randomRange(1, 100);

      /* cycle through the weights array and add each value to a cumulative total. */
      for ( byte weightPos = 0; weightPos < spawnTable.length; ++weightPos )
      {
         // weightSum is a byte, so the weights must total at most 127 to avoid wrapping. A total of
         // 100 covers every roll.
         weightSum += spawnTable[weightPos][1];
         /* If the value of the ith element plus the value of the ( i - 1 )th element,
            and so on back to the 0th element is >= random number then choose this one */
         if ( luck <= weightSum )
         {
            spawn[0] = spawnTable[weightPos][0];
            luck = (byte)GameManager.randomRange(1, 100);
            for ( byte weightPos2 = 0; weightPos2 < rotationWeights[weightPos].length; ++weightPos2 )
            {
               pointSum += rotationWeights[weightPos][weightPos2];
               if (luck <= pointSum)
               {
                  spawn[1] = weightPos2;
                  break;
               }
            }
         }
         // If the point roll found nothing, the outer loop keeps adding weights with the new roll
         // and may pick a later kind. pointSum keeps its running total as well.
         if ( spawn[1] != -1) break;
      }
      return spawn;
   }

   /**
    * Insets the frame 12 pixels on each side, with the outline one pixel outside the black fill.
    */
   private void drawFrame( Graphics g, int x, int y, int width, int height )
   {// bordered black frame
      g.setColor( 0x88ddff );
      g.drawRect( ( x + 12 ) - 1, ( (y+0) - 2), ( (width-24) + 1), height + 1 );
      g.setColor( 0 );
      g.fillRect( x + 12, ( (y+0)-1 ), width - ( 12 + 12 ), height );
   }

   /**
    * queue 1 appends to counts, and any other value appends to targets. Each holds six
    * entries, so a seventh append without resetting its index throws.
    */
   private void addToQueue( byte piece, byte queue )
   {
      if ( queue == 1 )
      {
         counts[countIndex] = piece;
         ++countIndex;
      }
      else
      {
         targets[targetIndex] = piece;
         ++targetIndex;
      }
   }

   /**
    * Counts the slots not equal to -1 in the chosen queue.
    */
   private byte countQueued( byte queue )
   {
     int count;
     byte entries[];
     entries = ( queue == 1 ) ? counts : targets;
     count = 0;
     for ( byte c = 0; c < entries.length; ++c )
         if ( entries[c] != -1 )
             ++count;
     return (byte)count;
   }

    /**
     * Mode 2's new board, boardHeight by boardWidth tiles: random tiles in the inner columns, Max
     * (0) in column 0 and a girl in column length - 2, colour 2 then 1 alternating down the rows.
     */
    private void fillBoard() {
        playBoard = new byte[boardHeight * 2][boardWidth * 2];
        fillBoardRows(playBoard, true, false, false);
    }

    private boolean fillBoardRows(byte[][] grid, boolean newBoard, boolean topRowOnly, boolean scripted) {
        int k = 1;

        int len = grid.length;
        if (topRowOnly) {
            len = 2;
        }

        // Rows go in pairs: row holds the tiles, row + 1 the value below them. With topRowOnly set,
        // only the first pair is filled.
        for (byte row = 0; row < len; row += 2) {
            for (byte col = 0; col < grid[0].length - 2; col++) {
                if (col == 0) {
                    if (newBoard) {
                        // Row ends alternate between marker 2 and marker 1.
                        if (k != 0) {
                            grid[row][0] = 0;
                            grid[row][grid[0].length - 2] = 2;
                        } else {
                            grid[row][0] = 0;
                            grid[row][grid[0].length - 2] = 1;
                        }
                        k = k == 0 ? 1 : 0;
                    }
                } else if (col % 2 == 0) {
                    if (scripted) {
                        if (row % 2 == 0 && grid[row][col] == 0) {
                            // Each filled cell takes two sequence entries from refillIndex
                            // downwards. refillIndex must be at least 0, and refillIndex + 1
                            // must be in range.
                            grid[row][col] = refillSequence[refillIndex][0];
                            grid[row][col + 1] = refillSequence[refillIndex][1];
                            grid[row + 1][col] = refillSequence[refillIndex + 1][0];
                            grid[row + 1][col + 1] = 0;
                            // A bonus (3) coming from the sequence also starts the blink and
                            // clears bonusReady.
                            if (grid[row][col + 1] == 3) {
                                blinking = true;
                                bonusReady = false;
                            }
                            refillIndex -= 2;
                        }
                    } else if (grid[row][col] == 0) {
                        byte[] spawn = pickSpawn();
                        grid[row][col] = spawn[0];
                        grid[row + 1][col] = spawn[1];
                        // Rarely places a single bonus tile on the board.
                        if (!blinking && newBoard == false && GameManager.randomRange(0, 100) < 5) {
                            grid[row][col + 1] = 3;
                            blinking = true;
                            bonusReady = false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private void fillRandomRows(byte[][] grid, boolean newBoard, boolean topRowOnly, boolean scripted) {
        // Integer division raises the odds by 1 per 100 points. Score 2500 gives 35, so a roll of
        // 1–350 hits about 1 time in 10.
        int chance = 10 + score / 100;
        int len = grid.length;
        if (topRowOnly) {
            len = 2;
        }
        byte row = 0;
        while (row < len) {
            // Columns are written in pairs (col and col + 1), so the row width must be even.
            for (byte col = 0; col < grid[0].length; col += 2) {
                if (scripted) {
                    if (grid[row][col] == 0) {
                        grid[row][col] = refillSequence[refillIndex][0];
                        grid[row][col + 1] = refillSequence[refillIndex][1];
                        grid[row + 1][col] = refillSequence[refillIndex + 1][0];
                        grid[row + 1][col + 1] = refillSequence[refillIndex + 1][1];
                        refillIndex -= 2;
                    }
                } else if (grid[row][col] == 0) {
                    grid[row][col] = shiftTable[GameManager.randomRange(0, shiftTable.length - 1)];
                    grid[row][col + 1] = GameManager.randomRange(1, 350) <= chance ? (byte) 1 : 0;
                    // Column 0 never gets a flag in its lower row.
                    if (col != 0) {
                        grid[row + 1][col] = GameManager.randomRange(1, 350) <= chance ? (byte) 1 : 0;
                    }
                    grid[row + 1][col + 1] = 0;
                }
            }
            row += 2;
        }
    }

    private final byte indexOfLetter(byte letter) {
        for (byte i = 0; i < pipeLetters.length; i = (byte) (i + 1)) {
            if (letter == pipeLetters[i]) {
                return i;
            }
        }
        return -1;
    }

    // Registers the next piece from its letter code; pieces of type 3 are not placed on the board.
    private byte registerPipe(byte letter, byte x, byte y) {
        // An unknown letter returns 0 and leaves registeredPieces unchanged, so no slot is used.
        byte type = indexOfLetter(letter);
        if (type < 0) {
            return 0;
        }
        if (letter == pipeLetters[0]) {
            playerIndex = registeredPieces;
        }
        pieceTypes[registeredPieces] = type;
        pieceStates[registeredPieces][0] = 0;
        pieceStates[registeredPieces][1] = 5;
        pieceStates[registeredPieces][2] = 0;
        pieceStates[registeredPieces][3] = 0;
        // Board cells hold 3 + slot index, so values from 3 up identify a piece. pieceTypes,
        // pieceStates and piecePositions must have a slot for every piece registered.
        byte cell = (byte) (3 + registeredPieces);
        if (type != 3) {
            piecePositions[registeredPieces][0] = x;
            piecePositions[registeredPieces][1] = y;
            // playBoard is indexed row first: [y][x].
            playBoard[y][x] = cell;
        } else {
            piecePositions[registeredPieces][0] = -1;
            piecePositions[registeredPieces][1] = -1;
        }
        registeredPieces = (byte) (registeredPieces + 1);
        return cell;
    }

    // Returns the next run of bytes up to a separator and skips the separators after it.
    public final String readToken(byte[] line) {
        int start = this.tokenPos;
        while (this.tokenPos < line.length && TextUtil.isWordChar(line[this.tokenPos])) {
            this.tokenPos++;
        }
        // If the cursor already sits on a separator, this returns null without moving, so parsing
        // stops there.
        if (start >= this.tokenPos) {
            return null;
        }
        // The String is built with the platform's default character encoding.
        String s = new String(line, start, this.tokenPos - start);
        while (this.tokenPos < line.length && !TextUtil.isWordChar(line[this.tokenPos])) {
            this.tokenPos++;
        }
        return s;
    }

    /**
     * Every call returns new arrays, so callers may change them. Even rows hold tiles, odd rows
     * the overlays (-1 is none), and any mode other than 0–2 gives null.
     */
    public final byte[][] buildPreviewGrid() {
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
        DisplayUtil.drawBackdrop(g, backgroundImage, 0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);

        g.setColor(0);
        g.fillRect(12, 8, DisplayUtil.screenWidth - 24, MenuDialog.lineHeight + 8);
        g.setColor(0x143B64);
        g.fillRect(16, 12, DisplayUtil.screenWidth - 32, MenuDialog.lineHeight);

        if (cachedBoardImage == null) {
            if (cachedBoardSpec == null) {
                cachedBoardSpec = buildPreviewGrid();
            }
            cachedBoardImage = renderBoard(cachedBoardSpec, 6, 0);
        }

        if (state == 0) {
            int areaTop = MenuDialog.lineHeight + 16;
            int neededBottom = areaTop + cachedBoardImage.getHeight() + (DisplayUtil.screenHeight - choiceDialog.top);

            // The preview is only drawn when it fits between the title bar and the panel.
            if (neededBottom <= DisplayUtil.screenHeight) {
                int imageX = (DisplayUtil.screenWidth - (cachedBoardImage.getWidth())) >> 1;
                int imageY = areaTop + ((DisplayUtil.screenHeight - areaTop - (DisplayUtil.screenHeight - choiceDialog.top)) >> 1);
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

    private Image renderBoard(byte[][] board, int gridX, int gridY) {
        int spriteFrame = boardMode == 2 ? 0 : 2;
        int spriteRow = (boardMode == 2) ? 2 : 0;

        byte pegPadV = boardMode == 2 ? limitStep : 2;

        // Cells are 12 px and each tile row uses two array rows. An 8×6 grid gives 8*12+4 = 100 px
        // wide and 3*12+2 = 38 px high, plus limitStep (4) in mode 2, making 42.
        int boardPixH = 12 * board.length / 2;
        int boardPixW = 12 * board[0].length;
        int imgW = boardPixW + 4;
        int imgH = boardMode == 2 ? boardPixH + limitStep + 2 : boardPixH + 2;

        Image img = DisplayUtil.createImage(imgW, imgH);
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
                                g.drawImage(edgeBelowImage, x - 1, pegPadV + (row / 2 + 1) * 12 + 1, 36);
                            } else if (board[row + 1][col] == 3) {
                                g.drawImage(edgeLeftImage, x, pegPadV + row / 2 * 12 + 1, 36);
                                g.drawImage(edgeBelowImage, x - 1, pegPadV + (row / 2 + 1) * 12 + 1, 36);
                            }
                        } else {
                            g.setClip(x, y, 12, 12);
                            // spriteFrame selects frame column 2 of the sprite strip in modes 0 and
                            // 1.
                            g.drawImage(sprites[board[row + 1][col]][spriteRow], x - 12 * spriteFrame, y, 20);
                        }
                    }
                }
                // The clip is reset after every row, because tiles narrow it to one cell.
                g.setClip(0, 0, imgW, imgH);
            }

            if (boardMode == 1) {
                drawCellBorder(g, null, gridX, gridY, 0, 0, 0);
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
                            int pegShift = limitStep;
                            // Column 0 shifts its peg right instead of left, so the clip does not
                            // start before the image's 2 px margin.
                            if (col == 0) {
                                pegShift = -limitStep;
                            }
                            // Pegs are raised by half of limitStep and straddle the left border of
                            // the cell.
                            g.setClip(x - pegShift, y - limitStep / 2, 12, 12);
                            g.drawImage(sprites[board[row][col]][spriteRow], x - 12 * spriteFrame - pegShift, y - limitStep / 2, 20);
                        }
                    }
                }
                g.setClip(0, 0, imgW, imgH);
            }
        }

        return img;
    }

    public final boolean paint(Graphics g) {
        boolean result = false;

        g.fillRect(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);

        switch (state) {
            case 0:
            case 8:
            case 13:
                paintIntro(g);
                titlePanel.paint(g);
                if (state == 13) {
                    DisplayUtil.drawCommand((byte) 1);
                }
                break;

            case 1:
                switch (boardMode) {
                    case 0:
                        result = drawBoard(g, playBoard, pieceTypes, pieceStates, false);
                        break;
                    case 1:
                        // Index 0 of altCursor is the row and index 1 the column.
                        result = paintManege(g, altCursor[1], altCursor[0], playBoard, false);
                        break;
                    case 2:
                        result = paintBoard(g, playBoard, altCursor, false);
                        break;
                }
                DisplayUtil.drawCommand((byte) 1);
                break;

            case 2:
            case 6:
            case 7:
            case 10:
            case 11:
            case 12:
                switch (boardMode) {
                    case 0:
                        drawBoard(g, playBoard, pieceTypes, pieceStates, false);
                        break;
                    case 1:
                        paintManege(g, altCursor[1], altCursor[0], playBoard, false);
                        break;
                    case 2:
                        paintBoard(g, playBoard, altCursor, false);
                        break;
                }
                // In mode 0 these states still report true for the first three moves.
                if (boardMode == 0 && levelsWon < 3) {
                    result = true;
                }
                if (state == 11) {
                    DisplayUtil.drawCommand((byte) 1);
                }
                break;

            // State 3 shows demoBoard, demoTypes, demoStates and cursorCell. The other board states
            // show playBoard and altCursor.
            case 3:
                switch (boardMode) {
                    case 0:
                        result = drawBoard(g, demoBoard, demoTypes, demoStates, true);
                        break;
                    case 1:
                        result = paintManege(g, cursorCell[1], cursorCell[0], demoBoard, true);
                        break;
                    case 2:
                        result = paintBoard(g, demoBoard, cursorCell, true);
                        break;
                }
                if (demoPaused) {
                    DisplayUtil.drawSecondaryCommand((byte) 1);
                }
                DisplayUtil.drawCommand((byte) 3);
                break;

            case 9:
                result = true;
                break;
        }

        if (choiceDialog != null) {
            choiceDialog.paint(g);
            if (!autoAdvance && state == 0) {
                DisplayUtil.drawCommand((byte) 3);
            }
            if (state == 6 || state == 7) {
                DisplayUtil.drawCommand((byte) 0);
            }
        } else if (textPanel != null) {
            textPanel.paint(g);
            if (state == 9 && rankArrowShown) {
                g.drawImage(arrowImage, rankArrowX + counter, rankArrowY, 20);
            }
        }

        // Time since the previous frame, never less than 1 ms.
        long now = GameManager.now();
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

    public final boolean paintBoard(Graphics g, byte[][] levelMap, byte[] cursorPos, boolean showHelp) {
        // drawRencontresBoard must leave backImage non-null, since its size is read just below.
        if (needsRedraw || backImage == null) {
            drawRencontresBoard(null, levelMap);
        }

        DisplayUtil.drawBackdrop(g, backgroundImage, 0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);

        boardX = (DisplayUtil.screenWidth - backImage.getWidth()) >> 1;
        // Outside the flow view the board sits two lines down, leaving a header line and a hint
        // line at boardY - lineHeight.
        boardY = showHelp ? MenuDialog.lineHeight : MenuDialog.lineHeight << 1;

        int gridLeft = boardX + cursorOffsetX;
        int gridTop = cursorOffsetY + boardY;

        g.drawImage(backImage, boardX, boardY, 20);

        if (blinkOn && blinking && !bonusReady && !tilesFalling) {
            // Positions are in array units covering two per cell, so they are halved before
            // scaling. cursorPos {4, 6} gives a 12×12 box 36 px right and 24 px down.
            int cx = gridLeft + (bonusCol >> 1) * 12;
            int cy = gridTop + (bonusRow >> 1) * 12;
            // The clip shows only a 5×6 patch of the bonus sprite, 4 px in and 2 px down in the
            // cell.
            g.setClip(cx + 4, cy + 2, 5, 6);
            g.drawImage(sprites[3][2], cx, cy + 2, 20);
            g.setClip(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
        }

        g.setColor(0xFFFFFF);
        g.drawRect(gridLeft + (cursorPos[1] >> 1) * 12, gridTop + (cursorPos[0] >> 1) * 12, 12, 12);

        if (showHint) {
            // Only encounterType values 1–4 draw a hint line.
            switch (encounterType) {
                case 1:
                    MenuDialog.drawChars(g, encounterLabel, 0, encounterLabel.length,
                            (DisplayUtil.screenWidth - encounterWidth) >> 1, boardY - MenuDialog.lineHeight,
                            0xFFFFFF, false, true);
                    break;
                case 2:
                    MenuDialog.drawChars(g, tripleLabel, 0, tripleLabel.length,
                            (DisplayUtil.screenWidth - tripleWidth) >> 1, boardY - MenuDialog.lineHeight,
                            0xFFFFFF, false, true);
                    break;
                case 3:
                    MenuDialog.drawChars(g, fantasyLabel, 0, fantasyLabel.length,
                            (DisplayUtil.screenWidth - fantasyWidth) >> 1, boardY - MenuDialog.lineHeight,
                            0xFFFFFF, false, true);
                    break;
                case 4:
                    MenuDialog.drawChars(g, fightLabel, 0, fightLabel.length,
                            (DisplayUtil.screenWidth - fightWidth) >> 1, boardY - MenuDialog.lineHeight,
                            0xFFFFFF, false, true);
                    break;
                default:
                    break;
            }
        } else if (!showHelp) {
            MenuDialog.drawChars(g, datesLeftText, 0, datesLeftText.length,
                    (DisplayUtil.screenWidth - datesLeftWidth) >> 1, boardY - MenuDialog.lineHeight,
                    0xFFFFFF, false, true);
        }

        if (showHelp) {
            // The help panel is built once, the first time it is shown.
            if (waiting) {
                // A hintPage outside 0–5 keeps the previous hintText, which may be null.
                switch (hintPage) {
                    case 0:
                        hintText = "Fais pivoter les passages pour que Max rencontre ses petites amies avant que le temps se soit écoulé.";
                        break;
                    case 1:
                        hintText = "Contrôle le curseur en utilisant le clavier directionnel ou le 2 pour aller en haut, le 6 pour aller à droite, le 8 pour aller en bas, le 4 pour aller à gauche. Appuie sur le 5 ou OK pour faire pivoter les passages.";
                        break;
                    case 2:
                        hintText = "Les diables te feront gagner du temps supplémentaire.";
                        break;
                    case 3:
                        hintText = "Plus tu cibles la même fille, plus la rencontre va bien se passer.";
                        break;
                    case 4:
                        hintText = "Oh oh\u00a0!  Deux filles en même temps et c'est un combat de lionnes. Les combats de lionnes te coûteront 1 rencontre.";
                        break;
                    case 5:
                        hintText = "Si tu accordes trop d'attention à une seule fille, tu es cuit. Allume les feux de l'amour sinon c'est game over.";
                        break;
                }
                int panelY = boardY + backImage.getHeight();
                // The panel fills the screen below the board, less one line.
                bottomPanel = MenuDialog.create(panelY, DisplayUtil.screenHeight - panelY - MenuDialog.lineHeight,
                        (byte) 0, (byte) 2,
                        hintText,
                        false, false, false);
                bottomPanel.bordered = false;
                waiting = false;
            }
            bottomPanel.paintBody(g);
        } else {
            MenuDialog.drawChars(g, scoreLabel, 0, scoreLabel.length, 2, 0, 0xFFFFFF, false, true);
            // Only the first scoreDigitCount and timeDigitCount characters of these buffers are drawn.
            MenuDialog.drawChars(g, scoreDigits, 0, scoreDigitCount, scoreLabelWidth + 2, 0, 0xFFFFFF, false, true);

            int rightX = DisplayUtil.screenWidth - timeDigitsWidth - 2;
            // The footer label sits timeLabelWidth px left of the right-aligned score.
            MenuDialog.drawChars(g, timeLabel, 0, timeLabel.length, rightX - timeLabelWidth, 0, 0xFFFFFF, false, true);
            MenuDialog.drawChars(g, timeDigits, 0, timeDigitCount, rightX, 0, 0xFFFFFF, false, true);
        }

        return true;
    }

    private void drawCellBorder(Graphics graphics, byte[][] board, int gridX, int gridY, int origin, int offsetX, int offsetY) {
        // Board indices use two array slots per cell, so (gridX >> 1) * 12 turns a slot index into
        // pixels: gridX 4 gives 24. The 24 px outline spans two cells each way.
        int x = origin + (gridX >> 1) * 12 + offsetX + 1;
        int y = origin + (gridY >> 1) * 12 + offsetY + 1;
        int size = 24;
        graphics.setColor(16711680);
        int right = x + size;
        int bottom = y + size;
        boolean dashed = true;
        if (board != null) {
            // The four slots checked surround the centre of the 2x2 block. If any of them equals
            // 1, the outline is solid. A null board always gets the dashed outline. Otherwise
            // board needs at least gridY + 4 rows and gridX + 4 columns.
            dashed = (board[gridY + 1][gridX + 2] == 1 || board[gridY + 2][gridX + 1] == 1 || board[gridY + 2][gridX + 3] == 1 || board[gridY + 3][gridX + 2] == 1)
                    ? false
                    : true;
        }
        if (dashed) {
            // Dashed outline in 3-pixel steps, the phase carrying over from edge to edge
            graphics.setColor(16776960);
            boolean dashOn = flashOn;
            int prev = x;
            // Each edge steps 3 px and draws every other step. With size 24 this loop toggles 7
            // times, and the extra toggle before the next edge makes 8. So every edge starts in
            // the flashOn state, and flipping flashOn swaps dashes and gaps.
            for (int i = x + 3; i < right; i += 3) {
                if (dashOn) {
                    // A dash that starts 3 px before the corner is stretched to the corner, and
                    // the bumped index also ends the loop. With flashOn true the top edge gets
                    // x..x+3, x+6..x+9, x+12..x+15 and x+18..x+24.
                    if (i == right - 3) {
                        i += 3;
                    }
                    graphics.drawLine(prev, y, i, y);
                }
                dashOn = !dashOn;
                prev = i;
            }
            prev = y;
            dashOn = !dashOn;
            for (int i = y + 3; i < bottom; i += 3) {
                if (dashOn) {
                    if (i == bottom - 3) {
                        i += 3;
                    }
                    graphics.drawLine(right, prev, right, i);
                }
                dashOn = !dashOn;
                prev = i;
            }
            prev = x;
            dashOn = !dashOn;
            for (int i = x + 3; i < right; i += 3) {
                if (dashOn) {
                    if (i == right - 3) {
                        i += 3;
                    }
                    graphics.drawLine(prev, bottom, i, bottom);
                }
                dashOn = !dashOn;
                prev = i;
            }
            prev = y;
            dashOn = !dashOn;
            for (int i = y + 3; i < bottom; i += 3) {
                if (dashOn) {
                    if (i == bottom - 3) {
                        i += 3;
                    }
                    graphics.drawLine(x, prev, x, i);
                }
                dashOn = !dashOn;
                prev = i;
            }
        } else {
            // The solid outline keeps the first colour set above; only the dashed path switches
            // colour.
            graphics.drawRect(x, y, size, size);
        }
    }

    private Image createHudBar(boolean showHelp) {
        int arrowTargetX = -1;
        int originX = 0;
        int arrowX = 11;
        int barWidth = DisplayUtil.screenWidth - 12;
        Image bar = DisplayUtil.createImage(barWidth, 14);
        Graphics g = bar.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, barWidth, 14);
        // Fixed layout: two tiles with an arrow between them, the second boxed.
        if (showHelp) {
            g.drawImage(tileImages[1], originX, 1, 0);
            g.drawImage(tileImages[2], originX + 16, 1, 0);
            g.setColor(16776960);
            g.drawRect(originX + 16, 1, 12, 12);
            g.drawImage(arrowImage, originX + 11, 3, 0);
        } else if (colorRulesLength > 0) {
            int tileCount = 0;
            byte prevFrom = -1;
            byte prevTo = -1;
            boolean reversed = false;
            // colorRules holds triples of bytes, and colorRulesLength counts bytes, so it must not
            // exceed colorRules's length rounded up to a multiple of 3. Only triples whose first byte
            // is 0 are shown.
            for (int i = 0; i < colorRulesLength; i += 3) {
                if (colorRules[i] == 0) {
                    if (tileCount == 0) {
                        g.drawImage(tileImages[colorRules[i + 1]], originX, 1, 0);
                        tileCount++;
                    }
                    // A triple that exactly reverses the previous drawn one adds no tile. It only
                    // marks the last arrow for the end image.
                    if (colorRules[i + 1] == prevTo && prevFrom == colorRules[i + 2]) {
                        reversed = true;
                    } else {
                        prevFrom = colorRules[i + 1];
                        prevTo = colorRules[i + 2];
                        g.drawImage(tileImages[colorRules[i + 2]], originX + 16 * tileCount, 1, 0);
                        // The drawn tile equal to targetColor gets the highlight box.
                        if (colorRules[i + 2] == targetColor) {
                            arrowTargetX = originX + 16 * tileCount;
                        }
                        tileCount++;
                    }
                }
            }
            g.setColor(16776960);
            g.drawRect(arrowTargetX, 1, 12, 12);
            // arrowX holds the x of the next arrow: 11 for the first, then 16 further per tile.
            // Tiles at 0, 16 and 32 get arrows at 11 and 27. The end arrow sits slightly left, at
            // 8 instead of 11 or +14 instead of +16.
            for (int i = 1; i < tileCount; i++) {
                if (i == tileCount - 1 && reversed) {
                    if (i == 1) {
                        arrowX = 8;
                    } else {
                        arrowX += 16 - 2;
                    }
                    g.drawImage(arrowEndImage, arrowX, 3, 0);
                } else {
                    if (i != 1) {
                        arrowX += 16;
                    }
                    g.drawImage(arrowImage, arrowX, 3, 0);
                }
            }
        }
        return bar;
    }

    private void drawRencontresBoard(Graphics g, byte[][] playState) {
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
        int x = metalX;
        int y = 17;
        int gapY = bannerImage.getHeight() - panelImage.getHeight() >> 1;
        Image metalBlock = panelImage;
        girl1X = metalX;
        girl2X = frameW - metalX;
        if (anchorX == -1) {
            anchorX = frameW >> 1;
        }
        g.setColor(405599);
        if (redrawCell[0] != -1) {
            // Redraw only the marked cell and, at the edges, its side piece
            byte row = redrawCell[0];
            int col = redrawCell[1];
            int baseX = cursorOffsetX + (col * 12 >> 1);
            int baseY = cursorOffsetY + (row * 12 >> 1);
            g.setColor(0);
            g.fillRect(baseX, baseY, 12, 12);
            g.setClip(baseX, baseY, 12, 12);
            // Each tile image is a vertical strip of 12 px frames. The slot below the cell picks
            // the frame, and the clip shows only that frame.
            g.drawImage(tileImages[playState[row][col]], baseX, baseY - playState[row + 1][col] * 12, 20);
            g.setClip(0, 0, frameW, frameH);
            int lastCol = playState[0].length - 4;
            // Column 2 is the first inner cell and length - 4 the last. Their side pieces sit two
            // slots further out, nudged inward by limitStep.
            if (col == 2 || col == lastCol) {
                int pegX;
                int viewDir;
                if (col == 2) {
                    col -= 2;
                    pegX = cursorOffsetX + (col * 12 >> 1) + limitStep;
                    viewDir = 6;
                } else {
                    col += 2;
                    pegX = cursorOffsetX + (col * 12 >> 1) - limitStep;
                    viewDir = 5;
                }
                int pegY = cursorOffsetY + (row * 12 >> 1) + margin - (limitStep >> 1);
                drawSpriteFrame(g, playState[row][col], pegX, pegY, 20, viewDir, 1);
            }
            // Clearing the mark makes the next call a full redraw. The header is not touched on
            // this path.
            redrawCell[0] = -1;
            redrawCell[1] = -1;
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
        if (stepWidth == -1) {
            // Computed once and cast to byte. With frameW 88, girl1X 10 and centerPos 7 it is
            // (44 - 15) / 7 = 4.
            stepWidth = (byte) (((frameW >> 1) - (girl1X + 5)) / centerPos);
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
        for (byte row = 0; row < playState.length; row += 2) {
            // Columns 0 and length - 2 hold side pieces; they are skipped here and drawn in the
            // loop below.
            for (byte col = 2; col < playState[0].length - 2; col += 2) {
                int baseX = cursorOffsetX + (col * 12 >> 1);
                int baseY = cursorOffsetY + (row * 12 >> 1);
                byte tile;
                if ((tile = playState[row][col]) > 0) {
                    // A 4 in the odd-odd slot slides the cell down by fallOffset, clip
                    // included.
                    if (playState[row + 1][col + 1] == 4) {
                        g.setClip(baseX, baseY + fallOffset, 12, 12);
                        g.drawImage(tileImages[tile], baseX, baseY - playState[row + 1][col] * 12 + fallOffset, 20);
                    } else {
                        g.setClip(baseX, baseY, 12, 12);
                        g.drawImage(tileImages[tile], baseX, baseY - playState[row + 1][col] * 12, 20);
                        // A 3 in the slot to the right is recorded in bonusCol and bonusRow. The
                        // last such cell in scan order wins.
                        if (playState[row][col + 1] == 3) {
                            bonusCol = col;
                            bonusRow = row;
                        }
                        // tile is positive here, so this matches 4, 8 and so on. With fading,
                        // blockFrame picks a frame of the block strip.
                        if (tile % 4 == 0) {
                            if (fading) {
                                g.drawImage(blockImage, baseX - 12 * blockFrame, baseY, 20);
                            } else if (playState[row][col + 1] == 3) {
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
        byte row = 0;
        while (row < playState.length) {
            byte col = 0;
            while (true) {
                int baseX = cursorOffsetX + (col * 12 >> 1);
                int baseY = cursorOffsetY + (row * 12 >> 1) + margin;
                boolean drawPiece = true;
                byte piece = playState[row][col];
                int pieceX = col < 2 ? baseX + limitStep : baseX - limitStep;
                int pieceY = baseY - (limitStep >> 1);
                if ((fightGathering || fighting) && piece != 0) {
                    drawPiece = false;
                    if (fightGathering) {
                        // Integer division moves pieces by whole multiples of gatherStep. Row slot 4
                        // with elementY 30 gives (48 - 30) / 12 = 1.
                        drawSprite(g, piece, pieceX, pieceY - (row * 12 - elementY) / 12 * gatherStep, 20);
                    } else if (fighting) {
                        g.setClip(pieceX, elementY, 12, 12);
                        g.drawImage(arrowImage2, pieceX - fightFrame * 12, elementY, 20);
                        g.setClip(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
                    }
                }
                if (drawPiece) {
                    drawSpriteFrame(g, piece, pieceX, pieceY, 20, col < 2 ? 6 : 5, 1);
                }
                if (col == playState[0].length - 2) {
                    row += 2;
                    break;
                }
                // Only two columns per row are visited: 0, then length - 2, after which the row
                // advances.
                col = (byte) (playState[0].length - 2);
            }
        }
        int fixedIcon = -1;
        int icon1X = this.girl1X;
        int icon2X = this.girl2X;
        boolean drawIcons = true;
        if (effectActive || sparkling || spreading) {
            int fixedX;
            int movingX;
            // lastEncounter 1 moves icon 1 right by slideOffset; any other value moves icon 2 left.
            // fixedIcon records the one that stays.
            if (lastEncounter == 1) {
                icon1X += slideOffset;
                fixedIcon = 2;
                fixedX = icon2X;
                movingX = icon1X;
            } else {
                icon2X -= slideOffset;
                fixedIcon = 1;
                fixedX = icon1X;
                movingX = icon2X;
            }
            if (spreading || sparkling) {
                if (spreading) {
                    drawIcons = false;
                }
                // Two copies split apart by spreadStep and rise from y 9. An encounterType of 3 adds
                // a third copy in the middle.
                if (encounterType >= 2) {
                    drawSprite(g, lastEncounter, movingX - spreadStep, 9 - spreadStep, 3);
                    drawSprite(g, lastEncounter, movingX + spreadStep, 9 - spreadStep, 3);
                    if (encounterType == 3) {
                        drawSprite(g, lastEncounter, movingX, 9 - spreadStep, 3);
                    }
                    drawSprite(g, (byte) fixedIcon, fixedX, 9, 3);
                }
            }
        }
        // With spreading the spread copies replace both icons. Otherwise the icons are drawn at
        // their possibly shifted positions.
        if (drawIcons) {
            drawSprite(g, (byte) 1, icon1X, 9, 3);
            drawSprite(g, (byte) 2, icon2X, 9, 3);
        }
        byte shift = 0;
        if (stepping) {
            shift = lastEncounter == 1 ? stepOffset : (byte) -stepOffset;
        }
        drawSprite(g, (byte) 0, anchorX - shift, 9, 3);
        if (sparkling && encounterType >= 1) {
            // Only sparkling reaches here, and it always sets fixedIcon above. So sparkleDx is +5
            // when icon 2 moved and -5 when icon 1 did.
            int sparkleDx = fixedIcon == 1 ? 5 : -5;
            Effect.drawSparkle(g, anchorX + sparkleDx, 9, sparkleFrame);
            if (encounterType >= 2) {
                Effect.drawSparkle(g, anchorX - sparkleDx, 9, sparkleFrame);
                if (encounterType == 3) {
                    Effect.drawSparkle(g, anchorX, 4, sparkleFrame);
                }
            }
        }
    }

    private void drawManegeBoard(Graphics graphics, byte[][] playState) {
        int boardW = playState[0].length / 2 * 12;
        int boardH = playState.length / 2 * 12;
        int frameW = boardW + 4;
        int frameH = boardH + 4;
        if (graphics == null) {
            if (backImage == null) {
                backImage = DisplayUtil.createImage(frameW, frameH);
                // A fresh image has nothing to patch, so any pending mark is dropped and the full
                // board is drawn.
                redrawCell[0] = -1;
                redrawCell[1] = -1;
            }
            graphics = backImage.getGraphics();
        }
        if (redrawCell[0] != -1) {
            // Redraw only the 2x2 cell block starting at the marked cell
            byte row = redrawCell[0];
            byte col = redrawCell[1];
            int cursorBGX = cursorOffsetX + col / 2 * 12;
            int cursorBGY = cursorOffsetY + row / 2 * 12;
            // This covers row, row + 2 and row + 4 when row + 4 is inside the board, otherwise two
            // cell rows.
            int lastRow = redrawCell[0] + 4 < playState.length ? redrawCell[0] + 4 : redrawCell[0] + 2;
            int lastCol = redrawCell[1] + 4 < playState[0].length ? redrawCell[1] + 4 : redrawCell[1] + 2;
            graphics.setColor(5442866);
            graphics.fillRect(cursorBGX + 3, cursorBGY + 3, 24, 24);
            for (int i = redrawCell[0]; i <= lastRow; i += 2) {
                for (int j = redrawCell[1]; j <= lastCol; j += 2) {
                    byte piece = playState[i][j];
                    byte typeOfPiece = playState[i + 1][j + 1];
                    // Only cells typed 5 to 8 are redrawn here, shifted by spinOffset: 5 left, 6
                    // right, 7 down, 8 up.
                    switch (typeOfPiece) {
                        case 5:
                            graphics.setClip(2 + j / 2 * 12 - spinOffset, 2 + i / 2 * 12, 12, 12);
                            graphics.drawImage(tileImages[piece], 2 + j / 2 * 12 - spinOffset, 2 + i / 2 * 12, 20);
                            break;
                        case 6:
                            graphics.setClip(2 + j / 2 * 12 + spinOffset, 2 + i / 2 * 12, 12, 12);
                            graphics.drawImage(tileImages[piece], 2 + j / 2 * 12 + spinOffset, 2 + i / 2 * 12, 20);
                            break;
                        case 7:
                            graphics.setClip(2 + j / 2 * 12, 2 + i / 2 * 12 + spinOffset, 12, 12);
                            graphics.drawImage(tileImages[piece], 2 + j / 2 * 12, 2 + i / 2 * 12 + spinOffset, 20);
                            break;
                        case 8:
                            graphics.setClip(2 + j / 2 * 12, 2 + i / 2 * 12 - spinOffset, 12, 12);
                            graphics.drawImage(tileImages[piece], 2 + j / 2 * 12, 2 + i / 2 * 12 - spinOffset, 20);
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
                        graphics.drawImage(edgeBelowImage, 2 + j / 2 * 12 - 1, 2 + (i / 2 + 1) * 12, 36);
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
                    // Type 10 shows a frame of the block strip picked by blockFrame.
                    if ((typeOfPiece = playState[index + 1][p + 1]) == 10) {
                        graphics.setClip(2 + p / 2 * 12, 2 + index / 2 * 12, 12, 12);
                        graphics.drawImage(blockImage, 2 + p / 2 * 12 - 12 * blockFrame, 2 + index / 2 * 12, 20);
                    } else if (typeOfPiece == 4) {
                        graphics.setClip(2 + p / 2 * 12, 2 + index / 2 * 12 + fallOffset, 12, 12);
                        graphics.drawImage(tileImages[piece], 2 + p / 2 * 12, 2 + index / 2 * 12 + fallOffset, 20);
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
                        graphics.drawImage(edgeLeftImage, 2 + p / 2 * 12, 2 + index / 2 * 12 + 1 + fallOffset, 36);
                    } else {
                        graphics.drawImage(edgeLeftImage, 2 + p / 2 * 12, 2 + index / 2 * 12 + 1, 36);
                    }
                }
                if (playState[index + 1][p] == 1) {
                    if (playState[index + 1][p + 1] == 4 && index + 3 < playState.length && playState[index + 3][p] == 0) {
                        graphics.drawImage(edgeBelowImage, 2 + p / 2 * 12 - 1, 2 + (index / 2 + 1) * 12 + fallOffset, 36);
                    } else {
                        graphics.drawImage(edgeBelowImage, 2 + p / 2 * 12 - 1, 2 + (index / 2 + 1) * 12, 36);
                    }
                }
                graphics.setClip(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
            }
        }
    }

    public final boolean paintManege(Graphics g, int gridX, int gridY, byte[][] board, boolean showHelp) {
        g.setColor(0);
        g.fillRect(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
        // drawManegeBoard is called with null Graphics to rebuild backImage when needsRedraw is
        // set or no image exists yet. The size reads below need backImage set.
        if (this.needsRedraw || this.backImage == null) drawManegeBoard(null, board);
        int imgW = this.backImage.getWidth();
        int imgH = this.backImage.getHeight();
        int x = (DisplayUtil.screenWidth - imgW) / 2;
        // When help is shown, the image sits 12 px under the top bar to leave room for the hint
        // panel. Otherwise it is centred vertically.
        int y = showHelp ? MenuDialog.barHeight + 12 : (DisplayUtil.screenHeight - imgH) / 2;
        g.drawImage(this.backImage, x, y, 20);
        drawCellBorder(g, board, gridX, gridY, 1, x, y);
        if (showHelp) {

            // This uses the same build-once panel as drawBoard, but the hints here run for hintPage
            // 0..4.
            if (this.waiting) {

                switch (this.hintPage) {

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
                this.bottomPanel = MenuDialog.create(panelY, DisplayUtil.screenHeight - panelY - MenuDialog.barHeight, (byte) 0, (byte) 2, this.hintText, false, false, false);
                this.bottomPanel.autoScroll = false;
                this.waiting = false;
            }
            this.bottomPanel.paint(g);
        } else {
            MenuDialog.drawChars(g, this.scoreLabel, 0, this.scoreLabel.length, 2, 0, 16777215, false, false);
            // Only the first scoreDigitCount chars of scoreDigits and the first timeDigitCount chars of
            // timeDigits are drawn. These counts must not exceed the array lengths.
            MenuDialog.drawChars(g, this.scoreDigits, 0, this.scoreDigitCount, 2 + this.scoreLabelWidth, 0, 16777215, false, false);
            int rx = DisplayUtil.screenWidth - this.timeDigitsWidth - 2;
            MenuDialog.drawChars(g, this.timeLabel, 0, this.timeLabel.length, rx - this.timeLabelWidth, 0, 16777215, false, true);
            MenuDialog.drawChars(g, this.timeDigits, 0, this.timeDigitCount, rx, 0, 16777215, false, true);
            // The help line is centred horizontally, halfway between the screen top and the image.
            if (!this.autoAdvance) MenuDialog.drawChars(g, this.goalText, 0, this.goalLength, (DisplayUtil.screenWidth >> 1) - (this.goalWidth >> 1), y >> 1, 16777215, false, false);
        }
        return true;
    }

    public final boolean drawBoard(Graphics g, byte[][] board, byte[] types, byte[][] states, boolean showHelp) {
        g.setColor(0);
        g.fillRect(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
        int limit = showHelp ? this.demoLives : this.lives;
        // Each cell spans two array entries and 12 px on screen, so 16 columns give 8 cells and a
        // 96 px wide board.
        int boardW = board[0].length / 2 * 12;
        int boardH = board.length / 2 * 12;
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
                if ((mark = board[r + 1][c]) == 1) g.drawImage(this.edgeBelowImage, baseX + c / 2 * 12 - 1, baseY + (r / 2 + 1) * 12 + 1, 36);
                // The board is a doubled grid. Cells sit at even (r, c), and board[r][c+1] and
                // board[r+1][c] hold the edge marks. A value of 3 or more at board[r+1][c+1] is a
                // sprite index plus 3. Rows and columns must come in pairs, or the +1 reads run
                // past the array.
                if ((mark = board[r + 1][c + 1]) >= 3) {
                    mark = (byte) (mark - 3);
                    byte type = types[mark];
                    byte moving = states[mark][0];
                    // Row 1 of bonusTable is used for direction 9 and row 0 for the others.
                    // states[mark][2] picks the column, so it must stay within 0..6.
                    byte frameMod = this.bonusTable[states[mark][1] == 9 ? 1 : 0][states[mark][2]];
                    byte direction = states[mark][1];
                    // The direction must be 5..9, because direction - 5 indexes sprites[type]
                    // from 0.
                    Image spriteImg = this.sprites[type][direction - 5];
                    if (this.playerHidden && types[mark] == 0) {
                        spriteImg = this.blankImage;
                        frameMod = 0;
                    }
                    int offset = 0;
                    if (moving != 0) offset = states[mark][3];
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
        // indices halved to cells: bonusFxCol gives the column, bonusFxRow the row, and bonusFrame
        // picks the strip frame.
        if (this.bonusFlag && this.bonusFxCol >= 0 && this.bonusFxRow >= 0) {
            g.setClip(baseX + this.bonusFxCol / 2 * 12, baseY + this.bonusFxRow / 2 * 12, 12, 12);
            g.drawImage(this.cursorImage2, baseX + this.bonusFxCol / 2 * 12 - this.bonusFrame * 12, baseY + this.bonusFxRow / 2 * 12, 20);
        }
        if (this.catching && this.catchCol >= 0 && this.catchRow >= 0) {
            g.setClip(baseX + this.catchCol / 2 * 12, baseY + this.catchRow / 2 * 12, 12, 12);
            g.drawImage(this.arrowImage2, baseX + this.catchCol / 2 * 12 - this.catchFrame * 12, baseY + this.catchRow / 2 * 12, 20);
        }
        if (this.respawning && this.respawnCol >= 0 && this.respawnRow >= 0) {
            g.setClip(baseX + this.respawnCol / 2 * 12, baseY + this.respawnRow / 2 * 12, 12, 12);
            g.drawImage(this.cursorImage2, baseX + this.respawnCol / 2 * 12 - this.respawnFrame * 12, baseY + this.respawnRow / 2 * 12, 20);
        }
        g.setClip(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
        // The HUD bar is built once and reused. Later calls ignore a changed showHelp until
        // hudBarImage is set back to null.
        if (this.hudBarImage == null) {
            this.hudBarImage = this.createHudBar(showHelp);
        }
        g.drawImage(this.hudBarImage, baseX, baseY + boardH + 4, 0);
        // The limit icons fill slots right-aligned to the board, 15 px above it. Slot i = 0 is 36
        // px left of the right edge and i = 2 is 12 px left. With losingLife on, the last icon
        // shows frame blockFrame of blockImage instead.
        for (int i = 0; i < limit; ++i) {
            if (this.losingLife && i + 1 == limit) {
                g.setClip(baseX + boardW - 12 * (3 - i), baseY - 12 - 3, 12, 12);
                g.drawImage(this.blockImage, baseX + boardW - 12 * (3 - i) - 12 * this.blockFrame, baseY - 12 - 3, 0);
                continue;
            }
            g.drawImage(this.buttonImage, baseX + boardW - 12 * (3 - i), baseY - 12 - 3, 0);
        }
        g.setClip(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
        if (showHelp) {
            // The hint panel is built only on a frame where waiting is true, then reused. To show
            // another hint, change hintPage and set waiting again. A hintPage outside 0..5 keeps the
            // previous hintText.
            if (this.waiting) {
                switch (this.hintPage) {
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
                int panelY = baseY + boardH + this.hudBarImage.getHeight() + 8;
                // The panel height fills the space from below the HUD bar down to the bottom bar.
                this.bottomPanel = MenuDialog.create(panelY, DisplayUtil.screenHeight - panelY - MenuDialog.barHeight, (byte) 0, (byte) 2, this.hintText, false, false, false);
                this.bottomPanel.autoScroll = false;
                this.waiting = false;
            }
            this.bottomPanel.paint(g);
        } else {
            // 16777215 is 0xFFFFFF, which is white text.
            MenuDialog.drawChars(g, this.levelLabel, 0, this.levelLabel.length, 0, 0, 16777215, false, false);
            MenuDialog.drawChars(g, this.levelDigits, 0, this.levelDigitCount, this.levelLabelWidth, 0, 16777215, false, false);
            for (int i = 0; i < this.difficultyShift; ++i) {
                // One icon is drawn per difficultyShift step, spaced by Effect.iconSizes[6].
                Effect.drawIcon(g, this.levelLabelWidth + this.levelDigitsWidth + i * Effect.iconSizes[0x6] + 5, Effect.iconSizes[0x6] >> 1, 3);
            }
        }
        return true;
    }

    // Marks the current board mode as done and keeps a copy of its flags before switching state.
    private void saveState() {
        // doneMask is a static byte shared by all instances, with one bit per board mode.
        // boardMode must be 0..7, because higher bits are lost.
        SaveData.doneMask = (byte) (SaveData.doneMask | 1 << this.boardMode);
        // The state being left is kept in returnState before setState changes it.
        this.returnState = this.state;
        this.hintPage = 0;
        // Mode 0 and mode 2 keep separate flag sets. Every other mode keeps only spinning plus the
        // drop, special and board-change flags.
        if (this.boardMode == 0) {
            this.savedLosingLife = this.losingLife;
            this.savedCatching = this.catching;
            this.savedRespawning = this.respawning;
            this.savedBonusFlag = this.bonusFlag;
            this.savedBonusFxCol = this.bonusFxCol;
            this.savedBonusFxRow = this.bonusFxRow;
            this.savedCatchCol = this.catchCol;
            this.savedCatchRow = this.catchRow;
            this.savedRespawnCol = this.respawnCol;
            this.savedRespawnRow = this.respawnRow;
            this.savedBonusToSpawn = this.bonusToSpawn;
            this.savedBonusSpawned = this.bonusSpawned;
            this.savedPlayerHidden = this.playerHidden;
            this.savedBonusActive = this.bonusActive;
        } else if (this.boardMode == 2) {
            this.savedBlinkOn = this.blinkOn;
            this.savedBlinking = this.blinking;
            this.savedBonusReady = this.bonusReady;
            this.savedAnchorX = this.anchorX;
            this.savedStepsLeft = this.stepsLeft;
            this.savedPlayerPos = this.playerPos;
            this.savedFightGathering = this.fightGathering;
            this.savedFighting = this.fighting;
            this.savedEffectActive = this.effectActive;
            this.savedEncounterType = this.encounterType;
            this.savedSpreading = this.spreading;
            this.savedSparkling = this.sparkling;
            this.savedStepping = this.stepping;
            this.savedLastEncounter = this.lastEncounter;
            this.savedLightColumn = this.lightColumn;
            this.savedClearing = this.clearing;
            this.savedFading = this.fading;
            this.savedTilesFalling = this.tilesFalling;
            this.savedExitFlag = this.exitFlag;
            this.savedBoardChanged = this.boardChanged;
            this.savedResetPending = this.resetPending;
        } else {
            this.savedSpinning = this.spinning;
            this.savedClearing = this.clearing;
            this.savedTilesFalling = this.tilesFalling;
            this.savedBoardChanged = this.boardChanged;
            this.savedResetPending = this.resetPending;
        }
        this.setState((byte) 3);
        // startTime is zeroed after setState, so this value replaces anything set during the
        // switch.
        this.startTime = 0L;
    }

    // Undoes saveState when the rules opened from the pause menu end with "Prêt à jouer", or any
    // rules end with back: the flags it kept go back and play resumes where it was left.
    private void restoreState() {
        if (this.boardMode == 0) {
            this.losingLife = this.savedLosingLife;
            this.catching = this.savedCatching;
            this.respawning = this.savedRespawning;
            this.bonusFlag = this.savedBonusFlag;
            this.bonusFxCol = this.savedBonusFxCol;
            this.bonusFxRow = this.savedBonusFxRow;
            this.catchCol = this.savedCatchCol;
            this.catchRow = this.savedCatchRow;
            this.respawnCol = this.savedRespawnCol;
            this.respawnRow = this.savedRespawnRow;
            this.bonusToSpawn = this.savedBonusToSpawn;
            this.bonusSpawned = this.savedBonusSpawned;
            this.playerHidden = this.savedPlayerHidden;
            this.bonusActive = this.savedBonusActive;
        } else if (this.boardMode == 2) {
            this.blinkOn = this.savedBlinkOn;
            this.blinking = this.savedBlinking;
            this.bonusReady = this.savedBonusReady;
            this.anchorX = this.savedAnchorX;
            this.stepsLeft = this.savedStepsLeft;
            this.playerPos = this.savedPlayerPos;
            this.fightGathering = this.savedFightGathering;
            this.fighting = this.savedFighting;
            this.effectActive = this.savedEffectActive;
            this.encounterType = this.savedEncounterType;
            this.spreading = this.savedSpreading;
            this.sparkling = this.savedSparkling;
            this.stepping = this.savedStepping;
            this.lastEncounter = this.savedLastEncounter;
            this.lightColumn = this.savedLightColumn;
            this.clearing = this.savedClearing;
            this.fading = this.savedFading;
            this.tilesFalling = this.savedTilesFalling;
            this.exitFlag = this.savedExitFlag;
            this.boardChanged = this.savedBoardChanged;
            this.resetPending = this.savedResetPending;
        } else {
            this.spinning = this.savedSpinning;
            this.clearing = this.savedClearing;
            this.tilesFalling = this.savedTilesFalling;
            this.boardChanged = this.savedBoardChanged;
            this.resetPending = this.savedResetPending;
        }
        // The rules drew the tutorial board into these images, so the play board is drawn afresh.
        this.backImage = null;
        this.hudBarImage = null;
        this.setState((byte) 1);
    }

    private void updateSoundLabel() {
        pendingText = SprungMIDP.soundEnabled
                ? "Son : activ\u00e9"
                : "Son : d\u00e9sactiv\u00e9";
    }

    /**
     * Scores a finished move and starts the matching slide animation.
     */
    private void applyMove(boolean quiet) {
        showHint = true;
        hintTimer = 2000;
        // The slide length starts as the move class, then is cut so the slide stops at the edge.
        // Example: playerPos 12 and a length of 4 moving up give 16 > 14, so the length drops
        // to 2.
        stepsLeft = encounterType;
        // keep the slide inside 0 .. centerPos * 2
        if (targets[0] == 1) {
            int end = playerPos - stepsLeft;
            if (end < 0) {
                stepsLeft += end;
            }
        } else {
            int end = playerPos + stepsLeft;
            if (end > centerPos << 1) {
                stepsLeft -= end - (centerPos << 1);
            }
        }
        // A quiet move still sets up the slide, but it changes no score, time or counters.
        if (!quiet) {
            int points = encounterPoints[encounterType];
            int time = encounterTimeBonus[encounterType];

            // Each matching color takes that many steps off datesLeft; a mixed move adds one back.
            // In mode 2, datesLeft reaching 0 ends the game as a win.
            if (encounterType < 4) {
                datesLeft -= encounterType;
            } else {
                datesLeft++;
            }
            if (datesLeft < 0) {
                datesLeft = 0;
            }
            score += points;
            timeLeft += time;
        }
        // Classes 1 to 3 slide the piece, and 4 plays the bonus rows animation instead. Phase is
        // the duration in ms of the first step.
        if (encounterType >= 1 && encounterType <= 3) {
            lastEncounter = targets[0];
            effectActive = true;
            phase = 350;
            int target = lastEncounter == 1 ? girl1X : girl2X;
            // Distance between target and anchorX, cast to byte, so a gap above 127 wraps.
            slideDistance = target > anchorX
                    ? (int) (byte) (target - anchorX) : (int) (byte) (anchorX - target);
            if (encounterType == 1) {
                slideDistance -= 6;
            }
        } else {
            fightGathering = true;
            phase = 500;
        }
        if (!quiet && bonusReady) {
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
        // makes it 4, which then indexes encounterPoints.
        encounterType = 1;
        byte count = countQueued((byte) 2);
        for (int i = 0; i < count; i++) {
            if (targets[i] != targets[0]) {
                encounterType = 4;
                return;
            }
        }
        if (count > 2) {
            encounterType = 3;
        } else if (count > 1) {
            encounterType = 2;
        }
    }

    /**
     * Recursively follows the connections from the given tile, marking each tile reached.
     */
    private boolean propagateMatch(byte[][] board,
            byte sy, byte sx, byte bits) {
        byte[] rootPos = {sy, sx};
        byte[] adjPos;
        byte reverseDir;
        byte neighborSy, neighborSx;
        // visitCount counts the tiles visited in this walk. The caller resets it to 0 before the
        // walk starts.
        boolean result = resolveEdge(board, rootPos, bits)
                != -1;
        setTileBits(board, rootPos, bits);
        visitCount += 1;

        byte[] connections = getConnections(board, rootPos);
        for (byte i = 0; i < connections.length; ++i) {
            neighborSy = sy;
            neighborSx = sx;
            if (connections[i] != 0) {
                adjPos = getNeighbor(board, i,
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
                    // bits differ from the bits given; that test ends the recursion. The recursive call
                    // comes before !result, so it still runs after a match is already found.
                    if (getConnections(board,
                            new byte[]{neighborSy, neighborSx})[reverseDir] == 1
                            && getTileBits(board,
                                    new byte[]{neighborSy, neighborSx}) != bits
                            && propagateMatch(board, neighborSy,
                                    neighborSx, bits) && !result) {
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
    private boolean searchSolution(byte[][] board,
            boolean markOnly) {
        subtractBits(board);
        // Only even rows hold tiles. Each row is tried first from column 2 with mode 1, then from
        // column length-4 with mode 2.
        for (byte y = 0; y < board.length; y += 2) {
            pair[0] = y;
            pair[1] = 2;
            for (int i1 = 0; i1 < counts.length; ++i1) {
                counts[i1] = -1;
                targets[i1] = -1;
            }
            countIndex = 0;
            targetIndex = 0;
            if (traceRoute(board, pair, (byte) 1)) {
                // When markOnly is true, the route is only marked (its bits and locks) and no
                // drop starts.
                if (!markOnly) {
                    clearing = true;
                    messageTimer = 1000;
                    boardChanged = true;
                    classifyMove();
                    markFlow(board, pair[0] + 1, pair[1] + 1);
                    subtractBitsUnlessLocked(board);
                }
                return true;
            }
            visitCount = 0;
            // The result of this second pass is ignored.
            pair[1] = (byte) (board[0].length - 4);
            traceRoute(board, pair, (byte) 2);
        }
        return false;
    }

    /**
     * Walks the tiles joined to the tile at pair and gives them mode's bits: 1 from Max's side
     * (column 2), 2 from the girls' side (last inner column). The walk starts only when that tile
     * opens onto its own side, and true means it reached the other side. A route found from Max's
     * side is walked again with bits 0, which locks each of its tiles for the drop.
     */
    private boolean traceRoute(byte[][] board, byte[] pair, byte mode) {
        if (getConnections(board, pair)[mode == 1 ? 3 : 1] == 0
                || !propagateMatch(board, pair[0], pair[1], mode)) {
            return false;
        }
        if (mode == 1) {
            propagateMatch(board, pair[0], pair[1], (byte) 0);
        }
        return true;
    }

    /**
     * Only the coordinate that changes is given and the other stays -1. A step off the top or
     * bottom row or into a side column gives -1 on both axes.
     */
    private byte[] getNeighbor(byte[][] board, byte direction, byte[] pos) {
        byte[] next = { -1, -1 };
        switch (direction) {
            case 0:
                if (pos[0] > 0) next[0] = (byte) (pos[0] - 2);
                break;
            case 1:
                if (pos[1] < board[0].length - 4) next[1] = (byte) (pos[1] + 2);
                break;
            case 2:
                if (pos[0] < board.length - 2) next[0] = (byte) (pos[0] + 2);
                break;
            case 3:
                if (pos[1] > 2) next[1] = (byte) (pos[1] - 2);
                break;
        }
        return next;
    }

    /**
     * -1 unless the tile opens onto the far side of its walk: the girls' column for bits 1, Max's
     * column for bits 2. Otherwise the piece there is queued (a girl's colour in targets, Max in
     * counts) and returned. Bits 0 is traceRoute's second walk over a found route: the tile gets the
     * lock 10 below right, as detectMatches gives matched cells in mode 1.
     */
    private byte resolveEdge(byte[][] board, byte[] pos, byte bits) {
        if (bits == 0) {
            board[pos[0] + 1][pos[1] + 1] = 10;
            return -1;
        }
        byte side = (byte) (bits == 1 ? 1 : 3);
        if (getConnections(board, pos)[side] == 0 || getNeighbor(board, side, pos)[1] != -1) {
            return -1;
        }
        byte piece = board[pos[0]][side == 1 ? board[0].length - 2 : 0];
        addToQueue(piece, (byte) (3 - bits));
        return piece;
    }

    /**
     * One step of the light running along a found route, from Max's side: the locked tiles of
     * column lightColumn get bits 3, which drawRencontresBoard covers with the button image and, once
     * fading is set, with the block strip. lightColumn then moves on one column; at 10, the
     * girls' column, nothing is locked.
     */
    private void advanceRow(byte[][] board) {
        for (byte row = 0; row < board.length; row += 2) {
            if (board[row + 1][lightColumn + 1] == 10) {
                setTileBits(board, new byte[]{ row, lightColumn }, (byte) 3);
            }
        }
        lightColumn += 2;
    }

    private boolean updateAnimation() {
        // Each step grows toward its end value in proportion to frameDelta over its duration, and
        // by at least 1 per frame. Example: 6 * 50 / 500 = 0, so a 50 ms frame still advances
        // gatherStep by 1.
        if (phase > 0) {
            // Holding the one-second counter at 0 stops the clock while an animation runs.
            frameCounter = 0;
            if (fightGathering) {
                needsRedraw = true;
                int inc = 6 * (int) frameDelta / 500;
                gatherStep += inc > 0
                        ? inc : 1;
                if (gatherStep > 6) {
                    gatherStep = 6;
                    phase = 0;
                }
            }
            if (fighting) {
                needsRedraw = true;
                int inc = 4 * (int) frameDelta / 1200;
                // fightFrame loops back to 0 rather than stopping, for the whole 1200 ms phase.
                fightFrame += inc > 0
                        ? inc : 1;
                if (fightFrame >= 4) {
                    fightFrame = 0;
                }
            }
            if (effectActive) {
                needsRedraw = true;
                int inc = slideDistance * (int) frameDelta / 350;
                slideOffset += inc > 0
                        ? inc : 1;
                if (slideOffset >= slideDistance) {
                    slideOffset = (byte) slideDistance;
                    phase = 0;
                }
                // Returns before the phase countdown runs, so the side move ends only when
                // slideOffset reaches slideDistance.
                return true;
            }
            if (spreading) {
                needsRedraw = true;
                int inc = 5 * (int) frameDelta / 500;
                spreadStep += inc > 0
                        ? inc : 1;
                if (spreadStep >= 5) {
                    spreadStep = 5;
                }
            }
            if (sparkling) {
                needsRedraw = true;
                int inc = 1 * (int) frameDelta / 500;
                sparkleFrame += inc > 0
                        ? inc : 1;
                if (sparkleFrame >= 1) {
                    sparkleFrame = 1;
                }
            }
            if (stepping) {
                needsRedraw = true;
                int inc = stepWidth * (int) frameDelta / 300;
                stepOffset += inc > 0
                        ? inc : 1;
                if (stepOffset >= stepWidth) {
                    stepOffset = (byte) stepWidth;
                }
            }
            phase -= frameDelta;
            return true;
        }
        // When a phase ends, the next step in the chain starts. The bonus chain is rows, then
        // jumps. The slide chain is the side move, then the settle (skipped for single-color
        // moves), then the ball, then one 300 ms step per remaining tile.
        if (fightGathering) {
            fightGathering = false;
            gatherStep = 0;
            fighting = true;
            phase = 1200;
            return true;
        }
        if (fighting) {
            fighting = false;
            fightFrame = 0;
            return true;
        }
        if (effectActive) {
            effectActive = false;
            if (encounterType == 1) {
                sparkling = true;
                Audio.play(effectSound, false);
                phase = 500;
            } else {
                spreading = true;
                phase = 500;
            }
            return true;
        }
        if (spreading) {
            spreading = false;
            sparkling = true;
            Audio.play(effectSound, false);
            phase = 500;
            return true;
        }
        if (sparkling) {
            sparkling = false;
            spreadStep = slideOffset = 0;
            sparkleFrame = 0;
            stepping = true;
            phase = 300;
            return true;
        }
        if (stepping) {
            stepping = false;
            stepOffset = 0;
            // Each step moves anchorX by stepWidth and playerPos by one toward lastEncounter. lastEncounter
            // becomes -1 once the slide length reaches 0.
            --stepsLeft;
            if (stepsLeft > 0) {
                stepping = true;
                phase = 300;
            }
            if (lastEncounter == 1) {
                anchorX -= stepWidth;
                --playerPos;
            } else {
                anchorX += stepWidth;
                ++playerPos;
            }
            if (stepsLeft == 0) {
                lastEncounter = -1;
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
            byte[][] board, byte[] pos, boolean demo) {
        // Whole seconds come off timeLeft as 1000 ms builds up, but not during the scripted
        // sequence or while textPanel is open. Any ms left over past 1000 are dropped.
        if (!demo && textPanel == null) {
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
                hintTimer -= frameDelta;
                if (hintTimer < 0) {
                    showHint = false;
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
            if (spinning) {
                needsRedraw = true;
                // Swirl grows to 12 over 150 ms, which matches the messageTimer set when a block
                // is fired.
                int inc = 12 * (int) frameDelta / 150;
                spinOffset += inc > 0
                        ? inc : 1;
                if (spinOffset > 12) {
                    spinOffset = 12;
                }
            }
            if (clearing) {
                needsRedraw = true;
                if (boardMode == 1) {
                    int inc = 4 * (int) frameDelta / 200;
                    blockFrame += inc > 0
                            ? inc : 1;
                    if (blockFrame > 4) {
                        blockFrame = 4;
                    }
                } else if (lightColumn <= 8) {
                    int steps = 4 * (int) frameDelta / 1000;
                    // advanceRow runs steps + 1 times, and at least once, while lightColumn stays
                    // below 12.
                    for (byte i = 0; i <= steps && lightColumn < 12;) {
                        advanceRow(board);
                        i++;
                    }
                } else {
                    fading = true;
                    int inc = 4 * (int) frameDelta / 1000;
                    blockFrame += inc > 0
                            ? inc : 1;
                    if (blockFrame > 4) {
                        messageTimer = 0;
                    }
                }
            }
            if (tilesFalling) {
                needsRedraw = true;
                int inc = 12 * (int) frameDelta / 80;
                fallOffset += inc > 0
                        ? inc : 1;
                if (fallOffset > 12) {
                    fallOffset = 12;
                }
            }
            messageTimer -= frameDelta;
        } else {
            if (spinning) {
                // The swirl is first drawn at full size for one frame, and only the next frame
                // applies the rotation.
                if (spinOffset < 12) {
                    spinOffset = 12;
                    needsRedraw = true;
                    return;
                }
                // Column, then row: pos[1] is x and pos[0] is y.
                rotateCells(board, pos[1], pos[0]);
                animDelay = 400;
                spinOffset = 1;
                redrawCell[0] = -1;
                redrawCell[1] = -1;
                spinning = false;
                clearMarks(board);
            }
            if (clearing) {
                if (boardMode == 2) {
                    // In scripted play demo is true, so the move is applied quietly.
                    applyMove(demo);
                }
                blockFrame = 0;
                clearing = false;
                fading = false;
                lightColumn = 2;
                clearMarks(board);
                // If more connections are found, this frame stops here and the next one handles
                // them.
                if (checkOneFlow(board)) {
                    return;
                }
                resetPending = true;
            }
            if (tilesFalling) {
                if (boardMode == 2) {
                    dropTiles(board);
                } else {
                    dropColumns(board);
                }
                fallOffset = 0;
                tilesFalling = false;
                clearMarks(board);
            }
            if (animDelay > 0) {
                animDelay -= frameDelta;
            }
            if (demo) {
                if (boardMode == 2) {
                    if (playerPos == 0
                            || playerPos == (centerPos << 1)) {
                        showText("Tu es cuit\u00A0!", (byte) 2, false);
                        stepping = false;
                        phase = 0;
                    }
                }
            } else {
                // A pending state set earlier (pendingState) wins over the default state 7.
                if (textPanel != null) {
                    if (pendingState != -1) {
                        setState(pendingState);
                        pendingState = -1;
                    } else {
                        textPanel = null;
                        setState((byte) 7);
                    }
                    return;
                }
                if (boardMode == 2) {
                    if (playerPos == 0
                            || playerPos == (centerPos << 1)) {
                        showText("Tu es cuit\u00A0!", (byte) 2, false);
                        messageTimer = 3000;
                        stepping = false;
                        phase = 0;
                        exitFlag = true;
                        if (autoAdvance) {
                            if (score >= levelLimits[9]) {
                                pendingState = 10;
                            } else {
                                pendingState = 7;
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
                // settled; the second is datesLeft used up in mode 2.
                if (timeLeft <= 0
                        && !resetPending && !boardChanged
                        || datesLeft <= 0
                        && boardMode == 2) {
                    if (timeLeft <= 0) {
                        showText("Fin du temps !", (byte) 2, false);
                        messageTimer = 3000;
                        if (autoAdvance
                                && ((boardMode == 1
                                && score <= levelLimits[6])
                                || (boardMode == 2
                                && datesLeft > 0
                                && score <= levelLimits[9]))) {
                            return;
                        }
                        pendingState = 10;
                        if (pendingState == -1) {
                            setState((byte) 10);
                        }
                        return;
                    }
                    // Reached only by datesLeft running out in mode 2 with time left, which counts
                    // as a win.
                    won = true;
                    if (autoAdvance) {
                        setState((byte) 6);
                        return;
                    }
                    setState((byte) 10);
                    return;
                }
            }
            if (boardChanged) {
                needsRedraw = true;
                boardChanged = false;
                if (boardMode == 2) {
                    fillBoardRows(board, false, true, demo);
                } else {
                    fillRandomRows(board, false, true, demo);
                }
                if (checkOneFlow(board)) {
                    return;
                }
                resetPending = true;
            } else if (resetPending && animDelay <= 0) {
                resetPending = false;
                if (boardMode == 2) {
                    needsRedraw = true;
                    searchSolution(board, false);
                } else {
                    detectMatches(board, demo);
                }
            } else {
                boolean handleKey = true;
                // In scripted play, each sequence row feeds column 1 as the key. When column 2 is
                // 1, play pauses until FIRE. Index -1 and the last row also pause. Steps are 600
                // ms apart here and 1000 ms in mode 1. Going past the last row leads to state 3.
                if (boardMode == 2) {
                    if (demo) {
                        waiting = false;
                        handleKey = false;
                        if (demoPaused
                                && key == Canvas.FIRE) {
                            demoPaused = false;
                            active = false;
                            sequenceTimer = 0;
                        }
                        if (!demoPaused) {
                            if (sequenceTimer <= 0) {
                                if (active
                                        && (demoStep >= sequence.length
                                        - 1
                                        || demoStep < 0)) {
                                    demoPaused = true;
                                } else if (active) {
                                    demoPaused = sequence[demoStep][2]
                                            == 1;
                                }
                                if (!demoPaused) {
                                    ++demoStep;
                                    active = true;
                                    if (demoStep >= sequence.length) {
                                        demoStep = 0;
                                        setState((byte) 3);
                                        return;
                                    } else {
                                        handleKey = true;
                                    }
                                    sequenceTimer = 600;
                                    key = sequence[demoStep][1];
                                } else if (demoStep >= 0
                                        && sequence[demoStep][2] == 1) {
                                    ++hintPage;
                                    // hintPage counts the pauses taken, and reaching hintPageCount also
                                    // leads to state 3.
                                    if (hintPage == hintPageCount) {
                                        hintPage = -1;
                                        setState((byte) 3);
                                    }
                                    waiting = true;
                                }
                            } else {
                                handleKey = false;
                                sequenceTimer -= frameDelta;
                            }
                        }
                    }
                    if (handleKey) {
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
                                nextVal = (nextVal == getRotationCount(board, pos) - 1)
                                        ? 0 : (byte) (nextVal + 1);
                                board[pos[0] + 1][pos[1]] = nextVal;
                                resetPending = true;
                                animDelay = 400;
                                needsRedraw = true;
                                redrawCell[0] = pos[0];
                                redrawCell[1] = pos[1];
                                break;

                            }
                        }
                    }
                } else {
                    if (demo) {
                        waiting = false;
                        handleKey = false;
                        if (demoPaused && key == Canvas.FIRE) {
                            demoPaused = false;
                            active = false;
                            sequenceTimer = 0L;
                        }
                        if (!demoPaused) {
                            if (sequenceTimer <= 0L) {
                                if (active
                                        && (demoStep >= sequence.length - 1 || demoStep < 0)) {
                                    demoPaused = true;

                                } else if (active) {
                                    demoPaused = sequence[demoStep][2] == 1;
                                }
                                if (!demoPaused) {
                                    ++demoStep;
                                    active = true;
                                    if (demoStep >= sequence.length) {
                                        demoStep = 0;
                                        setState((byte) 3);
                                        return;
                                    }
                                    handleKey = true;
                                    sequenceTimer = 1000L;
                                    key = sequence[demoStep][1];
                                } else if (demoStep >= 0
                                        && sequence[demoStep][2] == 1) {
                                    ++hintPage;
                                    if (hintPage == hintPageCount) {
                                        hintPage = -1;
                                        setState((byte) 3);
                                    }
                                    waiting = true;
                                }
                            } else {
                                handleKey = false;
                                sequenceTimer -= frameDelta;
                            }
                        }
                    }
                    if (handleKey) {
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
                                    spinning = true;
                                    needsRedraw = true;
                                    redrawCell[0] = pos[0];
                                    redrawCell[1] = pos[1];
                                    resetPending = true;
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
    public final void rotateCells(byte[][] board, int col, int row) {
        // Cells are two indices apart. Values move clockwise: top-left to top-right, to
        // bottom-right, to bottom-left, and back to top-left.
        byte temp = board[row][col];
        board[row][col] = board[row + 2][col];
        board[row + 2][col] = board[row + 2][col + 2];
        board[row + 2][col + 2] = board[row][col + 2];
        board[row][col + 2] = temp;
    }

    /**
     * False as soon as three or more equal tiles in a row are found, checking down and across from
     * each even cell; true for a board with no such run.
     */
    private boolean isBoardStable() {
        for (int row = 0; row < playBoard.length; row += 2) {
            for (int col = 0; col < playBoard[0].length; col += 2) {
                byte tile = playBoard[row][col];
                int count = 0;
                for (int i = row; i < playBoard.length && playBoard[i][col] == tile; i +=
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
                for (int i = col; i < playBoard[0].length && playBoard[row][i] == tile;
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

    // Marks runs of three or more equal cells (even positions) in rows and columns and scores them
    private void detectMatches(byte[][] board, boolean demo) {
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
                    if (!demo && autoAdvance) {
                        timeLeft += bonus;
                    }
                    int n = 0;
                    while (n < length) {
                        // Markers go on the odd row below the run, so the even cells that the
                        // column pass scans stay unchanged. Each matched cell gets 10 at its
                        // lower-right odd position, and the odd gap before every cell after the
                        // first is cleared. The board therefore needs an index after every scanned
                        // even row and column.
                        board[row + 1][pos + 1] = 10;
                        boardChanged = true;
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
                    if (!demo && autoAdvance) {
                        timeLeft += bonus;
                    }
                    int n = 0;
                    while (n < length) {
                        board[pos + 1][col + 1] = 10;
                        boardChanged = true;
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
        if (!demo && autoAdvance && timeLeft > 999000L) {
            timeLeft = 999000L;
        }
        // This method never clears boardChanged, so a flag left set by an earlier call also triggers
        // the pause and sound.
        if (boardChanged) {
            if (!demo) {
                refreshDisplays(true, false, true, false, false);
            }
            // This pause is counted down by frameDelta in update, which skips movement until it
            // runs out.
            messageTimer = 200;
            clearing = true;
            if (boardMode == 1) {
                Audio.play(effectSound, false);
            }
        }
    }

    public final void drawSprite(Graphics graphics, byte type, int x, int y, int anchor) {
        drawSpriteFrame(graphics, type, x, y, anchor, 7, 1);
    }

    // Draws one 12x12 frame out of a sprite strip
    public final void drawSpriteFrame(Graphics graphics, byte type, int x, int y, int anchor, int direction, int frame) {
        int offsetX = 0;
        int clipOffset = 0;
        // Anchor 3 is HCENTER | VCENTER, so the clip moves back half a frame to centre on (x, y).
        if (anchor == 3) {
            offsetX = 24;
            clipOffset = 6;
        }
        graphics.setClip(x - clipOffset, y - clipOffset, 12, 12);
        // Shifting the strip left by frame × 12 puts that frame under the 12-pixel clip. A
        // direction of 5 selects sprites[type][0], and drawSprite's direction of 7 selects index 2.
        graphics.drawImage(sprites[type][direction - 5], x + offsetX - frame * 12, y, anchor);
        // Restore the full-screen clip so later drawing is not cut to this frame.
        graphics.setClip(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
    }

    // One game step: animations, lives, AI or demo script moves and collisions
    public final void update(int keyState, int direction, byte[][] board, byte[][] positions, byte[][] states, byte[] types, int count, boolean demo) {
        needsRedraw = false;
        // The fade per call scales with frameDelta and is at least 1. A frameDelta of 50 gives 12 ×
        // 50 / 100 = 6.
        int fade = 12 * (int) frameDelta / 100;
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
        if (bonusFlag) {
            if (bonusFrameTimer <= 0) {
                // Frames advance at least one per 100 of countdown, capped at 4, and the end
                // checks below test for exactly 4. A frameDelta of 300 gives 4 × 300 / 600 = 2.
                int step = 4 * (int) frameDelta / 600;
                bonusFrame += step > 0 ? step : 1;
                if (bonusFrame > 4) {
                    bonusFrame = 4;
                }
                bonusFrameTimer = 100;
            } else {
                bonusFrameTimer = (int) (bonusFrameTimer - frameDelta);
            }
        }
        if (respawning) {
            if (respawnFrameTimer <= 0) {
                int step = 4 * (int) frameDelta / 600;
                respawnFrame += step > 0 ? step : 1;
                if (respawnFrame > 4) {
                    respawnFrame = 4;
                }
                respawnFrameTimer = 100;
            } else {
                respawnFrameTimer = (int) (respawnFrameTimer - frameDelta);
            }
        }
        if (bonusActive) {
            byte player = indexOfByte(types, (byte) 0);
            if (bonusCooldown <= 0) {
                // The step stays 0 until frameDelta reaches 1143, so it is usually the minimum of
                // 1.
                int step = 7 * (int) frameDelta / 8000;
                states[player][2] += step > 0 ? step : 1;
                if (states[player][2] >= 7) {
                    states[player][2] = 0;
                }
                bonusCooldown = 150;
            } else {
                bonusCooldown = (int) (bonusCooldown - frameDelta);
            }
        }
        // While paused, only the animations advance. Movement, life loss and phase changes wait
        // until the timer runs out.
        if (messageTimer > 0) {
            if (catching) {
                if (catchFrameTimer <= 0) {
                    int step = 4 * (int) frameDelta / 600;
                    catchFrame += step > 0 ? step : 1;
                    if (catchFrame > 4) {
                        catchFrame = 4;
                    }
                    catchFrameTimer = 100;
                } else {
                    catchFrameTimer = (int) (catchFrameTimer - frameDelta);
                }
            }
            if (losingLife) {
                int step = 4 * (int) frameDelta / 200;
                blockFrame += step > 0 ? step : 1;
                if (blockFrame > 4) {
                    blockFrame = 4;
                }
            }
            messageTimer = (int) (messageTimer - frameDelta);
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
        if (bonusFlag && bonusFrame == 4) {
            bonusFrame = 0;
            bonusFlag = false;
            bonusFxCol = -1;
            bonusFxRow = -1;
        }
        // A finished catch always turns into a 600 dying pause before the life is taken.
        if (catching) {
            catching = false;
            catchFrame = 0;
            catchCol = -1;
            catchRow = -1;
            losingLife = true;
            messageTimer = 600;
            return;
        }
        if (respawning && respawnFrame == 4) {
            respawnFrame = 0;
            respawning = false;
            respawnCol = -1;
            respawnRow = -1;
        }
        if (losingLife) {
            blockFrame = 0;
            losingLife = false;
            if (demo) {
                demoLives--;
            } else {
                lives--;
            }
            int remaining = demo ? demoLives : lives;
            // At zero lives the game waits 2000 more, and the next call reaches the game-over
            // branch below.
            if (remaining == 0) {
                messageTimer = 2000;
                return;
            }
            // movingPiece holds the catching piece, which was already moved to its corner spot, so
            // the respawn shows there. Its planned path is dropped so that it is planned again.
            respawnCol = positions[movingPiece][0];
            respawnRow = positions[movingPiece][1];
            board[respawnRow][respawnCol] = (byte) (movingPiece + 3);
            if (pieceTypes != null && pieceTypes[movingPiece] != 3) {
                pathStep[movingPiece] = -1;
                if (pieceTypes[movingPiece] == 1) {
                    chaserPath1 = null;
                } else {
                    chaserPath2 = null;
                }
            }
            respawning = true;
        }
        int livesLeft = demo ? demoLives : lives;
        if (!demo && livesLeft == 0) {
            if (!autoAdvance) {
                setState((byte) 12);
                return;
            }
            // This takes two passes. The first shows the text and pauses. Once textPanel is
            // set, the next pass clears it and changes phase.
            if (textPanel == null) {
                showText("D\u00e9sol\u00e9 mais tu t'es fait prendre la main dans le sac\u00a0!!!", (byte) 2, false);
                messageTimer = 2000;
                return;
            }
            textPanel = null;
            setState((byte) 7);
            return;
        }
        if (!demo && won) {
            if (!autoAdvance) {
                setState((byte) 12);
                return;
            }
            if (textPanel == null) {
                showText("Bravo\u00a0!", (byte) 2, false);
                messageTimer = 2000;
                return;
            }
            textPanel = null;
            setState((byte) 6);
            return;
        }
        if (!demo) {
            for (byte index = 0; index < count; index++) {
                byte type = types[index];
                if (cooldowns[index] <= 0) {
                    // Type 3 waits 500 and the others 400 plus randomRange(100, 600). Each
                    // difficultyShift step halves the wait, for example 500 >> 1 = 250.
                    cooldowns[index] = type == 3 ? 500 : 400 + GameManager.randomRange(100, 600);
                    cooldowns[index] = cooldowns[index] >> difficultyShift;
                } else {
                    cooldowns[index] = (int) (cooldowns[index] - frameDelta);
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
                // altCursor holds row then column. The code after the branches treats a changed
                // altCursor as a completed move.
                altCursor[1] = col;
                altCursor[0] = row;
                if (!demo) {
                    if (index == playerIndex) {
                        tryStep(board, states, types, count, direction, index, demo);
                    } else if (type == 3 && cooldowns[index] <= 0) {
                        // The && chain tries up (1), down (6), left (2) and right (5) in that
                        // order. A direction whose checked cell holds blockType is skipped, and
                        // the chain stops at the first move that succeeds. tryRandomDirections runs only if
                        // none did. The path steering below shows that 1 and 6 change the row and
                        // 2 and 5 the column.
                        if ((cellMatches(board, altCursor[0] - 3, altCursor[1] - 1, blockType) || !tryStep(board, states, types, count, Canvas.UP, index, demo))
                                && (cellMatches(board, altCursor[0] + 1, altCursor[1] - 1, blockType) || !tryStep(board, states, types, count, Canvas.DOWN, index, demo))
                                && (cellMatches(board, altCursor[0] - 1, altCursor[1] - 3, blockType) || !tryStep(board, states, types, count, Canvas.LEFT, index, demo))
                                && (cellMatches(board, altCursor[0] - 1, altCursor[1] + 1, blockType) || !tryStep(board, states, types, count, Canvas.RIGHT, index, demo))) {
                            tryRandomDirections(board, states, types, count, index, demo);
                        }
                    } else if (cooldowns[index] <= 0) {
                        byte playerCell = (byte) (indexOfByte(types, (byte) 0) + 3);
                        // A chaser steps toward the player only when the player sits two cells
                        // away in a straight line. Otherwise it follows a path during bonusActive or
                        // wanders.
                        if ((!cellMatches(board, altCursor[0] - 2, altCursor[1], playerCell) || !tryStep(board, states, types, count, Canvas.UP, index, demo))
                                && (!cellMatches(board, altCursor[0] + 2, altCursor[1], playerCell) || !tryStep(board, states, types, count, Canvas.DOWN, index, demo))
                                && (!cellMatches(board, altCursor[0], altCursor[1] - 2, playerCell) || !tryStep(board, states, types, count, Canvas.LEFT, index, demo))
                                && (!cellMatches(board, altCursor[0], altCursor[1] + 2, playerCell) || !tryStep(board, states, types, count, Canvas.RIGHT, index, demo))) {
                            if (bonusActive) {
                                if (pathStep[index] < 0) {
                                    // A path toward the controlled piece's start is planned only
                                    // when none is active, that is when pathStep is below 0.
                                    findPath(altCursor[1], altCursor[0], piecePositions[playerIndex][0], piecePositions[playerIndex][1], index);
                                }
                                byte[][] path = null;
                                boolean stepped = false;
                                if (pieceTypes[index] == 1) {
                                    path = chaserPath1;
                                } else if (pieceTypes[index] == 2) {
                                    path = chaserPath2;
                                }
                                // Path entries hold column then row and are read from the last
                                // index down. Once pathStep falls below 0, the path array is
                                // released for a new plan.
                                if (altCursor[1] < path[pathStep[index]][0]) {
                                    stepped = tryStep(board, states, types, count, Canvas.RIGHT, index, demo);
                                } else if (altCursor[1] > path[pathStep[index]][0]) {
                                    stepped = tryStep(board, states, types, count, Canvas.LEFT, index, demo);
                                } else if (altCursor[0] < path[pathStep[index]][1]) {
                                    stepped = tryStep(board, states, types, count, Canvas.DOWN, index, demo);
                                } else if (altCursor[0] > path[pathStep[index]][1]) {
                                    stepped = tryStep(board, states, types, count, Canvas.UP, index, demo);
                                }
                                if (stepped) {
                                    pathStep[index]--;
                                    if (pathStep[index] < 0) {
                                        if (pieceTypes[index] == 1) {
                                            chaserPath1 = null;
                                        } else {
                                            chaserPath2 = null;
                                        }
                                    }
                                }
                            } else {
                                tryRandomDirections(board, states, types, count, index, demo);
                            }
                        }
                    }
                } else {
                    // Script rows are {piece type, direction, pause flag}. Reaching the end
                    // restarts at 0 and switches phase.
                    if (demoStep >= sequence.length) {
                        demoStep = 0;
                        setState((byte) 3);
                        return;
                    }
                    // demoStep starts at -1, so the first call only puts the demo into waiting.
                    if (demoStep < 0) {
                        demoPaused = true;
                        demoStep++;
                    } else if (sequence[demoStep][0] == type) {
                        // Direction 8 ends a wait. Clearing active keeps the same row from
                        // pausing again, and a sequenceTimer of 0 makes it move at once.
                        if (demoPaused && direction == Canvas.FIRE) {
                            demoPaused = false;
                            active = false;
                            sequenceTimer = 0L;
                        }
                        if (!demoPaused) {
                            if (sequenceTimer <= 0L) {
                                sequenceTimer = 600L;
                                waiting = false;
                                if (active) {
                                    demoPaused = sequence[demoStep][2] == 1;
                                }
                                if (!demoPaused) {
                                    direction = sequence[demoStep][1];
                                    tryStep(board, states, types, count, direction, index, demo);
                                    demoStep++;
                                    active = true;
                                    keepGoing = 0;
                                } else if (demoStep >= 0 && sequence[demoStep][2] == 1) {
                                    // Each flagged pause is counted. Reaching hintPageCount sets
                                    // the count to -1 and leaves the demo.
                                    hintPage++;
                                    if (hintPage == hintPageCount) {
                                        hintPage = -1;
                                        setState((byte) 3);
                                    }
                                    waiting = true;
                                }
                            } else {
                                sequenceTimer -= frameDelta;
                            }
                        }
                    }
                }
                if (altCursor[1] != col || altCursor[0] != row) {
                    board[row][col] = 0;
                    positions[index][0] = altCursor[1];
                    positions[index][1] = altCursor[0];
                    // A cell value of 3 + index marks a piece and 0 is empty. A piece moving onto
                    // another piece leaves that piece's code in place until the collision branches
                    // rewrite the cell.
                    byte occupant = board[altCursor[0]][altCursor[1]];
                    if (occupant == 0) {
                        board[altCursor[0]][altCursor[1]] = (byte) (3 + index);
                    }
                    if (occupant >= 3) {
                        byte otherType = types[occupant - 3];
                        // Player and a chaser met: the player is caught
                        if (type == 0 && (otherType == 1 || otherType == 2) || otherType == 0 && (type == 1 || type == 2)) {
                            byte player = indexOfByte(types, (byte) 0);
                            positions[player][0] = altCursor[1];
                            positions[player][1] = altCursor[0];
                            catchCol = altCursor[1];
                            catchRow = altCursor[0];
                            states[player][0] = 0;
                            board[altCursor[0]][altCursor[1]] = (byte) (player + 3);
                            // spot holds row then column. If another piece already sits there, the
                            // spot shifts two columns: left, unless it is at column 1 or less,
                            // then right.
                            byte[] spot = targetCorner(board, altCursor[0], altCursor[1]);
                            int catcherType = 2;
                            // The type 1 chaser is sent away if it took part in the catch,
                            // otherwise the type 2 one.
                            if (type != 1 && otherType != 1) {
                                byte other;
                                if ((other = indexOfByte(types, (byte) 1)) != -1 && cellMatches(board, spot[0], spot[1], (byte) (other + 3))) {
                                    if (spot[1] > 1) {
                                        spot[1] -= 2;
                                    } else {
                                        spot[1] += 2;
                                    }
                                }
                            } else {
                                catcherType = 1;
                                byte other;
                                if ((other = indexOfByte(types, (byte) 2)) != -1 && cellMatches(board, spot[0], spot[1], (byte) (other + 3))) {
                                    if (spot[1] > 1) {
                                        spot[1] -= 2;
                                    } else {
                                        spot[1] += 2;
                                    }
                                }
                            }
                            byte bonus;
                            if ((bonus = indexOfByte(types, (byte) 3)) != -1 && cellMatches(board, spot[0], spot[1], (byte) (bonus + 3))) {
                                if (spot[1] > 1) {
                                    spot[1] -= 2;
                                } else {
                                    spot[1] += 2;
                                }
                            }
                            byte catcher = indexOfByte(types, (byte) catcherType);
                            movingPiece = catcher;
                            positions[movingPiece][1] = spot[0];
                            positions[movingPiece][0] = spot[1];
                            states[catcher][0] = 0;
                            catching = true;
                            // livesLeft is read before this catch costs a life, so a value of 1
                            // means this was the last one.
                            if (livesLeft - 1 <= 0) {
                                playerHidden = true;
                            }
                            messageTimer = 600;
                            Audio.play(effectSound, false);
                            return;
                        }
                        // Player picked up the bonus piece
                        if (type == 0 && otherType == 3 || otherType == 0 && type == 3) {
                            board[altCursor[0]][altCursor[1]] = (byte) (indexOfByte(types, (byte) 0) + 3);
                            byte bonus = indexOfByte(types, (byte) 3);
                            // A position of -1 makes the movement loop skip the bonus piece from
                            // now on.
                            positions[bonus][0] = -1;
                            positions[bonus][1] = -1;
                            bonusFlag = true;
                            bonusFrame = 0;
                            bonusFxCol = altCursor[1];
                            bonusFxRow = altCursor[0];
                        }
                    }
                    // Painting and ownership checks run only in demo or when colorRulesLength is above 0.
                    if (demo || colorRulesLength > 0) {
                        setCell(board, type, demo);
                        if (ownershipPercent(board, demo) == 100) {
                            won = true;
                            byte player = indexOfByte(types, (byte) 0);
                            bonusActive = true;
                            states[player][0] = 0;
                            states[player][1] = 9;
                            states[player][2] = 0;
                            // Full ownership stops every piece and starts the victory animation
                            // under a 2500 pause. won is acted on by the first call after the
                            // pause.
                            for (int other = 0; other < registeredPieces; other++) {
                                if (other != player) {
                                    states[other][0] = 0;
                                }
                            }
                            messageTimer = 2500;
                            return;
                        }
                        // Spawn the bonus piece once 60% of the board is owned
                        if (bonusToSpawn && !bonusSpawned && ownershipPercent(board, demo) >= 60) {
                            byte player = indexOfByte(types, (byte) 0);
                            byte[] spot = targetCorner(board, positions[player][1], positions[player][0]);
                            byte first;
                            if ((first = indexOfByte(types, (byte) 1)) != -1 && cellMatches(board, spot[0], spot[1], (byte) (first + 3))) {
                                if (spot[1] > 1) {
                                    spot[1] -= 2;
                                } else {
                                    spot[1] += 2;
                                }
                            }
                            byte second;
                            if ((second = indexOfByte(types, (byte) 2)) != -1 && cellMatches(board, spot[0], spot[1], (byte) (second + 3))) {
                                if (spot[1] > 1) {
                                    spot[1] -= 2;
                                } else {
                                    spot[1] += 2;
                                }
                            }
                            byte bonus = indexOfByte(types, (byte) 3);
                            positions[bonus][0] = spot[1];
                            positions[bonus][1] = spot[0];
                            states[bonus][0] = 0;
                            board[spot[0]][spot[1]] = (byte) (3 + bonus);
                            bonusFxCol = spot[1];
                            bonusFxRow = spot[0];
                            bonusFlag = true;
                            // Clearing bonusToSpawn and setting bonusSpawned make this spawn
                            // happen at most once.
                            bonusToSpawn = false;
                            bonusSpawned = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * With demo, type 0 sets the cell under the cursor to 2 and type 3 sets it to 1. Otherwise
     * the first colorRules triple whose type equals type and whose from equals the cell rewrites
     * that cell, and no later triple does.
     */
    public final void setCell(byte[][] grid, byte type, boolean demo)
    {
        // altCursor is 1-based here, since the cell touched is
        // grid[altCursor[0]-1][altCursor[1]-1]; both parts must be at least 1.
        if(demo)
        {
            if(type == 0)
            {
                if(grid[altCursor[0]-1][altCursor[1]-1] == 2);
                else
                    grid[altCursor[0]-1][altCursor[1]-1] = 2;
            }
            else if(type == 3)
            {
                if(grid[altCursor[0]-1][altCursor[1]-1] == 1);
                else
                    grid[altCursor[0]-1][altCursor[1]-1] = 1;
            }
        }
        else
        {
            // Only the first colorRulesLength bytes hold entries. Because the loop returns on the
            // first match, a chain such as 1->2, 2->3 advances one step per call.
            for(int k = 0; k < colorRulesLength; k+=3)
                if(type == colorRules[k])
                if(grid[altCursor[0]-1][altCursor[1]-1] == colorRules[k+1])
                {
                    grid[altCursor[0]-1][altCursor[1]-1] = colorRules[k+2];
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
    private int ownershipPercent(byte[][] grid, boolean demo)
    {
        int owned = 0;
        int total = grid[0].length / 2 * (grid.length / 2);
        byte target = targetColor;
        if(demo)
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
     * Appends one (type, from, to) triple at colorRulesLength and advances it by 3. There is no room
     * check, so colorRules must be sized for every entry.
     */
    public final void addCellRule(byte type, int from, int to)
    {
        colorRules[colorRulesLength] = type;
        colorRulesLength++;
        colorRules[colorRulesLength] = (byte) from;
        colorRulesLength++;
        colorRules[colorRulesLength] = (byte) to;
        colorRulesLength++;
    }

    /**
     * Each case allocates colorRules with room for exactly its entries, so colorRulesLength must be 0
     * on entry or addCellRule runs past the end. Any levelGroup outside 0..6 changes nothing.
     */
    public final void setupLevel()
    {
        switch(levelGroup)
        {
            case 0:
            {
                colorRules = new byte[1 * 3];
                blockType = 1;
                addCellRule((byte) 0, 1, 2);
                targetColor = 2;
                break;
            }
            case 1:
            {
                colorRules = new byte[2 * 3];
                blockType = 1;
                addCellRule((byte) 0, 1, 2);
                addCellRule((byte) 0, 2, 1);
                targetColor = 2;
                break;
            }
            case 2:
            {
                colorRules = new byte[3 * 3];
                registerPipe(pipeLetters[3], (byte) 11, (byte) 1);
                bonusToSpawn = true;
                bonusSpawned = false;
                addCellRule((byte) 3, 2, 1);
                blockType = 1;
                addCellRule((byte) 0, 1, 2);
                addCellRule((byte) 0, 2, 1);
                targetColor = 2;
                break;
            }
            case 3:
            {
                colorRules = new byte[4 * 3];
                registerPipe(pipeLetters[3], (byte) 11, (byte) 1);
                bonusToSpawn = true;
                bonusSpawned = false;
                // Entry order matters because setCell takes the first match: a cell at 3 goes to
                // 2, and a cell at 2 goes to 1.
                addCellRule((byte) 3, 3, 2);
                addCellRule((byte) 3, 2, 1);
                blockType = 1;
                addCellRule((byte) 0, 1, 2);
                addCellRule((byte) 0, 2, 3);

                targetColor = 3;
                break;
            }
            case 4:
            {
                colorRules = new byte[5 * 3];
                registerPipe(pipeLetters[3], (byte) 11, (byte) 1);
                bonusToSpawn = true;
                bonusSpawned = false;
                addCellRule((byte) 3, 3, 2);
                addCellRule((byte) 3, 2, 1);
                blockType = 1;
                // 2->3 comes before 3->2, so each call moves a cell at 2 up to 3 and a cell at 3
                // back down to 2.
                addCellRule((byte) 0, 1, 2);
                addCellRule((byte) 0, 2, 3);
                addCellRule((byte) 0, 3, 2);


                // targetColor is the top value the type 0 chain reaches, and ownershipPercent counts
                // cells holding it.
                targetColor = 3;
                break;
            }
            case 5:
            {
                colorRules = new byte[6 * 3];
                registerPipe(pipeLetters[3], (byte) 11, (byte) 1);
                bonusToSpawn = true;
                bonusSpawned = false;
                addCellRule((byte) 3, 4, 3);
                addCellRule((byte) 3, 3, 2);
                addCellRule((byte) 3, 2, 1);
                blockType = 1;
                addCellRule((byte) 0, 1, 2);
                addCellRule((byte) 0, 2, 3);
                addCellRule((byte) 0, 3, 4);


                targetColor = 4;
                break;
            }
            case 6:
            {
                colorRules = new byte[7 * 3];
                registerPipe(pipeLetters[3], (byte) 11, (byte) 1);
                bonusToSpawn = true;
                bonusSpawned = false;
                addCellRule((byte) 3, 4, 3);
                addCellRule((byte) 3, 3, 2);
                addCellRule((byte) 3, 2, 1);
                blockType = 1;
                addCellRule((byte) 0, 1, 2);
                addCellRule((byte) 0, 2, 3);
                addCellRule((byte) 0, 3, 4);
                addCellRule((byte) 0, 4, 3);


                targetColor = 4;
                break;
            }
        }
    }

    // Tries random directions until a step succeeds or every direction bit has been set.
    public final boolean tryRandomDirections(byte[][] grid, byte[][] states, byte[] types, int count, int index, boolean demo)
    {
        boolean done = false;
        byte usedMask = 0;
        while(!done)
        {
            // pick indexes directions, so it has to lie in 0..3; the mask of four bits then fits
            // in a byte.
            int pick = GameManager.randomRange(0, directions.length - 1);
            byte dir = directions[pick];
            usedMask = (byte) (usedMask | (1 << pick));
            done = tryStep(grid, states, types, count, dir, index, demo);
            // Ends once all four bits are set, after tryStep has run for the pick that set the
            // last bit. A direction already tried may be picked and tried again.
            if(usedMask == 15)
            {
                break;
            }
        }
        return done;
    }

    public final boolean tryStep(byte[][] grid, byte[][] states, byte[] types, int count, int dir, int index, boolean demo)
    {
        byte col = altCursor[1];
        byte row = altCursor[0];
        int spriteDir = -1;
        if(!isStepValid(grid, types, dir, altCursor, index))
        {
            return false;
        }
        // Moves are two indices because cells and walls alternate. FIRE does not move the cursor;
        // it only sets bonusActive and this entry's states.
        switch(dir)
        {
            case Canvas.UP:
            {
                row = (byte) (row - 2);
                spriteDir = 8;
                break;
            }
            case Canvas.LEFT:
            {
                col = (byte) (col - 2);
                spriteDir = 5;
                break;
            }
            case Canvas.RIGHT:
            {
                col = (byte) (col + 2);
                spriteDir = 6;
                break;
            }
            case Canvas.DOWN:
            {
                row = (byte) (row + 2);
                spriteDir = 7;
                break;
            }
            case Canvas.FIRE:
            {
                bonusActive = true;
                states[index][0] = 0;
                states[index][1] = 9;
                states[index][2] = 0;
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
        // Only when this index's types entry is 0 does a move clear bonusActive. Unless demo is
        // set, it also drops both stored paths and resets the first count entries of pathStep to -1.
        if(types[index] == 0)
        {
            bonusActive = false;
            if(!demo)
            {
                chaserPath1 = null;
                chaserPath2 = null;
                for(int i = 0; i < count; i++)
                {
                    pathStep[i] = -1;
                }
            }
        }
        // states[index] needs at least four entries.
        states[index][1] = (byte) spriteDir;
        states[index][0] = 1;
        states[index][3] = 12;
        return true;
    }

    public final boolean isStepValid(byte[][] grid, byte[] types, int dir, byte[] pos, int index)
    {
        boolean passable;
        boolean cellFree;
        byte playerCell;
        byte col = pos[1];
        byte row = pos[0];
        int halfRows = grid.length / 2;
        int halfCols = grid[0].length / 2;
        passable = true;
        cellFree = true;
        // pos is checked against the grid before any neighbour is read. A dir other than 1, 2, 5
        // or 6 leaves passable true.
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
            case Canvas.UP:
            {
                // A move covers two indices. It needs room for the destination, and the wall cell
                // in between must not be 1.
                passable = row >= 2 && grid[row - 1][col] != 1;
                break;
            }
            case Canvas.LEFT:
            {
                passable = col >= 2 && grid[row][col - 1] != 1;
                break;
            }
            case Canvas.RIGHT:
            {
                passable = col <= halfCols * 2 - 2 && grid[row][col + 1] != 1;
                break;
            }
            case Canvas.DOWN:
            {
                passable = row <= halfRows * 2 - 2 && grid[row + 1][col] != 1;
                break;
            }
        }
        byte type = types[index];
        // For UP and LEFT, passable ensures row or col is at least 2, so the index two cells back is
        // never negative.
        if(boardMode == 0 && passable)
        {
            if(type != 0)
            {
                if(type == 3)
                {
                    switch(dir)
                    {
                        case Canvas.UP:
                        {
                            cellFree = grid[row - 2][col] < 3;
                            break;
                        }
                        case Canvas.LEFT:
                        {
                            cellFree = grid[row][col - 2] < 3;
                            break;
                        }
                        case Canvas.RIGHT:
                        {
                            cellFree = grid[row][col + 2] < 3;
                            break;
                        }
                        case Canvas.DOWN:
                        {
                            cellFree = grid[row + 2][col] < 3;
                            break;
                        }
                    }
                }
                else
                {
                    // playerCell is 3 plus the index of the first 0 in types, e.g. types {2,0,3} gives
                    // 4. With no 0, indexOfByte returns -1 and playerCell is 2, so only destination
                    // cells below 3 pass.
                    playerCell = (byte) (indexOfByte(types, (byte) 0) + 3);
                    switch(dir)
                    {
                        case Canvas.UP:
                        {

                            // This parses as (A && B) ? false : true, so the destination passes
                            // when it holds playerCell or is below 3.
                            cellFree = !cellMatches(grid, row - 2, col, playerCell) && grid[row - 2][col] >= 3 ? false : true;
                            break;
                        }
                        case Canvas.LEFT:
                        {

                            cellFree = !cellMatches(grid, row, col - 2, playerCell) && grid[row][col - 2] >= 3 ? false : true;
                            break;
                        }
                        case Canvas.RIGHT:
                        {

                            cellFree = !cellMatches(grid, row, col + 2, playerCell) && grid[row][col + 2] >= 3 ? false : true;
                            break;
                        }
                        case Canvas.DOWN:
                        {

                            cellFree = !cellMatches(grid, row + 2, col, playerCell) && grid[row + 2][col] >= 3 ? false : true;
                            break;
                        }
                    }
                }
            }
        }
        if(!passable || !cellFree)
        {
            return false;
        }
        return true;
    }

    // A* search over the maze cells; stores the path from target back to start.
    private void findPath(int startX, int startY, int targetX, int targetY, byte index)
    {
        int px;
        int py;
        byte width = boardWidth;
        byte height = boardHeight;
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
        int nodeCount = 0;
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
            // indexed [x][y], while playBoard is indexed [y][x].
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
                            // Looks at the wall cell in playBoard between the current cell and the
                            // neighbour; a value of 1 blocks the move.
                            if (nx == cx - 1)
                            {
                                if (playBoard[cellY][cellX + 1] == 1)
                                {
                                    open = 0;
                                }
                            }
                            else if (nx == cx + 1)
                            {
                                if (playBoard[cellY][cellX - 1] == 1)
                                {
                                    open = 0;
                                }
                            }
                            else if (ny == cy - 1)
                            {
                                if (playBoard[cellY + 1][cellX] == 1)
                                {
                                    open = 0;
                                }
                            }
                            else if (ny == cy + 1)
                            {
                                if (playBoard[cellY - 1][cellX] == 1)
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
            // pieceTypes picks which of the two path fields gets the result. When no path is found,
            // neither field changes and neither does pathStep.
            if (pieceTypes[index] == 1)
            {
                chaserPath1 = new byte[pathLength][2];
            }
            else
            {
                chaserPath2 = new byte[pathLength][2];
            }
            pathStep[index] = pathLength - 1;
            int wx = tx;
            int wy = ty;
            int idx = 0;
            // Writes from the target backwards and stops before the start. Entry 0 is the target,
            // and the last entry, at index pathStep[index], is the cell next to the start.
            do
            {
                byte cellX = (byte) ((wx * 2) + 1);
                byte cellY = (byte) ((wy * 2) + 1);
                if (pieceTypes[index] == 1)
                {
                    chaserPath1[idx][0] = cellX;
                    chaserPath1[idx][1] = cellY;
                }
                else
                {
                    chaserPath2[idx][0] = cellX;
                    chaserPath2[idx][1] = cellY;
                }
                int nx = parentX[wx][wy];
                wy = parentY[wx][wy];
                wx = nx;
                idx++;
            } while (wx != sx || wy != sy);
        }
    }

}
