/*
 * An edit field that keeps the raw text in numbText and shows it with separators: phone numbers as
 * 3-4-4 groups joined by '-', bank cards as groups of four joined by spaces. setText, append,
 * insert and delete all rebuild the whole display through setFormatText. insert and delete first
 * map positions in the shown text back to raw positions. getFormatText and length report the raw
 * text, not the shown one.
 */
package com.quararen.yum.laigao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class NumbEditText extends EditText {

    /**
     * Mode values for mInputType, compared in setFormatText and getStartIndex; any other value
     * shows the text unformatted.
     */
    public static final int NUMB_PHONE = 0x1101;

    public static final int NUMB_BACK_CARD = 0x1102;

    private int mInputType = NUMB_PHONE;

    private String numbText = "";

    public NumbEditText(Context context) {
        super(context);
    }

    public NumbEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the value as the formatting mode only, instead of passing it to EditText.
     */
    @Override
    public void setInputType(int type) {
        mInputType = type;
    }

    public String getFormatText() {
    	return numbText;
    }
    
    public int length() {
        return numbText.length();
    }

    public void setText(String text) {
    	setFormatText(text);
    }
    
    /**
     * Phone input is cut to at most 11 raw characters and bank-card input to 19. After each
     * rebuild the cursor moves to the end of the shown text.
     */
    private void setFormatText(String text) {
        numbText = text;
        switch (mInputType) {
            case NUMB_PHONE:
                if(numbText.length() > 11)
                    numbText = numbText.substring(0, 11);
                super.setText(formatPhoneNumb(numbText));
                break;
            case NUMB_BACK_CARD:
                if(numbText.length() > 19)
                    numbText = numbText.substring(0, 19);
                super.setText(formatBacnkNumb(numbText));
                break;
            default:
                super.setText(numbText);
                break;
        }
        setSelection(super.length());
    }

    public void append(String text) {
        setFormatText(numbText + text);
    }

    /**
     * 在指定的位置插入
     *
     * @param where the location at which to insert
     * @param text
     */
    public void insert(int where, String text) {
        where = getStartIndex(where);
        // A mapped position outside the raw text falls back to appending.
        if(where < 0 || where > numbText.length()) {
            append(text);
        } else {
            setFormatText(numbText.substring(0, where) + text + numbText.substring(where));
        }
    }

    /**
     * Subtracts the separators found before index in the shown text. Example: in "138-1234-5678",
     * index 8 falls after "138-1234"; one '-' lies before it, so the raw index is 7.
     */
    private int getStartIndex(int index) {
        String shownText = getText().toString();
        char separator;
        if(mInputType == NUMB_BACK_CARD) {
            separator = ' ';
        } else if(mInputType == NUMB_PHONE) {
            separator = '-';
        } else {
            return index;
        }
        int separatorCount = 0;
        for(int i = 0; i < index; i++) {
            if(shownText.charAt(i) == separator) {
                separatorCount++;
            }
        }
        index -= separatorCount;
        return index;
    }

    /**
     * Example: "13812345678" becomes "138-1234-5678", "12345" becomes "123-45", and three or fewer
     * characters are returned unchanged.
     */
    private String formatPhoneNumb(String numb) {
        String tmp = "";
        if(numb.length() > 7) {
            tmp += numb.substring(0, 3) + "-" + numb.substring(3, 7) +
                    "-" + (numb.length() > 11 ? numb.substring(7, 11) : numb.substring(7, numb.length()));
        } else if(numb.length() > 3) {
            tmp += numb.substring(0, 3) + "-" + numb.substring(3, numb.length());
        } else {
            tmp += numb;
        }
        return tmp;
    }

    /**
     * A chunk gets a trailing space only while more than four characters remain. So "123456789"
     * becomes "1234 5678 9", and "12345678" becomes "1234 5678" with no trailing space.
     */
    private String formatBacnkNumb(String numb) {
        String tmp = "";
        while (numb.length() > 0) {
            if(numb.length() > 4) {
                tmp += numb.substring(0, 4) + " ";
                numb = numb.substring(4, numb.length());
            } else {
                tmp += numb;
                numb = "";
            }
        }
        return tmp;
    }

    /**
     * Both ends are mapped to raw positions. The deletion happens only if start is at least 0 and
     * end is within the raw length; otherwise the call does nothing.
     */
    public void delete(int start, int end) {
        start = getStartIndex(start);
        end = getStartIndex(end);
        if(start >= 0 && end <= numbText.length()) {
            setFormatText(numbText.substring(0, start) + numbText.substring(end, numbText.length()));
        }
    }

}
