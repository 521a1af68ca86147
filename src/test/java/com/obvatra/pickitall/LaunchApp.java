/*
 * Drives the real launch path under Robolectric. It resolves the launcher intent from the package
 * manager, builds that activity, waits for the intent it starts and builds that one too. It then
 * drains the main looper, draws the decor view into a bitmap and writes it out as a PNG.
 */
package com.obvatra.pickitall;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would: the manifest's launcher activity, the storage permission
 * granted, on to the catalog list, whose screen is saved as target/catalog-list.png.
 * Run with: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the first activity is built, so the splash finds the permission already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        // Pumps the looper until the splash starts its next activity, then builds that intent the
        // same way.
        Activity list = start(Idle.nextStarted(splash));
        // An always-true condition just idles the looper once. The sleep gives worker threads time
        // to post results, and the second idle delivers them before drawing.
        Idle.until(() -> true);
        Thread.sleep(500);
        Idle.until(() -> true);

        View root = list.getWindow().getDecorView();
        // Sized from the decor view, which setup has laid out; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/catalog-list.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + list.getClass().getSimpleName() + "; screen saved as target/catalog-list.png");
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // The class comes from the intent's component, so the manifest decides which activity
        // starts; an intent without a component throws here.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
