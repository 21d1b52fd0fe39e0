/*
 * Ordered list of PacketCueItem entries whose methods all lock the instance. A getSize call
 * followed by getItem takes two separate locks, so another thread can change the list in between.
 */
package talsaZo;

import java.util.ArrayList;

public class PacketCue {
	private ArrayList<PacketCueItem> Cue;
	
	public PacketCue() {
		Cue = new ArrayList<PacketCueItem>();
	}
	
	public synchronized int getSize(){
		return Cue.size();
	}
	
	public synchronized PacketCueItem getItem(int n){
		return Cue.get(n);
	}
	
	public synchronized void addCue(PacketCueItem Item){
		Cue.add(Item);
	}
	
	public synchronized void removeItem(int e){
		// An out-of-range index is ignored instead of throwing.
		if(0 <= e && e < Cue.size()) Cue.remove(e);
	}
	
	public synchronized void clear(){
		Cue.clear();
	}
}
