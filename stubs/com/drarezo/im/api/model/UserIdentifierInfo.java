/*
 * Stand-in for the IM SDK's user identifier: account and app key; equal when both are.
 */
package com.drarezo.im.api.model;

import android.text.TextUtils;

import java.util.List;

public class UserIdentifierInfo {
    private String account;
    private String appKey;
    private boolean canDelete;

    private UserIdentifierInfo(String account, String appKey) {
        this.account = account;
        this.appKey = appKey;
    }

    public String getAccount() {
        return account;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public static String[] list2Uids(List<UserIdentifierInfo> infos) {
        String[] uids = new String[infos.size()];
        for (int i = 0; i < uids.length; i++) {
            uids[i] = infos.get(i).getAccount();
        }
        return uids;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserIdentifierInfo && TextUtils.equals(account, ((UserIdentifierInfo) o).account)
                && TextUtils.equals(appKey, ((UserIdentifierInfo) o).appKey);
    }

    @Override
    public int hashCode() {
        return (account + "@" + appKey).hashCode();
    }

    public static class ConstantPool {

        public static UserIdentifierInfo obtain(String account, String appKey) {
            return new UserIdentifierInfo(account, appKey);
        }
    }
}
