import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Mini-game "Rencontres" (SaveData boardMode 2): FIRE turns a tile, a row joined from Max's side
 * (column 0) to a girl (column 10) is a meeting, scored when the light has run along it.
 */
public class RencontresTest {
    // Tile values and orientations (the byte under the tile): a straight, 1 vertical, 0 horizontal;
    // a T closed on side o (0 up, 1 right, 2 down, 3 left); a corner, 2 joins up and right.
    private static final byte STRAIGHT = 1, CROSS = 5, CORNER = 9, T = 13;

    @Test
    public void aTurnThatJoinsMaxToAGirlIsScoredAndTheTilesAboveDrop() throws Exception {
        Phone.start();
        GameManager.instance.resetToScene((byte) 3, 17, null);
        Phone.settle();
        // The story has unlocked the game in Extras (save flag 4).
        GameManager.instance.unlockedGames |= 4;
        Object menu = Phone.top();
        choose((MenuDialog) Phone.field(menu, "choiceDialog"), "Extras");
        Phone.settle();
        choose((MenuDialog) Phone.field(menu, "choiceDialog"), "Rencontres");
        Phone.settle();
        SaveData game = (SaveData) Phone.top();
        choose(game.choiceDialog, "Nouveau jeu");
        assertEquals(1, game.state);
        // The new board, before it is searched, becomes one where the bottom row runs to the
        // girl (colour 1), but its first tile is a T closed on Max's side: no meeting yet. Above
        // it are more such Ts and a cross.
        byte[][] board = verticals();
        for (int row = 0; row < 12; row += 2) {
            board[row][2] = T;
            board[row + 1][2] = 3;
        }
        board[8][4] = CROSS;
        board[9][4] = 0;
        board[10][4] = board[10][6] = board[10][8] = STRAIGHT;
        board[11][4] = board[11][6] = board[11][8] = 0;
        game.playBoard = board;
        untilSettled(game);
        assertEquals(0, game.score);
        for (int i = 0; i < 5; i++) {
            Phone.key(Canvas.DOWN);
        }
        // The turn opens the T to Max (orientation 3 wraps to 0). The light then runs along the
        // route, every tile of it lit before the meeting is scored.
        Phone.key(Canvas.FIRE);
        boolean[] lit = new boolean[10];
        until(() -> {
            for (int col = 2; col <= 8; col += 2) {
                lit[col] |= game.playBoard[10][col] != 0 && game.playBoard[10][col] % 4 == 0;
            }
            return game.score != 0;
        });
        assertTrue(lit[2] && lit[4] && lit[6] && lit[8]);
        until(() -> !animating(game));
        assertEquals(1, game.encounterType);
        assertEquals(20, game.score);
        assertEquals(6, game.datesLeft);
        assertEquals("Rancarts restants: 6", new String(game.datesLeftText));
        // Max took one step toward the girl of colour 1.
        assertEquals(6, game.playerPos);
        // The tiles drop and the top row is refilled at random, which can join a route of its
        // own: the game searches the board from the next frame on, so it is read before that.
        until(() -> !game.tilesFalling && !game.boardChanged);
        assertEquals(1, game.state);
        // The route's tiles are gone, those above have dropped and the top row is refilled.
        assertEquals(T, base(game.playBoard[10][2]));
        assertEquals(3, game.playBoard[11][2]);
        assertEquals(CROSS, base(game.playBoard[10][4]));
        assertFull(game.playBoard);
    }

    @Test
    public void aRouteToGirlsOfBothColoursIsAFight() throws Exception {
        SaveData game = newGame();
        // The top row, once its first tile turns, runs to the girl of colour 2 and, through the
        // T and a corner, to the girl of colour 1 below her. A meeting has already scored 20.
        byte[][] board = verticals();
        board[0][4] = board[0][6] = STRAIGHT;
        board[1][4] = board[1][6] = 0;
        board[0][8] = T;
        board[1][8] = 0;
        board[2][8] = CORNER;
        board[3][8] = 2;
        game.playBoard = board;
        game.score = 20;
        untilSettled(game);
        Phone.key(Canvas.FIRE);
        until(() -> game.score != 20 && !animating(game));
        assertEquals(4, game.encounterType);
        assertEquals(15, game.score);
        assertEquals(8, game.datesLeft);
        // A fight does not move Max.
        assertEquals(7, game.playerPos);
    }

    @Test
    public void tooMuchAttentionToOneColourEndsTheGame() throws Exception {
        SaveData game = newGame();
        // One turn joins the top row to the girls of colour 2 in rows 0, 4 and 8.
        byte[][] board = verticals();
        board[0][4] = board[0][6] = STRAIGHT;
        board[1][4] = board[1][6] = 0;
        board[0][8] = T;
        board[1][8] = 0;
        board[4][8] = T;
        board[5][8] = 3;
        board[8][8] = CORNER;
        board[9][8] = 2;
        game.playBoard = board;
        untilSettled(game);
        // Two such meetings have taken Max six steps toward them, from 7 to 13: the third has one
        // step left before the edge, 14 = 2 x startLimit.
        game.playerPos = 13;
        game.anchorX += 6 * game.stepWidth;
        Phone.key(Canvas.FIRE);
        until(() -> game.textPanel != null);
        assertEquals(3, game.encounterType);
        assertEquals(100, game.score);
        assertEquals(4, game.datesLeft);
        assertEquals(14, game.playerPos);
        assertEquals("Tu es cuit\u00a0!", text(game.textPanel));
        // After the 3 s message the round ends: the result text, for a score above the third best.
        until(() -> game.state != 1);
        assertEquals(10, game.state);
    }

    @Test
    public void aNewBoardHasRandomTilesBetweenMaxAndTheGirls() throws Exception {
        SaveData game = newGame();
        byte[][] board = game.playBoard;
        assertEquals(12, board.length);
        assertEquals(12, board[0].length);
        for (int row = 0; row < 12; row += 2) {
            assertEquals(0, board[row][0]);
            assertEquals(row % 4 == 0 ? 2 : 1, board[row][10]);
            for (int col = 2; col <= 8; col += 2) {
                byte tile = board[row][col];
                assertTrue(tile == STRAIGHT || tile == CROSS || tile == CORNER || tile == T);
                int rank = tile == STRAIGHT ? 2 : tile == CROSS ? 1 : 4;
                assertTrue(board[row + 1][col] >= 0 && board[row + 1][col] < rank);
                // No devil on a new board.
                assertEquals(0, board[row][col + 1]);
            }
        }
    }

    @Test
    public void aTileAndItsThreeTintsAreFourImages() throws Exception {
        SaveData game = newGame();
        Set<Integer> colours = new HashSet<>();
        int[] pixel = new int[1];
        for (int tint = 0; tint < 4; tint++) {
            game.tileImages[STRAIGHT + tint].getRGB(pixel, 0, 1, 0, 0, 1, 1);
            colours.add(pixel[0]);
        }
        assertEquals(4, colours.size());
    }

    @Test
    public void aClockPastNineHundredNinetyNineSecondsGoesOnFrom999() throws Exception {
        SaveData game = newGame();
        // Time won by meetings, 1200 s: the clock's next second shows 999 s and keeps them.
        game.timeLeft = 1200000L;
        until(() -> game.timeLeft != 1200000L);
        assertEquals(999000L, game.timeLeft);
        assertEquals("999", new String(game.timeDigits));
    }

    /**
     * The Extras game's opening menu, then "Nouveau jeu": the frame that builds the board.
     */
    private static SaveData newGame() throws Exception {
        Phone.start();
        GameManager.instance.resetToScene((byte) 4, 6, null);
        Phone.settle();
        SaveData game = (SaveData) Phone.top();
        choose(game.choiceDialog, "Nouveau jeu");
        assertEquals(1, game.state);
        return game;
    }

    private static void choose(MenuDialog menu, String label) {
        for (int i = 0; i < menu.itemCount && !label.equals(menu.getSelected()); i++) {
            Phone.key(Canvas.DOWN);
        }
        assertEquals(label, menu.getSelected());
        Phone.key(Canvas.FIRE);
    }

    /**
     * Max and the girls (colour 2 then 1 down the rows) around vertical straights, which join no
     * row to either side.
     */
    private static byte[][] verticals() {
        byte[][] board = new byte[12][12];
        for (int row = 0; row < 12; row += 2) {
            board[row][10] = (byte) (row % 4 == 0 ? 2 : 1);
            for (int col = 2; col <= 8; col += 2) {
                board[row][col] = STRAIGHT;
                board[row + 1][col] = 1;
            }
        }
        return board;
    }

    private static boolean animating(SaveData game) {
        return game.clearing || game.phase > 0 || game.effectActive || game.spreading || game.sparkling
                || game.stepping || game.fightGathering || game.fighting;
    }

    private static boolean settled(SaveData game) {
        return !animating(game) && !game.tilesFalling && !game.boardChanged && !game.resetPending
                && game.messageTimer <= 0 && SaveData.animDelay <= 0;
    }

    private static void untilSettled(SaveData game) {
        until(() -> settled(game));
    }

    /**
     * Frames about 15 ms apart, so that the game's timers run, until the condition holds.
     */
    private static void until(BooleanSupplier done) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Phone.frame();
            DisplayUtil.sleep(15);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void assertFull(byte[][] board) {
        for (int row = 0; row < board.length; row += 2) {
            for (int col = 2; col <= 8; col += 2) {
                assertFalse("hole at " + row + "," + col, board[row][col] == 0);
            }
        }
    }

    /**
     * The tile without its walk mark (the tint a walk from Max's or a girl's side gives it).
     */
    private static int base(byte tile) {
        return (tile - 1) / 4 * 4 + 1;
    }

    private static String text(MenuDialog dialog) throws Exception {
        return dialog == null ? null : String.join("\n", (String[]) Phone.field(dialog, "lines"));
    }
}
