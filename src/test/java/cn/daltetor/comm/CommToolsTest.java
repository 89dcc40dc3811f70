/*
 * Robolectric tests of the static helpers in cn.daltetor.comm. They check how DateTools parses,
 * truncates and steps through days and weeks, and how StringTools formats numbers. They also check
 * how ByteUtils and StringUtils read bytes, hex and JSON. The last test covers what FileTools and
 * ReflectTools return when an asset or class is missing.
 */
package cn.daltetor.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The date, number and byte rules that the data store and the protocols rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommToolsTest {

    @Test
    public void parsesDateTimesAndDatesAlone() {
        assertEquals("2026-12-20 23:59:30", DateTools.formatDate(DateTools.StringToDate("2026-12-20 23:59:30")));
        // A date with no time parses to midnight of that day.
        assertEquals("2026-12-20 00:00:00", DateTools.formatDate(DateTools.StringToDate("2026-12-20")));
        // Text that does not parse and a null input both give null rather than an exception.
        assertNull(DateTools.StringToDate("unknown"));
        assertNull(DateTools.StringToDate(null));
    }

    @Test
    public void weeksRunMondayToSunday() {
        Context context = RuntimeEnvironment.getApplication();
        // 2026-12-20 is a Sunday; it belongs to the week that began on Monday the 14th.
        assertEquals("2026-12-14 10:00:00", DateTools.formatDate(DateTools.getFirstDayOfWeek(DateTools.StringToDate("2026-12-20 10:00:00"))));
        // The last day of the week of Monday the 14th is Sunday the 20th, so a week spans Monday
        // to Sunday inclusive.
        assertEquals("2026-12-20", DateTools.formatDateUnTime(DateTools.getLastDayOfWeek(DateTools.StringToDate("2026-12-14"))));
        // A Monday is its own first day of the week.
        assertEquals("2026-12-14", DateTools.formatDateUnTime(DateTools.getFirstDayOfWeek(DateTools.StringToDate("2026-12-14"))));
        // The day name is looked up through the context, so the test passes one in.
        assertEquals("Sun", DateTools.getWeekOfDate(DateTools.StringToDate("2026-12-20"), context));
        assertEquals("Mon", DateTools.getWeekOfDate(DateTools.StringToDate("2026-12-14"), context));
    }

    @Test
    public void halfHourSlotsAndDurations() {
        // Slot = hour * 2, plus 1 from minute 30 on: 00:29:59 gives 0, 08:30 gives 8*2+1 = 17, and
        // 23:59:59 gives 47, the last of 48 slots.
        assertEquals(0, DateTools.timeToStep(DateTools.StringToDate("2026-12-20 00:29:59")));
        assertEquals(17, DateTools.timeToStep(DateTools.StringToDate("2026-12-20 08:30:00")));
        assertEquals(47, DateTools.timeToStep(DateTools.StringToDate("2026-12-20 23:59:59")));
        // 27059 s is 7 h 30 min 59 s; the seconds are dropped, not rounded, giving "07:30".
        assertEquals("07:30", DateTools.secToTimeUnSec(27059));
        // initDate keeps the day and zeroes the time of day.
        assertEquals("2026-12-20 00:00:00", DateTools.formatDate(DateTools.initDate(DateTools.StringToDate("2026-12-20 18:45:12"))));
    }

    @Test
    public void numbersWithSeparators() {
        assertEquals("1,234,567", StringTools.formatTosepara(1234567));
        assertEquals("0", StringTools.formatTosepara(0));
        // The float format has two decimals and no leading zero, so values below 1 begin with the
        // point: 0.85 gives ".85" and 0 gives ".00".
        assertEquals(".85", StringTools.formatToseparaFloat(0.85f));
        assertEquals(".00", StringTools.formatToseparaFloat(0f));
        assertEquals("1,234.50", StringTools.formatToseparaFloat(1234.5f));
        // Only the length is fixed; the characters vary from call to call.
        assertEquals(9, StringTools.getRandomString(9).length());
    }

    @Test
    public void byteOrders() throws Exception {
        byte[] p = {1, 2, 3, 4, (byte) 0xff, (byte) 0xfe};
        // From bytes 01 02 03 04, big-endian reads 0x01020304 and little-endian reads them
        // reversed, 0x04030201.
        assertEquals(0x01020304, ByteUtils.byteToBeInt(p, 0));
        assertEquals(0x04030201, ByteUtils.byteToLeInt(p, 0));
        // Shorts come back unsigned: bytes FF FE give 0xfffe = 65534, not a negative number.
        assertEquals(0xfffe, ByteUtils.byteToBeShort(p, 4));
        assertEquals(0xfeff, ByteUtils.byteToLeShort(p, 4));
        // The length argument limits the output to the first 3 bytes, written in upper-case hex.
        assertEquals("0102FF", StringUtils.toHex(new byte[]{1, 2, (byte) 0xff, 9}, 3));

        HashMap<String, Object> map = new HashMap<String, Object>();
        StringUtils.JsonObject2HashMap(new JSONObject("{\"model\":\"W1\",\"ble_bind_min_rssi\":-60}"), map);
        assertEquals("W1", map.get("model"));
        // A JSON number is stored in the map as its text, so -60 becomes "-60".
        assertEquals("-60", map.get("ble_bind_min_rssi"));
    }

    @Test
    public void missingAssetsAndClasses() {
        Context context = RuntimeEnvironment.getApplication();
        // A missing asset gives an empty string, not null.
        assertEquals("", FileTools.getAssetTextFile(context, "no-such-file.json"));
        // A class that cannot be found makes invokeStaticMethod return false rather than throw.
        assertFalse(ReflectTools.invokeStaticMethod("no.such.Sdk", "init", new Object[]{context}, new Class[]{Context.class}));
        assertNull(ReflectTools.newInstanceWithContext(context, "no.such.Manager"));
        // A class that exists is built with the context and returned as that class.
        assertEquals("cn.daltetor.fitdata.cache.CacheManager",
                ReflectTools.newInstanceWithContext(context, "cn.daltetor.fitdata.cache.CacheManager").getClass().getName());
    }
}
