/*
 * Feeds camera preview frames to the native detection library and reports each outcome through a
 * process callback. Shared color-detection state picks one of two paths for each frame. Normally a
 * frame is queued on a single-thread executor for native startDetect. After initColorDetect,
 * frames are wrapped in ColorDetectTask jobs on a cached pool and tagged by a 250 ms timing
 * window. A running average of the frame interval drives that window and the correction for
 * unusable frames, and stopColorDetect or skipColorfulDetectJ end the color phase and clear its
 * counters.
 */
package com.valmeza.livingdetection.jni;

import android.content.Context;
import android.util.Log;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.bean.ColorDetectTask;
import com.valmeza.livingdetection.biz.EsLivingDetectProcessCallback;
import com.valmeza.livingdetection.util.MyLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EsLivingDetection {

	private String TAG = "EsLivingDetection";
	/**
	 * Color tasks run here with no ordering between them, so several frames may be processed at
	 * the same time.
	 */
	private ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
	/**
	 * Normal detection frames run one at a time in submission order, so their callbacks arrive in
	 * frame order.
	 */
	private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Length in milliseconds of each color window; at most one frame per elapsed window is tagged
	 * available.
	 */
	public static final int colorDelayTime = 250;

	private boolean mIsStartColorDetect = false;
	private long mColorDetectStartTime = 0;
	/**
	 * Start of the current color window; 0 means not yet placed, and it is first placed 70 ms
	 * after the color start.
	 */
	private long mNewColorStartTime = 0;
	/**
	 * Frames reported as unusable; the count is consumed once to push the window later.
	 */
	private int mNotAvailableImageNumber = 0;
	/**
	 * Averaged interval between frames in milliseconds, used to turn unusable frames into a time
	 * shift.
	 */
	private long mImageFlushTime = 0;
	private int mColorIndex = 0;
	private long mLastDetectTime = 0;

	static {
		// A missing library is only logged, so the class still loads and later native calls throw
		// UnsatisfiedLinkError.
		try {
			System.loadLibrary("EsLivingDetection");
			// Native init runs once per class load, right after the library becomes available.
			init();
			MyLog.debug("EsLivingDetection load success");
		} catch (UnsatisfiedLinkError e) {
			MyLog.error("EsLivingDetection load failed");
		}
	}

	/**
	 * 处理器内部使用
     */
	public long getImageFlushTime() {
		return mImageFlushTime;
	}

	/**
	 * 处理器内部使用
     */
	public void stopColorDetect(Context context) {
		// The guard makes repeat calls no-ops, so the native reset runs once per color phase.
		if (mIsStartColorDetect) {
			mIsStartColorDetect = false;
			resetColorDetect(context);
			mColorIndex = 0;
			mNewColorStartTime = 0;
			mNotAvailableImageNumber = 0;
			mImageFlushTime = 0;
		}
	}

	/**
	 * 处理器内部使用
     */
	public void addNotAvailableImageNumber(int notAvailableImageNumber) {
		// The value replaces any pending count rather than adding to it; the next frame past the
		// 70 ms lead-in turns it into a window shift.
		mNotAvailableImageNumber = notAvailableImageNumber;
	}

	/**
	 * 动作检测处理过程
     */
	public void processLivingDetection(final Context context, final byte[] rgbBytes, final int imgWidth, final int imgHeight, final EsLivingDetectProcessCallback callback) {

		long currentTime = System.currentTimeMillis();
		// On the first call the interval is 0 because the previous time defaults to now.
		long tempTime = mLastDetectTime == 0 ? currentTime : mLastDetectTime;
		long diff = currentTime - tempTime;
		mLastDetectTime = currentTime;
		// The average starts or restarts whenever it is 0; e.g. intervals 0, 40, 60 give 0, then
		// 40, then (40+60)/2 = 50.
		if (mImageFlushTime == 0) {
			mImageFlushTime = diff;
		} else {
			mImageFlushTime = (mImageFlushTime + diff)/2;
		}

		if (mIsStartColorDetect) {
			long curTime = System.currentTimeMillis();
			// Frames in the first 70 ms after initColorDetect are dropped with no task and no
			// callback.
			if (curTime - mColorDetectStartTime >= 70) {

				if (mNewColorStartTime == 0) {
					mNewColorStartTime = mColorDetectStartTime + 70;
				}

				if (mNotAvailableImageNumber != 0) {
					// Each unusable frame delays the window by one average interval; e.g. 2 frames
					// at 50 ms push it 100 ms later.
					mNewColorStartTime += mImageFlushTime * mNotAvailableImageNumber;
					mNotAvailableImageNumber = 0;
				}

				long curTime1 = System.currentTimeMillis();
				ColorDetectTask colorDetectTask;
				boolean available;
				// Once a whole window has passed, the frame is tagged available and the window
				// advances by exactly 250 ms, keeping a fixed grid. E.g. a start at 1000 places
				// the window at 1070, and a frame at 1330 is available and moves it to 1320, so
				// the next available frame needs 1570. Other frames are still submitted, tagged
				// unavailable.
				if (curTime1 - mNewColorStartTime >= colorDelayTime) {
					mColorIndex++;
					available = true;
					mNewColorStartTime += colorDelayTime;
					colorDetectTask = new ColorDetectTask(context, rgbBytes, imgWidth, imgHeight, available, callback);
				} else {
					available = false;
					colorDetectTask = new ColorDetectTask(context, rgbBytes, imgWidth, imgHeight, available, callback);
				}
				Log.e(TAG, String.format("%d", mColorIndex));
				cachedThreadPool.submit(colorDetectTask);
			}
		} else {
			singleThreadExecutor.submit(new Runnable() {
				@Override
				public void run() {

					// The normal path always passes false for colorfulness and reads the token
					// from the manager's static field.
					LDTResult result = startDetect(context, EsLivingDetectionManager._token, rgbBytes, imgWidth, imgHeight, false);

					// With recording on and progress at 100 or more, a progress-98 wait status is
					// sent before the real result.
					if (result.process >= 100 && EsLivingDetectionManager.s_isOpenVideoRecorder) {
						LDTResult waitResult = new LDTResult(98, "请稍后",  "");
						callback.onStatus(waitResult);
					}
					callback.onStatus(result);
				}
			});
		}
	}


	/**
	 * @Title: initColorDetect
	 * @Description: 彩光检测初始化
	 */
	public void initColorDetect() {
		// Resets all timing, so the 70 ms lead-in and the window grid restart from now.
		mIsStartColorDetect = true;
		mColorDetectStartTime = System.currentTimeMillis();
		mColorIndex = 0;
		mNewColorStartTime = 0;
		mNotAvailableImageNumber = 0;
		mImageFlushTime = 0;
	}


	/**
	 * 跳过彩光检测
     */
	public void skipColorfulDetectJ(Context context) {
		// Java-side color state is cleared before the native skip, so later frames take the normal
		// single-thread path.
		stopColorDetect(context);
		skipColorfulDetect(context);
	}

	/**
	 * @Title: init
	 * @Description: sdk初始化
	 */
	public static native void init();

	/**
	 * @Title: verifyInit
	 * @param token
	 *            输入token不能为空
	 * @param isOpenVideoRecorder
	 *            是否开启验证视频拍摄
	 * @return LDTResult
	 */
	public static native LDTResult verifyInit(Context context, int livingType, String token,
							  boolean isOpenVideoRecorder);

	/**
	 * @Title: startDetect
	 * @param previewData 预览帧数据
	 * @param previewWidth 预览帧宽度
	 * @param previewHeight 预览帧高度
	 * @param isColorfulness 是否在采用彩色光进行检测
	 * @return LDTResult
	 */
	public static native LDTResult startDetect(Context context, String token, byte[] previewData, int previewWidth, int previewHeight, boolean isColorfulness);

	/**
	 * @Title: initBlinkModel
	 * @return boolean
	 */
	public static native boolean initBlinkModel();

	/**
	 * @Title: skipColorfulDetect
	 * @Description: 跳过彩光活体检测
	 */
	public static native void skipColorfulDetect(Context context);


	/**
	 * 重置彩光检测
     */
	public static native void resetColorDetect(Context context);
}
