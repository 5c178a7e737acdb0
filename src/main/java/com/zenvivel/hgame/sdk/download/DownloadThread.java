/*
 * Downloads one file over HTTP on its own background thread and reports progress, success or
 * failure to an optional listener. runInternal builds a State from the base info and loops over
 * executeDownload. Each pass prepares the destination file, sends a GET (with a Range header when
 * a partial file exists), checks the status, reads the headers and streams the body to disk.
 * Redirects and a finished-resume 416 throw RetryDownload to rerun the loop with the updated
 * State, while every terminal condition throws StopRequestException carrying a DownloadStatus
 * code. After the loop the file is closed and checked against the expected MD5, and the listener
 * gets one completion callback.
 */
package com.zenvivel.hgame.sdk.download;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zenvivel.hgame.sdk.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * 文件下载业务类
 */
public class DownloadThread extends Thread{

	public static final String TAG = "DownloadThread";
	
	
	/**
	 * 文件默认保存到外部存储介质  
	 */
	public static final int DESTINATION_EXTERNAL = 0;
	
	/**
	 * 文件默认保存到内部存储介质
	 */
	public static final int DESTINATION_INTERNAL = 1;
	
	/**
	 * MAX_REDIRECTS caps followed redirects and also decides, in getFinalStatusForHttpError and
	 * the 503 check, whether a failure is classified as waiting to retry.
	 */
	public static final int MAX_REDIRECTS = 5;
    public static final int MAX_RETRIES = 5;
    /**
     * A progress report needs more than MIN_PROGRESS_STEP new bytes and more than
     * MIN_PROGRESS_TIME milliseconds since the previous report.
     */
    public static final int MIN_PROGRESS_TIME = 1500;
    public static final int MIN_PROGRESS_STEP = 4096;
    /**
     * handleServiceUnavailable clamps a Retry-After value into the range MIN_RETRY_AFTER to
     * MAX_RETRY_AFTER seconds before adding jitter.
     */
    public static final int MIN_RETRY_AFTER = 30; // 30s
    public static final int MAX_RETRY_AFTER = 24 * 60 * 60; // 24h
	
    /**
     * 下载监听器
     */
    private DownloadListener mDownloadListener = null;

    /**
     * 下载基本信息
     */
    private DownloadBaseInfo mBaseInfo;
    
    /**
     * 上下文件对象
     */
	private Context mContext;
	
    /**
     * Codes above 400 received from the server are passed through unchanged as the final status by
     * handleOtherStatus, so these values share a numeric space with HTTP status codes.
     */
    public static class DownloadStatus{
		
    	// Download status codes.
        public static final int STATUS_PENDING = 190;
        
        public static final int STATUS_RUNNING = 192;
    	
    	public static final int STATUS_PAUSED_BY_APP = 193;
    	
    	public static final int STATUS_WAITING_TO_RETRY = 194;
    	
    	public static final int STATUS_WAITING_FOR_NETWORK = 195;
    	
        /**
         * STATUS_SUCCESS is the only value for which notifyDownloadCompleted calls onSuccess;
         * every other status goes to onError.
         */
        public static final int STATUS_SUCCESS = 200;

        public static final int STATUS_CANNOT_RESUME = 489;
        
        public static final int STATUS_CANCELED = 490;
        
        public static final int STATUS_UNKNOWN_ERROR = 491;
        
        public static final int STATUS_FILE_ERROR = 492;
        
        public static final int STATUS_UNHANDLED_REDIRECT = 493;
        
        public static final int STATUS_UNHANDLED_HTTP_CODE = 494;
        
        public static final int STATUS_HTTP_DATA_ERROR = 495;
        
        public static final int STATUS_HTTP_EXCEPTION = 496;
        
        public static final int STATUS_TOO_MANY_REDIRECTS = 497;
        
        public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 498;
        
        public static final int STATUS_NETWORK_ERROR = 488;

    };
    
    
	public DownloadThread(DownloadBaseInfo baseInfo,DownloadListener listener,Context context){
		mBaseInfo = baseInfo;
		mDownloadListener = listener;
		mContext = context;
	}
	
	/**
	 * Without a listener every progress and completion notification is skipped.
	 */
	public DownloadThread(DownloadBaseInfo baseInfo,Context context){
		mBaseInfo = baseInfo;
		mContext = context;
	}
	
	/**
	 * Mutable state for one download, shared by every step and kept across RetryDownload passes of
	 * the loop. mFileName joins baseFilePath and baseFileName with no separator, so the path must
	 * end with one, e.g. "/cache/" + "a.apk".
	 */
	static class State extends DownloadBaseInfo{
		
		public String mNewUri;
		
		public String mOriginMd5;
		
		public boolean mCountRetry = false;
		public int mRetryAfter = 0;
		public int mRedirectCount = 0;
		public String mRequestUri;
		public int mDestination;
		public String mFileName;
		public FileOutputStream mStream;
		
		public boolean mGotData;
		/**
		 * -1 means the length is unknown; it stays so when no Content-Length is read, and
		 * onProgress then receives -1 as the total.
		 */
		public long mTotalBytes = -1;
		public long mCurrentBytes = 0;
		public String mHeaderETag;
		/**
		 * Set once a non-empty file is found on disk; it switches on the Range header, makes 206
		 * the expected status and skips response header processing.
		 */
		public boolean mContinuingDownload = false;
		public long mBytesNotified = 0;
		public long mTimeLastNotification = 0;
		
		public State(DownloadBaseInfo baseInfo){
			mFileName = baseInfo.baseFilePath + baseInfo.baseFileName;
			mRequestUri = baseInfo.baseUrl;
			mOriginMd5 = baseInfo.baseFileMD5;
		}
	}
	
	/**
	 * Headers of a single response; executeDownload makes a fresh instance per pass, so values
	 * never carry over between requests.
	 */
	private static class InnerState{
    	public String mHeaderContentDisposition;
        public String mHeaderContentLocation;
        public String mHeaderContentLength;
    }
	
	/**
     * The download has completed.  Perform the normal termination.
     */
    public class StopRequestException extends Exception {

        /**
         * Download完成时的状态
         */
        public int finalStatus;

        /**
         * Thrown by any step to end the whole download; runInternal copies finalStatus and the
         * message into the completion notification.
         */
        public StopRequestException (String message,int status) {
            super(message);
            finalStatus = status;
        }

        public StopRequestException(String message, Throwable throwable, int status) {
            super(message,throwable);
            finalStatus = status;
        }
        
    }
	
    /**
     * Extends Throwable rather than Exception, so a catch of Exception does not see it;
     * runInternal catches it to rerun executeDownload with the current State, e.g. after a
     * redirect changed mRequestUri.
     */
    private class RetryDownload extends Throwable {
		private static final long serialVersionUID = 1L;
    };
    
    
    /**
     * Classifies a mid-transfer network or stream failure: WAITING_FOR_NETWORK when offline,
     * WAITING_TO_RETRY (also setting mCountRetry) while fewer than MAX_REDIRECTS redirects
     * happened, otherwise HTTP_DATA_ERROR. The download ends either way; only the status differs.
     */
    private int getFinalStatusForHttpError(State state) {
        if (!CommonUtils.isNetworkConnected(mContext)) {
            return DownloadStatus.STATUS_WAITING_FOR_NETWORK;
        } else if (state.mRedirectCount < MAX_REDIRECTS) {
            state.mCountRetry = true;
            return DownloadStatus.STATUS_WAITING_TO_RETRY;
        } else {
            return DownloadStatus.STATUS_HTTP_DATA_ERROR;
        }
    }

	private void addRequestHeaders(State state, HttpGet request) {
        // Only resume requests get headers: with 1000 bytes on disk the request carries "Range:
        // bytes=1000-". setupDestinationFile sets the ETag to "" on resume, so If-Match is not
        // sent on that path.
        if (state.mContinuingDownload) {
            if (!TextUtils.isEmpty(state.mHeaderETag)) {
                request.addHeader("If-Match", state.mHeaderETag);
            }
            request.addHeader("Range", "bytes=" + state.mCurrentBytes + "-");
        }
    };

    /**
     * Nulls the stream after closing, so the second call that runInternal makes from its finally
     * block does nothing; close errors are only printed.
     */
    private void closeDestination(State state) {
        try {
            // close the file
            if (state.mStream != null) {
            	state.mStream.close();
            	state.mStream = null;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * True when bytes already arrived but no ETag is known. A resumed download has an ETag of "",
	 * which is not null, so it never counts as non-resumable here.
	 */
	private boolean cannotResume(State state) {
        return state.mCurrentBytes > 0 && state.mHeaderETag == null;
    }

	/**
	 * Called before sending the request and again after opening the destination file.
	 */
	private void checkConnectivity() throws StopRequestException {
        if (!CommonUtils.isNetworkConnected(mContext)){
            throw new StopRequestException("network not ok",DownloadStatus.STATUS_NETWORK_ERROR);
        }
    }

	/**
	 * Only closes the stream; finalStatus plays no part and the partial file stays on disk, where
	 * the next run resumes from it.
	 */
	private void cleanupDestination(State state,int finalStatus) {
        closeDestination(state);
    }

	private void verifyDownloadedFile(State state) throws StopRequestException {
        // An empty or missing expected MD5 skips verification entirely.
        if (TextUtils.isEmpty(state.mOriginMd5)) {
            return;
        }
        String actualMd5;
        try {
            actualMd5 = computeFileMd5(state.mFileName);
        } catch (IOException ex) {
            throw new StopRequestException("while reading downloaded file: " + ex.toString(), ex, DownloadStatus.STATUS_FILE_ERROR);
        } catch (NoSuchAlgorithmException ex) {
            throw new StopRequestException("md5 unavailable: " + ex.toString(), ex, DownloadStatus.STATUS_FILE_ERROR);
        }
        // Case is ignored and the expected value is trimmed, so an upper-case hash with a trailing
        // space still matches. On mismatch the file is deleted so the next attempt starts fresh
        // instead of resuming bad bytes.
        if (!actualMd5.equalsIgnoreCase(state.mOriginMd5.trim())) {
            new File(state.mFileName).delete();
            throw new StopRequestException("md5 mismatch for downloaded file", DownloadStatus.STATUS_FILE_ERROR);
        }
    }

	/**
	 * Reads the whole file in 8 KB chunks and returns the digest as 32 lower-case hex characters;
	 * the input stream is closed even when a read fails.
	 */
	private String computeFileMd5(String fileName) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        FileInputStream in = new FileInputStream(fileName);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Masking with 0xff turns the signed byte into 0 to 255, so a byte of -1 prints as
            // "ff" instead of a sign-extended value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

	
	/**
	 * One request and response pass. The destination must be inspected before headers are added,
	 * because setupDestinationFile decides whether this is a resume and which Range offset to
	 * send.
	 */
	private void executeDownload(State state, AndroidHttpClient client,HttpGet request) throws RetryDownload,StopRequestException {
        InnerState innerState = new InnerState();
        // 256-byte read buffer reused for the whole transfer.
        byte data[] = new byte[1 << 8];
        // Check for an existing partial file to resume
        setupDestinationFile(state,innerState);
        addRequestHeaders(state, request);

        // skip when already finished
        if (state.mCurrentBytes == state.mTotalBytes) {
            Log.d(TAG, "download already complete" );
            return;
        }
        checkConnectivity();
        HttpResponse response = sendRequest(state, client, request);
        handleExceptionalStatus(state, innerState, response);
        
        Log.d(TAG, "received response for" + state.mRequestUri );
        processResponseHeaders(state, innerState, response);
        InputStream entityStream = openResponseEntity(state, response);
        transferData(state, innerState, data, entityStream);
    }
	
	/**
	 * Checks run in order: a finished resume (416), then 503, then redirects, then anything other
	 * than the expected 200 or 206. Each handler throws, so at most one applies; a redirect
	 * without a Location header falls through and ends as STATUS_UNHANDLED_REDIRECT.
	 */
	private void handleExceptionalStatus(State state, InnerState innerState, HttpResponse response)throws StopRequestException,RetryDownload {
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == 416 && state.mContinuingDownload) {
            // nothing lies past the partial file: it is complete, and the retry skips the request
            Header header = response.getFirstHeader("Content-Range");
            if (header != null && header.getValue().equals("bytes */" + state.mCurrentBytes)) {
                state.mTotalBytes = state.mCurrentBytes;
                throw new RetryDownload();
            }
        }
        // Once MAX_REDIRECTS is reached a 503 skips this handler, reaches handleOtherStatus and
        // ends with 503 itself as the final status.
        if (statusCode == 503 && state.mRedirectCount < MAX_REDIRECTS) {
            handleServiceUnavailable(state, response);
        }
        if (statusCode == 301 || statusCode == 302 || statusCode == 303 || statusCode == 307) {
            handleRedirect(state, response, statusCode);
        }
        Log.d(TAG, "received status " + statusCode );
        int expectedStatus = state.mContinuingDownload ? 206 : 200;
        if (statusCode != expectedStatus) {
            handleOtherStatus(state, innerState, statusCode);
        }
    }
	
	/**
	 * Checks only when a Content-Length was read, which happens only on fresh downloads. Example:
	 * Content-Length 10000 with the stream ending at 8000 bytes ends as CANNOT_RESUME when no ETag
	 * arrived, otherwise with the status from getFinalStatusForHttpError.
	 */
	private void handleEndOfStream(State state, InnerState innerState) throws StopRequestException {
        boolean lengthMismatched =
            (innerState.mHeaderContentLength != null) &&
            (state.mCurrentBytes != Long.parseLong(innerState.mHeaderContentLength));
        if (lengthMismatched) {
            if (cannotResume(state)) {
                String message = "mismatched content length";
                throw new StopRequestException(message, DownloadStatus.STATUS_CANNOT_RESUME);
            } else {
                String message = "close socket before end of file";
                throw new StopRequestException(message, getFinalStatusForHttpError(state));
            }
        }
    }
	
	/**
	 * The bounds are exclusive, so a plain 400 is not passed through and ends as
	 * STATUS_UNHANDLED_HTTP_CODE.
	 */
	private boolean isStatusError(int statusCode){
        return(statusCode > 400 && statusCode < 600);
    }

	/**
     * Notifies the listener of the final result of the download.
     */
	private void notifyDownloadCompleted(int statusCode,State state,String errorMsg) {
		if(statusCode == DownloadStatus.STATUS_SUCCESS){
			if(mDownloadListener != null){
				mDownloadListener.onSuccess(mBaseInfo);
			}
		}else{
			if(mDownloadListener != null){
				mDownloadListener.onError(errorMsg);
			}
		}
    }
	
	
	 private InputStream openResponseEntity(State state, HttpResponse response)
			 throws StopRequestException {
	        try {
	            return response.getEntity().getContent();
	        } catch (IOException ex) {
	            String message = "while getting entity: " + ex.toString();
	            throw new StopRequestException(message, ex, getFinalStatusForHttpError(state));
	        }
	    }

	/**
     * Prepare target file based on given network response.
     */
	private void processResponseHeaders(State state, InnerState innerState,HttpResponse response) throws StopRequestException {
        if (state.mContinuingDownload) {
            // ignore response headers on resume requests
            return;
        }
        readResponseHeaders(state, innerState, response);
        //Generate path and name for save file
        DownloadUtils.generateSaveFile(mContext, mBaseInfo.baseFilePath, state.mFileName, innerState.mHeaderContentLength != null ? Long.parseLong(innerState.mHeaderContentLength) : 0);
        try {
            // open connection to save file
        	state.mStream = new FileOutputStream(state.mFileName);
        } catch (FileNotFoundException exc) {
            throw new StopRequestException("while opening destination file:" + exc.toString(), exc,
                                                                                    DownloadStatus.STATUS_FILE_ERROR);
        }
        checkConnectivity();
    }
	
	/**
	 * Returns -1 at end of stream. A read failure becomes CANNOT_RESUME when data already arrived
	 * without an ETag, otherwise it gets the status from getFinalStatusForHttpError.
	 */
	private int readFromResponse(State state, InnerState innerState, byte[] data, InputStream entityStream)throws StopRequestException {
        try {
            return entityStream.read(data);
        } catch (IOException ex) {
            if (cannotResume(state)) {
                String message = "while reading response: " + ex.toString() + ", can't resume interrupted download with no ETag";
                throw new StopRequestException(message, ex, DownloadStatus.STATUS_CANNOT_RESUME);
            } else {
                String message = "while reading response: " + ex.toString();
                throw new StopRequestException(message, ex, getFinalStatusForHttpError(state));
            }
        }
    }
	
	private void readResponseHeaders(State state, InnerState innerState,HttpResponse response) throws StopRequestException {

        Header header = response.getFirstHeader("Content-Disposition");
        if (header != null) {
            innerState.mHeaderContentDisposition = header.getValue();
        }
        header = response.getFirstHeader("Content-Location");
        if (header != null) {
            innerState.mHeaderContentLocation = header.getValue();
        }

        header = response.getFirstHeader("ETag");
        if (header != null) {
            state.mHeaderETag = header.getValue();
        }

        String headerTransferEncoding = null;
        header = response.getFirstHeader("Transfer-Encoding");
        if (header != null) {
            headerTransferEncoding = header.getValue();
        }
        
        // Content-Length is ignored whenever Transfer-Encoding is present, leaving mTotalBytes at
        // -1. A non-numeric length throws NumberFormatException, which runInternal reports as
        // STATUS_UNKNOWN_ERROR.
        if (headerTransferEncoding == null) {
            header = response.getFirstHeader("Content-Length");
            if (header != null) {
                innerState.mHeaderContentLength = header.getValue();
                state.mTotalBytes = Long.parseLong(innerState.mHeaderContentLength);
            }
        }
    }
	
	private void reportProgress(State state,InnerState innerState) {
        long now = SystemClock.elapsedRealtime();

        long progressDelta = state.mCurrentBytes - state.mBytesNotified;
        long timeDelta = now - state.mTimeLastNotification;

        // Example: 5000 new bytes after 2 s fires a report, 5000 bytes after 1 s does not. The
        // first time delta is measured from 0, that is from boot, so normally only the byte
        // threshold holds back the first report.
        if (progressDelta > MIN_PROGRESS_STEP && timeDelta > MIN_PROGRESS_TIME) {
            state.mBytesNotified = state.mCurrentBytes;
            state.mTimeLastNotification = now;
            if (mDownloadListener != null){
            	mDownloadListener.onProgress(state.mCurrentBytes, state.mTotalBytes);
            }
        }
    }
	
	/**
	 * 业务下载方法调用的主体
	 */
	private void runInternal(){
		State state = new State(mBaseInfo);
		AndroidHttpClient client = null;
        int finalStatus = DownloadStatus.STATUS_UNKNOWN_ERROR;
        String errorMsg = null;
        try {
        	Log.d(TAG, "Initiating request for download " + state.mRequestUri );
        	
            client = AndroidHttpClient.newInstance("", mContext);
            
            boolean finished = false;
            while (!finished) {
                // A new HttpGet each pass because mRequestUri may have changed; aborting it in
                // finally releases the connection before the next pass or the closing steps.
                HttpGet request = new HttpGet(state.mRequestUri);
                try {
                    executeDownload(state, client, request);
                    finished = true;
                } catch (RetryDownload exc) {
                    // retry with the updated request URI
                	exc.printStackTrace();
                } finally {
                    request.abort();
                }
            }
            
            // Closing first makes sure every written byte is in the file that computeFileMd5
            // reads.
            closeDestination(state);
            verifyDownloadedFile(state);
            finalStatus = DownloadStatus.STATUS_SUCCESS;
            
        } catch (StopRequestException error) {
            errorMsg = error.getMessage();
            finalStatus = error.finalStatus;
            Log.d(TAG, "Stop Request Exception: message:" + errorMsg + " finalStatus:" + finalStatus);
        } catch (Throwable ex) {
            errorMsg = ex.getMessage();
            Log.d(TAG, "Unknown exception:message:" + errorMsg + "finalStatus:" + DownloadStatus.STATUS_UNKNOWN_ERROR);
        } finally {
            if (client != null) {
                client.close();
            }
            cleanupDestination(state, finalStatus);
            notifyDownloadCompleted(finalStatus, state,errorMsg);
        }
	}
	
	private HttpResponse sendRequest(State state, AndroidHttpClient client,
			HttpGet request) throws StopRequestException {
        try {
            return client.execute(request);
        } catch (IOException ex) {
            throw new StopRequestException("network error while trying to execute request: " + ex.toString(), ex, DownloadStatus.STATUS_NETWORK_ERROR);
        } catch (IllegalArgumentException ex) {
            throw new StopRequestException("network error while trying to execute request: " + ex.toString(), ex, DownloadStatus.STATUS_HTTP_DATA_ERROR);
        }
    }
	
	
	/**
	 * Chooses between a fresh and a resumed download from what is on disk. An empty file is
	 * deleted and treated as absent; a non-empty file is resumed from its length.
	 */
	private void setupDestinationFile(State state,InnerState innerState) throws StopRequestException {
        if (!TextUtils.isEmpty(state.mFileName)) {
            Log.d(TAG, "file name:" + state.mFileName);
        }
        File destFile = new File(state.mFileName);
        if (destFile.exists()) {
            long fileLength = destFile.length();
            if (fileLength == 0){
            	Log.d(TAG, "file is exist but file length is 0 , fileName:" + state.mFileName);
            	destFile.delete();
            }else if(!TextUtils.isEmpty(state.mHeaderETag)){
	    			destFile.delete();
	    			throw new StopRequestException("unable to resume download",DownloadStatus.STATUS_CANNOT_RESUME);
	    		}else{
	    			Log.d(TAG, "resuming download for file " + state.mFileName);
	    			try{
	    				// The append stream is opened only to confirm the file can be written and
	    				// is closed again below; writeDataToDestination reopens it when data
	    				// arrives.
	    				state.mStream = new FileOutputStream(state.mFileName,true);//true means append(continue)
	    			}catch (FileNotFoundException exc) {
	    				throw new StopRequestException("resume file stream not exist",DownloadStatus.STATUS_FILE_ERROR);
	    			}
	    			state.mCurrentBytes = fileLength;
	    			// An empty ETag keeps If-Match off the resume request and stops cannotResume,
	    			// which tests for null, from reporting this download as non-resumable.
	    			state.mHeaderETag = "";
	    			state.mContinuingDownload = true;
	    		}
        }
        
        //After Create Stream  need close it
        if(state.mStream != null){
        	closeDestination(state);
        }
    }
	
	/**
	 * Each chunk is written before mCurrentBytes grows, so the counter always matches bytes handed
	 * to the file; mGotData records that any body data arrived.
	 */
	private void transferData(State state, InnerState innerState, byte[] data, InputStream entityStream)throws StopRequestException {
        
        while(true){
            int bytesRead = readFromResponse(state, innerState, data, entityStream);
            if (bytesRead == -1) { // success, end of stream already reached
                handleEndOfStream(state, innerState);
                return;
            }
            state.mGotData = true;
            writeDataToDestination(state, data, bytesRead);
            state.mCurrentBytes += bytesRead;
        	reportProgress(state,innerState);
        }
    }
	
	private void writeDataToDestination(State state, byte[] data,int bytesRead) throws StopRequestException {
        
		// a write error, such as a full storage, ends the download
		while(true){
            try {
                if (state.mStream == null) {
    				state.mStream = new FileOutputStream(state.mFileName,true);
				}
                state.mStream.write(data, 0, bytesRead);
                break;
            } catch (FileNotFoundException e) {
            	throw new StopRequestException( e.toString(),e, DownloadStatus.STATUS_FILE_ERROR);
            } catch (IOException e) {
    			throw new StopRequestException(e.toString(), e, DownloadStatus.STATUS_FILE_ERROR);
    		}
        }
    }
	
	/**
	 * Five redirects are followed and the sixth ends with STATUS_TOO_MANY_REDIRECTS. A missing
	 * Location header returns so the caller treats the response as an unhandled 3xx.
	 */
	private void handleRedirect (State state, HttpResponse response,int statusCode) throws StopRequestException, RetryDownload {
        Log.d(TAG, "got HTTP redirect " + statusCode);
        if (state.mRedirectCount >= MAX_REDIRECTS) {
            throw new StopRequestException( "too many redirect",  DownloadStatus.STATUS_TOO_MANY_REDIRECTS);
        }
        Header header = response.getFirstHeader("Location");
        if (header == null) {
            return;
        }
        Log.d(TAG, header.getValue());
        String newUri;
        try {
			newUri = new URI(state.mRequestUri).resolve(new URI(header.getValue())).toString();
		} catch (URISyntaxException e) {
			throw new StopRequestException("Couldn't resolve redirect URI", DownloadStatus.STATUS_HTTP_DATA_ERROR); 
		}
        ++state.mRedirectCount;
        state.mRequestUri = newUri;
        // mNewUri records only 301 and 303 targets; the loop itself always requests mRequestUri.
        if (statusCode == 301 || statusCode == 303) {
            // use the new URI for all future requests (should a retry/resume be necessary)
            state.mNewUri = newUri;
        }
        throw new RetryDownload();
    }

	private void handleOtherStatus(State state, InnerState innerState,int statusCode) throws StopRequestException {
        if (statusCode == 416) {
            // range request failed. it should never fail.
            throw new IllegalStateException("Http Range request failure: " + "totalBytes = " + state.mTotalBytes + ", bytes recvd so far: " + state.mCurrentBytes);
        }
        int finalStatus;
        if (isStatusError(statusCode)) {
            finalStatus = statusCode;
        } else if (statusCode >= 300 && statusCode < 400) {
            finalStatus = DownloadStatus.STATUS_UNHANDLED_REDIRECT;
        } else if (state.mContinuingDownload && statusCode == 200) {
            finalStatus = DownloadStatus.STATUS_CANNOT_RESUME;
        } else {
            finalStatus = DownloadStatus.STATUS_UNHANDLED_HTTP_CODE;
        }
        throw new StopRequestException("http error " + statusCode, finalStatus);
    }
	
	/**
	 * Records a delay in mRetryAfter and always ends the download with STATUS_WAITING_TO_RETRY.
	 * Retry-After is read as seconds: "10" is raised to 30, plus 0 to 30 random seconds, then
	 * multiplied by 1000, giving 30000 to 60000 ms. A negative value becomes 0 with no jitter or
	 * conversion; a non-numeric one throws NumberFormatException, reported as
	 * STATUS_UNKNOWN_ERROR.
	 */
	private void handleServiceUnavailable(State state,HttpResponse response) throws StopRequestException {
        Log.d(TAG, "got HTTP response code 503");
        state.mCountRetry = true;
        Header header = response.getFirstHeader("Retry-After");
        if (header != null) {
            Log.d(TAG, "Retry-After :" + header.getValue());
            state.mRetryAfter = Integer.parseInt(header.getValue());
            if (state.mRetryAfter < 0) {
                state.mRetryAfter = 0;
            } else {
                if (state.mRetryAfter < MIN_RETRY_AFTER) {
                    state.mRetryAfter = MIN_RETRY_AFTER;
                } else if (state.mRetryAfter > MAX_RETRY_AFTER) {
                    state.mRetryAfter = MAX_RETRY_AFTER;
                }
                state.mRetryAfter += (new Random(SystemClock.uptimeMillis()).nextInt(MIN_RETRY_AFTER + 1));
                state.mRetryAfter *= 1000;
            }
        }
        throw new StopRequestException( "got 503 Service Unavailable, will retry later",  DownloadStatus.STATUS_WAITING_TO_RETRY);
    }
	
	
	/**
	 * Lowers the thread to background priority so the transfer yields CPU to foreground work, then
	 * runs the download.
	 */
	@Override
	public void run(){
	   android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);// 后台优先级
	   try {
	        runInternal();
	   } catch (Exception ex) {
	   }
	}
	
}
