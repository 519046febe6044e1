/*
 * Shows the poor-connectivity layout. Its try_again handler closes this screen and starts
 * MainActivity again, so Back does not return here.
 */
package net.belbelia.billsahuliyatgo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class PoorConnectivityActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poor_connectivity);
    }

    public void try_again(View view) {
        Intent intent = new Intent(this,MainActivity.class);
        finish();
        startActivity(intent);
    }
}
