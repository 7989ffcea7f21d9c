/*
 * Public static strings naming nine numbered header configuration entries and one security-type
 * entry. They are not final, so any code can reassign them at runtime.
 */
package app.util;

public class ReportHeaderKeys {
    public static String header1 = "DataReportHttpHeaderConfig1";
    public static String header2 = "DataReportHttpHeaderConfig2";
    public static String header3 = "DataReportHttpHeaderConfig3";
    public static String header4 = "DataReportHttpHeaderConfig4";
    public static String header5 = "DataReportHttpHeaderConfig5";
    public static String header6 = "DataReportHttpHeaderConfig6";
    public static String header7 = "DataReportHttpHeaderConfig7";
    public static String header8 = "DataReportHttpHeaderConfig8";
    public static String header9 = "DataReportHttpHeaderConfig9";
    public static String headerSecType = "DataReportHttpHeaderSecType";
}
