import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Shows story text number n of the story file (numbered resource 19, UTF-8: a line "#n" starts
 * text n, and a blank line starts a new page) a page at a time. FIRE turns the page and the last
 * one returns 0; back returns -1. Not interactive, the pages turn by themselves every three
 * seconds.
 */
public final class StoryScene extends Scene {
    public boolean interactive = true;

    private final Vector pages = new Vector();
    private int page;
    private MenuDialog panel;
    private long shownAt;

    public StoryScene(int number) {
        String story;
        try {
            // Trimmed, so that the file's last line end is not a blank line of the last text.
            story = "\n" + new String(ImageLoader.open((byte) 19).readBytes(), "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            story = "";
        }
        int start = story.indexOf("\n#" + number + "\n");
        int end = story.indexOf("\n#", start + 1);
        String text = story.substring(story.indexOf('\n', start + 1) + 1, end < 0 ? story.length() : end);
        for (int at; (at = text.indexOf("\n\n")) >= 0; text = text.substring(at + 2)) {
            pages.addElement(text.substring(0, at));
        }
        pages.addElement(text);
        showPage();
    }

    private void showPage() {
        int top = GameManager.instance.getHeaderHeight(false);
        panel = MenuDialog.create(top, DisplayUtil.screenHeight - top - MenuDialog.barHeight, (byte) 0, (byte) 2, (String) pages.elementAt(page), true, false, interactive);
        shownAt = GameManager.now();
    }

    public final boolean paint(Graphics g) {
        if (MenuScreen.titleArt == null) {
            MenuScreen.loadTitleArt();
        }
        int headerHeight = GameManager.instance.getHeaderHeight(true);
        DisplayUtil.drawTitleArt(g, MenuScreen.titleArt, 0, DisplayUtil.screenHeight, MenuScreen.titleArtTints[0], Graphics.HCENTER, -1, headerHeight + (DisplayUtil.screenHeight - headerHeight - MenuScreen.titleArt.getHeight() >> 1));
        GameManager.instance.drawHeader(g, false);
        panel.paint(g);
        return false;
    }

    public final void handleInput(int keyCode, int action) {
        if (interactive && action == 98) {
            GameManager.instance.popScene(-1);
        } else if (interactive ? panel.handleInput(keyCode, action) : GameManager.now() - shownAt >= 3000) {
            if (++page < pages.size()) {
                showPage();
            } else {
                GameManager.instance.popScene(0);
            }
        }
    }
}
