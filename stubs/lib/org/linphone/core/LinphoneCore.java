/*
 * Stand-in for liblinphone's Java core (org.linphone.core.LinphoneCore), outside code no registry
 * serves here. It carries no network and no media: the cores of this process registered on the same
 * server:port reach each other by user name, so the panel and a door station of a test or a run
 * register and call through it. Only the members PortSIP and IntercomActivity call.
 */
package org.linphone.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LinphoneCore
{
    /** Registration and call events; delivered on the thread that caused them. */
    public interface Listener
    {
        void registrationState(boolean ok, String reason, int code);

        void callState(LinphoneCall call, LinphoneCall.State state, String reason, int code);
    }

    private static final Map<String, LinphoneCore> registered = new ConcurrentHashMap<>();
    private final Listener listener;
    String user;
    private String domain;

    public LinphoneCore(Listener listener)
    {
        this.listener = listener;
    }

    public void register(String user, String password, String server, String port) throws LinphoneCoreException
    {
        if (user.isEmpty() || server.isEmpty() || !port.matches("\\d+"))
            throw new LinphoneCoreException("invalid account " + user + "@" + server + ":" + port);
        if (domain != null)
            registered.remove(this.user + "@" + domain, this);
        this.user = user;
        domain = server + ":" + port;
        if (password.isEmpty())
        {
            listener.registrationState(false, "Unauthorized", 401);
            return;
        }
        registered.put(user + "@" + domain, this);
        listener.registrationState(true, "Registration successful", 200);
    }

    public String getDomain()
    {
        return domain;
    }

    public LinphoneCall invite(String to, boolean video)
    {
        LinphoneCall call = new LinphoneCall(this, to, registered.get(to + "@" + domain), video);
        if (call.callee == null)
        {
            terminate(call, "Not Found", 404);
            return call;
        }
        call.callee.listener.callState(call, LinphoneCall.State.Incoming, "Incoming call", 100);
        if (!call.ended)
            listener.callState(call, LinphoneCall.State.OutgoingRinging, "Ringing", 180);
        return call;
    }

    public void accept(LinphoneCall call)
    {
        if (call.ended || call.connected || call.callee != this)
            return;
        call.connected = true;
        call.caller.listener.callState(call, LinphoneCall.State.Connected, "Connected", 200);
        listener.callState(call, LinphoneCall.State.Connected, "Connected", 200);
    }

    /** Ends the call on both sides: a hang-up, or a refusal with its code while it rings. */
    public void terminate(LinphoneCall call, String reason, int code)
    {
        if (call.ended)
            return;
        call.ended = true;
        call.caller.listener.callState(call, LinphoneCall.State.End, reason, code);
        if (call.callee != null)
            call.callee.listener.callState(call, LinphoneCall.State.End, reason, code);
    }

    /** No media here: the windows are taken and left unused. */
    public void setVideoWindow(Object window)
    {
    }

    public void setPreviewWindow(Object window)
    {
    }
}
