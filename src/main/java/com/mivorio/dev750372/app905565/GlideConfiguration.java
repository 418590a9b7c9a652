/*
 * Glide module that makes Glide prefer full 32-bit ARGB_8888 decoding for the images it loads and
 * registers no extra components.
 */
package com.mivorio.dev750372.app905565;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration
	implements GlideModule
{
	@Override
	public final void applyOptions( Context context, GlideBuilder builder )
	{
		builder.setDecodeFormat( DecodeFormat.PREFER_ARGB_8888 );
	}

	@Override
	public final void registerComponents( Context context, Glide glide )
	{
	}
}
