/*
 * Prefills the name field from the stored "name" value and checks on Save that it is not empty. It
 * then posts the stored email together with the new name. The email from preferences identifies
 * the account, so the screen relies on a signed-in user. The server's "mesg" is toasted whatever
 * the outcome. Only status "1" writes the new name to preferences and closes the screen, so a
 * refusal leaves the user on the form to edit again. Failures only hide the loader and log, and
 * going offline shows a dialog instead of sending.
 */
package selvora.topologypro;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

/** Changes the signed-in user's name on the server and in the stored preferences. */
public class Edit_ProfileActivity extends AppCompatActivity {

    private EditText name;
    private Commonhelper commonhelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        commonhelper = new Commonhelper(this);
        name = findViewById(R.id.etx_name);
        // Starts blank when no name has been stored, because of the empty default.
        name.setText(commonhelper.getSharedPreferences("name", ""));
        Button btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name_txt = name.getText().toString();
                // TextUtils.isEmpty treats only a zero-length string as empty, so a name made only
                // of spaces passes this check and is sent.
                if (TextUtils.isEmpty(name_txt)) {
                    name.setError("Enter your name");
                } else {
                    edit_profile(name_txt);
                }
            }
        });
    }

    /**
     * name_txt is final because the anonymous handler reads it later in onSuccess to store it.
     */
    private void edit_profile(final String name_txt) {
        if (commonhelper.isNetworkConnected()) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(50000);
            RequestParams params = new RequestParams();
            params.put("email", commonhelper.getSharedPreferences("email", ""));
            params.put("name", name_txt);
            client.post(Serverurl.edit_profile, params, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    commonhelper.ShowLoader();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        commonhelper.HideLoader();
                        Log.d("MJ", response.toString());
                        // The message is toasted before the status check, so both acceptance and
                        // refusal messages reach the user. A missing "mesg" key jumps straight to
                        // the catch and skips the status check as well.
                        commonhelper.ShowMesseage(response.getString("mesg"));
                        if (response.getString("status").equals("1")) {
                            // Preferences change only after the server accepts, which keeps the
                            // local name in step with the server's. apply updates the in-memory
                            // value at once, so the next screen that reads "name" sees the new
                            // one.
                            commonhelper.setSharedPreferences("name", name_txt);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Failures hide the loader and log only. The screen stays open with the typed
                // name, so Save can be pressed again.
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
            });
        } else {
            new AlertDialog.Builder(this).setMessage("Please Check Your Internet Connection and Try Again").setTitle("Network Error")
                    .setCancelable(true).setNeutralButton(android.R.string.ok, null).show();
        }
    }
}
