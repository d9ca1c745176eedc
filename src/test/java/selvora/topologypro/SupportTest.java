/*
 * Robolectric tests of support against the fixture server: reporting an issue from the main
 * drawer, the issue list in Activity_Support and the chat in Activity_Support_Chat. Each test
 * signs in itself, because setUp only starts the server. Results are checked in the app's views
 * and in the server's issues and uploads maps, which record what the app sent. Two tests end by
 * stopping the server and passing further app actions to Fixture.request.
 */
package selvora.topologypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvora.topologypro.Fixture.signIn;
import static selvora.topologypro.Fixture.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selvora.topologypro.Utility.Commonhelper;

/** Report an issue, the issue list, the issue chat. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * Unlike HomeTest, no sign-in here: each test signs in with the account it needs, and one
     * switches accounts midway.
     */
    @Before
    public void setUp() throws Exception {
        Fixture.startServer();
    }

    /**
     * Reads the text of a row's child view by id; it assumes that view is a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void reportUploadsScreenshotAndMessageAsANewIssue() throws Exception {
        signIn("ana@example.com", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_report, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog missing = (AlertDialog) ShadowDialog.getLatestDialog();
        // Deleting every screenshot before confirming makes the first report run with no
        // screenshot to send.
        for (File screenshot : new File(Environment.getExternalStorageDirectory(), "TopologyPro").listFiles()) {
            screenshot.delete();
        }
        missing.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a screenshot the report must not end with the success toast.
        assertNotEquals("Message send", ShadowToast.getTextOfLatestToast());

        nav.getMenu().performIdentifierAction(R.id.nav_report, 0);
        // Waits for a new dialog instance, so the stale first dialog is not reused.
        waitFor(() -> ShadowDialog.getLatestDialog() != missing);
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.etxt_message)).setText("Home is slow");
        report.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The server numbers a new issue 1001 plus the number of stored issues; with the one
        // seeded issue this gives 1002.
        waitFor(() -> Fixture.server.issues.containsKey("1002"));
        // The server stores the multipart file part as issue1002.jpg, so a non-empty entry shows
        // the screenshot bytes arrived.
        assertTrue(Fixture.server.uploads.get("issue1002.jpg").length > 0);

        RecyclerView list = Robolectric.buildActivity(Activity_Support.class).setup().get().findViewById(R.id.recycler_support);
        // Two rows: the seeded 1001 and the new 1002, which is second because the server's issue
        // map keeps insertion order.
        waitFor(() -> list.getChildCount() == 2);
        View added = list.getChildAt(1);
        assertEquals("1002", text(added, R.id.issue_number));
        assertEquals("Open", text(added, R.id.issue_status));
    }

    @Test
    public void supportListShowsTheUsersIssuesOrNoDataAndOpensTheChat() throws Exception {
        signIn("ana@example.com", "secret1");
        Activity_Support support = Robolectric.buildActivity(Activity_Support.class).setup().get();
        RecyclerView list = support.findViewById(R.id.recycler_support);
        // ana owns the one seeded issue, so the list settles at a single row.
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("1001", text(row, R.id.issue_number));
        assertEquals("Open", text(row, R.id.issue_status));
        // The date shown is that of the issue's first log entry, which the server sends as the
        // issue date.
        assertEquals("2026-12-01 09:30", text(row, R.id.issue_date));
        row.performClick();
        Intent chat = shadowOf(support).getNextStartedActivity();
        assertEquals(Activity_Support_Chat.class.getName(), chat.getComponent().getClassName());
        // The chat is told which issue to open through the "issueno" extra.
        assertEquals("1001", chat.getStringExtra("issueno"));

        // Clearing shared preferences ends ana's session before signing in as ben.
        new Commonhelper(support).ClearSharedPreference();
        signIn("ben@example.com", "secret2");
        Activity_Support empty = Robolectric.buildActivity(Activity_Support.class).setup().get();
        // ben has no issues, so the server answers with one status-0 row and the activity shows
        // the no-data layout instead of the list.
        waitFor(() -> empty.findViewById(R.id.lyr_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.lyr_data).getVisibility());

        // With the server stopped, the list build passed to Fixture.request cannot reach it.
        Fixture.server.stop();
        Fixture.request(() -> Robolectric.buildActivity(Activity_Support.class).setup());
    }

    @Test
    public void chatShowsBothSidesRefusesEmptyMessageAndSendsAReply() throws Exception {
        signIn("ana@example.com", "secret1");
        ActivityController<Activity_Support_Chat> controller = Robolectric.buildActivity(Activity_Support_Chat.class,
                new Intent().putExtra("issueno", "1001")).setup();
        Activity_Support_Chat chat = controller.get();
        RecyclerView log = chat.findViewById(R.id.rcyclr_view_chat);
        // The seeded log has two entries: one from the user and one from support.
        waitFor(() -> log.getChildCount() == 2);
        View customer = log.getChildAt(0);
        // The user's own messages use the right-hand bubble with the sender's name.
        assertEquals(View.VISIBLE, customer.findViewById(R.id.rlyr_right).getVisibility());
        assertEquals("Ana Silva", text(customer, R.id.show_message_by_right));
        assertEquals("Home does not load on mobile data", text(customer, R.id.show_message_right));
        View support = log.getChildAt(1);
        assertEquals(View.VISIBLE, support.findViewById(R.id.rlyr_left).getVisibility());
        // A support message shows the left bubble and keeps the right one invisible, which holds
        // its space in the row.
        assertEquals(View.INVISIBLE, support.findViewById(R.id.rlyr_right).getVisibility());
        assertEquals("Support", text(support, R.id.show_message_by));

        chat.findViewById(R.id.btn_send).performClick();
        // An empty field is refused with a toast before any request is made, so the log stays at
        // two rows.
        assertEquals("Empty message", ShadowToast.getTextOfLatestToast());

        ((EditText) chat.findViewById(R.id.text_send)).setText("Any news?");
        chat.findViewById(R.id.btn_send).performClick();
        // The server appends the reply to issue 1001's log, so the reloaded chat shows it as the
        // third row.
        waitFor(() -> log.getChildCount() == 3);
        assertEquals("Any news?", text(log.getChildAt(2), R.id.show_message_right));

        // Recreating the activity, as on rotation, must reload the chat with all three messages.
        Activity_Support_Chat rotated = controller.recreate().get();
        RecyclerView rotatedLog = rotated.findViewById(R.id.rcyclr_view_chat);
        waitFor(() -> rotatedLog.getChildCount() == 3);
        // After the server stops, sending and recreating are passed to Fixture.request.
        Fixture.server.stop();
        ((EditText) rotated.findViewById(R.id.text_send)).setText("Still there?");
        Fixture.request(() -> rotated.findViewById(R.id.btn_send).performClick());
        Fixture.request(controller::recreate);
    }
}
