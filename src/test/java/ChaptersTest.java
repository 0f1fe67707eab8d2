import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The story's chapters: TitleScene runs chapter GameManager.chapter from the chapter script
 * (title, cutscene, story text, mini-game, result menu), PauseMenu answers for it, and the main
 * menu starts, continues or picks a chapter.
 */
public class ChaptersTest {
    private static final int UP = Canvas.UP;
    private static final int DOWN = Canvas.DOWN;
    private static final int FIRE = Canvas.FIRE;
    private static final int BACK = 98;

    @Test
    public void aNewGameRunsChapterOneThroughItsCutsceneIntoChapterTwo() throws Exception {
        Phone.start();
        GameManager game = GameManager.instance;
        // A game saved at chapter 2: the main menu offers "Continuer" first and "Nouveau jeu" asks.
        game.chapter = 2;
        game.saveState(false, true);
        game.resetToScene((byte) 3, 17, null);
        Phone.settle();
        keys(DOWN, FIRE);
        assertEquals(24, Phone.state());
        keys(UP, FIRE); // "Oui": the opening text, two pages
        assertTrue(Phone.top() instanceof StoryScene);
        keys(FIRE, FIRE);
        assertTrue(Phone.top() instanceof TitleScene);
        assertEquals(1, game.chapter);
        assertEquals(0, game.mood);

        keys(FIRE); // the title
        assertTrue(Phone.top() instanceof Cutscene);
        // Not seen through yet, so FIRE does not skip it; its two pictures take three seconds each.
        keys(FIRE);
        assertTrue(Phone.top() instanceof Cutscene);
        waitWhile(Cutscene.class, 8000);
        assertTrue(Phone.top() instanceof StoryScene);
        keys(FIRE); // chapter 1 has no mini-game: won
        assertResultMenu(1);

        keys(FIRE); // "Continuer"
        assertEquals(2, game.chapter);
        assertEquals(4, Chapter.mood);
        assertEquals(4, game.mood);
        assertEquals(7, Phone.state());
        keys(DOWN, FIRE); // "Non" to saving
        assertEquals(11, Phone.state());
        spinLovetest();
        keys(FIRE);
        assertTrue(Phone.top() instanceof TitleScene);
        assertEquals(2, game.chapter);
        assertEquals(Byte.valueOf((byte) 0), Phone.field(Phone.top(), "step"));
    }

    @Test
    public void chapterTwosMiniGameWonGivesItsResultMenu() throws Exception {
        startChapter(2);
        GameManager game = GameManager.instance;
        game.unlockedGames = 0;
        keys(FIRE, FIRE);
        SaveData miniGame = (SaveData) Phone.top();
        assertEquals(0, miniGame.boardMode);
        assertFalse(miniGame.autoAdvance);
        // Reaching "Pistes brouillées" in the story unlocks it in Extras.
        assertEquals(1, game.unlockedGames);

        keys(FIRE); // "C'est parti !"
        assertEquals(1, Phone.state());
        // Two levels won and the third just solved, as the player would have played them.
        miniGame.levelsWon = 2;
        miniGame.won = true;
        Phone.settle();
        assertEquals(12, Phone.state());
        closeMiniGame();
        assertTrue(Cutscene.miniGameWon);
        assertResultMenu(1);

        keys(DOWN, FIRE, UP, FIRE); // "Menu principal ?" "Oui"
        assertTrue(Phone.top() instanceof MenuScreen);
        assertEquals(17, Phone.state());
    }

    /**
     * Chapter 6's game skipped, the chapter goes on without its unlock flag (chapter 11 then picks
     * ending 13); won, it sets the flag (ending 12).
     */
    @Test
    public void chapterSixGoesOnWhenItsGameIsSkippedWithoutTheFlagItsWinSets() throws Exception {
        startChapter(6);
        GameManager game = GameManager.instance;
        keys(FIRE, FIRE, DOWN, DOWN, FIRE, UP, FIRE); // title, story, the mini-game's "Passer ?" "Oui"
        assertEquals(7, Phone.state()); // the save prompt of the next chapter
        assertEquals(7, game.chapter);
        assertEquals(6, game.mood); // its rating counts for the Lovetest
        assertFalse(game.getFlag(1, 5));

        winChapterSix();
        keys(FIRE); // "Continuer"
        assertEquals(7, Phone.state());
        assertEquals(7, game.chapter);
        assertTrue(game.getFlag(1, 5));
    }

    /**
     * The mini-game's own "Menu principal" returns 3, as PauseMenu's does.
     */
    @Test
    public void theMiniGamesMainMenuLeavesTheChapterForTheMainMenu() throws Exception {
        startChapter(2);
        keys(FIRE, FIRE);
        assertTrue(Phone.top() instanceof SaveData);
        keys(DOWN, DOWN, DOWN, FIRE, UP, FIRE); // "Menu principal ?" "Oui"
        assertTrue(Phone.top() instanceof MenuScreen);
        assertEquals(17, Phone.state());
    }

    @Test
    public void backOnTheMiniGamesOpeningMenuPausesTheChapter() throws Exception {
        startChapter(2);
        keys(FIRE, FIRE, BACK); // title, story
        assertTrue(Phone.top() instanceof PauseMenu);
        keys(FIRE); // "Reprendre"
        SaveData miniGame = (SaveData) Phone.top();
        assertEquals(0, miniGame.state);
        assertEquals("C'est parti\u00a0!", miniGame.choiceDialog.getSelected());
    }

    @Test
    public void aRestartUndoesTheChaptersWinAndKeepsTheEarlierChapters() throws Exception {
        winChapterSix();
        GameManager game = GameManager.instance;
        keys(DOWN, DOWN, FIRE, UP, FIRE); // "Recommencer ?" "Oui"
        assertTrue(Phone.top() instanceof TitleScene);
        assertEquals(6, game.chapter);
        assertFalse(game.getFlag(1, 5));

        // Chapter 6 won and continued: its flag is set when chapter 7 starts.
        game.setFlag(1, 5, true);
        game.chapter = 7;
        game.resetToScene((byte) 6, 0, null);
        Phone.settle();
        keys(FIRE, BACK); // back during the story pauses
        assertTrue(Phone.top() instanceof PauseMenu);
        keys(FIRE); // "Reprendre"
        assertTrue(Phone.top() instanceof StoryScene);
        keys(BACK, DOWN, FIRE, UP, FIRE); // "Recommencer ?" "Oui"
        assertTrue(Phone.top() instanceof TitleScene);
        assertEquals(7, game.chapter);
        assertTrue(game.getFlag(1, 5));
    }

    @Test
    public void theSavedChapterIsWhereTheMainMenuContinues() throws Exception {
        startChapter(3);
        GameManager game = GameManager.instance;
        keys(FIRE, FIRE);
        assertResultMenu(1);
        keys(FIRE, FIRE); // "Continuer", "Oui" to saving
        waitWhile(MenuScreen.class, 3000); // "Sauvegarde réussie" shows for a second
        assertEquals(11, Phone.state()); // then the Lovetest

        // As after the phone is switched off: the main menu loads the save.
        game.chapter = 1;
        game.mood = 0;
        game.resetToScene((byte) 3, 17, null);
        Phone.settle();
        assertEquals(4, game.chapter);
        assertEquals(3, game.mood);
        keys(FIRE); // "Continuer"
        assertTrue(Phone.top() instanceof TitleScene);
        assertEquals(4, game.chapter);
    }

    @Test
    public void chapterElevenLeadsToTheEndingItsUnlockFlagPicks() throws Exception {
        Phone.start();
        GameManager game = GameManager.instance;
        game.resetGame();
        game.chapter = 11;
        game.setFlag(1, 5, true);
        assertEquals(12, game.readNextOp());
        game.setFlag(1, 5, false);
        assertEquals(13, game.readNextOp());
        game.chapter = 12;
        assertEquals(0, game.readNextOp());
        game.chapter = 13;
        assertEquals(0, game.readNextOp());
        // Its text, the story file's last, ends with its last line.
        game.pushScene((byte) 1, 33, null);
        Phone.settle();
        String[] lines = (String[]) Phone.field(Phone.field(Phone.top(), "panel"), "lines");
        assertTrue(lines[lines.length - 1].endsWith("manqu\u00e9."));
    }

    @Test
    public void sceneSelectsChapterTwelveWhoseWinEndsTheStoryWithTheWholeGamesLovetest() throws Exception {
        Phone.start();
        GameManager game = GameManager.instance;
        game.resetToScene((byte) 3, 17, null);
        Phone.settle();
        game.mood = 0;
        keys(99, FIRE); // the debug menu's "Scene Select"
        assertEquals(25, Phone.state());
        for (int i = 1; i < 12; i++) {
            keys(DOWN);
        }
        keys(FIRE); // "Scene 12"
        assertTrue(Phone.top() instanceof TitleScene);
        assertEquals(12, game.chapter);
        keys(FIRE, FIRE);
        assertResultMenu(1);
        PauseMenu result = (PauseMenu) Phone.top();
        // The "Casanova" ending text hides the menu until it is read.
        assertEquals(Boolean.TRUE, Phone.field(result, "showCasanova"));
        assertEquals(Boolean.FALSE, Phone.field(result, "menuActive"));
        keys(FIRE, DOWN, FIRE, FIRE); // the text, then "Recommencer ?" answered "Non"
        assertEquals("the menu stays shown", Boolean.TRUE, Phone.field(result, "menuActive"));
        keys(UP, FIRE); // "Continuer"
        assertTrue(Phone.top() instanceof MenuScreen);
        assertEquals(14, Phone.state());
        assertEquals(8, game.mood);
    }

    /**
     * A fresh game at the given chapter's title.
     */
    private static void startChapter(int chapter) throws Exception {
        Phone.start();
        GameManager.instance.resetGame();
        GameManager.instance.chapter = (byte) chapter;
        GameManager.instance.resetToScene((byte) 6, 0, null);
        Phone.settle();
    }

    /**
     * A fresh game at chapter 6, through its title and story to its "Rencontres" won, then to
     * the chapter's result menu.
     */
    private static void winChapterSix() throws Exception {
        startChapter(6);
        keys(FIRE, FIRE, FIRE); // title, story, "C'est parti !"
        SaveData miniGame = (SaveData) Phone.top();
        assertEquals(2, miniGame.boardMode);
        // All three meetings made, a position the player reaches by playing.
        miniGame.datesLeft = 0;
        Phone.settle();
        closeMiniGame();
        assertResultMenu(1);
    }

    /**
     * Each key, then frames until a scene it opens is up (a key in a transition's frame is lost).
     */
    private static void keys(int... actions) {
        for (int i = 0; i < actions.length; i++) {
            Phone.key(actions[i]);
            Phone.settle();
        }
    }

    private static void waitWhile(Class<?> scene, int ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (scene.isInstance(Phone.top()) && System.currentTimeMillis() < end) {
            DisplayUtil.sleep(50);
            Phone.frame();
        }
        Phone.settle();
    }

    /**
     * FIRE on the mini-game's result text (the first shows all of it) and on its "Continuer".
     */
    private static void closeMiniGame() throws Exception {
        for (int i = 0; i < 5 && Phone.top() instanceof SaveData; i++) {
            keys(FIRE);
        }
    }

    private static void assertResultMenu(int menuType) throws Exception {
        assertTrue(Phone.top() instanceof PauseMenu);
        assertEquals(Byte.valueOf((byte) menuType), Phone.field(Phone.top(), "menuType"));
    }

    /**
     * Starts the Lovetest's wheel and runs it until it stops on the rating (state 13).
     */
    private static void spinLovetest() throws Exception {
        keys(FIRE);
        long end = System.currentTimeMillis() + 6000;
        while (Phone.state() != 13 && System.currentTimeMillis() < end) {
            DisplayUtil.sleep(20);
            Phone.frame();
        }
        assertEquals(13, Phone.state());
    }
}
