/*
 * Collects a product enquiry for the model named in the launching intent and posts it to the
 * server. onCreate prefills name, email and mobile from the session and attaches a TextWatcher
 * that keeps the mailchek flag in step with the email field. Its submit handler re-validates all
 * three fields into the nameValid, emailValid and mobileValid flags. Only when the device is
 * online and all three flags are 1 does it start InsertEnquiry, which snapshots the form and
 * queues a Volley POST whose success opens Home.
 */
package meltatro.myospaz.meltatro;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class Enquiry extends AppCompatActivity {
    TextView modelname,nameError,emailError,mobileError;
    EditText name,mobile,email,subject;
    Button submit;
    String Name,Mobile,Email,model,Password;

    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z.]+";
    /**
     * Set only by the TextWatcher and read only by the submit handler. It starts as "valid", so an
     * email prefilled before the watcher is attached is not pattern-checked until the user edits
     * it.
     */
    String mailchek = "valid";

    /**
     * Each flag is 1 when its field passed the most recent submit check and 0 otherwise; all three
     * are recomputed on every click.
     */
    int nameValid = 0;
    int emailValid = 0;
    int mobileValid = 0;

    Context context;

    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enquiry_activity);

        sessionManager = new SessionManager(getApplicationContext());
        sessionManager.checkLogin();
        sessionManager.getUserDetails();

        // get user data from session
        HashMap<String, String> user = sessionManager.getUserDetails();

        // name
        Name = user.get("name");

        // email
        Email = user.get("email");

        // mobile
        Mobile = user.get("mobile");

        // password
        Password = user.get("password");

        context = this;
        nameError = (TextView)findViewById(R.id.enquiry_nameError);
        emailError = (TextView)findViewById(R.id.enquiry_emailError);
        mobileError = (TextView)findViewById(R.id.enquiry_mobileError);

        // The model name arrives as the "NAME" extra; it is shown here and later posted as the
        // eqfor parameter.
        model = getIntent().getStringExtra("NAME");

        modelname = (TextView)findViewById(R.id.enquiry_modelName);
        modelname.setText(model);

        name = (EditText)findViewById(R.id.enquiry_fname);
        name.setText(Name);
        mobile = (EditText)findViewById(R.id.enquiry_mobile);
        mobile.setText(Mobile);
        email = (EditText)findViewById(R.id.enquiry_email);
        email.setText(Email);
        email.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field leaves the flag at "valid"; the submit handler catches emptiness
                // separately through its own trim check.
                if (!email.getText().toString().matches(emailPattern)
                        && s.length() != 0) {
                    email.setError("Invalid email address");
                    mailchek = "invalid";
                } else {
                    mailchek = "valid";
                }
            }
        });
        subject = (EditText)findViewById(R.id.enquiry_details);

        submit = (Button)findViewById(R.id.enquiry_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three checks run on every click, even after one fails, so each error label
                // is shown or hidden to match the current input.
                if (name.getText().toString().trim().equals("")){
                    nameError.setVisibility(View.VISIBLE);
                    nameValid = 0;
                }else{
                    nameError.setVisibility(View.GONE);
                    nameValid = 1;
                }

                if (email.getText().toString().trim().equals("")) {
                    emailError.setVisibility(View.VISIBLE);
                    emailValid = 0;
                } else if (mailchek.equals("valid")) {
                    emailError.setVisibility(View.GONE);
                    emailValid = 1;
                } else {
                    emailValid = 0;
                    emailError.setText("Enter Email id in correct formate");
                    emailError.setVisibility(View.VISIBLE);
                }

                // Only the trimmed length is checked, so any 10 characters pass, digits or not.
                if (mobile.getText().toString().trim().length() != 10){
                    mobileError.setVisibility(View.VISIBLE);
                    mobileValid = 0;
                }else{
                    mobileError.setVisibility(View.GONE);
                    mobileValid = 1;
                }

                // Connectivity is checked before the validity flags. An offline click shows the
                // toast even when fields are invalid, and the error labels above have still been
                // updated.
                if(isNetworkAvailable()) {
                    if (nameValid == 1 && emailValid == 1 && mobileValid == 1) {
                        InsertEnquiry insertEnquiry = new InsertEnquiry();
                        insertEnquiry.execute();
                    }
                }else{
                    Toast.makeText(context,"No Network Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns true only when there is an active network and it reports itself connected; a null
     * active network gives false.
     */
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

    /**
     * Its field initialisers run when the task is constructed in onClick on the UI thread. The
     * form is therefore read once at that moment, and later edits do not change what is sent.
     */
    private class InsertEnquiry extends AsyncTask<Void, Void, Void> {
        String userName = name.getText().toString();
        String userMobile = mobile.getText().toString();
        String Model = model;
        String userEmail = email.getText().toString();
        String details = subject.getText().toString();

        @Override
        protected Void doInBackground(Void... voids) {
            // doInBackground only builds and queues the request. Volley performs the network call
            // on its own threads and delivers both listeners on the main thread, so the toasts and
            // startActivity there can touch the UI.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://dealer.example/android/android/insert_product_request.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The response body is not inspected: any successful reply counts as a
                            // sent enquiry and moves to Home.
                            Toast.makeText(Enquiry.this, "Thanks For Equiry", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(context, Home.class);
                            startActivity(intent);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("name", userName);
                    params.put("mobile", userMobile);
                    params.put("email", userEmail);
                    params.put("eqfor", Model);
                    params.put("subject", details);
                    return params;
                }
            };
            // A fresh queue is made per submission. Its finished listener stops it once this
            // single request completes, whether it succeeded or failed.
            RequestQueue requestQueue = Volley.newRequestQueue(Enquiry.this);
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
}
