/*
 * Holds endpoint addresses as constants, most built by joining HTTP and HOST, plus the shop,
 * media-cloud and collector addresses on their own hosts. It also has helpers that take a full URL
 * and a known path prefix and return the segment that follows it. parseObjId cuts that segment at
 * the next "/", while parseObjKey URL-decodes the whole URL first and cuts at the next "?".
 * formatURL prepends a scheme to input that has none.
 */
package com.quararen.yum.laigao.http;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class Url {
	/**
	 * HTTP+HOST yields the same string as LAIGAO_HOST and is the base most endpoints below are
	 * built on.
	 */
	public static final String HTTP = "https://";
	public static final String LAIGAO_HOST = "https://news-api.example";
	public static final String HOST = "news-api.example";

	//服务器 URL
	public static final String LOGIN_URL = HTTP+HOST+"/api/user/login";
	public static final String APILOGIN_URL = HTTP+HOST+"/api/user/apilogin";
	public static final String REG_URL = HTTP+HOST+"/api/user/reg";

	//上传图片 URL
	public static final String UPLOADIMG_URL = HTTP+HOST+"/api/File/uploadPicture";
	public static final String UPLOADVIDEO_URL = HTTP+HOST+"/api/File/uploadVideo";
	public static final String UPLOADSOUND_URL = HTTP+HOST+"/api/File/uploadSound";

	//壹媒号服务器URL
	public static final String YUNMEIHAO_HOME = "https://media-cloud.example/index.php?ctl=ymh_main";;
	/**
	 * These media-cloud endpoints share one script and select the operation through the ctl and
	 * act query parameters.
	 */
	public static final String MEDIAUNIT_LIST = "https://media-cloud.example/api.php?ctl=laigao&act=medialist";
	public static final String MY_MEDIAUNITS = "https://media-cloud.example/api.php?ctl=laigao&act=my_media";
	public static final String APPLY_TO_REPORTER = "https://media-cloud.example/api.php?ctl=laigao&act=addjizhe";
	//新闻分享url
	public static final String ARTICLE_SHARE = "https://"+HOST+"/api/html/article/article_id";
	public static final String LIVE_SHARE = "https://"+HOST+"/api/html/live/live_id";
	public static final String INTERVIEW_SHARE = "https://"+HOST+"/api/html/interview/interview_id";

	public static final String URL_TYPE_NEWS = HOST+"/api/html/article/article_id/";
	public static final String URL_TYPE_LIVE = HOST+"/api/html/live/live_id/";

	//服务器url
	public static final String STORELIST = "https://shop.example/shop/index.php?act=laigaoapi&op=store_list";
	public static final String MY_STORES = "https://shop.example/shop/index.php?act=laigaoapi&op=my_store_list";
	public static final String GOODSLIST = "https://shop.example/shop/index.php?act=laigaoapi&op=store_goods_list";
	public static final String GOODSDETAIL = "https://shop.example/shop/index.php?act=laigaoapi&op=store_goods_show";
	public static final String APPLY_TO_STOREREPORTER = "https://shop.example/shop/index.php?act=laigaoapi&op=reporter_store";

	//文章URL

	public static final String HOTLIST = HTTP+HOST+"/api/index/hot";
	public static final String MYARTICLELIST = HTTP+HOST+"/api/article/documentlist";


	//我的url
	public static final String MYHOME = HTTP+HOST+"/api/html/index/uid";

	//feedback
	public static final String FEED_BACK = HTTP+HOST+"/api/feedback/add";

	//媒体邀请列表
	public static final String MEDIA_INVATE_LIST = HTTP+HOST+"/api/user/message";

	//检查新消息url
	public static final String CHECK_NEW_NOTICE = HTTP+HOST+"/api/message/checkNew";

	//即采url
	public static final String CATCH_URL = "http://collector.example/collect/index.php?ubb=0&gather_type=1&s_url=";


	public static final String ADD_ARTICLE = HTTP+HOST+"/api/article/add";
	public static final String EDIT_ARTICLE = HTTP+HOST+"/api/article/edit";
	public static final String DELETE_ARTICLE = HTTP+HOST+"/api/article/del";

	public static final String EDIT_USERFACE = HTTP+HOST+"/api/user/editface";
	//打开个人信息（第二个接口）
	public static final String EDIT_USERINFO = HTTP+HOST+"/api/user/edit";
	public static final String EDIT_PASSWORD = HTTP+HOST+"/api/user/reset";

	public static final String MYINFORMATION = HTTP+HOST+"/api/user/info";
	//打开采访记者名录（第三个接口）
	public static final String USERLIST = HTTP+HOST+"/api/interview/reporter";
	//发送验证码
	public static final String SEND_CERIFICATION_CODE = HTTP+HOST+"/api/Sendcode/get_phone_code";
	//发布直播接口（第四个接口）
	public static final String ADD_LIVE = HTTP+HOST+"/api/live/add";
	public static final String EDIT_LIVE = HTTP+HOST+"/api/live/edit";
	//发布采访接口（第五个接口）
	public static final String ADD_INTERVIEW = HTTP+HOST+"/api/interview/add";
	public static final String EDIT_INTERVIEW = HTTP+HOST+"/api/interview/edit";
	//我的采访接口(第六个接口）
	public static final String MYINTERVIEW = HTTP+HOST+"/api/interview/lists";

	//用户协议
	public static final String AGREEMENT = HTTP+HOST+"/api/html/agreement";

	//附近的人提供的接口
	public static final String NEARBY = HTTP+HOST+"/api/around/index";
	public static final String NEARBYARTICLE = HTTP+HOST+"/api/around/documentlist";
	public static final String NEARBYLIVE = HTTP+HOST+"/api/around/livelist";
	//第一个接口记者直播间
	public static final String LIVEDETAIL = HTTP+HOST+"/api/live/show";
	//直播参与者的接口
	public static final String LIVE_USERLIST = HTTP+HOST+"/api/live/accountList";
	//记者直播间直播内容（第三个接口）
	public static final String LIVECONTENT = HTTP+HOST+"/api/live/livedata";

	//评论
	public static final String COMMENT = HTTP+HOST+"/api/comment/index";
	/**
	 * COMMENT and LIVECOMMENTLIST resolve to the same path.
	 */
	public static final String LIVECOMMENTLIST = HTTP+HOST+"/api/comment/index";
	public static final String ADD_COMMENT = HTTP+HOST+"/api/comment/add";
	//点赞
	public static final String XB_AGREE = HTTP+HOST+"/api/live/accountOperation";
	//我的直播
	public static final String MYLIVELIST = HTTP+HOST+"/api/live/lists";

	//新闻的详情
	public static final String ARTICLEDETAIL = HTTP+HOST+"/api/article/documentshow";
	public static final String MSGURL = HTTP+HOST+"/api/message/index";

	//app下载URL
	public static final String APP_DOWNLOAD_URL = "https://media-cloud.example/index.php?ctl=download";
	//app分享url
	public static final String APP_SHARE = "https://"+HOST+"/download/";

	public static final String MYSUBSCRIBE = HTTP+HOST+"/api/dingyue/lists";
	public static final String MEDIA_BOOK = HTTP+HOST+"/api/dingyue/add";
	public static final String CHECK_SUBSCRIBE = HTTP+HOST+"/api/dingyue/check";
	//记者发布的个人直播内容
	public static final String ADD_LIVEDATA = HTTP+HOST+"/api/livedata/add";
	public static final String EDIT_LIVEDATA = HTTP+HOST+"/api/livedata/edit";
	public static final String DELETE_LIVEDATA = HTTP+HOST+"/api/livedata/del";
	//删除活动
	public static final String DELETE_LIVE = HTTP+HOST+"/api/live/del";
	//删除采访
	public static final String DELETE_INTERVIEW = HTTP+HOST+"/api/interview/del";
	//采访详情
	public static final String INTERVIEWDETAIL = HTTP+HOST+"/api/interview/show";
	//接受采访
	public static final String INTERVIEW_AGREE = HTTP+HOST+"/api/interview/accept";

	//采访详情里面的采访资料接口
	public static final String INTERVIEWDATA = HTTP+HOST+"/api/interview/intervidata";
	public static final String ADD_INTERVIEWDATA = HTTP+HOST+"/api/interview/addinterview";
	public static final String EDIT_INTERVIEWDATA = HTTP+HOST+"/api/interview/editinterview";
	public static final String DELETE_INTERVIEWDATA = HTTP+HOST+"/api/interview/delinterview";

	//判断新消息
	public static final String CHECK_NEW_LIVE = HTTP+HOST+"/api/live/getLastDataId/live_id";
	public static final String CHECK_NEW_INTERVIEW = HTTP+HOST+"/api/index/getInterviewId/id";

	public static final String ADD_BANKCARD = HTTP+HOST+"/api/reward/add_bankcard";
	public static final String MY_BANKCARD_LIST = HTTP+HOST+"/api/reward/my_bankcard_list";
	public static final String DEL_BANKCARD = HTTP+HOST+"/api/reward/del_bankcard";
	public static final String EXCHANGE = HTTP+HOST+"/api/reward/exchange";
	//检查版本更新
	public static final String CHECK_UPDATE = HTTP+HOST+"/api/update/checkUpdate";
	//study apply
	public static final String STUDY_APPLY = HTTP+HOST+"/api/live/study_apply";
	//受邀记者确认
	public static final String HANDLE_INVITE = HTTP+HOST+"/api/user/signed";
	//提交支付密码
	public static final String SET_PAYMENT_PWD = HTTP+HOST+"/api/user/set_payment_pwd";
	//绑定微信号
	public static final String WEIXIN_BINDING = HTTP+HOST+"/api/user/binding";
	//记者直播间分享
	public static final String GOODS_LIVE_SHARE = "https://shop.example/mobile/index.php?app=goods&act=goods_show&goods_id=";
	//reward
	public static final String BANKCARD_LIST = HTTP+HOST+"/api/reward/bankcard_list";
	//reward 红包
	public static final String REWARD_VALIDATE_CODE = HTTP+HOST+"/api/reward/validate_code";
	public static final String REWARD_RECORD = HTTP+HOST+"/api/reward/record";
	public static final String BANKCARD_PACKETS = HTTP+HOST+"/api/reward/bankcard_packets";
	public static final String WX_PACKETS = HTTP+HOST+"/api/reward/wx_packets";
	//验证支付密码
	public static final String PAYMENT_PWD = HTTP+HOST+"/api/user/payment_pwd";
	//重置密码
	public static final String RESET_PASSWORD = HTTP+HOST+"/api/user/profile";


	/**
	 * Returns the text after the first occurrence of urlType, up to but not including the next
	 * "/". The url must contain urlType: otherwise indexOf gives -1, start becomes
	 * urlType.length()-1, and the result is whatever tail of url begins at that offset, or an
	 * exception if that offset runs past the end.
	 */
	public static final String parseObjId(String url,String urlType){
		int start = url.indexOf(urlType)+urlType.length();
		String subStr = url.substring(start);
		String[] subStrarr;
		String resultId=subStr;
		// With no further "/", the whole remainder is the id. For example, a remainder of "7" is
		// returned as is.
		if(subStr.contains(URL_SPLITTER)){
			subStrarr = subStr.split(URL_SPLITTER);
			resultId = subStrarr[0];
		}
		return resultId;
	}

	/**
	 * Same extraction as parseObjId, but the remainder is cut at "?" so any query string is
	 * dropped. Decoding comes first, so encoded separators such as %3F count as real ones.
	 */
	public static final String parseObjKey(String url,String urlType){
		// The one-argument decode uses the platform default charset and also turns "+" into a
		// space.
		String decodeUrl = URLDecoder.decode(url);
		// Example: urlType "key/" with "x/key/abc%3Fq%3D1" decodes to "x/key/abc?q=1", giving
		// remainder "abc?q=1" and result "abc".
		int start = decodeUrl.indexOf(urlType)+urlType.length();
		String subStr = decodeUrl.substring(start);
		String[] subStrarr;
		String resultId=subStr;
		if(subStr.contains("?")){
			// split takes a regular expression, so "?" must be escaped. A bare "?" is a dangling
			// quantifier and would throw.
			subStrarr = subStr.split("\\?");
			resultId = subStrarr[0];
		}
		return resultId;
	}
	private static final String formatURL(String url){
		String url_temp = url;
		if ((!url_temp.startsWith("http://")) && (!url_temp.startsWith("https://"))) {
			url_temp ="http://"+ URLEncoder.encode(url);
		}
		return url_temp;
	}

	/**
	 * The methods read this static field only when called, after class initialisation, so
	 * declaring it last is fine. "/" has no special meaning in a regex, so split needs no escaping
	 * here.
	 */
	private static final String URL_SPLITTER = "/";
}
