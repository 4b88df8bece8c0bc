// Stand-in for Tencent Bugly Beta (com.tencent.bugly:crashreport_upgrade): the type of Beta.downloadListener; nothing is downloaded.
package com.tencent.bugly.beta.download;

public interface DownloadListener {
}
