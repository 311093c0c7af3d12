package com.midea.database.dao;

import com.midea.core.impl.Organization;
import com.midea.model.OrganizationUser;
import com.midea.rest.OrgRequestHeaderBuilder;

/**
 * Users of the organisation directory, looked up by uid and app key.
 */
public class OrganizationUserDao {
    private static final OrganizationUserDao INSTANCE = new OrganizationUserDao();

    public static OrganizationUserDao getInstance() {
        return INSTANCE;
    }

    public OrganizationUser searchUserByUid(String uid, String appKey) {
        return Organization.getInstance(null).getUser(OrgRequestHeaderBuilder.max(), uid, appKey, null).blockingFirst();
    }
}
