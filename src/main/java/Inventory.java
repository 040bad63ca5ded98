/*
 * Keeps a counted list of ItemRecord entries, one per table id. add raises the count of an
 * existing record or appends a fresh one. remove and removeAndTally lower the count and drop a
 * record that reaches zero, and removeAndTally also copies some effect values of the used item
 * into results.
 */
import java.util.Vector;

public class Inventory {
	public Vector items;
	public int[] results;

	public Inventory() {
		this.items = new Vector();
		this.results = new int[42];
		int i = 0;
		while (i < 42) {
			this.results[i] = 0;
			i++;
		}
	}

	public boolean add(int idx) {
		// A full record is built only for its id, which loadIndex sets to idx, so the lookup
		// compares held ids with idx.
		ItemRecord record = new ItemRecord(idx);
		int i = 0;
		while (i < this.items.size()) {
			if (((ItemRecord)this.items.elementAt(i)).id == record.id) {
				ItemRecord item = (ItemRecord)this.items.elementAt(i);
				item.count += 1;
				this.items.setElementAt(item, i);
				return true;
			}
			i++;
		}
		// No id matched, so the new record enters with count 1 from loadIndex. add returns true on
		// both paths.
		this.items.addElement(record);
		return true;
	}

	public boolean remove(int idx) {
		ItemRecord record = new ItemRecord(idx);
		int i = 0;
		while (i < this.items.size()) {
			if (((ItemRecord)this.items.elementAt(i)).id == record.id) {
				ItemRecord item = (ItemRecord)this.items.elementAt(i);
				item.count -= 1;
				this.items.setElementAt(item, i);
				if (item.count == 0) {
					this.items.removeElementAt(i);
				}
				return true;
			}
			i++;
		}
		// false means no record with this id was held, and nothing was changed.
		return false;
	}

	public boolean removeAndTally(int idx) {
		ItemRecord record = new ItemRecord(idx);
		int i = 0;
		while (i < this.items.size()) {
			if (((ItemRecord) this.items.elementAt(i)).id == record.id) {
				ItemRecord item = (ItemRecord) this.items.elementAt(i);
				item.count -= 1;
				this.items.setElementAt(item, i);
				if (item.count == 0) {
					this.items.removeElementAt(i);
				}
				// The item reference stays usable after removal, so the last unit's effects are
				// still copied. Values overwrite rather than add: slots 4 to 9 take stats 1 to 6
				// (results[n]=stats[n-3]), slot 10 takes stats[9] and slot 12 takes stats[11].
				// Other slots keep earlier values.
				this.results[5]  = item.stats[2];
				this.results[4]  = item.stats[1];
				this.results[7]  = item.stats[4];
				this.results[6]  = item.stats[3];
				this.results[8]  = item.stats[5];
				this.results[9]  = item.stats[6];
				this.results[10] = item.stats[9];
				this.results[12] = item.stats[11];
				return true;
			}
			i++;
		}
		return false;
	}
}
