package sy.sawaisp.sawapp;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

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

    /** Starts the provider's server stand-in with a fresh seed; returns its base URL. */
    public static synchronized String server() {
        String url = System.getProperty("provider.server");
        if (url == null) {
            int port = start(new File("stubs/server/ProviderServer.java"));
            url = "http://127.0.0.1:" + port;
            System.setProperty("provider.server", url);
        }
        return url;
    }

    /** Starts the router stand-in and points the JVM's HTTP proxy at it. */
    public static synchronized void router(String... options) {
        if (System.getProperty("http.proxyPort") == null) {
            int port = start(new File("stubs/router/RouterStandIn.java"), options);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
    }

    private static int start(File program, String... options) {
        try {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            List<String> command = new ArrayList<>(List.of(
                    new File(System.getProperty("java.home"), "bin/java").getPath(),
                    program.getPath(), String.valueOf(port)));
            command.addAll(List.of(options));
            final Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectOutput(new File("target/" + program.getName() + ".log"))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (int i = 0; i < 300; i++) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    return port;
                } catch (Exception notYet) {
                    Thread.sleep(100);
                }
            }
            throw new IllegalStateException(program + " did not start");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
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
