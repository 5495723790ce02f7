/*
 * Lists the logged-in user's service history and the next service due date. onCreate binds
 * HistoryAdapter to historyPojoList and, if online, runs GetHistory, which shows a spinner and
 * posts the session mobile number through Volley. The reply is kept in myJSON, and showList parses
 * it, appends rows to the list and notifies the adapter. The progress dialog created in
 * onPreExecute is dismissed on every outcome: the short-reply path, the error path and the end of
 * showList each do so. When offline, the content is swapped for a no-connection layout whose
 * reload button recreates the activity.
 */
package meltatro.myospaz.meltatro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import meltatro.myospaz.meltatro.adapter.HistoryAdapter;
import meltatro.myospaz.meltatro.pojo.HistoryPojo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class History extends AppCompatActivity {
    Context context;
    RecyclerView recyclerView;
    /**
     * Passed to HistoryAdapter in onCreate; showList only appends to it and then notifies the
     * adapter.
     */
    List<HistoryPojo> historyPojoList = new ArrayList<>();
    HistoryPojo historyPojo;
    HistoryAdapter historyAdapter;
    TextView deuDate;
    LinearLayout linearLayout;
    SessionManager sessionManager;
    String name,email,mobile,password;
    ProgressDialog dialog;

    String myJSON;
    JSONArray history = null;
    LinearLayout no_connection_layout;
    Button reload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity);

        no_connection_layout = (LinearLayout)findViewById(R.id.history_no_connection_layout);
        reload = (Button)findViewById(R.id.history_reload_btn);
        linearLayout = (LinearLayout)findViewById(R.id.history_content);

        sessionManager = new SessionManager(getApplicationContext());
        sessionManager.checkLogin();
        sessionManager.getUserDetails();

        // get user data from session
        HashMap<String, String> user = sessionManager.getUserDetails();

        // name
        name = user.get("name");

        // email
        email = user.get("email");

        // mobile
        mobile = user.get("mobile");

        // password
        password = user.get("password");

        context = this;
        deuDate = (TextView)findViewById(R.id.history_duedate);

        historyAdapter = new HistoryAdapter(historyPojoList,context);
        recyclerView = (RecyclerView)findViewById(R.id.history_recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // setHasFixedSize only declares that item changes do not resize the RecyclerView itself;
        // the list still grows normally.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(historyAdapter);

        if(isNetworkAvailable()) {
            GetHistory getHistory = new GetHistory();
            getHistory.execute();
        }
        else{
            linearLayout.setVisibility(View.GONE);
            no_connection_layout.setVisibility(View.VISIBLE);
            reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // recreate rebuilds the activity, so onCreate runs again and repeats the
                    // connectivity check; there is no separate retry path.
                    recreate();
                }
            });
        }

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conManager.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            return true;
        }
        else{
            return false;
        }
    }

    private class GetHistory extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(History.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Loading. Please wait...");
            dialog.setIndeterminate(true);
            // Touches outside the dialog do not dismiss it, so it stays until one of the response
            // paths calls dismiss.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://dealer.example/android/android/get_history.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            myJSON=response;
                            // A body of three characters or fewer, such as an empty JSON array
                            // "[]", is treated as no history. Anything longer goes to showList,
                            // which also dismisses the dialog.
                            if(response.length() > 3) {
                                showList();
                            }else{
                                Toast.makeText(context, "No History Found", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(History.this, error.toString(), Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams(){
                    Map<String, String> params = new HashMap<>();
                    // The history is looked up only by the mobile number read from the session in
                    // onCreate.
                    params.put("mobile",mobile);
                    return params;
                }
            };
            // Each load builds its own queue and stops it once this one request finishes,
            // whichever listener ran.
            RequestQueue requestQueue = Volley.newRequestQueue(History.this);
            requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
                @Override
                public void onRequestFinished(Request<String> request) {
                    requestQueue.stop();
                }
            });
            requestQueue.add(stringRequest);
            return null;
        }
    }

    private void showList(){
        String dueDate = null;
        try{
            Log.d("json: ",myJSON);
            // The body must be a top-level JSON array of objects with sfor, pdate, duedate,
            // details and amount keys. A missing key or a bad date throws and ends the loop,
            // keeping the rows already added.
            history = new JSONArray(myJSON);
            for(int i=0;i<history.length();i++){
                JSONObject json = history.getJSONObject(i);
                String sfor = json.getString("sfor");
                String dpadate = json.getString("pdate");
                // pdate arrives as year-month-day and is shown as a two-digit day, short month
                // name and four-digit year; the month name follows the device's default locale.
                SimpleDateFormat dates1 = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = dates1.parse(dpadate);
                SimpleDateFormat dates2 = new SimpleDateFormat("dd MMM yyyy");
                String pdate = dates2.format(date1);
                // Overwritten on each element, so the due date shown is the one from the last
                // element parsed.
                dueDate = json.getString("duedate");
                String details = json.getString("details");
                String amount = json.getString("amount");

                historyPojo = new HistoryPojo(sfor,pdate,details,amount);
                historyPojoList.add(historyPojo);
                // Notifying inside the loop refreshes the adapter once per row; the list already
                // holds the new row when each call is made.
                historyAdapter.notifyDataSetChanged();
            }
        }catch (JSONException e){
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Runs after the try, so the label is set and the dialog dismissed even when parsing
        // failed part-way.
        deuDate.setText("Service Due Date is "+dueDate+".");
        dialog.dismiss();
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
            // Choosing history here starts another History instance on top of this one rather than
            // refreshing it.
            Intent i = new Intent(this, History.class);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }
}
