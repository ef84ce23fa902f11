/*
 * Reads a received system information message whose model, major, minor and revision values sit in
 * Data[3] through Data[6] as signed bytes.
 */
package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Controller.Connection.OmniLink2Message;

public class OL2MsgSystemInfo extends OmniLink2Message
{
	public OL2MsgSystemInfo(byte[] msg)
	{
		super(msg);
	}
	
	public byte Model()
	{
		return Data[3];
	}
	
	public byte Major()
	{
		return Data[4];
	}
	
	public byte Minor()
	{
		return Data[5];
	}
	
	public byte Revision()
	{
		return Data[6];
	}
}
