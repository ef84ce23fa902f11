package hai.SnapLink.Controller;

import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Messages.OL2MsgExtStatus;
import hai.SnapLink.Controller.Messages.OL2MsgProperties;

import java.io.Serializable;

public class AccessControlReader extends HAIObject implements Serializable {

	private static final long serialVersionUID = -2817144834247835774L;

	/**
	 * Despite its name, true means locked: lock status 0 and the properties' locked flag set it,
	 * and it shows as Locked. The name stays because saved accounts store the field under it.
	 */
	public Boolean unlocked = false;

	public AccessControlReader() {
		this.ObjectType = enuObjectType.AccessControlReader;
	}

	public AccessControlReader(int ndx) {
		super(ndx);
		this.ObjectType = enuObjectType.AccessControlReader;
	}

	@Override
	public void CopyStatus(OL2MsgExtStatus MSG, int index) {
		if (MSG.getAccessLockStatus(index) == 0) {
			unlocked = true;
		} else {
			unlocked = false;
		}
		setStatus();
	}

	public void setStatus() {
		StatusText = Strings.getAccessStatusText(unlocked);
	}

	public HAIObject CopyProperties(OL2MsgProperties MSG) {
		unlocked = MSG.getAccessLocked();
		setStatus();
		return super.CopyProperties(MSG);
	}
}
