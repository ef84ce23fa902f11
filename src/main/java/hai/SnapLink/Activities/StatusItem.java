/*
 * Pairs a status type with an object number as a plain value holder.
 */
package hai.SnapLink.Activities;

import hai.SnapLink.Enums.enuStatusType;

public class StatusItem {
	public enuStatusType Type;
	public int ObjectNumber;
	
	public StatusItem(enuStatusType _T, int _Num)
	{
		Type = _T;
		ObjectNumber = _Num;
	}
}
