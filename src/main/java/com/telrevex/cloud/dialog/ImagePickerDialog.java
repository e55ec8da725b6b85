/*
 * Shows a two-button dialog on the message layout: the negative button starts the camera, the
 * positive one a gallery pick. pick hides the dialog, chooses a new file in the temp directory and
 * starts the chosen activity for a result from this fragment. onActivityResult then accepts the
 * camera's file or has copy fill that file from the gallery image, reports the path when the file
 * is not empty, and dismisses in every case. photo is shared between pick, copy and
 * onActivityResult, so it is set before any result can arrive.
 */
package com.telrevex.cloud.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.telrevex.cloud.R;
import com.zenvatro.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import common.util.FileUtil;
import common.util.FileUtils;

/**
 * Takes a photo of one side of an ID card ("portrait" or "emblem") with the camera, or picks one from the
 * gallery, and hands its local path to the listener.
 */
public class ImagePickerDialog extends DialogFragment {
    /**
     * Request codes that tell a camera result from a gallery one in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1, REQUEST_GALLERY = 2;

    public interface OnPickListener {
        void onPick(String path, boolean isDefault);
    }

    /**
     * Any type other than "portrait" is labelled as the emblem side; the type also begins the file
     * name.
     */
    private String type = "portrait";
    private OnPickListener listener;
    private File photo;

    public ImagePickerDialog setType(String type) {
        this.type = type;
        return this;
    }

    public ImagePickerDialog setOnPickListener(OnPickListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.message_dialog);
        String side = "portrait".equals(type) ? "人像页" : "国徽页";
        ((TextView) dialog.findViewById(R.id.tv_title)).setText("上传身份证" + side);
        ((TextView) dialog.findViewById(R.id.tv_message)).setText("请拍摄或选择身份证" + side + "照片");
        TextView camera = dialog.findViewById(R.id.btn_negative);
        camera.setText("拍照");
        camera.setOnClickListener(v -> pick(true));
        TextView gallery = dialog.findViewById(R.id.btn_positive);
        gallery.setText("从相册选择");
        gallery.setOnClickListener(v -> pick(false));
        return dialog;
    }

    /** The dialog only hides while the photo is taken, so that its result comes back here. */
    private void pick(boolean camera) {
        getDialog().hide();
        // The name is the type followed by the current millisecond count, so every pick gets a new
        // file instead of overwriting the last one.
        photo = new File(FileUtils.getTempDir(), type + System.currentTimeMillis() + ".jpg");
        if (camera) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes into the file through the URI from FileUtil.getUriForFile rather
            // than a plain file path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUriForFile(requireContext(), intent, photo));
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result counts as picked on RESULT_OK alone; a gallery result also needs copy to
        // succeed, and the || keeps copy from running for the camera.
        boolean picked = resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CAMERA || copy(data));
        // An empty or missing file, as when the camera wrote nothing, is not reported; isDefault
        // is always passed as false here.
        if (picked && listener != null && photo.length() > 0) listener.onPick(photo.getPath(), false);
        // Dismissed whatever the result, so cancelling the camera or the gallery also closes the
        // picker.
        dismiss();
    }

    /** Copies the picked image into the photo's file. */
    private boolean copy(Intent data) {
        // No intent or no data URI means nothing was chosen, and the file is left untouched.
        if (data == null || data.getData() == null) return false;
        try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(photo)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return true;
        } catch (Exception e) {
            // Any failure to open or copy is logged and treated as no pick; try-with-resources
            // closes both streams either way.
            Logger.error(e);
            return false;
        }
    }
}
