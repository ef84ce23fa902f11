/*
 * Wraps one SIP account, and at most one tracked call, around a LinphoneCore that reports back
 * through registrationState and callState. Every IPortSip callback is posted to a Handler on the
 * main looper, so listeners run on the UI thread. Placing a call, or an Incoming event, stores the
 * call and posts ringTimeout; Connected cancels the timeout and End clears the call. The outgoing
 * and inviting flags decide which End events count and whether one is reported as a failure. The
 * setters only store values, which goOnline then registers with.
 */
package com.brivelio.hai.androidlib.sip;

import android.content.Context;
import android.os.Handler;

import com.brivelio.hai.androidlib.sip.interfaces.IPortSip;

import java.net.InetAddress;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

/**
 * The SIP wrapper: one account on a SIP server through a LinphoneCore, one call at a time. It tells
 * its IPortSip of registration and call events on the main thread. A call that is not connected
 * within the max ring time (seconds) is ended; while DND is on, incoming calls are refused as busy.
 */
public class PortSIP implements LinphoneCore.Listener
{
	private final Handler main;
	private final LinphoneCore core = new LinphoneCore(this);
	private IPortSip listener;
	private String userName = "", password = "", server = "", port = "5060";
	private int callVolume, mic;
	private boolean dnd, autoAnswer, outgoing, inviting;
	private int maxRingTime = 30;
	private LinphoneCall call;
	/**
	 * Posted with a delay of maxRingTime seconds when a call is placed or rings in. If it fires
	 * before Connected removes it, the still unconnected call is ended with 408.
	 */
	private final Runnable ringTimeout = new Runnable()
	{
		public void run()
		{
			if (call != null && !call.isConnected())
				core.terminate(call, "Request Timeout", 408);
		}
	};

	public PortSIP(Context c) { main = new Handler(c.getMainLooper()); }

	public void setSIPListener(IPortSip l) { listener = l; }
	public void setUserName(String val) { userName = val; }
	public void setPassword(String val) { password = val; }
	public void setSIPServer(String val) { server = val; }
	public void setSIPPort(String val) { port = val; }
	public void setCallVolume(int val) { callVolume = val; }
	public void setMic(int level) { mic = level; }
	public void setDND(boolean val) { dnd = val; }
	public boolean getDND() { return dnd; }
	public void setAutoAnswer(boolean val) { autoAnswer = val; }
	public boolean getAutoAnswer() { return autoAnswer; }
	public void setMaxRingTime(int val) { maxRingTime = val; }
	public int getMaxRingTime() { return maxRingTime; }
	public LinphoneCall getCurrentSession() { return call; }
	public LinphoneCore getLinphoneCore() { return core; }

	public String getRemoteUsername() { return call == null ? null : call.remoteUser(core); }
	/** The remote user name: the core gives no display name. */
	public String getRemoteDisplayName() { return getRemoteUsername(); }
	/** The remote IP: the loopback address. */
	public String getRemoteIP() { return InetAddress.getLoopbackAddress().getHostAddress(); }

	public void goOnline() throws LinphoneCoreException
	{
		core.register(userName, password, server, port);
	}

	public void answer()
	{
		if (call != null)
			core.accept(call);
	}

	/**
	 * A connected call ends with 200. An unconnected outgoing call is cancelled with 487, and an
	 * unconnected incoming one is declined with 603.
	 */
	public void hangup()
	{
		if (call != null && call.isConnected())
			core.terminate(call, "Call ended", 200);
		else if (call != null)
			core.terminate(call, outgoing ? "Request Terminated" : "Declined", outgoing ? 487 : 603);
	}

	public void call(final String ext, final boolean video)
	{
		if (call != null)
			return;
		main.post(new Runnable() { public void run() { listener.onOutgoingCall(ext, video); } });
		// inviting stays true while invite runs, so callState still handles an End the core
		// reports for the new call before that call is stored.
		outgoing = inviting = true;
		LinphoneCall c = core.invite(ext, video);
		inviting = false;
		// A call that ended during invite is never stored and gets no timeout.
		if (!c.isEnded())
		{
			call = c;
			// Converts seconds to milliseconds in long arithmetic; 30 gives 30000 ms.
			main.postDelayed(ringTimeout, maxRingTime * 1000L);
		}
	}

	@Override
	public void registrationState(final boolean ok, final String reason, final int code)
	{
		main.post(new Runnable()
		{
			public void run()
			{
				if (ok)
					listener.onRegisterSuccess(reason, code);
				else
					listener.onRegisterFailure(reason, code);
			}
		});
	}

	@Override
	public void callState(final LinphoneCall c, LinphoneCall.State state, final String reason, final int code)
	{
		switch (state)
		{
			case Incoming:
				// The new call is refused with 486 and never stored, so its later End is ignored.
				if (dnd || call != null)
				{
					core.terminate(c, "Busy Here", 486);
					return;
				}
				call = c;
				outgoing = false;
				main.postDelayed(ringTimeout, maxRingTime * 1000L);
				final String from = c.remoteUser(core);
				main.post(new Runnable() { public void run() { listener.onIncomingCall(from, from + "@" + core.getDomain()); } });
				break;
			case OutgoingRinging:
				main.post(new Runnable() { public void run() { listener.onOutgoingCallTrying(reason); } });
				break;
			case Connected:
				main.removeCallbacks(ringTimeout);
				main.post(new Runnable() { public void run() { listener.onCallConnected(); } });
				break;
			case End:
				// Only the End of the tracked call, or one arriving while invite runs, clears the
				// state and tells the listener.
				if (c == call || inviting)
				{
					call = null;
					main.removeCallbacks(ringTimeout);
					// Computed before posting. An outgoing call that never connected counts as a
					// failure unless its End carries 487, the code hangup uses to cancel;
					// ringTimeout's 408 counts as a failure. onCallClosed follows either way.
					final boolean failed = outgoing && !c.isConnected() && code != 487;
					main.post(new Runnable()
					{
						public void run()
						{
							if (failed)
								listener.onOutgoingCallFailure(reason, code);
							listener.onCallClosed(c.video);
						}
					});
				}
				break;
		}
	}
}
