/*
 * Stand-in for the IM SDK's group info face: reads and updates a group on the in-memory server.
 */
package imsdk.core.api.support.manager;

import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.server.ImServer;

public class GroupApplyApi {
    private static final GroupApplyApi INSTANCE = new GroupApplyApi();

    public static GroupApplyApi getInstance() {
        return INSTANCE;
    }

    /** The group, or null when the server has none with that id. */
    public TeamInfo getTeam(String sid) {
        return ImServer.get().team(sid);
    }

    /** Saves name, join mode and invite rule; the server raises infoChange. */
    public boolean updateTeamInfo(TeamInfo info, String operator) {
        return ImServer.get().updateTeam(info, operator);
    }
}
