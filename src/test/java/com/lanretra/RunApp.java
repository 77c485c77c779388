/*
 * Runs the sign-start screen under Robolectric with native graphics and reports what it shows. The
 * preferences are written before the activity is built, so its setup already sees the local
 * server's address. The decor view is then measured and laid out at 480x800 by hand, walked for
 * visible texts, and drawn into a bitmap of the same size. The server is stopped in finally,
 * whether or not a step throws.
 */
package com.lanretra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanretra.application.data_provider.LanretraPreference;
import com.lanretra.application.sign.LanretraSignStartActivity;
import com.lanretra.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start example, not a test of the app: it does the host's part. It starts the API
 * server stand-in, points the Local server setting at it, launches the start screen, prints the
 * texts on screen and writes target/start-screen.png. Run: mvn test -Dtest=RunApp [-Dis_admin=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(0);
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            LanretraPreference.setLocalServerUrl(ctx, server.url());
            LanretraPreference.setMode(ctx, 3);
            // Boolean.getBoolean reads the system property is_admin, so the extra is true only for
            // -Dis_admin=true and false when the property is absent or holds anything else.
            Intent intent = new Intent(ctx, LanretraSignStartActivity.class)
                    .putExtra("is_admin", Boolean.getBoolean("is_admin"));
            // setup() takes the activity through create, start and resume, so its views exist
            // before they are measured.
            Activity activity = Robolectric.buildActivity(LanretraSignStartActivity.class, intent).setup().get();
            View root = activity.getWindow().getDecorView();
            // Nothing lays the window out here, so it is sized by hand; the bitmap below uses the
            // same 480x800, so the drawing fills it exactly.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Goes depth first in child order; a view that is not VISIBLE is skipped with its whole
     * subtree, and empty texts print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
