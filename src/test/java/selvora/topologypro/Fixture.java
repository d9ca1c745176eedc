package selvora.topologypro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.TopologyServer;

/** What the tests share: a fresh server stand-in for each test, waiting, signing in, finding text. */
final class Fixture {

    static TopologyServer server;

    /** Starts the stand-in anew, with only its data files' contents, where Serverurl points. */
    static TopologyServer startServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        if (System.getProperty("topologypro.server") == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty("topologypro.server", "http://127.0.0.1:" + free.getLocalPort() + "/");
            }
        }
        server = new TopologyServer(URI.create(System.getProperty("topologypro.server")).getPort()).start();
        // The platform creates the manifest's providers; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(PicassoProvider.class, "selvora.topologypro.com.squareup.picasso");
        return server;
    }

    /** Runs the main looper (where the HTTP callbacks land) until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Makes a request, then waits until the loader that it showed is hidden again. */
    static void request(Runnable request) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        request.run();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Signs in through LoginActivity; true when it went on to the main screen. */
    static boolean signIn(String email, String password) throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etx_email)).setText(email);
        ((EditText) login.findViewById(R.id.etx_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return login.isFinishing();
    }

    /** The shown TextView under root with exactly this text, or null. */
    static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
