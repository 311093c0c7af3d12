package com.midea.model;

import com.drarezo.im.api.model.Member;

/**
 * A group member with the name it is shown and sorted under.
 */
public class GroupMemberSortModel {
    private final Member member;
    private final SortModel sortModel;

    public GroupMemberSortModel(Member member, SortModel sortModel) {
        this.member = member;
        this.sortModel = sortModel;
    }

    public Member getMember() {
        return member;
    }

    public SortModel getSortModel() {
        return sortModel;
    }
}
