/*
 * A vertical scroll list that builds its rows from a driver's list data rather than from parsed
 * children. FromXML reads the template, list type and driver id; ObjectAdded then clones the
 * template once per list entry, fills each clone with that entry's values, stacks the clones top
 * to bottom and registers them as children. Rows are rebuilt only when a driver is found and its
 * list id is not the one stored from the last rebuild; otherwise the existing rows just receive
 * ObjectAdded again.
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

public class HVerticalScrollList extends HVerticalScrollView implements IBaseList {
	public HVerticalScrollList(Context context, IBaseParent Parent,	UIToolkit engine) 
	{
		super(context, Parent, engine);
	}
	
	/**
	 * Handles the list's own attributes in one pass and then parses a row template instead of
	 * child elements.
	 */
	@Override
	public void FromXML(XmlPullParser parser) {
		Properties.ParseBaseAttributes(parser,this);
		int attCount = parser.getAttributeCount();
		for(int i =0; i < attCount; i++)
		{

			String attributeName = parser.getAttributeName(i);
			String attributeValue = parser.getAttributeValue(i);
			if(attributeName.equalsIgnoreCase("backgroundimage"))
				_BackgroundImage = engine.images.ImageById(attributeValue);
			else if(attributeName.equalsIgnoreCase("listType"))
				this.listType = attributeValue;
			else if(attributeName.equalsIgnoreCase("driver"))
			{
				this.setDriverId(attributeValue);
				
			}
			else if(attributeName.equalsIgnoreCase("autoAlign"))
                autoAlign = Properties.ParseBool(attributeValue);

        }
        if(autoAlign)
            enableAutoAlign();
		
		Properties.ParseTemplate(parser,this,"verticalscrolllist");
	
	}
	protected String listType;
	protected String listId;


	/**
	 * The driver is looked up again from driverId on each call, so a driver registered after
	 * parsing is still picked up.
	 */
	@Override
	public void ObjectAdded() {
		if(this._BackgroundImage !=null)
		{
			this._BackgroundImage.ReloadImage();
			setBackgroundDrawable(_BackgroundImage.getDrawable());
		}
		//try to default to the driver associated with this vertical scroll list
		int listSize = 0;
		if(engine!=null)
		driver = engine.getDriver(driverId);
		
		if(driver!=null)
			listSize = driver.getListCount(listType);
		
		// The list id is compared with != (by reference) against the one stored from the previous
		// rebuild.
		if(driver!=null && listId!=driver.getListId(listType))
		{
			listId = driver.getListId(listType);
			objectArray.clear();
			int nextY =0;
			_Layout.removeAllViews();
			if(TemplateView!=null)
			{
				// Rows start at the first clone's y and each following row starts where the
				// previous one ended. E.g. with template y 10 and height 50, rows get top margins
				// 10, 60 and 110. Entries the driver returns as null get no row and take no space.
				for(int i =0; i < listSize; i++)
				{
					HPanel listItem = TemplateView.clone();
					if(i==0)
						nextY = listItem.getPosition().y;
					DriverListItem driverListItem = driver.getListItem(listType, i);
					if(driverListItem!=null)
					{
						Iterator<String> formatIDSet = driverListItem.valuePairs.keySet().iterator();
						while(formatIDSet.hasNext())
						{
							String formatID = formatIDSet.next();
							listFormat(listItem,formatID, driverListItem.valuePairs.get(formatID));
						}
						listItem.setPosition(new Point(listItem.getPosition().x,nextY));
						nextY+=listItem.getSize().h;
						HSize actualSize = new HSize(0,0);

						if(listItem.getSize().fillHeigth)
							actualSize.h = this.getSize().h;
						else
							actualSize.h = listItem.getSize().h;
						
						if(listItem.getSize().fillWidth)
							actualSize.w = this.getSize().w;
						else
							actualSize.w = listItem.getSize().w;
						
						
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(actualSize.w,actualSize.h);

						if(listItem.getSize().fillHeigth)
							params.topMargin = 0;
						else
							params.topMargin = nextY-listItem.getSize().h;
						
						if(listItem.getSize().fillWidth)
							params.leftMargin = 0;
						else
							params.leftMargin = listItem.getPosition().x;
						_Layout.addView(listItem, params);
						
						
						objectArray.add(listItem);
						// Asks the driver to refresh the entry just shown, identified by its guid.
						driver.refreshItem(listType,driverListItem.guid);
					}
				}
			}
		}
		
		for(int i =0; i < objectArray.size(); i++)
		{
			IBaseObject child = objectArray.elementAt(i);
			
			child.ObjectAdded();
		}
		
	}

	/**
	 * Pushes one value into the row under the given format id, using the panel's formatValues.
	 */
	public void listFormat(HPanel newData, String dataID, String value)
	{
		newData.formatValues(dataID,value);
	}

	/**
	 * Unlike HHorzScrollView, the inner layout is not cleared here, so rows stay attached until
	 * the next rebuild.
	 */
	@Override
	public void objectRemoved() {
		if(this._BackgroundImage !=null)
			this._BackgroundImage.ReleaseImage();
		for(int i =0; i < objectArray.size(); i++)
		{
			IBaseObject child = objectArray.elementAt(i);
			child.objectRemoved();
		}
		this.setBackgroundDrawable(null);
		
	}
	
	/**
	 * The panel cloned for each list row; while it is null, a rebuild clears the old rows and adds
	 * none.
	 */
	public HPanel TemplateView;


	@Override
	public void setTemplate(HPanel newTemplate) {
		TemplateView = newTemplate;
		
	}

	

}
