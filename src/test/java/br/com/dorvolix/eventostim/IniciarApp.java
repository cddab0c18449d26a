/*
 * Launches the app's launcher activity under Robolectric, as found through the package manager. It
 * runs the main looper for about five seconds (50 passes of idle plus 100 ms sleep) so that posted
 * work and background results get handled. If that activity started another, the second one is
 * built and given the same five seconds; only one such hop is followed. Native graphics mode lets
 * the final screen draw real pixels into a bitmap, which is written to target/tela.png. The server
 * address is printed from the eventostim.servidor property, so the run shows which server the app
 * used.
 */
package br.com.dorvolix.eventostim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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
 * Starts the app in Robolectric (its host): opens the manifest's launcher activity, lets its tasks
 * run for a few seconds and saves what it shows to target/tela.png. Run it with
 * mvn test -Dtest=IniciarApp -Deventostim.servidor=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class is resolved by name from the intent's component, since it is known
        // only at run time.
        Class<? extends Activity> classe = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(classe, intent).setup().get();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Null when the first activity started nothing; then the first activity is the one saved.
        Intent proxima = shadowOf(activity).getNextStartedActivity();
        if (proxima != null) {
            activity = Robolectric.buildActivity(Class.forName(proxima.getComponent().getClassName()).asSubclass(Activity.class), proxima).setup().get();
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
        }
        View tela = activity.getWindow().getDecorView();
        // Width and height are raised to at least 1, because Bitmap.createBitmap rejects zero
        // sizes, as happen when the window was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(tela.getWidth(), 1), Math.max(tela.getHeight(), 1), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(bitmap));
        try (FileOutputStream saida = new FileOutputStream("target/tela.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Tela salva em target/tela.png: " + activity.getClass().getSimpleName()
                + " (servidor: " + System.getProperty("eventostim.servidor") + ")");
    }
}
