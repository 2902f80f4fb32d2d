/*
 * Finds the launcher activity from the package manager instead of naming a class, so it follows
 * whatever the manifest marks as the launcher. start() builds that activity and waits until the
 * stage table is filled, which is the start-up effect it treats as done. It then walks the
 * window's decor view, printing texts, and draws the same view into a bitmap. print() recurses
 * depth-first, skips hidden subtrees, and shows a field's hint when its text is empty.
 */
package com.valtetro.goodstudent.middle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as a person runs it here: the stand-in server on loopback, then the app under
 * Robolectric from its launcher as Android does (the Application, then the launcher Intent's
 * activity). Once the start-up requests are done it prints the texts the screen shows and writes
 * a screenshot to target/start.png. Not a test of its own: run it with
 * {@code mvn -B -q test -Dtest=Start}.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        // Printing before the start-up requests answer would show the screen without its loaded
        // data.
        waitFor(() -> !Stage_Grade_Service.getInstance().getAllStage().isEmpty());

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + screen.getSimpleName() + " at " + server().baseUrl());
        print(root);
        // The class's NATIVE graphics mode is what lets draw() produce real pixels. setup() has
        // laid the view out, so its width and height are not zero.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, which under Maven is the module root.
        // FileOutputStream throws if target does not exist.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so Android ignores the quality value of 100.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/start.png");
    }

    private static void print(View view) {
        // isShown() is false when this view or any ancestor is not visible, so returning here
        // skips a whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and EditTexts are TextViews too. An empty field falls back to its hint,
            // which may be null, hence the check below.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
