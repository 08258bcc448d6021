/*
 * Checks Leituras equality: two readings are equal and hash alike only when all eight constructor
 * values match, time included, and two empty readings are equal.
 */
package zct.sistemas.coopermaq.prime_mobile.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class LeiturasTest {

    private static Leituras leituras(String horario) {
        return new Leituras("12.34", "15.0", "65.5", "60.0", "25.3", "22.1", "24.0", horario);
    }

    @Test
    public void equalOnlyWhenAllEightFieldsMatch() {
        assertEquals(leituras("07:05"), leituras("07:05"));
        assertEquals(leituras("07:05").hashCode(), leituras("07:05").hashCode());
        assertNotEquals(leituras("07:05"), leituras("07:06"));
        // This pair differs only in the seventh value, "24.1" against "24.0", so a change in a
        // single field must break equality.
        assertNotEquals(leituras("07:05"), new Leituras("12.34", "15.0", "65.5", "60.0", "25.3", "22.1", "24.1", "07:05"));
        assertEquals(new Leituras(), new Leituras());
    }
}
