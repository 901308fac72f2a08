/*
 * A Glide configuration hook that sets DecodeFormat.PREFER_ARGB_8888 on the builder it receives.
 */
package com.mivorio.dev825100.app981666;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a
{
	@Override public final void a(f_2 builder)
	{
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
