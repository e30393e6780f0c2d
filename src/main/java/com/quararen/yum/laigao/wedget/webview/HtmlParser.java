/*
 * Scans the HTML once at construction with a case-insensitive pattern and keeps the matched
 * addresses; the getters hand back the input and that list itself.
 */
package com.quararen.yum.laigao.wedget.webview;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the addresses of the network images in an article body, in page order and each once.
 */
public class HtmlParser {
    /**
     * Group 1 is an http or https src value, quoted or not, ending at a quote, a space or '>';
     * relative and data: sources are not matched.
     */
    private static final Pattern IMG_SRC = Pattern.compile(
            "<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']?(https?://[^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);

    private final String html;
    private final List<String> imgUrls = new ArrayList<String>();

    public HtmlParser(String html) {
        this.html = html;
        Matcher matcher = IMG_SRC.matcher(html);
        while (matcher.find()) {
            String url = matcher.group(1);
            if (!imgUrls.contains(url)) {
                imgUrls.add(url);
            }
        }
    }

    public String getHtml() {
        return html;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }
}
