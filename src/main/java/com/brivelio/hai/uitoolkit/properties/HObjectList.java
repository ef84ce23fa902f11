/*
 * Keeps an ordered list of UI objects and finds the first one whose getGuid equals an id, ignoring
 * case. The lookup returns null when nothing matches and throws on a null id.
 */
package com.brivelio.hai.uitoolkit.properties;

import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseObject;

import java.util.Vector;

public class HObjectList extends Vector<IBaseObject> {
	
	private static final long serialVersionUID = -2009028852349718331L;

	public IBaseObject FindObjectById(String _Id) 
	{
		IBaseObject O = null;
		for (int i = 0; i < size(); i++) 
		{
			if(_Id.equalsIgnoreCase( get(i).getGuid() ))
			{
				O = get(i);
				break;
			}
		}
		return O;
	}
}
