/*
 * Uploads settings and files to each controller listed in controllers.xml, one at a time, driven
 * by the Begin and Skip buttons. For the current MAC it broadcasts a UDP discovery request, and
 * the reply supplies the unit's IP and two UDP ports. A second UDP listener then acknowledges each
 * queued command in updateSteps, and a one-second Timer per command resends it up to three times.
 * After the settings, BC1 and BC2 units receive a directory over FTP on a worker thread, while
 * other units get an optional IR table over HTTP and then their hex macro file as numbered UDP
 * blocks. Shared fields such as errors, retries, dataOK, waitTimer and the step indexes carry
 * state between timer ticks, listener callbacks and button handlers, and each controller ends in
 * controllerFinished.
 */
package com.seldarel.bitwiselib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.w3c.dom.Node;

public class TransferActivity extends Activity {
    /**
     * Failure count for the controller being uploaded. It is reset at the start of each settings
     * or transfer phase, and controllerFinished reads it to choose between advancing and offering
     * Retry. It is also returned to the caller in the result Intent when Done is pressed.
     */
    int errors = 0;
    Button btnBegin;
    Button btnSkip;
    Timer waitTimer;
    /**
     * Set by the discovery listener when a reply carrying the wanted MAC arrives;
     * discoveryTimerTick reads it to choose between retrying and starting the settings upload.
     */
    Boolean discovered = false;
    /**
     * Cleared before each command or block is sent and set by the controller listener on a
     * matching reply, so a timeout tick only resends when no acknowledgement came in.
     */
    Boolean dataOK = false;
    /**
     * Retry counter shared by discovery, settings commands and macro blocks. Each phase allows
     * three resends after the first attempt, and the listener resets it to 0 on every
     * acknowledgement.
     */
    int retries = 0;
    int ftpFilesPut = 0;
    /**
     * MAC strings from controllers.xml in file order; curC indexes into this list.
     */
    List<String> macs;
    BundleXMLClient bundle;
    /**
     * Index in macs of the controller now shown or being uploaded. Skip and a clean
     * controllerFinished advance it, and nothing moves it backward.
     */
    int curC = 0;
    /**
     * Filled from fields 4, 6 and 7 of the discovery reply. Commands go to discoveredIP at the
     * in-port, and the controller listener binds the out-port and accepts only packets from
     * discoveredIP.
     */
    String discoveredIP = "";
    String discoveredUDPInPort = "";
    String discoveredUDPOutPort = "";
    /**
     * Flag of the settings step awaiting acknowledgement; a controller reply whose third
     * colon-separated field equals it counts as the ack.
     */
    String dataflag = "";
    String setPropertyString = "";
    /**
     * Both handlers are created with the activity, so they post to the main thread; worker threads
     * use them through asyncAddStatus to reach the views.
     */
    Handler dlyHandler = new Handler();
    Handler ftpHandler = new Handler();
    /**
     * Position in updateSteps of the settings command in flight; blockIndex plays the same role
     * once updateSteps holds macro blocks instead.
     */
    int updateIndex = 0;
    int blockIndex = 0;

    int tftpBlock;
    String tftpHost;
    DatagramSocket tftpSocket;

    TextView lblOverall;
    TextView lblSub;
    LinearLayout lytStatusItems;
    ScrollView scrlStatus;

    /**
     * Command queue for the current phase: first the settings commands, and later, for units that
     * are neither BC1 nor BC2, the macro blocks. It is cleared and refilled at the start of each
     * phase.
     */
    List<UpdateObject> updateSteps;
    /**
     * MAC of the controller being discovered and uploaded; it also names the per-controller files
     * and directories under update/controllers.
     */
    String theDroidsWeAreLookingFor;
    /**
     * Held from onCreate until onDestroy so the Wi-Fi stack keeps delivering multicast traffic to
     * the UDP listeners.
     */
    WifiManager.MulticastLock multicastLock;
    NetworkInterface myWifiInterface;
    // Where discovery is sent and its replies heard, and the BC1/BC2 FTP port.
    static String discoveryAddress = "255.255.255.255";
    static int discoveryPort = 30303, discoveryReplyPort = 30303, ftpPort = 5121;

    /**
     * Releases the multicast lock and cancels both listener tasks. Each step has its own empty
     * catch, so a missing lock or a never-started task does not stop the rest or skip
     * super.onDestroy. The listeners see the cancellation within 500 ms because their receive
     * calls time out, and they then close their sockets.
     */
    @Override
    public void onDestroy() {
        try {
            multicastLock.release();
        } catch (Exception ex) { }

        try {
            discoveryTask.cancel(true);
        } catch (Exception ex) { }
        try {
            listenTask.cancel(true);
        } catch (Exception ex) {}

        super.onDestroy();
    }

    /**
     * Setup order matters. The discovery listener starts before any button can send a broadcast,
     * while the controller listener is only constructed here and started later, once discovery
     * supplies its port. parseControllers runs after the views are found because it writes to the
     * labels and buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            WifiManager set_wman = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            final WifiManager wman = (WifiManager) getSystemService(WIFI_SERVICE);
            myWifiInterface = TouchActivity.getWifiNetworkInterface(wman);
            multicastLock = wman.createMulticastLock("com.seldarel.touch");
            // With reference counting, the single acquire here is matched by the single release in
            // onDestroy.
            multicastLock.setReferenceCounted(true);
            multicastLock.acquire();

            updateSteps = new ArrayList<UpdateObject>();
            discoveryTask = new DiscoveryListenerTask();
            // Runs on the thread pool because both listeners are endless loops; on the default
            // serial executor the controller listener could never start while this one runs.
            discoveryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, discoveryReplyPort);
            // Constructed but not executed, since an AsyncTask runs only once; the applyBC1, BC2
            // and BC4 settings methods start it while listenSocket is still null.
            listenTask = new ControllerListenerTask();

            setContentView(R.layout.transfer);

            //get references to controls
            btnBegin = (Button) findViewById(R.id.btnBegin);
            btnSkip = (Button) findViewById(R.id.btnSkip);
            lblOverall = (TextView) findViewById(R.id.lblOverallStatus);
            lblSub = (TextView) findViewById(R.id.lblSubStatus);
            lytStatusItems = (LinearLayout) findViewById(R.id.lytStatusItems);
            scrlStatus = (ScrollView) findViewById(R.id.scrlStatus);

            parseControllers();

            // Begin serves three labels. "Upload Unit n" and "Retry" both reset retries and
            // restart discovery for macs[curC]. "Done", in any case, returns RESULT_OK with
            // ComingFrom "TRANSFER" and the error count, then finishes.
            btnBegin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        String txt =  btnBegin.getText().toString();
                        // The test reads the button's own text, so the labels set by
                        // controllerFinished, the Skip handler and the timeout ticks act as the
                        // screen's state.
                        if (txt.toUpperCase(Locale.US).equals("DONE")) {
                            Intent intent = new Intent();
                            intent.putExtra("ComingFrom", "TRANSFER");
                            intent.putExtra("Errors", errors);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else
                        {
                            String nm = bundle.getControllerNameByMac(macs.get(curC));

                            lblOverall.setText("Controller " + (curC + 1) + " of " + macs.size() + " Name:\r" + nm);
                            retries = 0;
                            clearStatus();
                            String curMac = macs.get(curC);
                            addStatusItem("Unit " + (curC + 1) + " MAC: " + curMac, Color.WHITE);
                            addStatusItem("Discovering...", Color.WHITE);
                            // Both buttons stay hidden for the whole run and reappear only from a
                            // failure path or from controllerFinished, so a second upload cannot
                            // start midway.
                            btnBegin.setVisibility(View.INVISIBLE);
                            btnSkip.setVisibility(View.INVISIBLE);
                            discoverController(curMac);
                        }
                    } catch (Exception ex) {
                    }
                }
            });

            // Skip moves to the next MAC without contacting the unit. On the last MAC it turns
            // Begin into Done instead of advancing, so curC never passes macs.size()-1; for
            // example, with 3 MACs and curC 2, 3 >= 3 shows Done.
            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        int max = macs.size();
                        if ((curC + 1) >= max) {
                            clearStatus();
                            lblOverall.setText("No More Controllers");
                            lblSub.setText("Click 'Done'");
                            btnBegin.setText("Done");
                            btnSkip.setVisibility(View.INVISIBLE);
                        } else {
                            curC++;
                            clearStatus();
                            String nm = bundle.getControllerNameByMac(macs.get(curC));
                            lblOverall.setText("Controller " + (curC + 1) + " of " + macs.size() + " Name:\r" + nm);
                            btnBegin.setText("Upload Unit " + (curC + 1));
                            btnSkip.setText("Skip Unit " + (curC + 1));
                            btnSkip.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                    }
                }
            });

        } catch (Exception ex) {
        }
    }

    /**
     * Loads files/update/controllers/controllers.xml through BundleXMLClient and labels the screen
     * for macs[curC]. If the list is empty, macs.get(0) throws and the empty catch leaves the
     * buttons with their layout text.
     */
    public void parseControllers()
    {
        try {
            //get controller settings
            bundle = new BundleXMLClient();

            clearStatus();
            String dir =getFilesDir().getAbsolutePath();
            String filename = dir + "/update/controllers/controllers.xml";

            bundle.parseFile(filename);

            macs = bundle.getControllerMacs();

            String nm = bundle.getControllerNameByMac(macs.get(curC));
            lblOverall.setText("Controller " + (curC + 1) + " of " + macs.size() + " Name:\r" + nm);
            btnBegin.setText("Upload Unit " + (curC + 1));
            btnSkip.setText("Skip Unit " + (curC + 1));
        }catch (Exception ex){ }
    }

    /**
     * Arms a one-second DiscoveryTimeoutTask and then broadcasts "bwc:discover:". A matching reply
     * reaches DiscoveryListenerTask, which cancels this timer and calls discoveryTimerTick itself.
     */
    public void discoverController(String mac) {

        try {
            DiscoveryTimeoutTask dt = new DiscoveryTimeoutTask();
            discovered = false;
            theDroidsWeAreLookingFor = mac;

            // A new Timer is needed on each attempt because a cancelled Timer cannot schedule
            // again.
            waitTimer = new Timer();
            waitTimer.schedule(dt, 1000);
            sendUDPMessage(discoveryAddress, discoveryPort, "bwc:discover:");
        } catch (Exception ex) {
            addStatusItem(""+ex.toString(), Color.RED);
        }
    }

    /**
     * The three timeout tasks fire on the Timer's own thread and only hop to the main thread,
     * because the tick methods they call change views and state that the listener callbacks also
     * change.
     */
    public class DiscoveryTimeoutTask extends TimerTask {
        public void run() {
            TransferActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    discoveryTimerTick();
                }
            });

        }
    }

    /**
     * Same hop to the main thread, for settings-command timeouts.
     */
    public class PropertyTimeoutTask extends TimerTask {
        public void run() {
            TransferActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    propertyTimerTick();
                }
            });

        }
    }

    /**
     * Same hop to the main thread, for macro-block timeouts.
     */
    public class BlockTimeoutTask extends TimerTask {
        public void run() {
            TransferActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    BlockTimerTick();
                }
            });

        }
    }

    /**
     * Runs either from the timer after one second or directly from the discovery listener on a
     * match. Without discovery it resends up to three times, so a silent unit gets four broadcasts
     * about a second apart before Retry and Skip return. With discovery it starts the settings
     * phase for macs[curC].
     */
    public synchronized void discoveryTimerTick() {
        // When called from the listener the timer is already cancelled; a second cancel has no
        // effect.
        waitTimer.cancel();
        if (!discovered) {
            if (retries < 3) {
                retries++;
                addStatusItem("Retrying discovery...", Color.YELLOW);
                discoverController(theDroidsWeAreLookingFor);

            } else {
                addStatusItem("Unit Not Discoverable", Color.RED);
                errors++;
                lblSub.setText(errors + " Errors(s)");
                btnBegin.setText("Retry");
                btnBegin.setVisibility(View.VISIBLE);
                btnSkip.setVisibility(View.VISIBLE);
            }
        } else {
            addStatusItem("Controller was discovered", Color.GREEN);
            addStatusItem("Starting Transfer of Unit " + (curC+1), Color.WHITE);
            applyControllerSettings(macs.get(curC));
        }
    }

    /**
     * Runs a second after a settings command is sent. If no acknowledgement arrived, the same
     * command is resent up to three times; after that the phase stops, Retry and Skip are shown,
     * and no further steps are sent.
     */
    public synchronized void propertyTimerTick() {
        try {
            waitTimer.cancel();

            // Covers the case where the last step was acknowledged and updateIndex has moved past
            // the end of the queue.
            if (updateIndex < updateSteps.size()) {
                UpdateObject obj = updateSteps.get(updateIndex);
                if (!dataOK) {
                    if (retries < 3) {
                        retries++;
                        addStatusItem("Retrying " + obj.tag + "...", Color.YELLOW);
                        setCurrentControllerProperty();

                    } else {
                        errors++;
                        addStatusItem("Apply Settings Failed", Color.RED);
                        btnBegin.setText("Retry");
                        btnBegin.setVisibility(View.VISIBLE);
                        btnSkip.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ex) { addStatusItem("Exception:"+ex.toString(), Color.RED); }
    }


    /**
     * Sends updateSteps[updateIndex] to discoveredIP at the controller's in-port and arms a
     * one-second PropertyTimeoutTask. dataOK is cleared and dataflag set before sending, so a fast
     * reply is matched against this step and a stale true from the last step cannot suppress its
     * retries. If the port string fails to parse, the error is shown and no timer is armed.
     */
    public synchronized void setCurrentControllerProperty() {
        try {
            UpdateObject obj = updateSteps.get(updateIndex);
            PropertyTimeoutTask pt = new PropertyTimeoutTask();

            dataOK = false;

            dataflag = obj.flag;
            sendUDPMessage(discoveredIP, Integer.parseInt(discoveredUDPInPort, 10), obj.command);
            waitTimer = new Timer();
            waitTimer.schedule(pt, 1000);
        } catch (Exception ex) {
            addStatusItem(""+ex.toString(), Color.RED);
        }
    }

    //Clean this up - it is the same as propertyTimerTick
    public synchronized void BlockTimerTick() {
        try {
            waitTimer.cancel();

            // blockIndex indexes the same updateSteps list, which transferBC4Macros refilled with
            // blocks, so a retry line names the block's tag, such as "Block 7".
            if (blockIndex < updateSteps.size()) {
                UpdateObject obj = updateSteps.get(blockIndex);
                if (!dataOK) {
                    if (retries < 3) {
                        retries++;
                        addStatusItem("Retrying " + obj.tag + "...", Color.YELLOW);
                        sendCurrentMacroBlock();

                    } else {
                        errors++;
                        addStatusItem("Macro Transfer Failed", Color.RED);
                        btnBegin.setText("Retry");
                        btnBegin.setVisibility(View.VISIBLE);
                        btnSkip.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ex) { addStatusItem("Exception:"+ex.toString(), Color.RED); }
    }

    //Clean this up - it is the same as setCurrentControllerProperty
    public synchronized void sendCurrentMacroBlock() {
        try {
            if (blockIndex>493) {
                addStatusItem("What'd you do, Sam?", Color.RED);
                addStatusItem("Block Index exceeds limits", Color.RED);
            }

            // Same send-and-arm sequence as setCurrentControllerProperty, except the step comes
            // from blockIndex and the timeout is a BlockTimeoutTask. The listener matches the ack
            // by its "wrmacro" field rather than by dataflag.
            UpdateObject obj = updateSteps.get(blockIndex);
            BlockTimeoutTask pt = new BlockTimeoutTask();

            dataOK = false;

            dataflag = obj.flag;
            sendUDPMessage(discoveredIP, Integer.parseInt(discoveredUDPInPort, 10), obj.command);
            waitTimer = new Timer();
            waitTimer.schedule(pt, 1000);
        } catch (Exception ex) {
            addStatusItem(""+ex.toString(), Color.RED);
        }
    }

    /**
     * Ends one controller on the main thread. With zero errors it advances curC and relabels both
     * buttons, or shows Done after the last MAC. Otherwise Begin becomes Retry for the same curC
     * and Skip is hidden.
     */
    public void controllerFinished()
    {
        if (errors == 0) {
            addStatusItem("Success..", Color.GREEN);
            addStatusItem("Complete with 0 errors", Color.GREEN);
            if ((curC + 1) >= macs.size()) {
                btnBegin.setText("Done");
                btnBegin.setVisibility(View.VISIBLE);
                btnSkip.setVisibility(View.INVISIBLE);
            } else {
                curC++;
                btnBegin.setText("Upload Unit "+(curC+1));
                btnSkip.setText("Skip Unit "+(curC+1));
                btnSkip.setVisibility(View.VISIBLE);
                btnBegin.setVisibility(View.VISIBLE);
            }
        } else {
            addStatusItem("Completed with errors", Color.RED);
            btnBegin.setText("Retry");
            btnBegin.setVisibility(View.VISIBLE);
            btnSkip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resets errors for a new controller and picks the settings builder from the bundle's type
     * checks; a MAC that is neither BC1 nor BC2 takes the BC4 path.
     */
    public void applyControllerSettings(String mac) {
        errors = 0;

        if (bundle.isBC1(mac)) {
            applyBC1Settings(mac);
        } else if (bundle.isBC2(mac)) {
            applyBC2Settings(mac);
        } else {
            applyBC4Settings(mac);
        }

    }

    /**
     * BC1 and BC2 uploads use blocking FTP calls, so they run on a new thread; the other path
     * continues on the calling thread with irTablePut.
     */
    public void transferControllerMacros(final String mac)
    {
        if (bundle.isBC1(mac)) {
            new Thread(new Runnable() {
                public void run() {
                    transferBC1Macros(mac);
                }
            }).start();
        } else if (bundle.isBC2(mac)) {
            new Thread(new Runnable() {
                public void run() {
                    transferBC2Macros(mac);
                }
            }).start();
        } else
        {
            irTablePut(mac);
        }
    }

    /**
     * If files/update/controllers/bc4s/<mac>.irtable.bin exists, uploads it over HTTP to the
     * unit's configured IP and then moves on to transferBC4Macros; without the file it goes
     * straight to the macros. The Handler expects message 0 on start, 1 with an Exception on
     * failure (which ends the controller with an error) and 2 on success.
     */
    public void irTablePut(String mc) {
        try {
            final String mac = mc;
            Node objBC4 = bundle.getControllerNodeByMac(mac);
            // The IP comes from controllers.xml rather than from discovery, so after an ipconfig
            // step it is the address the unit was just given.
            String ip = bundle.getChildProperty(objBC4, "IP");

            // Created on the calling thread, here the main thread via the listener callback, so
            // handleMessage can update views.
            Handler hn = new Handler() {
                @Override
                public void handleMessage(Message m) {
                    switch (m.what) {
                        case 0:
                            addStatusItem("Started...", Color.GREEN);
                            break;
                        case 1:
                            Exception e = (Exception)m.obj;
                            e.printStackTrace();
                            addStatusItem("Upload Err: " + e.getMessage(), Color.RED);
                            errors++;
                            controllerFinished();
                            break;

                        case 2:
                            addStatusItem("Success", Color.GREEN);
                            transferBC4Macros(mac);
                            break;
                    }

                }
            };


            String dir =getFilesDir().getAbsolutePath();
            String filename = dir + "/update/controllers/bc4s/" + mac + ".irtable.bin";

            File file = new File(filename);
            if (!file.exists()) {
                transferBC4Macros(mac);
            } else {
                addStatusItem("Uploading IR Table..", Color.WHITE);
                new HttpConnection(hn).upload("http://" + ip + "/webpageupload", filename);
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Builds the BC4 settings queue. It holds ipconfig only when the configured IP differs from
     * the discovered one, and rcode only when set. Then come tempconfig, three ioconfig steps
     * (GPIO0 to GPIO2) and one serial step, each a colon-terminated command paired with its reply
     * flag. Setting the index and retries to 0 hands control to setCurrentControllerProperty and
     * the listener.
     */
    public void applyBC4Settings(String mac) {
        // The controller listener binds the out-port from the first discovery; on later
        // controllers listenSocket is already set and the running listener is reused.
        if (listenSocket == null) {
            listenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.parseInt(discoveredUDPOutPort));
        } else
        {
            try {
                listenSocket.isBound();
            } catch (Exception ex) {

            }
        }

        updateSteps.clear();
        addStatusItem("Applying settings..", Color.WHITE);

        Node objBC4 = bundle.getControllerNodeByMac(mac);
        //IPCONFIG
        String sCon = "";
        String name = bundle.getChildProperty(objBC4, "NAME");
        String ip;
        ip = bundle.getChildProperty(objBC4, "IP");
        // Skips reconfiguring the network when the unit already answers at the configured address.
        if (!ip.equals(discoveredIP)) {
            String gw = bundle.getChildProperty(objBC4, "GATEWAY");
            String sn = bundle.getChildProperty(objBC4, "SUBNET");
            String d1 = bundle.getChildProperty(objBC4, "DNS1");
            String d2 = bundle.getChildProperty(objBC4, "DNS2");

            sCon = "bwc:set:ipconfig:" + mac + ":" + name + ":" + ip + ":" + gw + ":" + sn + ":" + d1 + ":" + d2 + ":";
            updateSteps.add(new UpdateObject("IPConfig", sCon, "ipconfig"));
        }

        // Wrapped on its own so that an exception while reading RCODE drops only this step, not
        // the rest of the queue.
        try {
            String rcode = bundle.getChildProperty(objBC4, "RCODE");
            if (!rcode.equals("")) {
                sCon = "bwc:set:rcode:" + rcode + ":";
                updateSteps.add(new UpdateObject("Remote Address", sCon, "rcode"));
            }
        } catch (Exception ex) {

        }

        //TEMPCONFIG
        String off = bundle.getChildProperty(objBC4, "TEMPERATURE/OFFSET");
        String dly = bundle.getChildProperty(objBC4, "TEMPERATURE/DELAY");

        // Delay comes before offset; for example, DELAY 5 and OFFSET -2 give
        // "bwc:set:tempconfig:5:-2:".
        sCon = "bwc:set:tempconfig:" + dly + ":" + off + ":";
        updateSteps.add(new UpdateObject("TempConfig", sCon, "tempconfig"));


        //IOCONFIGS
        for (int i = 0; i<3; i++) {
            String md = bundle.getChildProperty(objBC4, "BCX1/GPIO" + i + "/MODE");
            dly = bundle.getChildProperty(objBC4, "BCX1/GPIO" + i + "/DELAY");
            String thrsh = bundle.getChildProperty(objBC4, "BCX1/GPIO" + i + "/THRESH");

            // Indexes here run from 0 to 2 and read BCX1/GPIOi, while the BC1 and BC2 builders
            // number from 1 under CONNDEVS/ADi.
            sCon = "bwc:set:ioconfig:" + i + ":" + md + ":" + dly + ":" + thrsh + ":";
            updateSteps.add(new UpdateObject("GPIO"+i, sCon, "ioconfig"));
        }

        //SERIAL PORT CONFIGS
        String baud = bundle.getChildProperty(objBC4, "BCX1/SERIALPORT1/BAUD");
        String tcp = bundle.getChildProperty(objBC4, "BCX1/SERIALPORT1/TCPPORT");
        // Covers serial port 1 only, with baud and TCP port; the BC1 and BC2 form also carries
        // data bits, parity and stop bits.
        sCon = "bwc:set:serialconfig:1:" + baud + ":" + tcp + ":";
        updateSteps.add(new UpdateObject("SPConfig", sCon, "serialconfig"));

        updateIndex = 0;
        retries = 0;
        setCurrentControllerProperty();
    }


    /**
     * Disables and clears the unit's macros, then after 100 ms reads
     * files/update/controllers/bc4s/<mac>.hex. It joins the data fields of the file's records and
     * queues the hex text as numbered "bwc:wrmacro" blocks of 128 hex characters, that is 64
     * bytes. Sending block 0 hands control to the controller listener, which advances blockIndex
     * on each ack and re-enables macros after the last block.
     */
    public void transferBC4Macros(String mac) {
        addStatusItem("Preparing Macro File...", Color.WHITE);
        sendUDPMessage(discoveredIP, Integer.parseInt(discoveredUDPInPort), "bwc:set:macrosenabled:0:");
        sendUDPMessage(discoveredIP, Integer.parseInt(discoveredUDPInPort), "bwc:clrmacros:");

        //Short delay before reading the macro file and sending the blocks
        dlyHandler.postDelayed(new Runnable() {
            // These two commands are sent directly, with no step, flag or retry of their own; the
            // delay gives them time to go out before the block queue replaces updateSteps.
            public void run() {
                try {
                    updateSteps.clear();
                    String dir =getFilesDir().getAbsolutePath();
                    String mname = theDroidsWeAreLookingFor +".hex";
                    String filename = dir + "/update/controllers/bc4s/"+mname;

                    File file = new File(filename);

                    FileInputStream in = new FileInputStream(filename);
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    String res;
                    String allData = "";
                    String chnk;

                    // The first line is read and discarded; data records are taken from the second
                    // line on.
                    res = br.readLine(); //SKIP THE FIRST LINE
                    res = br.readLine();

                    while (res!=null) {

                        // Intel HEX lines have the form ":LLAAAATT<data>CC", and records whose
                        // byte count is 00 carry no data, so they are skipped.
                        if (!res.startsWith(":00")) {
                            // Characters 0 to 8 hold the colon, count, address and type, and the
                            // last two are the checksum, so only the data hex remains; for
                            // example, ":0400000001020304F2" yields "01020304".
                            chnk = res.substring(9, res.length()-2);
                            allData = allData + chnk;
                        }
                        res = br.readLine();
                    }
                    br.close();

                    //NOW SEND THE DATA FOR ALL THE MACROS
                    int l = allData.length();
                    int fullBlocks;
                    // Each block holds 256/2 = 128 hex characters. For example, 300 characters
                    // give fullBlocks 2 and leftOvers 44, reported as 22 bytes.
                    fullBlocks = (int)l/(256/2);
                    int leftOvers = l-(fullBlocks * (256/2));
                    int offset;
                    String the64;

                    addStatusItem("Full Blocks:"+fullBlocks, Color.WHITE);
                    addStatusItem("Leftover Bytes:"+leftOvers/2, Color.WHITE);

                    for (int i = 0; i<fullBlocks; i++) {
                        offset = i*(256/2);
                        the64 = (String)allData.substring(offset, offset+(256/2));
                        updateSteps.add(new UpdateObject("Block "+i, "bwc:wrmacro:" + i +":" + the64+":", "wrmacro"));

                    }

                    //Pad the last block out to full length with 00 HEX characters
                    if (leftOvers>0) {
                        offset = fullBlocks * (256/2);
                        the64 = (String) allData.substring(offset);
                        // Continuing the example, the remaining 44 characters get 42 "00" pairs to
                        // reach 128 and become Block 2.
                        while (the64.length() < 256/2) {
                            the64 = the64 + "00"; //Act as if we are writing a byte...
                        }

                        updateSteps.add(new UpdateObject("Block " + fullBlocks, "bwc:wrmacro:" + fullBlocks + ":" + the64 + ":", "wrmacro"));
                    }

                    // errors is reset after parsing, so the block phase counts only its own
                    // failures.
                    blockIndex = 0;
                    errors = 0;

                    addStatusItem("Uploading Macros..", Color.WHITE);

                    sendCurrentMacroBlock();

                } catch (IOException e) {
                    // A missing hex file arrives here as FileNotFoundException and ends the
                    // controller with one error.
                    e.printStackTrace();
                    errors++;
                    addStatusItem(""+e.toString(), Color.RED);
                    controllerFinished();
                }
            }
        }, 100);


    }

    /**
     * Builds the BC1 settings queue the same way as applyBC4Settings, but with four ioconfig steps
     * from CONNDEVS/AD1 to AD4, four full serial configs and three fixed "bwc:clean:" commands.
     * The whole build sits in one try, and its empty catch leaves the queue unsent on any
     * exception.
     */
    public void applyBC1Settings(String mac) {

        try
        {
            if (listenSocket == null) {
                listenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.parseInt(discoveredUDPOutPort));
            } else
            {
                try {
                    listenSocket.isBound();
                } catch (Exception ex) {

                }
            }

            updateSteps.clear();
            addStatusItem("Applying settings..", Color.WHITE);

            Node objBC4 = bundle.getControllerNodeByMac(mac);
            //IPCONFIG
            String sCon = "";
            String name = bundle.getChildProperty(objBC4, "NAME");
            String ip;
            ip = bundle.getChildProperty(objBC4, "IP");
            if (!ip.equals(discoveredIP)) {
                String gw = bundle.getChildProperty(objBC4, "GATEWAY");
                String sn = bundle.getChildProperty(objBC4, "SUBNET");
                String d1 = bundle.getChildProperty(objBC4, "DNS1");
                String d2 = bundle.getChildProperty(objBC4, "DNS2");

                sCon = "bwc:set:ipconfig:" + mac + ":" + name + ":" + ip + ":" + gw + ":" + sn + ":" + d1 + ":" + d2 + ":";
                updateSteps.add(new UpdateObject("IPConfig", sCon, "ipconfig"));
            }

            //IOCONFIGS
            for (int i = 1; i<5; i++) {
                String md = bundle.getChildProperty(objBC4, "CONNDEVS/AD" + i + "/MODE");
                String dly = bundle.getChildProperty(objBC4, "CONNDEVS/AD" + i + "/DELAY");
                String thrsh = bundle.getChildProperty(objBC4, "CONNDEVS/AD" + i + "/THRESH");

                sCon = "bwc:set:ioconfig:" + i + ":" + md + ":" + dly + ":" + thrsh + ":";
                updateSteps.add(new UpdateObject("GPIO"+i, sCon, "ioconfig"));
            }

            //SERIAL PORT CONFIGS
            for (int i = 1; i<5; i++) {
                String baud = bundle.getChildProperty(objBC4, "CONNDEVS/SERIALPORT" + i + "/BAUD");
                String tcp = bundle.getChildProperty(objBC4, "CONNDEVS/SERIALPORT" + i + "/TCPPORT");
                String dbits = bundle.getChildProperty(objBC4, "CONNDEVS/SERIALPORT" + i + "/DBITS");
                String parity = bundle.getChildProperty(objBC4, "CONNDEVS/SERIALPORT" + i + "/PARITY");
                String sbits = bundle.getChildProperty(objBC4, "CONNDEVS/SERIALPORT" + i + "/SBITS");
                sCon = "bwc:set:serialconfig:" + i + ":" + baud + ":" + tcp + ":" + dbits + ":" + parity + ":" + sbits + ":";
                updateSteps.add(new UpdateObject("SPConfig" + i, sCon, "serialconfig"));
            }

            // The clean commands come after all configuration steps, and each is acknowledged by
            // its own flag: "2w", "mc" or "js".
            updateSteps.add(new UpdateObject("Clean2W", "bwc:clean:2w:", "2w"));
            updateSteps.add(new UpdateObject("CleanMC", "bwc:clean:mc:", "mc"));
            updateSteps.add(new UpdateObject("CleanJS", "bwc:clean:js:", "js"));

            updateIndex = 0;
            retries = 0;
            setCurrentControllerProperty();
        } catch (Exception ex)
        {

        }
    }

    /**
     * Same builder as applyBC1Settings, limited to two AD entries and two serial ports.
     */
    public void applyBC2Settings(String mac) {

        try
        {
            if (listenSocket == null) {
                listenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.parseInt(discoveredUDPOutPort));
            } else
            {
                try {
                    listenSocket.isBound();
                } catch (Exception ex) {

                }
            }

            updateSteps.clear();
            addStatusItem("Applying settings..", Color.WHITE);

            Node objBC4 = bundle.getControllerNodeByMac(mac);
            //IPCONFIG
            String sCon = "";
            String name = bundle.getChildProperty(objBC4, "NAME");
            String ip;
            ip = bundle.getChildProperty(objBC4, "IP");
            if (!ip.equals(discoveredIP)) {
                String gw = bundle.getChildProperty(objBC4, "GATEWAY");
                String sn = bundle.getChildProperty(objBC4, "SUBNET");
                String d1 = bundle.getChildProperty(objBC4, "DNS1");
                String d2 = bundle.getChildProperty(objBC4, "DNS2");

                sCon = "bwc:set:ipconfig:" + mac + ":" + name + ":" + ip + ":" + gw + ":" + sn + ":" + d1 + ":" + d2 + ":";
                updateSteps.add(new UpdateObject("IPConfig", sCon, "ipconfig"));
            }

            //IOCONFIGS
            for (int i = 1; i<3; i++) {
                String md = bundle.getChildProperty(objBC4, "CONNDEVS/AD" + i + "/MODE");
                String dly = bundle.getChildProperty(objBC4, "CONNDEVS/AD" + i + "/DELAY");
                String thrsh = bundle.getChildProperty(objBC4, "CONNDEVS/AD" + i + "/THRESH");

                sCon = "bwc:set:ioconfig:" + i + ":" + md + ":" + dly + ":" + thrsh + ":";
                updateSteps.add(new UpdateObject("GPIO"+i, sCon, "ioconfig"));
            }

            //SERIAL PORT CONFIGS
            for (int i = 1; i<3; i++) {
                String baud = bundle.getChildProperty(objBC4, "CONNDEVS/SERIALPORT" + i + "/BAUD");
                String tcp = bundle.getChildProperty(objBC4, "CONNDEVS/SERIALPORT" + i + "/TCPPORT");
                String dbits = bundle.getChildProperty(objBC4, "CONNDEVS/SERIALPORT" + i + "/DBITS");
                String parity = bundle.getChildProperty(objBC4, "CONNDEVS/SERIALPORT" + i + "/PARITY");
                String sbits = bundle.getChildProperty(objBC4, "CONNDEVS/SERIALPORT" + i + "/SBITS");
                sCon = "bwc:set:serialconfig:" + i + ":" + baud + ":" + tcp + ":" + dbits + ":" + parity + ":" + sbits + ":";
                updateSteps.add(new UpdateObject("SPConfig" + i, sCon, "serialconfig"));
            }

            updateSteps.add(new UpdateObject("Clean2W", "bwc:clean:2w:", "2w"));
            updateSteps.add(new UpdateObject("CleanMC", "bwc:clean:mc:", "mc"));
            updateSteps.add(new UpdateObject("CleanJS", "bwc:clean:js:", "js"));

            updateIndex = 0;
            retries = 0;
            setCurrentControllerProperty();
        } catch (Exception ex)
        {

        }
    }

    /**
     * Lets worker threads add status lines by posting to a main-thread Handler, since
     * addStatusItem creates and changes views.
     */
    public void asyncAddStatus(final Handler handler, final String msg, final int color) {
        handler.post(new Runnable() {
            public void run() {
                addStatusItem(msg, color);
            }
        });
    }

    /**
     * Walks the local tree depth first and stores each file on the open FTP connection under its
     * path relative to the controller's bc1s or bc2s directory; for example,
     * ".../bc1s/<mac>/web/a.htm" is stored as "/web/a.htm". Each failure is counted in errors and
     * reported, and the walk continues. It must be called on a worker thread with ftp logged in.
     */
    public void ftpPutAllFilesInDir(File dir, Handler hand) {
        if(dir.isDirectory()) // make sure it's a directory
        {
            for(final File f : dir.listFiles()) {
                if (f.isDirectory()) {
                    ftpPutAllFilesInDir(f, hand);
                }
                else {
                    String dir2 =getFilesDir().getAbsolutePath();
                    // The root is rebuilt for each file from theDroidsWeAreLookingFor and isBC2,
                    // and it must match the directory the caller passed in for the replace to
                    // leave a relative name.
                    String bc1dir = dir2 + "/update/controllers/" + (bundle.isBC2(theDroidsWeAreLookingFor) ? "bc2s/" : "bc1s/") + theDroidsWeAreLookingFor;
                    String stripAway = bc1dir;

                    String cname = f.getAbsolutePath().replace(stripAway, "");
                    if (ftp.isConnected()) {
                        try {
                            FileInputStream fin = new FileInputStream(f);
                            try {
                                if (ftp.storeFile(cname, fin)) {
                                    // The count is reported before the increment, so the first
                                    // file shows as "File 0 transferred". addStatusItem rewrites a
                                    // trailing "File " line in place, keeping one running line.
                                    asyncAddStatus(hand, "File "+ftpFilesPut+" transferred", Color.GREEN);
                                    ftpFilesPut++;
                                } else {
                                    errors++;
                                    asyncAddStatus(hand, cname + ": " + ftp.getReplyString().trim(), Color.RED);
                                }
                                fin.close();
                            } catch (IOException e) {
                                errors++;
                                asyncAddStatus(hand, ""+e.toString(), Color.RED);
                                e.printStackTrace();
                            }

                        } catch (FileNotFoundException e) {
                            errors++;
                            asyncAddStatus(hand, ""+e.toString(), Color.RED);
                        }
                    } else {
                        errors++;
                        asyncAddStatus(hand, "Not Connected", Color.RED);
                    }
                }
            }
        }
    }

    /**
     * FTP connection shared by the transfer method and the recursive walk; each transfer replaces
     * it with a new client.
     */
    FTPClient ftp;

    /**
     * Runs on the thread started by transferControllerMacros. It connects to discoveredIP on
     * ftpPort, checks the greeting reply, logs in, switches to binary and passive mode, and
     * uploads bc1s/<mac> through ftpPutAllFilesInDir. The finally block disconnects if still
     * connected and posts controllerFinished, so even the early return on a refused connection
     * ends the controller, with errors at 1.
     */
    public void transferBC1Macros(String mac) {
        errors = 0;
        asyncAddStatus(ftpHandler, "Uploading files..", Color.WHITE);

        String ftpHost = discoveredIP;

        ftp = new FTPClient();

        try {
            ftp.connect(ftpHost, ftpPort);
            int reply = ftp.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftp.disconnect();
                errors++;
                asyncAddStatus(ftpHandler, "BC1 transfer server refused connection.", Color.RED);
                return;
            }

            ftp.login("", ""); //Log in with empty credentials
            // Binary mode keeps file bytes unchanged, and passive mode makes the client open the
            // data connections.
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();

            String dir =getFilesDir().getAbsolutePath();
            final String bc1dir = dir + "/update/controllers/bc1s/" + theDroidsWeAreLookingFor;
            File f = new File(bc1dir);
            ftpFilesPut = 0;
            ftpPutAllFilesInDir(f, ftpHandler);
            ftp.logout();
        } catch (SocketException e) {
            errors++;
            asyncAddStatus(ftpHandler, ""+e.toString(), Color.RED);
            e.printStackTrace();
        } catch (IOException e) {
            errors++;
            asyncAddStatus(ftpHandler, ""+e.toString(), Color.RED);
            e.printStackTrace();
        } finally {
            if (ftp.isConnected()) {
                try {
                    ftp.disconnect();
                } catch (IOException ioe) {
                    asyncAddStatus(ftpHandler, ""+ioe.toString(), Color.RED);
                }
            }

            if (errors==0) {

                asyncAddStatus(ftpHandler, "All files transferred", Color.GREEN);
            }
            Runnable r = new Runnable() {
                public void run() {
                    controllerFinished();
                }
            };

            // controllerFinished changes views, so it must run on the main thread rather than on
            // this worker.
            runOnUiThread(r);

        }
    }

    /**
     * Same sequence as transferBC1Macros, uploading the bc2s/<mac> directory instead.
     */
    public void transferBC2Macros(String mac) {

        errors = 0;
        asyncAddStatus(ftpHandler, "Uploading files..", Color.WHITE);

        String ftpHost = discoveredIP;

        ftp = new FTPClient();

        try {
            ftp.connect(ftpHost, ftpPort);
            int reply = ftp.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftp.disconnect();
                errors++;
                asyncAddStatus(ftpHandler, "BC2 transfer server refused connection.", Color.RED);
                return;
            }

            ftp.login("", ""); //Log in with empty credentials
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();

            String dir =getFilesDir().getAbsolutePath();
            final String bc1dir = dir + "/update/controllers/bc2s/" + theDroidsWeAreLookingFor;
            File f = new File(bc1dir);
            ftpFilesPut = 0;
            ftpPutAllFilesInDir(f, ftpHandler);
            ftp.logout();
        } catch (SocketException e) {
            errors++;
            asyncAddStatus(ftpHandler, ""+e.toString(), Color.RED);
            e.printStackTrace();
        } catch (IOException e) {
            errors++;
            asyncAddStatus(ftpHandler, ""+e.toString(), Color.RED);
            e.printStackTrace();
        } finally {
            if (ftp.isConnected()) {
                try {
                    ftp.disconnect();
                } catch (IOException ioe) {
                    asyncAddStatus(ftpHandler, ""+ioe.toString(), Color.RED);
                }
            }

            if (errors==0) {

                asyncAddStatus(ftpHandler, "All files transferred", Color.GREEN);
            }
            Runnable r = new Runnable() {
                public void run() {
                    controllerFinished();
                }
            };

            runOnUiThread(r);

        }
    }

    /**
     * Appends a colored line to the status list and mirrors it in lblSub. A line starting with
     * "Block ", "File " or "Preparing Macro File " instead replaces the previous line when that
     * line has the same prefix, so block and file progress stays on one line. It must run on the
     * main thread; worker code goes through asyncAddStatus.
     */
    public synchronized void addStatusItem(String str, int color) {
        TextView nt;

        if (str.startsWith("Block ")) {
            //Get the last one, if it is a block report change the text, else add new
            TextView lt = (TextView)lytStatusItems.getChildAt(lytStatusItems.getChildCount()-1);

            String txt = (String)lt.getText();

            // On replacement only the text changes; the line keeps the color it was first added
            // with.
            if (txt.startsWith("Block ")) {
                lblSub.setText(str);
                lt.setText(str);
            } else {
                nt = new TextView(this);
                nt.setText(str);
                nt.setTextColor(color);
                lytStatusItems.addView(nt);
                lblSub.setText(str);
            }

        } else if (str.startsWith("File ")) {
            //Get the last one, if it is a file report change the text, else add new
            TextView lt = (TextView)lytStatusItems.getChildAt(lytStatusItems.getChildCount()-1);

            String txt = (String)lt.getText();

            if (txt.startsWith("File ")) {
                lblSub.setText(str);
                lt.setText(str);
            } else {
                nt = new TextView(this);
                nt.setText(str);
                nt.setTextColor(color);
                lytStatusItems.addView(nt);
                lblSub.setText(str);
            }

        }
        else if (str.startsWith("Preparing Macro File ")) {
            //Get the last one, if it is a preparing report change the text, else add new
            TextView lt = (TextView)lytStatusItems.getChildAt(lytStatusItems.getChildCount()-1);

            String txt = (String)lt.getText();

            if (txt.startsWith("Preparing Macro File ")) {
                lblSub.setText(str);
                lt.setText(str);
            } else {
                nt = new TextView(this);
                nt.setText(str);
                nt.setTextColor(color);
                lytStatusItems.addView(nt);
                lblSub.setText(str);
            }

        }
        else {
            nt = new TextView(this);
            nt.setText(str);
            nt.setTextColor(color);
            lytStatusItems.addView(nt);
            lblSub.setText(str);
        }
        // Posted so the scroll happens after the new line is laid out; scrolling at once would
        // stop short of it.
        scrlStatus.post(new Runnable() {
            public void run() {
                scrlStatus.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Empties the status list and the sub-label; the overall label is left for the caller to set.
     */
    public void clearStatus() {
       lytStatusItems.removeViews(0, lytStatusItems.getChildCount());
        lblSub.setText("");
    }

    /**
     * Builds the packet and a new broadcast-enabled socket on the caller's thread, then sends from
     * a short-lived thread because Android forbids network I/O on the main thread. Each call uses
     * its own socket and local port, so replies are heard by the listener tasks, not here. Send
     * failures are posted through dlyHandler; setup failures, such as a bad host, are shown at
     * once.
     */
    private synchronized void sendUDPMessage(String ip, Integer port, String message) {
        try {
            InetAddress dst = InetAddress.getByName(ip);
            // The bytes come from String.getBytes with the platform default charset.
            final DatagramPacket packet = new DatagramPacket(message.getBytes(), message.getBytes().length, dst, port);
            final DatagramSocket socket = new DatagramSocket();
            socket.setBroadcast(true);

            Thread t = new Thread() {
                public void run() {
                    try {
                        socket.send(packet);
                    } catch (IOException e) {
                        asyncAddStatus(dlyHandler, "Exception:"+e.toString(), Color.RED);
                    }
                }
            };

            t.start();

        } catch (Exception ex) {
            addStatusItem("Exception:"+ex.toString(), Color.RED);
        }
    }

    /**
     * One queued step: tag names it in retry and status lines, command is the UDP text sent, and
     * flag is the reply field that acknowledges a settings step.
     */
    public class UpdateObject {
        public String tag = "";
        public String command = "";
        public String flag = "";

        public UpdateObject(String theTag, String theCommand, String theFlag) {
            super();
            tag = theTag;
            command = theCommand;
            flag = theFlag;
        }
    }

    DatagramSocket discoverySocket;
    DiscoveryListenerTask discoveryTask;

    /**
     * Background loop bound to the discovery reply port. Each receive waits at most 500 ms so the
     * loop notices cancellation, and only datagrams beginning "bws:discover:" are published to the
     * main thread.
     */
    private class DiscoveryListenerTask extends AsyncTask<Integer, String, Long> {
        @Override
        protected Long doInBackground(Integer... port) {

            // The buffer holds 9216 bytes; a longer datagram is cut to this size.
            byte[] in_message = new byte[9216];
            DatagramPacket in_packet = new DatagramPacket(in_message, in_message.length);

            try {
                discoverySocket = new DatagramSocket(port[0]);
                discoverySocket.setSoTimeout(500);
            } catch (Exception e) {
                e.printStackTrace();
                return (long) -1;
            }

            try {
                Boolean isStopped = isCancelled();
                while (!isStopped) {
                    try {
                        discoverySocket.receive(in_packet);
                        in_message = in_packet.getData();
                        // Decodes only the received length, because the packet reuses one buffer
                        // across receives.
                        final String received = new String(in_message, 0, in_packet.getLength()).trim();
                        try {
                            // Discovery is broadcast to the same port this socket binds, so the
                            // "bws" prefix also keeps out the outgoing "bwc:discover:" if it is
                            // heard back.
                            if (received.startsWith("bws:discover:")) {

                                // Display data
                                publishProgress(received);
                            }
                        } catch (Exception ex) {
                        }
                    }catch (SocketTimeoutException ste) {
                        //Timeout has expired, we aren't getting any data...
                    }

                    isStopped = isCancelled();
                }
                isStopped = isCancelled();
            } catch (Exception ignored) { }

            // Return default long (doesn't matter)
            return (long) -1;
        }

        /**
         * Runs on the main thread for each published reply. Fields split on ":" are read as MAC at
         * index 3, IP at 4, in-port at 6 and out-port at 7, so the MAC must contain no colons, and
         * a reply with too few fields throws inside the try and is dropped. Only the first
         * matching reply per discovery is used, and it calls discoveryTimerTick directly instead
         * of waiting for the timer.
         */
        @Override
        protected void onProgressUpdate(String... dataresult) {
            String received = dataresult[0];
            try {
                String[] chunks = received.split(":");
                if (chunks.length<4) {
                    return;
                }
                String mac;
                String lookingFor;

                mac = chunks[3].trim();
                lookingFor = theDroidsWeAreLookingFor;

                if (lookingFor.equals(mac)) {
                    waitTimer.cancel();
                    // discovered is checked and set first, so a duplicate reply cannot restart the
                    // settings phase.
                    if (!discovered) {
                        discovered = true;
                        discoveredIP = chunks[4].trim();
                        discoveredUDPInPort = chunks[6].trim();
                        discoveredUDPOutPort = chunks[7].trim();
                        discoveryTimerTick();
                    }
                }


            } catch (Exception e) {
            }

        }

        @Override
        protected void onCancelled() {
            // Closing in both onCancelled and onPostExecute frees the port however the task ends.
            try {
                discoverySocket.close();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(Long result) {
            try {
                discoverySocket.close();
            } catch (Exception e) {
            }
        }
    }

    DatagramSocket listenSocket;
    ControllerListenerTask listenTask;

    /**
     * Same loop as the discovery listener, bound to the controller's out-port, and publishing only
     * datagrams whose sender is discoveredIP.
     */
    private class ControllerListenerTask extends AsyncTask<Integer, String, Long> {
        @Override
        protected Long doInBackground(Integer... port) {
            byte[] in_message = new byte[9216];
            DatagramPacket in_packet = new DatagramPacket(in_message, in_message.length);

            try {
                listenSocket = new DatagramSocket(port[0]);
                listenSocket.setSoTimeout(500);
            } catch (Exception e) {
                e.printStackTrace();
                return (long) -1;
            }

            try {
                Boolean isStopped = isCancelled();
                while (!isStopped) {
                    try {
                        listenSocket.receive(in_packet);
                        int iL = in_packet.getLength();
                        in_message = in_packet.getData();
                        // Decodes the whole reused buffer and trims it, then keeps the first
                        // getLength()-2 characters. This drops any bytes left over from a longer
                        // earlier packet along with this packet's last two characters; a 20-byte
                        // reply keeps 18.
                        String received = new String(in_message).trim();
                        received = received.substring(0, iL - 2);
                        final String fromIP = in_packet.getAddress().getHostAddress();
                        // Packets from any other sender, including other controllers on the same
                        // port, are ignored.
                        if (fromIP.equals(discoveredIP)) {
                            // Display data
                            publishProgress(received);
                        }
                    }catch (SocketTimeoutException ste) {
                        //Timeout has expired, we aren't getting any data...
                    } catch (Exception esa) {

                    }

                    isStopped = isCancelled();
                }

                isStopped = isCancelled();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            // Return default long (doesn't matter)
            return (long) -1;
        }


        /**
         * Runs on the main thread and advances whichever phase is active. A reply whose third
         * field equals dataflag acknowledges the current settings step and sends the next; after
         * the last step with no errors, it starts the file or macro transfer. A reply whose second
         * field is "wrmacro" acknowledges a block, sends the next and reports "Block n OK"; after
         * the last block it re-enables macros and finishes the controller.
         */
        @Override
        protected void onProgressUpdate(String... dataresult) {
            String received = dataresult[0];
            try {
                String[] chunks = received.split(":");
                if (chunks.length>=3) {
                    // During the block phase dataflag is "wrmacro", while a block ack carries its
                    // number in the third field, so it misses this test and takes the wrmacro
                    // branch.
                    if (chunks[2].equals(dataflag)) {


                        // Cancelling first stops the pending timeout from resending a step that
                        // has just been acknowledged.
                        waitTimer.cancel();
                        dataOK = true;
                        retries = 0;
                        updateIndex++;

                        if (updateIndex < updateSteps.size()) {
                            setCurrentControllerProperty();
                        } else {
                            if (errors == 0) {
                                addStatusItem("Success..", Color.GREEN);
                                transferControllerMacros(theDroidsWeAreLookingFor);
                            }
                        }
                    } else if (chunks[1].equals("wrmacro")) {
                        waitTimer.cancel();
                        dataOK = true;
                        retries = 0;
                        blockIndex++;

                        if (blockIndex < updateSteps.size()) {
                            sendCurrentMacroBlock();
                            // The block number shown is the one from the reply, not the local
                            // blockIndex.
                            addStatusItem("Block "+chunks[2]+" OK", Color.GREEN);
                        } else {
                            addStatusItem("Block "+chunks[2]+" OK", Color.GREEN);
                            // Sent once with no ack expected, turning macros back on after the
                            // disable that preceded the block upload.
                            sendUDPMessage(discoveredIP, Integer.parseInt(discoveredUDPInPort), "bwc:set:macrosenabled:1:");
                            controllerFinished();
                        }
                    }
                }

            } catch (Exception e) { addStatusItem(""+e.toString(), Color.RED); }



        }

        @Override
        protected void onCancelled() {
            try {
                listenSocket.close();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(Long result) {
            try {
                listenSocket.close();
            } catch (Exception e) {
            }
        }
    }

}
