/*
 * Posts live updates, interview entries and articles to the server, each on its own background
 * thread, after uploading any media that has no server id yet. Each submit method collects image
 * ids by reusing ids already set and sending local files through upLoadImage. Live and interview
 * entries also upload sound and video, and articles upload video. The form is then posted to an
 * add or edit URL chosen by isEdit. The parsed Result goes back to the caller's Handler in a
 * ReturnTask, with what 1 for an OK reply and 0 otherwise. The upload helpers throw AppException
 * on failure, and the submit's catch turns that into a what-0 message.
 */
package com.quararen.yum.laigao.service;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.quararen.yum.laigao.AppException;
import com.quararen.yum.laigao.bean.ImageModle;
import com.quararen.yum.laigao.bean.InterviewDataModle;
import com.quararen.yum.laigao.bean.LiveDataModle;
import com.quararen.yum.laigao.bean.NewsDetailModle;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.bean.ReturnTask;
import com.quararen.yum.laigao.bean.Upload;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.json.UploadJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.FileUtils;
import com.quararen.yum.laigao.utils.ImageUtils;
import com.quararen.yum.laigao.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Holds only static methods and no fields, so concurrent submits share no state in this class.
 */
public class NewsApi {

    /**
     * Returns at once after starting the thread; the outcome arrives later through the handler.
     */
    public static void submitLiveData(final Context context, final LiveDataModle livedata, final boolean isEdit, final Handler handler){
        new Thread()
        {
            public void run() {
                // A new Message starts with what 0, so every path that misses the OK branch below
                // reports failure.
                final Message msg = new Message();
                // A failed upload or request still reports its task (what 0), so the service can end it.
                msg.obj = new ReturnTask(null, livedata.getId());
                try {

                    BasicNameValuePair param_1 = new BasicNameValuePair("content", livedata.getContent());
                    BasicNameValuePair param_2 = new BasicNameValuePair("live_id", String.valueOf(livedata.getLiveId()));
                    String result = null;
                    // Ids are gathered in the image list's order, and that order is kept in the
                    // "image" field.
                    List<String> img_ids = new ArrayList<>();
                    for(int i = 0;i < livedata.getImgList().size(); i++){
                        ImageModle imageModle = livedata.getImgList().get(i);
                        String imageId = imageModle.getId(); //获取图片之前是否上传过
                        // A non-empty id means the image is already on the server and is sent
                        // unchanged; only images without one are uploaded.
                        if(!StringUtils.isEmpty(imageId)){
                            img_ids.add(imageId);
                        }else{
                            Upload upload = upLoadImage(context,imageModle.getPath());
                            // A failed or refused upload throws from upLoadImage, and the catch
                            // below ends the whole submit.
                            if(upload.getId()>0){
                                img_ids.add(String.valueOf(upload.getId()));
                            }
                        }
                    }

                    // Example: sound id 12 is sent as "12" with no upload; id 0 with a recording
                    // path uploads it and sends the returned id, say 57; id 0 with an empty path
                    // sends "0".
                    String soundId = String.valueOf(livedata.getSound_id());
                    if(livedata.getSound_id()<=0 && !StringUtils.isEmpty(livedata.getSound_path())){
                        soundId = String.valueOf(uploadSound(context,livedata.getSound_path(),livedata.getSound_length()));
                    }

                    // Video follows the same rule as sound: upload only when the id is not
                    // positive and a path is set.
                    String videoId = String.valueOf(livedata.getVideo_id());
                    if(livedata.getVideo_id()<=0 && !StringUtils.isEmpty(livedata.getVideo_path())){
                        videoId = String.valueOf(uploadVideo(context,livedata.getVideo_path()));
                    }

                    // StringUtils.listToString turns the collected ids into the single "image"
                    // form value.
                    BasicNameValuePair param_3 = new BasicNameValuePair("image", StringUtils.listToString(img_ids));
                    BasicNameValuePair param_8 = new BasicNameValuePair("sound",soundId);
                    BasicNameValuePair param_9 = new BasicNameValuePair("video",videoId);
                    BasicNameValuePair param_4 = new BasicNameValuePair("latitude", livedata.getLatitude());
                    BasicNameValuePair param_5 = new BasicNameValuePair("longitude", livedata.getLongitude());
                    BasicNameValuePair param_6 = new BasicNameValuePair("position", livedata.getPosition());

                    // Editing adds the item's own id as an "id" field and posts to the edit URL; a
                    // new item goes to the add URL without it.
                    if(isEdit)
                    {
                        BasicNameValuePair param_7 = new BasicNameValuePair("id", String.valueOf(livedata.getId()));
                        result = HttpUtil.postByHttpClient(context, Url.EDIT_LIVEDATA, param_1,param_2,param_3,param_8,param_9,param_4,param_5,param_6,param_7);
                    }
                    else
                    {
                        result = HttpUtil.postByHttpClient(context, Url.ADD_LIVEDATA, param_1,param_2,param_3,param_8,param_9,param_4,param_5,param_6);
                    }
                    // If parsing throws, the Exception catch takes over and the message keeps what
                    // 0 with the null-Result task set at the start.
                    Result res = ResultJson.instance(context).readJsonResultModles(result);

                    // The task carries the parsed Result on both branches, so the receiver can
                    // read the server's reply on failure too.
                    ReturnTask returnTask = new ReturnTask(res,livedata.getId());
                    if(res.OK())
                    {
                        msg.what = 1;
                        msg.obj = returnTask;
                    }
                    else
                    {
                        msg.what = 0;
                        msg.obj = returnTask;
                    }
                } catch (AppException e) {
                    // Errors are only logged here; the message sent after the try tells the
                    // receiver the outcome.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent on every path, including after an exception; then what stays 0.
                handler.sendMessage(msg);
            };
        }.start();

    }


    /**
     * Same flow as submitLiveData, with "interview_id" in place of "live_id" and the interview add
     * and edit URLs.
     */
    public static void submitInterviewData(final Context context, final InterviewDataModle interviewDataModle, final boolean isEdit, final Handler handler){
        new Thread()
        {
            public void run() {
                final Message msg = new Message();
                // A failed upload or request still reports its task (what 0), so the service can end it.
                msg.obj = new ReturnTask(null, interviewDataModle.getId());
                try {

                    BasicNameValuePair param_1 = new BasicNameValuePair("content", interviewDataModle.getContent());
                    // The interview id is sent as text from the model's getter.
                    BasicNameValuePair param_2 = new BasicNameValuePair("interview_id", String.valueOf(interviewDataModle.getInterviewId()));
                    String result = null;
                    List<String> img_ids = new ArrayList<>();
                    for(int i = 0;i < interviewDataModle.getImgList().size(); i++){
                        ImageModle imageModle = interviewDataModle.getImgList().get(i);
                        String imageId = imageModle.getId(); //获取图片之前是否上传过
                        if(!StringUtils.isEmpty(imageId)){
                            img_ids.add(imageId);
                        }else{
                            // A local image is uploaded here, and the returned id is used in place
                            // of the missing one.
                            Upload upload = upLoadImage(context,imageModle.getPath());
                            // Same rules as the live-data loop: a failed upload throws into the
                            // catch.
                            if(upload.getId()>0){
                                img_ids.add(String.valueOf(upload.getId()));
                            }
                        }
                    }

                    // Sound and video use the same upload-if-missing rule as in submitLiveData.
                    String soundId = String.valueOf(interviewDataModle.getSound_id());
                    if(interviewDataModle.getSound_id()<=0 && !StringUtils.isEmpty(interviewDataModle.getSound_path())){
                        soundId = String.valueOf(uploadSound(context,interviewDataModle.getSound_path(),interviewDataModle.getSound_length()));
                    }

                    String videoId = String.valueOf(interviewDataModle.getVideo_id());
                    if(interviewDataModle.getVideo_id()<=0 && !StringUtils.isEmpty(interviewDataModle.getVideo_path())){
                        videoId = String.valueOf(uploadVideo(context,interviewDataModle.getVideo_path()));
                    }

                    BasicNameValuePair param_3 = new BasicNameValuePair("image", StringUtils.listToString(img_ids));
                    BasicNameValuePair param_8 = new BasicNameValuePair("sound",soundId);
                    BasicNameValuePair param_9 = new BasicNameValuePair("video",videoId);
                    BasicNameValuePair param_4 = new BasicNameValuePair("latitude", interviewDataModle.getLatitude());
                    BasicNameValuePair param_5 = new BasicNameValuePair("longitude", interviewDataModle.getLongitude());
                    BasicNameValuePair param_6 = new BasicNameValuePair("position", interviewDataModle.getPosition());

                    if(isEdit)
                    {
                        BasicNameValuePair param_7 = new BasicNameValuePair("id", String.valueOf(interviewDataModle.getId()));
                        result = HttpUtil.postByHttpClient(context, Url.EDIT_INTERVIEWDATA, param_1,param_2,param_3,param_8,param_9,param_4,param_5,param_6,param_7);
                    }
                    else
                    {
                        result = HttpUtil.postByHttpClient(context, Url.ADD_INTERVIEWDATA, param_1,param_2,param_3,param_8,param_9,param_4,param_5,param_6);
                    }
                    Result res = ResultJson.instance(context).readJsonResultModles(result);

                    ReturnTask returnTask = new ReturnTask(res,interviewDataModle.getId());
                    // what becomes 1 only when Result.OK() holds; any other parsed reply sends 0
                    // with the Result attached.
                    if(res.OK())
                    {
                        msg.what = 1;
                        msg.obj = returnTask;
                    }
                    else
                    {
                        msg.what = 0;
                        msg.obj = returnTask;
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent after the try on every path, as in submitLiveData.
                handler.sendMessage(msg);
            };
        }.start();

    }

    /**
     * Differs from the other two submits: there is no sound, category_id is fixed, image ids go in
     * "imgs", and the body is rewritten so local image paths point at the uploaded files.
     */
    public static void submitArticle(final Context context, final NewsDetailModle newsDetailModle, final boolean isEdit, final Handler handler){
        new Thread()
        {
            public void run() {
                final Message msg = new Message();
                // A failed upload or request still reports its task (what 0), so the service can end it.
                msg.obj = new ReturnTask(null, newsDetailModle.getId());
                try {

                    // content starts as the body and is rewritten as each new image uploads.
                    String content = newsDetailModle.getBody();
                    List<String> img_ids = new ArrayList<>();
                    for(int i = 0;i < newsDetailModle.getImgList().size(); i++){
                        ImageModle imageModle = newsDetailModle.getImgList().get(i);
                        String imageId = imageModle.getId(); //获取图片之前是否上传过
                        if(!StringUtils.isEmpty(imageId)){
                            img_ids.add(imageId);
                        }else{
                            Upload upload = upLoadImage(context,imageModle.getPath());
                            if(upload.getId()>0){
                                img_ids.add(String.valueOf(upload.getId()));
                                // Example: every occurrence of the local path "/sdcard/DCIM/a.jpg"
                                // in the body is replaced by the file path the server returned for
                                // that upload. Images that already had an id leave the body
                                // untouched.
                                content = content.replace(imageModle.getPath(),upload.getFilePath());
                            }
                        }
                    }

                    BasicNameValuePair param_1 = new BasicNameValuePair("title", newsDetailModle.getTitle());
                    BasicNameValuePair param_2 = new BasicNameValuePair("content", content);
                    // Every post from this method sends category "2".
                    BasicNameValuePair param_3 = new BasicNameValuePair("category_id","2");
                    BasicNameValuePair param_4 = new BasicNameValuePair("imgs", StringUtils.listToString(img_ids));
                    String videoId = String.valueOf(newsDetailModle.getVideo_id());
                    // The video is uploaded only when it has no server id and has a local path; a
                    // failed upload fails the post.
                    if(newsDetailModle.getVideo_id()<=0 && !StringUtils.isEmpty(newsDetailModle.getVideo_path())){
                        videoId = String.valueOf(uploadVideo(context,newsDetailModle.getVideo_path()));
                    }
                    // videoId is already text, so String.valueOf passes the same value through.
                    BasicNameValuePair param_5 = new BasicNameValuePair("video",String.valueOf(videoId));
                    BasicNameValuePair param_6 = new BasicNameValuePair("is_open", String.valueOf(newsDetailModle.getIsOpen()));  // 转发是否开放
                    BasicNameValuePair param_7 = new BasicNameValuePair("is_dashang",String.valueOf(newsDetailModle.getIsDashang()));  // 是否要赞赏
                    BasicNameValuePair param_8 = new BasicNameValuePair("latitude", newsDetailModle.getLatitude());
                    BasicNameValuePair param_9 = new BasicNameValuePair("longitude", newsDetailModle.getLongitude());
                    BasicNameValuePair param_10 = new BasicNameValuePair("position", newsDetailModle.getPosition());
                    BasicNameValuePair param_11 = new BasicNameValuePair("source_url",newsDetailModle.getSource_url());

                    // Both branches assign result before it is parsed.
                    String result = null;
                    if(isEdit)
                    {
                        // The edit variant appends "id" as the twelfth field.
                        BasicNameValuePair param_12 = new BasicNameValuePair("id", String.valueOf(newsDetailModle.getId()));
                        result = HttpUtil.postByHttpClient(context, Url.EDIT_ARTICLE, param_1,param_2,param_3,param_4,param_5,param_6,param_7,param_8,param_9,param_10,param_11,param_12);
                    }
                    else
                    {
                        result = HttpUtil.postByHttpClient(context, Url.ADD_ARTICLE, param_1,param_2,param_3,param_4,param_5,param_6,param_7,param_8,param_9,param_10,param_11);
                    }
                    // A parse failure falls to the catch, leaving what 0 and the null-Result task.
                    Result res = ResultJson.instance(context).readJsonResultModles(result);

                    ReturnTask returnTask = new ReturnTask(res,newsDetailModle.getId());
                    if(res.OK())
                    {
                        msg.what = 1;
                        msg.obj = returnTask;
                    }
                    else
                    {
                        msg.what = 0;
                        msg.obj = returnTask;
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            };
        }.start();

    }

    /**
     * Uploads a reduced copy of the image, kept under LAIGAO/Camera on external storage. Returns
     * the parsed reply; throws when the request or parsing throws or the reply carries no id.
     */
    private static  Upload upLoadImage(Context context, String theLarge) throws AppException{
        Upload uploadRes = null;
        File imgFile = null;
        // The folder sits under the root of external storage and is created on first use.
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/LAIGAO/Camera/";
        String theThumbnail;
        File savedir = new File(savePath);
        if (!savedir.exists()) {
            savedir.mkdirs();
        }

        // The last part of the source path is used both to spot an existing thumbnail and to build
        // a new name.
        String largeFileName = FileUtils.getFileName(theLarge);
        String largeFilePath = savePath + largeFileName;
        // A source already named thumb_ and present in this folder is sent as is, so a reduced
        // copy is not reduced a second time.
        if(largeFileName.startsWith("thumb_") && new File(largeFilePath).exists())
        {
            theThumbnail = largeFilePath;
            imgFile = new File(theThumbnail);
        }
        else
        {
            // Example: source /sdcard/DCIM/a.jpg becomes thumb_<hex of the path's hashCode>_a.jpg
            // under savePath.
            String thumbFileName = "thumb_"+Integer.toHexString(theLarge.hashCode())+"_"+largeFileName;
            theThumbnail = savePath + thumbFileName;
            File thumbFile = new File(theThumbnail);

            // Thumbnails are named after the source's whole path, so two sources with the same
            // name in different folders each get their own.
            if(thumbFile.exists())
            {
                // An existing thumbnail is reused, so a later submit of the same image skips
                // resizing.
                imgFile  = new File(theThumbnail);
            }
            else
            {
                try {
                    // Writes the reduced copy to theThumbnail; an IOException is only logged here.
                    ImageUtils.createImageThumbnail(context,theLarge, theThumbnail, 1000, 100);
                    imgFile  = new File(theThumbnail);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        // The image goes up as the form part named "file", the same part name the video and sound
        // uploads use.
        Map<String, File> files = new HashMap<String, File>();
        files.put("file", imgFile);
        try {
            String result = HttpUtil.uploadByHttpClient(context, Url.UPLOADIMG_URL, files);
            // Any exception from the request or the parsing leaves uploadRes null, and the check
            // below turns that into an AppException.
            uploadRes = UploadJson.instance(context).readJsonUploadModles(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An id of 0 or less counts as failure even when a reply was parsed.
        if (uploadRes == null || uploadRes.getId() <= 0) throw new AppException("image upload failed: " + theLarge);
        return uploadRes;
    }

    /**
     * Returns the server id of the uploaded video. Returns 0 when the path is empty or the file is
     * missing; when the reply is not OK or the upload throws, it throws, so the post fails.
     */
    private static  int uploadVideo(Context context, String filePath) throws AppException{
        // resultId stays 0 for the early return, and videoId becomes positive only from an OK
        // reply.
        int resultId = 0;
        int videoId = 0;
        File videoFile = new File(filePath);
        if(StringUtils.isEmpty(filePath)||!videoFile.exists()){
            return resultId;
        }

        Map<String, File> files = new HashMap<String, File>();
        files.put("file", videoFile);
        try {
            // Posts to Url.UPLOADVIDEO_URL with the file as the only part.
            String result = HttpUtil.uploadByHttpClient(context, Url.UPLOADVIDEO_URL, files);
            Upload upload = UploadJson.instance(context).readJsonUploadModles(result);
            // Unlike the image upload, the id is taken only when the reply's Result reports OK, so
            // a positive id in a not-OK reply is ignored.
            Result res = upload.getValidate();
            if (res.OK()) {
                videoId = upload.getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (videoId <= 0) throw new AppException("video upload failed: " + filePath);
        // Reached only with a positive id, which is the value returned.
        resultId = videoId;
        return resultId;
    }

    /**
     * 上传语音
     * @param context
     * @param filePath
     * @param length 录音时长
     * @return
     */
    private static int uploadSound(Context context, String filePath, String length) throws AppException{
        // resultId serves the early return of 0, and soundId is set only from an OK reply.
        int resultId = 0;
        int soundId = 0;
        File soundFile = new File(filePath);
        // Returns 0 when the path is empty or the file is missing; a failed or not-OK upload
        // throws, so the post fails instead of going out without its recording.
        if(StringUtils.isEmpty(filePath)||!soundFile.exists()){
            return resultId;
        }

        Map<String, File> files = new HashMap<String, File>();
        files.put("file", soundFile);
        try {
            // The recording length goes as a "length" form field next to the file, passed as the
            // String the model holds.
            BasicNameValuePair param_1 = new BasicNameValuePair("length", length);
            String result = HttpUtil.uploadByHttpClient(context, Url.UPLOADSOUND_URL, files,param_1);
            Upload upload = UploadJson.instance(context).readJsonUploadModles(result);
            Result res = upload.getValidate();
            // As with video, only an OK reply yields the id, and anything else reaches the throw
            // below.
            if (res.OK()) {
                soundId = upload.getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (soundId <= 0) throw new AppException("sound upload failed: " + filePath);
        // Reached only with a positive id, which the caller sends as the "sound" field.
        resultId = soundId;
        return resultId;
    }
}
