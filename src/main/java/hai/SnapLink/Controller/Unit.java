/*
 * Models a controller unit: setStatus stores the raw status and recomputes StatusText, and both
 * CopyProperties and CopyStatus go through it. Type decides room membership: room types and load
 * types both belong to a room, and getParentRoom maps a unit number to the first unit of its block
 * of eight.
 */
package hai.SnapLink.Controller;

import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Enums.enuUnitType;
import hai.SnapLink.Controller.Messages.OL2MsgExtStatus;
import hai.SnapLink.Controller.Messages.OL2MsgProperties;

import java.io.Serializable;

public class Unit extends HAIObject implements Serializable {
	
	private static final long serialVersionUID = 8262509004636963445L;
	
	public transient short Status;
	
	public enuUnitType Type;

	public Unit()
	{
		super();
		ObjectType = enuObjectType.Unit;
	}
	
	public Unit(int ndx)
	{
		super(ndx);
		ObjectType = enuObjectType.Unit;
	}

	public void setStatus(short Status)
	{
		this.Status = Status;
		StatusText = Strings.getUnitStatusText(this);
	}
	
	public short getStatus()
	{
		return Status;
	}
	
	public Boolean isRoom()
    {
        if(Type==enuUnitType.HLCRoom || Type==enuUnitType.ViziaRoomController) return true;
        else return false;
    }

    public Boolean belongsToRoom()
    {
        if(Type == enuUnitType.HLCLoad ||
                Type == enuUnitType.ViziaLoad) return true;
        
        else if(Type == enuUnitType.HLCRoom ||
                Type == enuUnitType.ViziaRoomController) return true;

        else return false;
    }

    public int getParentRoom()
    {
    	if(!belongsToRoom())
    	{
    		// -1 marks units of any other type, which have no parent room.
    		return -1;
    	}
    	else
    	{
    		// rooms occupy blocks of 8 units; the first unit of a block is the room
    		int b = Number - 1;
    		// For unit 11, b is 10, b1 is 1 and the result is 9; unit 9 maps to itself and unit 8
    		// maps to 1.
    		int b1 = b / 8;
    		return (b1 * 8) + 1;
    	}
    }
	
	@Override
    public HAIObject CopyProperties(OL2MsgProperties MSG)   
    {
     
        super.CopyProperties(MSG);
        
        // setStatus hands this whole object to the status-text builder, and Type is assigned only
        // after that call.
        setStatus(MSG.getUnitStatus());
        
        Type = MSG.getUnitType();
        
        return this;
    }
	
	@Override
	public void CopyStatus(OL2MsgExtStatus MSG, int index)
    {
		setStatus(MSG.getUnitStatus(index));
	}
}
