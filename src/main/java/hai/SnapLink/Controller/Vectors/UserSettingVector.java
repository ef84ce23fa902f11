/*
 * Preloads Max user settings numbered from 1, routes properties and extended-status messages to
 * the setting with the carried object number, and counts the settings flagged as named.
 */
package hai.SnapLink.Controller.Vectors;

import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.Messages.OL2MsgExtStatus;
import hai.SnapLink.Controller.Messages.OL2MsgProperties;
import hai.SnapLink.Controller.UserSetting;

import java.util.Vector;

public class UserSettingVector extends Vector<UserSetting> {
	private static final long serialVersionUID = -9204379811422605019L;
	
	public static int Max = 32;
	
	public UserSettingVector()
	{
		int i = 0;
		while (i < Max) {
			add(new UserSetting(i + 1));
			i++;
		}
	}
	
	public UserSetting getObject(int ndx){
		// Numbers outside 1 to Max, such as 0 or 33, give null instead of throwing.
		return ndx > 0 && ndx <= Max ? elementAt(ndx - 1) : null;
	}
	
	public void reset(){
		int i = 0;
		while (i < elementCount) {
			HAIObject O = get(i);
			O.reset();
			++i;
		}
	}
	
	public UserSetting CopyProperties(OL2MsgProperties MSG){
		final UserSetting T = getObject(MSG.getObjectNumber());
		return (UserSetting) T.CopyProperties(MSG);
	}
	
	public void CopyStatus(OL2MsgExtStatus MSG, int ndx){
		// ndx picks which entry of the extended-status message supplies the object number and its
		// data.
		final UserSetting T = getObject(MSG.getObjectNumber(ndx));
		T.CopyStatus(MSG, ndx);
	}

	/**
	 * Counts the elements whose IsNamed flag is set, returning 0 when none are.
	 */
	public int namedCount() {
		int c = 0;
		int i = 0;
		while (i < elementCount) {
			HAIObject O = get(i);
			if (O.IsNamed) c++;
			i++;
		}
		return c;
	}


}
