/*
 * Stand-in for the IM SDK's join-application face: the owner or a manager accepts or rejects a
 * join application on the in-memory server, which raises the notice event.
 */
package im.sdk.core.api.managers;

import com.drarezo.im.server.ImServer;

public class GroupApplyApi {
    private static final GroupApplyApi INSTANCE = new GroupApplyApi();

    public static GroupApplyApi get() {
        return INSTANCE;
    }

    public boolean passApply(String teamId, String operator, String applicant, String applicantApp,
                             String applicantName, String remark) {
        return ImServer.get().answerApply(teamId, operator, applicant, applicantApp, applicantName, true);
    }

    public boolean rejectApply(String teamId, String operator, String applicant, String reason,
                               String applicantApp) {
        return ImServer.get().answerApply(teamId, operator, applicant, applicantApp, null, false);
    }
}
