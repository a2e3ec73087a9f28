/*
 * Builds XML request strings, one static method per action. Most builders wrap an act element and
 * the atom block from getAtom inside a data element. getAtom and getCell read device, user and
 * cell values from the static AtomData and UserData fields at call time, and Logout and WidLoop
 * also read PageData. Text is joined by plain concatenation: only some values pass through
 * StringUtil.encode and the rest are inserted as given. Missing optional values are either left
 * out or written as a single space, depending on the method.
 */
package com.ixsara.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.ixsara.bean.ApkInfoData;
import com.ixsara.bean.AtomData;
import com.ixsara.bean.ConfigData;
import com.ixsara.bean.ManagerData;
import com.ixsara.bean.MsaData;
import com.ixsara.bean.PageData;
import com.ixsara.bean.ReportItemData;
import com.ixsara.bean.UserData;
import com.ixsara.util.ApplicationUtil;
import com.ixsara.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Request {
    /**
     * Tag names for the getStartTag, getEndTag and getElement helpers used by getSMSCode and
     * checkSMSCode; the other builders spell these tags out literally.
     */
    static final String DATA = "data";
    static final String ACTION = "act";

    /**
     * Returns the atom block that most bodies carry, with its children in a fixed order. A
     * reference field that is still null is appended as the text null, because StringBuffer writes
     * null that way; getCell substitutes a space instead.
     */
    private static String getAtom() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<atom>");
        buffer.append("<version>").append(AtomData.versionName)
                .append("</version>");
        buffer.append("<uid>").append(AtomData.uid).append("</uid>");
        // bindingphone is taken from UserData.userphone, unlike the other atom values, which all
        // come from AtomData.
        buffer.append("<bindingphone>").append(UserData.userphone)
                .append("</bindingphone>");
        buffer.append("<imei>").append(AtomData.imei).append("</imei>");
        buffer.append("<imsi>").append(AtomData.imsi).append("</imsi>");
        buffer.append("<phone>").append(AtomData.phone).append("</phone>");
        buffer.append("<ua>").append(AtomData.ua).append("</ua>");
        buffer.append("<promote>").append(AtomData.promote).append("</promote>");
        buffer.append("<platform>").append(AtomData.platform)
                .append("</platform>");
        buffer.append("<memc>").append(AtomData.memc).append("</memc>");
        buffer.append("<smsce>").append(AtomData.smsce).append("</smsce>");
        // serid is the only atom value passed through StringUtil.encode; the others go in as
        // stored.
        buffer.append("<serid>").append(StringUtil.encode(AtomData.serid))
                .append("</serid>");
        buffer.append("<nets>").append(AtomData.nets).append("</nets>");
        buffer.append("<sysvs>").append(AtomData.sysvs).append("</sysvs>");
        buffer.append("<screen>").append(AtomData.screen).append("</screen>");
        buffer.append("<area>").append(AtomData.area).append("</area>");
        // The cell block is spliced in here, so cell sits inside atom between area and language.
        buffer.append(getCell());
        buffer.append("<language>").append(AtomData.language)
                .append("</language>");
        buffer.append("</atom>");

        return buffer.toString();
    }

    // 基站信息部分
    private static String getCell() {
        // Any of the four cell values that is null becomes a single space, so each tag always has
        // content; with cellid null the output holds <cellid> </cellid>.
        StringBuffer buffercell = new StringBuffer();
        buffercell.append("<cell>");
        buffercell.append("<cellid>")
                .append(AtomData.cellid == null ? " " : AtomData.cellid)
                .append("</cellid>");
        buffercell.append("<lacode>")
                .append(AtomData.lacode == null ? " " : AtomData.lacode)
                .append("</lacode>");
        buffercell.append("<mcode>")
                .append(AtomData.mcode == null ? " " : AtomData.mcode)
                .append("</mcode>");
        buffercell.append("<ncode>")
                .append(AtomData.ncode == null ? " " : AtomData.ncode)
                .append("</ncode>");
        buffercell.append("</cell>");

        return buffercell.toString();
    }

    /**
     * Wraps action in act tags with no newline and no encoding; several builders write the act
     * tags literally instead of calling this.
     */
    private static String getAction(String action) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<act>").append(action).append("</act>");
        return buffer.toString();
    }

    /**
     * Start tags end with a newline but end tags do not, so getSMSCode output has a line break
     * after <data> and none after </data>.
     */
    private static String getStartTag(String tagname) {
        return String.format("<%s>\n", tagname);
    }

    private static String getEndTag(String tagname) {
        return String.format("</%s>", tagname);
    }

    /**
     * A null or empty value is replaced by one space before formatting, and the value is not
     * encoded; getElement("type", null) gives <type> </type> followed by a newline.
     */
    private static String getElement(String tagname, String value) {
        if (TextUtils.isEmpty(value))
            value = " ";
        return String.format("<%s>%s</%s>\n", tagname, value, tagname);
    }

    /**
     * The check action reuses the checkbinding act name that CheckBinding sends, but adds phone,
     * type and verifycode elements.
     */
    public static final String ACTION_GET_SMS_CODE = "smsverifycode";
    public static final String ACTION_CHECK_SMS_CODE = "checkbinding";

    /**
     * 获取短信验证码
     *
     * @param phone 手机号码
     * @param type  验证类型
     */
    public static String getSMSCode(String phone, String type) {
        StringBuilder buffer = new StringBuilder();
        // act comes before the atom block here. phone and type pass through getElement, so an
        // empty value becomes a space.
        buffer.append(getStartTag(DATA));
        buffer.append(getElement(ACTION, ACTION_GET_SMS_CODE));
        buffer.append(getAtom());
        buffer.append(getElement("phone", phone));
        buffer.append(getElement("type", type));
        buffer.append(getEndTag(DATA));

        return buffer.toString();
    }

    /**
     * 检验短信验证码
     *
     * @param phone      手机号码
     * @param verifycode 验证码
     * @param type       验证类型
     */

    public static String checkSMSCode(String phone, String verifycode, String type) {
        StringBuilder buffer = new StringBuilder();
        // Same layout as getSMSCode with verifycode appended after type; none of the three values
        // is encoded.
        buffer.append(getStartTag(DATA));
        buffer.append(getElement(ACTION, ACTION_CHECK_SMS_CODE));
        buffer.append(getAtom());
        buffer.append(getElement("phone", phone));
        buffer.append(getElement("type", type));
        buffer.append(getElement("verifycode", verifycode));
        buffer.append(getEndTag(DATA));

        return buffer.toString();
    }

    /**
     * 设备绑定认证
     */
    public static String CheckBinding() {
        // Here atom precedes act, the reverse of the order in the two SMS builders; both orders
        // occur in this class.
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");
        buffer.append(getAtom());
        buffer.append(getAction("checkbinding"));
        buffer.append("</data>");

        return buffer.toString();
    }

    // 登录
    public static String Login() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");
        buffer.append(getAtom());
        buffer.append(getAction("login"));
        // The timestamp comes from ConfigData, while mds and smds are always sent as a single
        // space.
        buffer.append("<timestamp>").append(ConfigData.timestamp)
                .append("</timestamp>");
        buffer.append("<mds>").append(" ").append("</mds>");
        buffer.append("<smds>").append(" ").append("</smds>");
        buffer.append("</data>");
        // Logs a fixed message only; the body itself is not written to the log.
        Log.d("login", "login request built");

        return buffer.toString();
    }

    /**
     * actionName is sent as the act unchanged, so one builder serves whichever paged list action
     * the caller names; page is inserted raw and a null becomes the text null.
     */
    public static String MyScoreList(String actionName, String page) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");
        buffer.append(getAtom());
        buffer.append(getAction(actionName));
        buffer.append("<page>").append(page).append("</page>");
        buffer.append("</data>");

        return buffer.toString();
    }

    // 分类资源
    public static String ResList(String actionName, String cid, String page,
                                 String statisticParam) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");
        buffer.append(getAtom());
        buffer.append(getAction(actionName));
        buffer.append("<cid>").append(cid).append("</cid>");
        buffer.append("<page>").append(page).append("</page>");
        // statisticParam is left out entirely when null or empty, while cid and page are always
        // written and a null for either appears as the text null.
        if (statisticParam != null && !statisticParam.equals("")) {
            buffer.append("<statisticparam>").append(statisticParam)
                    .append("</statisticparam>");
        }
        buffer.append("</data>");

        return buffer.toString();
    }

    // 资源详情
    public static String Rsdetail(String rid, String rpack,
                                  String statisticparam) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");
        buffer.append(getAtom());
        buffer.append(getAction("rsdetail"));
        buffer.append("<rid>").append(rid).append("</rid>");

        // rid is always written, while rpack and statisticparam are each dropped when null or
        // empty, so a call with only a rid sends act and rid and nothing else after atom.
        if (rpack != null && !rpack.equals("")) {
            buffer.append("<rpack>").append(rpack)
                    .append("</rpack>");
        }
        if (statisticparam != null && !statisticparam.equals("")) {
            buffer.append("<statisticparam>")
                    .append(statisticparam).append("</statisticparam>");
        }
        buffer.append("</data>");

        return buffer.toString();
    }

    // 搜索
    public static String Search(String page, String stype, String sword,
                                String actfrom) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");
        buffer.append(getAtom());
        buffer.append(getAction("search"));
        buffer.append("<page>").append(page).append("</page>");
        buffer.append("<stype>").append(stype).append("</stype>");
        // A null, empty or whitespace-only actfrom is replaced by UA; "  " trims to empty and so
        // yields <actfrom>UA</actfrom>.
        if (actfrom == null || actfrom.trim().equals(""))
            buffer.append("<actfrom>UA</actfrom>");
        else
            buffer.append("<actfrom>").append(actfrom).append("</actfrom>");
        // Only the search word is encoded; page and stype go in as given.
        buffer.append("<sword>").append(StringUtil.encode(sword))
                .append("</sword>");
        buffer.append("</data>");

        return buffer.toString();
    }

    // 评分
    public static String Score(String rid, String ucomment, String uscore) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");
        buffer.append(getAtom());
        buffer.append(getAction("score"));
        buffer.append("<rid>").append(rid).append("</rid>");
        // The free-text comment is encoded, while rid and uscore are inserted raw.
        buffer.append("<ucomment>").append(StringUtil.encode(ucomment))
                .append("</ucomment>");
        buffer.append("<uscore>").append(uscore).append("</uscore>");
        buffer.append("</data>");

        return buffer.toString();
    }

    // 评论
    public static String Comment(String rid, String page) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");
        buffer.append(getAtom());
        buffer.append(getAction("comment"));
        // A paged request carrying only rid and page, both inserted raw.
        buffer.append("<rid>").append(rid).append("</rid>");
        buffer.append("<page>").append(page).append("</page>");
        buffer.append("</data>");

        return buffer.toString();
    }

    // msa消息反馈
    public static String Msa(ArrayList<MsaData> msaList) {

        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");
        buffer.append(getAtom());
        buffer.append(getAction("msa"));
        buffer.append("<msgs>");
        // One id element per MsaData, in list order, inside msgs, with strId inserted raw. An
        // empty list gives <msgs></msgs>, and a null list throws NullPointerException when the
        // loop starts.
        for (MsaData msadata : msaList) {
            buffer.append("<id>").append(msadata.strId).append("</id>");
        }
        buffer.append("</msgs>");
        buffer.append("<labels> </labels>");
        buffer.append("</data>");

        return buffer.toString();
    }

    // 循环接口
    public static String WidLoop(final String appsXml) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");
        buffer.append(getAtom());
        buffer.append("<act>widloop</act>");
        // Unlike most builders, timestamp and widget come from PageData's wl_ fields rather than
        // parameters; mds falls back to a single space when wl_mds is null or empty.
        buffer.append("<timestamp>").append(PageData.wl_timestamp)
                .append("</timestamp>");
        buffer.append("<widget>").append(PageData.wl_isopenwidget)
                .append("</widget>");
        buffer.append("<mds>");
        if (PageData.wl_mds != null && PageData.wl_mds.length() > 0) {
            buffer.append(PageData.wl_mds);
        } else {
            buffer.append(" ");
        }
        buffer.append("</mds>");
        // appsXml and the report data are appended after mds as ready-made XML fragments, with no
        // wrapper. A null for either is skipped.
        if (appsXml != null)
            buffer.append(appsXml);
        String reportData = ApplicationUtil.getReportData();
        if (reportData != null)
            buffer.append(reportData);
        buffer.append("</data>");

        return buffer.toString();
    }

    // FeedBack
    public static String FeedBack(String uname, String ucontact, String uphone,
                                  String umail, String uqq, String ufeed) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");
        buffer.append(getAtom());
        buffer.append("<act>feedback</act>");
        // Each of the six fields is trimmed only for the empty test: a whitespace-only value is
        // sent as one space, otherwise the untrimmed value is encoded. uqq "  " gives <uqq>
        // </uqq>, and a null argument throws NullPointerException at trim.
        buffer.append("<uname>")
                .append(uname.trim().equals("") ? " " : StringUtil
                        .encode(uname)).append("</uname>");
        buffer.append("<ucontact>")
                .append(ucontact.trim().equals("") ? " " : StringUtil
                        .encode(ucontact)).append("</ucontact>");
        buffer.append("<uphone>")
                .append(uphone.trim().equals("") ? " " : StringUtil
                        .encode(uphone)).append("</uphone>");
        buffer.append("<umail>")
                .append(umail.trim().equals("") ? " " : StringUtil
                        .encode(umail)).append("</umail>");
        buffer.append("<uqq>")
                .append(uqq.trim().equals("") ? " " : StringUtil.encode(uqq))
                .append("</uqq>");
        buffer.append("<ufeed>")
                .append(ufeed.trim().equals("") ? " " : StringUtil
                        .encode(ufeed)).append("</ufeed>");
        buffer.append("</data>");

        return buffer.toString();
    }

    /**
     * 资源下载上报
     *
     * @param rid
     * @param statisticparam
     * @param isupdate        true:UD,update data,更新下载
     */
    public static String DownReport(String rid, String statisticparam,
                                    boolean isupdate) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");
        buffer.append(getAtom());
        buffer.append("<act>downreport</act>");
        // isupdate picks actfrom UD, else DD; statisticparam is dropped when null or empty while
        // rid is always written, so DownReport("7", null, true) sends actfrom UD and rid 7 only.
        if (isupdate) {
            buffer.append("<actfrom>UD</actfrom>");
        } else {
            buffer.append("<actfrom>DD</actfrom>");
        }
        buffer.append("<rid>").append(rid).append("</rid>");
        if (statisticparam != null && !"".equals(statisticparam)) {
            buffer.append("<statisticparam>").append(statisticparam)
                    .append("</statisticparam>");
        }
        buffer.append("</data>");

        return buffer.toString();
    }

    /**
     * 软件下载上报
     *
     * @param rid
     * @param statisticparam
     * @param isupdate       true:UD,update data,更新下载
     */
    public static String SoftDown(String rid, String statisticparam,
                                  boolean isupdate) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");
        buffer.append(getAtom());
        // Same body as DownReport apart from the softdown act.
        buffer.append("<act>softdown</act>");
        if (isupdate) {
            buffer.append("<actfrom>UD</actfrom>");
        } else {
            buffer.append("<actfrom>DD</actfrom>");
        }
        buffer.append("<rid>").append(rid).append("</rid>");
        if (statisticparam != null && !"".equals(statisticparam)) {
            buffer.append("<statisticparam>").append(statisticparam)
                    .append("</statisticparam>");
        }
        buffer.append("</data>");

        return buffer.toString();
    }

    /**
     * 退出登录
     */
    public static String Logout() {
        // PageData.initMap runs before any of the four PageData maps below is read; after it, each
        // non-empty map adds its own section of elements.
        PageData.initMap();
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");
        buffer.append(getAtom());
        buffer.append("<act>logout</act>");
        // 添加ftab标签
        if (PageData.mTabMap.size() > 0) {
            // Each mTabMap entry becomes one ftab with its key as fid and its count as hits.
            Iterator<Map.Entry<String, Integer>> iter = PageData.mTabMap
                    .entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Integer> entry = iter.next();
                String fid = entry.getKey();
                // The count is fetched again by key and unboxed to int, so a null stored value
                // throws NullPointerException here.
                int hit = PageData.mTabMap.get(entry.getKey());
                buffer.append("<ftab>");
                buffer.append("<fid>").append(fid).append("</fid>");
                buffer.append("<hits>").append(hit).append("</hits>");
                buffer.append("</ftab>");
            }
        }
        // 添加res标签
        if (PageData.mPackageMap.size() > 0) {
            // mPackageMap values are likewise fetched again by key rather than taken from the
            // entry.
            Iterator<Map.Entry<String, ManagerData>> iter = PageData.mPackageMap
                    .entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ManagerData> entry = iter.next();
                ManagerData data = PageData.mPackageMap.get(entry.getKey());
                buffer.append("<res>");
                // Only entries whose iOperationType is 1 get children, reported with rtype
                // uninstall; any other entry still produces an empty <res></res>. A null
                // strManagerId becomes a space, but label and package name go in raw.
                if (data.iOperationType == 1) {
                    buffer.append("<rid>")
                            .append((data.strManagerId == null ? " "
                                    : data.strManagerId)).append("</rid>");
                    buffer.append("<rname>").append(data.strPackageLabel)
                            .append("</rname>");
                    buffer.append("<rpack>").append(data.strPackageName)
                            .append("</rpack>");
                    buffer.append("<rversion>")
                            .append(data.iPackageVersionCode)
                            .append("</rversion>");
                    buffer.append("<rtype>").append("uninstall")
                            .append("</rtype>");
                }
                buffer.append("</res>");
            }
        }
        // 添加adv标签
        if (PageData.mAdvMap.size() > 0) {
            // One adv per mAdvMap entry, with its count sent as ct.
            Iterator<Map.Entry<String, Integer>> iter = PageData.mAdvMap
                    .entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Integer> entry = iter.next();
                String id = entry.getKey();
                int hit = PageData.mAdvMap.get(entry.getKey());
                buffer.append("<adv>");
                // Advert ids are encoded, unlike the tab fid and widget id, which go in raw.
                buffer.append("<id>").append(StringUtil.encode(id))
                        .append("</id>");
                buffer.append("<ct>").append(hit).append("</ct>");
                buffer.append("</adv>");
            }
        }
        // 添加widget标签
        if (PageData.mWidgetMap.size() > 0) {
            // Each mWidgetMap entry maps a widget id to an int array of two counters.
            Iterator<Map.Entry<String, int[]>> iter = PageData.mWidgetMap
                    .entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, int[]> entry = iter.next();
                String id = entry.getKey();
                int[] hit = PageData.mWidgetMap.get(entry.getKey());
                buffer.append("<widget>");
                buffer.append("<id>").append(id).append("</id>");
                // Each int[] supplies ct from index 0 and dt from index 1, so an array shorter
                // than two elements throws ArrayIndexOutOfBoundsException.
                buffer.append("<ct>").append(hit[0]).append("</ct>");
                buffer.append("<dt>").append(hit[1]).append("</dt>");
                buffer.append("</widget>");
            }
        }

        // The sections always appear in the order ftab, res, adv, widget, each with one element
        // per entry of its map.
        buffer.append("</data>");

        return buffer.toString();
    }

    /**
     * 安装包上报数据
     *
     * @param strPackageName
     * @param strVersionCode
     * @param isUploadSMuti  true:SU; false:IB
     */
    public static String InstallReport(String strPackageName,
                                       String strVersionCode, boolean isUploadSMuti) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");
        buffer.append(getAtom());
        buffer.append("<act>installreport</act>");
        // isUploadSMuti selects actfrom SU, otherwise IB; package name and version code are
        // inserted raw.
        if (isUploadSMuti) {
            buffer.append("<actfrom>SU</actfrom>");
        } else {
            buffer.append("<actfrom>IB</actfrom>");
        }
        buffer.append("<pkgname>").append(strPackageName).append("</pkgname>");
        buffer.append("<pkgver>").append(strVersionCode).append("</pkgver>");
        buffer.append("</data>");

        return buffer.toString();
    }

    /**
     * 检验签名信息
     *
     * @param strApkName
     * @param strSignature
     */
    public static String Rschecksign(String strApkName, String strSignature) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");
        buffer.append(getAtom());
        buffer.append(getAction("signature"));
        buffer.append("<apks>");

        buffer.append("<apk>");
        // Exactly one apk entry is built here, unlike RsAllchecksign, which loops over a list.
        // apkname and signature are each dropped when null or empty, so two empty inputs give
        // <apk></apk>.
        if (strApkName != null && !strApkName.equals("")) {
            buffer.append("<apkname>").append(strApkName).append("</apkname>");
        }
        if (strSignature != null && !strSignature.equals("")) {
            buffer.append("<signature>").append(strSignature)
                    .append("</signature>");
        }
        buffer.append("</apk>");

        buffer.append("</apks>");
        buffer.append("</data>");

        return buffer.toString();
    }

    /**
     * 检验签名信息
     *
     * @param listData
     */
    public static String RsAllchecksign(final List<ApkInfoData> listData) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");
        buffer.append(getAtom());
        buffer.append(getAction("signature"));
        buffer.append("<apks>");
        // One apk per list item, in index order, with the signature taken from strMD5Key. An empty
        // list sends <apks></apks>, and a null list throws at size().
        for (int i = 0; i < listData.size(); i++) {
            ApkInfoData data = listData.get(i);
            buffer.append("<apk>");
            if (data.strPackageName != null && !data.strPackageName.equals("")) {
                buffer.append("<apkname>").append(data.strPackageName)
                        .append("</apkname>");
            }
            if (data.strMD5Key != null && !data.strMD5Key.equals("")) {
                buffer.append("<signature>").append(data.strMD5Key)
                        .append("</signature>");
            }
            buffer.append("</apk>");
        }
        buffer.append("</apks>");
        buffer.append("</data>");

        return buffer.toString();
    }

    // 本地应用上报软件列表
    public static String getRs(List<ReportItemData> list) {
        StringBuffer buffer = new StringBuffer();

        // Returns bare report fragments with no data wrapper or atom block; an empty list returns
        // an empty string, and a null type or rid becomes a space.
        for (ReportItemData reportItemData : list) {
            buffer.append("<report>");
            if (reportItemData.type != null) {
                buffer.append("<type>").append(reportItemData.type).append("</type>");
            } else {
                buffer.append("<type>").append(" ").append("</type>");
            }
            if (reportItemData.rid != null) {
                buffer.append("<resid>").append(reportItemData.rid).append("</resid>");
            } else {
                buffer.append("<resid>").append(" ").append("</resid>");
            }
            buffer.append("</report>");
        }
        return buffer.toString();
    }

    // 积分订单详情
    public static String Orderdetail(String orderid) {
        // orderid goes in raw; a null becomes the text null.
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");

        buffer.append(getAtom());
        buffer.append(getAction("orderdetail"));
        buffer.append("<orderid>").append(orderid).append("</orderid>");
        buffer.append("</data>");

        return buffer.toString();
    }

    // 产品详情
    public static String ProductDetail(String productid) {
        // productid goes in raw, like orderid in Orderdetail.
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");

        buffer.append(getAtom());
        buffer.append(getAction("productdetail"));
        buffer.append("<productid>").append(productid).append("</productid>");
        buffer.append("</data>");

        return buffer.toString();
    }

    // 积分列表请求
    public static String ScoreDetail(String type, String page) {
        // type and page go in raw, type first.
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");

        buffer.append(getAtom());
        buffer.append(getAction("scoredetail"));
        buffer.append("<type>").append(type).append("</type>");
        buffer.append("<page>").append(page).append("</page>");
        buffer.append("</data>");

        return buffer.toString();
    }

    // 积分规则页面请求
    public static String Scorerule() {
        // No parameters beyond atom and act.
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");

        buffer.append(getAtom());
        buffer.append(getAction("scorerule"));
        buffer.append("</data>");

        return buffer.toString();
    }

    /**
     * Wraps the userinfo block from getUserData. getUserData writes gender last even though it is
     * passed fifth, so element order does not follow parameter order.
     */
    public static String submitInfo(String user_userid, String user_usericon,
                                    String username, String nickname, String gender, String birthday, String livearea) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");

        buffer.append(getAtom());
        buffer.append(getAction("userinfoupdate"));
        buffer.append(getUserData(user_userid, user_usericon, username, nickname, gender, birthday, livearea));
        buffer.append("</data>");
        return buffer.toString();
    }

    /**
     * The product block holds one productid with scoreSpend as exchangescore, and ordernum is
     * always 1.
     */
    public static String productorder(String productid,
                                      String scoreSpend) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");
        buffer.append(getAtom());
        buffer.append(getAction("productorder"));
        buffer.append("<product>");
        buffer.append("<productid>").append(productid).append("</productid>");
        buffer.append("<exchangescore>").append(scoreSpend).append("</exchangescore>");
        buffer.append("</product>");

        buffer.append("<ordernum>").append("1").append("</ordernum>");
        buffer.append("</data>");

        return buffer.toString();
    }

    public static String appinstall(String installList) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<data>");
        buffer.append(getAtom());
        buffer.append(getAction("appinstall"));
        buffer.append("<installlist>");
        // installList is inserted as is between the installlist tags; a null becomes "null".
        buffer.append(installList);
        buffer.append("</installlist>");
        buffer.append("</data>");

        return buffer.toString();
    }


    // 用户信息
    private static String getUserData(String userid, String usericon,
                                      String username, String nickname, String gender,
                                      String birthday, String livearea) {
        // Each null field is written as one space, but an empty string is written empty. username,
        // nickname and livearea are encoded while userid, usericon, birthday and gender go in raw.
        // Output order is userid, usericon, username, nickname, birthday, livearea, gender.
        StringBuffer buffer = new StringBuffer();
        buffer.append("<userinfo>");

        if (userid == null) {
            buffer.append("<userid>").append(" ").append("</userid>");
        } else {
            buffer.append("<userid>").append(userid).append("</userid>");
        }

        if (usericon == null) {
            buffer.append("<usericon>").append(" ").append("</usericon>");
        } else {
            buffer.append("<usericon>").append(usericon).append("</usericon>");
        }

        if (username == null) {
            buffer.append("<username>").append(" ").append("</username>");
        } else {
            buffer.append("<username>").append(StringUtil.encode(username))
                    .append("</username>");
        }

        if (nickname == null) {
            buffer.append("<nickname>").append(" ").append("</nickname>");
        } else {
            buffer.append("<nickname>").append(StringUtil.encode(nickname))
                    .append("</nickname>");
        }
        if (birthday == null) {
            buffer.append("<birthday>").append(" ").append("</birthday>");
        } else {
            buffer.append("<birthday>").append(birthday).append("</birthday>");
        }
        if (livearea == null) {
            buffer.append("<livearea>").append(" ").append("</livearea>");
        } else {
            buffer.append("<livearea>").append(StringUtil.encode(livearea)).append("</livearea>");
        }
        if (gender == null) {
            buffer.append("<gender>").append(" ").append("</gender>");
        } else {
            buffer.append("<gender>").append(gender).append("</gender>");
        }

        buffer.append("</userinfo>");

        return buffer.toString();
    }
}
