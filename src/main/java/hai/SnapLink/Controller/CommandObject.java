/*
 * Holds a command with its two parameters and renders them as text through Strings.getCommandText.
 */
package hai.SnapLink.Controller;

import hai.SnapLink.Controller.Enums.enuCommand;

public class CommandObject  {
	public enuCommand Command;
	public byte P1;
	public short P2;
	

	public String GetCommandText()
	{

		return hai.SnapLink.Controller.Strings.getCommandText(Command, P1, P2);

	}



}
