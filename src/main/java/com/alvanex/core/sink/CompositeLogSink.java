/*
 * Passes each write to every wrapped sink in array order; an exception from one sink stops the
 * later ones.
 */
package com.alvanex.core.sink;

public final class CompositeLogSink implements LogSink {
    private LogSink[] sinks;

    public CompositeLogSink(LogSink... sinks) {
        this.sinks = sinks;
    }

    @Override
    public final void write(int level, String tag, String msg) {
        for (LogSink sink : sinks) {
            sink.write(level, tag, msg);
        }
    }
}
