/*
 * Holds the game's global state and runs a stack of scenes. update builds the top scene lazily
 * from its stored type, argument, data and flags, passes it the current key, and repeats while the
 * stack changes. render paints the top scene, or a loading screen during a transition, and keeps a
 * running frame-time average. Story progress is a chapter number, a mood byte, two 16-byte flag
 * banks and each girl's 4-byte progress; backupProgress and restoreProgress snapshot it, and
 * saveState packs it with ten level limits into a 56-byte checksummed record. A game clock that
 * stops while paused, memory trimming and small numeric helpers are shared with other classes.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameManager {
    public static GameManager instance;

    /**
     * Index order matches girls, so findGirl and lookupGirl map a name to that same index.
     */
    public static final String characterNames[] = { "Danny", "Devil", "Shana", "Leanne" };

    public boolean active;

    /**
     * Bank 0 of getFlag and setFlag: 16 bytes, so bit indices 0 to 127. resetGame leaves this bank
     * untouched.
     */
    public byte[] seenFlags;

    /**
     * Bank 1, the one tested by readNextOp's conditions and saved with progress.
     */
    public byte[] unlockFlags;
    /**
     * Read once in loadAssets and split into 16-byte chapter blocks; its first four bytes also
     * hold each girl's starting bits.
     */
    public byte[] script;
    /**
     * loadState keeps it at least 1 and below script.length / 16.
     */
    public byte chapter;
    private byte[] unlockBackup;
    public byte[][] progressBackup;
    public int unlockedGames;

    public byte mood;

    private Girl[] girls;

    public int keyCode;
    public int action;

    private long lastFrameTime;
    public int frameTimeAvg;
    public int fps;

    public static Image headerImage;
    public boolean loaded;
    private boolean sceneDone;
    public boolean resetPending;
    private long lastKeyTime;
    public boolean paused;
    private long pausedAt;
    /**
     * Total pause length kept as a negative offset, which now() adds to the wall clock.
     */
    private static long pausedTotal;
    /**
     * Parallel 8-slot arrays indexed by stackTop, so at most 8 scenes can be stacked. A null scene
     * entry is built from the slot's type, argument, data and flags on the next update.
     */
    private Scene scenes[];
    private byte[] sceneTypes;
    private int[] sceneArgs;
    private Object[] sceneData;
    private int[] sceneFlags;
    /**
     * Index of the top scene; it is -1 only while resetToScene empties the stack.
     */
    private int stackTop;
    /**
     * Set by push, pop and replace so that update keeps passing input to the new top scene within
     * the same call.
     */
    private boolean sceneChanged;

    public int lastResult;
    public boolean transitioning;
    /**
     * Bytes 0-19 hold ten big-endian level limits, 20 the chapter, 21 unlockedGames, 22 mood,
     * 23-38 the unlock flags, 39-54 four 4-byte girl progress arrays and 55 the checksum.
     */
    private byte[] saveBuffer;
    private static Random random;
    /**
     * 91 entries, one per degree from 0 to 90; sinDegrees folds every other angle onto them.
     */
    private static short[] sinTable;

    /**
     * Bit 10, for example, is byte 10 >> 3 = 1 with mask 1 << (10 & 7) = 4. Any nonzero bank reads
     * unlockFlags.
     */
    public final boolean getFlag(int bank, int bit) {
        byte[] flags = bank == 0 ? seenFlags : unlockFlags;
        return (flags[bit >> 3] & (1 << (bit & 7))) != 0;
    }

    // A bit index of -1 sets or clears the whole bank
    public final void setFlag(int bank, int bit, boolean on) {
        byte[] flags = bank == 0 ? seenFlags : unlockFlags;
        if (bit == -1) {
            // bank and bit are reused as the fill byte and the loop index; -1 sets all eight bits
            // of each byte.
            bank = on ? -1 : 0;
            for (bit = 0; bit < flags.length; bit++) {
                flags[bit] = (byte) bank;
            }

        } else {
            // The bit is cleared first and set again only when on is true, so one path serves both
            // values.
            bank = 1 << (bit & 7);
            flags[bit >> 3] &= ~bank;
            if (on) {
                flags[bit >> 3] |= bank;
            }
        }
    }

    public final boolean isFirstChapter() {
        return chapter <= 1;
    }

    // Each chapter has 16 bytes: a non-negative byte is the result, otherwise
    // a (condition, flag, result) triple is tested against an unlock flag
    public final byte readNextOp() {
        // Chapter 2 starts at index 32. If bytes 32 to 34 are -1, 5 and 7, then 7 is returned when
        // unlock flag 5 is set; when it is clear, the scan moves on to byte 35. Op -2 matches a
        // clear flag, and any other negative op never matches.
        int index = chapter << 4;
        do {
            byte op;
            if ((op = script[index++]) >= 0) {
                return op;
            }

            byte flagBit = script[index++];
            byte result = script[index++];
            if (op == (getFlag(1, flagBit) ? -1 : -2)) {
                return result;
            }
        } while (true);
    }

    /**
     * Only unlock flags and girl progress are snapshotted; chapter, mood and seenFlags are not.
     */
    public final void backupProgress() {
        System.arraycopy(unlockFlags, 0, unlockBackup, 0, 16);
        for (int i = 0; i < 4; i++) {
            System.arraycopy(girls[i].progress, 0, progressBackup[i], 0, 4);
        }

    }

    /**
     * Undoes changes made since the last backupProgress. The girls must already exist, which
     * loadAssets ensures.
     */
    public final void restoreProgress() {
        System.arraycopy(unlockBackup, 0, unlockFlags, 0, 16);
        for (int i = 0; i < 4; i++) {
            System.arraycopy(progressBackup[i], 0, girls[i].progress, 0, 4);
        }

    }

    /**
     * New zeroed arrays replace the old ones, and the closing backup makes restoreProgress return
     * to this empty state.
     */
    public final void resetGame() {
        chapter = 1;
        mood = 0;
        Cutscene.skipAllowed = false;
        SaveData.clearDoneMask();
        unlockFlags = new byte[16];
        for (int i = 0; i < 4; i++) {
            girls[i].progress = new byte[4];
        }

        backupProgress();
    }

    /**
     * Each resource is read only while it is still missing, so a call made after the public loaded
     * flag is cleared rebuilds only what is gone.
     */
    public final void loadAssets() {
        if (!loaded) {
            int i;
            Girl girl;
            if (girls == null) {
                girls = new Girl[4];
            }
            if (script == null) {
                script = ImageLoader.open((byte) 17).readBytes();
            }
            if (sinTable == null) {
                ImageLoader reader = ImageLoader.open((byte) 16);
                // 91 signed shorts, one per whole degree from 0 to 90.
                short[] table = new short[91];
                for (i = 0; i < 91; i++) {
                    table[i] = reader.readShort();
                }
                sinTable = table;
            }
            Audio.load();
            ImageLoader.clearCache();
            for (i = 0; i < 4; i++) {
                // Bits 0, 1 and 2 of script byte i give girl i's met, favourite and unlocked
                // state. These bytes lie in chapter 0's block.
                if (girls[i] == null) {
                    (girl = new Girl(characterNames[i])).met = (script[i] & 1) != 0;
                    girl.favourite = (script[i] & 2) != 0;
                    girl.unlocked = (script[i] & 4) != 0;
                    girls[i] = girl;
                }
            }

            // With enough memory every girl is loaded; otherwise girls are unloaded until there is
            // enough.
            fitGirlsInMemory(true);
            loaded = true;
        }
    }

    public GameManager() {
        active = true;
        seenFlags = new byte[16];
        unlockFlags = new byte[16];
        chapter = 1;
        unlockBackup = new byte[16];
        progressBackup = new byte[4][4];
        unlockedGames = 0;
        frameTimeAvg = 20;
        fps = 60;
        scenes = new Scene[8];
        sceneTypes = new byte[8];
        sceneArgs = new int[8];
        sceneData = new Object[8];
        sceneFlags = new int[8];
        // stackTop starts at 0, so this pops the empty slot 0 down to -1 and pushes scene type 3
        // with argument 1 into slot 0. That scene is only built on the first update.
        resetToScene((byte) 3, 1, null);
    }

    private void loadHeaderImage() {
        if (headerImage == null) {
            headerImage = ImageLoader.loadImage((byte) 9);
        }
    }

    /**
     * With a tall header the image moves down so that it ends at the stretched height. Nothing is
     * drawn if the image fails to load.
     */
    public final void drawHeader(Graphics g, boolean tall) {
        loadHeaderImage();
        if (headerImage != null) {
            // The image's bottom sits at the header height.
            g.drawImage(headerImage, DisplayUtil.screenWidth >> 1, getHeaderHeight(tall) - headerImage.getHeight(), Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Image height plus one, raised to a fifth of the screen when tall: a 30-pixel image on a
     * 320-pixel screen gives 31, then 64. Without an image the header takes no space.
     */
    public final int getHeaderHeight(boolean tall) {
        loadHeaderImage();
        if (headerImage != null) {
            int height = headerImage.getHeight() + 1;
            if (tall) {
                int minHeight;
                if (height < (minHeight = DisplayUtil.screenHeight / 5)) {
                    height = minHeight;
                }
            }

            return height;
        } else {
            return 0;
        }
    }

    /**
     * Returns whether a frame was completed. During a transition it draws a loading box over the
     * title art instead of the scene, because the top slot may not have a scene built yet.
     */
    public final boolean render(Graphics g) {
        long currentTime;
        // When fewer than 150000 bytes are free, a collection is requested before drawing.
        if (!hasFreeMemory(0)) {
            System.gc();
        }
        if (transitioning) {
            if (MenuScreen.titleArt == null) {
                MenuScreen.loadTitleArt();
            }
            int headerHeight;
            // Centres the art in the space between the tall header and the bottom of the screen.
            int artY = (headerHeight = GameManager.instance.getHeaderHeight(true)) + (DisplayUtil.screenHeight - headerHeight - MenuScreen.titleArt.getHeight() >> 1);
            DisplayUtil.drawTitleArt(g, MenuScreen.titleArt, 0, DisplayUtil.screenHeight, MenuScreen.titleArtTints[0], Graphics.HCENTER, -1, artY);
            drawHeader(g, true);
            MenuDialog loadingBox;
            (loadingBox = MenuDialog.create(DisplayUtil.screenHeight >> 1, DisplayUtil.screenHeight, (byte) 2, (byte) 2, "", true, true, false)).setText("Chargement...");
            loadingBox.paint(g);
            sceneDone = true;
            DisplayUtil.flush();
        } else {
            sceneDone = scenes[stackTop].paint(g);
        }
        if (!sceneDone) {
            // An unfinished frame resets the timer, so the next finished frame starts a new
            // measurement instead of counting the gap.
            lastFrameTime = 0L;
            return false;
        } else {
            currentTime = now();
            if (lastFrameTime != 0L) {
                // Frame time is clamped to 10..500 ms before averaging. With an average of 20 and
                // a 40 ms frame, the new average is (60 + 40 + 2) >> 2 = 25.
                int elapsed = (elapsed = (int) (currentTime - lastFrameTime)) < 10 ? 10 : elapsed;
                if (elapsed > 500) {
                    elapsed = 500;
                }
                // Running average: three parts old value, one part new frame time
                frameTimeAvg = (frameTimeAvg << 1) + frameTimeAvg + elapsed + 2 >> 2;
                if (frameTimeAvg < 1) {
                    frameTimeAvg = 1;
                }
                // Rounded 1000 / average: 25 gives (80 + 1) >> 1 = 40 fps, then charsPerFrame
                // (1 + 1) >> 1 = 1.
                if ((fps = 2000 / frameTimeAvg + 1 >> 1) < 1) {
                    MenuDialog.charsPerFrame = -1;
                } else {
                    MenuDialog.charsPerFrame = 60 / fps + 1 >> 1;
                }
            }
            lastFrameTime = currentTime;
            return true;
        }
    }

    /**
     * Only a nonzero key restarts the idle timer; (0, 0) means no input.
     */
    public final void setKey(int keyCode, int action) {
        // Stores the key for the next update pass.
        this.keyCode = keyCode;
        this.action = action;
        if (keyCode != 0 || action != 0) {
            lastKeyTime = now();
        }
    }

    /**
     * The first call with no key recorded starts the timer, so it returns about 0.
     */
    public final long getIdleTime() {
        if (lastKeyTime <= 0L) {
            lastKeyTime = now();
        }
        return now() - lastKeyTime;
    }

    /**
     * Uses wall-clock time rather than now(), because resume needs the real length of the pause.
     */
    public final void pause() {
        if (!paused) {
            paused = true;
            pausedAt = System.currentTimeMillis();
            if (SprungMIDP.soundEnabled) {
                Audio.pause();
            }
        }
    }

    /**
     * Paused at 1000 ms and resumed at 4000 ms, pausedTotal drops by 3000, so now() reads 1000
     * again and carries on from there.
     */
    public final void resume() {
        if (paused) {
            // The time spent paused is taken off the game clock.
            pausedTotal -= System.currentTimeMillis() - pausedAt;
            Audio.resume();
            paused = false;
        }
    }

    /**
     * Wall-clock milliseconds minus all time spent paused; idle time and frame timing both use
     * this clock.
     */
    public static final long now() {
        return System.currentTimeMillis() + pausedTotal;
    }

    /**
     * Returns null when no name matches. name must not be null.
     */
    public final Girl findGirl(String name) {
        for (int i = 0; i < 4; i++) {
            if (name.equals(characterNames[i])) {
                return girls[i];
            }
        }
        return null;
    }

    /**
     * Gives the same girl as findGirl but keeps scanning and takes the last match.
     */
    public final Girl lookupGirl(String name) {
        int i;
        int found = -1;
        for (i = 0; i < 4; i++) {
            if (name.equals(characterNames[i])) {
                found = i;
            }
        }

        if (found >= 0) {
            return girls[found];
        } else {
            return null;
        }
    }

    /**
     * True when at least 150000 bytes would stay free after setting aside reserve; a reserve of
     * 50000 needs 200000 free.
     */
    public static final boolean hasFreeMemory(int reserve) {
        return Runtime.getRuntime().freeMemory() - reserve >= 150000L;
    }

    /**
     * Unloads the first unlocked girl (other than except) that unload() accepts, scanning from
     * index 3 down, and returns true then.
     */
    public final boolean unloadUnlockedGirl(Girl except) {
        // Returns false before loadAssets has created the girls array.
        if (girls == null) {
            return false;
        } else {
            for (int i = 3; i >= 0; i--) {
                Girl girl;
                if ((girl = girls[i]) != except) {
                    if (girl.unlocked && girls[i].unload()) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * With enough memory and loadAll set, loads all four girls. Short of memory, it unloads
     * unlocked girls one by one, then any girl from the top, with gc between, until 150000 bytes
     * are free.
     */
    public final void fitGirlsInMemory(boolean loadAll) {
        // Does nothing before the girls exist, or when memory is enough and loadAll is false.
        if (girls != null) {
            if (!hasFreeMemory(0)) {
                System.gc();
            }
            if (hasFreeMemory(0)) {
                if (!loadAll) {
                    return;
                }
                for (int i = 0; i < 4; i++) {
                    girls[i].load(false);
                }
            } else {
                while (unloadUnlockedGirl(null)) {
                    System.gc();
                    if (hasFreeMemory(0)) {
                        return;
                    }
                }

                // Stops as soon as memory is enough, so lower-index girls stay loaded when
                // possible.
                for (int i = 3; i >= 0; i--) {
                    if (girls[i].unload()) {
                        System.gc();
                        if (hasFreeMemory(0)) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only after loadAssets has created the girls. A collection follows to reclaim what they
     * held.
     */
    public final void unloadGirls() {
        if (loaded) {
            for (int i = 0; i < 4; i++) {
                girls[i].unload();
            }

            System.gc();
        }
    }

    /**
     * Keeps the slot's type and flags, and the top scene is rebuilt with the new argument and data
     * on update's next pass. Unlike push and pop it does not set transitioning, so no loading
     * screen appears.
     */
    public final void replaceScene(int arg, Object data) {
        sceneChanged = true;
        scenes[stackTop] = null;
        sceneArgs[stackTop] = arg;
        sceneData[stackTop] = data;
    }

    /**
     * Every slot is popped with result 0, so lastResult is 0 when the new scene is queued.
     */
    public final void resetToScene(byte type, int arg, Object data) {
        while (stackTop >= 0) {
            popScene(0);
        }
        pushScene(type, arg, data);
    }

    public final void pushScene(byte type, int arg, Object data) {
        queueScene(type, arg, data, 0);
    }

    /**
     * transitioning is set on instance, not on this object, and only once instance exists. flags
     * reach createScene; for type 1, a value of -1 makes the story non-interactive.
     */
    public final void queueScene(byte type, int arg, Object data, int flags) {
        if (instance != null) {
            instance.transitioning = true;
        }
        stackTop++;
        sceneChanged = true;
        sceneTypes[stackTop] = type;
        sceneArgs[stackTop] = arg;
        sceneData[stackTop] = data;
        sceneFlags[stackTop] = flags;
    }

    /**
     * The result stays in lastResult. The popped slot's scene and data are dropped, while the
     * scene below keeps its built object.
     */
    public final void popScene(int result) {
        if (instance != null) {
            instance.transitioning = true;
        }
        sceneChanged = true;
        lastResult = result;
        scenes[stackTop] = null;
        sceneData[stackTop] = null;
        stackTop--;
    }

    /**
     * For type 4, an arg of 6 gives a first argument of 6 & 3 = 2 and a third argument of true.
     * Only type 7 uses data, and unknown types give null.
     */
    private Scene createScene(byte type, int arg, Object data, int flags) {
        Scene scene;
        switch (type) {
            case 1:
                StoryScene story;
                scene = story = new StoryScene(arg);
                if (flags == -1) {
                    story.interactive = false;
                }
                break;

            case 3:
                scene = new MenuScreen((byte) arg);
                break;

            case 4: {
                scene = new SaveData(arg & 3, (short) -1, arg >= 4, flags);
                break;
            }

            case 5:
                scene = new PauseMenu((byte) arg);
                break;

            case 6:
                scene = new TitleScene();
                break;

            case 7:
                scene = new Cutscene((ImageLoader) data);
                break;

            default:
                scene = null;
                break;
        }

        return scene;
    }

    /**
     * resetPending injects action 97 with no key code into this update.
     */
    public final void update() {
        if (resetPending) {
            resetPending = false;
            setKey(0, 97);
        }
        // On a transition it collects garbage, drops the pending key, waits 100 ms and drops the
        // cached title art and header so they reload on demand.
        if (transitioning) {
            System.gc();
            setKey(0, 0);
            DisplayUtil.sleep(100);
            MenuScreen.titleArt = null;
            headerImage = null;
        }

        do {
            // Cleared on each pass so that a push or pop during scene creation or input can be
            // detected.
            transitioning = false;
            Scene scene;
            if ((scene = scenes[stackTop]) == null) {
                scene = createScene(
                    sceneTypes[stackTop],
                    sceneArgs[stackTop],
                    sceneData[stackTop],
                    sceneFlags[stackTop]
                );
                scenes[stackTop] = scene;
                // Once the scene holds its data, the stack releases it.
                sceneData[stackTop] = null;
            }
            sceneChanged = false;
            // A scene that pushed or popped while being built gets no input now; the transition
            // finishes on the next update.
            if (transitioning) {
                break;
            }
            scene.handleInput(keyCode, action);
            // Clearing the key stops the same press reaching the next scene in this loop.
            setKey(0, 0);
            if (transitioning) {
                break;
            }
        } while (sceneChanged);
    }

    /**
     * Needs script and girls from loadAssets first. A missing or corrupt record leaves a zeroed
     * buffer unless one is already held, so the limits read as 0 and the chapter falls back to 1.
     */
    public final void loadState() {
        readRecord();
        if (saveBuffer == null) {
            saveBuffer = new byte[56];
        }
        int offset = 0;
        for (int i = 0; i < 10; i++) {
            // Big-endian: bytes 1 and 44 give 256 + 44 = 300. The & 255 stops the low byte's sign
            // from spreading into the high bits.
            SaveData.levelLimits[i] =
                (short) (saveBuffer[offset] << 8 | saveBuffer[offset + 1] & 255);
            offset += 2;
        }

        chapter = saveBuffer[offset++];
        // script.length >> 4 counts 16-byte chapter blocks, so a 256-byte script allows chapters 1
        // to 15.
        if (chapter < 1 || chapter >= script.length >> 4) {
            chapter = 1;
        }
        unlockedGames = saveBuffer[offset++];
        mood = saveBuffer[offset++];
        System.arraycopy(saveBuffer, offset, unlockFlags, 0, 16);
        offset += 16;
        for (int i = 0; i < 4; i++) {
            if (girls[i].progress == null) {
                girls[i].progress = new byte[4];
            }
            System.arraycopy(saveBuffer, offset, girls[i].progress, 0, 4);
            offset += 4;
        }

    }

    /**
     * Writes the buffer as last read or built, with only a fresh checksum added; current game
     * values are not copied in.
     */
    public final boolean saveGame() {
        if (saveBuffer == null) {
            readRecord();
        }
        if (saveBuffer == null) {
            saveBuffer = new byte[56];
        }
        if (!writeRecord()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Each group is copied only when asked for, and a skipped group keeps the bytes already in the
     * buffer. saveState(false, true), for example, leaves the stored level limits as they were.
     */
    public final boolean saveState(boolean saveValues, boolean saveProgress) {
        if (saveBuffer == null) {
            readRecord();
        }
        if (saveBuffer == null) {
            saveBuffer = new byte[56];
        }
        int offset = 0;
        if (saveValues) {
            for (int i = 0; i < 10; i++) {
                saveBuffer[offset] = (byte) (SaveData.levelLimits[i] >> 8);
                saveBuffer[offset + 1] = (byte) SaveData.levelLimits[i];
                offset += 2;
            }

        } else {
            offset += 20;
        }
        if (saveProgress) {
            saveBuffer[offset++] = chapter;
            // Stored as one signed byte, so unlockedGames must stay within -128..127 to load back
            // unchanged.
            saveBuffer[offset++] = (byte) unlockedGames;
            saveBuffer[offset++] = mood;
            System.arraycopy(unlockFlags, 0, saveBuffer, offset, 16);
            offset += 16;
            for (int i = 0; i < 4; i++) {
                System.arraycopy(girls[i].progress, 0, saveBuffer, offset, 4);
                offset += 4;
            }

        }
        return writeRecord();
    }

    /**
     * A byte-wise sum that starts at seed and wraps around on overflow.
     */
    private static byte checksum(byte seed, byte[] data, int offset, int length) {
        for (; length > 0; length--) {
            seed = (byte) (seed + data[offset++]);
        }

        return seed;
    }

    // The last byte of the 56-byte record holds a checksum of the first 55
    private boolean readRecord() {
        // Reads record 1 only. On success that record becomes saveBuffer; otherwise saveBuffer is
        // left as it was.
        RecordStore store = null;
        try {
            byte[] record = (store = RecordStore.openRecordStore("save", true)).getRecord(1);
            store.closeRecordStore();
            if ((record != null)
                && (record.length == 56)
                && (record[55] == checksum((byte) 76, record, 0, 55))
            ) {
                saveBuffer = record;
                return true;
            }
        } catch (Exception e) {
            // A store left open could not be deleted.
            try {
                store.closeRecordStore();
            } catch (Exception ignored) {}
            try {
                RecordStore.deleteRecordStore("save");
            } catch (Exception ignored) {}
        }
        return false;
    }

    /**
     * Creates the store if needed. A next record ID above 1 means record 1 exists and is
     * overwritten; otherwise the record is added. Returns false if opening or writing throws, and
     * closes the store whenever it was opened.
     */
    private boolean writeRecord() {
        RecordStore store = null;
        boolean written = false;
        try {
            if (saveBuffer == null) {
                saveBuffer = new byte[56];
            }
            saveBuffer[55] = checksum((byte) 76, saveBuffer, 0, 55);
            if ((store = RecordStore.openRecordStore("save", true)).getNextRecordID() > 1) {
                store.setRecord(1, saveBuffer, 0, 56);
            } else {
                store.addRecord(saveBuffer, 0, 56);
            }
            written = true;
        } catch (Exception ignored) {}
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception ignored) {}
        return written;
    }

    /**
     * Both ends are included, and reversed bounds are swapped: (5, 3) gives 3 + (non-negative
     * value % 3), so 3 to 5. The mask clears the sign bit so the remainder cannot be negative.
     */
    public static final int randomRange(int min, int max) {
        if (random == null) {
            random = new Random();
        }
        if (min > max) {
            int swap = min;
            min = max;
            max = swap;
        }
        return min +
               (random.nextInt() & 0x7FFFFFFF) % (max - min + 1);
    }

    /**
     * Folds the angle onto 0..90: 135 reads entry 45, 200 reads minus entry 20, and -30 becomes
     * 330 and reads minus entry 30.
     */
    public static final int sinDegrees(int angle) {
        if ((angle %= 360) < 0) {
            angle += 360;
        }
        if (angle < 90) {
            return sinTable[angle];
        }
        if (angle < 180) {
            return sinTable[180 - angle];
        }
        if (angle < 270) {
            return -sinTable[angle - 180];
        } else {
            return -sinTable[360 - angle];
        }
    }

    // Parses "r,g,b" ending at a '-' or the end of the string
    public static final int parseColor(String text, int pos) {
        // 44 and 45 are the character codes of ',' and '-'. For example, "255,128,0" parsed from 0
        // gives (255 << 16) + (128 << 8) + 0 = 16744448.
        int begin;
        int greenStart = text.indexOf(44, begin = pos) + 1;
        int blueStart = text.indexOf(44, greenStart) + 1;
        if ((pos = text.indexOf(45, blueStart)) < 0) {
            pos = text.length();
        }
        return (Integer.parseInt(text.substring(begin, greenStart - 1)) << 16)
               + (Integer.parseInt(text.substring(greenStart, blueStart - 1)) << 8)
               + Integer.parseInt(text.substring(blueStart, pos));
    }
}
