/*
 * Asks for the user's name, stores it with an honorific prefix and opens Welcome, passing on the
 * "vip" extra. When the "Status" extra is "existent", an extra notice is shown first.
 */
package sy.sawaisp.sawapp.controller.views.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.util.PreferencesHelper;

public class getUserName extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_name);

        final TextView nameTextView = findViewById(R.id.name);
        nameTextView.setTypeface(MainList.elham);
        Button nameButton = findViewById(R.id.name_btn);
        String status = getIntent().getStringExtra("Status");
        // The null check covers launches without a "Status" extra.
        if (status != null && status.equals("existent")) {
            TextView exist = findViewById(R.id.existent);
            exist.setTypeface(Home.elham);
            exist.setText(getResources().getString(R.string.exist));
        }
        nameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameTextView.getText().toString();
                // Names shorter than two characters are refused with an error on the field; e.g.
                // "A" is refused and "Al" is accepted.
                if (name.length() < 2) {
                    nameTextView.setError(getResources().getString(R.string.enter_name));
                } else {

                    // Stored as the Mr_s string, a space, then the name.
                    PreferencesHelper.set_user_name(getApplicationContext(), getResources().getString(R.string.Mr_s) + " " + name);
                    Intent intentWelcom = new Intent(getUserName.this, Welcome.class);
                    intentWelcom.putExtra("vip", getIntent().getIntExtra("vip", 0));
                    Log.v("vipCode", String.valueOf(getIntent().getIntExtra("vip", 0)));
                    // This activity is not finished, so Back from Welcome can return here.
                    startActivity(intentWelcom);
                }

            }
        });
    }
}
