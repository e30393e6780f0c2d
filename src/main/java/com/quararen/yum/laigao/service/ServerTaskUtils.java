/*
 * Starts ServerTaskService for one submission per call. Each method builds an explicit Intent for
 * the service, sets the action that onHandleIntent checks, puts the model as a Parcelable under
 * the bundle key paired with that action, and starts the service. The action and key must stay
 * paired as in the service, which reads the extra only under the key tied to the action.
 */
package com.quararen.yum.laigao.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quararen.yum.laigao.bean.InterviewDataModle;
import com.quararen.yum.laigao.bean.LiveDataModle;
import com.quararen.yum.laigao.bean.NewsDetailModle;

public class ServerTaskUtils {
		
	public static void publicLiveData(Context context, LiveDataModle livedata){
		Intent notifyIntent = new Intent(context, ServerTaskService.class);
		notifyIntent.setAction(ServerTaskService.ACTION_PUBLIC_LIVEDATA);
		Bundle bundle = new Bundle();
		bundle.putParcelable(ServerTaskService.BUNDLE_PUBLIC_LIVEDATA_TASK, livedata);
		notifyIntent.putExtras(bundle);
		// Further calls queue more intents on the running IntentService instead of starting a
		// second one.
		context.startService(notifyIntent);
	}
	
	public static void publicInterviewData(Context context, InterviewDataModle interviewData){
		Intent notifyIntent = new Intent(context, ServerTaskService.class);
		notifyIntent.setAction(ServerTaskService.ACTION_PUBLIC_INTERVIEWDATA);
		Bundle bundle = new Bundle();
		bundle.putParcelable(ServerTaskService.BUNDLE_PUBLIC_INTERVIEWDATA_TASK, interviewData);
		notifyIntent.putExtras(bundle);
		context.startService(notifyIntent);
	}
	
	public static void publicArticle(Context context, NewsDetailModle newsDetailModle){
		Intent notifyIntent = new Intent(context, ServerTaskService.class);
		notifyIntent.setAction(ServerTaskService.ACTION_PUBLIC_ARTICLE);
		Bundle bundle = new Bundle();
		bundle.putParcelable(ServerTaskService.BUNDLE_PUBLIC_ARTICLE_TASK, newsDetailModle);
		notifyIntent.putExtras(bundle);
		context.startService(notifyIntent);
	}
}
