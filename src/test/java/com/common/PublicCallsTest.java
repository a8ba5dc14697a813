package com.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.common.game.actresult.ActivityResultHelper;
import com.digitalturbine.ignite.authenticator.events.c_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import analytics.error.ExceptionParams;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    @Test
    public void errorParamsAlternateKeysAndValuesAndAddTheCodeOnlyWhenGiven() {
        IllegalStateException e = new IllegalStateException("broken");
        Object[] plain = ExceptionParams.buildErrorParams(e, null);
        // Three key-value pairs in order: name, description and stack trace.
        assertEquals(6, plain.length);
        assertArrayEquals(new Object[]{"exception_name", "IllegalStateException", "description", "broken", "stack_trace"},
                Arrays.copyOf(plain, 5));
        // The stack trace text holds the exception's message.
        assertTrue(((String) plain[5]).contains("broken"));

        Object[] withCode = ExceptionParams.buildErrorParams(e, new c_2(42));
        // A code adds one more pair after the stack trace: 8 entries instead of 6.
        assertEquals(8, withCode.length);
        assertEquals("error_code", withCode[6]);
        assertEquals(42, withCode[7]);
    }

    @Test
    public void activityResultReachesTheCallbackOnceOnAFragmentActivity() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Intent> results = new ArrayList<>();
        Intent request = new Intent(Intent.ACTION_GET_CONTENT);
        // Each result reaches the callback once; after a single receiveResult, results holds one
        // entry.
        new ActivityResultHelper(activity).startForResult(request, results::add);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        Intent data = new Intent().putExtra("picked", "a.png");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertEquals(1, results.size());
        assertEquals("a.png", results.get(0).getStringExtra("picked"));
    }

    /**
     * jniCallHelper reaches a native method, and no engine library is loaded in the JVM.
     * UnsatisfiedLinkError therefore shows the call got that far.
     */
    @Test(expected = UnsatisfiedLinkError.class)
    public void gameAppCallGoesOnToTheEngineNativeBoundary() {
        new com.common.common.UserAppEnv().jniCallHelper("getVersion", null);
    }
}
