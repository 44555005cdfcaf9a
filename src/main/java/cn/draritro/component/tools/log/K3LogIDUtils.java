package cn.draritro.component.tools.log;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps the current flow number that prefixes each log line. A new flow starts a new number.
 */
public class K3LogIDUtils {

    private static final AtomicLong COUNTER = new AtomicLong(0);

    private static volatile String actionId = "0";

    /**
     * Starts a new flow: the number is the start time in milliseconds plus a running count,
     * so two flows started in the same millisecond still differ.
     */
    public static void resetActionId() {
        actionId = System.currentTimeMillis() + "-" + COUNTER.incrementAndGet();
    }

    public static String getActionId() {
        return actionId;
    }
}
