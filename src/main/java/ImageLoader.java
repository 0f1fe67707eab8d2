import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Reads the game's resources from the jar. Numbered resource n is the file "/n"; a pack is a
 * folder, whose entry k is the file "/n/k"; named images are "/name". Images are PNG files, and
 * tints and transforms recolour their palette (PLTE chunk) in place.
 */
public final class ImageLoader {
    private static Hashtable cache = new Hashtable();
    private static int[] crcTable;

    private final String path;
    private byte[] data;
    private int position;

    private ImageLoader(String path) {
        this.path = path;
    }

    /**
     * Entry number entry of the pack.
     */
    public ImageLoader(ImageLoader pack, int entry) {
        this(pack.path + "/" + entry);
    }

    public static final ImageLoader open(byte id) {
        return new ImageLoader("/" + id);
    }

    /**
     * The whole resource; each loader reads its file once.
     */
    public final byte[] readBytes() {
        if (data == null) {
            try {
                InputStream in = ImageLoader.class.getResourceAsStream(path);
                byte[] buffer = new byte[1024];
                int length = 0;
                for (int read; (read = in.read(buffer, length, buffer.length - length)) > 0; ) {
                    length += read;
                    if (length == buffer.length) {
                        byte[] larger = new byte[length * 2];
                        System.arraycopy(buffer, 0, larger, 0, length);
                        buffer = larger;
                    }
                }
                in.close();
                data = new byte[length];
                System.arraycopy(buffer, 0, data, 0, length);
            } catch (Exception e) {
                // A missing resource reads as empty.
                data = new byte[0];
            }
        }
        return data;
    }

    /**
     * The next two bytes, high byte first.
     */
    public final short readShort() {
        readBytes();
        position += 2;
        return (short) (data[position - 2] << 8 | data[position - 1] & 0xFF);
    }

    public final void seek(int offset) {
        position = offset;
    }

    /**
     * The next line without its line end, or null at the end. Unless raw, blank lines are
     * skipped.
     */
    public final byte[] readLine(boolean raw) {
        readBytes();
        while (position < data.length) {
            int start = position;
            while (position < data.length && data[position] != '\n') {
                position++;
            }
            int end = position > start && data[position - 1] == '\r' ? position - 1 : position;
            position++;
            byte[] line = new byte[end - start];
            System.arraycopy(data, start, line, 0, line.length);
            if (raw || new String(line).trim().length() > 0) {
                return line;
            }
        }
        return null;
    }

    public final Image toImage() {
        readBytes();
        return Image.createImage(data, 0, data.length);
    }

    public static final Image loadImage(byte id) {
        return open(id).toImage();
    }

    /**
     * The named image, kept for the next call when cached.
     */
    public static final Image load(String name, boolean cached) {
        return load(name, cached, null, false);
    }

    /**
     * The named image recoloured with tints: shaded, each palette colour becomes the mix of
     * tints[0] and tints[1] at its brightness; otherwise palette colour i becomes tints[i].
     */
    public static final Image load(String name, boolean cached, int[] tints, boolean shaded) {
        String key = tints == null ? name : name + "/" + tints[0] + "/" + tints[1] + "/" + shaded;
        Image image = (Image) cache.get(key);
        if (image == null) {
            byte[] png = new ImageLoader("/" + name).readBytes();
            if (tints != null) {
                int palette = findPalette(png);
                for (int i = 0; i < readInt(png, palette) / 3; i++) {
                    int at = palette + 8 + 3 * i;
                    int colour = tints[Math.min(i, tints.length - 1)];
                    if (shaded) {
                        colour = DisplayUtil.blend(tints[0], tints[1], ((png[at] & 0xFF) + (png[at + 1] & 0xFF) + (png[at + 2] & 0xFF)) / 3);
                    }
                    png[at] = (byte) (colour >> 16);
                    png[at + 1] = (byte) (colour >> 8);
                    png[at + 2] = (byte) colour;
                }
                updateCrc(png, palette);
            }
            image = Image.createImage(png, 0, png.length);
            if (cached) {
                cache.put(key, image);
            }
        }
        return image;
    }

    /**
     * Keeps only the colour channels whose flag is set, in every palette colour of the PNG. The
     * bytes change in place and still make an image.
     */
    public static final void transform(byte[] png, boolean red, boolean green, boolean blue) {
        int palette = findPalette(png);
        for (int at = palette + 8; at < palette + 8 + readInt(png, palette); at += 3) {
            png[at] = red ? png[at] : 0;
            png[at + 1] = green ? png[at + 1] : 0;
            png[at + 2] = blue ? png[at + 2] : 0;
        }
        updateCrc(png, palette);
    }

    public static final void clearCache() {
        cache.clear();
    }

    private static int readInt(byte[] png, int at) {
        return (png[at] & 0xFF) << 24 | (png[at + 1] & 0xFF) << 16 | (png[at + 2] & 0xFF) << 8 | png[at + 3] & 0xFF;
    }

    /**
     * Offset of the PLTE chunk (its length field) in the PNG.
     */
    private static int findPalette(byte[] png) {
        int at = 8;
        while (!(png[at + 4] == 'P' && png[at + 5] == 'L' && png[at + 6] == 'T' && png[at + 7] == 'E')) {
            at += readInt(png, at) + 12;
        }
        return at;
    }

    /**
     * Recomputes the CRC of the chunk at offset after its data changed.
     */
    private static void updateCrc(byte[] png, int chunk) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ c >>> 1 : c >>> 1;
                }
                crcTable[n] = c;
            }
        }
        int end = chunk + 8 + readInt(png, chunk);
        int crc = -1;
        for (int i = chunk + 4; i < end; i++) {
            crc = crcTable[(crc ^ png[i]) & 0xFF] ^ crc >>> 8;
        }
        crc = ~crc;
        for (int i = 0; i < 4; i++) {
            png[end + i] = (byte) (crc >> 24 - 8 * i);
        }
    }
}
