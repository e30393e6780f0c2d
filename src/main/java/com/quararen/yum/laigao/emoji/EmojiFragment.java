/*
 * Comment box fragment: it inflates a text input, an emoji grid, a toggle, a send button and an
 * image button. It reports sends and picked images to the one EmojiTextListener the host sets. The
 * emoji grid and the soft keyboard are kept from showing together: the toggle hides one before it
 * shows the other, and back closes an open grid first. Sending clears nothing by itself; reset
 * does that, and onKeyDown turns a back press into one of three codes for the caller. Every view
 * field is null until onCreateView runs, and the public methods check for that.
 */
package com.quararen.yum.laigao.emoji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.fragment.BaseFragment;
import com.quararen.yum.laigao.utils.TDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The comment input: a text box with an emoji grid, an image button and a send button.
 */
public class EmojiFragment extends BaseFragment {
    /** onKeyDown: the key was used here. */
    public static final int KEY_CONSUMED = 0;
    /** onKeyDown: back with no emoji grid open; the host may close the input. */
    public static final int KEY_CLOSE_INPUT = 104;
    /** onKeyDown: the key is not for this fragment. */
    public static final int KEY_NOT_HANDLED = -1;
    /**
     * Request code that onActivityResult matches, so only this fragment's picker result is
     * handled.
     */
    private static final int REQUEST_IMAGE = 0x101;

    /**
     * Callbacks to the host; mListener may be null, and every call to it is guarded.
     */
    public interface EmojiTextListener {
        void onSendClick(String text);

        /** The picked picture, or null once a send has emptied the input. */
        void onSelectImage(Uri imguri);
    }

    private EmojiTextListener mListener;
    private EmojiEditText mInput;
    private GridView mEmojiGrid;
    private Button mImageButton;

    public void setEmojiTextListener(EmojiTextListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emoji_fragment, container, false);
        mInput = (EmojiEditText) view.findViewById(R.id.emoji_input);
        mEmojiGrid = (GridView) view.findViewById(R.id.emoji_grid);
        mImageButton = (Button) view.findViewById(R.id.emoji_image);
        // The emoji come from a string-array resource and the grid shows them as plain text items,
        // so the shown string is exactly what gets inserted.
        final String[] emojis = getResources().getStringArray(R.array.emoji_fragment_emojis);
        mEmojiGrid.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, emojis));
        mEmojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getSelectionStart and getSelectionEnd return -1 when the field has no cursor, so
                // both are clamped to 0 and the emoji goes in at the start. Otherwise it replaces
                // the selected text, or goes in at the cursor when start equals end. For example,
                // in four characters with the cursor after the second, it lands between the second
                // and third.
                mInput.getText().replace(Math.max(mInput.getSelectionStart(), 0),
                        Math.max(mInput.getSelectionEnd(), 0), emojis[position]);
            }
        });
        view.findViewById(R.id.emoji_toggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open grid is closed and the keyboard brought up; otherwise the keyboard is
                // hidden before the grid appears, so the two never overlap.
                if (isEmojiGridShown()) {
                    mEmojiGrid.setVisibility(View.GONE);
                    requestFocusInput();
                } else {
                    TDevice.hideSoftKeyboard(mInput);
                    mEmojiGrid.setVisibility(View.VISIBLE);
                }
            }
        });
        view.findViewById(R.id.emoji_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text goes out even when it is empty; nothing is cleared here, because
                // clearing is left to reset.
                if (mListener != null) {
                    mListener.onSendClick(mInput.getText().toString());
                }
            }
        });
        mImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any app that offers images may answer; its choice comes back through
                // onActivityResult under REQUEST_IMAGE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        });
        return view;
    }

    /**
     * A picked image is copied into the cache so the host gets a file it can read by path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick or an intent without a URI stop here, with no
        // label change and no callback.
        if (requestCode != REQUEST_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // A file URI already names a path. Any other scheme, such as content, is copied into a new
        // cache file named with the current time in milliseconds, so each pick writes a new file.
        if (!"file".equals(uri.getScheme())) {
            File file = new File(getActivity().getCacheDir(), "comment_img_" + System.currentTimeMillis() + ".jpg");
            try {
                InputStream in = getActivity().getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                // Copies 8 KiB at a time until read returns no more bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // The host receives the cache file's URI in place of the one the picker returned.
            uri = Uri.fromFile(file);
        }
        // The label shows that a picture is attached; reset puts the plain label back.
        mImageButton.setText(R.string.emoji_fragment_image_selected);
        if (mListener != null) {
            mListener.onSelectImage(uri);
        }
    }

    /**
     * Does nothing before the view exists; focus comes first so the keyboard attaches to this
     * field.
     */
    public void requestFocusInput() {
        if (mInput != null) {
            mInput.requestFocus();
            // SHOW_IMPLICIT marks the request as one the user did not make directly.
            InputMethodManager imm = (InputMethodManager) mInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Leaves an open grid in view instead of covering it with the keyboard.
     */
    public void showKeyboardIfNoEmojiGrid() {
        if (!isEmojiGridShown()) {
            requestFocusInput();
        }
    }

    /** Empties the input, its picked picture and the picture label, and closes the emoji grid after a send. */
    public void reset() {
        // Before onCreateView nothing is reset, and the listener is not told either.
        if (mInput != null) {
            mInput.setText("");
            mImageButton.setText(R.string.emoji_fragment_image);
            if (mListener != null) {
                mListener.onSelectImage(null);
            }
            mEmojiGrid.setVisibility(View.GONE);
            TDevice.hideSoftKeyboard(mInput);
        }
    }

    /**
     * @return KEY_CONSUMED when back closed the emoji grid, KEY_CLOSE_INPUT for back otherwise,
     *     KEY_NOT_HANDLED for any other key.
     */
    public int onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return KEY_NOT_HANDLED;
        }
        // Back goes through onBackPressed, so a visible grid is closed and the key reported as
        // consumed.
        return onBackPressed() ? KEY_CONSUMED : KEY_CLOSE_INPUT;
    }

    @Override
    public boolean onBackPressed() {
        // Only a visible grid consumes back; returning false leaves the key to the caller.
        if (isEmojiGridShown()) {
            mEmojiGrid.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private boolean isEmojiGridShown() {
        // False before the view exists, so the toggle and back treat the grid as closed.
        return mEmojiGrid != null && mEmojiGrid.getVisibility() == View.VISIBLE;
    }
}
