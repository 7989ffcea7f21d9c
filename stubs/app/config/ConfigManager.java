package app.config;

/**
 * Stand-in for the Sunmi config SDK (only on a Sunmi device). It answers as a device without it
 * does (null), unless a run sets the JSON (key "imei") in the system property "sunmi.config".
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    public String getConfig() {
        return System.getProperty("sunmi.config");
    }
}
