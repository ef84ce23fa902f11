package hai.SnapLink.Controller;

import hai.SnapLink.Controller.Enums.enuObjectType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Named group of controller objects read from the supplementary data.
 */
public class Location implements Serializable {

	private static final long serialVersionUID = -2922083494172601448L;
	public String Name;

	private ArrayList<HAIObject> items = new ArrayList<HAIObject>();
	
	public void add(HAIObject O)
	{
		items.add(O);
	}

	public int baseObjectCount(enuObjectType t)
	{
		HAIObject o;

		int c=0;
		for(int i=0;i < items.size(); i++)
		{
			o = items.get(i);
			if(o.ObjectType == t){c++;}
		}

        return c;

	}
	
	/**
	 * ndx is 1-based: 1 returns the first object of type t. Returns null for ndx 0 or when fewer
	 * objects match.
	 */
	public HAIObject baseObjectAtindex(enuObjectType t, int ndx)
	{
		HAIObject o;

		int c=0;
		for(int i=1;i <= items.size(); i++)
		{
			o = items.get(i-1);
			if(o.ObjectType == t){
				c++;
	            if (c == ndx) return o;
			}
		}

        return null;
		
	}

	/**
	 * Layout: 16-bit length (ignored), object count byte, name, a flag, then that many objects.
	 */
	public static Location ReadFromBuffer(BinaryArray buffer)
	{
        int i = 0;

        // the first two byte are the length of the location, well skip, we know how
        // big it is by it's content
        buffer.readUInt16();

        buffer.GetPosition();

        int num = buffer.ReadByte();

        Location L = new Location();
        L.Name = buffer.ReadString();

        // we don't care about this but it must be retrieved to maintain the index
        buffer.readBool();

        // Each object seeks past its own length, so the read stays aligned even though the outer
        // length is ignored.
        for (i = 0; i < num; i++)
        {
            // now get the objects
            HAIObject o = HAIObject.ReadFromBuffer(buffer);
            L.add(o);
        }

        return L;
	}
}
