/*
 * Loads a zipped configuration (resource list, style sheet, page layout and per-driver XML),
 * builds the page view inside the host activity, and passes user actions, driver commands and
 * driver notifications between pages, sounds, drivers and the host application.
 * importConfiguration has to run before start, because start only shows pages and starts drivers
 * once parsing the layout has created MainView. Navigation goes through Jump, which keeps a
 * bounded back stack and re-arms a page timeout that returns to the home page; touchEvent re-arms
 * the same timer. Drivers sit in one map keyed by type id, which registration, configuration
 * import and export, command dispatch and start/stop all use. Drivers start only once a local
 * address is found, and until then that address is polled once a second.
 */
package com.brivelio.hai.uitoolkit;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.brivelio.hai.uitoolkit.actions.EnuActionType;
import com.brivelio.hai.uitoolkit.actions.EnuUICommand;
import com.brivelio.hai.uitoolkit.actions.HAction;
import com.brivelio.hai.uitoolkit.actions.HBehaviors;
import com.brivelio.hai.uitoolkit.actions.IActionOwner;
import com.brivelio.hai.uitoolkit.api.Dependencies;
import com.brivelio.hai.uitoolkit.api.Dependency;
import com.brivelio.hai.uitoolkit.api.Driver;
import com.brivelio.hai.uitoolkit.api.DriverCommand;
import com.brivelio.hai.uitoolkit.api.DriverCommandInt;
import com.brivelio.hai.uitoolkit.api.Engine;
import com.brivelio.hai.uitoolkit.api.EngineNotification;
import com.brivelio.hai.uitoolkit.api.EngineNotificationInt;
import com.brivelio.hai.uitoolkit.api.EngineStartModes;
import com.brivelio.hai.uitoolkit.api.EnuDriverLoadingState;
import com.brivelio.hai.uitoolkit.api.NotificationList;
import com.brivelio.hai.uitoolkit.archive.FileArchive;
import com.brivelio.hai.uitoolkit.interfaces.IActionHandler;
import com.brivelio.hai.uitoolkit.interfaces.IApplication;
import com.brivelio.hai.uitoolkit.localization.HStringList;
import com.brivelio.hai.uitoolkit.properties.HImageList;
import com.brivelio.hai.uitoolkit.properties.HObjectList;
import com.brivelio.hai.uitoolkit.properties.HSize;
import com.brivelio.hai.uitoolkit.properties.HSound;
import com.brivelio.hai.uitoolkit.properties.HSoundList;
import com.brivelio.hai.uitoolkit.styles.HStyleSheet;
import com.brivelio.hai.uitoolkit.uicomponents.EnuTransitionAnimationType;
import com.brivelio.hai.uitoolkit.uicomponents.HPanel;
import com.brivelio.hai.uitoolkit.uicomponents.HPictureFrame;
import com.brivelio.hai.uitoolkit.uicomponents.HViewAnimator;
import com.brivelio.hai.uitoolkit.uicomponents.Properties;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseObject;
import com.brivelio.hai.uitoolkit.uicomponents.pages.HPage;
import com.brivelio.hai.uitoolkit.uicomponents.pages.HPageList;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * HAI UI toolkit.Serves as a true hub for all inputs and outputs.
 */
public class UIToolkit implements Engine, IActionHandler, IActionOwner
{
	/**
	 * Types of files stored in the application archive file.
	 */
	public enum ArchiveEntry
	{
		LAYOUT("layout"),
		DRIVERS("drivers");

		private String name;

		private ArchiveEntry(String name)
		{
			this.name = name;
		}

		String getName()
		{
			return this.name;
		}

		/**
		 * Linear search by exact, case-sensitive name; returns null when no constant matches, so
		 * "Layout" yields null while "layout" yields LAYOUT.
		 */
		static ArchiveEntry getArchiveEntry(String name)
		{
			ArchiveEntry entry = null;
			for(Iterator<ArchiveEntry> i=Arrays.asList(ArchiveEntry.values()).iterator(); i.hasNext(); )
			{
				ArchiveEntry e = i.next();
				if(e.name.equals(name))
				{
					entry = e;
					break;
				}
			}
			return entry;
		}
	}

	/**
	 * Keyed by each driver's getTypeId(); addDriver refuses a second driver with the same key, so
	 * each type id maps to one driver.
	 */
	private Map<String, Driver> registeredDrivers = new HashMap<String, Driver>();
	/**
	 * Wraps the most recently imported archive; freeResources closes it and sets it back to null.
	 */
	private FileArchive configFile = null;
	/**
	 * The trailing slash matters: it is concatenated with a type id to find drivers/<typeId>.xml
	 * on import and is part of the pattern that recognises driver entries on export.
	 */
	private static final String DRIVER_FOLDER_NAME = "drivers/";
	private static final String INDEX_FILE_NAME = "index.xml";
	private static final String STYLE_FILE_NAME = "style.xml";
	private static final String IMAGES_FILE_NAME = "resources.xml";
	public IApplication application;

	/**
	 * Recreated on every layout parse and null until the first one, which start checks before
	 * doing anything.
	 */
	public HViewAnimator MainView;
	/**
	 * Only Jump assigns a page here and stop clears it; its page timeout is what touchEvent
	 * re-arms.
	 */
	private HPage currentPage;
	/**
	 * When null, or when no page has this guid, JumpHome falls back to the first page in the list.
	 */
	private String homePageGuid;

	/**
	 * Reused by parseLayoutXML only; parseResourcesXML builds its own parser so the two never
	 * share input state.
	 */
	private XmlPullParser parser;

	private HPictureFrame PictureFrame;

	private boolean enableKeyClick;

	/**
	 * Set by displaySplashScreen; once set, both notify methods feed it driver values before the
	 * pages receive them.
	 */
	private HPanel splashPanel = null;
	
	/**
	 * A Handler built with no Looper argument binds to the constructing thread, so the retry task
	 * runs on that thread.
	 */
	private Handler dhcpTimer = new Handler();
	/**
	 * Kept so the retry task can later start drivers with the same modes that start was given.
	 */
	private EngineStartModes lastStartMode;
	
	private boolean isDemo = false;
	
	/**
	 * Stays 1 until a layout with a design resolution attribute is parsed.
	 */
	private double scaleFactor = 1;

	/**
	 * start shows a splash screen only when the landscape panel is set; the portrait one alone is
	 * not enough.
	 */
	private HPanel loadingPanel_land;
	private HPanel loadingPanel_port;
	
	/**
	 * Only strings blocks whose locale attribute equals this value (ignoring case) are loaded, so
	 * set it before importConfiguration.
	 */
	private String localeString = "en-US";
	
	/**
	 * On timeout, touchEvent(false) re-arms the timer without a click sound and informs the
	 * application, and JumpHome then re-arms it again with the home page's own timeout.
	 */
	private Runnable pageTimeoutTask = new Runnable()
	{ 
		public void run()
		{ 
			touchEvent(false);
			JumpHome();
		}
	};

	/**
	 * Polls once a second until an address is held. Once one is, the drivers start with the modes
	 * from the last start call, unless in demo mode.
	 */
	private Runnable mRetryTimeTask = new Runnable()
	{ 
		public void run()
		{
			if(isDHCP())
			{
				if(!isDemo())
					startDrivers(lastStartMode);
			}
			else
			{
				//im sill not up yet, retry again later.
				if(dhcpTimer != null)
				{
					// Reposting from inside the task keeps the poll going until an address appears
					// or stopRetryTimer removes it.
					dhcpTimer.postDelayed(mRetryTimeTask,1000);
				}
			}
		}
	};

	/**
	 * The Handler fields take the constructing thread's Looper, and creating a Handler on a thread
	 * without one throws, so the toolkit is meant to be constructed on the UI thread.
	 */
	public UIToolkit(IApplication a)
	{
		application = a;
		parser = Xml.newPullParser();
		objectList = new HObjectList();
		Pages = new HPageList(this);
		BackStack = new Vector<HPage>();
		SS = new HStyleSheet(this);
		images = new HImageList();
		sounds = new HSoundList();
		strings = new HStringList();
		PictureFrameImages = new HImageList();
		designBehaviors = new HBehaviors(this,this);

		pageTimeoutHandler = new Handler();
		pictureFrameTimer = new Handler();

		// Both timing values are only stored and returned through their accessors; nothing else in
		// this class reads them.
		set_sleepTime(15);

		set_frameTime(60);
		enablePageTimeoutTime = true;
		
		// Read from the freshly created style sheet before any style XML is parsed, and this class
		// does not read it again after parseStyleXML, so call setEnableKeyClick afterwards to
		// follow an imported style.
		this.setEnableKeyClick(SS.getEnableKeyClick());
	}

	public HStyleSheet getStyleSheet()
	{
		return SS;
	}
	public void setIsDemo(boolean b)
	{
		isDemo = b;
	}
	public double getScaleFactor()
	{
		return scaleFactor;
	}
	/**
	 * parseLayoutXML overwrites this value whenever the design element carries a resolution
	 * attribute.
	 */
	public void setScaleFactor(double s)
	{
		scaleFactor = s;
	}
	public void setLocaleString(String s)
	{
		localeString = s;
	}
	public String getLocaleString()
	{
		return localeString;
	}
	/**
	 * signal the client to reboot the device
	 */
	public void reboot()
	{
		application.reboot();
	}

	public void setApplication(IApplication a)
	{
		application = a;
	}

	/**************************************************
	 * parses xml document serving as layout information
	 *   
	 * @param stream XML Stream
	 **************************************************/
	private void parseLayoutXML(InputStream stream)
	{
		
		// setContentView must run on the UI thread, so importConfiguration, which reaches this
		// method, must be called there too.
		MainView = new HViewAnimator(application.getContext(),SS,this);
		//establish the initial size of the Main view. thenceforth we should get notified of
		//orientation changes
		MainView.setSize(getScreenSize());

		Pages.setMainView(MainView);

		application.getActivity().setContentView(MainView);

		try
		{
			parser.setInput(stream, null);
		} catch (XmlPullParserException e1)
		{
			e1.printStackTrace();
		}

		int eventType;
		try
		{
			eventType = parser.getEventType();
			// Only the pages, behaviors and design start tags are acted on; the page and behavior
			// readers take the parser at their start tag, and the loop resumes from wherever they
			// leave it.
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_TAG:
					String name = parser.getName();

					//get all pages.
					if (name.equalsIgnoreCase("pages"))
					{
						Pages.FromXML(parser, getContext(), SS);
					}

					//get behaviors.
					else if (name.equalsIgnoreCase("behaviors"))
					{
						designBehaviors.FromXML(parser);
					}
					
					else if (name.equalsIgnoreCase("design"))
					{
						int attribCount = parser.getAttributeCount();
						for (int i = 0; i < attribCount; i++)
						{
							String attribName = parser.getAttributeName(i);
							String attribValue = parser.getAttributeValue(i);
							if (attribName.equalsIgnoreCase("resolution"))
							{
								// Pages get the design size as written, while the scale uses both
								// sizes ordered as long side by short side so orientation does not
								// matter. For example, a 800x1280 screen against a 1024x600 design
								// gives sW=1280, sH=800, dW=1024, dH=600, then hr=1.333 and
								// wr=1.25, so the factor is 1.25 and the scaled design fits both
								// sides.
								HSize designRes = Properties.ParseSize(attribValue);
								Pages.setSize(designRes);
								//get screen resolution
								HSize tmpRes = getScreenSize();

								//swap if needed
								double sW,sH;
								if(tmpRes.w > tmpRes.h)
								{
									sW = tmpRes.w;
									sH = tmpRes.h;
								}
								else
								{
									sW = tmpRes.h;
									sH = tmpRes.w;
								}
								
								double dW,dH;
								if(designRes.w > designRes.h)
								{
									dW = designRes.w;
									dH = designRes.h;
								}
								else
								{
									dW = designRes.h;
									dH = designRes.w;
								}
								
								double hr = sH / dH;
								double wr = sW / dW;
								double min = Math.min(hr, wr);
								this.setScaleFactor(min);
							}
						}
					}

					break;
				}
				eventType = parser.next();
			}
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the XML resource file (IMAGES_FILE_NAME)
	 * 
	 * @param stream Input stream to read the XML file from
	 */
	public void parseResourcesXML(InputStream stream)
	{
		// A failed setInput returns at once, so a bad stream leaves the image, sound and string
		// lists unchanged.
		XmlPullParser parser = Xml.newPullParser();
		try
		{
			parser.setInput(stream, null);
		} catch (XmlPullParserException e1)
		{
			e1.printStackTrace();
			return;
		}

		int eventType;
		try
		{
			eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_TAG:
					String name = parser.getName();

					//get all images.
					if (name.equalsIgnoreCase("images"))
					{
						images.FromXML(parser,application.getContext());
					}
					//get all sounds.
					else if (name.equalsIgnoreCase("sounds"))
					{
						sounds.FromXML(parser,application.getContext());
					}
					//get all strings
					else if (name.equalsIgnoreCase("strings"))
					{
						//does the locale match our current locale string?
						int attribCount = parser.getAttributeCount();
						// A strings block with no locale attribute, or with another locale, is
						// skipped entirely; with the default locale, a block marked "EN-us" is
						// loaded.
						for (int i=0; i<attribCount; i++)
						{
							String attribName = parser.getAttributeName(i);
							String attribValue = parser.getAttributeValue(i);
							if (attribName.equalsIgnoreCase("locale"))
							{
								if(attribValue.equalsIgnoreCase(localeString))
								{
									strings.FromXML(parser,application.getContext());
								}
							}
						}
					}
					break;
				}

				eventType = parser.next();
			}
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * parses xml document holding style information.
	 * 
	 * @param stream XMl stream
	 */
	public void parseStyleXML(InputStream stream)
	{
		SS.FromXML(stream);
	}

	/**
	 * Any pending timeout is cancelled first. A new one is posted only for a positive delay while
	 * timeouts are enabled, so a page timeout of 0 simply switches the timer off.
	 */
	private void petPageTimeOutTimer(int milliseconds)
	{
		if (pageTimeoutHandler != null)
			pageTimeoutHandler.removeCallbacks(pageTimeoutTask);

		if ((milliseconds > 0)&&(enablePageTimeoutTime))
		{
			pageTimeoutHandler.postDelayed(pageTimeoutTask, milliseconds);
		}
	}

	private void stopPageTimeOutTimer()
	{
		if (pageTimeoutHandler != null)
			pageTimeoutHandler.removeCallbacks(pageTimeoutTask);
	}

	/**
	 * registers an object with the toolkit's object list
	 */
	public void ObjectAdded(IBaseObject object)
	{
		objectList.add(object);
	}

	/**
	 * The application is told about every touch, but the click sound plays only when the caller
	 * asks for it and key clicks are enabled.
	 */
	public void touchEvent(boolean alert)
	{

		if(currentPage!=null)
		{
			petPageTimeOutTimer(currentPage.getPageTimeout());
		}
		if(alert && enableKeyClick)
			playTouchSound();
		application.touchEvent();
	}

	private void playTouchSound()
	{
		// Every sound whose id is click.wav (ignoring case) plays; when none matches, the touch is
		// silent.
		for(int i=0; i<sounds.size(); i++)
		{
			HSound s = sounds.get(i);
			if(s.Id.equalsIgnoreCase("click.wav"))
				sounds.play(s,0);
		}
	}

	/**
	 * Matches by id ignoring case and plays every match with the given loop count.
	 */
	private void playSound(String guid, int loops)
	{
		for(int i=0; i<sounds.size(); i++)
		{
			HSound s = sounds.get(i);
			if(s.Id.equalsIgnoreCase(guid))
				sounds.play(s,loops);
		}		
	}

	private void stopSound(String guid)
	{
		for(int i=0; i<sounds.size(); i++)
		{
			HSound s = sounds.get(i);
			if(s.Id.equalsIgnoreCase(guid))
				s.stop();
		}		
	}

	/**
	 * Drivers may call this from any thread; posting to the UI thread keeps the behavior's page
	 * and view changes on that thread.
	 */
	public void handleSystemAction(Driver d, final String trigger)
	{
		application.getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				designBehaviors.Run(trigger);
			}
		});
	}

	/**
	 * Dispatches on the action type. UI commands are matched case-insensitively against the enum
	 * names, and a null or unrecognised command does nothing.
	 */
	public void HandleAction(IActionOwner Owner, HAction Action)
	{
		if(Action.actionType == EnuActionType.UI) //check to see if ui action
		{
			String command = Action.getCommand();
			if(command != null)
			{
				if(command.equalsIgnoreCase(EnuUICommand.Jump.toString()))
				{
					Jump(Action.getTarget(),EnuTransitionAnimationType.Invalid,false);
				}
				else if(command.equalsIgnoreCase(EnuUICommand.PlaySound.toString()))
				{
					playSound(Action.getTarget(),0);
				}
				else if(command.equalsIgnoreCase(EnuUICommand.PlaySoundContinuous.toString()))
				{
					// A continuous sound is requested as 30 loops, not an endless loop.
					playSound(Action.getTarget(),30);
				}
				else if(command.equalsIgnoreCase(EnuUICommand.StopSound.toString()))
				{
					stopSound(Action.getTarget());
				}
				else if (command.equalsIgnoreCase(EnuUICommand.Back.toString()))
				{
					Jump_Back();
				}
				else if (command.equalsIgnoreCase(EnuUICommand.PageTimeout.toString()))
				{
					// The target must be a decimal integer of milliseconds; Integer.parseInt
					// throws NumberFormatException for anything else.
					petPageTimeOutTimer(Integer.parseInt(Action.getTarget()));
				}
			}
		}
		else if(Action.actionType == EnuActionType.Driver)
		{
			// Only the command string is copied into the driver command; sendCommand silently
			// drops it when no driver has the action's driver key.
			DriverCommand Command = new DriverCommand();
			Command.setCommand(Action.getCommand());
			sendCommand(Action.Driver,Command);
		}
		else if(Action.actionType == EnuActionType.Application)
		{
			application.handleAppActions(Owner,Action);
		}

	}

	/**
	 * a list of pages to display for the child page objects
	 */
	public HPageList Pages;

	/**
	 * holds a preset number of pages to allow for navigating back
	 */
	public Vector<HPage> BackStack;

	/**
	 * jumps back to the last page in history.
	 */
	public void Jump_Back()
	{
		
		// Only a non-null top entry is popped, and it is revisited with back=true so Jump does not
		// push the page being left back onto the stack.
		if(BackStack.size() > 0)
		{
		 HPage Pg = BackStack.get(BackStack.size() -1);
				
		 if(Pg != null)
		 	{
            BackStack.remove(BackStack.size() -1);             
            Jump(Pg.getGuid(),EnuTransitionAnimationType.Invalid,true);
		 	}

		}
	}
	
	/**
	 * moves to the page corresponding to the passed in guid string
	 * 
	 * @param Guid - target page identifier
	 */
	public void Jump(String Guid,EnuTransitionAnimationType transition,boolean back)
	{
		// The guid match ignores case; when no page matches, nothing changes, including the timer
		// and the back stack.
		boolean samePage = false;
		HPage foundPage = null;
		HPage previousPage = null;
		for(int i=0; i<Pages.size();i++)
		{
			HPage p = Pages.elementAt(i);
			if(p.getGuid().equalsIgnoreCase(Guid))
			{
				foundPage = p;
				break;
			}
		}
		if(foundPage != null)
		{
			petPageTimeOutTimer(foundPage.getPageTimeout());
			if(currentPage != foundPage)
			{
				previousPage = currentPage;
				currentPage = foundPage;
			}
			else
				samePage = true;

			// Only forward jumps record history: the page being left is pushed when it allows
			// going back and differs from the target, so a jump to the same page pushes nothing.
			if(!back)
			{
				//save copy of page that is currently allowing us to jump int this page
				if((previousPage != null)&&(previousPage.getAllowBack())&&(!samePage))
				{
					BackStack.add(previousPage);
				}
				//trim list if we have moved past edge of stack
				if(BackStack.size() > 10)
				{
					// At most one page is added per jump, so removing the oldest entry once keeps
					// the stack at 10 entries; an eleventh push drops the earliest page.
					BackStack.remove(0);
				}
			}

			if (currentPage != null)
			{
				petPageTimeOutTimer(currentPage.getPageTimeout());
			}
	

			// The page is redrawn even when the target is already showing.
			displayPage(foundPage);

		}
	}


	/**
	 * With no pages, nothing happens. A matching home guid is shown without a transition, and the
	 * first-page fallback uses a fade.
	 */
	public void JumpHome()
	{
		if(Pages.size() > 0)
		{
			if(homePageGuid != null)
			{
				for(int i=0; i<Pages.size();i++)
				{
					HPage p = Pages.elementAt(i);
					if(p.getGuid().equalsIgnoreCase(homePageGuid))
					{
						Jump(p.getGuid(),EnuTransitionAnimationType.Invalid,false);
						return;
					}
				}
			}
			String Guid = Pages.elementAt(0).getGuid();
			Jump(Guid,EnuTransitionAnimationType.Fade,false);
		}
	}

	public HSize getScreenSize()
	{
		return application.getScreenSize();
	}

	/**
	 * get a list of all styles currently loaded into engine
	 */
	private HStyleSheet SS;


	/**
	 * Uses the live display metrics instead of application.getScreenSize(), and a square display
	 * counts as portrait.
	 */
	public boolean isLandscape()
	{
		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE); 
		DisplayMetrics displaymetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displaymetrics);

		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		return ((width>height)? true:false);
	}

	/**
	 * vector list of images utilized by engine, loaded from
	 * Resources.xml
	 */
	public HImageList images;


	/**
	 * vector list of sounds that engine is capable of playing.
	 * sounds can be played using an Action
	 * action UI playsound(guid) or its looping counterpart.
	 */
	private HSoundList sounds;

	/**
	 *  String resources
	 */
	private HStringList strings;
	
	/**
	 * picture frame images
	 */
	private HImageList PictureFrameImages;

	/**
	 * behaviors are Actions run by trigger name from system actions
	 */
	private HBehaviors designBehaviors;

	@Override
	public void addDriver(Driver driver)
	{
		// A duplicate type id throws before setEngine or put, so the old driver stays registered.
		if(registeredDrivers.containsKey(driver.getTypeId()))
		{
			throw new IllegalStateException("Supplied Driver already registered");
		}
		driver.setEngine(this);
		registeredDrivers.put(driver.getTypeId(), driver);
	}

	/**
	 * A null argument removes every driver. Otherwise removal is by type id, so any driver object
	 * with the same type id removes the registered one, and an unknown type id throws.
	 */
	@Override
	public void removeDriver(Driver driver)
	{
		if(driver == null)
		{
			registeredDrivers.clear();
		}
		else if(registeredDrivers.remove(driver.getTypeId()) == null)
		{
			throw new IllegalStateException("No such Driver registered with Engine");
		}
	}

	@Override
	public void importConfiguration(ZipFile archive)
	{
		// Order matters: resources come first so images and sounds can read from the new archive,
		// the style sheet comes before the layout because parseLayoutXML builds MainView with it,
		// and driver files are read last. Any of the three layout files may be absent and is then
		// skipped.
		configFile = new FileArchive(archive);
		images.clear();
		images.setSourceArchive(configFile);
		sounds.setSourceArchive(configFile);

		InputStream instream;
		//import, style, images and index
		instream = configFile.getLayoutFile(IMAGES_FILE_NAME);
		if(instream != null)
		{
			importImageList(instream);
			try
			{
				instream.close();
			}
			catch(IOException e)
			{
				//do nothing.
			}
		}
		instream = configFile.getLayoutFile(STYLE_FILE_NAME);
		if(instream != null)
		{
			parseStyleXML(instream);
			try
			{
				instream.close();
			}
			catch(IOException e)
			{
				//do nothing.
			}
		}
		instream = configFile.getLayoutFile(INDEX_FILE_NAME);
		if(instream != null)
		{
			importLayoutConfiguration(instream);
			try
			{
				instream.close();
			}
			catch(IOException e)
			{
				//do nothing.
			}
		}

		if(!registeredDrivers.isEmpty())
		{
			InputStream s;
			Iterator< Map.Entry<String, Driver> > registeredDriverTypeIds = registeredDrivers.entrySet().iterator();
			while(registeredDriverTypeIds.hasNext())
			{
				Map.Entry<String,Driver> driverEntry = registeredDriverTypeIds.next();
				// Each registered driver looks for drivers/<typeId>.xml. A missing entry leaves
				// that driver unconfigured, while an IOException is rethrown unchecked and ends
				// the import for the drivers still to come.
				String Driverpath =  DRIVER_FOLDER_NAME + driverEntry.getValue().getTypeId() + ".xml";
				ZipEntry zipEntry = archive.getEntry(Driverpath);
				if(zipEntry != null)
				{
					try
					{
						s = archive.getInputStream(zipEntry);
						importDriverConfiguration(driverEntry.getValue().getTypeId(), s);
						s.close();
					}
					catch (IOException e)
					{
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	protected void importLayoutConfiguration(InputStream instream)
	{
		this.parseLayoutXML(instream);
	}

	protected void importImageList(InputStream instream)
	{
		this.parseResourcesXML(instream);
	}

	/**
	 * Expects driverTypeId to be a registered key; importConfiguration only passes keys taken from
	 * the map.
	 */
	protected void importDriverConfiguration(String driverTypeId, InputStream instream)
	{
		Driver driver = registeredDrivers.get(driverTypeId);
		driver.setConfiguration(instream);
	}

	/**
	 * Copies every entry of the original archive in order. Entries that map to a registered driver
	 * are written with the driver's getConfiguration output instead, given the original bytes as
	 * input.
	 */
	@Override
	public void exportConfiguration(ZipFile originalArchive, ZipOutputStream updatedArchive)
	{
		ZipEntry entry;
		InputStream inStream = null;
		int bufferDataLen;
		byte[] buffer = new byte[128];

		//write the original archive file back
		Enumeration<? extends ZipEntry> entries = originalArchive.entries();
		while(entries.hasMoreElements())
		{
			try
			{
				Driver driver;
				entry = (ZipEntry) entries.nextElement();
				// A drivers/<typeId>.xml entry is written by the driver registered under typeId.
				if(!entry.isDirectory() && (driver=registeredDrivers.get(entry.getName().replaceFirst("^" + DRIVER_FOLDER_NAME + "(.*)\\.xml$", "$1"))) != null)
				{
					inStream = driver.getConfiguration(originalArchive.getInputStream(entry));	
					// A new entry carrying only the name is written, because the original entry's
					// size, CRC and compressed size would not match the driver's new content.
					entry = new ZipEntry(entry.getName());
				}
				else
				{
					inStream = originalArchive.getInputStream(entry);
				}
				updatedArchive.putNextEntry(entry);
				if(!entry.isDirectory())
				{
					// Streams the entry through the 128-byte buffer until read returns -1;
					// zero-length reads write nothing.
					while(-1 < (bufferDataLen = inStream.read(buffer)))
					{
						if(bufferDataLen > 0)
						{
							updatedArchive.write(buffer, 0, bufferDataLen);
						}
					}
				}
			}
			catch(IOException ioEx)
			{
				//skip entries that cannot be exported
			}
			finally
			{
				if(inStream != null)
				{
					try
					{
						inStream.close();
					}
					catch(IOException e2){};
				}
			}
		}
	}

	/**
	 * The modes are recorded at once, while the view work is posted to the UI thread and does
	 * nothing if no layout has been parsed. The splash screen replaces the home page when a
	 * landscape loading panel is set.
	 */
	@Override
	public void start(EngineStartModes modes)
	{
		lastStartMode = modes;
		Log.e("O2","uitool kit start called");
		application.getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(MainView != null)
				{
					MainView.startAnimation(fadeIn());
					MainView.ObjectAdded();
					if(loadingPanel_land != null)
					{
						displaySplashScreen();
					}
					else
					{
						JumpHome();
					}
					// Drivers start at once only with an address and outside demo mode. Otherwise
					// the once-a-second retry task takes over, and that task also skips demo mode.
					if(isDHCP() && (!isDemo()))
						startDrivers(lastStartMode);
					else
						startDHCPTimer();
				}
			}
		});
	}
	
	/**
	 * With null modes every driver starts with a null mode; otherwise each driver receives the
	 * mode that modes holds for its type id.
	 */
	private void startDrivers(EngineStartModes modes)
	{
		if(!registeredDrivers.isEmpty())
		{
			for(Iterator<Driver> i=registeredDrivers.values().iterator(); i.hasNext(); )
			{
				Driver driver = i.next();
				if(modes != null)
				{
					String mode = modes.getDriverMode(driver.getTypeId());					
					driver.start(mode);
				}
				else
				{
					driver.start(null);
				}
			}
		}
	}

	/**
	 * Posts a waiting status to the splash screen, the pages and the application. Earlier retries
	 * are removed before rescheduling, so repeated calls keep a single pending poll.
	 */
	private void startDHCPTimer()
	{
		//notify that we are waiting for DHCP to complete
		NotificationList nl = new NotificationList();
		nl.add(new EngineNotification("Omni2","connection","status", "Waiting for IP Address"));
		notify(nl);
		
		if(dhcpTimer!=null)
		{
			dhcpTimer.removeCallbacks(mRetryTimeTask);
			dhcpTimer.postDelayed(mRetryTimeTask,1000);
		}
	}
	
	private void stopRetryTimer()
	{
		if(dhcpTimer!=null)
			dhcpTimer.removeCallbacks(mRetryTimeTask);
	}
	
	/**
	 * A null address, meaning no non-loopback address at all, also counts as not yet configured.
	 */
	public  boolean isDHCP()
	{
		//get our IP address; a 169.x address means no DHCP lease yet
		String ipaddress = getLocalIpAddress();
		if((ipaddress != null)&&(!ipaddress.startsWith("169")))
		{
			return true;
		}
		return false;
	}
	
	public boolean isDemo()
	{
		return isDemo;
	}
	
	/**
	 * Returns the first non-loopback address in interface enumeration order, which may be IPv4 or
	 * IPv6 text. It returns null when there is none or when listing the interfaces throws
	 * SocketException.
	 */
	public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {

        }
        return null;
    }
	
	public void restart()
	{
		
	}

	/**
	 * The retry timer and the drivers are stopped on the calling thread, but page and view
	 * teardown is posted to the UI thread, so it can run after the drivers have stopped. MainView
	 * itself is kept, so a later start still passes its null check.
	 */
	@Override
	public void stop()
	{
		stopRetryTimer();
		application.getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				Pages.objectRemoved();
				if(MainView != null)
				{
					MainView.objectRemoved();
					MainView.removeAllViews();
				}
				currentPage = null;
			}
		});
		if(!registeredDrivers.isEmpty())
		{
			for(Iterator<Driver> i=registeredDrivers.values().iterator(); i.hasNext(); )
			{
				i.next().stop();
			}
		}				
		stopPageTimeOutTimer();
		PictureFrameImages.stop();
		images.stop();
	}

	/**
	 * After this the archive is closed and the image and sound lists are empty, so another
	 * importConfiguration is needed before the UI can show resources again.
	 */
	public void shutdown()
	{
		stop();
		freeResources();
	}

	private void freeResources()
	{
		if(configFile !=null)
		{
			configFile.close();
			configFile = null;
		}
		images.clear();
		sounds.clear();
	}

	@Override
	public String getHomePageGuid()
	{
		return this.homePageGuid;
	}

	@Override
	public void setHomePageGuid(String homePageGuid)
	{
		this.homePageGuid = homePageGuid;
	}

	/**
	 * Maps page name to guid; when two pages share a name, the later page's guid wins.
	 */
	@Override
	public Map<String, String> getPageNames()
	{
		Map<String, String> map = new HashMap<String, String>();
		for(int i=0; i<Pages.size(); i++)
		{
			map.put(Pages.elementAt(i).getName(),Pages.elementAt(i).getGuid());
		}
		return map;
	}

	/**************************************************
	 * Associates a splash screen with the engine
	 * 
	 * @param landscape
	 * @param portrait
	 *************************************************/
	public void setLoadingPanel(HPanel landscape,HPanel portrait)
	{
		loadingPanel_land = landscape;
		loadingPanel_port = portrait;
	}

	/*****************************************************
	 * Display splash screen panel
	 *****************************************************/
	public void displaySplashScreen()
	{
		if(!isLandscape())
		{
			if(loadingPanel_port != null)
			{
				this.splashPanel = loadingPanel_port;
				splashPanel.ObjectAdded();
				MainView.ShowPanel(loadingPanel_port,EnuTransitionAnimationType.Fade);
			}
		}
		else if(loadingPanel_land != null)
		{
			this.splashPanel = loadingPanel_land;
			splashPanel.ObjectAdded();
			MainView.ShowPanel(loadingPanel_land,EnuTransitionAnimationType.Fade);
		}
	}

	/*****************************************************
	 * Main View fade in animation
	 ****************************************************/
	private Animation fadeIn()
	{
		Animation inAnim = new AlphaAnimation(0, 1);
		inAnim.setDuration(1000);
		return inAnim;
	}

	/**************************************************
	 * Driver notification
	 * 
	 * @param n
	 *************************************************/
	public void notify(final EngineNotificationInt n)
	{
		// Runs on the UI thread so that pages and the splash panel are only touched there; each
		// page receives the value, and then the application does.
		application.getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(splashPanel != null)
				{
					splashPanel.DriverNotification(n.getDriverId(),n.getObjectId(),n.getProperty(),n.getValue());
					splashPanel.postInvalidate();
				}
				for(int i=0; i<Pages.size(); i++)
				{
					HPage p = Pages.elementAt(i);
					p.DriverNotification(n.getDriverId(),n.getObjectId(),n.getProperty(),n.getValue());
				}
				/**
				 * notify the client as well
				 */
				application.notifyApp(n);
				MainView.refreshDrawableState();
			}
		});
	}

	public void notify(final NotificationList l)
	{
		application.getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(splashPanel != null)
				{
					for(int j=0;j<l.size(); j++)
					{
						// Every list element must be an EngineNotification, because the cast
						// throws for any other implementation.
						EngineNotification n = (EngineNotification) l.get(j);
						splashPanel.DriverNotification(n.getDriverId(),n.getObjectId(),n.getProperty(),n.getValue());
					}
					splashPanel.postInvalidate();
				}
				Pages.notify(l);
				application.notifyApp(l);


				MainView.refreshDrawableState();  
			}
		});
	}

	/************************************************
	 * display a page
	 * @param p - page
	 ***********************************************/
	private void displayPage(HPage p)
	{
		if(p != null)
		{
			// In portrait the portrait panel is preferred and gets the screen size with its width
			// and height values exchanged; the landscape panel, at the screen size as given, is
			// the fallback.
			if(!isLandscape()) //check to see if landscape flags, which way is up??
			{
				if(p.getPortrait() != null) //if portrait panel exists in model
				{
					HSize s = getScreenSize();
					MainView.setSize(new HSize(s.h,s.w,s.fillHeigth,s.fillWidth));				
					MainView.ShowPanel(p.getPortrait(),EnuTransitionAnimationType.Invalid);

					MainView.ObjectAdded();
				}
				else if(p.getLandscape() != null)
				{
					MainView.setSize(getScreenSize());
					MainView.ShowPanel(p.getLandscape(),EnuTransitionAnimationType.Invalid);
					MainView.ObjectAdded();
				}
			}
			else
			{
				// In landscape the landscape panel at the plain screen size is preferred, and the
				// portrait panel with exchanged dimensions is the fallback.
				if(p.getLandscape() != null)
				{
					MainView.setSize(getScreenSize());
					MainView.ShowPanel(currentPage.getLandscape(),EnuTransitionAnimationType.Invalid);
					MainView.ObjectAdded();
				}
				else if(currentPage.getPortrait() != null)
				{
					HSize s = getScreenSize();
					MainView.setSize(new HSize(s.h,s.w,s.fillHeigth,s.fillWidth));				
					MainView.ShowPanel(p.getPortrait(),EnuTransitionAnimationType.Invalid);
					MainView.ObjectAdded();
				}
			}

		}
	}

	@Override
	public void orientationChange()
	{
		// displayPage sets the size again for the chosen panel; with no current page, only this
		// resize happens.
		MainView.setSize(getScreenSize());
		displayPage(currentPage);	
	}

	protected void sendCommand(String driverType, DriverCommandInt cmd)
	{
		// Exact, case-sensitive key lookup, unlike getDriver below; an unknown type drops the
		// command.
		Driver d = registeredDrivers.get(driverType);
		if(d != null)
		{
			d.doCommand(cmd);
		}		
	}
	/**
	 * Scans the keys ignoring case and returns the first match, or null when none matches.
	 */
	public Driver getDriver(String driverType)
	{
		Driver driver=null;
		Iterator<String> keySetIterator = registeredDrivers.keySet().iterator();

		while(keySetIterator.hasNext())
		{
			String key = keySetIterator.next();

			if(key.equalsIgnoreCase(driverType))
			{
				driver = registeredDrivers.get(key);
				break;
			}
		}
		return driver;
	}

	public int get_sleepTime() {
		return sleepTime;
	}

	public void set_sleepTime(int _sleepTime) {
		this.sleepTime = _sleepTime;
	}

	public int get_frameTime() {
		return frameTime;
	}

	public void set_frameTime(int _frameTime) {
		this.frameTime = _frameTime;
	}

	private int sleepTime;

	private int frameTime;

	private Handler pictureFrameTimer;

	private Handler pageTimeoutHandler;

	private HObjectList objectList; 

	/**
	 * @return the enableKeyClick
	 */
	public boolean isEnableKeyClick()
	{
		return enableKeyClick;
	}

	/**
	 * @param enableKeyClick the enableKeyClick to set
	 */
	public void setEnableKeyClick(boolean enableKeyClick)
	{
		this.enableKeyClick = enableKeyClick;
	}

	@Override
	public String RetrieveValue(String param) 
	{
		return null;
	}

	@Override
	public Context getContext()
	{
		return application.getContext();
	}
	
	@Override
	public void driverLoadingNotification(Driver driver, EnuDriverLoadingState s)
	{
		application.driverLoadingNotification(driver, s);
	}
	
	private boolean enablePageTimeoutTime;

	public boolean getEnablePageTimeoutTime() {
		return enablePageTimeoutTime;
	}

	/**
	 * Turning this off does not cancel a timeout that is already posted; the next touch or jump
	 * does.
	 */
	public void setPageTimeoutTime(boolean enablePageTimeoutTime) {
		this.enablePageTimeoutTime = enablePageTimeoutTime;
	}

	/**
	 * Returns true for a null id or null list and for the "system" id, and false for an
	 * unregistered driver. Otherwise it returns false at the first dependency the driver rejects:
	 * with three dependencies where the second fails, the third is never checked.
	 */
	@Override
	public boolean verifyDependency(String driverId, Dependencies dependencies)
	{
		boolean result = true;
		if ((driverId != null) && (dependencies!=null))
		{
			if (!driverId.equalsIgnoreCase("system"))
			{
				Driver driver = getDriver(driverId);
				if (driver!= null)
				{
					for (int i = 0; i < dependencies.size(); i++)
					{
						Dependency depen = (Dependency)dependencies.get(i);
						if (!driver.verifyDependency(depen))
							return false;
					}
					return result;
				}
				return false;
			}
			return result;
		}
		return result;
	}

	@Override
	public void setSystemTime(int year, int month, int day, int hour, int min)
	{
		application.setSystemTime(year, month, day, hour, min);		
	}

	/**
	 * Only ids that start with '/' are keys: "/title" looks up "title". A missing key, or an id
	 * without the slash such as "Hello", comes back unchanged, so "/missing" returns "/missing".
	 */
	@Override
	public String getS(String id)
	{
		String str = id;
		if ((id != null) && (id.length() > 0) && (id.charAt(0) == '/'))
		{
			id = id.substring(1);
			String v = (String)strings.valuePairs.get(id);
			if (v != null)
				str = v;
		}
		return str;
	}
}
