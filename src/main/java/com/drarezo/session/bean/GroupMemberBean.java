package com.drarezo.session.bean;

import android.content.Context;
import android.text.TextUtils;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.Member;
import com.drarezo.log.MLog;
import com.midea.commonui.util.StringUtil;
import com.midea.model.GroupMemberSortModel;
import com.midea.model.SortModel;
import com.midea.utils.AppUtil;

import im.group.api.GroupApplyApi;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * The members of one group as the server gives them, the current user's own membership among
 * them, and the members sorted by the spelling of their names (pinyin for Chinese).
 */
public class GroupMemberBean {
    private static final HanyuPinyinOutputFormat PINYIN = new HanyuPinyinOutputFormat();

    static {
        PINYIN.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        PINYIN.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    private final List<Member> members = new ArrayList<>();
    private final List<GroupMemberSortModel> groupMemberSortModels = new ArrayList<>();
    private Member currentMember;

    /**
     * The members from the server, sorted into the cached sort models, which it emits on the main
     * thread (the list shown may be that one); background runs the fetch on the app pool.
     */
    public Observable<List<GroupMemberSortModel>> fetch(Context context, String sid, boolean background) {
        Observable<List<GroupMemberSortModel>> fetch = Observable.fromCallable(() -> {
            load(sid);
            return sortMembers(members);
        });
        return (background ? fetch.subscribeOn(AppUtil.appPool()) : fetch)
                .observeOn(AndroidSchedulers.mainThread())
                .map(sorted -> {
                    groupMemberSortModels.clear();
                    groupMemberSortModels.addAll(sorted);
                    return groupMemberSortModels;
                });
    }

    /** The owner, then the managers of the group; background runs the fetch on the app pool. */
    public Observable<List<Member>> fetchManager(Context context, String sid, boolean background) {
        Observable<List<Member>> fetch = Observable.fromCallable(() -> {
            load(sid);
            List<Member> managers = new ArrayList<>();
            for (Member member : members) {
                if (member.isOwner()) {
                    managers.add(0, member);
                } else if (member.isManager()) {
                    managers.add(member);
                }
            }
            return managers;
        });
        return background ? fetch.subscribeOn(AppUtil.appPool()) : fetch;
    }

    private synchronized void load(String sid) {
        List<Member> fetched = GroupApplyApi.getInstance().getMembers(sid);
        members.clear();
        members.addAll(fetched);
        currentMember = null;
        for (Member member : fetched) {
            if (TextUtils.equals(member.getAccount(), MIMClient.getUsername())) {
                currentMember = member;
            }
        }
    }

    /** Sorted by spelling; names that do not start with a letter from A to Z come last. */
    public List<GroupMemberSortModel> sortMembers(List<Member> members) {
        List<GroupMemberSortModel> sorted = new ArrayList<>(members.size());
        for (Member member : new ArrayList<>(members)) {
            String name = TextUtils.isEmpty(member.getNick_in_team()) ? member.getAccount() : member.getNick_in_team();
            sorted.add(new GroupMemberSortModel(member, new SortModel(name, spell(name))));
        }
        Collections.sort(sorted, (a, b) -> {
            String la = a.getSortModel().getLetters(), lb = b.getSortModel().getLetters();
            boolean otherA = "#".equals(StringUtil.getLetter(la)), otherB = "#".equals(StringUtil.getLetter(lb));
            return otherA != otherB ? (otherA ? 1 : -1) : la.compareTo(lb);
        });
        return sorted;
    }

    /** Each Chinese character as its pinyin, every other character as itself, in upper case. */
    private static String spell(String name) {
        StringBuilder letters = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, PINYIN);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                MLog.e(e);
            }
            letters.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(Character.toUpperCase(c)));
        }
        return letters.toString();
    }

    public List<Member> getMembers() {
        return members;
    }

    public List<GroupMemberSortModel> getGroupMemberSortModels() {
        return groupMemberSortModels;
    }

    /** The current user's membership, or null before a fetch or when not a member. */
    public Member getCurrentMember() {
        return currentMember;
    }
}
