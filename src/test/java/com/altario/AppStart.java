package com.altario;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.User;
import com.altario.p2g.business.AuthenticationFlowResolverImpl;
import com.altario.p2g.business.UserManager;
import com.altario.p2g.gui.misc.SignInFlowEvent;
import com.altario.p2g.misc.SingleSignOnPluginsImpl;
import com.altario.stubserver.StubServer;
import com.altario.util.Bus;
import com.altario.util.DefaultEventBus;

import java.io.File;
import java.io.FileOutputStream;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does: the stand-in server on the settings' port, then the manifest's
 * launcher activity (or, given -Dstart.uri=..., the activity that takes that link, as for a tapped
 * link), following every activity the app starts until it settles. Given
 * -Dstart.signin=email:password, a run before signs that user in, so the start finds them stored. Prints the activities it went
 * through, the texts on the last screen (with its open dialogs and the drawer's rows) and saves the
 * screen as target/app-start.png. Not part of the test run (surefire excludes it); see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver.coldStart();
        StubServer server = StubServer.start(StubServer.PORT);
        try {
            System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
            String signIn = System.getProperty("start.signin", "");
            if (!signIn.isEmpty()) signIn(signIn.substring(0, signIn.indexOf(':')), signIn.substring(signIn.indexOf(':') + 1));
            String uri = System.getProperty("start.uri", "");
            report(AppDriver.start(uri.isEmpty() ? AppDriver.launcherIntent() : AppDriver.linkIntent(uri), 3000));
        } finally {
            server.stop();
        }
    }

    /** Signs in as SignInFragment does, through the sign-in flow, then starts a new process, which finds the user stored. */
    private static void signIn(String email, String password) throws Exception {
        User credentials = new User();
        credentials.setEmail(email);
        credentials.setPassword(password);
        SignInOutcome outcome = new SignInOutcome();
        EventBus.getDefault().register(outcome);
        Bus bus = new DefaultEventBus();
        new AuthenticationFlowResolverImpl(UserManager.getInstance(), bus,
                new SingleSignOnPluginsImpl(RuntimeEnvironment.getApplication(), ConfigurationManager.getInstance(), bus))
                .resolveUserSignIn(credentials);
        AppDriver.until(() -> outcome.event != null);
        EventBus.getDefault().unregister(outcome);
        System.out.println("sign-in of " + email + ": " + outcome.event.getAction());
        AppDriver.follow(null, 1000);
        AppDriver.coldStart();
    }

    /** Receives the flow's outcome, as SignInFragment.onEvent does. */
    public static class SignInOutcome {
        SignInFlowEvent event;

        public void onEvent(SignInFlowEvent event) {
            this.event = event;
        }
    }

    private static void report(Activity activity) throws Exception {
        if (activity == null) {
            System.out.println("reached: no activity of the app");
            return;
        }
        System.out.println("reached: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        View decor = activity.getWindow().getDecorView();
        System.out.println("texts: " + AppDriver.texts(decor, true));
        View drawer = activity.findViewById(activity.getResources().getIdentifier("menu_container", "id", activity.getPackageName()));
        if (drawer != null) {
            System.out.println("drawer rows: " + AppDriver.texts(drawer, false));
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View dialogDecor = dialog.getWindow().getDecorView();
            System.out.println("dialog: " + AppDriver.texts(dialogDecor, true));
            canvas.drawColor(0x80000000);
            canvas.save();
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
            canvas.restore();
        }
        File png = new File("target", "app-start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
