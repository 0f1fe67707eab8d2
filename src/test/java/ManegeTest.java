import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * "Tournez manège" (SaveData boardMode 1): blocks of 2x2 lies turn, runs of three cancel, the
 * columns drop and refill, and the clock ends the round.
 */
public class ManegeTest {
    private static final int UP = 1, DOWN = 6, FIRE = 8;

    @Test
    public void aTurnThatMakesARunScoresAndTheColumnsDropAndRefill() throws Exception {
        SaveData game = newExtrasRound();
        // A deal the game could make (no run, no locked edge), set in place of the random one:
        // turning the block of rows 1-2, columns 0-1 puts 5 5 5 on row 2.
        game.playBoard = board(new int[][] {
            {1, 2, 3, 1, 2, 3},
            {3, 5, 2, 2, 3, 1},
            {4, 5, 5, 3, 1, 2},
            {1, 4, 3, 1, 2, 3},
            {2, 3, 1, 2, 3, 1},
            {3, 1, 2, 3, 1, 2}});
        Phone.key(DOWN);
        Phone.key(DOWN);
        Phone.key(UP);
        assertArrayEquals(new byte[] {2, 0}, game.altCursor);
        Phone.key(FIRE);
        playUntilSettled(game);

        assertTrue("score " + game.score, game.score >= 3);
        // Row 2's run is gone: rows 0 and 1 of columns 0-2 fell one row, the rest stayed put.
        int[][] expected = {
            {1, 2, 3, 2, 3, 1},
            {4, 3, 2, 3, 1, 2},
            {1, 4, 3, 1, 2, 3},
            {2, 3, 1, 2, 3, 1},
            {3, 1, 2, 3, 1, 2}};
        for (int row = 1; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                assertEquals("cell " + row + "," + col, expected[row - 1][col], game.playBoard[2 * row][2 * col]);
            }
        }
        // Row 0 is refilled with new lies, and the screen shows the board as it now stands.
        for (int col = 0; col < 6; col++) {
            assertTrue(game.playBoard[0][2 * col] > 0);
        }
        assertScreenShows(game);
        assertEquals(1, game.state);
    }

    @Test
    public void timeOutRecordsATopScoreOrLosesBelowTheThird() throws Exception {
        SaveData.levelLimits[4] = 175;
        SaveData.levelLimits[5] = 50;
        SaveData.levelLimits[6] = 25;
        SaveData game = newExtrasRound();
        // Scores the player could have made, one second before the end.
        game.score = 25;
        game.timeLeft = 1000;
        playUntilStateLeaves(game, 1);
        assertTrue(game.timeLeft <= 0);
        assertEquals("Perdu : 25 ties the third", 7, game.state);
        assertEquals(25, SaveData.levelLimits[6]);

        Phone.key(FIRE); // "Recommencer"
        assertEquals(1, game.state);
        assertEquals(0, game.score);
        game.score = 100;
        game.timeLeft = 1000;
        playUntilStateLeaves(game, 1);
        assertEquals(10, game.state);
        assertArrayEquals(new short[] {175, 100, 50}, new short[] {SaveData.levelLimits[4], SaveData.levelLimits[5], SaveData.levelLimits[6]});
        while (game.state == 10) {
            Phone.key(FIRE); // "Bravo ! Tu as fait un bon score !", then state 6 shows the list
        }
        assertEquals(9, game.state);
        assertEquals(2, game.recordRank);
        Phone.key(FIRE);
        assertEquals(0, game.state);
    }

    @Test
    public void theStoryGameIsWonWhenTheTimeEndsAtTheGoal() throws Exception {
        Phone.start();
        Cutscene.miniGameWon = false;
        GameManager.instance.resetToScene((byte) 3, 17, null);
        Phone.settle();
        GameManager.instance.queueScene((byte) 4, 1, null, 20);
        Phone.settle();
        SaveData game = (SaveData) Phone.top();
        assertEquals("C'est parti\u00a0!", game.choiceDialog.getSelected());
        Phone.key(FIRE);
        playUntilSettled(game);
        game.score = 19;
        Phone.frame();
        assertFalse(game.won);
        game.score = 20;
        Phone.frame();
        assertTrue(game.won);

        game.timeLeft = 1000;
        playUntilStateLeaves(game, 1);
        assertEquals(10, game.state);
        while (game.state == 10) {
            Phone.key(FIRE);
        }
        assertEquals(6, game.state);
        assertTrue(Cutscene.miniGameWon);
        Phone.key(FIRE); // "Continuer"
        assertEquals(1, GameManager.instance.lastResult);
        assertTrue(Phone.top() instanceof MenuScreen);
    }

    /**
     * Main menu, "Extras", "Tournez manège", "Nouveau jeu", by keys, with the game unlocked as the
     * story does on reaching it; returns the round once its opening check of the board is done.
     */
    private static SaveData newExtrasRound() throws Exception {
        Phone.start();
        GameManager.instance.resetToScene((byte) 3, 17, null);
        Phone.settle();
        GameManager.instance.unlockedGames |= 2;
        choose("Extras");
        choose("Tournez man\u00e8ge");
        SaveData game = (SaveData) Phone.top();
        assertEquals(1, game.boardMode);
        assertEquals("Nouveau jeu", game.choiceDialog.getSelected());
        Phone.key(FIRE);
        assertEquals(1, game.state);
        assertEquals(90000L, game.timeLeft);
        playUntilSettled(game);
        return game;
    }

    private static void choose(String item) throws Exception {
        MenuDialog menu = (MenuDialog) Phone.field(Phone.top(), "choiceDialog");
        for (int i = 0; i < 8 && !item.equals(menu.getSelected()); i++) {
            Phone.key(DOWN);
        }
        assertEquals(item, menu.getSelected());
        Phone.key(FIRE);
        Phone.settle();
    }

    /**
     * Frames in real time until no turn, cancel, drop or refill is under way.
     */
    private static void playUntilSettled(SaveData game) {
        long end = System.currentTimeMillis() + 5000;
        do {
            DisplayUtil.sleep(20);
            Phone.frame();
        } while ((game.spinning || game.clearing || game.tilesFalling || game.boardChanged || game.resetPending || game.messageTimer > 0)
                && System.currentTimeMillis() < end);
    }

    private static void playUntilStateLeaves(SaveData game, int state) {
        long end = System.currentTimeMillis() + 8000;
        while (game.state == state && System.currentTimeMillis() < end) {
            DisplayUtil.sleep(50);
            Phone.frame();
        }
    }

    private static byte[][] board(int[][] lies) {
        byte[][] board = new byte[12][12];
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                board[2 * row][2 * col] = (byte) lies[row][col];
            }
        }
        return board;
    }

    /**
     * The middle of each cell on screen has its lie's colour (the tiles are flat placeholders).
     */
    private static void assertScreenShows(SaveData game) {
        Image shot = Image.createImage(240, 320);
        GameManager.instance.render(shot.getGraphics());
        int left = (240 - 76) / 2, top = (320 - 76) / 2;
        int[] pixel = new int[1], tile = new int[1];
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                shot.getRGB(pixel, 0, 1, left + 2 + 12 * col + 6, top + 2 + 12 * row + 6, 1, 1);
                game.tileImages[game.playBoard[2 * row][2 * col]].getRGB(tile, 0, 1, 6, 6, 1, 1);
                assertEquals("cell " + row + "," + col, tile[0] & 0xffffff, pixel[0] & 0xffffff);
            }
        }
    }
}
