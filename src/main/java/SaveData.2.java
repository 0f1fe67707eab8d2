import javax.microedition.lcdui.Image;

/**
 * Scene that drives three board modes (0, 1 and 2) through numbered screen states. setState builds
 * the menu, dialog or message for each state and resets or advances the round state that goes with
 * it.
 */
public final class SaveData extends Scene {
   public int frameCounter = 0;
   public byte confirmAction = -1;
   public byte cursor = -1;
   public int scoreDelta = 0;
   public int stepTimer = 0;
   /**
    * Static, so it is shared by all instances and kept between rounds. Index 0 is cleared on game
    * over in mode 0, and case 12 writes to the index equal to boardMode. Indices 4-6 hold the top
    * three scores of mode 1 and 7-9 those of mode 2, highest first. Entries are shorts, so a score
    * above 32767 wraps when stored.
    */
   public static short[] levelLimits = new short[10];
   public byte state;
   public byte facing = -1;
   public boolean inAction = false;
   public int selectedIndex = -1;
   public int boardMode;
   public int score;
   public int baseTime = 0;
   public int delay = 7;
   public int delayPerLevel = 2;
   public int combo = 0;
   public boolean waiting = true;
   public boolean bonusFlag2 = false;
   public boolean active = true;
   public int lifeCount = -1;
   public byte[][] board = (byte[][]) null;
   public byte[][] pipeSequence = (byte[][]) null;
   public int sequenceIndex = -1;
   public int sequenceIndex2 = -1;
   public int[][] sequence = (int[][]) null;
   public long sequenceTimer = -1L;
   public int targetIndex = -1;
   public byte[][] pieceTypes = (byte[][]) null;
   public byte[][] lowerFrames = (byte[][]) null;
   public int posX = -1;
   public int lastMove = -1;
   public byte[] cursorCell = {-1, -1};
   public Image backImage = null;
   public Image boardImage = null;
   public boolean redrawAll = false;
   /**
    * Static like levelLimits. In mode 0 it runs from 0 to 27, which the level title shows as 1 to
    * 28.
    */
   public static short levelIndex = 0;
   public MenuDialog backMenu;
   public MenuDialog hudPanel;
   public byte[] cursor2 = {-1, -1};
   public boolean boardChanged;
   public boolean flagH;
   public long timeLeft;
   public int comboCount = 0;
   public int mergeAnimStep = 0;
   public int bonusPoints = 0;
   public boolean dropping = false;
   public boolean flagJ = false;
   public boolean failed = false;
   public byte difficultyShift = 0;
   public boolean flagL = false;
   public boolean flagM = false;
   public boolean flagN = false;
   public int boardTop = -1;
   public int boardLeft = -1;
   public int boardRight = -1;
   public int boardBottom = -1;
   public int boardCenter = -1;
   public int boardOffset = -1;
   public int defaultLimit = 3;
   public boolean gameOver = false;
   public int moveCount = 0;
   public byte hitPoints = 5;
   public boolean cheatMode = false;
   public boolean won = false;
   public byte armorType = -1;
   public boolean resultSaved = false;
   public boolean bonusFlag = false;
   public boolean bombActive = false;
   public boolean ammoActive = false;
   public boolean bonusActive = false;
   public boolean fadeIn = false;
   public boolean exitFlag = false;
   public byte boardSpan = 7;
   public byte emptyTile = 0;
   public int anchorX = -1;
   /**
    * This reads boardSpan while the object is being initialized, so boardSpan must stay declared
    * above it to give 7 rather than 0.
    */
   public int initialLimit = boardSpan;
   public boolean blinking = false;
   public byte defaultMode;
   public boolean bonusSaved2;
   public boolean bonusAwarded;
   public boolean fadeSaved;
   public boolean flagAf;
   public boolean flagAg;
   public boolean ballOn;
   public boolean flagAi;
   public byte lastDir;
   public byte arrowCount;
   public int cursorCol;
   public int cursorRow;
   public String[] choices;
   public String title;
   public String subtitle;
   public LevelLoader levelLoader;
   public boolean autoAdvance;
   private String lastError;

   // Switches to the given screen state and builds the matching menu, dialog or message.
   public final void setState(byte newState) {
      // Every state starts from a blank display. States 1 and any unlisted value leave choices and
      // title null, so nothing is shown for them.
      this.state = newState;
      this.hudPanel = null;
      this.backMenu = null;
      this.choices = null;
      this.title = null;
      this.subtitle = "";
      byte xOffset;
      xOffset = 0;
      int scoreOffset = 0;
      switch(this.state) {
      case 0:
         if (this.boardMode == 0) {
            if (this.autoAdvance) {
               this.choices = new String[]{"Nouveau jeu", "Règles du jeu", "Fermer", "Menu principal"};
            } else {
               this.choices = new String[]{"C'est parti\u00a0!", "Règles du jeu", "Passer", "Menu principal"};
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
               this.choices = new String[]{"Nouveau jeu", "Règles du jeu", "Top Scores", "Fermer", "Menu principal"};
            } else {
               this.choices = new String[]{"C'est parti\u00a0!", "Règles du jeu", "Passer", "Menu principal"};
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
               this.choices = new String[]{"Reprendre", "Recommencer", "Règles du jeu", "Son : désactivé", "Fermer", "Menu principal"};
            } else {
               this.choices = new String[]{"Reprendre", "Recommencer", "Règles du jeu", "Top Scores", "Son : désactivé", "Fermer", "Menu principal"};
            }
         } else {
            this.choices = new String[]{"Reprendre", "Règles du jeu", "Son : désactivé", "Passer", "Menu principal", "Quitter"};
         }
         break;
      case 3:
         // A combo of -1 only shows the ready prompt. Any other value rebuilds the tutorial board
         // of the current mode from the fixed tables below.
         if (this.combo == -1) {
            this.choices = new String[]{"Prêt à jouer", "Revoir les règles"};
         } else {
            this.backMenu = null;
            this.backImage = null;
            this.boardImage = null;
            this.combo = 0;
            this.waiting = true;
            this.bonusFlag2 = false;
            this.active = true;
            switch(this.boardMode) {
            case 0:
               this.cheatMode = false;
               this.bombActive = false;
               this.ammoActive = false;
               this.bonusFlag = false;
               this.boardTop = -1;
               this.boardLeft = -1;
               this.boardRight = -1;
               this.boardBottom = -1;
               this.boardCenter = -1;
               this.boardOffset = -1;
               this.lifeCount = 6;
               this.sequenceIndex2 = -1;
               this.flagM = true;
               this.flagL = false;
               this.flagN = false;
               this.sequenceTimer = 600L;
               this.bonusActive = false;
               this.posX = 3;
               this.lastMove = 3;

               this.lowerFrames = new byte[][]{
                     {0, 5, 0, 0},
                     {0, 5, 0, 0},
                     {0, 5, 0, 0}};
               this.pieceTypes = new byte[][]{
                     {7, 5},
                     {1, 1},
                     {-1, -1}};
               this.board = new byte[][]{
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
               this.lifeCount = 5;
               this.sequenceIndex2 = -1;
               this.sequenceTimer = 1000L;
               this.cursor2[0] = -1;
               this.cursor2[1] = -1;
               this.flagJ = false;
               this.dropping = false;
               this.failed = false;
               this.boardChanged = false;
               this.flagH = false;

               this.board = new byte[][]{
                     {5, 0, 5, 0, 1, 0, 3, 0},
                     {0, 0, 0, 0, 0, 0, 0, 0},
                     {3, 0, 2, 0, 2, 0, 4, 0},
                     {0, 0, 0, 0, 0, 0, 0, 0},
                     {2, 0, 5, 0, 1, 0, 3, 0},
                     {0, 0, 0, 0, 0, 0, 0, 0},
                     {3, 0, 4, 0, 4, 0, 3, 0},
                     {0, 0, 0, 0, 0, 0, 0, 0}};
               this.pipeSequence = new byte[][]{
                     {1, 0}, {0, 0}, {4, 0}, {0, 0},
                     {5, 0}, {0, 0}, {1, 0}, {0, 0},
                     {1, 1}, {0, 0}, {5, 1}, {0, 0},
                     {2, 0}, {0, 0}, {3, 0}, {0, 0},
                     {4, 0}, {0, 0}, {3, 0}, {0, 0}};
               // This points at the second-to-last entry: 20 entries give 18, and mode 2's 64
               // entries give 62.
               this.sequenceIndex = this.pipeSequence.length - 2;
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
               this.lifeCount = 6;
               this.sequenceIndex2 = -1;
               this.sequenceTimer = 1000L;
               this.blinking = false;
               this.anchorX = -1;
               this.emptyTile = 0;
               this.boardSpan = 5;
               // Must follow the boardSpan assignment so the limit starts at 5 in this mode.
               this.initialLimit = this.boardSpan;
               this.bonusSaved2 = false;
               this.bonusAwarded = false;
               this.flagAf = false;
               this.arrowCount = 0;
               this.flagAg = false;
               this.ballOn = false;
               this.flagAi = false;
               this.lastDir = -1;
               this.defaultMode = 2;
               this.dropping = false;
               this.fadeSaved = false;
               this.failed = false;
               this.exitFlag = false;
               this.boardChanged = false;
               this.flagH = false;

               this.board = new byte[][]{
                     {0, 0, 1, 0, 1, 0, 9, 0, 1, 0, 2, 0},
                     {0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0},
                     {0, 0, 5, 0, 1, 0, 9, 0, 13, 0, 1, 0},
                     {0, 0, 0, 0, 1, 0, 1, 0, 1, 0, 0, 0},
                     {0, 0, 9, 0, 9, 0, 13, 0, 13, 0, 2, 0},
                     {0, 0, 0, 0, 0, 0, 2, 0, 2, 0, 0, 0}};
               this.pipeSequence = new byte[][]{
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

               this.sequenceIndex = this.pipeSequence.length - 2;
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
               this.searchSolution(this.board, true);
               break;
            default:
               break;
            }
         }
         break;
      case 8:
         this.title = "Niveau <" + (this.levelIndex + 1) + "> (" + 1 + " to " + 28 + ")";
         break;
      case 5:
         // start a new round
         this.boardImage = null;
         this.redrawAll = true;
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

            this.flagH = true;
            this.boardChanged = false;
            this.exitFlag = false;
            this.cursor2[0] = -1;
            this.cursor2[1] = -1;
            this.flagJ = false;
            this.comboCount = 1;
            this.dropping = false;
            this.bonusPoints = 0;
            this.failed = false;
            this.mergeAnimStep = 0;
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
               this.baseTime = this.delay + this.levelIndex * this.delayPerLevel;
            }

            this.flagAf = false;
            this.ballOn = false;
            this.flagAg = false;
            this.flagAi = false;
            this.anchorX = -1;
            this.emptyTile = 0;
            this.initialLimit = this.boardSpan;
            this.blinking = false;
            this.cursorCol = -1;
            this.cursorRow = -1;
            this.won = false;
            this.facing = -1;
            this.refreshDisplays(true, false, true, true, false);
         } else {
            // Must run before gameOver is cleared below. A game over sends mode 0 back to level 0
            // at the base difficulty.
            if (this.gameOver) {
               this.defaultLimit = 3;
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

            this.bombActive = false;
            this.gameOver = false;
            this.cheatMode = false;
            this.flagM = false;
            this.flagL = true;
            this.flagN = false;
            this.resultSaved = false;
            this.won = false;
            this.armorType = -1;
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

         this.subtitle = "Bravo\u00a0!";
         if (this.autoAdvance) {
            // The nested call sets state to 9 and replaces choices and subtitle. The code after
            // the switch therefore sees state 9 and the score list, not the "Bravo" subtitle.
            if (this.boardMode == 1 || this.boardMode == 2 && (this.baseTime > 0 || this.exitFlag)) {
               this.cursor = 0;
               this.setState((byte)9);
               this.won = false;
            } else if (this.boardMode == 2) {
               this.choices = new String[]{"Niveau suivant", "Règles du jeu", "Top Scores", "Menu", "Fermer"};
            } else {
               this.choices = new String[]{"Niveau suivant", "Règles du jeu", "Menu", "Fermer"};
            }
         } else {
            this.choices = new String[]{"Continuer", "Menu principal"};
         }
         break;
      case 7:
         this.subtitle = "Perdu\u00a0!";
         this.won = false;
         Audio.play("lose", false);
         // With no hit points left only a message is shown, without choices.
         if (this.hitPoints <= 0) {
            this.title = "Fin du jeu\u00a0!";
         } else if (this.autoAdvance) {
            if (this.boardMode == 0) {
               this.choices = new String[]{this.readNextOp(), "Règles du jeu", "Fermer", "Menu principal"};
            } else {
               this.choices = new String[]{this.readNextOp(), "Règles du jeu", "Top Scores", "Fermer", "Menu principal"};
            }
         } else {
            this.choices = new String[]{"Continuer", "Menu principal"};
         }
         break;
      case 9:
         this.title = null;
         scoreOffset = 0;
         if (this.boardMode == 2) {
            // Mode 2 uses table slots 7-9 and every other mode uses 4-6.
            scoreOffset = 3;
         }

         this.choices = new String[]{"#1 " + this.levelLimits[4 + scoreOffset], "#2 " + this.levelLimits[5 + scoreOffset], "#3 " + this.levelLimits[6 + scoreOffset]};
         break;
      case 10:
         scoreOffset = 0;
         if (this.boardMode == 2) {
            scoreOffset = 3;
         }

         // insert the score into the top three of the current mode
         boolean newRecord = false;
         // Mode 0 never records a score. Mode 2 records only with a non-negative baseTime and
         // inAction false. The comparisons are strict, so a score equal to an entry does not
         // displace it.
         if ((this.boardMode == 1 || this.boardMode == 2 && this.baseTime >= 0 && !this.inAction) && this.score > this.levelLimits[6 + scoreOffset]) {
            newRecord = true;
            // facing holds the rank of the new entry: 1, 2 or 3. It stays -1 (set in case 5) when
            // no record was made.
            this.facing = 3;
            if (this.score > this.levelLimits[4 + scoreOffset]) {
               // Lower entries shift down one slot before the new score is written, so the table
               // stays sorted. The previous third place is dropped.
               this.levelLimits[6 + scoreOffset] = this.levelLimits[5 + scoreOffset];
               this.levelLimits[5 + scoreOffset] = this.levelLimits[4 + scoreOffset];
               this.levelLimits[4 + scoreOffset] = (short)this.score;
               this.facing = 1;
            } else if (this.score > this.levelLimits[5 + scoreOffset]) {
               this.levelLimits[6 + scoreOffset] = this.levelLimits[5 + scoreOffset];
               this.levelLimits[5 + scoreOffset] = (short)this.score;
               this.facing = 2;
            } else {
               this.levelLimits[6 + scoreOffset] = (short)this.score;
            }

            // Saving happens only when the table changed.
            GameManager.AppState.save(true, false);
         }

         if (!this.autoAdvance) {
            if (this.won) {
               this.title = "Tu as réussi\u00a0! Tu viens de gagner un point de confiance supplémentaire pour la prochaine fois\u00a0!";
               this.won = true;
            } else {
               switch(this.boardMode) {
               case 1:
                  this.title = "Désolé mais tu t'es fait piéger par tes propres mensonges\u00a0!";
                  break;
               case 2:
                  this.title = "Désolé mais on dirait que tu n'arrives pas à gérer deux filles en même temps\u00a0!";
                  break;
               default:
                  this.title = "Dommage - plus de chance la prochaine fois\u00a0!";
               }
            }
         } else if (this.boardMode == 2 && this.baseTime <= 0 && !this.exitFlag) {
            this.title = "Bravo\u00a0!";
            this.won = true;
         } else if (newRecord) {
            this.title = "Bravo ! Tu as fait un bon score\u00a0!";
            this.won = true;
         } else {
            this.title = "Tu ne te fatigues pas trop et ça se voit.";
            this.won = true;
            // Clearing baseTime means a later check of baseTime > 0 in case 6 no longer sends this
            // round to the score list.
            this.baseTime = 0;
         }
         break;
      case 11:
         if (this.confirmAction == 3) {
            this.hudPanel = MenuDialog.createConfirm("Menu principal\u00a0?", false, (byte)2);
         } else if (this.confirmAction == 4) {
            this.hudPanel = MenuDialog.createConfirm("Retour au menu\u00a0?", false, (byte)2);
         } else if (this.confirmAction == 5) {
            this.hudPanel = MenuDialog.createConfirm("Passer le mini-jeu\u00a0?", false, (byte)2);
         } else if (this.confirmAction == 2) {
            this.hudPanel = MenuDialog.createConfirm("Quitter le mini-jeu\u00a0?", false, (byte)2);
         } else {
            this.hudPanel = MenuDialog.createConfirm("Quitter le jeu\u00a0?", false, (byte)2);
         }
         // The confirm dialogs return early so the menu and message code after the switch does not
         // run.
         this.hudPanel.modal = true;
         return;
      case 12:
         if (this.won) {
            ++this.moveCount;
         }

         // This is checked whether or not this result was won, so a count already at 3 shows the
         // success text again.
         if (this.moveCount == 3) {
            this.title = "Tu as réussi\u00a0! Tu viens de gagner un point de confiance supplémentaire pour la prochaine fois\u00a0!";
         } else if (this.won) {
            short nextLevel = (short)(this.levelIndex + 1);
            // Stores the next level, as a 1-based number, in the slot indexed by boardMode. This
            // branch sets neither title nor choices, so nothing is shown.
            this.levelLimits[boardMode] = nextLevel;
            this.resultSaved = true;
         } else {
            this.title = "Désolé mais tu t'es fait prendre la main dans le sac\u00a0!!!";
         }
         break;
      case 13:
         // Expects confirmAction 3 or 5. hudPanel was set to null at the top of this method and is
         // dereferenced below.
         if (this.confirmAction == 3) {
            this.hudPanel = MenuDialog.createConfirm("Menu principal\u00a0?", false, (byte)2);
         } else if (this.confirmAction == 5) {
            this.hudPanel = MenuDialog.createConfirm("Passer le mini-jeu\u00a0?", false, (byte)2);
         }
         this.hudPanel.modal = true;
         return;
      }

      if (this.choices != null) {
         if (this.state == 9) {
            this.showChoices(this.choices, "Top Scores", (byte)2);
         } else {
            // xOffset is always 0 here, so the menu spans the full screen width.
            this.hudPanel = MenuDialog.createMenu(this.choices, (byte)1, DisplayUtil.screenWidth - xOffset, this.subtitle, 0);
            if (newState == 2) {
               // The placeholder must match the sound entry in the pause choices exactly for the
               // replacement to find it.
               this.hudPanel.replaceItem("Son : désactivé", this.lastError);
            }
         }
      } else if (this.title != null) {
         this.showText(this.title, (byte)2, true);
      }
   }

   /**
    * Label for the first entry of the loss menu. In mode 0 it shows the remaining hit points, for
    * example "Continuer (3)".
    */
   public final String readNextOp() {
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

}
