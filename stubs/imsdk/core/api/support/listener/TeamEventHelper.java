/*
 * Stand-in for the IM SDK's default handling of team events a screen does not take itself: the
 * in-memory server already holds the state, so what is left is to log the event.
 */
package imsdk.core.api.support.listener;

import android.util.Log;

import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;

import java.util.Arrays;
import java.util.List;

public class TeamEventHelper {
    private static final String TAG = "TeamEventHelper";

    public static void dispatch(TeamListener listener, TeamInfo info) {
        log(listener, info);
    }

    public static void dispatch(TeamListener listener, TeamInfo info, IMMessage message) {
        log(listener, info, message);
    }

    public static void dispatch(TeamListener listener, String from, String to, String teamId) {
        log(listener, from, to, teamId);
    }

    public static void dispatch(TeamListener listener, String account, String teamId, String app, String nick,
                                String ats) {
        log(listener, account, teamId, app, nick, ats);
    }

    public static void dispatch(TeamListener listener, List<String> accounts, String teamId, String teamName,
                                List<String> apps, List<String> nicks) {
        log(listener, accounts, teamId, teamName, apps, nicks);
    }

    private static void log(TeamListener listener, Object... event) {
        Log.d(TAG, listener.getClass().getName() + " " + Arrays.toString(event));
    }
}
