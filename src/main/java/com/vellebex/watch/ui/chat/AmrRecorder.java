/*
 * Records microphone audio to an AMR-NB file. While recording, it samples the peak amplitude on
 * the main thread and reports it as decibels. A caller builds it with a directory and a listener,
 * calls startRecord() and later stopRecord(), then reads getRecordPath(). The caller must call
 * reset() before the next startRecord(), and release() frees the MediaRecorder for good. mState
 * drives this cycle, and changes made in startRecord() and stopRecord() go through changeState()
 * to the listener, while reset() sets idle without a callback. File names come from a pluggable
 * generator, with a timestamp-based default.
 */
package com.vellebex.watch.ui.chat;

import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xutils.common.util.LogUtil;

/**
 * 录制amr格式录音，并定时回调麦克风分贝值。
 */
public class AmrRecorder {
	public static final int STATE_IDLE = 0;//空闲未录音状态
	public static final int STATE_ERROR = -1;//出现异常状态
	public static final int STATE_RECORDING = 1;//录音中
	public static final int STATE_RECORD_END = 2;//录音结束状态


	/**
	 * 录音监听器
	 */
	public interface RecordListener{
		void onRecordMicStatusUpdate(int db);
		void onRecordStateChanged(int oldState,int newState);
	}

	/**
	 * amr格式的录音的文件名称生成器
	 */
	public static interface AmrNameGenerator{
		public String generateName(long time);
	}

	private MediaRecorder mRecorder;
	private RecordListener mListener;
	/**
	 * Starts idle. startRecord() accepts only STATE_IDLE, and stopRecord() ends in
	 * STATE_RECORD_END rather than idle, so reset() is what makes the recorder usable again.
	 */
	private int mState=STATE_IDLE;
	/**
	 * Bound to the main looper, so the sampling runnable and each onRecordMicStatusUpdate call run
	 * on the UI thread whichever thread started recording.
	 */
	private Handler mHandler;
	private AmrNameGenerator mNameGenerator;
	private String recordPath;
	/**
	 * Divisor applied to the raw amplitude before the log. With the default 600, amplitudes up to
	 * 1199 give a ratio of 1 or less and report 0 dB.
	 */
	private int mDBBase;
	private int mSampleGapTime;
	private String dir;

	/**
	 * Kept as a single field so stopRecord() can remove the exact instance that updateMicStatus()
	 * posted.
	 */
	private Runnable mUpdateRunnable=()->updateMicStatus();

	public AmrRecorder(String recordDirPath,RecordListener listener){
		// Defaults are timestamp file names, a dB base of 600 and a 200 ms sampling interval.
		this(recordDirPath,listener,null,600,200);
	}

	/**
	 * 构造函数
	 * @param recordDirPath 录音保存的目录
	 * @param listener 录音监听器
	 * @param nameGenerator 录音命名器，必须保证命名不会重复，不然会导致前面的录音被覆盖
	 * @param dbBase 计算db的基数
	 * @param sampleGapTime db采样间隔时间，单位毫秒
	 */
	public AmrRecorder(String recordDirPath,RecordListener listener,AmrNameGenerator nameGenerator,int dbBase,int sampleGapTime){
		mListener=listener;
		if(nameGenerator==null){
			mNameGenerator=new DefaultAmrNameGenerator();
		}else{
			mNameGenerator=nameGenerator;
		}
		mHandler=new Handler(Looper.getMainLooper());
		mDBBase=dbBase;
		mSampleGapTime=sampleGapTime;
		dir=recordDirPath;
		// Creates the directory up front so the path handed to setOutputFile() in startRecord()
		// points into an existing folder.
		checkDirExists(recordDirPath);
		initMediaRecorder();
	}

	/**
	 * 读取录音文件的时长，单位毫秒，读取失败时返回0
	 */
	public static long getAmrDuration(String filePath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int duration;
		try {
			retriever.setDataSource(filePath);
			String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
			// The duration metadata is parsed as a float and rounded. A missing key or an
			// unreadable file throws into the catch and yields 0.
			duration = Math.round(Float.valueOf(durationText).floatValue());
		} catch (Exception e) {
			return 0;
		}
		return duration;
	}

	/**
	 * 释放该录音
	 */
	public void release(){
		relaseMediaRecorder();
		mNameGenerator=null;
		mListener=null;
	}
	
	private void initMediaRecorder(){
		if(mRecorder!=null){
			release();
		}
		mRecorder=new MediaRecorder();
	}

	private void relaseMediaRecorder(){
		if(mRecorder!=null){
			mRecorder.release();
			mRecorder=null;
		}
	}

	//check dir is exists
	private void checkDirExists(String dir){
		File df=new File(dir);
		if(!df.exists()){
			df.mkdirs();
		}
	}

	private String generateAmrFileName(){
		// The name comes from the current wall-clock time. An empty result replaces the generator
		// with the default one for good and retries with it.
		String fileName=mNameGenerator.generateName(System.currentTimeMillis());
        if (TextUtils.isEmpty(fileName)){
            mNameGenerator=new DefaultAmrNameGenerator();
            return generateAmrFileName();
        }
		// Appends the extension only when it is missing, so "voice1" becomes "voice1.amr" and
		// "voice1.amr" is left unchanged.
		if(!fileName.endsWith(".amr")){
			fileName=String.format("%s%s", fileName,".amr");
		}
		return fileName;
	}

	/**
	 * 开始录制
	 */
	public void startRecord(){
		if(mState!=STATE_IDLE){
			throw new java.lang.IllegalStateException("This recorder state is not idle, call reset() before startRecord");
		}
		// The state moves to recording before configuration, so on failure the listener sees idle
		// to recording, then recording to error.
		changeState(STATE_RECORDING);
		try {
			// MediaRecorder needs this order: source, then output format, then file and encoder,
			// then prepare() and start(). Calls out of this order throw IllegalStateException,
			// which the catch turns into STATE_ERROR.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			String recorderFileName=generateAmrFileName();
			// The full path is kept in recordPath for getRecordPath(). A name that repeats an
			// earlier one writes over that file.
			recordPath=dir+"/"+recorderFileName;
			mRecorder.setOutputFile(recordPath);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.prepare();
			mRecorder.start();
			// The first sample is taken at once, and updateMicStatus() then reschedules itself
			// every mSampleGapTime milliseconds.
			updateMicStatus();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("startRecording", e);
			changeState(STATE_ERROR);
		}
	}

	/**
	 * 停止录音
	 */
	public void stopRecord(){
		try{
			// Removing the pending sample first ends the loop before the recorder is reset, so no
			// amplitude is read after stop.
			mHandler.removeCallbacks(mUpdateRunnable);
			if (mRecorder != null) {
				mRecorder.stop();
			}
			// reset() returns the MediaRecorder to its initial state so startRecord() can
			// configure it again. The recorded file stays on disk.
			resetMediaRecorder();
			changeState(STATE_RECORD_END);
		} catch(Exception e) {
			LogUtil.e("stopRecording", e);
			changeState(STATE_ERROR);
		}
	}

	public void resetMediaRecorder() {
		if (mRecorder != null) {
			mRecorder.reset();
		}
	}

	/**
	 * reset recorder to idle state.
	 */
	public void reset(){
		resetMediaRecorder();
		recordPath=null;
		// Assigned directly, so the listener gets no state-change callback for the return to idle.
		mState=STATE_IDLE;
	}
	
	/**
	 * @return record file's path, or null if the recorder is in STATE_ERROR
	 * 
	 */
	public String getRecordPath(){
        // After stopRecord() the path stays readable until reset() clears it.
        return mState != STATE_ERROR ? recordPath : null;
	}
	
	private void changeState(int newState){
		int oldState=mState;
		mState=newState;
		mListener.onRecordStateChanged(oldState, newState);
	}
	
	private void updateMicStatus() {
		if (mRecorder != null) {
			// getMaxAmplitude() returns the peak since the previous call, so each sample covers
			// one interval. Integer division comes first, then the log: amplitude 6000 with base
			// 600 gives ratio 10, and 20·log10(10) = 20 dB.
			int ratio = mRecorder.getMaxAmplitude() / mDBBase;
			int db = 0;// 分贝
			if (ratio > 1) {
				db = (int) (20 * Math.log10(ratio));

			}
			if (mListener != null) {
				mListener.onRecordMicStatusUpdate(db);
				// Rescheduling happens only while a listener is set, so once release() clears it
				// the loop stops by itself.
				mHandler.postDelayed(mUpdateRunnable, mSampleGapTime);
			}
		}
	}



	public static class DefaultAmrNameGenerator implements AmrNameGenerator{

		/**
		 * Formats the time to one-second precision with underscores, so two recordings started
		 * within the same second get the same name.
		 */
		private static SimpleDateFormat df=new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss",Locale.CHINESE);

		@Override
		public String generateName(long time) {
			return df.format(new Date(time));
		}

	}

}
