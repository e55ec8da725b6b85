/*
 * Builds its own one-call Retrofit interface and sends one startup report per send call: the app's
 * versionName, the Android release, and the maker joined with the model.
 */
package com.telrevex.cloud.http;

import android.os.Build;

import com.telrevex.cloud.App;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Tells the server that the app started, with its version and device; a failure stays silent. */
public class StartupRequest {
    /**
     * Visible only in this package; ApiClient.create builds it the same way as the shared service
     * interfaces.
     */
    interface Service {
        @FormUrlEncoded
        @POST("app/startup")
        Observable<Object> startup(@Field("appVersion") String appVersion, @Field("os") String os,
                                   @Field("device") String device);
    }

    public void send() {
        String version;
        try {
            version = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            // A failed package lookup sends an empty version instead of stopping the report.
            version = "";
        }
        ApiClient.create(Service.class)
                .startup(version, "Android " + Build.VERSION.RELEASE, Build.MANUFACTURER + " " + Build.MODEL)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<Object>() {
                    // Empty, so a failed report shows nothing to the user; success is not looked
                    // at either.
                    @Override
                    public void onError(int code, String message) {
                    }
                });
    }
}
