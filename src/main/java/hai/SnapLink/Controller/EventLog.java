package hai.SnapLink.Controller;

import java.util.Vector;

/**
 * Newest-first log of at most 30 events, kept unique by SequenceNumber.
 */
public class EventLog {
	
	public Vector<Event> Events = new Vector<Event>();

	/**
	 * Returns false and leaves the log unchanged when an event with the same SequenceNumber is
	 * already present.
	 */
	public boolean addEvent(Event E)
	{
		boolean RetVal = true;
		int i = Search(E);
    	if (i >= 0)
    	{
    		// don't add if it is already in there
    		RetVal = false;
    	} else
    	{
    		add(E);
    		RetVal = true;
    	}
    	return RetVal;
	}
	
    private void add(Event E)
    {
        // Trim from the tail, which holds the oldest entries, so inserting at the head keeps the
        // size at 30 or less.
        while (Events.size() >= 30)
        {
            Events.remove(Events.size() - 1);
        }
        Events.insertElementAt(E, 0);
    }
	
	/**
	 * Index of the first event with a matching SequenceNumber, or -1 if none.
	 */
	public int Search(Event E)
    {
        int RetVal = -1;
        int i;
        for (i = 0; i < Events.size(); i++)
        {
            if (Events.get(i).SequenceNumber == E.SequenceNumber)
            {
            	RetVal = i;
                		
            	break;
            }
        }
        return RetVal;
    }

    /// Returns the number the items in this instance
    public int size()
    {
        return Events.size();
    }

    /// Item at the specified index
    public Event get(int ndx)
    {
        return Events.get(ndx);
    }
    
    /// Removes all items
    public void clear()
    {
        Events.clear();
    }
	
}
