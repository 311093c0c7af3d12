package im.sdk.session.listener;

import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.session.activity.GroupNoticeActivity;

import im.sdk.core.api.managers.SessionUnreadQuery;

import java.util.List;

/**
 * Reloads the notice screen when a new message of its session (a new notice) arrived, and shows
 * the new unread count of the other sessions next to Back when one of theirs arrived.
 */
public class NoticeMessageListener implements MessageListener {
    private final GroupNoticeActivity activity;

    public NoticeMessageListener(GroupNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void received(List<IMMessage> messages) {
        boolean own = false;
        boolean other = false;
        for (IMMessage message : messages) {
            if (message.getSId().equals(activity.sid)) {
                own = true;
            } else {
                other = true;
            }
        }
        if (own) {
            activity.reloadNotices(false);
        }
        if (other) {
            GroupNoticeActivity.updateLeftUnread(activity, SessionUnreadQuery.get().queryOthers(activity.sid));
        }
    }
}
