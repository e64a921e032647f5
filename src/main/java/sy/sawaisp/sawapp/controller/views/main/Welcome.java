/*
 * Splash screen that greets the stored user name, shows a member-type label when the intent extra
 * "vip" equals 1, and after two seconds starts Home and finishes itself, so Back does not return
 * to it.
 */
package sy.sawaisp.sawapp.controller.views.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.util.PreferencesHelper;

public class Welcome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        //Display user name
        TextView welcom = findViewById(R.id.welcom);
        welcom.setTypeface(Home.elham);
        // The greeting is welcome_msg followed directly by the stored name, with no separator
        // added here.
        welcom.setText(getResources().getString(R.string.welcome_msg) + PreferencesHelper.get_user_name(getApplicationContext()));
        Log.v("vipCode", String.valueOf(getIntent().getIntExtra("vip", 0)));

        //check vip
        if (getIntent().getIntExtra("vip", 0) == 1) {
            TextView memberType = findViewById(R.id.memberType);
            memberType.setVisibility(View.VISIBLE);
            memberType.setTypeface(Home.elham);

        }
        // The Handler runs on the main thread; finish removes the splash from the back stack after
        // Home starts.
        new Handler().postDelayed(new Runnable() {


            @Override
            public void run() {
                Intent mainIntent = new Intent(Welcome.this, Home.class);
                Welcome.this.startActivity(mainIntent);
                Welcome.this.finish();
            }
        }, 2000);
    }
}
