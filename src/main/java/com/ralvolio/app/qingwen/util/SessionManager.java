/*
 * Keeps the login state in one private SharedPreferences file and starts the Login activity
 * whenever that state reads as logged out. A successful login is recorded with storeLogin,
 * getDetailLogin reads back the id and name, and logout wipes the file before redirecting.
 */
package com.ralvolio.app.qingwen.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.ralvolio.app.qingwen.Login;

import java.util.HashMap;

public class SessionManager {
    /**
     * Only the id and name keys are public, because callers read them from the map returned by
     * getDetailLogin.
     */
    private static final String SHARE_NAME = "login_session";
    private static final String IS_LOGIN = "login_status";
    public static final String KEY_ID_USER = "id_user";
    public static final String KEY_NM_LENGKAP = "nm_lengkap";

    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    public SessionManager(Context context) {
        this.mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        // A single Editor is created here and reused by every write method, each of which ends in
        // commit(), a synchronous write on the calling thread.
        mEditor = mSharedPreferences.edit();
    }

    public void storeLogin(String id_user, String nm_lengkap) {
        // The flag, id and name go into one commit, so isLogin and getDetailLogin change together.
        mEditor.putBoolean(IS_LOGIN, true);
        mEditor.putString(KEY_ID_USER, id_user);
        mEditor.putString(KEY_NM_LENGKAP, nm_lengkap);
        mEditor.commit();
    }

    public HashMap<String, String> getDetailLogin() {
        // Builds a new map on each call; both values are null before storeLogin has run or after
        // logout.
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_ID_USER, mSharedPreferences.getString(KEY_ID_USER, null));
        user.put(KEY_NM_LENGKAP, mSharedPreferences.getString(KEY_NM_LENGKAP, null));
        return user;
    }

    public Boolean isLogin() {
        // A missing key defaults to false, so a fresh install counts as logged out.
        return mSharedPreferences.getBoolean(IS_LOGIN, false);
    }

    public void checkLogin() {
        if (!this.isLogin()){
            Intent loginLink = new Intent(mContext, Login.class);
            loginLink.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a non-Activity
            // context; the current screen is not finished here.
            loginLink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(loginLink);
        }
    }

    public void logout() {
        // clear() plus commit() must run before checkLogin; otherwise isLogin would still read
        // true and no redirect would happen.
        mEditor.clear();
        mEditor.commit();
        checkLogin();
        Toast.makeText(mContext, "Anda telah berhasil logout.", Toast.LENGTH_SHORT).show();
    }
}
