/*
 * Hosts the four main tabs once a user is logged in. The injection step loads the saved login. The
 * views step builds the tabs from that login, wires the custom tab bar and the post menu, starts a
 * one-shot location request and may check for updates. Each resume sends a logged-out user to
 * LoginMainActivity and closes this screen; otherwise it looks for a link on the clipboard and
 * offers to turn it into a new article. initTab keeps the custom bar and the TabHost in step,
 * keyed on the clicked layout's id and tracked in currentId.
 */
package com.quararen.yum.laigao.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.UpdateManager;
import com.quararen.yum.laigao.view.dialog.CommonDialog;
import com.quararen.yum.laigao.view.dialog.DialogHelper;

import lt.lemonlabs.android.expandablebuttonmenu.ExpandableButtonMenu;
import lt.lemonlabs.android.expandablebuttonmenu.ExpandableMenuOverlay;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import com.quararen.yum.laigao.http.Url;

@EActivity(R.layout.main)
public class MainActivity extends TabActivity implements View.OnClickListener {

    @AfterInject
    public void init() {
        // requestWindowFeature must be called before the content view is set, and @AfterInject
        // runs before the layout is bound.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        instance = this;
        this.appContext = (App) getApplication();
        if (!appContext.isNetworkConnected()) {
            Toast.makeText(this, getString(R.string.network_not_connected),
                    Toast.LENGTH_SHORT).show();
        }

        // initLoginInfo has to run here, before initView, because the Home tab's title and url are
        // read from the login it loads.
        appContext.initLoginInfo();
    }

    @AfterViews
    public void initView() {
        Intent intent_tab0 = new Intent(this, TabHotActivity_.class);
        Intent intent_tab1 = new Intent(this, TabFindActivity_.class);
        Intent intent_tab2 = new Intent(this, MyhomeActivity_.class);
        intent_tab2.putExtra("title", appContext.getLoginInfo().getName());
        // The Home tab's url is Url.MYHOME with a slash and the logged-in uid appended.
        intent_tab2.putExtra("url", Url.MYHOME + "/" + appContext.getLoginUid());
        Intent intent_tab3 = new Intent(this, UserProfileActivity_.class);
        tabHost = getTabHost();
        // The tabs are added in order 0 to 3, so these tags match the indexes that initTab passes
        // to setCurrentTab.
        TabHost.TabSpec spec0 = tabHost.newTabSpec("0").setIndicator("热点").setContent(intent_tab0);
        TabHost.TabSpec spec1 = tabHost.newTabSpec("1").setIndicator("发现").setContent(intent_tab1);
        TabHost.TabSpec spec2 = tabHost.newTabSpec("2").setIndicator("主页").setContent(intent_tab2);
        TabHost.TabSpec spec3 = tabHost.newTabSpec("3").setIndicator("我").setContent(intent_tab3);

        tabHost.addTab(spec0);
        tabHost.addTab(spec1);
        tabHost.addTab(spec2);
        tabHost.addTab(spec3);

        // The four tab layouts receive the taps, and onClick forwards their ids to initTab.
        view0.setOnClickListener(this);
        view1.setOnClickListener(this);
        view2.setOnClickListener(this);
        view3.setOnClickListener(this);

        // The extra is read under the key "currentTap". For 0, currentId becomes the first tab's
        // layout id and tab 0 is selected. For any other value, currentId keeps its value, and the
        // following initTab call changes the tab only if that value is one of the four layout ids.
        int currentTab = getIntent().getIntExtra("currentTap", 0);
        if (currentTab == 0) {
            currentId = view0.getId();
            initTab(currentId);
            tabHost.setCurrentTab(currentTab);
        }
        initTab(currentId);

        mTabPostIcon.setOnMenuButtonClickListener(new ExpandableButtonMenu.OnMenuButtonClick() {
            @Override
            public void onClick(ExpandableButtonMenu.MenuButton action) {
                // Each menu button starts a new-post screen with isEdit false (LEFT live, MID
                // article, RIGHT interview) and then toggles the menu so it closes after the
                // choice.
                switch (action) {
                    case LEFT:
                        Intent intentLive = new Intent(MainActivity.this, AddLiveActivity_.class);
                        intentLive.putExtra("isEdit", false);
                        startActivity(intentLive);
                        mTabPostIcon.getButtonMenu().toggle();
                        break;
                    case MID:
                        Intent intentArticle = new Intent(MainActivity.this, AddArticleActivity_.class);
                        intentArticle.putExtra("isEdit", false);
                        startActivity(intentArticle);
                        mTabPostIcon.getButtonMenu().toggle();
                        break;
                    case RIGHT:
                        Intent intentInterview = new Intent(MainActivity.this, AddInterviewActivity_.class);
                        intentInterview.putExtra("isEdit", false);
                        startActivity(intentInterview);
                        mTabPostIcon.getButtonMenu().toggle();
                        break;
                    default:
                        break;
                }
            }
        });

        startLocation();
        // The update check runs only when App.isCheckUp() returns true, and false is passed as
        // checkAppUpdate's second argument.
        if (App.isCheckUp()) {
            UpdateManager.getUpdateManager().checkAppUpdate(this, false);
        }
    }


    /**
     * 启动定位
     */
    private void startLocation() {
        mLocationClient = new LocationClient(getApplicationContext());
        //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);
        //注册监听函数
        /*
         * 设置可选参数
		 */
        LocationClientOption option = new LocationClientOption();
        // The options ask for GPS, bd09ll coordinates and a street address, which the listener
        // needs to build the position string; with a scan span of 0 the client requests a single
        // fix instead of periodic updates.
        option.setOpenGps(true);
        //设置是否打开gps
        option.setCoorType("bd09ll");
        //设置返回的定位结果坐标系
        option.setScanSpan(0);
        //设置发起定位请求的间隔
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        //设置locationClientOption
        mLocationClient.start();
        //开启定位SDK
    }

    /**
     * 监听位置信息
     */
    public class MyLocationListener implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // A null location is ignored, and any exception is printed and swallowed, which leaves
            // any keys not yet written unchanged.
            if (location != null) {
                try {
                    String mStrName = location.getStreet() + location.getStreetNumber();
                    String mStrCity = location.getCity();
                    String mStrDistrict = location.getDistrict();
                    // The position is saved only when city, district and street-plus-number are
                    // all non-empty, and the parts are joined without separators in the order
                    // city, district, street, number.
                    if (!StringUtils.isEmpty(mStrCity) && !StringUtils.isEmpty(mStrName) && !StringUtils.isEmpty(mStrDistrict)) {
                        String myPostion = mStrCity + mStrDistrict + mStrName;
                        App.saveVal("KEY_POSITION", myPostion);
                    }

                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    // Latitude is saved under KEY_XPOINT and longitude under KEY_YPOINT, as
                    // decimal strings from String.valueOf.
                    App.saveVal("KEY_XPOINT",String.valueOf(latitude));
                    App.saveVal("KEY_YPOINT",String.valueOf(longitude));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each case marks one tab as focused, with its focus icon and the tab_selected colour, sets
     * the other three to normal, and then shows that tab's index. An id that is not one of the
     * four tab layouts changes nothing.
     */
    public void initTab(int id) {
        switch (id) {
            case R.id.tab2_layout: {
                image0.setImageResource(R.drawable.tab_icon_0);
                image1.setImageResource(R.drawable.tab_icon_1);
                image2.setImageResource(R.drawable.tab_icon_2_focus);
                image3.setImageResource(R.drawable.tab_icon_3);
                text0.setTextColor(getResources().getColor(R.color.text_normal));
                text1.setTextColor(getResources().getColor(R.color.text_normal));
                text2.setTextColor(getResources().getColor(R.color.tab_selected));
                text3.setTextColor(getResources().getColor(R.color.text_normal));
                tabHost.setCurrentTab(2);
                break;
            }
            case R.id.tab0_layout: {
                image0.setImageResource(R.drawable.tab_icon_0_focus);
                image1.setImageResource(R.drawable.tab_icon_1);
                image2.setImageResource(R.drawable.tab_icon_2);
                image3.setImageResource(R.drawable.tab_icon_3);
                text0.setTextColor(getResources().getColor(R.color.tab_selected));
                text1.setTextColor(getResources().getColor(R.color.text_normal));
                text2.setTextColor(getResources().getColor(R.color.text_normal));
                text3.setTextColor(getResources().getColor(R.color.text_normal));
                tabHost.setCurrentTab(0);
                break;
            }
            case R.id.tab1_layout: {
                image0.setImageResource(R.drawable.tab_icon_0);
                image1.setImageResource(R.drawable.tab_icon_1_focus);
                image2.setImageResource(R.drawable.tab_icon_2);
                image3.setImageResource(R.drawable.tab_icon_3);
                text0.setTextColor(getResources().getColor(R.color.text_normal));
                text1.setTextColor(getResources().getColor(R.color.tab_selected));
                text2.setTextColor(getResources().getColor(R.color.text_normal));
                text3.setTextColor(getResources().getColor(R.color.text_normal));
                tabHost.setCurrentTab(1);
                break;
            }
            case R.id.tab3_layout: {
                image0.setImageResource(R.drawable.tab_icon_0);
                image1.setImageResource(R.drawable.tab_icon_1);
                image2.setImageResource(R.drawable.tab_icon_2);
                image3.setImageResource(R.drawable.tab_icon_3_focus);
                text0.setTextColor(getResources().getColor(R.color.text_normal));
                text1.setTextColor(getResources().getColor(R.color.text_normal));
                text2.setTextColor(getResources().getColor(R.color.text_normal));
                text3.setTextColor(getResources().getColor(R.color.tab_selected));
                tabHost.setCurrentTab(3);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //未登录跳转至登录页
        if (!appContext.isLogin()) {
            LoginMainActivity_.intent(this).start();
            finish();
            return;
        }
        //检查剪切板中是否有链接存在
        try {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // getText() may return null, for instance when the clipboard holds no text; the
            // resulting exception is caught below and the check is skipped.
            String clipboardStr = cm.getText().toString();//获取剪切板的文本URL
            if (!StringUtils.isEmpty(clipboardStr) && StringUtils.isUrl(clipboardStr)) {
                //弹出快速发布文章提示框
                handleQuickAddArticle(clipboardStr);
                // The clipboard is emptied once the offer is made, so the same link is not offered
                // again on the next resume.
                cm.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleQuickAddArticle(final String url) {

        CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(this);
        dialog.setMessage(getString(R.string.confirm_quick_add_article));
        // Cancel has no listener of its own; OK dismisses the dialog and passes the link as
        // collectUrl to a new article screen.
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(MainActivity.this, AddArticleActivity_.class);
                intent.putExtra("collectUrl", url);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the tab already shown does nothing; a tap on a different tab's layout updates
        // currentId first and then updates the bar and the TabHost through initTab.
        if (currentId != id) {
            currentId = id;
            initTab(id);
        }
    }

    /**
     * Points to the most recently initialised MainActivity; it is set in init.
     */
    public static MainActivity instance = null;
    private TabHost tabHost;
    @ViewById(R.id.tab0_image)
    protected ImageView image0;
    @ViewById(R.id.tab1_image)
    protected ImageView image1;
    @ViewById(R.id.tab2_image)
    protected ImageView image2;
    @ViewById(R.id.tab3_image)
    protected ImageView image3;
    @ViewById(R.id.tab0_text)
    protected TextView text0;
    @ViewById(R.id.tab1_text)
    protected TextView text1;
    @ViewById(R.id.tab2_text)
    protected TextView text2;
    @ViewById(R.id.tab3_text)
    protected TextView text3;
    @ViewById(R.id.tab0_layout)
    protected View view0;
    @ViewById(R.id.tab1_layout)
    protected View view1;
    @ViewById(R.id.tab2_layout)
    protected View view2;
    @ViewById(R.id.tab3_layout)
    protected View view3;
    /**
     * Starts at 0, which matches no tab layout id in initTab, until a tab is selected.
     */
    public int currentId = 0;

    @ViewById(R.id.tab_post_icon)
    protected ExpandableMenuOverlay mTabPostIcon;

    private App appContext;

    public LocationClient mLocationClient = null;
    /**
     * The listener is created with the activity and registered in startLocation, and it writes
     * every received fix to App's saved values.
     */
    public BDLocationListener myListener = new MyLocationListener();
}
