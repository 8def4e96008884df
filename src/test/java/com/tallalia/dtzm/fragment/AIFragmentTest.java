package com.tallalia.dtzm.fragment;

import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.tallalia.dtzm.R;
import com.tallalia.dtzm.Waits;
import com.tallalia.dtzm.activity.MainActivity;
import com.tallalia.dtzm.utils.Base64Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import facemerge.FaceMergeServer;

@RunWith(RobolectricTestRunner.class)
public class AIFragmentTest {
    private FaceMergeServer server;
    private MainActivity main;
    private View view;

    @Before
    public void setUp() throws Exception {
        server = new FaceMergeServer(0);
        System.setProperty("facemerge.host", "http://127.0.0.1:" + server.start());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_ai).performClick();
        view = main.getSupportFragmentManager().getFragments().get(1).getView();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("facemerge.host");
    }

    private String base64(int id) {
        return Base64Util.bitmapToBase64(((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap());
    }

    /** Taps start and waits for faceMerge to log its answer or its failure. */
    private String start(final String tag) throws Exception {
        view.findViewById(R.id.ai_start).performClick();
        Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Waits.logs(tag).isEmpty();
            }
        });
        return Waits.logs(tag).get(0);
    }

    @Test
    public void startMergesThePhotoWithTheTappedHead() throws Exception {
        view.findViewById(R.id.ai_head02).performClick();
        String answer = start("AuthService");
        assertTrue(server.calls.get(0).startsWith("token grant_type=client_credentials&client_id="));
        String merge = server.calls.get(1).replace("\\/", "/");
        assertTrue(merge.contains("\"image_template\":{\"image\":\"" + base64(R.id.ai_iv) + "\""));
        assertTrue(merge.contains("\"image_target\":{\"image\":\"" + base64(R.id.ai_head02) + "\""));
        assertEquals("faceMerge: {\"error_code\":0,\"error_msg\":\"SUCCESS\",\"result\":{\"merge_image\":\""
                + base64(R.id.ai_iv) + "\"}}", answer);
    }

    @Test
    public void startWithNoHeadTappedTargetsTheFirstHead() throws Exception {
        start("AuthService");
        assertTrue(server.calls.get(1).replace("\\/", "/").contains("\"image_target\":{\"image\":\"" + base64(R.id.ai_head01) + "\""));
    }

    @Test
    public void aFailedCallIsLoggedAndTheAppKeepsRunning() throws Exception {
        server.stop();
        assertEquals("faceMerge failed", start("AuthService"));
        assertFalse(main.isFinishing());
    }
}
