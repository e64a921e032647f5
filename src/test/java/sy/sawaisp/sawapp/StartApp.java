/*
 * Runs the app's start path as one test. It starts the server and router, builds the launcher
 * activity and catches the intent it starts, then builds Home from that intent and lets it settle.
 * Finally it prints Home's visible texts and saves its screenshot; other tests' screenshot steps
 * reuse print and save.
 */
package sy.sawaisp.sawapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;


import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.controller.views.main.Start;

/**
 * The README's start command (not run by the plain test command): starts the stand-ins, then the
 * launcher activity Start as Android does, follows it into Home, prints the texts on the screen
 * and saves a screenshot as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIns.server();
        StandIns.router();
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // Moves the main looper's clock a second ahead, so messages Start posted with a delay of
        // up to a second run.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so it is kept in the one-element
        // array, which the lambda can write to.
        StandIns.waitFor(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        Home home = Robolectric.buildActivity(Home.class, next[0]).setup().get();
        // A condition that is already true idles the main looper once and returns.
        StandIns.waitFor(() -> true);
        System.out.println("=== " + home.getClass().getSimpleName() + " ===");
        print(home.getWindow().getDecorView());
        save(home, "target/home.png");
        System.out.println("screenshot: target/home.png");
    }

    static void print(View view) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * 720 by 1280 px is the 360 by 640 dp screen of the qualifiers at xhdpi. The layout gives the
     * root a size, because the bitmap is made from its width and height.
     */
    static void save(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Subscriber.shot(root, file);
    }
}
