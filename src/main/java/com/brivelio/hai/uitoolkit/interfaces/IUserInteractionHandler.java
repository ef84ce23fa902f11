package com.brivelio.hai.uitoolkit.interfaces;

import com.brivelio.hai.uitoolkit.actions.EnuTriggerType;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseObject;

/**
 * Generated when a user interacts with something in the GUI. The 
 * object that was interacted with is passed in as well as the trigger type. 
 */
public interface IUserInteractionHandler
{
	void UserPress( IBaseObject aSource, EnuTriggerType aTriggerType );
}
