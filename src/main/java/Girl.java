import javax.microedition.lcdui.Image;

/**
 * One of the four characters: what the chapter script says of her and the progress saved with
 * the game. Her portrait, "/name.png", is loaded while memory allows.
 */
public final class Girl {
    private final String name;
    public boolean met;
    public boolean favourite;
    public boolean unlocked;
    public byte[] progress = new byte[4];
    private Image portrait;

    public Girl(String name) {
        this.name = name;
    }

    /**
     * Loads the portrait when it is not loaded yet, or again when reload is set.
     */
    public final void load(boolean reload) {
        if (portrait == null || reload) {
            portrait = ImageLoader.load(name + ".png", false);
        }
    }

    /**
     * Drops the portrait; true when there was one to drop.
     */
    public final boolean unload() {
        boolean loaded = portrait != null;
        portrait = null;
        return loaded;
    }
}
