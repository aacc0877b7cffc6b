/*
 * Runs the program as a host would. start builds the launcher from a MAIN/LAUNCHER intent and
 * passes it to show. If an entry is named, it clicks that entry through ScreenHost.open and builds
 * the opened screen with ScreenHost, so the screen's services are bound. show first idles the main
 * looper so posted work has run, then reads the list and draws the window.
 */
package com.CyleRia.AssalaNasri;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's host under Robolectric (README: start command). It starts the launcher as Android
 * would, prints what it lists and screenshots it; with -Dentry=ClassName it opens that entry and
 * does the same for the screen that opens, or prints the intent that leaves the program.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramHost {
    @Test
    public void start() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        show(launcher, "launcher");
        String entry = System.getProperty("entry");
        if (entry == null || entry.isEmpty()) {
            return;
        }
        Intent intent = ScreenHost.open(launcher, entry);
        if (intent == null || intent.getComponent() == null) {
            // An intent without a component targets something outside the program, so only its
            // action and data are printed and no screen is built.
            System.out.println("started outside the program: " + intent.getAction() + " " + intent.getDataString());
            return;
        }
        // The class is loaded by name and narrowed to Activity so ScreenHost gets the exact screen
        // type; asSubclass throws ClassCastException if the class is no Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        show(new ScreenHost<>(screen, intent).screen, entry);
    }

    private static void show(Activity activity, String name) throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("== " + name + ": " + activity.getTitle());
        ListView list = activity.findViewById(android.R.id.list);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // AudioItem rows print their title; any other item prints through string
            // concatenation, that is, its toString.
            System.out.println("  " + i + ": " + (item instanceof AudioItem ? ((AudioItem) item).getTitle() : item));
        }
        View decor = activity.getWindow().getDecorView();
        // Fixed EXACTLY specs give a 480x800 portrait window whatever the display configuration;
        // measure and layout must come before draw, or the views have no size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The file name is the entry name, so each run overwrites launcher.png or the entry's
        // file; the relative target directory must already exist or FileOutputStream throws.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }
}
