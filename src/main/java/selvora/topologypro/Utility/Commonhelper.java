/*
 * Wraps one Context. Preference reads and writes go to a private file that every instance shares,
 * while the loader and toasts attach to that context. Each screen builds its own instance, so a
 * loader that one instance shows can only be hidden through that same instance's HideLoader.
 * Navigation, the connectivity check and the store link are thin wrappers over platform calls.
 */
package selvora.topologypro.Utility;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

/**
 * Helpers the screens share: stored login values, starting screens, the loader, toasts, the
 * network check and rating the app in the store.
 */
public class Commonhelper {

    /**
     * Every instance opens this same file. Values written by one screen are seen by every other
     * screen, and by any instance built on the application context.
     */
    private static final String PREFS = "TopologyPro";

    private Context context;
    private SharedPreferences preferences;
    private ProgressDialog progressDialog;

    public Commonhelper(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getSharedPreferences(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void setSharedPreferences(String key, String value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void ClearSharedPreference() {
        // Removes every key in the file, not only the sign-in ones.
        preferences.edit().clear().apply();
    }

    public void callintent(Context from, Class<?> to) {
        from.startActivity(new Intent(from, to));
    }

    public void ShowLoader() {
        // Each call creates a new dialog and replaces the reference. After two ShowLoader calls,
        // HideLoader dismisses only the second dialog.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the back key cannot close it. Every request path has to call
        // HideLoader.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void HideLoader() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void ShowMesseage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public boolean isNullOrEmpaty(String value) {
        return value == null || value.isEmpty();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no active network at all (info is null), and also when a network
        // exists but is not connected.
        return info != null && info.isConnected();
    }

    /** Opens the app's page in the store app, or in the browser where no store app is installed. */
    public void RateApp() {
        String id = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
