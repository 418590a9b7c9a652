package com.mivorio.dev750372.app905565;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration
	implements GlideModule
{
	@Override
	public final void a( GlideBuilder builder )
	{
		// Images decoded through this builder prefer the 32-bit ARGB_8888 format.
		builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
	}
}
