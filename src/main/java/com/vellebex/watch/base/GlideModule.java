/*
 * Empty AppGlideModule carrying the annotation so that Glide generates its app-level API.
 */
package com.vellebex.watch.base;

import com.bumptech.glide.module.AppGlideModule;

@com.bumptech.glide.annotation.GlideModule
public class GlideModule extends AppGlideModule {
}
