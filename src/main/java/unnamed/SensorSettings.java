package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SensorSettings {
    public static final int DEFAULT_SECURITY_LEVEL = 4, DEFAULT_SENSITIVITY = 7, DEFAULT_TIMEOUT = 10, DEFAULT_HW_LFD = 0, DEFAULT_SW_LFD = 0;
    public static final boolean DEFAULT_EXT_TRIGGER = false;
    private SharedPreferences prefs;

    public void load(Context c) { prefs = c.getSharedPreferences("biomini_settings", Context.MODE_PRIVATE); }
    public boolean isStored(Context c, String key) { return c.getSharedPreferences("biomini_settings", Context.MODE_PRIVATE).contains(key); }
    private int i(String k, int d) { return prefs.getInt(k, d); }
    private boolean b(String k) { return prefs.getBoolean(k, false); }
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

    public int securityValue() { return i(securityKey(), DEFAULT_SECURITY_LEVEL); }
    public int sensitivityValue() { return i(sensitivityKey(), DEFAULT_SENSITIVITY); }
    public int timeoutValue() { return i(timeoutKey(), DEFAULT_TIMEOUT); }
    public int hwLfdValue() { return i(hwLfdKey(), DEFAULT_HW_LFD); }
    public int swLfdValue() { return i(swLfdKey(), DEFAULT_SW_LFD); }
    public boolean fastModeEnabled() { return b(fastModeKey()); }
    public boolean cropModeEnabled() { return b(cropModeKey()); }
    public boolean extTriggerEnabled() { return b(extTriggerKey()); }
    public boolean autoSleepEnabled() { return b(autoSleepKey()); }
    public boolean manualSleepEnabled() { return b(manualSleepKey()); }
    public boolean imageFlipEnabled() { return b(imageFlipKey()); }
    public boolean templateTypeEnabled() { return b(templateTypeKey()); }
    public boolean omniDirEnabled() { return b(omniDirKey()); }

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
