package deviceinfo;

/**
 * Stand-in for the Sunmi device-info service (only on a Sunmi device). It answers as a device
 * without the service does (null), unless a run sets the JSON (keys "sn", "mac") in the system
 * property "sunmi.deviceInfo".
 */
public class DeviceInfoService {
    private static final DeviceInfoService instance = new DeviceInfoService();

    public static DeviceInfoService getInstance() {
        return instance;
    }

    public String getDeviceInfo() {
        return System.getProperty("sunmi.deviceInfo");
    }
}
