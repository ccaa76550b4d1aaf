/*
 * Holds one API key for a remote translation service and turns three requests on it into results
 * delivered to a caller's callback: translating text, detecting a text's language and listing
 * supported languages. Either init overload sets the key. Any request made while the key is empty
 * is answered at once with code 400, and nothing is sent. Each request builds a string parameter
 * map, logs it with the key masked and hands it to ApiClient. Success maps to code 200 with the
 * result as data, and failure maps to 400 with null data. The translate flag is only stored and
 * read back, and no request consults it.
 */
package com.solrotra.sdk.oversea.na.module.translate;

import android.content.Context;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiClient;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.DetectCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.SupportLanguageCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.TranslateResultCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.DetectData;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.TranslateData;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslateManager {

    /**
     * Single shared instance, created lazily by create() under the class lock.
     */
    private static TranslateManager instance;

    /**
     * API key sent with every request; while it is empty, all three request methods fail fast with
     * 400.
     */
    private String mKey;

    private boolean isNeedTranslate;

    private String TAG = "TranslateManager";

    private TranslateManager() {
        this.mKey = "";
        this.isNeedTranslate = false;
    }

    private static TranslateManager create() {
        synchronized (TranslateManager.class) {
            if (instance == null) instance = new TranslateManager();
        }
        return instance;
    }

    /**
     * Returns an existing instance without locking; only when none exists yet does it go through
     * create(), which checks again under the lock so two first callers get the same object.
     */
    public static TranslateManager getInstance() {
        return instance == null ? TranslateManager.create() : instance;
    }

    /**
     * Looks up a string resource by name; an id of 0 is treated as no such resource and leaves the
     * current key unchanged.
     */
    public void init(Context context){
        int stringID = ResourcesUtils.getStringID("rastar_google_translate_key", context);
        if (0 != stringID) {
            mKey = context.getResources().getString(stringID);
        }
    }

    /**
     * Takes the key from the "key" field of a JSON object string. Valid JSON without that field
     * sets the key to empty, so later requests fail with 400; text that is not a JSON object
     * leaves the current key as it was.
     */
    public void init(String translateInfo){
        try {
            JSONObject translateObj = new JSONObject(translateInfo);
            mKey = translateObj.optString("key", "");
        } catch (JSONException e) {
            return;
        }
    }

    public boolean isNeedTranslate() {
        return isNeedTranslate;
    }

    public void setNeedTranslate(boolean needTranslate) {
        isNeedTranslate = needTranslate;
    }

    public void translateText(String sourceText, String fromLanguage, String toLanguage, final RastarCallback callback){

        if(TextUtils.isEmpty(mKey)){
            if(callback != null){
                callback.onResult(new RastarResult(400, null, "Google translation key not found."));
            }
            return;
        }

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("q", sourceText);
        hashMap.put("source", fromLanguage);
        hashMap.put("target", toLanguage);
        hashMap.put("format", "text");
        hashMap.put("key", mKey);

        // The key is replaced with *** so it stays out of the log; the empty-key check above also
        // means replace never runs with an empty search string.
        LogUtils.d(TAG, "translatePost --> hashMap==" + hashMap.toString().replace(mKey, "***"));

        // With a null callback the request is still sent, but its outcome is only logged.
        ApiClient.getInstance().translate(ApiUrl.API_GOOGLE_TRANSLATE, hashMap, new TranslateResultCallback() {
            @Override
            public void onSuccess(TranslateData value) {
                LogUtils.d(TAG, "translatePost --> translatePostRequest  -->onSuccess ");
                if(callback != null){
                    // Only the first entry of the translations list is used, and its translated
                    // text becomes the result's data.
                    TranslateData.ResultData.Translations tranResult = value.getData().getTranslations().get(0);
                    callback.onResult(new RastarResult(200, tranResult.getTranslatedText(), "Translate text success"));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                LogUtils.d(TAG, "translatePost --> translatePostRequest  -->onFailure -->exception ==" + exception.toString());
                if(callback != null){
                    callback.onResult(new RastarResult(400, null, "Translate text failed"));
                }
            }
        });
    }

    public void detectTextLanguage(String sourceText, final RastarCallback callback){

        if(TextUtils.isEmpty(mKey)){
            if(callback != null){
                callback.onResult(new RastarResult(400, null, "Google translation key not found."));
            }
            return;
        }

        // Only the text and the key are sent; the language reported by DetectData becomes the
        // result data.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("q", sourceText);
        hashMap.put("key", mKey);

        LogUtils.d(TAG, "DetectPost --> hashMap==" + hashMap.toString().replace(mKey, "***"));

        ApiClient.getInstance().detectLanguage(ApiUrl.API_GOOGLE_DETECT, hashMap, new DetectCallback() {
            @Override
            public void onSuccess(DetectData value) {
                LogUtils.d(TAG, "DetectPost --> translatePostRequest  -->onSuccess " + value.toString());
                if(callback != null){
                    callback.onResult(new RastarResult(200, value.getLanguage(), "Detect language success"));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                LogUtils.d(TAG, "DetectPost --> translatePostRequest  -->onFailure -->exception ==" + exception.toString());
                if(callback != null){
                    callback.onResult(new RastarResult(400, null, "Detect language failed"));
                }
            }
        });
    }

    public void getSupportedLanguage(final RastarCallback callback){

        if(TextUtils.isEmpty(mKey)){
            if(callback != null){
                callback.onResult(new RastarResult(400, null, "Google translation key not found."));
            }
            return;
        }

        HashMap<String, String> hashMap = new HashMap<>();
        // The target parameter goes out with an empty value, and on success the response string is
        // passed on unchanged as the result data.
        hashMap.put("target", "");
        hashMap.put("key", mKey);

        LogUtils.d(TAG, "LanguageGet --> hashMap==" + hashMap.toString().replace(mKey, "***"));

        ApiClient.getInstance().listLanguages(ApiUrl.API_GOOGLE_LANGUAGE, hashMap, new SupportLanguageCallback() {
            @Override
            public void onSuccess(String value) {
                LogUtils.d(TAG, "LanguageGet --> translateGetRequest  -->onSuccess ");
                if(callback != null){
                    callback.onResult(new RastarResult(200, value, "Get supported language success"));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                LogUtils.d(TAG, "LanguageGet --> translateGetRequest  -->onFailure -->exception ==" + exception.toString());
                if(callback != null){
                    callback.onResult(new RastarResult(400, null, "Get supported language failed"));
                }
            }
        });
    }


}
