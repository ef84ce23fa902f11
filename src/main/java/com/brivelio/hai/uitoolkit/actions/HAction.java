/*
 * Holds one configured action, with its kind, target, driver, command text and animation, filled
 * from XML attributes. Values set with formatValue are substituted into the command and the target
 * each time they are read, so the stored texts keep their placeholders and can be formatted again.
 */
package com.brivelio.hai.uitoolkit.actions;

import com.brivelio.hai.uitoolkit.interfaces.IActionHandler;
import com.brivelio.hai.uitoolkit.uicomponents.EnuTransitionAnimationType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class HAction {
	public EnuActionType	actionType;
	public String			Target;
	public String			Driver;
	public EnuObjectCommand ObjectCommand;
	public EnuTransitionAnimationType ViewAnimationType;
	public int				IntValue;
	public String 			guid;
	
	private String			command;
	
	public IActionHandler   Handler;
	/**
	 * Created on first use by formatValue; null means no substitution takes place.
	 */
	public Map<String, String> valuePairs = null;
	
	public void setCommand(String _Command)
	{
		command = _Command;
	}
	
	public String getCommand()
	{
		// Each key is replaced everywhere by its value, so command "SET $X" with the pair "$X" to
		// "5" gives "SET 5"; HashMap iteration order decides which key is applied first.
		String result = command;
		
		if(valuePairs != null && result != null)
		{
			Iterator<String> keySetIterator = valuePairs.keySet().iterator();
	
		    while(keySetIterator.hasNext())
		    {
		      String key = keySetIterator.next();
		      result = result.replace(key, valuePairs.get(key));
		    } 
		    return result;
		}

		else
		return result;
	}
	
	public String getTarget() {
		String result = Target;
		
		if(valuePairs != null)
		{
			Iterator<String> keySetIterator = valuePairs.keySet().iterator();
	
		    while(keySetIterator.hasNext())
		    {
		      String key = keySetIterator.next();
		      result = result.replace(key, valuePairs.get(key));
		    } 
		    return result;
		}

		else
		return result;
	}
	
	public HAction()
	{
		command = null;
		actionType = EnuActionType.UI;
	}
	
	@Override
	public HAction clone()
	{
		// The copy shares the same Handler and starts with guid null and no value pairs.
		HAction result = new HAction();
		
		result.Handler = Handler;	
		result.actionType = actionType;						
		result.Target = Target;
		result.Driver = Driver;
		result.ObjectCommand = ObjectCommand;
		result.IntValue = IntValue;
		result.command = command;	
		result.ViewAnimationType = ViewAnimationType;
		
		return result;
	}
	
	public void formatValue(String varName, String varValue)
	{
		if(valuePairs == null) valuePairs = new HashMap<String,String>();			
		// A repeated name replaces its earlier value.
		if (valuePairs.containsKey(varName)) valuePairs.remove(varName);			
		valuePairs.put(varName, varValue);	
	}
	
	/**
	 * Reads only the attributes of the current start tag and does not move the parser; unknown
	 * attributes are ignored. The type text is matched through EnuActionType.lookup(String), and
	 * viewAnimationType must parse as an integer.
	 */
	public void FromXML(XmlPullParser parser)
	{
		String name;
		String value;
		int count = parser.getAttributeCount();
		
		for (int i = 0 ; i < count ; i++)
		{
			name = parser.getAttributeName(i);
			value = parser.getAttributeValue(i);
			
			if (name.equalsIgnoreCase("type"))
				actionType = EnuActionType.lookup(value);
			
			else if (name.equalsIgnoreCase("target"))
				Target = value;
			
			else if (name.equalsIgnoreCase("viewAnimationType"))
				ViewAnimationType = EnuTransitionAnimationType.lookup(Integer.parseInt(value));			
			
			else if (name.equalsIgnoreCase("command"))
				command = value;
			
			else if (name.equalsIgnoreCase("driver"))
				Driver = value;
			
			else if (name.equalsIgnoreCase("guid"))
				guid = value;
		}	
	}
}
