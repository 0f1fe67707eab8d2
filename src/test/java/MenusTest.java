/*
 * These tests drive the menus as a player would. Each test boots the phone once through
 * Phone.start and resets GameManager to a MenuScreen state. It then settles the frames, sends keys
 * and reads private fields by reflection, such as state, choiceDialog, menuPanel, items and lines.
 * Audio's private players and current show what plays. The game instance and the sound setting
 * live on from one test to the next, so each test sets the scene and the fields it depends on. The
 * helpers at the end all act on the scene on top of GameManager's stack.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The screens, menus, questions and text panels of MenuScreen and PauseMenu, and the sound
 * setting, driven with keys as a player does.
 */
public class MenusTest {
    /**
     * UP, DOWN and FIRE are the MIDP Canvas game action values; BACK and DEBUG are the two extra
     * codes Phone.key accepts.
     */
    private static final int UP = 1, DOWN = 6, FIRE = 8, BACK = 98, DEBUG = 99;

    @Test
    public void theFirstLogoFadesInFromWhite() throws Exception {
        Phone.start();
        GameManager.instance.resetToScene((byte) 3, 1, null);
        // A five-second real-time cap makes a stuck logo fail the assertion instead of hanging the
        // test.
        long end = System.currentTimeMillis() + 5000;
        do {
            Phone.frame();
            DisplayUtil.sleep(40);
        } while (Phone.state() != 2 && System.currentTimeMillis() < end);
        assertEquals(2, Phone.state());
        Image logo = (Image) Phone.field(Phone.top(), "stateImage");
        int[] logoPixel = new int[1];
        // Samples the logo image's own centre pixel; the masks below keep only the blue byte of
        // each colour.
        logo.getRGB(logoPixel, 0, 1, logo.getWidth() / 2, logo.getHeight() / 2, 1, 1);
        // A quarter of the way into the fade the logo shows through the white cover.
        DisplayUtil.sleep(250);
        int[] pixels = Phone.screen();
        // Row 160, column 120 is the centre of the 240x320 screen, the spot compared with the
        // logo's centre.
        int shown = pixels[160 * 240 + 120] & 0xFF;
        int white = 0xFF, own = logoPixel[0] & 0xFF;
        // Strict bounds: a value equal to white means the cover is still opaque, and one equal to
        // the logo's own means the fade is already over.
        assertTrue("logo blue " + shown + " between its own " + own + " and white", own < shown && shown < white);
    }

    @Test
    public void soundPromptOuiStartsTheThemeAndNonStopsIt() throws Exception {
        Phone.start();
        // With sound off, the prompt's default is "Non", so the first answer must move up to
        // "Oui".
        SprungMIDP.soundEnabled = false;
        mainMenu();
        choose("Son");
        assertEquals(15, Phone.state());
        assertEquals("Non", dialog().getSelected());
        Phone.key(UP);
        Phone.key(FIRE);
        Phone.settle();
        assertTrue(SprungMIDP.soundEnabled);
        // The playing player must be the very object stored in the theme's slot.
        assertSame(player("theme"), current());
        assertEquals(17, Phone.state());
        assertEquals("Son", dialog().getSelected());

        // The setting is now on, so the same prompt opens on "Oui" and DOWN reaches "Non".
        choose("Son");
        assertEquals("Oui", dialog().getSelected());
        Phone.key(DOWN);
        Phone.key(FIRE);
        Phone.settle();
        assertFalse(SprungMIDP.soundEnabled);
        assertNull(current());
        assertEquals(17, Phone.state());
    }

    @Test
    public void mainMenuExtrasListsOnlyUnlockedGamesAndReturnsToExtras() throws Exception {
        Phone.start();
        mainMenu();
        // Reached "Pistes brouillées" (bit 1) and "Rencontres" (bit 4) in the story.
        GameManager.instance.unlockedGames = 5;
        choose("Extras");
        assertEquals(18, Phone.state());
        assertEquals("Extras", Phone.field(dialog(), "title"));
        // Only the unlocked titles are listed, in order, followed by the way back; the game
        // between them is absent.
        assertArrayEquals(new String[] { "Pistes brouill\u00e9es", "Rencontres", "Menu principal" }, (String[]) Phone.field(dialog(), "items"));
        choose("Menu principal");
        assertEquals(17, Phone.state());
        // Coming back selects the item that opened Extras.
        assertEquals("Extras", dialog().getSelected());
    }

    @Test
    public void nouveauJeuWarnsBeforeOverwritingASavedGame() throws Exception {
        Phone.start();
        mainMenu();
        GameManager.instance.chapter = 3;
        // Saving at chapter 3 makes the main menu open on "Continuer" and makes "Nouveau jeu" warn
        // first (state 24).
        GameManager.instance.saveState(true, true);
        try {
            mainMenu();
            assertEquals("Continuer", dialog().getSelected());
            choose("Nouveau jeu");
            assertEquals(24, Phone.state());
            MenuDialog warning = (MenuDialog) Phone.field(Phone.top(), "menuPanel");
            // Joining the wrapped lines with spaces gives back the whole sentence, so wrapping
            // only splits at spaces.
            assertEquals("Cette op\u00e9ration va \u00e9craser le jeu en cours\u00a0!", String.join(" ", (String[]) Phone.field(warning, "lines")));
            assertEquals("Non", dialog().getSelected());
            // FIRE on the default "Non" goes back to the menu and leaves the saved chapter
            // untouched.
            Phone.key(FIRE);
            Phone.settle();
            assertEquals(17, Phone.state());
            assertEquals(3, GameManager.instance.chapter);

            choose("Nouveau jeu");
            Phone.key(UP);
            Phone.key(FIRE);
            Phone.settle();
            assertTrue(Phone.top() instanceof StoryScene);
            assertEquals(1, GameManager.instance.chapter);
        } finally {
            // Restores and saves chapter 1 even when an assertion fails, so later tests do not
            // open on a saved game.
            GameManager.instance.chapter = 1;
            GameManager.instance.saveState(true, true);
        }
    }

    @Test
    public void debugSpecsPanelWrapsScrollsWithDownAndClosesOnFire() throws Exception {
        Phone.start();
        mainMenu();
        Phone.key(DEBUG);
        Phone.settle();
        assertEquals(19, Phone.state());
        choose("Debug Specs");
        assertEquals(21, Phone.state());
        MenuDialog panel = (MenuDialog) Phone.field(Phone.top(), "menuPanel");
        // MicroEmulator lists no media types; this is the text of a phone that lists many.
        String text = "240x320\n2000000";
        for (int i = 0; i < 30; i++) {
            text += "\naudio/x-" + i + " avec un nom beaucoup trop long pour une seule ligne\u00a0!";
        }
        panel.setText(text);
        Phone.frame();
        String[] lines = (String[]) Phone.field(panel, "lines");
        // Joining the lines with spaces equals the text with its newlines as spaces: wrapping
        // drops or adds nothing.
        assertEquals(text.replace('\n', ' '), String.join(" ", lines));
        // The usable width is the panel's width minus the padding on both sides, and every wrapped
        // line must fit in it.
        int width = (Integer) Phone.field(panel, "width") - 2 * (Integer) Phone.field(panel, "padding");
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], MenuDialog.charsWidth(lines[i].toCharArray(), 0, lines[i].length(), false) <= width);
        }
        // The 32 source lines wrap into more than 32, more than the panel shows, so it must
        // scroll.
        assertTrue(lines.length > 32 && panel.visibleCount < lines.length);

        Phone.key(DOWN);
        Phone.key(DOWN);
        Phone.key(DOWN);
        Phone.key(UP);
        // Three DOWNs then one UP leaves scroll at 2, so each key moves one line.
        assertEquals(2, Phone.field(panel, "scroll"));
        for (int i = 0; i < lines.length; i++) {
            Phone.key(DOWN);
        }
        // Pressing DOWN once per line is more than enough; scroll stops at the last full page,
        // lines.length - visibleCount.
        assertEquals(lines.length - panel.visibleCount, Phone.field(panel, "scroll"));
        Phone.key(FIRE);
        Phone.settle();
        assertEquals(19, Phone.state());
    }

    @Test
    public void testerLeSonListsTheTracksAndPlaysTheChosenOneOnlyWithSoundOn() throws Exception {
        Phone.start();
        SprungMIDP.soundEnabled = true;
        mainMenu();
        assertSame(player("theme"), current());
        Phone.key(DEBUG);
        Phone.settle();
        choose("Tester le son");
        assertEquals(20, Phone.state());
        // Opening the track list stops the theme.
        assertNull(current());
        assertEquals("Tester le son", Phone.field(dialog(), "title"));
        assertArrayEquals(Audio.trackNames, (String[]) Phone.field(dialog(), "items"));
        choose("lose");
        assertSame(player("lose"), current());

        // Going through the setter, not the field, turns sound off, so choosing a track plays
        // nothing.
        SprungMIDP.setSoundEnabled(false);
        choose("effect");
        assertNull(current());
        Phone.key(BACK);
        Phone.settle();
        assertEquals(19, Phone.state());
    }

    @Test
    public void lovetestSpinsToCasanovaWithTheHappyEffectAtRatingEight() throws Exception {
        Phone.start();
        mainMenu();
        // Mood 8 is the rating the wheel must land on "Casanova" for.
        Chapter.mood = 8;
        Phone.key(DEBUG);
        Phone.settle();
        choose("Le Lovetest");
        assertEquals(11, Phone.state());
        Phone.key(FIRE);
        assertEquals(12, Phone.state());
        // The spin runs on real time, so frames are paced with sleeps for up to ten seconds until
        // the result state 13.
        long end = System.currentTimeMillis() + 10000;
        while (Phone.state() != 13 && System.currentTimeMillis() < end) {
            DisplayUtil.sleep(15);
            Phone.frame();
        }
        assertEquals(13, Phone.state());
        MenuScreen wheel = (MenuScreen) Phone.top();
        assertEquals("Casanova", String.join(" ", (String[]) Phone.field(Phone.field(wheel, "menuPanel"), "lines")));
        int happy = 0;
        int[] pixels = Phone.screen();
        for (int i = 0; i < pixels.length; i++) {
            // Counts pixels of exactly this colour, ignoring alpha, as the mark of the happy
            // effect.
            if ((pixels[i] & 0xFFFFFF) == 0xFF4080) {
                happy++;
            }
        }
        assertTrue("happy particles drawn", happy > 0);
        // BACK does not leave the result; only FIRE returns to the debug menu.
        Phone.key(BACK);
        assertEquals(13, Phone.state());
        Phone.key(FIRE);
        Phone.settle();
        assertEquals(19, Phone.state());
    }

    @Test
    public void pauseMenuSoundItemSwitchesTheSettingAndItsLabel() throws Exception {
        Phone.start();
        SprungMIDP.soundEnabled = true;
        mainMenu();
        GameManager.instance.resetToScene((byte) 6, 0, null);
        Phone.settle();
        assertSame(player("theme"), current());
        // BACK over the running scene pushes the pause menu on top of it.
        Phone.key(BACK);
        Phone.settle();
        assertTrue(Phone.top() instanceof PauseMenu);
        MenuDialog menu = (MenuDialog) Phone.field(Phone.top(), "menu");
        assertArrayEquals(new String[] { "Reprendre", "Recommencer", "Son : activ\u00e9", "Menu principal", "Quitter" }, (String[]) Phone.field(menu, "items"));
        Phone.key(DOWN);
        Phone.key(DOWN);
        // FIRE switches the setting and relabels the item in place, keeping the selection on it.
        Phone.key(FIRE);
        assertFalse(SprungMIDP.soundEnabled);
        assertNull(current());
        assertEquals("Son : d\u00e9sactiv\u00e9", menu.getSelected());
        Phone.key(FIRE);
        assertTrue(SprungMIDP.soundEnabled);
        assertEquals("Son : activ\u00e9", menu.getSelected());
    }

    @Test
    public void pauseMenuQuestionsGoBackOnNonOrBackAndRestartOnOui() throws Exception {
        Phone.start();
        mainMenu();
        GameManager.instance.resetToScene((byte) 6, 0, null);
        Phone.settle();
        // Kept so the test can check that restarting builds a new title scene instead of reusing
        // this one.
        Scene title = Phone.top();
        Phone.key(BACK);
        Phone.settle();
        PauseMenu pause = (PauseMenu) Phone.top();
        int[] menuShown = Phone.screen();
        // UP from the first item wraps to "Quitter", the last.
        Phone.key(UP);
        Phone.key(FIRE);
        assertEquals("Quitter", ((MenuDialog) Phone.field(pause, "menu")).getSelected());
        // The question draws no empty text box under the header, where the menu showed none.
        int[] questionShown = Phone.screen();
        // Starts at the first pixel row below the header and compares two menu line spacings of
        // rows.
        int top = GameManager.instance.getHeaderHeight(false) * 240;
        assertArrayEquals(Arrays.copyOfRange(menuShown, top, top + 240 * 2 * MenuDialog.spacing), Arrays.copyOfRange(questionShown, top, top + 240 * 2 * MenuDialog.spacing));
        MenuDialog question = (MenuDialog) Phone.field(pause, "confirmDialog");
        assertEquals("Quitter le jeu\u00a0?", String.join(" ", (String[]) Phone.field(question, "lines")));
        assertEquals("Non", question.getSelected());
        // FIRE on the default "Non" returns to the menu, mode 0.
        Phone.key(FIRE);
        assertEquals(0, ((Number) Phone.field(pause, "mode")).intValue());

        // Three UPs from "Quitter" reach "Recommencer", whose question is mode 4.
        Phone.key(UP);
        Phone.key(UP);
        Phone.key(UP);
        Phone.key(FIRE);
        assertEquals(4, ((Number) Phone.field(pause, "mode")).intValue());
        // BACK answers like "Non".
        Phone.key(BACK);
        assertEquals(0, ((Number) Phone.field(pause, "mode")).intValue());
        Phone.key(FIRE);
        // FIRE reopened the question on "Non"; UP moves to "Oui", and the restart replaces the
        // scene.
        Phone.key(UP);
        Phone.key(FIRE);
        Phone.settle();
        assertTrue(Phone.top() instanceof TitleScene);
        assertNotSame(title, Phone.top());
    }

    @Test
    public void formatPutsTheNumberInPlaceOfTheTilde() {
        assertEquals("Rancarts restants: 12", MenuDialog.format("Rancarts restants: ~", 12));
        // A negative number keeps its minus sign in place of the tilde.
        assertEquals("Score -3 points\u00a0!", MenuDialog.format("Score ~ points\u00a0!", -3));
    }

    /**
     * The main menu, as after the title screen.
     */
    private static void mainMenu() {
        GameManager.instance.resetToScene((byte) 3, 17, null);
        Phone.settle();
    }

    private static MenuDialog dialog() throws Exception {
        // Reads the menu of the scene on top; Phone.field returns null when there is no scene.
        return (MenuDialog) Phone.field(Phone.top(), "choiceDialog");
    }

    /**
     * Moves down the list on screen to the item, then chooses it.
     */
    private static void choose(String item) throws Exception {
        // Only moves down, at most ten times, so the item must be reachable by DOWN from the
        // current selection, or the assertion below fails.
        for (int i = 0; i < 10 && !dialog().getSelected().equals(item); i++) {
            Phone.key(DOWN);
        }
        assertEquals(item, dialog().getSelected());
        // Settling after FIRE lets a pushed or popped scene finish its transition before the next
        // check.
        Phone.key(FIRE);
        Phone.settle();
    }

    /**
     * The player of the track (null where the phone cannot make one).
     */
    private static Object player(String name) throws Exception {
        Field players = Audio.class.getDeclaredField("players");
        players.setAccessible(true);
        // The slot matches the name's place in trackNames; an unknown name gives index -1 and
        // throws.
        return ((Object[]) players.get(null))[Arrays.asList(Audio.trackNames).indexOf(name)];
    }

    private static Object current() throws Exception {
        // Audio's private static current is the player now sounding, or null when none plays.
        Field current = Audio.class.getDeclaredField("current");
        current.setAccessible(true);
        return current.get(null);
    }

    /**
     * The pixels of the next frame drawn.
     */}
