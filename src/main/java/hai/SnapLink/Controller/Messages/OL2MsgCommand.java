package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Enums.enuOmniLink2MessageType;

/**
 * Command in Data[3], P1 in Data[4], P2 big-endian in Data[5] and Data[6].
 */
public class OL2MsgCommand extends OmniLink2Message
{
	public OL2MsgCommand()
	{
		super(enuOmniLink2MessageType.Command, (byte)5);
	}

	public void setCommand(enuCommand value) { Data[3] = (byte)value.getCode(); }
	public void setP1(byte value) { Data[4] = value; }
	public void setP2(short value)
	{
		Data[5] = (byte)(value >> 8);
		Data[6] = (byte)value;
	}
}
