/*
 * Stand-in for the IM SDK's login status.
 */
package com.drarezo.im.api.type;

public enum StatusCode {
    LOGIN_SUCCESS,
    UNLOGIN
}
