/*
 * Holds the signed-in customer in the private preferences file "session": createLoginSession
 * writes the flag and four fields, getUserDetails reads the fields back, and checkLogin and
 * logoutUser send the user to Login through showLogin.
 */
package meltatro.myospaz.meltatro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The signed-in customer, kept in SharedPreferences.
 */
public class SessionManager {
    private static final String IS_LOGIN = "isLoggedIn";
    /**
     * Must match the keys written in createLoginSession, because getUserDetails reads exactly
     * these.
     */
    private static final String[] KEYS = {"name", "email", "mobile", "password"};

    SharedPreferences pref;
    Context context;

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public void createLoginSession(String name, String email, String mobile, String password) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getUserDetails right after sees the new values.
        pref.edit()
                .putBoolean(IS_LOGIN, true)
                .putString("name", name)
                .putString("email", email)
                .putString("mobile", mobile)
                .putString("password", password)
                .apply();
    }

    public void checkLogin() {
        if (!pref.getBoolean(IS_LOGIN, false)) {
            showLogin();
        }
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        for (String key : KEYS) {
            // A key never written or already cleared gives null, so after logout all four are
            // null.
            user.put(key, pref.getString(key, null));
        }
        return user;
    }

    public void logoutUser() {
        // clear() removes isLoggedIn too, so any later checkLogin sends the user to Login.
        pref.edit().clear().apply();
        showLogin();
    }

    private void showLogin() {
        // Called with the application context, so the screen needs a task of its own.
        Intent i = new Intent(context, Login.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
