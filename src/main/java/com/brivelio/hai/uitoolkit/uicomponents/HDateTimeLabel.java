/*
 * Shows the current date and time as label text and keeps it current while the label is in a
 * layout. ObjectAdded starts a java.util.Timer and paints once at once. The timer's background
 * thread calls frameMethod every second, which hands the update to the activity's UI thread.
 * objectRemoved cancels the timer. The text goes through the inherited setText, so it passes the
 * engine's string lookup like any other label text.
 */
package com.brivelio.hai.uitoolkit.uicomponents;

import android.content.Context;
import android.util.AttributeSet;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseParent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

public class HDateTimeLabel extends HLabel
{
	@Override
    public String getDriverId()
    {
        return driverId;
    }
	public String getDriverProp()
    {
        return _DriverProp;
    }
    protected  String _DriverId;
    protected  String _DriverProp;
    
    private Timer _updateTimer;

    public HDateTimeLabel(Context context) {
        super(context);
    }

    public HDateTimeLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The toolkit argument is not used; the engine comes from the parent through HLabel's
     * constructor.
     */
    public HDateTimeLabel(Context context, IBaseParent parent, UIToolkit HAIML)
    {
        super(context,parent);  // must call super

  
    }
    
    
    public void ObjectAdded()
    {
        startTimer();
        frameMethod();
    }
    
    
    public void objectRemoved()
    {
        stopTimer();
    }
    
    private void startTimer() 
    {
    	// Cancelling any earlier timer first keeps a repeated ObjectAdded from leaving two timers
    	// updating the same label.
    	if (_updateTimer != null)
    	{
    		_updateTimer.cancel();
    		_updateTimer.purge();
    		_updateTimer = null;
    	}
    	_updateTimer = new Timer();
        //refresh the displayed time every second, starting after one second
        _updateTimer.scheduleAtFixedRate( new TimerTask() {
            public void run() {
                      
                frameMethod();
            }
        }, 1000, 1000);
  

    }
    
    
    private void stopTimer()
    {
    	if ( _updateTimer != null )
    	{
    		this._updateTimer.cancel();
    		_updateTimer.purge();
    		this._updateTimer = null;
    	}
    }
    
    /**
     * The timer calls this from its own thread, so the view change is posted to the UI thread, the
     * only thread where Android views may be changed.
     */
    private void frameMethod()
    {
    	engine.application.getActivity().runOnUiThread(new Runnable() {
			public void run()
			{
				updateDateTime();
			}
		});
    	
    }
    
    private void updateDateTime()
    {
        Date now = new Date();
        // The pattern gives abbreviated month, day, four-digit year and 12-hour time with an AM/PM
        // marker, in the default locale. It shows minutes but no seconds, so most one-second ticks
        // repeat the same text.
        SimpleDateFormat fmt = new SimpleDateFormat("MMM d, yyyy, h:mm a");
        String formatted = fmt.format(now);
        
        setText(formatted);
    }
    
	@Override
    public void FromXML(XmlPullParser parser)
    {
    	Properties.ParseBaseAttributes(parser, this);
    }
   
}
