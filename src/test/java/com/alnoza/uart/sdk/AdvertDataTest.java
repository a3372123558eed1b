/*
 * Tests AdvertData on a record of five structures followed by zero padding. The checks cover
 * parsing into Properties keyed by type byte (the complete local name as a String, the rest as
 * byte arrays), toString's key/content text in record order, and containValue. Both a Parcel round
 * trip and clone must keep the same text. The second test shows that parsing stops at a structure
 * that overruns the array but keeps those before it, and that null is refused.
 */
package com.alnoza.uart.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class AdvertDataTest {
    /**
     * The types are 0x01, 0x09, 0x0A, 0xFF and 0x16. The first trailing zero is a length of 0 and
     * ends parsing, so it adds no entry and the size is 5.
     */
    private static final byte[] RECORD = {
            2, 0x01, 0x06,
            5, 0x09, 'U', 'A', 'R', 'T',
            2, 0x0A, (byte) 0xF4,
            3, (byte) 0xFF, 0x01, 0x02,
            3, 0x16, (byte) 0xAA, (byte) 0xBB,
            0, 0, 0, 0};

    @Test
    public void parsesEachStructureOfAnAdvert() {
        AdvertData data = new AdvertData(RECORD);

        Properties parsed = data.getParsedData();
        assertArrayEquals(new byte[]{0x06}, (byte[]) parsed.get(PropertyKeys.PROERTY_KEY_FLAGS));
        assertEquals("UART", parsed.get(PropertyKeys.PROERTY_KEY_LOCAL_NAME_COMPLETE));
        assertArrayEquals(new byte[]{(byte) 0xF4},
                (byte[]) parsed.get(PropertyKeys.PROERTY_KEY_TX_POWER_LEVEL));
        assertArrayEquals(new byte[]{0x01, 0x02},
                (byte[]) parsed.get(PropertyKeys.PROERTY_KEY_MANUFACTURE_DATA));
        // Type 0x16 has no named key here, so it is looked up by its Byte.
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xBB}, (byte[]) parsed.get((byte) 0x16));
        assertEquals(5, parsed.size());

        assertEquals("key:0x01\ncontent:0x06 \n"
                + "key:0x09\ncontent:0x55 0x41 0x52 0x54 \n"
                + "key:0x0A\ncontent:0xF4 \n"
                + "key:0xFF\ncontent:0x01 0x02 \n"
                + "key:0x16\ncontent:0xAA 0xBB \n", data.toString());

        // {0x01, 0x02} is exactly the 0xFF entry's data; changing one byte makes the match fail.
        assertTrue(data.containValue(new byte[]{0x01, 0x02}));
        assertFalse(data.containValue(new byte[]{0x01, 0x03}));

        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The parcel position is reset to 0 beforehand, or CREATOR would read from the end of what
        // was written.
        AdvertData copy = (AdvertData) AdvertData.CREATOR.createFromParcel(parcel);
        assertEquals(data.toString(), copy.toString());
        assertEquals(data.toString(), data.clone().toString());
    }

    @Test
    public void keepsWhatPrecedesAnOverrunAndRefusesNull() {
        // The second structure claims 5 bytes after its length byte, but only two remain (3 + 5 =
        // 8 against a length of 6). Only the flags structure is kept.
        AdvertData data = new AdvertData(new byte[]{2, 0x01, 0x06, 5, 0x09, 'U'});
        assertEquals("key:0x01\ncontent:0x06 \n", data.toString());

        try {
            new AdvertData((byte[]) null);
            throw new AssertionError("null was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
