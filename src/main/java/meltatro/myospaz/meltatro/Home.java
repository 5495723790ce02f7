/*
 * Main menu screen after sign-in: onCreate first asks SessionManager to check for a session, then
 * wires three buttons to open their screens, and the options menu either logs out through
 * SessionManager or opens History.
 */
package meltatro.myospaz.meltatro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class Home extends AppCompatActivity {
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        sessionManager = new SessionManager(getApplicationContext());
        // checkLogin only starts Login when no session is stored; Home is not finished and still
        // wires its buttons below.
        sessionManager.checkLogin();

        opensOnClick(R.id.home_motorcycle, Motorcycle.class);
        opensOnClick(R.id.home_aboutus, Aboutus.class);
        opensOnClick(R.id.home_contactus, Contactus.class);
    }

    /**
     * screen is final so the anonymous listener can capture it, and each click starts a new
     * instance of that activity.
     */
    private void opensOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, screen));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_logout) {
            sessionManager.logoutUser();
        }
        else if(id == R.id.action_history){
            Intent i = new Intent(this, History.class);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }
}
