/*
 * Holds one queued download: its identifiers, cleaned folder and file names, the FileItem those
 * names map to, byte progress, a retry count and a ForceCommand flag asking for pause or cancel.
 * The constructor strips unwanted characters from the names before building the FileItem, so the
 * FileItem always sees the cleaned names. setState also sets the FileItem's selected flag, and the
 * two reset methods return the item to DOWNLOAD_PREPARE with no error. Progress text is built from
 * total, read and percent, which addRead keeps up to date.
 */
package com.GalriRo.download;

import app.filemanager.FileItem;
import app.filemanager.FileManager;
import app.filemanager.StorageUtil;

import java.io.File;

public class DownloadInfo {

    public enum DownloadState {

        DUPLICATION,
        ERROR_STOP,
        DOWNLOAD_STOP,
        PREPARE,
        CONENT_URL,
        DOWNLOAD_PREPARE,
        DOWNLOADING,
        DOWNLOAD_FINISH,
        DOWNLOAD_PAUSE,
    }

    public enum ErrorCode {

        NONE,
        RETRY_DOWN_ERROR,
        CONENT_URL_ERROR,
        DOWNLOAD_PREPARE_ERROR,
        OPEN_CONNECTION_ERROR,
        TEMPFILE_CREATE_ERROR,
        OUTPUTFILE_CREATE_ERROR,
        OUTPUTFILE_NOT_CLOSE_CERROR,
        DOWNLOADING_EROR,
        OUTPUTFILE_CLOSE,
        INPUTFILE_CLOSE,
        DOWNLOAD_FINISH_ERROR,
        CONNECTION_DISCONNECT_ERROR,
        INPUTFILE_CLOSE_ERROR,
        OUTPUTFILE_CLOSE_ERROR,
        OUTPUTFILE_CANT_SEEK_CERROR,
    }

    public enum ForceCommand {

        CMD_NONE,
        CMD_PAUSE,
        CMD_CANCEL
    }

    public DownloadState state = DownloadState.DOWNLOAD_PREPARE; // 기본 다운로드 대기
    public ErrorCode error = ErrorCode.NONE; // 에러플래그

    public FileItem fileContent; // 파일 내용
    public FileDownloadTask task = null; // 다운로드 태스크

    public String contentType; // 유형
    public String contentId; // 아이디
    public String contentSeq; // 순번
    public String folderName; // 폴더이름
    public String fileIndex; // 파일번호 인덱스
    public String fileName; // 파일이름
    public long fileSize; // 파일 사이즈

    public String emergency1; // 예비1
    public String emergency2; // 예비2

    public String contentInfoUrl = ""; // 주소 정보
    public String downloadingUrl = null; // 다운 자체 주소
    public String lastModified = null;

    public long total = 0; // 전체
    public long read = 0; // 다운 중
    public float percent = 0; // 퍼센트

    public boolean viewFinish = false; // 보기 상태
    /**
     * increaseRetry keeps this at no more than 2, but the field is public and can be written
     * directly.
     */
    public int retryCount = 0; // 재시도 횟수

    /**
     * Null until setFile is called.
     */
    private File file = null;

    /**
     * Changed only by setCommand and resetState; resetProgress leaves it as it is.
     */
    private ForceCommand command = ForceCommand.CMD_NONE; // 상태설정

    public DownloadInfo(String contentType, String contentID, String contentSeq, String folderName,
                        String fileIndex, String fileName , long fileSize,
                        String emergency_1, String emergency_2) {

        this.contentType = contentType;
        this.contentId = contentID;
        this.contentSeq = contentSeq;
        this.folderName = folderName;
        // Removes runs of '&' or '#' followed by digits and a ';', so "A&#39;B" becomes "AB". A
        // null folderName throws NullPointerException here.
        this.folderName = this.folderName.replaceAll("[&#]+[0-9]+[;]", "");

        this.fileIndex = fileIndex;
        this.fileName = fileName;
        // Removes the characters ; \ / : * ? " < > | & ' from the name, so "a/b:c.pdf" becomes
        // "abc.pdf".
        this.fileName = this.fileName.replaceAll("[;\\\\/:*?\"<>|&']", "");
        this.fileSize = fileSize;
        this.emergency1 = emergency_1;
        this.emergency2 = emergency_2;

        // Built from the cleaned names, not the raw arguments; isFileSaved checks whether this
        // item exists.
        this.fileContent = FileManager.getInstance().createFileItem(contentType, this.folderName, this.fileName);
    }

    /**
     * Unlike resetProgress, this clears the command but keeps total, read, percent and retryCount.
     */
    public void resetState() {

        command = ForceCommand.CMD_NONE;
        state = DownloadState.DOWNLOAD_PREPARE;
        error = ErrorCode.NONE;
    }

    public String getContentType() {

        return contentType;
    }

    public ForceCommand getCommand() {

        return command;
    }

    public String getProgressText() {

        // The cast truncates, so a percent of 42.7 shows as " [42%] ".
        String txt = " [" + (int) percent + "%] ";

        // Total comes before read, so 10 MB total with 2.5 MB read prints the total first, in the
        // form formatSize gives for "MB".
        txt=txt+ StorageUtil.formatSize(total, "MB") +" / "+ StorageUtil.formatSize(read, "MB");
        return txt;
    }

    public File getFile() {

        return file;
    }

    public boolean isFileSaved() {

        return fileContent.exists();
    }

    /**
     * Leaves the command and retryCount unchanged, so a pending pause or cancel survives this
     * reset.
     */
    public void resetProgress() {

        total = 0;
        read = 0;
        percent = 0f;
        state = DownloadState.DOWNLOAD_PREPARE;
        error = ErrorCode.NONE;
    }

    public void resetRetry() {

        retryCount = 0;
    }

    /**
     * The count stops at 2: from 1 it becomes 2, and from 2 it stays 2. Both paths return true.
     */
    public boolean increaseRetry() {

        if (retryCount < 2)
            retryCount++;

        return true;
    }

    public void setState(DownloadState state, ErrorCode error) {

        // Only the listed states change the FileItem's selected flag. DOWNLOAD_STOP, PREPARE and
        // CONENT_URL reach the default case and leave it as it was, while state and error are
        // still stored below.
        switch (state) {

            case DOWNLOAD_PREPARE:
            case DOWNLOADING:

                fileContent.selected = true; // 선택상태

                break;
            case DUPLICATION:
            case DOWNLOAD_FINISH:
            case ERROR_STOP:
            case DOWNLOAD_PAUSE:

                fileContent.selected = false; // 미선택상태

                break;
            default:
                break;
        }

        this.state = state;
        this.error = error;
    }

    public void setCommand(ForceCommand cmd) {

        this.command = cmd;
    }

    /**
     * Adds the new bytes and recomputes percent from the running total. With total 2000 and read
     * 500, addRead(500) gives read 1000 and percent 50.0. Because of this, total should be set
     * before reads are counted.
     */
    public void addRead(int read) {

        this.read = this.read + read;

        this.percent = this.total > -1 ? (float) this.read / (float) this.total * 100 : 0;
    }

    public void setFile(File f) {

        this.file = f;
    }

    @Override
    public String toString() {

        return "DownloadInfo{" +
                "mDownState=" + state +
                ", mError=" + error +
                ", mFileContent=" + fileContent +
                ", mDownloadTask=" + task +
                ", mContentType='" + contentType + '\'' +
                ", mContentID='" + contentId + '\'' +
                ", mContentSeq='" + contentSeq + '\'' +
                ", mFolderName='" + folderName + '\'' +
                ", mFileIndex='" + fileIndex + '\'' +
                ", mFileName='" + fileName + '\'' +
                ", mFileSize=" + fileSize +
                ", mEmergency_1='" + emergency1 + '\'' +
                ", mEmergency_2='" + emergency2 + '\'' +
                ", mContentInfoURL='" + contentInfoUrl + '\'' +
                ", mDownloadingURL='" + downloadingUrl + '\'' +
                ", mLastModified='" + lastModified + '\'' +
                ", mTotal=" + total +
                ", mRead=" + read +
                ", mPercent=" + percent +
                ", forceState=" + command +
                ", mViewFinish=" + viewFinish +
                ", mDownRetry=" + retryCount +
                '}';
    }
}
