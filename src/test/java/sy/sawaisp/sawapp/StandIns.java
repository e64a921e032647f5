package sy.sawaisp.sawapp;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.model.db.DatabaseHandler;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-ins of stubs/ as the README does (java stubs/server/ProviderServer.java PORT),
 * once per test run, and points the app at them through the JVM settings.
 */
public final class StandIns {

    private StandIns() {
    }

    /**
     * The provider's server stand-in, started on first use; returns its base URL. Called first in
     * each test: it (and restartServer) also drops the database helper that an earlier test's application left behind
     * (a static singleton), so this test's application opens its own database.
     */
    public static synchronized String server() {
        dropDatabaseHelper();
        String url = System.getProperty("provider.server");
        return url != null ? url : restartServer();
    }

    /**
     * Starts a new server stand-in from its seed (stopping the one before), with JVM options such
     * as -Dmin_version=99 or -Dsupport_online=false, and points the app at it.
     */
    public static synchronized String restartServer(String... jvmOptions) {
        return restartServerFrom("stubs/server/seed.json", jvmOptions);
    }

    /** As restartServer, from the given seed file. */
    public static synchronized String restartServerFrom(String seed, String... jvmOptions) {
        dropDatabaseHelper();
        List<String> command = new ArrayList<>(List.of(jvmOptions));
        command.add("stubs/server/ProviderServer.java");
        String url = "http://127.0.0.1:" + start("provider.server.process", command, seed);
        System.setProperty("provider.server", url);
        return url;
    }

    private static void dropDatabaseHelper() {
        try {
            java.lang.reflect.Field instance = DatabaseHandler.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the router stand-in with its options and points the JVM's HTTP proxy at it. */
    public static synchronized void router(String... options) {
        List<String> command = new ArrayList<>();
        command.add("stubs/router/RouterStandIn.java");
        int port = start("router.process", command, options);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * Runs java with the arguments, a free port and the options, stopping the process kept under
     * the key before (kept in the system properties, which all test class loaders share).
     */
    private static int start(String key, List<String> arguments, String... options) {
        try {
            Object before = System.getProperties().get(key);
            if (before instanceof Process) {
                ((Process) before).destroy();
                ((Process) before).waitFor();
            }
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            List<String> command = new ArrayList<>();
            command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
            command.addAll(arguments);
            command.add(String.valueOf(port));
            command.addAll(List.of(options));
            String name = new File(arguments.get(arguments.size() - 1)).getName();
            final Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/" + name + ".log")))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            System.getProperties().put(key, process);
            for (int i = 0; i < 300; i++) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    return port;
                } catch (Exception notYet) {
                    Thread.sleep(100);
                }
            }
            throw new IllegalStateException(name + " did not start");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** What the server stand-in has logged (its SMS among it). */
    public static String serverLog() {
        try {
            return new String(java.nio.file.Files.readAllBytes(new File("target/ProviderServer.java.log").toPath()), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Binds the subscriber of this phone number to this device ("robolectric-device") through the
     * server's register and activate, with the code the server sent; returns its unique id.
     */
    public static String bind(String phone) {
        try {
            org.json.JSONObject register = new org.json.JSONObject(get("/mobile/register?phone_number=" + phone + "&device_id=robolectric-device"));
            if (!register.getString("status").equals("new")) {
                return register.getString("unique_id");
            }
            return new org.json.JSONObject(get("/mobile/activate?id=" + register.get("id") + "&code=" + register.get("code")))
                    .getString("unique_id");
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens Home as the launcher does, on this device ("robolectric-device"), and lets it settle. */
    public static Home home() {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "robolectric-device");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Calls the server stand-in directly (for reading its state in tests). */
    public static String get(String pathAndQuery) {
        try (java.io.InputStream in = new URL(server() + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds (answers arrive from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** The text of a TextView of the activity, or "" when it is not shown. */
    public static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof TextView && view.isShown() ? ((TextView) view).getText().toString() : "";
    }
}
