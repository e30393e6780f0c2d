/*
 * Replacement for SImagePicker's picker screen (library not served by any registry). Own code,
 * written from this app's callers; its views are built in code, so it brings no resources. It lists
 * the images on the device (MediaStore, newest first) in a grid, with a camera cell first when
 * asked; the chosen paths go back in the result intent under SImagePicker.EXTRA_RESULT_SELECTION.
 * In the avatar mode a tap on one image crops it to a square PNG at the crop path and returns that.
 * Needs the manifest entry <activity android:name="com.imnjh.imagepicker.activity.PhotoPickerActivity" />
 * and the permission to read images (READ_MEDIA_IMAGES, or READ_EXTERNAL_STORAGE before API 33).
 */
package com.imnjh.imagepicker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.imnjh.imagepicker.SImagePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerActivity extends Activity {

    public static final String PARAM_MAX_COUNT = "PARAM_MAX_COUNT";
    public static final String PARAM_ROW_COUNT = "PARAM_ROW_COUNT";
    public static final String PARAM_SHOW_CAMERA = "PARAM_SHOW_CAMERA";
    public static final String PARAM_MODE = "PARAM_MODE";
    public static final String PARAM_CROP_PATH = "PARAM_CROP_PATH";

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PERMISSION = 2;
    private static final int REQUEST_CAMERA_PERMISSION = 3;
    private static final int AVATAR_SIZE = 512;

    private final List<String> mImages = new ArrayList<String>();
    private final ArrayList<String> mSelected = new ArrayList<String>();
    private final LruCache<String, Bitmap> mThumbs =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    private int mMaxCount;
    private int mMode;
    private boolean mShowCamera;
    private String mCropPath;
    private int mCellSize;
    private Button mDone;
    private CheckBox mOriginal;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mMaxCount = Math.max(1, intent.getIntExtra(PARAM_MAX_COUNT, 1));
        int rowCount = Math.max(1, intent.getIntExtra(PARAM_ROW_COUNT, 4));
        mShowCamera = intent.getBooleanExtra(PARAM_SHOW_CAMERA, false);
        mMode = intent.getIntExtra(PARAM_MODE, SImagePicker.MODE_IMAGE);
        mCropPath = intent.getStringExtra(PARAM_CROP_PATH);
        mCellSize = getResources().getDisplayMetrics().widthPixels / rowCount;

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.addView(cancel);
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mOriginal = new CheckBox(this);
        mOriginal.setText("原图");
        mDone = new Button(this);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(mSelected);
            }
        });
        if (mMode != SImagePicker.MODE_AVATAR) {
            bar.addView(mOriginal);
            bar.addView(mDone);
        }

        GridView grid = new GridView(this);
        grid.setNumColumns(rowCount);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mAdapter = new GridAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCellClick(position);
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        updateDone();

        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
        } else {
            loadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            loadImages();
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            openCamera();
        }
    }

    private void loadImages() {
        mImages.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).isFile()) {
                        mImages.add(path);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void onCellClick(int position) {
        if (mShowCamera && position == 0) {
            // an app that declares CAMERA may only start the camera app once it is granted
            if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            } else {
                openCamera();
            }
            return;
        }
        String path = mImages.get(position - (mShowCamera ? 1 : 0));
        if (mMode == SImagePicker.MODE_AVATAR) {
            cropAndFinish(path);
        } else if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() < mMaxCount) {
            mSelected.add(path);
        } else {
            Toast.makeText(this, "最多选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
        }
        mAdapter.notifyDataSetChanged();
        updateDone();
    }

    private void openCamera() {
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } catch (RuntimeException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Object photo = data.getExtras().get("data");
        if (!(photo instanceof Bitmap)) {
            return;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir != null ? dir : getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        if (!write((Bitmap) photo, file, Bitmap.CompressFormat.JPEG)) {
            return;
        }
        if (mMode == SImagePicker.MODE_AVATAR) {
            cropAndFinish(file.getAbsolutePath());
            return;
        }
        if (mSelected.size() >= mMaxCount) {
            mSelected.remove(0);
        }
        mSelected.add(file.getAbsolutePath());
        finishWith(mSelected);
    }

    private void updateDone() {
        mDone.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
        mDone.setEnabled(!mSelected.isEmpty());
    }

    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(SImagePicker.EXTRA_RESULT_SELECTION, new ArrayList<String>(paths));
        data.putExtra(SImagePicker.EXTRA_RESULT_ORIGINAL, mOriginal.isChecked());
        setResult(RESULT_OK, data);
        finish();
    }

    /** Crops the middle square of the image, at most AVATAR_SIZE pixels wide, to the crop path. */
    private void cropAndFinish(String path) {
        // There is no crop screen: the middle square is taken as it is. The library's avatar mode
        // lets the user frame the crop before it is saved.
        Bitmap source = decode(path, AVATAR_SIZE);
        File target = mCropPath != null ? new File(mCropPath) : new File(getCacheDir(), "avatar_crop.png");
        if (source != null) {
            int side = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                    (source.getHeight() - side) / 2, side, side);
            if (side > AVATAR_SIZE) {
                square = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
            }
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            if (write(square, target, Bitmap.CompressFormat.PNG)) {
                ArrayList<String> result = new ArrayList<String>();
                result.add(target.getAbsolutePath());
                finishWith(result);
                return;
            }
        }
        Toast.makeText(this, "图片处理失败", Toast.LENGTH_SHORT).show();
    }

    private static boolean write(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Decodes the image scaled down by a power of two while its shorter side stays above size. */
    private static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int shorter = Math.min(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (shorter / (options.inSampleSize * 2) >= Math.max(1, size)) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mImages.size() + (mShowCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = new FrameLayout(PhotoPickerActivity.this);
            cell.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
            cell.setPadding(2, 2, 2, 2);
            if (mShowCamera && position == 0) {
                TextView camera = new TextView(PhotoPickerActivity.this);
                camera.setText("拍照");
                camera.setGravity(Gravity.CENTER);
                camera.setTextColor(Color.WHITE);
                camera.setBackgroundColor(Color.DKGRAY);
                cell.addView(camera);
                return cell;
            }
            String path = mImages.get(position - (mShowCamera ? 1 : 0));
            ImageView image = new ImageView(PhotoPickerActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.LTGRAY);
            Bitmap thumb = mThumbs.get(path);
            if (thumb == null) {
                thumb = decode(path, mCellSize);
                if (thumb != null) {
                    mThumbs.put(path, thumb);
                }
            }
            image.setImageBitmap(thumb);
            cell.addView(image);
            int index = mSelected.indexOf(path);
            if (index >= 0) {
                TextView mark = new TextView(PhotoPickerActivity.this);
                mark.setText(String.valueOf(index + 1));
                mark.setTextColor(Color.WHITE);
                mark.setBackgroundColor(0xCC2E7D32);
                mark.setPadding(12, 4, 12, 4);
                cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            return cell;
        }
    }
}
