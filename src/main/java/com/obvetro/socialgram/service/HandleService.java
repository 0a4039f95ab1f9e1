/*
 * Runs video jobs in a bound and started service. Each VideoHandle intent is checked, added to a
 * shared list and handed to a single-thread executor, so jobs run one at a time in arrival order.
 * The binder cancels a job or reads its progress by output path; currentPath marks the running
 * job, which uses the native progress and stop switch. All list access holds the
 * StringUtil.SYN_VIDEO_HANDLE_KEY lock.
 */
package com.obvetro.socialgram.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.utils.NativeUtil;
import com.obvetro.socialgram.utils.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HandleService extends Service {
	public static final String ACTION_PROCESS_PROGRESS = HandleService.class.getName() + ".ACTION_PROCESS_PROGRESS";
	private HandleBinder binder = new HandleBinder();
	List<VideoHandle> handles = new ArrayList<VideoHandle>();
	
	private ExecutorService executor;
	
	protected String currentPath;
	
	public class HandleBinder extends Binder {
		/**
		 * A job that is not running is only flagged with user operation 1. The running job is
		 * stopped through the native force-stop switch.
		 */
		public void cancel(String outputPath) {
			synchronized (StringUtil.SYN_VIDEO_HANDLE_KEY) {
				if (TextUtils.isEmpty(currentPath) || !outputPath.equals(currentPath)) {
					for (int i = 0; i < handles.size(); i++) {
						VideoHandle vh = handles.get(i);
						if (vh.getOutputPath().equals(outputPath)) {
							vh.setUserOperation(1);
							break;
						}
					}
				} else {
					NativeUtil.setForceStop(true);
				}
			}
		}
		
		public double getProgress(String outputPath) {
			synchronized (StringUtil.SYN_VIDEO_HANDLE_KEY) {
				boolean isHandlingVideo = false;
				double progress = 0.0;
				// The running job reports native progress. A queued job reports 1 once
				// isCompleted() returns 2, and 0 before that. Results are clamped to 0..1, so a
				// native value of 1.3 returns 1 and -0.2 returns 0.
				if (!(TextUtils.isEmpty(currentPath) || !outputPath.equals(currentPath))) {
					progress = NativeUtil.getProcessProgress();
					isHandlingVideo = true;
				} else {
					for (int i = 0; i < handles.size(); i++) {
						VideoHandle vh = handles.get(i);
						if (vh.getOutputPath().equals(outputPath)) {
							if (vh.isCompleted() == 2) {
								progress = 1;
							}
							isHandlingVideo = true;
							break;
						}
					}
				}
				// a path that is not queued counts as done
				if (!isHandlingVideo) {
					progress = 1.0;
				}
				if (progress < 0) {
					progress = 0;
				}
				if (progress > 1) {
					progress = 1;
				}
				return progress;
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		executor = Executors.newSingleThreadExecutor();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			VideoHandle vh = (VideoHandle) intent.getSerializableExtra("vidhandle");
			if (vh != null) {
				startHandle(vh);
			} else {
				// A missing extra passes null, which removes nothing and only stops the service if
				// no job remains.
				removeHandle(vh);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void startHandle(VideoHandle vh) {
		synchronized (StringUtil.SYN_VIDEO_HANDLE_KEY) {
			String outputPath = vh.getOutputPath();
			String inputPath = vh.getInputPath();
			if (!TextUtils.isEmpty(inputPath) && !TextUtils.isEmpty(outputPath)) {
				File tempFile = new File(inputPath);
				// Jobs whose input file is missing or empty are dropped without notice.
				if (tempFile != null && tempFile.exists() && tempFile.length() > 0) {
					handles.add(vh);
					String filter = vh.getFilter();
					double start = vh.getStartRatio();
					double end = vh.getEndRatio();
					executor.execute(new VideoHandleTask(this, outputPath, vh, inputPath, filter, start, end));
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(executor!=null){
			executor.shutdown();
			executor = null;
		}
	};
	
	void removeHandle(Serializable key) {
		synchronized (StringUtil.SYN_VIDEO_HANDLE_KEY) {
			if(key!=null && key instanceof VideoHandle){
				handles.remove((VideoHandle)key);
			}
			// The service stops itself once the list is empty.
			if(handles.size()<=0){
				stopSelf();
			}
		}
	}
	
}
