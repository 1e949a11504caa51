// Stand-in for the account app's content provider (authority com.awesomeit.account.provider, path
// userinfo) that utils/UserInfoContact queries: one row for LoginInfoProvider.userId of the stand-in
// server's data (the other methods as LoginInfoProvider's). Tests register it with Robolectric: Robolectric.setupContentProvider(AccountInfoProvider.class, AUTHORITY).
package standin.providers;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import schoolserver.SchoolData;

public class AccountInfoProvider extends LoginInfoProvider {
	public static final String AUTHORITY = "com.awesomeit.account.provider";

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor c = new MatrixCursor(new String[]{"teacher_no", "user_kind_name", "agency_no", "user_id", "user_no",
				"agency_name", "bm_kind", "user_kind", "is_central"});
		SchoolData.User u = LoginInfoProvider.user();
		if ("userinfo".equals(uri.getLastPathSegment()) && u != null)
			c.addRow(new Object[]{u.teacherNo, "학생", u.agencyNo, u.id, u.customerNo, "Center " + u.agencyNo, "0", "1", "0"});
		return c;
	}
}
