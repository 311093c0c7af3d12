/*
 * Stand-in for the IM and organisation server: ONE in-memory server behind all the SDK faces
 * (MIMClient, MucSdk, the three GroupApplyApi classes, MessageManager, SessionUnreadQuery,
 * Organization). It holds the directory, the groups, the notices, the chats' messages, the session
 * unread counts, the current user and the login status, seeded from the JSON file the system property "im.data"
 * names (else the class-path resource /im-sample.json), and raises the listener events on the
 * main thread when its state changes. Tests call reset() for a fresh server, and setOffline(true)
 * to make its directory and group requests fail as with no connection.
 */
package com.drarezo.im.server;

import android.os.Handler;
import android.os.Looper;

import com.drarezo.im.api.listener.IMListener;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.listener.NoticeListener;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.listener.TeamManagerListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.StatusCode;
import com.google.gson.Gson;
import com.midea.model.OrganizationUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImServer {
    public static final String DATA_PROPERTY = "im.data";
    public static final String DEFAULT_DATA = "/im-sample.json";

    private static ImServer instance;

    /** What the data file holds. */
    static class Seed {
        String currentUser;
        String appkey;
        StatusCode status = StatusCode.LOGIN_SUCCESS;
        String noticeSid;
        List<OrganizationUser> users = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<IMMessage> notices = new ArrayList<>();
        Map<String, List<IMMessage>> messages = new HashMap<>();
        Map<String, Integer> unreads = new HashMap<>();
    }

    static class Group {
        String team_id;
        String name;
        String owner;
        List<String> managers = new ArrayList<>();
        List<String> members = new ArrayList<>();
        int join_mode;
        int invite_mode;
        boolean depart;
    }

    private interface Event<T> {
        void raise(T listener);
    }

    private final Gson gson = new Gson();
    private final Seed data;
    private final List<IMListener> listeners = new CopyOnWriteArrayList<>();
    private int noticeCount;
    private boolean offline;

    private ImServer(Seed data) {
        this.data = data;
    }

    public static synchronized ImServer get() {
        if (instance == null) {
            reset();
        }
        return instance;
    }

    /** Drops all state and listeners and loads the data file again. */
    public static synchronized void reset() {
        String path = System.getProperty(DATA_PROPERTY);
        try (InputStream in = path != null && !path.isEmpty() ? new FileInputStream(path)
                : ImServer.class.getResourceAsStream(DEFAULT_DATA)) {
            instance = new ImServer(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read IM data " + (path != null ? path : DEFAULT_DATA), e);
        }
    }

    // ---- listeners: events go out on the main thread ----

    public void addListener(IMListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    private <T> void raise(Class<T> type, Event<T> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IMListener listener : listeners) {
                if (type.isInstance(listener)) {
                    event.raise(type.cast(listener));
                }
            }
        });
    }

    // ---- account ----

    public synchronized String currentUser() {
        return data.currentUser;
    }

    public synchronized StatusCode status() {
        return data.status;
    }

    public synchronized void setStatus(StatusCode status) {
        data.status = status;
    }

    public synchronized void setOffline(boolean offline) {
        this.offline = offline;
    }

    private void connected() {
        if (offline) {
            throw new IllegalStateException("No connection");
        }
    }

    /** Stores the current user's signature; fails when logged out or past 50 characters. */
    public synchronized String updateSignature(String signature) {
        if (data.status != StatusCode.LOGIN_SUCCESS) {
            throw new IllegalStateException("Not logged in");
        }
        if (signature.length() > 50) {
            throw new IllegalArgumentException("Signature longer than 50 characters");
        }
        OrganizationUser user = findUser(data.currentUser, null);
        if (user == null) {
            throw new IllegalStateException("No user " + data.currentUser);
        }
        user.setSignature(signature);
        return signature;
    }

    // ---- directory ----

    /** A copy of the user, or null; a null appkey matches any. */
    public synchronized OrganizationUser user(String uid, String appkey) {
        OrganizationUser user = findUser(uid, appkey);
        return user == null ? null : gson.fromJson(gson.toJson(user), OrganizationUser.class);
    }

    /** Copies of all the directory's users. */
    public synchronized List<OrganizationUser> users() {
        List<OrganizationUser> users = new ArrayList<>();
        for (OrganizationUser user : data.users) {
            users.add(gson.fromJson(gson.toJson(user), OrganizationUser.class));
        }
        return users;
    }

    private OrganizationUser findUser(String uid, String appkey) {
        connected();
        for (OrganizationUser user : data.users) {
            if (user.getUid().equals(uid) && (appkey == null || appkey.equals(user.getAppkey()))) {
                return user;
            }
        }
        return null;
    }

    private String appOf(String uid) {
        OrganizationUser user = findUser(uid, null);
        return user != null && user.getAppkey() != null ? user.getAppkey() : data.appkey;
    }

    private String nickOf(String uid) {
        OrganizationUser user = findUser(uid, null);
        return user != null ? user.getCn() : uid;
    }

    // ---- groups ----

    private Group group(String sid) {
        connected();
        for (Group group : data.groups) {
            if (group.team_id.equals(sid)) {
                return group;
            }
        }
        return null;
    }

    private static boolean canManage(Group group, String uid) {
        return group.owner.equals(uid) || group.managers.contains(uid);
    }

    private TeamInfo info(Group group) {
        return new TeamInfo(group.team_id, group.name, group.owner, group.join_mode, group.invite_mode,
                group.members.size(), group.depart);
    }

    public synchronized TeamInfo team(String sid) {
        Group group = group(sid);
        return group == null ? null : info(group);
    }

    /** The members with their roles, or an empty list for an unknown group. */
    public synchronized List<Member> members(String sid) {
        List<Member> members = new ArrayList<>();
        Group group = group(sid);
        if (group != null) {
            for (String uid : group.members) {
                Member member = new Member();
                member.setAccount(uid);
                member.setAccountApp(appOf(uid));
                member.setNick_in_team(nickOf(uid));
                if (group.owner.equals(uid)) {
                    member.becomeOwner();
                } else if (group.managers.contains(uid)) {
                    member.becomeManager();
                }
                members.add(member);
            }
        }
        return members;
    }

    /** A member may rename the group; only the owner changes the join mode and the invite rule. */
    public synchronized boolean updateTeam(TeamInfo info, String operator) {
        Group group = group(info.getTeam_id());
        if (group == null || !group.members.contains(operator) || info.getName() == null
                || info.getName().trim().isEmpty()) {
            return false;
        }
        boolean modes = group.join_mode != info.getJoin_mode() || group.invite_mode != info.getInvite_mode();
        if (modes && !group.owner.equals(operator)) {
            return false;
        }
        group.name = info.getName();
        group.join_mode = info.getJoin_mode();
        group.invite_mode = info.getInvite_mode();
        TeamInfo changed = info(group);
        raise(TeamListener.class, l -> l.infoChange(changed));
        return true;
    }

    /** The owner removes anyone but himself; a manager removes plain members only. */
    public synchronized boolean removeMembers(String sid, String operator, String[] uids) {
        Group group = group(sid);
        if (group == null || !canManage(group, operator)) {
            return false;
        }
        for (String uid : uids) {
            if (!group.members.contains(uid) || group.owner.equals(uid)
                    || (!group.owner.equals(operator) && group.managers.contains(uid))) {
                return false;
            }
        }
        for (String uid : uids) {
            group.members.remove(uid);
            group.managers.remove(uid);
            String app = appOf(uid), nick = nickOf(uid);
            raise(TeamListener.class, l -> l.memberLeaved(uid, sid, app, nick, ""));
        }
        return true;
    }

    /** The owner hands the group to another member and stays as a plain member or leaves. */
    public synchronized boolean transferOwner(String sid, String oldOwner, String newOwner, boolean isLeave) {
        Group group = group(sid);
        if (group == null || !group.owner.equals(oldOwner) || oldOwner.equals(newOwner)
                || !group.members.contains(newOwner)) {
            return false;
        }
        group.owner = newOwner;
        group.managers.remove(newOwner);
        raise(TeamListener.class, l -> l.creatorChange(oldOwner, newOwner, sid));
        if (isLeave) {
            group.members.remove(oldOwner);
            String nick = nickOf(oldOwner), name = group.name;
            raise(TeamListener.class, l -> l.quit(sid, oldOwner, name, nick));
        }
        return true;
    }

    /** Only the owner sets managers, and only among the other members. */
    public synchronized boolean setManagers(String sid, String operator, String[] uids, boolean add) {
        Group group = group(sid);
        if (group == null || !group.owner.equals(operator)) {
            return false;
        }
        for (String uid : uids) {
            if (!group.members.contains(uid) || group.owner.equals(uid)) {
                return false;
            }
        }
        for (String uid : uids) {
            group.managers.remove(uid);
            if (add) {
                group.managers.add(uid);
            }
        }
        raise(TeamManagerListener.class, l -> {
            if (add) {
                l.add(sid, operator, uids);
            } else {
                l.remove(sid, operator, uids);
            }
        });
        return true;
    }

    /** The owner dismisses the group. */
    public synchronized boolean dismiss(String sid, String operator) {
        Group group = group(sid);
        if (group == null || !group.owner.equals(operator)) {
            return false;
        }
        data.groups.remove(group);
        raise(TeamListener.class, l -> l.dismissed(operator, sid, group.name));
        return true;
    }

    /** A member who is not the owner leaves the group. */
    public synchronized boolean quit(String sid, String uid) {
        Group group = group(sid);
        if (group == null || !group.members.contains(uid) || group.owner.equals(uid)) {
            return false;
        }
        group.members.remove(uid);
        group.managers.remove(uid);
        String nick = nickOf(uid), name = group.name;
        raise(TeamListener.class, l -> l.quit(sid, uid, name, nick));
        return true;
    }

    /**
     * A non-member asks to join: a free group takes him at once, a group that verifies gets a
     * join-application notice, a closed group refuses.
     */
    public synchronized boolean apply(String sid, String uid, String appkey, String name) {
        Group group = group(sid);
        if (group == null || group.members.contains(uid) || group.join_mode == TeamInfo.JOIN_FORBID) {
            return false;
        }
        if (group.join_mode == TeamInfo.JOIN_FREE) {
            addMember(group, uid, appkey, name);
            return true;
        }
        String body;
        try {
            body = new JSONObject().put("team_id", sid).put("team_name", group.name).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        IMMessage notice = new IMMessage("apply" + (++noticeCount) + "_" + System.currentTimeMillis(),
                data.noticeSid, uid, appkey, name, body, System.currentTimeMillis());
        data.notices.add(notice);
        data.unreads.put(data.noticeSid, unread(data.noticeSid) + 1);
        IMMessage copy = copy(notice);
        raise(MessageListener.class, l -> l.received(Collections.singletonList(copy)));
        return true;
    }

    /**
     * A member invites users of the directory who are not in the group yet; where only the owner
     * and the managers invite, a plain member is refused.
     */
    public synchronized boolean invite(String sid, String operator, String[] uids, String[] appkeys) {
        Group group = group(sid);
        if (group == null || !group.members.contains(operator)
                || (group.invite_mode == TeamInfo.INVITE_MANAGER && !canManage(group, operator))) {
            return false;
        }
        for (int i = 0; i < uids.length; i++) {
            if (findUser(uids[i], appkeys[i]) == null || group.members.contains(uids[i])) {
                return false;
            }
        }
        for (int i = 0; i < uids.length; i++) {
            addMember(group, uids[i], appkeys[i], nickOf(uids[i]));
        }
        return true;
    }

    private void addMember(Group group, String uid, String app, String name) {
        if (!group.members.contains(uid)) {
            group.members.add(uid);
            String sid = group.team_id, teamName = group.name;
            raise(TeamListener.class, l -> l.membersAdded(Collections.singletonList(uid), sid, teamName,
                    Collections.singletonList(app), Collections.singletonList(name)));
        }
    }

    // ---- notices ----

    private IMMessage copy(IMMessage message) {
        return gson.fromJson(gson.toJson(message), IMMessage.class);
    }

    /** The notices of a session, newest first. */
    public synchronized List<IMMessage> notices(String sid) {
        List<IMMessage> result = new ArrayList<>();
        for (IMMessage notice : data.notices) {
            if (notice.getSId().equals(sid)) {
                result.add(copy(notice));
            }
        }
        Collections.sort(result, (a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()));
        return result;
    }

    /**
     * The owner or a manager answers a pending join application: accepted, the applicant joins
     * the group; either way the notice is marked and the notice event goes out.
     */
    public synchronized boolean answerApply(String teamId, String operator, String applicant, String app,
                                            String name, boolean accept) {
        Group group = group(teamId);
        if (group == null || !canManage(group, operator)) {
            return false;
        }
        IMMessage pending = null;
        for (IMMessage notice : data.notices) {
            if (notice.getNoticeState() == IMMessage.NOTICE_PENDING && notice.getFId().equals(applicant)
                    && teamId.equals(teamOf(notice))) {
                pending = notice;
            }
        }
        if (pending == null) {
            return false;
        }
        pending.setNoticeState(accept ? IMMessage.NOTICE_ACCEPTED : IMMessage.NOTICE_REJECTED);
        if (accept) {
            addMember(group, applicant, app, name != null ? name : nickOf(applicant));
        }
        IMMessage copy = copy(pending);
        raise(NoticeListener.class, l -> l.changed(copy));
        return true;
    }

    private static String teamOf(IMMessage notice) {
        try {
            return new JSONObject(notice.getBody()).optString("team_id");
        } catch (JSONException e) {
            return null;
        }
    }

    // ---- chats ----

    /**
     * The current user sends the image file to the user's chat, kept there as a message whose
     * body is its rich-text elements (one image element with the file's path).
     */
    public synchronized IMMessage sendImage(String to, String toApp, String path) {
        if (findUser(to, toApp) == null || path == null || !new File(path).isFile()) {
            throw new IllegalArgumentException("Cannot send " + path + " to " + to);
        }
        Map<String, String> image = new HashMap<>();
        image.put("type", IMMessage.ElementRichText.TYPE_IMAGE);
        image.put("url", path);
        String me = data.currentUser;
        IMMessage message = new IMMessage(UUID.randomUUID().toString(), to, me, appOf(me), nickOf(me),
                gson.toJson(Collections.singletonList(image)), System.currentTimeMillis());
        data.messages.computeIfAbsent(to, k -> new ArrayList<>()).add(message);
        return copy(message);
    }

    /**
     * Another user's client sends the current user a text: kept in the chat with that user (the
     * chat's session id is his uid), unread there, and raised to the message listeners.
     */
    public synchronized IMMessage receive(String from, String text) {
        IMMessage message = new IMMessage(UUID.randomUUID().toString(), from, from, appOf(from), nickOf(from),
                text, System.currentTimeMillis());
        data.messages.computeIfAbsent(from, k -> new ArrayList<>()).add(message);
        data.unreads.put(from, unread(from) + 1);
        IMMessage copy = copy(message);
        raise(MessageListener.class, l -> l.received(Collections.singletonList(copy)));
        return copy;
    }

    /** The messages of the chat with that user, oldest first. */
    public synchronized List<IMMessage> chat(String uid) {
        List<IMMessage> result = new ArrayList<>();
        for (IMMessage message : data.messages.getOrDefault(uid, Collections.emptyList())) {
            result.add(copy(message));
        }
        return result;
    }

    // ---- sessions ----

    public synchronized int unread(String sid) {
        Integer count = data.unreads.get(sid);
        return count == null ? 0 : count;
    }

    /** The unread count of all the sessions but this one. */
    public synchronized int unreadExcept(String sid) {
        int count = 0;
        for (Map.Entry<String, Integer> entry : data.unreads.entrySet()) {
            count += entry.getKey().equals(sid) ? 0 : entry.getValue();
        }
        return count;
    }
}
