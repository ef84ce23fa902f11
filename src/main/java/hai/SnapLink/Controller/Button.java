/*
 * A controller button object that adds nothing beyond setting its object type; the base class
 * copies all of its properties.
 */
package hai.SnapLink.Controller;

import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Messages.OL2MsgProperties;

import java.io.Serializable;

public class Button extends HAIObject implements Serializable {
	private static final long serialVersionUID = -5877313666890521740L;

	public Button() {
		this.ObjectType = enuObjectType.Button;
	}

	public Button(int ndx) {
		super(ndx);
		this.ObjectType = enuObjectType.Button;
	}

	public HAIObject CopyProperties(OL2MsgProperties MSG) {
		return super.CopyProperties(MSG);
	}
}
