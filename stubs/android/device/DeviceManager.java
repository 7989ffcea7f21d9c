package android.device;

/**
 * Stand-in for the Urovo platform SDK (only on Urovo devices). The device id is unknown (null)
 * unless a run sets the system property "urovo.deviceId".
 */
public class DeviceManager {
    public String getDeviceId() {
        return System.getProperty("urovo.deviceId");
    }
}
