package com.vellebex.watch.base;

import com.bumptech.glide.request.RequestOptions;

/**
 * Request options that GlideRequests keeps as its defaults.
 */
public final class GlideOptions extends RequestOptions {
}
