/*
 * Enumerates the three identifier kinds an IdPattern can declare in its type.
 */
package com.prividex.tasks.api.annotations;

public enum IdPatternType {
    DEVICE_QR_CODE,
    ARTICLE_NUMBER,
    BOX_QR_CODE
}
