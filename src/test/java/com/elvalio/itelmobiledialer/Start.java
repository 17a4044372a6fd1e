package com.elvalio.itelmobiledialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.ContactsProviderStub;
import com.elvalio.itelmobiledialer.stubs.SignupServiceStub;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Not a test: starts the app inside Robolectric and runs its main loop against the wall clock, with the
 * hosts' stand-ins (stubs.StandIns) as a process of their own. With no account stored, as on a new
 * device, the app opens sign-up: the start types the number (-Dstart.number, default 5550100), delivers
 * the PIN's SMS and waits for the app to register. Run: mvn -q test -Dtest=Start [-Dstart.millis=5000].
 * A plain `mvn test` skips it (no surefire pattern matches its name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * A paused looper only advances when told to, which lets run move its clock along with the
     * wall clock.
     */
    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    /**
     * The time up to which the looper's clock has been advanced; it is kept across run calls, so
     * time the test spends outside run is caught up on the next call.
     */
    private long last = System.nanoTime();

    @Test
    public void run() throws Exception {
        // Uses the same java binary and classpath as this JVM; stderr is inherited so its log
        // shows, while stdout and stdin carry the line exchange used by field.
        Process standIns = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), "com.elvalio.itelmobiledialer.stubs.StandIns")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader hosts = new BufferedReader(new InputStreamReader(standIns.getInputStream()));
        PrintWriter toHosts = new PrintWriter(standIns.getOutputStream(), true);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MobileDialer", 0).edit()
                .putString("sip_server_host", "127.0.0.1").putInt("sip_server_port", Integer.parseInt(field(hosts, "voip")))
                .putInt("topup_port", Integer.parseInt(field(hosts, "topup")))
                .putInt("signup_port", Integer.parseInt(field(hosts, "signup")))
                .putString("profile_picture_url", field(hosts, "pictures")).commit();
        // Registering the stub under the contacts authority sends the app's ContactsContract
        // queries to it.
        ContactsProviderStub contacts =
                Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        contacts.addContact("Alice", null, "5550101");
        contacts.addContact("Bob", null, "5550102");

        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
        RootActivity root = controller.get();
        // Robolectric records started activities rather than launching them; null, or any other
        // activity, skips the sign-up steps.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null && SignupActivity.class.getName().equals(next.getComponent().getClassName())) {
            String number = System.getProperty("start.number", "5550100");
            Activity signup = Robolectric.buildActivity(SignupActivity.class, next).setup().get();
            ((EditText) signup.findViewById(R.id.phone_number)).setText(number);
            signup.findViewById(R.id.signup_button).performClick();
            // The condition never holds, so this runs the looper for the full two seconds after
            // the click.
            run(2000, () -> false);
            toHosts.println("pin " + number);
            String pin = field(hosts, "pin " + number);
            System.out.println("[start] sign-up: SMS with PIN " + pin + " delivered for " + number);
            signup.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
                    new Object[] { SignupServiceStub.smsPdu(app.getString(R.string.signup_sms_token), pin) }));
            // Ends as soon as SIPProvider.registered is true, or after ten seconds.
            run(10000, () -> SIPProvider.registered);
            System.out.println("[start] sign-up done: account " + app.getSharedPreferences("MobileDialer", 0)
                    .getString("username", null) + ", sign-up screen finished=" + signup.isFinishing());
        }
        // Runs for start.millis milliseconds, 3000 when the property is not set.
        run(Long.getLong("start.millis", 3000L), () -> false);

        Activity child = root.getCurrentActivity();
        System.out.println("[start] current tab: " + root.getTabHost().getCurrentTabTag() + " -> " + child);
        // number_field is used as the sign that the current tab shows the dial pad.
        if (child.findViewById(R.id.number_field) != null) {
            System.out.println("[start] dial pad: number='" + text(child, R.id.number_field) + "' status='"
                    + text(child, R.id.status_text) + "' " + text(child, R.id.rate_text) + " "
                    + text(child, R.id.duration_text));
        }
        View decor = root.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; the NATIVE graphics mode draws real
        // pixels into it.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("[start] screenshot " + out);
        controller.pause().stop().destroy();
        SIPProvider.getInstance().stop();
        toHosts.close();
        standIns.waitFor();
    }

    /** Runs the main looper against the wall clock for at most millis, or until done holds. */
    private void run(long millis, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline && !done.getAsBoolean()) {
            long now = System.nanoTime();
            // Moves the looper's clock forward by the real time elapsed since the last step,
            // running whatever falls due.
            main.idleFor(Duration.ofNanos(now - last));
            last = now;
            // Waits for up to 10 ms, but no longer than the time left, for work posted from other
            // threads: 4 ms left gives 4, 50 ms gives 10, and an overrun deadline still gives 1.
            main.poll(Math.max(1, Math.min(10, deadline - System.currentTimeMillis())));
        }
        // A last idle runs what is due, even when the loop ended on its condition.
        main.idle();
    }

    /** The value of the stand-ins' next line that starts with name. */
    private static String field(BufferedReader hosts, String name) throws Exception {
        String line = hosts.readLine();
        if (line == null || !line.startsWith(name + " ")) {
            throw new IllegalStateException("stand-ins said " + line + ", not " + name);
        }
        // For name "pin 123" the line "pin 123 4567" gives "4567".
        return line.substring(name.length() + 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
