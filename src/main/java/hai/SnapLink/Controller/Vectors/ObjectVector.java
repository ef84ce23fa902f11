/*
 * Holds any HAIObject entries that callers add, starting empty, and can reset them all or count
 * how many have IsNamed set.
 */
package hai.SnapLink.Controller.Vectors;

import hai.SnapLink.Controller.HAIObject;

import java.util.Vector;

public class ObjectVector extends Vector<HAIObject>
{
	private static final long serialVersionUID = -9204379811422605019L;
	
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
		// Counts only the elements whose IsNamed flag is set, so an empty list gives 0.
		int c = 0;
		for (int i = 0; i < elementCount; i++)
		{
			HAIObject O = get(i);
			if (O.IsNamed)
				c++;
		}
		return c;
	}
}
