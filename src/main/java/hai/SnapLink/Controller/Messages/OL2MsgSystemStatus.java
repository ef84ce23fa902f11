/*
 * Reads a received status message: a time-valid flag in Data[3], clock, sunrise and sunset bytes
 * up to Data[15], a battery byte, then an area alarm count in Data[17] followed by the alarm
 * bytes.
 */
package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Controller.Connection.OmniLink2Message;

public class OL2MsgSystemStatus extends OmniLink2Message
{
	public OL2MsgSystemStatus(byte[] msg)
	{
		super(msg);
	}
	
	public boolean getTimeDate(){return Data[3] != 0;}
	public byte getYear(){return Data[4];}
	public byte getMonth(){return Data[5];}
	public byte getDay(){return Data[6];}
	public byte getDayOfWeek(){return Data[7];}
	public byte getHour(){return Data[8];}
	public byte getMinute(){return Data[9];}
	public byte getSeconds(){return Data[10];}
	public byte getDaylightSavings(){return Data[11];}
	public byte getSunriseHour(){return Data[12];}
	public byte getSunriseMinute(){return Data[13];}
	public byte getSunsetHour(){return Data[14];}
	public byte getSunsetMinute(){return Data[15];}
	public byte getBattery(){return Data[16];}
	public byte getNumberOfAreaAlarms() {return Data[17];}
	// Area alarm bytes follow the alarm count; null when there are none
	public byte[] getAreaAlarms()
	{
		// The count is a signed byte, so a count byte above 127 reads as negative and also yields
		// null.
		if (getNumberOfAreaAlarms() > 0)
		{
			byte[] temp = new byte[Math.max(0, getMessageLength() - 15)];
			// The copy is limited by the count, the buffer size and the bytes left after Data[17].
			// With a message length of 17 and a count of 1, the buffer has 2 slots, only the first
			// is filled, and the rest stay zero.
			int count = Math.min(getNumberOfAreaAlarms(), Math.min(temp.length, Data.length - 18));
			for (int i = 0; i < count; i++)
			{
				temp[i] = Data[i + 18];
			}
			return temp;
		}
		else return null;
	}
}
