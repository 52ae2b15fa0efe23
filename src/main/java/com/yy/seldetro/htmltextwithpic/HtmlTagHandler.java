/*
 * Makes inline images in HTML rendered by Android's Html clickable. For each img tag it finds the
 * ImageSpan at the end of the text and lays a click span over the same character. Clicking an http
 * image opens a picture viewer that receives the whole URL list and starts at that image.
 */
package com.yy.seldetro.htmltextwithpic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

public class HtmlTagHandler implements Html.TagHandler {

    private Context context;
    private List<String> imageUrlList;

    public HtmlTagHandler(Context context, List<String> imageUrlList) {
        this.context = context;
        this.imageUrlList = imageUrlList;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.toLowerCase().equals("img")) {
            int len = output.length();
            // The image occupies the last character, so the lookup covers only len-1 to len and
            // uses the first match.
            ImageSpan[] images = output.getSpans(len - 1, len, ImageSpan.class);
            String imgURL = images[0].getSource();
            output.setSpan(new ImageClick(context, imgURL), len - 1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private class ImageClick extends ClickableSpan {

        private Context context;
        private String url;

        public ImageClick(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Log.d("handler", "click url: " + url);
            // Images with any other scheme are only logged.
            if (url.startsWith("http://")) {
                // indexOf gives -1 when the clicked URL is not in the list.
                int position = imageUrlList.indexOf(url);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("photoList", new ArrayList<String>(imageUrlList));
                bundle.putString("photoType", "netPhoto");
                bundle.putInt("initPosition", position);
                // The viewer is found by action string; a copy of the list goes into a bundle
                // under "photoList".
                Intent intent = new Intent("com.seldetro.byhh.ViewPicture");
                intent.putExtra("photoList", bundle);
                context.startActivity(intent);
            }
        }
    }
}
