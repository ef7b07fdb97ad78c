/*
 * Static accessors over the app's default SharedPreferences for settings, lock patterns,
 * hidden-app sets, recent lists and timestamps. Nearly every method resolves the preferences from
 * one shared Context, so setContext must run first; loadHiddenApps, loadHiddenInterceptApps and
 * setLastCopyLauncherTime take a Context of their own, though the two loaders still save through
 * the shared one. Patterns and the two hidden-app sets are stored after passing through
 * DESUtil.encrypt. Their getters also accept values saved in plain text and rewrite them through
 * the encrypting setter on read. The hide history and recent-install lists are JSON arrays of
 * objects with one pkgName field, newest first and capped in length.
 */
package com.drareno.hidelauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.tgx.pullsdk.util.DESUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPrefs {

    /**
     * Set by setContext and read by nearly every accessor here.
     */
    private static Context context;

    public static void setContext(Context context) {
        AppPrefs.context = context;
    }

    public static boolean isAppEnabled() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to enabled when the key has never been written.
        return sharedPref.getBoolean("isAppEnabled", true);
    }

    public static void setAppEnabled(boolean isEnable) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // apply writes to disk in the background, unlike the commit used by most setters here; the
        // in-memory value is visible to the next read at once.
        sharedPref.edit().putBoolean("isAppEnabled", isEnable).apply();
    }
    public static boolean isInGuestMode() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("isInGuestMode", false);
    }

    public static void setInGuestMode(boolean isInGuestMode) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The mode is committed first. A switch to owner mode (false) then bumps the owner-unlock
        // counter, so each call with false counts one unlock, even when the mode was already off.
        sharedPref.edit().putBoolean("isInGuestMode", isInGuestMode).commit();
        if (!isInGuestMode) { //正常人
            // A stored count of 4 becomes 5; with no key yet, the count becomes 1.
            int unlockAsOwnerCount = sharedPref.getInt("unlockAsOwnerCount", 0);
            unlockAsOwnerCount += 1;
            sharedPref.edit().putInt("unlockAsOwnerCount", unlockAsOwnerCount).commit();
        }
    }

    public static int getUnlockAsOwnerCount() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt("unlockAsOwnerCount", 0);
    }

    public static void setPattern(String pattern) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Stores only the encrypted form; getPattern treats a stored value that does not start
        // with '[' as encrypted.
        sharedPref.edit().putString("pattern", DESUtil.encrypt(pattern)).commit();
    }

    /**
     * Returns plain text in every branch: a fixed default when nothing is stored, the decrypted
     * value when the stored one doesn't start with '[', and a plain bracketed value as is after
     * re-saving it encrypted.
     */
    public static String getPattern() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String pattern = sharedPref.getString("pattern", null);
        if (pattern == null) {
            // The default is returned but not saved, so isPatternEmpty still reports true.
            pattern = "[(0,1), (1,1), (2,1)]";
        } else if (!pattern.startsWith("[")) {
            pattern = DESUtil.decrypt(pattern);
        } else {
            // A plain value saved before encryption is migrated here; the next call takes the
            // decrypt branch.
            AppPrefs.setPattern(pattern);
        }
        return pattern;
    }

    /**
     * Checks the raw stored string, not its decrypted text, so it is true only when the key is
     * missing or holds an empty string.
     */
    public static boolean isPatternEmpty() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String pattern = sharedPref.getString("pattern", null);
        return TextUtils.isEmpty(pattern);
    }

    public static void setGuestPattern(String guestPattern) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putString("guestPattern", DESUtil.encrypt(guestPattern)).commit();
    }

    /**
     * Same three-way handling as getPattern, with its own key and default.
     */
    public static String getGuestPattern() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String pattern = sharedPref.getString("guestPattern", null);
        if (pattern == null) {
            pattern = "[(1,0), (1,1), (1,2)]";
        } else if (!pattern.startsWith("[")) {
            pattern = DESUtil.decrypt(pattern);
        } else {
            AppPrefs.setGuestPattern(pattern);
        }
        return pattern;
    }

    public static HashSet<String> getHiddenApps() {
        return loadHiddenApps(context);
    }

    /**
     * Reads the '|'-terminated list written by saveAppSet. A value made only of digits and capital
     * A to F is taken as encrypted and decrypted; anything else is treated as plain text and
     * re-saved encrypted after parsing.
     */
    public static HashSet<String> loadHiddenApps(Context mContext) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String appStrings = sharedPref.getString("hiddenApps", "");
        boolean isEncrypted = appStrings.matches("[0-9A-F]*");
        if (isEncrypted) {
            appStrings = DESUtil.decrypt(appStrings);
        }
        // The limit of -1 keeps the empty piece after the final '|', which the next step drops:
        // "a|b|" splits to a, b and an empty string, leaving a and b.
        ArrayList<String> appList = new ArrayList<>(Arrays.asList(appStrings.split("\\|", -1)));
        if (appList.size() > 0) {
            appList.remove(appList.size() - 1);
        }
        // Duplicates collapse here, and no order is kept.
        HashSet<String> appSet = new HashSet<>(appList);
        if (!isEncrypted) {
            // Saves through the shared static context, not through mContext.
            saveAppSet("hiddenApps", appSet);
        }
        return appSet;
    }

    public static HashSet<String> getHiddenInterceptApps() {
        return loadHiddenInterceptApps(context);
    }

    /**
     * Same parsing and migration as loadHiddenApps, over the intercept key.
     */
    public static HashSet<String> loadHiddenInterceptApps(Context mContext) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String appStrings = sharedPref.getString("hiddenInterceptApps", "");
        boolean isEncrypted = appStrings.matches("[0-9A-F]*");
        if (isEncrypted) {
            appStrings = DESUtil.decrypt(appStrings);
        }
        ArrayList<String> appList = new ArrayList<>(Arrays.asList(appStrings.split("\\|", -1)));
        if (appList.size() > 0) {
            appList.remove(appList.size() - 1);
        }
        HashSet<String> appSet = new HashSet<>(appList);
        if (!isEncrypted) {
            saveAppSet("hiddenInterceptApps", appSet);
        }
        return appSet;
    }

    /**
     * Hiding an app also adds it to the intercept set and moves it to the front of the hide
     * history. Each of the three steps reads and commits its own key separately.
     */
    public static void addHiddenApp(String packageName) {
        HashSet<String> appSet = getHiddenApps();
        appSet.add(packageName);
        addHiddenInterceptApp(packageName);
        saveAppSet("hiddenApps", appSet);
        addHistoryHide(packageName);
    }

    public static void addHiddenInterceptApp(String packageName) {
        HashSet<String> appSet = getHiddenInterceptApps();
        appSet.add(packageName);
        saveAppSet("hiddenInterceptApps", appSet);
    }

    /**
     * Each entry is followed by '|', so {a, b} is saved as the encryption of "a|b|" or "b|a|",
     * depending on the set's iteration order.
     */
    public static void saveAppSet(String key, HashSet<String> appSet) {
        StringBuffer buffer = new StringBuffer();
        for (String appString : appSet) {
            buffer.append(appString).append("|");
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putString(key, DESUtil.encrypt(buffer.toString())).commit();
    }

    /**
     * Either the explicit flag or a stored guide step of 99 counts as finished.
     */
    public static boolean isGuideFinished() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPref.getBoolean("isGuideFinished", false)) return true;
        if (AppPrefs.getGuideStep() == 99) return true;
        return false;
    }

    public static void setGuideFinished() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putBoolean("isGuideFinished", true).commit();
    }

    /**
     * Returns the stored package names, newest first. The list is empty when nothing is stored;
     * when the JSON is malformed, it holds only the entries read before the error.
     */
    public static ArrayList<String> getHistoryHide() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String historyHidePkgs = sharedPref.getString("history_hide", "");
        ArrayList<String> pkgs = new ArrayList<>();
        if (!TextUtils.isEmpty(historyHidePkgs)) {
            try {
                JSONArray jsonArray = new JSONArray(historyHidePkgs);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String pkgName = jsonObject.getString("pkgName");
                    pkgs.add(pkgName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pkgs;
    }

    /**
     * Same JSON layout and error handling as getHistoryHide, over the recent_install key.
     */
    public static ArrayList<String> getRecentInstall() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String recentInstallPkgs = sharedPref.getString("recent_install", "");
        ArrayList<String> pkgs = new ArrayList<>();
        if (!TextUtils.isEmpty(recentInstallPkgs)) {
            try {
                JSONArray jsonArray = new JSONArray(recentInstallPkgs);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String pkgName = jsonObject.getString("pkgName");
                    pkgs.add(pkgName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pkgs;
    }


    /**
     * Puts pkgName first, then copies at most the first two earlier entries that differ from it,
     * so the list holds at most three. Example: with [a, b, c] stored, adding d gives [d, a, b].
     * Adding b gives [b, a], since b is skipped among the two entries looked at and c lies beyond
     * them.
     */
    public static void addRecentInstall(String pkgName) {
        ArrayList<String> pkgs = getRecentInstall();
        ArrayList<String> newHistoryPkgs = new ArrayList<>();

        newHistoryPkgs.add(pkgName);
        for (int i = 0; i < pkgs.size() && i < 2; i++) {
            String pkgModel = pkgs.get(i);
            if (!pkgName.equals(pkgModel)) {
                newHistoryPkgs.add(pkgModel);
            }
        }

        JSONArray jsonArray = new JSONArray();
        for (String pkg : newHistoryPkgs) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pkgName", pkg);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putString("recent_install", jsonArray.toString()).commit();
    }

    /**
     * Same move-to-front update as addRecentInstall, but up to 18 earlier entries are looked at,
     * so at most 19 remain.
     */
    public static void addHistoryHide(String pkgName) {
        ArrayList<String> pkgs = getHistoryHide();
        ArrayList<String> newHistoryPkgs = new ArrayList<>();

        newHistoryPkgs.add(pkgName);
        for (int i = 0; i < pkgs.size() && i < 18; i++) {
            String pkgModel = pkgs.get(i);
            if (!pkgName.equals(pkgModel)) {
                newHistoryPkgs.add(pkgModel);
            }
        }

        JSONArray jsonArray = new JSONArray();
        for (String pkg : newHistoryPkgs) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pkgName", pkg);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putString("history_hide", jsonArray.toString()).commit();
    }

    public static boolean isTactileFeedbackEnabled() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("tactile_feedback_enabled", true);
    }

    /**
     * On first read the value is seeded from the system lock-pattern settings and committed. After
     * that the stored value is returned, and later system changes are not followed.
     */
    public static boolean isPatternVisible() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (!sharedPref.contains("pattern_visiable")) {
            setPatternVisible(isSystemPatternVisible());
        }
        return sharedPref.getBoolean("pattern_visiable", true);
    }

    // Visible unless a system lock pattern is enabled and set to hidden
    private static boolean isSystemPatternVisible() {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCK_PATTERN_ENABLED, 0) != 1
                || Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCK_PATTERN_VISIBLE, 1) == 1;
    }

    public static void setPatternVisible(boolean isVisible) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putBoolean("pattern_visiable", isVisible).commit();
    }

    public static void setWebviewVersion(long version) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putLong("webview_version", version).commit();
    }

    public static long getWebviewVersion() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getLong("webview_version", 0);
    }

    public static int getGuideStep() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt("GuideStep", 0);
    }

    /**
     * Also stamps the time of the change, which isGuideStepExpired measures from; setting step 0
     * restarts the guide by clearing the finished flag.
     */
    public static void setGuideStep(int step) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putInt("GuideStep", step).commit();
        sharedPref.edit().putLong("SaveGuideStepTime", System.currentTimeMillis()).commit();
        if (step == 0) {
            sharedPref.edit().putBoolean("isGuideFinished", false).commit();
        }
    }

    public static boolean isGuideStepExpired() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        long time = System.currentTimeMillis() - sharedPref.getLong("SaveGuideStepTime", 0);
        // 30 * 60 * 1000 = 1,800,000 ms, so this is true more than 30 minutes after the last
        // setGuideStep. With no stamp saved the base is 0, and the check is true.
        return time > 30 * 60 * 1000;
    }

    public static boolean isWeatherAutoUpdate() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("isWeatherAutoUpdate", true);
    }

    public static boolean isStatusBarEnabled() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("isStatusBarEnabled", false);
    }

    public static void setStatusBarEnabled(boolean isEnable) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putBoolean("isStatusBarEnabled", isEnable).commit();
    }

    public static void disableFeedbackMark() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putBoolean("feedbackMarkEnabled", false).commit();
    }

    public static long getLastCopyLauncherTime() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getLong("lastCopyLauncherTime", 0);
    }

    /**
     * Uses the Context passed in rather than the shared one, so it does not depend on setContext.
     */
    public static void setLastCopyLauncherTime(Context context, long time) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putLong("lastCopyLauncherTime", time).commit();
    }

    public static boolean hasStatusBarEnabledSetting() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Tells an unset status-bar choice apart from a stored false, which isStatusBarEnabled
        // cannot do.
        return sharedPref.contains("isStatusBarEnabled");
    }

    public static int getAppIconSize() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 when no icon size has been chosen.
        return sharedPref.getInt("appIconSize", 0);
    }

    public static void setAppIconSize(int iconSize) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putInt("appIconSize", iconSize).commit();
    }

    public static void setApplicationStartTime(long time) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putLong("applicationStartTime", time).commit();
    }

    public static long getApplicationStartTime() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // With no start time saved, the current time is returned, so elapsed time measured from it
        // comes out near zero.
        return sharedPref.getLong("applicationStartTime", System.currentTimeMillis());
    }

    public static boolean isPalmEnabled() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("isPalmEnabled", false);
    }

    public static void setPalmEnabled(boolean isEnable) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Written with apply, in the background, like setAppEnabled.
        sharedPref.edit().putBoolean("isPalmEnabled", isEnable).apply();
    }

    public static void setLastChargeTime(long time) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putLong("lastChargeTime", time).commit();
    }

    public static long getLastChargeTime() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getLong("lastChargeTime", 0);
    }

    public static void setUuid(String uuid) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putString("uuid", uuid).commit();
    }

    public static String getUuid() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // null until setUuid stores one.
        return sharedPref.getString("uuid", null);
    }

    public static long getNextSyncTime() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 marks that no sync time has been set.
        return sharedPref.getLong("nextSyncTime", -1);
    }

    public static void setNextSyncTime(long time) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putLong("nextSyncTime", time).apply();
    }

}
