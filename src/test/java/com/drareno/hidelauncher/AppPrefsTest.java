/*
 * Robolectric tests of AppPrefs against the default preferences. Stored patterns and hidden-app
 * lists are kept as uppercase hex, and plain values found in storage are still read and then
 * rewritten in that form. Histories keep the newest entries first up to a cap, leaving guest mode
 * counts owner unlocks, guide steps finish and expire, and pattern visibility starts from the
 * system setting.
 */
package com.drareno.hidelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void patternsDefaultAreStoredEncryptedAndPlainOnesMigrate() {
        assertEquals("[(0,1), (1,1), (2,1)]", AppPrefs.getPattern());
        assertEquals("[(1,0), (1,1), (1,2)]", AppPrefs.getGuestPattern());
        assertTrue(AppPrefs.isPatternEmpty());

        AppPrefs.setPattern("[(0,0), (1,0)]");
        assertTrue(prefs.getString("pattern", "").matches("[0-9A-F]+"));
        assertEquals("[(0,0), (1,0)]", AppPrefs.getPattern());
        assertFalse(AppPrefs.isPatternEmpty());

        // A plain value written straight to the preference is returned as is, after which the
        // stored value is hex and still reads back as the same pattern.
        prefs.edit().putString("guestPattern", "[(2,2)]").commit();
        assertEquals("[(2,2)]", AppPrefs.getGuestPattern());
        assertTrue(prefs.getString("guestPattern", "").matches("[0-9A-F]+"));
        assertEquals("[(2,2)]", AppPrefs.getGuestPattern());
    }

    @Test
    public void leavingGuestModeCountsOwnerUnlock() {
        AppPrefs.setInGuestMode(true);
        assertTrue(AppPrefs.isInGuestMode());
        assertEquals(0, AppPrefs.getUnlockAsOwnerCount());
        // Each call with false counts one owner unlock, even when guest mode was already off, so
        // two calls give 2.
        AppPrefs.setInGuestMode(false);
        AppPrefs.setInGuestMode(false);
        assertEquals(2, AppPrefs.getUnlockAsOwnerCount());
    }

    @Test
    public void hiddenAppsAreEncryptedAndPlainListsMigrate() {
        assertTrue(AppPrefs.getHiddenApps().isEmpty());
        AppPrefs.addHiddenApp("com.example.a");
        AppPrefs.addHiddenApp("com.example.b");
        assertEquals(new HashSet<>(Arrays.asList("com.example.a", "com.example.b")), AppPrefs.getHiddenApps());
        assertEquals(AppPrefs.getHiddenApps(), AppPrefs.getHiddenInterceptApps());
        assertTrue(prefs.getString("hiddenApps", "").matches("[0-9A-F]+"));
        assertEquals(Arrays.asList("com.example.b", "com.example.a"), AppPrefs.getHistoryHide());

        // A plain "|"-separated list with a trailing separator migrates to hex and yields exactly
        // two entries, with no empty one.
        prefs.edit().putString("hiddenInterceptApps", "com.plain.x|com.plain.y|").commit();
        assertEquals(new HashSet<>(Arrays.asList("com.plain.x", "com.plain.y")), AppPrefs.getHiddenInterceptApps());
        assertTrue(prefs.getString("hiddenInterceptApps", "").matches("[0-9A-F]+"));
        assertEquals(2, AppPrefs.getHiddenInterceptApps().size());
    }

    @Test
    public void historiesKeepNewestFirstWithoutRepeatsUpToTheirLimits() {
        for (int i = 0; i < 25; i++) {
            AppPrefs.addHistoryHide("p" + i);
            AppPrefs.addRecentInstall("p" + i);
        }
        // Of 25 additions, the hide history keeps the newest 19 and the recent-install list the
        // newest 3.
        assertEquals(19, AppPrefs.getHistoryHide().size());
        assertEquals("p24", AppPrefs.getHistoryHide().get(0));
        // Adding an entry again moves it to the front without leaving a second copy.
        AppPrefs.addHistoryHide("p20");
        assertEquals(Arrays.asList("p20", "p24", "p23"), AppPrefs.getHistoryHide().subList(0, 3));
        assertEquals(0, AppPrefs.getHistoryHide().lastIndexOf("p20"));
        assertEquals(Arrays.asList("p24", "p23", "p22"), AppPrefs.getRecentInstall());
    }

    @Test
    public void guideStepFinishesClearsAndExpires() {
        assertFalse(AppPrefs.isGuideFinished());
        // Step 99 counts as finished and step 2 does not; step 0 later clears the finished state.
        AppPrefs.setGuideStep(99);
        assertTrue(AppPrefs.isGuideFinished());
        AppPrefs.setGuideStep(2);
        assertFalse(AppPrefs.isGuideStepExpired());
        AppPrefs.setGuideFinished();
        assertTrue(AppPrefs.isGuideFinished());
        AppPrefs.setGuideStep(0);
        assertFalse(AppPrefs.isGuideFinished());
        // Backdating the save time to 31 minutes ago makes the step expired.
        prefs.edit().putLong("SaveGuideStepTime", System.currentTimeMillis() - 31 * 60 * 1000).commit();
        assertTrue(AppPrefs.isGuideStepExpired());
    }

    @Test
    public void patternVisibilityFollowsSystemSettingFirstTimeOnly() {
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCK_PATTERN_ENABLED, 1);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCK_PATTERN_VISIBLE, 0);
        // The first read follows the system's pattern-visible setting of 0; a later system change
        // no longer alters it, while setPatternVisible does.
        assertFalse(AppPrefs.isPatternVisible());
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCK_PATTERN_VISIBLE, 1);
        assertFalse(AppPrefs.isPatternVisible());
        AppPrefs.setPatternVisible(true);
        assertTrue(AppPrefs.isPatternVisible());
    }
}
