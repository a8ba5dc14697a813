package analytics.appsflyer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.callback.CallbackDispatcher;

import com.common.route.Router;
import com.common.route.photopick.PhotoPickCallBack;
import com.common.route.photopick.PhotoPickProvider;
import com.unity3d.player.UnityPlayer;

import magic.wizard.roguelike.games.AppLauncher;
import magic.wizard.roguelike.games.StartAct;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

/** Picks run on the GameAct reached by launching the app; the game's answer is the path sent to Unity. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickTest {
    /**
     * A photo picker content uri; each test that reads it registers its bytes with the shadow
     * resolver first.
     */
    private static final String PICKED = "content://media/picker/0/com.android.providers.media.photopicker/media/1000000018";
    /**
     * The game side of a pick: the path goes to the dispatcher, which sends it to Unity as
     * "imagePickCallback".
     */
    private final PhotoPickCallBack toGame = path -> CallbackDispatcher.getInstance().imagePick(path);
    private Activity game;
    private PhotoPickProvider photoPick;

    @Before
    public void launchToTheGame() {
        // Album picks need mounted storage; the launch test switches it to removed to reach the
        // toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        game = AppLauncher.launch();
        // Drops what the launch started, so the next started activity is the pick's own request.
        shadowOf(game).clearNextStartedActivities();
        // Launch messages are dropped so that pathAtTheGame's single-message check sees only the
        // pick's answer.
        UnityPlayer.messages.clear();
        photoPick = Router.getProvider(PhotoPickProvider.class);
    }

    /** FileProvider keeps each authority's folders for the process; every test has its own folders. */
    @After
    public void cleanUp() {
        UnityPlayer.messages.clear();
        // The cache is a private static map, so it is emptied by reflection.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** A picture as a camera or the gallery would store it. */
    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An all-black RGB image with no alpha channel, a type ImageIO's JPEG writer accepts.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static String pathAtTheGame() throws Exception {
        // The answer is posted to the main looper; idling delivers it before the messages are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // A pick answers exactly once, whether or not it brought an image.
        assertEquals(1, UnityPlayer.messages.size());
        String[] message = UnityPlayer.messages.get(0);
        // A message is object, method, then JSON parameters.
        assertEquals("imagePickCallback", message[1]);
        return new JSONObject(message[2]).getString("path");
    }

    private static int messageCount() {
        // The compressed pick answers from its own thread, so the count is read under the class
        // lock.
        synchronized (UnityPlayer.class) {
            return UnityPlayer.messages.size();
        }
    }

    /** Acts as the camera app: writes the capture where the request's output uri points. */
    private void capture(IntentForResult request, byte[] image) throws Exception {
        // The output uri is the one the game put in the request; the camera only writes to it.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = game.getContentResolver().openOutputStream(output)) {
            out.write(image);
        }
    }

    /**
     * Without a resolver for ACTION_IMAGE_CAPTURE the "No camera app" toast shows, as the last
     * test checks.
     */
    private void installCameraApp() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void albumPickAnsweredWithAnImageReachesTheGameWithItsPath() throws Exception {
        byte[] image = jpeg(64, 48);
        Uri picked = Uri.parse(PICKED);
        // The game reads the picked uri through the resolver and answers with a file path, not the
        // uri.
        shadowOf(game.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));

        photoPick.pickPicFromAlbum(game, false, toGame);
        IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, request.intent.getAction());
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The file at the answered path holds a byte-for-byte copy of the picked image.
        assertArrayEquals(image, Files.readAllBytes(new File(pathAtTheGame()).toPath()));
    }

    @Test
    public void cameraCaptureAnsweredOkReachesTheGameWithTheCapturedFile() throws Exception {
        installCameraApp();
        byte[] image = jpeg(64, 48);

        photoPick.pickPicFromCamera(game, false, toGame);
        IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The camera can write to the game's uri only with this grant.
        assertTrue((request.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        capture(request, image);
        // With EXTRA_OUTPUT the camera returns no data; the game reads the file it named itself.
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, null);

        String path = pathAtTheGame();
        // An uncompressed capture is answered with the capture file itself.
        assertEquals("temp_img.jpg", new File(path).getName());
        assertArrayEquals(image, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void picksThatBringNoImageAnswerAnEmptyPath() throws Exception {
        photoPick.pickPicFromAlbum(game, false, toGame);
        IntentForResult album = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", pathAtTheGame());
        UnityPlayer.messages.clear();

        // A picked item that is gone by the time it is read.
        photoPick.pickPicFromAlbum(game, false, toGame);
        album = shadowOf(game).getNextStartedActivityForResult();
        // A uri under the app's FileProvider authority with no file behind it.
        Uri gone = Uri.parse("content://magic.wizard.roguelike.games.fileprovider/images/gone.jpg");
        shadowOf(game).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(gone));
        assertEquals("", pathAtTheGame());
        UnityPlayer.messages.clear();

        // The camera says OK but wrote nothing.
        photoPick.pickPicFromCamera(game, false, toGame);
        IntentForResult camera = shadowOf(game).getNextStartedActivityForResult();
        // Nothing was written to the output uri, so there is no capture to answer with.
        shadowOf(game).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals("", pathAtTheGame());
        UnityPlayer.messages.clear();

        // A cancelled capture, with a capture file on disk.
        photoPick.pickPicFromCamera(game, false, toGame);
        camera = shadowOf(game).getNextStartedActivityForResult();
        capture(camera, jpeg(8, 8));
        // The result code decides: a file on disk does not count when the capture is cancelled.
        shadowOf(game).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", pathAtTheGame());
    }

    @Test
    public void compressedCaptureReachesTheGameScaledFromItsOwnThread() throws Exception {
        installCameraApp();
        photoPick.pickPicFromCamera(game, true, toGame);
        IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        capture(request, jpeg(3000, 2000));
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, null);

        // Waits up to 200 × 50 ms = 10 s of real time for the compression thread's message.
        for (int i = 0; i < 200 && messageCount() == 0; i++) {
            Thread.sleep(50);
        }
        String path = pathAtTheGame();
        // Compression writes a new file and leaves the capture file as it was.
        assertNotEquals("temp_img.jpg", new File(path).getName());
        BufferedImage scaled = ImageIO.read(new File(path));
        // Here each side comes out at a quarter: 3000 × 2000 gives 750 × 500.
        assertEquals(750, scaled.getWidth());
        assertEquals(500, scaled.getHeight());
    }

    @Test
    public void picksThatCannotLaunchAnswerEmptyAtOnceAndTheStorageToastShows() throws Exception {
        // With no storage the pick answers before any request is started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        photoPick.pickPicFromAlbum(game, false, toGame);
        assertEquals("", pathAtTheGame());
        assertEquals("No storage card is available.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        UnityPlayer.messages.clear();

        // The launch screen is no AppCompatActivity, so it never got launchers.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Built but not created; the pick must still answer the game.
        StartAct start = Robolectric.buildActivity(StartAct.class).get();
        photoPick.pickPicFromCamera(start, false, toGame);
        assertEquals("", pathAtTheGame());
    }

    @Test
    public void withNoCameraAppTheToastShowsAndTheCaptureStillGoesOutWithItsFile() {
        photoPick.pickPicFromCamera(game, false, toGame);
        // The toast is posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No camera app is available.", ShadowToast.getTextOfLatestToast());
        IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The request is sent anyway, its output in the app's own FileProvider authority.
        assertEquals("magic.wizard.roguelike.games.fileprovider", output.getAuthority());
    }
}
