/*
 * Reads a received formats message: a temperature format from Data[3], plus time and date codes
 * from Data[4] and Data[5], masked to 0 through 255.
 */
package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Enums.enuTempFormat;

public class OL2MsgSystemFormats extends OmniLink2Message
{
	public OL2MsgSystemFormats(byte[] msg)
	{
		super(msg);
	}
	public enuTempFormat getTemp() { return enuTempFormat.lookup(Data[3]); }
	public int Time() { return Data[4] & 0xFF; }
	public int getDate() { return Data[5] & 0xFF; }
}
