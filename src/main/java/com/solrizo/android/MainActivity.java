/*
 * Hosts the web app in a full-screen WebView and links it to the device. onCreate sets things up
 * in order: connectivity listening, an asynchronous install-referrer lookup, WebView settings and
 * a JavaScript bridge named "android", then handlers for downloads, navigation and file choosing,
 * the first page load, and a USB permission receiver. The referrer is sent to the page through a
 * NativeMessageHandler queue each time a page finishes loading. Permission results go back into
 * the page: a storage grant clicks the report download button again, and the location result
 * either sends an error or continues the payment. CSV data-URL downloads are decoded into the
 * public Downloads folder and then offered to a viewer app.
 */
package com.solrizo.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import io.waiter.android.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

/**
 * Gets connectivity callbacks from ConnectionManager, but only the callback for a regained
 * connection does anything.
 */
public class MainActivity extends Activity implements ConnectionManager.OnConnectivityChangeListener {
    protected WebView webview;
    protected FrameLayout loaderFrameLayout;
    protected TextView noInternetConnectionTextView;
    /**
     * Callback for the page's pending file chooser. It is kept until onActivityResult answers it.
     * If a new chooser opens first, it is answered with null.
     */
    protected ValueCallback<Uri[]> uploadFileCallback;
    protected ConnectionManager connectionManager;
    protected JavascriptInterface javascriptInterface;
    /**
     * Set asynchronously by the referrer client and null until then. Pages that finish loading
     * before it arrives get no referrer message.
     */
    protected String referrer;
    protected InstallReferrerClient referrerClient;

    /**
     * Request code checked in onRequestPermissionsResult. A denial sends an error text to the
     * page. Any other outcome calls pay(), including an empty result array.
     */
    public static final int REQUEST_CODE_LOCATION_TO_PAY = 10001;

    /**
     * Kept as a field so onDestroy can unregister the receiver that onCreate registers last.
     */
    private ThermalPrintExecutor.UsbPermissionReceiver usbPermissionReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        connectionManager = new ConnectionManager(this);
        // This activity is the listener; onDestroy unregisters it.
        connectionManager.registerConnectivityChangeBroadcastReceiver(this, this);
        
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        // The connection is asynchronous. Only an OK response stores a referrer. Any other
        // response code, or a disconnect, leaves referrer null.
        referrerClient.startConnection(new InstallReferrerStateListener() {
              @Override
              public void onInstallReferrerSetupFinished(int responseCode) {
                  switch (responseCode) {
                  case InstallReferrerClient.InstallReferrerResponse.OK:
                      // If the lookup throws, the exception is swallowed and referrer stays unset.
                      try {
                          ReferrerDetails response = referrerClient.getInstallReferrer();
                          referrer = response.getInstallReferrer();
                      } catch (Exception e) {
                      }
                      break;
                  }
              }

              @Override
              public void onInstallReferrerServiceDisconnected() {
              }
            });
            
        // These three views take turns being visible: the loader until a page finishes, the
        // WebView, and the no-connection text after the app URL fails to load.
        loaderFrameLayout = findViewById(R.id.loaderFrameLayout);
        noInternetConnectionTextView = findViewById(R.id.noInternetConnectionTextView);
        webview = findViewById(R.id.webview);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.setBackgroundColor(0xFFDCE1E3);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.setAcceptThirdPartyCookies(webview, true);
        cm.acceptCookie();
        CookieManager.setAcceptFileSchemeCookies(true);

        javascriptInterface = new JavascriptInterface(this, webview);
        // Page scripts reach the bridge as window.android. The bridge also holds the WebView so it
        // can run scripts back into the page, as onPageFinished does.
        webview.addJavascriptInterface(javascriptInterface, "android");

        String userAgentString = webSettings.getUserAgentString();
        // Example: "<default agent> Solrizo/<versionName> flavor/pos". If the package lookup
        // fails, the version part is dropped, giving "<default agent> Solrizo flavor/pos".
        String appendableUserAgentString = userAgentString + " Solrizo";
        
        try {
            // Looks up this app's own version name for the user agent. If the lookup fails, the
            // version is left out.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appendableUserAgentString = appendableUserAgentString + "/" + pInfo.versionName;
        } catch(PackageManager.NameNotFoundException e) {}

        appendableUserAgentString = appendableUserAgentString + " flavor/pos";
        webSettings.setUserAgentString(appendableUserAgentString);
        
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Remote inspection of the WebView is turned on only in development builds.
        if (SolrizoApplication.IS_DEVELOPMENT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only data: URLs are handled. Downloads with any other scheme are ignored here.
                if (Objects.equals(Uri.parse(url).getScheme(), "data")) {
                    // Without storage permission, nothing is saved here. The permission request
                    // below uses code 1, and a later grant clicks the page's download button,
                    // which starts a fresh download.
                    if (ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Reads the download attribute of the anchor whose href equals this URL,
                        // so the page's suggested file name is used.
                        webview.evaluateJavascript("document.querySelector('[href=\"" + url + "\"]').download", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                // evaluateJavascript returns the value JSON-encoded, so the
                                // surrounding quotes are stripped. An empty attribute, or null when
                                // no anchor has this URL, falls back to the default name.
                                String fileName = value.replaceAll("^\"|\"$", "");
                                if (fileName.isEmpty() || value.equals("null")) { 
                                    fileName = "solrizo report.csv";
                                }
                                createAndSaveCsvFromDataUrl(url, fileName);
                            }
                        });
                    } else {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based variant hands off to the string variant, so both follow the
                // same rule.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // market:, mailto: and Facebook share links are handed to an outside app, and true
                // stops the WebView from loading them. Returning false for everything else keeps
                // navigation inside the WebView.
                if (url.startsWith("market:") || url.startsWith("mailto:") || url.contains("facebook.com/sharer")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app on the device handles the link, so it opens nowhere.
                        Log.d("Solrizo", "no app opens " + url);
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("Solrizo", "onPageFinished " + url);
                // Every finished page hides the loader and shows the WebView, including a page
                // that failed.
                loaderFrameLayout.setVisibility(View.GONE);
                webview.setVisibility(View.VISIBLE);

                // The offline text is hidden only if ConnectionManager last saw the internet as
                // available.
                if (connectionManager.wasInternetAvailable() && noInternetConnectionTextView.getVisibility() == View.VISIBLE) {
                    noInternetConnectionTextView.setVisibility(View.GONE);
                }

                // This runs after every finished page, so the referrer is sent again on each
                // navigation. If the page's handler exists, it gets the message at once. Otherwise
                // a handler object holding the message in a queue is created for the page to read
                // later.
                if (referrer != null && !referrer.trim().isEmpty()) {
                    // the referrer is quoted as a JS string literal so it cannot break out of the script
                    javascriptInterface.executeJavascript("let message={ androidNative: true, type: 'setReferrer', referrer: " + JSONObject.quote(referrer) + " };window.NativeMessageHandler && window.NativeMessageHandler.onReceiveMessage ? window.NativeMessageHandler.onReceiveMessage(message) : (window.NativeMessageHandler = { queue: [message] })");
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.d("Solrizo", "onReceivedError "  + error.getDescription());
                // Only a failure of the exact app URL switches to the offline view. Errors on
                // subresources or other pages are only logged.
                if (request.getUrl().toString().equals(SolrizoApplication.appUrl)) {
                    loaderFrameLayout.setVisibility(View.GONE);
                    webview.setVisibility(View.GONE);
                    noInternetConnectionTextView.setVisibility(View.VISIBLE);

                    connectionManager.showDialogNoWifiAndNoDataConnections(MainActivity.this);
                }
            }
        });

        
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Only one chooser can be pending. An earlier unanswered callback is cancelled
                // with null so the WebView is not left waiting on it.
                if (uploadFileCallback != null) {
                    uploadFileCallback.onReceiveValue(null);
                }
                uploadFileCallback = filePathCallback;

                String[] acceptTypeArray = fileChooserParams.getAcceptTypes();
            
                String acceptType = "*/*";
                if (acceptTypeArray.length > 0 && !acceptTypeArray[0].isEmpty()) {
                    acceptType = acceptTypeArray[0];
                }
            
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(acceptType);
            
                // The result arrives in onActivityResult, which does not check the request code.
                startActivityForResult(intent, 1);
                return true;
            }
        });

        webview.loadUrl(SolrizoApplication.appUrl);

        // This executor exists only to own the USB permission receiver. PrintExecutor creates its
        // own executors for printing.
        ThermalPrintExecutor thermalPrintExecutor = new ThermalPrintExecutor(this);
        usbPermissionReceiver = thermalPrintExecutor.new UsbPermissionReceiver();
        IntentFilter filter = new IntentFilter(ThermalPrintExecutor.ACTION_USB_PERMISSION);
        registerReceiver(usbPermissionReceiver, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result, a missing intent or a missing data string all answer the chooser
        // with null, which tells the page no file was picked. Only the intent's single data URI is
        // passed on.
        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                if (dataString == null) {
                    results = null;
                } else {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
       
        if (uploadFileCallback != null) {
            uploadFileCallback.onReceiveValue(results);
            // Cleared after answering so the same callback is never answered twice.
            uploadFileCallback = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops connectivity callbacks and closes the referrer connection before the activity is
        // torn down.
        connectionManager.unregisterConnectivityChangeBroadcastReceiver(this);
        referrerClient.endConnection();
        super.onDestroy();

        if (usbPermissionReceiver != null) {
            unregisterReceiver(usbPermissionReceiver);
        }
    }

    @Override
    public void onInternetConnectionAvailable() {
        // Acts only while the offline text is showing. The view changes and the reload are posted
        // to the UI thread.
        if (noInternetConnectionTextView.getVisibility() == View.VISIBLE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loaderFrameLayout.setVisibility(View.VISIBLE);
                    noInternetConnectionTextView.setVisibility(View.GONE);
                    webview.loadUrl(SolrizoApplication.appUrl);
                }
            });
        }
    }

    /**
     * Losing the connection changes nothing on screen. The offline view appears only when loading
     * the app URL fails.
     */
    @Override
    public void onInternetConnectionMissing() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the storage request from the download listener. After a grant, the page
        // element with id 'download' is clicked to repeat the download, now with permission.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            for (String permission : permissions) {
                if (permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    webview.evaluateJavascript("javascript:(function(){reportsDownloadButton=document.getElementById('download');reportsDownloadButton.click();})()", null);
                }
            }
        }

        if (requestCode == REQUEST_CODE_LOCATION_TO_PAY) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                javascriptInterface.sendError("Location services are required to use a POS terminal. Long press on the Solrizo icon and the click App Info. Click Permissions and then Location and then Allow only while using the app.");
            } else {
                javascriptInterface.pay();
            }
        }
    }

    /**
     * Accepts only URLs shaped like data:<type>;base64,<payload> whose part before "base64,"
     * contains "csv". Each failed check shows a toast and writes nothing. The file name comes from
     * the page's download attribute or the default name.
     */
    public void createAndSaveCsvFromDataUrl(String dataUrl, String fileName) {
        if (dataUrl.contains("base64,")) {
            // A limit of 2 splits only at the first marker and keeps the rest as the payload.
            String[] splittedDataUrl = dataUrl.split("base64,", 2);
            if (splittedDataUrl.length == 2) {
                String anchorLinkDescriptor = splittedDataUrl[0];
                if (anchorLinkDescriptor.contains("csv")) {
                    byte[] fileData;
                    fileData = Base64.decode(splittedDataUrl[1], Base64.DEFAULT);
                    // A payload that decodes to zero bytes is treated as a failure.
                    if (fileData.length > 0) {
                        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        File file = new File(directory, fileName);
                        try {
                            // Rejects names that resolve outside Downloads, such as "../x.csv".
                            // This check runs before the directory is created.
                            if (!isInsideDirectory(directory, file)) {
                                Toast.makeText(this, "Invalid file name", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (!directory.exists()) {
                                directory.mkdirs();
                            }

                            if (!file.exists()) {
                                file.createNewFile();
                            }

                            // An existing file with the same name is overwritten.
                            // The stream is closed also when writing fails.
                            try (OutputStream fileOutputStream = new FileOutputStream(file)) {
                                fileOutputStream.write(fileData);
                            }

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // The authority is the package name plus ".provider". FileProvider
                            // requires it to match a provider declared for this app.
                            Uri fileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
                            intent.setDataAndType(fileUri, "text/csv");
                            // The read grant lets the receiving app open the content URI without
                            // any storage permission.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // If no installed app views text/csv, the file stays saved and only a
                            // toast is shown.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                Toast.makeText(this, "Invalid intent cannot start activity", Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            Toast.makeText(this, "Failed to create or write csv file - " + e, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, "Failed to instantiate base64 encoded data of .csv file", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Unsupported download for file type extension", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Malformed base64 encoded data", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Unsupported anchor link data content", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The added
     * separator keeps a sibling such as Downloads2 from passing as inside Downloads. A file equal
     * to the directory itself also fails.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String directoryPath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(directoryPath + File.separator);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history. Only when there is no earlier page does
        // the default handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
