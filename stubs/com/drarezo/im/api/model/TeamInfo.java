/*
 * Stand-in for the IM SDK's group info model.
 */
package com.drarezo.im.api.model;

public class TeamInfo {
    // join_mode 0: the owner or a manager accepts each application
    /** join_mode: anyone joins at once. */
    public static final int JOIN_FREE = 1;
    /** join_mode: no one may apply. */
    public static final int JOIN_FORBID = 2;
    /** invite_mode: only the owner and managers invite. */
    public static final int INVITE_MANAGER = 0;
    // invite_mode 1: every member invites

    private String team_id;
    private String name;
    private String owner;
    private int join_mode;
    private int invite_mode;
    private int count;
    private boolean depart;

    public TeamInfo(String team_id, String name, String owner, int join_mode, int invite_mode, int count,
                    boolean depart) {
        this.team_id = team_id;
        this.name = name;
        this.owner = owner;
        this.join_mode = join_mode;
        this.invite_mode = invite_mode;
        this.count = count;
        this.depart = depart;
    }

    public String getTeam_id() {
        return team_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public int getJoin_mode() {
        return join_mode;
    }

    public int getInvite_mode() {
        return invite_mode;
    }

    /** Number of members. */
    public int getCount() {
        return count;
    }

    /** Whether it is a department group. */
    public boolean isDepart() {
        return depart;
    }
}
