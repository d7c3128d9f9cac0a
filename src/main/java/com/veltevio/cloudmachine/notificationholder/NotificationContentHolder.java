/*
 * Renders one notification body in a TextView and turns embedded anchor tags into clickable green
 * text. bind gets every anchor match from extractLinks, and Link.parse splits each match into its
 * raw tag, href and inner text. bind then replaces each raw tag with its text, records where that
 * text starts, and puts a ClickableSpan over that range that opens the web route. Content without
 * parsable anchors is shown unchanged.
 */
package com.veltevio.cloudmachine.notificationholder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.compat.ColorUtils;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.data.NotificationContentData;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.router_lib.Router;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationContentHolder extends BaseViewHolder<NotificationContentData> {
    private TextView contentView;

    public NotificationContentHolder(View itemView) {
        super(itemView);

        // The item view itself is the content TextView, so the inflated layout's root must be a
        // TextView or this cast fails.
        contentView = (TextView) itemView;
        bindRootView(R.id.tv_notification_content);
    }

    @Override
    public void bind(NotificationContentData item) {
        super.bind(item);

        // Holders are reused, so the link movement method from an earlier bind is cleared here; it
        // is set again below only when this content has links.
        contentView.setMovementMethod(null);

        String rawContent = item.getData().getContent();
        List<Link> links = extractLinks(rawContent);
        List<Integer> linkIndexes = new ArrayList<>();
        String content = rawContent;

        // 如果有内嵌 link，清除原始 html 标签，替换成纯文本内容，加上高亮样式和点击跳转
        if (links.size() > 0) {
            contentView.setMovementMethod(new LinkMovementMethod()); // 内嵌 a 标签支持点击，有这个才行

            for (Link link : links) {
                // indexOf searches the text already rewritten by earlier iterations, and each
                // later tag lies after the earlier ones, so every recorded index is a position in
                // the final string. For 'Hi <a href="u">go</a>!' the tag starts at 3, the content
                // becomes 'Hi go!', and the span covers 3 to 5.
                int startIndex = content.indexOf(link.rawTag);

                linkIndexes.add(startIndex);
                content = content.substring(0, startIndex) + link.text +
                        content.substring(startIndex + link.rawTag.length());
            }

            Logger.log("NotificationContentHolder", "content : " + content);
            SpannableString spanContent = new SpannableString(content);

            for (int i = 0; i < links.size(); i++) {
                final String url = links.get(i).url;
                final String text = links.get(i).text;
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Opens the web route with the link text as title and the href as the page
                        // to load, using the holder's context.
                        Router.build("web")
                                .withString("webview_title", text)
                                .withString("webview_url", url)
                                .navigate(context);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ColorUtils.getColor(context, R.color.common_green));
                        ds.setUnderlineText(false);
                    }
                };
                // The span covers exactly the inserted link text; EXCLUSIVE_EXCLUSIVE keeps text
                // inserted later at either edge outside it.
                spanContent.setSpan(clickableSpan, linkIndexes.get(i), linkIndexes.get(i) +
                                links.get(i).text.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            contentView.setText(spanContent);
        } else {
            contentView.setText(content);
        }
    }

    private List<Link> extractLinks(String text) {
        List<Link> links = new ArrayList<>();

        // Lazy matching ends each match at the first closing tag, and without DOTALL a tag that
        // spans a line break is not matched and stays as raw text.
        Pattern pattern = Pattern.compile("<a[^>]*>(.*?)</a>");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            Logger.log("NotificationContentHolder", "matchStr : " + url);

            // Matches that Link.parse rejects are dropped, so their raw tag stays visible in the
            // displayed text.
            Link link = Link.parse(url);

            if (link != null) {
                links.add(link);
            }
        }

        return links;
    }

    private static class Link {
        String rawTag;
        String url;
        String text;

        static Link parse(String match) {
            Link link = null;

            try {
                link = new Link();
                link.rawTag = match;

                // Requires a double-quoted href and non-empty inner text; otherwise find fails,
                // group throws, and the catch below makes the result null.
                Pattern pattern = Pattern.compile("<a.+?href=\"(.+?)\".*>(.+)</a>");
                Matcher matcher = pattern.matcher(match);
                matcher.find();
                link.url = matcher.group(1);
                link.text = matcher.group(2);
            } catch (Exception e) {
                e.printStackTrace();
                link = null;
            }

            return link;
        }
    }
}
