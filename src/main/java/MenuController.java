/**
 * Routes menu selections, each identified by a pair of integers (a group and an action), to screen
 * changes and game-state updates, and builds the item arrays and Hitter screens for the language,
 * main, options and pause menus. dispatchCommand takes the pair from a Bounds value and passes it
 * to handleAction, which branches on the group and then on the action. The builder methods store
 * their item arrays in static fields that handleAction later reads when a sound toggle rewrites
 * the labels, so the main menu must be built before that toggle runs with soundToggleItem set. A
 * static counter follows a short run of group-31 actions that can set an unlock flag.
 */
public final class MenuController {
    /**
     * Stays static across calls and is never reset; the run 1, 2, 1, 1 in group 31 moves it 0 to
     * 1, then 10, 11 and 12, and passing 11 sets the flag; an action 1 at counter 1 changes
     * nothing.
     */
    private static int unlockCounter = 0;
    
    /**
     * Filled by loadLanguageItems and read by createLanguageScreen, so that loader must run first
     * or the screen gets a null or outdated array.
     */
    public static LabelItem[] languageItems;
    /**
     * Kept after the screens are built so that handleAction can rewrite the sound on/off labels in
     * place.
     */
    private static LabelItem[] mainMenuItems, optionsMenuItems, pauseMenuItems;
    public static Hitter mainScreen, languageScreen, optionsScreen, pauseScreen;
    
    final public static void dispatchCommand(final Bounds label) {
        // The height carries the group and the width carries the action.
        handleAction(label.getHeight(), label.getWidth());
    }
    
    /**
     * The builders below give each item a group (such as 1, 4, 9, 14 or 28) and an action that
     * match these branches; any pair with no matching branch returns without effect.
     */
    final public static void handleAction(final int i, final int i1) {
        if (i == 1) {
            // Loads the level picked from the language list before switching to screen 3, so that
            // screen opens with the new data.
            GameData.loadLevel(i1);
            GameData.setCurrentLevel(GameData.getCurrentLevel());
            MainCanvas.gotoScreen(3);
            
            return;
        }

        if (i == 2) {
            // Both choices set the sound flag and go on to screen 4; any other action is ignored.
            if (i1 == 0) {
                GameState.soundOn = true;
                MainCanvas.gotoScreen(4);
                
                return;
            }

            if (i1 == 1) {
                GameState.soundOn = false;
                MainCanvas.gotoScreen(4);
                
                return;
            }

            return;
        }

        if (i == 7) {
            if (i1 == 5) {
                MainCanvas.gotoScreen(7);
                
                return;
            }

            if (i1 == 6) {
                MainCanvas.gotoScreen(6);
                
                return;
            }

            if (i1 == 7) {
                // Clears the active list before screen 11; any action other than 5 to 8 goes back
                // to the main list and screen 5.
                ListScroller.switchList(null);
                MainCanvas.gotoScreen(11);
                
                return;
            }

            if (i1 == 8) {
                MainCanvas.gotoScreen(22);
                
                return;
            }

            ListScroller.switchList(mainScreen);
            MainCanvas.gotoScreen(5);
            
            return;
        }

        if (i == 4) {
            // Matches the main menu items: action 1 is the plain sound entry, 4 is the third fixed
            // entry, 5 the buy entry and 6 the last; action 3 has no effect.
            switch (i1) {
                case 0:
                    MainCanvas.gotoScreen(6);
                    break;
                case 1:
                    MainCanvas.gotoScreen(15);
                    break;
                case 2:
                    MainCanvas.gotoScreen(14);
                    break;
                case 3:
                    break;
                case 4:
                    MainCanvas.gotoScreen(13);
                    break;
                case 5:
                    MainCanvas.gotoScreen(19);
                    break;
                case 6:
                    MainCanvas.gotoScreen(16);
                    break;
            }
            
            return;
        }

        if (i == 8) {
            switch (i1) {
                case 0:
                    lineMidlet.clearBuyUrl();
                    break;
                case 1:
                    MainCanvas.gotoScreen(5);
                    break;
            }
            
            return;
        }

        if (i == 9) {
            if (i1 == 0) {
                // The flag flips only when music or effects exist, but the labels below are
                // rewritten either way.
                if (SoundManager.musicEnabled || SoundManager.sfxEnabled) {
                    if (GameState.soundOn) {
                        GameState.soundOn = false;
                    } else {
                        GameState.soundOn = true;
                    }
                }
                
                // With the in-place toggle, only the main menu entry at soundIndex is relabelled;
                // otherwise the options and pause entries are updated.
                if (SoundManager.soundToggleItem) {
                    // The label is string 8 followed by string 11 when sound is on or string 12
                    // when it is off, the same pattern the builders use.
                    mainMenuItems[GameState.soundIndex].setLabel(Strings.strings[8] + " " + (GameState.soundOn ? Strings.strings[11] : Strings.strings[12]));
                    
                    return;
                }

                if (optionsMenuItems != null && optionsMenuItems[0] != null) {
                    optionsMenuItems[0].setLabel(Strings.strings[8] + " " + (GameState.soundOn ? Strings.strings[11] : Strings.strings[12]));
                }

                if (pauseMenuItems != null && pauseMenuItems[1] != null) {
                    pauseMenuItems[2].setLabel(Strings.strings[8] + " " + (GameState.soundOn ? Strings.strings[11] : Strings.strings[12]));
                }

                return;
            }

            if (i1 == 1) {
                MainCanvas.gotoScreen(18);
                
                return;
            }

            if (i1 == 2) {
                // Clears saved progress before returning to screen 15.
                GameState.saveManager.reset();
                MainCanvas.gotoScreen(15);
                
                return;
            }
            
            if (i1 == 3) {
                MainCanvas.gotoScreen(15);
                
                return;
            }

            return;
        }

        if (i == 10) {
            switch (i1) {
                case 0:
                    lineMidlet.setBuyUrl(GameState.playerName);
                    break;
                case 1:
                    MainCanvas.gotoScreen(5);
                    break;
                case 2:
                    MainCanvas.gotoScreen(17);
                    break;
            }
            
            return;
        }

        if (i == 11) {
            switch (i1) {
                case 0:
                    lineMidlet.setBuyUrl(GameState.playerName);
                    break;
                case 1:
                    lineMidlet.clearBuyUrl();
                    break;
            }
            
            return;
        }

        if (i == 5) {
            switch (i1) {
                case 0:
                    MainCanvas.gotoScreen(6);
                    break;
                case 1:
                    MainCanvas.gotoScreen(11);
                    break;
            }
            
            return;
        }

        if (i == 12) {
            MainCanvas.gotoScreen(10);
            
            return;
        }

        if (i == 13) {
            switch (i1) {
                case 0:
                    MainCanvas.gotoScreen(22);
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    break;
                case 5:
                    break;
                case 6:
                    break;
            }
            
            return;
        }

        if (i == 14) {
            if (i1 == 2) {
                MainCanvas.gotoScreen(28);
                
                return;
            }

            if (i1 == 0) {
                MainCanvas.gotoScreen(9);
                
                return;
            }

            if (i1 != 4) {
                return;
            }

            MainCanvas.gotoScreen(25);
            
            return;
        }

        if (i == 15) {
            switch (i1) {
                case 0:
                    break;
                case 1:
                    MainCanvas.gotoScreen(6);
                    break;
            }
            
            return;
        }
        
        if (i == 16) {
            if (i1 != 0) {
                if (i1 == 1) {
                    return;
                }
            } else {
                MainCanvas.gotoScreen(5);
                
                return;
            }
            
            return;
        }

        if (i == 17) {
            return;
        }

        if (i == 18) {
            MainCanvas.gotoScreen(21);
            
            return;
        }
        
        if (i == 19) {
            if (i1 == 1) {
                return;
            }
            
            return;
        }

        if (i == 21) {
            // The action value is passed through as the screen's argument.
            MainCanvas.gotoScreenArg(12, i1);
            
            return;
        }

        if (i == 22) {
            MainCanvas.gotoScreen(21);
            
            return;
        }

        if (i == 24) {
            // Group 24 treats the action as the list index to select.
            MainCanvas.listMenu.setIndex(i1);
            
            return;
        }

        if (i == 25) {
            MainCanvas.gotoScreenArg(8, i1);
            
            return;
        }

        if (i == 26) {
            return;
        }

        if (i == 23) {
            if (i1 == 0) {
                MainCanvas.gotoScreen(23);
                
                return;
            }

            if (i1 == 1) {
                ListScroller.switchList(mainScreen);
                MainCanvas.gotoScreen(5);
                
                return;
            }

            if (i1 == 2) {
                MainCanvas.gotoScreen(22);
                
                return;
            }

            if (i1 == 3) {
                return;
            }

            if (i1 == 4) {
                return;
            }

            if (i1 == 5) {
                return;
            }

            if (i1 == 6) {
                return;
            }

            if (i1 == 7) {
                MainCanvas.gotoScreen(22);
                
                return;
            }

            return;
        }
        
        if (i == 27) {
            GameController.activateSlot(i1);
            
            return;
        }
        
        if (i == 28) {
            if (0 == i1) {
                MainCanvas.gotoScreenArg(8, -1);
                
                return;
            }
            
            if (1 == i1) {
                MainCanvas.gotoScreen(5);
                
                return;
            }
            
            if (2 == i1) {
                // Without the full version, a pick at list 0 or higher with selection 2 or more
                // leads to screen 31; anything lower opens screen 7 with argument 0.
                if (!lineMidlet.isFullVersion()) {
                    if (MainCanvas.listMenu.getSelected() >= 0 && MainCanvas.selection >= 2) {
                        MainCanvas.gotoScreen(31);
                        
                        return;
                    }
                    
                    MainCanvas.gotoScreenArg(7, 0);
                    
                    return;
                }
                
                // Selection 20 is the last entry, because the next value wraps modulo 21; at list
                // 2 it leads to screen 29 instead of another entry.
                if (MainCanvas.listMenu.getSelected() == 2 && MainCanvas.selection == 20) {
                    MainCanvas.gotoScreen(29);
                    
                    return;
                }
                
                // At the end of list 0 or 1 the list index moves on by one, so the wrap below
                // starts the next list at entry 0.
                if (MainCanvas.listMenu.getSelected() == 0 && MainCanvas.selection == 20) {
                    MainCanvas.listMenu.setIndex(1);
                } else if (MainCanvas.listMenu.getSelected() == 1 && MainCanvas.selection == 20) {
                    MainCanvas.listMenu.setIndex(2);
                }
                
                // Example: list 1, selection 5 opens screen 7 with 1 and 6; list 0, selection 20
                // first becomes list 1 and then opens it with 0.
                MainCanvas.enterScreen(7, MainCanvas.listMenu.getSelected(), (MainCanvas.selection + 1) % 21);
                
                return;
            }
            
            return;
        }
        
        if (i == 29) {
            if (i1 == 0) {
                MainCanvas.gotoScreen(5);
                
                return;
            }
            
            if (i1 != 1) {
                return;
            }
            
            MainCanvas.gotoScreen(6);
            
            return;
        }

        if (i == 30) {
            switch (i1) {
                case 0:
                    LevelScreen.retreat();
                    break;
                case 1:
                    LevelScreen.advance();
                    break;
                case 2:
                    LevelScreen.deactivate();
                    break;
            }

            return;

        }
        
        if (i == 31) {
            // key sequence that unlocks everything
            if (i1 == 1) {
                // Counts only from 0 or from 10 upward, so the step from 1 to 10 has to come from
                // action 2.
                if (unlockCounter == 0 || unlockCounter >= 10) {
                    unlockCounter++;
                }

                if (unlockCounter > 11) {
                    GameState.unlockAll = true;
                    
                    return;
                }
            } else if (i1 == 2 && unlockCounter == 1) {
                // Action 2 counts only right after the first action 1; at any other point it
                // leaves the counter unchanged.
                unlockCounter = 10;
            }
        }
    }
    
    public static void createLanguageScreen(final Slot slot) {
        // Reads languageItems, so loadLanguageItems has to run first.
        languageScreen = new Hitter(languageItems, slot);
    }
    
    public static void loadLanguageItems() {
        // Makes two passes: the first counts unlocked entries so the array has exactly that size,
        // and the second fills it in order.
        int itemCount = GameData.getCount();

        int unlockedCount = 0;
        for (int i = 0; i < itemCount; i++) {
            if (GameData.isUnlocked(i)) {
                unlockedCount++;
            }
        }

        // With nothing unlocked this is an empty array.
        languageItems = new LabelItem[unlockedCount];

        int j = 0;
        for (int i = 0; i < itemCount; i++) {
            String name = GameData.getName(i);

            if (GameData.isUnlocked(i)) {
                // Keeps the source index as the action in group 1, so a pick reaches loadLevel
                // with that index; with 4 entries and 0, 2 and 3 unlocked, three items carry 0, 2
                // and 3.
                languageItems[j] = new LabelItem(name, i, 1);

                j++;
            }
        }
    }
    
    public static void createMainScreen(final Slot slot) {
        int i = 1;
        if (GameState.buyInMenu && GameState.hasBuyUrl) {
            i += 1;
        }
        // Five slots, or six when the buy entry is shown; itemIndex tracks the next free slot as
        // the optional entries are added.
        mainMenuItems = new LabelItem[i + 4];
        
        int itemIndex = 0;
        
        // The first entry is group 4 action 0, which leads to screen 6.
        mainMenuItems[0] = new LabelItem(Strings.strings[0], 0, 4);
        itemIndex++;
        
        // Sound
        if (SoundManager.musicEnabled || SoundManager.sfxEnabled) {
            // The in-place toggle uses group 9 action 0 and records slot 1 as soundIndex for later
            // relabelling; otherwise the entry is group 4 action 1, leading to screen 15.
            if (SoundManager.soundToggleItem) {
                mainMenuItems[1] = new LabelItem(Strings.strings[8] + " " + (GameState.soundOn ? Strings.strings[11] : Strings.strings[12]), 0, 9);
                GameState.soundIndex = 1;
                mainMenuItems[itemIndex++].setVisible(true);
            }
            else {
                mainMenuItems[1] = new LabelItem(Strings.strings[1], 1, 4);
                mainMenuItems[itemIndex++].setVisible(true);
            }
        }
        
        mainMenuItems[itemIndex] = new LabelItem(Strings.strings[2], 2, 4);
        mainMenuItems[itemIndex++].setVisible(true);
        
        mainMenuItems[itemIndex] = new LabelItem(Strings.strings[3], 4, 4);
        mainMenuItems[itemIndex++].setVisible(true);
        
        // Extras
        if (GameState.buyInMenu && GameState.hasBuyUrl) {
            // Uses the configured buy label rather than a shared string, with action 5 leading to
            // screen 19.
            mainMenuItems[itemIndex] = new LabelItem(GameState.buyLabel, 5, 4);
            mainMenuItems[itemIndex++].setVisible(true);
        }

        // itemIndex is not advanced after the last entry because nothing follows it.
        mainMenuItems[itemIndex] = new LabelItem(Strings.strings[6], 6, 4);
        mainMenuItems[itemIndex].setVisible(true);
        mainScreen = new Hitter(mainMenuItems, slot);
    }
    
    public static void createOptionsScreen(final Slot slot) {
        optionsMenuItems = new LabelItem[2];
        // Entry 0 is the sound toggle that handleAction relabels; entry 1 is group 9 action 1,
        // which leads to screen 18.
        optionsMenuItems[0] = new LabelItem(Strings.strings[8] + " " + (GameState.soundOn ? Strings.strings[11] : Strings.strings[12]), 0, 9);
        optionsMenuItems[0].setVisible(true);
        optionsMenuItems[1] = new LabelItem(Strings.strings[10], 1, 9);
        optionsMenuItems[1].setVisible(true);
        optionsScreen = new Hitter(optionsMenuItems, slot);
    }
    
    public static void createEmptyScreen(final Slot slot) {
        // The created Hitter is not kept in any field here.
        new Hitter(null, slot);
    }
    
    public static void createPauseScreen(final Slot slot) {
        pauseMenuItems = new LabelItem[4];
        // Group 28 action 0 opens screen 8 with argument -1.
        pauseMenuItems[0] = new LabelItem(Strings.strings[132], 0, 28);
        pauseMenuItems[0].setVisible(true);
        // Group 14 action 2 leads to screen 28, and entry 3 with action 4 leads to screen 25.
        pauseMenuItems[1] = new LabelItem(Strings.strings[133], 2, 14);
        pauseMenuItems[1].setVisible(true);
        // The sound toggle sits at index 2, the entry that handleAction rewrites.
        pauseMenuItems[2] = new LabelItem(Strings.strings[8] + " " + (GameState.soundOn ? Strings.strings[11] : Strings.strings[12]), 0, 9);
        pauseMenuItems[2].setVisible(true);
        pauseMenuItems[3] = new LabelItem(Strings.strings[135], 4, 14);
        pauseMenuItems[3].setVisible(true);
        pauseScreen = new Hitter(pauseMenuItems, slot);
    }
}
