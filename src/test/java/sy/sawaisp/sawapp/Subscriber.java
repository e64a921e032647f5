package sy.sawaisp.sawapp;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.util.PreferencesHelper;

/** Shared steps of the subscriber jobs' tests: an activated subscriber's Home, its list rows, screenshots. */
final class Subscriber {

    private Subscriber() {
    }

    /** Binds the subscriber of this phone number (see bind) and opens Home. */
    static Home home(String phone) throws Exception {
        bind(phone);
        return StandIns.home();
    }

    /**
     * Binds the subscriber of this phone number to the device through the server's register and
     * activate (with the code the server sent), and stores what Activation stores.
     */
    static void bind(String phone) {
        StandIns.server();
        Context context = RuntimeEnvironment.getApplication();
        PreferencesHelper.set_user_id(context, StandIns.bind(phone));
        PreferencesHelper.set_validation_status(context, true);
    }

    /** Lays out a RecyclerView of the screen so that its rows exist. */
    static RecyclerView rows(Home home, int id) {
        RecyclerView list = home.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** Waits for a dialog other than the one given (or any, given null) and the loader, and returns it. */
    static AlertDialog dialogAfter(AlertDialog before) {
        StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Whether the view draws this colour at this share of a turn, clockwise from the top, on the middle of its ring. */
    static boolean ringDrawn(View circle, double share, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(circle.getWidth(), circle.getHeight(), Bitmap.Config.ARGB_8888);
        circle.draw(new Canvas(bitmap));
        double radius = Math.min(circle.getWidth(), circle.getHeight()) / 2.0, middle = radius * 0.85;
        return bitmap.getPixel((int) (circle.getWidth() / 2.0 + middle * Math.sin(2 * Math.PI * share)),
                (int) (circle.getHeight() / 2.0 - middle * Math.cos(2 * Math.PI * share))) == colour;
    }

    /** Saves what the view (e.g. a dialog's window) draws as a PNG. */
    static void shot(View root, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
