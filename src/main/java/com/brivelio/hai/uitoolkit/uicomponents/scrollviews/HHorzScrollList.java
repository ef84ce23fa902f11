/*
 * Shows a driver-supplied list as a horizontal row of copies of a template panel. FromXML reads
 * base attributes plus the background image, list type, driver id and auto-align, then hands the
 * template section to Properties.ParseTemplate; setTemplate stores the panel that is cloned.
 * ObjectAdded resolves the driver and rebuilds the children only when the driver's list id for
 * listType has changed. It then calls ObjectAdded on every child. objectRemoved releases the
 * background image and passes the removal on to every child.
 */
package com.brivelio.hai.uitoolkit.uicomponents.scrollviews;

import android.content.Context;
import android.graphics.Point;
import android.widget.RelativeLayout;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.api.DriverListItem;
import com.brivelio.hai.uitoolkit.properties.HSize;
import com.brivelio.hai.uitoolkit.uicomponents.HPanel;
import com.brivelio.hai.uitoolkit.uicomponents.Properties;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseList;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseObject;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseParent;

import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class HHorzScrollList extends HHorzScrollView implements IBaseList
{

	
	protected String listType;
	public HHorzScrollList(Context context,IBaseParent p, UIToolkit e) {
		super(context,p,e);
	}
	
	@Override
	public void FromXML(XmlPullParser parser) {
		  
		Properties.ParseBaseAttributes(parser, this);
		  
		int attCount=parser.getAttributeCount();
		int i=0;
		String attVal="";
		String Att="";

		for (i=0;i<attCount;i++){
			Att=parser.getAttributeName(i);
			attVal=parser.getAttributeValue(i);
			if (Att.equalsIgnoreCase("backgroundimage")) {
				_BackgroundImage = engine.images.ImageById(attVal);
			}
			else if (Att.equalsIgnoreCase("listType")) {
				listType = attVal;
			}
			else if (Att.equalsIgnoreCase("driver")) {
				setDriverId(attVal);
			}			
			else if (Att.equalsIgnoreCase("autoAlign")) {
				autoAlign = Properties.ParseBool(attVal); 
			}
		}

		// Auto-align is switched on only after all attributes are read, so the order of attributes
		// does not matter.
		if (autoAlign==true){
			enableAutoAlign();
		}

		Properties.ParseTemplate(parser, this, "horzscrolllist");

	}

	public HPanel TemplateView;
	protected String listId;

	@Override
	public void ObjectAdded()
	{
		if (_BackgroundImage!=null){
			_BackgroundImage.ReloadImage();
			this.setBackgroundDrawable(_BackgroundImage.getDrawable());
		}
				
		// The driver is looked up here when it is still null and an engine is present.
		if ((driver==null)&&(engine!=null))
			driver=engine.getDriver(driverId);
		
		  if (driver != null) {
			  
	    	  int Count=driver.getListCount(listType);
	    	    	  
	    	  String tmpListId = driver.getListId(listType);
	    	  	
	    	  // Comparison that tolerates null: a rebuild happens only when the ids differ,
	    	  // including null against non-null. Repeated calls with the same id keep the existing
	    	  // children.
	    	  if (listId == null ? tmpListId != null : !listId.equals(tmpListId)) {
	    		  listId = tmpListId;
	    		  
	    		  objectArray.clear();
	    		  this._Layout.removeAllViews();
	    		  
	    		  
				    int offsetX=0;
			    	
				    // With no template, the old children are still cleared but none are created.
				    if (TemplateView!=null){
					  
					  for (int i=0;i<Count;i++)
					  {
					    	HPanel p = TemplateView.clone();
					    	
					    	// The first clone's x becomes the starting offset; later clones ignore
					    	// their own x.
					    	if (i==0)
					    		offsetX=p.getPosition().x;
					    	
							DriverListItem item = driver.getListItem(listType,i);
							
							if (item!=null){
								Iterator<String> keySetIterator = item.valuePairs.keySet().iterator();
								 while(keySetIterator.hasNext()){
									 String key = keySetIterator.next();
									 String value=item.valuePairs.get(key);
									 
					    			// Null values are skipped, so the clone keeps the template's
					    			// content for that column.
					    			if (value!=null){
					    				listFormat(p,key,value);
					    			}
								 }
							}
							
							p.setPosition(new Point(offsetX,p.getPosition().y));

					    	 HSize size=new HSize(0,0);

								// A fill flag takes the list's own dimension instead of the
								// template's, and the matching margin below is set to 0.
								if (p.getSize().fillHeigth)
									size.h=getSize().h;
								else
									size.h=p.getSize().h;
								
								if (p.getSize().fillWidth)
									size.w=getSize().w;
								else
									size.w=p.getSize().w;
								
								RelativeLayout.LayoutParams layoutParams = 
								new RelativeLayout.LayoutParams(size.w,size.h); 
								
								if (p.getSize().fillHeigth)
									layoutParams.topMargin = 0;
								else
									layoutParams.topMargin = p.getPosition().y;
								
								if (p.getSize().fillWidth)
									layoutParams.leftMargin = 0;
								else
									layoutParams.leftMargin = offsetX;
							
						// The offset always advances by the clone's own width, even when fillWidth
						// is set: a template at x=10 with width 100 puts items at 10, 110 and 210.
						offsetX=offsetX+p.getSize().w;
						
						_Layout.addView(p,layoutParams);
						objectArray.add(p);
						
						if (item!=null)
							driver.refreshItem(listType,item.guid);//Make request to refresh
					  }
		    	} 	
	    	  }
			
			 // Runs on every call, including calls where no rebuild took place.
			 for (int i=0;i<objectArray.size();i++){
				 IBaseObject object =objectArray.elementAt(i); 
				 object.ObjectAdded();
			}
		  }
	}

	public void listFormat(HPanel p,String listColumn,String param)
	{
		p.formatValues(listColumn,param);
	}
	
	@Override
	public void objectRemoved()
	{
		  if (_BackgroundImage!=null)
			  _BackgroundImage.ReleaseImage();
		  
		  for ( int i=0;i<objectArray.size();i++){
				 IBaseObject object =objectArray.elementAt(i); 
				 object.objectRemoved();
			}
		  
		   // The drawable is cleared after the image is released and the children have been
		   // notified.
		   this.setBackgroundDrawable(null);
	}
	
	@Override
	public void setTemplate(HPanel p)
	{
		TemplateView = p;
	}

}
