/*
 * Builds MainActivity in Robolectric, reaches the WebView's download listener, chrome client, web
 * client and bridge through shadows, and calls them as the WebView would. The checks cover what
 * the activity then saves, starts, toasts or evaluates in the page. Each test calls start()
 * itself, so a test can arrange the package manager or services before the activity is set up. The
 * referrer test depends on that, since the install-referrer service must be registered before the
 * activity binds it. Scripts the activity posts land on the main looper, which lastScript idles
 * before reading.
 */
package com.solrizo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import io.waiter.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebShellTest {
    /**
     * Built when each test instance is created but not yet set up; start() runs setup, which
     * leaves room for arrangements made before it.
     */
    private ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    private MainActivity activity;
    private WebView webview;

    private void start() {
        activity = controller.setup().get();
        webview = activity.findViewById(R.id.webview);
    }

    /**
     * Idles the main looper first, so scripts the activity posted have been evaluated before the
     * last one is read.
     */
    private String lastScript() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webview).getLastEvaluatedJavascript();
    }

    @Test
    public void csvDownloadIsSavedInDownloadsAndOpenedThroughTheFileProvider() throws Exception {
        start();
        // Granting storage permission up front sends the download straight to saving; the
        // permission test below covers the request path.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // as on a device, Downloads lies in the external storage that the provider's paths name
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        // Registers a viewer that accepts ACTION_VIEW for text/csv, so the activity's open intent
        // resolves and is recorded as started.
        ComponentName viewer = new ComponentName("com.example.sheets", "com.example.sheets.View");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter csv = new IntentFilter(Intent.ACTION_VIEW);
        csv.addCategory(Intent.CATEGORY_DEFAULT);
        csv.addDataType("text/csv");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, csv);

        String url = "data:text/csv;base64,YSxiCjEsMgo=";
        // The activity's first response is to ask the page for the anchor's download attribute,
        // through a script with a result callback.
        shadowOf(webview).getDownloadListener().onDownloadStart(url, "agent", "", "text/csv", 12);
        assertEquals("document.querySelector('[href=\"" + url + "\"]').download", lastScript());
        // The callback receives the JSON string "" for an empty download attribute. The file is
        // then saved under "solrizo report.csv", the name the following assertions expect.
        shadowOf(webview).getLastEvaluatedJavascriptCallback().onReceiveValue("\"\"");

        File saved = new File(downloads, "solrizo report.csv");
        // The saved bytes must equal the decoded base64 payload of the data URL.
        assertArrayEquals("a,b\n1,2\n".getBytes(), Files.readAllBytes(saved.toPath()));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("text/csv", opened.getType());
        // The authority is the file provider's, so the viewer is handed a content URI rather than
        // a file path.
        assertEquals("io.waiter.android.provider", opened.getData().getAuthority());
        assertTrue(opened.getData().getPath().endsWith("solrizo report.csv"));
    }

    @Test
    public void csvDownloadRefusesEachBadInputWithItsOwnToast() {
        start();
        // Each row holds a data URL, a file name and the toast that must follow. The cases are a
        // name that leaves the directory, a non-CSV type, a data URL without a base64 marker, and
        // an empty base64 payload.
        String[][] cases = {
                {"data:text/csv;base64,YQ==", "../outside.csv", "Invalid file name"},
                {"data:text/plain;base64,YQ==", "notes.txt", "Unsupported download for file type extension"},
                {"data:text/csv,a,b", "plain.csv", "Unsupported anchor link data content"},
                {"data:text/csv;base64,", "empty.csv", "Failed to instantiate base64 encoded data of .csv file"},
        };
        for (String[] c : cases) {
            activity.createAndSaveCsvFromDataUrl(c[0], c[1]);
            // The file name serves as the assertion message, so a failure names its row.
            assertEquals(c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused inputs may open a viewer.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void csvDownloadWithoutStoragePermissionAsksAndTheGrantClicksDownloadAgain() {
        start();
        shadowOf(webview).getDownloadListener().onDownloadStart("data:text/csv;base64,YQ==", "agent", "", "text/csv", 1);
        // Without WRITE_EXTERNAL_STORAGE, the listener requests permission with request code 1
        // instead of saving.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // After the grant, the activity makes the page click its download element again, which
        // restarts the download through the listener.
        assertTrue(lastScript().contains("document.getElementById('download')") && lastScript().contains(".click()"));
    }

    /**
     * Builds chooser parameters in which only the accept types vary; every other member returns a
     * fixed value.
     */
    private static WebChromeClient.FileChooserParams accepting(String... types) {
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return types;
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
    }

    @Test
    public void fileChooserPicksTheFirstAcceptTypeAndCompletesThePageOnce() {
        start();
        List<Uri[]> results = new ArrayList<>();
        ValueCallback<Uri[]> page = results::add;
        WebChromeClient chrome = shadowOf(webview).getWebChromeClient();

        // true means the activity has taken the callback and will complete it later.
        assertTrue(chrome.onShowFileChooser(webview, page, accepting("image/*", "text/csv")));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // receiveResult delivers the picked URI to the activity's result handling, which passes it
        // to the page callback.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals(1, results.size());
        assertArrayEquals(new Uri[] {Uri.parse("content://media/1")}, results.get(0));

        // no accept type: any type; a cancel completes with nothing
        chrome.onShowFileChooser(webview, page, accepting(""));
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("*/*", picker.getType());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // A second result for the same request must not call the callback again, so the list grows
        // by only one.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(2, results.size());
        assertNull(results.get(1));
    }

    @Test
    public void shareAndStoreLinksOpenOutsideAndTheRestStayInTheWebView() {
        start();
        // A store link, a mail link and a share URL must each be handed to ACTION_VIEW outside the
        // app, and the override returns true for each.
        for (String outside : new String[] {"market://details?id=io.waiter.android", "mailto:help@example.com",
                "https://www.facebook.com/sharer/sharer.php?u=x"}) {
            assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, new WebRequest(outside)));
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(outside, opened.getDataString());
        }
        // The app's own URL returns false, so the WebView loads it itself and no activity starts.
        assertFalse(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview,
                new WebRequest(SolrizoApplication.appUrl + "/orders")));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // with no app for the link, it opens nowhere
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, new WebRequest("mailto:help@example.com")));
    }

    @Test
    public void backStepsThroughTheWebViewHistoryThenLeaves() {
        start();
        shadowOf(webview).setCanGoBack(true);
        // While the WebView has history, back calls goBack, consumes the key and leaves the
        // activity running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webview).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webview).setCanGoBack(false);
        // With no history, a full down and up back press goes to the activity's default handling,
        // which finishes it; goBack is not called again.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webview).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vibrateTakesMillisecondsAndZeroMeansOneSecond() {
        start();
        JavascriptInterface bridge = (JavascriptInterface) shadowOf(webview).getJavascriptInterface("android");
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Zero is replaced by 1000 ms, while any other value is passed through as milliseconds.
        bridge.vibrate(0);
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        bridge.vibrate(250);
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void thePlayReferrerReachesThePageWhenItFinishesLoading() {
        // Play's referrer service, as the install-referrer client finds and binds it
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        // Installs the store package and registers its referrer service with the bind intent
        // filter, so the install-referrer client can find and bind it during activity setup.
        PackageManager packageManager = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        play.versionCode = 80837300;
        shadowOf(packageManager).installPackage(play);
        shadowOf(packageManager).addServiceIfNotPresent(service);
        shadowOf(packageManager).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        Bundle details = new Bundle();
                        // The value ends in a double quote, so the expected script shows that it
                        // must be escaped inside the JavaScript string.
                        details.putString("install_referrer", "utm_source=flyer\"");
                        return details;
                    }
                });

        start();
        // Idling lets the service binding and the referrer reply complete before the page reports
        // that it finished loading.
        shadowOf(Looper.getMainLooper()).idle();
        // Finishing the page load is what sends the stored referrer to the page.
        shadowOf(webview).getWebViewClient().onPageFinished(webview, SolrizoApplication.appUrl);

        // The referrer arrives as a JSON-quoted string with its inner quote escaped, inside a
        // message flagged androidNative of type setReferrer.
        assertTrue(lastScript(), lastScript().startsWith(
                "let message={ androidNative: true, type: 'setReferrer', referrer: \"utm_source=flyer\\\"\" };"));
    }
}
