package app.apm.record;

import java.util.List;
import java.util.Map;

import app.apm.report.ReportBatch;

/**
 * A batch that also carries its plain (unencoded) text, for the debug copy of a report.
 */
public class PlainTextBatch extends ReportBatch<DepositRecord> {
    public String text;

    public PlainTextBatch(List<DepositRecord> records, String body, Map<String, String> headers, String text) {
        super(records, body, headers);
        this.text = text;
    }
}
