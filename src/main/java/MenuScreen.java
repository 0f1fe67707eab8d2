/*
 * Runs the game's front-end screens (startup logos with asset loading, save prompts, the sound
 * prompt, main menu, extras, debug tools and a rating wheel) from one byte state. The constructor
 * records the starting state, and ensureStarted does one-time setup on the first call to
 * handleInput or paint. enterState then builds the dialogs or images a state needs and clears its
 * start time. handleInput moves between states on key actions or elapsed time, and paint draws the
 * current state, stamping that start time on its first frame. The title art is static and shared:
 * several exits set it to null, and later ensureStarted calls load it again. States 11 to 14 draw
 * through drawWheel, whose positions prepareLayout derives from image sizes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * The logo, save, sound, main menu, extras, rating wheel and debug screens run as one numbered
 * state machine. Each state is set up in enterState, stepped in handleInput and drawn in
 * paint.
 */
public final class MenuScreen extends Scene {
    /**
     * Written by paint in states 2 and 4 on every frame. It counts down one step per 64 ms from
     * fadeMax, and is set to zero once it reaches fadeMin.
     */
    public static int fadeValue;
    public static int fadeMax;
    public static int fadeMin;
    
    /**
     * Set on the first ensureStarted call, so the state setup there and the initial enterState run
     * only once per instance.
     */
    private boolean initialized;
    /**
     * The logo image for states 1, 2 and 4. Each enterState sets it to null, so only the state
     * that loaded it can draw it.
     */
    private Image stateImage;
    /**
     * The text panel of the message states (8, 9, 10, 11, 13, 14, 16, 21, 22 and 24). enterState
     * sets it to null before building the next one.
     */
    private MenuDialog menuPanel;
    /**
     * The selectable list or yes/no dialog of the current state. enterState sets it to null, then
     * either builds one in its switch or builds it from menuOptions at the end.
     */
    private MenuDialog choiceDialog;
    /**
     * Only state 29 builds this warning panel, and enterState does not clear it, unlike menuPanel
     * and choiceDialog.
     */
    private MenuDialog memoryDialog;
    /**
     * Untinted title art for state 16, loaded by paint on first need. handleInput sets it to null
     * whenever it leaves state 16.
     */
    private Image altTitleArt;
    
    /**
     * A one-element array holding the colour passed to drawTitleArt along with altTitleArt. paint
     * sets it to 0 when it loads that image.
     */
    public static int[] altTitleArtBackground = new int[1];
    /**
     * Shared across instances and loaded by loadTitleArt. Every paint case that draws the header
     * reads its height, so it must be loaded before those states paint.
     */
    public static Image titleArt;
    /**
     * Both values go to the loader as tints, and element 0 is also passed to drawTitleArt as the
     * colour argument.
     */
    public static int[] titleArtTints = new int[2];
    /**
     * The three wheel images are loaded once by prepareLayout and kept for later wheel visits.
     */
    private Image centerImage;
    private Image filledSlot;
    private Image emptySlot;

    /**
     * Created when state 13 is entered. drawWheel draws it only when hasOverflow is set, meaning
     * the raw rating was 8.
     */
    public Effect moodEffect;
    
    /**
     * The milliseconds since the highlight last stepped, recomputed at the start of each drawWheel
     * call.
     */
    private long elapsedTime;
    private long lastTickTime;
    /**
     * The wheel round, starting at 1. The highlight steps once elapsedTime exceeds 45 * stage ms:
     * every 45 ms in round 1, 90 ms in round 2 and 135 ms in round 3, where it stops.
     */
    private int stage;
    /**
     * The score drawn by the wheel. prepareLayout clamps it to 1..8 for the label, then to at most
     * 7 because the wheel has seven rows.
     */
    private int rating;
    /**
     * It first holds the prompt shown by states 11 and 14. prepareLayout then replaces it with the
     * rating label, which state 13's panel displays.
     */
    private String message;
    /**
     * The lit row, where 0 is the bottom row at bottomY and 6 is the top row.
     */
    public int highlightRow;
    /**
     * Set when states 11 and 14 are entered, so the first drawWheel frame runs prepareLayout after
     * rating has been chosen.
     */
    private boolean layoutPending;
    /**
     * The direction of the bounce. It is set at row 6 and cleared at row 0, so highlightRow stays
     * within 0..6.
     */
    private boolean movingDown = false;
    /**
     * Added to stage each time the highlight returns to row 0. It is 0 while the wheel only idles,
     * and 1 once the spin starts.
     */
    private int stageIncrement;
    /**
     * The inset of the outer frame in drawWheel. The inner frame sits at twice this inset, and
     * prepareLayout derives padding from it.
     */
    public byte borderWidth = 6;
    /**
     * Set by prepareLayout when the rating was 8. It enables moodEffect on the result screen.
     */
    private boolean hasOverflow;
    
    /**
     * prepareLayout computes these wheel positions from the slot image, the centre image and the
     * screen size. The wheel is drawn in two slot columns at leftX and rightX, and seven rows rise
     * from bottomY to listY.
     */
    private int rowHeight;
    private int slotWidth;
    private int padding;
    private int rightX;
    private int bottomY;
    private int topY;
    private int leftX;
    private int listY;
    
    /**
     * A tinted copy of the title art. drawWheel tiles it only in the clipped band between the two
     * slot columns.
     */
    private Image backdrop;
    private int[] backdropTints = new int[2];
    
    private long stateStartTime;
    /**
     * In states 2 and 4, paint sets this when the fade is over. handleInput then starts loading
     * assets and honours the timeout only once it is set.
     */
    private boolean advanceReady;
    
    /**
     * Current state number, on which handleInput and paint both dispatch.
     */
    private byte state;
    /**
     * Used only in state 29. When false, the memory warning takes input alone and the Oui/Non list
     * is hidden.
     */
    private boolean showBottomDialog;
    /**
     * Set when the sound prompt is opened from the main menu. While set, the prompt returns to
     * state 17 instead of 16, accepts the back action and leaves out the command label.
     */
    private boolean fromMainMenu;
    
    /**
     * States 1, 2, 3, 4, 6, 7 and 15 leave GameManager's transitioning flag as it is, and every
     * other state sets it. State 29's input handling clears it again.
     */
    public MenuScreen(byte targetState) {
        this.state = targetState;
        switch (targetState) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 15:
                return;

            default:
                GameManager.instance.transitioning = true;
        }
    }
    
    /**
     * Called first by both handleInput and paint, so setup is done before anything is stepped or
     * drawn. The cached tints are dropped on every call, and later calls only make sure the shared
     * title art is loaded.
     */
    private void ensureStarted() {
        DisplayUtil.cachedTints = null;
        if (initialized) {
            loadTitleArt();
        } else {
            initialized = true;
            GameManager.instance.fitGirlsInMemory(false);
            if (state >= 15) {
                // loadAssets is called in a loop until loaded turns true. States from 15 up
                // therefore finish the whole load in this call, instead of one step per tick as
                // the logo states do.
                while (!GameManager.instance.loaded) {
                    GameManager.instance.loadAssets();
                }
                GameManager.instance.loadState();
                loadTitleArt();
            }
            // The theme starts for states 16 to 28 only, so the sound prompt (15) and the memory
            // prompt (29) begin silent.
            if (state >= 16 && state <= 28) {
                Audio.play("theme", true);
            }
            // Here enterState is given the state that is already current. So previousState equals
            // it, and the main menu opens with the first entry selected.
            enterState(state);
            showBottomDialog = true;
            // The memory warning is shown alone first when it does not fit above the choice list
            if (state == 29 && memoryDialog.contentHeight > choiceDialog.dialogHeight) {
                showBottomDialog = false;
            }
        }
    }

    /**
     * Loads the tinted art only when titleArt is null, so it is safe to call every frame. The
     * tints are filled in before the load because the loader receives the array.
     */
    public static final void loadTitleArt() {
        if (MenuScreen.titleArt == null) {
            MenuScreen.titleArtTints[0] = 2171169;
            MenuScreen.titleArtTints[1] = 206436;
            MenuScreen.titleArt = ImageLoader.load("titleArt.png", true, MenuScreen.titleArtTints, true);
        }
    }

    /**
     * Hands the target to GameManager.replaceScene instead of changing this.state. This instance
     * therefore stops at its current state, and the new scene does its own setup.
     */
    private void transitionTo(byte targetState, boolean resetFlag) {
        GameManager.instance.replaceScene(targetState, null);
    }

    /**
     * Resets the per-state fields, then builds what the target state needs. Menu states only fill
     * menuOptions, title and selectedIndex, and a single list is built from them after the switch.
     * Some states also call enterState again, which replaces the state set here.
     */
    private void enterState(byte targetState) {
        // Zero means the state has not been painted yet. paint stamps the time on the first
        // frame of the new state, so every timeout in handleInput counts from that paint.
        this.stateStartTime = 0L;
        // Kept so the main menu can put the cursor back on the entry the player came from.
        byte previousState = this.state;
        this.state = targetState;
        this.stateImage = null;
        this.menuPanel = null;
        this.choiceDialog = null;
        this.advanceReady = false;
        String[] menuOptions = null;
        String title = "";
        int selectedIndex = 0;
        
        switch (targetState) {
            case 1:
                stateImage = ImageLoader.loadImage((byte) 30);
                break;
            case 2:
                stateImage = ImageLoader.loadImage((byte) 8);
                break;
            case 4:
                stateImage = ImageLoader.loadImage((byte) 28);
                break;
            case 7:
                // The save prompt has a cancel option, and its initial choice is the true passed
                // here.
                choiceDialog = MenuDialog.create("Tu veux sauvegarder\u00a0?", true, (byte) 2);
                choiceDialog.hasCancel = true;
                break;
            case 8:
                // The status panels for saving in progress (8), success (9) and failure (10). Only
                // the failure panel passes true as its last flag, and it is the only one
                // handleInput waits on for a key.
                menuPanel = MenuDialog.create(DisplayUtil.screenHeight >> 1, DisplayUtil.screenHeight, (byte) 2, (byte) 2, "Sauvegarde...", true, true, false);
                break;
            case 9:
                menuPanel = MenuDialog.create(DisplayUtil.screenHeight >> 1, DisplayUtil.screenHeight, (byte) 2, (byte) 2, "Sauvegarde r\u00e9ussie", true, true, false);
                break;
            case 10:
                menuPanel = MenuDialog.create(DisplayUtil.screenHeight >> 1, DisplayUtil.screenHeight, (byte) 2, (byte) 2, "Sauvegarde \u00e9chou\u00e9e : m\u00e9moire insuffisante", true, true, true);
                break;
            case 11:
                // State 11 rates the current chapter from Chapter.mood. With stageIncrement 0 the
                // wheel idles at round 1 speed until FIRE moves to state 12.
                this.message = "Appuie sur 5 pour voir ton r\u00e9sultat\u00a0!";
                this.layoutPending = true;
                this.rating = Chapter.mood;
                this.stage = 1;
                this.stageIncrement = 0;
                // The prompt panel is centred across three fifths of the screen width, starts two
                // thirds of the way down, and is four item heights tall.
                this.menuPanel = MenuDialog.create(false, DisplayUtil.screenWidth / 5, (DisplayUtil.screenHeight / 3) * 2, (DisplayUtil.screenWidth * 3) / 5, MenuDialog.itemHeight * 4, this.message, 2, (byte) 2, 0xFFFFFF, 0, 0, (byte) 2, false, true);
                break;
            case 12:
                // The spin starts at round 1 and lets the rounds advance. The highlight position
                // is kept from the idle bounce of state 11 or 14.
                this.stageIncrement = 1;
                this.stage = 1;
                this.lastTickTime = GameManager.now();
                this.elapsedTime = 45L;
                break;
            case 13:
                // Built from message, which prepareLayout has already replaced with the rating
                // label. The panel is five item heights tall instead of four.
                this.menuPanel = MenuDialog.create(false, DisplayUtil.screenWidth / 5, (DisplayUtil.screenHeight / 3) * 2, (DisplayUtil.screenWidth * 3) / 5, MenuDialog.itemHeight * 5, this.message, 2, (byte) 2, 0xFFFFFF, 0, 0, (byte) 2, false, true);
                this.moodEffect = new Effect("happy", 40, 50, DisplayUtil.screenWidth);
                break;
            case 14:
                this.message = "Appuie sur 5 pour voir ton r\u00e9sultat sur le jeu entier\u00a0!";
                this.layoutPending = true;
                this.rating = GameManager.instance.mood;
                this.stage = 1;
                this.stageIncrement = 0;
                this.menuPanel = MenuDialog.create(false, DisplayUtil.screenWidth / 5, (DisplayUtil.screenHeight / 3) * 2, (DisplayUtil.screenWidth * 3) / 5, MenuDialog.itemHeight * 4, this.message, 2, (byte) 2, 0xFFFFFF, 0, 0, (byte) 2, false, true);
                break;
            case 15:
                // The sound prompt's initial choice follows the current sound setting.
                choiceDialog = MenuDialog.create("Tu veux du son\u00a0?", SprungMIDP.soundEnabled, (byte) 2);
                break;
            case 16:
                // A panel showing only a blank string over the untinted title art, which any key
                // accepted by the panel dismisses.
                menuPanel = MenuDialog.create(DisplayUtil.screenHeight >> 1, DisplayUtil.screenHeight, (byte) 2, (byte) 2, " ", false, false, true);
                break;
            case 17:
                // Continuer appears only after the first chapter, which shifts the other entries
                // by one. Coming back from the sound prompt (15) in the full list selects index 3,
                // "Son", and in the short list index 2, which is also "Son".
                if (!GameManager.instance.isFirstChapter()) {
                    menuOptions = new String[] {"Continuer", "Nouveau jeu", "Extras", "Son", "Instructions", "\u00c0 propos", "Quitter"};
                    if (previousState == 15) {
                        selectedIndex = 3;
                    } else if (previousState == 18) {
                        selectedIndex = 2;
                    } else {
                        selectedIndex = 0;
                    }
                } else {
                    menuOptions = new String[] {"Nouveau jeu", "Extras", "Son", "Instructions", "\u00c0 propos", "Quitter"};
                    if (previousState == 15) {
                        selectedIndex = 2;
                    } else if (previousState == 18) {
                        selectedIndex = 1;
                    } else {
                        selectedIndex = 0;
                    }
                }
                break;
            case 18:
                // Counts the unlocked extras so that the no-extras case can be caught below.
                int unlockedCount = 0;
                String[] extrasOptions = new String[4];
                // unlockedGames is a bit set in which bits 1, 2 and 4 unlock the three extras. Locked
                // entries stay null in the array.
                if ((GameManager.instance.unlockedGames & 1) == 1) {
                    extrasOptions[0] = "Pistes brouill\u00e9es";
                    unlockedCount++;
                }
                if ((GameManager.instance.unlockedGames & 2) == 2) {
                    extrasOptions[1] = "Tournez man\u00e8ge";
                    unlockedCount++;
                }
                if ((GameManager.instance.unlockedGames & 4) == 4) {
                    extrasOptions[2] = "Rencontres";
                    unlockedCount++;
                }
                extrasOptions[3] = "Menu principal";
                // The locked (null) entries are removed. For example, unlockedGames = 5 gives
                // "Pistes brouillées", "Rencontres" and "Menu principal".
                menuOptions = MenuDialog.withoutNulls(extrasOptions);
                // With nothing unlocked, a scene is pushed on top, and the list below still holds
                // only "Menu principal".
                if (unlockedCount == 0) {
                    GameManager.instance.pushScene((byte) 1, 10, null);
                }
                title = "Extras";
                break;
            case 19:
                // handleInput matches these labels word for word.
                menuOptions = new String[] {"Scene Select", "Mini-jeux", "Le Lovetest", "Tester le son", "Debug Specs", "Debug Keys", "Effacer la sauvegarde", "Menu principal"};
                title = "Debug";
                break;
            case 20:
                // Playback stops before the track list is shown. The list is built from
                // Audio.trackNames as given, and a selected label is passed straight back to
                // Audio.play.
                Audio.stop();
                menuOptions = Audio.trackNames;
                title = "Tester le son";
                break;
            case 21:
                // The text lists the screen size and Runtime.totalMemory, then each content type
                // that MMAPI reports for all protocols, one per line.
                String specsInfo = DisplayUtil.screenWidth + "x" + DisplayUtil.screenHeight + "\n" + (int)Runtime.getRuntime().totalMemory();
                String[] contentTypes = Manager.getSupportedContentTypes(null);
                for (int i = 0; i < contentTypes.length; i++) {
                    specsInfo = specsInfo + "\n" + contentTypes[i];
                }
                menuPanel = MenuDialog.create(0, DisplayUtil.screenHeight, (byte) 0, (byte) 2, specsInfo, false, true, true);
                break;
            case 22:
                // A blank panel. In state 22, handleInput replaces it with one showing each key
                // code as it arrives.
                menuPanel = MenuDialog.create(DisplayUtil.screenHeight >> 1, DisplayUtil.screenHeight, (byte) 2, (byte) 2, " ", false, false, false);
                break;
            case 23:
                choiceDialog = MenuDialog.create("Quitter le jeu\u00a0?", false, (byte) 2);
                // The flag closeOnBack is set on this quit dialog and on the new-game dialog, but
                // not on the sound or save prompts.
                choiceDialog.closeOnBack = true;
                break;
            case 24:
                // A first-chapter game has nothing to overwrite, so setup jumps to state 28, which
                // also becomes the current state. No list is built because menuOptions stays null.
                if (GameManager.instance.isFirstChapter()) {
                    enterState((byte) 28);
                    break;
                }
                // A yes/no dialog with an empty title. The warning panel below is sized from the
                // dialog's height minus the spacing, so it fills the space above the choices.
                choiceDialog = MenuDialog.create("", false, (byte) 2);
                choiceDialog.closeOnBack = true;
                int panelContentHeight = choiceDialog.dialogHeight - MenuDialog.spacing;
                menuPanel = MenuDialog.create(panelContentHeight >> 1, panelContentHeight, (byte) 2, (byte) 2, "Cette op\u00e9ration va \u00e9craser le jeu en cours\u00a0!", false, true, false);
                break;
            case 25:
                // There is one entry per 16 script values, minus one. For example, a script of
                // length 160 gives "Scene 1" to "Scene 9", and choosing index i sets the chapter
                // to i + 1.
                menuOptions = new String[(GameManager.instance.script.length >> 4) - 1];
                for (int scene = menuOptions.length; scene > 0; scene--) {
                    menuOptions[scene - 1] = "Scene " + scene;
                }
                break;
            case 28:
                // The game is reset and a scene is pushed here. On the next tick, handleInput case
                // 28 picks the next screen from lastResult.
                GameManager.instance.resetGame();
                GameManager.instance.pushScene((byte) 1, 0, null);
                break;
            case 29:
                // A negative header height is treated as 0, so the warning panel starts at the top
                // of the screen.
                int headerHeight = GameManager.instance.getHeaderHeight(false);
                if (headerHeight < 0) {
                    headerHeight = 0;
                }
                memoryDialog = MenuDialog.create(headerHeight, DisplayUtil.screenHeight - headerHeight, (byte) 0, (byte) 2, "Vous devez lib\u00e9rer de la m\u00e9moire pour sauvegarder. Voulez-vous continuer\u00a0?", true, true, false);
                // The Oui/Non list for state 29. It takes input once showBottomDialog is true.
                choiceDialog = MenuDialog.create(new String[] {"Oui", "Non"}, (byte) 1, DisplayUtil.screenHeight, "", 0);
                break;
        }

        if (menuOptions != null) {
            // Every list built from menuOptions spans the screen height minus the header, with the
            // given title and initial selection.
            choiceDialog = MenuDialog.create(menuOptions, (byte) 1, DisplayUtil.screenHeight - GameManager.instance.getHeaderHeight(true), title, selectedIndex);
        }
    }

    /**
     * This is the input tick for the current state. In most menu states action 98 acts as back
     * and 99 opens the debug menu. Choices are matched by their label text, so the labels here and
     * in enterState must stay identical.
     */
    public final void handleInput(int keyCode, int action) {
        long elapsed;
        // elapsed stays 0 until paint has stamped stateStartTime, so no timeout can fire before
        // the state's first frame.
        ensureStarted();
        elapsed = 0L;
        if (this.stateStartTime != 0L) {
            elapsed = GameManager.now() - this.stateStartTime;
        }

        switch (this.state) {
            case 0:
                break;
            case 1:
                // The first logo holds for 1.5 s with no fade.
                if (elapsed >= 1500L) {
                    enterState((byte) 2);
                }
                break;
            case 2:
                // paint sets advanceReady when the fade ends. Assets keep loading one step
                // per tick, and the logo holds for 3 s counted from its first frame.
                if (this.advanceReady) {
                    GameManager.instance.loadAssets();
                    if (elapsed >= 3000L) {
                        enterState((byte) 4);
                    }
                }
                break;
            case 4:
                if (this.advanceReady) {
                    GameManager.instance.loadAssets();
                    if (elapsed >= 3000L) {
                        enterState((byte) 5);
                    }
                }
                break;
            // State 5 has no paint case. paint still stamps its start time before the switch, so
            // the 3 s wait below counts from then.
            case 5:
                this.advanceReady = true;
                if (this.advanceReady) {
                    GameManager.instance.loadAssets();
                    // FIRE skips the wait. A failed save leads to the memory prompt (29) and
                    // a successful one to the sound prompt (15).
                    if (action == Canvas.FIRE || elapsed >= 3000L) {
                        if (!GameManager.instance.saveGame()) {
                            transitionTo((byte) 29, false);
                            DisplayUtil.cachedTints = null;
                        } else {
                            transitionTo((byte) 15, false);
                            DisplayUtil.cachedTints = null;
                        }
                    }
                }
                break;
            case 7:
                // A true result from the dialog is treated as a confirmed choice. The choice is
                // then read back as its label text.
                if (this.choiceDialog.handleInput(keyCode, action)) {
                    if (this.choiceDialog.getSelected().equals("Oui")) {
                        enterState((byte) 8);
                    } else {
                        GameManager.instance.popScene(-1);
                        // This drops the shared art reference. ensureStarted reloads it when a menu
                        // state runs again.
                        MenuScreen.titleArt = null;
                        GameManager.headerImage = null;
                    }
                }
                break;
            case 8:
                // Saving runs to completion in this one tick, and the result chooses the success
                // or failure panel.
                if (GameManager.instance.saveState(true, true)) {
                    enterState((byte) 9);
                } else {
                    enterState((byte) 10);
                }
                break;
            case 9:
                // The success panel stays for 1 s, then the scene is popped and the shared images
                // are released.
                if (elapsed >= 1000L) {
                    GameManager.instance.popScene(0);
                    MenuScreen.titleArt = null;
                    GameManager.headerImage = null;
                }
                break;
            case 10:
                // The failure panel waits until the player dismisses it.
                if (this.menuPanel.handleInput(keyCode, action)) {
                    GameManager.instance.popScene(0);
                    MenuScreen.titleArt = null;
                    GameManager.headerImage = null;
                }
                break;
            case 11:
            case 14:
                // Only FIRE starts the spin. Other keys never reach the panel.
                if (action == Canvas.FIRE && this.menuPanel.handleInput(keyCode, action)) {
                    enterState((byte) 12);
                }
                break;
            // Nothing happens on input here. drawWheel runs the spin and enters state 13 itself.
            case 12:
                break;
            case 13:
                // Action 98 does not close the result.
                if (action != 98 && this.menuPanel.handleInput(keyCode, action)) {
                    GameManager.instance.popScene(0);
                    MenuScreen.titleArt = null;
                    GameManager.headerImage = null;
                }
                break;
            case 15:
                // Action 99 opens the debug menu and action 98 goes back. Back works only when the
                // prompt was opened from the main menu.
                if (action == 99) {
                    enterState((byte) 19);
                } else if (this.fromMainMenu && action == 98) {
                    enterState((byte) 17);
                } else if (this.choiceDialog.handleInput(keyCode, action)) {
                    if (this.choiceDialog.getSelected().equals("Oui")) {
                        // The theme starts only when sound was off, so a theme that is already
                        // playing is not played again.
                        if (!SprungMIDP.soundEnabled) {
                            SprungMIDP.setSoundEnabled(true);
                            Audio.play("theme", true);
                        }
                    } else {
                        Audio.stop();
                        SprungMIDP.setSoundEnabled(false);
                    }
                    // The first run goes on to the blank title panel (16), and a visit from the
                    // menu goes back to the menu.
                    enterState(this.fromMainMenu ? (byte) 17 : (byte) 16);
                }
                break;
            case 16:
                if (action == 99) {
                    enterState((byte) 19);
                    this.altTitleArt = null;
                    break;
                }
                // Back is ignored on the title panel, and any key the panel accepts opens the main
                // menu.
                if (action == 98) break;
                if (this.menuPanel.handleInput(keyCode, action)) {
                    enterState((byte) 17);
                    this.altTitleArt = null;
                }
                break;
            case 17:
                if (action == 99) {
                    enterState((byte) 19);
                } else if (action == 98) {
                    // Back does nothing on the main menu.
                    return;
                } else if (this.choiceDialog.handleInput(keyCode, action)) {
                    Object selected;
                    // Choices are matched by label, so the same code serves both menu lists even
                    // though their indices differ.
                    if ((selected = this.choiceDialog.getSelected()).equals("Continuer")) {
                        Audio.stop();
                        // Continuing stops the music and starts the game scene.
                        GameManager.instance.resetToScene((byte) 6, 0, null);
                    } else if (selected.equals("Nouveau jeu")) {
                        enterState((byte) 24);
                    } else if (selected.equals("Extras")) {
                        enterState((byte) 18);
                    } else if (selected.equals("Son")) {
                        this.fromMainMenu = true;
                        enterState((byte) 15);
                    } else if (selected.equals("Instructions")) {
                        GameManager.instance.pushScene((byte) 1, 2, null);
                    } else if (selected.equals("\u00c0 propos")) {
                        GameManager.instance.pushScene((byte) 1, 1, null);
                    } else if (selected.equals("Quitter")) {
                        enterState((byte) 23);
                    }
                }
                break;
            case 18:
                if (action == 99) {
                    enterState((byte) 19);
                } else if (action == 98) {
                    enterState((byte) 17);
                } else if (this.choiceDialog.handleInput(keyCode, action)) {
                    Object selected;
                    if ((selected = this.choiceDialog.getSelected()).equals("Menu principal")) {
                        enterState((byte) 17);
                    } else {
                        // Music stops before a mini-game. This scene is replaced by state 18
                        // before the game is pushed, so popping the game leads back to a freshly
                        // built Extras list.
                        Audio.stop();
                        if (selected.equals("Tournez man\u00e8ge")) {
                            GameManager.instance.replaceScene(18, null);
                            GameManager.instance.pushScene((byte) 4, 5, null);
                        } else if (selected.equals("Pistes brouill\u00e9es")) {
                            GameManager.instance.replaceScene(18, null);
                            GameManager.instance.pushScene((byte) 4, 4, null);
                        } else if (selected.equals("Rencontres")) {
                            GameManager.instance.replaceScene(18, null);
                            GameManager.instance.pushScene((byte) 4, 6, null);
                        }
                    }
                }
                break;
            case 19:
                if (action == 98) {
                    enterState((byte) 17);
                } else if (this.choiceDialog.handleInput(keyCode, action)) {
                    Object selected;
                    if ((selected = this.choiceDialog.getSelected()).equals("Menu principal")) {
                        enterState((byte) 17);
                    } else if (selected.equals("Scene Select")) {
                        enterState((byte) 25);
                    } else if (selected.equals("Tester le son")) {
                        enterState((byte) 20);
                    } else if (selected.equals("Debug Specs")) {
                        enterState((byte) 21);
                    } else if (selected.equals("Debug Keys")) {
                        enterState((byte) 22);
                    } else if (selected.equals("Effacer la sauvegarde")) {
                        // Erasing the save resets the game, locks every extra, zeroes the ten
                        // level limits, saves that state and goes to a new main menu scene.
                        GameManager.instance.resetGame();
                        GameManager.instance.unlockedGames = 0;
                        for (int slot = 0; slot < 10; slot++) {
                            SaveData.levelLimits[slot] = 0;
                        }
                        GameManager.instance.saveState(true, true);
                        transitionTo((byte) 17, true);
                    } else if (selected.equals("Mini-jeux")) {
                        // The value 7 sets bits 1, 2 and 4, which unlocks all three extras.
                        GameManager.instance.unlockedGames = 7;
                        // Saved, as every menu screen built later (Extras again after a mini-game)
                        // reads the unlockedGames back from the record.
                        GameManager.instance.saveState(false, true);
                        enterState((byte) 18);
                    } else if (selected.equals("Le Lovetest")) {
                        GameManager.instance.pushScene((byte) 3, 11, null);
                    }
                }
                break;
            case 20:
                if (action == 98) {
                    enterState((byte) 19);
                } else {
                    if (this.choiceDialog.handleInput(keyCode, action)) {
                        // Plays the chosen track once (looping off). The list stays open for
                        // another choice.
                        Audio.play(this.choiceDialog.getSelected(), false);
                    }
                }
                break;
            case 21:
                // The specs panel closes on back or on any key the panel accepts.
                if (action == 98 || this.menuPanel.handleInput(keyCode, action)) {
                    enterState((byte) 19);
                }
                break;
            case 22:
                if (action == 99) {
                    enterState((byte) 19);
                } else if (keyCode != 0) {
                    // This shows the numeric code of each non-zero key code.
                    this.menuPanel = MenuDialog.create(DisplayUtil.screenHeight >> 2, DisplayUtil.screenHeight, (byte) 0, (byte) 2, keyCode + "", false, true, false);
                }
                break;
            case 23:
                if (action == 99) {
                    enterState((byte) 19);
                } else if (action == 98) {
                    enterState((byte) 17);
                } else if (this.choiceDialog.handleInput(keyCode, action)) {
                    if (this.choiceDialog.getSelected().equals("Oui")) {
                        Audio.stop();
                        // Quitting stops the audio before the app exits.
                        SprungMIDP.exit();
                    } else {
                        enterState((byte) 17);
                    }
                }
                break;
            case 24:
                if (action == 99) {
                    enterState((byte) 19);
                } else if (action == 98) {
                    enterState((byte) 17);
                } else if (this.choiceDialog.handleInput(keyCode, action)) {
                    if (this.choiceDialog.getSelected().equals("Oui")) {
                        // Oui goes through state 28, which resets the game before starting it.
                        enterState((byte) 28);
                    } else {
                        enterState((byte) 17);
                    }
                }
                break;
            case 25:
                if (action == 98) {
                    enterState((byte) 19);
                    // Leaving the scene list releases the shared images, and ensureStarted loads
                    // the title art again on the next call.
                    MenuScreen.titleArt = null;
                    GameManager.headerImage = null;
                } else if (this.choiceDialog.handleInput(keyCode, action)) {
                    // Entry i of the list maps to chapter i + 1, matching the "Scene" labels built
                    // in enterState.
                    GameManager.instance.chapter = (byte)(this.choiceDialog.selectedIndex + 1);
                    Audio.stop();
                    GameManager.instance.resetToScene((byte) 6, 0, null);
                    MenuScreen.titleArt = null;
                    GameManager.headerImage = null;
                }
                break;
            case 28:
                // A negative lastResult opens a new main menu scene. Any other value starts the
                // game scene and releases the shared images.
                if (GameManager.instance.lastResult < 0) {
                    transitionTo((byte) 17, true);
                } else {
                    GameManager.instance.resetToScene((byte) 6, 0, null);
                    MenuScreen.titleArt = null;
                    GameManager.headerImage = null;
                }
                break;
            case 29:
                // This clears the transitioning flag that the constructor set for state 29.
                GameManager.instance.transitioning = false;
                if (this.showBottomDialog) {
                    if (this.choiceDialog.handleInput(keyCode, action)) {
                        if (this.choiceDialog.getSelected().equals("Oui")) {
                            GameManager.instance.active = false;
                            transitionTo((byte) 15, false);
                            DisplayUtil.cachedTints = null;
                        } else {
                            // Non destroys the MIDlet directly instead of returning to a menu.
                            SprungMIDP.midlet.destroyApp(true);
                        }
                    }
                } else if (this.memoryDialog.handleInput(keyCode, action) && action != 98) {
                    this.showBottomDialog = true;
                }
                break;
        }
    }

    /**
     * Stamps the state's start time on its first frame, then draws the state. The dialog-based
     * states return false. The logo, wheel and save-panel states return true, as does any state
     * with no case here.
     */
    public final boolean paint(Graphics g) {
        ensureStarted();

        if (this.stateStartTime == 0L) {
            this.stateStartTime = GameManager.now();
        }

        switch (this.state) {
            case 0:
                // State 0 does one asset-load step, clears the screen to black and moves to state
                // 1 in the same frame.
                GameManager.instance.loadAssets();
                g.setColor(0);
                g.fillRect(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
                DisplayUtil.flush();
                enterState((byte) 1);
                break;

            case 1:
                g.setColor(0xfffffff);
                g.fillRect(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
                int logoHeight = this.stateImage.getHeight();
                // Centres the logo vertically. Width centring comes from the HCENTER anchor at
                // half the screen width.
                int logoY = (DisplayUtil.screenHeight - logoHeight) >> 1;
                g.drawImage(this.stateImage, DisplayUtil.screenWidth >> 1, logoY, Graphics.HCENTER | Graphics.TOP);
                DisplayUtil.flush();
                break;

            case 2:
                g.setColor(0xfffffff);
                g.fillRect(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
                // The fade drops one step per 64 ms from 31. At 960 ms, 31 - (960 >> 6) = 16,
                // which is at most fadeMin, so the fade snaps to 0 and the logo may advance.
                fadeMax = 0x1f;
                fadeMin = 0x10;
                int elapsed = (int)(GameManager.now() - this.stateStartTime);
                fadeValue = fadeMax - (elapsed >> 6);
                // Keeps the value from going above fadeMax.
                if (fadeValue > fadeMax) fadeValue = fadeMax;
                if (fadeValue <= fadeMin) {
                    fadeValue = 0;
                    this.advanceReady = true;
                }
                logoHeight = this.stateImage.getHeight();
                logoY = (DisplayUtil.screenHeight - logoHeight) >> 1;
                g.drawImage(this.stateImage, DisplayUtil.screenWidth >> 1, logoY, Graphics.HCENTER | Graphics.TOP);
                if (fadeValue > 0) {
                    // The fade is drawn only over the logo's band, from logoY down to the logo's
                    // bottom.
                    DisplayUtil.drawFade(g, fadeValue, logoY, logoY + logoHeight);
                }
                DisplayUtil.flush();
                break;

            case 4:
                g.setColor(0);
                g.fillRect(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
                logoHeight = this.stateImage.getHeight();
                logoY = (DisplayUtil.screenHeight - logoHeight) >> 1;
                g.drawImage(this.stateImage, DisplayUtil.screenWidth >> 1, logoY, Graphics.HCENTER | Graphics.TOP);
                // State 4 fades from 15 to 0. That ends at the same 960 ms as state 2, because 15
                // - 15 = 0.
                fadeMax = 0xf;
                fadeMin = 0;
                elapsed = (int)(GameManager.now() - this.stateStartTime);
                fadeValue = fadeMax - (elapsed >> 6);
                if (fadeValue > fadeMax) fadeValue = fadeMax;
                if (fadeValue <= fadeMin) {
                    fadeValue = 0;
                    this.advanceReady = true;
                }
                if (fadeValue > 0) {
                    DisplayUtil.drawFade(g, fadeValue, logoY, logoY + logoHeight);
                }
                DisplayUtil.flush();
                break;

            case 7:
                int headerHeight = GameManager.instance.getHeaderHeight(true);
                // Centres the title art in the area below the header. For example, a 208 px screen
                // with a 20 px header and 100 px art gives (208 - 20 - 100) >> 1 = 44, so the art
                // is drawn at y = 64.
                int artYOffset = (DisplayUtil.screenHeight - headerHeight - MenuScreen.titleArt.getHeight()) >> 1;
                DisplayUtil.drawTitleArt(g, MenuScreen.titleArt, 0, DisplayUtil.screenHeight, MenuScreen.titleArtTints[0], Graphics.HCENTER, -1, headerHeight + artYOffset);
                GameManager.instance.drawHeader(g, true);
                this.choiceDialog.paint(g);
                // Draws command label 0 over the prompt.
                DisplayUtil.drawCommand((byte)0);
                return false;

            case 8:
            case 9:
                headerHeight = GameManager.instance.getHeaderHeight(true);
                artYOffset = (DisplayUtil.screenHeight - headerHeight - MenuScreen.titleArt.getHeight()) >> 1;
                DisplayUtil.drawTitleArt(g, MenuScreen.titleArt, 0, DisplayUtil.screenHeight, MenuScreen.titleArtTints[0], Graphics.HCENTER, -1, headerHeight + artYOffset);
                GameManager.instance.drawHeader(g, true);
                this.menuPanel.paint(g);
                DisplayUtil.flush();
                break;

            case 10:
                headerHeight = GameManager.instance.getHeaderHeight(true);
                artYOffset = (DisplayUtil.screenHeight - headerHeight - MenuScreen.titleArt.getHeight()) >> 1;
                DisplayUtil.drawTitleArt(g, MenuScreen.titleArt, 0, DisplayUtil.screenHeight, MenuScreen.titleArtTints[0], Graphics.HCENTER, -1, headerHeight + artYOffset);
                GameManager.instance.drawHeader(g, true);
                this.menuPanel.paint(g);
                break;

            case 11:
                // States 11, 12 and 14 draw the animated wheel. Only state 13 draws the final
                // result.
                drawWheel(g, false);
                this.menuPanel.paint(g);
                return true;

            case 12:
                drawWheel(g, false);
                return true;

            case 13:
                drawWheel(g, true);
                this.menuPanel.paint(g);
                return true;

            case 14:
                drawWheel(g, false);
                this.menuPanel.paint(g);
                return true;

            case 15:
                headerHeight = GameManager.instance.getHeaderHeight(true);
                artYOffset = (DisplayUtil.screenHeight - headerHeight - MenuScreen.titleArt.getHeight()) >> 1;
                DisplayUtil.drawTitleArt(g, MenuScreen.titleArt, 0, DisplayUtil.screenHeight, MenuScreen.titleArtTints[0], Graphics.HCENTER, -1, headerHeight + artYOffset);
                GameManager.instance.drawHeader(g, true);
                this.choiceDialog.paint(g);
                if (!this.fromMainMenu) {
                    DisplayUtil.drawCommand((byte)0);
                }
                return false;

            case 16:
                if (this.altTitleArt == null) {
                    // An untinted copy is loaded once per visit, on a black background.
                    // The vertical offset still uses titleArt's height, so titleArt must be
                    // loaded.
                    this.altTitleArt = ImageLoader.load("titleArt.png", true);
                    MenuScreen.altTitleArtBackground[0] = 0;
                }
                headerHeight = GameManager.instance.getHeaderHeight(true);
                artYOffset = (DisplayUtil.screenHeight - headerHeight - MenuScreen.titleArt.getHeight()) >> 1;
                DisplayUtil.drawTitleArt(g, this.altTitleArt, 0, DisplayUtil.screenHeight, MenuScreen.altTitleArtBackground[0], Graphics.HCENTER, -1, headerHeight + artYOffset);
                GameManager.instance.drawHeader(g, true);
                this.menuPanel.paint(g);
                return false;

            case 17:
                headerHeight = GameManager.instance.getHeaderHeight(true);
                artYOffset = (DisplayUtil.screenHeight - headerHeight - MenuScreen.titleArt.getHeight()) >> 1;
                DisplayUtil.drawTitleArt(g, MenuScreen.titleArt, 0, DisplayUtil.screenHeight, MenuScreen.titleArtTints[0], Graphics.HCENTER, -1, headerHeight + artYOffset);
                GameManager.instance.drawHeader(g, true);
                this.choiceDialog.paint(g);
                DisplayUtil.drawCommand((byte)0);
                return false;

            case 18:
                headerHeight = GameManager.instance.getHeaderHeight(true);
                artYOffset = (DisplayUtil.screenHeight - headerHeight - MenuScreen.titleArt.getHeight()) >> 1;
                DisplayUtil.drawTitleArt(g, MenuScreen.titleArt, 0, DisplayUtil.screenHeight, MenuScreen.titleArtTints[0], Graphics.HCENTER, -1, headerHeight + artYOffset);
                GameManager.instance.drawHeader(g, true);
                this.choiceDialog.paint(g);
                return false;

            case 19:
            case 20:
            case 25:
                // The debug screens draw a plain backdrop instead of the title art and header.
                DisplayUtil.drawBackdrop(g, null, 0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
                this.choiceDialog.paint(g);
                return false;

            case 21:
            case 22:
                DisplayUtil.drawBackdrop(g, null, 0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
                this.menuPanel.paint(g);
                return false;

            case 23:
                headerHeight = GameManager.instance.getHeaderHeight(true);
                artYOffset = (DisplayUtil.screenHeight - headerHeight - MenuScreen.titleArt.getHeight()) >> 1;
                DisplayUtil.drawTitleArt(g, MenuScreen.titleArt, 0, DisplayUtil.screenHeight, MenuScreen.titleArtTints[0], Graphics.HCENTER, -1, headerHeight + artYOffset);
                GameManager.instance.drawHeader(g, true);
                this.choiceDialog.paint(g);
                return false;

            case 24:
                headerHeight = GameManager.instance.getHeaderHeight(true);
                artYOffset = (DisplayUtil.screenHeight - headerHeight - MenuScreen.titleArt.getHeight()) >> 1;
                DisplayUtil.drawTitleArt(g, MenuScreen.titleArt, 0, DisplayUtil.screenHeight, MenuScreen.titleArtTints[0], Graphics.HCENTER, -1, headerHeight + artYOffset);
                // The new-game warning is drawn without the header, and the choices are drawn on
                // top of the panel.
                this.menuPanel.paint(g);
                this.choiceDialog.paint(g);
                return false;

            case 29:
                headerHeight = GameManager.instance.getHeaderHeight(true);
                artYOffset = (DisplayUtil.screenHeight - headerHeight - MenuScreen.titleArt.getHeight()) >> 1;
                DisplayUtil.drawTitleArt(g, MenuScreen.titleArt, 0, DisplayUtil.screenHeight, MenuScreen.titleArtTints[0], Graphics.HCENTER, -1, headerHeight + artYOffset);
                GameManager.instance.drawHeader(g, true);
                this.memoryDialog.paint(g);
                if (this.showBottomDialog) {
                    this.choiceDialog.paint(g);
                } else {
                    // While the warning shows alone, the left soft key label takes the place of the
                    // choice list.
                    DisplayUtil.drawSecondaryCommand((byte)1);
                }
                DisplayUtil.drawCommand((byte)0);
                return false;
        }

        // States with no case here, such as 3, 5 and 6, draw nothing and return true.
        return true;
    }

    /**
     * Draws the rating wheel: seven rows of slots in two columns under a centre image. With
     * showResult false the highlight steps through the rows, and with true the final rating is
     * shown.
     */
    public final void drawWheel(Graphics g, boolean showResult) {
        // elapsedTime is measured from lastTickTime. That time is set when the spin starts and
        // again on every step.
        this.elapsedTime = GameManager.now() - this.lastTickTime;
        // The layout waits for the first wheel frame, after states 11 and 14 have set rating.
        if (this.layoutPending) {
            prepareLayout();
            this.layoutPending = false;
        }
        g.setColor(0);
        g.fillRect(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
        g.setColor(0xffffff);
        // Two nested frames: the outer one is inset by borderWidth and the inner one by twice
        // that. With the default of 6, that is 6 px and 12 px.
        g.drawRect(this.borderWidth, this.borderWidth, DisplayUtil.screenWidth - 1 - (this.borderWidth << 1), DisplayUtil.screenHeight - 1 - (this.borderWidth << 1));
        g.drawRect(this.borderWidth << 1, this.borderWidth << 1, DisplayUtil.screenWidth - 1 - (this.borderWidth << 2), DisplayUtil.screenHeight - 1 - (this.borderWidth << 2));
        // Clips to the band between the two slot columns, from the right edge of the left column
        // to rightX, seven rows tall from listY. The backdrop tiles only there.
        g.setClip(this.leftX + this.slotWidth, this.listY, this.rightX - this.leftX - this.slotWidth, this.rowHeight * 7);
        DisplayUtil.drawTiled(g, this.backdrop, this.listY, DisplayUtil.screenHeight, this.backdropTints[0], 0x20);
        // The clip is restored, so the slots and centre image are not cut off.
        g.setClip(0, 0, DisplayUtil.screenWidth, DisplayUtil.screenHeight);
        if (!showResult) {
            for (int row = 0; row < 7; row++) {
                // The lit row gets no empty slot, because a filled slot is drawn there after the
                // loop.
                if (row != this.highlightRow) {
                    g.drawImage(this.emptySlot, this.leftX, this.bottomY - row * this.rowHeight, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.emptySlot, this.rightX, this.bottomY - row * this.rowHeight, Graphics.TOP | Graphics.LEFT);
                }
                // In round 3, the rows below the rising highlight stay filled, so the wheel fills
                // from the bottom as it nears the result.
                if (this.stage == 3 && row < this.highlightRow) {
                    g.drawImage(this.filledSlot, this.leftX, this.bottomY - row * this.rowHeight, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.filledSlot, this.rightX, this.bottomY - row * this.rowHeight, Graphics.TOP | Graphics.LEFT);
                }
            }
            g.drawImage(this.filledSlot, this.leftX, this.bottomY - this.highlightRow * this.rowHeight, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.filledSlot, this.rightX, this.bottomY - this.highlightRow * this.rowHeight, Graphics.TOP | Graphics.LEFT);
            // The highlight bounces up and down, slowing each round until it stops on the result in round 3
            if (this.elapsedTime > 45 * this.stage) {
                this.lastTickTime = GameManager.now();
                // The stop check runs before the step. In round 3 the wheel stops when the
                // highlight is on row rating - 1, so a rating of 3 stops on the third row from
                // the bottom. The label for state 13's panel was already put in message by
                // prepareLayout.
                if (this.stage == 3 && this.highlightRow == this.rating - 1) {
                    enterState((byte) 13);
                }
                // Row 6 is the top, so the direction turns there and the highlight never goes past
                // it.
                if (this.highlightRow == 6) {
                    this.movingDown = true;
                }
                if (!this.movingDown) {
                    this.highlightRow++;
                }
                if (this.movingDown) {
                    this.highlightRow--;
                }
                // Each return to the bottom row ends a round. stageIncrement is 0 while states 11 and 14
                // wait for the key, so the highlight keeps bouncing at round 1 speed. State 12
                // sets it to 1, so the rounds advance.
                if (this.highlightRow == 0) {
                    this.movingDown = false;
                    this.stage += this.stageIncrement;
                }
            }
        } else {
            // With an overflowing rating, the effect is drawn before the slots with false and
            // again after the centre image with true.
            if (this.hasOverflow) {
                this.moodEffect.draw(g, false);
            }
            for (int row = 0; row < 7; row++) {
                // The result fills the first rating rows counted from the bottom.
                if (row < this.rating) {
                    g.drawImage(this.filledSlot, this.leftX, this.bottomY - row * this.rowHeight, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.filledSlot, this.rightX, this.bottomY - row * this.rowHeight, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.emptySlot, this.leftX, this.bottomY - row * this.rowHeight, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.emptySlot, this.rightX, this.bottomY - row * this.rowHeight, Graphics.TOP | Graphics.LEFT);
                }
            }
            // Draws command label 1 on the result screen.
            DisplayUtil.drawSecondaryCommand((byte)1);
        }
        // When the centre image is shorter than the space from topY to listY, the space is filled
        // above and below the image and framed. For example, a 60 px space and a 40 px image give
        // a 10 px bar at the top and a 9 px bar after the image.
        if (this.centerImage.getHeight() < this.listY - this.topY) {
            // The image is centred at ((listY + topY - 2) >> 1) + 1, which is halfway between topY
            // and listY.
            g.drawImage(this.centerImage, DisplayUtil.screenWidth >> 1, (this.listY + this.topY - 2 >> 1) + 1, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0x68000e);
            g.fillRect(this.leftX, this.topY, this.centerImage.getWidth(), (this.listY - this.topY - this.centerImage.getHeight() + 1) >> 1);
            g.fillRect(this.leftX, this.topY + ((this.listY - this.topY - this.centerImage.getHeight()) >> 1) + this.centerImage.getHeight(), this.centerImage.getWidth(), (this.listY - this.topY - this.centerImage.getHeight() - 1) >> 1);
            g.setColor(0x4d000a);
            g.drawRect(this.leftX, this.topY, this.centerImage.getWidth() - 1, this.listY - this.topY - 1);
            g.setColor(0x68000e);
            g.drawLine(this.leftX + 1, this.listY - 1, this.leftX + this.centerImage.getWidth() - 2, this.listY - 1);
        } else {
            // When the image does not fit, it is drawn at the same centre with no bars or frame.
            g.drawImage(this.centerImage, DisplayUtil.screenWidth >> 1, (this.listY + this.topY - 2 >> 1) + 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (showResult && this.hasOverflow) {
            this.moodEffect.draw(g, true);
        }
    }

    /**
     * Loads the wheel images on first use and clamps the rating. It then replaces message with the
     * rating's label and computes the slot positions from the image and screen sizes. It must run
     * before drawWheel reads any position field.
     */
    public final void prepareLayout() {
        if (this.backdrop == null) {
            this.backdropTints[0] = 0x323232;
            this.backdropTints[1] = 0x56000f;
            this.backdrop = ImageLoader.load("titleArt.png", true, this.backdropTints, true);
        }
        if (this.centerImage == null) {
            this.centerImage = ImageLoader.loadImage((byte) 25);
        }
        if (this.filledSlot == null) {
            this.filledSlot = ImageLoader.loadImage((byte) 26);
        }
        if (this.emptySlot == null) {
            this.emptySlot = ImageLoader.loadImage((byte) 27);
        }
        // Ratings below 1 or above 8 are clamped, so every value gets one of the eight labels.
        if (this.rating < 1) {
            this.rating = 1;
        }
        if (this.rating > 8) {
            this.rating = 8;
        }
        switch (this.rating) {
            case 1:
                this.message = "L\u00e9thargique";
                break;
            case 2:
                this.message = "Z\u00e9ro comp\u00e9tence";
                break;
            case 3:
                this.message = "Que du bla-bla";
                break;
            case 4:
                this.message = "No risque";
                break;
            case 5:
                this.message = "Ti\u00e8de";
                break;
            case 6:
                this.message = "Chaud bouillant";
                break;
            case 7:
                this.message = "Hot saucisse";
                break;
            case 8:
                this.message = "Casanova";
                break;
        }
        // Rating 8 keeps its own label but is drawn as seven full rows, and the hasOverflow flag
        // adds the effect.
        if (this.rating > 7) {
            this.hasOverflow = true;
            this.rating = 7;
        }
        // Each row is one slot tall, and the columns are one slot wide.
        this.rowHeight = this.filledSlot.getHeight();
        this.slotWidth = this.filledSlot.getWidth();
        // The columns are aligned with the centre image, which is centred on the screen. For
        // example, a 176 px screen and a 120 px image give leftX = 28. With 16 px slots, rightX =
        // 28 + 120 - 16 = 132.
        this.leftX = DisplayUtil.screenWidth - this.centerImage.getWidth() >> 1;
        // The value is computed as (1 + borderWidth) << 1, which is 14 for the default border of
        // 6, and it is used as the top and bottom margin.
        this.padding = 1 + this.borderWidth << 1;
        this.topY = this.padding;
        // listY is the top of the seven rows, which end topY above the screen bottom. For a 208 px
        // screen with 16 px rows: 208 - (112 + 14) = 82.
        this.listY = DisplayUtil.screenHeight - (this.rowHeight * 7 + this.topY);
        this.rightX = this.leftX + this.centerImage.getWidth() - this.slotWidth;
        // bottomY is the top of the bottom row. In the same example, 208 - 14 - 16 = 178, so row 6
        // sits at 178 - 6 * 16 = 82, which is exactly listY.
        this.bottomY = DisplayUtil.screenHeight - this.topY - this.rowHeight;
    }
}
