import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * "Pistes brouillées" (SaveData boardMode 0) from Extras: moving and colouring, the girls' catch,
 * the win and the next level, the loss menu and the game over, the cell rules of the level groups.
 */
public class PistesTest {
    private static final int UP = 1, DOWN = 6, LEFT = 2, RIGHT = 5, FIRE = 8;

    /** A closed tour of map 0 (level 1) from Max's start: it enters each of the 36 squares once. */
    private static final String TOUR_OF_MAP_0 = "UUUUURDDDDRUUUURDDDDRUUUURDDDDDLLLLL";

    @Test
    public void walkingTheTourOfLevelOneWinsItAndNiveauSuivantStartsLevelTwo() throws Exception {
        Phone.start();
        GameManager.instance.resetToScene((byte) 3, 17, null);
        Phone.settle();
        // "Pistes brouillées" shows in Extras once the story has unlocked it.
        GameManager.instance.unlockedGames |= 1;
        choose("Extras");
        choose("Pistes brouill\u00e9es");
        choose("Nouveau jeu");
        SaveData game = (SaveData) Phone.top();
        assertEquals(1, Phone.state());
        assertEquals(0, SaveData.levelIndex);
        // The tour crosses the girls' start squares: they are taken off the board (by reflection),
        // so that only the keys and the cell rules decide the level.
        removeGirls(game);

        Phone.key(UP);
        assertArrayEquals(new byte[] { 1, 9 }, piece(game, 2));
        assertEquals("the square Max entered takes colour 2", 2, board(game)[8][0]);
        for (int i = 1; i < TOUR_OF_MAP_0.length(); i++) {
            assertFalse("won before the last square", isTrue(game, "won"));
            char step = TOUR_OF_MAP_0.charAt(i);
            Phone.key(step == 'U' ? UP : step == 'D' ? DOWN : step == 'L' ? LEFT : RIGHT);
        }
        assertTrue(isTrue(game, "won"));
        playUntilState(6, 7000);
        assertEquals("Niveau suivant", menu().getSelected());

        choose("Niveau suivant");
        assertEquals(1, Phone.state());
        assertEquals(1, SaveData.levelIndex);
        assertEquals(3, Phone.field(game, "lives"));
        assertFalse(isTrue(game, "won"));
        assertEquals("map 1 (its wall left of column 3 in row 0)", 1, board(game)[1][6]);
        assertEquals(1, board(game)[8][0]);
    }

    @Test
    public void aGirlSteppingOntoMaxCostsALifeAndReappearsInTheFarCorner() throws Exception {
        Phone.start();
        SaveData game = newGame(0);
        for (int i = 0; i < 4; i++) {
            Phone.key(UP);
        }
        // Max stands right under L (slot 0, top left), who steps onto him once her wait is over.
        assertArrayEquals(new byte[] { 1, 3 }, piece(game, 2));
        long end = System.currentTimeMillis() + 4000;
        while (((Integer) Phone.field(game, "lives")).intValue() == 3 && System.currentTimeMillis() < end) {
            DisplayUtil.sleep(20);
            Phone.frame();
        }
        assertEquals(2, Phone.field(game, "lives"));
        assertEquals(1, Phone.state());
        assertArrayEquals("Max keeps his square", new byte[] { 1, 3 }, piece(game, 2));
        assertEquals(5, board(game)[3][1]);
        assertArrayEquals("L reappears in the corner far from the catch", new byte[] { 11, 11 }, piece(game, 0));
        assertEquals(3, board(game)[11][11]);
    }

    @Test
    public void losingContinuesForAHitPointThenWithoutOneFinDuJeuAndTheNextGameStartsAtLevelOne() throws Exception {
        Phone.start();
        SaveData game = newGame(4);
        // By reflection, as after four "Continuer": one hit point.
        set(game, "hitPoints", Byte.valueOf((byte) 1));
        loseTheLastLife(game);
        assertEquals("Continuer (1)", menu().getSelected());

        choose("Continuer (1)");
        assertEquals(1, Phone.state());
        assertEquals("the same level again", 4, SaveData.levelIndex);
        assertEquals(3, Phone.field(game, "lives"));
        assertEquals((byte) 0, Phone.field(game, "hitPoints"));
        assertArrayEquals(new byte[] { 1, 11 }, piece(game, 2));

        loseTheLastLife(game);
        closeFinDuJeu(game);

        choose("Nouveau jeu");
        assertEquals(1, Phone.state());
        assertEquals(0, SaveData.levelIndex);
        assertEquals(3, Phone.field(game, "lives"));
        assertEquals((byte) 5, Phone.field(game, "hitPoints"));
    }

    @Test
    public void afterAGameOverTheLevelPickedIsTheLevelPlayed() throws Exception {
        Phone.start();
        SaveData game = newGame(0);
        // By reflection, as after the last "Continuer".
        set(game, "hitPoints", Byte.valueOf((byte) 0));
        loseTheLastLife(game);
        closeFinDuJeu(game);
        Phone.key(99);
        for (int i = 0; i < 4; i++) {
            Phone.key(RIGHT);
        }
        Phone.key(FIRE); // "Niveau <5>"
        assertEquals(1, Phone.state());
        assertEquals(4, SaveData.levelIndex);
        assertEquals(3, Phone.field(game, "lives"));
        assertEquals((byte) 5, Phone.field(game, "hitPoints"));
    }

    @Test
    public void theCellRulesOfTheLevelGroups() throws Exception {
        Phone.start();
        // Max goes up into the square over his start and back, again and again: its node takes
        // each colour the group's rules give. Group 1 (levels 5-8) toggles 1 and 2.
        assertEquals("2 1 2", entries(newGame(4), 3));
        // Group 6 (levels 25-28) climbs 1 to 4, then toggles 4 and 3.
        SaveData game = newGame(24);
        assertEquals("2 3 4 3 4", entries(game, 5));
        // The devil's rules walk a square back down to 1; the girls colour nothing. altCursor
        // holds the square the moving piece entered: set (by reflection) to the one Max coloured.
        byte[] entered = (byte[]) Phone.field(game, "altCursor");
        entered[0] = 9;
        entered[1] = 1;
        game.setCell(board(game), (byte) 1, false);
        assertEquals(4, board(game)[8][0]);
        String devil = "";
        for (int i = 0; i < 4; i++) {
            game.setCell(board(game), (byte) 3, false);
            devil += board(game)[8][0];
        }
        assertEquals("3211", devil);
    }

    @Test
    public void stepsRightAndDownStayInsideTheBoardsOwnWidthAndHeight() throws Exception {
        Phone.start();
        SaveData game = newGame(0);
        byte[] free = { 0 };
        // A board 8 squares wide and 3 high, then one 3 wide and 8 high.
        assertTrue("right, two squares from the edge", game.isStepValid(new byte[6][16], free, RIGHT, new byte[] { 1, 13 }, 0));
        assertTrue("down, two squares from the edge", game.isStepValid(new byte[16][6], free, DOWN, new byte[] { 13, 1 }, 0));
        assertFalse("right, at the edge", game.isStepValid(new byte[16][6], free, RIGHT, new byte[] { 1, 5 }, 0));
    }

    @Test
    public void aPieceWithOneWayOutTakesItWhicheverDirectionComesUpLast() throws Exception {
        Phone.start();
        SaveData game = newGame(0);
        // The top left square, a wall under it: right is the only way out.
        byte[][] grid = new byte[12][12];
        grid[2][1] = 1;
        byte[] at = game.altCursor;
        for (int i = 0; i < 40; i++) {
            at[0] = 1;
            at[1] = 1;
            assertTrue(game.tryRandomDirections(grid, new byte[1][4], new byte[] { 0 }, 0, 0, true));
            assertArrayEquals(new byte[] { 1, 3 }, at);
        }
    }

    /** Up and down from Max's start on map 0; the node of the upper square after each entry. */
    private static String entries(SaveData game, int times) throws Exception {
        String seen = "";
        for (int i = 0; i < times; i++) {
            Phone.key(UP);
            seen += (i == 0 ? "" : " ") + board(game)[8][0];
            Phone.key(DOWN);
        }
        return seen;
    }

    /** By reflection, as after two catches: Max's last life, which L takes, and the loss. */
    private static void loseTheLastLife(SaveData game) throws Exception {
        set(game, "lives", Integer.valueOf(1));
        bumpIntoL();
        playUntilState(7, 8000);
    }

    /** "Fin du jeu !" without choices, which FIRE closes for the opening menu. */
    private static void closeFinDuJeu(SaveData game) throws Exception {
        assertEquals("Fin du jeu\u00a0!", Phone.field(game, "messageTitle"));
        assertNull("no choices", Phone.field(game, "choiceDialog"));
        for (int i = 0; i < 3 && Phone.state() == 7; i++) {
            Phone.key(FIRE);
        }
        assertEquals(0, Phone.state());
    }

    /** Max, at his start on map 0, walks up into L (slot 0) in the top left square. */
    private static void bumpIntoL() {
        for (int i = 0; i < 5; i++) {
            Phone.key(UP);
        }
    }

    /** A new Extras game at the level picked with the debug key (levelIndex 0-27). */
    private static SaveData newGame(int level) throws Exception {
        GameManager.instance.resetToScene((byte) 4, 4, null);
        Phone.settle();
        Phone.key(99);
        for (int i = 0; i < level; i++) {
            Phone.key(RIGHT);
        }
        Phone.key(FIRE);
        assertEquals(1, Phone.state());
        assertEquals(level, SaveData.levelIndex);
        return (SaveData) Phone.top();
    }

    /** Frames in real time, as the phone runs them, until the scene is in the state. */
    private static void playUntilState(int state, int maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        while (Phone.state() != state && System.currentTimeMillis() < end) {
            DisplayUtil.sleep(20);
            Phone.frame();
        }
        assertEquals(state, Phone.state());
    }

    /** DOWN until the menu on top has the label selected, then FIRE. */
    private static void choose(String label) throws Exception {
        for (int i = 0; i < 10 && !label.equals(menu().getSelected()); i++) {
            Phone.key(DOWN);
        }
        assertEquals(label, menu().getSelected());
        Phone.key(FIRE);
        Phone.settle();
    }

    private static MenuDialog menu() throws Exception {
        return (MenuDialog) Phone.field(Phone.top(), "choiceDialog");
    }

    private static void removeGirls(SaveData game) throws Exception {
        byte[] types = (byte[]) Phone.field(game, "pieceTypes");
        for (int i = 0; i < types.length; i++) {
            if (types[i] == 1 || types[i] == 2) {
                byte[] at = piece(game, i);
                board(game)[at[1]][at[0]] = 0;
                at[0] = -1;
                at[1] = -1;
            }
        }
    }

    /** A piece's square {column, row} in playBoard. */
    private static byte[] piece(SaveData game, int slot) throws Exception {
        return ((byte[][]) Phone.field(game, "piecePositions"))[slot];
    }

    private static byte[][] board(SaveData game) throws Exception {
        return (byte[][]) Phone.field(game, "playBoard");
    }

    private static boolean isTrue(SaveData game, String name) throws Exception {
        return ((Boolean) Phone.field(game, name)).booleanValue();
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
