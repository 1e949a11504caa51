/*
 * Reads one row of user information from a content provider and exposes its columns through a
 * UserInfo holder. getUserInfo queries the provider's userinfo path, copies each column of the
 * first row into the holder's map as a string, and then closes the cursor. Each getter looks up a
 * fixed column name, so it returns null when there is no such column, no row or no cursor.
 */
package com.zalravan.fourskillbefly.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;

public class UserInfoContact {
    private static final String AUTHORITY = "com.awesomeit.account.provider";
    private static final String BASE_PATHS = "userinfo";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri BASE_PATH_URI = BASE_URI.buildUpon().appendPath(BASE_PATHS).build();

    /**
     * Values are keyed by column name exactly as the provider reports them, and no getter converts
     * types.
     */
    public static class UserInfo {
        HashMap<String, String> info = new HashMap<>();

        public String getTeacher_no() {
            return info.get("teacher_no");
        }

        public String getUser_kind_name() {
            return info.get("user_kind_name");
        }

        public String getAgency_no() {
            return info.get("agency_no");
        }

        public String getUser_id() {
            return info.get("user_id");
        }

        public String getUser_no() {
            return info.get("user_no");
        }

        public String getAgency_name() {
            return info.get("agency_name");
        }

        public String getBm_kind() {
            return info.get("bm_kind");
        }

        public String getUser_kind() {
            return info.get("user_kind");
        }

        public String getIs_central() {
            return info.get("is_central");
        }
    }

    public static UserInfo getUserInfo(Context context) {
        UserInfo userInfo = new UserInfo();

        // Null projection and selection ask for every column of every row; only the first row is
        // read.
        Cursor result = context.getContentResolver().query(UserInfoContact.BASE_PATH_URI, null, null, null, null);
        if (result != null) {
            // An empty cursor leaves the map empty, but the caller still gets a non-null UserInfo.
            if (result.moveToFirst()) {
                for (String col : result.getColumnNames())
                    userInfo.info.put(col, result.getString(result.getColumnIndex(col)));
            }
            result.close();
        }

        return userInfo;
    }
}
