/*
 * Lets the signed-in user change their password. The save button validates the three fields in
 * turn, and if all pass, chang_password posts the old and new passwords with the stored email to
 * the change-password endpoint. A reply with status "1" clears the shared preferences, logs out of
 * Facebook through LoginManager, passes LoginActivity to callintent and finishes; any other status
 * shows the server's "mesg" text. With no network, only an alert is shown and nothing is sent.
 */
package selvora.topologypro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.login.LoginManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rengwuxian.materialedittext.MaterialEditText;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

import selvora.topologypro.Service.Serverurl;
import selvora.topologypro.Utility.Commonhelper;

public class Change_Password_Activity extends AppCompatActivity {
    private Commonhelper commonhelper;
    private Button btn_saved;
    private MaterialEditText current_password;
    private MaterialEditText new_paswrd;
    private MaterialEditText confirm_paswrd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change__password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        commonhelper = new Commonhelper(this);
        current_password = findViewById(R.id.current_password);
        new_paswrd = findViewById(R.id.new_paswrd);
        confirm_paswrd = findViewById(R.id.confirm_paswrd);
        btn_saved = findViewById(R.id.btn_saved);
        btn_saved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order and each failure returns at once, so only the first
                // problem is flagged: empty old password, short new password, empty confirmation,
                // then mismatch.
                String oldpassword = current_password.getText().toString();
                String newpassword =new_paswrd.getText().toString();
                String confirmpassword =confirm_paswrd.getText().toString();


                if (commonhelper.isNullOrEmpaty(oldpassword)) {
                    current_password.setError("Enter your old password");
                    return;
                }

                else if(TextUtils.isEmpty(newpassword) || newpassword.length() <6) {
                    // A new password needs at least 6 characters. For example "abc12" (length 5)
                    // is rejected here, while "abc123" passes on to the confirmation checks.
                    new_paswrd.setError("password must be at least 6 characters");
                    commonhelper.ShowMesseage("Enter your password");
                    return;
                }
                else if (commonhelper.isNullOrEmpaty(confirmpassword)) {
                    // This branch only shows a message, without setting an error on the confirm
                    // field.
                    commonhelper.ShowMesseage("confirm password");
                    return;

                }
                else if (!newpassword.equals(confirmpassword)) {
                    // The comparison is exact and case-sensitive, so "Secret1" and "secret1" fail
                    // here.
                    confirm_paswrd.setError("password should be match");
                    return;
                }
                else {
                    // Only the old and new passwords are passed on; the confirmation is not needed
                    // once it matches.
                    chang_password(oldpassword,newpassword);
                }

            }

        });
    }

    private void chang_password(String oldpassword, final String newpassword)
    {
        // Connectivity is checked before any request is built, so an offline tap never reaches the
        // server.
        if (commonhelper.isNetworkConnected()==true) {
            final AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(50000);
            RequestParams params = new RequestParams();
            // The account is identified by the stored "email" preference, sent as "username"
            // alongside both passwords.
            params.put("username", commonhelper.getSharedPreferences("email",""));
            params.put("password", newpassword);
            params.put("oldpassword", oldpassword);
            Log.d("MJ",Serverurl.changePassword);
            client.post(Serverurl.changePassword, params, new JsonHttpResponseHandler() {

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        commonhelper.HideLoader();
                        String status = response.getString("status");
                        Log.d("MJ",response.toString());
                        if (status.equals("1")) {

                            commonhelper.ShowMesseage("Password update");
                            // Local preferences are cleared and the Facebook session is ended
                            // before LoginActivity is requested. finish() then removes this screen
                            // so back does not return to it.
                            commonhelper.ClearSharedPreference();
                            LoginManager.getInstance().logOut();
                            commonhelper.callintent(Change_Password_Activity.this, LoginActivity.class);
                            finish();
                        } else {
                            // If the reply has no "mesg" key, getString throws and the catch below
                            // only prints the trace, so the user sees no message.
                            String message = response.getString("mesg");
                            commonhelper.ShowMesseage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // Network and HTTP failures only hide the loader and log, leaving the entered
                // fields as they were for another attempt.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    commonhelper.HideLoader();
                    Log.e("tag", String.valueOf(errorResponse));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    commonhelper.HideLoader();
                    Log.e("tag", throwable.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    commonhelper.HideLoader();
                    Log.e("tag", throwable.toString());
                }

                @Override
                public void onStart() {
                    // called before request is started
                    commonhelper.ShowLoader();
                }
            });
        }else{
            // network Connection check
            AlertDialog.Builder builder = new AlertDialog.Builder(Change_Password_Activity.this);
            // Shown instead of sending when isNetworkConnected reports no connection, so the user
            // has to tap save again once online.
            builder.setMessage("Please Check Your Internet Connection and Try Again");
            builder.setTitle("Network Error");
            builder.setCancelable(true);

            // The OK listener is empty because an AlertDialog button dismisses the dialog on its
            // own.
            builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

        }

    }
}
