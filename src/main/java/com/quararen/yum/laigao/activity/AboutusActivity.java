/*
 * Fills a fixed title and a version label from this package's own PackageInfo; the back button
 * just finishes the activity.
 */
package com.quararen.yum.laigao.activity;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.quararen.yum.laigao.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * "关于我们" from the settings screen: the app's name, version and one-line description.
 */
@EActivity(R.layout.activity_aboutus)
public class AboutusActivity extends BaseActivity {
    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.tv_version)
    protected TextView mTvVersion;

    @AfterViews
    public void initView() {
        mTitle.setText("关于我们");
        try {
            // Looks up this app's own package, which is installed, so the lookup is not expected
            // to fail; if it does, the label keeps its layout text.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            mTvVersion.setText("版本 " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.back)
    void clickBack() {
        finish();
    }
}
