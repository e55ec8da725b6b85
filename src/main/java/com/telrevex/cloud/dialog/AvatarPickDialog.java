package com.telrevex.cloud.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import common.util.ToastUtils;
import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Picks a picture from the album and uploads it as the user's avatar; the listener gets the new upload time.
 */
public class AvatarPickDialog extends DialogFragment {
    /**
     * Used to match the picker's result in onActivityResult.
     */
    private static final int REQUEST_PICK = 1;

    public interface OnUploadListener {
        void onUploaded(String photoUploadTime);
    }

    /**
     * May be null, in which case the upload still runs but no one is told. It is set through the
     * chainable setter and is not saved with the fragment's state.
     */
    private OnUploadListener listener;

    public AvatarPickDialog setOnUploadListener(OnUploadListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), R.style.DialogTransparent);
        dialog.setContentView(R.layout.avatar_pick_dialog);
        dialog.findViewById(R.id.tv_album).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK));
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a Uri, does nothing and leaves the dialog open.
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            upload(data.getData());
        }
    }

    private void upload(Uri picture) {
        // The file is read inside fromCallable, so the read happens only on subscription. An
        // IOException reaches the observer as an error instead of being thrown here.
        Observable.fromCallable(() -> RequestBody.create(read(picture), MediaType.parse("image/*")))
                .flatMap(body -> ApiClient.create(ApiService3.class).uploadAvatar(body))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject json) {
                        ToastUtils.show("头像上传成功");
                        if (listener != null) {
                            listener.onUploaded(ApiObserver.getString(json, "photoUploadTime"));
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The allowing-state-loss form is used because the answer may arrive after
                        // the fragment's state has been saved.
                        dismissAllowingStateLoss();
                    }
                });
    }

    /**
     * Copies the whole stream into a byte array in 8 KB chunks; try-with-resources closes the
     * stream even when reading fails.
     */
    private byte[] read(Uri picture) throws IOException {
        try (InputStream in = requireContext().getContentResolver().openInputStream(picture)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop stops once read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
