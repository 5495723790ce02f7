/*
 * Sign-in screen: a tap posts the typed mobile and password to the dealer's login page with
 * Volley. A reply holding the customer's name, email and mobile is saved through SessionManager,
 * then Home opens and this screen finishes; any other reply shows a toast.
 */
package meltatro.myospaz.meltatro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    EditText mobile, password;
    Button signIn;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        sessionManager = new SessionManager(getApplicationContext());
        mobile = (EditText)findViewById(R.id.login_mobile);
        password = (EditText)findViewById(R.id.login_password);
        signIn = (Button)findViewById(R.id.login_signIn);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mobile is trimmed; spaces in the password are sent as typed.
                signIn(mobile.getText().toString().trim(), password.getText().toString());
            }
        });
    }

    private void signIn(final String userMobile, final String userPassword) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://dealer.example/android/android/login.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The server answers the customer's record, or nothing when they don't match.
                        try {
                            // An empty reply or anything but a JSON object throws here, and
                            // getString throws when a key is missing, so a partial record saves
                            // nothing and ends in the toast below.
                            JSONObject json = new JSONObject(response);
                            // The stored password is the one typed, not one taken from the reply.
                            sessionManager.createLoginSession(json.getString("name"),
                                    json.getString("email"), json.getString("mobile"), userPassword);
                            startActivity(new Intent(Login.this, Home.class));
                            // Finishing takes Login off the back stack, so Back from Home does not
                            // return here.
                            finish();
                        } catch (JSONException e) {
                            Toast.makeText(Login.this, "Wrong mobile or password", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reached when the request itself fails, such as no connection or an error
                        // status; the toast shows Volley's error text.
                        Toast.makeText(Login.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as the form-encoded body of the POST.
                Map<String, String> params = new HashMap<>();
                params.put("mobile", userMobile);
                params.put("password", userPassword);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(stringRequest);
    }
}
