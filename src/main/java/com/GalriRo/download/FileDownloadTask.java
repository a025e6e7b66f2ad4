/*
 * Runs one file download off the main thread: it looks up the real content address from a lookup
 * page, opens an HTTP connection that resumes a partial temp file with a Range header, streams the
 * body into that temp file, renames it to the final file and posts a usage report. doInBackground
 * calls resolveContentUrl, prepareDownload, downloadContent and downloadFinish in that order.
 * prepareDownload and downloadContent return at once if info already holds an error, and the steps
 * share the connection, stream, output file and temp file fields. Other threads steer the run
 * through the shared DownloadInfo state and command, which the read loop checks for every buffer.
 */
package com.GalriRo.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.GalriRo.FilenoriApp;
import com.GalriRo.download.DownloadInfo.ForceCommand;
import com.GalriRo.download.DownloadInfo.DownloadState;
import com.GalriRo.download.DownloadInfo.ErrorCode;
import com.GalriRo.download.DownloadManager.DownloadProcessRunnable;

import netutil.PageFetcher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import request.HttpRequest;
import util.ImageDecoder;
import util.MediaScanner;

/**
 * All three type arguments are Void, so nothing passes through AsyncTask itself; input, progress
 * and outcome all travel through info and the fields below.
 */
public class FileDownloadTask extends AsyncTask<Void, Void, Void> {
    
    static final String TAG = FileDownloadTask.class.getName();
    private final File downloadDir;                 // 다운로드 받을 경로
    /**
     * Posted to the handler when the task completes normally; its resetRunnable is also called
     * when downloadContent fails and the task is not cancelled.
     */
    private final DownloadProcessRunnable finishCallback;
    private final DownloadInfo info;                // 다운로드에 따른 정보

    /**
     * Bytes per millisecond, set only when a download completes, and sent as "speed" in
     * sendDownloadLog.
     */
    private long speed = 0;
    /**
     * Length of the whole temp file after the read loop, resumed bytes included; it stays 0 when
     * downloadContent returns early.
     */
    private long downloadedSize =0;
    /**
     * Byte length of an existing partial temp file, used as the resume point; it is reset to 0
     * when the server ignores the Range and replies 200.
     */
    private long startOffset = 0;
    
    /**
     * Reused by every read; only the first length bytes returned by each read are written.
     */
    byte[] buffer = new byte[8192];                 // 파일 다운로드 받을 버퍼.

    
    private InputStream inputStream = null;
    private RandomAccessFile outputFile = null;
    private File tempFile = null;
    
    private HttpURLConnection connection = null;
    private URL url = null;

    /**
     * Created on the thread that constructs the task, so finishCallback runs on that thread's
     * looper; a thread with no looper makes this constructor throw.
     */
    private final Handler handler = new Handler();
    
    /**
     * Set from outside before cancelling to mean "restart later": onCancelled then keeps the item
     * waiting with its temp file and clears this flag after one use.
     */
    public boolean retry = false;
    
    /**
     * Clears any leftover command so an earlier pause or cancel does not stop this run at its
     * first buffer.
     */
    public FileDownloadTask(DownloadProcessRunnable run, DownloadInfo info, File downloadDir) {
        this.finishCallback = run;
        this.info = info;
        this.downloadDir = downloadDir;
        this.info.setCommand(ForceCommand.CMD_NONE);
    }

    
    private String parseCookieUserId(String cookie)
    {
        String userId = "";
        
        // Walks the cookie as name=value pairs separated by ';' and takes the first key equal to
        // u_g_id, ignoring case, or returns "" when there is none. For example "u_g_id=%u0041B"
        // becomes "0x0041B", which decodes to "AB".
        Pattern pc = Pattern.compile("([^=]+)=([^;]*);?\\s?");
        Log.i(TAG, "LogOperation Cookie");
        
        Matcher mc = pc.matcher(cookie);
        while(mc.find()) 
        {
            String key = mc.group(1);
            String val = mc.group(2);
            if(key != null && "u_g_id".compareToIgnoreCase(key) == 0) {
                if(val != null) val = val.replaceAll("%u", "0x");
                userId = decodeHexEscapes(val);
                break;
            }
        }
        return userId;
    }
    
    // "0xHH" 또는 "0xHHHH" 형태를 문자로 바꿈
    public String decodeHexEscapes(String s) {
        // The optional second pair of digits is greedy, so four hex digits are taken when present
        // and two otherwise. For example "0x41B" yields "A" followed by "B", while "0x4142"
        // becomes one character with code 0x4142, not "AB".
        Pattern pattern = Pattern.compile("(0x([a-fA-F0-9]{2}([a-fA-F0-9]{2})?))");
        Matcher matcher = pattern.matcher(s);
        StringBuffer sb = new StringBuffer();
        while(matcher.find()) {
          int n = Integer.decode("0x" + matcher.group(2));
          matcher.appendReplacement(sb, new String(Character.toChars(n)));
        }
        matcher.appendTail(sb);
        return sb.toString();
      }
    
    /**
     * Chooses a fixed lookup page by content type when contentInfoUrl is empty; otherwise it
     * appends the URL-decoded contentInfoUrl to the base path. The trimmed body of the fetched
     * page is the download address. An empty contentInfoUrl with any other type falls to the last
     * branch and uses the bare base path.
     */
    private void resolveContentUrl(DownloadInfo mDownloadInfo) {
        /*
         * 콘텐츠의 다운로드 URL받기
         */
        
        info.setState(DownloadState.CONENT_URL, ErrorCode.NONE);
        
        try {
            String pageUrl = null;
            if(info.contentInfoUrl.equals("") && info.contentType.equalsIgnoreCase("book")) pageUrl = "https://m.shop.example/mobile/content_getDnAddr_cartoon.jsp";
            else if(info.contentInfoUrl.equals("") && info.contentType.equalsIgnoreCase("music")) pageUrl = "https://m.shop.example/mobile/content_getDnAddr_music.jsp";
            else if(info.contentInfoUrl.equals("") && info.contentType.equalsIgnoreCase("file")) pageUrl = "https://m.shop.example/mobile/".replace("mobile", "Mobile")+"App/getDnInfo.do";
            else pageUrl = "https://m.shop.example/mobile/"+URLDecoder.decode(info.contentInfoUrl, "UTF-8");
            // The query values are appended as they are, with no encoding.
            pageUrl += "?contentID="+info.contentId+"&seq="+info.contentSeq+"&fileIndex="+info.fileIndex+"&emergency="+info.emergency2;
            	
            String contentUrl = PageFetcher.fetch(pageUrl);
            	
            if(contentUrl != null) contentUrl = contentUrl.trim();
            Log.i(TAG, "PAGE URL : "+pageUrl);
            Log.i(TAG, "REAL CONTENTS URL : "+contentUrl);
            
            int offset = 0;
            if(contentUrl != null) offset = contentUrl.indexOf("http://");
            if(offset > 0) contentUrl  = contentUrl.substring(offset);
            
            if(contentUrl == null) {
                throw new Exception("content URL NULL error");
            } else {
                if(contentUrl.startsWith("http://")) {
                    info.downloadingUrl = contentUrl;
                } else {
                    info.downloadingUrl = null;
                    info.setState(DownloadState.ERROR_STOP, ErrorCode.CONENT_URL_ERROR);
                }
            }
            
        } catch (Exception e) {
            // Every failure here, including the null body turned into an exception above, ends in
            // CONENT_URL_ERROR.
            Log.i(TAG, "Connect Exception : "+Log.getStackTraceString(e));
            info.setState(DownloadState.ERROR_STOP, ErrorCode.CONENT_URL_ERROR);
        }
    }
    
    /**
     * Called only after a successful rename. It builds a form body from the saved cookie and
     * download figures and POSTs it; the field order follows HashMap iteration, so it is not
     * fixed, and a trailing '&' is left.
     */
    public void sendDownloadLog() {
        
        SharedPreferences pref = FilenoriApp.instance.getSharedPreferences("APPINFO", Context.MODE_PRIVATE);
        String cookie = pref.getString("LAST_COOKIE", "");
        
        
        Map<String, String> fieldMap = new HashMap<String, String>();
        
        fieldMap.put("code", "FNVER1");
        fieldMap.put("type", "FNA");
        fieldMap.put("user_id", parseCookieUserId(cookie));
        Log.i(TAG, "DataLogOperation");
        fieldMap.put("address_ip", ImageDecoder.getIpAddress());
        fieldMap.put("id", info.contentId);
        fieldMap.put("down_size", downloadedSize + "");
        fieldMap.put("up_size", 0 + "");
        fieldMap.put("cpu", 0 + "");
        fieldMap.put("net", 0 + "");
        fieldMap.put("speed", speed + "");
        fieldMap.put("os_version", Build.VERSION.SDK_INT + "");
        fieldMap.put("sw_name", "");
        
        String ip = "0.0.0.0";
        // dest_ip is the first dotted quad found in downloadingUrl; a host name with no such quad
        // reports 0.0.0.0.
        Pattern pip = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");
        Matcher mip = pip.matcher(info.downloadingUrl);
        if(mip.find()) ip = mip.group();
        fieldMap.put("dest_ip", ip);

        StringBuilder content = new StringBuilder();
        String value;
        String key;
        for (Iterator<String> iterator = fieldMap.keySet().iterator(); iterator.hasNext();)  {
            try {
                key = iterator.next();
                value = fieldMap.get(key);
                if (value == null) continue;
                // Values are percent-encoded as EUC-KR. A field that fails to encode is only
                // logged and left out.
                value = URLEncoder.encode(value, "euc-kr");
                content.append(key).append("=").append(value);
                content.append("&");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        

        try {
            // Failures of the report are only logged and never change the download state.
            new HttpRequest("http://gi3.shop.example/gi/hello.jsp", "POST", content.toString()).execute();
        } catch (Exception e) {
            Log.i(TAG, Log.getStackTraceString(e));
        }
    }

    
    @Override
    protected Void doInBackground(Void... args) {
        try {
            // When increaseRetry returns false, the item stops with RETRY_DOWN_ERROR and no
            // connection is made.
            if (info.increaseRetry()) {
                resolveContentUrl(info);
                prepareDownload();
                downloadContent();
                downloadFinish();
            } else {
                info.setState(DownloadState.ERROR_STOP, ErrorCode.RETRY_DOWN_ERROR);
            }
        }
        catch (Exception e) {
            // Exceptions that escape the steps are only printed. The state stays as last set, and
            // onPostExecute still posts the callback.
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Runs at the end of doInBackground and again from onCancelled. It marks the item finished
     * only when no error was set and the task was not cancelled; a pause sets DOWNLOADING_EROR, so
     * a paused item never becomes finished. It then releases the output file, the stream and the
     * connection.
     */
    public void downloadFinish() {
        // 현재 다운로드 종료 되면 info에 어떤 상태가 셋팅 되어 있는 상태임.
        // 이 값에 따라서 성공/실패/일시정지/취소 등이 있음.
        // try ~ catch로 close는 무조건 종료 시키도록,.

        // 미디어 스캐너
        new MediaScanner(FilenoriApp.instance, info.fileContent.getFile().getAbsoluteFile());
        
        // 에러가 없으면 완료 상태로
        if(info.error == ErrorCode.NONE && !isCancelled()) info.setState(DownloadState.DOWNLOAD_FINISH, ErrorCode.NONE);

        // The resources are closed after the finish state is set, so a failing close turns a
        // finished item into ERROR_STOP.
        try {
            if(outputFile != null) outputFile.close();
        } catch (IOException e) {
            info.setState(DownloadState.ERROR_STOP, ErrorCode.OUTPUTFILE_CLOSE_ERROR);
        }

        try {
            if(inputStream != null) inputStream.close();
        } catch (IOException e) {
            info.setState(DownloadState.ERROR_STOP, ErrorCode.INPUTFILE_CLOSE_ERROR);
        }
        
        try {
            if (connection != null) connection.disconnect();
        } catch (Exception e) {
            info.setState(DownloadState.ERROR_STOP, ErrorCode.CONNECTION_DISCONNECT_ERROR);
        }
        
        Log.i(TAG, "##### [downloadFinish] end ##### || mDownloadInfo.mDownState = " + info.state);
        
       
    }
    
    public void prepareDownload() {
        /*
         * 파일 다운로드 준비
         * 
         * tempFile
         * 다운로드 중 파일
         * 확장자는 .tmp 이고, 다운로드 중임을 나타냄.
         */
         
        if(info.error != ErrorCode.NONE) return;

        // Any earlier error has already returned above, so the DOWNLOAD_PREPARE state is set only
        // on a clean start.
        info.setState(DownloadState.DOWNLOAD_PREPARE, ErrorCode.NONE);
        
        try {
            this.url = new URL(info.downloadingUrl);
        } catch (MalformedURLException e) {
            // 다운로드 받는 url 주소 자체가 망가진 경우
            info.setState(DownloadState.ERROR_STOP, ErrorCode.DOWNLOAD_PREPARE_ERROR);
        }

        try {
            this.connection = (HttpURLConnection)url.openConnection();
            // The read timeout is 60 seconds and is set again just before connect.
            this.connection.setReadTimeout(60000);
        } catch (IOException e) {
            info.setState(DownloadState.ERROR_STOP, ErrorCode.OPEN_CONNECTION_ERROR);
        }

        // A file already stored in info comes from an earlier run, and its current length is the
        // resume point.
        tempFile = info.getFile();                    // Resume을 위한 처리

        Log.i(TAG, "Download Folder : "+downloadDir);
        
        String tempName = "Sharebox"+ info.contentId + "_" + info.fileIndex + "_down.tmp";     // 파일마다 따로인 임시파일 이름
        // The name is built from contentId and fileIndex; a value with path separators or ".."
        // segments could resolve outside downloadDir, and it is then refused with
        // OUTPUTFILE_CREATE_ERROR.
        if (!isInsideDir(downloadDir, new File(downloadDir, tempName))) {
            info.setState(DownloadState.ERROR_STOP, ErrorCode.OUTPUTFILE_CREATE_ERROR);
            return;
        }
        
        // 파일이 다운로드 중이라면 이어 받기를 위해서 처리.
        if (tempFile != null) {
            Log.d("DLDEBUG", "TMP FILE CREATE : "+downloadDir + "/" + tempName);
            // For example, a 8096-byte partial file gives startOffset 8096 and the header
            // "bytes=8096-", which asks for the rest of the file.
            startOffset = tempFile.length();

            if (startOffset <= 0) {
                // 다운로드 중인 데이터가 없으면, 처음부터 다시 다운로드
                info.resetProgress();
            } else {
                // ex) "bytes=8096-" (파일의 나머지)
                String rangeStr = "bytes="+startOffset+"-";
                this.connection.setRequestProperty("Range", rangeStr);
                Log.i(TAG, "Use Range : "+rangeStr);
            }
            
        } else {
            tempFile = new File(downloadDir, tempName);
            // A leftover file with the same name is deleted, so a new download starts at zero
            // bytes. Storing the file in info lets the next run resume it.
            tempFile.delete();                        // 남아있던 임시파일에 이어 쓰지 않도록, 빈 파일로 시작
            Log.d("DLDEBUG", "TMP FILE SET : "+downloadDir + "/" + tempName);
            info.setFile(tempFile);
        }
        
        try {
            this.connection.setReadTimeout(60000);
            this.connection.connect();
            // Range를 무시하고 전체(200)를 보내면 임시파일을 비우고 처음부터 받음
            if (startOffset > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // A 200 reply carries the whole body rather than a 206 range, so the offset drops
                // to 0 and the setLength call below empties the temp file.
                startOffset = 0;
                info.resetProgress();
            }
        } catch (IOException e) {
            info.setState(DownloadState.ERROR_STOP, ErrorCode.OPEN_CONNECTION_ERROR);
        }
        
        try {
            outputFile = new RandomAccessFile (tempFile.getAbsolutePath(), "rw");
            // setLength trims any bytes past the resume point, and seek puts the write position at
            // the end. For example, a 10000-byte file keeps 10000 bytes and appends after a 206
            // reply, but is cut to 0 after a 200 reply.
            outputFile.setLength(startOffset);
            outputFile.seek(outputFile.length());
        } catch (FileNotFoundException e) {
            info.setState(DownloadState.ERROR_STOP, ErrorCode.OUTPUTFILE_CREATE_ERROR);
        } catch (IllegalArgumentException e) {
            info.setState(DownloadState.ERROR_STOP, ErrorCode.OUTPUTFILE_NOT_CLOSE_CERROR);
        } catch (IOException e) {
            info.setState(DownloadState.ERROR_STOP, ErrorCode.OUTPUTFILE_CANT_SEEK_CERROR);
        }
    }
    
    /**
     * A separator is appended to the base path so that a directory "/a/dl" does not accept
     * "/a/dl2/x". Any IOException counts as outside.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) base += File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    
    public void downloadContent() {
        
        /*
         * 실제 다운로드 부분.
         */
        
        downloadedSize = 0;
        
        if(info.error != ErrorCode.NONE) return;

        int length;
        long downTotalSize = 0;

        info.setState(DownloadState.DOWNLOADING, ErrorCode.NONE);
        
        try {
            // This is the length of this response, which is only the remaining bytes when
            // resuming, or -1 when unknown. The loop stops as soon as the bytes written here equal
            // it.
            int size = connection.getContentLength();

            inputStream = new BufferedInputStream(connection.getInputStream(), 8192);
            
            // 파일 사이즈가 셋팅된 되어왔는지를 체크해서 값이없으면 여기서 셋팅하자.
            if(info.total <= 0) {
                // total is filled only when not already known, first from the content length and
                // then from the raw Content-Length header.
                info.total = connection.getContentLength();

                if(info.total == -1) {
                    Map<String, List<String>> headers = connection.getHeaderFields();
                    List<String> contentLength = headers.get("Content-Length");
    
                    if(contentLength == null || contentLength.size() <= 0) {
                        
                    } else {
                        String lengthStr = contentLength.get(0);
                        if(lengthStr != null && lengthStr.length() > 0) {
                            info.total = Long.parseLong(lengthStr);
                            Log.i(TAG, "HEADER PARSING FILE SIZE : "+info.total);
                        }
                    }
                }
            }

            Log.i(TAG, "FILE SIZE : "+info.total);
            
            long downCnt = 0;
                
            long startTimeLog = 0;
            
            // The first read happens before the start time is taken, so the wait for the first
            // bytes is not part of the speed.
            length = inputStream.read(buffer);
            
            startTimeLog  = (new Date()).getTime();
            
            while((length != -1)) {
                // The checks run once per buffer in this order: any state other than DOWNLOADING,
                // then cancel, then pause. Cancel stops without changing the state, while pause
                // sets DOWNLOAD_PAUSE with an error code so downloadFinish will not mark it
                // finished.
                if(info.state != DownloadState.DOWNLOADING) {
                    // 현재 상태는 멈춰있는 상태니까, 그냥 빠져 나가자.
                    break;
                }

                // 파일 크기 체크 (길이 헤더가 없는 chunked 응답이면 모르는 채로 받음)
                if(info.total <= 0 && connection.getHeaderField("Content-Length") != null) {
                    info.total = Long.parseLong(connection.getHeaderField("Content-Length"));
                    Log.i("DLDEBUG", "HEADER new LENGTH : "+info.total);
                }
                
                // 다운로드 중단
                if(info.getCommand() == ForceCommand.CMD_CANCEL) {
                    break;
                }
                
                // 중도에 정지를 누를 경우 현재 상태까지만 받고, 멈춤.
                if(info.getCommand() == ForceCommand.CMD_PAUSE) {
                    info.setState(DownloadState.DOWNLOAD_PAUSE, ErrorCode.DOWNLOADING_EROR);
                    break;
                }
                
                downTotalSize += length;
                try {
                    outputFile.write(buffer, 0, length);
                } catch (IOException e) {
                    info.setState(DownloadState.ERROR_STOP, ErrorCode.DOWNLOADING_EROR);
                    break;
                }

                // Progress in info grows only after the bytes have been written to the file.
                info.addRead(length);
                
                // With an unknown size of -1 this never matches, so only the end of the stream
                // (-1) ends the loop.
                if(downTotalSize == size) {
                    // 다운로드 정상 종료
                    Log.i("DLDEBUG", "download break");
                    break;
                }
                
                length = inputStream.read(buffer);

                // 일정 주기로 다운로드 하다가 쉬어주는 루틴
                if(downCnt % 100 == 0) Thread.sleep(10);
                downCnt++;
            }
            
            downloadedSize = outputFile.length();
            
            // Success means no command arrived and the state is still DOWNLOADING. A cancel leaves
            // CMD_CANCEL set, so nothing is renamed.
            if(info.getCommand() == ForceCommand.CMD_NONE) {
                if(info.state == DownloadState.DOWNLOADING) {
                    
                    // CMD가 없고, 다운로드 중이라는 것은 성공적으로 다운로드를 끝냈다는 이야기죠.
                    long endTimeLog  = (new Date()).getTime();
                    // For example, total 5,000,000, startOffset 1,000,000 and 2000 ms give 2000
                    // bytes per ms. Math.max keeps the divisor at least 1.
                    speed = (info.total - startOffset) / Math.max(1, endTimeLog - startTimeLog);
                    
                    File newFile = info.fileContent.getFile().getAbsoluteFile();
                    Log.i("DLDEBUG", "download complete and will rename to : "+tempFile.getAbsolutePath() + " -> " +info.fileContent.getFile().getAbsoluteFile());
                    Log.i(TAG, "download complete and will rename to : "+newFile);
                    
                    Log.d("DLDEBUG", "mkdir : "+newFile.getParentFile().getPath());
                    
                    if(!newFile.getParentFile().exists()) {
                        Log.i("DLDEBUG", "newFile Not Exist, make mkdir");
                        
                        boolean mkdirs = newFile.getParentFile().mkdirs();
                        
                        Log.i("DLDEBUG", mkdirs ? "mkdirs true" : "mkdirs fail");
                        
                    }
                    
                    Log.i("DLDEBUG", "rename start : "+newFile.getPath());
                    
                    // If the rename fails, the item is paused and the temp file is kept for a
                    // later resume; the report is sent only after a successful rename.
                    if(!tempFile.renameTo(newFile)) {
                        Log.i("DLDEBUG", "rename error");
                        info.setState(DownloadState.DOWNLOAD_PAUSE, ErrorCode.DOWNLOADING_EROR);
                        Log.i("DLDEBUG", "set download state");
                        FilenoriApp.downloadBinder.getService().pauseDownload(info);
                    } else {
                        Log.i("DLDEBUG", "rename end");
                        sendDownloadLog();
                    }
                }
            }
            
        } catch (IOException e) {
            // DOWNLOAD_PAUSE
            info.setState(DownloadState.DOWNLOAD_PAUSE, ErrorCode.DOWNLOADING_EROR);
            // The service is told and the runnable reset only when the task is not cancelled; a
            // cancel leaves that to onCancelled.
            if(!isCancelled()) FilenoriApp.downloadBinder.getService().pauseDownload(info);
            if(!isCancelled()) finishCallback.resetRunnable();
            Log.i(TAG, "downloading IOException : "+Log.getStackTraceString(e));
            Log.i(TAG, "downloading IOException size: "+downTotalSize);
        } catch (IndexOutOfBoundsException e) {
            info.setState(DownloadState.DOWNLOAD_PAUSE, ErrorCode.DOWNLOADING_EROR);
            if(!isCancelled()) finishCallback.resetRunnable();
            Log.i(TAG, "downloading IndexOutOfBoundsException : "+Log.getStackTraceString(e));
        } catch (Exception e) {
            // This catch also receives InterruptedException from the sleep. It becomes a pause
            // when a pause was requested and an error stop otherwise.
            if(info.getCommand() == ForceCommand.CMD_PAUSE) {
                Log.d("DLDEBUG", "Exception : downloading pause");
                info.setState(DownloadState.DOWNLOAD_PAUSE, ErrorCode.DOWNLOADING_EROR);
            } else {
                info.setState(DownloadState.ERROR_STOP, ErrorCode.DOWNLOADING_EROR);
            }
            if(!isCancelled()) finishCallback.resetRunnable();
            Log.i(TAG, "downloading Exception : "+Log.getStackTraceString(e));
        }
        
        // 취소로 에러 종료된 경우 임시파일 삭제
        if(info.state == DownloadState.ERROR_STOP && info.getCommand() == ForceCommand.CMD_CANCEL) {
            // The temp file is deleted only for an error stop that comes with a cancel command. If
            // the delete fails, it is deleted when the JVM exits.
            if(!tempFile.delete()) tempFile.deleteOnExit(); 
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // This runs only when the task was not cancelled, and it posts the callback as a new
        // message instead of calling it directly.
        handler.post(finishCallback);
    }
    
    @Override
    protected void onCancelled()
    {
        if(retry) {
            // 취소를 재시도를 위해서 한 거니까, 항목은 임시파일과 함께 대기로 남김.
            info.state = DownloadState.DOWNLOAD_PREPARE;
            retry = false;
            return;
        }
        
        // The resources are released first; the temp file is then deleted unless a pause was
        // requested, so a paused item can resume.
        downloadFinish();
        
        if(tempFile != null) {
            if(info.getCommand() != ForceCommand.CMD_PAUSE) tempFile.delete();
        }
        
        super.onCancelled();
    }
    
}
