package com.midea.rest;

/**
 * Header of an organisation directory request; max() asks for the full user record.
 */
public class OrgRequestHeaderBuilder {

    public static OrgRequestHeaderBuilder max() {
        return new OrgRequestHeaderBuilder();
    }
}
