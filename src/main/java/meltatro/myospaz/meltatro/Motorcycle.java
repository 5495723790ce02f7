package meltatro.myospaz.meltatro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Motorcycle extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.motorcycle_activity);
    }
}
