/*
 * showText builds an HTML string line by line and renders it with Html.fromHtml, passing an
 * ImageGetter and an HtmlTagHandler that gets the list of image urls. Each line is HTML-encoded,
 * then lone image urls become img or a tags, and known emotion names become img tags. The
 * ImageGetter returns emotion drawables at once. For web images it returns a grey placeholder, and
 * a Universal Image Loader callback later swaps in the bitmap. That callback then calls
 * setText(getText()) so the text is laid out again with the image's size.
 */
package com.yy.seldetro.htmltextwithpic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示帖子、回复和信件正文的 TextView。单独成行的图片网址显示为图片（autoShowImg 为 false 时显示为链接），
 * 点击图片打开图片浏览；"[表情名]" 显示为对应的表情图片。
 */
public class ByhhHtmlTextView extends TextView {
    private static final Pattern IMAGE_URL = Pattern.compile("https?://\\S+\\.(jpg|jpeg|png|gif)", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the name inside the brackets, word characters only; "[smile]" gives smile.
     */
    private static final Pattern EMOTION = Pattern.compile("\\[(\\w+)\\]");

    //是否自动显示图片，需在 showText 之前设置
    public boolean autoShowImg = true;

    public ByhhHtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 显示正文，各行以 "<br>" 或 "\n" 分隔；null 显示为空。
     */
    public void showText(String text) {
        // Null clears the text instead of reaching split.
        if (text == null) {
            setText("");
            return;
        }
        List<String> imageUrlList = new ArrayList<>();
        StringBuilder html = new StringBuilder();
        // This splits on either separator, so "a<br>b\nc" gives three lines; the loop puts a <br>
        // back before every line except the first.
        String[] lines = text.split("<br>|\n");
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                html.append("<br>");
            }
            // Only the url check and the url itself use the trimmed line; plain lines keep their
            // own spaces.
            String line = lines[i].trim();
            if (IMAGE_URL.matcher(line).matches()) {
                // Encoding keeps any & or " in the url as part of the attribute value instead of
                // ending it.
                String url = TextUtils.htmlEncode(line);
                if (autoShowImg) {
                    // The raw url goes into the list, in the same order as the web image tags in
                    // the text.
                    imageUrlList.add(line);
                    html.append("<img src=\"").append(url).append("\">");
                } else {
                    html.append("<a href=\"").append(url).append("\">").append(url).append("</a>");
                }
            } else {
                // Encoding first makes user text show as text rather than tags. Brackets and word
                // characters pass through the encoding unchanged, so the emotion pattern still
                // finds them.
                html.append(replaceEmotion(TextUtils.htmlEncode(lines[i])));
            }
        }
        setText(Html.fromHtml(html.toString(), new ImageGetter(), new HtmlTagHandler(getContext(), imageUrlList)));
        // This lets taps reach the link and click spans in the rendered text.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    //把存在对应图片的 [表情名] 换成 img 标签
    private String replaceEmotion(String line) {
        Matcher matcher = EMOTION.matcher(line);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            // An unknown name keeps its bracket text. A known name becomes a source with no http
            // prefix, which is how ImageGetter tells emotions apart from web images.
            String replacement = getEmotionId(name) != 0 ? "<img src=\"" + name + "\">" : matcher.group();
            // quoteReplacement keeps $ and \ literal; appendReplacement would otherwise read them
            // as group references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    //通过反射获取表情图片的资源id，没有时返回0
    private int getEmotionId(String name) {
        try {
            // This reads the static int field of R.drawable with that name. Any lookup failure is
            // caught and gives 0.
            return R.drawable.class.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 表情直接取资源；网络图片先返回占位图，由 Universal Image Loader 加载完成后换成图片并刷新文字。
     */
    private class ImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            // img sources come only from showText, where web urls start with http and emotion
            // names were checked against R.drawable.
            if (!source.startsWith("http")) {
                Drawable emotion = getResources().getDrawable(getEmotionId(source));
                emotion.setBounds(0, 0, emotion.getIntrinsicWidth(), emotion.getIntrinsicHeight());
                return emotion;
            }
            final LevelListDrawable drawable = new LevelListDrawable();
            // Level 0 is the light grey placeholder shown until the image loads; level 1 is added
            // later for the bitmap.
            drawable.addLevel(0, 0, new ColorDrawable(0xffdcdcdc));
            // The placeholder is 80 dp square, converted to pixels for the screen density.
            int size = DensityUtil.dip2px(getContext(), 80);
            drawable.setBounds(0, 0, size, size);
            // If the loader is not initialized, no load starts and the placeholder stays.
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // With no bitmap, the placeholder stays as it is.
                        if (loadedImage == null) {
                            return;
                        }
                        drawable.addLevel(1, 1, new BitmapDrawable(getResources(), loadedImage));
                        drawable.setLevel(1);
                        //宽度超过控件时按比例缩小
                        int maxWidth = getWidth() > 0 ? getWidth() - getPaddingLeft() - getPaddingRight()
                                : getResources().getDisplayMetrics().widthPixels;
                        int width = loadedImage.getWidth();
                        int height = loadedImage.getHeight();
                        // For example, a 1000 x 600 image in 720 px of content width becomes 720 x
                        // 432. Multiplying before dividing keeps integer precision.
                        if (width > maxWidth) {
                            height = height * maxWidth / width;
                            width = maxWidth;
                        }
                        drawable.setBounds(0, 0, width, height);
                        // Setting the same text again lays it out with the drawable's new bounds;
                        // otherwise the image keeps the placeholder's 80 dp space.
                        setText(getText());
                    }
                });
            }
            return drawable;
        }
    }
}
