/*
 * Stand-in for the IM SDK's group membership face: members (and inviting them), managers, owner,
 * quitting and applying, answered by the in-memory server (which raises the team events).
 */
package im.group.api;

import com.drarezo.im.api.model.Member;
import com.drarezo.im.server.ImServer;

import java.util.List;

public class GroupApplyApi {
    private static final GroupApplyApi INSTANCE = new GroupApplyApi();

    public static GroupApplyApi getInstance() {
        return INSTANCE;
    }

    public List<Member> getMembers(String sid) {
        return ImServer.get().members(sid);
    }

    /** appkeys is index-aligned with uids. */
    public boolean removeMembers(String sid, String operator, String[] uids, String[] appkeys) {
        return ImServer.get().removeMembers(sid, operator, uids);
    }

    /** appkeys is index-aligned with uids. */
    public boolean addMembers(String sid, String operator, String[] uids, String[] appkeys) {
        return ImServer.get().invite(sid, operator, uids, appkeys);
    }

    public boolean transferManager(String sid, String oldOwner, String newOwner, boolean isLeave) {
        return ImServer.get().transferOwner(sid, oldOwner, newOwner, isLeave);
    }

    public boolean addManagers(String sid, String operator, String[] uids) {
        return ImServer.get().setManagers(sid, operator, uids, true);
    }

    public boolean removeManagers(String sid, String operator, String[] uids) {
        return ImServer.get().setManagers(sid, operator, uids, false);
    }

    public boolean dismiss(String sid, String operator) {
        return ImServer.get().dismiss(sid, operator);
    }

    public boolean quit(String sid, String uid) {
        return ImServer.get().quit(sid, uid);
    }

    public boolean applyJoin(String sid, String uid, String appkey, String name) {
        return ImServer.get().apply(sid, uid, appkey, name);
    }
}
