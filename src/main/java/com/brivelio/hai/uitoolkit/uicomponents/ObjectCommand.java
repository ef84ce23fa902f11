package com.brivelio.hai.uitoolkit.uicomponents;

import com.brivelio.hai.uitoolkit.actions.EnuObjectCommand;
import com.brivelio.hai.uitoolkit.actions.HAction;

public class ObjectCommand {
	/**
	 * Commands used to communicate actions to be executed by a IBaseObject
	 * Class. This class does not perform actions and is meerly a data class
	 * used to stored previously parsed command Data.
	 */
	public int IntValue;
	public EnuObjectCommand ObjectCommand;
	public String ObjectCommandTarget;
	public EnuTransitionAnimationType ViewAnimationType;
	
	/**
	 * Store a HAction object into ObjectCommand.
	 */
	public ObjectCommand(HAction htmlAction) {
		ObjectCommand = htmlAction.ObjectCommand;
		// The target is taken from the action's command string.
		ObjectCommandTarget = htmlAction.getCommand();
		ViewAnimationType = htmlAction.ViewAnimationType;
	}
}
