/*
 * Stand-in for the IM SDK's group member model: account, app key, nickname in the group and role.
 */
package com.drarezo.im.api.model;

public class Member {
    private static final int ROLE_MEMBER = 0;
    private static final int ROLE_MANAGER = 1;
    private static final int ROLE_OWNER = 2;

    private String account;
    private String accountApp;
    private String nick_in_team;
    private int role = ROLE_MEMBER;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountApp() {
        return accountApp;
    }

    public void setAccountApp(String accountApp) {
        this.accountApp = accountApp;
    }

    public String getNick_in_team() {
        return nick_in_team;
    }

    public void setNick_in_team(String nick_in_team) {
        this.nick_in_team = nick_in_team;
    }

    public UserIdentifierInfo getIdentifier() {
        return UserIdentifierInfo.ConstantPool.obtain(account, accountApp);
    }

    public boolean isOwner() {
        return role == ROLE_OWNER;
    }

    public boolean isManager() {
        return role == ROLE_MANAGER;
    }

    /** A plain member: neither owner nor manager. */
    public boolean isGroupMember() {
        return role == ROLE_MEMBER;
    }

    public void becomeOwner() {
        role = ROLE_OWNER;
    }

    public void becomeManager() {
        role = ROLE_MANAGER;
    }

    public void becomeGroupMember() {
        role = ROLE_MEMBER;
    }
}
