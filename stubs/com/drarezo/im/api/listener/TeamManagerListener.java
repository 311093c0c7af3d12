/*
 * Stand-in for the IM SDK's group manager listener: managers added to or removed from a group.
 */
package com.drarezo.im.api.listener;

public interface TeamManagerListener extends IMListener {

    void add(String teamId, String operator, String[] accounts);

    void remove(String teamId, String operator, String[] accounts);
}
