/*
 * Holds MIME type strings for CSV and HTML; the private constructor prevents instantiation.
 */
package com.prividex.tasks.api;

public final class MimeMediaTypeConstants {
    
    public static final String TEXT_CSV = "text/csv";
    public static final String TEXT_HTML = "text/html";
    
    private MimeMediaTypeConstants() {
        // no implementation
    }
}
