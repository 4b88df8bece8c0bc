/*
 * Contract for sending tracking payloads and syncing with the server clock; both calls may throw.
 */
package com.evneren.lib.bi;

import java.util.Map;

/**
 * 定义埋点数据上报的Interface。
 */

public interface BiReportProcessor {
    /**
     * 上报埋点的json文本
     */
    BiReportResult doBiReport(int commitEventCount, Map<String, String> eventV2File, String encryptionJson) throws Exception;

    BiServerTimeResult syncServerTime(long clientTimestamps) throws Exception;
}
