package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Utilities;
import hai.SnapLink.Controller.Connection.OmniLink2Message;

/**
 * One metadata line of an audio source: source big-endian in Data[3..4], the metadata's sequence
 * (ID) in Data[5], the line's position in Data[6], field id in Data[7], text in Data[8..L+1].
 */
public class OL2MsgAudioSourceStatus extends OmniLink2Message
{
	public OL2MsgAudioSourceStatus(byte[] msg)
	{
		super(msg);
	}

	public int getSource() { return ((Data[3] & 0xFF) << 8) + (Data[4] & 0xFF); }
	public int getID() { return Data[5] & 0xFF; }
	public int getPosition() { return Data[6] & 0xFF; }
	public String getMetaData() { return Utilities.MetaToString(Data, 8, getMessageLength() - 6); }
}
