/*
 * Holds one controller event-log entry: ProcessEventMsg copies sequence number, parameters and
 * command from an event-log message and builds its date, and getText renders the entry, falling
 * back to a raw form if rendering throws.
 */
package hai.SnapLink.Controller;

import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Messages.OL2MsgEventLogItem;

import java.util.Calendar;
import java.util.Date;

public class Event extends HAIObject {
	
	private static final long serialVersionUID = -1917372129726407169L;
	public int SequenceNumber;
	public int P1;
	public int P2;
	public enuCommand CMD;
	public Date EventDate = new Date();
	
	public void ProcessEventMsg (OL2MsgEventLogItem MSG) {

		Calendar c = Calendar.getInstance();



		SequenceNumber = MSG.getSequenceNumber();

		P1 = MSG.getP1();

		P2 = MSG.getP2();

		CMD = MSG.getEvent();

		// The message carries no year, so the current year is used; this Date constructor takes
		// year minus 1900 and a zero-based month, so March arrives as 3 and is passed as 2.
		EventDate = new Date((c.get(Calendar.YEAR)-1900),(MSG.getMonth() - 1),MSG.getDay(),MSG.getHour(),MSG.getMinute());

	}


	public String getText() {


		String eventText = "";

		
		try
        {

            eventText = hai.SnapLink.Controller.Strings.getEventText(CMD, P1, P2);

        }
        catch (Exception IGNORE)
        {

        	eventText = String.format("%s %s, %d, %d", "Couldn't Parse  ", CMD.name(), P1, P2);

        }

		return eventText;
	}
	
}
