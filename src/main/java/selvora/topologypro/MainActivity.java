/*
 * Runs the main screen: a toolbar with a navigation drawer, a bottom banner ad, and a fragment
 * container that starts on the home fragment. The drawer header shows the name, email and profile
 * image saved in shared preferences. Drawer items swap in a web-page fragment built from URL,
 * title and ad-flag arguments, open other activities, share a store link, or log the user out. The
 * report item closes the drawer and waits a second. It then saves a JPEG of the window and records
 * its path in imgpath, and a dialog previews that file and uploads it with a typed message. The
 * capture must therefore run before the dialog reads imgpath.
 */
package selvora.topologypro;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import selvora.topologypro.Fragments.Call_URL_Fragment;
import selvora.topologypro.Fragments.HomeFragment;
import selvora.topologypro.Service.Serverurl;
import selvora.topologypro.Utility.Commonhelper;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private AdView mAdView_bottom;
    private Commonhelper commonhelper;
    /**
     * Path of the most recent screenshot, written by takeScreenshot or Take_ScreenProof and read
     * by reportPopup for both the preview and the upload; null until one of them reaches its
     * assignment.
     */
    private String imgpath;
     private long backPressedTime;
     private Toast backToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The request is asynchronous, so onCreate carries on without waiting for the answer. The
        // later screenshot writes to external storage rely on it being granted.
        ActivityCompat.requestPermissions(MainActivity.this,
                new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 1);

        commonhelper = new Commonhelper(this);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.username)).setText(commonhelper.getSharedPreferences("name", ""));
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.email)).setText(commonhelper.getSharedPreferences("email", ""));
        ImageView iv_profile_image = navigationView.getHeaderView(0).findViewById(R.id.profile_image);
        String url = commonhelper.getSharedPreferences("profile_image", "");
        // Picasso rejects an empty path, so an empty or missing URL loads the launcher icon
        // instead. NO_CACHE skips the memory-cache lookup, so a new image stored at the same URL
        // is fetched again.
        if (!TextUtils.isEmpty(url)) {
            Picasso.get().load(url).resize(200, 200).centerInside().memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.mipmap.ic_launcher).into(iv_profile_image);

        } else {
            Picasso.get().load(R.mipmap.ic_launcher).resize(200, 200).centerInside().memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.mipmap.ic_launcher).into(iv_profile_image);
        }



/////ADS
        MobileAds.initialize(MainActivity.this, getString(R.string.admobid_appid));
        mAdView_bottom = findViewById(R.id.bottomadview);
        // Banner ad request
        AdRequest adRequest = new AdRequest.Builder().build();
        // Every override only calls the superclass, so ad events lead to no action in this
        // activity.
        mAdView_bottom.setAdListener(new AdListener() {


            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        // The listener is attached before loading so it receives this request's load events.
        mAdView_bottom.loadAd(adRequest);

        //  Display the first fragment on Activity start
        HomeFragment List_Fragment = new HomeFragment();
        // This runs on every onCreate, including after a configuration change, so the home
        // fragment replaces whatever fragment the system restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, List_Fragment).commit();
        isExternalStorageWritable();
    }


    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. With the first press at 10000 ms, a second at 11500
        // exits, but one at 12500 only shows the toast again. backToast is always set before this
        // branch can run, because backPressedTime is only nonzero after the else branch.
        if (backPressedTime + 2000 > System.currentTimeMillis()) {
            backToast.cancel();
            super.onBackPressed();
            return;
        } else
            backToast = Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT);
        backToast.show();
        backPressedTime = System.currentTimeMillis();
    }


    /**
     * Chooses an action by menu id, then closes the drawer for every item, including logout after
     * finish(). Returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            HomeFragment List_Fragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, List_Fragment).commit();
        } else if (id == R.id.nav_client) {
            Bundle bundle = new Bundle();
            // The fragment gets the page address, the toolbar title and the ad flag only through
            // these argument keys; the same three keys are used by all three web-page branches.
            bundle.putString("URL", "https://portal.example/forms/join_as_client.php");
            bundle.putString("title", "Join as a new Client");
            bundle.putString("adsflag", "1");
            Call_URL_Fragment call_url = new Call_URL_Fragment();
            call_url.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, call_url).commit();
        } else if (id == R.id.nav_sales) {
            Bundle bundle = new Bundle();
            bundle.putString("URL", "https://portal.example/forms/join_as_sales_partner.php");
            bundle.putString("title", "Join as a new Sales Partner");
            bundle.putString("adsflag", "1");
            Call_URL_Fragment call_url = new Call_URL_Fragment();
            call_url.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, call_url).commit();
        }
        else if (id == R.id.nav_fun) {
            Bundle bundle = new Bundle();
            // The stored value is appended as is, with no further URL encoding. When the
            // preference is missing the link ends in "tpemail=" with nothing after it.
            String enc_email = commonhelper.getSharedPreferences("enc_email", "");
            bundle.putString("URL", "https://fun.example/?tpemail="+enc_email);
            bundle.putString("title", "Funmoj!");
            bundle.putString("adsflag", "1");
            Call_URL_Fragment call_url = new Call_URL_Fragment();
            call_url.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, call_url).commit();
        }
        else if (id == R.id.nav_edit_pro)
            {
                commonhelper.callintent(this, Edit_ProfileActivity.class);
        } else if (id == R.id.nav_change_pass) {
            commonhelper.callintent(this, Change_Password_Activity.class);
        } else if (id == R.id.nav_report) {
            // The drawer is closed first and the capture is delayed 1000 ms so the closing drawer
            // has time to leave the screen. The screenshot then shows the page content rather than
            // the menu.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            final Handler handler = new Handler();
            drawer.closeDrawer(Gravity.START);
            final Runnable r = new Runnable() {
                public void run() {
                    // Order matters: takeScreenshot sets imgpath, and reportPopup then reads it
                    // for the preview and the upload.
                    takeScreenshot();
                    reportPopup();
                }
            };
            handler.postDelayed(r, 1000);


        } else if (id == R.id.nav_support) {
            commonhelper.callintent(this,Activity_Support.class);
        } else if (id == R.id.nav_share) {
            // The store link is built from this app's own package name, so it follows whatever
            // package the app is installed under.
            String sharedBodyText = "https://play.google.com/store/apps/details?id=" + getPackageName();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "TopologyPro One App (Open it in Google Play Store to Download the Application)");
            sendIntent.putExtra(Intent.EXTRA_TEXT, sharedBodyText);

            // createChooser makes the app picker appear every time instead of reusing a default
            // share target.
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        } else if (id == R.id.nav_rate) {
            commonhelper.RateApp();
        } else if (id == R.id.nav_version) {
            commonhelper.callintent(MainActivity.this, CheckVersion.class);

        } else if (id == R.id.nav_logout) {
            // Logout clears the saved preferences, signs out of the Facebook SDK session, and
            // opens the login screen. finish() then removes this activity so Back cannot return to
            // it.
            commonhelper.ClearSharedPreference();
            LoginManager.getInstance().logOut();
            commonhelper.callintent(MainActivity.this, LoginActivity.class);
            finish();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Builds a non-cancelable dialog that previews the screenshot at imgpath and takes a message.
     * Submit sends the email, message and image file as a multipart POST to the issue-report
     * endpoint.
     */
    private void reportPopup() {
        View summaryLayout = getLayoutInflater().inflate(R.layout.popup_report_issue, null);
        final ImageView iv = summaryLayout.findViewById(R.id.img_screen);

        final EditText etxtmsg = summaryLayout.findViewById(R.id.etxt_message);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.report_issue));


        // decodeFile returns null when the file is absent or cannot be decoded, and the preview is
        // then left empty.
        File imgFile = new File(imgpath);
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        iv.setImageBitmap(myBitmap);


        dialogBuilder.setView(summaryLayout);
        // With cancel disabled, only the Cancel and Submit buttons can close the dialog.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getBaseContext(),
                        "Cancel clicked", Toast.LENGTH_SHORT).show();
            }
        });
        dialogBuilder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String msg = etxtmsg.getText().toString();

                try {
                    final AsyncHttpClient client = new AsyncHttpClient();
                    // 50 000 ms, or 50 seconds, is applied as the client's timeout.
                    final int DEFAULT_TIMEOUT = 50 * 1000;
                    client.setTimeout(DEFAULT_TIMEOUT);
                    RequestParams params = new RequestParams();
                    params.put("email", commonhelper.getSharedPreferences("email", ""));
                    params.put("message", msg);
                    // RequestParams.put with a File throws FileNotFoundException when the file is
                    // absent. The post is then never made, and no "Message send" shows.
                    params.put("issueimage", new File(imgpath));
                    // The response handler's callbacks run on the main thread that made the call.
                    // The loader appears in onStart and each outcome below hides it.
                    client.post(Serverurl.issue_report, params, new JsonHttpResponseHandler() {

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
                                // Only status "1" counts as success; any other value shows the
                                // whole JSON reply as the message. A reply without "status" throws
                                // into the catch below, after the loader is already hidden.
                                final String status = response.getString("status");
                                Log.i("MJ",response.toString());
                                if (status.equals("1")) {
                                    commonhelper.ShowMesseage("Report Submitted");

                                }
                                else {
                                    String message=response.toString();
                                    commonhelper.ShowMesseage(message);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            commonhelper.HideLoader();


                            Log.e("tagg", String.valueOf(errorResponse));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                            commonhelper.HideLoader();


                            Log.e("tagg", throwable.toString());
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                            commonhelper.HideLoader();


                            Log.e("tagg", throwable.toString());
                        }

                    });
                    // The post is asynchronous, so this toast appears as soon as the request is
                    // queued, before and regardless of the server's answer.
                    Toast.makeText(getBaseContext(),
                            "Message send", Toast.LENGTH_SHORT).show();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Saves a JPEG of the whole window under a TopologyPro folder at the external storage root,
     * naming the file from the current time.
     */
    private void takeScreenshot() {
        try {
            // The pattern is two-digit day, month and year, then hour, minute and second. Two
            // captures in the same second get the same name, and the second one overwrites the
            // first.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy-HH:mm:ss");
            Date now = new Date();
            String fileName = sdf.format(now) + ".jpg";
            File mainDir = new File(Environment.getExternalStorageDirectory() + File.separator + "TopologyPro");
            if (!mainDir.exists()) {
                mainDir.mkdirs();
            }
            // image naming and path  to include sd card  appending name you choose for file
            View rootView = getWindow().getDecorView().getRootView();
            // The drawing cache is enabled only long enough to copy it. createBitmap makes an
            // independent copy, so the bitmap stays usable after the cache is disabled and
            // released.
            rootView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);
            // imgpath is assigned before the file is written. If writing then fails, reportPopup
            // gets a path with no file behind it, and Submit ends in the FileNotFoundException
            // catch.
            imgpath = mainDir.getPath() + File.separator + fileName;
            File imageFile = new File(mainDir.getPath() + File.separator + fileName);
            // try-with-resources closes the stream even when compress or flush throws; quality 100
            // is the highest JPEG setting.
            try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
            }
        } catch (Throwable e) {
            // Several error may come out with file handling or OOM
            e.printStackTrace();
        }
    }
    /**
     * Same window capture as takeScreenshot, but always written to one fixed file,
     * Development/Topology_report.jpg, so each call overwrites the previous one.
     */
    private void Take_ScreenProof() {

        try {
            File reportDir = new File( Environment.getExternalStorageDirectory(), "Development/" );
            if( ! reportDir.exists() ) reportDir.mkdirs();

            imgpath = new File(Environment.getExternalStorageDirectory(), "Development") +
                    "/Topology_report.jpg";

            View rootView = getWindow().getDecorView().getRootView();
            rootView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);


            File reportFile = new File(imgpath);
            try (FileOutputStream reportFos = new FileOutputStream(reportFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, reportFos);
                reportFos.flush();
            }
        } catch (Throwable e) {

            e.printStackTrace();
        }
    }


    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        // MEDIA_MOUNTED means mounted with read and write access; a read-only mount or missing
        // media gives false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
}
