/*
 * Sorts a MIME type string into one of four attachment categories by matching its prefix, with
 * getMimeType supplying the prefix for each category.
 */
package com.welvozo.workpulse.constant;

public enum AttachmentDataType {
    IMAGE, VIDEO, DOCUMENT, OTHER;

    /**
     * Null gives OTHER, "image/png" gives IMAGE, "application/pdf" gives DOCUMENT and "text/plain"
     * gives OTHER.
     */
    public static AttachmentDataType getAttachmentType(String type) {
        if (type == null)
            return OTHER;

        if (type.startsWith(getMimeType(IMAGE))) {
            return IMAGE;
        } else if (type.startsWith(getMimeType(VIDEO))) {
            return VIDEO;
        } else if (type.startsWith(getMimeType(DOCUMENT))) {
            return DOCUMENT;
        } else {
            return OTHER;
        }
    }

    public static String getMimeType(AttachmentDataType dataType) {
        switch (dataType) {
            case IMAGE:
                return "image/";
            case VIDEO:
                return "video/";
            case DOCUMENT:
                return "application/";
            // OTHER is reached in getAttachmentType only through its final else branch, never
            // through a prefix test.
            default:
                return "";
        }
    }
}
