/*
 * Connects an Android app to a SIP intercom system. It loads station definitions from a JSON file,
 * picks and registers this device's station, and handles the SIP wrapper's call events with
 * looping ring sounds, answer and hang-up dialogs, a camera preview for door stations, and
 * broadcast intents. Construct it first, then call loadStations, which sets the server and
 * credentials and registers. After that the callbacks drive ringing and the dialogs, sharing
 * isRinging, ringTimer, the dialog fields and isCallEnded. Door stations can also have a relay
 * triggered by an HTTP GET request that runs in a background task.
 */
package com.seldarel.bitwiselib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivelio.hai.androidlib.sip.PortSIP;
import com.brivelio.hai.androidlib.sip.interfaces.IPortSip;
import com.brivelio.hai.uitoolkit.properties.HSize;
import com.brivelio.hai.uitoolkit.uicomponents.cameraview.JpegView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCoreException;

/**
 * The constructor registers this object as the SIP wrapper's listener, so every call event arrives
 * here first and is then forwarded to portSIPListener when one has been set.
 */
public class Intercom implements IPortSip {
    /**
     * Keeps the path exactly as passed to loadStations, before its URI prefix is stripped.
     */
    private String storageLocation;
    /**
     * One player is reused for every ring cycle; each timer tick resets it and loads the sound
     * again.
     */
    private MediaPlayer ringPlayer = null;
    /**
     * Optional second listener; each callback checks it for null before forwarding to it.
     */
    private IPortSip portSIPListener = null;

    private AudioManager amgr;
    /**
     * Holds the most recent runnable posted by onCallClosed.
     */
    Runnable endCallDelay;
    public Context myContext;
    private SharedPreferences prefs;		//used to retrieve saved information
    private SharedPreferences.Editor prefsEd;
    private PowerManager pm;
    private PowerManager.WakeLock wl;
    PortSIP sip;		//the reference to the SIP API
    public JSONObject sipConfig;
    /**
     * Filled by loadStations in step with stationNames, so index i in one list matches index i in
     * the other; chooseLocalStation depends on that pairing.
     */
    public ArrayList<JSONObject> stationList = new ArrayList<JSONObject>();
    public ArrayList<String> stationNames = new ArrayList<String>();
    /**
     * The config's "stations" object, keyed by extension.
     */
    public JSONObject stations;

    int c=0;
    /**
     * Stops startRinging from scheduling a second repeating task; the timer task also rechecks it
     * on every tick.
     */
    public Boolean isRinging=false;
    public String myExtension="";
    /**
     * optString gives "" when the config has no pageExtension key.
     */
    public String pageExtension="";
    public Boolean dnd = false;
    /**
     * False from onCallClosed until the delayed runnable runs 3000 ms later; onIncomingCall waits
     * 3 s while it is false.
     */
    private boolean isCallEnded=true;
    Handler callHandler = new Handler();
    /**
     * A cancelled Timer cannot take new tasks, so stopRinging replaces it each time.
     */
    private Timer ringTimer = new Timer();

    /**
     * Kept so that onCallConnected and onCallClosed can close whichever dialog is still showing.
     */
    Dialog incomingDialog=null;
    JpegView jpegPreview=null;
    Dialog outgoingDialog=null;

    private View.OnClickListener myExtensionDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    //constructor
    public Intercom(Context c, SharedPreferences p){
        // prefs must be non-null, because an editor is taken from it straight away.
        myContext = c;
        prefs= p;
        prefsEd=prefs.edit();
        // An empty result makes loadStations show the station chooser instead of registering.
        myExtension = prefs.getString("extension", ""); //retrieve the default value

        //create a ring player for incoming calls
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // MediaPlayer.create returns null when it cannot build a player for the default ringtone
        // URI.
        ringPlayer = MediaPlayer.create(c, notification);
        if (ringPlayer == null) ringPlayer = new MediaPlayer(); // no default ringtone: startRinging sets the sound
        pm = (PowerManager)myContext.getSystemService(Context.POWER_SERVICE);
        // Acquiring a lock with these flags turns the screen on. It is acquired for a shown
        // incoming-call dialog and released in onCallClosed.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");

        sip = new PortSIP(c);
        sip.setSIPListener(this);

    }


    /**
     * These setters and getters pass straight through to the SIP wrapper; no values are kept here.
     */
    public void setUserName(String val){sip.setUserName(val);}
    public void setPassword(String val){sip.setPassword(val);}
    public void setSIPServer(String val){sip.setSIPServer(val);}
    public void setSIPPort(String val){sip.setSIPPort(val);}
    public void setCallVolume(int val){sip.setCallVolume(val);}
    public int getCallVolume(){return 0;}
    public void setDND(boolean val){sip.setDND(val);}
    public boolean getDND(){return sip.getDND();}
    public void setMic(int level){sip.setMic(level);}
    public void setAutoAnswer(boolean val){sip.setAutoAnswer(val);}
    public boolean getAutoAnswer(){return sip.getAutoAnswer();}
    public void setMaxRingTime(int val){sip.setMaxRingTime(val);}
    public int getMaxRingTime(){return sip.getMaxRingTime();}
    public void setSIPListener(IPortSip l) { portSIPListener = l; }
    public org.linphone.core.LinphoneCall getCurrentSession(){return sip.getCurrentSession();}
    public String getRemoteUsername(){return sip.getRemoteUsername();}
    public String getRemoteDisplayName(){return sip.getRemoteDisplayName();}
    public String getRemoteIP(){return sip.getRemoteIP();}

    public String getTypeId(){return "intercom";}
    public PortSIP getPortSIP(){return sip;}
    /**
     * The result arrives later through onRegisterSuccess or onRegisterFailure.
     */
    public void register() throws LinphoneCoreException{
        //start the SIP interface
        sip.goOnline();
    }

    public void manualStart(){
    }
    public void stop(){
    }

    /**
     * Schedules a task with no delay and a 3500 ms period on the timer thread. Each tick opens the
     * doorbell or ring raw resource, resets the player, loads the sound, prepares it synchronously
     * and starts it. So a 10 s ring plays at 0, 3.5 and 7 s, and any sound still playing is cut
     * off by the next reset.
     */
    public void startRinging(final boolean isDoorStation){
        //called when a SIP device is actively ringing
        if(!isRinging){
            isRinging = true;
            // replay the ring sound every 3.5 seconds while ringing
            ringTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // Rechecked here because a tick can fire after stopRinging clears the flag but
                    // before the timer is cancelled.
                    if (isRinging) {
                        ringPlayer.reset();

                        AssetFileDescriptor afd;
                        // Door stations get the doorbell sound; every other caller gets the normal
                        // ring.
                        if (isDoorStation){
                            afd = myContext.getResources().openRawResourceFd(R.raw.doorbell);
                        } else {
                            afd = myContext.getResources().openRawResourceFd(R.raw.ring);
                        }

                        //start ringing
                        ringPlayer.reset();
                        if (afd != null) {
                            try {
                                ringPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                                        afd.getLength());
                                ringPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                                ringPlayer.prepare();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The descriptor is closed whether or not preparing succeeded, so each
                            // tick releases the one it opened.
                            try {
                                afd.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            ringPlayer.start();
                        }

                    }

                }
            }, 0, 3500);

        }
    }
    /**
     * Clears the flag first so that a pending tick skips playback, then cancels the timer and
     * replaces it so that a later startRinging can schedule again. Any exception, including one
     * from the player's state, is swallowed.
     */
    public void stopRinging(){
        //called to stop the active ringing
        isRinging = false;
        try {
            ringTimer.cancel();
            ringTimer.purge();
            ringTimer = new Timer();
            if (ringPlayer.isPlaying()) ringPlayer.stop();
        }catch(Exception e){
        }
    }

    public void answer(){
        //answer an incoming call
        stopRinging();
        sip.answer();


    }

    /**
     * Delegates with an empty value, which only the "call" command reads.
     */
    public void doCommand(String c){
        doCommand(c,"");
    }
    /**
     * Ringing stops for every command, even unknown ones, which do nothing else. "hangup" and
     * "reject" both end the call through hangup, and "call" dials val. c must be non-null.
     */
    public void doCommand(String c, String val){
        stopRinging();
        if (c.equals("answer")) {
            //answer a call
            sip.answer();


        } else if (c.equals("hangup")) {
            //hang up a call
            sip.hangup();
        } else if (c.equals("reject")) {
            //reject a call
            sip.hangup();
        } else if (c.equals("call")) {
            //place a call
            sip.call(val,false);
        }else if (c.equals("activate")) {
            // A JSONException from a missing station or field is logged and the trigger is
            // skipped.
            try {
                triggerOutput();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Uses the remote party's username as the station key and builds the trigger URL for it.
     * Credentials are read from the station only when host, user and password are all present;
     * otherwise empty strings are passed, and RequestTask then sends no Authorization header.
     */
    public void triggerOutput() throws JSONException {

        String remoteDevice = getRemoteUsername();
        String urlString = getOutputTriggerURL(remoteDevice);

        // urlString is null when the station is not a door type or its activateSwitch is "0", so
        // nothing is sent.
        if (sipConfig != null && remoteDevice != null && urlString != null) {
            JSONObject station = sipConfig.getJSONObject("stations").getJSONObject(remoteDevice);

            if (station.has("connectionHost") && station.has("connectionUser") && station.has("connectionPassword")) {
                String username = station.getString("connectionUser");
                String password = station.getString("connectionPassword");

                // The argument order (URL, user, password) matches uri[0], uri[1] and uri[2] in
                // doInBackground.
                new Intercom.RequestTask().execute(urlString, username, password);
            } else
                new Intercom.RequestTask().execute(urlString, "", "");
        }

    }


    @Override
    public void onRegisterFailure(String errMsg, int statusCode) {
        // Sip register failed
        AlertDialog.Builder alert = new AlertDialog.Builder(myContext);
        alert.setTitle("Intercom Registration Error");
        // The message and the status code are shown on separate lines.
        alert.setMessage(errMsg + "\r\ncode: " + statusCode);
        alert.setCancelable(true);

        alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();

    }
    @Override
    public void onRegisterSuccess(String errMsg, int statusCode) {
        //notify all that this SIP device has registered with the SIP server
        Intent intent = new Intent("on_intercom_registered");
        // Broadcast with no extras; receivers only learn that registration succeeded.
        myContext.sendBroadcast(intent);
    }

    /**
     * Runs in this order: DND check, optional wait after a recent call, ringing, forwarding to the
     * listener, then either auto-answer or an answer dialog. The session id is used as the station
     * key throughout.
     */
    @Override
    public void onIncomingCall(final String sessionId,final String caller) {
        //SIP device is ringing
        Log.i("INCOMING CALL",getRemoteIP());
        //start ringing
        if(dnd){
            Log.d("SIP","incoming call while DND");
            return;
        }

        // If the previous call closed less than 3 s ago, this blocks the calling thread for 3 s
        // before ringing starts.
        if(!isCallEnded){
            try {
                Thread.sleep(3000);
            }catch(InterruptedException ie){
                ie.printStackTrace();
            }
        }

        startRinging(this.isDoorStation(sessionId));
        if(portSIPListener!=null){
            portSIPListener.onIncomingCall(sessionId,caller);
            Log.d("SIP","RING RING RING!!! "+sessionId+" calling via "+caller);
        }

        // With auto-answer on, the wake lock and the dialog are skipped; answer also stops the
        // ring that just started.
        if(Globals.sipDriver.getAutoAnswer()){
            Globals.sipDriver.answer();
        }else{



            wl.acquire();

            Log.e("sip", "Incoming Sip Caller:" + sessionId + " Address: " + caller);

            // Falls back to the session id itself when the config has no display name for it.
            final String username=Globals.sipDriver.getExtensionDisplayName(sessionId);

            final Dialog dialog = new Dialog(myContext);

            dialog.setContentView(R.layout.incoming_call_dialog);
            dialog.setTitle("Incoming Call");

            // set the custom dialog components - text, button
            TextView callerId = (TextView) dialog.findViewById(R.id.txtCallerId);
            callerId.setText("Call from " + username);

            // Looked up for both caller types but started only for door stations. It is kept in a
            // field so that the connect and close callbacks can stop it.
            jpegPreview = (JpegView) dialog.findViewById(R.id.jpegPreview);

            if (isDoorStation(sessionId)) {

                //show camera preview with answer and dismiss buttons
                HSize label_sz = new HSize(320, 240);



                try {
                    // getCameraUrl returns the session id unchanged when the station has no host
                    // or no matching door type.
                    jpegPreview.setURL(getCameraUrl(sessionId));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jpegPreview.setSize(label_sz);
                jpegPreview.start();



                Button answer = (Button) dialog.findViewById(R.id.btnAnswer);
                // if answer button is clicked, answer
                answer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preview is stopped before the command; doCommand then stops the ring
                        // as well.
                        jpegPreview.stop();
                        Globals.sipDriver.doCommand("answer");
                        dialog.dismiss();
                    }
                });

                Button dismiss = (Button) dialog.findViewById(R.id.btnDismiss);
                // if dismiss button is clicked, dismiss
                dismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jpegPreview.stop();
                        Globals.sipDriver.doCommand("reject");
                        dialog.dismiss();
                    }
                });
                // Stored before it is shown, so a call that connects or closes right away can
                // cancel it.
                incomingDialog = dialog;

                dialog.show();

            } else {
                //normal dialog for phone
                AlertDialog.Builder alert = new AlertDialog.Builder(myContext);
                alert.setTitle("Incoming Call");
                alert.setMessage("Call from \"" + username + "\"");
                alert.setPositiveButton("Answer", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Globals.sipDriver.doCommand("answer");
                    }
                });
                alert.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Globals.sipDriver.doCommand("reject");
                    }
                });
                // show returns the created dialog, which the call callbacks close later.
                incomingDialog = alert.show();

            }
        } //else auto did answer

    }
    @Override
    public void onCallConnected() {
        //notify activity
        stopRinging();
        if(portSIPListener!=null){
            portSIPListener.onCallConnected();
        }

        // isShowing is checked first so that an already closed dialog is left alone.
        if(incomingDialog!=null && incomingDialog.isShowing()) incomingDialog.cancel();
        if(outgoingDialog!=null && outgoingDialog.isShowing()) outgoingDialog.cancel();
        if(jpegPreview!=null) jpegPreview.stop();

        //start the local activity
        Intent intent = new Intent(myContext, IntercomActivity.class);
        // Opens the in-call screen after the dialogs are closed; the broadcast then reports
        // "Connected" as the status.
        myContext.startActivity(intent);
        //send a broadcast notification to all users
        Intent intent2 = new Intent("on_intercom_calling");
        intent2.putExtra("status","Connected");
        myContext.sendBroadcast(intent2);

    }

    @Override
    public void onCallClosed(boolean isRemote) {
        // Releasing a lock that is not held throws, so it is released only while held.
        if(wl.isHeld()){
            wl.release();
        }

        stopRinging();
        if(portSIPListener!=null){
            portSIPListener.onCallClosed(isRemote);
        }

        if(incomingDialog!=null && incomingDialog.isShowing()) incomingDialog.cancel();
        if(outgoingDialog!=null && outgoingDialog.isShowing()) outgoingDialog.cancel();
        if(jpegPreview!=null) jpegPreview.stop();


        //show the end call panel in the activity
        if(IntercomActivity.getInstance()!=null){
            // The activity instance is looked up statically and may be null when the in-call
            // screen is not open.
            IntercomActivity.getInstance().showEndCallPanel();
        }

        // Marks the 3 s end-of-call window during which onIncomingCall waits before ringing.
        isCallEnded=false;

        //set a delay timer so the final status message will remain visible
        //after a call has ended
        callHandler.postDelayed(endCallDelay = new Runnable() {
            @Override
            public void run() {
                try {
                    //send a notification to the intercom activity to end
                    Intent intent = new Intent("finish_intercom");
                    myContext.sendBroadcast(intent);
                } catch (Exception e) {
                    Log.e("SIP", e.getMessage());
                }

                try {
                    //clear the call status
                    Intent intent2 = new Intent("on_intercom_calling");
                    intent2.putExtra("status", "");
                    myContext.sendBroadcast(intent2);
                } catch (Exception e) {
                    Log.e("SIP", e.getMessage());
                }

                isCallEnded=true;
            }
        }, 3000);

    }
    /**
     * Forwards the event, then shows a dialog naming the callee by display name. Its Hangup button
     * sends "reject", which hangs up through the wrapper.
     */
    public void onOutgoingCall(String calleeExt, boolean isRemote) {

        stopRinging();
        if(portSIPListener!=null){
            portSIPListener.onOutgoingCall(calleeExt,isRemote);
        }

        String username=getExtensionDisplayName(calleeExt);
        AlertDialog.Builder alert = new AlertDialog.Builder(myContext);
        alert.setTitle("Outgoing Call");
        alert.setMessage("Ringing: " + username);
        alert.setNegativeButton("Hangup", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Globals.sipDriver.doCommand("reject");
            }
        });

        outgoingDialog=alert.show();

    }
    public void start(String mode){
    }

    /**
     * Returns the station's non-empty displayName, otherwise the input. For example, with stations
     * {"101":{"displayName":"Lobby"}}, "101" gives "Lobby", while "102" makes getJSONObject throw;
     * that is logged and "102" is returned.
     */
    public String getExtensionDisplayName(String myExt) {
        //looks up the configured display name of an extension
        String extension=myExt;

        if ( sipConfig != null) {
            JSONObject station=null;
            try {
                station= sipConfig.getJSONObject("stations").getJSONObject(myExt);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (station != null) {
                String nm="";
                if ( station.has("displayName")) {
                    try {
                        nm = station.getString("displayName");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!nm.isEmpty()) extension = nm;
            }
        }

        return extension;
    }

    /**
     * True only for a station whose type is "door" or "door2n". A null config, an unknown
     * extension (logged) or a missing type all give false.
     */
    public boolean isDoorStation(String myExt) {
        boolean ret=false;

        if ( sipConfig != null) {
            JSONObject station=null;
            try {
                station= sipConfig.getJSONObject("stations").getJSONObject(myExt);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (station != null) {
                String nm="";
                if ( station.has("type")) {
                    try {
                        nm = station.getString("type");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (nm!=null && (nm.equals("door") || nm.equals("door2n")))
                    ret=true;
            }
        }

        return ret;
    }

    public String getCameraUrl(String myExt) throws JSONException {
        String extension=myExt;
        if ( sipConfig != null) {
            JSONObject station = sipConfig.getJSONObject("stations").getJSONObject(myExt);
            if (station != null) {
                String url = "";
                if (station.has("connectionHost") && station.getString("type").equals("door2n")) {
                    url = "http://" + station.getString("connectionHost") + "/enu/camera640x480.jpg";
                } else if (station.has("connectionHost") && station.getString("type").equals("door")) {
                    url = "http://" + station.getString("connectionHost") + "/cgi-bin/RecentGuestSnapshot.jpg";
                }

                if (!url.isEmpty()) extension = url;
            }
        }

        return extension;
    }

    /**
     * Returns null for stations that are not door types, or whose activateSwitch is "0", and
     * returns the extension itself when no config is loaded. Each condition reads
     * has(connectionHost) first, so type and activateSwitch are read only when a host exists, and
     * then a missing key throws.
     */
    public String getOutputTriggerURL(String myExt) throws JSONException {
        String extension=myExt;
        if ( sipConfig != null) {
            JSONObject station = sipConfig.getJSONObject("stations").getJSONObject(myExt);
            StringBuilder sb = new StringBuilder();

            if (station.has("connectionHost") && station.getString("type").equals("door2n") && !station.getString("activateSwitch").equals("0")) {
                //http://192.168.1.26/api/switch/ctrl?switch=1&action=trigger
                sb.append("http://");
                sb.append(station.getString("connectionHost"));
                sb.append("/api/switch/ctrl?switch=");
                sb.append(station.getString("activateSwitch"));
                sb.append("&action=trigger");
                extension = sb.toString();
            } else if (station.has("connectionHost") && station.getString("type").equals("door")&& !station.getString("activateSwitch").equals("0") ) {
                //http://192.168.1.26/cgi-bin/basic/DoorRelay.cgi?switch=10
                sb.append("http://");
                sb.append(station.getString("connectionHost"));
                sb.append("/cgi-bin/basic/DoorRelay.cgi?switch=");
                sb.append(station.getString("activateSeconds"));
                extension = sb.toString();
            }
            else
                extension = null;
        }


        return extension;
    }


    /**
     * With no stations it does nothing and registers nothing. With exactly one it takes that
     * station without asking. With more it shows a list of stationNames, and the tapped index
     * selects from stationList. Any exception is logged, and the method returns normally.
     */
    public void chooseLocalStation(Context con) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(con);
            builder.setTitle("Which Intercom Station Is This?");

            int sz = stationNames.size();
            switch (sz) {
                case 0:
                    // No items
                    break;
                case 1:
                    // only one
                    final JSONObject st = stationList.get(0);
                    // The saved value is reused by the next loadStations only if it is also a key
                    // of the stations object; otherwise the chooser runs again.
                    myExtension = st.getString("userName");
                    // commit writes synchronously, so the extension is already saved when
                    // registration begins.
                    prefsEd.putString("extension", myExtension).commit();
                    setUserName(myExtension);
                    setPassword(st.getString("password"));
                    Globals.sipDriver.register();

                    break;
                default:

                    builder.setItems(stationNames.toArray(new CharSequence[stationNames.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int chosenExtension) {
                            try {
                                final JSONObject st = stationList.get(chosenExtension);
                                myExtension = st.getString("userName");
                                prefsEd.putString("extension", myExtension).commit();
                                setUserName(myExtension);
                                setPassword(st.getString("password"));
                                Globals.sipDriver.register();

                            } catch (Exception e) {
                                Log.d("SIP", e.getMessage());
                            }

                        }
                    });
                    builder.show();


            }
        }catch (Exception e){
            Log.d("SIP", e.getMessage());
        }
    }

    public void loadStations(String filePath) {
        // Loads the JSON 'stations' into the class properties, determines which is this station, builds list for chooser

        storageLocation = filePath;

        String dir=storageLocation;
        if(dir.startsWith("file://"))
            dir = dir.replaceFirst("file://", "");

        if(dir.startsWith("content://com.android.htmlfileprovider"))
            dir = dir.replaceFirst("content://com.android.htmlfileprovider","");

        final String folder = "/BitWiseTouch/";
        File f = new File(dir + folder + "sip.json");

        if(f.exists()){
            Log.d("SIP","A json file exists...");
            try {

                final String js = FileUtils.readFileToString(f, "UTF-8");
                if (!js.isEmpty()) {
                    sipConfig = new JSONObject(js);
                    Log.d("SIP", "A json sip def exists...");

                    stations = sipConfig.getJSONObject("stations");
                    // The lists are rebuilt on each load so that repeated loads do not pile up
                    // duplicate stations.
                    stationNames = new ArrayList<String>();
                    stationList = new ArrayList<JSONObject>();
                    String type;
                    Iterator<String> iter = stations.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        JSONObject s = stations.getJSONObject(key);
                        // A station without a type or displayName throws. The load then stops in
                        // the JSONException catch, before the server is set or anything is
                        // registered.
                        type = s.getString("type");
                        if (type.equalsIgnoreCase("ot7")) {
                            // ot7 stations are listed like all others
                        }
                        stationList.add(s);
                        stationNames.add(s.getString("displayName"));

                    }
                    // The server address and port are required; without them the load stops in the
                    // same catch.
                    setSIPServer(sipConfig.getJSONObject("server").getString("address"));
                    setSIPPort(sipConfig.getJSONObject("server").getString("port"));
                    pageExtension = sipConfig.optString("pageExtension");

                    //now lookup which station is this
                    if (myExtension.isEmpty() || !sipConfig.getJSONObject("stations").has(myExtension)) {
                        chooseLocalStation(myContext);
                    } else {
                        setUserName(myExtension);
                        setPassword(sipConfig.getJSONObject("stations").getJSONObject(myExtension).getString("password"));
                        try {
                            Globals.sipDriver.register();
                        } catch (LinphoneCoreException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                else
                    Log.d("SIP","but its empty");

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else {
            Log.d("SIP","No json file exists...");
        }

    }


    /**
     * Stops the ring that onOutgoingCallTrying may have started, shows the error and code, and
     * broadcasts a single-space status.
     */
    public void onOutgoingCallFailure(String msg, int code) {
        stopRinging();
        AlertDialog.Builder alert = new AlertDialog.Builder(myContext);
        alert.setTitle("Outgoing Call Failed");
        alert.setMessage(msg + "\r\ncode: " + code);
        alert.setCancelable(true);

        alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();

        //send a broadcast notification to all users
        Intent intent = new Intent("on_intercom_calling");
        intent.putExtra("status", " " );
        myContext.sendBroadcast(intent);


    }

    /**
     * Plays the normal ring, not the doorbell, while the call is being tried, and broadcasts each
     * message as the status.
     */
    public void onOutgoingCallTrying(String msg) {
        if(!isRinging){
            startRinging(false);
        }
        //send a broadcast notification to all users
        Intent intent = new Intent("on_intercom_calling");
        intent.putExtra("status", msg);
        myContext.sendBroadcast(intent);
    }


    /**
     * Parameters are URL, user and password. The body is returned only for a 200 reply. Any other
     * status closes the content and throws, and that exception, like a protocol error, is caught
     * here, so the result is null.
     */
    class RequestTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {
            DefaultHttpClient httpclient = new DefaultHttpClient();

            UsernamePasswordCredentials creds=null;
            // Requires three non-null parameters; a header is added when the user or the password
            // is non-empty.
            if(!uri[1].equals("") || !uri[2].equals(""))
                creds = new UsernamePasswordCredentials(uri[1], uri[2]);


            HttpResponse response;
            String responseString = null;
            try {
                HttpUriRequest request = new HttpGet(uri[0]);
                if(creds!=null)
                    request.addHeader(BasicScheme.authenticate(creds, "US-ASCII", false));
                response = httpclient.execute(request);
                StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    // The body is decoded with the platform's default charset.
                    responseString = out.toString();
                    out.close();
                } else{
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

}
