/*
 * Forwards page load progress to SdkWebCallback, replaces JavaScript confirm and prompt boxes with
 * native AlertDialogs, and serves file inputs with a system image picker. The picker is started
 * from the Context cast to an Activity. Its result arrives only if the host forwards its
 * onActivityResult to this class's onActivityResult. The pending ValueCallback is held in
 * mFilePathCallback between those two calls. The remaining overrides keep WebChromeClient's
 * default behavior.
 */
package com.solrotra.sdk.oversea.na.framework.webwrapper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.solrotra.sdk.library.utils.ResourceUtils;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;

public class SdkWebChromeClient extends WebChromeClient {

    private SdkWebCallback mCallback;
    private Context mContext;
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Request code that marks picker results as belonging to this client, so onActivityResult can
     * ignore the rest.
     */
    private static final int RC_PICK_FILE = RSCallbackManagerImpl.RequestCodeOffset.PICK_FILE.toRequestCode();

    /**
     * The context must be an Activity for file choosing; any other Context makes the cast in
     * onShowFileChooser fail, and the page gets a null result.
     */
    public SdkWebChromeClient(Context context, SdkWebCallback sdkWebCallback) {
        mCallback = sdkWebCallback;
        mContext = context;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // The dialog is built on the WebView's context, while button labels are looked up by
        // resource name through mContext.
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle("Alert")
                .setMessage(message)
                .setPositiveButton(ResourceUtils.getStringByName("rastar_sdk_confirm", mContext), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setNeutralButton(ResourceUtils.getStringByName("rastar_sdk_cancel", mContext), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
        // Each dialog path resolves the JsResult exactly once (confirm, cancel button or cancel
        // event), so the page script waiting on confirm() is always released.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        // Consumes every key, including back, so the dialog cannot be closed with keys and must be
        // answered with a button.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //屏蔽返回键
                return true;
            }
        });
        builder.create().show();
        // Returning true tells the WebView that this client shows the dialog and will resolve the
        // result itself.
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle("Alert")
                .setMessage(message);
        // Single-line field prefilled with the page's default value; the page gets whatever is in
        // it on confirm, possibly an empty string.
        final EditText editText = new EditText(view.getContext());
        editText.setSingleLine();
        editText.setText(defaultValue);
        builder.setView(editText)
                .setPositiveButton(ResourceUtils.getStringByName("rastar_sdk_confirm", mContext), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm(editText.getText().toString());
                    }
                })
                .setNeutralButton(ResourceUtils.getStringByName("rastar_sdk_cancel", mContext), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //屏蔽返回键
                return true;
            }
        });
        builder.create().show();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // mCallback must be non-null; the WebView reports progress from 0 to 100.
        mCallback.loading(newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onRequestFocus(WebView view) {
        super.onRequestFocus(view);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        // Stored until onActivityResult delivers the picked Uris.
        mFilePathCallback = filePathCallback;
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Restricts the picker to images; fileChooserParams, including any accept types from
            // the page, is not consulted.
            intent.setType("image/*");
            ((Activity) mContext).startActivityForResult(Intent.createChooser(intent, "File Chooser"), RC_PICK_FILE);
        } catch (Exception e) {
            // If the picker cannot be started, for example because mContext is not an Activity,
            // the callback gets null at once, so the file input is released and can be used again.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
        }
        // Always true, so the WebView leaves the callback to this client.
        return true;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        // Returns true only for this request code while a pick is pending, so the host can pass
        // other results to other handlers.
        if (requestCode == RC_PICK_FILE && mFilePathCallback != null) {
            handled = true;
            Uri[] results = null;
            // A cancelled pick or missing data leaves results null, which the page treats as no
            // file chosen.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        String dataString = data.getDataString();
                        ClipData clipData = data.getClipData();
                        // ClipData is used for multiple selection; for example, two picked images
                        // give a two-element array, while a single pick falls back to the data
                        // string or getData.
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item path = clipData.getItemAt(i);
                                results[i] = path.getUri();
                            }
                        } else {
                            if (dataString != null)
                                results = new Uri[]{Uri.parse(dataString)};
                            else
                                results = new Uri[]{data.getData()};
                        }
                    } else {
                        results = new Uri[]{data.getData()};
                    }
                }
            }
            mFilePathCallback.onReceiveValue(results);
            // Cleared so that a repeated result with the same code is not handled and does not
            // reach an already-answered callback.
            mFilePathCallback = null;
        }
        return handled;
    }
}
