package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Enums.enuOmniLink2MessageType;

/**
 * Audio source big-endian in Data[3..4], and in Data[5] the position after which the next
 * metadata line is wanted (0 for the first).
 */
public class OL2MsgRequestAudioSourceStatus extends OmniLink2Message
{
	public OL2MsgRequestAudioSourceStatus()
	{
		super(enuOmniLink2MessageType.RequestAudioSourceStatus, (byte)4);
	}

	public void setSource(int value)
	{
		Data[3] = (byte)(value >> 8);
		Data[4] = (byte)value;
	}
	public void setPosition(int value) { Data[5] = (byte)value; }
}
