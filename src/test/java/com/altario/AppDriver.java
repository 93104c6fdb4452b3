package com.altario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays Android's part for the start and the screen tests: launches the activity an intent resolves
 * to, and every activity that the app then starts, running the main looper (where Volley delivers
 * the stand-in server's answers) until no activity was started for a while.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** A release signing certificate (CN=Acme Circular): an installed app always has one. */
    private static final String CERTIFICATE = "MIIB0TCCATqgAwIBAgIJAJXme7lbHuuPMA0GCSqGSIb3DQEBCwUAMBgxFjAUBgNVBAMTDUFjbWUgQ2lyY3VsYXIwIBcNMjYxMjE2MDM0MjQzWhgPMjEyNjExMjIwMzQyNDNaMBgxFjAUBgNVBAMTDUFjbWUgQ2lyY3VsYXIwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAPXLxuQZjUQZY9q0EfhlJUZU6JpA94IJfDYBBLXobwbfnnnioEt7pq5D3PnDXfXRRrGoq4KUOU9W/dIs4C9n4lWqBfHSbu26nc6mOxXLWTfEDvka30axUtCCgslam5ffeOtT7YcfaX04fjm4iwHmew/XUIekEhwZmHzI4aLDVSGFAgMBAAGjITAfMB0GA1UdDgQWBBT/9cZkYFkUuIz2ZToGqghmKTFz0DANBgkqhkiG9w0BAQsFAAOBgQBzQXAWnjPsYFQsiTXfMWElCXW/MxHEMsTKs0p6xfm0/Xc+Lyupwr+fu8Rmt79Zd5DNZcLm7WvGwM3Ha+5C+lWLIMk5q2aexiTmz+Zqb21FuI2ehej+DMxxKgEBRmdOKTQNptYd5G6bVhq4G/fQNQEby0OZ6/9SVxbJAr/Le7rETQ==";

    /**
     * Makes the app as a new process finds it: installed with a signature, and without the
     * singletons of the test before (every static field of an app class that holds an instance of
     * that class; Robolectric gives each test a new Application but keeps the classes), then
     * runs the Application's onCreate again on that state; no dialog of an earlier test is left. The logging package keeps its state
     * (its started flag is static), as a logger that stays configured.
     */
    public static void coldStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(Base64.decode(CERTIFICATE, Base64.DEFAULT))};
        File classes = new File(AppDriver.class.getClassLoader().getResource("com/altario/common/MWGApp.class").toURI())
                .getParentFile().getParentFile().getParentFile().getParentFile();
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.walk(new File(classes, "com/altario").toPath())) {
            files.map(f -> classes.toPath().relativize(f).toString())
                    .filter(n -> n.endsWith(".class") && !n.contains("$") && !n.startsWith("com/altario/logging/"))
                    .forEach(n -> names.add(n.substring(0, n.length() - 6).replace(File.separatorChar, '.')));
        }
        for (String name : names) {
            Class<?> cls;
            try {
                cls = Class.forName(name, false, AppDriver.class.getClassLoader());
            } catch (Throwable e) {
                continue;
            }
            for (Field field : cls.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && android.app.Dialog.class.isAssignableFrom(field.getType())) {
                    // a new process has no dialog of an earlier screen left to dismiss
                    field.setAccessible(true);
                    field.set(null, null);
                } else if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == cls) {
                    field.setAccessible(true);
                    Object old = field.get(null);
                    field.set(null, null);
                    // a lazy singleton is made again when the app next asks for it; one that its
                    // class makes when it loads is made new here
                    Method getInstance = getInstanceMethod(cls);
                    Object probe = getInstance == null ? null
                            : getInstance.invoke(null, getInstance.getParameterCount() == 0 ? new Object[0] : new Object[] {app});
                    field.set(null, probe != null ? null : newInstance(cls, old));
                }
            }
        }
        // nor the images that screens of an earlier test still wait for: the image loader outlives the test,
        // and an image landing later lays its screen out again (a listing's paging included)
        Field images = Picasso.class.getDeclaredField("singleton");
        images.setAccessible(true);
        Picasso loader = (Picasso) images.get(null);
        if (loader != null) {
            Map<Object, ?> waiting = ReflectionHelpers.getField(loader, "targetToAction");
            for (Object target : new ArrayList<>(waiting.keySet())) {
                if (target instanceof ImageView) loader.cancelRequest((ImageView) target);
            }
        }
        // nor the event bus's subscribers (screens of the test before that were never stopped)
        Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // nor a click of the test before that still holds the click debouncer shut until the looper runs
        Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        app.onCreate();
    }

    private static Method getInstanceMethod(Class<?> cls) {
        for (Method m : cls.getDeclaredMethods()) {
            if (m.getName().equals("getInstance") && Modifier.isStatic(m.getModifiers())
                    && (m.getParameterCount() == 0 || m.getParameterCount() == 1 && m.getParameterTypes()[0] == Context.class)) {
                m.setAccessible(true);
                return m;
            }
        }
        return null;
    }

    private static Object newInstance(Class<?> cls, Object old) {
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            return old;
        }
    }

    /** What a tap on the launcher icon sends. */
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** What a tap on a link to the app sends. */
    public static Intent linkIntent(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Installs a web browser that opens each address, as a device has one. */
    public static void installBrowser(String... urls) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        for (String url : urls) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        }
    }

    /** The next activity the app started; fails if the app itself answers it (a link that comes back into the app). */
    public static Intent startedOutside() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(next, 0)) {
            if (info.activityInfo.packageName.equals(app.getPackageName())) {
                throw new AssertionError(next.getDataString() + " opens the app's " + info.activityInfo.name);
            }
        }
        return next;
    }

    /** Launches the intent's activity and follows the app until it settles; returns the last activity. */
    public static Activity start(Intent intent, long quietMs) throws Exception {
        return follow(launch(intent), quietMs);
    }

    /** Launches the intent's activity and follows the app until it shows the target activity (at most a minute). */
    public static Activity start(Intent intent, Class<? extends Activity> target) throws Exception {
        return follow(launch(intent), target);
    }

    /** Follows the app from the current activity until it shows the target activity (at most a minute). */
    public static Activity follow(Activity current, Class<? extends Activity> target) throws Exception {
        Activity[] last = {current};
        until(() -> target.isInstance(last[0]), last);
        return follow(last[0], 300);
    }

    /**
     * Runs the main looper and launches each activity the app starts, until none was started for
     * quietMs (at most a minute); returns the last activity launched, else current.
     */
    public static Activity follow(Activity current, long quietMs) throws Exception {
        Activity[] last = {current};
        long[] quietSince = {System.currentTimeMillis()};
        until(() -> System.currentTimeMillis() - quietSince[0] >= quietMs, last, quietSince);
        return last[0];
    }

    /**
     * Runs the main looper (where Volley delivers the server's answers) and launches each activity
     * the app starts, until the condition holds (at most a minute); fails if it never does.
     */
    public static void until(BooleanSupplier condition) throws Exception {
        until(condition, new Activity[1]);
    }

    private static void until(BooleanSupplier condition, Activity[] current, long[]... lastStart) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                Activity started = launch(next);
                if (started != null) current[0] = started;
                for (long[] t : lastStart) t[0] = System.currentTimeMillis();
                continue;
            }
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("the app did not get there within a minute");
            Thread.sleep(20);
        }
    }

    /** Creates, starts and resumes the app's activity that the intent names or resolves to; null for others. */
    public static Activity launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("started outside the app: " + intent);
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<?> cls;
        try {
            cls = Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("not in the build: " + component.getClassName());
            return null;
        }
        System.out.println("-> " + cls.getName() + (intent.getData() != null ? " " + intent.getData() : ""));
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) cls, new Intent(intent).setComponent(component))
                .setup().get();
        return activity;
    }

    /**
     * The day so many days from today, as the pattern (US English) writes it: the stand-in server
     * serves its seed data's dates as of the day it starts, the seed's day (misc.json "seedDate")
     * made today.
     */
    public static String day(int fromToday, String pattern) {
        return LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.ofPattern(pattern, Locale.US));
    }

    /** The non-blank texts under the view, in layout order; only those on screen when shownOnly. */
    public static List<String> texts(View view, boolean shownOnly) {
        List<String> out = new ArrayList<>();
        collect(view, shownOnly, out);
        return out;
    }

    private static void collect(View view, boolean shownOnly, List<String> out) {
        if (shownOnly && view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), shownOnly, out);
        }
    }
}
