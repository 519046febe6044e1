/*
 * Shows the username, email and account mobile that login stored in preferences, and opens the
 * screens for changing the password or mobile and for account setup.
 */
package net.belbelia.billsahuliyatgo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MyAccount extends AppCompatActivity {

    PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        prefManager=new PrefManager(this);

        ((TextView) findViewById(R.id.txtUsername)).setText(prefManager.GetPreference("username"));
        ((TextView) findViewById(R.id.txtEmail)).setText(prefManager.GetPreference("email"));
        ((TextView) findViewById(R.id.txtaccountmobile)).setText(prefManager.GetPreference("account Mobile"));

    }

    public void ChangePassword(View v){
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    public void ChangeAccountMobile(View v){
        startActivity(new Intent(this, ChangeMobileActivity.class));
    }

    public void ShowAccountSetup(View v){
        startActivity(new Intent(this, RegistrationActivity.class));
    }

    /**
     * Closes this screen and starts a new MainActivity; calling finish first does not stop the
     * startActivity call that follows it.
     */
    public void GoBack(View v){
        Intent w_back = new Intent(MyAccount.this, MainActivity.class);

        MyAccount.this.finish();
        startActivity(w_back);

    }


}
