package sy.sawaisp.sawapp;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import sy.sawaisp.sawapp.controller.views.main.Home;

/** Shared steps of the issue-6 tests: Home as the user starts it, rows tapped, screens read. */
final class Screens {

    private Screens() {
    }

    static Home home() {
        StandIns.server();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Taps the row of the list op_list (main list or sales-point methods) titled with the string. */
    static void tap(Activity activity, int title) {
        RecyclerView list = activity.findViewById(R.id.op_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        String wanted = activity.getString(title);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (wanted.equals(((TextView) row.findViewById(R.id.op_name)).getText().toString())) {
                row.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + wanted);
    }

    /** The fragment shown in Home's frame. */
    static Fragment shown(Home home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The texts of a list's rows (RecyclerView or ListView children) under the view id, laid out. */
    static List<String> rows(Activity activity, int list, int... ids) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 20000);
        android.view.ViewGroup group = activity.findViewById(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                row.append(row.length() > 0 ? " | " : "").append(((TextView) group.getChildAt(i).findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** Saves a screenshot under target/ and prints the screen's texts. */
    static void shot(Activity activity, String name) {
        try {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            StartApp.save(activity, "target/" + name + ".png");
            System.out.println("=== " + name + " ===");
            StartApp.print(activity.getWindow().getDecorView());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
