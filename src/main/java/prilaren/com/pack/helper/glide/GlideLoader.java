/*
 * Builds Glide requests that send the app's User-Agent header and report failed loads to
 * NetworkHelper. The loadImage methods wrap the url in HeadersGlideUrl and attach the error
 * logger. The loadFileOrUrl methods skip both for urls that start with "file:". Each method
 * returns a RequestBuilder, so the caller still chooses the target.
 */
package prilaren.com.pack.helper.glide;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prilaren.network.NetworkHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GlideLoader {

    /**
     * Sends one report for each IOException among the root causes. An HttpException sends its
     * status code with a null exception; any other IOException sends the exception with -1. Causes
     * that are not IOExceptions are not reported.
     */
    public static <R> RequestListener<R> createErrorLogger(@Nullable String url) {
        return new RequestListener<R>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<R> target, boolean isFirstResource) {
                if (e != null) {
                    for (Throwable t : e.getRootCauses()) {
                        if (t instanceof IOException) {
                            IOException io = (IOException) t;
                            if (io instanceof HttpException) {
                                int statusCode = ((HttpException) io).getStatusCode();
                                NetworkHelper.getInstance().reportError(null, statusCode, url);
                            } else {
                                NetworkHelper.getInstance().reportError(io, -1, url);
                            }
                        }
                    }
                }
                // Returning false lets Glide carry on with its usual failure handling, such as the
                // error drawable and the target's failure callback.
                return false;
            }

            @Override
            public boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource) {
                // Returning false lets the resource still reach the target.
                return false;
            }
        };
    }

    /**
     * The lambda runs each time Glide reads the headers, so every read builds a new map holding
     * the current user agent.
     */
    public static GlideUrl createHeaderUrl(@Nullable String url) {
        return new HeadersGlideUrl(url, () -> {
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", NetworkHelper.getInstance().getUserAgent());
            return headers;
        });
    }

    @NonNull
    public static RequestBuilder<Drawable> loadImage(@NonNull Activity activity, @Nullable String url) {
        // The listener is added to this request only, so it hears only this url's load.
        return Glide.with(activity)
                .load(createHeaderUrl(url))
                .addListener(createErrorLogger(url));
    }

    /**
     * Makes the same request as loadImage, but Glide.with(view) binds it to the lifecycle of the
     * view's host.
     */
    @NonNull
    public static RequestBuilder<Drawable> loadImageView(@NonNull View view, @Nullable String url) {
        return Glide.with(view)
                .load(createHeaderUrl(url))
                .addListener(createErrorLogger(url));
    }

    @NonNull
    public static RequestBuilder<Drawable> loadFileOrUrl(@NonNull Activity activity, @Nullable String url) {
        // A file url loads as a plain string, without headers or the error logger, so its failures
        // are not reported. A null url goes to loadImage.
        if (url != null && url.startsWith("file:")) {
            return Glide.with(activity).load(url);
        } else {
            return loadImage(activity, url);
        }
    }

    @NonNull
    public static RequestBuilder<Drawable> loadFileOrUrlView(@NonNull View view, @Nullable String url) {
        // Twin of loadFileOrUrl that uses the view: file urls load directly, and every other url
        // goes to loadImageView.
        if (url != null && url.startsWith("file:")) {
            return Glide.with(view).load(url);
        } else {
            return loadImageView(view, url);
        }
    }
}
