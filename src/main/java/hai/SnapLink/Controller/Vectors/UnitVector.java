/*
 * Preloads Max units numbered from 1 and routes controller properties and extended-status messages
 * to the unit whose object number they carry; that unit copies the data itself.
 */
package hai.SnapLink.Controller.Vectors;

import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.Messages.OL2MsgExtStatus;
import hai.SnapLink.Controller.Messages.OL2MsgProperties;
import hai.SnapLink.Controller.Unit;

import java.util.Vector;

public class UnitVector extends Vector<Unit> {
	private static final long serialVersionUID = -9204379811422605019L;
	
	public static int Max = 512;
	
	public UnitVector()
	{
		int i = 0;
		while (i < Max) {
			// Unit number i+1 sits at index i, so getObject(512) reads index 511.
			add(new Unit(i + 1));
			i++;
		}
	}
	
	public Unit getObject(int ndx){
		return ndx > 0 && ndx <= Max ? elementAt(ndx - 1) : null;
	}
	
	public void reset(){
		int i = 0;
		while (i < elementCount) {
			HAIObject O = get(i);
			O.reset();
			++i;
		}
	}
	
	public Unit CopyProperties(OL2MsgProperties MSG){
		// The message's object number must lie in 1 to Max, or getObject returns null.
		final Unit T = getObject(MSG.getObjectNumber());
		return (Unit) T.CopyProperties(MSG);
	}
	
	public void CopyStatus(OL2MsgExtStatus MSG, int ndx){
		final Unit T = getObject(MSG.getObjectNumber(ndx));
		T.CopyStatus(MSG, ndx);
	}
}
