package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Enums.enuOmniLink2MessageType;

/**
 * Object type in Data[3], then the first and last object numbers, big-endian, in Data[4..7].
 */
public class OL2MsgRequestExtStatus extends OmniLink2Message
{
	public OL2MsgRequestExtStatus()
	{
		super(enuOmniLink2MessageType.RequestExtendedStatus, (byte)6);
	}

	public void setObjectType(enuObjectType value) { Data[3] = (byte)value.getCode(); }
	public void setStarting(short value)
	{
		Data[4] = (byte)(value >> 8);
		Data[5] = (byte)value;
	}
	public void setEnding(short value)
	{
		Data[6] = (byte)(value >> 8);
		Data[7] = (byte)value;
	}
}
