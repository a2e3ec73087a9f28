/*
 * Opens the app's screens from one place. Each method builds an explicit Intent for the target
 * activity, adds the extras it reads and starts it from the given context. Fragment screens go
 * through SubActivity, whose Intent carries the fragment class name and a title string resource
 * id.
 */
package com.ixsara.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixsara.R;
import com.ixsara.app.BindPhoneActivity;
import com.ixsara.app.ManagerActivity;
import com.ixsara.app.MineActivity;
import com.ixsara.app.SearchActivity;
import com.ixsara.app.SubActivity;
import com.ixsara.app.WebFragment;

public class JumpUtil {

    /**
     * The title is a string resource id; the short overload passes 0.
     */
    private static Intent getSubIntent(Context context, int title, Class<? extends Fragment> fragmentClass) {
        Intent intent = new Intent(context, SubActivity.class);
        intent.putExtra("fragment", fragmentClass.getName());
        intent.putExtra("title", title);
        return intent;
    }

    private static Intent getSubIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return getSubIntent(context, 0, fragmentClass);
    }

    /*
     * 绑定手机
     */
    public static void bindPhone(Context context) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        // The type extra picks the mode: "BIND" here, "CHANGEPHONE" in changeBindPhone.
        intent.putExtra("type", "BIND");
        context.startActivity(intent);
    }

    public static void changeBindPhone(Context context) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra("type", "CHANGEPHONE");
        context.startActivity(intent);
    }

    /*
     * 用户中心
     */
    public static void user(Activity context) {
        Intent intent = new Intent(context, MineActivity.class);
        context.startActivity(intent);
        // Needs an Activity because the transition must be set right after startActivity; this one
        // slides in from the left, while downloadManager slides in from the right.
        context.overridePendingTransition(R.anim.slide_in_left, R.anim.non);
    }

    /*
     * 下载管理
     */
    public static void downloadManager(Activity context) {
        Intent intent = new Intent(context, ManagerActivity.class);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.slide_in_right, R.anim.non);
    }

    /*
     * 搜索界面
     */
    public static void search(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    // 积分
    public static void integral(Context context, String url) {
        Intent intent = getSubIntent(context, WebFragment.class);
        // The page URL travels as the extras built by WebFragment.getArguments.
        intent.putExtras(WebFragment.getArguments(url));
        context.startActivity(intent);
    }

}
