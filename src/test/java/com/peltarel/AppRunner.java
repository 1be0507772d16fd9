/*
 * main runs this class through JUnitCore so the Robolectric runner builds the Android runtime,
 * then run walks the chain of started activities. Each screen gets up to twelve seconds of both
 * real and looper time to start the next one. When none starts, the chain ends and the last screen
 * is drawn twice, with a second of looper time between the draws, before it is written out. The
 * process exit code reflects whether run passed.
 */
package com.peltarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import com.facebook.internal.FacebookInitProvider;
import soapws.SoapServer;

/**
 * The host's part, not a test: starts the Application and the manifest's launcher activity under
 * Robolectric (with the manifest's Facebook provider and the loopback web-service replacement), lets the app's timers and background work run, follows each activity the app starts,
 * prints each screen and saves a PNG of the last one as target/screenshots/last.png.
 *   mvn -q test-compile exec:exec -Dexec.executable=java -Dexec.classpathScope=test \
 *       -Dexec.args="-cp %classpath com.peltarel.AppRunner"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    public static void main(String[] args) {
        // Set before JUnit starts so Robolectric sees it when it builds its runtime.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(AppRunner.class);
        // JUnitCore.run prints nothing by itself, so failures are printed here in full.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1); // Robolectric's looper thread is not a daemon
    }

    @Test
    public void run() throws Exception {
        // The service is already listening when the app starts, so web-service calls made at
        // start-up reach it.
        SoapServer.start(8089);
        Robolectric.buildContentProvider(FacebookInitProvider.class).create();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("Screen: " + type.getName() + " (" + activity.getTitle() + ")");
            // Reset so the inner loop waits for this screen's own next start.
            intent = null;
            // Real time for the app's Timer threads and AsyncTasks, the main looper for what they post.
            for (int i = 0; i < 120 && intent == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap)); // a first draw settles what only drawing drives
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Cleared to transparent so the second draw is not laid over the first.
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/last.png");
        // Creates target/screenshots when it is missing. The path is relative to the working
        // directory.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
