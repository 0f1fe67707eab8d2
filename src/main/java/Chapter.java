/**
 * The chapter just finished: its rating from 1 to 8, shown by the Lovetest.
 */
public final class Chapter {
    public static byte mood;
}
