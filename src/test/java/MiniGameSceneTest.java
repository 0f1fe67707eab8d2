import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The mini-game scene (SaveData, scene type 4) as Extras and the story open it: its opening menu
 * (state 0), rules (3), pause menu (2), won level menu (6), top scores (9) and results.
 */
public class MiniGameSceneTest {
    private static final String[] GAMES = { "Pistes brouill\u00e9es", "Tournez man\u00e8ge", "Rencontres" };

    @Test
    public void eachExtrasGameOpensItsMenuAndFermerReturnsToExtras() throws Exception {
        extras();
        for (int mode = 0; mode < 3; mode++) {
            assertEquals(18, Phone.state());
            choose(GAMES[mode]);
            Phone.settle();
            SaveData game = game();
            assertEquals(mode, game.boardMode);
            assertTrue(game.autoAdvance);
            assertEquals(0, game.state);
            assertEquals("Nouveau jeu", game.choiceDialog.getSelected());
            choose("Fermer");
            Phone.settle();
            assertTrue(Phone.top() instanceof MenuScreen);
        }
        assertEquals(18, Phone.state());
    }

    @Test
    public void openingMenuShowsScoresRulesAndAsksBeforeLeaving() throws Exception {
        SaveData game = openExtrasGame(1);
        choose("Top Scores");
        assertEquals(9, game.state);
        Phone.key(98);
        assertEquals(0, game.state);
        // Back answers Non to "Menu principal ?".
        choose("Menu principal");
        assertEquals(13, game.state);
        Phone.key(98);
        assertEquals(0, game.state);
        choose("R\u00e8gles du jeu");
        readRules(game);
        choose("Revoir les r\u00e8gles");
        assertEquals(3, game.state);
        assertNull(game.choiceDialog);
        readRules(game);
        choose("Pr\u00eat \u00e0 jouer");
        assertEquals(1, game.state);
        assertEquals(90000L, game.timeLeft);
        Phone.key(98);
        choose("Menu principal");
        choose("Oui");
        Phone.settle();
        assertTrue(Phone.top() instanceof MenuScreen);
        assertEquals(17, Phone.state());
    }

    @Test
    public void pauseMenuTogglesSoundShowsRulesAndResumesTheSameGame() throws Exception {
        SaveData game = openExtrasGame(2);
        choose("Nouveau jeu");
        // A game under way (fields set as play sets them): some points scored and the balance
        // moved off its start.
        game.score = 42;
        game.playerPos = 9;
        byte[][] board = game.playBoard;
        long timeLeft = game.timeLeft;
        Phone.key(98);
        assertEquals(2, game.state);
        boolean sound = SprungMIDP.soundEnabled;
        choose(sound ? "Son : activ\u00e9" : "Son : d\u00e9sactiv\u00e9");
        assertEquals(!sound, SprungMIDP.soundEnabled);
        assertEquals(sound ? "Son : d\u00e9sactiv\u00e9" : "Son : activ\u00e9", game.choiceDialog.getSelected());
        choose("Top Scores");
        assertEquals(9, game.state);
        Phone.key(98);
        assertEquals(2, game.state);
        choose("Fermer");
        assertEquals(11, game.state);
        Phone.key(98);
        assertEquals(2, game.state);
        // The rules run their demo on the tutorial board, then give the game back as it was.
        choose("R\u00e8gles du jeu");
        assertEquals(3, game.state);
        readRules(game);
        choose("Pr\u00eat \u00e0 jouer");
        assertEquals(1, game.state);
        assertSame(board, game.playBoard);
        assertEquals(42, game.score);
        assertEquals(9, game.playerPos);
        assertEquals(timeLeft, game.timeLeft);
        Phone.key(98);
        choose("Reprendre");
        assertEquals(1, game.state);
        Phone.key(98);
        choose("Recommencer");
        assertEquals(1, game.state);
        assertEquals(0, game.score);
        Phone.key(98);
        choose("Menu principal");
        assertEquals(11, game.state);
        choose("Oui");
        Phone.settle();
        assertEquals(17, Phone.state());
    }

    @Test
    public void backLeavesTheRulesForTheMenuThatOpenedThemAsItWas() throws Exception {
        SaveData game = openExtrasGame(2);
        choose("Nouveau jeu");
        // The balance moved off its start, which the demo sets back.
        game.playerPos = 9;
        byte[][] board = game.playBoard;
        Phone.key(98);
        choose("R\u00e8gles du jeu");
        Phone.key(98); // on the demo's first page
        assertEquals(2, game.state);
        choose("Reprendre");
        assertEquals(1, game.state);
        assertSame(board, game.playBoard);
        assertEquals(9, game.playerPos);

        // "Tournez manège" lost on time, and its rules left at the ready prompt.
        game = openExtrasGame(1);
        choose("Nouveau jeu");
        game.timeLeft = 0L;
        runUntilLeft(game, 1);
        assertEquals(7, game.state);
        int[] lost = Phone.screen();
        boolean blink = game.flashOn;
        choose("R\u00e8gles du jeu");
        readRules(game);
        Phone.key(98);
        assertEquals(7, game.state);
        // The cursor's dashes blink in turn, in whatever phase the demo left them.
        game.flashOn = blink;
        assertArrayEquals(lost, Phone.screen());
    }

    @Test
    public void wonLevelMenuGoesOnToTheNextLevelOrBackToTheGameMenu() throws Exception {
        SaveData game = openExtrasGame(2);
        choose("Nouveau jeu");
        assertEquals(0, SaveData.levelIndex);
        winRencontresLevel(game);
        choose("Top Scores");
        assertEquals(9, game.state);
        Phone.key(98);
        assertEquals(6, game.state);
        choose("Niveau suivant");
        assertEquals(1, game.state);
        assertEquals(1, SaveData.levelIndex);
        winRencontresLevel(game);
        choose("Menu");
        assertEquals(11, game.state);
        Phone.key(98);
        assertEquals(6, game.state);
        choose("Menu");
        choose("Oui");
        assertEquals(0, game.state);
        // The won level is forgotten: a new game starts at the first level again.
        choose("Nouveau jeu");
        assertEquals(0, SaveData.levelIndex);
        Phone.key(98);
        choose("Fermer");
        choose("Oui");
        Phone.settle();
        assertTrue(Phone.top() instanceof MenuScreen);
    }

    @Test
    public void aTopScoreTakesItsRankAndIsSaved() throws Exception {
        SaveData game = openExtrasGame(1);
        // The top three of "Tournez manège" as the opening menu first sets them.
        SaveData.levelLimits[4] = 175;
        SaveData.levelLimits[5] = 50;
        SaveData.levelLimits[6] = 25;
        choose("Nouveau jeu");
        // 60 points scored when the clock reaches 0.
        game.score = 60;
        game.timeLeft = 0L;
        runUntilLeft(game, 1);
        assertEquals(10, game.state);
        assertEquals(175, SaveData.levelLimits[4]);
        assertEquals(60, SaveData.levelLimits[5]);
        assertEquals(50, SaveData.levelLimits[6]);
        // The result, then the score list with the new rank, then the game's menu.
        closeText(game, 10);
        assertEquals(9, game.state);
        Phone.key(Canvas.FIRE);
        assertEquals(0, game.state);
        SaveData.levelLimits[5] = 0;
        GameManager.instance.loadState();
        assertEquals(60, SaveData.levelLimits[5]);
        assertEquals(50, SaveData.levelLimits[6]);
    }

    @Test
    public void aStoryGameReportsItsWinOrLossToTheChapter() throws Exception {
        // Chapter 6 plays "Rencontres" with three rendez-vous to meet: the last one met wins.
        SaveData game = openStoryGame(6);
        assertFalse(Cutscene.miniGameWon);
        choose("C'est parti\u00a0!");
        game.datesLeft = 0;
        runUntilLeft(game, 1);
        closeText(game, 10);
        assertEquals(6, game.state);
        assertTrue(Cutscene.miniGameWon);
        choose("Continuer");
        assertEquals(1, GameManager.instance.lastResult);
        Phone.settle();
        // The chapter's own result menu: 1 for a won chapter, 2 for a lost one.
        assertEquals(1, ((Number) Phone.field(Phone.top(), "menuType")).intValue());

        // Chapter 2 plays "Pistes brouillées": the last life lost loses.
        game = openStoryGame(2);
        assertFalse(Cutscene.miniGameWon);
        choose("C'est parti\u00a0!");
        game.lives = 0;
        runUntilLeft(game, 1);
        closeText(game, 12);
        assertEquals(7, game.state);
        assertFalse(Cutscene.miniGameWon);
        choose("Continuer");
        assertEquals(1, GameManager.instance.lastResult);
        Phone.settle();
        assertEquals(2, ((Number) Phone.field(Phone.top(), "menuType")).intValue());
    }

    @Test
    public void aStoryGameCanBeSkippedOrLeftForTheMainMenu() throws Exception {
        openStoryGame(4);
        choose("Passer");
        assertEquals(13, Phone.state());
        choose("Oui");
        // The story goes on without the win.
        assertEquals(4, GameManager.instance.lastResult);
        openStoryGame(4);
        choose("Menu principal");
        choose("Oui");
        Phone.settle();
        assertTrue(Phone.top() instanceof MenuScreen);
        assertEquals(17, Phone.state());
    }

    private static void mainMenu() throws Exception {
        Phone.start();
        GameManager.instance.resetToScene((byte) 3, 17, null);
        Phone.settle();
    }

    /**
     * Extras with the three games, which the debug menu's "Mini-jeux" unlocks.
     */
    private static void extras() throws Exception {
        mainMenu();
        Phone.key(99);
        Phone.settle();
        choose("Mini-jeux");
    }

    private static SaveData openExtrasGame(int mode) throws Exception {
        extras();
        choose(GAMES[mode]);
        Phone.settle();
        return game();
    }

    /**
     * The chapter's title and its one page of story, then its mini-game's opening menu.
     */
    private static SaveData openStoryGame(int chapter) throws Exception {
        Phone.start();
        GameManager.instance.chapter = (byte) chapter;
        GameManager.instance.resetToScene((byte) 6, 0, null);
        Phone.settle();
        Phone.key(Canvas.FIRE);
        Phone.settle();
        Phone.key(Canvas.FIRE);
        Phone.settle();
        SaveData game = game();
        assertFalse(game.autoAdvance);
        assertEquals(0, game.state);
        return game;
    }

    private static SaveData game() throws Exception {
        assertTrue(Phone.top() instanceof SaveData);
        return (SaveData) Phone.top();
    }

    /**
     * Moves to the item with the label in the menu on top and chooses it, in one frame: a scene
     * pushed or popped needs Phone.settle() after it.
     */
    private static void choose(String label) throws Exception {
        Scene top = Phone.top();
        MenuDialog menu = top instanceof SaveData ? ((SaveData) top).choiceDialog : (MenuDialog) Phone.field(top, "choiceDialog");
        for (int i = 0; i < menu.itemCount; i++) {
            Phone.key(Canvas.UP);
        }
        for (int i = 0; i < menu.itemCount && !label.equals(menu.getSelected()); i++) {
            Phone.key(Canvas.DOWN);
        }
        assertEquals(label, menu.getSelected());
        Phone.key(Canvas.FIRE);
    }

    /**
     * Runs the rules' demo to the ready prompt, FIRE turning each page. Set to its last page, as
     * after reading the others, so that it ends at the next one.
     */
    private static void readRules(SaveData game) {
        assertEquals(3, game.state);
        game.hintPage = game.hintPageCount - 1;
        long end = System.currentTimeMillis() + 15000;
        while (game.choiceDialog == null && System.currentTimeMillis() < end) {
            if (game.demoPaused) {
                Phone.key(Canvas.FIRE);
            } else {
                Phone.frame();
            }
            DisplayUtil.sleep(20);
        }
        assertEquals("Pr\u00eat \u00e0 jouer", game.choiceDialog.getSelected());
    }

    /**
     * "Rencontres": the last rendez-vous of the level met, which wins it.
     */
    private static void winRencontresLevel(SaveData game) {
        game.datesLeft = 0;
        runUntilLeft(game, 1);
        assertEquals(6, game.state);
    }

    /**
     * FIRE shows the whole result text being revealed, then closes it.
     */
    private static void closeText(SaveData game, int state) {
        assertEquals(state, game.state);
        for (int i = 0; i < 3 && game.state == state; i++) {
            Phone.key(Canvas.FIRE);
        }
    }

    /**
     * Frames in real time until the game leaves the state.
     */
    private static void runUntilLeft(SaveData game, int state) {
        long end = System.currentTimeMillis() + 10000;
        while (game.state == state && System.currentTimeMillis() < end) {
            Phone.frame();
            DisplayUtil.sleep(20);
        }
    }
}
