/*
 * Shows fixed contact details, each in its own TextView: two addresses, phone numbers, an email,
 * opening hours and per-branch numbers. Like the other screens, it runs the session login check in
 * onCreate. It wires the overflow menu to logout and to the History screen through the same
 * sessionManager.
 */
package meltatro.myospaz.meltatro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class Contactus extends AppCompatActivity {
    Context context;

    SessionManager sessionManager;

    TextView text1,text2,text3,text4,text5,text6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);

        sessionManager = new SessionManager(getApplicationContext());
        sessionManager.checkLogin();

        context = this;
        text1 = (TextView)findViewById(R.id.contactus_text1);
        text1.setText(Html.fromHtml("12 Sample Plaza, Main Road Near <br> Sample Hotel, Pune - 411000"));

        text2 = (TextView)findViewById(R.id.contactus_text2);
        // The leading \n is HTML whitespace to Html.fromHtml, not a line break. Visible breaks in
        // these texts come only from the <br> tags.
        text2.setText(Html.fromHtml("\n9000000001 / 9000000002"));

        text3 = (TextView)findViewById(R.id.contactus_text3);
        text3.setText(Html.fromHtml("\n contact@dealer.example"));

        text4 = (TextView)findViewById(R.id.contactus_text4);
        text4.setText(Html.fromHtml("\n9:00am - 7:00pm "));

        text5 = (TextView)findViewById(R.id.contactus_text5);
        text5.setText(Html.fromHtml("Sr No. 1/1, Sample Bldg.,<br> Opp Sample Store, Main Highway, <br>Pune-411000 "));

        text6 = (TextView)findViewById(R.id.contactus_text6);
        text6.setText(Html.fromHtml("\nFor Bhosari Branch:9000000003<br>For Dighi Branch:9000000004<br>For Alandi Branch:9000000005"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Handled items still return the superclass result rather than true, so the menu reports
        // whatever the base activity decides.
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
