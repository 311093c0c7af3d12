package im.sdk.session.listener;

import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.session.activity.GroupNoticeActivity;

import java.util.List;

/**
 * Reloads the notice screen when a new message of its session (a new notice) arrived.
 */
public class NoticeMessageListener implements MessageListener {
    private final GroupNoticeActivity activity;

    public NoticeMessageListener(GroupNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void received(List<IMMessage> messages) {
        for (IMMessage message : messages) {
            if (message.getSId().equals(activity.sid)) {
                activity.reloadNotices(false);
                return;
            }
        }
    }
}
