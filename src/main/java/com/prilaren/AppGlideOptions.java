package com.prilaren;

import com.bumptech.glide.request.RequestOptions;

/** Request options that AppGlideRequests keeps as its stored options. */
public class AppGlideOptions extends RequestOptions {
}
