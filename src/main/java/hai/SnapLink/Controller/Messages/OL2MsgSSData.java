/*
 * Wraps a received setup data message: the setup position is a big-endian 16-bit value in
 * Data[3..4], and the setup bytes start at Data[5].
 */
package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Controller.Connection.OmniLink2Message;

public class OL2MsgSSData extends OmniLink2Message
{
	public OL2MsgSSData(byte[] msg)
	{
		super(msg);
	}
	
	public int getSetupLength() {return getMessageLength() - 3; }
	public int getSetupPosition()
	{
		return ((Data[3] & 0xFF) << 8) + (Data[4] & 0xFF);
	}
	public byte[] getSetupData()
	{
		// With a message length of 10, this copies 7 bytes, Data[5] through Data[11], into a new
		// array.
		int c = getSetupLength();
		byte[] Buffer = new byte[c];
		System.arraycopy(Data, 5, Buffer, 0, c);
		return Buffer;
	}
}
