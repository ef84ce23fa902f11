package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Enums.enuCommand;

/**
 * Event number big-endian in Data[3..4], time valid in Data[5], month, day, hour and minute in
 * Data[6..9], event type in Data[10], P1 in Data[11], P2 big-endian in Data[12..13].
 */
public class OL2MsgEventLogItem extends OmniLink2Message
{
	public OL2MsgEventLogItem(byte[] msg)
	{
		super(msg);
	}

	/**
	 * The event number, not the packet's SequenceNumber field.
	 */
	public int getSequenceNumber() { return ((Data[3] & 0xFF) << 8) + (Data[4] & 0xFF); }
	public int getMonth() { return Data[6]; }
	public int getDay() { return Data[7]; }
	public int getHour() { return Data[8]; }
	public int getMinute() { return Data[9]; }
	public int getP1() { return Data[11] & 0xFF; }
	public int getP2() { return ((Data[12] & 0xFF) << 8) + (Data[13] & 0xFF); }

	/**
	 * enuCommand.lookup takes an unmatched code as an ordinal, so only exact codes are looked up;
	 * any other event type reads as Off.
	 */
	public enuCommand getEvent()
	{
		int code = Data[10] & 0xFF;
		for (enuCommand e : enuCommand.values())
			if (e.getCode() == code)
				return e;
		return enuCommand.Off;
	}
}
