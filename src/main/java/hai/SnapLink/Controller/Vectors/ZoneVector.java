/*
 * Preloads Max zones numbered from 1 and routes controller properties and extended-status messages
 * to the zone with the carried object number, which copies the data itself.
 */
package hai.SnapLink.Controller.Vectors;

import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.Messages.OL2MsgExtStatus;
import hai.SnapLink.Controller.Messages.OL2MsgProperties;
import hai.SnapLink.Controller.Zone;

import java.util.Vector;

public class ZoneVector extends Vector<Zone> {
	private static final long serialVersionUID = -9204379811422605019L;
	
	public static int Max = 176;
	
	public ZoneVector()
	{
		int i = 0;
		while (i < Max) {
			add(new Zone(i + 1));
			i++;
		}
	}
	
	public Zone getObject(int ndx){
		return ndx > 0 && ndx <= Max ? elementAt(ndx - 1) : null;
	}
	
	public void reset(){
		// Resets each zone in place, so the elements and their 1 to Max numbering stay.
		int i = 0;
		while (i < elementCount) {
			HAIObject O = get(i);
			O.reset();
			++i;
		}
	}
	
	public Zone CopyProperties(OL2MsgProperties MSG){
		final Zone T = getObject(MSG.getObjectNumber());
		return (Zone) T.CopyProperties(MSG);
	}
	
	public void CopyStatus(OL2MsgExtStatus MSG, int ndx){
		final Zone T = getObject(MSG.getObjectNumber(ndx));
		T.CopyStatus(MSG, ndx);
	}
}
