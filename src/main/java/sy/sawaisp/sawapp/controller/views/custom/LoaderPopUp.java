package sy.sawaisp.sawapp.controller.views.custom;

import android.app.ProgressDialog;

import androidx.fragment.app.FragmentActivity;

import sy.sawaisp.sawapp.R;

/**
 * One shared, non-cancelable loading dialog. show does nothing while it is already showing, and
 * dismissLoader does nothing when none is shown.
 */
public class LoaderPopUp {

    private static ProgressDialog loader;

    public static void show(FragmentActivity activity) {
        if (loader != null && loader.isShowing()) {
            return;
        }
        try {
            if (activity.isFinishing()) {
                return;
            }
            loader = new ProgressDialog(activity);
            loader.setMessage(activity.getString(R.string.loading));
            loader.setCancelable(false);
            loader.show();
        } catch (Exception e) {
            // For example a finishing activity, or none at all.
            loader = null;
            e.printStackTrace();
        }
    }

    public static void dismissLoader() {
        if (loader == null) {
            return;
        }
        try {
            if (loader.isShowing()) {
                loader.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loader = null;
        }
    }
}
