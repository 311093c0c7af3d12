/*
 * Holds one directory user record as ten string fields, each read through a plain getter. The
 * class sets no field itself, and signature is the only one with a setter.
 */
package com.midea.model;

/**
 * A user of the organisation directory.
 */
public class OrganizationUser {
    private String uid;
    private String appkey;
    private String cn;
    private String en;
    private String departmentname;
    private String positionname;
    private String telephonenumber;
    private String mobile;
    private String mail;
    private String signature;

    public String getUid() {
        return uid;
    }

    public String getAppkey() {
        return appkey;
    }

    /** Chinese name. */
    public String getCn() {
        return cn;
    }

    /** English name. */
    public String getEn() {
        return en;
    }

    public String getDepartmentname() {
        return departmentname;
    }

    public String getPositionname() {
        return positionname;
    }

    /** Work phone. */
    public String getTelephonenumber() {
        return telephonenumber;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMail() {
        return mail;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * The only field that can be changed through a method; passing null clears it.
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }
}
