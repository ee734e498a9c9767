/*
 * Holds a reply template's name and body text as two plain read-write strings.
 */
package com.welvozo.workpulse.model;

/* POJO class, one MstReplyTemplates row */

public class ReplyTemplates {

    /**
     * Both fields stay null until their setters are called.
     */
    private String name, replyBody;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReplyBody() {
        return replyBody;
    }

    public void setReplyBody(String replyBody) {
        this.replyBody = replyBody;
    }
}
