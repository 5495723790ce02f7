/*
 * Fetches the model catalogue with a single Volley GET when the screen is created and shows it in
 * a RecyclerView through ModelAdapter. The adapter is bound to modelPojoList before the request is
 * queued. showList later fills that same list from the JSON reply and notifies the adapter, so
 * rows appear only after the reply arrives. A failed request only shows the error text in a toast.
 */
package meltatro.myospaz.meltatro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import meltatro.myospaz.meltatro.adapter.ModelAdapter;
import meltatro.myospaz.meltatro.pojo.ModelPojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Motorcycle extends AppCompatActivity {
    List<ModelPojo> modelPojoList = new ArrayList<>();
    ModelAdapter modelAdapter;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.motorcycle_activity);

        modelAdapter = new ModelAdapter(modelPojoList, this);
        recyclerView = (RecyclerView)findViewById(R.id.motorcycle_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(modelAdapter);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://dealer.example/android/android/get_models.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showList(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Motorcycle.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                });
        // The request's listeners are delivered on the main thread, so showList can change the
        // list and the adapter without extra hand-off.
        Volley.newRequestQueue(this).add(stringRequest);
    }

    private void showList(String response) {
        try {
            // Expects a top-level array of objects with name, price, discription and image keys. A
            // missing key throws and stops the loop, keeping the rows already added.
            JSONArray models = new JSONArray(response);
            for (int i = 0; i < models.length(); i++) {
                JSONObject json = models.getJSONObject(i);
                modelPojoList.add(new ModelPojo(json.getString("name"), json.getString("price"),
                        json.getString("discription"), json.getString("image")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called once after the loop, even after a parse error, so a partially built list is still
        // shown.
        modelAdapter.notifyDataSetChanged();
    }
}
