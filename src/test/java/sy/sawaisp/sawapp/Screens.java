package sy.sawaisp.sawapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Assert;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sy.sawaisp.sawapp.controller.views.main.Home;

/** Shared steps of the issue-6 tests: Home as the user starts it, rows tapped, screens read. */
final class Screens {

    private Screens() {
    }

    static Home home() {
        StandIns.server();
        return StandIns.home();
    }

    /** The texts of the list's rows (the TextViews of the ids, joined by " | "), the screen laid out tall. */
    static List<String> rows(Activity activity, int list, int... ids) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 20000);
        ViewGroup group = activity.findViewById(list);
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

    static void choose(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position, false);
        ShadowLooper.idleMainLooper();
    }

    static String error(Activity activity, int field) {
        CharSequence error = ((EditText) activity.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    /** The message of the result screen (DisplayResult) once the delayed request has answered. */
    static String result(Activity activity) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        StandIns.waitFor(() -> !StandIns.text(activity, R.id.op_success).isEmpty());
        return StandIns.text(activity, R.id.op_success);
    }

    static boolean loading() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    /**
     * Opens the screen (if given) in Home's frame and leaves it while its request is out, as a rotation does;
     * then lets the answer come, which is to hide the loader and nothing else.
     */
    static void leaveBeforeTheAnswer(Home home, Fragment screen) {
        FragmentManager manager = home.getSupportFragmentManager();
        if (screen != null) {
            manager.beginTransaction().replace(R.id.frame_container, screen).commitNow();
        }
        Assert.assertTrue(loading());
        manager.beginTransaction().replace(R.id.frame_container, new Fragment()).commitNow();
        StandIns.waitFor(() -> !loading());
    }

    /** Runs the steps with the app's requests failing: sent to a port where nothing listens. */
    static void failingServer(Runnable steps) throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        at("http://127.0.0.1:" + port, steps);
    }

    /** Runs the steps with every request of the app answered by this body, as a server gone wrong answers. */
    static void answering(String body, Runnable steps) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            at("http://127.0.0.1:" + server.getAddress().getPort(), steps);
        } finally {
            server.stop(0);
        }
    }

    private static void at(String address, Runnable steps) {
        String server = System.getProperty("provider.server");
        System.setProperty("provider.server", address);
        try {
            steps.run();
        } finally {
            System.setProperty("provider.server", server);
        }
    }

    /** Saves a screenshot under target/ and prints the screen's texts. */
    static void shot(Activity activity, String name) {
        try {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            StartApp.save(activity, "target/" + name + ".png");
            System.out.println("=== " + name + " ===");
            StartApp.print(activity.getWindow().getDecorView());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
