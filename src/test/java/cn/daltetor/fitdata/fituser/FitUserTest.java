/*
 * Checks that user properties start empty, take defaults from init, and reach a later FitUser only
 * after save. It also checks that the string cache reports a missing key and keeps values across
 * CacheManager instances. Both stores live in the application's preferences, so a second object
 * reads what the first one wrote.
 */
package cn.daltetor.fitdata.fituser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.daltetor.fitdata.cache.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The user's properties and the string cache, both kept in SharedPreferences. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FitUserTest {

    @Test
    public void propertiesSurviveSaveOnly() {
        Application app = RuntimeEnvironment.getApplication();
        // Constructing a FitUser makes it the static current user, and before init an unknown
        // string reads as empty and an int as 0.
        FitUser user = new FitUser(app);
        assertSame(user, FitUser.currentFitUser);
        assertEquals("", user.getStringPerperty("nickName"));
        assertEquals(0, user.getIntPerperty("stepsTarget"));

        user.init();
        assertEquals(8000, user.getIntPerperty("stepsTarget"));
        assertEquals(28800, user.getIntPerperty("sleepTarget"));
        user.setIntProperty("stepsTarget", 12000);
        user.setStringProperty("nickName", "Ann");
        // Only writes made before save are persisted: realSteps is set afterwards, so the reloaded
        // user reads 0 for it.
        user.save();
        user.setIntProperty("realSteps", 345);

        FitUser again = new FitUser(app);
        again.init();
        assertEquals(12000, again.getIntPerperty("stepsTarget"));
        assertEquals("Ann", again.getStringPerperty("nickName"));
        assertEquals(0, again.getIntPerperty("realSteps"));
        // Reading a string property as an int yields 0 rather than failing.
        assertEquals(0, again.getIntPerperty("nickName"));
    }

    @Test
    public void cacheGivesEmptyTextWhenAbsent() {
        CacheManager cache = new CacheManager(RuntimeEnvironment.getApplication());
        assertFalse(cache.hasCache("statuskey"));
        assertEquals("", cache.getStringFromCache("statuskey"));
        cache.setStringToCache("[1,2]", "statuskey");
        // A new CacheManager sees the value, so it is stored rather than held in the instance.
        assertTrue(new CacheManager(RuntimeEnvironment.getApplication()).hasCache("statuskey"));
        assertEquals("[1,2]", cache.getStringFromCache("statuskey"));
    }
}
