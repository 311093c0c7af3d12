/*
 * Stand-in for the IM SDK's group event listener; a listener overrides the events it takes.
 */
package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;

import java.util.List;

public interface TeamListener extends IMListener {

    /** Name, join mode or invite rule of a group changed. */
    default void infoChange(TeamInfo info) {
    }

    default void dismissed(String admin, String teamId, String teamName) {
    }

    default void p2pJoined(TeamInfo info, IMMessage message) {
    }

    /** accounts, apps and nicks are index-aligned. */
    default void membersAdded(List<String> accounts, String teamId, String teamName, List<String> apps,
                              List<String> nicks) {
    }

    default void created(TeamInfo info) {
    }

    /** A member was removed from the group. */
    default void memberLeaved(String account, String teamId, String app, String nick, String ats) {
    }

    /** A member left the group himself. */
    default void quit(String teamId, String account, String teamName, String nick) {
    }

    /** The third argument is the group id. */
    default void creatorChange(String oldOwner, String newOwner, String teamId) {
    }
}
