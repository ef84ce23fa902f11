/*
 * Holds Max access control readers created in order, so element i holds reader i+1. Property and
 * extended status messages are routed by object number to the matching reader, which copies the
 * message data into itself.
 */
package hai.SnapLink.Controller.Vectors;

import hai.SnapLink.Controller.AccessControlReader;
import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.Messages.OL2MsgExtStatus;
import hai.SnapLink.Controller.Messages.OL2MsgProperties;

import java.util.Vector;

public class AccessControlReaderVector extends Vector<AccessControlReader>
{
	private static final long serialVersionUID = -9204379811422605019L;
	public static int Max = 16;
	
	public AccessControlReaderVector()
	{
		for (int i = 0; i < Max; i++)
			add(new AccessControlReader(i + 1));
	}
	
	public AccessControlReader getObject(int ndx)
	{
		// Numbers are 1-based: 0, a negative number or anything past Max returns null.
		return ((ndx > 0) && (ndx < Max + 1)) ? elementAt(ndx - 1) : null;
	}
	public AccessControlReader CopyProperties(OL2MsgProperties MSG)
	{
		// The message's object number must lie in 1..Max; otherwise the null lookup makes this
		// throw a NullPointerException.
		return (AccessControlReader)getObject(MSG.getObjectNumber()).CopyProperties(MSG);
	}
	
	public void CopyStatus(OL2MsgExtStatus MSG, int ndx)
	{
		getObject(MSG.getObjectNumber(ndx)).CopyStatus(MSG, ndx);
	}
	public void reset()
	{
		for (int i = 0; i < elementCount; i++)
		{
			HAIObject O = get(i);
			O.reset();
		}
	}
	public int namedCount()
	{
		int c = 0;
		// Counts the elements whose IsNamed flag is set.
		for (int i = 0; i < elementCount; i++)
		{
			HAIObject O = get(i);
			if (O.IsNamed)
				c++;
		}
		return c;
	}
}
