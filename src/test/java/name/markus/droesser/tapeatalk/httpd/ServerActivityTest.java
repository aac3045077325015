package name.markus.droesser.tapeatalk.httpd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import name.markus.droesser.tapeatalk.R;

@RunWith(RobolectricTestRunner.class)
public class ServerActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    String base;

    private byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The body of GET base + query, or null when the answer breaks off. */
    private byte[] get(String query) {
        // HttpURLConnection throws on an error status such as 404. A refused file and a broken
        // answer both give null.
        try (InputStream in = new URL(base + query).openStream()) {
            return read(in);
        } catch (IOException e) {
            return null;
        }
    }

    private File recording(String name, String text) throws IOException {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    @Test
    public void servesPageDownloadsAndZip() throws Exception {
        File a = recording("a.wav", "first"), b = recording("b.wav", "second"), secret = recording("c.wav", "secret");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(a.getPath());
        paths.add(b.getPath());
        // The file is listed but missing, which should give 404 and no zip entry.
        paths.add(new File(tmp.getRoot(), "gone.wav").getPath()); // listed, but removed since
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes only the numeric type, so the type name is set by hand.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        int port;
        // Port 0 lets the system pick a free port. The socket is closed again so that the server
        // can bind the same port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/";

        ActivityController<ServerActivity> c = Robolectric.buildActivity(ServerActivity.class,
                new Intent().putExtra("arr", paths)).setup();
        ServerActivity activity = c.get();
        ((EditText) activity.findViewById(R.id.editTextPort)).setText(String.valueOf(port));
        activity.findViewById(R.id.floatingActionButtonOnOff).performClick();
        try {
            HttpURLConnection main = (HttpURLConnection) new URL(base).openConnection();
            assertTrue(main.getContentType().startsWith("text/html"));
            String page = new String(read(main.getInputStream()));
            assertTrue(page.contains("a.wav") && page.contains("b.wav"));
            // c.wav exists but is not in the list.
            assertFalse(page.contains("c.wav"));
            assertEquals("first", new String(get("?download=" + URLEncoder.encode(a.getPath(), "utf-8"))));
            byte[] refused = get("?download=" + URLEncoder.encode(secret.getPath(), "utf-8"));
            // The server may refuse with no body or with a body, but never with the file's
            // content.
            assertTrue(refused == null || !new String(refused).contains("secret"));
            HttpURLConnection gone = (HttpURLConnection) new URL(base + "?download=" + URLEncoder.encode(paths.get(2), "utf-8")).openConnection();
            assertEquals(404, gone.getResponseCode());

            // The "tat" files in the temp folder before the zip. The same count afterwards means
            // the zip left no temp file behind.
            File[] temps = new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("tat"));

            Map<String, String> entries = new HashMap<>();
            ZipInputStream zip = new ZipInputStream(new URL(base + "?zipall=zip").openStream());
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) entries.put(e.getName(), new String(read(zip)));
            // gone.wav is left out, so two entries.
            assertEquals(2, entries.size());
            assertEquals("first", entries.get("a.wav"));
            assertEquals("second", entries.get("b.wav"));
            assertEquals(temps.length, new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("tat")).length);
        } finally {
            // Runs even when an assert fails.
            c.destroy();
        }
    }
}
