/*
 * Reads the installed versionName in onCreate, then asks the server for its version with one GET
 * and compares the two strings. The request runs asynchronously. onStart shows Commonhelper's
 * loader, and each success or failure callback hides it, so the screen is blocked only while the
 * call is in flight. Only a JSON object answer fills the latest-version text. Failures are logged
 * and leave that text as the layout set it. Without a network, no request is made and a
 * dismissible dialog says so.
 */
package selvora.topologypro;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

import selvora.topologypro.Service.Serverurl;
import selvora.topologypro.Utility.Commonhelper;

/**
 * Shows the installed version beside the latest one the server names. When they differ, Update
 * opens the app's store page.
 */
public class CheckVersion extends AppCompatActivity {

    private Commonhelper commonhelper;
    private TextView txt_latest_version;
    private Button btn_update;
    /**
     * Stays null if the package lookup throws. The screen then shows "Installed version: null",
     * and that value can never equal the server's version, so Update is shown.
     */
    private String current_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_version);
        commonhelper = new Commonhelper(this);
        txt_latest_version = findViewById(R.id.txt_latest_version);
        btn_update = findViewById(R.id.btn_update);
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonhelper.RateApp();
            }
        });
        try {
            current_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.txt_current_version)).setText("Installed version: " + current_version);
        // Runs after current_version is read, because onSuccess compares the server's answer
        // against that field.
        check_version();
    }

    private void check_version() {
        if (commonhelper.isNetworkConnected()) {
            AsyncHttpClient client = new AsyncHttpClient();
            // The timeout is in milliseconds, so 50000 gives the connection and the response 50
            // seconds each.
            client.setTimeout(50000);
            client.get(Serverurl.check_version, null, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    commonhelper.ShowLoader();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // The loader is hidden before parsing, so a missing "version" key, which
                        // is caught below, still leaves the screen usable.
                        commonhelper.HideLoader();
                        Log.d("MJ", response.toString());
                        String version = response.getString("version");
                        txt_latest_version.setText("Latest version: " + version);
                        // This is plain string equality. Server "1.3" against installed "1.2"
                        // shows Update, and "1.2" against "1.2" hides it. Even "1.2.0" against
                        // "1.2" counts as different and shows it.
                        btn_update.setVisibility(version.equals(current_version) ? View.GONE : View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The three onFailure overloads cover an error body parsed as a JSON object, as
                // raw text and as a JSON array. Each one must hide the loader, which cannot be
                // cancelled by the user.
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
            // A null listener on the neutral button only dismisses the dialog, and nothing retries
            // the check afterwards.
            new AlertDialog.Builder(this).setMessage("Please Check Your Internet Connection and Try Again").setTitle("Network Error")
                    .setCancelable(true).setNeutralButton(android.R.string.ok, null).show();
        }
    }
}
