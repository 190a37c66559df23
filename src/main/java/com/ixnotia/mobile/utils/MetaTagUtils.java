/*
 * Pulls app-specific meta tags out of page HTML with regular expressions and reads their
 * attributes. findTags scans every meta element and keeps those whose name attribute equals the
 * requested name. Each getter then reads one returned tag string through getAttribute. getName and
 * getValue split a content attribute at its first "=", and getValue prefers a value attribute when
 * one exists.
 */
package com.ixnotia.mobile.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取网页 head 里给 App 用的 meta 标签。
 * <p>
 * 菜单：{@code <meta name="ixnotia:app:menu" title="分享" icon="ic_share.png" value="doShare()" visible="1">}，
 * 点击时执行 value 里的脚本；visible 为 "1" 时显示文字（缺省为 "1"）。
 * <p>
 * 标题栏：{@code <meta name="ixnotia:app:titlebar" content="visibility=hidden">}，
 * content 里 "=" 前为属性名（getName），后为属性值（getValue）。
 */
public class MetaTagUtils {
    public static final String MENU_TAG_NAME = "ixnotia:app:menu";
    public static final String TITLE_BAR_TAG_NAME = "ixnotia:app:titlebar";

    /**
     * Matches from a whole-word "<meta" to the first ">", ignoring case; a ">" inside a quoted
     * value ends the match there.
     */
    private static final Pattern META_PATTERN = Pattern.compile("<meta\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the attribute name (word characters, colon, dot, hyphen); the value is in group 2
     * if double-quoted, 3 if single-quoted, 4 if unquoted. Attributes with no "=" are not matched.
     */
    private static final Pattern ATTR_PATTERN = Pattern.compile("([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>/]+))");

    public static List<String> findMenuTags(String html) {
        return findTags(html, MENU_TAG_NAME);
    }

    public static List<String> findTitleBarTags(String html) {
        return findTags(html, TITLE_BAR_TAG_NAME);
    }

    /**
     * html 中 name 属性等于 tagName 的全部 meta 标签，按出现顺序
     */
    public static List<String> findTags(String html, String tagName) {
        // Null HTML gives an empty list, never null.
        List<String> result = new ArrayList<String>();
        if (html == null) {
            return result;
        }
        Matcher m = META_PATTERN.matcher(html);
        while (m.find()) {
            String tag = m.group();
            // tagName.equals is used, so tags without a name attribute (null) never match.
            if (tagName.equals(getAttribute(tag, "name"))) {
                result.add(tag);
            }
        }
        return result;
    }

    /**
     * 标签的属性值（已还原 HTML 实体）；没有该属性时返回 null
     */
    public static String getAttribute(String tag, String attr) {
        if (tag == null) {
            return null;
        }
        Matcher m = ATTR_PATTERN.matcher(tag);
        while (m.find()) {
            // Attribute names are compared ignoring case, and the first occurrence wins over later
            // duplicates.
            if (m.group(1).equalsIgnoreCase(attr)) {
                String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
                // Entities are undone before returning: title="A&amp;B" yields "A&B".
                return unescape(value);
            }
        }
        return null;
    }

    public static String getTitle(String tag) {
        return getAttribute(tag, "title");
    }

    public static String getIcon(String tag) {
        return getAttribute(tag, "icon");
    }

    public static String getVisible(String tag) {
        String visible = getAttribute(tag, "visible");
        // Only a missing attribute defaults to "1"; visible="" stays "".
        return visible == null ? "1" : visible;
    }

    /**
     * content 里 "=" 前的属性名；没有 "=" 时为整个 content
     */
    public static String getName(String tag) {
        String content = getAttribute(tag, "content");
        if (content == null) {
            return null;
        }
        // Splits at the first "=" only: "visibility=hidden" gives name "visibility", and "a=b=c"
        // gives "a".
        int i = content.indexOf('=');
        return (i < 0 ? content : content.substring(0, i)).trim();
    }

    /**
     * value 属性；没有时取 content 里 "=" 后的部分（没有 "=" 时为整个 content）
     */
    public static String getValue(String tag) {
        String value = getAttribute(tag, "value");
        // A value attribute is returned untrimmed, unlike the trimmed halves of content.
        if (value != null) {
            return value;
        }
        String content = getAttribute(tag, "content");
        if (content == null) {
            return null;
        }
        int i = content.indexOf('=');
        // Takes the part after the first "=": "visibility=hidden" gives "hidden", "a=b=c" gives
        // "b=c".
        return (i < 0 ? content : content.substring(i + 1)).trim();
    }

    private static String unescape(String s) {
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
        return s.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&amp;", "&");
    }
}
