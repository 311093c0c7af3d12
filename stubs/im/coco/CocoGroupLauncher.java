/*
 * Stand-in for the IM SDK's Coco group launcher: Coco groups are managed in the Coco app, which
 * this program does not hold, so the group is handed on in the implicit intent that app answers.
 */
package im.coco;

import android.content.Context;
import android.content.Intent;

import com.drarezo.im.api.model.Member;

public class CocoGroupLauncher {
    public static final String ACTION = "im.coco.action.GROUP";

    public static void launch(Context context, String sid, Member member, String action) {
        context.startActivity(new Intent(ACTION)
                .putExtra("sid", sid)
                .putExtra("account", member.getAccount())
                .putExtra("action", action));
    }
}
