/*
 * Runs a full-screen WebView touch panel and connects its page scripts to the local network. The
 * network side covers UDP listeners on fixed ports, a beacon listener that offers a GUI file
 * download, Netty TCP clients, SSDP multicast and a small HTTP server for UPnP NOTIFY requests.
 * Inbound traffic becomes "javascript:" strings passed to doJSString, which queues them in
 * pendingJSStrings while pageIsLoading is true and otherwise posts a jsRunnable to the UI thread;
 * onPageFinished flushes that queue. Page scripts call back through androidJI, registered as
 * "androidJI", to send UDP, open TCP connections, store objects and cache feedback values in
 * FBIDs. onCreate picks the storage folder and start page and then calls initializeApp to open the
 * listeners; onPause and onDestroy close sockets and cancel tasks, and onResume reopens them.
 */
package com.seldarel.bitwiselib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import argo.jdom.JdomParser;
import argo.jdom.JsonNode;
import argo.jdom.JsonRootNode;
import argo.jdom.JsonStringNode;

import com.seldarel.asynchelper.AsyncHelper;
import com.seldarel.mywebview.myWebView;
import com.brivelio.hai.androidlib.discovery.Discovery;
import com.brivelio.hai.androidlib.updater.IOT7Application;
import com.brivelio.hai.androidlib.updater.Updater;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.oio.OioClientSocketChannelFactory;
import org.json.JSONException;
import org.json.JSONObject;


@SuppressLint("SetJavaScriptEnabled")

public class TouchActivity extends Activity implements IOT7Application {
	
	//WebView Members
	static myWebView mWebView;
	/**
	 * Keys into the "BitWiseTouchPrefs" store. Every value is kept as a string, and the on/off
	 * settings use "TRUE" and "FALSE", so readPref returning "" for an unset key reads as off
	 * everywhere these are compared.
	 */
	private final static String LAST_PAGE = "LAST_PAGE";
	private final static String USE_LAST_PAGE = "USE_LAST_PAGE";
	private final static String STARTUP_GUI = "STARTUP_GUI";
	private final static String USE_SD_CARD = "USE_SD_CARD";
	/**
	 * "TRUE" makes onCreate load the start page from the local GUI folder. The useExternal menu
	 * items store the inverse: useExternalOn writes "FALSE" and useExternalOff writes "TRUE".
	 */
	final static String USE_LOCAL = "USE_LOCAL";
	private final static String ALLOWED_ORIENTATIONS = "ALLOWED_ORIENTATIONS";
	private final static String PREVENT_SLEEP = "PREVENT_SLEEP";
	private final static String PLAY_SOUNDS = "PLAY_SOUNDS";
	private final static String REMOTE_PATH = "REMOTE_PATH";
	WifiManager wifi;
	SoundManager mSoundManager;
	android.net.wifi.WifiManager.MulticastLock multicastLock;
	ProgressDialog pd;
	public androidJI ji;
	/**
	 * Controller MACs not yet answered by discovery. androidJI.verifyMACs fills it from a comma
	 * list, MacHandler.handle removes each reply's MAC, and macTimer keeps rebroadcasting while it
	 * still holds entries.
	 */
	ArrayList<String> requiredMACs;
	ArrayList<String> discoveredMACs;
	DatagramSocket twoWayTCPHubRcvSocket;
	twoWayTCPHubListenerTask twoWayTCPHubRcvTask; 
	/**
	 * Set by verifyMACs on its first call so that discovery is started at most once per activity
	 * instance.
	 */
	public Boolean didAttemptDiscovery=false;
	DatagramSocket discoveryRcvSocket;
	/**
	 * discoveryRetries counts rebroadcasts within one round (up to 3), discoveryFailures counts
	 * exhausted rounds (up to 5) before macTimer shows the blocking dialog; both are reset by
	 * verifyMACs and by MacHandler once every MAC is found.
	 */
	public int discoveryRetries = 0;
	public int discoveryFailures = 0;
	ReceiveUDPDiscoveryTask discoveryRcvTask;
	DatagramSocket beaconRcvSocket;
	ReceiveUDPBeaconTask beaconRcvTask;
	DatagramSocket twoWayBC4RcvSocket;
	twoWayBC4ListenerTask twoWayBC4RcvTask;
	DatagramSocket twoWay232RcvSocket;
	twoWay232ListenerTask twoWay232RcvTask;
	/**
	 * "host:port" keys of TCP connections that have been started but not yet reported connected or
	 * timed out. The connect methods consult it to drop duplicate requests, and
	 * handleTCPClientStateChange removes the key.
	 */
	public ArrayList<String> pendingHosts = new ArrayList<String>();
	/**
	 * When true, doJSString queues strings instead of running them; onPageFinished sets it back to
	 * false after flushing the queue.
	 */
	public boolean pageIsLoading=false;
	/**
	 * appIsRunning is cleared in onPause and onDestroy so handleTCPClientStateChange closes
	 * channels instead of scheduling reconnects; macTimer keeps working while either flag is set.
	 */
	public Boolean appIsRunning = true;
	public Boolean appIsPaused = false;
	private BroadcastReceiver batteryReceiver;
	private TextView waitingLb;
	private ProgressBar waitingPb; 
	SAXHandler SaxHandler;
	SAXParser saxParser;
	SAXParserFactory factory = SAXParserFactory.newInstance();
	UPnPMulticastListenerTask ssdpTask;  
	public NetworkInterface myWifiInterface;
	private boolean fromConfigChange = false;
	boolean firstRun = true;
	Boolean usingSD;
	boolean updaterRunning = false;
	UpnpHTTPServer myUpnpHTTPServer;
	/**
	 * Decrypted text of jscript/enc.js, read once in initializeApp and injected into every page in
	 * onPageFinished; empty when the file is missing or cannot be decrypted.
	 */
	public String encryptedJS = "";
	public String currentTime = "";
	public String currentBattery = "";
	public String currentDate = "";
	
	//Async HTTP Connector
	Executor exec = Executors.newCachedThreadPool();
	/**
	 * The Netty client factory runs blocking-socket channels on the cached pool above, so each
	 * open TCP connection holds a pool thread.
	 */
	ChannelFactory clientFactory = new OioClientSocketChannelFactory(exec);
	/**
	 * Open TCP channels. tcpChannelIsAlreadyConnected and gtcpSendHexOnPort search it by remote
	 * host and port, and closeAllTCPClients closes every member at once.
	 */
	ChannelGroup tcpChannels = new DefaultChannelGroup();
	
	//GUI Members
	RelativeLayout mLayout;
	/**
	 * Page dimensions reported by the page through androidJI.setScreenSize, and the percent scale
	 * derived from them in setWebViewFrameSize.
	 */
	int docWidth=0;
	int docHeight=0;
	int docScale;
	
	GestureDetector gestureDetector;
	GestureDetector.SimpleOnGestureListener gestureListener;
	
	//Omni Members
	OmniWrapper omniWrapper;
	
	//twoWay Members	
	String deviceName = "Android Device";
	/**
	 * Unbound socket used by AsyncUDPSender when no twoWayUDPListenerTask owns the destination
	 * port, so such packets leave from an ephemeral local port.
	 */
	DatagramSocket DefaultUdpSenderSocket;
	/**
	 * Opened by the SSDP listener thread; discoverSSDP also sends its M-SEARCH through this socket
	 * so the replies reach the thread that is receiving on it.
	 */
	MulticastSocket UPnPMulticastRcvSocket;
	String serialData = "";
	/**
	 * Threads started here and by the listener tasks; onDestroy interrupts each one still alive.
	 */
	ArrayList<Thread> startedThreads = new ArrayList<Thread>();
	ArrayList<twoWayUDPListenerTask> twoWayUDPListenerTasks = new ArrayList<twoWayUDPListenerTask>();
	/**
	 * Ports requested through androidJI.udpListen, kept as strings. Unlike twoWayUDPListenerTasks
	 * this list is not cleared on pause, so onResume can reopen a listener for each entry.
	 */
	ArrayList<String> udpPortsICareAbout = new ArrayList<String>();
	String storageLocation="";
	String storedObjectLocation="";
	
	
	/**
	 * Starts the discovery service and the updater once; the updaterRunning flag turns every later
	 * call into a log line.
	 */
	public void updaterStartup(){
		if(updaterRunning){
			Log.i("UPDATER PARENT","Discovery & Updater already running, nevermind");
		}
		else{
			updaterRunning=true;
			Log.i("UPDATER PARENT","Starting Up OT7 Discovery & Updater");	
		
		    // A package lookup failure leaves pInfo null, and Discovery then starts without a
		    // version string.
		    PackageInfo pInfo = null;
			try {
				pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			// A Discovery failure is only logged; the updater below is started regardless.
			try {
				Discovery d= new Discovery(this);
				if(pInfo!=null){
					d.setVersion(pInfo.versionName);
				}
				d.start();
			}
			catch(Exception E){
				Log.i("UPDATER PARENT","Discovery Startup Exception? "+E.getMessage());
			}
			byte[] k = new byte[16];
			// The updater is given a 16-byte key array and started; it reports back through the
			// startedDownload, downloadProgress and downloadError callbacks at the end of this
			// class.
			Updater u=new Updater(this);
			u.setKey(k);
			u.start();
		}
	}

	
	/**
	 * Writes one string setting. commit() writes synchronously, so a readPref straight after sees
	 * the new value; mode 0 is the same private file readPref opens.
	 */
	private void writePref(String pref,String val){
	  SharedPreferences myPrefs = this.getSharedPreferences("BitWiseTouchPrefs",0);
	  SharedPreferences.Editor prefsEditor = myPrefs.edit();
	  prefsEditor.putString(pref, val);
	  prefsEditor.commit();
	}
	/**
	 * Returns "" for a key that was never written, so callers can compare without a null check.
	 */
	private String readPref(String pref){
		  SharedPreferences mySharedPreferences;
		  mySharedPreferences = getSharedPreferences("BitWiseTouchPrefs", Activity.MODE_PRIVATE);
		  String retVal = mySharedPreferences.getString(pref, "");
		  return retVal;
	}
	/**
	 * True only on an exact, case-sensitive match; an unset key matches only "".
	 */
	private boolean comparePrefString(String pref, String val){
		String p = readPref(pref); 
		return p.equals(val);
	}
	
	
	/**
	 * Starts the network side. It runs from onCreate after setStorageLocation and after mWebView
	 * is assigned, because decryptJS reads below storageLocation and clearCache needs the WebView.
	 */
	public void initializeApp(){	
		try{  
			// HTTP server on port 2869 that receives UPnP NOTIFY requests; a bind failure is
			// swallowed and the app runs without it.
			myUpnpHTTPServer = new UpnpHTTPServer(2869, new File(""));
		} catch (Exception e) {
			
		}
		try {
			// Shared sender socket on an ephemeral port; if this fails the field stays null and
			// sends to ports without a listener fail inside AsyncUDPSender.
			DefaultUdpSenderSocket = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		beaconRcvTask= new ReceiveUDPBeaconTask();
		beaconRcvTask.myWifi = myWifiInterface;
		// Beacon listener on 9993; a matching beacon leads to beaconReceived and the GUI download
		// prompt.
		AsyncHelper.executeAsyncTask(beaconRcvTask,9993);
		startListeners();
		mWebView.clearCache(true);
		// Decrypted once here and reused on every page load by onPageFinished.
		encryptedJS = decryptJS("enc.js");
	}

	/** Starts the two-way (BC4, 232, TCP hub) and SSDP listeners. */
	private void startListeners(){
		// Fixed listener ports: 5201 for BC4 packets, 5750 for 232 hub data, 5751 for TCP hub
		// data; the SSDP task binds its own port. New task objects are built on each call because
		// an AsyncTask can be executed only once, which lets onResume call this again.
		twoWayBC4RcvTask= new twoWayBC4ListenerTask();
		AsyncHelper.executeAsyncTask(twoWayBC4RcvTask,5201);
		twoWay232RcvTask= new twoWay232ListenerTask();
		AsyncHelper.executeAsyncTask(twoWay232RcvTask,5750);
		twoWayTCPHubRcvTask= new twoWayTCPHubListenerTask();
		AsyncHelper.executeAsyncTask(twoWayTCPHubRcvTask,5751);
		ssdpTask= new UPnPMulticastListenerTask();
		ssdpTask.myWifi = myWifiInterface;
		AsyncHelper.executeAsyncTask(ssdpTask);
	}
	
	// Begin Async HTTP Connector
	public void closeAllTCPClients(){
		tcpChannels.close();
	}
	
	private void connectTCPClient(String h, Integer p,TCPClientHandler ha,String stag){
		if(tcpChannelIsAlreadyConnected(h,p)) 
			return;
		String ph = h.toString()+":"+p.toString();
		if(pendingHosts.contains(ph)){
			return;
		}
		else{
			 pendingHosts.add(ph);
		}		
		Thread t = new Thread(new clsTCPConnector(h, p,this,clientFactory, ha,false,"",stag));
		t.start();
		startedThreads.add(t);
	}
	/**
	 * Same duplicate check as connectTCPClient; the gtag is passed on so state changes raise
	 * onGTCPConnect, onGTCPClose and onGTCPError in the page.
	 */
	private void connectGTCPClient(String h, Integer p,TCPClientHandler ha,String gtag){
		if(tcpChannelIsAlreadyConnected(h,p)) 
			return;
		String ph = h.toString()+":"+p.toString();
		if(pendingHosts.contains(ph)){
			return;
		}
		else{
			 pendingHosts.add(ph);
		}		
		clsTCPConnector gt =new clsTCPConnector(h, p,this,clientFactory, ha,false,gtag);
		Thread t = new Thread(gt);
		t.start();
		startedThreads.add(t);
	}
	
	/**
	 * Same duplicate check; the true argument is the delimit flag that handleTCPClientStateChange
	 * reads to reconnect through this method again.
	 */
	private void connectTouchClient(String h, Integer p,TCPClientHandler ha){
		if(tcpChannelIsAlreadyConnected(h,p)) 
			return;
		String ph = h.toString()+":"+p.toString();
		if(pendingHosts.contains(ph)){
			return;
		}
		else{
			 pendingHosts.add(ph);
		}		
		Thread t = new Thread(new clsTCPConnector(h, p,this,clientFactory, ha,true));
		t.start();
		startedThreads.add(t);
	}
	/**
	 * Shared buffer for building script strings; it is cleared at the start of each use, and both
	 * users are synchronized methods.
	 */
	static StringBuilder gtcpbuilder=new StringBuilder();
	/**
	 * Forwards data from a tagged connection to onGTCPData(host, port, gtag, hex). The setTimeout
	 * of 1 ms and the try/catch keep a page without that handler from raising an error.
	 */
	public synchronized void gtcpChannelReceivedTwoWayData(String hex,String host,Integer port,String gtag){
		if(pageIsLoading){
		}
		gtcpbuilder.delete(0, gtcpbuilder.length());
		gtcpbuilder.append("javascript:setTimeout(function(){try{onGTCPData('");
		gtcpbuilder.append(host);
		gtcpbuilder.append("','");
		gtcpbuilder.append(port.toString());
		gtcpbuilder.append("','");
		gtcpbuilder.append(gtag);
		gtcpbuilder.append("','");
		gtcpbuilder.append(hex);
		gtcpbuilder.append("')}catch(e){}},1)");
		String javascript=gtcpbuilder.toString();
		doJSString(javascript);
	}
	/**
	 * Routes TCP data by port. Port 5003 goes to twoWayTCPReceived unless the tag is "bc1serial";
	 * port 7000 is split into messages; every other port, and 5003 with "bc1serial", goes to
	 * twoWaySerialReceived with the port number.
	 */
	public synchronized void tcpChannelReceivedTwoWayData(String hex,String host,Integer port,String STag){
		if(pageIsLoading){}
		if ((port==5003)&&(!STag.equals("bc1serial"))){
			gtcpbuilder.delete(0, gtcpbuilder.length());
			gtcpbuilder.append("javascript:setTimeout(function(){try{twoWayTCPReceived('");
			gtcpbuilder.append(host);
			gtcpbuilder.append("','");
			gtcpbuilder.append(hex);
			gtcpbuilder.append("')}catch(e){}},1)");
			String jscript=gtcpbuilder.toString();
			doJSString(jscript);
		}
		else if (port==7000){
			// Port 7000 data is a run of messages each ended by ":\r". For
			// "bwr:get:fb:12:ON:\rxyz:\r" the chunks are "bwr:get:fb:12:ON" and "xyz"; the first
			// becomes feedback id "12" with value "ON", the second is passed on as "xyz:\r".
			String[] chunks = hex.split(":\r");
			for (int i=0;i<chunks.length;i++){
				String ch = chunks[i];
				if (ch.startsWith("bwr:get:fb:")){				
					String[] fb = ch.split(":");
					// Needs at least five fields so fb[3] is the id and fb[4] the value; shorter
					// feedback chunks are dropped.
					if (fb.length>=5){
						String fbid = fb[3];
						String val = fb[4];
						ji.FBIDs.put(fbid, val);
						String javascript = "javascript:setTimeout(function(){try{showFB('"+fbid+"','"+val+"')}catch(e){}},1)";
						doJSString(javascript);
					}		
				}
				else{
					// The chunk and its restored terminator are URL-encoded with the platform
					// default charset so quotes and the carriage return cannot break the
					// single-quoted script literal; "xyz:\r" becomes "xyz%3A%0D".
					ch=URLEncoder.encode(ch + ":\r");
					String javascript = "javascript:setTimeout(function(){bc1TouchClientReceived('"+host+"','"+ch+"')},1)";
					doJSString(javascript);
				}
			} 
		}
		else{
			String jscript=	"javascript:setTimeout(function () {twoWaySerialReceived('"+host+"','"+hex+"','"+port+"')},1)";
			doJSString(jscript);
		}
	}
	
	/**
	 * Single entry point for script strings and page URLs alike: null or empty input is ignored,
	 * strings are queued while a page is loading, and otherwise jsRunnable decides on the UI
	 * thread whether to load or evaluate them.
	 */
	public synchronized void doJSString(String jscript){
		try{
				if(jscript==null || jscript.length()==0) return;
				// Queued strings are replayed in arrival order by flushPendingJSStrings once
				// onPageFinished runs.
				if(pageIsLoading){
					this.pendingJSStrings.add(jscript);
				}
				else{
					jsRunnable runner = new jsRunnable(jscript,this);
					this.runOnUiThread(runner);
				}
		} catch(Exception e){}
	}
	
	/**
	 * Strings held back while pageIsLoading is true; guarded by the activity lock through the
	 * synchronized methods that touch it.
	 */
	public ArrayList<String> pendingJSStrings = new ArrayList<String>();
	
	/**
	 * Called from onPageFinished on the UI thread, so loadUrl is used directly rather than through
	 * jsRunnable. An exception part way through skips the clear, and the remaining strings stay
	 * queued.
	 */
	public synchronized void flushPendingJSStrings(){
		try {	
				for (String js : pendingJSStrings ) {
					mWebView.loadUrl(js);
				}
				pendingJSStrings.clear();
		} catch(Exception e){}
	}
	
	/**
	 * Reacts to a TCP client's state change. Three outcomes: timed out, connected, or closed; only
	 * a close schedules a reconnect, 500 ms later, through the same connect method that opened the
	 * channel.
	 */
	public synchronized void handleTCPClientStateChange(final TCPClientHandler h){
			final String host = h.host;
			final Integer port = h.port;
			final Boolean state = h.state;
			final Boolean timedOut = h.timedOut;
			final TouchActivity tAct = h.tAct;
			// After onPause or onDestroy the channels are closed on a pool thread and nothing is
			// reported or reconnected.
			if(!appIsRunning){
				exec.execute(new Runnable(){ public void run(){ tAct.tcpChannels.close(); }});
				return;
			}
			// A timeout reports onGTCPError for tagged connections and frees the pending key so a
			// later request can try again; no reconnect is scheduled from this branch.
			if (timedOut){
				if(!h.GTag.equals("")){
					String js = "javascript:setTimeout(function(){onGTCPError('"+host+"','"+port+"','"+h.GTag+"', 'Timed Out')},1)";
					tAct.doJSString(js);
				}
				pendingHosts.remove(host + ":" + port.toString());
				 h.timedOut=false;
			     java.util.TimerTask tsk = new java.util.TimerTask() {
			    	 @Override
			         public void run() { }
			    };
			    java.util.Timer t = new java.util.Timer();
			    t.schedule(tsk,500);
				return;
			}
	        else if (state == true) {            
	        	// The pending key is removed once connected; the open channel itself now answers
	        	// the duplicate check.
	        	pendingHosts.remove(host+":"+port.toString());    
	            if (port==7000){
	            	String jscript = "javascript:setTimeout(OnBC1Connect,1)";
	            	doJSString(jscript);
	            }
	            if(!h.GTag.equals("")){
					String js = "javascript:setTimeout(function(){onGTCPConnect('"+host+"','"+port+"','"+h.GTag+"')},1)";
					tAct.doJSString(js);
				}
	            String jscript = "javascript:setTimeout(function () {make232Hub('"+host+"',true)},1)";
	            doJSString(jscript);
	        }
	        else{	        	
	            // A close is reported to the page before the reconnect is scheduled, so the page
	            // sees make232Hub(host, false) before any later connect.
	            if(!h.GTag.equals("")){
					String js = "javascript:setTimeout(function(){onGTCPClose('"+host+"','"+port+"','"+h.GTag+"')},1)";
					tAct.doJSString(js);
				}
	        	String jscript = "javascript:setTimeout(function () {make232Hub('"+host+"',false)},1)";
	        	doJSString(jscript);
				h.timedOut=false;
				java.util.TimerTask tsk = new java.util.TimerTask() {
					@Override
					public void run() { 
						// Reconnect choice: a non-empty GTag selects connectGTCPClient, otherwise
						// the delimit flag selects connectTouchClient, otherwise connectTCPClient
						// with the stored STag.
						if(!h.GTag.equals("")) tAct.connectGTCPClient(host, port,h,h.GTag);
						else if(h.delimit) tAct.connectTouchClient(host, port,h);
						else tAct.connectTCPClient(host, port,h,h.STag);
					}
				};
				java.util.Timer t = new java.util.Timer();
				t.schedule(tsk,500);
	        }
	        
	 }
	 
	 /**
	  * Compares each channel's remote host string and port with the request. getHostString returns
	  * the host as the address was created, so a hostname and its numeric address count as
	  * different hosts. Falls back to the pending list when no channel matches.
	  */
	 public boolean tcpChannelIsAlreadyConnected(String host, Integer port) {
		boolean retVal = false;
		for (Channel ch : tcpChannels) {
			InetSocketAddress adr = (InetSocketAddress) ch.getRemoteAddress();
			if (adr.getHostString().equals(host) && adr.getPort() == port) {
				retVal = true;
				break;
			}
		}
		if (!retVal) {
			retVal = tcpChannelIsPending(host, port);
		}
		return retVal;
	 }

	 public boolean tcpChannelIsPending(String host, Integer port) {
		boolean retVal = false;
		for (String s : pendingHosts) {
			String[] stmp = s.split(":");
			if(stmp[0].equals(host) && stmp[1].equals(port.toString())){
				retVal = true;
				break;
			}
		}
		return retVal;
	 }
	 // End Async HTTP Connector
	 
	private void RunFadeInAnimation(){
		Animation a = AnimationUtils.loadAnimation(this, R.anim.fadein);
        a.reset();
	}

/**
 * clearAnimation first so a running animation is replaced rather than stacked before the fade-out
 * starts.
 */
private void RunFadeOutAnimation(){
	Animation a = AnimationUtils.loadAnimation(this, R.anim.fadeout);
    a.reset();
    mWebView.clearAnimation();
    mWebView.startAnimation(a);
    }
 /////////////// menu code
   @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        // The menu resource is shared with the SnapLink main menu, whose two items stay there.
        menu.removeItem(hai.SnapLink.R.id.disconnect);
        menu.removeItem(hai.SnapLink.R.id.rooms);
    	return true;
    }
   
   
    
   	/**
   	 * Menu handler. The checkable setting items mark themselves, persist one preference and return
   	 * true at once; the info, settings, exit, dimensions, startup and remote-path items reach the
   	 * final return true; unknown ids go to the superclass.
   	 */
   	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
       @Override
       	public boolean onOptionsItemSelected(MenuItem item) {
    	   int id = item.getItemId();
    	   String todo;
    	   if(id==R.id.ot7Info){
    			String appVersion = null;
    			String kernelVersion = null;
    			String ipAddress = null;
    			try {
    				// The version, kernel and IP lookups share one try, so a package lookup
    				// failure leaves all three null and the dialog prints "null" for them.
    				appVersion = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
    				kernelVersion = this.getKernelVersion();
    				ipAddress = this.getLocalIpAddress();
    			} catch (NameNotFoundException e) {
    				e.printStackTrace();
    			}
    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		    builder.setTitle("OT7 Info");
    		    todo="\tApp Version:\t" + appVersion+"\n";
    		    todo+="Kernel Version:\t" + kernelVersion+"\n";
    		    todo+="\t  IP Address:\t" + ipAddress;
    		    builder.setMessage(todo).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
    		           }
    		       });
    		       AlertDialog alert = builder.create();
    		       alert.show();   		       		
    		}
    	   else if(id==R.id.ot7Settings){
    	   		 SettingsDialog dialog = new SettingsDialog(this);
    	   		 dialog.show();  		    		   
    		} 
    		else if(id==R.id.exitApp){
    			finish();
    		}    	   
    		else if(id==R.id.screenDimensions){
   		   		 // Shows screen size and the height not used by the WebView, labelled Menu Height.
   		   		 // With raw height 1280 and WebView height 1232 it reports 48.
   		   		 Display display=getWindowManager().getDefaultDisplay(); 
   		   		 int wh=mWebView.getHeight();
                 DisplayMetrics dm = new DisplayMetrics();
                 getWindowManager().getDefaultDisplay().getMetrics(dm);
                 
                 int rawHeight=0;
                 int rawWidth=0;
                 try {
      			    // getRawHeight and getRawWidth are not part of the public Display API, so they
      			    // are looked up by reflection; if either lookup or call fails both stay 0 and
      			    // the DisplayMetrics values are shown instead.
      			    Method mGetRawH = Display.class.getMethod("getRawHeight");
      			    Method mGetRawW = Display.class.getMethod("getRawWidth");
      			         rawWidth = (Integer) mGetRawW.invoke(display);
      			         rawHeight = (Integer) mGetRawH.invoke(display);
      			        } catch (SecurityException e) {
      						e.printStackTrace();
      			        } catch (NoSuchMethodException e) {
      						e.printStackTrace();
      			        } catch (IllegalArgumentException e) {
      						e.printStackTrace();
      			        } catch (IllegalAccessException e) {
      						e.printStackTrace();
      			        } catch (InvocationTargetException e) {
      						e.printStackTrace();
      			        }
                 String strScreenDIP = "";
                 if((rawWidth==0)&&(rawHeight==0)){
            	 strScreenDIP+= ("Width: " + dm.widthPixels + "\n");
            	 strScreenDIP+= ("Height: " + dm.heightPixels+ "\n");
            	 strScreenDIP+=("Menu Height: " + (dm.heightPixels-wh)+ "\n");
                 }
                 else{
                strScreenDIP+=("Width: " + rawWidth+ "\n");
                strScreenDIP+=("Height: " + rawHeight+ "\n");
                strScreenDIP+=("Menu Height: " + (rawHeight-wh)+ "\n");  
                 }
                 showToast(strScreenDIP, Toast.LENGTH_LONG);
   		    }		
    		else if(id==R.id.allOrientations){
    			item.setChecked(true);
                // SCREEN_ORIENTATION_FULL_SENSOR and the SENSOR_PORTRAIT and SENSOR_LANDSCAPE
                // modes exist from API 9; older platforms get the closest older constant.
                if(Build.VERSION.SDK_INT>=9) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);                 
                else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);          
    			writePref(ALLOWED_ORIENTATIONS,"ALL");
                return true;			   		    
    		}
    		else if(id==R.id.portraitOnly){
    			item.setChecked(true);
                if(Build.VERSION.SDK_INT>=9) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    			writePref(ALLOWED_ORIENTATIONS,"PORTRAIT");
                return true;	   		    		    
    		}
    		else if(id==R.id.landscapeOnly){
    			item.setChecked(true);
                if(Build.VERSION.SDK_INT>=9) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	                
    			writePref(ALLOWED_ORIENTATIONS,"LANDSCAPE");
                return true;	    			   		    
    		}
    		else if(id==R.id.sdCardOn){
    			item.setChecked(true);
    			writePref(USE_SD_CARD,"TRUE");
                return true;	    			   		    
    		}
    		else if(id==R.id.sdCardOff){
    			item.setChecked(true);
    			writePref(USE_SD_CARD,"FALSE");
                return true;	
    		}
    		else if(id==R.id.preventSleepOn){
    			item.setChecked(true);
    			writePref(PREVENT_SLEEP,"TRUE");	
    			// The keep-screen-on flag is applied to the window now as well as stored; onCreate
    			// reapplies it from the preference on the next start.
    			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    			
                return true;	    			   		    
    		}
    		else if(id==R.id.preventSleepOff){
    			item.setChecked(true);
    			writePref(PREVENT_SLEEP,"FALSE");
    			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                return true;	    			   		    
    		}
    		else if(id==R.id.soundOn){
    			item.setChecked(true);
    			writePref(PLAY_SOUNDS,"TRUE");
                return true;	    			   		    
    		}
    		else if(id==R.id.soundOff){
    			item.setChecked(true);
    			writePref(PLAY_SOUNDS,"FALSE");
                return true;	    			   		    
    		}
    		else if(id==R.id.rememberOn){
    			item.setChecked(true);
    			writePref(USE_LAST_PAGE,"TRUE");
                return true;	    			   		    
    		}
    		else if(id==R.id.rememberOff){
    			item.setChecked(true);
    			writePref(USE_LAST_PAGE,"FALSE");
                return true;	    			   		    
    		}
    		else if(id==R.id.useExternalOn){
    			item.setChecked(true);
    			// "External on" means remote pages, stored as USE_LOCAL "FALSE";
    			// onPrepareOptionsMenu maps the value back the same inverted way.
    			writePref(USE_LOCAL,"FALSE");
                return true;
    		}
    		else if(id==R.id.useExternalOff){
    			item.setChecked(true);
    			writePref(USE_LOCAL,"TRUE");
    			return true;
    		}	    		
    		else if(id==R.id.localStartup){
    			File dir;
				if (usingSD){ 
    				dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "BitWiseTouch/");
    			}
    			else{
    				dir= new File( storageLocation + "/BitWiseTouch/");
    			}
    			
    			FilenameFilter filter = new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".htm");
                     }
                  };
                 final String pageList[] = dir.list(filter);
                 AlertDialog.Builder builder = new AlertDialog.Builder(this);
                 builder.setTitle("Choose Startup GUI");
                 builder.setItems(pageList, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		           	writePref(STARTUP_GUI,pageList[which]);
		           	writePref(USE_LOCAL,"TRUE");
		           	final String url;
		           	if (!usingSD){ 
				    	url = "file://" + storageLocation + "/BitWiseTouch/" +  pageList[which] ;
		    		}
		            else{
		            	url = storageLocation + "/BitWiseTouch/" + pageList[which];
		            }
		           doJSString(url);		           			           	
		           }
		         });
		         builder.create().show();
                 return true;	    			   		    
    		}
    		else if(id==R.id.remotePath){
                AlertDialog.Builder alertb = new AlertDialog.Builder(this);
                alertb.setTitle("Remote Path");
                alertb.setMessage("Enter the path of the remote GUI .htm file");
                final EditText input = new EditText(this);                
                input.setText(readPref(REMOTE_PATH));
                alertb.setView(input);
                alertb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                          String vfy = input.getText().toString();
                          writePref(REMOTE_PATH, vfy);
                    }
                });
                alertb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) { }
                });
                alertb.show();
                return true;
        	}
			else{
				return super.onOptionsItemSelected(item);
			}
       		return true;
       	}
   	
   	

    /**
     * Re-syncs the check marks from preferences each time the menu opens. Any orientation value
     * other than "LANDSCAPE" or "PORTRAIT", including "" when never set, checks the
     * all-orientations item, and for the other settings only an exact "TRUE" checks the on item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	String allowed=readPref(ALLOWED_ORIENTATIONS);
    	if(allowed.equals("LANDSCAPE")) menu.findItem(R.id.landscapeOnly).setChecked(true);
    	else if(allowed.equals("PORTRAIT")) menu.findItem(R.id.portraitOnly).setChecked(true);
    	else menu.findItem(R.id.allOrientations).setChecked(true);
    	
    	allowed=readPref(USE_SD_CARD);
    	if(allowed.equals("TRUE")) menu.findItem(R.id.sdCardOn).setChecked(true);
    	else menu.findItem(R.id.sdCardOff).setChecked(true);
    	
    	allowed=readPref(PREVENT_SLEEP);
    	if(allowed.equals("TRUE")) menu.findItem(R.id.preventSleepOn).setChecked(true);
    	else menu.findItem(R.id.preventSleepOff).setChecked(true);
    	
    	allowed=readPref(PLAY_SOUNDS);
    	if(allowed.equals("TRUE")) menu.findItem(R.id.soundOn).setChecked(true);
    	else menu.findItem(R.id.soundOff).setChecked(true);
    	
    	allowed=readPref(USE_LAST_PAGE);
    	if(allowed.equals("TRUE")) menu.findItem(R.id.rememberOn).setChecked(true);
    	else menu.findItem(R.id.rememberOff).setChecked(true);
    	
    	allowed=readPref(USE_LOCAL);
    	if(allowed.equals("TRUE")) menu.findItem(R.id.useExternalOff).setChecked(true);
    	else menu.findItem(R.id.useExternalOn).setChecked(true);
        return true;
    }
       
   	
    /**
     * Chooses the GUI base folder and creates its storedObjects subfolder; must run before
     * anything that builds paths from storageLocation, such as Intercom, OmniWrapper and
     * initializeApp.
     */
    private void setStorageLocation(){
    	writePref(USE_SD_CARD,"FALSE");
    	File dir;
    	if(comparePrefString(USE_SD_CARD,"TRUE")){
    		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    			usingSD=true;
    			String sdDir = Environment.getExternalStorageDirectory() + "/BitWiseTouch";
    			dir = new File(sdDir);
    			if(dir.exists()){
    				storageLocation = Environment.getExternalStorageDirectory().toString();
    			}
    			else {
    				boolean result = dir.mkdir();
    				if (result) { 
    					storageLocation = Environment.getExternalStorageDirectory().toString();
    				} else {
    					showToast("Couldn't Create Folder: " + sdDir);
    				}
    			}
    			storageLocation = "content://com.android.htmlfileprovider"+storageLocation.replaceFirst("/mnt","");
    		} 
    		else{
    			showToast("No External Storage Mounted, using Internal Storage");
    			usingSD=false;
    			storageLocation=getFilesDir().getAbsolutePath();
    		}
    	}
    	else{
    		usingSD=false;
    		storageLocation=getFilesDir().getAbsolutePath(); 
    	}
    	// storedObjects holds the files of storeSerializedObject, ReadObjectFileTask and
    	// WriteObjectFileTask. mkdir creates only the last folder level.
    	storedObjectLocation = storageLocation + "/storedObjects";
		dir = new File(storedObjectLocation);
	    if (!dir.exists()){
	    	dir.mkdir();
	    }
    } 
   	
    /**
     * Tears down every listener. Each close sits in its own try so a null or already closed member
     * does not stop the rest. Sockets are closed as well as tasks cancelled because cancelling
     * does not unblock a pending receive, while closing the socket makes receive throw and ends
     * the loop.
     */
    public void closeAllTwoWaySockets() {
    	closeAllTCPClients();
		try {
			// Tasks are removed as they are closed, but udpPortsICareAbout keeps their ports so
			// onResume can reopen them.
			while (!twoWayUDPListenerTasks.isEmpty()) {
				twoWayUDPListenerTask t = twoWayUDPListenerTasks.remove(0);
				DatagramSocket s = t.twoWayUDPRcvSocket;
				try {
					t.cancel(true);
				} catch (Exception e) {
				}
				try {
					s.close();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		// cancel(true) marks the task cancelled, which onResume checks to decide whether to call
		// startListeners again.
		try {
			twoWayBC4RcvTask.cancel(true);
		} catch (Exception e) {
		}
		try{
			twoWay232RcvTask.cancel(true);
		} catch (Exception e) {
		}
		try {
			twoWayBC4RcvSocket.close();
		} catch (Exception e) {
		}
		try {
			twoWay232RcvSocket.close();
		} catch (Exception e) {
		}
		try {
			twoWayTCPHubRcvTask.cancel(true);
		} catch (Exception e) {
		}
		try {
			twoWayTCPHubRcvSocket.close();
		} catch (Exception e) {
		}
		try {
			ssdpTask.cancel(true);
		} catch (Exception e) {
		}
   		try{
   			UPnPMulticastRcvSocket.close();
   		} catch (Exception e) {
   		}
   		
   		// The discovery socket is closed here as well; a macTimer chain already running keeps
   		// rescheduling while requiredMACs is non-empty.
   		closeDiscoverySocket();
   	}
   	
   	/**
   	 * Stops MAC discovery. Closing the socket makes the task's receive throw; clearing
   	 * shouldListen and cancelling keep the loop from continuing. Both fields stay null until
   	 * verifyMACs runs, hence the null checks.
   	 */
   	public void closeDiscoverySocket(){
    		try{
       			if(discoveryRcvSocket!=null){
       				discoveryRcvSocket.close();
       			}
       		} catch (Exception e) {
       		}
    		
       		try {
       			if(discoveryRcvTask!=null){
       				if(!discoveryRcvTask.isCancelled()){
       					   discoveryRcvTask.shouldListen=false;
       					   discoveryRcvTask.cancel(true); 
       				}
       			}
   			} catch (Exception e) {
   			}
       		
    }
	
	 /**
	  * Cancels the beacon task and closes its socket; the task also closes the socket itself from
	  * onCancelled and onPostExecute, and a second close has no effect.
	  */
	 public void closeBeacon(){
    		try {
    			beaconRcvTask.cancel(true);
			} catch (Exception e) {
			}
    		try{
    			beaconRcvSocket.close();
    		} catch (Exception e) {
    		}
    	}
 
   	/**
   	 * Releases everything opened in onCreate and initializeApp: the controller connection, started
   	 * threads, the battery receiver, the multicast lock, every listener, the HTTP server and the
   	 * beacon; each step is wrapped so failures stay silent.
   	 */
   	@Override 
    public void onDestroy()    
    { 
   		try{
   			omniWrapper.DisconnectOmni();	
   			int t;   			
   			try {
   			for(t=0;t<startedThreads.size();t++){
   				Thread th = startedThreads.get(t);
   				if (th!=null){
   					if(th.isAlive()){
   						try {
   							th.interrupt();
   						} catch (Exception e) {
   						}
   					}
   				}
   			}
   			} catch (Exception e) {
   			}
   			try {
    		getApplicationContext().unregisterReceiver(batteryReceiver);
   			} catch (Exception e) {
   			}
   			try{
    			if(multicastLock!=null){
    				multicastLock.release();
    			}
    		} catch (Exception e) {
    		}
    		try {
				closeAllTwoWaySockets();
			} catch (Exception e) {
			}
    		try {
    			myUpnpHTTPServer.stop();
			} catch (Exception e) {
			}
    		closeBeacon();    		
    	}
   		catch(Exception E){
   			
   		}
   		// Cleared after the teardown so late TCP state changes close channels instead of
   		// reconnecting.
   		appIsRunning=false;
   		appIsPaused=false;
   		try {
     		if(mWebView != null){
     			// Child views are removed before destroy; mWebView is static, so the field still
     			// refers to the destroyed view afterwards.
     			mWebView.removeAllViews(); 
     			mWebView.destroy();				
     		}
		} catch (Exception e) {
		}
   		super.onDestroy(); 
   	}
   	
   	/**
   	 * Clears appIsRunning first so TCP close events raised by the teardown below do not schedule
   	 * reconnects, then unregisters the battery receiver and closes all listeners and the beacon.
   	 */
   	@Override
    protected void onPause() {
    	try{
    		
    		appIsRunning = false;
    		appIsPaused = true;
    		try {
    			getApplicationContext().unregisterReceiver(batteryReceiver);
    		} catch (Exception e) {
    		}
	    	try {
				closeAllTwoWaySockets();
			} catch (Exception e) {
			}
	    	closeBeacon();
    	} catch (Exception e) {
    	}
    	
        super.onPause();
     }
    
    /**
     * Reopens what onPause closed. firstRun stays true until the first page finishes, so on the
     * first resume after onCreate the UDP ports are not reopened, since those listeners were just
     * started.
     */
    @Override
    protected void onResume() {
    	twoWayUDPListenerTask udpcTask;
    	try{
    		// One listener is rebuilt per remembered port; a port that fails to parse or bind is
    		// skipped.
    		if(!firstRun){
    			for (String port : udpPortsICareAbout) {
    				try {
    					udpcTask = new twoWayUDPListenerTask();
    					AsyncHelper.executeAsyncTask(udpcTask,Integer.parseInt(port));
    					twoWayUDPListenerTasks.add(udpcTask);
    				} catch (Exception e) {}
    			}    		  
    	    }
    		// onPause cancels the beacon task, so a cancelled task here means it must be rebuilt;
    		// an AsyncTask cannot be executed twice.
    		if(beaconRcvTask.isCancelled()){
    			Log.d("UDP","Resume Beacon Rcv");
    			try {
    				beaconRcvTask= new ReceiveUDPBeaconTask();
    				beaconRcvTask.myWifi = myWifiInterface;
    				AsyncHelper.executeAsyncTask(beaconRcvTask,9993);
	    		} catch (Exception e) {
					Log.e("ERR",e.getMessage());
	    		}		
    		}
    		// The BC4 task stands for the whole group: when it is cancelled, startListeners
    		// rebuilds BC4, 232, TCP hub and SSDP listeners together.
    		if(twoWayBC4RcvTask.isCancelled()){
    			startListeners();
    		}
    		if(readPref(ALLOWED_ORIENTATIONS).equals("LANDSCAPE")){
    			if(Build.VERSION.SDK_INT>=9) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            	else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		    }
		    else if(readPref(ALLOWED_ORIENTATIONS).equals("PORTRAIT")){
		    	if(Build.VERSION.SDK_INT>=9) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            	else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    }
		    else {
		    	if(Build.VERSION.SDK_INT>=9) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);                 
            	else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		    }   	
		    	appIsRunning = true;
		    	appIsPaused=false;
		    	// check232Hubs and OnGUIWake are sent only after a page has finished loading once,
		    	// so a fresh start does not call them on an empty WebView.
		    	if(!firstRun){
					String jscript="javascript:setTimeout(function () {check232Hubs()},1)";
					doJSString(jscript);
					jscript="javascript:setTimeout(OnGUIWake,500)";
					doJSString(jscript);
		    	}
    	} catch (Exception e) {
    		Log.e("UDP",e.getMessage());
    		// The platform requires super.onResume on every path, so it is also called before
    		// returning from the error branch.
    		super.onResume();
    		return;
    	}
    	try {
    		// Registered again on each resume because onPause unregisters it.
    		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    		getApplicationContext().registerReceiver(batteryReceiver, filter);
    	} catch (Exception e) {
    	}
    	    	
        super.onResume();
    }
   	 
   
    /**
     * Sets up the window, network interface, storage, WebView and bridge, starts the listeners,
     * then picks the first page: a page name passed in the intent or saved state wins, otherwise
     * the preferences decide between a remembered, startup or remote page. The battery receiver is
     * registered last, outside the main try.
     */
    @Override
	public void onCreate(Bundle savedInstanceState){	
    		// The short raw clip is played once and released in its own completion listener.
    		MediaPlayer mp = MediaPlayer.create(this, R.raw.mute);
			mp.setOnCompletionListener(new OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                        mp.release();
                }
			});
			mp.start();
			
    		try{
			super.onCreate(savedInstanceState); 
	
			//Begin configuration
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			// permitAll lifts StrictMode's disk and network checks for this thread, where several
			// file and socket calls in this class run.
			StrictMode.setThreadPolicy(policy);
			
			// Installs one handler for uncaught exceptions on every thread of the process.
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
			    	    	
			final String gotoPage;
			Bundle IS = savedInstanceState;
			String xP="";
			
	        // A fresh start reads the page name from the launching intent's extras; a recreated
	        // activity reads the copy onSaveInstanceState stored under the same key.
	        if(IS == null)
	        {
	        	Log.i("ACTIVITY", "OnCREATE CALLED WITHOUT A BUNDLE");
	        	
	        	Bundle extras = getIntent().getExtras();
	        	
	        	if(extras != null)
	        	{
	        		xP = extras.getString("SNAPLINK_GUI_PAGE");
	        	}
	        }
	        else
	        {
	        	Log.i("ACTIVITY", "OnCREATE CALLED WITH A BUNDLE");
	        	xP = (String) IS.getSerializable("SNAPLINK_GUI_PAGE");
	        }
	        
	        // A null or empty name falls through to the preference-driven start page below.
	        gotoPage = xP;
			//cookies
	    	CookieSyncManager.createInstance(this);
	    	CookieSyncManager.getInstance().sync();
	    	//end cookies
	        firstRun = true;
	        
			//***Begin Code for Network Interface
			
	        try{
		        // With no active network, or background data disabled, interface setup is skipped
		        // and myWifiInterface stays null; the listeners that use it then run without a
		        // chosen interface.
		        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo info = cm.getActiveNetworkInfo();
		    	boolean considerNetwork=true;
		        if ((info == null) || !cm.getBackgroundDataSetting()) {
		        	considerNetwork=false;
		        }
		        if(considerNetwork){
		        	int netType = info.getType();
		
		        	if (netType == ConnectivityManager.TYPE_WIFI) {
		        		Log.i("NET", "Using WiFi");
		        		WifiManager mainWifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		        		// A null MAC means Wi-Fi details are unavailable; the dialog finishes the
		        		// activity on OK, and the return leaves onCreate before the WebView and
		        		// listeners are set up.
		        		String mac = mainWifi.getConnectionInfo().getMacAddress();
		        		if(mac==null){
		        			String msg="Unable to access Wifi Info. This app requires a working WiFi interface.";
		        			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        		    builder.setTitle("WiFi Info Unavailable");
		        		    builder.setMessage(msg);
		        		    builder.setCancelable(false);
		        		    builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {		        		        
	        		        	public void onClick(DialogInterface arg0, int arg1) {
	        		            	TouchActivity.this.finish();
	        		        }});		        		        
		        		    builder.create().show();
		        		    return;
		        		}
					    // myWifiInterface is the interface whose IPv4 address matches the Wi-Fi
					    // address; the beacon and SSDP tasks receive it.
					    WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
					    myWifiInterface= getWifiNetworkInterface(wifi);			    
					    multicastLock=wifi.createMulticastLock("broadcastReceiver"); 			
					    // The device name is the Wi-Fi MAC with dashes and upper case, so
					    // "aa:bb:cc:dd:ee:ff" becomes "AA-BB-CC-DD-EE-FF"; debugWrite puts it in
					    // each debug message.
					    deviceName= mac.replace(":", "-").toUpperCase(Locale.US);
		        		// The multicast lock lets broadcast and multicast packets reach the app.
		        		// With reference counting off, one release frees it however many acquires
		        		// came before; the listeners acquire it before each receive and release it
		        		// after.
		        		multicastLock.setReferenceCounted(false); 
		        		if(multicastLock != null) { 
		        			if (!multicastLock.isHeld()) {
		        				multicastLock.acquire(); 
		        			}
		        		}
		        	}
		        	else if(netType == ConnectivityManager.TYPE_ETHERNET || netType == ConnectivityManager.TYPE_MOBILE){
		        		// For Ethernet or mobile data the first interface the system enumerates is
		        		// used, whatever its type.
		        		Log.i("NET", "Using Ethernet or mobile");
		        		myWifiInterface= getEthernetNetworkInterface();
		        		multicastLock.release();
		        	}
		        	else{
		        		// Any other connection type gets a dialog that finishes the activity on
		        		// OK.
		        		String msg="Unable to access Network Info. This app requires a working network interface.";
	        			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        		    builder.setTitle("Network Info Unavailable");
	        		    builder.setMessage(msg);
	        		    builder.setCancelable(false);
	        		    builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {		        		        
        		        	public void onClick(DialogInterface arg0, int arg1) {
        		            	TouchActivity.this.finish();
        		        }});		        		        
	        		    builder.create().show();
	        		    return;
		        	}
		        }
	        }	        
	        catch (Exception e) {	        		
		   }	        
			//***End Code for Network Interface
	        
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The stored orientation setting is applied before the content view is set; the same
			// three-way choice appears in onResume and setCanDoRotation.
			if(readPref(ALLOWED_ORIENTATIONS).equals("LANDSCAPE")){
                if(Build.VERSION.SDK_INT>=9) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		    else if(readPref(ALLOWED_ORIENTATIONS).equals("PORTRAIT")){
                if(Build.VERSION.SDK_INT>=9) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    }
		    else {
                if(Build.VERSION.SDK_INT>=9) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);                 
                else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		    }  
			
			// Full screen, with keep-screen-on only when the PREVENT_SLEEP setting is "TRUE".
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			                  WindowManager.LayoutParams.FLAG_FULLSCREEN);			
			// Set the flag to keep the screen on				
			if(comparePrefString(PREVENT_SLEEP,"TRUE")){
				this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			// setContentView comes after requestWindowFeature above, which the platform requires
			// before content is set.
			setContentView(R.layout.mainbw);
			// Storage must be resolved before the Intercom driver loads its stations and
			// OmniWrapper is built, since both take storageLocation.
			setStorageLocation();
			Globals.sipDriver = new Intercom(this, getSharedPreferences("BitWiseTouchPrefs", 0));
			Globals.sipDriver.loadStations(storageLocation);
			
			mLayout = (RelativeLayout)findViewById(R.id.lay);
			Button clickButton = (Button) findViewById(R.id.menuButton);
			// Decided once at creation: true on API 11 and later when the screen-layout size bits
			// include SCREENLAYOUT_SIZE_XLARGE.
			final boolean requireDirtyMenuButtonHack = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
		            && (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0;
			clickButton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            if (requireDirtyMenuButtonHack) {
		                // Report a smaller screen size before opening the options menu
		                Configuration config = getApplicationContext().getResources().getConfiguration();
		                // Rewrites the size bits from XLARGE (4, binary 0100) to LARGE (3, binary
		                // 0011) by clearing bit 0100 and setting bits 0011.
		                config.screenLayout &= ~Configuration.SCREENLAYOUT_SIZE_XLARGE;
		                config.screenLayout |= Configuration.SCREENLAYOUT_SIZE_LARGE;
		            }
		            openOptionsMenu();
		        }
		    });
			waitingPb = (ProgressBar)findViewById(R.id.waitingPb);
			waitingPb.setIndeterminate(true);
			waitingLb = (TextView)findViewById(R.id.waitingLb);
			waitingLb.setVisibility(View.INVISIBLE);
			// The WebView starts invisible on a black background and is shown in onPageFinished,
			// so nothing half-rendered appears before the first page completes.
			mWebView = (myWebView) findViewById(R.id.webview);
			mWebView.setInitialScale(100);	
			mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);		
			mWebView.setBackgroundColor(Color.BLACK);		
			mWebView.setVisibility(View.INVISIBLE);
			mWebView.getSettings().setDatabasePath(this.getApplicationContext().getFilesDir() + this.getApplicationContext().getPackageName() + "/databases/");
			mWebView.getSettings().setDomStorageEnabled(true);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new HelloWebViewClient());
		    mWebView.setWebChromeClient(new HelloWebChromeClient());		    
			mWebView.getSettings().setSupportZoom(true);
		    mWebView.getSettings().setBuiltInZoomControls(false);
		    mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			// Consuming every long press keeps the WebView's own long-press handling from running.
			mWebView.setOnLongClickListener(new OnLongClickListener() {
		        public boolean onLongClick(View view) {
		            return true;
		        }
		    });
						
	    	// Page scripts call the @JavascriptInterface methods of ji through window.androidJI;
	    	// those calls arrive on a WebView background thread rather than the UI thread.
	    	ji = new androidJI(this);
	    	mWebView.addJavascriptInterface(ji, "androidJI");	

			omniWrapper=new OmniWrapper(storageLocation,this);
				
			// A detector whose double-tap handler reports every double tap as consumed.
			gestureListener = new GestureDetector.SimpleOnGestureListener(){ 
		    	public boolean onDoubleTap(MotionEvent e1){ 
		    		return true; 
		    		} 
		    	}; 
		    gestureDetector = new GestureDetector(gestureListener); 
		    // Down, move and up events return false and reach the WebView for taps and scrolling;
		    // every other action, such as a second finger going down, is consumed here.
		    mWebView.setOnTouchListener(new OnTouchListener() { 
		    		@Override 
		    		public boolean onTouch(View v, MotionEvent event) 
		    		{ 
		    			v.performClick();
		    			switch(event.getAction()) 
		    			{ 
		    				case MotionEvent.ACTION_DOWN: 
		    					break; 
		    				case MotionEvent.ACTION_MOVE: 
		    					break; 
		    				case MotionEvent.ACTION_UP: 
		    					break; 	  
		    				default: 
		    					return true; 
		    			} 
		    			return false; 
		    		  } 
		    		});
		    final String folder = "/BitWiseTouch/";
			RunFadeInAnimation();
			// Listeners start before any page is requested, so data arriving during the first load
			// goes through doJSString like any other.
			initializeApp();
			// Start page choice when no page name was passed: local mode loads the remembered page
			// or else STARTUP_GUI; remote mode loads the remembered page or else REMOTE_PATH,
			// showing the waiting label.
			if((gotoPage==null) || (gotoPage.isEmpty())){
				if(comparePrefString(USE_LOCAL, "TRUE")){
					if(comparePrefString(USE_LAST_PAGE,"TRUE")){
				    	try{
				    		final String url;
				    		if (!usingSD){ 
				    	    	url = "file://" + storageLocation + folder + readPref(LAST_PAGE) ;
				    		}
				            else{
				            	url = storageLocation  + folder + readPref(LAST_PAGE);
				            }
				        	doJSString(url);
				    	} catch(Exception e){}
					}
					else if(!comparePrefString(STARTUP_GUI,"")){
							String page = readPref(STARTUP_GUI);	
							final String url2;
							if (!usingSD){ 
					    		url2 = "file://" + storageLocation + folder + page;
					    	}
					        else{
					        	url2 = storageLocation  + folder + page;
					         }
					        doJSString(url2);
					}
				}
				else if(comparePrefString(USE_LAST_PAGE,"TRUE")){
					try{
						// LAST_PAGE holds the last page's file name (onPageFinished); a remote one is beside REMOTE_PATH
						String lastPage=readPref(LAST_PAGE), remote=readPref(REMOTE_PATH);
						doJSString(lastPage.contains("://") ? lastPage : remote.substring(0, remote.lastIndexOf("/")+1) + lastPage);
				    }
				    catch(Exception e){
				    		
				    } 
				}
				else{
						// An empty REMOTE_PATH loads nothing; the waiting label stays visible
						// until beaconReceived hides it.
						if(!comparePrefString(REMOTE_PATH,"")){
							final String page=readPref(REMOTE_PATH);
							try{
								doJSString(page);
							 }
							catch(Exception e){
								
							}
						}
						waitingLb.setVisibility(View.VISIBLE);
				}
			}
			else{
				final String gp = gotoPage;
				final String url4;
				try{
					// Keeps only line feed, carriage return and printable ASCII 0x20 to 0x7E, so
					// "Main" followed by a NUL loads "<storage>/BitWiseTouch/Main.htm".
					String mystring = gp.replaceAll("[^\\x0A\\x0D\\x20-\\x7E]", "");
					if (!usingSD){ 
			    		url4 = "file://" + storageLocation + folder + mystring + ".htm";
			    	}
			        else{
			        	 url4 = storageLocation  + folder + mystring + ".htm";
			         }
			        doJSString(url4);
				 }
				catch(Exception e){
					
				}
			}
		}
	catch(Exception e){
		Log.d("ERROR",e.getMessage());
	}
    	//Battery Indicator
		batteryReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	try {	
			        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the
			        // current state at once. Each update pushes battery, clock and date to showFB,
			        // staggered at 1, 10 and 100 ms; a missing level extra gives "-1%".
			        int level = intent.getIntExtra("level", -1);
			        currentBattery = (level + "%");
			        String javascript="javascript:setTimeout(function(){try{showFB('BATTERY','"+currentBattery+"')}catch(e){}},1)";
					doJSString(javascript);			
					Date date = new Date();
										
					currentTime =  DateFormat.getTimeFormat(getApplicationContext()).format(date);			
					// Time and date use the device's own format settings, the same formatter
					// showFBData uses for the clock.
					javascript="javascript:setTimeout(function(){try{showFB('CLOCK','"+currentTime+"')}catch(e){}},10)";		
					doJSString(javascript);			
					java.text.DateFormat df = DateFormat.getDateFormat(getApplicationContext()); // Returns user SETTING preference
					currentDate = df.format(date);
					javascript="javascript:setTimeout(function(){try{showFB('DATE','"+currentDate+"')}catch(e){}},100)";		   	
					doJSString(javascript);		
		    	} catch (Exception e) {
		    	}
		    }
		};
		// Registered on the application context, matching the unregister calls in onPause and
		// onDestroy.
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		getApplicationContext().registerReceiver(batteryReceiver, filter);
		//end battery indicator	
    }

	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
		 super.onSaveInstanceState(outState);
		 // Saves the page name from the launching intent, not the page currently shown, so a
		 // recreated activity reopens the page it was started with.
		 outState.putSerializable("SNAPLINK_GUI_PAGE", getIntent().getStringExtra("SNAPLINK_GUI_PAGE"));
	 }

	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
	    	 super.onConfigurationChanged(newConfig);
	         // Flags the next onPageFinished to skip its own checkOrientation call;
	         // checkOrientation is sent here instead.
	         fromConfigChange = true;
	         checkOrientation();		
	    }	
	 
	 /**
	  * Tells the page its orientation: onRotate(90) for landscape, onRotate(0) for portrait,
	  * nothing for any other value.
	  */
	 public void checkOrientation(){
		 int o = this.getResources().getConfiguration().orientation;
		 switch (o) {
			
			case Configuration.ORIENTATION_LANDSCAPE:
	    		doJSString("javascript:onRotate(90)");
				break;
			case Configuration.ORIENTATION_PORTRAIT:
	    		doJSString("javascript:onRotate(0)");
				break;
			default:
				break;
		}
	 }
	// Android JI
  	public synchronized void setWebViewFrameSize(int width,int height){
    	try{   		
   			// Requests arriving while pageIsLoading is true are dropped; the stored size and the
   			// layout change are both skipped.
   			if(!pageIsLoading){
   				docWidth=width;
   				docHeight=height;   	    		    
   	    		Runnable runner = new Runnable() { 
   	    			public synchronized void run() { 
   	    				Double globalScale = 0.0,nw,nh; 
   	    		     	int fwidth=mLayout.getWidth(); 
   		    			int fheight=mLayout.getHeight();
   		    			// Both outer branches pick the same way: a wider-than-tall page scales to
   		    			// the frame width, any other page to the frame height. Frame 1280x800 with
   		    			// page 1024x768 gives 1.25, a 1280x960 view and initial scale 125.
   		    			if (fwidth > fheight){ 
   	   		    			if (docWidth>docHeight){ 
   	   		    				globalScale = (double)fwidth / (double)docWidth;    	    		    			
   	    		    		} 
   	    		    		else{ 
   	   		    				globalScale = (double)fheight / (double)docHeight; 
   	    		    		} 
   	   		    		} 
   	   		    		else{ 
   	   		    			if (docWidth>docHeight){ 
   	   		    				globalScale = (double)fwidth / (double)docWidth;    	    		    			
   	   		    			} 
   	   		    			else{ 
   	   		    				globalScale = (double)fheight / (double)docHeight;
   	   		    			} 
   	   		    		} 
   		    			nw=(double)docWidth * globalScale;
   		    			nh=(double)docHeight * globalScale;
   		    			// setInitialScale takes a percentage, so the factor is multiplied by 100
   		    			// and rounded; 1.25 becomes 125.
   		    			globalScale = globalScale * 100;
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWebView.getLayoutParams());
   		    			docScale=(int) Math.round(globalScale);
   		    			lp.width=(int) Math.round(nw);
   		    			lp.height=(int) Math.round(nh);
   		    			mWebView.setLayoutParams(lp);
   		    			mWebView.setInitialScale(docScale);    		    			
   	    		    }
   	    		}; 
   	    		runOnUiThread(runner);
   	    	}
    	}
    	catch(Exception e){}
   	}
  	
    
    /**
     * Sends one discovery broadcast and checks 2 seconds later through macTimer, which calls back
     * into this method to continue the chain.
     */
    public void doTimedDiscovery(){
    	sendDiscoveryPacket();
		Timer tmr = new Timer();
		TimerTask macTimer = new macTimer();
		tmr.schedule(macTimer,2000);
    }
    
    /**
     * Retry chain for MAC discovery. If a required MAC never answers, rounds of 4 broadcasts 2
     * seconds apart run; after each round a toast shows and the retry count resets, and after 5
     * such rounds, about 48 seconds and 24 broadcasts, a non-cancelable dialog finishes the
     * activity.
     */
    private class macTimer extends TimerTask { 
        @Override
        public void run() {
    		// The chain stops without notice once the activity is neither running nor paused, or
    		// once requiredMACs is empty.
    		if(appIsRunning||appIsPaused){
    			if(requiredMACs!=null){
    				int l=requiredMACs.size();
    				if (l>0){
    					if(discoveryRetries<3){
    						discoveryRetries++;	
    						doTimedDiscovery();    				
    					}
    					else{
    						if(discoveryFailures<5){
    							discoveryFailures++;
    							discoveryRetries=0;
    							
    						try{ 
    							showToast("A required controller was not found on network...",Toast.LENGTH_LONG);
    						}
    						catch(Exception e){}
    							
    							doTimedDiscovery();
    						}		
    						else{
    							// Dialogs must be built on the UI thread, and this timer runs on
    							// its own thread.
    							runOnUiThread(new Runnable() { 
    					    		@Override 
    					    		public void run() 
    					    		{ 
                    					String msg="You are seeing this message because your installation contains protected content which is bound to a controller.\nOne or more required controllers do not appear to be present on this network. Please make sure you are connected to the correct WiFi network and re-start this app.";
	                        			AlertDialog.Builder builder = new AlertDialog.Builder(TouchActivity.this);
	                        			builder.setTitle("Protected Module Authentication Failure");
	                        			builder.setMessage(msg);
	                        			builder.setCancelable(false);
	                        			builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {		        		        
	                	        		    public void onClick(DialogInterface arg0, int arg1) {
					    		            	TouchActivity.this.finish();
					    		        }});		        		        
	                        			AlertDialog a = builder.create();
									    a.show();
					    		} 
				    		});	
    							closeDiscoverySocket();
    						}						
    					}
    				}
    			}
    		}
      }
    }
    
    
    public void sendDiscoveryPacket(){
    	try {   		
    			InetAddress dst;
    			dst = InetAddress.getByName("255.255.255.255");
    			final byte[] bytes = "bwc:discover:".getBytes();
    			// The packet and a fresh socket are prepared here; the send runs on a new thread,
    			// which closes the socket when done.
    			final DatagramPacket packet = new DatagramPacket(bytes, bytes.length, dst, 30303);
    	    	final DatagramSocket socket = new DatagramSocket();   
    	    	Thread t = new Thread() {
    				public void run() {   
    					try {
    						socket.send(packet);
    					} catch (IOException e) {
    						e.printStackTrace();
    					} finally {
    						socket.close();
    					}
    				}   
    			};
    			t.start();
    			startedThreads.add(t);
    			
    	} catch (Exception e) {
    			
    	}
    }
    
	
	/**
	 * WifiInfo holds the IPv4 address with its first octet in the lowest byte, so 0x0501A8C0
	 * prints as 192.168.1.5. Returns null when the address is 0, as it is without a Wi-Fi
	 * connection.
	 */
	public static String getSystemWifiIpAddress(Context context) { 
		WifiManager wManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wManager.getConnectionInfo();
		int ip = wInfo.getIpAddress();
		
		if(ip==0)
			return null;
		else
			return ((ip & 0xff)+"."+(ip>>8 & 0xff)+"."+(ip>>16 & 0xff)+"."+(ip>>24 & 0xff ));
	}
	
	private synchronized void sendUDPMessage(String ip,String port,String msg){
		try{
			// Empty messages are dropped; the send runs in AsyncUDPSender off the calling thread.
			if(msg==null || msg.length()==0) return;
			AsyncUDPSender aut=new AsyncUDPSender();
			AsyncHelper.executeAsyncTask(aut,ip,port,msg);
		} 
		catch(Exception E){
			showToast(""+E.toString());
		}
	}
    public class HelloWebChromeClient extends WebChromeClient {
    	 /**
    	  * Shows page alert() calls as a native dialog. Returning true tells the WebView the alert
    	  * is handled, and result.confirm() on OK lets the page script continue; the dialog cannot
    	  * be cancelled, so OK is the only way out.
    	  */
    	 @Override
    	public boolean onJsAlert(WebView view, String url, String message,final JsResult result) {
    	    new AlertDialog.Builder(view.getContext())
    	        .setTitle("Alert")
    	        .setMessage(message)
    	        .setPositiveButton(android.R.string.ok,
    	            new AlertDialog.OnClickListener() {
    	                public void onClick(DialogInterface dialog, int which) {
    	                 result.confirm();
    	                }
    	            })
    	        .setCancelable(false)
    	        .create()
    	        .show();
    	    return true;
    	};
   }

	/**
	 * Keeps navigation inside this WebView, turns "command/" URLs into native actions and reports
	 * load errors to the log.
	 */
	public class HelloWebViewClient extends WebViewClient{
        
        @Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.i("WEB_VIEW_TEST", "error code:" + errorCode);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) 
        {                
			String trimUrl=url.replaceFirst("^file://", "").replaceAll(storageLocation+"/BitWiseTouch/", "");
            	if (trimUrl.startsWith("command/")) {
            		if(trimUrl.startsWith("command/udpSend/")) {
            			String[] cmd=trimUrl.split("/");
            			if(cmd.length>=5){
            				try {
            					sendUDPMessage(cmd[2],"5200",cmd[4]);
            				} catch(Exception e){
            					showToast(""+e.toString());
            				}
            			}
            		}
            		else if (trimUrl.startsWith("command/playClick")) {
            			if(comparePrefString(PLAY_SOUNDS, "TRUE")){
            				view.playSoundEffect(0);
            			}
            		}
            	}
				else{
					// The full URL is stored here; onPageFinished replaces it with only the file
					// name once the page loads.
					writePref(LAST_PAGE,url);
					view.loadUrl(url);
				}
            return true;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if(pageIsLoading){
	        }
        }
       
        /**
         * Runs after each page load: resets the scale, injects the decrypted script, replays
         * cached feedback, flushes queued strings, stores the file name as LAST_PAGE and shows the
         * WebView.
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {	
			mWebView.setInitialScale(100);    		
    		// The decrypted script is run as a "javascript:" string, so it is evaluated in each
    		// page without being part of the page files.
    		String jscript="javascript:"+encryptedJS;
            doJSString(jscript);
            ji.showFBData();
            flushPendingJSStrings();
    		Integer start = url.lastIndexOf("/")+1;
            final String s = url.substring(start);
            writePref(LAST_PAGE,s);		
			// From here on onResume reopens UDP ports and sends its wake calls.
			firstRun=false;
			pageIsLoading = false;
			// After a configuration change checkOrientation has already run from
			// onConfigurationChanged, so it is skipped for this one load.
			if(fromConfigChange){
				fromConfigChange=false;
			}
			else{
				checkOrientation();
			}
			mWebView.setVisibility(View.VISIBLE);
        }
        
        
    }
    
   private class twoWay232ListenerTask extends AsyncTask<Integer, String, Long> {
     	@Override
       	 protected Long doInBackground(Integer... port) {
    		 // this task's goal is to continuously listen for UDP,report what
          		// it gets, and catch any error
       	 byte[] buf = new byte[9216];

       	 new DatagramPacket(buf, buf.length);
       	 
       	 try {
       		 twoWay232RcvSocket = new DatagramSocket(port[0]);
       	 } catch (Exception e) {
       		e.printStackTrace();
       		return (long) -1;
       	 }

       	 try {
       		 while (true) {
       			 DatagramPacket packet = new DatagramPacket(buf, buf.length);
       			 // The buffer is zeroed before each receive because the message is built from the
       			 // whole buffer; trim then drops the trailing zero bytes along with surrounding
       			 // whitespace.
       			 Arrays.fill(buf, (byte) 0); // clear the buffer
       			 // The multicast lock is taken before the blocking receive and released after each
       			 // packet.
       			 if(multicastLock != null) { 
   					if (!multicastLock.isHeld()) {
   						multicastLock.acquire(); 
   					}
   				}
       			 twoWay232RcvSocket.receive(packet);  
   				 if(multicastLock != null) { 
   					 multicastLock.release(); 
   				 }
   				 // The packet is decoded with the platform default charset.
   				 String msg = new String(packet.getData());
   				 msg = msg.trim();
   				 try{
   					 // Messages without the prefix are ignored; a missing host field throws into
   					 // the inner catch and the packet is dropped.
   					 if(msg.startsWith("232hubData:")){
   						String[] chunks=msg.split(":");
   						msg = msg.replaceFirst("232hubData:"+chunks[1]+":", "");
   						final String host=chunks[1];
   						String jscript = "javascript:setTimeout(function(){twoWaySerialHubDataReceived('"+StringEscapeUtils.escapeEcmaScript(host)+"', '"+StringEscapeUtils.escapeEcmaScript(msg)+"')},1)";
   						doJSString(jscript);
   					 }
   				 }catch (Exception e) {} 
       		 }
       	 } 
       	 catch (Exception e) {
       	 }
       	return (long) -1;
       	 }

       	 @Override
       	 protected void onProgressUpdate(String... ip) {
       	 }
       	 
       	@Override
       	 protected void onPostExecute(Long result) { 
    		    try {
		         	twoWay232RcvSocket.close();
		       	} catch (Exception e) {
		       	}
       	 }
   }
	    
   private class twoWayBC4ListenerTask extends AsyncTask<Integer, String, Long> {
    	@Override
      	 protected Long doInBackground(Integer... port) {
   		 // this task's goal is to continuously listen for UDP,report what
         		// it gets, and catch any error
      	 byte[] buf = new byte[200];
   		 Arrays.fill(buf, (byte) 0); // clear the buffer

      	 new DatagramPacket(buf, buf.length);
      	 
      	 try {
      		 twoWayBC4RcvSocket = new DatagramSocket(port[0]);
      	 } catch (Exception e) {
      		 return (long) -1;
      	 }

      	 try {      		 
      		 // One packet object is reused for every receive, with the buffer zeroed before each.
      		 DatagramPacket packet = new DatagramPacket(buf, buf.length);
      		 while (true) {	 
      			 Arrays.fill(buf, (byte) 0); // clear the buffer
      			 if(multicastLock != null) { 
  					if (!multicastLock.isHeld()) {
  						multicastLock.acquire(); 
  					}
  				}
      			twoWayBC4RcvSocket.receive(packet);  
  				 if(multicastLock != null) { 
  					 multicastLock.release(); 
  				 }
  				String cmd = new String(packet.getData());
  				cmd = cmd.trim();
		    	try{
		    		String host = packet.getAddress().getHostAddress();
		    		// Field 2 selects the type, and the following fields carry index and values:
		    		// temp reads three values, ad reads value, minimum and maximum, the others
		    		// read an index and one value.
		    		String[] chunks = cmd.split(":");
		    		if (chunks.length > 2) {
	    				String type = chunks[2];
	    				// A temp packet updates three ids: "tc", "tf" and "tv" appended to the
	    				// sender IP, taken from fields 3, 4 and 5.
	    				if (type.equals("temp")) {
	    					String fbid = host + "tc";
	    					String val = chunks[3];
	    					String js ="javascript:setTimeout(function () {displayFBData('" + StringEscapeUtils.escapeEcmaScript(fbid)+ "','" + StringEscapeUtils.escapeEcmaScript(val) + "')},1)";
	    				 	doJSString(js);
	    					fbid = host + "tf";
	    					val = chunks[4];
	    					js ="javascript:setTimeout(function () {displayFBData('" + StringEscapeUtils.escapeEcmaScript(fbid)+ "','" + StringEscapeUtils.escapeEcmaScript(val) + "')},1)";
	    				 	doJSString(js);
    						fbid = host + "tv";
    						val = chunks[5];
    						js ="javascript:setTimeout(function () {displayFBData('" + StringEscapeUtils.escapeEcmaScript(fbid)+ "','" + StringEscapeUtils.escapeEcmaScript(val) + "')},1)";
 						 	doJSString(js);
	    				}
	    				else if(type.equals("relay")){
	    					// Relay, state, output, input, count and freq packets share one shape:
	    					// sender IP, a type suffix, the index from field 3 and the value from
	    					// field 4.
	    					String fbid = host + "r" + chunks[3];
	    					String val = chunks[4];
	    					String js ="javascript:setTimeout(function () {displayFBData('" + StringEscapeUtils.escapeEcmaScript(fbid)+ "','" + StringEscapeUtils.escapeEcmaScript(val) + "')},1)";
		 				 	doJSString(js);
	    				}
	    				else if(type.equals("state")){
	    					String fbid = host + "uv" + chunks[3];
	    					String val = chunks[4];
	    					String js ="javascript:setTimeout(function () {displayFBData('" + StringEscapeUtils.escapeEcmaScript(fbid)+ "','" + StringEscapeUtils.escapeEcmaScript(val) + "')},1)";
						 	doJSString(js);
	    				}
	    				else if (type.equals("ad")){
	    					String fbid = host + "adval" + chunks[3];
	    					String val = chunks[4];
	    					String js ="javascript:setTimeout(function () {displayFBData('" + StringEscapeUtils.escapeEcmaScript(fbid)+ "','" + StringEscapeUtils.escapeEcmaScript(val) + "')},1)";
						 	doJSString(js);					 	
	    					fbid = host + "advmin" + chunks[3];
	    					val = chunks[5];
	    					js ="javascript:setTimeout(function () {displayFBData('" + StringEscapeUtils.escapeEcmaScript(fbid)+ "','" + StringEscapeUtils.escapeEcmaScript(val) + "')},1)";
						 	doJSString(js);						 	
	    					fbid = host + "admax" + chunks[3];
	    					val = chunks[6];
	    					js ="javascript:setTimeout(function () {displayFBData('" + StringEscapeUtils.escapeEcmaScript(fbid)+ "','" + StringEscapeUtils.escapeEcmaScript(val) + "')},1)";
						 	doJSString(js);
	    				}
	    				else if (type.equals("output")){
	    					String fbid = host + "o" + chunks[3];
	    					String val = chunks[4];
	    					String js ="javascript:setTimeout(function () {displayFBData('" + StringEscapeUtils.escapeEcmaScript(fbid)+ "','" + StringEscapeUtils.escapeEcmaScript(val) + "')},1)";
						 	doJSString(js);	    					 	
	    				}
	    				else if (type.equals("input")){
	    					String fbid = host + "i" + chunks[3];
	    					String val = chunks[4];
	    					String js ="javascript:setTimeout(function () {displayFBData('" + StringEscapeUtils.escapeEcmaScript(fbid)+ "','" + StringEscapeUtils.escapeEcmaScript(val) + "')},1)";
						 	doJSString(js);	    					 	
	    				}
	    				else if (type.equals("count")){
	    					String fbid = host + "c" + chunks[3];
	    					String val = chunks[4];
	    					String js ="javascript:setTimeout(function () {displayFBData('" + StringEscapeUtils.escapeEcmaScript(fbid)+ "','" + StringEscapeUtils.escapeEcmaScript(val) + "')},1)";
						 	doJSString(js);	    					 	
	    				}
	    				else if (type.equals("freq")){
	    					String fbid = host + "f" + chunks[3];
	    					String val = chunks[4];
	    					String js ="javascript:setTimeout(function () {displayFBData('" + StringEscapeUtils.escapeEcmaScript(fbid)+ "','" + StringEscapeUtils.escapeEcmaScript(val) + "')},1)";
						 	doJSString(js);	    					 	
	    				}
	    				else if (type.equals("fb")){
	    					// fb packets carry a page-defined id in field 3, not tied to the
	    					// sender, and the value is everything after the fourth colon with one
	    					// trailing colon removed.
	    					String fbid=chunks[3];
	    					String pfx="";
	    					// Rebuilds the first four fields with their colons, so for
	    					// "a:b:fb:LIGHT1:50:x:" the prefix is "a:b:fb:LIGHT1:" and the value
	    					// is "50:x".
	    					for(int i=0;i<4;i++){
	    						pfx += (chunks[i] + ":");
	    					}
	    					String val;
	    					if(cmd.endsWith(":")){
	    						val=cmd.substring(pfx.length(),cmd.length()-1);
	    					}
	    					else{
	    						val=cmd.substring(pfx.length(),cmd.length());
	    					}
	    					String jscript="javascript:setTimeout(function () {displayFBData('" + StringEscapeUtils.escapeEcmaScript(fbid)+ "','" + StringEscapeUtils.escapeEcmaScript(val)+ "')},1)";
						 	doJSString(jscript);	    					 	
	    					// The value is cached in FBIDs so showFBData can replay it after the
	    					// next page load.
	    					ji.FBIDs.put(fbid, val); // Local Cache
	    				}
	    				else if (type.equals("activity")){
	    					final String room = chunks[3];
	    					final String act = chunks[4];
	    					String jscript="javascript:setTimeout(function () {roomActivityChanged('"+ StringEscapeUtils.escapeEcmaScript(room) + "','" + StringEscapeUtils.escapeEcmaScript(act) + "')},1)";
	    					doJSString(jscript);
	    				}
	    				else if (type.equals("roompwr")){
	    					final String room = chunks[3];
	    					final String pwr = chunks[4];
	    					String jscript="javascript:setTimeout(function () {roomPowerChanged('"+ StringEscapeUtils.escapeEcmaScript(room) + "','" + StringEscapeUtils.escapeEcmaScript(pwr) + "')},1)";
	    					doJSString(jscript);
	    				}
    			}
		    	}catch (Exception e) {} 
      		 }
      	 } catch (Exception e) {
      		 
      	 }
      	return (long) -1;
      	 }

      	 @Override
      	 protected void onProgressUpdate(String... ip) {
    		try{
	    		String host = ip[0].substring(0,ip[0].indexOf(":"));
            	String cmd = ip[0].substring(ip[0].indexOf(":")+1);
            	if(cmd.startsWith("bws:s:")){	
						cmd = cmd.substring(6);
						String jscript = "javascript:setTimeout(function () {twoWaySerialReceived('"+host+"','"+cmd+"')},1)";
						doJSString(jscript);
				}
				else if(cmd.startsWith("bws:t:")){
						cmd = cmd.substring(6);
						String jscript = "javascript:setTimeout(function () {twoWayTCPReceived('"+host+"','"+cmd+"')},1)";
					 	doJSString(jscript);
				}
				else if(cmd.startsWith("bws:set:fb:")){
					// ignored
				}
    		}
			
			catch (Exception e) {
				showToast(""+e.toString());
			}
      	 }
      	 
      	@Override
      	 protected void onPostExecute(Long result) { 
   		    try {
		         	twoWayBC4RcvSocket.close();
		       	} catch (Exception e) {
		       	}
      	 }
  }
   
   /**
    * Listener for a port requested by the page. Payloads are sent to twoWayUDPReceived as
    * upper-case hex, so bytes 0x0A 0xFF become "0AFF". AsyncUDPSender sends from this socket when
    * the destination port equals myPort, so replies leave from the listening port.
    */
   private class twoWayUDPListenerTask extends AsyncTask<Integer, String, Long> {
	    /**
	     * Port this task listens on; udpListen and AsyncUDPSender compare it with requested ports.
	     */
	    int myPort;
	    /**
	     * Closed by closeAllTwoWaySockets, which is what stops the receive thread; cancelling the
	     * task does not.
	     */
	    DatagramSocket twoWayUDPRcvSocket;
	    Thread bgThread;
		
	 	@Override
	   	 protected Long doInBackground(Integer... port) {
	 		myPort=port[0];
	 		 // The receive loop runs on a plain thread so the AsyncTask returns at once and no
	 		 // executor thread is held while listening.
	 		 bgThread= new Thread() { 
		 		 public void run() {
		 			// this task's goal is to continuously listen for UDP,report what
		       		// it gets, and catch any error
		    	 	byte[] buf = new byte[9216];
		    	 	String msg;
		    	 	new DatagramPacket(buf, buf.length);
		    	 
		    	 	try {
		    		 	// If binding fails the socket stays null, the first receive throws, and
		    		 	// the thread ends after releasing the lock.
		    		 	twoWayUDPRcvSocket =  new DatagramSocket(myPort);
		    	 	} catch (Exception e) {
		    	 		e.printStackTrace();
		    	 	}
		    	 	try {
		    		 	while (true) {
		    			 	DatagramPacket packet = new DatagramPacket(buf, buf.length);
		    			 	Arrays.fill(buf, (byte) 0); // clear the buffer
		    			 	if(multicastLock != null) { 
		    			 		if (!multicastLock.isHeld()) {
		    			 			multicastLock.acquire(); 
		    			 		}
		    			 	}
		    			 	twoWayUDPRcvSocket.receive(packet); 
		    			 	byte[] bytes = packet.getData();			    			 	
		    			 	msg="";
		    			 	// Only the received length is converted, so leftover bytes in the
		    			 	// buffer are ignored; each byte is masked to 0 to 255 and padded to
		    			 	// two digits.
		    			 	for(int i=0,len=packet.getLength();i<len;i++) {
		    			 		String m = Integer.toHexString(bytes[i]&0xFF);
		    			 		while(m.length()<2){
		    			 			m="0"+m;
		    			 		}
		    			 		msg = msg + m.toUpperCase(Locale.US);
		    			 	}
	    			 		String host = packet.getAddress().getHostAddress();
						 	String jscript = "javascript:setTimeout(function(){twoWayUDPReceived('"+host+"', '"+msg+"')},1)";
						 	doJSString(jscript);
	    			 		if(multicastLock != null) { 
	    						 multicastLock.release(); 
	    					 }
		    		 		}
		    	 		}	
		    	 	catch (Exception e) {
		    	 		if(multicastLock != null) { 
		    					 multicastLock.release(); 
		    				 }
		    	 	}
		         }
	 		 };
		     // The thread is recorded so onDestroy can interrupt it.
		     bgThread.start();
		     startedThreads.add(bgThread);
	       	 return (long) -1;

	   	 }

	   	@Override
	   	protected void onProgressUpdate(String... ip) {}
	   	 
	   	@Override
	   	protected void onPostExecute(Long result) {
	   		
		}
   }
    
    /**
     * Receives TCP hub packets on port 5751; "TCPhubData:<host>:<data>" goes to
     * twoWayTCPHubDataReceived with both parts escaped, the same handling as the 232 listener.
     */
    private class twoWayTCPHubListenerTask extends AsyncTask<Integer, String, Long> {
   	 @Override
   	 protected Long doInBackground(Integer... port) {
   	 // this task's goal is to continuously listen for UDP,report what
   		// it gets, and catch any error
   	 byte[] buf = new byte[9216];

   	 new DatagramPacket(buf, buf.length);
   	 
   	 try {
   		 twoWayTCPHubRcvSocket = new DatagramSocket(port[0]);
   	 } catch (Exception e) {
   		e.printStackTrace();
   		return (long) -1;
   	 }

   	 try {
   		 while (true) {
   			 DatagramPacket packet = new DatagramPacket(buf, buf.length);
   			 Arrays.fill(buf, (byte) 0); // clear the buffer
   			 if(multicastLock != null) { 
					if (!multicastLock.isHeld()) {
						multicastLock.acquire(); 
					}
				}
   			twoWayTCPHubRcvSocket.receive(packet);  
				 if(multicastLock != null) { 
					 multicastLock.release(); 
				 }
				 String msg = new String(packet.getData());
				 msg = msg.trim();
				 try{
					 // Messages without the prefix are ignored; a missing host field throws into
					 // the inner catch and the packet is dropped.
					 if(msg.startsWith("TCPhubData:")){
						String[] chunks=msg.split(":");
						msg = msg.replaceFirst("TCPhubData:"+chunks[1]+":", "");
						final String host=chunks[1];
						String jscript = "javascript:setTimeout(function(){twoWayTCPHubDataReceived('"+StringEscapeUtils.escapeEcmaScript(host)+"', '"+StringEscapeUtils.escapeEcmaScript(msg)+"')},1)";
						doJSString(jscript);
					 }
				 }catch (Exception e) {} 
   		 }
   	 } 
   	 catch (Exception e) {
   	 }
   	return (long) -1;
   	 }

   	 @Override
   	 protected void onProgressUpdate(String... ip) {
   }
   	 
   	 @Override
   	 protected void onPostExecute(Long result) { 
		    try {
	         	twoWayTCPHubRcvSocket.close();
	       	} catch (Exception e) {
	       	}
   	 }
    }
    
    /**
     * Sends one UDP packet off the UI thread. Arguments are ip, port, payload and an optional
     * charset name, with UTF-8 when absent. Failures are only printed.
     */
    public class AsyncUDPSender extends AsyncTask<String, Void, Void> {
    	
        @Override
        protected Void doInBackground(String... args) {
    			try {
    				String i=args[0];
    				int p=Integer.parseInt(args[1]);
    				// udpSendHexOnPort passes "ISO-8859-1" so each character turns back into
    				// exactly one byte.
    				byte[] bytes = args[2].getBytes(args.length>3 ? args[3] : "UTF-8");
    				InetAddress dst;
    				dst = InetAddress.getByName(i);
    				DatagramPacket packet = new DatagramPacket(bytes, bytes.length, dst, p);
    				// If a listener owns the destination port its socket sends the packet, so a
    				// page listening on 6000 and sending to port 6000 transmits from local port
    				// 6000.
    				for(twoWayUDPListenerTask ut : twoWayUDPListenerTasks){
    					if(ut.myPort==p){
    						ut.twoWayUDPRcvSocket.send(packet);
    						return null;
    					}
    				}
    				// Otherwise the shared sender socket is used, from an ephemeral local port.
    				DefaultUdpSenderSocket.send(packet);
    				
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
                return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
        }
    }
    
    /**
     * Downloads a GUI from the beacon's sender: shows a full-screen progress dialog, runs
     * startUpload in the background and reports status to port 9994 on the sender, then asks for a
     * startup page.
     */
    private class DownloadFilesTask extends AsyncTask<String, String, ProgressDialog> {
    	private ProgressDialog pdiag;
    	private String uploadIP,reportIP;
		private String pages;
		
    	DownloadFilesTask(){
           pdiag= new ProgressDialog(TouchActivity.this);
    	}
    	/**
    	 * Runs on the UI thread before doInBackground; the dialog is sized to fill the screen and
    	 * cannot be cancelled.
    	 */
    	protected void onPreExecute(){
    		try{
				pdiag.setMessage( "                                      ");
				pdiag.setMessage("Downloading GUI Files..");
		        pdiag.setIndeterminate(true);
				pdiag.setCancelable(false);
				pdiag.getWindow().setLayout( LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT);
				pdiag.show();
			}
			catch(Exception e){}
	    }
    	@Override
    	protected ProgressDialog doInBackground(final String... ip) {
    		try { 
    			// The argument is "ip:port" from the beacon; reportIP keeps the part before the
    			// colon for status messages.
    			uploadIP=ip[0];
    			reportIP=uploadIP.substring(0, uploadIP.indexOf(":"));
    			pages = startUpload(uploadIP);
    			}
    		catch (Exception e) {
    		}
    		return null;
    	}

    	@Override
        protected void onProgressUpdate(String... msg) {
	    	try {
				pdiag.setMessage(msg[0]);
			} catch (Exception e) {
				showToast("Err:"+e.toString());
			}
        }

    	/**
    	 * Offers the pages reported by startUpload. The choice is stored as STARTUP_GUI and
    	 * LAST_PAGE with ".htm" added and local mode is switched on; the activity then finishes so
    	 * the next start loads it.
    	 */
    	protected void onPostExecute(final ProgressDialog result) {
    		try{
    		
    			// The completion message is sent even when startUpload failed and returned "".
    			sendUDPMessage(reportIP,"9994","Update Complete");
    		 // "Main:Kitchen:" splits into "Main" and "Kitchen" because trailing empty strings are
    		 // dropped; an empty report yields a single empty entry.
    		 final String pageList[] = pages.split(":");
             AlertDialog.Builder builder = new AlertDialog.Builder(TouchActivity.this);
             builder.setTitle("Choose Startup GUI");
             builder.setCancelable(false);
             
             builder.setItems(pageList, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	           	// Local mode is switched on so onCreate reads STARTUP_GUI or LAST_PAGE from the
	           	// downloaded folder.
	           	writePref(USE_LOCAL,"TRUE");
			    writePref(STARTUP_GUI,pageList[which] + ".htm");
			    writePref(LAST_PAGE,pageList[which] + ".htm");
		    	AlertDialog.Builder builder = new AlertDialog.Builder(TouchActivity.this);
	            builder.setTitle("Restart App to apply changes");
	            builder.setCancelable(false);
	            builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {		        		        
  		        	public void onClick(DialogInterface arg0, int arg1) {
  		            	finish();
  		        }});		        		        
  		       AlertDialog a = builder.create();
  		       a.show();
	           }
	         });
	         AlertDialog alert = builder.create();
	         alert.show();    
	         pdiag.dismiss();
    		}
    		catch(Exception e){
    			
    		}}
        
    	/**
    	 * Replaces the local GUI folder with files from the sender: deletes the folder, recreates
    	 * it with images, jscript and css, downloads touchloadlist.txt, then fetches each listed
    	 * path. Returns the .htm names found as "Main:Kitchen:", or "" when a step fails.
    	 */
    	private String startUpload(String ip){
    		String requestedRemoteFilesList="touch";
			String requestURL = "http://"+ip+"/" + requestedRemoteFilesList + "loadlist.txt";
			String folder = "/BitWiseTouch";
			String firmwareVersionReport="";
			String dir;
			try {
			    dir = storageLocation;
			    if (dir.startsWith("file://")) {
				    dir = dir.replaceFirst("file://", "");
				}
			    if (dir.startsWith("content://com.android.htmlfileprovider")) {
			    	dir = dir.replaceFirst("content://com.android.htmlfileprovider", "");
			    }
			} 
			catch (Exception e) {
				return "";
			}
			try {
				File dirc = new File(dir + folder);
				// The old folder is removed first so files missing from the new list do not
				// remain.
				deleteDirectory(dirc);
			} 
			catch (Exception e) {
			}    
			try {
				File newdir = new File(dir + folder);
				// mkdir returns false when the folder still exists, for example after a failed
				// delete, and the whole update is then skipped with "".
				if(newdir.mkdir()){
					if(!new File(dir + folder +"/images").mkdir()){
						return  firmwareVersionReport;
					} 
					if(!new File(dir + folder +"/jscript").mkdir()){
						return  firmwareVersionReport;
					}
					if(!new File(dir + folder +"/css").mkdir()){
						return  firmwareVersionReport;
					}
					// The list is saved inside the GUI folder; if the download fails, opening it
					// below throws and the method toasts and returns "".
					String list =	requestedRemoteFilesList + "loadlist.txt";
					try{
						// downloadFile refuses any save path that would land outside the GUI
						// folder.
						downloadFile(requestURL,list);
					}
					catch(Exception e){
					}
					InputStream in=null;
					try
					{
						in = new FileInputStream(dir + folder +"/" + list);
						if (in != null)
						{
							 InputStreamReader input = new InputStreamReader(in);
							 BufferedReader buffreader = new BufferedReader(input);
							 String line;
							 Integer fnum=0,i,d;
							 i=0;
							 // Each non-null line of the list is a path relative to the sender's
							 // web root and is saved under the same relative path locally.
							 sendUDPMessage(reportIP,"9994","Update Began");
				    		 publishProgress("Downloading GUI Content...");
							 while (( line = buffreader.readLine()) != null)
							 {
								 fnum++;
								 requestURL = "http://"+ip+"/" + line;
								 Boolean success =false;
								 // Up to 5 attempts per file; attempts after the first report
								 // "Retry" with the zero-based line index.
								 for(d=0;d<5;d++){
									 if(d>0){
							    		sendUDPMessage(reportIP,"9994","Retry " + d + " File" + i.toString() +":"+line);
							    		publishProgress("Retrying...");
									 }
									 // Archives get their own progress messages; other files are
									 // reported by their one-based item number.
									 if(line.endsWith(".zip")) {
							    		publishProgress("Transferring Compressed GUI Files...");						    		
							    		sendUDPMessage(reportIP,"9994","Transferring Compressed GUI Files...");
							    	 }else{
							    		 publishProgress("Transferring Item "+fnum.toString());
							    	 }
									 success = downloadFile(requestURL,line);
									 if (success) break;
								 }
								 if(success){
									 
									 // A downloaded .zip is unpacked into the GUI folder; its .htm
									 // entries are added to the report.
									 if(line.endsWith(".zip")) {
								    	String inFilename = line;
								    	ZipInputStream in1 = null;
								    	OutputStream out1 = null;
								    	try {
								    		publishProgress("Extracting...");
								    		sendUDPMessage(reportIP,"9994","Extracting...");
								    		// The archive is read from the same relative path it
								    		// was saved under.
								    		in1 = new ZipInputStream(new FileInputStream(dir + folder + "/" +  inFilename));
								    		ZipEntry entry = in1.getNextEntry(); 
								    		while (entry != null) { 
								    			String outFilename = entry.getName();
								    			if (!outFilename.endsWith("/") && isInsideFolder(dir + folder, dir + folder + "/" +  outFilename)){ //skip directories and entries outside the GUI folder
								    				// FileOutputStream creates no parent folders, so
								    				// entries under images, jscript or css can be
								    				// written because those folders exist; a deeper path
								    				// throws and ends the update through the handler
								    				// below.
								    				out1 = new FileOutputStream(dir + folder + "/" +  outFilename);
							    					byte[] buf = new byte[1024]; 
							    					int len; 
							    					while ((len = in1.read(buf)) > 0){ 
							    						out1.write(buf, 0, len); 
							    					} 
							    					out1.close(); 
							    					// Only .htm entries are listed, without extension:
							    					// "Main.htm" adds "Main:".
							    					if(outFilename.endsWith(".htm")) {
							    						firmwareVersionReport += outFilename.replace(".htm", "") + ":";
							    					}
								    			}
							    				entry = in1.getNextEntry(); 
								    		}
							    			in1.close(); 
							    			publishProgress("Extraction Completed");
							    			sendUDPMessage(reportIP,"9994","Extraction Completed");		    			
								    		
						    		 	}
						    		 	catch (IOException e) {
											// Any extraction error closes every stream and returns
											// "", so a partly unpacked archive yields no page
											// list.
											showToast("startUpload err:"+e.toString());
											IOUtils.closeQuietly(out1);
											IOUtils.closeQuietly(in1);
								           	 in.close();
								         	 buffreader.close();
								         	 in=null;
								         	 return "";
						    		 	}
								    }
								    else{
								    	// Plain files are reported one by one; .htm files also
								    	// join the page list.
								    	sendUDPMessage(reportIP,"9994","File" + i.toString() + ":" + line);
								    	if(line.endsWith(".htm")) {
								    		firmwareVersionReport += line.replace(".htm", "") + ":";
								    	}		    			
								    }
								 }
								 // i counts every line, including those whose download failed.
								 i++;
							 }
							 buffreader.close();    
							 input.close(); 
							 in.close();
							 in = null;
							 // "Update Complete" is shown only if the list had at least one line.
							 if(i>0){
				    			publishProgress("Update Complete");
				    		 }	    		 
							 return firmwareVersionReport;
						} 
					} 
					catch (Exception e)
					{
						showToast("startUpload err:"+e.toString());
					}
					finally{
						try {
							if (in != null) in.close();
							in = null;
						} catch (Exception e2) {
						}
					}
				}
			} 
			catch (Exception e) {
			}       	    	
    		return "";
    	};
    	
    }
	
	public String getBroadcastAddress2(){
		InetAddress currentInetAddress = null;
		String returnValue = "";
		WifiManager myWifiManager = (WifiManager) getApplicationContext( ).getSystemService( WIFI_SERVICE );
		DhcpInfo myDhcpInfo = myWifiManager.getDhcpInfo();


		if( myDhcpInfo != null ) {
		        
		        //  calculate the broadcast address
		        int broadcast = (myDhcpInfo.ipAddress & myDhcpInfo.netmask) | ~myDhcpInfo.netmask;
		      
		        // Each byte is taken from the low end upward, matching DhcpInfo's byte order.
		        byte quads[] = new byte[4];
		        for (int k = 0; k < 4; k++)
		                quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		        try{
		        	currentInetAddress =InetAddress.getByAddress( quads );
		        } catch (Exception e) { }
		        if (currentInetAddress != null){
		        	returnValue = currentInetAddress.toString().substring(1);
		        }
		} else {
		        System.out.println("Could not get broadcast address");
		    	return null;
		}
		return returnValue;
	}
	
    /**
     * Same broadcast calculation as getBroadcastAddress2, returning the address object and letting
     * errors propagate to the caller.
     */
    InetAddress getBroadcastAddress() throws IOException {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();

        // Host bits set to 1: (ip & mask) keeps the network part and ~mask sets every host bit.
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
          quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }	
    
    /**
     * Streams one URL into the GUI folder in 1 KB chunks. Returns true only when the copy reaches
     * end of stream; a path outside the folder, a connection error or a write error returns false.
     */
    private boolean downloadFile(String remotePath, String saveToPath){
    	try { 
    		URL url; 
    		InputStream in=null;
    		FileOutputStream fos =null;
    		boolean result=false;
    	    String dir = storageLocation;
		    if (dir.startsWith("file://")) {
			    dir = dir.replaceFirst("file://", "");
			}
		    if (dir.startsWith("content://com.android.htmlfileprovider")) {
		    	dir = dir.replaceFirst("content://com.android.htmlfileprovider", "");
		    }
		    String folder = "/BitWiseTouch/";
		    // A save path such as "../x" resolves outside the GUI folder and is refused before any
		    // connection is made.
		    if (!isInsideFolder(dir + folder, dir + folder + saveToPath)) {
		    	return result;
		    }
    	    url = new URL(remotePath); 
    	    in = url.openStream();
		    
    	    fos = new FileOutputStream(dir + folder + saveToPath); 
    	    BufferedOutputStream bout = new BufferedOutputStream(fos,1024); 
    	    byte[] data = new byte[1024]; 
    	    int x=0; 
    	    try{
    	    	// read returns -1 at end of stream, which ends the loop.
    	    	while((x=in.read(data,0,1024))>=0){ 
    	    		bout.write(data,0,x); 
    	    	} 
    	    }
    	    catch(IOException e){e.printStackTrace();
    	    	bout.close();
    			in.close();
    			fos.close();
    			return result;
    	    }
    	    bout.close();
    	    in.close();
    	    fos.close();
    	    // Streams are closed before reporting success, which flushes the buffered writer into
    	    // the file.
    	    return true;
    	}
    	catch(Exception e){
    		e.printStackTrace(); 
    	}
    	return false;
    }
   
    /**
     * Resolves both paths canonically, removing ".." and symbolic links, and requires the target
     * to start with the base plus a separator, so "/a/BitWiseTouchX" is outside base
     * "/a/BitWiseTouch" and the base itself does not count as inside.
     */
    private boolean isInsideFolder(String base, String path) throws IOException {
    	String basePath = new File(base).getCanonicalPath();
    	String targetPath = new File(path).getCanonicalPath();
    	return targetPath.startsWith(basePath + File.separator);
    }
   
    /**
     * Deletes a folder tree depth first; the result is that of deleting the path itself, false
     * when it did not exist or still has contents.
     */
    private boolean deleteDirectory(File path) { 
    	if( path.exists() && path.isDirectory() ) { 
    		File[] files = path.listFiles(); 
    		if (files != null) { 
    			for(int i=0; i<files.length; i++) { 
    				if(files[i].isDirectory()) { 
    					deleteDirectory(files[i]); 
    				} 
    				else { 
    					files[i].delete(); 
    				} 
    			} 
    		} 
    	} 
    	return( path.delete() ); 
    } 
    
 
    
    /**
     * Runs on the UI thread from the beacon task's progress callback with "ip:port". Yes stops
     * every listener and starts DownloadFilesTask; No restarts the beacon listener 10 seconds
     * later.
     */
    private void beaconReceived(final String ip){
        try{
        	final String cip = ip.trim();
        	// The waiting label shown when no start page was configured is hidden once a beacon
        	// arrives.
        	waitingLb.setVisibility(View.INVISIBLE);
        	waitingPb.setVisibility(View.INVISIBLE);
        	AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
    	    alt_bld.setMessage("GUI Upload Beacon received from " + cip + ". Begin uploading now? This will overwrite any GUI files on the device.")
    	    .setCancelable(false)
    	    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    	    // Listeners are closed before the download so the folder is rebuilt without inbound
    	    // traffic driving the page.
    	    public void onClick(DialogInterface dialog, int id) {
	            dialog.cancel();
	            closeAllTwoWaySockets(); 
	            closeBeacon();
    	    	 AsyncHelper.executeAsyncTask(new DownloadFilesTask(),cip);	                      
    	    }
    	    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int id) {    	    		
	    	    // The beacon task ends its loop after reporting a beacon, so a new task is built
	    	    // to listen again; an AsyncTask cannot be restarted.
	    	    java.util.TimerTask tsk = new java.util.TimerTask() { 
	                  @Override 
	                   public void run() { 
	                    try {
	    			    	beaconRcvSocket.close();
	        	    	} catch (Exception e) {
	        	    		Log.d("UDP", "Beacon Restart Error: " + e.getMessage());
	        	    	}
	                	try{
			    			if(!beaconRcvTask.isCancelled()){
			    				beaconRcvTask.cancel(true);
			    			}
		    			} catch (Exception e) {
		    				Log.d("UDP", "Beacon Restart Error: " + e.getMessage());
		    			}
		    			try{
		    				beaconRcvTask= new ReceiveUDPBeaconTask();
		    				beaconRcvTask.myWifi = myWifiInterface;
		    				AsyncHelper.executeAsyncTask(beaconRcvTask,9993);
		    			} catch (Exception e) {
		    				Log.d("UDP", "Beacon Restart Error: " + e.getMessage());
		    			}
	                   } 
	                 }; 
	                 java.util.Timer t = new java.util.Timer(); 
	                 t.schedule(tsk, 10000); // wait 10 seconds, then restart beacon listener
    	    		dialog.cancel();
    	        }
    	    });
    	    AlertDialog alert = alt_bld.create();
    	    // Title for AlertDialog
    	    alert.setTitle("GUI Downloader");
    	    // Icon for AlertDialog
    	    alert.setIcon(R.drawable.ic_launcher_ot7);
    	    alert.show();
        }
        catch(Exception E){
        	showToast(""+E.toString());
        }
    }
    
    public class ReceiveUDPBeaconTask extends AsyncTask<Integer, String, Long> {
    	public NetworkInterface myWifi;
      	 @Override
      	 protected Long doInBackground(Integer... port) {
      	 // this task's goal is to continuously listen for UDP,report what
      		// it gets, and catch any error
      	 byte[] buf = new byte[200];

      	 DatagramPacket packet = new DatagramPacket(buf, buf.length);
      	 Boolean goOn=true;
      	 
      	 try {
      		// The socket binds 9993 directly rather than using the task argument.
      		beaconRcvSocket = new DatagramSocket(9993);
      		beaconRcvSocket.setBroadcast(true);
      		beaconRcvSocket.setReuseAddress(true);
      		// The 1-second timeout lets the loop check isCancelled every second, since cancelling
      		// does not interrupt a blocking receive.
      		beaconRcvSocket.setSoTimeout(1000);
      		beaconRcvSocket.getLocalAddress().getHostAddress();
      	 } catch (Exception e) {
      		 e.printStackTrace();
      		 return (long) -1;
      	 }
      	 try {
      		// goOn becomes false after a beacon is reported or after cancellation is seen on a
      		// timeout; any other exception ends the task with 0.
      		while(goOn){
	      		try{
		      		if(multicastLock != null) { 
						if (!multicastLock.isHeld()) {
							multicastLock.acquire(); 
						}
					}
		      		beaconRcvSocket.receive(packet);
		      		if(multicastLock != null) { 
	   						 multicastLock.release(); 
	   				}
	      		 String msg = new String(packet.getData()).trim(); 
	      	     // The buffer is not zeroed between receives, so trim removes only whitespace and
	      	     // trailing zero bytes left from the initial empty buffer.
	      	     if(msg.startsWith("touchloadlist.txt")){
	      	    	 String[] bits=msg.split(":");
	      	    	 // More than two fields: the third field is the HTTP port for the download.
	      	    	 if(bits.length>2){
	      	    	 String ip=packet.getAddress().getHostAddress();
	      	    	 String p=":"+bits[2];
	      	    	 publishProgress(ip + p);
	      	    	 goOn=false;
	      	    	 }
	      	    	else if(bits.length==2){
	      	    	 String ip=packet.getAddress().getHostAddress();
	      	    	 publishProgress(ip + ":80");
	      	    	 goOn=false;
	      	    	 }
	      	     }
	      		}catch(SocketTimeoutException e){
	      			Log.d("UDP","Timeout...");
	      			if(isCancelled()){
	      				goOn=false;
	      			}
	      			continue;
	      		}
	      		
	      		 
      		 } 
      	 } 
      	 catch (Exception e) {
      		 return (long) 0;
      	 }
      	return (long) 0;
      	 }

      	 @Override
      	 protected void onProgressUpdate(String... ip) {
      		try{
				beaconReceived(ip[0]);
	    	}
			catch (Exception e) {
				showToast(""+e.toString());
			}
      	 }
      	
      	 @Override
      	protected void onCancelled(){
      		 try {
  		    	beaconRcvSocket.close();
  	    	} catch (Exception e) {
  	    	}
      	}
      	
      	@Override
      	 protected void onPostExecute(Long result) { 
  		    try {
  		    	beaconRcvSocket.close();
  	    	} catch (Exception e) {
  	    	}
      	 }
  }
    
    /**
     * Listens on port 30303 for replies to sendDiscoveryPacket. A reply
     * "bws:discover:OK:001122334455" passes "001122334455" to the handler, so a MAC containing
     * colons would be cut at its first colon.
     */
    public class ReceiveUDPDiscoveryTask extends AsyncTask<MacHandler, String, Long> {
    	public NetworkInterface myWifi;
    	public Boolean shouldListen = true; 
      	 @Override
      	 protected Long doInBackground(MacHandler... handler) {
      	 // this task's goal is to continuously listen for UDP,report what
      		// it gets, and catch any error
      	 byte[] buf = new byte[200];
      	 DatagramPacket packet= null;
      	 
      	 try {
      		// Binds the same port the discovery broadcast is sent to.
      		discoveryRcvSocket = new DatagramSocket(30303);
      		discoveryRcvSocket.setBroadcast(true);
      		discoveryRcvSocket.setReuseAddress(true);
      	 } catch (Exception e) {
			e.printStackTrace();
      		return (long) -1;
      	 }
      	 try{
      		 // The loop ends when shouldListen is cleared or when closeDiscoverySocket closes the
      		 // socket and receive throws.
      		 while(shouldListen){
      			 	packet = new DatagramPacket(buf, buf.length);
		      		 Arrays.fill(buf, (byte) 0); // clear the buffer
		  			if(multicastLock != null) { 
		  				if (!multicastLock.isHeld()) {
		  					multicastLock.acquire(); 
		  				}
		  			}
		      		discoveryRcvSocket.receive(packet);
		  			if(multicastLock != null) { 
		  				 multicastLock.release(); 
		  			}
		      		
		      		String msg = new String(packet.getData());
		      	     // The buffer is zeroed before each receive; trimming the fourth field removes
		      	     // the trailing zero bytes.
		      	     if(msg.startsWith("bws:discover:")){
		      	    	 String[] bits=msg.split(":");
		      	    	 if(bits.length>=4){
		      	    		 publishProgress(handler, bits[3].trim());
		      	    	 }
		      	     }
      		 }
      	 }catch (Exception e){
      		 
      	 }
		return (long) -1;
      	}
      	 /**
      	  * Calls the handler directly on this background thread rather than through AsyncTask
      	  * progress, so MacHandler.handle runs off the UI thread.
      	  */
      	 private void publishProgress(MacHandler[] handler, String mac) {
      	    	try{
      	    		handler[0].handle(mac);
    			}
    			catch (Exception e) {
    				showToast(""+e.toString());
    			}
		}
      	 @Override
      	 protected void onPostExecute(Long result) { 
  		    try {
  		    	discoveryRcvSocket.close();
  	    	} catch (Exception e) {
  	    	}
      	 }
      	 /**
      	  * Same broadcast calculation as the activity's getBroadcastAddress.
      	  */
      	 InetAddress getBroadcastAddress() throws IOException {
             WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
             DhcpInfo dhcp = wifi.getDhcpInfo();

             int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
             byte[] quads = new byte[4];
             for (int k = 0; k < 4; k++)
               quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
             return InetAddress.getByAddress(quads);
         }
  	
    }    
    
    
    /**
     * Processes each discovered MAC: removes it from requiredMACs and, when the list is empty,
     * closes discovery; macTimer then sees an empty list and stops rescheduling.
     */
    public class MacHandler {
    	public void handle(String mac) {
      	 	if(requiredMACs!=null){
      	 		if (requiredMACs.contains(mac)) {   											
					requiredMACs.remove(mac);
				}
      	 		// remove drops one occurrence, so a MAC listed twice in verifyMACs needs two
      	 		// replies.
      	 		int l = requiredMACs.size();
      	 		if(l<=0){
      	 			closeDiscoverySocket();
      	 			// Counters are reset only if at least one failure round had already been
      	 			// counted.
      	 			if(discoveryFailures>0){
      	 				discoveryFailures=0;
      	 				discoveryRetries=0;
      	 			}					
      	 		}
      	 	}
    	}
    }
    
	/**
	 * Runs one doJSString string on the UI thread against the static mWebView. On API 19 and
	 * later, strings ending ".htm" are loaded as pages and "javascript:" strings are evaluated;
	 * anything else, such as a URL not ending in ".htm", is only logged. Older platforms pass
	 * every string to loadUrl.
	 */
	public static class jsRunnable implements Runnable
	{
		private String js;
		
		/**
		 * The activity argument is not stored; the static mWebView field is used instead.
		 */
		public jsRunnable(String jscript, Activity activity) {
			this.js = jscript;
		}
	
		@Override
		public void run() {
			if(mWebView != null){
				if(js!=null && !js.equals("")){
					// API 19 is where WebView.evaluateJavascript became available.
					if(Build.VERSION.SDK_INT>=19){
						if(js.endsWith(".htm")){
							mWebView.loadUrl(js);
						}
						else if(js.startsWith("javascript:")){
							mWebView.doEvaluateJavascript(js, null);
						}
						else{
							Log.d("JS URL", "unexpected input " + js);
						}	
					}
					else {
						// Before API 19 "javascript:" URLs run through loadUrl as well.
						mWebView.loadUrl(js);							
					}
				}
			}
		}
	}
	
//////////  HTTP Async ///
	public static class HttpHelper {
		/**
		 * Reads the response body line by line and joins the lines with "\n", adding a trailing
		 * newline; any failure returns the text "Error".
		 */
		public static String request(HttpResponse response){
		    String result = "Error";
		    try{
		        InputStream in = response.getEntity().getContent();
		        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		        StringBuilder str = new StringBuilder();
		        String line = null;
		        while((line = reader.readLine()) != null){
		            str.append(line + "\n");
		        }
		        in.close();
		        result = str.toString();
		    }catch(Exception ex){}
		    return result;
		}
	}
	
	/**
	 * Reads a stored object for the page. The tag is both the file name under storedObjects and
	 * the key into GUIAPI.SerializedObjectCallbacks.
	 */
	public class ReadObjectFileTask extends AsyncTask<String, Void, Void> {
		IOException err=null;
		String callback=""; 
		String obj="";
		
		@Override
        protected Void doInBackground(String... args) { 
	    	callback=args[0];
	   	 	BufferedReader br;
	    	// A tag that is not a regular file under storedObjects sets err and produces the error
	    	// callback.
	    	String f=storedObjectLocation + "/" + callback;
	    	try {
	    		if (new File(f).isFile()){ 
			    	br = new BufferedReader(new FileReader(f));
			   	 	obj = IOUtils.toString(br);
	    		}
	    		else{
	    			err = new IOException();
	    		}
	    	} catch (IOException e1) {
	    		err=e1;
	    		e1.printStackTrace();
	    		Log.e("AJI",": "+e1.getMessage());
	    	}	
			return null;
		}
			 
		@Override
		protected void onPostExecute(Void result) {
			try {
				final String javascript;
	    		if(err==null){	    			
	    			// The stored text is inserted into the script unquoted, so it must be a valid
	    			// JavaScript expression such as JSON; the callback receives (object, null).
	    			javascript="javascript:GUIAPI.SerializedObjectCallbacks['"+callback+"']("+obj+",null)";
	    		}
	    		else{
	    			// On failure the callback receives (null, message).
	    			javascript="javascript:GUIAPI.SerializedObjectCallbacks['"+callback+"'](null,'No stored object matches " + callback + "' )";
	    		}
        		doJSString(javascript);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
	}
	
	/**
	 * Writes the second argument to storedObjects/<first argument>, replacing any existing file.
	 */
	public class WriteObjectFileTask extends AsyncTask<String, Void, Void> {
		
		@Override
        protected Void doInBackground(String... args) { 
	    	String f=storedObjectLocation + "/" + args[0];
	    	try {
	    		BufferedWriter outf = new BufferedWriter(new FileWriter(f));
	    		outf.write(args[1]);
	    		outf.close();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    		Log.e("AJI",": "+e.getMessage());
	    	}	
			return null;
		}
	}
	
	/**
	 * Delivers an HTTP result to a named page function. what 1 carries an exception, which is only
	 * printed; what 2 carries the response text.
	 */
	public static class doGETHandler extends Handler {
		String callback="";
		TouchActivity tAct=null;

		public doGETHandler(String cb, TouchActivity ta) {
			callback=cb;
			tAct=ta;
		}
		
		@Override
		public void handleMessage(Message message) {
			// Any other message code is ignored.
			switch (message.what) {
				case 1:
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					break;
				case 2:
					StringBuilder js=new StringBuilder();
					js.append("javascript:");
					js.append(callback);
					js.append("('");
					
					try {
						// The text is URL-encoded so quotes cannot end the literal, then "+" is
						// turned back into spaces: "a b+c" becomes "a+b%2Bc" and then "a b%2Bc",
						// so a literal plus stays encoded as %2B.
						js.append(URLEncoder.encode((String) message.obj, "utf-8").replace("+", " "));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
					js.append("')");
					if(tAct!=null){
						tAct.doJSString(js.toString());
					}
					break;
			}
		}
	}

	/**
	 * Same delivery as doGETHandler, used by doPOST and doPOSTEX.
	 */
	public static class doPOSTHandler extends Handler {
		String callback="";
		TouchActivity tAct=null;

		public doPOSTHandler(String cb, TouchActivity ta) {
			tAct=ta;
			callback=cb;
		}
		
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case 1:
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					break;
				case 2:
					StringBuilder js=new StringBuilder();
					js.append("javascript:");
					js.append(callback);
					js.append("('");
					
					try {
						js.append(URLEncoder.encode((String) message.obj, "utf-8").replace("+", " "));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					
					js.append("')");
					if(tAct!=null){
						tAct.doJSString(js.toString());
					}
					break;
			}
		}
	}
	
	/////////// end HTTP Async
	
	public class UPnPHelper {
	}
	
	//////////// Start UPnP Discovery Listener
	private class UPnPMulticastListenerTask extends AsyncTask<Integer, String, Long> {
	    Thread bgThread;
		public NetworkInterface myWifi;
	    public Boolean shouldListen = true; 
	      	 @Override
	      	 protected Long doInBackground(Integer... port) {
	    		bgThread = new Thread() {
	        	    public void run() {
		      	 	// this task's goal is to continuously listen for UDP,report what
		      		// it gets, and catch any error
		      	 	try{
		      		 	int p=0; 
		      		 	String address="239.255.255.250";	         		
		       			// Port 0 lets the system pick a free local port.
		       			UPnPMulticastRcvSocket = new MulticastSocket(p);
		       			UPnPMulticastRcvSocket.setReuseAddress(true);
		       			UPnPMulticastRcvSocket.setBroadcast(true);
		            	UPnPMulticastRcvSocket.setNetworkInterface(myWifi);
		            	// setNetworkInterface above throws when myWifi is null, and the catch then
		            	// ends the thread without listening.
		            	UPnPMulticastRcvSocket.joinGroup(InetAddress.getByName(address));
		      	 		
		     			byte[] inbuf = new byte[1024];
		     			while(shouldListen){
		     				DatagramPacket packet = new DatagramPacket(inbuf, inbuf.length);
		      			 	Arrays.fill(inbuf, (byte) 0); // clear the buffer
		      			 	UPnPMulticastRcvSocket.receive(packet);
		      			 	String msg = new String(packet.getData());
		      			 	msg= msg.trim();
		      			 	// escapeJava turns the CR LF line breaks of the response into \r\n
		      			 	// escapes so the whole message fits on one line inside the
		      			 	// single-quoted script literal.
		      			 	msg=StringEscapeUtils.escapeJava(msg); 
		      			 	String jscript="javascript:GUIAPI.UPNPController.onDeviceFound('"+msg+"')";
		      			 	doJSString(jscript);	    			 	
		     			}
	      		 	}catch(Exception e){}
	        	}
	    	};
	    	bgThread.start();
	    	startedThreads.add(bgThread);
	       	return (long) -1;
	      	}
	  		@Override
	      	 protected void onProgressUpdate(String... ip) {}
	      	@Override
	      	 protected void onPostExecute(Long result) {
	      		try{
				 result+=3;
	      		}catch(Exception e){}
	      	 }
    }
    //////////// End UPnP Discovery Listener
    
    // Begin encryption methods
   
    public String decryptJS(String fname) {

	    // Reads jscript/<fname> from the GUI folder, decrypts it with AES in CBC mode with PKCS7
	    // padding, and returns the text decoded as Cp1252. A missing file or any read or decrypt
	    // failure returns "".
	    String result="";

	    try {
	    	String dir,folder;
	    	folder = "/BitWiseTouch/";
	    	dir = storageLocation;
			if (dir.startsWith("file://")) {
				dir = dir.replaceFirst("file://", "");
			}
			if (dir.startsWith("content://com.android.htmlfileprovider")) {
				dir = dir.replaceFirst("content://com.android.htmlfileprovider", "");
			}
			
			String s = dir + folder + "jscript/" +fname;
			File file = new File(s);
			if (file.exists()) {
		        int len = (int) file.length();
		        FileInputStream fis = new FileInputStream(s);
		        if(fis != null){
		        	byte [] buf = new byte[len];

		        	fis.read(buf);
		        	fis.close();
		        	
		       
			        // Create key and cipher
		
			  		byte[] key = "PLACEHOLDER_KEY_".getBytes("Cp1252"); 			  		
			  		
			  		try {
			  			// The PKCS7Padding name is resolved by the platform's provider.
			  			Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
			  			SecretKeySpec k =
			  			new SecretKeySpec(key, "AES");
			  			byte[] iv = new byte[16];
			  			
			  			c.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(iv));   
			  			
			  			// decrypt
			  			byte[] encryptedData =c.doFinal(buf);
			  			// A padding or key mismatch throws in doFinal and leaves result "".
			  			result = new String(encryptedData,"Cp1252");
			  		} catch (Exception ex) {
				    	ex.printStackTrace();
				    	result="";
			  		}
	        	
	        	
		        }
		        else{
		        	fis.close();
		        	result="";
		        }
			}
	    } catch (Exception e){
	    	e.printStackTrace();
	    	result="";
	    }
	    return result;
    }

		/**
		 * Performs a blocking GET; the body is read into a string and not kept, and any error is
		 * ignored.
		 */
		public void getRequest(String url){
		    HttpClient client = new DefaultHttpClient();
		    HttpGet request = new HttpGet(url);
		    try{
		         HttpResponse response = client.execute(request);
		         HttpHelper.request(response);
		    }catch(Exception ex){}
		}
    /**
     * Answers requests on port 2869. NOTIFY requests go to GUIAPI.UPNPController.onNotify; any
     * other method gets a 200 reply with a short fixed text.
     */
    private class UpnpHTTPServer extends NanoHTTPD{
		public UpnpHTTPServer(int port, File wwwroot) throws IOException {super(port,wwwroot);}
		public Response serve( String uri, String method, Properties header, Properties parms, Properties files ) {
			Response response;
			try{
				// "/notify/dev1" becomes the target "dev1"; the removal is not anchored, so it
				// applies anywhere in the URI.
				String tg = uri.replace("/notify/", "");
				if (method.trim().equals("NOTIFY")){
					JSONObject jso = new JSONObject();
					Enumeration<?> e = header.propertyNames();
					while(e.hasMoreElements()){
						String k = e.nextElement().toString();
						String h = (String)header.getProperty(k);
						// Header names are upper-cased so the page sees the same keys whatever
						// case the sender used.
						k=k.toUpperCase(Locale.US);
						try {
							jso.put(k, h);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					// The body is read from the BODY parameter, empty when absent; target, headers
					// and body are each escaped for the script literal.
					String body2=parms.getProperty("BODY", "");
			        String js= "javascript:GUIAPI.UPNPController.onNotify('"+StringEscapeUtils.escapeEcmaScript(tg)+"','"+StringEscapeUtils.escapeEcmaScript(jso.toString())+"','"+StringEscapeUtils.escapeEcmaScript(body2)+"')";
			        try {
			        doJSString(js);
			        } catch (Exception e1){}
					return new NanoHTTPD.Response( "200 OK", "text/xml", "");
				}
				// Non-NOTIFY requests get a fixed HTML text.
				String msg = "Sam says 'Get it, Son!'";
				response = new NanoHTTPD.Response( "200 OK", "text/html", msg);
			} catch (Exception e) {
				response = new NanoHTTPD.Response( "200 OK", "text/html", "" );
			}
			return response;
		}
	}
	
	/**
	 * Methods exposed to page scripts as window.androidJI; they run on a WebView background
	 * thread, which is why UI work inside them is posted with runOnUiThread.
	 */
	public class androidJI {			
		MacHandler myMacHandler;
		/**
		 * Last value per feedback id, filled by BC4 "fb" packets, port 7000 feedback chunks and
		 * setFBData, and replayed to the page by showFBData after each load.
		 */
		Map<String,String> FBIDs = new HashMap<String,String>();
		TouchActivity tAct = null;
		
		// Omni command
		@JavascriptInterface
		public void omniCmd(String cmd) {
			// The command is split on ":" and the fields are passed to OmniWrapper as an array.
			try {
				Log.d("OMNI", cmd);
				String[] chunks = cmd.split(":");
				omniWrapper.sendOmniCommand(chunks);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
		
		// show sip intercom
		@JavascriptInterface
		public void showIntercom() {
			try {
				Log.d("SIP", "SHow Intercom From AJI");
				// Opens DirectoryActivity on top of this activity.
				Intent intent = new Intent(TouchActivity.this,DirectoryActivity.class);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
		
	    /**
	     * Timer task that sends one command through udpSendOnPort, which URL-decodes it once more.
	     */
	    private class cmdTask extends TimerTask {
	        String myIP,myCmd; 
	        int myPort;
	        public cmdTask(String ip,int port,String cmd){
	        	myIP=ip;
	        	myPort=port;
	        	myCmd=cmd;
	        }
			public void run() {
				try{
					udpSendOnPort(myIP, Integer.toString(myPort), myCmd);
				}
				catch (Exception e) {
					Log.e("AJI",": "+e.getMessage());
				}
			}
	    }
		
		// treat this activity as a context here..
		public androidJI(TouchActivity touchActivity) {
			tAct = touchActivity;
		}
		
		/**
		 * Starts MAC discovery the first time it is called: "AA11,BB22" becomes requiredMACs
		 * [AA11, BB22], the discovery listener starts and the first broadcast goes out; later
		 * calls are ignored.
		 */
		@JavascriptInterface
		public synchronized void verifyMACs(String macs){
			try{
				if(!didAttemptDiscovery){
					
					didAttemptDiscovery=true;
					if(discoveryRcvTask!=null){
						discoveryRcvTask.cancel(true);		
					}
					discoveryRetries=0;
					discoveryFailures=0;
					// Entries are kept exactly as split, without trimming, so "AA11, BB22" would
					// require " BB22" with a leading space.
					requiredMACs = new ArrayList<String>(Arrays.asList(macs.split(",")));
					discoveredMACs = new ArrayList<String>();
					myMacHandler =new MacHandler();
					discoveryRcvTask= new ReceiveUDPDiscoveryTask();
					AsyncHelper.executeAsyncTask(discoveryRcvTask,myMacHandler);
					doTimedDiscovery();
				}
			}
			catch(Exception E){
				Log.e("AJI",": "+E.getMessage());
			}
		}
		
		/**
		 * Writes LAST_PAGE directly; the next onPageFinished overwrites it with the loaded file
		 * name.
		 */
		@JavascriptInterface
		public synchronized void storeWaitPage(String page){
			try{
				writePref(LAST_PAGE, page);				
			}
			catch(Exception E){
				Log.e("AJI",": "+E.getMessage());
			}
		}
		
		@JavascriptInterface
		public synchronized void doChannel(String json) {
			try{
				String s=URLDecoder.decode(json,"UTF-8");
    			JdomParser p = new JdomParser();
    			JsonRootNode obj = p.parse(s);
        		String ip=obj.getStringValue("ip");
        		// A non-numeric port or delay throws, and nothing is sent.
        		int port = Integer.parseInt(obj.getStringValue("port"),10);
        		int delay = Integer.parseInt(obj.getStringValue("delay"),10);
    			if(obj.isNode("commands")){
        			JsonNode n=obj.getNode("commands");
        			if(n.hasFields()){
        				Map<JsonStringNode,JsonNode> fields = n.getFields();
        				for(Map.Entry<JsonStringNode, JsonNode> entry: fields.entrySet() ){
        					String cmd=entry.getValue().getText();
        					Timer tmr = new Timer();
        					// Each key is the command's position, multiplied by delay to give its
        					// start time.
        					int i = Integer.parseInt(entry.getKey().getText(),10) ;
        					// Each command gets its own Timer, and each Timer has its own thread.
        					tmr.schedule(new cmdTask(ip,port,cmd),(i*delay));
        				}	        				
        			}
        		}
    		} catch (Exception e) {
				Log.e("AJI",": "+e.getMessage());
			}
		}
		
		
		@JavascriptInterface
		public synchronized void setScreenSize(int width,int height){
			try{
				 setWebViewFrameSize(width, height);
			} catch (Exception e) {
				Log.e("AJI",": "+e.getMessage());
			}
		}
		/**
		 * Reapplies the stored orientation setting when ok is true; false changes nothing.
		 */
		@JavascriptInterface
		public synchronized void setCanDoRotation(boolean ok){
			if(ok){
			try{
				if(readPref(ALLOWED_ORIENTATIONS).equals("LANDSCAPE")){
	    			if(Build.VERSION.SDK_INT>=9) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	            	else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			    }
			    else if(readPref(ALLOWED_ORIENTATIONS).equals("PORTRAIT")){
			    	if(Build.VERSION.SDK_INT>=9) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	            	else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			    }
			    else {
			    	if(Build.VERSION.SDK_INT>=9) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);                 
	            	else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			    }
			} catch (Exception e) {
				Log.e("AJI",": "+e.getMessage());
			}
			}
		}
		@JavascriptInterface
		public void toast(String msg) {
			try{
				showToast(msg);
			} catch (Exception e) {
				Log.e("AJI",": "+e.getMessage());
			}
		}
		
		/**
		 * Sends to port 5750 on a remote hub, the same port the 232 hub listener here binds.
		 */
		@JavascriptInterface
		public void send232HubData(String ip, String data) {
			try{
				sendUDPMessage(ip,"5750", data);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
		
		/**
		 * Sends to port 5751 on a remote hub, the same port the TCP hub listener here binds.
		 */
		@JavascriptInterface
		public void sendTCPHubData(String ip, String data) {
			try{
				sendUDPMessage(ip,"5751", data);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
		
		/**
		 * URL-decodes the payload with the platform default charset and sends it to port 5200.
		 */
		@JavascriptInterface
		public void udpSend(String ip,String bwc) {
			try {
				String s=URLDecoder.decode(bwc);
				sendUDPMessage(ip,"5200", s);
			} 
			catch (Exception e){
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
		/**
		 * Same as udpSend with a port chosen by the caller; the port stays text until
		 * AsyncUDPSender parses it.
		 */
		@JavascriptInterface
		public void udpSendOnPort(String ip,String port,String bwc) {
			try {
				sendUDPMessage(ip,port, URLDecoder.decode(bwc));
			} 
			catch (Exception e){
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
		/**
		 * Sends raw bytes given as hex pairs: "0AFF" becomes bytes 0x0A and 0xFF. Non-hex pairs
		 * end in a NumberFormatException that is logged.
		 */
		@JavascriptInterface
		public void udpSendHexOnPort(String ip,String port,String bwc) {
			try {
				String s=URLDecoder.decode(bwc);
				int h,c=0;
				// Two hex digits per byte, so "0AFF" gives a 2-byte array.
				byte[] bs=new byte[s.length()/2];
				for(h=0;h<s.length();h+=2){
					int ih;
					ih=Integer.parseInt(s.substring(h,h+2), 16);
					bs[c++]=(byte) (ih & 0xFF);
				}
				// ISO-8859-1 maps each byte to one character and back unchanged; UTF-8 would turn
				// 0xFF into two bytes.
				AsyncHelper.executeAsyncTask(new AsyncUDPSender(),ip,port,new String(bs,java.nio.charset.StandardCharsets.ISO_8859_1),"ISO-8859-1");
			} 
			catch (NumberFormatException e){
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
		
		/**
		 * Writes hex-decoded bytes to every open channel whose remote host and port match; if none
		 * matches, nothing is sent and nothing is reported.
		 */
		@JavascriptInterface
		public void gtcpSendHexOnPort(String ip,String port,String dat) {
			try {
				int p = Integer.parseInt(port);
				String s=URLDecoder.decode(dat);
				int h,c=0;
				byte[] bs=new byte[s.length()/2];
				for(h=0;h<s.length();h+=2){
					int ih;
					ih=Integer.parseInt(s.substring(h,h+2), 16);
					bs[c++]=(byte) (ih & 0xFF);
				}
				// Each channel gets its own copied buffer.
				for (Channel ch : tcpChannels) {
					InetSocketAddress adr = (InetSocketAddress) ch.getRemoteAddress();
					if (adr.getHostString().equals(ip) && adr.getPort()== p) {
						ChannelBuffer cb = ChannelBuffers.copiedBuffer(bs);
						ch.write(cb);
					}
				}
			} 
			catch (Exception e){
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
		

		/**
		 * Plays the click effect when the PLAY_SOUNDS setting is "TRUE"; the call is posted
		 * because WebView methods must run on the UI thread.
		 */
		@JavascriptInterface
		public void playClick() {
			try {
				if(comparePrefString(PLAY_SOUNDS, "TRUE")){
					runOnUiThread(new Runnable() {
						public void run() {
							mWebView.playSoundEffect(0);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
		
		/**
		 * Loads feedback values from "id/value/id/value" text, where "//" marks an empty value.
		 * "L1/ON/L2//L3/50" sets L1 "ON", L2 "" and L3 "50"; an id without a value at the end is
		 * ignored.
		 */
		@JavascriptInterface
		public void setFBData(String data) {
			try {
				String[] chunks = data.replace("//", "/*Empty*Val*/").split("/");
				if (chunks.length >=2) {
					int i;
					for (i=0;i<chunks.length;i+=2) {
						// Pairs are read two at a time; the check skips an odd trailing id.
						if (i+1<chunks.length) {
							String ID=chunks[i];
							String dat=chunks[i+1].replace("*Empty*Val*", "");
							FBIDs.put(ID, dat);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
		
		/**
		 * Replays clock, battery and every cached feedback value to showFB; onPageFinished calls
		 * it after each load.
		 */
		@JavascriptInterface
		public void showFBData() {
			try{
				String javascript;
				currentTime =  DateFormat.getTimeFormat(getApplicationContext()).format(new Date());			
				javascript="javascript:setTimeout(function(){try{showFB('CLOCK','"+currentTime+"')}catch(e){}},1)";			
				doJSString(javascript);
				javascript="javascript:setTimeout(function(){try{showFB('BATTERY','"+currentBattery+"')}catch(e){}},1)";
				doJSString(javascript);
				// Values are inserted unescaped into single-quoted literals.
				for (Map.Entry<String, String> entry : FBIDs.entrySet()) {
					javascript="javascript:setTimeout(function(){try{showFB('"+entry.getKey()+"','"+entry.getValue()+"')}catch(e){}},1)";
					doJSString(javascript);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
		
		/**
		 * Hands the URL to whichever app handles ACTION_VIEW for it; with no handler the error is
		 * only logged.
		 */
		@JavascriptInterface
		public void URLScheme(String url) {
			try{
				Intent i = new Intent(Intent.ACTION_VIEW);  
				i.setData(Uri.parse(url));  
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
		
		
		/**
		 * The result reaches the named page function through doGETHandler.
		 */
		@JavascriptInterface
		public void doGET(String callback, String sUrl) {
			try {
				new HttpConnection(new doGETHandler(callback,tAct)).get(sUrl);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
		
		/**
		 * Posts with an empty body; the result reaches the callback through doPOSTHandler.
		 */
		@JavascriptInterface
		public void doPOST(String callback, String sUrl) {
			try {
				new HttpConnection(new doPOSTHandler(callback,tAct)).post(sUrl,"");
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
		
		/**
		 * Posts with custom headers and content on a new thread so the bridge thread is not
		 * blocked.
		 */
		@JavascriptInterface
		public void doPOSTEX(String callback, final String sUrl, final String headers, final String content) {
			try {
				final doPOSTHandler hndler =new doPOSTHandler(callback,tAct);
				// The device's Wi-Fi address is read before the thread starts and is null without
				// a Wi-Fi connection.
				final String host = getSystemWifiIpAddress(getApplicationContext());
				Runnable r = new Runnable() {
					public void run() {
						try {
							new HttpConnection(hndler).postEx(sUrl,headers,content,host);
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("AJI",": "+e.getMessage());
						}
					}
				};
				Thread t = new Thread(r);
				t.start();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
		
		/**
		 * Fetches the URL on the calling bridge thread, joins the lines with "\n", URL-encodes the
		 * text and passes it to the named function; errors are only logged and the callback is not
		 * called.
		 */
		@JavascriptInterface
		public void getJSON(final String callback, String sUrl) { 
			try {
				URL url = new URL(sUrl);
				InputStream is = (InputStream) url.getContent();
		        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		        StringBuilder sb = new StringBuilder();
		        String line = null;
		        while ((line = reader.readLine()) != null) {
		            sb.append(line + "\n");
		        }
		        is.close();
		        String result =sb.toString();
		        // The platform-charset encoding turns spaces into "+", so the page must decode "+"
		        // as well as percent escapes.
		        result = URLEncoder.encode(result);
		        String javascript = "javascript:setTimeout(function(){"+ callback + "('"+ result+"')},1)";
				doJSString(javascript);
		    }catch (MalformedURLException e) {
		    	e.printStackTrace();
		    	Log.e("AJI",": "+e.getMessage());
		    }catch (IOException e) {
		    	e.printStackTrace();
		    	Log.e("AJI",": "+e.getMessage());
		    }   
		}
		
		/**
		 * Broadcasts "DEBUG:<deviceName>:0:<msg>" to port 3563, for example
		 * "DEBUG:AA-BB-CC-DD-EE-FF:0:hello".
		 */
		@JavascriptInterface
		public void debugWrite(String msg) {
			try {
				String deviceName = TouchActivity.this.deviceName;
				sendUDPMessage("255.255.255.255","3563", "DEBUG:" + deviceName + ":0:" + msg);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
		
		/**
		 * Writes synchronously on the bridge thread to storedObjects/<tag>, replacing any existing
		 * file; retrieveSerializedObject reads it back.
		 */
		@JavascriptInterface
		public void storeSerializedObject(String tag, String dat) {
			String f=storedObjectLocation + "/" + tag;
			try {
				BufferedWriter outf = new BufferedWriter(new FileWriter(f));
				outf.write(dat);
				outf.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
		
		/**
		 * The read runs in ReadObjectFileTask and the result arrives through
		 * GUIAPI.SerializedObjectCallbacks[tag].
		 */
		@JavascriptInterface
		public void retrieveSerializedObject(String tag) {
			try {
				ReadObjectFileTask rt = new ReadObjectFileTask();
				AsyncHelper.executeAsyncTask(rt,tag);
			} catch (Exception e) {
				Log.e("AJI",": "+e.getMessage());
			}
		}
		
		///// SSDP JI
		@JavascriptInterface
		public void discoverSSDP(String filter, String time) {
			final int SSDP_PORT = 1900;
			try {
				String UPNP_BROADCAST_ADDR = "239.255.255.250";
				// SSDP headers are CRLF-terminated, with an empty line ending the request.
				String msg = 
					    "M-SEARCH * HTTP/1.1\r\n" +
					    "Host:" + UPNP_BROADCAST_ADDR + ":" + SSDP_PORT + "\r\n" +
					    "ST:" + filter + "\r\n" +
					    "Man:\"ssdp:discover\"\r\n" +
					    "MX:3\r\n" +
					    "\r\n";
				InetAddress dst = InetAddress.getByName(UPNP_BROADCAST_ADDR);
				// The message is ASCII, so its character count equals its byte count.
				DatagramPacket hi = new DatagramPacket(msg.getBytes(), msg.length(), dst, SSDP_PORT);
				// Sent from the listener's socket so replies come back to it; if that socket is
				// not open yet the send throws and is logged.
				UPnPMulticastRcvSocket.send(hi);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
		/**
		 * Starts a UDP listener for the page; the port is remembered for onResume even when a
		 * listener for it is already running.
		 */
		@JavascriptInterface
		public void udpListen(String port) {
			twoWayUDPListenerTask udpcTask;
			try {
				// The port text is stored as given, so "6000" and "06000" are separate entries.
				if(!udpPortsICareAbout.contains(port)) udpPortsICareAbout.add(port); 
        		boolean okToListen = true;
				for (twoWayUDPListenerTask ut : twoWayUDPListenerTasks){
	        	  int p=ut.myPort;
	        	  int p2 =Integer.parseInt(port);
	        	  if(p==p2){
		        		  okToListen = false;
	        	  }
				}			
				// A new listener starts only if no running task already has the port.
				if(okToListen){
	        	udpcTask = new twoWayUDPListenerTask();
	        	AsyncHelper.executeAsyncTask(udpcTask,Integer.parseInt(port));
	        	twoWayUDPListenerTasks.add(udpcTask);
				}
			} catch (Exception e) {
				showToast(e.getMessage());
				Log.e("AJI",": "+e.getMessage());
			}
		}
		
		/**
		 * Opens a plain TCP client with a tag; on port 5003 the tag "bc1serial" routes incoming
		 * data to twoWaySerialReceived instead of twoWayTCPReceived.
		 */
		@JavascriptInterface
		public void tcpConnect(String ip, String port,String stag) {
			try {
				// The connection is made without a handler of its own.
				connectTCPClient(ip, Integer.parseInt(port,10),null,stag);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
		/**
		 * Same as the three-argument form with an empty tag.
		 */
		@JavascriptInterface
		public void tcpConnect(String ip, String port) {
			try {
				connectTCPClient(ip, Integer.parseInt(port,10),null,"");
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
		
		/**
		 * Opens a tagged client whose events reach onGTCPConnect, onGTCPData, onGTCPClose and
		 * onGTCPError.
		 */
		@JavascriptInterface
		public void gtcpConnect(String ip, String port,String gtag) {
			try {
				connectGTCPClient(ip, Integer.parseInt(port,10),null,gtag);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}
		
		/**
		 * Opens a client with the delimit flag set; on a close it is reconnected through the same
		 * method.
		 */
		@JavascriptInterface
		public void touchClient(String ip, String port) {
			try{
				connectTouchClient(ip, Integer.parseInt(port,10),null);
			}
			catch(NumberFormatException e){
				e.printStackTrace();
				Log.e("AJI",": "+e.getMessage());
			}
		}		
	}
	
/**
 * Posts to the UI thread so it can be called from any thread, including listener threads and the
 * bridge.
 */
public void showToast(final String msg,final int duration) { 
	try{             
		runOnUiThread(new Runnable() {
		public void run() {
       	 	Toast.makeText(getApplicationContext(), msg, duration).show();
		}
        });
    } 
    catch(Exception E) {}
}
/**
 * Short-duration form of the toast above.
 */
public void showToast(final String msg) { 
	try{             
		runOnUiThread(new Runnable() {
		public void run() {
		int duration = Toast.LENGTH_SHORT;
       	 	Toast.makeText(getApplicationContext(), msg, duration).show();		
		}
        });
    } 
    catch(Exception E) {}
}	
public Context getContext() {
	return null;
}
/**
 * Always the internal files directory, whatever storageLocation is.
 */
public String getDownloadDir() {// needed for OT7 updater
	String path = getFilesDir().getAbsolutePath();
	Log.d("UPDATER", "Using DownloadDir "+path);
	return path;
}

/**
 * Takes the text after the last "-" of os.version: "3.4.0-g1a2b3c" gives "g1a2b3c".
 */
public String getKernelVersion(){
	String kernelVersion;
	String extendedKernelVersion = System.getProperty("os.version");
	// With no "-" lastIndexOf returns -1, substring(0) is the whole string, and the comparison
	// below then replaces it with "1.0".
	kernelVersion=extendedKernelVersion.substring(extendedKernelVersion.lastIndexOf("-")+1);
	if(kernelVersion.equals(extendedKernelVersion)){
		kernelVersion="1.0";
	}
	return kernelVersion;
}
/**
 * Returns the first non-loopback address of any interface, which may be IPv6; null if there is
 * none.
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

/**
 * Returns the first interface the system enumerates, whatever its type, or null if there is none.
 */
public static NetworkInterface getEthernetNetworkInterface() {
    NetworkInterface ni = null;
    try{
    	for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
	        ni = interfaces.nextElement();
	        break;
	    }
    } catch (SocketException sex) {
    }
    return ni;
}

public static NetworkInterface getWifiNetworkInterface(WifiManager manager) {
    NetworkInterface ni = null;
    int l;
    try{
	    for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
	        ni = interfaces.nextElement();
	        int wifiIP = manager.getConnectionInfo().getIpAddress();
	        // reverseBytes turns 0x0501A8C0 into 0xC0A80105, the order byteArrayToInt produces.
	        int reverseWifiIP = Integer.reverseBytes(wifiIP);
	        for (Enumeration<InetAddress> en = ni.getInetAddresses(); en.hasMoreElements();) {
	            InetAddress ia = en.nextElement();
	            l=byteArrayToInt(ia.getAddress(), 0);
	            // IPv6 addresses also pass through here, but only their first four bytes are read.
	            if (l==wifiIP || l==reverseWifiIP){
	                return ni;
	            }
	        }
	    }
    } catch (SocketException sex) {
        ni = null;
    }
    // Reached only when no address matched or enumeration failed.
    ni = null;
    return ni;
}
/**
 * Reads four bytes big-endian from offset: [10, 0, 0, 2] gives 0x0A000002. Returns -1 when the
 * array is null or has fewer than four bytes from offset.
 */
public static final int byteArrayToInt(byte[] arr, int offset) {
	if (arr == null || arr.length - offset < 4)
		return -1;
	int r0 = (arr[offset] & 0xFF) << 24;
	int r1 = (arr[offset + 1] & 0xFF) << 16;
	int r2 = (arr[offset + 2] & 0xFF) << 8;
	int r3 = arr[offset + 3] & 0xFF;
	return r0 + r1 + r2 + r3;
}

	/**
	 * Updater callbacks arrive off the UI thread, so dialog changes are posted; nothing is shown
	 * while pd is null.
	 */
	@Override
	public void startedDownload() {
		Log.i("UPDATER PARENT","Started Download");
		runOnUiThread(new Runnable() { 
    		@Override 
    		public void run() 
    		{ 
    			try{
    				if(pd!=null){
    				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    				pd.setMessage("Firmware Download Started...");
    				pd.setCancelable(false);
    				pd.show();
    				}
			    	}
				catch(Exception e){}
    		} 
		});		
	}
	@Override
	public void downloadTimeout() {
		Log.i("UPDATER PARENT","Download Timeout");
	}
	
	/**
	 * Shows "Transferred Firmware block 3 of 10" with the bar at 3 of 10 for currentBlock 3 and
	 * maxBlock 10.
	 */
	@Override
	public void downloadProgress(final int currentBlock,final int maxBlock) {
		runOnUiThread(new Runnable() { 
    		@Override 
    		public void run() 
    		{ 
    			try{
    				if(pd!=null){
      		        	pd.setMessage("Transferred Firmware block "+String.valueOf(currentBlock)+" of "+String.valueOf(maxBlock));
      		        	pd.setMax(maxBlock);
      		        	pd.setProgress(currentBlock);
    				}
			    	}
				catch(Exception e){}
    		} 
		});
	}
	/**
	 * Logs the error and hides the progress dialog if one exists.
	 */
	@Override
	public void downloadError(Exception e) {
		Log.e("UPDATER PARENT EXCEPTION",e.getMessage());
		runOnUiThread(new Runnable() { 
    		@Override 
    		public void run() 
    		{ 
    			try{
    				if(pd!=null){
      		        	pd.hide();
    				}
			    	}
				catch(Exception e){}
    		} 
		});	
	}
	public void installUpdate(String updateFile, String type) {
		
	}
	@Override
	public void installNewDesign(String arg0) {
		
	}	
}
