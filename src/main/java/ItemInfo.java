/**
 * ItemInfo models one equipment, consumable or skill entry as a type code in attrs[0] plus a data
 * index in attrs[1], and resolves its name, texts, price, slot, icon and stats by indexing the
 * GameData table for that type. The create factory fills attrs and, for equipment, copies the
 * template effects into a per-instance array before caching toString in text. loadAll builds one
 * instance per id listed for a shop and type. equals and sameName compare by name rather than by
 * id.
 */
public class ItemInfo {

	/*
	 * 物质模板字段解释
	 * 
	 * [0] -    大类型 0 为装备 1 为物品 2 为技能
	 * [1] -    数据ID dataID
	 * [3] -    组合标识 (大类型 << 12 | 数据ID)
	 * [4] -    装备初始为 1
	 * [5] -    装备初始为 10
	 *
	 */
	public short[] attrs = new short[6];
	
	/*
	 * 装备属性解析
	 * [5]  - 攻击
	 * [6]、[8]、[10] - 特效几率
	 * [7]、[9]、[11] - 特效攻击
	 */
	public short[] effects = new short[12];
	
	// Cached Description
	public String text; 
	
	public ItemInfo()
	{}
	
	public short getType()
	{
		return attrs[0];
	}
	
	public short getDataId()
	{
		return attrs[1];
	}

	public String getName()
	{
		switch (attrs[0])
		{
			case 0: //装备
				// Each text row holds the name at column 0, the description at 1 and the extra
				// text at 2; types outside 0 to 2 get fixed placeholder strings.
				return GameData.itemText[attrs[1]][0];
			case 1:
				return GameData.consumableText[attrs[1]][0]; //物品
			case 2: 
				return GameData.skillText[attrs[1]][0];//技能
			default:
				return "未命名";
		}
	}
	
	public String getDescription()
	{
		switch (attrs[0])
		{
			case 0: //装备
				// Equipment whose slot value is 0 shows its computed effect summary instead of the
				// table text.
				if (getSlot() == 0)
				{
					return describeEffects();
				}
				return GameData.itemText[attrs[1]][1];
			case 1:
				return GameData.consumableText[attrs[1]][1]; //物品
			case 2: 
				return GameData.skillText[attrs[1]][1];//技能
			default:
				return "无描述";
		}
	}
	
	public String getExtra()
	{
		switch (attrs[0])
		{
			case 0: //装备
				return GameData.itemText[attrs[1]][2];
			case 1:
				return GameData.consumableText[attrs[1]][2]; //物品
			case 2: 
				return GameData.skillText[attrs[1]][2];//技能
			default:
				return "无描述";
		}
	}
	
	public short getPrice()
	{
		switch (attrs[0])
		{
			case 0: //装备
				return GameData.itemStats[attrs[1]][1];
			case 1:
				return GameData.consumableStats[attrs[1]][1]; //物品
			case 2: 
				// Skills keep their price in column 6, while equipment and consumables keep it in
				// column 1.
				return GameData.skillStats[attrs[1]][6];//技能
			default:
				return -1;
		}
	}
	
	public short getSlot()
	{
		switch (attrs[0])
		{
			case 0: //装备
				return GameData.itemStats[attrs[1]][3];
			case 1:
				return GameData.consumableStats[attrs[1]][3];//物品
			case 2: 
				return GameData.skillStats[attrs[1]][1];//技能
			default:
				return -1;
		}
	}
	
	public short getIcon()
	{
		switch (attrs[0])
		{
			case 0: //装备
				return GameData.itemStats[attrs[1]][0];
			case 1:
				return GameData.consumableStats[attrs[1]][0];//物品
			case 2: 
				return GameData.skillStats[attrs[1]][0];//技能
			// Type 3 has an icon of 0 but falls to the defaults in every other getter.
			case 3:
				return 0;
			default:
				return -1;
		}
	}
	
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ItemInfo))
		{
			return false;
		}
		
		if (this == obj)
		{
			return true;
		}
		
		// Matching names are enough, so two entries with different data ids but the same name
		// compare equal.
		return this.getName().equals(((ItemInfo) obj).getName());
		
	}
	
	public String toString()
	{
		String strType;
		switch (getType())
		{
			case 0: strType = "装备"; break;
			case 1: strType = "物品"; break;
			case 2: strType = "技能"; break;
			default: strType = "未知大类型";
		}
		
		return "Type=" + strType + ", dataID=" + getDataId() + ", name=" + getName() +
		", desc=" + getDescription();
		
	}
	
	public short getStat(int i)
	{
		switch (attrs[0])
		{
			case 0: //装备
				// i is used as a raw column index, so a value past the row length throws
				// ArrayIndexOutOfBoundsException.
				return GameData.itemStats[attrs[1]][i];
			case 1:
				return GameData.consumableStats[attrs[1]][i]; //物品
			case 2: 
				return GameData.skillStats[attrs[1]][i];//技能
			default:
				return -1;
		}
	}
	
	public short[] getStats()
	{
		switch (attrs[0])
		{
			case 0: //装备
				// Equipment returns its own effects copy, but the other types return the GameData
				// row itself, so writing into that array changes the table for every item.
				return effects;
			case 1:
				return GameData.consumableEffects[attrs[1]]; //物品
			case 2: 
				return GameData.skillTargetIds[attrs[1]];//技能
			default:
				return null;
		}
	}
	
	public static ItemInfo create(short type, short code)
	{
		ItemInfo item = new ItemInfo();
		item.attrs[0] = type;
		item.attrs[1] = code;
		// The type sits above bit 12: type 2 with code 5 gives 2<<12|5 = 8197, and codes of 4096
		// or more spill into the type bits.
		item.attrs[3] = (short) ((type << 12) | code);
		
		if (item.attrs[0] == 0)
		{
			// initialize effects from a template data
			System.arraycopy(GameData.itemEffects[item.attrs[1]], 0, item.effects, 0, item.effects.length);
			// The copy fills all 12 effect entries, so every template row must have at least 12
			// values or arraycopy throws.
			item.attrs[4] = 1;
			item.attrs[5] = 10;
		}
		
		// text is fixed at creation and no method here refreshes it when effects change later.
		item.text = item.toString();
		return item;
	}
	
	public short getKey()
	{
		return attrs[3];
	}
	
	public static final boolean sameName(ItemInfo one, ItemInfo another)
	{
		return one.getName().equals(another.getName());
	}
	
	public static final ItemInfo[] loadAll(byte shop, byte type)
	{
		int count;
		ItemInfo[] items;
		int v = 0; // count for items
		
		// All three shop lists are read before the switch, so shop must index every table even
		// when only one type is requested.
		int equipCount = GameData.shopEquipIds[shop].length; // number for equips
		int itemCount = GameData.shopItemIds[shop].length; // number for items
		int skillCount = GameData.shopSkillIds[shop].length; // number for skills
		
		switch (type)
		{
			case 0: //装备
				count = equipCount;
				items = new ItemInfo[count];
				for (int i = 0; i < count; i ++)
				{
					items[v ++] = ItemInfo.create((short)0, GameData.shopEquipIds[shop][i]);
				}
				return items;
			case 1:
				count = itemCount;
				items = new ItemInfo[count];//物品
				for (int i = 0; i < count; i ++)
				{
					items[v ++] = ItemInfo.create((short)1, GameData.shopItemIds[shop][i]);
				}
				return items;
			case 2: 
				count = skillCount;
				items = new ItemInfo[count];//技能
				for (int i = 0; i < count; i ++)
				{
					items[v ++] = ItemInfo.create((short)2, GameData.shopSkillIds[shop][i]);
				}
				return items;
			default:
				// An unknown type yields null rather than an empty array, so callers must check
				// for it.
				return null;
		}
	}
	
	public static final int getPriceRate(byte shop)
	{
		return GameData.shopStats[shop][0];
	}
	
	public String describeEffects()
	{
		// The three special pairs are summed: chances of 5, 10 and 0 in slots 6, 8 and 10 report a
		// total chance of 15.
		return "攻击+ " + effects[5] +
				"&特效攻击 " + (effects[7] + effects[11] + effects[9]) +
				"&特效几率 " + (effects[6] + effects[10] + effects[8]);
	}
}
