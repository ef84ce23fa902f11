/*
 * Holds the pages in order as a Vector and builds them from the XML pages section. FromXML creates
 * a page for each page tag and parents it to the main view, so setMainView must be called first or
 * pages get a null parent. Each page then parses its own subtree, is appended, and is reported to
 * the engine. It returns on the closing pages tag. Notifications and removal are fanned out to
 * every page.
 */
package com.brivelio.hai.uitoolkit.uicomponents.pages;

import android.content.Context;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.api.EngineNotification;
import com.brivelio.hai.uitoolkit.api.NotificationList;
import com.brivelio.hai.uitoolkit.properties.HSize;
import com.brivelio.hai.uitoolkit.styles.HStyleSheet;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseParent;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HPageList extends Vector<HPage>
{

	private IBaseParent mainView;	
	private static final long serialVersionUID = -197792297756932708L;
	
	private HSize size;
	private UIToolkit engine;

	public void setSize(HSize s) {
		size = s;
	}

	public void setMainView(IBaseParent p) {
		mainView = p;
	}
	
	public HPageList(UIToolkit e)
	{
		engine=e;
	}
	
	/**
	 * Each notification goes to each page, page by page: with 3 pages and 2 notifications,
	 * DriverNotification runs 6 times.
	 */
	public void notify(NotificationList list) {
		
		for (int i=0;i<this.size();i++){
			HPage page=this.elementAt(i);
			
			for (int u=0;u<list.size();u++){
				EngineNotification n = list.get(u);
				page.DriverNotification(n.getDriverId(),n.getObjectId(),n.getProperty(), n.getValue());
			}
		}
	}
	
	public void objectRemoved() {
		for (int i=0;i<this.size();i++){
			HPage page=this.elementAt(i);
			page.objectRemoved();
		}
	}
	
	public void FromXML(XmlPullParser parser,Context c,HStyleSheet ss) {
		
		int event;
		try {
			event = parser.getEventType();
			
		    while (event != XmlPullParser.END_DOCUMENT)
		    {
		     switch (event)
		     {
		      case XmlPullParser.START_TAG:
		    	  String name=parser.getName();
		      
		      	if (name!=null){
		      		if (name.equalsIgnoreCase("page"))
		      		{
		      			HPage p = new HPage(c,ss,engine);
		      			p.setBaseParent(mainView);
		      			// The page's FromXML returns on its own closing tag, so the parser.next
		      			// call below moves past that page.
		      			p.FromXML(parser);
		      			add(p);
		      			
		      			// The engine is told about the page only after it has been added to the
		      			// list.
		      			engine.ObjectAdded(p);
		      			
		      		}
		      	}
		        break;
		      case XmlPullParser.END_TAG:
		    	  String localName=parser.getName();
		    	  if (localName.equalsIgnoreCase("pages")){
		    		  return;
		    	  }
					break;
		      }
		     event  = parser.next();
		    }
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {	
			e.printStackTrace();
		}
	}

}
