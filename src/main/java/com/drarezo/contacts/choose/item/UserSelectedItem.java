package com.drarezo.contacts.choose.item;

/**
 * A picked user, known by account and app key.
 */
public class UserSelectedItem extends SelectedItem {
    private final String account;
    private final String appkey;

    private UserSelectedItem(String account, String appkey) {
        this.account = account;
        this.appkey = appkey;
    }

    /** A pick that holds only the user's ids. */
    public static UserSelectedItem compact(String account, String appkey) {
        return new UserSelectedItem(account, appkey);
    }

    public String getAccount() {
        return account;
    }

    public String getAppkey() {
        return appkey;
    }
}
