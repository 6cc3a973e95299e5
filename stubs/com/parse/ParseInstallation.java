/*
 * Stand-in for the Parse SDK's installation: one object for the process.
 */
package com.parse;

public class ParseInstallation extends ParseObject {

    private static ParseInstallation sCurrentInstallation;

    private ParseInstallation() {
        super("_Installation");
    }

    public static synchronized ParseInstallation getCurrentInstallation() {
        if (sCurrentInstallation == null) {
            sCurrentInstallation = new ParseInstallation();
        }
        return sCurrentInstallation;
    }
}
