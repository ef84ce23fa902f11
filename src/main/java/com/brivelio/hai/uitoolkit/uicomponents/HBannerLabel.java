/*
 * A label that shows a banner message from a driver, wrapped in a prefix and a suffix. When the
 * label is added to its parent it shows the current message at once and then polls the driver: the
 * first refresh comes after 1.5 seconds and later ones every 2 seconds, each reading the banner
 * named by bannerType. A driver notification whose object id matches bannerType pushes its value
 * into the label straight away. Removing the label cancels the polling. FromXML reads the base
 * attributes, then the label's own attributes, then its action list.
 */
package com.brivelio.hai.uitoolkit.uicomponents;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.api.Driver;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseParent;

import org.xmlpull.v1.XmlPullParser;

public class HBannerLabel extends HLabel
{
	
		protected String driverId;
		public String getDriver(){return driverId;}
		public void setDriver(String v){driverId = v;}
		
		protected String bannerType;
		public String getmessageType(){return bannerType;}
		public void setmessageType(String v){bannerType = v;}
		
		/**
		 * The shown string is always prefix + text + suffix, where text is the last message
		 * received.
		 */
		public String prefix = "";
		public String suffix = "";
		public String text = "";
		
		/**
		 * Created when the object is constructed, so polling callbacks run on the looper of the
		 * thread that built the label.
		 */
		private Handler bannerHandler = new Handler();
	
		protected String alightment;
		
		public HBannerLabel(Context context, IBaseParent Parent, UIToolkit HAIML)
		{
			super(context, Parent);
		}
		
		
		/**
		 * The alignment string is stored so clone can apply it again. Any value other than center,
		 * left or right leaves the current gravity unchanged, and a null value throws.
		 */
		@Override
		public void setAlignment(String s)
		{
			alightment = s;
			if (s.equalsIgnoreCase("center"))
			{
				setGravity(Gravity.CENTER);
			}
			else if (s.equalsIgnoreCase("left"))
			{
				setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			}	
			else if (s.equalsIgnoreCase("right"))
			{
				setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			}
			
		}
		
		@Override
		public void ObjectAdded()
		{
			super.ObjectAdded();
			
			// The polling is scheduled first, then the text is filled in at once, so the label
			// does not stay blank for the first 1.5 seconds.
			startHandler();
			updateText();
		}
			
		@Override
		public void objectRemoved()
		{
			super.objectRemoved();
			
			stopHandler();
		}
		
		private void startHandler()
		{
			// Removing any pending callback first means a repeated ObjectAdded restarts the single
			// chain of callbacks instead of starting a second one.
			if(bannerHandler != null )
				bannerHandler.removeCallbacks(frameMethod);
			bannerHandler.postDelayed(frameMethod, 1500); // 1.5 seconds
		}
		
		private void stopHandler()
		{
			if(bannerHandler != null )
				bannerHandler.removeCallbacks(frameMethod);
		}
		
		
		/**
		 * Reschedules itself every 2 seconds until stopHandler removes it. The text update is
		 * routed through the activity's UI thread.
		 */
		private Runnable frameMethod = new Runnable()
		{
			public void run()
			{
				engine.application.getActivity().runOnUiThread(new Runnable()
				{
					public void run()
					{
						updateText();
					}
				});
				bannerHandler.postDelayed(frameMethod, 2000); // 2 seconds
			}
		};
		
		/**
		 * If there is no driver, or the driver returns a null message, the previous text stays,
		 * but the view is still invalidated.
		 */
		private void updateText()
		{
			String message = null;
			
			Driver d = engine.getDriver(driverId);
			if (d != null)
			{
				message = d.getBanner(bannerType);
			}
			
			if (message != null)
			{
				text = message;
				setText(prefix+message+suffix);
			}
			
			invalidate();
		}
		
		@Override
		public void DriverNotification(String DriverId, String ObjId, String Property, String value)
		{
			// Only the object id is checked. Notifications for other banner types are ignored, and
			// the Property argument is not used.
			if (ObjId.equalsIgnoreCase(bannerType))
			{
				text = value;
				setText(prefix+value+suffix);
			}
		}
		
		@Override
		public String RetrieveValue(String PropertyName)
		{
			return "";
		}

		@Override
		public void FromXML(XmlPullParser parser)
		{
			Properties.ParseBaseAttributes(parser, this);
			
			int x = parser.getAttributeCount();
			int i;
			for(i=0; i< x; i++)
			{
				String n = parser.getAttributeName(i);
				String v = parser.getAttributeValue(i);
				// Prefix and suffix each redraw with the current text, so the final display is the
				// same whatever order the attributes come in.
				if (n.equalsIgnoreCase("prefix"))
				{
					prefix = v;
					setText(prefix+text+suffix);
				}
				else if (n.equalsIgnoreCase("suffix"))
				{
					suffix = v;
					setText(prefix+text+suffix);
				}
				else if (n.equalsIgnoreCase("bannertype"))
				{
					bannerType = v;
				}
				else if (n.equalsIgnoreCase("driver"))
				{
					driverId = v;
				}
				
				else if( n.equalsIgnoreCase("backgroundimage"))
				{
					_BackgroundImage = engine.images.ImageById(v);
				}
				else if (n.equalsIgnoreCase("alignment"))
				{
					setAlignment(v);
				}
			}
			
			// Actions are parsed after the attributes, under the "bannerlabel" element name.
			Properties.ParseActionList(parser, behaviors, "bannerlabel");
			
		}
		
		@Override
		public HBannerLabel clone()
		{
			// Copies the driver, banner type, affixes and last text; alignment is applied again
			// only if one was set.
			HBannerLabel result = new HBannerLabel(this.getContext(), _Parent, engine);
			
			Properties.clone(this, result);
			
			result.setDriver(getDriver());
			result.setmessageType(getmessageType());
			result.prefix = prefix;
			result.suffix = suffix;
			result.text = text;
			if (alightment != null)
				result.setAlignment(alightment);
			
			return result;
		}

	
}
