package com.GalriRo.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.GalriRo.R;

import java.io.File;
import java.util.ArrayList;

import util.ImageDecoder;

/**
 * Keeps the download queue: pendingList holds every queued file, and currentDownload is the one
 * being fetched. The no-argument Handler binds to the looper of the thread that builds this
 * manager, so processRunnable and updateRunnable run there.
 */
public class DownloadManager {

    String TAG = "Download";

    public  DownloadService service;

    private FileDownloadTask downloadTask = null;
    private final DownloadStateReceiver stateReceiver = new DownloadStateReceiver();
    private final DownloadProcessRunnable processRunnable = new DownloadProcessRunnable();
    private final ArrayList<DownloadInfo> pendingList = new ArrayList<DownloadInfo>();
    private final ArrayList<DownloadInfo> cancelList = new ArrayList<DownloadInfo>();
    private DownloadInfo currentDownload = null;
    /**
     * Set whenever the pending list shrinks or the current item moves on. It is read and cleared
     * only by consumeListChanged.
     */
    private boolean listChanged = false;
    /**
     * Starts true so that the first addAndStart call schedules the process loop.
     */
    private boolean stopped = true;    // download stop 상태 여부
    private final Handler handler = new Handler();


    public DownloadManager(DownloadService s)
    {
        service = s;

        registerNetworkReceiver();  // 네트워크 연결 관련해서 수신설정
    }

    // 중복 확인
    private boolean containsDownload(String contentID, String fileIndex)
    {
        // contentId is compared ignoring case, but fileIndex must match exactly. Only pendingList
        // is searched.
        for (DownloadInfo down : pendingList)
        {
            if (down.contentId.equalsIgnoreCase(contentID) && down.fileIndex.equals(fileIndex))
                return true;
        }

        return false;
    }

    // 취소되었거나 완료된 현재 다운로드를 정리하고 큐를 진행시켜줌
    public void advanceQueue() {

        // Does nothing unless the current item was cancelled or has finished.
        if (currentDownload != null && (currentDownload.getCommand() == DownloadInfo.ForceCommand.CMD_CANCEL || currentDownload.state == DownloadInfo.DownloadState.DOWNLOAD_FINISH)) {

            Intent broadcast = new Intent("com.TwoTeamFile.download.SEND_BROAD_CAST");
            broadcast.putExtra("CATEGORY", currentDownload.getContentType());

            // Cancelled entries leave the list before findNextDownload runs, so a cancelled item
            // can never be picked as the next download.
            removeCancelled();
            removeFromPending(currentDownload);
            currentDownload = findNextDownload();
            listChanged = true;

            // The broadcast goes out only after the queue has already moved on.
            service.sendBroadcast(broadcast);
        }
    }

    public void unregisterNetworkReceiver() {

        // Errors are ignored here. unregisterReceiver throws if the receiver is not registered.
        try {
            service.unregisterReceiver(stateReceiver);
        } catch (Exception e) {
        }
    }

    // Download 목록에 추가해줌.
    public void addDownload(String contentType, String contentID, String contentSeq, String folderName,
                            String fileIndex, String fileName, long fileSize,
                            String emergency_1, String emergency_2)
    {
        DownloadInfo download = new DownloadInfo(contentType, contentID, contentSeq, folderName, fileIndex,
                fileName, fileSize, emergency_1, emergency_2);

        // Duplicates and files that already exist on disk are never queued. The user only sees a
        // toast.
        if (containsDownload(contentID, fileIndex)) {

            Toast.makeText(service.getApplicationContext(), fileName + "파일이 다운로드 목록에 있습니다.", Toast.LENGTH_SHORT).show();
        }
        else if (download.isFileSaved()) {

            Toast.makeText(service.getApplicationContext(), fileName + "파일이 폴더에 저장되어 있습니다.", Toast.LENGTH_SHORT).show();
        }
        else
            pendingList.add(download);
    }

    // 다운로드 취소
    public void cancelDownload(DownloadInfo download)
    {
        // The command is set first so that advanceQueue sees CMD_CANCEL and drops this item.
        download.setCommand(DownloadInfo.ForceCommand.CMD_CANCEL);

        if (download.equals(currentDownload)) // current
        {
            advanceQueue();

            if (service.isNetworkAvailable()) { // 네트워크 연결 확인됨

                // This cancels the old task and releases state, then restarts the loop with
                // whatever advanceQueue chose as current.
                resetDownload();
                scheduleDownload();
            } else { // 네트워크 연결 안됨

                Toast.makeText(service.getApplicationContext(), "통신 연결이 정상적이지 않습니다.", Toast.LENGTH_SHORT).show();
            }
        } else // pending
            removeFromPending(download);
    }

    // 삭제
    public void removeCancelled() {

        cancelList.clear();

        // Matches are collected first and removed afterwards. Removing from an ArrayList while
        // iterating it with for-each throws ConcurrentModificationException.
        for (DownloadInfo download : pendingList)
            if (download.getCommand() == DownloadInfo.ForceCommand.CMD_CANCEL) // 취소 상태
                cancelList.add(download);

        if (cancelList.size() > 0) {

            for (DownloadInfo download : cancelList)
                pendingList.remove(download);

            listChanged = true;
        }

        cancelList.clear();
    }

    // 리스트 변경여부 확인
    public boolean consumeListChanged() {

        // Reading the flag also clears it, so each change is reported once.
        boolean bool = listChanged;
        listChanged = false;
        return bool;
    }

    // 보류 리스트로 부터 삭제
    public void removeFromPending(DownloadInfo download) {

        // Sets listChanged whenever the list is non-empty, even if the item was not in it.
        if (pendingList.size() > 0) {

            pendingList.remove(download);
            listChanged = true;
        }
    }

    // 이어 받기
    public void continueDownload(DownloadInfo download) {

        Log.d(TAG, "continueDownload : " + download.contentId);

        // Becomes current before the old task is cancelled. retry is set before cancel so the flag
        // is already in place when cancellation takes effect.
        currentDownload = download;

        if (downloadTask != null) { // 태스크생성 확인

            downloadTask.retry = true; // 재시도
            downloadTask.cancel(true); // 태스크 종료
        }

        if (service.isNetworkAvailable()) { // 네트워크 연결 확인됨

            // Clears any earlier pause or cancel command along with the state, so the item can be
            // picked up again.
            currentDownload.resetState();
            scheduleDownload();
        } else { // 네트워크 연결 안됨

            Toast.makeText(service.getApplicationContext(), "통신 연결이 정상적이지 않습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    // 현재 다운로드의 파일 다운로드 태스크 실행
    public void startDownload(DownloadProcessRunnable runnable)
    {
        if (currentDownload != null)
        {
            String contentType = currentDownload.getContentType();
            File fileFolder = ImageDecoder.getDownloadFolder(service); // 기본 저장 폴더

            // Only the exact, case-sensitive type "book" goes to the book folder. Every other type
            // uses the default download folder.
            if (contentType.compareTo("book") == 0)
                fileFolder = ImageDecoder.getBookFolder(service); // book 컨텐츠 저장 폴더

            Toast.makeText(service, R.string.download_start_msg, Toast.LENGTH_SHORT).show();

            // 파일다운로드 생성
            downloadTask = new FileDownloadTask(runnable, currentDownload, fileFolder);
            downloadTask.execute(); // 실행
        }
        else
        {
            // Nothing is left to download, so the task, callbacks and locks are cleared before the
            // service is told.
            resetDownload();
            service.onQueueFinished();   // 다운로드할 항목이 없음을 서비스에 알림
        }
    }

    // 일시정지
    public void stopDownload() {

        // Pending items stay queued. Nothing downloads until scheduleDownload, which takes the locks
        // again, so they are released here.
        handler.removeCallbacks(processRunnable); // 콜백 삭제
        handler.removeCallbacks(updateRunnable);

        if (downloadTask != null) { // 태스크 존재함

            downloadTask.cancel(true); // 종료
            downloadTask = null;
        }

        if (service.isWifiLockHeld())
            service.releaseWifiLock(); // 와이락 해제 - 와이파이 연결 보존 설정

        if (service.isWakeLockHeld())
            service.releaseWakeLock(); // 웨이크 해제 - CPU 트래픽 보존 설정

        service.stopForegroundNotification(); // 포그라운드 해제
        stopped = true;
    }

    // 다운시작 프로세스
    public void scheduleDownload() {

        // Removing before posting keeps at most one copy of each runnable in the handler queue.
        stopped = false;

        handler.removeCallbacks(processRunnable); // 프로세스 동작중이면 취소
        handler.post(processRunnable); // 프로세스 재실행

        handler.removeCallbacks(updateRunnable);
        handler.post(updateRunnable);

        // Locks are taken only when not already held, so repeated scheduling does not stack them.
        if (!service.isWakeLockHeld()) // wakelock 생성안됨
            service.acquireWakeLock(); // wakelock 생성

        if (!service.isWifiLockHeld()) // wifilock 생성안됨
            service.acquireWifiLock(); // wifilock 생성
    }

    // 프로세스, 태스크 지움, 포그라운드, 락 지움
    public void resetDownload() {

        handler.removeCallbacks(processRunnable);
        handler.removeCallbacks(updateRunnable);

        if (downloadTask != null) { // 태스크 존재함

            downloadTask.cancel(true); // 종료
            downloadTask = null;
        }

        if (service.isWifiLockHeld())
            service.releaseWifiLock(); // 와이락 해제 - 와이파이 연결 보존 설정

        if (service.isWakeLockHeld())
            service.releaseWakeLock(); // 웨이크 해제 - CPU 트래픽 보존 설정

        service.stopForegroundNotification(); // 포그라운드 해제
        stopped = true;
    }

    // 리스트 가져옴
    public ArrayList<DownloadInfo> getPendingList() {

        return pendingList;
    }

    public DownloadInfo findNextDownload() {

        DownloadInfo next = null;

        if (pendingList.isEmpty()) // 리스트 비었음
            return next;

        // The first DOWNLOAD_PREPARE item wins at once. Otherwise the last ERROR_STOP item is
        // returned, or null when neither exists. Items in other states are never chosen.
        for (DownloadInfo each : pendingList) // 각각 파일 확인
        {
            if (each.state == DownloadInfo.DownloadState.DOWNLOAD_PREPARE) // 다운로드 대기 상태면 바로 반환
                return each;
            else if (each.state == DownloadInfo.DownloadState.ERROR_STOP) // 에러 중지상태
                next = each;
        }

        return next;
    }

    public boolean isErrorStopped() // 에러 중지상태
    {
        return (currentDownload != null && currentDownload.state == DownloadInfo.DownloadState.ERROR_STOP);
    }

    // 대기상태 확인
    public boolean isIdle() {

        // Idle means the loop is running but has no current item.
        return (currentDownload == null && !stopped);
    }

    // 마지막 항목이 현재 다운로드이고, 재시도 횟수를 모두 사용한 에러 중지상태인지 확인
    public boolean isLastErrorRetryable() {

        // The loop leaves last holding the final element of pendingList, or null when the list is
        // empty.
        DownloadInfo last = null;

        for (DownloadInfo each : pendingList) { // 각각 리스트 확인

            last = each; // 마지막값 뽑기용
        }

        if (last != null && currentDownload != null) {

            // A count of 2 is the cap set by increaseRetry. When this holds, the process loop
            // starts nothing and marks itself stopped, so the next addAndStart schedules it.
            if (last.equals(currentDownload) && currentDownload.state == DownloadInfo.DownloadState.ERROR_STOP
                    && currentDownload.retryCount == 2)
                return true;
        }

        return false;
    }

    // 일시정지
    public void pauseDownload(DownloadInfo download) {

        download.setCommand(DownloadInfo.ForceCommand.CMD_PAUSE);

        // A paused item that is not current leaves the pending list entirely.
        if (download.equals(currentDownload)) // 현재 다운
        {
            if (service.isNetworkAvailable()) { // 네트워크 연결됨

                // A paused current item stays in pendingList.
                stopDownload();
            } else { // 네트워크 연결 안됨

                Toast.makeText(service.getApplicationContext(), "통신 연결이 정상적이지 않습니다.", Toast.LENGTH_SHORT).show();
            }
        } else // pending
            removeFromPending(download);
    }

    // 재다운
    public void reDownload(DownloadInfo download) {

        Log.d(TAG, "reDownload : " + download.contentId);

        currentDownload = download;

        if (downloadTask != null) { // 태스크 존재

            downloadTask.retry = true; // 재시도
            downloadTask.cancel(true); // 종료
        }

        if (service.isNetworkAvailable()) { // 네트워크 연결

            // Progress and retries are reset for this item and every item after it in list order.
            resetFrom(currentDownload);
            scheduleDownload();
        } else { // 네트워크 연결안됨.

            Toast.makeText(service.getApplicationContext(), "통신 연결이 정상적이지 않습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    // 수신 설정
    public void registerNetworkReceiver() {

        // Both connectivity and Wi-Fi state changes reach DownloadStateReceiver.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION); // 네트워크 연결 변화 캐치
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); // 와이파이 연결 캐치

        try {
            service.registerReceiver(stateReceiver, filter); // 수신자 설정
        } catch (Exception e) {
        }
    }

    public void resetFrom(DownloadInfo download) {

        boolean reached = false;

        // Items before the match are untouched. If the item is not in the list, nothing is reset.
        for (DownloadInfo each : pendingList) {

            if (each.equals(download)) // 동일
                reached = true;

            if (reached) {

                each.resetProgress();
                each.resetRetry();
            }
        }
    }

    // 다운로드 시작
    public void addAndStart(String contentType, String contentID, String contentSeq, String folderName, String fileIndex,
                            String fileName, long fileSize, String emergency_1, String emergency_2) {

        // Step1. DownloadManager.addDownload() 호출하여 다운받을 목록 추가
        addDownload(contentType, contentID, contentSeq, folderName, fileIndex, fileName, fileSize, emergency_1, emergency_2);

        // While the loop is already running, the new item simply waits in pendingList.
        if (stopped) // 다운 중지 상태임을 체크
            // Step2. DownloadManager.scheduleDownload() 호출하여 DownloadProcessRunnable()을 요청
            scheduleDownload();
    }

    // 작업내용 업데이트 매번 호출
    public  Runnable updateRunnable = new Runnable() {
      // Reposts itself every 150 ms while an item is current. It stops once currentDownload is
      // null, until scheduleDownload posts it again.
      public void run() {
            if(currentDownload!=null)
            {
            service.updateProgress(currentDownload.fileContent.getFileName(), currentDownload.getProgressText());
            handler.removeCallbacks(updateRunnable);
            handler.postDelayed(updateRunnable, 150);
           }
        }
      };

    // 다운로드 프로세스
    public class DownloadProcessRunnable implements Runnable {

        public void resetRunnable() {
            resetDownload();
        }

        // Step4. DownloadProcessRunnable 동작
        public void run() {

            // A finished or cancelled current item is replaced before anything else is decided.
            advanceQueue(); // 만료된 큐가 있으면 지움.

            // 정지 상태거나, 네트워크 연결이 되어 있지 않을때
            if (stopped || !service.isNetworkAvailable()) {

                // Marks the loop stopped when offline, so the receiver can restart it once the
                // network returns.
                stopped = true;

                if (currentDownload != null)  currentDownload.resetProgress();

            } else {

                if (!isLastErrorRetryable()) { // 마지막 항목의 재시도 소진 상태가 아닐 때

                    // The current item is kept unless the loop is idle or the item hit an error. A
                    // null result makes startDownload reset and call onQueueFinished.
                    if (isIdle() || isErrorStopped()) // 대기 상태이거나 에러발생 멈춤 상태
                        currentDownload = findNextDownload(); // 다음 process 로 이동

                    // Step5. startDownload()호출하여 다운로드를 시작
                    startDownload(this);
                    Log.d(TAG, "Download.DownProcessRunnable.download");
                } else stopped = true;   // 다음 추가 때 다시 시작되도록 중지 상태로 표시
            }
        }
    }

    public class DownloadStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // 다운 에러가 있는경우, 재다운 요청
            if (currentDownload != null && currentDownload.state == DownloadInfo.DownloadState.ERROR_STOP) {

                if (service.isNetworkAvailable())
                    reDownload(currentDownload);
                // 네트워크가 연결되어 있고 중지상태일때는, 일시정지가 아니면 다운로드를 다시 시작함.
            } else if (service.isNetworkAvailable() && stopped) {

                Log.i(TAG, "DownloadStateBroadcast : NetworkState.true & mDownStop ");

                if (currentDownload != null) {

                    // An item the user paused is not resumed automatically.
                    if (currentDownload.getCommand() != DownloadInfo.ForceCommand.CMD_PAUSE) {

                        Log.i(TAG, "DownloadStateBroadcast : Will Download Start ");
                        scheduleDownload();
                    }
                }
            }

            // 네트워크 가 연결되지 않은 상태
            if (!service.isNetworkAvailable() && !stopped) {

                // 일시정지 상태로 설정
                if (currentDownload != null) currentDownload.setState(DownloadInfo.DownloadState.DOWNLOAD_PAUSE,
                                                            DownloadInfo.ErrorCode.DOWNLOADING_EROR);

                stopDownload();
            }
        }
    }
    }
