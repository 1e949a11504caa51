package com.zalravan.fourskillbefly;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * ContentResolver.call as Android does it: a provider that is not installed throws
 * IllegalArgumentException (Robolectric's own returns null, which LoginActivity.initData takes for the
 * login app being there). For the tests and the start that run LoginActivity without that app.
 */
@Implements(ContentResolver.class)
public class AndroidCallShadow extends ShadowContentResolver {
	@Implementation
	@Override
	protected Bundle call(Uri uri, String method, String arg, Bundle extras) {
		// getProvider is null when no provider is registered for the authority. Throwing here
		// makes LoginActivity treat the login app as absent, as on a device.
		if (getProvider(uri) == null)
			throw new IllegalArgumentException("Unknown URI " + uri);
		return super.call(uri, method, arg, extras);
	}
}
