/**
 * Text helpers for the game's data files.
 */
public final class TextUtil {
    /**
     * False for the bytes that stand between the words of a data line (space, tab and line ends),
     * true for the bytes of a word, as SaveData.readToken reads a record.
     */
    public static final boolean isWordChar(byte b) {
        return b != ' ' && b != '\t' && b != '\r' && b != '\n';
    }
}
