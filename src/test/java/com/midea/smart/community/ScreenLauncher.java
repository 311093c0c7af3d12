package com.midea.smart.community;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the screen named by -Dscreen (default: the network diagnosis screen) with the extras of
 * -Dextras=key=value,... (a comma starts a new extra only before "key=") as Android would (created, started, resumed, shown) and prints its title
 * and the texts it shows. Values: whole numbers become int extras, true/false booleans,
 * a.b.EnumClass#NAME enum constants, anything else a string.
 * Run: mvn -B -q test -Dtest=ScreenLauncher -Dscreen=com.drarezo.me.activity.NetworkDetectionActivity
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLauncher {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void launch() throws Exception {
        String screen = System.getProperty("screen", "com.drarezo.me.activity.NetworkDetectionActivity");
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen);
        Intent intent = new Intent();
        String extras = System.getProperty("extras", "");
        for (String pair : extras.split(",(?=[A-Za-z_][\\w.]*=)")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (value.matches("-?\\d+")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else if (value.contains("#")) {
                Class enumType = Class.forName(value.substring(0, value.indexOf('#')));
                intent.putExtra(key, Enum.valueOf(enumType, value.substring(value.indexOf('#') + 1)));
            } else {
                intent.putExtra(key, value);
            }
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("screen: " + screen);
        System.out.println("title: " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
