/*
 * An activity that shows the about_us layout and sets its about_text view to the Home.elham
 * typeface.
 */
package sy.sawaisp.sawapp.controller.views.slidingmenu;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.views.main.Home;

/**
 * The about text as a screen of its own.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        TextView text = findViewById(R.id.about_text);
        // Home.elham is a static field; while it is null, setTypeface keeps the default font.
        text.setTypeface(Home.elham);
    }
}
