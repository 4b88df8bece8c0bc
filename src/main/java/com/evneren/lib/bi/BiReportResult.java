package com.evneren.lib.bi;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a BI upload, {"result": n}. BiManager treats every result except 4 as delivered.
 */
public class BiReportResult {
    @SerializedName(value = "result")
    private int result;

    public BiReportResult() {
    }

    public BiReportResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
