package app.apm.report;

import java.util.List;
import java.util.Map;

/**
 * Records taken from a data source for one report request: the request body built from them and
 * its headers.
 */
public class ReportBatch<T> {
    public List<T> records;
    public String body;
    public Map<String, String> headers;

    public ReportBatch(List<T> records, String body, Map<String, String> headers) {
        this.records = records;
        this.body = body;
        this.headers = headers;
    }
}
