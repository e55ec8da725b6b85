/*
 * Runs a background queue that uploads locally stored evidence files and passes finished evidence
 * on to be saved, keeping up to five worker slots busy. Start commands and connectivity or
 * notification broadcasts call restartUpload, which leads to scheduleUpload. That method first
 * processes any cached .mp4 files, then reloads dump records and pending evidence rows for the
 * current account from the table store. dispatchWorkers fills empty slots through createWorker,
 * and each worker reports back through onWorkerDone, which frees its slot and dispatches again.
 * The queue drains this way until every collection is empty, and then finishUpload drops the
 * foreground notification. curState gates scheduling, while the caches and sets hold progress,
 * claimed files and finished evidence shared between the service and its workers.
 */
package com.telrevex.cloud.ui.evid.upload;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.LruCache;
import android.util.Pair;

import com.telrevex.cloud.App;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.FileInfoBean;
import com.telrevex.cloud.bean.EvidRecordBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.ui.EventCenter;
import com.zenvatro.log.Logger;
import com.zenvatro.table.TableDao;
import com.umeng.analytics.MobclickAgent;

import common.util.FileUtil;
import common.util.FileUtils;
import common.util.ActivityUtils;
import common.util.LogUtils;
import common.util.PrefUtils;
import common.util.SystemUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class UploadFileService extends Service {

    /**
     * Guards the worker slots; removeEvid, resetPending and onWorkerDone also hold it while they
     * edit the pending list.
     */
    private final Object workerLock = new Object();
    /**
     * Each cache below counts entries, not bytes, so it holds at most 30 evidence ids before the
     * least recently used one is dropped.
     */
    private static final int CACHE_SIZE = 30;
    private final LruCache<String, String> failReasonCache = new LruCache<>(CACHE_SIZE);
    private final LruCache<String, List<FileInfoBean>> fileInfoListCache = new LruCache<>(CACHE_SIZE);
    /**
     * Live progress per evidence id, stored by workers through putProgress and read when
     * getFileProgress is asked for real-time values.
     */
    private final LruCache<String, Integer> evidProgressCache = new LruCache<>(CACHE_SIZE);
    /**
     * Evidence ids whose files have all finished (see nextFileInfo); they wait here for an
     * OfflineDumpWorker and report 100 percent progress.
     */
    private final LinkedHashSet<String> hasUploadEvid = new LinkedHashSet<>();
    /**
     * Dump ids of dump records that already have a worker; createWorker skips a duplicate and
     * clearDumping releases one.
     */
    private final LinkedHashSet<String> hasDumpingEvid = new LinkedHashSet<>();
    /**
     * Up to 30 pending evidence rows loaded by scheduleUpload; createWorker walks it in query
     * order.
     */
    private List<EvidBean> needUploadEvidList = new ArrayList<>();
    private List<EvidRecordBean> dumpEvidList = new ArrayList<>();
    /**
     * Fixed pool of five slots; each slot's index is given to its worker and comes back through
     * onWorkerDone so the slot can be cleared.
     */
    private final UploadWorker[] uploadWorkers = new UploadWorker[5];

    /**
     * Set after each dispatch round, so finishUpload posts event 11 only when at least one round
     * has run since the previous finish.
     */
    private boolean hasUploadSuccess;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public UploadFileService getService() {
            return UploadFileService.this;
        }
    }

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance of the service
     * is alive.
     */
    public static UploadFileService instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public interface UploadListener {
        void onUploadResult(String oldEvidId, String evidId, boolean suc);

        void onEvidReplaced(String oldEvidId, String evidId);
    }

    private Handler handler;
    private BroadcastReceiver netChangeListener;
    /**
     * volatile because prepareFiles writes it on an io thread while the main thread reads it.
     * STOPPED holds back new evidence work until restartUpload moves it back to IDLE.
     */
    private volatile int curState;
    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_STOPPED = 2;
    private UploadListener listener;
    /**
     * Time the last OfflineDumpWorker was created, used to space those workers at least 5 s apart.
     */
    private long lastRetryTime;

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        // Workers are cancelled before the receiver is released.
        cancelAll();
        // The value recycle returns replaces the field.
        netChangeListener = ActivityUtils.recycle(this, netChangeListener);
    }

    @Override
    public boolean stopService(Intent name) {
        // Upload work is cancelled before the stop request is passed on.
        cancelAll();
        return super.stopService(name);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // 监听取消上传动作，监听网络变化
        if (netChangeListener == null) {
            netChangeListener = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The broadcast may carry an evidence id to drop under EXTRA_INTENT;
                    // removeEvid ignores a missing or empty one, so a plain connectivity change
                    // only reschedules.
                    String dataString = intent.getStringExtra(Intent.EXTRA_INTENT);
                    removeEvid(dataString);
                    int networkType = FileUtil.getNetworkType(context);
                    Logger.debug("listen network type:", networkType);
                    // Type -1 leaves the queue alone. Type 0 clears pending evidence and
                    // reschedules when the broadcast sets use_mobile_network to 1, and otherwise
                    // restarts like every other type.
                    switch (networkType) {
                        case -1: {
                            break;
                        }
                        case 0: {
                            if (intent.getIntExtra("use_mobile_network", 0) == 1) {
                                resetPending();
                            } else {
                                restartUpload();
                            }
                            break;
                        }
                        default: {
                            restartUpload();
                            break;
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("action.NOTIFICATION_OPENED");
            filter.addAction("action.NOTIFICATION_REMOVED");
            filter.addAction("action.NOTIFICATION_OFFLINE");
            // From API 33 the receiver is registered as not exported, so other apps cannot send to
            // it; system broadcasts such as connectivity changes still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(netChangeListener, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(netChangeListener, filter);
            }
        }
        // The foreground notification is shown on every start, and finishUpload removes it when
        // the queue drains.
        SystemUtils.startForegroundNotification(this, 1,
                "后台证据存证中");
        restartUpload();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // START_STICKY asks the system to recreate the service after it is killed; onStart does
        // not read the intent.
        return START_STICKY;
    }

    /**
     * Fills every empty slot with a worker from createWorker, then starts each non-null worker.
     * createWorker may return null, so slots can stay empty. When all five are empty and the
     * service is not stopped, a 10 s timer calls retryUpload to poll again.
     */
    private void dispatchWorkers(boolean hasNewTask) {
        synchronized (workerLock) {
            for (int i = 0, len = uploadWorkers.length; i < len; ++i) {
                if (uploadWorkers[i] == null) {
                    uploadWorkers[i] = createWorker(i);
                }
            }
        }
        boolean idle = true;
        for (UploadWorker worker : uploadWorkers) {
            if (worker == null) continue;
            idle = false;
            worker.start();
        }
        if (!idle) return;
        if (curState == STATE_STOPPED) return; // cancel
        Logger.warn("upload thread ide,but evid has wait...");
        Observable
                .timer(10, TimeUnit.SECONDS)
                .compose(ApiClient.applySchedulers())
                .subscribe(aLong -> onRetryTimer(aLong));
    }

    /**
     * Drops offline evidence rows from the pending list; screen evidence that stays in the list
     * has FileUtils.removeScreenCache applied.
     */
    private void removeOfflineEvids() {
        Iterator<EvidBean> iterator = needUploadEvidList.iterator();
        while (iterator.hasNext()) {
            EvidBean item = iterator.next();
            if (item.isOfflineEvid()) {
                iterator.remove();
                Logger.debug("remove offline evid:", item.evidName);
            } else if (item.isScreen()) {
                FileUtils.removeScreenCache(item);
            }
        }
    }

    /**
     * 获取下一个上传对象，若当前上传列表已无可新分发的文件，则10s后重新询问
     */
    private void scheduleUpload() {
        // A running round is never restarted here. A STOPPED state passes through unchanged, so
        // only dump records, and no pending evidence, are loaded below.
        if (curState == STATE_RUNNING) return;
        if (curState == STATE_IDLE) curState = STATE_RUNNING;
        // Cached .mp4 files come first: they are processed on an io thread, this round skips the
        // database, and scheduleUpload runs again once processing is done.
        File[] caches = FileUtils.listFiles(getFilesDir(), (dir, name) -> name.endsWith(".mp4"));
        if (caches.length > 0) {
            prepareFiles(caches);
            return;
        }
        UserBean u = App.getAccount();
        TableDao db = App.getDb();
        if (u == null || db == null) {
            Logger.debug("service start upload file fail by null", u == null, db == null);
            finishUpload();
            return;
        }
        // Dump records are reloaded on every round, replacing any that createWorker had not yet
        // taken.
        dumpEvidList = db.query(EvidRecordBean.class, "user_id=?", new String[]{u.userId});
        if (curState == STATE_RUNNING) {
            int networkType = FileUtil.getNetworkType(getApplicationContext());
            int netOnline = 1 == PrefUtils.getInt("file_common", "use_mobile_network") ? 1 : 0;
            // With network type 0 and the use_mobile_network preference at 1, no pending evidence
            // is queued. Otherwise up to 30 rows with status 99912 are loaded, ordered by type and
            // then time descending, with the failure timestamp only breaking ties.
            if (networkType == 0 && netOnline == 1) {
                needUploadEvidList.clear();
            } else {
                String whereClause = "user_id=? and evidstatus='99912' order by type,time desc,fail_upload_time asc limit 30";
                Logger.debug("query sql whereClause:", whereClause);
                needUploadEvidList = db.query(EvidBean.class,
                        whereClause,
                        new String[]{u.userId});
                removeOfflineEvids();
            }
        } else {
            needUploadEvidList.clear();
        }
        // The round ends only when no dump is running, no dump record or evidence is waiting, and
        // no finished evidence is waiting for its dump worker.
        boolean needFinish = hasDumpingEvid.isEmpty() && dumpEvidList.isEmpty() && needUploadEvidList.isEmpty() && hasUploadEvid.isEmpty();
        if (needFinish) {
            finishUpload();
            return;
        }
        dispatchWorkers(false);
        hasUploadSuccess = true;
    }

    /**
     * Returns the state to IDLE so the next restartUpload can start a new round.
     */
    private void finishUpload() {
        Logger.debug("upload finish", hasUploadSuccess);
        curState = STATE_IDLE;
        if (hasUploadSuccess) {
            EventCenter.getInstance().post(11);
        }
        // 移除前台通知
        stopForeground(true);
        hasUploadSuccess = false;
    }

    /**
     * Picks the work for one slot, in this priority: the next dump record, then the first pending
     * evidence with something to upload, then a batch OfflineDumpWorker for finished evidence.
     * Returning null leaves the slot empty.
     */
    private UploadWorker createWorker(int worker) {
        if (!dumpEvidList.isEmpty()) {
            // The record leaves the list even when it is skipped, so a duplicate of a running dump
            // is dropped until the next reload.
            EvidRecordBean dumpBean = dumpEvidList.remove(0);
            if (hasDumpingEvid.contains(dumpBean.dumpId)) {
                Logger.debug("0.   occur offline dump", dumpBean.dumpId, dumpBean.dumpType);
                return null;
            }
            hasDumpingEvid.add(dumpBean.dumpId);
            // Dump types 5, 6, 8 and 15 have workers; any other type is released from the set and
            // the slot falls through to evidence.
            switch (dumpBean.dumpType) {
                case 5:
                    return new PhotoUploadWorker(this, worker, dumpBean);
                case 6:
                    return new PhoneVideoUploadWorker(this, worker, dumpBean);
                case 8:
                    return new LiveRecordUploadWorker(this, worker, dumpBean);
                case 15:
                    return new ScreenUploadWorker(this, worker, dumpBean);
                default:
                    hasDumpingEvid.remove(dumpBean.dumpId);
                    break;
            }
        }

        // Evidence is handed out only while RUNNING, but dump records above are served in any
        // state.
        if (curState != STATE_RUNNING) return null;
        // 查找可以上传的证据
        EvidBean bean = null;
        FileInfoBean fileInfoBean = null;
        Iterator<EvidBean> iterator = needUploadEvidList.iterator();
        while (iterator.hasNext()) {
            EvidBean evid = iterator.next();
            if (evid.isOfflineEvid()) continue;
            // Status 9997 marks evidence already claimed by a worker from this list; status 8 is
            // skipped too.
            if (evid.evidStatus == 8 || evid.evidStatus == 9997) continue;
            // Photo, live-record and web evidence are claimed whole: the status is set to 9997 in
            // memory so later calls skip it, and onWorkerDone removes the row from the list.
            if (evid.isPhoto()) {
                bean = evid;
                bean.evidStatus = 9997;
                return new PhotoUploadWorker(this, worker, evid);
            } else if (evid.isLiveRecord()) {
                bean = evid;
                bean.evidStatus = 9997;
                return new LiveRecordUploadWorker(this, worker, evid);
            } else if (evid.isWeb()) {
                bean = evid;
                bean.evidStatus = 9997;
                return new WebUploadWorker(this, worker, evid);
            }
            // Other types upload one file at a time. nextFileInfo may also remove this evidence
            // from the list through the iterator once all its files are done.
            fileInfoBean = nextFileInfo(evid, iterator);
            if (fileInfoBean == null) continue;
            // Screen evidence is not marked as claimed, so later calls can pick the same evidence
            // again for another slot.
            if (evid.isScreen()) {
                return new ScreenUploadWorker(this, worker, evid, fileInfoBean);
            } else if (evid.isPhoneVideo()) {
                bean = evid;
                bean.evidStatus = 9997;
                return new PhoneVideoUploadWorker(this, worker, evid, fileInfoBean);
            }
        }

        // 兜底处理已上传完文件的证据，两次之间至少间隔5s
        if (!hasUploadEvid.isEmpty()) {
            // The 5 s gap is measured across calls, so within one dispatch round at most one slot
            // gets an OfflineDumpWorker.
            long curTime = System.currentTimeMillis();
            if (curTime - lastRetryTime < 5_000) return null;
            lastRetryTime = curTime;
            return new OfflineDumpWorker(this, worker, hasUploadEvid);
        }
        return null;
    }

    /**
     * Returns the next file of the evidence that a worker may upload, claiming it, or null. Each
     * file's uploaded field carries its state: FILE_DONE means finished, 0 means unclaimed, a
     * negative value rises by one per call until it can be claimed, and a positive value below
     * total means the file is in progress.
     */
    private FileInfoBean nextFileInfo(EvidBean task, Iterator<EvidBean> iterator) {
        String evidId = task.evidId;
        if (hasUploadEvid.contains(evidId)) {
            Logger.debug("0.   occur uploaded success evid", evidId, task.evidName);
            return null;
        }
        // 先从缓存取证据的文件信息，没有则查询数据库
        List<FileInfoBean> files = fileInfoListCache.get(evidId);
        if (files == null) {
            TableDao db = App.getDb();
            if (db == null) return null;
            files = db.query(FileInfoBean.class, "evid_id=?", new String[]{evidId});
            // The list is cached so the in-place changes to uploaded below persist across calls
            // until the entry is evicted or removed.
            fileInfoListCache.put(evidId, files);
            Logger.debug("0.   fileInfo evidId", evidId, files.size(), files);
        }
        int max = files.size();
        boolean finish = true;
        for (int i = 0; i < max; ++i) {
            FileInfoBean curInfo = files.get(i);
            if (curInfo.uploaded == UploadWorker.FILE_DONE) {
                continue;
            }
            // A file whose uploaded already equals total is returned again. This check runs before
            // the zero check, so a file with total 0 and uploaded 0 is returned without being
            // claimed.
            if (curInfo.uploaded == curInfo.total) {
                Logger.debug("1.  use fileInfo index", i, curInfo);
                return curInfo;
            }
            // Claiming moves uploaded from 0 to 1, so the next call sees the file as in progress
            // instead of free.
            if (curInfo.uploaded == 0) {
                curInfo.uploaded++;
                Logger.debug("1.  use fileInfo index", i, curInfo);
                return curInfo;
            }
            // Example: a file at -2 becomes -1 on this call and 0 on the next, and is claimed on
            // the call after that; meanwhile the evidence counts as unfinished.
            if (curInfo.uploaded < 0) {
                curInfo.uploaded++;
                Logger.debug("2.  failed add fileInfo index", i, curInfo);
            } else if (curInfo.total > 0 && curInfo.uploaded != curInfo.total) {
                Logger.debug("3.  uploading fileInfo index", i, curInfo.uploaded, curInfo.total, curInfo);
            } else {
                continue;
            }
            finish = false;
        }
        // Only when every file is FILE_DONE or skipped does the evidence move to hasUploadEvid,
        // leaving both the cache and the pending list.
        if (finish) {
            hasUploadEvid.add(evidId);
            fileInfoListCache.remove(evidId);
            iterator.remove();
        }
        return null;
    }

    private void onRetryTimer(Long aLong) throws Exception {
        retryUpload();
    }

    /**
     * Ignores the processed files; the io step has already set IDLE, so this call can start a new
     * round on the main thread.
     */
    private void onFilesPrepared(Object files) throws Exception {
        scheduleUpload();
    }

    /**
     * Forcing RUNNING back to IDLE lets scheduleUpload run a new round, which it would otherwise
     * refuse.
     */
    private void retryUpload() {
        if (curState == STATE_RUNNING) {
            curState = STATE_IDLE;
        }
        scheduleUpload();
    }

    /**
     * processCacheFiles runs on an io thread, and the result is delivered on the main thread.
     */
    private void prepareFiles(File[] caches) {
        Observable
                .just(caches)
                .map(new Function<File[], Object>() {
                    @Override
                    public Object apply(File[] files) throws Exception {
                        FileUtils.processCacheFiles(files);
                        curState = STATE_IDLE;
                        return files;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(o -> onFilesPrepared(o));
    }

    /**
     * Drops pending evidence and reschedules; while a round is RUNNING, scheduleUpload returns at
     * once, so the list stays empty until the next round.
     */
    private void resetPending() {
        synchronized (workerLock) {
            needUploadEvidList.clear();
        }
        scheduleUpload();
    }

    /**
     * Inside one transaction, web evidence is deleted and other evidence is set back to status 0.
     * Each item also leaves hasUploadEvid, and its first match leaves the pending list. Null or
     * empty input, or no database, does nothing.
     */
    public void resetEvidStatus(List<EvidBean> error) {
        TableDao db = App.getDb();
        if (db == null || error == null || error.isEmpty()) return;
        db.beginTransaction();
        for (EvidBean item : error) {
            // 将对应本地证据状态更新为初始状态
            hasUploadEvid.remove(item.evidId);
            if (item.isWeb()) {
                db.delete(new EvidBean[]{item});
                continue;
            }
            ContentValues c = new ContentValues();
            c.put("evidstatus", 0);
            db.update(EvidBean.class, c, "evid_id=?", new String[]{item.evidId});
            if (needUploadEvidList.size() == 0) continue;
            Iterator<EvidBean> iterator = needUploadEvidList.iterator();
            while (iterator.hasNext()) {
                EvidBean next = iterator.next();
                if (TextUtils.equals(next.evidId, item.evidId)) {
                    iterator.remove();
                    break;
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Marks every file as not uploaded and moves evidence with status above 2 to 99912, the status
     * scheduleUpload queries, then starts a fresh round. Database errors are logged and the
     * restart still happens.
     */
    public void resetAllTasks() {
        // 停止所有上传任务
        cancelAll();
        TableDao db = App.getDb();
        try {
            ContentValues cv = new ContentValues();
            cv.put("upload", 0);
            db.update(FileInfoBean.class, cv, null, null);
            ContentValues c = new ContentValues();
            c.put("evidstatus", 99912);
            db.update(EvidBean.class, c, "evidstatus>2", null);
        } catch (Exception e) {
            LogUtils.error("resetAllTask:" + e.getMessage());
        }
        restartUpload();
    }

    /**
     * The handler on the main looper is created on first use.
     */
    void postToMain(Runnable runnable) {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    /**
     * The reason stays in memory until restartUpload runs from idle or cancelAll clears it; the
     * timestamp goes to the database and takes part in the query ordering.
     */
    final void recordFailReason(String evidId, FileInfoBean fileInfoBean, String reason) {
        failReasonCache.put(evidId, reason);
        long time = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put("fail_upload_time", time);
        App.getDb().update(EvidBean.class, cv,
                "evid_id=?", new String[]{evidId});
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * A stopped service becomes idle here. Fail reasons are cleared only when no round is running,
     * and a running round makes scheduleUpload return at once.
     */
    public void restartUpload() {
        if (curState == STATE_STOPPED) curState = STATE_IDLE;
        if (curState == STATE_IDLE) failReasonCache.evictAll();
        scheduleUpload();
    }

    public void onEvidsAdded(List<EvidBean> result) {
        if (result == null || result.isEmpty()) return;
        restartUpload();
    }

    final void notifyEvidReplaced(String oldEvidId, String evidId) {
        if (listener != null)
            listener.onEvidReplaced(oldEvidId, evidId);
    }

    final void putProgress(String evidId, int progress) {
        evidProgressCache.put(evidId, progress);
    }

    /**
     * Under the worker lock, removes one evidence from the pending list, its cached files and the
     * finished set, and cancels any worker currently holding it.
     */
    public void removeEvid(String removeEvidId) {
        if (TextUtils.isEmpty(removeEvidId)) return;
        synchronized (workerLock) {
            if (needUploadEvidList != null) {
                Iterator<EvidBean> iterator = needUploadEvidList.iterator();
                while (iterator.hasNext()) {
                    if (removeEvidId.equals(iterator.next().evidId)) {
                        iterator.remove();
                        break;
                    }
                }
            }
            fileInfoListCache.remove(removeEvidId);
            hasUploadEvid.remove(removeEvidId);
            for (UploadWorker worker : uploadWorkers) {
                if (worker != null && worker.currentBean != null && TextUtils.equals(worker.currentBean.evidId, removeEvidId)) {
                    // 终止该证据的上传
                    worker.cancel();
                }
            }
        }
    }

    /**
     * Also true when stopped.
     */
    public boolean isIdle() {
        return curState != STATE_RUNNING;
    }

    /**
     * Called by a worker when it ends: the slot is cancelled, cleared and refilled through
     * dispatchWorkers. Event 10 is posted when hasNewTask is true and no dump records are waiting.
     */
    final void onWorkerDone(int worker, EvidBean evid, boolean hasNewTask) {
        synchronized (workerLock) {
            // 1.移除已上传的照片、录像和网页证据
            if (evid != null && (evid.isPhoto() || evid.isLiveRecord() || evid.isWeb())) {
                needUploadEvidList.remove(evid);
            }
            // 2.重置任务到空闲状态
            if (uploadWorkers[worker] != null) uploadWorkers[worker].cancel();
            uploadWorkers[worker] = null;
        }
        // 没有录像任务时再通知客户端上传成功
        if (hasNewTask && dumpEvidList.isEmpty())
            EventCenter.getInstance().post(10);
        dispatchWorkers(hasNewTask);
    }

    final String getFailReason(String evidId) {
        return failReasonCache.get(evidId);
    }

    /**
     * True once all of the evidence's files have finished, or while it has a non-empty cached file
     * list.
     */
    public boolean hasUploadRecord(String evidId) {
        if (hasUploadEvid.contains(evidId)) return true;
        List<FileInfoBean> list = fileInfoListCache.get(evidId);
        return list != null && !list.isEmpty();
    }

    /**
     * Sets STOPPED and clears pending evidence, caches and slots; hasUploadEvid and hasDumpingEvid
     * are kept.
     */
    public void cancelAll() {
        curState = STATE_STOPPED;
        if (needUploadEvidList != null) needUploadEvidList.clear();
        failReasonCache.evictAll();
        fileInfoListCache.evictAll();
        evidProgressCache.evictAll();
        synchronized (workerLock) {
            for (int i = 0, len = uploadWorkers.length; i < len; ++i) {
                if (uploadWorkers[i] != null) uploadWorkers[i].cancel();
                uploadWorkers[i] = null;
            }
        }
    }

    final int getProgress(String evidId, boolean realTime) {
        return getFileProgress(evidId, null, realTime);
    }

    /**
     * With a file name, the progress of that one file is returned; without one, bytes are summed, e.g.
     * 30 of 100 and 20 of 100 give 25.
     */
    public int getFileProgress(String evidId, String path, boolean realTime) {
        // 实时进度直接取缓存值
        if (realTime) {
            Integer progress = evidProgressCache.get(evidId);
            return progress != null ? progress : 0;
        }
        // Finished evidence reports 100 without looking at files. Otherwise progress comes from
        // the cached file list, so evicted or never-loaded evidence reports 0.
        if (hasUploadEvid.contains(evidId)) return 100;
        List<FileInfoBean> list = fileInfoListCache.get(evidId);
        if (list == null || list.isEmpty()) return 0;
        long cur = 0;
        long total = 0;
        for (FileInfoBean item : list) {
            // When the path matches, sums built from earlier files are discarded and only this
            // file's ratio is returned, e.g. 40 of 200 gives 20.
            if (path != null && TextUtils.equals(path, item.name)) {
                int result;
                if (item.uploaded == UploadWorker.FILE_DONE) {
                    result = 100;
                } else {
                    result = item.total == 0 ? 0 : (int) (item.uploaded * 100 / item.total);
                    if (result < 100) {
                        Logger.debug("progress:", item.uploaded, item.total, result);
                    }
                }
                return result;
            } else {
                // FILE_DONE files count as fully uploaded, using their total.
                cur += item.uploaded == UploadWorker.FILE_DONE ? item.total : item.uploaded;
                total += item.total;
            }
        }
        int progress = total == 0 ? 0 : (int) (cur * 100 / total);
        Logger.debug("1.   all progress", path, cur, total, progress);
        return progress;
    }

    /**
     * Notifies the listener, forgets the old id's finished state and cached files, and logs an
     * analytics event named by success, before the delayed UI event carrying the id pair.
     */
    final void onSaveResult(String oldEvidId, String evidId, boolean suc) {
        if (listener != null) listener.onUploadResult(oldEvidId, evidId, suc);
        hasUploadEvid.remove(oldEvidId);
        fileInfoListCache.remove(oldEvidId);
        Map<String, String> map = new ArrayMap<>();
        map.put("old_evid", oldEvidId);
        map.put("new_evid", evidId);
        MobclickAgent.onEvent(getApplicationContext(), suc ? "cun_success" : "cun_fail", map);
        // 延迟500ms在主线程通知界面
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> EventCenter.getInstance().post(19, new Pair<>(oldEvidId, evidId)));
    }

    /**
     * Used when the evidence keeps its id.
     */
    final void onSaveFinished(String oldEvidId, boolean suc) {
        onSaveResult(oldEvidId, oldEvidId, suc);
    }

    /**
     * Releases a dump id so the record can be dispatched again and no longer holds off
     * finishUpload.
     */
    final void clearDumping(String offlineEvidId) {
        hasDumpingEvid.remove(offlineEvidId);
    }
}
