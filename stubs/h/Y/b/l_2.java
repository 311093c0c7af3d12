/*
 * Stand-in for the runtime-permissions library the code calls as h.Y.b.l_2 (not served): f(permission)
 * emits one result per permission, whose b says whether Android holds it granted for the app now.
 */
package h.Y.b;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;

public class l_2 {

    /** One permission's state: a is its name, b whether it is granted. */
    public static class a_2 {
        public final String a;
        public final boolean b;

        a_2(String a, boolean b) {
            this.a = a;
            this.b = b;
        }
    }

    private final Activity activity;

    public l_2(Activity activity) {
        this.activity = activity;
    }

    public Observable<a_2> f(String... permissions) {
        return Observable.fromArray(permissions)
                .map(permission -> new a_2(permission, ContextCompat.checkSelfPermission(activity, permission)
                        == PackageManager.PERMISSION_GRANTED));
    }
}
