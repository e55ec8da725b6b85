package common.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.util.Pair;

import com.telrevex.cloud.App;

/** Values kept in named preference files ("file_user", "file_common", ...). */
public class PrefUtils {

    private static SharedPreferences prefs(String file) {
        return App.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static int getInt(String file, String key) {
        return getInt(file, key, 0);
    }

    public static int getInt(String file, String key, int def) {
        return prefs(file).getInt(key, def);
    }

    public static boolean getBoolean(String file, String key) {
        return getBoolean(file, key, false);
    }

    public static boolean getBoolean(String file, String key, boolean def) {
        return prefs(file).getBoolean(key, def);
    }

    /** Never null: "" when unset. */
    public static String getString(String file, String key) {
        return prefs(file).getString(key, "");
    }

    public static void putInt(String file, String key, int value) {
        prefs(file).edit().putInt(key, value).apply();
    }

    public static void putBoolean(String file, String key, boolean value) {
        prefs(file).edit().putBoolean(key, value).apply();
    }

    public static void putString(String file, String key, String value) {
        prefs(file).edit().putString(key, value).apply();
    }

    /** Stores each pair by its value's type: Integer, Boolean, or else its text. */
    @SafeVarargs
    public static void putMixed(String file, Pair<String, ?>... pairs) {
        SharedPreferences.Editor editor = prefs(file).edit();
        for (Pair<String, ?> p : pairs) {
            if (p.second instanceof Integer) editor.putInt(p.first, (Integer) p.second);
            else if (p.second instanceof Boolean) editor.putBoolean(p.first, (Boolean) p.second);
            else editor.putString(p.first, p.second == null ? null : p.second.toString());
        }
        editor.apply();
    }

    public static void remove(String file, String key) {
        prefs(file).edit().remove(key).apply();
    }
}
