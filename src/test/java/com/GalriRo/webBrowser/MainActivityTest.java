/*
 * Opens the web activity as a push notification would, with extras that become query parameters on
 * the index URL. It then checks that the cookie present when a page finishes is saved to
 * preferences, and that the "StoreApp" page interface opens the storage box on the page asked for.
 */
package com.GalriRo.webBrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import app.filemanager.FileManager;
import com.GalriRo.FilenoriApp;
import com.GalriRo.storagebox.InventoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * With lazy loading the application is made only when first asked for; here that is the
 * getApplication call, after FileManager is reset and storage marked mounted.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {

    @Test public void opensIndexWithPushExtrasKeepsCookieAndOpensStorageBox() {
        FileManager.instance = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("event_page", "event 1").putExtra("cont_id", "77").putExtra("etc", "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Each extra is appended as a parameter, with the space percent-encoded; the empty "etc"
        // extra adds nothing.
        assertEquals(FilenoriApp.indexUrlHttps + "&event_page=event%201&cont_id=77", shadowOf(web).getLastLoadedUrl());

        CookieManager.getInstance().setCookie(FilenoriApp.indexUrlHttps, "u_g_id=abc");
        shadowOf(web).getWebViewClient().onPageFinished(web, FilenoriApp.indexUrlHttps);
        // Finishing a page copies the cookie held for the index URL into "LAST_COOKIE" in the
        // "APPINFO" preferences.
        assertEquals("u_g_id=abc", activity.getSharedPreferences("APPINFO", 0).getString("LAST_COOKIE", null));

        ((MainActivity.StoreInterface) shadowOf(web).getJavascriptInterface("StoreApp")).openStorageBox(3);
        Intent box = shadowOf(activity).getNextStartedActivity();
        assertEquals(InventoryActivity.class.getName(), box.getComponent().getClassName());
        // openStorageBox passes its page number through as the VIEW_ID extra of the
        // InventoryActivity intent.
        assertEquals(3, box.getIntExtra("VIEW_ID", 0));
    }
}
