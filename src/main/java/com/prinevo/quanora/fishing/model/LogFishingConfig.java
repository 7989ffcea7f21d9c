/*
 * Gson model of a log fishing request: an id, a start and end time, and a flag asking for the
 * names of all matched files. Fields are final and set once through the constructor. isValid gates
 * use by checking the id and the time window, and toString prints both times through
 * TimeFormatter.
 */
package com.prinevo.quanora.fishing.model;

import com.google.gson.annotations.SerializedName;

import logfile.TimeFormatter;

public final class LogFishingConfig {

    @SerializedName("fish_config_id")
    private final String fishingId;

    @SerializedName("is_upload_log_file_names")
    private final Boolean isNeedAllFishingFilesInfo;

    @SerializedName("time_end")
    private final Long timeEnd;

    @SerializedName("time_start")
    private final Long timeStart;

    public LogFishingConfig() {
        // The all-null state built here is one that isValid rejects.
        this(null, null, null, null);
    }

    public LogFishingConfig(String fishingId, Long timeStart, Long timeEnd, Boolean isNeedAllFishingFilesInfo) {
        this.fishingId = fishingId;
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.isNeedAllFishingFilesInfo = isNeedAllFishingFilesInfo;
    }

    public final String getFishingId() {
        return this.fishingId;
    }

    public final Long getTimeEnd() {
        return this.timeEnd;
    }

    public final Long getTimeStart() {
        return this.timeStart;
    }

    public final Boolean isNeedAllFishingFilesInfo() {
        return this.isNeedAllFishingFilesInfo;
    }

    public final boolean isValid() {
        CharSequence id = this.fishingId;

        boolean valid = false;
        // Requires a non-empty id, both bounds present, and start not after end; e.g. start 100
        // and end 100 pass, start 200 and end 100 fail.
        if (id != null && id.length() > 0 && this.timeStart != null && this.timeEnd != null && this.timeStart.longValue() <= this.timeEnd.longValue()) {
            valid = true;
        }
        return valid;
    }

    @Override
    public String toString() {
        TimeFormatter.Companion formatter = TimeFormatter.Companion;
        // Times are shown through TimeFormatter.formatTime rather than as raw longs; the id and
        // flag print as they are.
        return "LogFishingConfig(fishingId=" + this.fishingId + ", timeStart=" + formatter.formatTime(this.timeStart) + ", timeEnd=" + formatter.formatTime(this.timeEnd) + ", isNeedAllFishingFilesInfo=" + this.isNeedAllFishingFilesInfo + ")";
    }
}
