/*
 * Robolectric tests of the signed-in main screen, run against the fixture server that setUp starts
 * and signs into before each test. openMain builds MainActivity and waits for its home data.
 * drawer fires navigation menu items by id. page idles the main looper and then reads the fragment
 * container. assertPage checks a web page fragment's title, loaded URL and Login button. The
 * helpers read the shared main field, so each test calls openMain before using them, except the
 * two that build their own activity.
 */
package selvora.topologypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvora.topologypro.Fixture.signIn;
import static selvora.topologypro.Fixture.text;
import static selvora.topologypro.Fixture.waitFor;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import selvora.topologypro.Fragments.Call_URL_Fragment;
import selvora.topologypro.Fragments.HomeFragment;
import selvora.topologypro.Utility.Commonhelper;

/** Main screen, home, web pages, share, rate, check version. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Assigned only by openMain; page, drawer and assertPage all dereference it, so they need
     * openMain to have run first.
     */
    private MainActivity main;

    /**
     * Runs before every test, so each MainActivity is built with ana's session; the header
     * assertions ("Ana Silva", her email) depend on this sign-in.
     */
    @Before
    public void setUp() throws Exception {
        Fixture.startServer();
        signIn("ana@example.com", "secret1");
    }

    private void openMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home content arrives asynchronously, and "Release notes" is one of its entries, so
        // waiting for it keeps tests from reading a half-filled home screen.
        waitFor(() -> text(main.getWindow().getDecorView(), "Release notes") != null);
    }

    private Fragment page() {
        // Idling the main looper runs pending fragment transactions from drawer items and clicks;
        // without it findFragmentById could still return the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Triggers the menu item's action directly, without opening the drawer, with flags 0.
     */
    private void drawer(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** Checks the page that opened: its title, its URL, and its Login button's URL (null: none). */
    private void assertPage(String title, String url, String loginUrl) {
        Fragment fragment = page();
        // The fragment's toString is the failure message, so a wrong screen names the fragment
        // that actually opened.
        assertTrue(fragment.toString(), fragment instanceof Call_URL_Fragment);
        View page = fragment.getView();
        assertEquals(title, main.getTitle().toString());
        WebView web = page.findViewById(R.id.webview);
        // The shadow WebView records the last URL passed to it for loading, which is how the
        // page's target is checked without a network.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        View login = page.findViewById(R.id.btn_login);
        // Checks both directions: the Login button is visible exactly when a login URL is
        // expected, and hidden when it is null.
        assertEquals(loginUrl != null, login.getVisibility() == View.VISIBLE);
        if (loginUrl != null) {
            // Clicking Login must make the same WebView load the login URL, replacing the last
            // loaded one.
            login.performClick();
            assertEquals(loginUrl, shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void mainScreenShowsUserHomeAndAdAndExitsOnSecondBackWithinTwoSeconds() throws Exception {
        openMain();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ana Silva", ((TextView) header.findViewById(R.id.username)).getText().toString());
        assertEquals("ana@example.com", ((TextView) header.findViewById(R.id.email)).getText().toString());
        assertTrue(page() instanceof HomeFragment);
        // The AdView stub's loadAd adds a TextView reading "Ad", so finding that text shows the
        // bottom banner was loaded.
        assertNotNull(text(main.findViewById(R.id.bottomadview), "Ad"));

        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // MainActivity times Back by the wall clock
        // After the 2.1 s sleep the earlier press is out of the two-second window, so this press
        // counts as a first press again and must not finish the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // This press follows the previous one within two seconds, so the activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsSectionsWithImagesAndOpensTheirPages() throws Exception {
        openMain();
        View home = page().getView();
        for (String shown : new String[]{"Services", "Tools", "News", "Network Design", "Plan your office network", "Speed Test"}) {
            assertNotNull(shown, text(home, shown));
        }
        ImageView icon = home.findViewById(R.id.img_icon);
        // Waits until the first img_icon holds a decoded bitmap that is 32 pixels wide, which
        // shows the image loading finished and set a real bitmap.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 32);
        // Cloud Backup has no web_url: only Network Design and Speed Test offer "Read more".
        View backup = (View) text(home, "Cloud Backup").getParent();
        assertNull(text(backup, "Read more"));

        // Searching from the title's parent keeps the "Read more" lookup inside that section's
        // row; null as the login URL asserts the page hides its Login button.
        text((View) text(home, "Network Design").getParent(), "Read more").performClick();
        assertPage("Network Design", "https://portal.example/design.php", null);

        drawer(R.id.nav_home);
        // Going home rebuilds the home screen, so the test waits for the "Cloud Backup" entry
        // before clicking in it.
        waitFor(() -> text(main.getWindow().getDecorView(), "Cloud Backup") != null);
        text((View) text(page().getView(), "Cloud Backup").getParent(), "Enter").performClick();
        assertPage("Cloud Backup", "https://portal.example/backup/app.php", "https://portal.example/backup/login.php");
        // This page hides its adView, unlike the Funmoj page, whose banner shows "Ad".
        assertEquals(View.GONE, page().getView().findViewById(R.id.adView).getVisibility());

        drawer(R.id.nav_home);
        waitFor(() -> text(main.getWindow().getDecorView(), "Release notes") != null);
        ((View) text(page().getView(), "Release notes").getParent().getParent()).performClick();
        assertPage("Release notes", "https://portal.example/news/release.php", "https://portal.example/news/login.php");
    }

    @Test
    public void emptyHomeOpensNoDataWhoseBackReturnsToMain() throws Exception {
        // A blank home makes the server answer status 0 ("No sections yet"), which should send the
        // app to the no-data screen.
        Fixture.server.home = "";
        // A local main shadows the field, because this test neither waits for home content nor
        // uses the helpers.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(main::isFinishing);
        assertEquals(Activity_No_Data.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Built directly rather than from the recorded intent; only its Back behaviour is checked,
        // which must start MainActivity again.
        Activity_No_Data noData = Robolectric.buildActivity(Activity_No_Data.class).setup().get();
        noData.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(noData).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerOpensClientSalesAndFunmojPagesWithTheirAds() throws Exception {
        openMain();
        drawer(R.id.nav_client);
        assertPage("Join as a new Client", "https://portal.example/forms/join_as_client.php", null);
        drawer(R.id.nav_sales);
        assertPage("Join as a new Sales Partner", "https://portal.example/forms/join_as_sales_partner.php", null);
        drawer(R.id.nav_fun);
        // The Funmoj URL carries the enc_email saved at sign-in; asserting it is non-empty keeps
        // the URL check from passing with a bare "?tpemail=".
        String enc_email = new Commonhelper(main).getSharedPreferences("enc_email", "");
        assertFalse(enc_email.isEmpty());
        assertPage("Funmoj!", "https://fun.example/?tpemail=" + enc_email, null);
        assertNotNull(text(page().getView().findViewById(R.id.adView), "Ad"));
    }

    @Test
    public void shareAndRateStartTheirIntents() throws Exception {
        openMain();
        drawer(R.id.nav_share);
        // Share goes through a chooser whose wrapped intent, under EXTRA_INTENT, carries the store
        // page link as its text.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=selvora.topologypro", share.getStringExtra(Intent.EXTRA_TEXT));

        drawer(R.id.nav_rate);
        assertEquals("market://details?id=selvora.topologypro", shadowOf(main).getNextStartedActivity().getDataString());

        // Without a store app the market:// link can't open, and the browser gets the web page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=selvora.topologypro"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        drawer(R.id.nav_rate);
        // The fallback starts the https store page registered above.
        assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void checkVersionShowsBothVersionsAndUpdateOpensTheStore() throws Exception {
        CheckVersion check = Robolectric.buildActivity(CheckVersion.class).setup().get();
        // The latest version comes from the server's check_version reply, so the test waits for
        // it; the installed version is shown from the app itself.
        waitFor(() -> text(check.getWindow().getDecorView(), "Latest version: 1.1") != null);
        assertNotNull(text(check.getWindow().getDecorView(), "Installed version: 1.0"));
        check.findViewById(R.id.btn_update).performClick();
        assertEquals("market://details?id=selvora.topologypro", shadowOf(check).getNextStartedActivity().getDataString());
    }
}
