package com.brivelio.hai.androidlib.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.WeatherServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WUndergroundTest
{
    private WeatherServerStandIn server;
    private final WUnderground wu = new WUnderground();

    @Before
    public void startServer() throws Exception
    {
        server = new WeatherServerStandIn();
        wu.apiUrl = server.url();
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    @Test
    public void fetchesConditionsForecastAndAstronomyForACity()
    {
        Location l = new Location();
        l.locationType = EnuLocationType.City;
        l.locationName = "Springfield";
        assertSame(l, wu.update(l));
        assertTrue(l.received);
        assertFalse(l.error);
        assertEquals("Partly Cloudy 21.5 70.7", l.condition + " " + l.tempC + " " + l.tempF);
        assertEquals(3, l.forecast.length);
        assertEquals("Tue 14 26 57 79", l.forecast[1].day + " " + l.forecast[1].tempLowC + " " + l.forecast[1].tempHighC
                + " " + l.forecast[1].tempLowF + " " + l.forecast[1].tempHighF);
        assertEquals("6:12 19:48 47% 7", l.sunriseH + ":" + l.sunriseM + " " + l.sunsetH + ":" + l.sunsetM + " "
                + l.moonPercentIlluminated + "% " + l.ageOfMoon);
    }

    @Test
    public void namesALatLongPlaceKeepsAFreshForecastAndReportsUnknownPlaces()
    {
        Location l = new Location();
        l.locationType = EnuLocationType.LatLong;
        l.latitude = 44.1;
        l.longtitude = -70.3;
        wu.update(l);
        assertEquals("Lakeside Light Rain", l.locationName + " " + l.condition);
        Forecast[] first = l.forecast;
        assertEquals(2, first.length);
        wu.update(l); // within three hours: conditions only, the forecast stays
        assertFalse(l.error);
        assertSame(first, l.forecast);

        Location nowhere = new Location();
        nowhere.locationType = EnuLocationType.City;
        nowhere.locationName = "Atlantis";
        wu.update(nowhere);
        assertTrue(nowhere.error);
        assertFalse(nowhere.received);
    }
}
