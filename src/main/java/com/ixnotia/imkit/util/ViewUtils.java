/*
 * Static helpers for views and text. The emoji helpers look bracketed codes up in a map built once
 * from two parallel resource arrays, and swap each known code for a 20dp image span. formatText
 * then adds web links on top of that result.
 */
package com.ixnotia.imkit.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixnotia.imkit.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 界面工具：显隐切换、软键盘、表情文本和尺寸换算。
 */
public class ViewUtils {
    /** 表情代码，例如 "[微笑]" */
    private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");
    /** 表情在文本中的显示大小(dp) */
    private static final float EMOJI_SIZE_DP = 20;
    /**
     * Built on first use from the first caller's resources, then shared by all later calls.
     */
    private static Map<String, Integer> emojiMap = null;

    /**
     * 只显示 views[index]，其余隐藏；index 为 -1(或越界)时全部隐藏。
     */
    public static void showOnly(int index, View... views) {
        // Null entries are skipped and keep their current visibility.
        for (int i = 0; i < views.length; i++) {
            if (views[i] != null) {
                views[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
            }
        }
    }

    public static void showKeyboard(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 收起键盘并让输入框失去焦点。
     */
    public static void closeKeyboard(Context context, View view) {
        hideKeyboard(context, view);
        view.clearFocus();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // which becomes 5px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 把文本中的表情代码换成表情图片。
     */
    public static CharSequence parseEmoji(Context context, String text) {
        // Null text becomes an empty string, which gives an empty spannable.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Map<String, Integer> map = getEmojiMap(context);
        int size = dip2px(context, EMOJI_SIZE_DP);
        Matcher matcher = EMOJI_PATTERN.matcher(spannable);
        while (matcher.find()) {
            // A bracketed code with no map entry stays plain text; the pattern rejects nested
            // brackets, so in "[a[b]" only "[b]" is looked up.
            Integer resId = map.get(matcher.group());
            // getEmojiMap stores -1 for a code without a drawable, so ids that are not positive
            // are skipped.
            if (resId == null || resId <= 0) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId);
            // ImageSpan draws the drawable within its bounds, so without these bounds the image
            // would have zero size.
            drawable.setBounds(0, 0, size, size);
            spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * 消息气泡中的文本：表情换成图片，网址可点击。
     */
    public static CharSequence formatText(Context context, String text) {
        // The cast holds because parseEmoji always builds a SpannableString, even for null input.
        SpannableString spannable = (SpannableString) parseEmoji(context, text);
        if (!TextUtils.isEmpty(spannable)) {
            Linkify.addLinks(spannable, Linkify.WEB_URLS);
        }
        return spannable;
    }

    /**
     * 会话列表中的消息摘要：表情换成图片。
     */
    public static CharSequence toDisplayText(Context context, String text) {
        return parseEmoji(context, text);
    }

    /**
     * Synchronized so that concurrent first calls build the map only once.
     */
    private static synchronized Map<String, Integer> getEmojiMap(Context context) {
        if (emojiMap == null) {
            emojiMap = new HashMap<>();
            Resources res = context.getResources();
            TypedArray emojiArray = res.obtainTypedArray(R.array.rc_emoji_res);
            TypedArray emojiCode = res.obtainTypedArray(R.array.rc_emoji_code);
            // Codes and drawables are paired by index; extra entries in the longer array are
            // ignored.
            int length = Math.min(emojiArray.length(), emojiCode.length());
            for (int i = 0; i < length; i++) {
                emojiMap.put(emojiCode.getString(i), emojiArray.getResourceId(i, -1));
            }
            // Both TypedArrays are recycled once they have been read.
            emojiArray.recycle();
            emojiCode.recycle();
        }
        return emojiMap;
    }
}
