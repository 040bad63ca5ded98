/*
 * Represents an item lying on the map that a player can consume at once or pick up and use as a
 * held weapon. onInit copies item settings from data into the stats table, and setPosition places
 * the item on a free spot inside the map and the camera view, then drops it in state 1. onUse
 * either applies a reward chosen through itemTypes or makes the item the player's heldItem. fire,
 * checkTriggers and release handle it while held. updateState and paint move through the states
 * kept in data[3]: 0 resting, 1 dropped, 2 vanishing and 3 carried.
 */
import javax.microedition.lcdui.Graphics;

public class ItemBox extends GameObject {
	/**
	 * Set on pickup in onUse and cleared by release and by the throw in fire; while in state 3,
	 * updateState copies this player's position every tick.
	 */
	public Player2 owner;
	
	/**
	 * Shared by every item box and overwritten by each random reward; lastRoll holds the final
	 * item index after any remapping.
	 */
	public static int lastRoll;
	public static ItemInfo lastItem;
	
	/**
	 * Indexed by stats[11]. The value -1 does nothing, 4, 6 to 11, 19 and 100 have their own
	 * branches, and any other value is used as an index into the player's stats; for example
	 * stats[11] = 1 gives type 20, which adds stats[12] to player.stats[20].
	 */
	public static final byte[] itemTypes = {-1, 20, 4, 5, 100, 19,
		 6, 7, 8, 9, 10, 11, 
	};
	public boolean isAlive() {
		return false;
	}
	
	public byte[][] getFrames() {
		return null;
	}
	
	public void onInit() {
		// Slots 0 to 13 copy data fields in a non-sequential order (stats[4] comes from data[29],
		// stats[6] from data[25]); this method leaves stats[16] at 0.
		stats = new short[17];
		stats[0] = data[21];
		stats[1] = data[22];
		stats[2] = data[23];
		stats[3] = data[24];
		stats[4] = data[29];
		stats[5] = data[30];
		stats[6] = data[25];
		stats[7] = data[26];
		stats[8] = data[28];
		stats[9] = data[27];
		stats[10] = data[31];
		stats[11] = data[33];
		stats[12] = data[34];

		stats[13] = data[32];
		// stats[14] becomes a despawn countdown scaled from stats[1]: 140 gives 140*1000/70 = 2000
		// ticks, while a negative stats[1] gives -1, meaning no countdown.
		if (stats[1] >= 0) {
			stats[14] = (short)(stats[1] * 1000 / 70);
		} else {
			stats[14] = -1;
		}
		// The shot counter starts full at the capacity stats[3]; fire decrements it and several
		// paths refill it from stats[3].
		stats[15] = stats[3];
		setMoveMode((short)0);
	}
	
	public void setPosition(short x, short y) {
		// Out-of-map coordinates are pulled half a tile inside the nearest edge; with 16-pixel
		// tiles, x = -5 becomes 8.
		if (x < 0) {
			x = (short)(Game.map.getTileWidth() >> 1);
		}
		if (x > Game.map.getPixelWidth()) {
			x = (short)(Game.map.getPixelWidth() - (Game.map.getTileWidth() >> 1));
		}
		if (y < 0) {
			y = (short)(Game.map.getTileHeight() >> 1);
		}
		if (y > Game.map.getPixelHeight()) {
			y = (short)(Game.map.getPixelHeight() - (Game.map.getTileHeight() >> 1));
		}
		int w = Game.map.getTileWidth();
		int h = Game.map.getTileHeight();
		// Positions in the two-tile band at or just left of the view's left edge, or just past its
		// 240-pixel right edge, are moved half a tile inside the view; with cameraX = 100 and w =
		// 16, x = 80 becomes 108 and x = 345 becomes 332.
		if (x <= Game.cameraX && x > Game.cameraX - (w << 1)) {
			x = (short) (Game.cameraX + (w >> 1));
		} else if (x >= Game.cameraX + 240 && x < Game.cameraX + 240 + (w << 1)) {
			x = (short) (Game.cameraX + 240 - (w >> 1));
		}
		// Scans the 3x3 neighbourhood from the lower-right tile leftward, then row by row upward,
		// skipping the centre; x += w*3 undoes the three leftward steps of a row. On a hit both
		// loops break before x or y moves again, and if every neighbour is solid the original
		// point is kept.
		if (Game.map.isSolidAt(x, y)) {
			// search the 3x3 block around the position for a free tile
			short ox = x, oy = y;
			x += w;
			y += h;
			boolean found = false;
			for (int i = 0; i < 3; ++i) {
				for (int j = 0; j < 3; ++j) {
					if (i == 1 && j == 1) {
						
					} else {
						if (!Game.map.isSolidAt(x, y)) {
							found = true;
							break;
						}
					}
					x -= w;
				}
				if (found) {
					break;
				}
				y -= h;
				x += w * 3;
			}
			if (!found) {
				x = ox;
				y = oy;
			}
		}
		// Ends with release, so the item is detached from any owner and enters state 1.
		super.setPosition(x, y);
		
		setFlag(8);
		setFlag(16);
		release(2, 2, 10);
	}
	
	public void applyAction() {
		// States 0, 1 and 2 show the frame of the same number; any other state returns without
		// changing the frame.
		int frame = -1;
		switch (data[3]) {
			case 0: {
				frame = 0;
				break;
			}
			case 1 : {// 掉落在地
				frame = 1;
				break;
			}
			case 2 : {// 消失
				frame = 2;
				break;
			}
			default: {
				return;
			}
		}
		if (3 != data[3])
			setFrame((short)frame);
	}
	
	public void setState(short state) {
		super.setState(state);
	}	
	
	public void onUse(Player2 player) {
		// stats[2] counts remaining uses: -1 means unlimited, any other value at or below 0 makes
		// the use do nothing, and a positive value drops by one.
		if (stats[2] != -1 && stats[2] <= 0) {
			return;
		}
		if (stats[2] > 0) {
			--stats[2];
		}
		// stats[0] == 0 means the item is consumed on use; any other value makes the player pick
		// it up.
		if (stats[0] == 0) {
			byte itemType = itemTypes[stats[11]];
			switch (itemType) {
				case -1: {
					break;
				}
				case 6: {
					// Types 6 to 9 grant a kind-1 item with index Geometry.random(2) plus 0, 2, 4
					// or 6, and add 10, 20, 40 or 80 to players[0].stats[13], whichever player
					// used the box.
					lastRoll = Geometry.random(2);
					lastItem = ItemInfo.create((short)1, (short)lastRoll);
					Game.players[0].addItem(lastItem);
					Game.players[0].stats[13] += 10;
					Game.showMessage(2, ":" + lastItem.getName() + " 金钱+10", 0x0000FF, 0xFF0000);
					break;
				}
				case 7: {
					lastRoll = Geometry.random(2) + 2;
					lastItem = ItemInfo.create((short)1, (short)lastRoll);
					Game.players[0].addItem(lastItem);
					Game.players[0].stats[13] += 20;
					Game.showMessage(2, ":" + lastItem.getName() + " 金钱+20", 0x0000FF, 0xFF0000);
					break;
				}
				case 8: {
					lastRoll = Geometry.random(2) + 4;
					lastItem = ItemInfo.create((short)1, (short)lastRoll);
					Game.players[0].addItem(lastItem);
					Game.players[0].stats[13] += 40;
					Game.showMessage(2, ":" + lastItem.getName() + " 金钱+40", 0x0000FF, 0xFF0000);
					break;
				}
				case 9: {
					lastRoll = Geometry.random(2) + 6;
					lastItem = ItemInfo.create((short)1, (short)lastRoll);
					Game.players[0].addItem(lastItem);
					Game.players[0].stats[13] += 80;
					Game.showMessage(2, ":" + lastItem.getName() + " 金钱+80", 0x0000FF, 0xFF0000);
					break;
				}
				case 10: {
					// Types 10 and 11 roll Geometry.random(3) and remap 0, 1, 2 to equipment index
					// 4, 10, 16 or 5, 11, 17, then add it through addEquip.
					lastRoll = Geometry.random(3);
					switch (lastRoll) {
						case 0 : {
							lastRoll = 4;
							break;
						}
						case 1 : {
							lastRoll = 10;
							break;
						}
						case 2 : {
							lastRoll = 16;
							break;
						}
					}
					lastItem = ItemInfo.create((short)0, (short)lastRoll);
					Game.players[0].addEquip(lastItem);
					Game.players[0].stats[13] += 300;
					Game.showMessage(9, ":" + lastItem.getName() + " 金钱+300", 0x0000FF, 0xFF0000);
					break;
				}
				case 11: {
					lastRoll = Geometry.random(3);
					switch (lastRoll) {
						case 0 : {
							lastRoll = 5;
							break;
						}
						case 1 : {
							lastRoll = 11;
							break;
						}
						case 2 : {
							lastRoll = 17;
							break;
						}
					}
					lastItem = ItemInfo.create((short)0, (short)lastRoll);
					Game.players[0].addEquip(lastItem);
					Game.players[0].stats[13] += 500;
					Game.showMessage(9, ":" + lastItem.getName() + " 金钱+500", 0x0000FF, 0xFF0000);
					break;
				}
				case 19: {
					// If the user holds an item whose stats[8] is 1, player.stats[19] is cleared
					// and that item's shots are refilled; otherwise player.stats[19] is set to 1.
					if (player.heldItem != null 
					&& player.heldItem.stats[8] == 1) {
						player.stats[19] = 0;
						player.heldItem.stats[15] = player.heldItem.stats[3];
					} else {
						player.stats[19] = 1;
					}
					break;
				}
				case 100: {
					Player2.points += stats[12];
					Game.showMessage(0, ":" + stats[12], 0x1EFF00, 0xFF0000);
					break;
				}
				default: {
					// At or above the limit in stats[5], healing turns into points at ten times
					// the amount: stats[12] = 5 gives 50 points.
					if (itemType == 4) {
						if (player.stats[4] >= player.stats[5]) {
							Player2.points += stats[12] * 10;
							Game.showMessage(0, ":" + stats[12] * 10, 0x1EFF00, 0xFF0000);
						} else {
							player.changeHp(stats[12]);
							Game.showMessage(3, ":" + stats[12], 0xFF0000, 0xFF0000);
						}
						break;
					}
					// Adds stats[12] straight into the stat slot named by the type.
					player.stats[itemType] += stats[12];
					break;
				}
			}
			// These three flag changes repeat in fire's throw and at the end of state 2.
			clearFlag(16);
			clearFlag(8);
			setFlag(8192);
		} else {
			// Releases any previously held item first, so a player carries at most one. Setting
			// stats[14] to -1 stops the despawn countdown while the item is carried.
			if (player.heldItem != null) {
				player.heldItem.release(player.data[16] == 0 ? -2 : 2, 2, 7);
			}
			player.heldItem = this;
			owner = player;
			stats[14] = -1;
			// heldItem was just set to this item, so the stats[8]/stats[19] rule from type 19 is
			// applied to the new item.
			if (player.heldItem != null && player.heldItem.stats[8] == 1 && player.stats[19] > 0) {
				player.stats[19] = 0;
				player.heldItem.stats[15] = player.heldItem.stats[3];
			}
			
			clearFlag(16);
			setState((short)3);
		}
	}

	/**
	 * Detaches the item from its owner and returns it to state 1 on the ground; the movement
	 * arguments do not affect this method.
	 */
	public void release(int dx, int dy, int rows) {
		if (owner != null) {
			owner.heldItem = null;
			owner = null;
		}
		setFlag(16);
		
		setState((short)1);
	}	
	public void fire(boolean rightward, int x, int y, int z) {
		// A stats[15] of -1 means unlimited shots. Exactly 0 with stats[9] == 1 throws the item
		// itself, as selfBullet when stats[10] is 0 or as a grenade carrying stats[12] otherwise,
		// and then detaches it.
		if (stats[15] <= 0 && stats[15] != -1) {
			if (stats[15] == 0 && stats[9] == 1) {
				if (stats[10] == 0) {// 普 - 炸
					Projectile.spawnTimed("selfBullet", rightward ? 57 : 25, data[6], 3, -1, x, y, z, rightward ? -10 : 10, 0, 0, -1, owner, 100);
				} else {
					Projectile.spawnTimed("grenade", rightward ? 57 : 25, data[6], 3, -1, x, y, z, rightward ? -7 : 7, 0, 18, stats[12], owner, 100);
				}				
				if (owner != null) {
					owner.heldItem = null;
					owner = null;
				}
				clearFlag(16);
				clearFlag(8);
				setFlag(8192);
			}
		} else {
			// A non-negative stats[13] selects the bullet spawned per shot. When a positive
			// counter runs out, stats[7] == 1 uses up the item and stats[6] == 1 drops it toward
			// the owner's facing side, switching to state 2 if no uses remain.
			if (stats[13] >= 0) {
				Projectile.spawn("bulletName", stats[13], rightward, x, y, z, owner);
			}
			if (stats[15] > 0) {
				--stats[15];
				if (stats[15] <= 0) {
					if (stats[7] == 1) {// 破碎型
						stats[2] = 0;
					}
					if (stats[6] == 1) {// 返回型
						if (stats[2] == 0) {
							release(owner.data[16] == 0 ? -2 : 2, 2, 7);
							setState((short)2);
						} else {
							release(owner.data[16] == 0 ? -2 : 2, 2, 7);
						}
					}
				}
			}
		}
	}
	
	public void checkTriggers() {
		// The drop direction is the reverse of the one used in fire: 2 when owner.data[16] is 0.
		if (stats[4] == 1) {
			release(owner.data[16] == 0 ? 2 : -2, 2, 7);
		}
		if( stats[5] == 1) {// 一次型
			stats[2] = 0;
		}
	}
	
	public boolean canHit(GameObject go) {
		// Only a resting item (state 0) can be touched, tested with the other object's position
		// point against this body box.
		return data[3] == 0 && Geometry.contains(go.data[8], go.data[9], getBodyBox());
	}
	public int getType() {
		return 4;
	}
	
	public boolean updateState() {
		
		// A positive countdown ticks once per update and sends the item to state 2 when it reaches
		// 0; the values 0 and -1 are left alone.
		if (stats[14] > 0) {
			--stats[14];
			if (stats[14] <= 0) {
				setState((short)2);
			}
		}
		
		// A dropped item settles into state 2 if its uses are gone, or into state 0 otherwise.
		// State 2 waits more than 10 ticks before removal, and state 3 follows the owner.
		switch (data[3]) {
			case 1: {
				if (isIdle()) {
					if (stats[2] == 0) {
						setState((short)2);
					} else {
						setState((short)0);
					}
				}
				break;
			}
			case 2: {
				if (stateTimer++ > 10 && isIdle()) {
					clearFlag(16);
					clearFlag(8);
					setFlag(8192);
				}
				break;
			}
			case 3: {
				data[8] = owner.data[8];
				data[9] = owner.data[9];
				break;
			}
		}
		
		// flagGroundB makes the effect get added only once while the item stays on layer-2 tile
		// value 3; leaving that tile resets both flags and removes effect 0.
		if (Game.map.getLayerAtPixel((byte)2, data[8], data[9]) == 3) {
			if (!flagGroundB) {
				flagGroundB = flagGroundA = true;
				addEffect(Game.effectSpriteId, (short)10, data[8], data[9], 0, 0, false, (byte)-1, 100);
			}
		} else {
			flagGroundA = flagGroundB = false;
			removeEffect(0);
		}
		
		return false;
	}

	public void paint(Graphics g, int offsetX, int offsetY) {

		// State 2 draws only every third tick, which makes it blink. State 3 draws the inventory
		// icon with stats[15] remaining out of stats[3] instead of the sprite. Effects are drawn
		// in every state.
		switch (data[3]) {
			case 0: {
				super.paint(g, offsetX, offsetY);
				if (stats[14] >= 0) {
					g.setColor(0xFF0000);
				}
				break;
			}
			case 1: {
				super.paint(g, offsetX, offsetY);
				break;
			}
			case 2: {
				if (stateTimer % 3 == 0) {
					super.paint(g, offsetX, offsetY);
				}
				break;
			}
			case 3: {
				Game.drawItemIcon(g, data[0], stats[15], stats[3], false);
				break;
			}
		}
		paintEffects(g, offsetX, offsetY, 100);
	}
	
	public boolean isBlocked() {
		return false;
	}

}
