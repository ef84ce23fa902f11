/*
 * Keeps Max audio sources numbered from 1, with element i holding source i+1. Property and
 * extended status messages are sent to the source whose number the message carries, and reset
 * clears each source in turn.
 */
package hai.SnapLink.Controller.Vectors;

import hai.SnapLink.Controller.AudioSource;
import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.Messages.OL2MsgExtStatus;
import hai.SnapLink.Controller.Messages.OL2MsgProperties;

import java.util.Vector;

public class AudioSourceVector extends Vector<AudioSource>
{
	private static final long serialVersionUID = -9204379811422605019L;
	public static int Max = 16; // note: zones go to 36
	
	public AudioSourceVector()
	{
		for (int i = 0; i < Max; i++)
			add(new AudioSource(i + 1));
	}
	
	public AudioSource getObject(int ndx)
	{
		// Valid numbers run from 1 to Max inclusive; everything else returns null.
		return ((ndx > 0) && (ndx <= Max)) ? elementAt(ndx - 1) : null;
	}
	
	public void reset()
	{
		for (int i = 0; i < elementCount; i++)
		{
			HAIObject O = get(i);
			O.reset();
		}
	}
	
	public AudioSource CopyProperties(OL2MsgProperties MSG)
	{
		// The object number must be valid, because a null lookup here throws; the copied object is
		// cast back to AudioSource.
		return (AudioSource)getObject(MSG.getObjectNumber()).CopyProperties(MSG);
	}
	
	public void CopyStatus(OL2MsgExtStatus MSG, int ndx)
	{
		getObject(MSG.getObjectNumber(ndx)).CopyStatus(MSG, ndx);
	}
}
