/*
 * Collects device and configuration values into shared static holders (AtomData, ConfigData,
 * PageData, SettingData, UserData) and stores part of them in the private "config2" preferences.
 * It also routes product list taps to the right screen, refreshes download and install status
 * inside a ProductsAdapter, and drives one shared PopupWindow that serves as the main menu, the
 * exit confirmation and the no-update notice. Within initAtom, Config.xml is parsed first, then
 * stored preferences are loaded, then live telephony and display readings overwrite them. The
 * popup methods share mPopupWindow and mPopupWindowType, so opening one type replaces the window
 * held for another. The remaining helpers cover click counters, sharing, launching apps and
 * reporting installs.
 */
package com.ixsara.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.R;
import com.ixsara.adapter.ProductsAdapter;
import com.ixsara.app.FeedbackDialog;
import com.ixsara.app.ProductDetailActivity;
import com.ixsara.app.ProductsListActivity;
import com.ixsara.app.SettingActivity;
import com.ixsara.bean.AppinstallData;
import com.ixsara.bean.AtomData;
import com.ixsara.bean.ConfigData;
import com.ixsara.bean.ManagerData;
import com.ixsara.bean.MessageData;
import com.ixsara.bean.PageData;
import com.ixsara.bean.ProductData;
import com.ixsara.bean.SettingData;
import com.ixsara.bean.TabData;
import com.ixsara.bean.UserData;
import com.ixsara.dialog.DialogActivity;
import com.ixsara.net.NetworkUtil;
import com.ixsara.protocol.Parse;
import com.ixsara.protocol.Request;
import com.ixsara.service.KaiqiService;
import com.ixsara.task.ProtocolTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppStoreUtil {


    /**
     * Key XORed into every char by encrypt; because XOR is its own inverse, encrypt(encrypt(s))
     * gives back s.
     */
    private static char XORKEY1 = 22;

    /**
     * Fills AtomData statics in a fixed order: Config.xml, then stored preferences, then live
     * telephony, build and display values. Live readings therefore win over stored ones, and
     * stored ones remain when a live read fails.
     */
    public static void initAtom(Context context) {

        // 解析Config配置信息，以及加载配置信息
        try {
            // Parse.Config consumes the asset stream; if the asset can't be opened, the
            // IOException path sets fallback promote and platform values instead.
            InputStream is = context.getAssets().open("Config.xml");
            Parse.Config(is);
        } catch (IOException e) {
            e.printStackTrace();
            AtomData.promote = "21001";
            AtomData.platform = "A";
        }

        // Must run before the telephony block: it loads the stored imei and screen size, which the
        // later reads overwrite and which stay as fallbacks if those reads throw.
        loadAtomPreferences(context);

        AtomData.versionName = ApplicationUtil.getVersionName(context);

        // 获取手机属性
        try {
            // Any exception in this block, such as a missing permission, is caught below, and
            // every field not yet reached keeps its stored or earlier value.
            TelephonyManager mPhoneM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A single space stands for "no value" throughout, matching the string defaults used
            // in loadAtomPreferences.
            AtomData.imei = mPhoneM.getDeviceId() == null ? " " : mPhoneM.getDeviceId();
            AtomData.imsi = mPhoneM.getSubscriberId() == null ? " " : mPhoneM.getSubscriberId();
            AtomData.phone = mPhoneM.getLine1Number() == null || mPhoneM.getLine1Number().equals("") ? " " : mPhoneM.getLine1Number();
            AtomData.serid = mPhoneM.getNetworkOperatorName() == null ? " " : mPhoneM.getNetworkOperatorName();
            AtomData.nets = getNetworkType(mPhoneM.getNetworkType());

            CellLocation cl = mPhoneM.getCellLocation();
            // Only a GSM cell location supplies cid and lac here; any other CellLocation type, or
            // null, gives blank cellid and lacode.
            GsmCellLocation gcl = cl instanceof GsmCellLocation ? (GsmCellLocation) cl : null;

            if (gcl == null) {
                AtomData.cellid = " ";
                AtomData.lacode = " ";
            } else {
                // -1 from getCid or getLac means unknown and is stored as the blank placeholder.
                AtomData.cellid = gcl.getCid() == -1 ? " " : String.valueOf(gcl.getCid());
                AtomData.lacode = gcl.getLac() == -1 ? " " : String.valueOf(gcl.getLac());
            }
            String networkOperator = String.valueOf(mPhoneM.getNetworkOperator());
            if (networkOperator != null && !networkOperator.trim().equals("")) {
                // The operator string is MCC followed by MNC, so the first three chars are split
                // off: "12345" gives mcode "123" and ncode "45". A string shorter than three chars
                // throws, is caught by the outer handler, and leaves mcode and ncode unchanged.
                AtomData.mcode = networkOperator.substring(0, 3);
                AtomData.ncode = networkOperator.substring(3);
            } else {
                AtomData.mcode = " ";
                AtomData.ncode = " ";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        AtomData.ua = Build.MODEL;
        // smsce is "W" only when NetworkUtil reports "wifi"; every other type, including no
        // network, gives "G".
        AtomData.smsce = NetworkUtil.getNetworkType(context).equals("wifi") ? "W" : "G";
        AtomData.sysvs = Build.VERSION.RELEASE;

        try {
            // On success both int fields and the "w*h" string are refreshed, so 720 and 1280 give
            // "720*1280". On failure the string is rebuilt from the sizes loaded from preferences,
            // which are 0*0 on a fresh install.
            DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
            AtomData.iScreenWitch = mDisplayMetrics.widthPixels;
            AtomData.iScreenHeight = mDisplayMetrics.heightPixels;
            AtomData.screen = mDisplayMetrics.widthPixels + "*" + mDisplayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
            AtomData.screen = AtomData.iScreenWitch + "*" + AtomData.iScreenHeight;
        }
    }

    /**
     * 加载配置信息
     */
    public static void loadAtomPreferences(Context context) {

        // Missing keys fall back to a single space for strings (sword alone defaults to empty) and
        // to 0 for the screen sizes.
        SharedPreferences sharedata = context.getSharedPreferences("config2", Context.MODE_PRIVATE);

        AtomData.uid = sharedata.getString("uid", " ");
        AtomData.imei = sharedata.getString("imei", " ");
        AtomData.area = sharedata.getString("area", " ");

        ConfigData.timestamp = sharedata.getString("timestamp", " ");
        ConfigData.mds = sharedata.getString("mds", " ");
        ConfigData.smds = sharedata.getString("smds", " ");
        PageData.sword = sharedata.getString("sword", "");
        UserData.userphone = sharedata.getString("userphone", " ");
        // sguide defaults to true, so a run with no stored prefs still shows the guide.
        PageData.sguide = sharedata.getBoolean("sguide", true);

        AtomData.iScreenWitch = sharedata.getInt("iScreenWitch", 0);
        AtomData.iScreenHeight = sharedata.getInt("iScreenHeight", 0);

        /** 读取设置信息 **/
        SettingData.setting_update = sharedata.getBoolean("setting_update", true);
        // The setting toggles default to on, except the download bell, which defaults to off.
        // saveAtomPreferences never writes them back.
        SettingData.setting_notify = sharedata.getBoolean("setting_notify", true);
        SettingData.setting_downloadbell = sharedata.getBoolean("setting_downloadbell", false);
        SettingData.setting_downloadicon = sharedata.getBoolean("setting_downloadicon", true);
        SettingData.setting_screenshots = sharedata.getBoolean("setting_screenshots", true);
    }

    /**
     * 保存配置信息
     */
    public static void saveAtomPreferences(Context context) {

        // Writes back only part of what loadAtomPreferences reads: userphone, sguide and the
        // settings are not saved here, and userphone goes through setphone.
        SharedPreferences sharedata = context.getSharedPreferences("config2", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sharedata.edit();

        dataEditor.putString("uid", AtomData.uid);
        dataEditor.putString("imei", AtomData.imei);
        dataEditor.putString("area", AtomData.area);

        dataEditor.putString("timestamp", ConfigData.timestamp);
        // A blank mds is skipped, so the previously stored value stays in the file.
        if (!ConfigData.mds.trim().equals("")) {
            dataEditor.putString("mds", ConfigData.mds);
        }
        dataEditor.putString("smds", ConfigData.smds);
        dataEditor.putString("sword", PageData.sword);

        dataEditor.putInt("iScreenWitch", AtomData.iScreenWitch);
        dataEditor.putInt("iScreenHeight", AtomData.iScreenHeight);

        // commit writes synchronously, so the values are on disk when this method returns.
        dataEditor.commit();
    }

    /**
     * 保存快捷方式及引导标志
     */
    public static void saveUpdatePreferences(Context context) {
        // Pairs with loadUpdatePreferences, which reads the same two keys.
        SharedPreferences sharedata = context.getSharedPreferences("config2", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sharedata.edit();
        dataEditor.putBoolean("isShortcut4.2", PageData.isShortcut);
        dataEditor.putBoolean("isFristGuide4.2", PageData.isFristGuide);
        dataEditor.commit();
    }

    public static void loadUpdatePreferences(Context context) {
        SharedPreferences sharedata = context.getSharedPreferences("config2", Context.MODE_PRIVATE);
        // With these defaults, a fresh install has no shortcut recorded and still needs the first
        // guide.
        PageData.isShortcut = sharedata.getBoolean("isShortcut4.2", false);
        PageData.isFristGuide = sharedata.getBoolean("isFristGuide4.2", true);
    }

    public static void getphone(Context context) {
        SharedPreferences sharedata = context.getSharedPreferences("config2", Context.MODE_PRIVATE);
        // getphone and setphone touch only the userphone key, independent of the other save and
        // load pairs.
        UserData.userphone = sharedata.getString("userphone", " ");
    }

    public static void setphone(Context context) {
        SharedPreferences sharedata = context.getSharedPreferences("config2", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sharedata.edit();
        dataEditor.putString("userphone", UserData.userphone);
        dataEditor.commit();
    }

    /**
     * 清除临时更新信息
     */
    public static void clearUpdatePreferences(Context context) {
        // Resets the stored update keys to empty, false or 0; none of these keys is read anywhere
        // in this class.
        SharedPreferences sharedata = context.getSharedPreferences("config2", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sharedata.edit();
        dataEditor.putBoolean("updateForce", false);
        dataEditor.putString("updateInstruction", "");
        dataEditor.putString("updateUrl", "");
        dataEditor.putString("updateFilePath", "");
        dataEditor.putString("updateVersionName", "");
        dataEditor.putInt("updateVersionCode", 0);
        dataEditor.putInt("updateStatus", 0);
        dataEditor.commit();
    }

    // 保存用户点击统计（页签）
    public static boolean saveStatistics(final Context context,
                                         ArrayList<TabData> tabdatas) {
        // Writes 0 under each tab's id used directly as the key, so tab ids share the "config2"
        // key space with every other entry; the commit result is returned.
        SharedPreferences sharedata = context.getSharedPreferences(
                "config2", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sharedata.edit();

        for (TabData tabData : tabdatas) {
            dataEditor.putInt(tabData.id, 0);
        }
        return dataEditor.commit();
    }

    // 重置用户点击统计（页签）
    public static boolean removeStatistics(final Context context,
                                           ArrayList<TabData> tabdatas) {
        // Performs the same zeroing as saveStatistics: every tab id key is set to 0 and the commit
        // result is returned.
        SharedPreferences sharedata = context.getSharedPreferences(
                "config2", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sharedata.edit();
        for (TabData tabData : tabdatas) {
            dataEditor.putInt(tabData.id, 0);
        }
        return dataEditor.commit();
    }

    // 获取网络状态
    private static String getNetworkType(int type) {
        // Maps TelephonyManager network type constants to labels; NETWORK_TYPE_UNKNOWN and any
        // value not listed yield the blank placeholder.
        String networkName;
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                // 未知网络
                networkName = " ";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkName = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkName = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkName = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkName = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkName = "EVDO_0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkName = "EVDO_A";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkName = "1xRTT";
                break;
            default:
                networkName = " ";
                break;
        }
        return networkName;
    }

    /**
     * 协议是否正常
     */
    public static boolean ProtocelOK(Context context) {
        // The context argument is unused; the result is true only when AtomData.state is exactly
        // "1".
        return (AtomData.state.equals("1"));
    }

    /**
     * 列表项点击处理
     */
    public static boolean ListOnClick(Context context, ProductData productData) {
        // Returns true only for a load-failed row, letting the caller hide it; every other branch
        // returns false whether or not it navigates.
        boolean isHide = false;

        // Loading, final and score-info rows are matched first, so their strType is never
        // examined.
        if (productData.iLayoutType == ProductsAdapter.LAYOUTTYPE_LOADING || productData.iLayoutType == ProductsAdapter.LAYOUTTYPE_FINAL || productData.iLayoutType == ProductsAdapter.LAYOUTTYPE_SCOREINFO) {
            // 这些布局类型不响应点击
        } else if (productData.iLayoutType == ProductsAdapter.LAYOUTTYPE_LOADFAILED) {
            isHide = true;
        } else if (productData.strType.equals("reslist")
                || productData.strType.equals("sortlist")) {

            // Only reslist taps are counted in the adv map, keyed by icon URL; sortlist taps open
            // the same list screen without being counted.
            if (productData.strType.equals("reslist")) {
                addAdvMapClick(productData.strIconUrl);
            }
            // 判断是否存在网络
            if (!NetworkUtil.isNetWorking(context)) {
                // Without a network the error dialog is shown and no activity starts; the "link"
                // branch below skips this check.
                DialogActivity.showNetError(context);
            } else {
                // 跳转到应用列表
                Intent intent = new Intent(context, ProductsListActivity.class);

                if (productData.strType.equals("reslist")) {
                    intent.putExtra("action", "reslist");
                } else {
                    intent.putExtra("action", "sortlist");
                }

                intent.putExtra("statisticparam", productData.strStatisticParam);

                // strId carries the tab id for list rows, the product id for detail rows and the
                // URI for link rows.
                intent.putExtra("tabId", productData.strId);
                intent.putExtra("title", productData.strName);
                context.startActivity(intent);
            }
        } else if (productData.strType.equals("res")
                || productData.strType.equals("rsdetail")) {

            if (productData.strType.equals("rsdetail")) {
                addAdvMapClick(productData.strIconUrl);
            }
            // 判断是否存在网络
            if (!NetworkUtil.isNetWorking(context)) {
                DialogActivity.showNetError(context);
            } else {
                // The detail screen receives the package name and version code along with the
                // product id.
                Intent intent = new Intent(context, ProductDetailActivity.class);

                intent.putExtra("product_id", productData.strId);
                intent.putExtra("statisticparam", productData.strStatisticParam);
                intent.putExtra("product_packagename", productData.strPackageName);
                intent.putExtra("product_versioncode", productData.iVersionCode);
                context.startActivity(intent);
            }
        } else if (productData.strType.equals("link")) {

            // 用系统方式打开链接
            addAdvMapClick(productData.strIconUrl);

            // strId holds the URI to open. FLAG_ACTIVITY_NEW_TASK lets a non-activity context
            // start it, and failures such as no matching handler are only printed.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(productData.strId));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isHide;
    }

    /**
     * 检查并设置产品列表状态
     */
    public static void checkProductStatus(ProductsAdapter listAdapter, String packageName) {
        // Stops at the first row whose package matches and notifies once; if no row matches,
        // nothing is refreshed or notified.
        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            ProductData productData = listAdapter.getItem(i);
            // A single-product row is matched on its own package only.
            if (productData.strPackageName != null && productData.iLayoutType == ProductsAdapter.LAYOUTTYPE_RES && productData.strPackageName.equals(packageName)) {
                productData.iAppStatus = ManagerUtil.checkPackageDataState(productData.strPackageName, productData.iVersionCode);
                productData.iFileStatus = ManagerUtil.checkDownloadDataState(productData.strPackageName);
                listAdapter.notifyDataSetChanged();
                break;
            } else if (productData.strPackageName != null && productData.iLayoutType == ProductsAdapter.LAYOUTTYPE_RESALL) {
                if (productData.strPackageName.equals(packageName)) {
                    productData.iAppStatus = ManagerUtil.checkPackageDataState(productData.strPackageName, productData.iVersionCode);
                    productData.iFileStatus = ManagerUtil.checkDownloadDataState(productData.strPackageName);
                    listAdapter.notifyDataSetChanged();
                    return;
                } else if (productData.rightProductData != null && productData.rightProductData.strPackageName != null
                        && productData.rightProductData.strPackageName.equals(packageName)) {
                    productData.rightProductData.iAppStatus = ManagerUtil.checkPackageDataState(productData.rightProductData.strPackageName,
                            productData.rightProductData.iVersionCode);
                    productData.rightProductData.iFileStatus = ManagerUtil.checkDownloadDataState(productData.rightProductData.strPackageName);
                    listAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * 检查并设置产品列表状态
     */
    public static void checkProductStatus(ProductsAdapter listAdapter) {
        // Refreshes only the file status, and only for products whose iAppStatus is 2 or whose
        // iFileStatus is above 0. The adapter is notified once after the loop, even when nothing
        // changed.
        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            ProductData productData = listAdapter.getItem(i);

            if ((productData.iLayoutType) == ProductsAdapter.LAYOUTTYPE_RES && ((productData.iAppStatus == 2 || productData.iFileStatus > 0))) {
                productData.iFileStatus = ManagerUtil.checkDownloadDataState(productData.strPackageName);
            }
            // Each half of a RESALL row is tested on its own, so either half may be refreshed
            // alone.
            if ((productData.iLayoutType) == ProductsAdapter.LAYOUTTYPE_RESALL) {
                if ((productData.iAppStatus == 2 || productData.iFileStatus > 0)) {
                    productData.iFileStatus = ManagerUtil.checkDownloadDataState(productData.strPackageName);

                }

                if (productData.rightProductData != null && (productData.rightProductData.iAppStatus == 2 || productData.rightProductData.iFileStatus > 0)) {
                    productData.rightProductData.iFileStatus = ManagerUtil.checkDownloadDataState(productData.rightProductData.strPackageName);

                }
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 读取检查更新的信息
     */
    public static void handleUpdate(Context context) {
        // 0:正常状态 1：更新提示 2：下载提示 3：安装提示
        if (PageData.updateStatus != 0) {
            // Acts on update state held in PageData; status 0 skips everything.
            Log.e("handleUpdate", "updateStatus:" + PageData.updateStatus);
            switch (PageData.updateStatus) {
                case 1:
                    DialogActivity.showUpdatePrompt(context, PageData.updateInstruction, PageData.updateUrl);
                    break;
                case 2:
                    DialogActivity.showUpdateProgress(context, PageData.updateUrl);
                    break;
                case 3:
                    // State 3 rebuilds the downloaded file path as filePath + fileName +
                    // fileExtName from the ManagerData for this app's own package and update URL,
                    // then passes it to ApplicationUtil.openFile.
                    ManagerData managerData = ManagerUtil.setExistsManagerData(
                            context.getPackageName(), "999999", PageData.updateUrl);
                    ApplicationUtil.openFile(context,
                            new File(managerData.filePath + managerData.fileName + managerData.fileExtName), null);
                    break;
            }
        }
    }

    // ------------------------------------------------popupWindow---------------------------------------------------
    public static final int PopupWindowType_1 = 1;
    public static final int PopupWindowType_2 = 2;
    public static final int PopupWindowType_3 = 3;

    /**
     * mPopupWindowType records which type the held window was built for. Every popup method shares
     * these two fields, so one window is held at a time.
     */
    private static int mPopupWindowType;
    private static PopupWindow mPopupWindow;

    /**
     * Toggles a popup. It builds a new window when none exists, none is showing, the held one is
     * another type, or the type is 2; the rebuild re-picks the exit message from
     * ManagerUtil.isDownloading on every open. It then dismisses the window if it is showing and
     * otherwise shows it at parent, gravity, x, y. Calling type 1 while a type 1 menu is showing
     * reuses that window and dismisses it. Always returns false.
     */
    public static boolean onPopupWindowOpened(int type, LayoutInflater inflater, final Context context, final View parent, final int gravity, final int x, final int y) {
        if (mPopupWindow == null || !mPopupWindow.isShowing() || mPopupWindowType != type || PopupWindowType_2 == type) {
            switch (type) {
                case PopupWindowType_1:
                    mPopupWindow = new PopupWindow(loadMainMenuView(inflater, context, parent, gravity, x, y), ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, true);
                    // The menu window fills the parent and is focusable, so its root view receives
                    // the key events handled in loadMainMenuView.
                    mPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
                    break;
                case PopupWindowType_2:
                    mPopupWindow = new PopupWindow(loadMainExitView(inflater, context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                    // For type 2 the mask background goes on the dialog_main view inside the
                    // content rather than on the window.
                    mPopupWindow.getContentView().findViewById(R.id.dialog_main)
                            .setBackgroundDrawable(context.getResources().getDrawable(R.color.adv_mask_bg));
                    break;
                case PopupWindowType_3:

                    mPopupWindow = new PopupWindow(loadNullUpdateView(inflater, context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    // For type 3 the mask is set as the window background itself.
                    mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.adv_mask_bg));
                    mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                    break;
            }
            mPopupWindowType = type;
        }

        // Showing can throw, for instance when parent is not attached to a window; such errors are
        // only printed.
        try {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                mPopupWindow.showAtLocation(parent, gravity, x, y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 无更新版本提示
     */
    private static View loadNullUpdateView(LayoutInflater inflater, final Context context) {

        // Reuses the generic dialog layout but hides the title, separator and both buttons,
        // leaving a centered message that only the back key dismisses.
        View v = inflater.inflate(R.layout.dialog, null);
        TextView dialog_title = (TextView) v.findViewById(R.id.dialog_title);
        View dialog_title_layout = v.findViewById(R.id.dialog_title_content);
        TextView dialog_line_top = (TextView) v.findViewById(R.id.title_line);
        TextView dialog_content = (TextView) v.findViewById(R.id.dialog_content);
        Button dialog_positive = (Button) v.findViewById(R.id.dialog_positive);
        Button dialog_negative = (Button) v.findViewById(R.id.dialog_negative);

        dialog_title_layout.setVisibility(View.GONE);
        dialog_title.setVisibility(View.GONE);
        dialog_line_top.setVisibility(View.GONE);
        dialog_content.setText(context.getResources().getString(R.string.alert_nullupdate));
        dialog_content.setGravity(Gravity.CENTER_HORIZONTAL);

        dialog_negative.setVisibility(View.GONE);
        dialog_positive.setVisibility(View.GONE);

        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    AppStoreUtil.onPopupWindowClosed();
                }
                // Returning true consumes every key, so keys other than back do nothing while this
                // popup is shown.
                return true;
            }
        });
        // The view must be focusable in touch mode to receive the key events handled above.
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        return v;
    }

    /**
     * 显示菜单退出
     */
    private static View loadMainExitView(LayoutInflater inflater, final Context context) {

        // The message is chosen once, when the view is built: alert_exit2 while ManagerUtil
        // reports a download in progress, otherwise alert_exit.
        View v = inflater.inflate(R.layout.dialog, null);
        View dialog_title_layout = v.findViewById(R.id.dialog_title_content);
        TextView dialog_title = (TextView) v.findViewById(R.id.dialog_title);
        TextView dialog_line_top = (TextView) v.findViewById(R.id.title_line);
        TextView dialog_content = (TextView) v.findViewById(R.id.dialog_content);
        Button dialog_positive = (Button) v.findViewById(R.id.dialog_positive);
        Button dialog_negative = (Button) v.findViewById(R.id.dialog_negative);
        dialog_title.setVisibility(View.GONE);
        dialog_title_layout.setVisibility(View.GONE);
        dialog_line_top.setVisibility(View.GONE);
        dialog_content.setText((ManagerUtil.isDownloading()) ? context.getString(R.string.alert_exit2)
                : context.getString(R.string.alert_exit));

        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back acts like the positive button: it closes the popup and runs exitAppStore.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    AppStoreUtil.onPopupWindowClosed();
                    AppStoreUtil.exitAppStore(context);
                }
                return true;
            }
        });
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);

        dialog_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStoreUtil.onPopupWindowClosed();
                AppStoreUtil.exitAppStore(context);
            }
        });
        // The negative button only closes the popup and keeps the store running.
        dialog_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStoreUtil.onPopupWindowClosed();
            }
        });
        return v;
    }

    /**
     * 主界面显示菜单
     */
    @SuppressWarnings("deprecation")
    private static View loadMainMenuView(final LayoutInflater inflater, final Context context,
                                         final View parent, final int gravity, final int x, final int y) {
        // Each menu button closes the menu first, then acts. The listeners keep inflater, parent,
        // gravity and offsets so the update and exit buttons can open follow-up popups in the same
        // place.
        View v = inflater.inflate(R.layout.menu, null);
        Button menufeedback = (Button) v.findViewById(R.id.menufeedback);
        Button menusetting = (Button) v.findViewById(R.id.menusetting);
        Button menuupdate = (Button) v.findViewById(R.id.menuupdate);
        Button menurecommend = (Button) v.findViewById(R.id.menurecommend);
        Button menuabout = (Button) v.findViewById(R.id.menuabout);
        Button menuexit = (Button) v.findViewById(R.id.menuexit);

        // A tap on the root, outside any button, closes the menu.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStoreUtil.onPopupWindowClosed();
            }
        });
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // No key action is checked, so both the down and up events of back or menu trigger
                // a close; the second call is a no-op because onPopupWindowClosed checks
                // isShowing.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
                    AppStoreUtil.onPopupWindowClosed();
                }
                return true;
            }
        });
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);

        menufeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStoreUtil.onPopupWindowClosed();
                try {
                    Intent intent = new Intent(context, FeedbackDialog.class);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        menusetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStoreUtil.onPopupWindowClosed();
                try {
                    Intent intent = new Intent(context, SettingActivity.class);
                    // Opens SettingActivity with an extra "type" of 2.
                    intent.putExtra("type", 2);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        menuupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStoreUtil.onPopupWindowClosed();
                System.out.println(PageData.hasUpdate);
                // With no pending update, the type 3 "no update" popup opens; otherwise
                // handleUpdate acts on PageData.updateStatus.
                if (!PageData.hasUpdate) {
                    AppStoreUtil.onPopupWindowOpened(PopupWindowType_3, inflater, context, parent, gravity, x, y);
                } else {
                    handleUpdate(context);
                }
            }
        });
        menurecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStoreUtil.onPopupWindowClosed();
                // Shares PageData.shareContent followed directly by shareUrl as plain text.
                AppStoreUtil.shareApp(context, PageData.shareContent, PageData.shareUrl);
            }
        });
        menuabout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppStoreUtil.onPopupWindowClosed();
                try {
                    // Opens PageData.aboutUrl with any matching viewer; failures are only printed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PageData.aboutUrl));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        menuexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStoreUtil.onPopupWindowClosed();
                // Closing first and then opening type 2 makes the exit confirmation replace the
                // menu in the shared window.
                AppStoreUtil.onPopupWindowOpened(AppStoreUtil.PopupWindowType_2, inflater, context, parent, gravity, x, y);
            }
        });

        return v;
    }

    /**
     * Null-safe and a no-op when nothing is showing, so any handler can call it.
     */
    public static void onPopupWindowClosed() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    // -----------------------------------------------退出中心------------------------------------------------------
    public static boolean exitAppStore(Context context) {
        // Clears updateStatus so a later handleUpdate does nothing. It then cancels tasks through
        // KaiqiService, sends ConfigData.ACTION_EXITAPPSTORE through PageData.refreshMainInterface
        // and removes the update notification. Always returns false.
        PageData.updateStatus = 0;
        KaiqiService.runTaskCancel();
        PageData.refreshMainInterface(ConfigData.ACTION_EXITAPPSTORE, null);
        NotificationUtil.cancelNotification(context, NotificationUtil.NOTIFICATION_UPDATE);
        return false;
    }

    // -----------------------------------------------分享------------------------------------------------------
    /**
     * 分享应用
     *
     * @param strTitle 分享内容
     */
    public static void shareApp(Context context, String strTitle) {
        // Sends strTitle as plain text through a chooser titled "分享"; FLAG_ACTIVITY_NEW_TASK lets
        // a non-activity context start it.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        String type = "text/plain";
        intent.putExtra(Intent.EXTRA_TEXT, strTitle);
        if (type != null) {
            intent.setType(type);
            context.startActivity(
                    Intent.createChooser(intent, "分享").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        }
    }

    /**
     * 分享应用
     *
     * @param strTitle 分享内容
     * @param strUrl   分享的地址
     */
    public static void shareApp(Context context, String strTitle, String strUrl) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        String type = "text/plain";
        // Title and URL are joined with no separator, so "abc" and "xyz" give "abcxyz".
        String shareContent = strTitle + strUrl;
        intent.putExtra(Intent.EXTRA_TEXT, shareContent);
        if (type != null) {
            intent.setType(type);
            context.startActivity(
                    Intent.createChooser(intent, "分享").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * 分享文件
     *
     * @param file 要分享的文件，不存在时分享文本
     */
    public static void shareApp(Context context, File file) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        String type;
        // An existing file is shared as a stream with the MIME type from FileType; a null or
        // missing file falls back to the PageData share text. If getMIMEType returns null, no
        // chooser is started.
        if (file != null && file.exists()) {
            type = FileType.getMIMEType(file);
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse(file.getPath().replaceFirst("file:", "file://")));
        } else {
            type = "text/plain";
            String strShareContent = PageData.shareContent + PageData.shareUrl;
            intent.putExtra(Intent.EXTRA_TEXT, strShareContent);
        }
        if (type != null) {
            intent.setType(type);
            // Unlike the text overloads, this chooser is started without FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(Intent.createChooser(intent, "分享"));
        }
    }

    /**
     * 保存页签统计
     */
    public static void addTabMapClick(String tabId) {
        // The counters live in PageData maps created lazily on first use. Each call adds one, so
        // three calls for the same tab leave 3.
        if (PageData.mTabMap == null) {
            PageData.mTabMap = new HashMap<String, Integer>();
        }

        if (PageData.mTabMap.get(tabId) == null) {
            PageData.mTabMap.put(tabId, 1);
        } else {
            PageData.mTabMap.put(tabId, PageData.mTabMap.get(tabId) + 1);
        }
    }

    /**
     * 应用操作统计
     */
    public static void addPackageMapClick(ManagerData managerData) {

        // Records a package only the first time it is seen and ignores later calls for it. The
        // stored entry is a fresh ManagerData copying id, label, name and version code, with
        // iOperationType fixed at 1.
        if (PageData.mPackageMap == null) {
            PageData.mPackageMap = new HashMap<String, ManagerData>();
        }
        if (PageData.mPackageMap.get(managerData.strPackageName) == null) {

            ManagerData tmpdata = new ManagerData();
            tmpdata.strManagerId = managerData.strManagerId;
            tmpdata.strPackageLabel = managerData.strPackageLabel;
            tmpdata.strPackageName = managerData.strPackageName;
            tmpdata.iPackageVersionCode = managerData.iPackageVersionCode;
            tmpdata.iOperationType = 1;
            PageData.mPackageMap.put(managerData.strPackageName, tmpdata);
        }
    }

    /**
     * 专区统计
     */
    public static void addAdvMapClick(String strImageId) {
        if (PageData.mAdvMap == null) {
            PageData.mAdvMap = new HashMap<String, Integer>();
        }
        // A missing or non-positive count restarts at 1; otherwise it grows by one, so 0 becomes 1
        // and 3 becomes 4.
        if ((PageData.mAdvMap.get(strImageId) == null)
                || (PageData.mAdvMap.get(strImageId) != null && PageData.mAdvMap.get(strImageId) <= 0)) {
            PageData.mAdvMap.put(strImageId, 1);
        } else {
            PageData.mAdvMap.put(strImageId, PageData.mAdvMap.get(strImageId) + 1);
        }
    }

    /**
     * 资源详情统计(1)
     */
    public static void addWidgetMapDetailClick(String productId) {
        // Each product maps to an int[2]: index 0 counts detail views and index 1 counts
        // downloads. The detail and download methods share that array, so one of each gives {1,
        // 1}.
        if (PageData.mWidgetMap == null) {
            PageData.mWidgetMap = new HashMap<String, int[]>();
        }
        if (PageData.mWidgetMap.get(productId) == null) {
            PageData.mWidgetMap.put(productId, new int[]{1, 0});
        } else {
            int[] count = PageData.mWidgetMap.get(productId);
            // The array is changed in place; the put stores the same array again.
            count[0]++;
            PageData.mWidgetMap.put(productId, count);
        }
    }

    /**
     * 资源下载统计(2)
     */
    public static void addWidgetMapDownloadClick(String productId) {
        if (PageData.mWidgetMap == null) {
            PageData.mWidgetMap = new HashMap<String, int[]>();
        }
        if (PageData.mWidgetMap.get(productId) == null) {
            PageData.mWidgetMap.put(productId, new int[]{0, 1});
        } else {
            int[] count = PageData.mWidgetMap.get(productId);
            count[1]++;
            PageData.mWidgetMap.put(productId, count);
        }
    }

    /**
     * 保存安装文件信息
     */
    public static void saveInstallFile(Context context, PackageInfo packageInfo,
                                       String fileInfo, String tyInstall, String kuaijie) {
        // Nothing is saved when packageInfo is null.
        if (packageInfo != null) {
            SharedPreferences sharedata = context.getSharedPreferences("config2", Context.MODE_PRIVATE);
            SharedPreferences.Editor dataEditor = sharedata.edit();
            dataEditor.putString("tyinstall", tyInstall);
            // Keys join the prefix, package name and version code with no separator, so "com.a" at
            // version 3 gives "tyinstallcom.a3" and "kuaijiecom.a3". The plain "tyinstall" key
            // keeps only the latest tyInstall value.
            dataEditor.putString("tyinstall" + packageInfo.packageName + String.valueOf(packageInfo.versionCode), fileInfo);
            dataEditor.putString("kuaijie" + packageInfo.packageName + String.valueOf(packageInfo.versionCode), kuaijie);
            dataEditor.commit();
        }

    }

    // 逐字符异或
    public static String encrypt(String s) {
        // Any exception, such as one from a null s, is swallowed and null is returned.
        String result = null;
        try {
            char chars[] = s.toCharArray();
            int len = chars.length;
            for (int i = 0; i < len; i++)
                chars[i] ^= XORKEY1;

            result = String.valueOf(chars);
        } catch (Exception exception) {
        }
        return result;
    }

    /**
     * 消息跳转
     */
    public static void startApp(Context context, MessageData messageData) {
        PackageManager pmManager = context.getPackageManager();
        // A blank param means value names a package, optionally followed by "|" and more text that
        // is dropped: "com.a|x" launches "com.a".
        if (messageData.param.trim().equals("")) {// 如果是apk的packagename
            String strCompackage = messageData.value;

            if (messageData.value.contains("|")) {
                strCompackage = messageData.value.split("\\|")[0];
            }
            Intent launchIntent = pmManager.getLaunchIntentForPackage(strCompackage);
            try {
                // If starting the launch intent fails, the launcher activities are scanned
                // instead.
                context.startActivity(launchIntent);
            } catch (Exception e) {
                // 启动失败时，在所有launcher的activity中按包名查找
                Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> apps = pmManager.queryIntentActivities(resolveIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (apps != null) {
                    for (int i = 0; i < apps.size(); i++) {
                        // Starts, by explicit component, the first launcher activity whose class
                        // name contains the package string.
                        if (apps.get(i).activityInfo.name.contains(strCompackage)) {
                            Intent intent = new Intent();
                            ComponentName comp = new ComponentName(strCompackage, apps.get(i).activityInfo.name);
                            intent.setComponent(comp);
                            context.startActivity(intent);
                            break;
                        }
                    }
                } else {
                    System.out.println("222222222222222");
                }
            }
        } else {
            Intent intent;
            try {
                // A non-blank param is a URI opened by the explicit component that value gives as
                // "package|class", for example "com.a|com.a.Main". A value without "|" throws, and
                // the error toast is shown instead.
                intent = new Intent("android.intent.action.VIEW");
                Uri uri = Uri.parse(messageData.param);
                intent.setData(uri);
                intent.setClassName(messageData.value.split("\\|")[0], messageData.value.split("\\|")[1]);
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "消息错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 通过包名判断是否存在
     */
    public static boolean isInstallApp(Context context, String packagename) {
        // NameNotFoundException means not installed and gives false; when the package is
        // installed, its data and source directories are printed before true is returned.
        boolean bln = false;
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            System.out.println("没有安装");
        } else {
            System.out.print("-------->" + packageInfo.applicationInfo.dataDir.toString() + "====  \n");
            System.out.print("-------->" + packageInfo.applicationInfo.sourceDir.toString() + "\n");
            System.out.println("已经安装");
            bln = true;
        }
        return bln;
    }

    /**
     * 上报应用安装信息
     */
    public static void Appinstall_Request(final Context context, AppinstallData mAppinstall, boolean isfrist) {

        // Sends an "appinstall" request through ProtocolTask, with the body built by
        // Request.appinstall.
        ProtocolTask xmlTask = new ProtocolTask();
        if (isfrist) {
            // 从本地读取缓存的内容
            if (!context.getSharedPreferences("config2", Context.MODE_PRIVATE).getString(ConfigData.sp_userinstallapp, "").equals("")) {
                AppinstallListen listener = new AppinstallListen(context, null, true);
                xmlTask.setListener(listener);
                xmlTask.execute(new String[]{"appinstall", Request.appinstall(context.getSharedPreferences("config2", Context.MODE_PRIVATE).getString(ConfigData.sp_userinstallapp, " "))});
            }
        } else {
            // Otherwise the given record is serialized, and the same XML string goes to both the
            // listener and the request.
            AppinstallListen listener = new AppinstallListen(context, toAppinstallData(mAppinstall), false);
            xmlTask.setListener(listener);
            xmlTask.execute(new String[]{"appinstall", Request.appinstall(toAppinstallData(mAppinstall))});
        }
    }

    private static String toAppinstallData(AppinstallData mAppinstall) {

        // Builds one <install> element with phone, actfrom, appid, pkgname and statisticparam
        // children in that order, appending each value as it is.
        StringBuffer mDataString = new StringBuffer();
        mDataString.append("<install>");
        mDataString.append("<phone>").append(mAppinstall.phone).append("</phone>");
        mDataString.append("<actfrom>").append(mAppinstall.actfrom).append("</actfrom>");
        mDataString.append("<appid>").append(mAppinstall.appid).append("</appid>");
        mDataString.append("<pkgname>").append(mAppinstall.pkgname).append("</pkgname>");
        mDataString.append("<statisticparam>").append(mAppinstall.statisticparam).append("</statisticparam>");
        mDataString.append("</install>");

        return mDataString.toString();
    }
}
