/*
 * Runs a set of in-game menu pages (tabs, stat training, equipment, selling or using items, weapon
 * enhancement, quest text and a shop) as static state driven once per frame. openPage pushes or
 * rewinds a page-history stack and calls the page's init step. updateCurrent then dispatches input
 * handling on the current page id, and drawScreen dispatches drawing on the top of the history
 * stack. The pages share static data: the player reference, row tables built from the player's
 * equipment and bag by rebuildRows, the description text, and the screenState value that overlay
 * panels change while open.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds only static members, so every instance shares the same menu state; constructing one just
 * runs the init step for page 0.
 */
public class MenuScreen {

    /**
     * Page 0's init step binds the player reference that rebuildRows, diffStats and the shop code
     * read, so it must run before any of those.
     */
    public MenuScreen() {
        runInitState(0);
    }

    /**
     * Page shown before currentPageId, or -1 when the current page is the bottom of the history.
     */
    private static int previousPageId;
    /**
     * Page id that updateCurrent dispatches on; openPage keeps it equal to
     * pageHistory[historyIndex], which drawScreen dispatches on.
     */
    private static int currentPageId;
    /**
     * Stack of opened page ids. Reopening a page already on the stack rewinds to it instead of
     * pushing, so each id appears at most once and the depth is bounded by the number of distinct
     * ids opened.
     */
    private static int[] pageHistory = new int[15];
    /**
     * Index of the top of pageHistory; -1 means no page has been opened yet.
     */
    private static int historyIndex = -1;
    /**
     * Player whose equipment, bag and stats the menus read and change; set by initPlayer from
     * Game.players[0].
     */
    public static Player2 player;
    /**
     * Single sprite reused to draw every icon in the shop list; created lazily on the first
     * showCursorAt call.
     */
    public static TextItem cursor;
    public static Game screen;
    /**
     * Id of the view that currently takes input: the page id normally, and overlay group ids such
     * as 9 and 12 while the sell or buy panels are open.
     */
    public static int screenState;
    public static Image backgroundImage = null;
    public static Image frameImage = null;
    public static Image iconImage = null;

    /**
     * Positions the shared cursor sprite at the centre of a layout cell, shifted by the current
     * scroll. A sprite index of -1 means the row has no icon, and the call returns without
     * touching the cursor.
     */
    public static void showCursorAt(int group, int cell, int spriteIndex) {
        if (spriteIndex == -1) {
            return;
        }
        // The cell rectangle is read as {x, y, width, height}.
        short[] rect = DrawUtil.getCellRect(group, cell);
        // Centre point minus scroll, e.g. a cell at x 40 with width 20 and scrollX 0 gives x 50.
        int x = rect[0] + rect[2] / 2 - DrawUtil.scrollX;
        int y = rect[1] + rect[3] / 2 - DrawUtil.scrollY;
        // The cursor is built once from the menu sprite set, then only moved and restarted on
        // later calls.
        if (cursor == null) {
            cursor = new TextItem(Game.menuSprites[Game.cursorEntryId]);
        }
        cursor.setOffsetX(x);
        cursor.setOffsetY(y);
        cursor.startAction(spriteIndex);
    }

    /**
     * Draws a scrollbar thumb inside a layout cell whose height and position reflect how much of a
     * list is visible and where the selection is.
     */
    public static void drawBar(Graphics graphics, int group, int cell, int total, int visibleRows, int selectedIndex, int color) {
        short[] rect = DrawUtil.getCellRect(group, cell);
        int x = rect[0] - DrawUtil.scrollX;
        int y = rect[1] - DrawUtil.scrollY;
        short width = rect[2];
        short height = rect[3];

        int barHeight;
        int barY;
        // When the whole list fits, the thumb fills the cell; this also keeps total - 1 below from
        // being used as a divisor when total is 1.
        if (total <= visibleRows) {
            barHeight = height;
            barY = y;
        } else {
            // Thumb height is the visible share of the track, e.g. 3 of 10 rows in a 60-pixel cell
            // gives 18.
            barHeight = visibleRows * height / total;
            // The thumb moves over the remaining track in total - 1 steps: with the numbers above,
            // index 0 puts it at y and index 9 at y + 42, so its bottom meets the bottom of the
            // cell.
            barY = y + selectedIndex * (height - barHeight) / (total - 1);
        }
        graphics.setColor(color);
        graphics.fillRect(x, barY, width, barHeight);
    }

    /**
     * Returns, per stat index, how the stats of item newId differ from those of item oldId. Both
     * ids are keys into the player's owned equipment; a negative newId yields 42 zeros, and a
     * negative oldId compares against all zeros.
     */
    public static short[] diffStats(int oldId, int newId) {
        if (newId < 0) {
            // With no candidate item there is nothing to compare, so every difference is zero.
            return new short[42];
        }
        short[] newStats = ((ItemInfo) player.ownedEquipment.get(String.valueOf(newId))).getStats();
        // Starts as zeros so an empty old slot makes the result equal to the new item's stats.
        short[] oldStats = new short[newStats.length];
        if (oldId >= 0) {
            oldStats = ((ItemInfo) player.ownedEquipment.get(String.valueOf(oldId))).getStats();
        }
        short[] diff = new short[newStats.length];
        int i = 0;
        while (i < newStats.length) {
            // Per-index difference, e.g. new 5 and old 2 give 3, new 3 and old 4 give -1.
            diff[i] = (short) (newStats[i] - oldStats[i]);
            ++i;
        }
        return diff;
    }

    /**
     * Runs the setup step for a page id; ids 8 and 9 and any other unlisted id have no setup.
     */
    private static void runInitState(int state) {
        switch (state) {
            case 0:
                initPlayer();
                return;
            case 1:
                initTrain();
                return;
            case 2:
                resetEquipRows();
                return;
            case 3:
                initSell();
                return;
            case 4:
                enterEnhance();
                return;
            case 5:
                initUpgrade();
                return;
            case 6:
                initQuest();
                return;
            case 7:
                initBuff();
                return;
            case 10:
                initLearn();
                // falls through to the shop setup
            case 11:
                resetShop();
                return;
            default:
                return;
        }
    }

    /**
     * Runs one frame of input handling for a page id. Page 6 only handles the back key, and
     * unlisted ids do nothing.
     */
    private static void runUpdate(int state) {
        switch (state) {
            case 0:
                updateTabs();
                return;
            case 1:
                updateTrain();
                return;
            case 2:
                updateEquip();
                return;
            case 3:
                updateSell();
                return;
            case 4:
                updateEnhance();
                return;
            case 5:
                updateUpgrade();
                return;
            case 6:
                updateBackOnly();
                return;
            case 7:
                updateBuff();
                return;
            case 10:
                updateLearn();
                return;
            case 11:
                updateShop();
                return;
            default:
                return;
        }
    }

    /**
     * Selected entry of the five-entry tab list on page 0; it keeps its value across page changes.
     */
    public static int tabIndex = 0;
    private static String[] tabNames = {"人物属性", "装备切换", "道具使用", "强化武器", "任务查看"};

    /**
     * Per-frame input entry point; it reads currentPageId, so openPage must have run at least once
     * for the right page to respond.
     */
    public static void updateCurrent() {
        runUpdate(currentPageId);
    }

    /**
     * Per-frame draw entry point: background, small font, then the page on top of the history
     * stack.
     */
    public static void drawScreen(Graphics graphics) {
        Game.drawBackground(graphics, 0);
        graphics.setFont(UiResources.smallFont);
        // historyIndex starts at -1, so openPage has to be called before the first draw or this
        // index is out of range.
        drawStateView(graphics, pageHistory[historyIndex]);
    }

    /**
     * Draws a page by id. Page 1 is drawn by drawStatsPanel while its input is handled by
     * updateTrain.
     */
    private static void drawStateView(Graphics graphics, int state) {
        switch (state) {
            case 0:
                drawTabs(graphics);
                return;
            case 1:
                drawStatsPanel(graphics);
                return;
            case 2:
                drawEquip(graphics);
                return;
            case 3:
                drawSell(graphics);
                return;
            case 4:
                drawEnhance(graphics);
                return;
            case 5:
                drawUpgrade(graphics);
                return;
            case 6:
                drawQuest(graphics);
                return;
            case 7:
                drawBuff(graphics);
                return;
            case 10:
                drawLearn(graphics);
                return;
            case 11:
                drawShop(graphics);
                return;
            default:
                return;
        }
    }

    /**
     * Draws every cell of a layout group in index order, so later cells are painted over earlier
     * ones.
     */
    public static void drawCells(Graphics graphics, int group) {
        int i = 0;
        while (i < DrawUtil.cells[group].length) {
            DrawUtil.drawCell(graphics, group, i);
            ++i;
        }
    }

    /**
     * Switches to a page. If the id is already in the history, the stack is cut back to it;
     * otherwise it is pushed. Either way the page's init step runs again, so its selection and
     * panels are reset on each visit.
     */
    public static void openPage(int pageId) {
        screen = CMIDlet.screen;
        screenState = pageId;
        boolean found = false;
        int i = 0;
        // Search from the bottom; e.g. history [0, 2, 3] and opening 0 leaves historyIndex 0,
        // current 0 and previous -1.
        while (i <= historyIndex) {
            if (pageHistory[i] == pageId) {
                found = true;
                historyIndex = i;
                currentPageId = pageHistory[historyIndex];
                previousPageId = historyIndex > 0 ? pageHistory[historyIndex - 1] : -1;
                break;
            }
            ++i;
        }
        // A new page is pushed: e.g. history [0, 2] and opening 3 gives [0, 2, 3] with previous
        // page 2.
        if (!found) {
            previousPageId = currentPageId;
            currentPageId = pageId;
            historyIndex++;
            pageHistory[historyIndex] = currentPageId;
        }
        // Runs after the history update so init code sees the new currentPageId.
        runInitState(currentPageId);
    }

    /**
     * Binds the menus to the first player; the shop reset calls this too, so the reference is
     * refreshed whenever the shop opens.
     */
    public static void initPlayer() {
        player = Game.players[0];
    }

    /**
     * Moves the tab selection with wrap-around between 0 and 4, opens the chosen page on confirm,
     * and leaves the menu on back.
     */
    public static void updateTabs() {
        if (InputHandler.isPressed(1)) {
            if (tabIndex > 0) {
                --tabIndex;
            } else {
                tabIndex = 4;
            }
        }
        if (InputHandler.isPressed(2)) {
            if (tabIndex < 4) {
                ++tabIndex;
            } else {
                tabIndex = 0;
            }
        }
        // Tabs 0 to 3 open pages 1 to 4; the last tab opens page 6, so page 5 is never opened from
        // here.
        if (InputHandler.isPressed(327680)) {
            if (tabIndex + 1 == 5) {
                openPage(6);
            } else {
                openPage(tabIndex + 1);
            }
        }
        // Back hands control to game state 4 rather than to a menu page.
        if (InputHandler.isPressed(131072)) {
            Game.setState((byte)4);
        }
    }

    /**
     * Draws all tab labels in white (RGB 0xFFFFFF) and then redraws the selected one in red
     * (0xFF0000) over it, which is why the loop comes first.
     */
    public static void drawTabs(Graphics graphics) {
        drawCells(graphics, 0);
        int i = 0;
        while (i < 5) {
            DrawUtil.drawText(graphics, tabNames[i], 0, 3 + i, 17, 16777215, -1, 0);
            ++i;
        }
        // Anchor 17 is HCENTER | TOP in MIDP Graphics.
        DrawUtil.drawText(graphics, tabNames[tabIndex], 0, 3 + tabIndex, 17, 16711680, -1, 0);
    }

    /**
     * Selected training row 0 to 3; -1 until the training page is first updated or drawn, and kept
     * across visits since initTrain resets nothing.
     */
    private static int trainIndex = -1;

    public static void initTrain() {
    }

    /**
     * Input for page 1: moves the training row without wrapping and spends one point from
     * stats[14] per confirm on the chosen stat. When no points remain, confirm returns to page 0.
     */
    public static void updateTrain() {
        if (trainIndex == -1) {
            trainIndex = 0;
        }
        if (InputHandler.isPressed(1)) {
            if (trainIndex > 0) {
                --trainIndex;
            }
        }
        if (InputHandler.isPressed(2)) {
            // Rows stop at 3 rather than wrapping, unlike the tab list.
            if (trainIndex < 3) {
                ++trainIndex;
            }
        }
        if (InputHandler.isPressed(131072)) {
            openPage(0);
        }
        if (InputHandler.isPressed(327680)) {
            // The zero check runs before the spend below, so a press that spends the last point
            // stays on this page; only a press made with zero points returns.
            if (Game.players[0].stats[14] <= 0) {
                openPage(0);
            }
        }
        if (InputHandler.isPressed(327680)) {
            short[] stats = Game.players[0].stats;
            if (stats[14] > 0) {
                stats[14] = (short)(stats[14] - 1);
                // Row 0 adds 20 to both stats 4 and 5, row 1 adds 10 to both stats 6 and 7, row 2
                // adds 1 to stat 8 and row 3 adds 1 to stat 9; e.g. stats[14] of 3 on row 1 leaves
                // 2 points and raises stats 6 and 7 by 10.
                switch (trainIndex) {
                    case 0: {
                        stats[4] = (short)(stats[4] + 20);
                        stats[5] = (short)(stats[5] + 20);
                        break;
                    }
                    case 1: {
                        stats[6] = (short)(stats[6] + 10);
                        stats[7] = (short)(stats[7] + 10);
                        break;
                    }
                    case 2: {
                        stats[8] = (short)(stats[8] + 1);
                        break;
                    }
                    case 3: {
                        stats[9] = (short)(stats[9] + 1);
                    }
                }
            }
        }
    }

    /**
     * Draws page 1: layout group 1, a highlight on the cell for the selected training row (cells
     * 10 to 13), and player stats as text at fixed pixel positions, with paired stats shown as
     * "a/b".
     */
    public static void drawStatsPanel(Graphics graphics) {
        if (trainIndex == -1) {
            trainIndex = 0;
        }
        drawCells(graphics, 1);
        // Same lazy default as updateTrain, so the highlight has a valid cell even if drawing
        // happens before the first update.
        DrawUtil.drawHighlight(graphics, 1, 10 + trainIndex, new short[]{0, 0});
        graphics.setColor(0);
        short[] stats = Game.players[0].stats;
        StringBuffer stringBuffer = new StringBuffer();
        graphics.drawString(stringBuffer.append(stats[0]).toString(), 140, 88, 0);
        stringBuffer = new StringBuffer();
        graphics.drawString(stringBuffer.append(stats[12]).toString(), 140, 107, 0);
        stringBuffer = new StringBuffer();
        stringBuffer = stringBuffer.append(stats[4]).append("/");
        graphics.drawString(stringBuffer.append(stats[5]).toString(), 97, 130, 0);
        stringBuffer = new StringBuffer();
        stringBuffer = stringBuffer.append(stats[6]).append("/");
        graphics.drawString(stringBuffer.append(stats[7]).toString(), 97, 146, 0);
        stringBuffer = new StringBuffer();
        graphics.drawString(stringBuffer.append(stats[8]).toString(), 110, 162, 0);
        stringBuffer = new StringBuffer();
        graphics.drawString(stringBuffer.append(stats[9]).toString(), 110, 178, 0);
        stringBuffer = new StringBuffer();
        graphics.drawString(stringBuffer.append(stats[13]).toString(), 110, 194, 0);
        // The remaining training points in stats[14] are drawn last, in red.
        graphics.setColor(16711680);
        stringBuffer = new StringBuffer();
        graphics.drawString(stringBuffer.append(stats[14]).toString(), 110, 210, 0);
    }

    /**
     * Key of the item worn in the slot being changed, or -1 for an empty slot; diffStats compares
     * against it.
     */
    public static int selectedItemId = -1;
    /**
     * Key of the item under the cursor in the replacement list, or -1 on the leading row.
     */
    public static int candidateItemId = -1;
    /**
     * Per-stat differences between the candidate and the worn item; all zeros outside the
     * replacement list so drawEquip shows plain values.
     */
    public static short[] statDelta = new short[42];
    /**
     * Keys of the items worn in the three listed slots, copied from stats 28, 29 and 31.
     */
    private static int[] equippedIds = new int[3];
    /**
     * Slot labels by row; drawEquip only indexes the first three, since its loop is bounded by
     * equippedIds.length.
     */
    private static final String[] slotNames = {"护甲", "鞋子", "饰品", "戒指", "饰品"};
    /**
     * Seven display strings per listed slot: icon, name, description, extra text, slot, key and
     * price.
     */
    private static String[][] slotRows = new String[3][];
    /**
     * True while the player is picking a replacement for one slot instead of browsing the slot
     * list.
     */
    private static boolean inEquipSub = false;
    private static boolean slotEquipped = true;
    private static boolean inSelect = false;
    /**
     * Number of selectable rows in the current equipment view: 3 slots, or the replacement count
     * plus one leading row.
     */
    private static int rowCount = equippedIds.length;
    /**
     * Index into equipRows for the list of the selected slot: row 0 uses 1, row 1 uses 2 and row 2
     * uses 4.
     */
    private static int slotType = 0;
    private static int selectedRow = 0;
    private static int scrollOffset = 0;

    /**
     * Copies a Vector of Strings into an array of the same order; a non-String element fails the
     * cast.
     */
    public static final String[] vectorToStrings(Vector vector) {
        String[] array = new String[vector.size()];
        int i = 0;
        while (i < array.length) {
            array[i] = (String)vector.elementAt(i);
            ++i;
        }
        return array;
    }

    /**
     * Converts a Vector of row Vectors into a 2D String array, then empties the source Vector, so
     * callers get the rows only through the returned array.
     */
    public static final String[][] vectorToRows(Vector vector) {
        String[][] array = new String[vector.size()][];
        int i = 0;
        while (i < array.length) {
            array[i] = MenuScreen.vectorToStrings((Vector)vector.elementAt(i));
            ++i;
        }
        vector.removeAllElements();
        return array;
    }

    /**
     * Returns the equipment page to the slot list. It rebuilds the row tables, reads the worn item
     * keys and fills slotRows; a slot with a negative key gets the placeholder name and empty
     * description and extra text, with its other columns left null.
     */
    private static void resetEquipRows() {
        rowCount = equippedIds.length;
        slotEquipped = true;
        inSelect = false;
        inEquipSub = false;
        scrollOffset = 0;
        selectedRow = 0;
        // Rebuilt first so counts and lists reflect any equip change made just before this call.
        MenuScreen.rebuildRows();
        short[] stats = Game.players[0].stats;
        // The third listed slot reads stats[31], matching the slot that refreshDesc shows for row
        // 2.
        MenuScreen.equippedIds[0] = stats[28];
        MenuScreen.equippedIds[1] = stats[29];
        MenuScreen.equippedIds[2] = stats[31];
        int i = 0;
        while (i < equippedIds.length) {
            MenuScreen.slotRows[i] = new String[7];
            MenuScreen.slotRows[i][1] = "未装备";
            MenuScreen.slotRows[i][2] = MenuScreen.slotRows[i][3] = "";
            // A non-negative key must name an item findEquipById can find, since its getters are
            // called on the result directly.
            if (equippedIds[i] >= 0) {
                ItemInfo equipment = Game.players[0].findEquipById(MenuScreen.equippedIds[i]);
                MenuScreen.slotRows[i][0] = String.valueOf(equipment.getIcon());
                MenuScreen.slotRows[i][1] = equipment.getName();
                MenuScreen.slotRows[i][2] = equipment.getDescription();
                MenuScreen.slotRows[i][3] = equipment.getExtra();
                MenuScreen.slotRows[i][4] = String.valueOf(equipment.getSlot());
                MenuScreen.slotRows[i][5] = String.valueOf(equipment.getKey());
                MenuScreen.slotRows[i][6] = String.valueOf(equipment.getPrice());
            }
            ++i;
        }
    }

    /**
     * Input for page 2. A pending message blocks everything until any key; otherwise the handler
     * either browses the three slots or, in sub mode, browses replacements for one slot with a
     * live stat comparison. Row 0 of the replacement list leaves without equipping.
     */
    public static void updateEquip() {
        // The message is cleared by any key, and this frame does nothing else.
        if (MenuScreen.confirmShowing) {
            if (InputHandler.anyPressed()) {
                MenuScreen.confirmShowing = false;
            }
            return;
        }
        // This key jumps to the shop page with group 0 and marks the return flags.
        if (InputHandler.isPressed(32768)) {
            inEquipSub = false;
            // The group is set before openPage because opening page 11 runs resetShop, whose row
            // rebuild reads shopGroup.
            MenuScreen.setShopGroup((byte)0);
            MenuScreen.openPage(11);
            MenuScreen.returnToMain = true;
            MenuScreen.returnTarget = 3;
            returnPending = false;
            return;
        }
        // Up and down move within a three-row window: the window scrolls when the cursor passes
        // its top, or reaches offset 3 from it, e.g. moving to row 3 with offset 0 makes the
        // offset 1 and shows rows 1 to 3.
        if (InputHandler.isPressed(1)) {
            if (selectedRow > 0) {
                --selectedRow;
                if (selectedRow < scrollOffset) {
                    --scrollOffset;
                }
                MenuScreen.refreshDesc();
            }
        }
        if (InputHandler.isPressed(2)) {
            if (selectedRow < rowCount - 1) {
                ++selectedRow;
                if (selectedRow - scrollOffset == 3) {
                    ++scrollOffset;
                }
                MenuScreen.refreshDesc();
            }
        }
        // In sub mode the candidate and statDelta are recomputed every frame from the cursor row,
        // so the comparison always matches the highlighted row.
        if (inEquipSub) {
            if (slotEquipped) {
                if (selectedRow > 0) {
                    // Row n above 0 maps to list entry n - 1; column 6 holds the item key.
                    MenuScreen.candidateItemId = Integer.parseInt(equipRows[slotType][selectedRow - 1][6]);
                } else {
                    candidateItemId = -1;
                }
                statDelta = MenuScreen.diffStats(selectedItemId, candidateItemId);
            } else {
                if (rowCount > 0 && selectedRow > 0) {
                    MenuScreen.candidateItemId = Integer.parseInt(equipRows[slotType][selectedRow - 1][6]);
                } else {
                    candidateItemId = -1;
                }
                statDelta = MenuScreen.diffStats(selectedItemId, candidateItemId);
            }
            // Back discards the comparison and returns to the slot list.
            if (InputHandler.isPressed(131072)) {
                statDelta = new short[42];
                MenuScreen.resetEquipRows();
            }
            // Confirm on row 0 only returns; on any other row it asks the player to equip the
            // candidate.
            if (InputHandler.isPressed(327680)) {
                if (selectedRow == 0) {
                    statDelta = new short[42];
                    MenuScreen.resetEquipRows();
                } else {
                    // A refused equip raises the message that drawEquip shows with levelTooLowMsg,
                    // and sub mode stays open for another choice.
                    if (!player.equipItem(candidateItemId)) {
                        MenuScreen.confirmShowing = true;
                        return;
                    }
                    // The newly worn item becomes the comparison base before the view is reset.
                    MenuScreen.selectedItemId = MenuScreen.candidateItemId;
                }
                inEquipSub = false;
                MenuScreen.rebuildRows();
                statDelta = new short[42];
                MenuScreen.resetEquipRows();
            }
        } else {
            if (InputHandler.isPressed(131072)) {
                // Back returns to game state 8 when the menu was entered from game state 8 or 9,
                // and to page 0 otherwise.
                if (Game.lastState == 9 || Game.lastState == 8) {
                    Game.setState((byte)8);
                } else {
                    MenuScreen.openPage(0);
                }
            }
            if (InputHandler.isPressed(327680)) {
                inEquipSub = true;
                // Maps the chosen slot row to its equipRows list: 0 to 1, 1 to 2, 2 to 4.
                switch (selectedRow) {
                    case 0: {
                        slotType = 1;
                        break;
                    }
                    case 1: {
                        slotType = 2;
                        break;
                    }
                    case 2: {
                        slotType = 4;
                    }
                }
                // One row more than the list size for the leading row; an empty slot compares
                // against -1, i.e. against zero stats.
                if (equippedIds[selectedRow] < 0) {
                    slotEquipped = false;
                    rowCount = equipRows[slotType].length + 1;
                    selectedItemId = -1;
                } else {
                    slotEquipped = true;
                    rowCount = equipRows[slotType].length + 1;
                    // Column 5 of slotRows holds the worn item's key as text.
                    selectedItemId = Integer.parseInt(slotRows[selectedRow][5]);
                }
                scrollOffset = 0;
                selectedRow = 0;
            }
        }
    }

    /**
     * Draws page 2. Four stat values are shown with statDelta added and coloured green (0x00FF00)
     * when raised, red (0xFF0000) when lowered and white otherwise. In sub mode it also draws up
     * or down markers, the replacement list, bar, description and any pending message; otherwise
     * it draws the three slot rows.
     */
    public static void drawEquip(Graphics graphics) {
        drawCells(graphics, 2);
        int anchor = 0;
        int color;
        short[] stats = Game.players[0].stats;
        // Example: stats[9] of 50 and statDelta[6] of 5 draw "55" in green; statDelta index 6
        // pairs with stats index 9, 5 with 8, 4 with 7 and 2 with 5.
        if (statDelta[6] > 0) {
            color = 65280;
        } else if (statDelta[6] < 0) {
            color = 16711680;
        } else {
            color = 16777215;
        }
        StringBuffer stringBuffer = new StringBuffer();
        DrawUtil.drawText(graphics, stringBuffer.append(stats[9] + statDelta[6]).toString(), 2, 18, anchor, color, -1, 18);
        if (statDelta[5] > 0) {
            color = 65280;
        } else if (statDelta[5] < 0) {
            color = 16711680;
        } else {
            color = 16777215;
        }
        stringBuffer = new StringBuffer();
        DrawUtil.drawText(graphics, stringBuffer.append(stats[8] + statDelta[5]).toString(), 2, 19, anchor, color, -1, 19);
        if (statDelta[4] > 0) {
            color = 65280;
        } else if (statDelta[4] < 0) {
            color = 16711680;
        } else {
            color = 16777215;
        }
        stringBuffer = new StringBuffer();
        DrawUtil.drawText(graphics, stringBuffer.append(stats[7] + statDelta[4]).toString(), 2, 20, anchor, color, -1, 20);
        if (statDelta[2] > 0) {
            color = 65280;
        } else if (statDelta[2] < 0) {
            color = 16711680;
        } else {
            color = 16777215;
        }
        stringBuffer = new StringBuffer();
        DrawUtil.drawText(graphics, stringBuffer.append(stats[5] + statDelta[2]).toString(), 2, 21, anchor, color, -1, 21);
        // The marker cells 38 to 41 follow the same order as the four value cells 18 to 21.
        if (inEquipSub) {
            if (statDelta[6] > 0) {
                DrawUtil.drawText(graphics, "升", 2, 38, anchor, 65280, -1, 38);
            }
            if (statDelta[6] < 0) {
                DrawUtil.drawText(graphics, "降", 2, 38, anchor, 16711680, -1, 38);
            }
            if (statDelta[5] > 0) {
                DrawUtil.drawText(graphics, "升", 2, 39, anchor, 65280, -1, 39);
            }
            if (statDelta[5] < 0) {
                DrawUtil.drawText(graphics, "降", 2, 39, anchor, 16711680, -1, 39);
            }
            if (statDelta[4] > 0) {
                DrawUtil.drawText(graphics, "升", 2, 40, anchor, 65280, -1, 40);
            }
            if (statDelta[4] < 0) {
                DrawUtil.drawText(graphics, "降", 2, 40, anchor, 16711680, -1, 40);
            }
            if (statDelta[2] > 0) {
                DrawUtil.drawText(graphics, "升", 2, 41, anchor, 65280, -1, 41);
            }
            if (statDelta[2] < 0) {
                DrawUtil.drawText(graphics, "降", 2, 41, anchor, 16711680, -1, 41);
            }
            // With nothing to pick, only the leading row is drawn, and the method returns before
            // the bar and description.
            if (equipRows[slotType].length == 0) {
                DrawUtil.drawHighlight(graphics, 2, 24, new short[]{0, 0});
                DrawUtil.drawText(graphics, "返回", 2, 24, anchor, 16777215, -1, 24);
                return;
            }
            int i = 0;
            // There are list length + 1 rows, so a window row is drawn while i + scrollOffset is
            // at most the list length; row 0 is the leading entry and row k shows list entry k - 1
            // after a prefix literal.
            while (i < 3) {
                if (i + scrollOffset == selectedRow) {
                    DrawUtil.drawHighlight(graphics, 2, 24 + i, new short[]{0, 0});
                }
                if (i + scrollOffset > equipRows[slotType].length) {
                    break;
                }
                if (slotEquipped) {
                    if (i + scrollOffset == 0) {
                        DrawUtil.drawText(graphics, "返回", 2, 24 + i, 0, 16777215, -1, 24);
                    } else {
                        DrawUtil.drawText(graphics, new StringBuffer().append("装备").append(equipRows[slotType][i + scrollOffset - 1][0]).toString(), 2, 24 + i, 0, 16777215, -1, 24);
                    }
                } else if (i + scrollOffset == 0) {
                    DrawUtil.drawText(graphics, "返回", 2, 24 + i, 0, 16777215, -1, 24);
                } else {
                    DrawUtil.drawText(graphics, new StringBuffer().append("装备").append(equipRows[slotType][i + scrollOffset - 1][0]).toString(), 2, 24 + i, 0, 16777215, -1, 24);
                }
                ++i;
            }
            // The bar uses rowCount with three visible rows, matching the scroll window in
            // updateEquip.
            MenuScreen.drawBar(graphics, 2, 36, rowCount, 3, selectedRow, 3944224);
            DrawUtil.drawText(graphics, MenuScreen.descText, 2, 23, 17, 0, -1, 24 + selectedRow);
            // Drawn last so the message sits over the list.
            if (MenuScreen.confirmShowing) {
                Geometry.showDialog(graphics, MenuScreen.levelTooLowMsg, "确定", "取消", 16777215, 0);
            }
            return;
        }
        int i = 0;
        // Slot rows use three text cells each: the label at 27 + 3i and the item name at 29 + 3i.
        while (i < 3 && equippedIds.length > i + scrollOffset) {
            if (i + scrollOffset == selectedRow) {
                DrawUtil.drawHighlight(graphics, 2, 24 + i, new short[]{0, 0});
            }
            DrawUtil.drawText(graphics, slotRows[i + scrollOffset][1], 2, 29 + i * 3, anchor, 16777215, -1, 29);
            DrawUtil.drawText(graphics, slotNames[i + scrollOffset], 2, 27 + i * 3, anchor, 16777215, -1, 27);
            ++i;
        }
        // Only a filled slot has a description in slotRows to show.
        if (equippedIds[selectedRow] >= 0) {
            DrawUtil.drawText(graphics, slotRows[selectedRow][2], 2, 23, anchor, 16777215, -1, selectedRow);
        }
        DrawUtil.drawText(graphics, MenuScreen.descText, 2, 23, 17, 0, -1, 24 + selectedRow);
        MenuScreen.drawBar(graphics, 2, 36, rowCount, 3, selectedRow, 3944224);
    }

    /**
     * True while the equip-refused message is shown; updateEquip ignores other input until it is
     * dismissed.
     */
    public static boolean confirmShowing;
    public static String levelTooLowMsg = "等级不够，无法装备";
    private static String[][] allEquipRows;
    private static String[][] allBagRows;

    /**
     * Sets descText to the description of the highlighted item, or a single space when nothing
     * applies. In sub mode row 0 has no item, and a key missing from ownedEquipment also leaves
     * the space.
     */
    public static void refreshDesc() {
        descText = " ";
        if (inEquipSub) {
            if (selectedRow > 0) {
                ItemInfo item = (ItemInfo) Game.players[0].ownedEquipment.get(new StringBuffer().append(equipRows[slotType][selectedRow - 1][6]).toString());
                if (item != null) {
                    descText = item.getDescription();
                }
            }
        } else {
            // the third row shows slot 31, skipping slot 30
            int slot = selectedRow == 2 ? 3 : selectedRow;
            ItemInfo item = (ItemInfo) Game.players[0].ownedEquipment.get(new StringBuffer().append(Game.players[0].stats[28 + slot]).toString());
            if (item != null) {
                descText = item.getDescription();
            }
        }
    }

    /**
     * Equipment rows grouped by ItemInfo slot value 0 to 4, built by rebuildRows.
     */
    private static String[][][] equipRows = new String[5][][];
    /**
     * Bag rows grouped by slot value 0 to 4; the sell page lists groups 0 and 4 and can also list
     * group 1.
     */
    private static String[][][] bagRows = new String[5][][];

    /**
     * Rebuilds every row table from the player's owned equipment and bag. Each row holds eleven
     * strings: name, description, extra, count, price, icon, key, type, slot, stat 2 and the raw
     * count. Rows are grouped by slot 0 to 4 and also added to a combined list. It ends by
     * refreshing descText so the description matches the new lists.
     */
    private static void rebuildRows() {
        Vector<Vector<String>> equipType0 = new Vector<Vector<String>>();
        Vector<Vector<String>> equipType1 = new Vector<Vector<String>>();
        Vector<Vector<String>> equipType2 = new Vector<Vector<String>>();
        Vector<Vector<String>> equipType3 = new Vector<Vector<String>>();
        Vector<Vector<String>> equipType4 = new Vector<Vector<String>>();
        Vector<Vector<String>> allEquip = new Vector<Vector<String>>();
        Enumeration equipKeys = player.ownedEquipment.keys();
        while (equipKeys.hasMoreElements()) {
            String key = (String)equipKeys.nextElement();
            ItemInfo itemInfo = (ItemInfo)player.ownedEquipment.get(key);
            // The shown count starts from attrs[2]; e.g. 2 copies with one worn show 1, and a
            // single worn copy is left out of every list.
            int count = itemInfo.attrs[2];
            // an item worn in a slot counts one less; skip it if none are left over
            if (Integer.parseInt(key) == player.stats[27] || Integer.parseInt(key) == player.stats[28] || Integer.parseInt(key) == player.stats[29] || Integer.parseInt(key) == player.stats[30] || Integer.parseInt(key) == player.stats[31]) {
                if (--count == 0) continue;
            }
            // Column order here must match the indexes read elsewhere: 3 count, 4 price, 5 icon
            // and 6 key.
            Vector<String> row = new Vector<String>();
            row.addElement(itemInfo.getName());
            row.addElement(itemInfo.getDescription());
            row.addElement(itemInfo.getExtra());
            row.addElement(String.valueOf(count));
            row.addElement(String.valueOf(itemInfo.getPrice()));
            row.addElement(String.valueOf(itemInfo.getIcon()));
            row.addElement(key);
            row.addElement(String.valueOf(itemInfo.getType()));
            row.addElement(String.valueOf(itemInfo.getSlot()));
            row.addElement(String.valueOf(itemInfo.getStat(2)));
            row.addElement(String.valueOf(itemInfo.attrs[2]));
            // An item whose slot is outside 0 to 4 appears only in the combined list.
            switch (itemInfo.getSlot()) {
                case 0: {
                    equipType0.addElement(row);
                    break;
                }
                case 1: {
                    equipType1.addElement(row);
                    break;
                }
                case 2: {
                    equipType2.addElement(row);
                    break;
                }
                case 3: {
                    equipType3.addElement(row);
                    break;
                }
                case 4: {
                    equipType4.addElement(row);
                    break;
                }
            }
            allEquip.addElement(row);
        }
        // vectorToRows empties each Vector, so these arrays are the only copies kept.
        MenuScreen.equipRows[0] = MenuScreen.vectorToRows(equipType0);
        MenuScreen.equipRows[1] = MenuScreen.vectorToRows(equipType1);
        MenuScreen.equipRows[2] = MenuScreen.vectorToRows(equipType2);
        MenuScreen.equipRows[3] = MenuScreen.vectorToRows(equipType3);
        MenuScreen.equipRows[4] = MenuScreen.vectorToRows(equipType4);
        allEquipRows = MenuScreen.vectorToRows(allEquip);
        Vector<Vector<String>> bagType0 = new Vector<Vector<String>>();
        Vector<Vector<String>> bagType1 = new Vector<Vector<String>>();
        Vector<Vector<String>> bagType2 = new Vector<Vector<String>>();
        Vector<Vector<String>> bagType3 = new Vector<Vector<String>>();
        Vector<Vector<String>> bagType4 = new Vector<Vector<String>>();
        Vector<Vector<String>> allBag = new Vector<Vector<String>>();
        // Bag rows use the same columns, but the count is never reduced, since wearing applies
        // only to equipment.
        Enumeration bagKeys = player.bagItems.keys();
        while (bagKeys.hasMoreElements()) {
            String key = (String)bagKeys.nextElement();
            ItemInfo itemInfo = (ItemInfo)player.bagItems.get(key);
            Vector<String> row = new Vector<String>();
            row.addElement(itemInfo.getName());
            row.addElement(itemInfo.getDescription());
            row.addElement(itemInfo.getExtra());
            row.addElement(String.valueOf(itemInfo.attrs[2]));
            row.addElement(String.valueOf(itemInfo.getPrice()));
            row.addElement(String.valueOf(itemInfo.getIcon()));
            row.addElement(key);
            row.addElement(String.valueOf(itemInfo.getType()));
            row.addElement(String.valueOf(itemInfo.getSlot()));
            row.addElement(String.valueOf(itemInfo.getStat(2)));
            row.addElement(String.valueOf(itemInfo.attrs[2]));
            switch (itemInfo.getSlot()) {
                case 0: {
                    bagType0.addElement(row);
                    break;
                }
                case 1: {
                    bagType1.addElement(row);
                    break;
                }
                case 2: {
                    bagType2.addElement(row);
                    break;
                }
                case 3: {
                    bagType3.addElement(row);
                    break;
                }
                case 4: {
                    bagType4.addElement(row);
                    break;
                }
            }
            allBag.addElement(row);
        }
        MenuScreen.bagRows[0] = MenuScreen.vectorToRows(bagType0);
        MenuScreen.bagRows[1] = MenuScreen.vectorToRows(bagType1);
        MenuScreen.bagRows[2] = MenuScreen.vectorToRows(bagType2);
        MenuScreen.bagRows[3] = MenuScreen.vectorToRows(bagType3);
        MenuScreen.bagRows[4] = MenuScreen.vectorToRows(bagType4);
        MenuScreen.allBagRows = MenuScreen.vectorToRows(allBag);
        // Run after all tables are replaced, because refreshDesc indexes equipRows with the
        // current slotType and row.
        MenuScreen.refreshDesc();
    }

    /**
     * Set when a page jumps to the shop by its shortcut key, with returnTarget and returnPending
     * alongside.
     */
    public static boolean returnToMain;
    public static int returnTarget;
    public static boolean returnPending;
    /**
     * Description of the highlighted equipment; a space rather than empty when there is none.
     */
    public static String descText = " ";
    /**
     * Number of rows in currentRows; 0 when the tab's list is empty.
     */
    private static int rowTotal = 0;
    /**
     * Row table the sell page shows, chosen by setSellTab.
     */
    private static String[][] currentRows;
    /**
     * Selected sell row; scrollTop is the first of the four visible rows.
     */
    private static int cursorRow = 0;
    private static int scrollTop = 0;
    /**
     * Sell tab 0 to 2 from left and right; setSellTab also accepts 3.
     */
    private static int sellTab = 0;
    /**
     * True while the use-or-sell menu for a tab 0 item is open; actionChoice 0 means use and 1
     * means sell.
     */
    private static boolean contextOpen = false;
    private static int actionChoice = 0;
    /**
     * True while the quantity panel for selling is open; quantity ranges from 1 to the row's
     * count.
     */
    private static boolean quantityMode = false;
    private static int quantity = 1;
    private static boolean sellMessageShowing;
    private static String cannotSellMsg = "\u65e0\u6cd5\u51fa\u552e\uff01";

    /**
     * Resets the sell page to tab 0 with nothing open, rebuilding the rows first so the tab shows
     * current counts.
     */
    public static void initSell() {
        quantityMode = false;
        contextOpen = false;
        cursorRow = 0;
        scrollTop = 0;
        sellTab = 0;
        rebuildRows();
        setSellTab(sellTab);
    }

    /**
     * Input for page 3. A pending message blocks everything; then exactly one of the quantity
     * panel, the context menu or the list handles input. Selling credits half the price per unit
     * to stats[13], and the rows are rebuilt afterwards.
     */
    public static void updateSell() {
        int savedRow = 0;
        DrawUtil.getCellRect(3, 22);
        // Any key dismisses the can't-sell message; this frame does nothing else.
        if (sellMessageShowing) {
            if (InputHandler.anyPressed()) {
                sellMessageShowing = false;
            }
            return;
        }
        // Same shop jump as the equipment page, with the group set before openPage for the same
        // reason.
        if (InputHandler.isPressed(32768)) {
            MenuScreen.setShopGroup((byte)0);
            MenuScreen.openPage(11);
            returnToMain = true;
            returnTarget = 3;
            returnPending = false;
            return;
        }
        // Keeps the cursor inside a list that may have shrunk; with an empty list this leaves -1,
        // and the list confirm below checks rowTotal > 0.
        if (cursorRow > rowTotal - 1) {
            cursorRow = rowTotal - 1;
        }
        if (quantityMode) {
            // Left and right wrap quantity between 1 and the row's count: with count 5, left from
            // 1 gives 5 and right from 5 gives 1.
            if (InputHandler.isPressed(4)) {
                if (quantity > 1) {
                    --quantity;
                } else {
                    quantity = Integer.parseInt(currentRows[cursorRow][3]);
                }
            }
            if (InputHandler.isPressed(8)) {
                if (quantity < Integer.parseInt(currentRows[cursorRow][3])) {
                    ++quantity;
                } else {
                    quantity = 1;
                }
            }
            // The equipment tab removes owned equipment; every other tab discards bag items.
            if (InputHandler.isPressed(327680)) {
                switch (sellTab) {
                    case 1: {
                        player.removeEquip(Integer.parseInt(currentRows[cursorRow][6]), quantity);
                        break;
                    }
                    default: {
                        player.discardItem(Integer.parseInt(currentRows[cursorRow][6]), quantity);
                    }
                }
                savedRow = cursorRow;
                short[] stats = player.stats;
                // Proceeds are half the unit price times quantity in integer division, e.g. price
                // 35 and quantity 3 add 105 / 2 = 52.
                stats[13] = (short)(stats[13] + quantity * Integer.parseInt(currentRows[cursorRow][4]) / 2);
                // The sold rows may have shrunk or vanished, so the tables are rebuilt and the tab
                // reselected before the saved row is restored.
                MenuScreen.rebuildRows();
                MenuScreen.setSellTab(sellTab);
                quantityMode = false;
                // setSellTab resets cursorRow to 0, so the saved row is restored and then clamped
                // to the new length.
                cursorRow = savedRow;
                if (cursorRow > rowTotal - 1) {
                    cursorRow = rowTotal - 1;
                }
                screenState = 3;
            }
            if (InputHandler.isPressed(131072)) {
                quantityMode = false;
                screenState = 3;
            }
        } else if (contextOpen) {
            // Up or down toggles between the two choices.
            if (InputHandler.isPressed(1) || InputHandler.isPressed(2)) {
                actionChoice = actionChoice == 0 ? 1 : 0;
            }
            if (InputHandler.isPressed(327680)) {
                // Choice 0 uses the item; choice 1 switches to the quantity panel to sell it.
                switch (actionChoice) {
                    case 0: {
                        savedRow = cursorRow;
                        int itemKey = Integer.parseInt(currentRows[cursorRow][6]);
                        ItemInfo itemInfo = (ItemInfo)Game.players[0].bagItems.get(String.valueOf(itemKey));
                        boolean toTown = false;
                        // Only a use that succeeds on an item whose name equals this literal
                        // triggers the map change below.
                        if (player.useItemObject(itemInfo) && itemInfo.getName().equals("\u56de\u57ce\u5377\u8f74")) {
                            toTown = true;
                        }
                        MenuScreen.rebuildRows();
                        MenuScreen.setSellTab(sellTab);
                        contextOpen = false;
                        cursorRow = savedRow;
                        if (cursorRow > rowTotal - 1) {
                            cursorRow = rowTotal - 1;
                        }
                        // The map change comes after the rebuild and page reset, so the menu is
                        // left in a consistent state.
                        if (toTown) {
                            MenuScreen.openPage(0);
                            Game.changeMap(1, 80, 704, 1, false);
                        }
                        screenState = 3;
                        break;
                    }
                    case 1: {
                        contextOpen = false;
                        quantityMode = true;
                        screenState = 12;
                        quantity = 1;
                    }
                }
            }
            if (InputHandler.isPressed(131072)) {
                contextOpen = false;
                screenState = 3;
            }
        } else {
            // Four visible rows: the window scrolls when the cursor moves above scrollTop or
            // reaches offset 4 from it.
            if (InputHandler.isPressed(1)) {
                if (cursorRow > 0) {
                    --cursorRow;
                    if (cursorRow < scrollTop) {
                        --scrollTop;
                    }
                }
            }
            if (InputHandler.isPressed(2)) {
                if (cursorRow < rowTotal - 1) {
                    ++cursorRow;
                    if (cursorRow - scrollTop == 4) {
                        ++scrollTop;
                    }
                }
            }
            // Left and right cycle the tab through 0 to 2 with wrap-around, and reset the cursor
            // and window to the top.
            if (InputHandler.isPressed(4)) {
                if (sellTab > 0) {
                    --sellTab;
                } else {
                    sellTab = 2;
                }
                MenuScreen.setSellTab(sellTab);
                scrollTop = 0;
                cursorRow = 0;
            }
            if (InputHandler.isPressed(8)) {
                if (sellTab < 2) {
                    ++sellTab;
                } else {
                    sellTab = 0;
                }
                MenuScreen.setSellTab(sellTab);
                scrollTop = 0;
                cursorRow = 0;
            }
            // Tab 0 opens the use-or-sell menu; the other tabs go straight to the quantity panel
            // when the item has a positive price, and otherwise show the can't-sell message.
            if (InputHandler.isPressed(327680) && rowTotal > 0) {
                switch (sellTab) {
                    case 0: {
                        contextOpen = true;
                        screenState = 9;
                        actionChoice = 0;
                        break;
                    }
                    case 1: {
                        // The key in column 6 is looked up in owned equipment on this tab and in
                        // the bag on the others.
                        if (((ItemInfo)Game.players[0].ownedEquipment.get(currentRows[cursorRow][6])).getPrice() > 0) {
                            quantityMode = true;
                            screenState = 12;
                            quantity = 1;
                            break;
                        }
                        sellMessageShowing = true;
                        return;
                    }
                    case 2:
                    case 3: {
                        if (((ItemInfo)Game.players[0].bagItems.get(currentRows[cursorRow][6])).getPrice() > 0) {
                            quantityMode = true;
                            screenState = 12;
                            quantity = 1;
                            break;
                        }
                        sellMessageShowing = true;
                        return;
                    }
                }
            }
            if (InputHandler.isPressed(131072)) {
                MenuScreen.openPage(0);
            }
        }
    }

    /**
     * Draws page 3: layout group 3 with the active tab highlighted, up to four rows of name and
     * count, the selected row's description and bar, then any open overlay.
     */
    public static void drawSell(Graphics graphics) {
        int tabCell = 4 + sellTab;
        // The tab cell's frame and style are swapped to the selected look only for this draw, then
        // reset to -1, so the shared cell definitions don't keep the highlight on later frames.
        DrawUtil.setCellFrame(3, tabCell, DrawUtil.getSelectedFrame(3, tabCell));
        DrawUtil.setCellStyle(3, tabCell, DrawUtil.getSelectedStyle(3, tabCell));
        MenuScreen.drawCells(graphics, 3);
        DrawUtil.setCellFrame(3, tabCell, (short)-1);
        DrawUtil.setCellStyle(3, tabCell, (short)-1);
        int n2 = 0;
        // Each visible row uses cell 22 + n for the highlight and cells 27 + 3n and 28 + 3n for
        // name and count.
        while (n2 < 4) {
            if (rowTotal > n2 + scrollTop) {
                if (n2 + scrollTop == cursorRow) {
                    DrawUtil.drawHighlight(graphics, 3, 22 + n2, new short[]{0, 0});
                }
                DrawUtil.drawText(graphics, currentRows[n2 + scrollTop][0], 3, 27 + n2 * 3, 0, 16777215, -1, 27);
                DrawUtil.drawText(graphics, currentRows[n2 + scrollTop][3], 3, 28 + n2 * 3, 0, 16777215, -1, 28);
            } else break;
            ++n2;
        }
        if (rowTotal > 0) {
            DrawUtil.drawText(graphics, currentRows[cursorRow][1], 3, 18, 17, 0, -1, cursorRow);
            MenuScreen.drawBar(graphics, 3, 39, rowTotal, 4, cursorRow, 3944224);
        }
        // The context menu uses the same temporary highlight swap on layout group 9, cells 2 and
        // 3.
        if (contextOpen) {
            DrawUtil.setCellFrame(9, 2 + actionChoice, DrawUtil.getSelectedFrame(9, 2 + actionChoice));
            DrawUtil.setCellStyle(9, 2 + actionChoice, DrawUtil.getSelectedStyle(9, 2 + actionChoice));
            MenuScreen.drawCells(graphics, 9);
            DrawUtil.setCellFrame(9, 2 + actionChoice, (short)-1);
            DrawUtil.setCellStyle(9, 2 + actionChoice, (short)-1);
        }
        if (quantityMode) {
            MenuScreen.drawCells(graphics, 12);
            DrawUtil.drawText(graphics, "\u51fa\u552e", 12, 6, 17, 0, -1, 6);
            DrawUtil.drawText(graphics, new StringBuffer().append(quantity).toString(), 12, 4, 17, 0, -1, 4);
            // Uses the same half-price formula as updateSell, so the previewed amount matches what
            // is credited.
            DrawUtil.drawText(graphics, new StringBuffer().append(quantity * Integer.parseInt(currentRows[cursorRow][4]) / 2).toString(), 12, 5, 17, 0, -1, 5);
        }
        if (sellMessageShowing) {
            Geometry.showDialog(graphics, cannotSellMsg, null, null, 16777215, 0);
        }
    }

    /**
     * Chooses the row table for a tab: 0 is bag group 0, 1 is all unworn equipment, 2 is bag group
     * 4 and 3 is bag group 1. Any other value keeps the previous table. It resets the cursor but
     * not scrollTop, which callers reset themselves.
     */
    public static void setSellTab(int tab) {
        switch (tab) {
            case 0: {
                currentRows = bagRows[0];
                break;
            }
            case 1: {
                currentRows = allEquipRows;
                break;
            }
            case 2: {
                currentRows = bagRows[4];
                break;
            }
            case 3: {
                currentRows = bagRows[1];
                break;
            }
        }
        rowTotal = currentRows.length;
        cursorRow = 0;
    }

    /**
     * Fields below serve the enhancement page: flags chosen by refreshEnhanceState, one flag per
     * message dialog, and the cost figures it shows.
     */
    public static ItemInfo[] shopItems;
    public static int shopCursor;
    public static String maxLevelMsg;
    public static String blankText;
    public static boolean upgradeAttempted;
    public static boolean maxed;
    public static boolean needUpgradeResource;
    public static boolean weaponAtHeroLevel;
    public static boolean notEnoughLevel;
    public static boolean upgradeSuccess;
    public static String successMsg = "\u606d\u559c\uff0c\u5f3a\u5316\u6210\u529f\uff01";
    public static boolean maxMsg;
    public static String maxWeaponMsg = "\u6b66\u5668\u5df2\u8fbe\u6700\u9ad8\u7b49\u7ea7\uff01";
    public static boolean notEnoughImmortal;
    public static String immortalMsg = "\u4ed9\u7b26\u4e0d\u591f\uff01";
    public static boolean upgradeFailed;
    public static String failMsg = "\u5f3a\u5316\u5931\u8d25\uff01";
    public static Image lsImage;
    /**
     * Number of the needed kind of item the player holds, from getTalismanCount for the current
     * level band.
     */
    public static int ownedCount;
    /**
     * Count the current level band consumes per upgrade: 1 below level 10, 2 below 20, 3 below 30
     * and 4 below 40.
     */
    public static int requiredTier;
    private static int highlightY = 0;
    private static int lastIndex = 0;
    private static final String[] skillPrompts = {"\u5df2\u8fbe\u5230\u6700\u9ad8\u7ea7\u522b", "\u662f\u5426\u5b66\u4e60\u8be5\u6280\u80fd", "\u662f\u5426\u5347\u7ea7\u8be5\u6280\u80fd"};
    private static String learnCostMsg = "\u82b1\u8d391000\u91d1\u5e01\u5b66\u6280\u80fd";
    private static String noGoldMsg = "\u9700\u89811000\u91d1\u5e01\uff0c\u91d1\u5e01\u4e0d\u8db3\uff01";
    private static String learnedMsg = "\u6280\u80fd\u5df2\u4e60\u5f97";

    /**
     * Prepares page 4: loads the image whose regions drawEnhance shows, clears the blocking flags
     * and recomputes them from the current level.
     */
    public static void enterEnhance() {
        lsImage = Geometry.loadImage("ls", false);
        shopCursor = 0;
        needUpgradeResource = false;
        maxed = false;
        upgradeAttempted = false;
        weaponAtHeroLevel = false;
        refreshEnhanceState();
    }

    /**
     * Input for page 4. Each open message dialog blocks input until any key dismisses it, checked
     * in a fixed order. Confirm refuses at max level, without enough items or when the level
     * equals the hero level; otherwise it upgrades the level in stats[32] by one, except at levels
     * 9, 19, 29 and 39, which switch to game state 58 instead.
     */
    public static void updateEnhance() {
        // After a success or failure message the state is recomputed, because the upgrade changed
        // the level and item counts.
        if (upgradeSuccess) {
            if (InputHandler.anyPressed()) {
                MenuScreen.refreshEnhanceState();
                upgradeSuccess = false;
            }
            return;
        }
        if (notEnoughImmortal) {
            if (InputHandler.anyPressed()) {
                notEnoughImmortal = false;
            }
            return;
        }
        if (maxMsg) {
            if (InputHandler.anyPressed()) {
                maxMsg = false;
            }
            return;
        }
        if (upgradeFailed) {
            if (InputHandler.anyPressed()) {
                upgradeFailed = false;
                MenuScreen.refreshEnhanceState();
            }
            return;
        }
        if (notEnoughLevel) {
            if (InputHandler.anyPressed()) {
                notEnoughLevel = false;
            }
            return;
        }
        // Same shop jump as the other pages.
        if (InputHandler.isPressed(32768)) {
            MenuScreen.setShopGroup((byte)0);
            MenuScreen.openPage(11);
            returnToMain = true;
            returnTarget = 3;
            returnPending = false;
            return;
        }
        // Back goes to game state 8 when entered from states 8 or 9, to state 4 when the menu was
        // opened by shortcut (clearing that flag), and otherwise to page 0.
        if (InputHandler.isPressed(131072)) {
            if (Game.lastState == 9 || Game.lastState == 8) {
                Game.setState((byte)8);
            } else if (Game.shortcutOpened) {
                Game.setState((byte)4);
                Game.shortcutOpened = false;
            } else {
                MenuScreen.openPage(0);
            }
        }
        // The blocking flags were set by refreshEnhanceState on an earlier frame, and are checked
        // in this order before anything is spent.
        if (InputHandler.isPressed(327680)) {
            if (maxed) {
                maxMsg = true;
                return;
            }
            if (needUpgradeResource) {
                notEnoughImmortal = true;
                return;
            }
            if (weaponAtHeroLevel) {
                notEnoughLevel = true;
                return;
            }
            Player2 hero = Game.players[0];
            // The last level of each band hands the upgrade to game state 58 instead of applying
            // it here.
            if (hero.stats[32] == 9 || hero.stats[32] == 19 || hero.stats[32] == 29 || hero.stats[32] == 39) {
                Game.setState((byte)58);
            } else {
                upgradeAttempted = true;
                upgradeSuccess = true;
                upgradeFailed = false;
                // Each band k from 1 to 4 discards k items with key 4104 + k and adds 2 + k to
                // stats[8], e.g. level 12 discards two 4106 items, adds 4 and becomes 13.
                if (hero.stats[32] <= 39) {
                    if (hero.stats[32] < 10) {
                        hero.discardItem(4105, 1);
                        hero.stats[8] = (short)(hero.stats[8] + 3);
                    } else if (hero.stats[32] < 20) {
                        hero.discardItem(4106, 2);
                        hero.stats[8] = (short)(hero.stats[8] + 4);
                    } else if (hero.stats[32] < 30) {
                        hero.discardItem(4107, 3);
                        hero.stats[8] = (short)(hero.stats[8] + 5);
                    } else if (hero.stats[32] < 40) {
                        hero.discardItem(4108, 4);
                        hero.stats[8] = (short)(hero.stats[8] + 6);
                    }
                    hero.stats[32] = (short)(hero.stats[32] + 1);
                    // The pose entry follows the new level's band, so crossing into a band changes
                    // the look.
                    if (hero.stats[32] < 10) {
                        hero.setPoseEntry(2, 0, 0);
                    } else if (hero.stats[32] < 20) {
                        hero.setPoseEntry(2, 1, 0);
                    } else if (hero.stats[32] < 30) {
                        hero.setPoseEntry(2, 2, 0);
                    } else if (hero.stats[32] <= 40) {
                        hero.setPoseEntry(2, 3, 0);
                    }
                }
            }
            // upgradeAttempted is only cleared by enterEnhance, so on the state-58 path the
            // failure dialog is raised only when no upgrade has happened since the page was
            // entered.
            if (upgradeAttempted) {
                upgradeSuccess = true;
                return;
            }
            upgradeFailed = true;
            return;
        }
        // Runs on every frame without a confirm press, so the flags track changes in level and
        // item counts.
        MenuScreen.refreshEnhanceState();
    }

    /**
     * Draws page 4: the title with the level or "MAX" at 40, then, below level 40, the cost line,
     * the owned count, the total bonus and the item icon of the band, followed by any open dialog.
     */
    public static void drawEnhance(Graphics graphics) {
        MenuScreen.drawCells(graphics, 4);
        Player2 hero = Game.players[0];
        // Level 40 is the cap, shown as "MAX" instead of a number.
        String title = new StringBuffer().append("\u7531\u9f99\u5251LV").append(hero.stats[32] == 40 ? "MAX" : new StringBuffer().append(hero.stats[32]).toString()).toString();
        graphics.drawString(title, 120, 105, 17);
        if (hero.stats[32] < 10) {
            graphics.drawString("\u9700\u89811\u7ea7\u4ed9\u7b261\u4e2a", 120, 150, 17);
            graphics.drawString(new StringBuffer().append("\u73b0\u6709").append(ownedCount).append("\u4e2a").toString(), 120, 170, 17);
            // The bonus shown is the sum of the stats[8] increases: 3 per level up to 30 at level
            // 10, then 4 per level up to 70 at 20, 5 per level up to 120 at 30, then 6 per level;
            // e.g. level 23 shows 3 * 5 + 70 = 85.
            graphics.drawString(new StringBuffer().append("\u653b\u51fb\u529b+").append(hero.stats[32] * 3).toString(), 120, 210, 17);
            // Copies a 21 by 21 region of lsImage at a band-specific x offset, centred on (119,
            // 86) by anchor 3, HCENTER | VCENTER.
            graphics.drawRegion(lsImage, 46, 0, 21, 21, 0, 119, 86, 3);
        } else if (hero.stats[32] < 20) {
            graphics.drawString("\u9700\u89812\u7ea7\u4ed9\u7b262\u4e2a", 120, 150, 17);
            graphics.drawString(new StringBuffer().append("\u73b0\u6709").append(ownedCount).append("\u4e2a").toString(), 120, 170, 17);
            graphics.drawString(new StringBuffer().append("\u653b\u51fb\u529b+").append((hero.stats[32] - 10) * 4 + 30).toString(), 120, 210, 17);
            graphics.drawRegion(lsImage, 23, 0, 21, 21, 0, 119, 86, 3);
        } else if (hero.stats[32] < 30) {
            graphics.drawString("\u9700\u89813\u7ea7\u4ed9\u7b263\u4e2a", 120, 150, 17);
            graphics.drawString(new StringBuffer().append("\u73b0\u6709").append(ownedCount).append("\u4e2a").toString(), 120, 170, 17);
            graphics.drawString(new StringBuffer().append("\u653b\u51fb\u529b+").append((hero.stats[32] - 20) * 5 + 70).toString(), 120, 210, 17);
            graphics.drawRegion(lsImage, 69, 0, 21, 21, 0, 119, 86, 3);
        } else if (hero.stats[32] < 40) {
            graphics.drawString("\u9700\u89814\u7ea7\u4ed9\u7b264\u4e2a", 120, 150, 17);
            graphics.drawString(new StringBuffer().append("\u73b0\u6709").append(ownedCount).append("\u4e2a").toString(), 120, 170, 17);
            graphics.drawString(new StringBuffer().append("\u653b\u51fb\u529b+").append((hero.stats[32] - 30) * 6 + 120).toString(), 120, 210, 17);
            graphics.drawRegion(lsImage, 92, 0, 21, 21, 0, 119, 86, 3);
        }
        // Dialogs are drawn after the page content so they appear on top.
        if (notEnoughImmortal) {
            Geometry.showDialog(graphics, immortalMsg, null, null, 16777215, 0);
        }
        if (upgradeSuccess) {
            Geometry.showDialog(graphics, successMsg, null, null, 16777215, 0);
        }
        if (maxMsg) {
            Geometry.showDialog(graphics, maxWeaponMsg, null, null, 16777215, 0);
        }
        if (upgradeFailed) {
            Geometry.showDialog(graphics, failMsg, "\u786e\u5b9a", "\u53d6\u6d88", 16777215, 0);
        }
        if (notEnoughLevel) {
            Geometry.showDialog(graphics, "\u4eba\u7269\u7b49\u7ea7\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5f3a\u5316\uff01", null, null, 16777215, 0);
        }
    }

    /**
     * Recomputes the enhancement flags from the level in stats[32]. weaponAtHeroLevel becomes true
     * when that level equals stats[0] and is only cleared by enterEnhance. Level 40 sets maxed;
     * otherwise the band fixes requiredTier and ownedCount, and needUpgradeResource is set when
     * the count is short.
     */
    public static void refreshEnhanceState() {
        Player2 hero = Game.players[0];
        if (hero.stats[32] == hero.stats[0]) {
            weaponAtHeroLevel = true;
        }
        if (hero.stats[32] == 40) {
            maxLevelMsg = "\u6b66\u5668\u5df2\u8fbe\u6700\u9ad8\u7b49\u7ea7\uff01";
            blankText = " ";
            maxed = true;
        } else {
            // Example: level 25 is in band 3, so requiredTier is 3 and ownedCount comes from
            // getTalismanCount(2); holding 2 sets needUpgradeResource.
            if (hero.stats[32] < 10) {
                requiredTier = 1;
                ownedCount = hero.getTalismanCount(0);
            } else if (hero.stats[32] < 20) {
                requiredTier = 2;
                ownedCount = hero.getTalismanCount(1);
            } else if (hero.stats[32] < 30) {
                requiredTier = 3;
                ownedCount = hero.getTalismanCount(2);
            } else if (hero.stats[32] < 40) {
                requiredTier = 4;
                ownedCount = hero.getTalismanCount(3);
            }
            if (requiredTier > ownedCount) {
                needUpgradeResource = true;
            } else {
                needUpgradeResource = false;
            }
        }
    }

    public static void initUpgrade() {
    }

    public static void updateUpgrade() {
    }

    public static void drawUpgrade(Graphics graphics) {
    }

    public static void initQuest() {
    }

    /**
     * Back handling only, used by the quest page: state 8 when entered from states 8 or 9, page 0
     * otherwise.
     */
    public static void updateBackOnly() {
        if (InputHandler.isPressed(131072)) {
            if (Game.lastState == 9 || Game.lastState == 8) {
                Game.setState((byte)8);
            } else {
                MenuScreen.openPage(0);
            }
        }
    }

    /**
     * Draws page 6: a heading and the current quest's title at fixed positions with anchor 20, TOP
     * | LEFT, then the quest body wrapped into a text box.
     */
    public static void drawQuest(Graphics graphics) {
        MenuScreen.drawCells(graphics, 6);
        graphics.setColor(1193046);
        graphics.drawString("主线任务：", 55, 85, 20);
        // questTexts holds two entries per quest, so quest 3 uses entry 6 for the title and entry
        // 7 for the body.
        graphics.drawString(Game.questTexts[Game.questIndex << 1], 55, 120, 20);
        GraphicsUtil.drawWrappedText(graphics, Game.questTexts[(Game.questIndex << 1) + 1], 0, 55, 190, 125, 50, 20, 1193046, -1);
    }

    public static void initBuff() {
    }

    public static void updateBuff() {
    }

    public static void drawBuff(Graphics graphics) {
    }

    public static void initLearn() {
    }

    public static void updateLearn() {
    }

    public static void drawLearn(Graphics graphics) {
    }

    /**
     * Shop rows visible at once; the scroll window and bar both use it.
     */
    private static int visibleRows = 5;
    /**
     * Shop group passed to ItemInfo.loadAll and getPriceRate; group 0 allows buying.
     */
    private static byte shopGroup = 0;
    /**
     * Shop tab: 0 lists equipment bought with addEquip, 1 lists items bought with addItem.
     */
    private static int shopTab = 0;
    private static int shopRow = 0;
    private static int shopScroll = 0;
    private static int shopRowCount = 0;
    /**
     * Price percentage applied to purchases; 80 while a discount is active.
     */
    private static int priceRate = 100;
    private static String[][] shopRows;
    private static ItemInfo[] shopList;
    private static boolean buyPanelOpen = false;
    /**
     * Quantity and total cost of the open purchase, recomputed each frame while the buy panel is
     * open.
     */
    private static int buyQuantity = 0;
    private static int buyTotal = 0;
    private static String[] buyMessages = new String[] {"\u8d2d\u4e70\u6210\u529f", "\u91d1\u94b1\u4e0d\u8db3"};
    private static boolean buyDoneShown = false;
    private static boolean buyFailShown = false;

    /**
     * Must be called before opening page 11, because resetShop loads the rows for the group set
     * here.
     */
    public static void setShopGroup(byte newGroup) {
        shopGroup = newGroup;
    }

    /**
     * Resets the shop to its first tab and row with no panel or message open, then loads the rows
     * for the current group and tab.
     */
    public static void resetShop() {
        initPlayer();
        buyFailShown = false;
        buyDoneShown = false;
        buyTotal = 0;
        buyQuantity = 0;
        buyPanelOpen = false;
        shopTab = 0;
        shopRow = 0;
        shopScroll = 0;
        MenuScreen.rebuildShopRows();
    }

    /**
     * Input for page 11. Result messages block input until dismissed; the buy panel adjusts
     * quantity and buys on confirm if stats[13] covers the total; otherwise the handler moves the
     * list and switches tabs, with back and confirm behaving by shop group.
     */
    public static void updateShop() {
        if (buyDoneShown) {
            if (InputHandler.anyPressed()) {
                buyDoneShown = false;
            }
            return;
        }
        // Confirm, back or any other key dismisses the failure message.
        if (buyFailShown) {
            if (InputHandler.isPressed(327680)) {
                buyFailShown = false;
            }
            if (InputHandler.isPressed(131072)) {
                buyFailShown = false;
            }
            if (InputHandler.anyPressed()) {
                buyFailShown = false;
            }
            return;
        }
        if (buyPanelOpen) {
            if (InputHandler.isPressed(4) && buyQuantity > 1) {
                --buyQuantity;
            }
            // Quantity grows without an upper limit; only the balance check at confirm caps a
            // purchase.
            if (InputHandler.isPressed(8)) {
                ++buyQuantity;
            }
            // Computed before the confirm check, so the purchase uses this frame's quantity, e.g.
            // price 120, quantity 3 and rate 80 cost 120 * 3 * 80 / 100 = 288.
            buyTotal = Integer.parseInt(shopRows[shopRow][4]) * buyQuantity * priceRate / 100;
            if (InputHandler.isPressed(327680)) {
                buyPanelOpen = false;
                // stats[13] is the same balance that selling adds to; a purchase is refused only
                // when the total exceeds it.
                if (buyTotal > player.stats[13]) {
                    buyFailShown = true;
                } else {
                    buyDoneShown = true;
                    short[] stats = player.stats;
                    stats[13] = (short)(stats[13] - buyTotal);
                    // One add call per unit bought, into equipment or the bag depending on the
                    // tab.
                    switch (shopTab) {
                        case 0: {
                            for (int i = 0; i < buyQuantity; ++i) {
                                player.addEquip(shopList[shopRow]);
                            }
                            break;
                        }
                        case 1: {
                            for (int i = 0; i < buyQuantity; ++i) {
                                player.addItem(shopList[shopRow]);
                            }
                            break;
                        }
                    }
                }
                // Returns screenState from the panel overlay id 12 to the shop page id.
                screenState = 11;
            }
            if (InputHandler.isPressed(131072)) {
                buyPanelOpen = false;
                screenState = 11;
                buyQuantity = 0;
                buyTotal = 0;
            }
            return;
        }
        // Left or right toggles between the two tabs and reloads the rows with the cursor at the
        // top.
        if (InputHandler.isPressed(4) || InputHandler.isPressed(8)) {
            shopTab = shopTab == 0 ? 1 : 0;
            MenuScreen.rebuildShopRows();
            shopScroll = 0;
            shopRow = 0;
        }
        if (InputHandler.isPressed(1) && shopRow > 0) {
            --shopRow;
            if (shopRow < shopScroll) {
                --shopScroll;
            }
        }
        if (InputHandler.isPressed(2) && shopRow < shopRowCount - 1) {
            ++shopRow;
            // The window scrolls when the cursor reaches visibleRows rows below its top.
            if (shopRow - shopScroll == visibleRows) {
                ++shopScroll;
            }
        }
        // Group 0 is the buying shop: confirm opens the buy panel with quantity 1, and back
        // leaves.
        if (MenuScreen.shopGroup == 0) {
            if (InputHandler.isPressed(131072)) {
                // When opened by shortcut, back clears the discount and returns to game state 4;
                // otherwise it goes to page 0.
                if (Game.shortcutOpened) {
                    if (Game.discountActive) {
                        Game.discountActive = false;
                    }
                    Game.setState((byte)4);
                    Game.shortcutOpened = false;
                } else {
                    MenuScreen.openPage(0);
                }
            }
            if (InputHandler.isPressed(327680)) {
                buyQuantity = 1;
                buyPanelOpen = true;
                screenState = 12;
            }
        } else {
            if (InputHandler.isPressed(327680)) {
            }
            // Other groups return to page 10 on back, whose init falls through into the shop
            // reset.
            if (InputHandler.isPressed(131072)) {
                MenuScreen.openPage(10);
            }
        }
    }

    /**
     * Draws page 11: background, layout group 11 with the tab highlighted and its image, the
     * balance, up to visibleRows rows with icon and price, the selected description and bar, then
     * the buy panel and any result message.
     */
    public static void drawShop(Graphics graphics) {
        Game.drawBackground(graphics, 0);
        MenuScreen.drawCells(graphics, 11);
        // Tab cells are 10 and 11, chosen by shopTab.
        DrawUtil.drawHighlight(graphics, 11, shopTab + 10, null);
        switch (shopTab) {
            case 0: {
                graphics.drawImage(Game.equipTabImage, 57, 76, 0);
                break;
            }
            case 1: {
                graphics.drawImage(Game.itemTabImage, 95, 76, 0);
            }
        }
        DrawUtil.drawText(graphics, new StringBuffer().append(player.stats[13]).toString(), 11, 28, 17, 16777215, -1, 28);
        int n = 0;
        while (n < visibleRows) {
            // Each visible row uses cell 23 + n for the highlight, 31 + 2n for the name, 30 + 2n
            // for the icon and 40 + n for the price.
            if (shopRowCount > n + shopScroll) {
                if (n + shopScroll == shopRow) {
                    DrawUtil.drawHighlight(graphics, 11, 23 + n, new short[]{0, 0});
                }
                DrawUtil.drawText(graphics, shopRows[n + shopScroll][0], 11, 31 + n * 2, 0, 16777215, -1, 37);
                // The one shared cursor sprite is moved to this row and rendered immediately, so a
                // single sprite serves every row in turn.
                showCursorAt(11, 30 + n * 2, Integer.parseInt(shopRows[n + shopScroll][5]));
                // A -1 icon index left the cursor unmoved, so rendering is skipped for such rows.
                if (!shopRows[n + shopScroll][5].equals("-1")) cursor.render(graphics);
                // Prices are not shown for group 1.
                if (shopGroup != 1) {
                    if (!Game.discountActive) {
                        DrawUtil.drawText(graphics, shopRows[n + shopScroll][4], 11, 40 + n, 0, 16777215, -1, 40);
                    } else {
                        // While the discount is active, the shown price is scaled by priceRate,
                        // e.g. 150 at 80 shows 120.
                        DrawUtil.drawText(graphics, new StringBuffer().append(Integer.parseInt(shopRows[n + shopScroll][4]) * priceRate / 100).toString(), 11, 40 + n, 0, 16777215, -1, 40);
                    }
                }
            } else break;
            ++n;
        }
        // An empty list has no selected row to describe, so the description and bar are skipped.
        if (shopRowCount > 0) {
            DrawUtil.drawText(graphics, shopRows[shopRow][1], 11, 19, 17, 0, -1, shopRow);
            MenuScreen.drawBar(graphics, 11, 29, shopRowCount, visibleRows, shopRow, 3944224);
        }
        if (buyPanelOpen) {
            if (shopGroup == 0) {
                MenuScreen.drawCells(graphics, 12);
                DrawUtil.drawText(graphics, shopRows[shopRow][0], 12, 6, 17, 0, -1, 6);
                DrawUtil.drawText(graphics, new StringBuffer().append(buyQuantity).toString(), 12, 4, 17, 0, -1, 4);
                DrawUtil.drawText(graphics, new StringBuffer().append(buyTotal).toString(), 12, 5, 17, 0, -1, 5);
            } else {
                System.out.println("\u77ed\u4ee3\u5546\u5e97");
            }
        }
        // Success uses layout group 8 with the first entry of buyMessages.
        if (buyDoneShown) {
            MenuScreen.drawCells(graphics, 8);
            DrawUtil.drawText(graphics, buyMessages[0], 8, 2, 17, 1193046, -1, highlightY);
        }
        if (buyFailShown) {
            Geometry.showDialog(graphics, "\u91d1\u94b1\u4e0d\u8db3", "\u786e\u5b9a", "\u8fd4\u56de", 16777215, -1);
        }
    }

    /**
     * Loads the item list for the current group and tab, sets priceRate, and builds display rows
     * with the same eleven columns as rebuildRows, with column 6 from getKey.
     */
    public static void rebuildShopRows() {
        shopList = ItemInfo.loadAll(shopGroup, (byte)shopTab);
        // A discount overrides the group's rate with 80 percent; rows are rebuilt when the tab
        // changes or the shop is reset.
        priceRate = ItemInfo.getPriceRate(shopGroup);
        if (Game.discountActive) {
            priceRate = 80;
        }
        shopRowCount = shopList.length;
        Vector<Vector<String>> rows = new Vector<Vector<String>>();
        int n = 0;
        while (n < shopList.length) {
            ItemInfo itemInfo = shopList[n];
            Vector<String> row = new Vector<String>();
            row.addElement(itemInfo.getName());
            row.addElement(itemInfo.getDescription());
            row.addElement(itemInfo.getExtra());
            // Column 3 is the raw attrs[2] value; nothing is subtracted here, unlike the equipment
            // rows.
            row.addElement(String.valueOf(itemInfo.attrs[2]));
            row.addElement(String.valueOf(itemInfo.getPrice()));
            row.addElement(String.valueOf(itemInfo.getIcon()));
            row.addElement(String.valueOf(itemInfo.getKey()));
            row.addElement(String.valueOf(itemInfo.getType()));
            row.addElement(String.valueOf(itemInfo.getSlot()));
            row.addElement(String.valueOf(itemInfo.getStat(2)));
            row.addElement(String.valueOf(itemInfo.attrs[2]));
            rows.addElement(row);
            ++n;
        }
        shopRows = MenuScreen.vectorToRows(rows);
    }

}
