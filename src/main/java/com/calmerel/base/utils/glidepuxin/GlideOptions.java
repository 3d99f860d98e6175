package com.calmerel.base.utils.glidepuxin;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type GlideRequests keeps as its defaults (the options class of Glide's generated
 * API, which this package writes by hand).
 */
public final class GlideOptions extends RequestOptions {
}
