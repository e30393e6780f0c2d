/*
 * Runs publish and edit submissions for three kinds of content (live data, interview data and
 * articles) as an IntentService started by intents that each carry one model. onHandleIntent picks
 * a branch by the intent action. Each public method then chooses edit or new by whether the
 * model's id is positive, records a pending key, shows a progress notification and hands the model
 * to NewsApi along with one of six Handlers. On reply, each Handler updates the notification,
 * drops the pending key, shows a toast, and on success also broadcasts the result or clears a
 * cache. It then stops the service once no key is left.
 */
package com.quararen.yum.laigao.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.InterviewDataModle;
import com.quararen.yum.laigao.bean.LiveDataModle;
import com.quararen.yum.laigao.bean.NewsDetailModle;
import com.quararen.yum.laigao.bean.ReturnTask;
import com.quararen.yum.laigao.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ServerTaskService extends IntentService {
	
	public static final String ACTION_PUBLIC_LIVEDATA = "com.quararen.yum.laigao.ACTION_PUBLIC_LIVEDATA";
	public static final String BUNDLE_PUBLIC_LIVEDATA_TASK = "BUNDLE_PUBLIC_LIVEDATA_TASK";
	
	public static final String ACTION_PUBLIC_INTERVIEWDATA = "com.quararen.yum.laigao.ACTION_PUBLIC_INTERVIEWDATA";
	public static final String BUNDLE_PUBLIC_INTERVIEWDATA_TASK = "BUNDLE_PUBLIC_INTERVIEWDATA_TASK";
	
	public static final String ACTION_PUBLIC_ARTICLE = "com.quararen.yum.laigao.ACTION_PUBLIC_ARTICLE";
	public static final String BUNDLE_PUBLIC_ARTICLE_TASK = "BUNDLE_PUBLIC_ARTICLE_TASK";
	
	private static final String SERVICE_NAME = "ServerTaskService";
	
	private static final String KEY_LIVADATA = "livedata_";
	private static final String KEY_INTERVIEWDATA = "interviewdata_";
	private static final String KEY_ARTICLE = "article_";
	
	/**
	 * Holds keys made of a prefix plus the id, such as "livedata_42", for submissions still
	 * waiting for a reply. It is static, so all service instances share it. An entry is added
	 * before each submit and removed in the matching Handler, and tryToStopServie stops the
	 * service only when the list is empty.
	 */
	public static List<String> penddingTasks = new ArrayList<String>();

	/**
	 * The no-argument constructor; it names the worker thread after SERVICE_NAME.
	 */
	public ServerTaskService() {
		this(SERVICE_NAME);
	}
	
	/**
	 * Calls stopSelf only when no submission is waiting, so a Handler finishing one task does not
	 * end the service while another reply is still outstanding.
	 */
	private synchronized void tryToStopServie(){
		if (penddingTasks == null || penddingTasks.size() == 0) {
			stopSelf();
		}
	}
	
	/**
	 * Duplicates are kept, so the same key added twice needs two removals before the list is
	 * empty.
	 */
	private synchronized void addPenddingTask(String key){
		penddingTasks.add(key);
	}
	
	/**
	 * Removes one matching entry; a key that is not in the list leaves it unchanged.
	 */
	private synchronized void removePenddingTask(String key){
		penddingTasks.remove(key);
	}

	/**
	 * Constructor
	 * 
	 * @param name
	 *            Used to name the worker thread, important only for debugging.
	 */
	public ServerTaskService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the IntentService worker thread, one intent at a time. An unknown action or a
		// missing extra falls through without submitting anything.
		String action = intent.getAction();
		if (ACTION_PUBLIC_LIVEDATA.equals(action)) {
			LiveDataModle livedata = intent.getParcelableExtra(ServerTaskService.BUNDLE_PUBLIC_LIVEDATA_TASK);
			if (livedata != null) {
				publicLivedata(livedata);
			}
		}else if (ACTION_PUBLIC_INTERVIEWDATA.equals(action)) {
			InterviewDataModle interviewData = intent.getParcelableExtra(BUNDLE_PUBLIC_INTERVIEWDATA_TASK);
			if (interviewData != null) {
				publicInterviewdata(interviewData);
			}
		}else if (ACTION_PUBLIC_ARTICLE.equals(action)) {
			NewsDetailModle newsDetailModle = intent.getParcelableExtra(BUNDLE_PUBLIC_ARTICLE_TASK);
			if (newsDetailModle != null) {
				publicArticle(newsDetailModle);
			}
		}
	}
	
	/**
	 * A positive id marks an existing entry and takes the edit path. Zero or a negative id means
	 * new content, which first gets a clock-derived id so the pending key and the notification id
	 * can be formed before the server replies.
	 */
	private void publicLivedata(LiveDataModle livedata) {
		if (livedata.getId() > 0) {
			final int id = livedata.getId();
			//发布编辑内容
			addPenddingTask(KEY_LIVADATA + id);
			notifySimpleNotifycation(id, getString(R.string.livedata_editing), getString(R.string.livedata_edit),getString(R.string.livedata_editing), true, false);
			// The id is also the notification id, so the Handler's later notify replaces this
			// progress notice when the reply carries the same id.
			NewsApi.submitLiveData(getApplicationContext(), livedata, true, editLiveDataHandler);
		} else {
			// The cast keeps only the low 32 bits of the millisecond clock: a reading of
			// 4,294,967,396 becomes 100, and larger readings can come out negative.
			livedata.setId((int)System.currentTimeMillis());
			final int id = livedata.getId();
			//发布新增内容
			addPenddingTask(KEY_LIVADATA + id);
			notifySimpleNotifycation(id, getString(R.string.livedata_publishing), getString(R.string.livedata_public),getString(R.string.livedata_publishing), true, false);
			NewsApi.submitLiveData(getApplicationContext(), livedata, false, publicLiveDataHandler);
		}
	}
	
	/**
	 * Follows the same flow as publicLivedata for interview data: a positive id edits, otherwise a
	 * clock-derived id is set and the entry is submitted as new.
	 */
	private void publicInterviewdata(InterviewDataModle interviewdata) {
		if (interviewdata.getId() > 0) {
			final int id = interviewdata.getId();
			//发布编辑内容
			addPenddingTask(KEY_INTERVIEWDATA + id);
			notifySimpleNotifycation(id, getString(R.string.interviewdata_editing), getString(R.string.interviewdata_edit),getString(R.string.interviewdata_editing), true, false);
			NewsApi.submitInterviewData(getApplicationContext(), interviewdata, true, editInterviewDataHandler);
		} else {
			interviewdata.setId((int)System.currentTimeMillis());
			final int id = interviewdata.getId();
			//发布新增内容
			addPenddingTask(KEY_INTERVIEWDATA + id);
			notifySimpleNotifycation(id, getString(R.string.interviewdata_publishing), getString(R.string.interviewdata_public),getString(R.string.interviewdata_publishing), true, false);
			NewsApi.submitInterviewData(getApplicationContext(), interviewdata, false, publicInterviewDataHandler);
		}
	}
	
	/**
	 * Follows the same flow as publicLivedata for articles, passing true to NewsApi for an edit
	 * and false for a new article.
	 */
	private void publicArticle(NewsDetailModle newsDetailModle) {
		if (newsDetailModle.getId() > 0) {
			final int id = newsDetailModle.getId();
			//发布编辑内容
			addPenddingTask(KEY_ARTICLE + id);
			notifySimpleNotifycation(id, getString(R.string.article_editing), getString(R.string.article_edit),getString(R.string.article_editing), true, false);
			NewsApi.submitArticle(getApplicationContext(), newsDetailModle, true, editArticleHandler);
		} else {
			newsDetailModle.setId((int)System.currentTimeMillis());
			final int id = newsDetailModle.getId();
			//发布新增内容
			addPenddingTask(KEY_ARTICLE + id);
			notifySimpleNotifycation(id, getString(R.string.article_publishing), getString(R.string.article_public),getString(R.string.article_publishing), true, false);
			NewsApi.submitArticle(getApplicationContext(), newsDetailModle, false, publicArticleHandler);
		}
	}
	/**
	 * Posts the notification under this id, replacing any earlier one with the same id. The
	 * builder sets auto-cancel on and ongoing off whatever values are passed, and it adds the
	 * default sound only when App reports sound enabled.
	 */
	private void notifySimpleNotifycation(int id, String ticker, String title, String content, boolean ongoing, boolean autoCancel){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setOngoing(false)
                .setOnlyAlertOnce(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 0))
                .setSmallIcon(R.drawable.icon_new);
        if(App.isNotificationSoundEnable()){
        	builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        Notification notification = builder.build();
    	NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(id, notification);
	}
	
	private void cancellNotification(int id){
    	NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
    	notificationManager.cancel(id);
	}
	
	/**
	 * Created when the service object is built, so it delivers on the looper of the constructing
	 * thread, not the worker thread. Handles the reply for a new live data entry: a what of 1
	 * means success and any other value means failure. msg.obj must be a ReturnTask or the cast
	 * throws.
	 */
	private Handler publicLiveDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			final ReturnTask returnTask = (ReturnTask) msg.obj;
			final int id = returnTask.id;
			if (msg.what == 1) {
				notifySimpleNotifycation(id, getString(R.string.livedata_publish_success)
						, getString(R.string.livedata_public),getString(R.string.livedata_publish_success), false, true);
				
				//cancell notifycation after 3 seconds
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						cancellNotification(id);
					}
				}, 3000);
				// Removal works only if the prefix and returnTask.id match the key added in
				// publicLivedata; otherwise the entry stays and tryToStopServie will not stop the
				// service.
				removePenddingTask(KEY_LIVADATA + id);
				// Forwards the server result in returnTask.res through UIHelper's live data
				// broadcast with the value 1.
				UIHelper.sendBroCastUpdataLiveData(getApplicationContext(), 1, returnTask.res);
				Toast.makeText(getApplicationContext(), getString(R.string.livedata_publish_success), Toast.LENGTH_LONG).show();
			} else {
				// On failure the notice is replaced with the failure text and left showing,
				// because only the success path schedules a cancel.
				notifySimpleNotifycation(id, getString(R.string.livedata_publish_faile)
						, getString(R.string.livedata_public),getString(R.string.livedata_publish_faile), false, true);
				removePenddingTask(KEY_LIVADATA + id);
				Toast.makeText(getApplicationContext(), getString(R.string.livedata_publish_faile), Toast.LENGTH_LONG).show();
			}
			// Runs on both paths after the key is removed, so the emptiness check already counts
			// this task as finished.
			tryToStopServie();
		}
	};
	
	/**
	 * Handles the reply for an edited live data entry, with the same steps as
	 * publicLiveDataHandler but the edit strings.
	 */
	private Handler editLiveDataHandler = new Handler() {

		public void handleMessage(Message msg) {
			final ReturnTask returnTask = (ReturnTask) msg.obj;
			final int id = returnTask.id;
			if (msg.what == 1) {
				notifySimpleNotifycation(id, getString(R.string.livedata_edit_success)
						, getString(R.string.livedata_edit),getString(R.string.livedata_edit_success), false, true);
				
				//cancell notifycation after 3 seconds
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						cancellNotification(id);
					}
				}, 3000);
				removePenddingTask(KEY_LIVADATA + id);
				UIHelper.sendBroCastUpdataLiveData(getApplicationContext(), 1, returnTask.res);
				Toast.makeText(getApplicationContext(), getString(R.string.livedata_edit_success), Toast.LENGTH_LONG).show();
			} else {
				notifySimpleNotifycation(id, getString(R.string.livedata_edit_faile)
						, getString(R.string.livedata_edit),getString(R.string.livedata_edit_faile), false, true);
				removePenddingTask(KEY_LIVADATA + id);
				Toast.makeText(getApplicationContext(), getString(R.string.livedata_edit_faile), Toast.LENGTH_LONG).show();
			}
			tryToStopServie();
		}
	};
	
	/**
	 * Handles the reply for a new interview entry; on success it broadcasts returnTask.res through
	 * UIHelper's interview data update.
	 */
	private Handler publicInterviewDataHandler = new Handler() {

		public void handleMessage(Message msg) {
			final ReturnTask returnTask = (ReturnTask) msg.obj;
			final int id = returnTask.id;

			if (msg.what == 1) {
				notifySimpleNotifycation(id, getString(R.string.interviewdata_publish_success)
						, getString(R.string.interviewdata_public),getString(R.string.interviewdata_publish_success), false, true);
				
				//cancell notifycation after 3 seconds
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						cancellNotification(id);
					}
				}, 3000);
				removePenddingTask(KEY_INTERVIEWDATA + id);
				UIHelper.sendBroCastUpdataInterviewData(getApplicationContext(), 1, returnTask.res);
				Toast.makeText(getApplicationContext(), getString(R.string.interviewdata_publish_success), Toast.LENGTH_LONG).show();
			} else {
				notifySimpleNotifycation(id, getString(R.string.interviewdata_publish_faile)
						, getString(R.string.interviewdata_public),getString(R.string.interviewdata_publish_faile), false, true);
				removePenddingTask(KEY_INTERVIEWDATA + id);
				Toast.makeText(getApplicationContext(), getString(R.string.interviewdata_publish_faile), Toast.LENGTH_LONG).show();
			}
			tryToStopServie();
		}
	};
	
	/**
	 * Handles the reply for an edited interview entry, with the same steps as
	 * publicInterviewDataHandler but the edit strings.
	 */
	private Handler editInterviewDataHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			final ReturnTask returnTask = (ReturnTask) msg.obj;
			final int id = returnTask.id;
			if (msg.what == 1) {
				notifySimpleNotifycation(id, getString(R.string.interviewdata_edit_success)
						, getString(R.string.interviewdata_edit),getString(R.string.interviewdata_edit_success), false, true);
				
				//cancell notifycation after 3 seconds
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						cancellNotification(id);
					}
				}, 3000);
				removePenddingTask(KEY_INTERVIEWDATA + id);
				UIHelper.sendBroCastUpdataInterviewData(getApplicationContext(), 1, returnTask.res);
				Toast.makeText(getApplicationContext(), getString(R.string.interviewdata_edit_success), Toast.LENGTH_LONG).show();
			} else {
				notifySimpleNotifycation(id, getString(R.string.interviewdata_edit_faile)
						, getString(R.string.interviewdata_edit),getString(R.string.interviewdata_edit_faile), false, true);
				removePenddingTask(KEY_INTERVIEWDATA + id);
				Toast.makeText(getApplicationContext(), getString(R.string.interviewdata_edit_faile), Toast.LENGTH_LONG).show();
			}
			tryToStopServie();
		}
	};
	
	/**
	 * Handles the reply for a new article; on success it sends two broadcasts, to the person
	 * center and to the article list, both carrying returnTask.res.
	 */
	private Handler publicArticleHandler = new Handler() {

		public void handleMessage(Message msg) {
			final ReturnTask returnTask = (ReturnTask) msg.obj;
			final int id = returnTask.id;
			
			if (msg.what == 1) {
				notifySimpleNotifycation(id, getString(R.string.article_publish_success)
						, getString(R.string.article_public),getString(R.string.article_publish_success), false, true);
				
				//cancell notifycation after 3 seconds
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						cancellNotification(id);
					}
				}, 3000);
				removePenddingTask(KEY_ARTICLE + id);
				UIHelper.sendBroCastPersonCenter(getApplicationContext(), 1, returnTask.res);
				UIHelper.sendBroCastUpdataArticleList(getApplicationContext(), 1, returnTask.res);
				Toast.makeText(getApplicationContext(), getString(R.string.article_publish_success), Toast.LENGTH_LONG).show();
			} else {
				notifySimpleNotifycation(id, getString(R.string.article_publish_faile)
						, getString(R.string.article_public),getString(R.string.article_publish_faile), false, true);
				removePenddingTask(KEY_ARTICLE + id);
				Toast.makeText(getApplicationContext(), getString(R.string.article_publish_faile), Toast.LENGTH_LONG).show();
			}
			tryToStopServie();
		}
	};
	
	/**
	 * Handles the reply for an edited article; besides the steps of publicArticleHandler, on
	 * success it also drops the cached detail of that article.
	 */
	private Handler editArticleHandler = new Handler() {

		public void handleMessage(Message msg) {
			final ReturnTask returnTask = (ReturnTask) msg.obj;
			final int id = returnTask.id;
			
			if (msg.what == 1) {
				notifySimpleNotifycation(id, getString(R.string.article_edit_success)
						, getString(R.string.article_edit),getString(R.string.article_edit_success), false, true);
				
				//cancell notifycation after 3 seconds
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						cancellNotification(id);
					}
				}, 3000);
				removePenddingTask(KEY_ARTICLE + id);
				// Stores null under "newsdetail_" plus the id, so the cache entry for this article
				// no longer holds its pre-edit content.
				App.instance().saveObject(null, "newsdetail_" + id);//清空缓存
				UIHelper.sendBroCastPersonCenter(getApplicationContext(), 1, returnTask.res);
				UIHelper.sendBroCastUpdataArticleList(getApplicationContext(), 1, returnTask.res);
				Toast.makeText(getApplicationContext(), getString(R.string.article_edit_success), Toast.LENGTH_LONG).show();
			} else {
				notifySimpleNotifycation(id, getString(R.string.article_edit_faile)
						, getString(R.string.article_edit),getString(R.string.article_edit_faile), false, true);
				removePenddingTask(KEY_ARTICLE + id);
				Toast.makeText(getApplicationContext(), getString(R.string.article_edit_faile), Toast.LENGTH_LONG).show();
			}
			// Stops the service only if no other submission of any kind is still waiting.
			tryToStopServie();
		}
	};
}
