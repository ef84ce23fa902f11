package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Enums.enuOmniLink2MessageType;

/**
 * Asks for a block of setup data: start address big-endian in Data[3..4], block size in Data[5].
 */
public class OL2MsgReadSSData extends OmniLink2Message
{
	public OL2MsgReadSSData()
	{
		super(enuOmniLink2MessageType.ReadSSData, (byte)4);
	}

	public void setStartingAddress(int value)
	{
		Data[3] = (byte)(value >> 8);
		Data[4] = (byte)value;
	}
	public void setBlockSize(int value) { Data[5] = (byte)value; }
}
