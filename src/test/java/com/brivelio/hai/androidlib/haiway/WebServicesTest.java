/*
 * Points the static WebServices.portalUrl at a PortalStandIn before each test and restores it
 * afterwards, since the field is shared by every test in the run. The tests check that
 * fetchDevices fills devices and sets isAuthenticated to Authenticated, Denied or
 * UnableToAuthenticate.
 */
package com.brivelio.hai.androidlib.haiway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.PortalStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebServicesTest
{
    private final String defaultUrl = WebServices.portalUrl;
    private PortalStandIn portal;

    @Before
    public void startPortal() throws Exception
    {
        portal = new PortalStandIn();
        WebServices.portalUrl = portal.url();
    }

    @After
    public void stopPortal()
    {
        WebServices.portalUrl = defaultUrl;
        portal.stop();
    }

    private static WebServices login(String user, String password)
    {
        WebServices ws = new WebServices(RuntimeEnvironment.getApplication().getResources());
        ws.username = user;
        ws.password = password;
        return ws;
    }

    @Test
    public void listsTheUsersRegisteredDevices()
    {
        WebServices ws = login("homeowner", "garden-gate-42");
        assertTrue(ws.fetchDevices());
        assertEquals(enuAuthenticationResult.Authenticated, ws.isAuthenticated());
        // The portal lists two devices for this user; the order of the list is what the index
        // checks rely on.
        assertEquals(2, ws.devices.size());
        assertEquals("OT7-000121", ws.devices.get(0).deviceId);
        assertEquals("Sam Neighbour", ws.devices.get(1).primaryOwnerName);
    }

    @Test
    public void refusesABadPasswordAndReportsAnUnreachablePortal() throws Exception
    {
        WebServices ws = login("homeowner", "garden-gate-41");
        assertFalse(ws.fetchDevices());
        assertEquals(enuAuthenticationResult.Denied, ws.isAuthenticated());
        assertTrue(ws.devices.isEmpty());
        ws.password = "garden-gate-42"; // a Denied login is tried again
        assertTrue(ws.fetchDevices());
        assertEquals(2, ws.devices.size());

        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // next login cannot connect at all and reads as UnableToAuthenticate rather than Denied.
        try (ServerSocket closed = new ServerSocket(0))
        {
            WebServices.portalUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/ssp/";
        }
        // A fresh WebServices, so no result from the logins above carries over.
        ws = login("homeowner", "garden-gate-42");
        assertFalse(ws.fetchDevices());
        assertEquals(enuAuthenticationResult.UnableToAuthenticate, ws.isAuthenticated());
    }
}
