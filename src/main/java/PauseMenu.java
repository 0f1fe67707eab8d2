/*
 * A scene drawn over the title art that serves either as the in-game pause menu or as the
 * end-of-round screen after a win or a loss, with yes/no confirmations for quitting, restarting
 * and returning to the main menu. mode holds the current view and menuType the base view chosen at
 * construction. setMode rebuilds the message box on each change, and declining a confirmation or
 * sending action 98 from one returns to menuType. Choices end the scene through
 * GameManager.popScene with result 0 to resume, 1 to continue, 2 to restart and 3 for the main
 * menu; quitting exits the application.
 */
import javax.microedition.lcdui.Graphics;

public final class PauseMenu extends Scene {
    /**
     * 0 is the pause menu, 1 the win screen and 2 the lose screen; 3 to 5 are the quit, restart
     * and main-menu confirmations.
     */
    private byte mode;
    /**
     * The base mode, 0, 1 or 2, that confirmations return to.
     */
    private byte menuType;
    private MenuDialog menu;
    private MenuDialog dialog;
    private MenuDialog confirmDialog;
    /**
     * While false, modes 1 and 2 show only the message, and input goes to it until it reports
     * done.
     */
    private boolean menuActive = true;
    /**
     * Passed to the message box as its last flag; it is set only for the chapter 12 and 13
     * endings.
     */
    private boolean showCasanova = false;
    private String soundLabel;

    /**
     * handleInput matches the selected item against this label to recognise the sound item.
     */
    private void updateSoundLabel() {
        soundLabel = SprungMIDP.soundEnabled ? "Son : activ" + (char) 233 : "Son : d" + (char) 233 + "sactiv" + (char) 233;
    }

    /**
     * With menuType 1, chapters 12 and 13 offer no main-menu item. Any other menuType leaves menu
     * null.
     */
    public PauseMenu(byte menuType) {
        updateSoundLabel();
        setMode(menuType);
        this.menuType = menuType;
        String items[] = null;
        if (menuType == 1) {
            if (GameManager.instance.chapter == 13 || GameManager.instance.chapter == 12) {
                items = new String[] { "Continuer", "Recommencer" };
            } else {
                items = new String[] { "Continuer", "Menu principal", "Recommencer" };
            }
        } else if (menuType == 2) {
            items = new String[] { "Recommencer", "Menu principal", "Quitter" };
        } else if (menuType == 0) {
            items = new String[] { "Reprendre", "Recommencer", "Son : d" + (char) 233 + "sactiv" + (char) 233,
                    "Menu principal", "Quitter" };
        }
        if (items != null) {
            menu = MenuDialog.create(items, (byte) 1, DisplayUtil.screenHeight, "", 0);
            if (menuType == 0) {
                // Only the pause menu wraps around at its ends.
                menu.cyclic = true;
            }
            // The sound item is built with the disabled text as a placeholder and swapped here, so
            // it always matches SprungMIDP.soundEnabled whatever the stored setting.
            menu.replaceItem("Son : d" + (char) 233 + "sactiv" + (char) 233, soundLabel);
        }
        // The menu stays hidden until the result text has been fully shown
        if ((mode == 1 || mode == 2) && dialog.visibleCount >= menu.itemCount) {
            menuActive = false;
            dialog.active = true;
        }
    }

    /**
     * Each call replaces dialog with a fresh message box. Confirmation modes also build a new
     * yes/no box and leave the message empty.
     */
    private void setMode(byte newMode) {
        String message = "";
        mode = newMode;
        showCasanova = false;
        switch (newMode) {
            case 0: {
                message = "";
                break;
            }

            case 1: {
                // The result's sound plays when the scene opens, before menu exists; a "no" that
                // comes back to this mode does not play it again.
                if (menu == null) {
                    Audio.play("win", false);
                }
                // A nonzero result from readNextOp picks the "getting closer" text; only 0 reaches
                // the chapter 12, chapter 13 and default texts.
                if (GameManager.instance.readNextOp() != 0) {
                    message = "C'est bien - tu te rapproches" + (char) 160 + "!";
                    break;
                }
                if (GameManager.instance.chapter == 12) {
                    message = "Bravo - tu es un vrai Casanova mais sais-tu ce qui serait " + "arriv" + (char) 233 + " si tu avais fini avec Zo" + (char) 233 + (char) 160 + "?";
                    // These endings hide the menu until the dialog is tapped, once: a "no" that
                    // comes back finds the menu as the player left it.
                    menuActive = menu != null;
                    showCasanova = true;
                    break;
                }
                if (GameManager.instance.chapter == 13) {
                    message = "Bravo - tu es un vrai Casanova mais sais-tu ce qui serait " + "arriv" + (char) 233 + " si tu avais fini avec Laura" + (char) 160 + "?";
                    menuActive = menu != null;
                    showCasanova = true;
                    break;
                }
                message = "Bravo - tu as r" + (char) 233 + "ussi" + (char) 160 + "!";
                break;
            }

            case 2: {
                if (menu == null) {
                    Audio.play("lose", false);
                }
                message = "Es-tu s" + (char) 251 + "r d'avoir bien g" + (char) 233 + "r" + (char) 233 + " la situation" + (char) 160 + "?";
                break;
            }

            case 3: {
                confirmDialog = MenuDialog.create("Quitter le jeu" + (char) 160 + "?", false, (byte) 2);
                confirmDialog.centered = true;
                break;
            }

            case 4: {
                confirmDialog = MenuDialog.create("Recommencer" + (char) 160 + "?", false, (byte) 2);
                confirmDialog.centered = true;
                break;
            }

            case 5: {
                confirmDialog = MenuDialog.create("Menu principal" + (char) 160 + "?", false, (byte) 2);
                confirmDialog.centered = true;
                break;
            }

            default: {
                break;
            }

        }
        // The message box starts below the short header and reaches the bottom of the screen.
        dialog = MenuDialog.create(GameManager.instance.getHeaderHeight(false), DisplayUtil.screenHeight, (byte) 0,
                (byte) 2, message, true, true, showCasanova);
    }

    /**
     * Always returns false, so GameManager.render treats the frame as unfinished and resets its
     * frame timer.
     */
    public final boolean paint(Graphics g) {
        if (MenuScreen.titleArt == null) {
            MenuScreen.loadTitleArt();
        }
        int headerHeight = GameManager.instance.getHeaderHeight(true);
        int artY = headerHeight + (DisplayUtil.screenHeight - headerHeight - MenuScreen.titleArt.getHeight() >> 1);
        DisplayUtil.drawTitleArt(g, MenuScreen.titleArt, 0, DisplayUtil.screenHeight, MenuScreen.titleArtTints[0], Graphics.HCENTER, -1, artY);
        GameManager.instance.drawHeader(g, false);
        // Confirmations draw the empty message box beneath their yes/no box.
        switch (mode) {
            case 0: {
                menu.paint(g);
                break;
            }

            case 1: {
                dialog.paint(g);
                if (menuActive) {
                    menu.paint(g);
                }
                break;
            }

            case 2: {
                dialog.paint(g);
                if (menuActive) {
                    menu.paint(g);
                }
                break;
            }

            case 3:
            case 4:
            case 5: {
                dialog.paint(g);
                confirmDialog.paint(g);
                break;
            }

            default: {
                break;
            }

        }
        return false;
    }

    /**
     * Any other action goes to whichever box the current mode shows.
     */
    public final void handleInput(int keyCode, int action) {
        // Action 98 is handled here whatever the key code is. From a confirmation it
        // returns to the base menu, and on the pause menu it resumes.
        if (action == 98) {
            if (mode != menuType) {
                setMode(menuType);
                return;
            }
            // Backing out of the pause menu resumes the game, just as choosing Reprendre does.
            if (mode == 0) {
                GameManager.instance.popScene(0);
                MenuScreen.titleArt = null;
                GameManager.headerImage = null;
                return;
            }
            // On a result screen it asks whether to restart, except on the win screen while the
            // menu is still hidden.
            if (mode != 1 || menuActive) {
                setMode((byte) 4);
            }
        } else {
            // Modes 0, 1 and 2 behave alike: a shown menu takes the input, while a hidden one lets
            // the message take it until it reports true, which reveals the menu.
            switch (mode) {
                case 0:
                case 2: {
                    if (menuActive) {
                        if (menu.handleInput(keyCode, action)) {
                            String selected;
                            if ((selected = menu.getSelected()).equals("Reprendre")) {
                                GameManager.instance.popScene(0);
                                // The cached title art and header are dropped; both are loaded
                                // again when next needed.
                                MenuScreen.titleArt = null;
                                GameManager.headerImage = null;
                            } else if (selected.equals("Continuer")) {
                                GameManager.instance.popScene(1);
                                MenuScreen.titleArt = null;
                                GameManager.headerImage = null;
                            } else if (selected.equals("Recommencer")) {
                                setMode((byte) 4);
                            } else {
                                if (selected.equals("Quitter")) {
                                    setMode((byte) 3);
                                    return;
                                }
                                if (selected.equals("Menu principal")) {
                                    setMode((byte) 5);
                                    return;
                                }
                                // Toggles sound and renames the item in place, so the list keeps
                                // its order.
                                if (selected.equals(soundLabel)) {
                                    String oldLabel = soundLabel;
                                    SprungMIDP.setSoundEnabled(!SprungMIDP.soundEnabled);
                                    updateSoundLabel();
                                    menu.replaceItem(oldLabel, soundLabel);
                                    return;
                                }
                            }
                        }
                    } else if (dialog.handleInput(keyCode, action) && !menuActive) {
                        menuActive = true;
                    }
                    break;
                }

                case 1: {
                    if (menuActive) {
                        if (menu.handleInput(keyCode, action)) {
                            String selected;
                            if ((selected = menu.getSelected()).equals("Reprendre")) {
                                GameManager.instance.popScene(0);
                                MenuScreen.titleArt = null;
                                GameManager.headerImage = null;
                            } else if (selected.equals("Continuer")) {
                                GameManager.instance.popScene(1);
                                MenuScreen.titleArt = null;
                                GameManager.headerImage = null;
                            } else if (selected.equals("Recommencer")) {
                                setMode((byte) 4);
                            } else {
                                if (selected.equals("Quitter")) {
                                    setMode((byte) 3);
                                    return;
                                }
                                if (selected.equals("Menu principal")) {
                                    setMode((byte) 5);
                                    return;
                                }
                                if (selected.equals(soundLabel)) {
                                    String oldLabel = soundLabel;
                                    SprungMIDP.setSoundEnabled(!SprungMIDP.soundEnabled);
                                    updateSoundLabel();
                                    menu.replaceItem(oldLabel, soundLabel);
                                    return;
                                }
                            }
                        }
                    } else if (dialog.handleInput(keyCode, action) && !menuActive) {
                        menuActive = true;
                    }
                    break;
                }

                case 3: {
                    // Only a completed choice acts: Oui stops audio and ends the application, and
                    // any other answer returns to the base view.
                    if (confirmDialog.handleInput(keyCode, action)) {
                        if (confirmDialog.getSelected().equals("Oui")) {
                            Audio.stop();
                            SprungMIDP.exit();
                        } else {
                            setMode(menuType);
                            return;
                        }
                    }
                    break;
                }

                case 4: {
                    if (confirmDialog.handleInput(keyCode, action)) {
                        if (confirmDialog.getSelected().equals("Oui")) {
                            // Result 2 is left in lastResult for whichever scene is now on top.
                            GameManager.instance.popScene(2);
                            MenuScreen.titleArt = null;
                            GameManager.headerImage = null;
                        } else {
                            setMode(menuType);
                            return;
                        }
                    }
                    break;
                }

                case 5: {
                    if (confirmDialog.handleInput(keyCode, action)) {
                        if (confirmDialog.getSelected().equals("Oui")) {
                            // Going to the main menu clears the cutscene skip permission before
                            // popping with result 3.
                            Cutscene.skipAllowed = false;
                            GameManager.instance.popScene(3);
                            MenuScreen.titleArt = null;
                            GameManager.headerImage = null;
                        } else {
                            setMode(menuType);
                        }
                    }
                    break;
                }

                default: {
                    break;
                }

            }
        }
    }
}
