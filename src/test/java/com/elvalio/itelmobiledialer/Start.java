package com.elvalio.itelmobiledialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.stubs.PictureServerStub;
import com.elvalio.itelmobiledialer.stubs.TopUpServiceStub;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.VoipServerStub;
import com.elvalio.itelmobiledialer.stubs.ContactsProviderStub;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Not a test: starts the app inside Robolectric and runs its main loop against the wall clock.
 * Run: mvn -q test -Dtest=Start [-Dstart.millis=5000]. A plain `mvn test` skips it (no surefire
 * pattern matches its name). The VoIP server stand-in runs in-process on a free loopback port, with the
 * account 1001 / secret, and the app is pointed at it; so is it at the picture server stand-in, which
 * takes 1001's picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        TopUpServiceStub topUp = TopUpServiceStub.start(0);
        VoipServerStub voip = new VoipServerStub();
        voip.addAccount("1001", "secret");
        PictureServerStub pictures = new PictureServerStub();
        pictures.addAccount("1001", "secret");
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit()
                .putInt("topup_port", topUp.getPort())
                .putString("sip_server_host", "127.0.0.1").putInt("sip_server_port", voip.port())
                .putString("profile_picture_url", pictures.baseUrl()).putString("username", "1001").putString("password", "secret").commit();
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
        RootActivity root = controller.get();

        long runFor = Long.getLong("start.millis", 3000L);
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + runFor;
        long last = System.nanoTime();
        while (System.currentTimeMillis() < deadline) {
            long now = System.nanoTime();
            main.idleFor(Duration.ofNanos(now - last));
            last = now;
            main.poll(Math.max(1, Math.min(10, deadline - System.currentTimeMillis())));
        }
        main.idle();

        Activity child = root.getCurrentActivity();
        System.out.println("[start] current tab: " + root.getTabHost().getCurrentTabTag() + " -> " + child);
        if (child.findViewById(R.id.number_field) != null) {
            System.out.println("[start] dial pad: number='" + text(child, R.id.number_field) + "' status='"
                    + text(child, R.id.status_text) + "' " + text(child, R.id.rate_text) + " "
                    + text(child, R.id.duration_text));
        }
        View decor = root.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("[start] ran " + runFor + " ms; screenshot " + out);
        controller.pause().stop().destroy();
        topUp.stop();
        SIPProvider.getInstance().stop();
        voip.close();
        pictures.close();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
