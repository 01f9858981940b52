package com.velrevio.babykicks.util;

public class LogUtil {

    public static void log(String tag, String... msgs) {
        // The private overload discards all messages, so nothing is output.
        log(745, tag, msgs);
    }

    // Output is disabled: messages are discarded.
    private static void log(int level, String tag, String... msgs) {
    }
}
