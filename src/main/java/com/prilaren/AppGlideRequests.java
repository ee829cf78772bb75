/*
 * Narrows Glide's request manager so that the request builders it hands out are AppGlideRequest
 * instances and its default options are AppGlideOptions. as() builds the subtype directly. The
 * other factory methods call the base method and cast the result, which works because the base
 * class routes its builders through as(). Options passed in as any other type are wrapped before
 * they are stored.
 */
package com.prilaren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class AppGlideRequests extends RequestManager {
    public AppGlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @NonNull
    public AppGlideRequests addDefaultRequestListener(RequestListener<Object> requestListener) {
        // The cast holds because the base method returns this manager itself.
        return (AppGlideRequests) super.addDefaultRequestListener(requestListener);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Options already of the app subtype are stored unchanged. Any other options are applied
        // onto a fresh AppGlideOptions, so the stored options can always be treated as that
        // subtype.
        if (requestOptions instanceof AppGlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            //如果requestOptions不是AppGlideOptions类型,就在外面包裹一层
            super.setRequestOptions(new AppGlideOptions().apply(requestOptions));
        }
    }

    @Override
    @NonNull
    @CheckResult
    public <ResourceType> AppGlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Builders are created only here. The other factory methods reach this method through the
        // base class, which is why their casts succeed.
        return new AppGlideRequest<>(glide, this, resourceClass, context);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<Bitmap> asBitmap() {
        return (AppGlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<Drawable> asDrawable() {
        return (AppGlideRequest<Drawable>) super.asDrawable();
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<File> asFile() {
        return (AppGlideRequest<File>) super.asFile();
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<Drawable> load(@Nullable String string) {
        return (AppGlideRequest<Drawable>) super.load(string);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<Drawable> load(@Nullable File file) {
        return (AppGlideRequest<Drawable>) super.load(file);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<Drawable> load(@Nullable @DrawableRes @RawRes Integer resourceId) {
        return (AppGlideRequest<Drawable>) super.load(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<Drawable> load(@Nullable Object model) {
        return (AppGlideRequest<Drawable>) super.load(model);
    }
}
