/*
 * Tests that UikiUpgradeFile11 parses the "bv"/"cv" version strings and reports an upgrade only
 * when a part is newer than the watch's version fields.
 */
package cn.daltetor.ble.ota;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cymelio.watch.UikiWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UikiUpgradeFile11Test {

    /** bv and cv are compared with the watch's version bytes 1.3 and 2.1, each part by part. */
    @Test
    public void needsUpgradeOnlyWhenAFileVersionIsNewer() {
        UikiWatch watch = new UikiWatch();
        watch.firmwareVersion = 1;
        watch.versionCode1 = 3;
        watch.versionCode2 = 2;
        watch.versionCode3 = 1;
        UikiUpgradeFile11 file = new UikiUpgradeFile11();
        file.fitDevice = watch;

        file.parseJson("{\"bv\":\"1.3\",\"cv\":\"2.1\",\"bf\":\"x/fw.bin\"}");
        assertFalse(file.isNeedUpgrade());
        // "2.10" is read as the number 10, which beats 1, so it counts as newer even though "2.1"
        // and "2.10" differ only by one trailing digit as text.
        file.parseJson("{\"bv\":\"1.3\",\"cv\":\"2.10\",\"bf\":\"x/fw.bin\"}");
        assertTrue(file.isNeedUpgrade());
        // A newer bv is enough on its own: cv 1.0 is older than 2.1, yet an upgrade is still
        // needed.
        file.parseJson("{\"bv\":\"2.0\",\"cv\":\"1.0\",\"bf\":\"x/fw.bin\"}");
        assertTrue(file.isNeedUpgrade());
    }

    @Test
    public void aVersionWithoutTwoNumericPartsFailsTheParse() {
        UikiUpgradeFile11 file = new UikiUpgradeFile11();
        // "13" has no dot and "2.b" has a non-numeric part, so parseJson returns false for each.
        assertFalse(file.parseJson("{\"bv\":\"13\",\"cv\":\"2.1\",\"bf\":\"x/fw.bin\"}"));
        assertFalse(file.parseJson("{\"bv\":\"1.3\",\"cv\":\"2.b\",\"bf\":\"x/fw.bin\"}"));
    }
}
