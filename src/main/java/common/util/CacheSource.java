/*
 * Base class for one kind of cached evidence file. Subclasses name the folder and the filter, and
 * load lists the matching files on the io scheduler, sorts them, and delivers the result on the
 * main thread. delete removes files and logs why, and upload sends one file as a multipart part to
 * the restore endpoint.
 */
package common.util;

import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService;
import com.zenvatro.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The evidence files of one kind that the app keeps on the device: listed newest first, deleted, or
 * uploaded so that the server restores the evidence they belong to.
 */
public abstract class CacheSource {

    /** The folder that holds the files of this kind. */
    protected abstract File getDir();

    /** Whether an entry of the folder is an evidence file of this kind. */
    protected abstract boolean accept(File file);

    /** Lists the files off the main thread and hands them over on it. */
    public void load(Consumer<List<File>> consumer) {
        Observable.fromCallable(() -> {
            List<File> files = new ArrayList<>();
            for (File file : FileUtils.listFiles(getDir(), null)) {
                if (accept(file)) files.add(file);
            }
            // Sorts by last-modified time, descending: a file changed at time 200 comes before one
            // changed at time 100.
            files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            return files;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer, Logger::error);
    }

    /** Deletes the files (a folder with all it holds); the reason goes to the log. */
    public void delete(File[] files, String reason) {
        // The file list is logged before anything is removed.
        Logger.info("CacheSource", reason, Arrays.toString(files));
        for (File file : files) {
            FileUtils.deleteDir(file, true);
        }
    }

    /** Uploads a cached file: the server finds its evidence by the file's MD5 and answers that evidence. */
    public void upload(File file, ApiObserver<EvidBean> observer) {
        // The file goes up as a multipart part named "file"; the result reaches the observer once
        // the call completes.
        ApiClient.create(ApiService.class).restoreEvid(ApiClient.createFilePart("file", file))
                .compose(ApiClient.applySchedulers()).subscribe(observer);
    }
}
