/*
 * Replacement for RichEditor (jp.wasabeef.richeditor). The registry serves only 2.0.0, which lacks
 * insertHtml and selectAll that this app calls, so this is own code written from the app's callers.
 * The editor keeps the HTML it edits in Java: setHtml/getHtml, insertions at the cursor (the end of
 * the content), formatting of the selection (after selectAll, the whole content) or else of what is
 * inserted next, undo/redo, and the text-change listener. The WebView shows that HTML in an
 * editable page; what the user types there comes back through a JavaScript bridge.
 */
package jp.wasabeef.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichEditor extends WebView {

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    private static final Pattern ALIGNED = Pattern.compile("^<div style=\"text-align:\\w+\">(.*)</div>$", Pattern.DOTALL);
    private static final String ALIGN_OPEN = "<div style=\"text-align:";

    private String mHtml = "";
    private final List<String> mUndo = new ArrayList<String>();
    private final List<String> mRedo = new ArrayList<String>();
    /** Open tags (each with its close tag) that wrap the next insertion, like a caret's typing style. */
    private final List<String[]> mTypingStyle = new ArrayList<String[]>();
    private boolean mAllSelected;
    private OnTextChangeListener mListener;
    private int mEditorHeight;
    private int mEditorFontSize = 16;
    private int mEditorFontColor = 0xFF000000;
    private String mPlaceholder = "";
    private int[] mPadding;
    private boolean mReady;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        addJavascriptInterface(new Bridge(), "RichEditorBridge");
        mReady = true;
        render();
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mListener = listener;
    }

    public void setHtml(String html) {
        mHtml = html == null ? "" : html;
        mAllSelected = false;
        changed(true);
    }

    public String getHtml() {
        return mHtml;
    }

    public void insertHtml(String html) {
        insert(html);
    }

    public void insertImage(String url, String alt) {
        insert("<img src=\"" + escape(url) + "\" alt=\"" + escape(alt) + "\">");
    }

    public void insertLink(String href, String title) {
        insert("<a href=\"" + escape(href) + "\">" + escape(title) + "</a>");
    }

    private void insert(String fragment) {
        StringBuilder wrapped = new StringBuilder(fragment == null ? "" : fragment);
        for (String[] tag : mTypingStyle) {
            wrapped.insert(0, tag[0]).append(tag[1]);
        }
        pushUndo();
        mHtml = (mAllSelected ? "" : mHtml) + wrapped;
        mAllSelected = false;
        changed(true);
    }

    public void selectAll() {
        mAllSelected = true;
    }

    public void setBold() {
        format("<b>", "</b>");
    }

    public void setItalic() {
        format("<i>", "</i>");
    }

    public void setStrikeThrough() {
        format("<strike>", "</strike>");
    }

    public void setUnderline() {
        format("<u>", "</u>");
    }

    public void setFontSize(int fontSize) {
        format("<font size=\"" + fontSize + "\">", "</font>");
    }

    public void setTextColor(int color) {
        format(String.format("<font color=\"#%06X\">", color & 0xFFFFFF), "</font>");
    }

    public void setAlignLeft() {
        align("left");
    }

    public void setAlignCenter() {
        align("center");
    }

    public void setAlignRight() {
        align("right");
    }

    /** Toggles open/close around the selection, or in the style of what is inserted next. */
    private void format(String open, String close) {
        // The only selection is the one selectAll marks. A range the user selects in the page is
        // ignored, unlike the library, which formats that range.
        if (mAllSelected && !mHtml.isEmpty()) {
            pushUndo();
            if (mHtml.startsWith(open) && mHtml.endsWith(close)) {
                mHtml = mHtml.substring(open.length(), mHtml.length() - close.length());
            } else {
                mHtml = open + mHtml + close;
            }
            changed(true);
            return;
        }
        for (int i = 0; i < mTypingStyle.size(); i++) {
            if (mTypingStyle.get(i)[0].equals(open)) {
                mTypingStyle.remove(i);
                return;
            }
        }
        // This style wraps only fragments passed to insertHtml, insertImage or insertLink. Text
        // the user types in the page never gets it, unlike the library, where a format set with no
        // selection applies to what is typed next.
        mTypingStyle.add(new String[]{open, close});
    }

    /** A new alignment replaces the one before it. */
    private void align(String value) {
        String open = ALIGN_OPEN + value + "\">";
        if (mAllSelected && !mHtml.isEmpty()) {
            pushUndo();
            Matcher m = ALIGNED.matcher(mHtml);
            mHtml = open + (m.matches() ? m.group(1) : mHtml) + "</div>";
            changed(true);
            return;
        }
        for (int i = mTypingStyle.size() - 1; i >= 0; i--) {
            if (mTypingStyle.get(i)[0].startsWith(ALIGN_OPEN)) {
                mTypingStyle.remove(i);
            }
        }
        mTypingStyle.add(new String[]{open, "</div>"});
    }

    public void undo() {
        if (!mUndo.isEmpty()) {
            mRedo.add(mHtml);
            mHtml = mUndo.remove(mUndo.size() - 1);
            mAllSelected = false;
            changed(true);
        }
    }

    public void redo() {
        if (!mRedo.isEmpty()) {
            mUndo.add(mHtml);
            mHtml = mRedo.remove(mRedo.size() - 1);
            mAllSelected = false;
            changed(true);
        }
    }

    private void pushUndo() {
        mUndo.add(mHtml);
        mRedo.clear();
    }

    public void focusEditor() {
        // Only the view gets focus and no caret is placed in the content, unlike the library,
        // which focuses the editable content too.
        requestFocus();
    }

    public void clearFocusEditor() {
        clearFocus();
    }

    public void setEditorHeight(int px) {
        mEditorHeight = px;
        render();
    }

    public void setEditorFontSize(int px) {
        mEditorFontSize = px;
        render();
    }

    public void setEditorFontColor(int color) {
        mEditorFontColor = color;
        render();
    }

    public void setPlaceholder(String placeholder) {
        mPlaceholder = placeholder == null ? "" : placeholder;
        render();
    }

    /** The padding goes round the edited content inside the page. */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        mPadding = new int[]{left, top, right, bottom};
        render();
    }

    private void changed(boolean rerender) {
        if (rerender) {
            render();
        }
        if (mListener != null) {
            mListener.onTextChange(mHtml);
        }
    }

    /**
     * Each call reloads the whole page, so the caret and any focus inside it are lost, where the
     * library loads its page once and changes it by script. Typing does not reload the page,
     * because onInput passes false to changed.
     */
    private void render() {
        if (!mReady) {
            return;
        }
        int[] p = mPadding != null ? mPadding : new int[4];
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width\"><style>"
                + "body{margin:0;padding:" + p[1] + "px " + p[2] + "px " + p[3] + "px " + p[0] + "px;"
                + "font-size:" + mEditorFontSize + "px;color:" + String.format("#%06X", mEditorFontColor & 0xFFFFFF) + "}"
                + "#editor{outline:0;min-height:" + mEditorHeight + "px}img{max-width:100%}"
                + "#editor:empty:before{content:attr(placeholder);color:#9E9E9E}</style></head><body>"
                + "<div id=\"editor\" contenteditable=\"true\" placeholder=\"" + escape(mPlaceholder) + "\">" + mHtml + "</div>"
                + "<script>var e=document.getElementById('editor');"
                + "e.addEventListener('input',function(){RichEditorBridge.onInput(e.innerHTML);});</script>"
                + "</body></html>";
        loadDataWithBaseURL("file:///", page, "text/html", "UTF-8", null);
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Called by the page, on the WebView's bridge thread, when the user edits the content. */
    private class Bridge {
        @JavascriptInterface
        public void onInput(final String html) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pushUndo();
                    mHtml = html == null ? "" : html;
                    mAllSelected = false;
                    changed(false);
                }
            });
        }
    }
}
