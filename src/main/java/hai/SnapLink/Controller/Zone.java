/*
 * Models a zone: CopyProperties loads area, loop, type and status from a properties message, and
 * CopyStatus refreshes status and loop from one extended-status entry. setStatus keeps StatusText
 * in step with the raw status; area and type are serialized, while loop, status and options are
 * transient.
 */
package hai.SnapLink.Controller;

import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Messages.OL2MsgExtStatus;
import hai.SnapLink.Controller.Messages.OL2MsgProperties;

import java.io.Serializable;

public class Zone extends HAIObject implements Serializable {

	private static final long serialVersionUID = -8782988225817080426L;
	public byte Area;
	public transient byte Loop;
	public byte Type;
	public transient int Status;
	public transient byte Options;
	
	public Zone()
	{
		super();
		ObjectType = enuObjectType.Zone;
	}
	
	public Zone(int ndx)
	{
		super(ndx);
		ObjectType = enuObjectType.Zone;
	}
	
	@Override
    public HAIObject CopyProperties(OL2MsgProperties MSG)   
    {
     
        super.CopyProperties(MSG);
        
        Area = MSG.getZoneArea();
        Loop = MSG.getZoneLoop();
        Type = MSG.getZoneType();
        setStatus(MSG.getZoneStatus());
        
        return this;
    }
	
	@Override
	public void CopyStatus(OL2MsgExtStatus MSG, int index)
    {
		setStatus(MSG.getZoneStatus(index));
        Loop = MSG.getZoneLoop(index);
    }
	
	public void setStatus(int Status)
	{
		this.Status = Status;
		StatusText = Strings.getZoneStatusText(Status, false);
	}
	
	public int getStatus()
	{
		return Status;
	}


}
