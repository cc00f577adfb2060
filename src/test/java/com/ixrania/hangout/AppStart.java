package com.ixrania.hangout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixrania.hangout.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): starts the app from its launcher under
 * Robolectric against the stand-in backend, prints the first screen's texts and writes its picture.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends HangoutTest {

    @Test
    public void start() throws Exception {
        String phone = System.getProperty("hangout.phone");
        if (phone != null) {
            // A logged-in start: the account is made on the stand-in, then logged in through LoginActivity.
            AccountTest.logIn(phone, System.getProperty("hangout.password", "123456"));
        }
        Activity shown = start(MainActivity.class);
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (shown.isFinishing() && next != null) {
            shown = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        View decor = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        for (String text : texts(decor)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
