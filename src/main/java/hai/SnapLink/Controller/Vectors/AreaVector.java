/*
 * Keeps eight areas numbered from 1, with element i holding area i+1. It forwards property and
 * extended status messages to the area named by each message's object number, and resets every
 * area on request.
 */
package hai.SnapLink.Controller.Vectors;

import hai.SnapLink.Controller.Area;
import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.Messages.OL2MsgExtStatus;
import hai.SnapLink.Controller.Messages.OL2MsgProperties;

import java.util.Vector;

public class AreaVector extends Vector<Area>
{
	private static final long serialVersionUID = -9204379811422605019L;
	public static int Max = 8;
	
	public AreaVector()
	{
		for (int i = 0; i < Max; i++)
			add(new Area(i + 1));
	}
	
	public Area getObject(int ndx)
	{
		// Accepts numbers 1 through 8 and maps number n to element n-1; any other number gives
		// null.
		return ((ndx > 0) && (ndx < 9)) ? elementAt(ndx - 1) : null;
	}
	public void reset()
	{
		for (int i = 0; i < elementCount; i++)
		{
			HAIObject O = get(i);
			O.reset();
		}
	}
	
	public Area CopyProperties(OL2MsgProperties MSG)
	{
		return (Area)getObject(MSG.getObjectNumber()).CopyProperties(MSG);
	}
	
	public void CopyStatus(OL2MsgExtStatus MSG, int ndx)
	{
		// ndx picks an entry in the status message; that entry's object number selects the area,
		// and the same ndx is passed on so the area reads that entry.
		getObject(MSG.getObjectNumber(ndx)).CopyStatus(MSG, ndx);
	}
}
