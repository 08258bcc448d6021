/*
 * Checks both AlarmsUtil conversions: a flag word to one-based alarm numbers, and alarm numbers to
 * descriptions, with a fallback text for numbers past the table.
 */
package zct.sistemas.coopermaq.prime_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class AlarmsUtilTest {

    @Test
    public void flagsGiveTheActiveNumbersInOrder() {
        assertEquals(Arrays.asList("2", "4"), AlarmsUtil.checkAlarms("0101"));
        // Only '1' marks an alarm, so 'x' counts as inactive but still holds position 2, and the
        // '1's at positions 1 and 5 give "1" and "5".
        assertEquals(Arrays.asList("1", "5"), AlarmsUtil.checkAlarms("1x001"));
        assertTrue(AlarmsUtil.checkAlarms("").isEmpty());
        assertTrue(AlarmsUtil.checkAlarms("00000").isEmpty());
    }

    @Test
    public void numbersGiveTheirDescriptions() {
        // "6" gives index 5, past the five descriptions, so it falls back to "Alarme 6".
        assertEquals(Arrays.asList("Temperatura alta", "Umidade baixa", "CO2 alto", "Alarme 6"),
                AlarmsUtil.getAlarmsDescriptionList(Arrays.asList("1", "4", "5", "6")));
    }
}
