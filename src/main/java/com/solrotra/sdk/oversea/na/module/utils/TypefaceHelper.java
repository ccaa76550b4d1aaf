/*
 * Loads a Typeface through its Builder, from an assets path or a file path, and lets the built
 * helper apply it to any number of TextViews. Each load call replaces whatever the builder held,
 * so the last one before build() wins. An empty path or a missing file leaves the typeface null,
 * and the instance setTypeface then does nothing.
 */
package com.solrotra.sdk.oversea.na.module.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.File;

public class TypefaceHelper {
    private Typeface mTypeface;

    private TypefaceHelper(Builder builder) {
        mTypeface = builder.typeface;
    }

    public void setTypeface(TextView textView) {
        if ((textView != null) && (mTypeface != null)) {
            textView.setTypeface(mTypeface);
        }
    }

    public static class Builder {
        private Typeface typeface;

        /**
         * 通过给定的名字从assets里面创建一种字体。字体应该是有效的.
         *
         * @param assetPath (此路径为文件在assets下的相对路径，如果父目录为根目录，则不用加参数）
         */
        public Builder loadTypefaceFromAssets(@NonNull Context context, String assetPath) {
            if (TextUtils.isEmpty(assetPath)) {
                typeface = null;
                return this;
            }
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            return this;
        }

        /**
         * 通过给定的名字从指定的文件中加载字体.
         */
        public Builder loadTypefaceFromFile(String filePath) {
            if (TextUtils.isEmpty(filePath)) {
                typeface = null;
                return this;
            }
            File file = new File(filePath);
            // Checking existence first means a missing file just leaves the typeface null.
            if (file.exists()) {
                typeface = Typeface.createFromFile(file);
            } else {
                typeface = null;
            }

            return this;
        }

        public TypefaceHelper build() {
            return new TypefaceHelper(this);
        }
    }

    /**
     * Unlike the instance method, this applies the given typeface directly with no null checks, so
     * textView must not be null.
     */
    public static void setTypeface(TextView textView, Typeface typeface) {
        textView.setTypeface(typeface);
    }


}
