/*
 * Background service that runs publishing for videos and picture sets. onStartCommand queues
 * incoming handles, HandleService processes each video and reports back through broadcasts caught
 * by ShareReceiver, and ShareHandler turns numbered messages into uploads, post tasks and toasts.
 * Video states saved through DBAdapter are 1 when handed to HandleService, 2 while processing, 3
 * when done, 4 on failure, 5 and 6 while uploading, and 9 while posting; picture sets skip
 * processing. The two handle lists are touched only while holding StringUtil.VIDEO_KEY.
 * finishHandle drops a handle and stops the service once both lists are empty.
 */
package com.obvetro.socialgram.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.model.IFMoment;
import com.obvetro.socialgram.model.PicHandle;
import com.obvetro.socialgram.model.ShareContent;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.ui.PersonalFragment;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.MediaUploader;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.SharePopup;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频上传服务
 */
public class ShareService extends Service{

	private ServiceConnection positionConnection = new ShareServiceConnection(this);
    /**
     * Null by default and after onDestroy, so each use below checks it first.
     */
    HandleService.HandleBinder handleService;
    private ServiceConnection  handleConnection = new ShareHandleConnection(this);
    
    private ShareReceiver receiver;
    
    /**
     * Videos that were queued and are not yet finished. They are matched by output path, not by
     * reference, against the handles that arrive in intents.
     */
    private List<VideoHandle> videoHandles = new ArrayList<VideoHandle>();
    private List<PicHandle> picHandles = new ArrayList<PicHandle>();
    /**
     * Created in onCreate, so its messages run on the looper of the thread that ran onCreate.
     */
    ShareHandler handler;
    
    /**
     * Single worker thread, so post and share-result tasks run one at a time in submission order.
     */
    private ExecutorService executor;
    
    PositionService.LocationBinder positionService;
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	private ShareBinder binder = new ShareBinder();
	
	public class ShareBinder extends Binder{
		
		/**
		 * Returns processing progress from 0 to 1 based on the saved state. States 0, 1, 4 and any
		 * unknown state give 0, and state 3 gives 1. State 2 asks HandleService about the output
		 * path of the queued handle with the same createTime, and falls back to 0 when no handle
		 * matches or HandleService is not bound.
		 */
		public double getHandleProgress(VideoHandle handle, long createTime){
			int state = handle.getState();
			double progress = 0.0;
			switch(state){
			case 0:
			case 1:
			case 4:
				//do nothing
				break;
			case 2:
				String outPath = "";
				for(int i = 0; i < videoHandles.size(); i++){
					VideoHandle tmpHandle = videoHandles.get(i);
					if(tmpHandle.getCreateTime() == createTime){
						outPath = tmpHandle.getOutputPath();
						break;
					}
				}
				if(!TextUtils.isEmpty(outPath) && handleService != null){
					return handleService.getProgress(outPath);
				}
				break;
			case 3:
				progress = 1.0;
				
				break;
			default:
				break;
			}
			return progress;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		executor = Executors.newSingleThreadExecutor();
		bindService(new Intent(this, PositionService.class), positionConnection, BIND_AUTO_CREATE);
		// Started as well as bound, so HandleService keeps running beyond this binding.
		startService(new Intent(this, HandleService.class));
		bindService(new Intent(this, HandleService.class), handleConnection, BIND_AUTO_CREATE);
		handler = new ShareHandler(this);
		receiver = new ShareReceiver();
		// Listens for the user's send or cancel choice and for HandleService's processing reports.
		// It is registered on the application context, which onDestroy must also use to unregister
		// it.
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvetro.socialgram.service.ShareService.ACTION_CLICK_SEND_VID");
        filter.addAction(HandleService.ACTION_PROCESS_PROGRESS);
        getApplicationContext().registerReceiver(receiver, filter);
	}
	
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized(StringUtil.VIDEO_KEY){
			if(intent != null){
				// The "data" extra may hold a VideoHandle, a PicHandle or an IFMoment; each else
				// branch tests the next type, and anything else is ignored.
				Serializable serializable = intent.getSerializableExtra("data");
				if(serializable != null && (serializable instanceof VideoHandle)){
					VideoHandle handle = (VideoHandle) serializable;
					String outPath = handle.getOutputPath();
					String inputPath = handle.getInputPath();
					// A video is queued only when both paths are set and the input file exists
					// with a nonzero length; otherwise the intent changes nothing.
					if(!TextUtils.isEmpty(inputPath) && !TextUtils.isEmpty(outPath)){
						File inputFile = new File(inputPath);
						boolean canHandle = inputFile != null && inputFile.exists() && inputFile.length() > 0;
						if(canHandle){
							// Queued and saved with state 1 before HandleService starts, so its
							// progress broadcasts find a matching entry.
							videoHandles.add(handle);
							DBAdapter adapter=new DBAdapter(this);
							handle.setState(1);
							adapter.saveVideoPost(handle);
							Intent i = new Intent(this, HandleService.class);
							i.putExtra("vidhandle", handle);
							startService(i);
						}
					}
				}else{
					serializable = intent.getSerializableExtra("data");
					if(serializable != null && (serializable instanceof PicHandle)){
						PicHandle handle = (PicHandle) serializable;
						boolean cancel = handle.isCancel();
						List<String> paths = handle.getPaths();
						if(paths != null){
							String filter = handle.getFilter();
							if(!cancel){
								// Missing paths are collected first and removed afterwards so the
								// index loop is not disturbed; for example, paths [a, "", b] with
								// b missing leave [a].
								List<String> noExistPath = new ArrayList<String>();
								for(int i = 0; i < paths.size(); i++){
									String path = paths.get(i);
									if(TextUtils.isEmpty(path)){
										noExistPath.add(path);
										continue;
									}
									File f = new File(path);
									boolean exist = f != null && f.exists() && f.length() > 0;
									if(!exist)
										noExistPath.add(path);
								}
								for(int i = 0; i < noExistPath.size(); i++){
									// remove(Object) drops the first equal entry, and a missing
									// path listed twice is also collected twice, so both copies
									// go.
									paths.remove(noExistPath.get(i));
								}
								// A set whose paths were all dropped is neither queued nor
								// finished.
								if(paths.size() > 0){
									picHandles.add(handle);
									Message msg = handler.obtainMessage();
									msg.what = 5;
									msg.obj = handle;
									handler.sendMessage(msg);
								}
							}else{
								// Files are deleted only when the handle carries a non-empty
								// filter; the set is finished either way.
								if(!TextUtils.isEmpty(filter)){
									for(int i = 0; i < paths.size(); i++){
										String path = paths.get(i);
										File file = new File(path);
										if(file != null){
											file.delete();
										}
									}
								}
								finishHandle(handle);
							}
						}
					}else{
						serializable = intent.getSerializableExtra("data");
						if(serializable != null && (serializable instanceof IFMoment)){
							IFMoment moment = (IFMoment) serializable;
							Message msg = handler.obtainMessage();
							msg.what = 8;
							msg.obj = moment;
							handler.sendMessage(msg);
						}
					}
					
				}
			}
			return super.onStartCommand(intent, flags, startId);
		}
	}
	
	/**
	 * Removes the handle, then broadcasts ACTION_END_PUBLISH and stops the service once both lists
	 * are empty. Java locks are reentrant, so callers that already hold VIDEO_KEY, such as
	 * ShareReceiver, can call it.
	 */
	final void finishHandle(Serializable handle){
		synchronized(StringUtil.VIDEO_KEY){
			if(handle != null && handle instanceof VideoHandle)
				videoHandles.remove((VideoHandle)handle);
			if(handle != null && handle instanceof PicHandle)
				picHandles.remove((PicHandle)handle);
			
			if(videoHandles.size() <= 0 && picHandles.size() <= 0){
				Intent endIntent = new Intent(PersonalFragment.ACTION_END_PUBLISH);
				sendBroadcast(endIntent);
				stopSelf();
			}
		}
	}
	
	/**
	 * Creates the url list when it is missing, then starts the next picture. With the empty paths
	 * list that ShareHandler passes, endIdx equals the number of urls collected so far, so a set
	 * with two urls uploads path index 2 next.
	 */
	final void uploadPictures(PicHandle handle, List<String> paths){
		List<String> urls = handle.getUrls();
		if(urls == null){
			urls = new ArrayList<String>();
			handle.setUrls(urls);
		}
		int startIdx = paths.size();
		int signIdx = urls.size();
		int endIdx = startIdx + signIdx;
		MediaUploader.UploadCallback cb = new PicUploadCallback(this, handle, endIdx, paths);
		com.qiniu.android.storage.UpCompletionHandler completeListner = new PicUploadCompleteCallback(this, handle, paths, endIdx);
		uploadPicture(handle, endIdx, cb, completeListner);
	}
	
	/**
	 * Reads the file from the handle's own paths at index step and uploads it as MediaUploader
	 * type 1. step must be below the number of those paths, or get throws
	 * IndexOutOfBoundsException.
	 */
	private void uploadPicture(PicHandle handle, int step, MediaUploader.UploadCallback cb, com.qiniu.android.storage.UpCompletionHandler completeListner){
		List<String> paths = handle.getPaths();
		String key = FileUtil.generateFileName(2, step, "jpg");
		String filePath = paths.get(step);
		com.qiniu.android.storage.UploadOptions option = new com.qiniu.android.storage.UploadOptions(
				null, null, false, new PicUploadProgressListener(this, handle, step), new ShareUploadCancelFlag(this));
		MediaUploader.getInstance().upload(1, key, filePath, cb, completeListner, option);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both services are always bound in onCreate, so always unbind them.
		unbindService(positionConnection);
		positionService = null;
		unbindService(handleConnection);
		handleService = null;
		if(receiver != null){
			getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
		if(executor != null){
			// shutdown lets tasks already submitted finish but accepts no new ones.
			executor.shutdown();
			executor = null;
		}
	}
	
	/**
	 * Opens the share popup with the first path as its image; null or empty paths do nothing.
	 */
	void shareToPlatform(ShareContent shareContent, Context context ,List<String> paths, Serializable data) {
		if(paths!=null&&paths.size()>0)
		SharePopup.share(shareContent, context, new ShareConfirmListener(this, context, paths, shareContent, data), paths.get(0));
	}
	
	private class ShareReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.obvetro.socialgram.service.ShareService.ACTION_CLICK_SEND_VID")){
				synchronized(StringUtil.VIDEO_KEY){
					VideoHandle handle = (VideoHandle) intent.getSerializableExtra("data");
					// Operation 1 cancels the matching queued video and operation 2 asks to
					// publish it; the incoming handle only carries the user's choice and edits.
					int op = handle.getUserOperation();
					switch(op){
					case 1:
						String outPath = handle.getOutputPath();
						for(int i = 0; i < videoHandles.size(); i++){
							VideoHandle tmpHandle = videoHandles.get(i);
							String tmpOutPath = tmpHandle.getOutputPath();
							if(outPath.equals(tmpOutPath)){
								// A status of 1 from isCompleted() means processing is still
								// running, so only then is HandleService asked to cancel.
								boolean hasComplete = tmpHandle.isCompleted() == 1;
								tmpHandle.setUserOperation(1);
								if(hasComplete && handleService != null){
									handleService.cancel(tmpOutPath);
								}
								// The output is deleted whatever the status, and finishing may
								// stop the service.
								new File(tmpOutPath).delete();
								finishHandle(tmpHandle);
								break;
							}
						}
						break;
					case 2:
						String tmpOutPath = handle.getOutputPath();
						for(int i = 0; i < videoHandles.size(); i++){
							VideoHandle tmpHandle = videoHandles.get(i);
							String tmpOutPath2 = tmpHandle.getOutputPath();
							if(tmpOutPath.equals(tmpOutPath2)){
								// Edits from the incoming copy are merged into the queued handle
								// and saved before the status decides what happens next.
								tmpHandle.updateVideo(handle);
								DBAdapter adapter=new DBAdapter(ShareService.this);
								adapter.saveVideoPost(tmpHandle);
								int currentState = tmpHandle.isCompleted();
								boolean p1 = (currentState == 1),
										  p2 = (currentState == 0);
								// Statuses 0 and 1 count as still processing, so the user is only
								// warned.
								if(p1 || p2){
									ToastUtils.showWarning(getString(R.string.customtoast_handling));
									return;
								}else if(currentState == 2 && !tmpHandle.isPulbishStarted()){
									tmpHandle.setPulbishStarted(true);
									Message msg = handler.obtainMessage();
									msg.what = 0;
									msg.obj = tmpHandle;
									handler.sendMessage(msg);
									return;
								}else{
									return;
								}
							}
						}
						break;
					default:
						break;
					}
				}
			}else if(action.equals(HandleService.ACTION_PROCESS_PROGRESS)){
				synchronized(StringUtil.VIDEO_KEY){
					// Only type 0 reports are acted on, and a report whose output path matches no
					// queued video is ignored.
					VideoHandle handle = (VideoHandle) intent.getSerializableExtra("vidhandle");
					int type = handle.getType();
					if(type == 0){
						int progress = handle.isCompleted();
						String outPath = handle.getOutputPath();
						VideoHandle localHandle = null;
						for(int i = 0; i < videoHandles.size(); i++){
							VideoHandle tmpHandle = videoHandles.get(i);
							String outPath2 = tmpHandle.getOutputPath();
							if(outPath2.equals(outPath)){
								tmpHandle.setCompleted(progress);
								localHandle = tmpHandle;
								break;
							}
						}
						if(localHandle == null)
							return;
						switch(progress){
						case 1://正在处理
							DBAdapter adapter = new DBAdapter(ShareService.this);
							localHandle.setState(2);
							adapter.saveVideoPost(localHandle);
							break;
						case 2:
							if(localHandle != null){
								adapter = new DBAdapter(ShareService.this);
								localHandle.setState(3);
								adapter.saveVideoPost(localHandle);
								Intent i = new Intent("com.obvetro.socialgram.service.ShareService.ACTION_SOME_OVER");
								i.putExtra("outPath", outPath);
								sendBroadcast(i);
								// If the user already chose send while processing ran, the upload
								// starts now under the same flag. If the user cancelled, the
								// output is deleted. With neither choice, the handle waits for a
								// send click.
								if(!localHandle.isPulbishStarted() && localHandle.getUserOperation() == 2){
									localHandle.setPulbishStarted(true);
									Message msg = handler.obtainMessage();
									msg.what = 0;
									msg.obj = localHandle;
									handler.sendMessage(msg);
								}else if(localHandle.getUserOperation() == 1){
									new File(outPath).delete();
									finishHandle(localHandle);
								}
							}
							break;
						case 3:
							if(localHandle != null){
								adapter = new DBAdapter(ShareService.this);
								// Status 3 means failure: state 4 is saved and the handle is
								// finished. The user sees a failure toast unless they had
								// cancelled, in which case the output is deleted instead.
								localHandle.setState(4);
								adapter.saveVideoPost(localHandle);
								int op = localHandle.getUserOperation();
								if(op != 1){
									Message msg = handler.obtainMessage();
									msg.what = 10;
									msg.obj = getString(R.string.customtoast_handle_vid_fail);
									handler.sendMessage(msg);
									finishHandle(localHandle);
								}else{
									new File(outPath).delete();
									finishHandle(localHandle);
								}
							}
							break;
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Holds the service weakly, so messages that arrive after it is gone are dropped. Each what
	 * code runs one step under VIDEO_KEY.
	 */
	static class ShareHandler extends Handler{

		private WeakReference<ShareService> serviceRef;
		
		private ShareHandler(ShareService service){
			serviceRef = new WeakReference<ShareService>(service);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final ShareService service = serviceRef.get();
			if (service == null) {
				return;
			}
			synchronized(StringUtil.VIDEO_KEY){
				VideoHandle tmpHandle;
				switch(msg.what){
				case 0://上传视频
					// Message 0 uploads the processed output as type 6, and VideoCompressProgress
					// fills the first half of the bar.
					tmpHandle = (VideoHandle) msg.obj;
					DBAdapter adapter = new DBAdapter(service);
					tmpHandle.setState(5);
					adapter.saveVideoPost(tmpHandle);
					String key = FileUtil.generateFileName(2, 1, "mp4");
					String filePath = tmpHandle.getOutputPath();
					VideoUploadCallback videoCb = new VideoUploadCallback(this, service, tmpHandle);
					VideoUploadListener videoCompletion = new VideoUploadListener(this, service, tmpHandle);
					com.qiniu.android.storage.UploadOptions videoOpt = new com.qiniu.android.storage.UploadOptions(
							null, null, false, new VideoCompressProgress(this, service, tmpHandle), new UploadCancelCheck(this));
					MediaUploader.getInstance().upload(6, key, filePath, videoCb, videoCompletion, videoOpt);
					break;
				case 2://上传封面
					// Message 2 uploads the cover as type 1, and CoverUploadCompletion posts
					// message 4 when it succeeds.
					tmpHandle = (VideoHandle) msg.obj;
					String coverKey = FileUtil.generateFileName(2, 1, "jpg");
					String coverPath = tmpHandle.getCoverPath();
					VideoCoverCallback coverCb = new VideoCoverCallback(this, service, tmpHandle);
					CoverUploadCompletion coverCompletion = new CoverUploadCompletion(this, service, tmpHandle);
					com.qiniu.android.storage.UploadOptions coverOpt = new com.qiniu.android.storage.UploadOptions(
							null, null, false, new CoverUploadProgress(this, service, tmpHandle), new CoverCancelCheck(this));
					MediaUploader.getInstance().upload(1, coverKey, coverPath, coverCb, coverCompletion, coverOpt);
					break;
				case 5://上传图片
					// Message 5 passes an empty list, so uploadPictures takes the index from the
					// urls already collected.
					PicHandle picHandle = (PicHandle) msg.obj;
					adapter = new DBAdapter(service);
					picHandle.setState(5);
					adapter.savePicPost(picHandle);
					List<String> paths = new ArrayList<String>();
					service.uploadPictures(picHandle, paths);
					break;
				case 8:
					 // Message 8 takes the inner video or picture handle from the data bundle
					 // rather than from obj, and runs the task on the executor.
					 IFMoment moment = (IFMoment) msg.obj;
					 Bundle data = msg.getData();
					 Serializable innershare = data.getSerializable("videoHandleORpicHandle");
					 ShareResultTask uploadResultTask = new ShareResultTask(this, moment, service, innershare);
					 service.executor.execute(uploadResultTask);
					break;
				case 4://发布视频
					// Messages 4 and 7 save state 9 and run the post task on the single executor
					// thread.
					tmpHandle = (VideoHandle) msg.obj;
					adapter = new DBAdapter(service);
					tmpHandle.setState(9);
					adapter.saveVideoPost(tmpHandle);
					VideoPostTask task = new VideoPostTask(this, tmpHandle, service);
					service.executor.execute(task);
					break;
				case 7://发布图片
					PicHandle tmpPicHandle = (PicHandle) msg.obj;
					adapter = new DBAdapter(service);
					tmpPicHandle.setState(9);
					adapter.savePicPost(tmpPicHandle);
					PicPostTask picTask = new PicPostTask(this, tmpPicHandle, service);
					service.executor.execute(picTask);
					break;
				case 9://发布成功
					// For message 9, a positive experience value replaces the plain success toast,
					// and the timeline entry is broadcast either way.
					IFMoment tmpMoment = (IFMoment) msg.obj;
					Bundle b = msg.getData();
					String shareId = b.getString("momentId");
					long createAt = b.getLong("createTime");
					int experience = b.getInt("experience");				
					if(experience > 0){
						ToastUtils.showSign(experience, 1);
					}else{
						ToastUtils.showWarning(service.getString(R.string.if_public_suc));
					}
					Intent intent=new Intent(PersonalFragment.ACTION_PUBLISH_SUC);
					intent.putExtra("DatTimeLine", new DatTimeLine(tmpMoment, shareId, createAt));
					service.sendBroadcast(intent);
					break;
				case 10://提示
					String str = (String) msg.obj;
					ToastUtils.showWarning(str);
					break;
				}
			}
		}
		
	}
}
