package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SensorSettings {
    public static final int DEFAULT_SECURITY_LEVEL = 4, DEFAULT_SENSITIVITY = 7, DEFAULT_TIMEOUT = 10, DEFAULT_HW_LFD = 0, DEFAULT_SW_LFD = 0;
    public static final boolean DEFAULT_EXT_TRIGGER = false;
    private SharedPreferences prefs;

    public void load(Context c) { prefs = c.getSharedPreferences("biomini_settings", Context.MODE_PRIVATE); }
    public boolean isStored(Context c, String key) { return c.getSharedPreferences("biomini_settings", Context.MODE_PRIVATE).contains(key); }
    private int readInt(String key, int defaultValue) { return prefs.getInt(key, defaultValue); }
    private boolean readFlag(String key) { return prefs.getBoolean(key, false); }
    private void put(String k, int v) { prefs.edit().putInt(k, v).apply(); }
    private void put(String k, boolean v) { prefs.edit().putBoolean(k, v).apply(); }

    public String securityKey() { return "pref_security"; }
    public String sensitivityKey() { return "pref_sensitivity"; }
    public String timeoutKey() { return "pref_timeout"; }
    public String hwLfdKey() { return "pref_hwlfd"; }
    public String swLfdKey() { return "pref_swlfd"; }
    public String fastModeKey() { return "pref_fastmode"; }
    public String cropModeKey() { return "pref_cropmode"; }
    public String extTriggerKey() { return "pref_exttriger"; }
    public String autoSleepKey() { return "pref_autosleep"; }
    public String manualSleepKey() { return "pref_manualsleep"; }
    public String imageFlipKey() { return "pref_imageflip180d"; }
    public String templateTypeKey() { return "pref_exporttemplatetype"; }
    public String omniDirKey() { return "pref_omniDirVerify"; }

    public int securityValue() { return readInt(securityKey(), DEFAULT_SECURITY_LEVEL); }
    public int sensitivityValue() { return readInt(sensitivityKey(), DEFAULT_SENSITIVITY); }
    public int timeoutValue() { return readInt(timeoutKey(), DEFAULT_TIMEOUT); }
    public int hwLfdValue() { return readInt(hwLfdKey(), DEFAULT_HW_LFD); }
    public int swLfdValue() { return readInt(swLfdKey(), DEFAULT_SW_LFD); }
    public boolean fastModeEnabled() { return readFlag(fastModeKey()); }
    public boolean cropModeEnabled() { return readFlag(cropModeKey()); }
    public boolean extTriggerEnabled() { return readFlag(extTriggerKey()); }
    public boolean autoSleepEnabled() { return readFlag(autoSleepKey()); }
    public boolean manualSleepEnabled() { return readFlag(manualSleepKey()); }
    public boolean imageFlipEnabled() { return readFlag(imageFlipKey()); }
    public boolean templateTypeEnabled() { return readFlag(templateTypeKey()); }
    public boolean omniDirEnabled() { return readFlag(omniDirKey()); }

    public void setSecurityLevel(int v) { put(securityKey(), v); }
    public void setSensitivity(int v) { put(sensitivityKey(), v); }
    public void setTimeout(int v) { put(timeoutKey(), v); }
    public void setHwLfd(int v) { put(hwLfdKey(), v); }
    public void setSwLfd(int v) { put(swLfdKey(), v); }
    public void setFastMode(boolean v) { put(fastModeKey(), v); }
    public void setCropMode(boolean v) { put(cropModeKey(), v); }
    public void setExtTrigger(boolean v) { put(extTriggerKey(), v); }
    public void setAutoSleep(boolean v) { put(autoSleepKey(), v); }
}
