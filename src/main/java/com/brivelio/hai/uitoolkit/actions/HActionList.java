/*
 * An ordered list of actions tied to one owner and one handler, read from an actionlist XML
 * element together with its animation, trigger, guid and timing attributes. Run passes every
 * action, in list order, to the handler along with the owner. formatValue and clone are applied to
 * each contained action.
 */
package com.brivelio.hai.uitoolkit.actions;

import com.brivelio.hai.uitoolkit.interfaces.IActionHandler;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseObject;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HActionList extends Vector<HAction> { 
	/**
	 * These defaults stay when the XML omits holdtime or repeattime.
	 */
	public int initialHoldTime = 1000;
	public int repeatTime       = 0;
	private static final long serialVersionUID = 8418415991307578383L;	
	
	private IActionOwner        Object;
	private IActionHandler      Handler;
	public EnuAnimationType 	animation;
	private String          	guid;
	private String          	trigger;
	
	public HActionList(IActionOwner _Object, IActionHandler _Handler)
	{
		super();
		Handler = _Handler;
		Object = _Object;	
		animation = EnuAnimationType.Invalid;
	}
	
	public String getGuid()
	{
		return guid;
	}

	public String getTrigger() {		
		return trigger;
	}	
	
	public void setTrigger(String triggerName) {
		this.trigger = triggerName;		
	}
	
	public void formatValue(String varName, String varValue)
	{
		for(int s=0; s<this.size(); s++) //use this to set all actions
		{		
			final HAction pageItem = this.get(s);
			pageItem.formatValue(varName, varValue);
		}
	}
	
	public HActionList clone(IBaseObject _Object)
	{
		// The copy gets the new owner but the same handler, and its actions are cloned one by one;
		// guid, initialHoldTime and repeatTime stay at their defaults.
		HActionList result = new HActionList(_Object, Handler);
		
		result.animation = animation;
		result.trigger = trigger;		
				
		for(int i=0; i< this.size(); i++)
		{
			HAction item = this.get(i).clone();
			result.add(item);
		}
		
		return result;
	}	
	
	/**
	 * Returns the animation read from XML, or Invalid when none was given, after every action has
	 * been handed to the handler.
	 */
	public EnuAnimationType Run()
	{		
		for (int count = 0 ; count < this.size() ; count++)
		{   
			HAction action = this.get(count);
			Handler.HandleAction(Object, action);
		}
		
		return animation;
	}
	
	/**
	 * Starts at the parser's current event and walks forward until the end of the document or the
	 * closing actionlist tag, so the parser is left on that end tag. Each action start tag becomes
	 * a new HAction that reads its own attributes. Parse errors are printed, and any actions read
	 * before the error stay in the list.
	 */
	public void FromXML(XmlPullParser parser)
	{
		int eventType = 0;
		
		try {
			eventType = parser.getEventType();
			String name;
			
			while (eventType != XmlPullParser.END_DOCUMENT ) {
				
				if(eventType == XmlPullParser.START_TAG) {
					
					name = parser.getName();
					if(name != null)
					{
						//Process Action Lists
						if (name.equalsIgnoreCase("actionlist"))
						{
							String value;
							int count = parser.getAttributeCount();
							
							for (int i = 0 ; i < count ; i++)
							{
								name = parser.getAttributeName(i);
								value = parser.getAttributeValue(i);
								
								if (name.equalsIgnoreCase("animation"))
									animation = EnuAnimationType.lookup(Integer.parseInt(value));
								
								if (name.equalsIgnoreCase("guid"))
									guid = value;

								if (name.equalsIgnoreCase("trigger"))
									setTrigger(value);
								
								if (name.equalsIgnoreCase("holdtime"))
									initialHoldTime = Integer.parseInt(value);
								
								if (name.equalsIgnoreCase("repeattime"))
									repeatTime = Integer.parseInt(value);
							}
						}
						
						else if (name.equalsIgnoreCase("action"))
						{
							HAction  NewAction = new HAction();							
							NewAction.FromXML(parser);							
							this.add(NewAction);
						}
					}
				}
				
				else if(eventType == XmlPullParser.END_TAG) {
					name = parser.getName();
					if (name.equalsIgnoreCase("actionlist")) break;
				}
				
				eventType = parser.next();
			}
		}
		
		catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
