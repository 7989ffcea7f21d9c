package config;

/**
 * The long connection's log switches, each for one part; logs are written on supported builds only.
 */
public class ConnLogSwitch {
    public static boolean enabled = false;
    public static boolean logEnabled = false;
    public static boolean agentLogEnabled = false;
    public static boolean sendEnabled = false;
    public static boolean receiveEnabled = false;
}
