package com.welvozo.workpulse.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/* Bodies of the token request (application/x-www-form-urlencoded, UTF-8) */

public class LoginUtil {

    /**
     * grant_type=password&username=..&password=..&access_id=..
     */
    public static String getLoginRequest(String userId, String password, String accessId) {
        return "grant_type=password"
                + "&username=" + encode(userId)
                + "&password=" + encode(password)
                + "&access_id=" + encode(accessId);
    }

    /**
     * An admin logs in as a user. The arguments arrive as (admin id, admin password, admin access
     * id, user access id, user id).
     */
    public static String getAdminLoginRequest(String adminId, String adminPassword, String adminAccessId,
                                              String userAccessId, String userId) {
        return "grant_type=admin"
                + "&admin_id=" + encode(adminId)
                + "&admin_password=" + encode(adminPassword)
                + "&admin_access_id=" + encode(adminAccessId)
                + "&access_id=" + encode(userAccessId)
                + "&username=" + encode(userId);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
