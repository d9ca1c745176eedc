/*
 * Drives the account screens under Robolectric against a local HTTP server that Fixture restarts
 * before each test. Each test builds real activities and clicks their views. It then waits with
 * Fixture.waitFor for the asynchronous callbacks before checking toasts, field errors, started
 * intents and stored preferences. A separate Commonhelper on the application context reads the
 * same preferences file the screens write, so sign-in state can be inspected directly. Checks the
 * screens make before any request, such as empty fields, are asserted at once without waiting.
 */
package selvora.topologypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvora.topologypro.Fixture.signIn;
import static selvora.topologypro.Fixture.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selvora.topologypro.Utility.Commonhelper;

/** Log in, reset password, edit profile, change password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Commonhelper prefs;

    @Before
    public void setUp() throws Exception {
        Fixture.startServer();
        // Only the preferences are used through this instance. Its loader and toasts are never
        // called.
        prefs = new Commonhelper(RuntimeEnvironment.getApplication());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Intent started(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns from the recorded queue, so each
        // call checks the next screen started. With none left it returns null, and the class-name
        // check fails with a NullPointerException.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void loginRefusesWrongPasswordAndKeepsTheUserSignedIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty, the check runs before any request, so the toast can be read
        // straight away.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Please Enter Email", ShadowToast.getTextOfLatestToast());

        assertFalse(signIn("ana@example.com", "wrong"));
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        // A refused login stores no email.
        assertEquals("", prefs.getSharedPreferences("email", ""));

        assertTrue(signIn("ana@example.com", "secret1"));
        assertEquals("Ana Silva", prefs.getSharedPreferences("name", ""));
        assertTrue(prefs.getSharedPreferences("profile_image", "").endsWith("/images/ana.png"));

        // A second launch with the stored email finishes at once and starts MainActivity instead
        // of showing the form.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        started(again, MainActivity.class);
    }

    @Test
    public void resetPasswordRefusesUnknownEmailAndOffersLoginAfterMail() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_forgot).performClick();
        started(login, ResetPasswordActivity.class);

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.etx_email, "nobody@example.com");
        reset.findViewById(R.id.btn_reset).performClick();
        waitFor(() -> "No account uses this email".equals(ShadowToast.getTextOfLatestToast()));

        // A second reset screen is destroyed right after its request succeeds. Idling three
        // seconds afterwards runs any delayed main-looper work, and no AlertDialog may come from
        // the destroyed screen.
        ActivityController<ResetPasswordActivity> left = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
        type(left.get(), R.id.etx_email, "ben@example.com");
        left.get().findViewById(R.id.btn_reset).performClick();
        waitFor(() -> "A reset link has been sent to ben@example.com".equals(ShadowToast.getTextOfLatestToast()));
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // The first screen is still alive and repeats the request. It must show the success
        // dialog, whose positive button finishes the screen and opens LoginActivity.
        type(reset, R.id.etx_email, "ben@example.com");
        reset.findViewById(R.id.btn_reset).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        success.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(reset::isFinishing);
        started(reset, LoginActivity.class);
    }

    @Test
    public void editProfileRefusesEmptyNameAndChangesTheNameOnTheServer() throws Exception {
        signIn("ana@example.com", "secret1");
        Edit_ProfileActivity edit = Robolectric.buildActivity(Edit_ProfileActivity.class).setup().get();
        EditText name = edit.findViewById(R.id.etx_name);
        // The field is prefilled from the name that signIn stored.
        assertEquals("Ana Silva", name.getText().toString());

        name.setText("");
        edit.findViewById(R.id.btn_save).performClick();
        // An empty name is refused on the screen with a field error, and no request is made.
        assertEquals("Enter your name", name.getError().toString());

        name.setText("Ana Maria");
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(edit::isFinishing);
        // Clearing the preferences and signing in again reads the name back from the server. That
        // shows the change reached the server and not only the local store.
        prefs.ClearSharedPreference();
        signIn("ana@example.com", "secret1");
        assertEquals("Ana Maria", prefs.getSharedPreferences("name", ""));
    }

    @Test
    public void changePasswordShowsServerRefusalThenLogsOutAndOnlyTheNewPasswordWorks() throws Exception {
        signIn("ben@example.com", "secret2");
        Change_Password_Activity change = Robolectric.buildActivity(Change_Password_Activity.class).setup().get();
        type(change, R.id.current_password, "wrong");
        type(change, R.id.new_paswrd, "newpass");
        type(change, R.id.confirm_paswrd, "other");
        change.findViewById(R.id.btn_saved).performClick();
        // The mismatch is caught on the screen before any request is made.
        assertEquals("password should be match", ((EditText) change.findViewById(R.id.confirm_paswrd)).getError().toString());

        type(change, R.id.confirm_paswrd, "newpass");
        change.findViewById(R.id.btn_saved).performClick();
        waitFor(() -> "Your old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        Fixture.server.stop();
        // With the server stopped, Fixture.request checks that the failure path still hides the
        // loader.
        Fixture.request(() -> change.findViewById(R.id.btn_saved).performClick());
        // The restart brings the server back with its initial data, so Ben's password is still
        // secret2 for the next step.
        Fixture.startServer();

        type(change, R.id.current_password, "secret2");
        change.findViewById(R.id.btn_saved).performClick();
        waitFor(change::isFinishing);
        started(change, LoginActivity.class);
        // A successful change signs the user out: the stored email is gone and LoginActivity has
        // been started.
        assertEquals("", prefs.getSharedPreferences("email", ""));
        assertFalse(signIn("ben@example.com", "secret2"));
        assertTrue(signIn("ben@example.com", "newpass"));
        // The recorded list covers every request since the restart, including the two sign-ins
        // just above.
        assertTrue(Fixture.server.requests.stream().noneMatch(request -> request.contains("newpass")));
    }

    @Test
    public void logoutClearsPrefsAndShowsLogin() throws Exception {
        signIn("ana@example.com", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // Passing null as the default means a cleared key reads back as null, whereas a stored
        // empty string would fail this check.
        assertNull(prefs.getSharedPreferences("email", null));
        assertTrue(main.isFinishing());
        started(main, LoginActivity.class);
    }
}
