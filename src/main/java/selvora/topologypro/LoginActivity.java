/*
 * Decides in onCreate whether to show the sign-in form at all. A non-empty stored email skips
 * straight to MainActivity before any layout is set. Otherwise Login checks both fields locally
 * and posts them as "username" and "password". On status "1" it copies name, email, enc_email and
 * profile_image from the response into preferences, then starts MainActivity and finishes. A
 * refused login toasts the server's "mesg" and keeps the form. The forgot link opens
 * ResetPasswordActivity on top, leaving this screen alive underneath.
 */
package selvora.topologypro;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

import selvora.topologypro.Service.Serverurl;
import selvora.topologypro.Utility.Commonhelper;

/**
 * The launcher. Signs in with email and password and keeps the user's details in the shared
 * preferences; a stored email means the user is signed in and goes straight to MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText email;
    private EditText password;
    private Commonhelper commonhelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonhelper = new Commonhelper(this);
        // Only the email key decides. isNullOrEmpaty is true both for a missing key, which returns
        // the default, and for a stored empty string, so either case shows the form.
        if (!commonhelper.isNullOrEmpaty(commonhelper.getSharedPreferences("email", ""))) {
            commonhelper.callintent(this, MainActivity.class);
            finish();
            // Returning here matters. Without it, setContentView and the listeners below would run
            // on an activity that is already finishing.
            return;
        }
        setContentView(R.layout.activity_login);
        email = findViewById(R.id.etx_email);
        password = findViewById(R.id.etx_password);
        Button btn_login = findViewById(R.id.btn_login);
        TextView txt_forgot = findViewById(R.id.txt_forgot);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email_txt = email.getText().toString();
                String password_txt = password.getText().toString();
                // Email is checked first, so with both fields empty only "Please Enter Email"
                // appears. The email's format is not checked here.
                if (TextUtils.isEmpty(email_txt)) {
                    commonhelper.ShowMesseage("Please Enter Email");
                } else if (TextUtils.isEmpty(password_txt)) {
                    commonhelper.ShowMesseage("Please Enter Password");
                } else {
                    Exe_Login(email_txt, password_txt);
                }
            }
        });
        txt_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonhelper.callintent(LoginActivity.this, ResetPasswordActivity.class);
            }
        });
    }

    /**
     * These parameters shadow the EditText fields of the same names. Inside this method they are
     * the typed strings.
     */
    private void Exe_Login(String email, String password) {
        if (commonhelper.isNetworkConnected()) {
            AsyncHttpClient client = new AsyncHttpClient();
            // 50 * 1000 ms is the same 50-second timeout the other screens use.
            client.setTimeout(50 * 1000);
            RequestParams params = new RequestParams();
            // The server receives the typed email under the key "username".
            params.put("username", email);
            params.put("password", password);
            client.post(Serverurl.login, params, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    commonhelper.ShowLoader();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        commonhelper.HideLoader();
                        Log.d("MJ", response.toString());
                        // JSONObject.getString converts a numeric 1 to "1", so either form
                        // matches. Any other value counts as a refusal.
                        if (response.getString("status").equals("1")) {
                            // The keys are stored one by one before callintent. If a later key
                            // such as "enc_email" is missing, getString throws after the earlier
                            // ones are already stored, and the catch keeps the user on this
                            // screen.
                            commonhelper.setSharedPreferences("name", response.getString("name"));
                            // The email stored is the one the server returns, not the typed one.
                            // It is the value the next launch checks.
                            commonhelper.setSharedPreferences("email", response.getString("email"));
                            commonhelper.setSharedPreferences("enc_email", response.getString("enc_email"));
                            commonhelper.setSharedPreferences("profile_image", response.getString("profile_image"));
                            commonhelper.callintent(LoginActivity.this, MainActivity.class);
                            finish();
                        } else {
                            commonhelper.ShowMesseage(response.getString("mesg"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Failures hide the loader and log only. No message reaches the user, and the form
                // keeps what was typed.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    commonhelper.HideLoader();
                    Log.e("tag", String.valueOf(errorResponse));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                    commonhelper.HideLoader();
                    Log.e("tag", throwable.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    commonhelper.HideLoader();
                    Log.e("tag", throwable.toString());
                }
            });
        } else {
            new AlertDialog.Builder(this).setMessage("Please Check Your Internet Connection and Try Again").setTitle("Network Error")
                    .setCancelable(true).setNeutralButton(android.R.string.ok, null).show();
        }
    }
}
