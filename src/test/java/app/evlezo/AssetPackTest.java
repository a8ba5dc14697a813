package app.evlezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.callback.CallbackDispatcher;

import com.common.route.Router;
import com.common.route.other.GoogleAssetDeliveryProvider;
import com.common.route.other.GoogleAssetDownloadCallBack;
import com.unity3d.player.UnityPlayer;

import magic.wizard.roguelike.games.AppLauncher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Asset packs asked for as the game does; the pack "sample_pack" ships under src/main/assets. */
@RunWith(RobolectricTestRunner.class)
public class AssetPackTest {
    /**
     * Paths relative to the pack root, both under assets/sample_pack and under the downloaded
     * path.
     */
    private static final String[] PACK_FILES = {"pack.txt", "data/table.txt"};
    private final Application app = RuntimeEnvironment.getApplication();
    private GoogleAssetDeliveryProvider provider;

    /** The game side: every result goes on to the game through the dispatcher. */
    private final GoogleAssetDownloadCallBack game = new GoogleAssetDownloadCallBack() {
        @Override
        public void downloadSuccessCallBack(String module, String path) {
            CallbackDispatcher.getInstance().downloadGoogleAssetSuccess(module, path);
        }

        @Override
        public void downloadFailCallBack(String module, int errorCode) {
            CallbackDispatcher.getInstance().downloadGoogleAssetFail(module, errorCode);
        }

        @Override
        public void downloadScheduleCallBack(String module, long total, long downloaded) {
            CallbackDispatcher.getInstance().downloadGoogleAssetSchedule(module, total, downloaded);
        }
    };

    @Before
    public void launchToTheGame() {
        AppLauncher.launch();
        UnityPlayer.messages.clear();
        provider = Router.getProvider(GoogleAssetDeliveryProvider.class);
    }

    /** The manager is a process singleton: the next test starts with a new one. */
    @After
    public void dropTheManager() throws Exception {
        // Clearing the private static by reflection makes the next getInstance build a fresh
        // manager.
        Field instance = EvleZoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the game has the given callback; returns its parameters. */
    private static JSONObject await(String callback) throws Exception {
        // Up to 250 × 20 ms of real time, since the pack work runs off the main thread.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String[] message : UnityPlayer.messages) {
                if (message[1].equals(callback)) {
                    return new JSONObject(message[2]);
                }
            }
            Thread.sleep(20);
        }
        // fail throws, so the return below never runs.
        fail("no " + callback);
        return null;
    }

    private byte[] shipped(String file) throws Exception {
        try (InputStream in = app.getAssets().open("sample_pack/" + file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] block = new byte[1024];
            // Stops at end of stream, where read returns -1.
            for (int n; (n = in.read(block)) > 0; ) {
                out.write(block, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * The shipped pack's total bytes, which both the total and the downloaded sizes must match.
     */
    private long packSize() throws Exception {
        long size = 0;
        for (String file : PACK_FILES) {
            size += shipped(file).length;
        }
        return size;
    }

    @Test
    public void knownPackReportsProgressThenItsPathHoldingThePackFiles() throws Exception {
        // The router's provider for asset delivery is the EvleZo forwarder.
        assertTrue(provider instanceof EvleZoForwarder);
        // Asked for with a dash; the pack's module name uses an underscore.
        provider.downloadGoogleAsset("sample-pack", game);
        JSONObject success = await("downloadGoogleAssetSuccessCallBack");

        int schedules = 0;
        JSONObject lastSchedule = null;
        for (String[] message : UnityPlayer.messages) {
            if (message[1].equals("downloadGoogleAssetScheduleCallBack")) {
                schedules++;
                lastSchedule = new JSONObject(message[2]);
            }
        }
        // Success comes last: no progress report arrives after it.
        String[] last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("downloadGoogleAssetSuccessCallBack", last[1]);
        // At least one report before the end, and the final one with everything downloaded.
        assertTrue(schedules >= 2);
        assertEquals(packSize(), lastSchedule.getLong("totalSize"));
        assertEquals(packSize(), lastSchedule.getLong("downloadSize"));

        assertEquals("sample_pack", success.getString("moduleName"));
        String path = success.getString("assetPath");
        for (String file : PACK_FILES) {
            assertArrayEquals(shipped(file), Files.readAllBytes(new File(path, file).toPath()));
        }
        // The path query agrees with the path in the success callback.
        assertEquals(path, provider.getGoogleAssetPath("sample-pack"));
    }

    @Test
    public void sizeQueriesOfANameWithADashAgreeWithItsDownload() throws Exception {
        // The first size query returns 0 at once, and the real answer arrives later.
        assertEquals(0, provider.getGoogleAssetTotalSize("sample-pack"));  // the answer is on its way
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 250 && provider.getGoogleAssetTotalSize("sample-pack") == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(packSize(), provider.getGoogleAssetTotalSize("sample-pack"));
        // Before any download nothing counts as downloaded.
        assertEquals(0, provider.getGoogleAssetDownloadSize("sample-pack"));

        provider.downloadGoogleAsset("sample-pack", game);
        await("downloadGoogleAssetSuccessCallBack");
        assertEquals(packSize(), provider.getGoogleAssetDownloadSize("sample-pack"));
        assertEquals(packSize(), provider.getGoogleAssetTotalSize("sample-pack"));
    }

    @Test
    public void packPolledJustBeforeItCompletesStillReportsSuccess() throws Exception {
        // Before its download a pack has an empty path.
        assertEquals("", provider.getGoogleAssetPath("sample-pack"));
        provider.downloadGoogleAsset("sample-pack", game);
        JSONObject success = await("downloadGoogleAssetSuccessCallBack");
        assertEquals(provider.getGoogleAssetPath("sample-pack"), success.getString("assetPath"));
    }

    @Test
    public void unknownPackEndsWithTheFailureCallback() throws Exception {
        provider.downloadGoogleAsset("no-such-pack", game);
        JSONObject failure = await("downloadGoogleAssetFailCallBack");
        // The failure names the module with the dash turned into an underscore and carries a
        // negative code.
        assertEquals("no_such_pack", failure.getString("moduleName"));
        assertTrue(failure.getInt("errorCode") < 0);
        // A failed pack sends no progress reports, only the failure.
        assertEquals(1, UnityPlayer.messages.size());
        assertEquals("", provider.getGoogleAssetPath("no-such-pack"));
    }
}
