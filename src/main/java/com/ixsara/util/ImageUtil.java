/*
 * Loads an image from a URL string into an ImageView with Picasso, showing one placeholder for
 * ordinary images and another for advertisement banners.
 */
package com.ixsara.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ixsara.R;

public class ImageUtil {

    /**
     * 给定一个地址字符串，向里面加载图片
     */
    public static void load(String href, ImageView target) {
        // A null or empty address is skipped, so the view keeps what it already showed; the view's
        // own context drives Picasso.
        if (!TextUtils.isEmpty(href)) {
            Context context = target.getContext();
            Picasso.with(context).load(href).
                    placeholder(R.drawable.default_p_icon).into(target);
        }
    }
    
    /**广告图*/
    public static void loadADV(String href, ImageView target) {
        if (!TextUtils.isEmpty(href)) {
            Context context = target.getContext();
            Picasso.with(context).load(href).
                    placeholder(R.drawable.adv_lun).into(target);
        }
    }
}
