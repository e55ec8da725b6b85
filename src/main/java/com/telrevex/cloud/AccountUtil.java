package com.telrevex.cloud;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.UserRealName;

import java.util.Locale;

/** Checks of the app edition and of the current account. */
public final class AccountUtil {

    /** This edition lets people register, switch notary offices and apply for certificates. */
    private static final boolean PERSONAL_VERSION = false;
    private static final boolean LIMITED_VERSION = false;
    private static final boolean NOTARY_FIXED = false;

    /** The personal edition offers login only, no registration. */
    public static boolean isPersonalVersion() {
        return PERSONAL_VERSION;
    }

    /** The limited edition may not apply for notarization or certificates. */
    public static boolean isLimitedVersion() {
        return LIMITED_VERSION;
    }

    /** An edition bound to one notary office has no notary switch. */
    public static boolean isNotaryFixed() {
        return NOTARY_FIXED;
    }

    /** The current user's identity is confirmed (real-name audit passed). */
    public static boolean isConfirmed() {
        UserRealName realName = UserRealName.getInstance();
        return realName != null && realName.isRealName();
    }

    /** The camera, which every evidence function uses, may be used. */
    public static boolean isAuthorized() {
        return ContextCompat.checkSelfPermission(App.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isInChina() {
        return "CN".equals(Locale.getDefault().getCountry());
    }

    /**
     * The user to go on with when a login fails with this code: a request that reached no server
     * (negative code) goes on offline with the stored user; a server's refusal has none.
     */
    public static UserBean userForCode(int code) {
        return code < 0 ? App.getAccount() : null;
    }
}
