/*
 * Base type for controller objects, holding number, object type and name; subclasses set the type
 * in their constructors and override CopyProperties and CopyStatus to load property and status
 * messages. ReadFromBuffer decodes one length-prefixed record holding a type byte and a number.
 */
package hai.SnapLink.Controller;

import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Messages.OL2MsgExtStatus;
import hai.SnapLink.Controller.Messages.OL2MsgProperties;

import java.io.Serializable;

public class HAIObject implements Serializable {
	
	private static final long serialVersionUID = 3698961355684780533L;
	public int Number = 0;
	public enuObjectType ObjectType;
	private String Name="";
	public transient String StatusText = "";
	public boolean IsNamed = false;
	
	public HAIObject()
	{
		
	}
	
	public HAIObject(int ObjectNumber)
	{
		Number=ObjectNumber;
	}
	
	public void setName(String name)
	{
		Name = name;
		IsNamed = true;
	}
	
	public String getName()
	{
		// Until a name is set or copied, the name is the object-type text followed by the number,
		// for example that text plus " 5" for object 5.
		if(IsNamed) return Name;
		else return String.format("%s %d",hai.SnapLink.Controller.Strings.getObjectText(ObjectType), Number);
	}
	
    public HAIObject CopyProperties(OL2MsgProperties MSG)
    {
        Number = MSG.getObjectNumber();
        Name = MSG.getName();
        IsNamed = true;
        return this;
    }
    
    public void reset()
    {
    	IsNamed = false;
    }
    
    /**
     * Does nothing here; only subclasses with live status override it.
     */
    public void CopyStatus(OL2MsgExtStatus MSG, int ndx)
    {
    	
    }
    
    public static HAIObject ReadFromBuffer(BinaryArray buffer)
    {
    	int B = 0;

        int DL = buffer.readUInt16();

        // get the starting position
        int S = buffer.GetPosition();

        B = buffer.ReadByte();

        HAIObject o = new HAIObject();

        o.ObjectType = enuObjectType.lookup(B);

        o.Number = buffer.readUInt16();


        // place pointer at the start of the next item
        buffer.Seek(S + DL);

        return o;
    }

}
