package com.common.game.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import magic.wizard.roguelike.games.AppLauncher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.AdNetworkStandIn;

/**
 * Feed ads as the game calls them, on the running GameAct: widgets over the game view, feed ad
 * data of the feed zone in assets/ads_config.json (MAX native unit max_feed), the game-over big ad.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedAdsTest {

    /**
     * Runs after every test so refused units, set prices and messages don't carry into the next
     * test.
     */
    @After
    public void cleanUp() {
        AdNetworkStandIn.reset();
        UnityPlayer.messages.clear();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The game view's area: the content frame of the running GameAct. */
    private static ViewGroup launchGameRect() {
        Activity game = AppLauncher.launch();
        idle(1);
        // Drops the messages the launch sent, so later checks see only what the test's own calls
        // produced.
        UnityPlayer.messages.clear();
        return game.findViewById(android.R.id.content);
    }

    private static void assertPlaced(View widget, int left, int top, int width, int height) {
        // Layout runs on the main looper, so the bounds are read only after it has idled.
        idle(1);
        assertEquals(left, widget.getLeft());
        assertEquals(top, widget.getTop());
        assertEquals(width, widget.getWidth());
        assertEquals(height, widget.getHeight());
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private static List<Integer> gameOverResults() throws Exception {
        List<Integer> results = new ArrayList<>();
        for (String[] message : UnityPlayer.messages) {
            if (message[1].equals("requestGameOverBigAdsCallback")) {
                results.add(new JSONObject(message[2]).getInt("result"));
            }
        }
        return results;
    }

    @Test
    public void widgetIsPlacedFilledWithAFeedAdHiddenAndRemoved() {
        ViewGroup gameRect = launchGameRect();
        // The frame's child count before the widget, so the widget is the child at this index.
        int views = gameRect.getChildCount();

        int adid = C2dxAdsViewHelper.createAdsWidget();
        C2dxAdsViewHelper.setAdsWidgetRect(adid, 20, 30, 200, 100);
        assertEquals(views + 1, gameRect.getChildCount());
        View widget = gameRect.getChildAt(views);
        // A widget with a rect but no ad stays GONE until showAds gives it one.
        assertEquals("empty, hidden", View.GONE, widget.getVisibility());

        assertEquals(1, FeedAdsGameHelper.canLoadAdsDataStatic(1, 2));
        assertEquals(0, C2dxAdsViewHelper.getAdsStatusStatic(1, 2));
        assertTrue(C2dxAdsViewHelper.loadAds(1, 0, 2));
        // The load answers on the main looper, so status reads 1 only after idling.
        idle(1);
        assertEquals(1, C2dxAdsViewHelper.getAdsStatusStatic(1, 2));

        C2dxAdsViewHelper.showAds(adid, 20, 30);
        assertEquals(View.VISIBLE, widget.getVisibility());
        assertTrue(texts(widget).toString(), texts(widget).contains("Ad of max_feed"));
        assertPlaced(widget, 20, 30, 200, 100);

        // A rect for an id that has no widget adds no view and leaves the existing widget where it
        // was.
        C2dxAdsViewHelper.setAdsWidgetRect(adid + 1000, 0, 0, 10, 10);
        assertEquals(views + 1, gameRect.getChildCount());
        assertPlaced(widget, 20, 30, 200, 100);

        C2dxAdsViewHelper.setAdsVisible(adid, false);
        assertEquals(View.GONE, widget.getVisibility());
        C2dxAdsViewHelper.removeAdsWidget(adid);
        assertEquals(views, gameRect.getChildCount());
        assertNull(widget.getParent());
    }

    @Test
    public void shownAdLeavesItsTableAndTheNextLoadsWhenTheWidgetGoes() {
        launchGameRect();
        int adid = C2dxAdsViewHelper.createAdsWidget();
        C2dxAdsViewHelper.setAdsWidgetRect(adid, 0, 0, 200, 100);
        C2dxAdsViewHelper.loadAds(1, 0, 2);
        idle(1);

        C2dxAdsViewHelper.showAds(adid, 0, 0);
        idle(1);
        // A shown ad leaves the loaded table, so status drops to 0 while its widget stays.
        // Removing the widget lets the next ad load back to 1.
        assertEquals("shown, not loaded", 0, C2dxAdsViewHelper.getAdsStatusStatic(1, 2));

        C2dxAdsViewHelper.removeAdsWidget(adid);
        idle(1);
        assertEquals(1, C2dxAdsViewHelper.getAdsStatusStatic(1, 2));
    }

    @Test
    public void anchoredRectCountsOffsetsFromItsEdges() {
        ViewGroup gameRect = launchGameRect();
        int views = gameRect.getChildCount();
        int adid = C2dxAdsViewHelper.createAdsWidget();
        // createAdsWidget alone already adds the widget to the frame, before any rect is set.
        View widget = gameRect.getChildAt(views);

        C2dxAdsViewHelper.setAdsWidgetRectNew(adid, "bottom_right", 16, 24, 200, 100);
        C2dxAdsViewHelper.setAdsVisible(adid, true);

        // Offsets count from the frame's right and bottom edges. A 480 x 800 frame would give left
        // 480 - 16 - 200 = 264 and top 800 - 24 - 100 = 676.
        assertPlaced(widget, gameRect.getWidth() - 16 - 200, gameRect.getHeight() - 24 - 100, 200, 100);
    }

    @Test
    public void staticWidgetTakesTheRectOfItsModeAndNoneOutsideTheArrays() {
        ViewGroup gameRect = launchGameRect();
        int views = gameRect.getChildCount();
        C2dxAdsViewHelper.loadAds(3, 0, 0);
        idle(1);
        int[] left = {0, 50};
        int[] top = {0, 60};
        int[] width = {100, 150};
        int[] height = {100, 80};

        // Mode 2 is outside the two-entry arrays: the call returns 0 and adds no view.
        assertEquals(0, C2dxAdsViewHelper.showAdsStatic(7, 2, left, top, width, height, new int[2], new int[2]));
        assertEquals(views, gameRect.getChildCount());

        // Mode 1 takes index 1 of each array, so the widget gets 50, 60, 150, 80.
        assertEquals(1, C2dxAdsViewHelper.showAdsStatic(7, 1, left, top, width, height, new int[2], new int[2]));
        View widget = gameRect.getChildAt(views);
        assertPlaced(widget, 50, 60, 150, 80);
        assertTrue(texts(widget).contains("Ad of max_feed"));

        C2dxAdsViewHelper.removeAdsWidgetStatic(7);
        assertEquals(views, gameRect.getChildCount());
    }

    @Test
    public void gameOverBigAdAnswersNotLoadedThenLoadedOnTheNextRequest() throws Exception {
        AdNetworkStandIn.refuse("max_feed", true);
        launchGameRect();
        FeedAdsGameHelper.initGameOverBigAdsStatic();
        idle(1);

        FeedAdsGameHelper.requestGameOverBigAdsStatic();
        idle(1);
        // With max_feed refused, the request answers result 0. Turning the refusal off makes the
        // next request answer 1.
        assertEquals(List.of(0), gameOverResults());

        AdNetworkStandIn.refuse("max_feed", false);
        FeedAdsGameHelper.requestGameOverBigAdsStatic();
        idle(1);
        assertEquals(List.of(0, 1), gameOverResults());
    }
}
