/*
 * Stand-in for the organisation (directory) service client: reads users from the in-memory
 * ImServer's directory.
 */
package com.midea.core.impl;

import android.content.Context;

import com.drarezo.im.server.ImServer;
import com.midea.model.OrganizationUser;
import com.midea.rest.OrgRequestHeaderBuilder;

import io.reactivex.Observable;

import java.util.List;
import java.util.NoSuchElementException;

public class Organization {
    private static final Organization INSTANCE = new Organization();

    public static Organization getInstance(Context context) {
        return INSTANCE;
    }

    /** Emits the user with that uid (and appkey when given), or an error when the directory has none. */
    public Observable<OrganizationUser> getUser(OrgRequestHeaderBuilder header, String uid, String appkey,
                                                String deptId) {
        return Observable.fromCallable(() -> {
            OrganizationUser user = ImServer.get().user(uid, appkey);
            if (user == null) {
                throw new NoSuchElementException("No user " + uid);
            }
            return user;
        });
    }

    /** Emits all the directory's users. */
    public Observable<List<OrganizationUser>> getUsers() {
        return Observable.fromCallable(() -> ImServer.get().users());
    }
}
