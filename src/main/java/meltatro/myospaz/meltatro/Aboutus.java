/*
 * Shows a fixed two-part about page and offers the shared overflow menu. onCreate sets up a
 * SessionManager and calls checkLogin before filling the two TextViews with HTML text rendered
 * through Html.fromHtml. The menu handlers reuse that same sessionManager for logout, so onCreate
 * must have run before any menu item is chosen.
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

public class Aboutus extends AppCompatActivity {
    Context context;

    SessionManager sessionManager;

    TextView text1,text2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutus_activity);

        sessionManager = new SessionManager(getApplicationContext());
        sessionManager.checkLogin();

        context = this;
        text1 = (TextView)findViewById(R.id.aboutus_text1);
        // Html.fromHtml treats the \n breaks inside these literals as plain whitespace, so
        // paragraphs come only from the <p> tags, and each &#39; entity is rendered as an
        // apostrophe.
        text1.setText(Html.fromHtml("<p>Northgate Motors is known across the city of Pimpri Chinchwad and its outskirts for its sales, after-sales,\n" +
                "and service of Suzuki Motorcycle India Pvt Ltd. Since 2016, Northgate Motors has served more\n" +
                "than &#39;Three Thousand Happy Families&#39;. Foundation of our organization has been build by our MD\n" +
                "Mr. Arun Mehta who is engaged in automobiles since last 25 years.</p>"));

        text2 = (TextView)findViewById(R.id.aboutus_text2);
        text2.setText(Html.fromHtml("<p>Northgate Motors is known as a friendly local dealership. With a network spanning across the city with 3\n" +
                "Suzuki Setups, we are easily accessible to people from most parts of the city. Our showrooms are\n" +
                "located in various areas across Pimpri Chinchwad including Kasarwadi, Bhosari and Pimple Gurav. </p>\n" +
                "<p>Whether you are looking for Suzuki Scooters such as Access 125, Lets 110 or Motorcycles such as\n" +
                "Hayate EP, Gixxer, Gixxer SF as your next two wheeler or spares and servicing, this is one-stop\n" +
                "destination for you.</p>\n" +
                "<p>We aim to live by our motto  &#39;CUSTOMER IS PRIME IMPORTANCE TO US, SERVING THEM\n" +
                "BETTER IS OUR MOTTO&#39;</p>"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Logout and history are the only items handled here. Every item, these two included,
        // still falls through to the superclass, so its default handling also runs.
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
