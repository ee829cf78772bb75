/*
 * States of a download: in progress (ING), then SUCCESS or FAIL.
 */
package com.prilaren.referraltraffic.core.download;

public enum DownloadStatus {

    SUCCESS, FAIL, ING

}
