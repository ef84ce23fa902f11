/*
 * Stand-in for liblinphone's Java binding (org.linphone, outside code no registry serves here):
 * one call between two LinphoneCore stand-ins of this process (see LinphoneCore).
 */
package org.linphone.core;

public class LinphoneCall
{
    public enum State { Incoming, OutgoingRinging, Connected, End }

    final LinphoneCore caller;
    final LinphoneCore callee;
    final String to;
    public final boolean video;
    boolean connected;
    boolean ended;

    LinphoneCall(LinphoneCore caller, String to, LinphoneCore callee, boolean video)
    {
        this.caller = caller;
        this.to = to;
        this.callee = callee;
        this.video = video;
    }

    /** The other party's user name, seen from the core lc. */
    public String remoteUser(LinphoneCore lc)
    {
        return lc == caller ? to : caller.user;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public boolean isEnded()
    {
        return ended;
    }
}
