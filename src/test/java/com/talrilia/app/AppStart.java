package com.talrilia.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talrilia.app.ui.activity.MainActivity;
import com.talrilia.app.ui.fragment.RecommendListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under its host: launches MainActivity against the stub server, prints what the
 * screen shows (and the update dialog, when one is offered) and saves the screen to
 * target/screenshot.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppScreen.launch();
        RecommendListFragment recommend = (RecommendListFragment) AppScreen.showTab(activity, 0);
        AppScreen.waitForRows(recommend.recyclerView, 2);
        // The sleep leaves background loads a second to finish, and idling then runs what they
        // posted to the main thread, so the rows and any update dialog are on screen before it is
        // read.
        Thread.sleep(1000);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        View screen = activity.getWindow().getDecorView();
        System.out.println("SCREEN: " + AppScreen.visibleTexts(screen));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("DIALOG: " + AppScreen.visibleTexts(dialog.getWindow().getDecorView()));
        }
        // The decor view must already be laid out: Bitmap.createBitmap throws for a width or
        // height of zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target/
        // does not exist there.
        File file = new File("target/screenshot.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("SCREENSHOT: " + file.getAbsolutePath());
    }
}
