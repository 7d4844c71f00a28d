/*
 * Process-wide cache that reads stored Google Sign-In data from a private SharedPreferences file.
 * getInstance lazily creates a single instance under a static lock, holding the application
 * context. loadDefaultAccount looks up the default account id, builds the per-account key from it,
 * reads that key, and parses the stored JSON into a GoogleSignInAccount. All reads go through
 * getString, which holds a per-instance lock.
 */
package signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.p_2;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class SignInCache {
    private final SharedPreferences prefs;
    /**
     * Guards creation and reads of the shared instance so that concurrent first calls create only
     * one.
     */
    private static final Lock instanceLock = new ReentrantLock();
    private static SignInCache instance;
    private final Lock lock = new ReentrantLock();

    /**
     * Mode 0 opens the preferences file as private to this app.
     */
    SignInCache(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    public static SignInCache getInstance(Context context) {
        p_2.h(context);
        Lock lock = instanceLock;
        lock.lock();
        try {
            if (instance == null) {
                // The application context is used, so the singleton keeps no activity alive.
                instance = new SignInCache(context.getApplicationContext());
            }

            SignInCache signInInstance = instance;
            return signInInstance;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Uses a two-step lookup. For example, a default id "123" leads to reading
     * "googleSignInAccount:123". It returns null when either key is missing, the id is empty, or
     * the JSON does not parse.
     */
    public GoogleSignInAccount loadDefaultAccount() {
        String accountPrefKey = getString("defaultGoogleSignInAccount");
        String encodedAccountJson = !TextUtils.isEmpty(accountPrefKey) ? this.getString(buildKey("googleSignInAccount", accountPrefKey)) : null;

        try {
            if (encodedAccountJson != null) {
                GoogleSignInAccount account = GoogleSignInAccount.w(encodedAccountJson);
                return account;
            }
        } catch (JSONException e) { }

        return null;
    }

    protected final String getString(String key) {
        lock.lock();

        String value;
        try {
            value = prefs.getString(key, null);
        } finally {
            lock.unlock();
        }

        return value;
    }

    /**
     * Joins the prefix and value with a colon, sizing the builder in advance. A null value is
     * measured and appended as "null", so the length stays consistent.
     */
    private static final String buildKey(String prefix, String value) {
        int length = String.valueOf(value).length();
        StringBuilder builder = new StringBuilder(prefix.length() + 1 + length);
        builder.append(prefix).append(":").append(value);
        return builder.toString();
    }
}
