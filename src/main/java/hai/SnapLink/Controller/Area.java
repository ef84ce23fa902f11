/*
 * Holds one security area's state. The base class copies the shared properties, while both
 * properties messages and extended-status entries feed setStatus, which derives the display text.
 */
package hai.SnapLink.Controller;

import hai.SnapLink.Controller.Enums.enuAreaMode;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Messages.OL2MsgExtStatus;
import hai.SnapLink.Controller.Messages.OL2MsgProperties;

import java.io.Serializable;

public class Area extends HAIObject implements Serializable {

	private static final long serialVersionUID = 474140020461568104L;

	public boolean IsUsed;
	/**
	 * Status and Mode are transient, so they are not saved with the object and are rebuilt from
	 * the next message.
	 */
	public transient byte Status;
	public transient enuAreaMode Mode;

	public Area() {
		ObjectType = enuObjectType.Area;
	}

	public Area(int ndx) {
		super(ndx);
		ObjectType = enuObjectType.Area;
	}

	public HAIObject CopyProperties(OL2MsgProperties MSG) {
		super.CopyProperties(MSG);
		IsUsed = MSG.getAreaEnabled();
		setStatus(MSG.getAreaAlarms(), MSG.getAreaMode());

		return this;
	}

	public void CopyStatus(OL2MsgExtStatus MSG, int index) {
		setStatus(MSG.getAreaAlarms(index), MSG.getAreaMode(index));
	}

	public void setStatus(int Status, int Mode) {
		this.Status = (byte) Status;
		this.Mode = enuAreaMode.lookup(Mode);
		boolean alarm_mode = false;
		// An alarm value of zero shows the arming mode; any nonzero value shows the alarm text
		// instead, so an active alarm hides the mode.
		if (Status == 0)
			StatusText = Strings.getAreaModeText((byte) Mode, alarm_mode);
		else
			StatusText = Strings.getAreaAlarmText(Status);
	}
	
	public byte getStatus(){
		return this.Status;
	}
	
}
