/*
 * Builds a dialog from the share layout, anchored at the bottom and full width, and wires its
 * three buttons. Copy puts the link on the clipboard, more sends the text through the system
 * chooser, and cancel closes. Each button dismisses the dialog first. Every show builds a new
 * dialog from the stored strings.
 */
package com.quararen.yum.laigao.wedget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.quararen.yum.laigao.R;
import com.umeng.socialize.media.UMImage;

/**
 * The share panel: copies the link, or hands title, text and link to the apps that can send
 * them. The image is not sent: the text share carries none.
 */
public class Share {
    private final Activity activity;
    private final String title;
    private final String content;
    private final String url;

    public Share(Activity activity, String title, String content, String url, UMImage image) {
        this.activity = activity;
        this.title = title;
        this.content = content;
        this.url = url;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity, R.style.dialog_common);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.share);
        dialog.setCanceledOnTouchOutside(true);
        // Gravity and size are set on the window after the content, so the panel spans the screen
        // width at the bottom.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.share_copy_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The title becomes the clip's label and the link is the copied text.
                clipboard.setPrimaryClip(ClipData.newPlainText(title, url));
                Toast.makeText(activity, R.string.share_link_copied, Toast.LENGTH_SHORT).show();
            }
        });
        dialog.findViewById(R.id.share_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                // The title, content and link go on three lines of the text, and the title goes
                // again in the subject.
                intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + content + "\n" + url);
                // The chooser makes the system ask for a target every time, titled with the
                // share_more string.
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_more)));
            }
        });
        dialog.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
