/*
 * Sends a password-reset request for the typed email. An empty field only shows a prompt;
 * otherwise, when the network is connected, the email goes as the username query parameter of a
 * GET, and without a connection an error dialog appears instead. Any JSON reply with "status" and
 * "mesg" shows that message. Status "1" also schedules a success dialog 3 seconds later, and its
 * Login button opens the login screen and closes this one. The handler field connects the
 * scheduled dialog to onDestroy, which cancels it.
 */
package selvora.topologypro;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

import selvora.topologypro.Service.Serverurl;
import selvora.topologypro.Utility.Commonhelper;

public class ResetPasswordActivity extends AppCompatActivity {

    private EditText email;
    private Button btn_reset;
    private Commonhelper commonhelper;
    /**
     * Holds the most recently built success dialog; it is set only by SuccessAlert.
     */
    private AlertDialog alert;
    /**
     * Created only when a reset succeeds, so it stays null otherwise; onDestroy checks for that.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        email =findViewById(R.id.etx_email);
        btn_reset=findViewById(R.id.btn_reset);
        commonhelper = new Commonhelper(this);
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email_txt=email.getText().toString();
                // Only an empty string is caught here, so a field holding just spaces is still
                // sent.
                if (TextUtils.isEmpty(email_txt)){
                    commonhelper.ShowMesseage("Please Enter Email");
                }
                else  {
                    Exe_Forget_password(email_txt);
                }
            }
        });
    }
    /**
     * Uses commonhelper.isNetworkConnected to choose between sending the request and showing a
     * network-error dialog; no request is made while it reports no connection.
     */
    private void Exe_Forget_password(final String email) {

        if (commonhelper.isNetworkConnected()) {
            final AsyncHttpClient client = new AsyncHttpClient();
            final int DEFAULT_TIMEOUT = 50 * 1000;
            client.setTimeout(DEFAULT_TIMEOUT);
            String query = "username=" + Uri.encode(email);
            String url = Serverurl.Forget + query;
            client.get(url, null, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    commonhelper.ShowLoader();
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    // this method will be called
                    // continuously updating the current progress.
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        commonhelper.HideLoader();
                        Log.d("MJ",response.toString());
                        // Both keys are required; if either is missing, getString throws into the
                        // catch after the loader is hidden, and no message appears.
                        final String status = response.getString("status");
                        final String mesg=response.getString("mesg");

                        // The server's message is shown for every status, not just success.
                        commonhelper.ShowMesseage(mesg);
                        if (status.equals("1")) {
                            // The success dialog is delayed 3000 ms, so it appears three seconds
                            // after the server's message.
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SuccessAlert("Success!","Email has been sent to you using which you can reset your password");
                                }
                            }, 3000);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // All three failure overloads only hide the loader and log, so the user gets no
                // on-screen message for a failed request.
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

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ResetPasswordActivity.this);

            // set dialog message
            alertDialogBuilder.setMessage("Please Check Your Internet Connection and Try Again").setTitle("Network Error")
                    .setCancelable(true).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }

                    }).show();


        }
    }
    @Override
    public void onBackPressed(){
        // Only defers to the default behaviour, so Back closes this screen as usual.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The success dialog needs a live window, so one still pending goes with the screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
    /**
     * Shows a dialog that cannot be cancelled, so Login is its only exit. Login opens the login
     * screen and finishes this one, so Back does not return here.
     */
    public void SuccessAlert(String title, String msg){

        AlertDialog.Builder builder = new AlertDialog.Builder(ResetPasswordActivity.this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);

        Drawable icon = ContextCompat.getDrawable(ResetPasswordActivity.this, R.drawable.ic_verified_user_black_24dp);
        Drawable done = DrawableCompat.wrap(icon);
        // The icon is wrapped so DrawableCompat can apply the green tint consistently across API
        // levels.
        DrawableCompat.setTint(done, Color.GREEN);
        builder.setIcon(done);

        builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                commonhelper.callintent(ResetPasswordActivity.this, LoginActivity.class);
                finish();
            }
        });

        alert = builder.create();

        // Window features must be requested before the dialog's content is installed, which is why
        // this comes after create() but before show().
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();

    }

}
