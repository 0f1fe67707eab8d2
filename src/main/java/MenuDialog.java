import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Menus, yes/no questions and text panels, and the text helpers every screen draws with. A menu
 * answers FIRE on its selected item; a question is a menu of "Oui" and "Non" under its text; a
 * text panel wraps its text to its width, scrolls with UP and DOWN and answers FIRE.
 */
public final class MenuDialog {
    private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private static final Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final int lineHeight = boldFont.getHeight();
    public static final int spacing = 4;
    public static final int itemHeight = lineHeight + spacing;
    public static final int headerHeight = lineHeight + spacing;
    /**
     * Height of the soft key labels at the bottom of the screen.
     */
    public static final int barHeight = lineHeight + 2;
    /**
     * Characters an animated panel reveals per frame, set from the frame rate; -1 shows all.
     */
    public static int charsPerFrame = 1;

    private String[] items;
    private String title;
    private String[] lines = new String[0];
    private int textLength;
    private int revealed;
    private int scroll;
    private int firstItem;
    private long shownAt;
    private int anchorY;
    private int maxHeight;
    private byte anchor;
    private int width;
    private int padding;
    private int borderWidth;
    private boolean centreText;
    private int borderColour;
    private int fillColour;
    private int textColour;

    public int left;
    public int top;
    public int dialogHeight;
    public int contentHeight;
    public int visibleCount;
    public int itemCount;
    public int selectedIndex;
    public boolean active;
    public boolean animated;
    public boolean autoScroll;
    public boolean bordered;
    public boolean centered;
    public boolean closeOnBack;
    public boolean cyclic;
    public boolean hasCancel;
    public boolean modal;

    /**
     * A panel of at most height pixels at x, y (anchor 0) or centred on y (anchor 2), with
     * borderWidth frames, the text centred unless align is 0, and a title on its first line or
     * above its items.
     */
    public MenuDialog(byte anchor, boolean modal, int x, int y, int width, int height, int borderWidth, byte align, byte layer, int borderColour, int fillColour, int textColour, int selectedIndex, int scroll, boolean bordered, String title, boolean closeOnBack, boolean animated, boolean active) {
        this.anchor = anchor;
        this.modal = modal;
        this.left = x;
        this.anchorY = y;
        this.width = width;
        this.maxHeight = height;
        this.borderWidth = borderWidth;
        this.centreText = align != 0;
        this.borderColour = borderColour;
        this.fillColour = fillColour;
        this.textColour = textColour;
        this.selectedIndex = selectedIndex;
        this.scroll = scroll;
        this.bordered = bordered;
        this.title = title;
        this.closeOnBack = closeOnBack;
        this.animated = animated;
        this.active = active;
        setText("");
    }

    /**
     * A text panel across the screen, at y or centred on it.
     */
    public static final MenuDialog create(int y, int height, byte anchor, byte align, String text, boolean bordered, boolean autoScroll, boolean active) {
        MenuDialog panel = new MenuDialog(anchor, false, spacing, y, DisplayUtil.screenWidth - 2 * spacing, height, 1, align, (byte) 0, 0xB2D1F0, 0x143B64, 0xFFFFFF, 0, 0, bordered, "", false, false, active);
        panel.padding = spacing;
        panel.autoScroll = autoScroll;
        panel.setText(text);
        return panel;
    }

    /**
     * A text panel in the given box, centred on y.
     */
    public static final MenuDialog create(boolean modal, int x, int y, int width, int height, String text, int borderWidth, byte align, int colour, int fillColour, byte layer, boolean active) {
        return create(modal, x, y, width, height, text, borderWidth, align, colour, fillColour, 0, layer, false, active);
    }

    public static final MenuDialog create(boolean modal, int x, int y, int width, int height, String text, int borderWidth, byte align, int colour, int fillColour, int scroll, byte layer, boolean animated, boolean active) {
        MenuDialog panel = new MenuDialog((byte) 2, modal, x, y, width, height, borderWidth, align, layer, colour, fillColour, colour, 0, scroll, true, "", false, animated, active);
        panel.padding = spacing;
        panel.setText(text);
        return panel;
    }

    /**
     * The question with "Oui" and "Non" under it, the answer given preselected.
     */
    public static final MenuDialog create(String question, boolean yes, byte align) {
        MenuDialog dialog = create(new String[] { "Oui", "Non" }, align, DisplayUtil.screenHeight, "", yes ? 0 : 1);
        dialog.setText(question);
        return dialog;
    }

    /**
     * A menu at the bottom of the screen, with as many rows as fit in height.
     */
    public static final MenuDialog create(String[] items, byte align, int height, String title, int selectedIndex) {
        MenuDialog menu = new MenuDialog((byte) 0, false, spacing, 0, DisplayUtil.screenWidth - 2 * spacing, height, 1, align, (byte) 0, 0xB2D1F0, 0x143B64, 0xFFFFFF, selectedIndex, 0, true, title, false, false, false);
        menu.items = items;
        menu.itemCount = items.length;
        menu.padding = spacing;
        menu.setText("");
        return menu;
    }

    /**
     * The items that are not null, in order.
     */
    public static final String[] withoutNulls(String[] items) {
        Vector kept = new Vector();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                kept.addElement(items[i]);
            }
        }
        String[] result = new String[kept.size()];
        kept.copyInto(result);
        return result;
    }

    /**
     * Wraps the text to the panel's width, at spaces and line breaks, and lays the panel out.
     */
    public final void setText(String text) {
        Vector wrapped = new Vector();
        int textWidth = width - 2 * padding;
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = "";
            int wordStart = start;
            while (wordStart < end) {
                int wordEnd = text.indexOf(' ', wordStart);
                if (wordEnd < 0 || wordEnd > end) {
                    wordEnd = end;
                }
                String word = text.substring(wordStart, wordEnd);
                if (line.length() > 0 && font.stringWidth(line + " " + word) > textWidth) {
                    wrapped.addElement(line);
                    line = word;
                } else {
                    line = line.length() > 0 ? line + " " + word : word;
                }
                wordStart = wordEnd + 1;
            }
            wrapped.addElement(line);
            start = end + 1;
        }
        lines = new String[text.length() == 0 ? 0 : wrapped.size()];
        if (text.length() > 0) {
            wrapped.copyInto(lines);
        }
        textLength = text.length();
        revealed = 0;
        shownAt = GameManager.now();
        contentHeight = lines.length * lineHeight;
        int itemsHeight = itemCount * itemHeight + (items != null && title.length() > 0 ? headerHeight : 0);
        dialogHeight = Math.min(maxHeight, contentHeight + itemsHeight + 2 * padding);
        // A menu keeps all its text and shows fewer rows; a text panel shows the lines that fit.
        visibleCount = items != null ? lines.length : Math.min(lines.length, (dialogHeight - 2 * padding) / lineHeight);
        top = anchor == 2 ? anchorY - (dialogHeight >> 1) : anchorY;
    }

    public final void setColors(int borderColour, int textColour) {
        this.borderColour = borderColour;
        this.textColour = textColour;
    }

    public final String getSelected() {
        return items[selectedIndex];
    }

    public final void replaceItem(String item, String replacement) {
        for (int i = 0; i < itemCount; i++) {
            if (items[i].equals(item)) {
                items[i] = replacement;
            }
        }
    }

    /**
     * UP and DOWN move the selection or scroll the text; FIRE shows the rest of a text being
     * revealed, or else answers true. Back answers "Non" (the last item) when the dialog closes
     * on back or has a cancel.
     */
    public final boolean handleInput(int keyCode, int action) {
        if (action == 98 && (closeOnBack || hasCancel)) {
            selectedIndex = itemCount - 1;
            return true;
        }
        if (action == Canvas.UP || action == Canvas.DOWN) {
            int step = action == Canvas.UP ? -1 : 1;
            if (items == null) {
                // The player's scrolling takes over from the automatic one.
                autoScroll = false;
                scroll = Math.max(0, Math.min(lines.length - visibleCount, scroll + step));
            } else if (cyclic) {
                selectedIndex = (selectedIndex + step + itemCount) % itemCount;
            } else {
                selectedIndex = Math.max(0, Math.min(itemCount - 1, selectedIndex + step));
            }
        } else if (action == Canvas.FIRE) {
            if (animated && revealed < textLength) {
                revealed = textLength;
                return false;
            }
            return true;
        }
        return false;
    }

    public final void paint(Graphics g) {
        if (items == null && lines.length == 0) {
            // A text panel with no text draws nothing.
            return;
        }
        if (items != null) {
            // Menus and questions sit above the soft key labels, or in the middle when centred.
            top = centered ? DisplayUtil.screenHeight - dialogHeight >> 1 : DisplayUtil.screenHeight - barHeight - dialogHeight;
        }
        if (modal) {
            DisplayUtil.drawFade(g, 8, 0, DisplayUtil.screenHeight);
        }
        if (bordered) {
            g.setColor(fillColour);
            g.fillRect(left, top, width, dialogHeight);
            g.setColor(borderColour);
            for (int i = 0; i < borderWidth; i++) {
                g.drawRect(left + i, top + i, width - 1 - 2 * i, dialogHeight - 1 - 2 * i);
            }
        }
        paintBody(g);
    }

    /**
     * Draws the title, the text and the items without the box.
     */
    public final void paintBody(Graphics g) {
        int x = left + padding;
        int y = top + padding;
        int textWidth = width - 2 * padding;
        if (title.length() > 0) {
            drawLine(g, title, x, y, textWidth, true, textColour);
            if (items != null) {
                y += headerHeight;
            }
        }
        if (autoScroll && items == null && lines.length > visibleCount) {
            // A text taller than the panel moves on a line every two seconds from its top.
            scroll = (int) ((GameManager.now() - shownAt) / 2000 % (lines.length - visibleCount + 1));
        }
        if (!animated || charsPerFrame < 0) {
            revealed = textLength;
        } else if (revealed < textLength) {
            revealed += Math.max(1, charsPerFrame);
        }
        int shown = revealed;
        for (int i = 0; i < scroll + visibleCount && shown > 0; i++) {
            String line = lines[i].length() > shown ? lines[i].substring(0, shown) : lines[i];
            shown -= lines[i].length() + 1;
            if (i >= scroll) {
                drawLine(g, line, x, y, textWidth, false, textColour);
                y += lineHeight;
            }
        }
        y = top + padding + visibleCount * lineHeight + (items != null && title.length() > 0 ? headerHeight : 0);
        if (items != null) {
            int rows = (dialogHeight - (y - top) - padding) / itemHeight;
            if (selectedIndex < firstItem) {
                firstItem = selectedIndex;
            } else if (selectedIndex >= firstItem + rows) {
                firstItem = selectedIndex - rows + 1;
            }
            for (int i = firstItem; i < itemCount && i < firstItem + rows; i++) {
                if (i == selectedIndex) {
                    g.setColor(borderColour);
                    g.fillRect(x, y, textWidth, itemHeight);
                }
                drawLine(g, items[i], x, y + (spacing >> 1), textWidth, i == selectedIndex, i == selectedIndex ? fillColour : textColour);
                y += itemHeight;
            }
        }
        // Arrows show that more text lies above or below, and a blinking mark that a key is awaited.
        g.setColor(textColour);
        int arrowX = left + width - padding - 4;
        if (items == null && scroll > 0) {
            g.fillTriangle(arrowX, top + 2, arrowX - 4, top + 6, arrowX + 4, top + 6);
        }
        if (items == null && scroll + visibleCount < lines.length) {
            g.fillTriangle(arrowX, top + dialogHeight - 2, arrowX - 4, top + dialogHeight - 6, arrowX + 4, top + dialogHeight - 6);
        } else if (active && revealed >= textLength && GameManager.now() / 400 % 2 == 0) {
            g.fillRect(arrowX - 2, top + dialogHeight - 6, 4, 4);
        }
    }

    private void drawLine(Graphics g, String line, int x, int y, int lineWidth, boolean bold, int colour) {
        char[] chars = line.toCharArray();
        if (centreText) {
            x += lineWidth - charsWidth(chars, 0, chars.length, bold) >> 1;
        }
        drawChars(g, chars, 0, chars.length, x, y, colour, bold, false);
    }

    public static final int charsWidth(char[] chars, int offset, int length, boolean bold) {
        return (bold ? boldFont : font).charsWidth(chars, offset, length);
    }

    /**
     * Draws the characters with their top left at x, y, with a black shadow when shadowed.
     */
    public static final void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y, int colour, boolean bold, boolean shadowed) {
        g.setFont(bold ? boldFont : font);
        if (shadowed) {
            g.setColor(0);
            g.drawChars(chars, offset, length, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(colour);
        g.drawChars(chars, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The text with its "~" replaced by the number.
     */
    public static final String format(String text, int number) {
        int at = text.indexOf('~');
        return text.substring(0, at) + number + text.substring(at + 1);
    }
}
