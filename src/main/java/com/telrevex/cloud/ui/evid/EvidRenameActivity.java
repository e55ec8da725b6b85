/*
 * Shows one evidence image full screen, lets the user rename it, and returns the new name to the
 * calling fragment. The launcher picks type 8002 or 8003, which initView checks before showImage
 * builds the screen in code. Type 8003 loads the image straight from its path, while the other
 * type loads it through ImageDownloader with a cache file named from the encoded url. A rename
 * goes through an input dialog: type 8003 sends the name to the server and type 8002 updates the
 * local database row matching the path. Both end in setTitleName, which sets the modified flag
 * that onBackPressed reads to report the result.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.dialog.InputDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.BaseFragment;
import com.telrevex.cloud.widget.ScaleImageView;
import com.telrevex.cloud.widget.ToolBar;
import com.google.gson.JsonObject;
import com.zenvatro.log.Logger;

import common.util.FileUtil;
import common.util.FileUtils;
import common.util.ImageDownloader;
import common.util.PasswordEncoder;
import common.util.ToastUtils;

import java.io.File;

public class EvidRenameActivity extends BaseActivity {

  /**
   * Caller-supplied position, only read back into the result intent.
   */
  private int index;
  private int type;
  private String title;
  private String url;
  private String extraIndex;
  private String fileName;
  /**
   * Set by setTitleName after a rename goes through; onBackPressed reports RESULT_OK only when it
   * is true.
   */
  private boolean modified;


  @Override
  protected int getLayoutId() {
    // No layout resource is given; showImage builds the view tree in code and installs it with
    // setContentView.
    return 0;
  }

  private void updateName(String name) {
    ContentValues values = new ContentValues();
    values.put("name", name);
    // Updates every EvidBean row whose path equals url; the title changes whether or not any row
    // matched.
    App.getDb().update(EvidBean.class, values, "path=?", new String[]{url});
    setTitleName(name);
  }

  private void renameOnServer(String name) {
    ApiClient.create(ApiService2.class)
        .renameEvid(extraIndex, name)
        .compose(ApiClient.applySchedulers())
        .subscribe(new ApiObserver<JsonObject>() {
          @Override
          public void onSuccess(JsonObject data) {
            // The title changes only after the server call reports success.
            setTitleName(name);
          }
        });
  }

  private void showImage(String title, String path, int type) {
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    ToolBar toolBar = new ToolBar(this);
    toolBar.setTitle(title);
    toolBar.setRightText("修改");
    layout.addView(toolBar);
    ScaleImageView imageView = new ScaleImageView(this);
    imageView.setPadding(10, 10, 10, 10);
    layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    imageView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // Long press hands the file at url to FileUtil.openFile.
        FileUtil.openFile(getContext(), new File(url));
        return true;
      }
    });
    setContentView(layout);
    Logger.debug("img path", path);
    // Type 8003 loads path directly. The other type goes through ImageDownloader, which receives
    // dest (a cache file named after the encoded url) and src.
    if (type == 8003) {
      Glide.with(getContext())
          .load(path)
          .apply(new RequestOptions().dontTransform())
          .into(imageView);
    } else {
      File dest = new File(FileUtils.getCacheDir(), fileName + ".jpg");
      File src = new File(path);
      Glide.with(this)
          .load(src)
          .listener(new ImageDownloader.SaveListener(dest, src))
          .into(new ImageDownloader.Callback() {
            @Override
            public void onFailed() {
              // On failure, shows a placeholder image and a toast.
              imageView.setImageResource(R.mipmap.take_picture_no);
              ToastUtils.show("文件下载失败");
            }

            @Override
            public void onSuccess(File resource) {
              // The file delivered by the callback is loaded again with dontTransform, so Glide
              // applies no transformation to it.
              Glide.with(getContext())
                  .load(resource)
                  .apply(new RequestOptions().dontTransform())
                  .into(imageView);
              ToastUtils.show("长按图片可用其他方式查看~~~");
            }
          });
    }
  }

  /**
   * Launches with type 8002 and no Intent.EXTRA_INDEX, so renames made from here only touch the
   * local database.
   */
  public static void start(BaseFragment fragment, int index, String title, String path, int requestCode) {
    Intent intent = new Intent(fragment.getContext(), EvidRenameActivity.class);
    intent.putExtra("index", index);
    intent.putExtra("type", 8002);

    intent.putExtra("title", title);
    intent.putExtra("url", path);
    fragment.startActivityForResult(intent, requestCode);
  }

  /**
   * Launches with type 8003; extraIndex travels under Intent.EXTRA_INDEX and is the first argument
   * renameOnServer passes.
   */
  public static void startForIndex(BaseFragment fragment, int index, String extraIndex, String title, String path, int requestCode) {
    Intent intent = new Intent(fragment.getContext(), EvidRenameActivity.class);
    intent.putExtra("index", index);
    intent.putExtra("type", 8003);

    intent.putExtra("title", title);
    intent.putExtra(Intent.EXTRA_INDEX, extraIndex);
    intent.putExtra("url", path);

    fragment.startActivityForResult(intent, requestCode);
  }

  /**
   * Common end of both rename paths: stores the name for the result intent and the next dialog,
   * and shows it in the title bar.
   */
  private void setTitleName(String name) {
    modified = true;

    title = name;
    getTitleBar().setTitle(name);
  }

  @Override
  public void onBackPressed() {
    // Without a rename the result is left unset, so the caller gets Android's default
    // RESULT_CANCELED.
    if (modified) {
      Intent intent = new Intent();
      intent.putExtra("index", index);
      intent.putExtra("title", title);
      setResult(Activity.RESULT_OK, intent);
    }
    super.onBackPressed();
  }

  @Override
  protected void onRightClick(View v) {
    // Pre-fills the dialog with the current title; confirmation is handled in onRenameConfirmed.
    new InputDialog(this, "修改证据名称：")
        .setInput(title, "请输入证据名称")
        .setPositiveButton(null, (di, which) -> onRenameConfirmed(di, which))
        .show();
  }

  private void onRenameConfirmed(DialogInterface di, int which) {

    InputDialog dialog = (InputDialog) di;
    String name = dialog.getInputText();

    // An empty name keeps the dialog open, since dismiss is only reached past this check.
    if (TextUtils.isEmpty(name)) {
      ToastUtils.show("请输入证据名称");
      return;
    }
    dialog.dismiss();

    // An unchanged name closes the dialog without renaming, so modified stays false.
    if (title.equals(name)) {
      return;
    }

    // Only the two types that initView accepts can reach this switch.
    switch (type) {
      case 8003:
        renameOnServer(name);
        break;
      case 8002:
        updateName(name);
        break;
    }
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    Intent intent = getIntent();
    // Missing extras default to 0, and a type of 0 is rejected by the switch below.
    index = intent.getIntExtra("index", 0);
    type = intent.getIntExtra("type", 0);
    title = intent.getStringExtra("title");

    extraIndex = intent.getStringExtra(Intent.EXTRA_INDEX);
    url = intent.getStringExtra("url");

    switch (type) {
      case 8003:
        break;
      case 8002:
        break;
      default:
        throw new IllegalArgumentException("This activity isn't support type:" + type);
    }
    // Derived from url and used as the cache file name in showImage, so url must be read before
    // this line.
    fileName = PasswordEncoder.encode(url);
    showImage(title, url, type);
  }
}
