/*
 * Callback through which CpsDataReport passes each handler it creates, together with that
 * handler's purpose.
 */
package com.dradaza.library.datareport;

/**
 * Told of each report handler CpsDataReport creates, so the caller can add its own params.
 */
public interface ReportCallback {
    void onHandlerCreated(CpsDataReport.ReportHandler handler, String purpose);
}
