/*
 * Runs several menu screens as static update and draw pairs: a category tab panel, a seven-slot
 * skill upgrade grid, an item list with use and discard actions, an equipment chooser with a stat
 * preview, and an attribute-point popup. Each update method reads InputHandler.isPressed masks,
 * then moves its own cursor fields or calls Game.setState to switch screens. The grid, list and
 * popup draw methods grow a panel height by a fixed step each frame and draw contents only once
 * the height passes its limit, which is also when they set their open flag. updateCategories and
 * updateList ignore input until that flag is set, so the draw side must have run first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class InventoryMenu {
    /**
     * Index 0 is the half-width and index 1 is the final height of the slot-grid panel, so the
     * panel spans x 40 to 200.
     */
    public static int[] boxSize = new int[]{80,150};
    public static int[] pendingIds = new int[0];
    public static int[] spareInts = new int[0];
    public static int[] scratchValues = new int[0];

    /**
     * Shared by the tab panel and the slot grid. drawTabs and drawSlotGrid set it, resetPanel
     * clears it, and updateCategories reads it.
     */
    public static boolean panelOpen = false ;
    /**
     * Current animated height of the slot-grid panel. It grows by 20 per drawSlotGrid call until
     * it is clamped to boxSize[1].
     */
    public static int panelHeight = 0;
    /**
     * Cursor over categoryNames, clamped to 0..3. drawTabs also uses it to place the highlight
     * box.
     */
    public static int categoryIndex = 0;
    public static String[] categoryNames = new String[]{
            "属性","装备","物品","技能"
    };


    // 背包绘制数据
    public static MenuSlot[] slots = new MenuSlot[7];
    public static int spareCounter = 0;
    /**
     * Index into slots, 0..6, moved by moveSlotCursor.
     */
    public static  int slotCursor = 0;
    public static String[] tabNames = new String[]{
            "人物","装备","道具","修行","任务"
    };

    public static int highlightRow = 0;


    public static boolean listOpen = false;
    public static int listHeight = 0;
    /**
     * 0 means browsing the item list and 1 means choosing an action for the item at itemIndex.
     */
    public static int listMode = 0;
    public static int itemIndex = 0;
    /**
     * 0 selects use and 1 selects discard in list mode 1.
     */
    public static int actionIndex = 0;
    public static int[] listPanelSize = new int[]{
            176,208
    };
    /**
     * First visible row of the item list. Five rows, listScroll..listScroll+4, are shown at a
     * time.
     */
    public static int listScroll = 0;
    // 已发过开局七样物品的背包 (每局一个, 换地图时带上)
    public static Inventory stockedInventory;

    /**
     * Selected equipment slot 0..2. It is compared with UnitInfo.slot when candidates are
     * collected.
     */
    public static int equipSlotIndex = 0;
    /**
     * Index into matchingIndices, not into playerStats.units.
     */
    public static int equipRow = 0;
    public static int spareValue = 0;
    /**
     * 0 means choosing a slot and 1 means choosing a candidate unit for that slot.
     */
    public static int equipMode = 0;
    public static int[] equipPanelSize = new int[]{
            176,208
    };
    /**
     * First visible candidate row. Three candidates are shown at a time.
     */
    public static int equipScroll = 0;

    public static String[] equipSlotNames = new String[]{
            "武器","护甲","饰品"
    };
    /**
     * Holds positions in playerStats.units of inactive units that fit the chosen slot. Only the
     * first matchCount entries are valid.
     */
    public static int[] matchingIndices = new int[20];
    public static int matchCount = 0;
    /**
     * Passed to MenuUi.drawWrappedText and decremented on every equipment-mode-1 draw. It wraps
     * back to 60 once it drops below -200.
     */
    public static int scrollTimer = 60;



    /**
     * Row in the attribute popup, 0..3. updateUseMenu maps the rows to stats 4/5, 6/7, 8 and 9.
     */
    public static int useCursor = 0;
    /**
     * Half-height of the animated popup, grown in steps of 10 by drawPopup.
     */
    public static int popupHeight = 0;
    public static boolean popupOpen = false;
    public static Image menuImage,plusImage;


    /**
     * Rewinds the tab and grid panel so the next draw animates from zero and updateCategories
     * ignores input until the panel is open again.
     */
    public static void resetPanel(){
        panelHeight = 0;
        categoryIndex = 0;
        panelOpen = false;
    }
    public static void updateCategories(){
        if (!panelOpen)
            return;
        // Mask 131072 switches to state 4. Mask 1 and mask 2 move the cursor with clamping rather
        // than wrapping.
        if(InputHandler.isPressed(131072)){
            //关闭面板
            Game.setState((byte) 4);
        }
        if(InputHandler.isPressed(1)){
            categoryIndex = (categoryIndex > 0) ? (categoryIndex - 1) : 0;
        }
        if(InputHandler.isPressed(2)){
            categoryIndex = (categoryIndex < categoryNames.length - 1)
                    ? (categoryIndex + 1) : (categoryNames.length - 1);
        }
        if(InputHandler.isPressed(262144)){
            // Confirming maps categories 0, 1, 2 and 3 to states 52, 53, 54 and 56.
            switch (categoryIndex){
                case 0:
                    Game.setState((byte) 52);
                    break;
                case 1:
                    Game.setState((byte) 53);
                    break;
                case 2:
                    Game.setState((byte) 54);
                    break;
                case 3:
                    Game.setState((byte) 56);
                    break;
                default:
                    break;
            }
        }
    }



    /**
     * The cursor moves before the upgrade check, so a confirm in the same frame applies to the
     * slot the cursor has just landed on.
     */
    public static void updateSlotGrid(){
        //1.切换状态
        moveSlotCursor();
        //2.提升角色属性
        upgradeSlot(slotCursor);

    }

    //在七个格子之间移动光标
    public static void moveSlotCursor(){
        // Masks 1 and 2 step within group 0-1-2 or group 3-4-5 without wrapping. Mask 8 from group
        // 0–2 and mask 4 from group 3–5 jump to slot 6, and from slot 6 mask 4 goes to 0 and mask
        // 8 goes to 3. Example: from slot 1, mask 8 goes to 6, then another mask 8 goes to 3.
        switch (slotCursor) {
            case 0:
                if(InputHandler.isPressed(2))
                    slotCursor = 1;
                else if(InputHandler.isPressed(8))
                    slotCursor = 6;
                break;
            case 1:
                if(InputHandler.isPressed(1))
                    slotCursor = 0;
                else if(InputHandler.isPressed(2))
                    slotCursor = 2;
                else if(InputHandler.isPressed(8))
                    slotCursor = 6;
                break;
            case 2:
                if(InputHandler.isPressed(1))
                    slotCursor = 1;
                else if(InputHandler.isPressed(8))
                    slotCursor = 6;
                break;
            case 3:
                if(InputHandler.isPressed(2))
                    slotCursor = 4;
                else if(InputHandler.isPressed(4))
                    slotCursor = 6;
                break;
            case 4:
                if(InputHandler.isPressed(1))
                    slotCursor = 3;
                else if(InputHandler.isPressed(2))
                    slotCursor = 5;
                else if(InputHandler.isPressed(4))
                    slotCursor = 6;
                break;
            case 5:
                if(InputHandler.isPressed(1))
                    slotCursor = 4;
                else if(InputHandler.isPressed(4))
                    slotCursor = 6;
                break;
            case 6:
                if(InputHandler.isPressed(4))
                    slotCursor = 0;
                else if(InputHandler.isPressed(8))
                    slotCursor = 3;
                break;
            default:break;
        }
    }
    /**
     * Requires slots to be filled by onEnter. Mask 262656 raises value by one but never past
     * maxValue: with maxValue 3, a value of 3 stays 3. Mask 131072 switches to state 51.
     */
    public static void upgradeSlot(int slotIndex){
        if(InputHandler.isPressed(262656)){
            if(slots[slotIndex].value < slots[slotIndex].maxValue){
                slots[slotIndex].value ++;
            }
        }
        if(InputHandler.isPressed(131072)){
            Game.setState((byte) 51);
        }
    }

    /**
     * Builds the slots only once. If slot 0 already exists, later calls return at once and keep
     * the upgrade values.
     */
    public static void onEnter() {
        if (slots[0] != null)
            return;
        Image icons = Geometry.loadImage("icons", true);
        for (int i = 0; i < 7; i++) {
            slots[i] = new MenuSlot();
            // Each slot takes its label from the first skill of chain i, and its maxValue is that
            // chain's length.
            slots[i].label = GameData.skillText[GameData.skillChains[i][0]][0];
            slots[i].maxValue = GameData.skillChains[i].length;
            // Slots 0–2 sit at x 56 and slots 3–5 at x 168, with y 95, 127 and 159 from i % 3.
            // Slot 6 sits between them at (112, 127).
            slots[i].x = i == 6 ? 112 : (i < 3 ? 56 : 168);
            slots[i].y = i == 6 ? 127 : 95 + i % 3 * 32;
            try{
                // Cuts a 16x16 icon from the icons strip at column skillStats[...][0] * 16. For
                // example, 3 gives x 48. If the cut fails, the icon is left null.
                slots[i].icon = Image.createImage(icons,
                        GameData.skillStats[GameData.skillChains[i][0]][0] * 16, 0, 16, 16, 0);
            }catch (Exception e){}
        }
    }


    /**
     * Fills a panel centred on (120, 160) at the current height, then grows the height by 20.
     * Starting from 0, the eighth call reaches 160, which is above 150, so the height is clamped
     * to 150 and the contents are drawn for the first time on that call.
     */
    public static void drawSlotGrid(Graphics graphics){
        //画主面板的矩形
        Geometry.fillRect(graphics,120 - boxSize[0],
                160 - panelHeight / 2, boxSize[0] * 2, panelHeight,0x8000FF00);
        panelHeight += 20;
        if(panelHeight > boxSize[1]){
            panelHeight = boxSize[1];
            panelOpen = true;
            //画具体内容
            graphics.setColor(0xff0000);
            for(int i = 0; i < 7; i++){
                graphics.drawImage(slots[i].icon,slots[i].x,slots[i].y,0);
                // Each slot shows value/maxValue just below its 16-pixel icon.
                graphics.drawString(slots[i].value + "/" +slots[i].maxValue,
                        slots[i].x - 2,slots[i].y + 16,0);
            }
            graphics.setColor(0xffff00);
            graphics.drawString(slots[slotCursor].label,120,200,17);
            // A 17x17 outline drawn one pixel up and left frames the 16x16 icon of the selected
            // slot.
            graphics.drawRect(slots[slotCursor].x - 1,
                    slots[slotCursor].y - 1,17,17);
        }
    }
    /**
     * Draws the tab column at full size with no animation, places the highlight at categoryIndex *
     * 28, and opens the panel on its first call.
     */
    public static void drawTabs(Graphics graphics){
        graphics.setColor(0x33d5ff);
        Geometry.fillRect(graphics,183,130,54,150,0x8033D5FF);
        graphics.setColor(0x00ff00);
        graphics.drawRect(186,135 + categoryIndex * 28,48,28);
        Geometry.fillRect(graphics,186,135 + categoryIndex*28,48,28,0x7000FF00);
        panelOpen = true;
        graphics.setColor(255,219,19);
        for (int i = 0; i < tabNames.length; i++) {
            graphics.drawString(tabNames[i],210,135 + i * 28,17);
        }
    }


    public static void onExit() {

    }

    /**
     * Clears the list state. The seven starter items, ids 0–6, are added only when the player's
     * inventory object differs from stockedInventory, so repeated resets on the same inventory add
     * nothing.
     */
    public static void resetList() {
        listOpen = false;
        listHeight = 0;
        listMode = 0;
        itemIndex = 0;
        actionIndex = 0;
        listScroll = 0;
        if (stockedInventory == Game.players[0].inventory)
            return;
        stockedInventory = Game.players[0].inventory;
        Game.players[0].inventory.add(0);
        Game.players[0].inventory.add(1);
        Game.players[0].inventory.add(2);
        Game.players[0].inventory.add(3);
        Game.players[0].inventory.add(4);
        Game.players[0].inventory.add(5);
        Game.players[0].inventory.add(6);
    }
     public static  void updateList(){
        // Input is ignored until drawList has grown the panel and set listOpen.
        if (!listOpen)
            return;
        if (listMode == 0) {
            if (InputHandler.isPressed(1)) {
                itemIndex--;
                if (itemIndex < 0) itemIndex = 0;
                // Moving above the visible window pulls listScroll up to the cursor.
                if (itemIndex < listScroll) listScroll = itemIndex;
            }
            if (InputHandler.isPressed(2)) {
                itemIndex++;
                // At the last item the increment is undone. With an empty list, itemIndex goes to
                // 1 and straight back to 0.
                if (itemIndex >= Game.players[0].inventory.items.size()) itemIndex--;
                // The window follows the cursor one row at a time. For example, itemIndex 5 with
                // listScroll 0 makes listScroll 1.
                if (itemIndex > listScroll + 4) listScroll++;
            }
            if (InputHandler.isPressed(262144)) {
                // The action step opens only for a non-empty list and an item whose count is
                // non-zero.
                if (Game.players[0].inventory.items.size() == 0) return;
                if (((ItemRecord) Game.players[0].inventory.items.elementAt(itemIndex)).count
                        == 0) return;
                listMode = 1;
            }
            if (InputHandler.isPressed(131072)) {
                Game.setState((byte) 4);
            }
        } else if(listMode ==1){
            ItemRecord invItem;
            if (InputHandler.isPressed(131072))
                listMode = 0;
            if (InputHandler.isPressed(4))
                actionIndex = 0;
            if (InputHandler.isPressed(8))
                actionIndex = 1;
            if (InputHandler.isPressed(262144)) {
                //按下了开启执行动作
                if (actionIndex == 0) {
                    invItem = (ItemRecord)Game.players[0].inventory.items.elementAt(itemIndex);
                    listMode = 0;

                    // removeAndTally runs first, then each entry of inventory.results is added to
                    // the same-indexed stat.
                    Game.players[0].inventory.removeAndTally(invItem.id);
                    for (int i = 0;i < Game.players[0].stats.length; i++) {
                        Game.players[0].stats[i] += Game.players[0].inventory.results[i];
                    }
                    // Caps stats[4] at stats[5] and stats[6] at stats[7] after the item's gains
                    // are applied.
                    if(Game.players[0].stats[4]>Game.players[0].stats[5])
                        Game.players[0].stats[4] = Game.players[0].stats[5];
                    if(Game.players[0].stats[6]>Game.players[0].stats[7])
                        Game.players[0].stats[6] = Game.players[0].stats[7];
                    // The level-up threshold is 30 * (stats[0] + 1) - 10. For example, stats[0] 0
                    // needs 20 and stats[0] 2 needs 80.
                    if(Game.players[0].stats[12]>=(30*(Game.players[0].stats[0]+1)-10))
                        Game.players[0].levelUp();
                    // When the used entry's count has reached 0 and itemIndex now equals the list
                    // size, the cursor steps back one so it stays on an existing row.
                    if (invItem.count == 0 && itemIndex == Game.players[0].inventory.items.size())
                        itemIndex = itemIndex == 0 ? 0 : itemIndex - 1;

                    // Once the inventory is empty, the list is left for state 51.
                    if (Game.players[0].inventory.items.size() == 0)
                        Game.setState((byte) 51);
                }else if(actionIndex == 1){
                    invItem = (ItemRecord)Game.players[0].inventory.items.elementAt(itemIndex);
                    listMode = 0;
                    // Discarding removes the item by id without applying any stat changes.
                    Game.players[0].inventory.remove(invItem.id);
                    if (invItem.count == 0 && itemIndex == Game.players[0].inventory.items.size())
                        itemIndex = itemIndex == 0 ? 0 : itemIndex - 1;

                    if (Game.players[0].inventory.items.size() == 0)
                        Game.setState((byte) 51);
                }

            }

        }
    }


    /**
     * Same growth as the slot grid, on a 176x208 panel centred on (120, 160). The height reaches
     * 220 on the eleventh call, is clamped to 208, and the contents are drawn from then on.
     */
    public static  void drawList(Graphics graphics){
        Geometry.fillRect(graphics,120 - listPanelSize[0] / 2,
                160 - listHeight / 2, listPanelSize[0],listHeight,0x8000FF00);
        listHeight += 20;
        if(listHeight > listPanelSize[1]){
            listOpen = true;
            listHeight = listPanelSize[1];
            if (listMode == 0) {
                graphics.setColor(0);
                graphics.drawString("物品列表",120,160-listPanelSize[1]/2,17);
                ItemRecord invItem;
                // Draws up to five rows from listScroll, 30 pixels apart, and stops early when the
                // list is shorter.
                for (int d = listScroll; (d < listScroll + 5) && (d < Game.players[0].inventory.items.size()); d++) {
                    invItem = (ItemRecord) Game.players[0].inventory.items.elementAt(d);
                    graphics.drawString(invItem.name +
                                    "             数量:" + invItem.count, 120 - listPanelSize[0] / 2,
                            160 - listPanelSize[1] / 2 + 15 + (d - listScroll) * 30, 0);
                }
                graphics.drawRect(80,160 - listPanelSize[1] / 2 + (itemIndex - listScroll) * 30,80,30);
            } else if (listMode == 1) {
                ItemRecord invItem = (ItemRecord) Game.players[0].inventory.items.elementAt(itemIndex);
                Geometry.fillRect(graphics,80,140,80,40,0xFF00FF00);
                graphics.setColor(0);

                graphics.drawString(invItem.name + "  " + invItem.count + "个",120,140,17);
                //按钮
                graphics.drawString("使用",80,180,36);
                graphics.drawString("丢弃",160,180,40);
                // The box moves 40 pixels per actionIndex, from the use button to the discard
                // button.
                graphics.drawRect(80 + actionIndex * 40,160,40,20);
            }
        }
    }

    public static void onPause() {
    }




    /**
     * equipScroll and matchCount are not reset here. They are set when a slot is confirmed in
     * updateEquipMenu.
     */
    public static void resetEquipMenu() {
        equipSlotIndex = 0;
        equipRow = 0;
        spareValue = 0;
        equipMode = 0;
    }

    public static  void updateEquipMenu(){
        if (equipMode == 0) {
            // In slot mode, mask 131072 switches to state 51. Masks 1 and 2 move among the three
            // slots with clamping.
            if (InputHandler.isPressed(131072)) {
                Game.setState((byte) 51);
            }

            if (InputHandler.isPressed(1))
                equipSlotIndex = (equipSlotIndex == 0) ? equipSlotIndex : equipSlotIndex - 1;

            if (InputHandler.isPressed(2))
                equipSlotIndex = (equipSlotIndex == equipSlotNames.length - 1) ? equipSlotIndex : equipSlotIndex + 1;

            if (InputHandler.isPressed(262144)) {
                equipScroll = 0;
                equipRow = 0;
                matchCount = 0;
                // Collects every unit that fits the selected slot and is not active. Mode 1 is
                // entered only if at least one unit matches.
                for (int d = 0; d < Game.players[0].playerStats.units.size(); d++) {
                    UnitInfo u = (UnitInfo)Game.players[0].playerStats.units.elementAt(d);
                    if (u.slot == equipSlotIndex && u.active == false) {
                        matchingIndices[matchCount] = d;
                        matchCount++;
                    }
                }
                if (matchCount > 0)
                    equipMode = 1;
            }
        } else if(equipMode == 1){
            if (InputHandler.isPressed(1)) {
                equipRow = (equipRow == 0) ? equipRow : equipRow - 1;
                // The three-row window scrolls up when the cursor leaves its top and down once
                // equipRow passes equipScroll + 2.
                if (equipRow < equipScroll) equipScroll--;
            }

            if (InputHandler.isPressed(2)) {
                equipRow = (equipRow == matchCount - 1) ? equipRow : equipRow + 1;
                if (equipRow > equipScroll + 2) equipScroll++;
            }

            if (InputHandler.isPressed(131072))
                equipMode = 0;

            if (InputHandler.isPressed(262144)) {
                // Activates the chosen candidate through its own index field, then returns to slot
                // mode.
                UnitInfo u = (UnitInfo)Game.players[0].playerStats.units.elementAt(matchingIndices[equipRow]);
                Game.players[0].playerStats.activate(u.index);
                equipMode = 0;
            }
        }
    }
    /**
     * Draws the full panel at once with no growth. Slot mode lists the slot names and writes each
     * active unit's name on the row given by its slot.
     */
    public static  void drawEquipMenu(Graphics graphics){
        Geometry.fillRect(graphics,120 - equipPanelSize[0] / 2,
                160 - equipPanelSize[1] / 2,equipPanelSize[0],equipPanelSize[1],0x8000FF00);
        graphics.setColor(0);
        graphics.drawString("装备列表",120,160 - equipPanelSize[1] / 2, 17);
        if (equipMode == 0) {
            for (int d = 0; d < equipSlotNames.length; d++)
                graphics.drawString(equipSlotNames[d], 120 - equipPanelSize[0] / 2,
                        160 + d * 20, 0);
            UnitInfo u;
            for (int d = 0; d < Game.players[0].playerStats.units.size(); d++) {
                u = (UnitInfo) Game.players[0].playerStats.units.elementAt(d);
                if (u.active == true)
                    graphics.drawString(u.name, 100, 160 + u.slot * 20, 0);
            }
            graphics.drawRect(100, 160 + equipSlotIndex * 20, 40, 20);
        }else if(equipMode == 1){
            for (int d = equipScroll; (d < equipScroll + 3) && (d < matchCount); d++) {
                UnitInfo candidate = (UnitInfo) Game.players[0].playerStats.units.elementAt(matchingIndices[d]);
                graphics.drawString(candidate.name, 100,160 + (d - equipScroll) * 20,0);
            }
            graphics.drawRect(100,160 +(equipRow - equipScroll) * 20,40,20);
            UnitInfo u = (UnitInfo) Game.players[0].playerStats.units.elementAt(matchingIndices[equipRow]);
            // The current scrollTimer value is passed, then the field is decremented.
            MenuUi.drawWrappedText(graphics,u.info + " " + u.extra,scrollTimer--,
                    new int[]{0,80,220,80,40},20);
            if (scrollTimer < -200)
                scrollTimer = 60;
            // Shows the current stats 5, 7, 8 and 9 as Hp, Mp, Atk and Def, with predicted values
            // at x 140.
            graphics.drawString("Hp   :"+Game.players[0].stats[5],80,100,0);
            graphics.drawString("Mp   :"+Game.players[0].stats[7],80,115,0);
            graphics.drawString("Atk  :"+Game.players[0].stats[8],80,130,0);
            graphics.drawString("Def  :"+Game.players[0].stats[9],80,145,0);
            // The prediction adds the candidate's values 1, 3, 5 and 6 to the current stats.
            int hpAfter=  Game.players[0].stats[5]+u.values[1];
            int mpAfter=  Game.players[0].stats[7]+u.values[3];
            int atkAfter=  Game.players[0].stats[8]+u.values[5];
            int defAfter=  Game.players[0].stats[9]+u.values[6];
            for(int d = 0; d < Game.players[0].playerStats.units.size(); d++){
                UnitInfo equipment = (UnitInfo)Game.players[0].playerStats.units.elementAt(d);
                // If an active unit already holds this slot, its values are subtracted first.
                // Example: stats[8] is 20, the worn unit's values[5] is 5 and the candidate's
                // values[5] is 8, giving 20 - 5 + 8 = 23. If several active units share the slot,
                // the last one in the list sets the result.
                if((equipment.slot == equipSlotIndex) && equipment.active== true){
                    hpAfter = Game.players[0].stats[5]-equipment.values[1]+u.values[1];
                    mpAfter = Game.players[0].stats[7]-equipment.values[3]+u.values[3];
                    atkAfter = Game.players[0].stats[8]-equipment.values[5]+u.values[5];
                    defAfter = Game.players[0].stats[9]-equipment.values[6]+u.values[6];
                }
            }
            graphics.drawString(hpAfter+"",140,100,0);
            graphics.drawString(mpAfter+"",140,115,0);
            graphics.drawString(atkAfter+"",140,130,0);
            graphics.drawString(defAfter+"",140,145,0);
        }
    }



    public static void onDestroy() {


    }
        //初始化物品栏图片
        public static void loadImages(){
            // Resets the popup animation and loads both popup images. A failed load leaves that
            // image null.
            useCursor = 0;
            popupHeight = 0;
            popupOpen = false;
            try{
                menuImage = Image.createImage("/bin/promenu.png");
            }catch (Exception e){}
            try{
                plusImage = Image.createImage("/bin/plussign.png");
            }catch (Exception e){}
        }

        /**
         * Drops the popup image references so they can be reloaded by loadImages.
         */
        public static void unloadImages(){
            menuImage = null;
            plusImage = null;
        }



    public  static void drawPopup(Graphics graphics){
        // Entries 1–4 hold the popup x 45, y 75, width 150 and height 150. The frame is centred
        // vertically on y 150 and spans popupHeight on each side.
        int[] popupSize = new int[5];
        popupSize[1] = 45;
        popupSize[2] = 75;
        popupSize[3] = 150;
        popupSize[4] = 150;
        Geometry.fillRect(graphics,popupSize[1] - 4,
                popupSize[2] + popupSize[4] / 2 - popupHeight - 2, popupSize[3] + 8,popupHeight * 2,
                0x8000FF00);
        graphics.setColor(0x0b4b13);
        graphics.drawRect(popupSize[1] - 4 - 1,popupSize[2] + popupSize[4] / 2 - popupHeight - 2 - 1,
                popupSize[3] + 8 + 1, popupHeight * 2 + 1);
        // The eight white lines form 6-pixel corner brackets just outside the outline at all four
        // corners.
        graphics.setColor(0xffffff);
        graphics.drawLine(popupSize[1] - 4 - 2,popupSize[2] + popupSize[4] / 2 - popupHeight - 2 - 2,
                popupSize[1] - 4 - 2, popupSize[2] + popupSize[4] / 2 - popupHeight - 2 - 2 + 6);
        graphics.drawLine(popupSize[1] - 4 - 2,popupSize[2] + popupSize[4] / 2 - popupHeight - 2 - 2,
                popupSize[1] - 4 - 2 + 6, popupSize[2] + popupSize[4] / 2 - popupHeight - 2 - 2);
        graphics.drawLine(popupSize[1] - 4 - 2,
                popupSize[2] + popupSize[4] / 2 - popupHeight - 2 + popupHeight * 2 + 1,
                popupSize[1] - 4 - 2 + 6, popupSize[2]+popupSize[4]/2-popupHeight-1+popupHeight*2);
        graphics.drawLine(popupSize[1] - 4 - 2,
                popupSize[2] + popupSize[4] / 2 - popupHeight - 2 + popupHeight * 2 + 1,
                popupSize[1] - 4 - 2, popupSize[2]+popupSize[4]/2-popupHeight-1+popupHeight*2-6);
        graphics.drawLine(popupSize[1] - 4 - 2 + popupSize[3] + 8 + 3,
                popupSize[2] + popupSize[4] / 2 - popupHeight - 2 - 2,
                popupSize[1] - 4 - 2 + popupSize[3] + 8 + 3,
                popupSize[2] + popupSize[4] / 2 - popupHeight - 2 - 2 + 6);
        graphics.drawLine(popupSize[1] - 4 - 2 + popupSize[3] + 8 + 3,
                popupSize[2] + popupSize[4] / 2 - popupHeight - 2 - 2,
                popupSize[1] - 4 - 2 + popupSize[3] + 8 + 3 - 6 , popupSize[2] + popupSize[4] / 2 - popupHeight - 2 - 2);
        graphics.drawLine(popupSize[1] - 4 - 2 + popupSize[3] + 8 + 3,
                popupSize[2] + popupSize[4] / 2 - popupHeight - 2 + popupHeight * 2 + 1,
                popupSize[1] - 4 - 2 + popupSize[3] + 8 + 3 - 6,popupSize[2]+popupSize[4]/2-popupHeight-2+popupHeight*2 + 1);
        graphics.drawLine(popupSize[1] - 4 - 2 + popupSize[3] + 8 + 3,
                popupSize[2] + popupSize[4] / 2 - popupHeight - 2 + popupHeight * 2 + 1,
                popupSize[1] - 4 - 2 + popupSize[3] + 8 + 3,
                popupSize[2] + popupSize[4] / 2 - popupHeight - 2 + popupHeight * 2 + 1 - 6);

        // The half-height grows by 10 until popupHeight * 2 + 1 exceeds 150. At 80 it steps back
        // to 70 and stays there, so every later call draws a 140-pixel frame plus the contents.
        popupHeight += 10;
        if(popupHeight * 2 + 1 > popupSize[4]){
            popupHeight -= 10;
            popupOpen = true;
            graphics.drawImage(menuImage,popupSize[1],popupSize[2] + 4,0);
            // The plus marker is drawn next to the useCursor row, 21 pixels per row starting at y
            // 116, but only while stats[14] is above zero.
            if(Game.players[0].stats[14] > 0)
                graphics.drawRegion(plusImage,0,0,22,24,0,165,116 + useCursor*21,0);
            graphics.setColor(0,0,0);
            // stats[0] is shown plus one, and stats[4]/stats[5] and stats[6]/stats[7] are shown as
            // pairs.
            graphics.drawString(""+(Game.players[0].stats[0]+1),83,78,0);
            graphics.drawString(""+Game.players[0].stats[14],172,78,0);
            graphics.drawString(""+Game.players[0].stats[12],83,99,0);
            graphics.drawString(""+Game.players[0].stats[4]+"/"+Game.players[0].stats[5],83,120,0);
            graphics.drawString(""+Game.players[0].stats[6]+"/"+Game.players[0].stats[7],83,141,0);
            graphics.drawString(""+Game.players[0].stats[8],83,162,0);
            graphics.drawString(""+Game.players[0].stats[9],83,183,0);
        }
    }

    public static void updateUseMenu() {
        // This runs without checking popupOpen. Mask 131072 switches to state 4, and masks 1 and 2
        // clamp the cursor to 0..3.
        if (InputHandler.isPressed(131072))
            Game.setState((byte) 4);

        if (InputHandler.isPressed(1)) {
            useCursor--;
            if (useCursor < 0) useCursor = 0;
        }

        if (InputHandler.isPressed(2)) {
            useCursor++;
            if (useCursor > 3) useCursor = 3;
        }

        // With no points left in stats[14], confirming switches to state 51 instead. Otherwise one
        // point is spent: for example, cursor 0 with stats[14] at 2 leaves 1 and adds 10 to both
        // stats[4] and stats[5].
        if (InputHandler.isPressed(327680)) {
            if (Game.players[0].stats[14] <= 0) {
                Game.setState((byte) 51);
                return;
            }
            //英雄属性升级
            Game.players[0].stats[14]--;
            switch (useCursor) {
                case 0:
                    Game.players[0].stats[4] += 10;
                    Game.players[0].stats[5] += 10;
                    break;
                case 1:
                    Game.players[0].stats[6] += 10;
                    Game.players[0].stats[7] += 10;
                    break;
                case 2:
                    Game.players[0].stats[8] += 1;
                    break;
                case 3:
                    Game.players[0].stats[9] += 1;
                    break;
                default:break;
            }

        }
    }

    public static void onDeath() {
    }
}
