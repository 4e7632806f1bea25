// Stand-in for the Vungle SDK: its database helper; only its failure type is used.
package com.vungle.warren.persistence;

public final class DatabaseHelper {

    /** A failed read or write of the SDK's store. */
    public static class DBException extends Exception {
        public DBException(String message) {
            super(message);
        }
    }

    private DatabaseHelper() {
    }
}
