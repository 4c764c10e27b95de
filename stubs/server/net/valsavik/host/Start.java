// The start command's launcher (run by Maven as a Robolectric test): the replacement backend, then the app from its launcher or a link.
package net.valsavik.host;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import net.valsavik.backend.Backend;
import net.valsavik.backend.Redirect;
import net.valsavik.mobile.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Options (-D): content=&lt;folder of JSON content&gt; (default stubs/content), uri=&lt;link to open&gt;,
 * taps=&lt;user actions, comma separated, see Host.tap; after each launch, or per launch separated by ';'&gt;,
 * launches=&lt;how many times the app is launched&gt;.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(new File(System.getProperty("content", "stubs/content")));
        Redirect.install(backend.port());
        System.out.println("Replacement backend: " + backend.url());
        Host host = new Host(RuntimeEnvironment.getApplication(), new File("target/screens"));
        String uri = System.getProperty("uri");
        String[] taps = System.getProperty("taps", "").split(";", -1);
        for (int launch = 0; launch < Integer.getInteger("launches", 1); launch++) {
            Intent intent = uri == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            host.launch(intent.setClass(host.app, SplashActivity.class));
            for (String tap : taps[Math.min(launch, taps.length - 1)].split(",")) {
                if (!tap.isEmpty()) {
                    System.out.println("-- " + tap);
                    host.tap(tap);
                }
            }
        }
        backend.stop();
    }
}
