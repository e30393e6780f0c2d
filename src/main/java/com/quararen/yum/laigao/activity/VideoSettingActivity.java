/*
 * Lets the user pick five recording settings from spinners whose entries come from RecordSettings'
 * display arrays. Each setting is stored through App.saveVal as the decimal string of the selected
 * index, and is read back with App.getVal when the screen opens. Each spinner starts at its stored
 * index, or at a default index when nothing is stored.
 */
package com.quararen.yum.laigao.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.utils.RecordSettings;
import com.quararen.yum.laigao.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/*
提供摄像配置的设置以及管理界面
采集配置和编码配置的相关选项的中文展示值见 {@link RecordSettings#PREVIEW_SIZE_LEVEL_TIPS_ARRAY} 等
*/
@EActivity(R.layout.activity_video_setting)
public class VideoSettingActivity extends BaseActivity {

    @ViewById(R.id.PreviewSizeRatioSpinner)
    protected Spinner mPreviewSizeRatioSpinner;

    @ViewById(R.id.PreviewSizeLevelSpinner)
    protected Spinner mPreviewSizeLevelSpinner;

    @ViewById(R.id.EncodingModeLevelSpinner)
    protected Spinner mEncodingModeLevelSpinner;

    @ViewById(R.id.EncodingSizeLevelSpinner)
    protected Spinner mEncodingSizeLevelSpinner;

    @ViewById(R.id.EncodingBitrateLevelSpinner)
    protected Spinner mEncodingBitrateLevelSpinner;

    @ViewById(R.id.title)
    protected TextView mTitle;

    @AfterViews
    public void initView(){
        mTitle.setText("摄像配置");
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                RecordSettings.PREVIEW_SIZE_RATIO_TIPS_ARRAY);
        mPreviewSizeRatioSpinner.setAdapter(adapter);
        // The stored string is converted to an int and used directly as the spinner position. When
        // nothing is stored, this spinner starts at position 0.
        mPreviewSizeRatioSpinner.setSelection(StringUtils.toInt(App.getVal("PreviewSizeRatio", "0")));

        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                RecordSettings.PREVIEW_SIZE_LEVEL_TIPS_ARRAY);
        mPreviewSizeLevelSpinner.setAdapter(adapter);
        // With nothing stored, the preview size level starts at position 3 of its array.
        mPreviewSizeLevelSpinner.setSelection(StringUtils.toInt(App.getVal("PreviewSizeLevel", "3")));

        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                RecordSettings.ENCODING_MODE_LEVEL_TIPS_ARRAY);
        mEncodingModeLevelSpinner.setAdapter(adapter);
        // With nothing stored, the encoding mode starts at position 0.
        mEncodingModeLevelSpinner.setSelection(StringUtils.toInt(App.getVal("EncodingMode", "0")));

        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                RecordSettings.ENCODING_SIZE_LEVEL_TIPS_ARRAY);
        mEncodingSizeLevelSpinner.setAdapter(adapter);
        // With nothing stored, the encoding size level starts at position 7.
        mEncodingSizeLevelSpinner.setSelection(StringUtils.toInt(App.getVal("EncodingSizeLevel", "7")));

        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                RecordSettings.ENCODING_BITRATE_LEVEL_TIPS_ARRAY);
        mEncodingBitrateLevelSpinner.setAdapter(adapter);
        // With nothing stored, the encoding bitrate level starts at position 2.
        mEncodingBitrateLevelSpinner.setSelection(StringUtils.toInt(App.getVal("EncodingBitrateLevel", "2")));

        // Each listener writes under the same key its spinner was read from. Choosing the fourth
        // entry stores "3", so the next visit opens on that entry.
        mPreviewSizeRatioSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int index, long id) {
                        App.saveVal("PreviewSizeRatio", "" + index);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        mPreviewSizeLevelSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int index, long id) {
                        // Stored under "PreviewSizeLevel", the key initView reads for this
                        // spinner.
                        App.saveVal("PreviewSizeLevel", "" + index);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        mEncodingModeLevelSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int index, long id) {
                        // Stored under "EncodingMode", the key initView reads for this spinner.
                        App.saveVal("EncodingMode", "" + index);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        mEncodingSizeLevelSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int index, long id) {
                        // Stored under "EncodingSizeLevel", the key initView reads for this
                        // spinner.
                        App.saveVal("EncodingSizeLevel", "" + index);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        mEncodingBitrateLevelSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int index, long id) {
                        // Stored under "EncodingBitrateLevel", the key initView reads for this
                        // spinner.
                        App.saveVal("EncodingBitrateLevel", "" + index);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });


    }
}
