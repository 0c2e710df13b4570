package com.valratro.alanperius.radioalan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/**
 * The start (mvn -B -q -Pstart test): Robolectric is the app's host. As a launcher would, it finds
 * the MAIN/LAUNCHER activity through the PackageManager, launches it and prints what the screen
 * shows: each visible view's id name and text.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        String name = found.get(0).activityInfo.name;
        Intent intent = new Intent(launcher).setClassName(context, name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        Shadows.shadowOf(activity.getMainLooper()).idle();
        System.out.println("Started " + name + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() == View.NO_ID ? null : idName(view);
        if (id != null || view instanceof TextView) {
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
            System.out.println(indent + view.getClass().getSimpleName() + (id == null ? "" : " #" + id)
                    + (text == null || text.length() == 0 ? "" : " \"" + text + "\""));
            indent = indent + "  ";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException unnamed) {
            return null;
        }
    }
}
