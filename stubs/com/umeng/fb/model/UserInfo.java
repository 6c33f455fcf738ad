/*
 * Stand-in for com.umeng.fb.model.UserInfo of the Umeng feedback SDK (not served by a registry):
 * the user's contact entries, e.g. "plain" -> screen name.
 */
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {

    private Map<String, String> mContact;

    public Map<String, String> getContact() {
        return mContact;
    }

    public void setContact(Map<String, String> contact) {
        mContact = contact;
    }
}
