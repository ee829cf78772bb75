/*
 * Gives AppGlideRequests a RequestBuilder type of its own to return.
 */
package com.prilaren;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/** Request builder that AppGlideRequests hands out from as(). */
public class AppGlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * Package-private, so requests are made only through code in this package; every argument goes
     * straight to RequestBuilder.
     */
    AppGlideRequest(@NonNull Glide glide, @NonNull RequestManager manager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, manager, transcodeClass, context);
    }
}
