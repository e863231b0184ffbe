package com.meldaro.kidsshell.settings;

/**
 * Stands in for the licence server that checks business licence keys. That server cannot be
 * reached from this build, so every key is refused, and the answer says why.
 */
public class LicenseServer {

    public static class Answer {
        public final boolean accepted;
        public final String message;

        Answer(boolean accepted, String message) {
            this.accepted = accepted;
            this.message = message;
        }
    }

    public static Answer check(String key) {
        return new Answer(false, "Key \"" + key + "\" refused: the licence server is not available.");
    }
}
