// Stand-in for the login app's content provider (authority com.zalravan.hssb.login) that LoginActivity
// asks with call("getCustomer()"): the signed-in student of the stand-in server's data (stubs/server/data).
// Tests (and the start) register it with Robolectric: Robolectric.setupContentProvider(LoginInfoProvider.class, AUTHORITY).
package standin.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.nio.file.Paths;

import schoolserver.SchoolData;
import schoolserver.SchoolServer;

public class LoginInfoProvider extends ContentProvider {
	public static final String AUTHORITY = "com.zalravan.hssb.login";
	/** The student signed in to the other apps (an id of users.txt); AccountInfoProvider answers for the same one. */
	public static String userId = "student01";

	static SchoolData.User user() {
		try {
			return new SchoolData(Paths.get(SchoolServer.DEFAULT_DATA)).user(userId);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** getCustomer(): mCustomerName, mId, mCustomerNo (int), mPassword (SHA-256 hex, as the login request takes it). */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		SchoolData.User u = user();
		Bundle b = new Bundle();
		if ("getCustomer()".equals(method) && u != null) {
			b.putString("mCustomerName", u.name);
			b.putString("mId", u.id);
			b.putInt("mCustomerNo", Integer.parseInt(u.customerNo));
			b.putString("mPassword", u.passwordHash());
		}
		return b;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
