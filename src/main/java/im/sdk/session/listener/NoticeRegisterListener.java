package im.sdk.session.listener;

import com.drarezo.im.api.listener.NoticeListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.session.activity.GroupNoticeActivity;

/**
 * Reloads the notice screen when a notice changed state (a join application was answered).
 */
public class NoticeRegisterListener implements NoticeListener {
    private final GroupNoticeActivity activity;

    public NoticeRegisterListener(GroupNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void changed(IMMessage notice) {
        activity.reloadNotices(false);
    }
}
