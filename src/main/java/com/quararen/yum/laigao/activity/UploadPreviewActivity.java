/*
 * Shows the image whose file path arrives in the "imagePath" extra, loading it with the local
 * image loader. The Done button returns that same path to the caller.
 */
package com.quararen.yum.laigao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.utils.ImageLoaderLocal;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_preview_image)
public class UploadPreviewActivity extends BaseActivity {
    private String largeImagePath;
    @ViewById(R.id.preview_image)
    protected ImageView mPreviewImage;
    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.btnDone)
    protected TextView mBtnDone;
    @AfterInject
    protected void init(){
        largeImagePath = getIntent().getStringExtra("imagePath");
    }
    @AfterViews
    public void initView() {

        mTitle.setText("预览");
        mBtnDone.setVisibility(View.VISIBLE);
        final ImageLoaderLocal loader = ImageLoaderLocal.getInstance(3, ImageLoaderLocal.Type.LIFO);
        loader.loadImage(largeImagePath, mPreviewImage);
    }

    @Click(R.id.btnDone)
    void doneClick(){
        Intent intent = new Intent();
        // The caller gets the path under "thumbfilePath" along with RESULT_OK. If the user leaves
        // without tapping Done, this code sets no result.
        intent.putExtra("thumbfilePath",largeImagePath);
        setResult(RESULT_OK,intent);
        finish();
    }
}
