
/**
 * Log tag for messages from this file.
 */
private const val TAG = "LiveStat"
