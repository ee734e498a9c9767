/*
 * Maps the attachments response body to a list of url and content-type pairs. toString prints the
 * field as it stands, so it shows null if the body had no list and getAttachments has not yet been
 * called.
 */
package com.welvozo.workpulse.model;

import java.util.ArrayList;

/* Gson model of GET api/complaint/{caseId}/attachments: {"attachments":[{"attachmentUrl","contentType"}]} */

public class GetAttachmentResponse {

    private ArrayList<Attachments> attachments;

    /**
     * Never null: a body without "attachments" gives an empty list.
     */
    public ArrayList<Attachments> getAttachments() {
        // Creating and keeping the empty list means later calls return that same instance.
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        return attachments;
    }

    @Override
    public String toString() {
        return "GetAttachmentResponse{attachments=" + attachments + '}';
    }

    /**
     * Static nested, so instances need no enclosing GetAttachmentResponse. Its fields are only
     * filled by deserialisation, since there are no setters.
     */
    public static class Attachments {

        private String attachmentUrl;
        private String contentType;

        public String getAttachmentUrl() {
            return attachmentUrl;
        }

        public String getContentType() {
            return contentType;
        }

        @Override
        public String toString() {
            return "Attachments{attachmentUrl='" + attachmentUrl + "', contentType='" + contentType + "'}";
        }
    }
}
