/*
 * Pins the raw temperature byte 124 to 72 °F and 22 °C in both directions, checks one-step raw
 * increments and decrements, and checks the display strings that Strings builds from the static
 * controller's TempFormat.
 */
package hai.SnapLink.Controller;

import static org.junit.Assert.assertEquals;

import hai.SnapLink.Utilities;
import hai.SnapLink.Controller.Enums.enuTempFormat;

import org.junit.Test;

/** The controller's raw temperature byte, in Fahrenheit and Celsius, both ways. */
public class TemperatureTest
{
    @Test
    public void rawTemperaturesConvertBothWays()
    {
        assertEquals(72.0, Utilities.EncodeFromOmniTemp(enuTempFormat.F, (short)124), 0);
        assertEquals(124, Utilities.EncodeToOmniTemp(enuTempFormat.F, 72));
        assertEquals(22.0, Utilities.EncodeFromOmniTemp(enuTempFormat.C, (short)124), 0);
        assertEquals(124, Utilities.EncodeToOmniTemp(enuTempFormat.C, 22.0));
        assertEquals(125, Utilities.IncTemp(enuTempFormat.F, (short)124));
        assertEquals(123, Utilities.DecTemp(enuTempFormat.C, (short)124));

        // Strings reads the format from the static controller; a new Controller yields Fahrenheit
        // output here until TempFormat is changed.
        Strings.C = new Controller();
        assertEquals("72", Strings.DecodeOmniTemp((short)124));
        assertEquals("0", Strings.DecodeOmniTemp((short)0));
        assertEquals("45%", Strings.getHumidity((short)94));
        Strings.C.TempFormat = enuTempFormat.C;
        // Celsius shows one decimal, so the expected text is built with String.format and follows
        // the default locale's separator.
        assertEquals(String.format("%.1f", 22.0), Strings.DecodeOmniTemp((short)124));
    }
}
