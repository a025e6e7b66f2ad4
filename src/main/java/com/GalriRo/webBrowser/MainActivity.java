package com.GalriRo.webBrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.GalriRo.FilenoriApp;
import com.GalriRo.download.DownloadService;
import com.GalriRo.storagebox.InventoryActivity;

/**
 * The web store: a WebView on FilenoriApp.indexUrlHttps (with the push extras as query
 * parameters). Store pages call the "StoreApp" JavaScript interface to queue a download or to
 * open the storage box at a page; the store's cookie is kept for the download log.
 */
public class MainActivity extends Activity {

    private static final String[] PUSH_EXTRAS = { "event_page", "cont_id", "etc" };

    private WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((FilenoriApp) getApplication()).bindDownloadService();

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new StoreInterface(), "StoreApp");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // 다운로드 로그용 쿠키 보관
                String cookie = CookieManager.getInstance().getCookie(url);
                if (cookie != null)
                    getSharedPreferences("APPINFO", Context.MODE_PRIVATE).edit().putString("LAST_COOKIE", cookie).apply();
            }
        });
        setContentView(webView);

        Uri.Builder index = Uri.parse(FilenoriApp.indexUrlHttps).buildUpon();
        for (String key : PUSH_EXTRAS) {
            String value = getIntent().getStringExtra(key);
            if (value != null && value.length() > 0)
                index.appendQueryParameter(key, value);
        }
        webView.loadUrl(index.build().toString());
    }

    public class StoreInterface {

        // 다운로드 목록에 추가하고 시작 (JavaScript 스레드에서 불리므로 UI 스레드로 넘김)
        @JavascriptInterface
        public void download(final String contentType, final String contentID, final String contentSeq, final String folderName,
                             final String fileIndex, final String fileName, final long fileSize,
                             final String emergency1, final String emergency2) {
            runOnUiThread(() -> {
                DownloadService.DownloadBinder binder = ((FilenoriApp) getApplication()).bindDownloadService();
                if (binder != null)
                    binder.getService().addAndStart(contentType, contentID, contentSeq, folderName, fileIndex, fileName, fileSize, emergency1, emergency2);
            });
        }

        // 보관함을 해당 페이지(1~4)로 열기
        @JavascriptInterface
        public void openStorageBox(int viewId) {
            startActivity(new Intent(MainActivity.this, InventoryActivity.class).putExtra("VIEW_ID", viewId));
        }
    }
}
