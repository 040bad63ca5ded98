/*
 * Tracks held equipment units and which of five slots are filled, and keeps player 0's stats in
 * step with what is worn. activate marks a held unit active, first taking off any other active
 * unit in the same slot, and then adds its values to Game.players[0].stats. remove takes off an
 * active unit before dropping it. takeOff must subtract exactly what activate adds, so both index
 * mappings have to stay alike.
 */
import java.util.Vector;

public class PlayerStats {
	public Vector units;
	public boolean[] slotFilled;
	public int[] results;

	public PlayerStats() {
		
		units = new Vector();
		slotFilled = new boolean[5];
		results=new int[42];
		int i=0;
		while (i<5){
			slotFilled[i]=false;
			i++;
		}
		i=0;
		while (i<results.length) {
			results[i]=0;
			i++;
		}
	}

	public boolean activate(int idx) {
		// A UnitInfo is built from idx only to read its slot and index. The match is made against
		// units already held, so an idx that is not held returns false with nothing changed.
		UnitInfo ui = new UnitInfo(idx);
		// slot indexes the five-entry slotFilled array, so it must lie in 0 to 4.
		int slot = ui.slot;
		int i = 0;
		while (i < this.units.size()) {
			UnitInfo ui2 = (UnitInfo)this.units.elementAt(i);
			if(ui2.index == ui.index){
				ui2.active = true;
				this.units.setElementAt(ui2, i);
				if (this.slotFilled[slot]) {
					int j = 0;
					while (j < this.units.size()) {
						// Only another active unit in the same slot is displaced, because i != j
						// skips the unit being activated.
						if ((i != j) && (((UnitInfo)this.units.elementAt(j)).slot == slot) && (((UnitInfo)this.units.elementAt(j)).active)) {
							UnitInfo uChanged = (UnitInfo)this.units.elementAt(j);
							uChanged.active = false;
							this.units.setElementAt(uChanged, j);
							takeOff(uChanged);
							
							// Moving j past the size ends the scan at the first match, so at most
							// one unit is taken off.
							j = this.units.size()+10;
						}
						j++;
					}
				}

				this.slotFilled[slot] = true;
				Game.players[0].stats[5] += ((UnitInfo)this.units.elementAt(i)).values[2];
				Game.players[0].stats[4] += ((UnitInfo)this.units.elementAt(i)).values[1];
				Game.players[0].stats[7] += ((UnitInfo)this.units.elementAt(i)).values[4];
				Game.players[0].stats[6] += ((UnitInfo)this.units.elementAt(i)).values[3];
				Game.players[0].stats[8] += ((UnitInfo)this.units.elementAt(i)).values[5];
				Game.players[0].stats[9] += ((UnitInfo)this.units.elementAt(i)).values[6];
				Game.players[0].stats[10] += ((UnitInfo)this.units.elementAt(i)).values[9];

				return true;
			}
			i++;
		}
		return false;
	}
	

	public void remove(int idx) {
		int i = 0;
		while (i < this.units.size()) {
			UnitInfo ui = (UnitInfo)this.units.elementAt(i);
			// Only the first unit with this index is dropped, and an active one is taken off first
			// so that player stats fall back. An idx that is not held changes nothing.
			if (ui.index == idx) {
				if (ui.active) {
					takeOff(ui);
				}
				this.units.removeElementAt(i);
				return;
			}
			i++;
		}
	}

	// 卸下一件装备: 减去它加上的属性
	private void takeOff(UnitInfo ui) {
		Game.players[0].stats[5] -= ui.values[2];
		Game.players[0].stats[4] -= ui.values[1];
		Game.players[0].stats[7] -= ui.values[4];
		Game.players[0].stats[6] -= ui.values[3];
		Game.players[0].stats[8] -= ui.values[5];
		Game.players[0].stats[9] -= ui.values[6];
		Game.players[0].stats[10] -= ui.values[9];
	}
}
