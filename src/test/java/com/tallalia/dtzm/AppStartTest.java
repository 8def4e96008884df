/*
 * Runs the startup flow on Robolectric: the WeChat registration done by the application, the
 * privacy dialog on the splash screen with its agree and disagree paths, and the document pages
 * its links open. Consent saved under "AGREE_PRIVACY" decides whether later launches show the
 * dialog. Timing is checked by stepping the main looper clock by hand.
 */
package com.tallalia.dtzm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.tallalia.dtzm.activity.MainActivity;
import com.tallalia.dtzm.activity.SplashActivity;
import com.tallalia.dtzm.activity.WebviewActivity;
import com.tallalia.dtzm.dialog.PrivacyDialog;
import com.tallalia.dtzm.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationRegistersWithWeChatAndAgainOnRefresh() {
        // The registration fails its signature check under the test runner, so each occurrence of
        // this log line stands for one registration attempt.
        String tag = "MicroMsg.SDK.WXApiImplV10";
        String register = "register app failed for wechat app signature check failed";
        // The application has already registered once while starting, before the test body runs.
        assertEquals(1, Collections.frequency(Waits.logs(tag), register));
        ShadowLog.clear();
        // The refresh broadcast must cause exactly one more attempt; idle runs the receiver first.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(Waits.logs(tag), register));
    }

    @Test
    public void agreeSavesConsentAndOpensMainAfterOneSecondThenLaterLaunchesSkipTheDialog() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PrivacyDialog dialog = (PrivacyDialog) splash.getSupportFragmentManager().findFragmentByTag("privacyDialog");
        assertTrue(dialog.getDialog().isShowing());
        // Not cancelable, so the dialog cannot be dismissed without choosing one of its buttons.
        assertFalse(dialog.isCancelable());

        dialog.getView().findViewById(R.id.privacy_agree).performClick();
        // Consent is written at the click itself, before any delay.
        assertTrue(SharedPreferencesUtils.getBoolean(splash, "AGREE_PRIVACY", false));
        // 999 ms is one short of the delay, so nothing has started yet; one more millisecond
        // starts MainActivity and finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With consent saved the dialog is never added, yet MainActivity still waits the same one
        // second.
        assertNull(again.getSupportFragmentManager().findFragmentByTag("privacyDialog"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeClosesTheSplashAndSavesNothing() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PrivacyDialog dialog = (PrivacyDialog) splash.getSupportFragmentManager().findFragmentByTag("privacyDialog");
        // Disagree finishes the splash and leaves the saved consent false.
        dialog.getView().findViewById(R.id.privacy_disagree).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(SharedPreferencesUtils.getBoolean(splash, "AGREE_PRIVACY", false));
    }

    @Test
    public void dialogLinksOpenTheDocumentPageWithItsTextAndNoNameMeansPrivacy() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PrivacyDialog dialog = (PrivacyDialog) splash.getSupportFragmentManager().findFragmentByTag("privacyDialog");
        TextView text = dialog.getView().findViewById(R.id.privacy_text);
        Spanned content = (Spanned) text.getText();
        String[] expected = {"用户协议", "隐私政策"};
        for (String name : expected) {
            // lastIndexOf picks the final bracketed occurrence of the title, and the span is
            // looked up at its opening bracket.
            int start = content.toString().lastIndexOf("《" + name + "》");
            content.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(text);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(name, intent.getStringExtra("name"));

            WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
            assertEquals(name, ((TextView) page.findViewById(R.id.privacy_title)).getText().toString());
            String body = ((TextView) page.findViewById(R.id.privacy_content)).getText().toString();
            // The user agreement text starts with its heading and a CRLF; the privacy page shows
            // the privacy_content string whole.
            assertTrue(body, name.equals("用户协议") ? body.startsWith("用户协议\r\n") : body.equals(page.getString(R.string.privacy_content)));
        }
        // With no name extra the page falls back to the privacy policy.
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.privacy_title)).getText().toString());
        assertEquals(page.getString(R.string.privacy_content), ((TextView) page.findViewById(R.id.privacy_content)).getText().toString());
        // The back button finishes the page.
        page.findViewById(R.id.webview_back).performClick();
        assertTrue(page.isFinishing());
    }
}
