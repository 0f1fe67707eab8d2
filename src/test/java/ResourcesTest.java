import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.zip.CRC32;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ResourcesTest {
    /**
     * The boot shows the logos (images 30, 8, 28); then the title art, the Lovetest wheel and the
     * three Extras games with their pack images and a first board load as the player opens them.
     */
    @Test
    public void theGameLoadsItsArtAndEachMiniGameBoard() throws Exception {
        Phone.start();
        GameManager.instance.resetToScene((byte) 3, 17, null);
        Phone.settle();
        assertNotNull(MenuScreen.titleArt);
        GameManager.instance.resetToScene((byte) 3, 11, null);
        Phone.settle();
        for (String wheelImage : new String[] { "backdrop", "centerImage", "filledSlot", "emptySlot" }) {
            assertNotNull(wheelImage, Phone.field(Phone.top(), wheelImage));
        }
        for (int mode = 0; mode < 3; mode++) {
            GameManager.instance.resetToScene((byte) 4, 4 + mode, null);
            Phone.settle();
            assertEquals(0, Phone.state());
            Image[] tiles = (Image[]) Phone.field(Phone.top(), "tileImages");
            for (int i = 1; i < tiles.length; i++) {
                assertNotNull("mode " + mode + " tile " + i, tiles[i]);
            }
            Phone.key(8); // "Nouveau jeu"
            assertEquals(1, Phone.state());
            assertNotNull(Phone.field(Phone.top(), "playBoard"));
        }
    }

    @Test
    public void numberedFilesPackEntriesAndTextLinesRead() throws Exception {
        Phone.start();
        assertEquals(14 * 16, ImageLoader.open((byte) 17).readBytes().length);
        ImageLoader map = new ImageLoader(ImageLoader.open((byte) 18), 0);
        assertEquals("P 6 6", new String(map.readLine(false)));
        assertEquals("N 3", new String(map.readLine(false)));
        // Text 0 of the story: its blank line is skipped unless raw.
        ImageLoader story = ImageLoader.open((byte) 19);
        assertEquals("#0", new String(story.readLine(false)));
        story.readLine(false);
        assertEquals("Tiendra-t-il jusqu'au bout sans se faire prendre la main dans le sac ?", new String(story.readLine(false), "UTF-8"));
        story.seek(3);
        story.readLine(true);
        assertEquals(0, story.readLine(true).length);
        // A missing entry (how Cutscene finds a pack's end) reads as empty, and has no lines.
        ImageLoader missing = new ImageLoader(ImageLoader.open((byte) 20), 2);
        assertEquals(0, missing.readBytes().length);
        assertNull(missing.readLine(true));
        // The sine table: entry 30 at offset 60, then sinDegrees folding every quadrant onto it.
        ImageLoader sines = ImageLoader.open((byte) 16);
        sines.seek(60);
        assertEquals(2048, sines.readShort());
        GameManager.instance.loadAssets();
        assertEquals(2048, GameManager.sinDegrees(30));
        assertEquals(4096, GameManager.sinDegrees(90));
        assertEquals(2048, GameManager.sinDegrees(150));
        assertEquals(-1401, GameManager.sinDegrees(200));
        assertEquals(-2048, GameManager.sinDegrees(-30));
        assertEquals(-4096, GameManager.sinDegrees(270));
        assertEquals(2048, GameManager.sinDegrees(390));
    }

    /**
     * Each map of "Pistes brouillées", picked in the level list (debug key on the opening menu):
     * levels 1 to 3 by RIGHT, level 28 by LEFT (index 27 reads map 27 % 4 = 3, and its group adds
     * the unplaced V piece). Pieces are {row, col, type (D 0, L 1, S 2)} in reading order, edges
     * {row, col}.
     */
    @Test
    public void loadLevelBuildsEachOfTheFourMaps() throws Exception {
        Phone.start();
        int[] sizes = { 6, 6, 8, 8 };
        int[][][] pieces = {
            { { 1, 1, 1 }, { 1, 11, 2 }, { 11, 1, 0 } },
            { { 1, 11, 1 }, { 11, 1, 0 }, { 11, 11, 2 } },
            { { 1, 1, 1 }, { 1, 15, 2 }, { 15, 1, 0 } },
            { { 1, 15, 1 }, { 15, 1, 0 }, { 15, 15, 2 } } };
        int[][][] edges = {
            {},
            { { 1, 6 }, { 3, 6 }, { 9, 6 }, { 11, 6 } },
            { { 4, 3 }, { 4, 5 }, { 4, 11 }, { 4, 13 }, { 12, 3 }, { 12, 5 }, { 12, 11 }, { 12, 13 } },
            { { 1, 8 }, { 3, 8 }, { 13, 8 }, { 15, 8 }, { 8, 1 }, { 8, 3 }, { 8, 13 }, { 8, 15 } } };
        for (int m = 0; m < 4; m++) {
            GameManager.instance.resetToScene((byte) 4, 4, null);
            Phone.settle();
            Phone.key(99); // the level list, at level 1
            assertEquals(8, Phone.state());
            if (m == 3) {
                Phone.key(2);
            } else {
                for (int i = 0; i < m; i++) {
                    Phone.key(5);
                }
            }
            Phone.key(8);
            assertEquals(1, Phone.state());
            SaveData game = (SaveData) Phone.top();
            byte[][] board = (byte[][]) Phone.field(game, "playBoard");
            byte[] types = (byte[]) Phone.field(game, "pieceTypes");
            byte[][] places = (byte[][]) Phone.field(game, "piecePositions");
            assertEquals("map " + m, 2 * sizes[m], board.length);
            assertEquals(2 * sizes[m], board[0].length);
            assertEquals(m == 3 ? 4 : 3, ((Byte) Phone.field(game, "registeredPieces")).intValue());
            int[][] expected = new int[board.length][board.length];
            for (int row = 0; row < board.length; row += 2) {
                for (int col = 0; col < board.length; col += 2) {
                    expected[row][col] = 1; // node '1'
                }
            }
            for (int[] edge : edges[m]) {
                expected[edge[0]][edge[1]] = 1;
            }
            for (int k = 0; k < 3; k++) {
                int[] piece = pieces[m][k];
                expected[piece[0]][piece[1]] = 3 + k;
                assertEquals(piece[2], types[k]);
                assertArrayEquals(new byte[] { (byte) piece[1], (byte) piece[0] }, places[k]);
            }
            for (int row = 0; row < board.length; row++) {
                for (int col = 0; col < board.length; col++) {
                    assertEquals("map " + m + " at " + row + "," + col, expected[row][col], board[row][col]);
                }
            }
        }
    }

    @Test
    public void transformAndTintsRecolourThePaletteAndStillDecode() throws Exception {
        Phone.start();
        // Pack image 14 is flat 0xE0E0E0; mode 2 keeps red only, or blue only, for its variants.
        byte[] png = new ImageLoader(ImageLoader.open((byte) 18), 14).readBytes();
        ImageLoader.transform(png, true, false, false);
        assertCrcs(png);
        assertEquals(0xE00000, pixel(Image.createImage(png, 0, png.length)));
        png = new ImageLoader(ImageLoader.open((byte) 18), 14).readBytes();
        ImageLoader.transform(png, false, false, true);
        assertEquals(0x0000E0, pixel(Image.createImage(png, 0, png.length)));
        // titleArt.png is flat grey 0x808080: shaded, it takes the blend of both tints at that
        // brightness; unshaded, palette colour 0 becomes the first tint.
        int[] tints = { 0x000000, 0xFF0000 };
        assertEquals(0x800000, pixel(ImageLoader.load("titleArt.png", false, tints, true)));
        assertEquals(0x808080, pixel(ImageLoader.load("titleArt.png", false)));
        tints = new int[] { 0x00FF00, 0x0000FF };
        Image tinted = ImageLoader.load("titleArt.png", true, tints, false);
        assertEquals(0x00FF00, pixel(tinted));
        assertSame(tinted, ImageLoader.load("titleArt.png", true, tints, false));
        ImageLoader.clearCache();
        assertNotSame(tinted, ImageLoader.load("titleArt.png", true, tints, false));
    }

    private static int pixel(Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * Every chunk's CRC matches its type and data, as a phone's PNG decoder checks.
     */
    private static void assertCrcs(byte[] png) {
        for (int at = 8; at < png.length; ) {
            int length = (png[at] & 0xFF) << 24 | (png[at + 1] & 0xFF) << 16 | (png[at + 2] & 0xFF) << 8 | png[at + 3] & 0xFF;
            CRC32 crc = new CRC32();
            crc.update(png, at + 4, length + 4);
            int stored = (png[at + length + 8] & 0xFF) << 24 | (png[at + length + 9] & 0xFF) << 16 | (png[at + length + 10] & 0xFF) << 8 | png[at + length + 11] & 0xFF;
            assertEquals((int) crc.getValue(), stored);
            at += length + 12;
        }
    }
}
