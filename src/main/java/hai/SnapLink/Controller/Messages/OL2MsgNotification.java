/*
 * Builds an EnableNotifications request, and setEnable writes its single payload byte.
 */
package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Enums.enuOmniLink2MessageType;

/**
 * Turns controller notifications on (1) or off (0), in Data[3].
 */
public class OL2MsgNotification extends OmniLink2Message
{
	public OL2MsgNotification()
	{
		// As in the other requests, the count is one more than the payload bytes written from
		// Data[3]; here that is only Data[3].
		super(enuOmniLink2MessageType.EnableNotifications, (byte)2);
	}

	public void setEnable(int value) { Data[3] = (byte)value; }
}
