package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Controller.Connection.Connection;
import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Enums.enuOmniLink2MessageType;

/**
 * Asks for an event log item: event number big-endian in Data[3..4] (0 = the newest), direction
 * in Data[5] (0 this one, 1 next, 255 previous). The event number is not the packet's
 * SequenceNumber field.
 */
public class OL2MsgRequestEvent extends OmniLink2Message
{
	public OL2MsgRequestEvent(Connection Conn)
	{
		super(enuOmniLink2MessageType.RequestEventLogItem, (byte)4);
	}

	public void setSequenceNumber(int value)
	{
		Data[3] = (byte)(value >> 8);
		Data[4] = (byte)value;
	}
	public void setDirection(byte value) { Data[5] = value; }
}
