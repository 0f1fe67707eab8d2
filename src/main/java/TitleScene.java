import javax.microedition.lcdui.Graphics;

/**
 * Runs chapter GameManager.chapter: its title, then its cutscene, its story, its mini-game and
 * its result menu, each pushed over this scene, which goes on when the one on top returns. Bytes
 * of the chapter in the script: 0 to 7 the ops readNextOp reads, 8 the mini-game (-1 none), 9 its
 * goal, 10 the cutscene pack (0 none), 11 the chapter's rating, 12 its story text, 13 the unlock
 * flag a win sets (-1 none).
 */
public final class TitleScene extends Scene {
    private static final byte TITLE = 0;
    private static final byte CUTSCENE = 1;
    private static final byte STORY = 2;
    private static final byte GAME = 3;
    private static final byte RESULT = 4;
    private static final byte PAUSE = 5;
    private static final byte SAVE = 6;
    private static final byte LOVETEST = 7;
    private static final byte END = 8;

    private final MenuDialog panel;
    /**
     * What was pushed over this scene last, and what the pause menu interrupted.
     */
    private byte step = TITLE;
    private byte pausedStep = TITLE;
    private boolean won;

    public TitleScene() {
        GameManager.instance.backupProgress();
        panel = MenuDialog.create(DisplayUtil.screenHeight >> 1, DisplayUtil.screenHeight, (byte) 2, (byte) 2, "Chapitre " + GameManager.instance.chapter, true, false, true);
    }

    private static int chapterByte(int index) {
        return GameManager.instance.script[(GameManager.instance.chapter << 4) + index];
    }

    public final boolean paint(Graphics g) {
        if (MenuScreen.titleArt == null) {
            MenuScreen.loadTitleArt();
        }
        int headerHeight = GameManager.instance.getHeaderHeight(true);
        DisplayUtil.drawTitleArt(g, MenuScreen.titleArt, 0, DisplayUtil.screenHeight, MenuScreen.titleArtTints[0], Graphics.HCENTER, -1, headerHeight + (DisplayUtil.screenHeight - headerHeight - MenuScreen.titleArt.getHeight() >> 1));
        GameManager.instance.drawHeader(g, true);
        panel.paint(g);
        return false;
    }

    public final void handleInput(int keyCode, int action) {
        GameManager game = GameManager.instance;
        if (step == TITLE) {
            if (action == 98) {
                pause();
            } else if (panel.handleInput(keyCode, action)) {
                start(CUTSCENE);
            }
            return;
        }
        // Any other step means the scene pushed for it has just returned its result.
        switch (step) {
            case CUTSCENE:
                start(STORY);
                break;
            case STORY:
                if (game.lastResult < 0) {
                    pause();
                } else {
                    start(GAME);
                }
                break;
            case GAME:
                // The mini-game returns 3 for the main menu, 4 when it is skipped ("Passer": the
                // chapter goes on without the win), -1 for back on its opening menu (the pause menu)
                // and otherwise its win in miniGameWon.
                if (game.lastResult < 0) {
                    pause();
                } else if (game.lastResult == 3) {
                    game.resetToScene((byte) 3, 17, null);
                } else if (game.lastResult == 4) {
                    finish();
                } else {
                    won = Cutscene.miniGameWon;
                    start(RESULT);
                }
                break;
            case RESULT:
            case PAUSE:
                // PauseMenu's results: 0 resume, 1 continue, 2 restart, 3 main menu.
                if (game.lastResult == 0) {
                    start(pausedStep);
                } else if (game.lastResult == 1) {
                    finish();
                } else if (game.lastResult == 2) {
                    game.restoreProgress();
                    game.resetToScene((byte) 6, 0, null);
                } else {
                    game.resetToScene((byte) 3, 17, null);
                }
                break;
            case SAVE:
                step = LOVETEST;
                game.pushScene((byte) 3, 11, null);
                break;
            case LOVETEST:
                game.resetToScene((byte) 6, 0, null);
                break;
            case END:
                game.resetToScene((byte) 3, 17, null);
                break;
        }
    }

    private void pause() {
        pausedStep = step;
        step = PAUSE;
        GameManager.instance.pushScene((byte) 5, 0, null);
    }

    private void start(byte next) {
        GameManager game = GameManager.instance;
        step = next;
        if (next == CUTSCENE) {
            if (chapterByte(10) == 0) {
                start(STORY);
            } else {
                game.pushScene((byte) 7, 0, ImageLoader.open((byte) chapterByte(10)));
            }
        } else if (next == STORY) {
            game.pushScene((byte) 1, chapterByte(12), null);
        } else if (next == GAME) {
            if (chapterByte(8) < 0) {
                won = true;
                start(RESULT);
            } else {
                // Reaching a mini-game unlocks it in Extras.
                game.unlockedGames |= 1 << chapterByte(8);
                Cutscene.miniGameWon = false;
                game.queueScene((byte) 4, chapterByte(8), null, chapterByte(9) & 0xFF);
            }
        } else if (next == RESULT) {
            game.pushScene((byte) 5, won ? 1 : 2, null);
        }
    }

    /**
     * The chapter is over: a win sets its flag, its rating counts, and the next chapter follows
     * its save prompt and Lovetest, or the story ends with the Lovetest of the whole game.
     */
    private void finish() {
        GameManager game = GameManager.instance;
        if (won && chapterByte(13) >= 0) {
            game.setFlag(1, chapterByte(13), true);
        }
        Chapter.mood = (byte) chapterByte(11);
        game.mood = (byte) (game.mood == 0 ? Chapter.mood : game.mood + Chapter.mood + 1 >> 1);
        byte next = game.readNextOp();
        if (next == 0) {
            step = END;
            game.pushScene((byte) 3, 14, null);
        } else {
            game.chapter = next;
            step = SAVE;
            game.pushScene((byte) 3, 7, null);
        }
    }
}
