/*
 * Turns XML responses from the server into app data. Each public method wraps an InputStream in
 * XmlV and walks its events until getType() returns 1, or until a type-3 event named "data"
 * ("config" for Config). It skips every event that is not type 2 and dispatches type-2 events by
 * name to private helpers. Each helper consumes its own sub-element, stops on the type-3 event
 * carrying that name, and leaves the final next() to its caller. Results come back as return
 * values (lists, Object arrays, beans) or are written into static fields of AtomData, ConfigData,
 * PageData and UserData, which the rest of the app reads. Each level catches and logs its own
 * exceptions, so bad input usually yields partial data rather than a thrown error.
 */
package com.ixsara.protocol;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ixsara.adapter.ProductsAdapter;
import com.ixsara.bean.AdvData;
import com.ixsara.bean.ApkInfoData;
import com.ixsara.bean.AtomData;
import com.ixsara.bean.ConfigData;
import com.ixsara.bean.DetailData;
import com.ixsara.bean.ManagerData;
import com.ixsara.bean.MessageData;
import com.ixsara.bean.MsaData;
import com.ixsara.bean.MyScoreDetailData;
import com.ixsara.bean.OrderdetailData;
import com.ixsara.bean.PageData;
import com.ixsara.bean.ProductData;
import com.ixsara.bean.ReportItemData;
import com.ixsara.bean.RuleData;
import com.ixsara.bean.ScoreProductData;
import com.ixsara.bean.TabData;
import com.ixsara.bean.UserData;
import com.ixsara.util.ManagerUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * XML解析
 * 本类主要将XML输入流转化为XmlV，再提取数据内容
 */
public class Parse {

	/**
	 * Log tag for most Log.e calls here; helpers that take an mTag or TAG parameter log under that
	 * value instead.
	 */
	private static final String tag = "Parse";

	/**
	 * Reads the "config" response into AtomData's static promote, platform, checkua and language
	 * fields, then records the external storage path. Nothing is returned, so callers read the
	 * results from those statics.
	 */
	public static void Config(InputStream inputStream) {
		XmlV DATA = null;
		try {
			DATA = new XmlV(inputStream);
		} catch (Exception err) {

		}
		if (DATA == null) {// XML内容为空，返回
			return;
		}
		try {
			// This is the loop shape every method below repeats. It ends on type 1 or on the
			// type-3 event with the expected name. It steps past any other non-type-2 event. A
			// recognised type-2 name is followed by one next() to reach its text and getText() to
			// read it, and the trailing next() moves on.
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("config")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("promote")) {
					DATA.next();
					AtomData.promote = DATA.getText();
				} else if (DATA.getName().equals("platform")) {
					DATA.next();
					AtomData.platform = DATA.getText();
				} else if (DATA.getName().equals("ua")) {
					DATA.next();
					AtomData.checkua = DATA.getText();
				} else if (DATA.getName().equals("language")) {
					DATA.next();
					AtomData.language = DATA.getText();
				}
				DATA.next();
			}
			// Sits inside the same try as the loop, so an exception while reading the config
			// events leaves ConfigData.sdcardpath at its previous value. When storage is not
			// mounted, sdcardpath becomes the empty string rather than null.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				ConfigData.sdcardpath = "" + Environment.getExternalStorageDirectory();
			} else {
				ConfigData.sdcardpath = "";
			}
		} catch (Exception error) {
			Log.e(tag, "Config:" + error.getMessage());
		}
	}

	/**
	 * Returns the text of the last "act" element inside "data". It returns null when the stream
	 * cannot be wrapped, when no "act" is present, or when reading throws.
	 */
	public static String Action(InputStream inputStream) {
		String action = null;
		XmlV DATA = null;
		try {
			DATA = new XmlV(inputStream);
		} catch (Exception err) {
		}
		if (DATA == null) {// XML内容为空，返回
			return action;
		}
		
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("data")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("act")) {
					DATA.next();
					action = DATA.getText();
				}
				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "Action:" + error.getMessage());
			return null;
		}
		return action;
	}

	/**
	 * Parses the login response. It fills many PageData and ConfigData statics and returns the tab
	 * list built from the "search", "ftab" and "ctab" elements. It returns null only when the
	 * stream cannot be wrapped; after a read failure it still returns the tabs collected so far
	 * and still stores any search words already gathered.
	 */
	public static ArrayList<TabData> Login(InputStream inputStream) {
		ArrayList<TabData> tabList = new ArrayList<TabData>(4);
		// Collects every "sword" text, each followed by a comma; the trailing comma is removed
		// after the loop.
		StringBuffer swords = new StringBuffer();
		XmlV DATA = null;
		try {
			DATA = new XmlV(inputStream);
		} catch (Exception err) {
		}
		if (DATA == null) {// XML内容为空，返回
			return null;
		}
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("data")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("atom")) {
					// false keeps Parse_scoreList from firing the score animation refresh during
					// login.
					AtomData(DATA, false);
				} else if (DATA.getName().equals("update")) {
					UpData(DATA);
				} else if (DATA.getName().equals("timestamp")) {
					DATA.next();
					ConfigData.timestamp = DATA.getText();
				} else if (DATA.getName().equals("mds")) {
					DATA.next();
					ConfigData.mds = DATA.getText();
				} else if (DATA.getName().equals("search")) {
					// The returned search tab is appended in document order, before or after the
					// ftab entries depending on where "search" appears.
					tabList.add(Search(DATA));
				} else if (DATA.getName().equals("smds")) {
					DATA.next();
					ConfigData.smds = DATA.getText();
				} else if (DATA.getName().equals("sword")) {// 搜索热词
					DATA.next();
					swords.append(DATA.getText());
					swords.append(",");
				} else if (DATA.getName().equals("help")) {// 帮助页面
					DATA.next();
					PageData.helpUrl = DATA.getText();
				} else if (DATA.getName().equals("about")) {// 关于页面
					DATA.next();
					PageData.aboutUrl = DATA.getText();
				}
				else if (DATA.getName().equals("ftab")) {
					// Ftab appends each child ctab to tabList while it parses, and only then is
					// the parent ftab itself added. For one ftab with two ctabs the list therefore
					// gains ctab, ctab, ftab in that order.
					tabList.add(Ftab(DATA, tabList));
				}
				else if (DATA.getName().equals("nominate")) {
					Parse_NominateData(DATA);
				} else if (DATA.getName().equals("messages")) {// 消息数据
					// Only the last "msg" inside "messages" comes back. A block with no "msg"
					// yields null, which leaves the previous PageData.mMessage in place.
					MessageData msg = Parse_Messages(DATA, "login");
					if (msg != null) {
						PageData.mMessage = msg;
					}
				} else if (DATA.getName().equals("disable")) {// 功能禁用内容
					DATA.next();
					String dis = DATA.getText();
					// Substring checks, so a value such as "COMMENT,DOWNLOAD" switches both
					// features. These flags are only ever set here, never reset, so a later login
					// without them does not restore comments or downloads.
					if (!TextUtils.isEmpty(dis)) {
						if (dis.contains("COMMENT")) { // 隐藏评论功能
							PageData.isHiddenComment = true;
						}
						if (dis.contains("DOWNLOAD")) {// 关闭下载功能
							PageData.isAllowDownload = false;
						}
					}

				} else if (DATA.getName().equals("clubber_url")) {// 服务大厅地址
					DATA.next();
					PageData.clubberUrl = DATA.getText();
				}
				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "Login:" + error.getMessage());
			error.printStackTrace();
		}
		// With words "a" and "b" the buffer holds "a,b,"; dropping the last character gives "a,b".
		// With no words, PageData.sword keeps its previous value.
		if (swords.length() > 0) {
			swords.deleteCharAt(swords.length() - 1);
			PageData.sword = swords.toString();
		}
		return tabList;
	}

	/**
	 * 解析Messages消息数据
	 */
	private static MessageData Parse_Messages(XmlV DATA, String msgFrom) {
		// Walks a "messages" block and keeps only the most recently parsed "msg". Earlier messages
		// in the same block are parsed, logged and then replaced.
		MessageData msg = null;
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("messages")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}

				if (DATA.getName().equals("msg")) {
					msg = Parse_Message(DATA);
					// Records which response produced the message: "login" here, "loop" from the
					// widget polling parsers.
					msg.msgFrom = msgFrom;
					Log.d("TAG", msg.toString());
				}
				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "UpData:" + error.getMessage());
			error.printStackTrace();
		}
		return msg;
	}

	/**
	 * 解析Message消息数据
	 */
	private static MessageData Parse_Message(XmlV DATA) {
		// Fills one MessageData from the children of a "msg" element. Unknown names are skipped.
		// An exception stops the walk but still returns the partly filled object, so the caller
		// never receives null.
		MessageData mData = new MessageData();
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("msg")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("id")) {
					DATA.next();
					mData.id = DATA.getText();
				} else if (DATA.getName().equals("name")) {
					DATA.next();
					mData.name = DATA.getText();
				} else if (DATA.getName().equals("content")) {
					DATA.next();
					mData.content = DATA.getText();
				} else if (DATA.getName().equals("type")) {
					DATA.next();
					mData.type = DATA.getText();
				} else if (DATA.getName().equals("value")) {
					DATA.next();
					mData.value = DATA.getText();
				} else if (DATA.getName().equals("param")) {
					DATA.next();
					mData.param = DATA.getText();
				} else if (DATA.getName().equals("icon")) {
					DATA.next();
					mData.icon = DATA.getText();
				} else if (DATA.getName().equals("buttonname")) {
					DATA.next();
					mData.buttonName = DATA.getText();
				} else if (DATA.getName().equals("statisticparam")) {
					DATA.next();
					mData.statisticparam = DATA.getText();
				} else if (DATA.getName().equals("res")) {
					DATA.next();
					// Steps past the "res" event before handing over. Parse_ProductData then reads
					// until its type-3 "res", so the embedded product ends up in mData.res.
					mData.res = Parse_ProductData(DATA);
				}

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "UpData:" + error.getMessage());
			error.printStackTrace();
		}
		return mData;
	}

	/**
	 * 解析商品数据
	 */
	private static ProductData Parse_ProductData(XmlV DATA) {
		// Builds the product attached to a message. Note the field mapping: "rsize" goes to
		// strMade and "vc" to strVersionName, while "rversion" must be an integer.
		ProductData pData = new ProductData();
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("res")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("rid")) {
					DATA.next();
					pData.strId = DATA.getText();
				} else if (DATA.getName().equals("rname")) {
					DATA.next();
					pData.strName = DATA.getText();
				} else if (DATA.getName().equals("rsize")) {
					DATA.next();
					pData.strMade = DATA.getText();
				} else if (DATA.getName().equals("ricon")) {
					DATA.next();
					pData.strIconUrl = DATA.getText();
				} else if (DATA.getName().equals("rpack")) {
					DATA.next();
					pData.strPackageName = DATA.getText();
				} else if (DATA.getName().equals("vc")) {
					DATA.next();
					pData.strVersionName = DATA.getText();
				} else if (DATA.getName().equals("rversion")) {
					DATA.next();
					// A non-numeric "rversion" throws here. That ends the walk through the catch
					// below, and fields after it in the stream are left unset.
					pData.iVersionCode = Integer.parseInt(DATA.getText());
				} else if (DATA.getName().equals("rurls")) {
					DATA.next();
					pData.strDownloadUrl = DATA.getText();
				}

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "ProductData:" + error.getMessage());
			error.printStackTrace();
		}
		return pData;
	}

	/**
	 * Copies the statistics block into AtomData's static fields, so each response that carries
	 * "atom" overwrites the values from the previous one. A "score" child is delegated to
	 * Parse_scoreList, which also refreshes the main interface.
	 */
	protected static void AtomData(XmlV DATA, boolean showScorePopup) {
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("atom")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("uid")) {
					DATA.next();
					AtomData.uid = DATA.getText();
				} else if(DATA.getName().equals("state")){
					DATA.next();
					AtomData.state = DATA.getText();
				} else if (DATA.getName().equals("area")) {
					DATA.next();
					AtomData.area = DATA.getText();
				} else if (DATA.getName().equals("memc")) {
					DATA.next();
					AtomData.memc = DATA.getText();
				} else if (DATA.getName().equals("type")) {
					DATA.next();
					AtomData.type = DATA.getText();
				} else if (DATA.getName().equals("link")) {
					DATA.next();
					AtomData.link = DATA.getText();
				} else if (DATA.getName().equals("content")) {
					DATA.next();
					AtomData.content = DATA.getText();
				} else if (DATA.getName().equals("score")) {// 评分数据
					// showScorePopup, chosen by the top-level parser, decides whether Parse_scoreList
					// also fires refresh 8. Login and Parse_WidLoop pass false; the others pass
					// true.
					Parse_scoreList(DATA, showScorePopup);
				}

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "AtomData:" + error.getMessage());
			error.printStackTrace();
		}
	}

	/**
	 * 升级数据
	 */
	private static void UpData(XmlV DATA) {
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("update")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}

				if (DATA.getName().equals("force")) {
					DATA.next();
					// Only the exact text "F" makes the update forced; any other value, including
					// lowercase, clears the flag.
					PageData.updateForce = DATA.getText().equals("F");
				} else if (DATA.getName().equals("instruction")) {
					DATA.next();
					PageData.updateInstruction = DATA.getText();
				} else if (DATA.getName().equals("url")) {
					DATA.next();
					PageData.updateUrl = DATA.getText();
					// Receiving a "url" is what marks an update as available; "force" and
					// "instruction" alone do not set hasUpdate.
					PageData.updateStatus = 1;
					PageData.hasUpdate = true;
				}

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "UpData:" + error.getMessage());
			error.printStackTrace();
		}
	}

	/**
	 * Entered while the stream sits on the "search" event itself, which matches no branch and is
	 * stepped over. The tab gets its name and type from "sname" and "stype".
	 */
	private static TabData Search(XmlV DATA) {
		TabData tab = new TabData();

		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("search")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("sname")) {
					DATA.next();
					tab.name = DATA.getText();
				} else if (DATA.getName().equals("stype")) {
					DATA.next();
					tab.type = DATA.getText();
				}

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "Search:" + error.getMessage());
			error.printStackTrace();
		}
		// The id and tag are fixed after parsing, whatever the XML contained, so every search tab
		// carries the same id and the "search" tag.
		tab.id = "100000000000";
		tab.tag = "search";
		return tab;
	}

	/**
	 * Builds a top-level tab. Any nested "ctab" is parsed immediately and appended to the caller's
	 * list, with parentId set to this tab's id.
	 */
	private static TabData Ftab(XmlV DATA, ArrayList<TabData> list) {
		TabData ftab = new TabData();
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("ftab")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("fid")) {
					DATA.next();
					ftab.id = DATA.getText();
				} else if (DATA.getName().equals("ftype")) {
					DATA.next();
					ftab.type = DATA.getText();
				} else if (DATA.getName().equals("ficon")) {
					DATA.next();
					ftab.icon = DATA.getText();
				} else if (DATA.getName().equals("ctab")) {
					// parentId is copied from ftab.id at the moment the ctab is met. The "fid"
					// must therefore precede the ctab elements in the stream, or the child gets a
					// null parentId.
					TabData ctab = Ctab(DATA);
					ctab.parentId = ftab.id;
					list.add(ctab);
				}

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "Ftab:" + error.getMessage());
			error.printStackTrace();
		}
		// Set after the loop, so these values hold even when parsing failed part way; "0" marks a
		// root tab.
		ftab.tag = "ftab";
		ftab.parentId = "0";
		return ftab;
	}

	/**
	 * Parses a child tab's id, name and mds; the tag "ctab" is applied after the loop.
	 */
	private static TabData Ctab(XmlV DATA) {
		TabData tab = new TabData();
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("ctab")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("cid")) {
					DATA.next();
					tab.id = DATA.getText();
				} else if (DATA.getName().equals("cname")) {
					DATA.next();
					tab.name = DATA.getText();
				} else if (DATA.getName().equals("cmds")) {
					DATA.next();
					tab.mds = DATA.getText();
				}

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "Ctab:" + error.getMessage());
			error.printStackTrace();
		}
		tab.tag = "ctab";
		return tab;
	}

	/**
	 * msg消息数据解析
	 * 
	 * @param inputStream
	 *            输入流
	 * @param list
	 *            msgs中的消息队列
	 * @return msg消息数据列表
	 */
	public static ArrayList<MsaData> MsaList(InputStream inputStream,
			ArrayList<MsaData> list) {
		// Splits the response into two outputs. Top-level "msg" elements are returned in a new
		// list, while "id" entries inside "msgs" are appended to the caller's list. When the
		// stream cannot be wrapped, an empty list is returned and the caller's list is left
		// untouched.
		ArrayList<MsaData> alist = new ArrayList<MsaData>();
		XmlV DATA = null;
		try {
			DATA = new XmlV(inputStream);
		} catch (Exception err) {
		}
		if (DATA == null) {// XML内容为空，返回
			return alist;
		}
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("data")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("atom")) {// 统计数据
					AtomData(DATA, true);
				} else if (DATA.getName().equals("msg")) {
					alist.add(MsaData(DATA, "msg"));
				} else if (DATA.getName().equals("msgs")) {
					// Resolves to the private overload below because the first argument is an
					// XmlV, not an InputStream.
					MsaList(DATA, list);
				}
				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "MsaData:" + error.getMessage());
			error.printStackTrace();
		}
		return alist;
	}

	/**
	 * Appends one MsaData per "id" element found before the closing "msgs", mutating the
	 * caller-supplied list in place.
	 */
	private static void MsaList(XmlV DATA, ArrayList<MsaData> list) {
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("msgs")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("id")) {
					// Passing "id" as the end name means the entry event, itself named "id", first
					// fills strId, after which the type-3 "id" ends that item.
					list.add(MsaData(DATA, "id"));
				}
				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "MsaData:" + error.getMessage());
			error.printStackTrace();
		}
	}

	/**
	 * Generic reader for message items; mTag names the element whose type-3 event ends it, which
	 * lets both "msg" and "id" wrappers reuse it.
	 */
	private static MsaData MsaData(XmlV DATA, String mTag) {
		MsaData msa = new MsaData();

		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals(mTag)) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("id")) {
					DATA.next();
					msa.strId = DATA.getText();
				} else if (DATA.getName().equals("name")) {
					DATA.next();
					msa.strName = DATA.getText();
				} else if (DATA.getName().equals("content")) {
					DATA.next();
					msa.strContent = DATA.getText();
				} else if (DATA.getName().equals("type")) {
					DATA.next();
					msa.strType = DATA.getText();
				} else if (DATA.getName().equals("url")) {
					DATA.next();
					msa.strUrl = DATA.getText();
				} else if (DATA.getName().equals("icon")) {
					DATA.next();
					msa.strIcon = DATA.getText();
				}
				DATA.next();
			}
		} catch (Exception error) {
			// Logs under the element name rather than the class tag.
			Log.e(mTag, "MsaData:" + error.getMessage());
			error.printStackTrace();
		}
		return msa;
	}

	/**
	 * 资源列表数据解析
	 * 
	 * @param inputStream
	 *            输入流
	 * @param appadvlist
	 *            广告列表
	 * @return 总页数、当前页、资源列表
	 */
	public static Object[] ResList(InputStream inputStream,
			ArrayList<AdvData> appadvlist) {
		// Parses a paged resource list. Products, list ads and sort entries go into one mixed
		// list, while "advt" banners go into the caller's appadvlist. Returns null only when the
		// stream cannot be wrapped.
		Object[] object = null;
		ArrayList<ProductData> pro_advlist = new ArrayList<ProductData>(10);
		// 分页标记
		int page = 0;
		int toPage = 0;
		XmlV DATA = null;
		try {
			DATA = new XmlV(inputStream);
		} catch (Exception err) {
		}
		if (DATA == null) {// XML内容为空，返回
			return object;
		}
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("data")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("atom")) {// 统计数据
					AtomData(DATA, true);
				} else if (DATA.getName().equals("res")) {
					// ProductData also queries the install and download state for each resource.
					pro_advlist.add(ProductData(DATA, "res", null));
				} else if (DATA.getName().equals("advs")) {
					// "advs" and "sort" share one reader; the children present decide whether the
					// item is laid out as an ad or as a sort entry.
					pro_advlist.add(AdvData(DATA, "advs"));
				} else if (DATA.getName().equals("sort")) {
					pro_advlist.add(AdvData(DATA, "sort"));
				} else if (DATA.getName().equals("advt")) {
					// Banner ads are not in the returned list; they are appended to the caller's
					// appadvlist.
					AdvtData(DATA, appadvlist, "advt");
				} else if (DATA.getName().equals("ctpage")) {// 游标开始
					DATA.next();
					toPage = Integer.parseInt(DATA.getText().trim());

				} else if (DATA.getName().equals("cpage")) {
					DATA.next();
					page = Integer.parseInt(DATA.getText().trim());

				} else if (DATA.getName().equals("stpage")) {// 搜索
					DATA.next();
					toPage = Integer.parseInt(DATA.getText().trim());

				} else if (DATA.getName().equals("spage")) {
					DATA.next();
					page = Integer.parseInt(DATA.getText().trim());

				}
				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "ResList:" + error.getMessage());
			error.printStackTrace();
		}

		// The footer is added only when items exist, the current page equals the total and the
		// page is above 5. Page 6 of 6 gets it; page 3 of 3 does not, and neither does an empty
		// last page.
		if (pro_advlist.size() > 0
				&& page == toPage) { // 最后一页末尾加上 没有更多数据
			if (page > 5) {
				ProductData nomoredata = new ProductData();
				nomoredata.iLayoutType = ProductsAdapter.LAYOUTTYPE_FINAL;
				pro_advlist.add(nomoredata);
			}
		}

		// Order is total pages, current page, list, with the two numbers boxed as Integer; callers
		// must index the array in this order.
		object = new Object[] { toPage, page, pro_advlist };

		return object;
	}
	
	// 游币兑换专用
	public static Object[] MyScoreList(InputStream inputStream){
		// Parses the score exchange catalogue and returns total pages, current page and a list
		// arranged two products per row. Returns null only when the stream cannot be wrapped;
		// "userinfo" updates the UserData statics along the way.
		Object[] object = null;
		ArrayList<ProductData> pro_advlist = new ArrayList<ProductData>(10);
		// 分页标记
		int page = 0;
		int toPage = 0;
		XmlV DATA = null;
		try {
			DATA = new XmlV(inputStream);
		} catch (Exception err) {
		}
		if (DATA == null) {// XML内容为空，返回
			return object;
		}
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("data")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("atom")) {// 统计数据
					AtomData(DATA, true);
				} else if (DATA.getName().equals("product")) {
					// Exchange products use a different set of names from ProductData and get no
					// install state check.
					pro_advlist.add(ScoreProductData(DATA, "product", null));
				} else if(DATA.getName().equals("userinfo")){
					Parse_UserInfo(DATA);
				}
				else if (DATA.getName().equals("totalpage")) {
					DATA.next();
					toPage = Integer.parseInt(DATA.getText().trim());

				} else if (DATA.getName().equals("currentpage")) {
					DATA.next();
					page = Integer.parseInt(DATA.getText().trim());
				}
				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "MyScoreList:" + error.getMessage());
			error.printStackTrace();
		}
		
		ArrayList<ProductData> productDatas=new ArrayList<ProductData>();
		
		// Only the first page starts with the score summary row, so it appears once at the top of
		// the scrolled list.
		if(page==1){
			ProductData scoreInfo = new ProductData();
			scoreInfo.iLayoutType = ProductsAdapter.LAYOUTTYPE_SCOREINFO;
			
			productDatas.add(scoreInfo);
		}
		// 每行两个商品，右侧商品挂在左侧商品上
		for(int i=0;i<pro_advlist.size();i++){
			// Each even index becomes a row, and the item after it is attached as
			// rightProductData. With five products the rows are (0,1), (2,3) and (4 alone); on
			// page 1 the summary row is placed first, giving four entries.
			ProductData data=pro_advlist.get(i);
			data.iLayoutType=ProductsAdapter.LAYOUTTYPE_SCORELIST;
			
			try {
				// For an odd count, get(i+1) on the last item throws IndexOutOfBoundsException,
				// which is swallowed, so that row simply has no right item.
				data.rightProductData=pro_advlist.get(i+1);
			} catch (Exception e) {
			}
			productDatas.add(data);
			// Together with the loop's own i++, this advances two items per row, so the right-hand
			// item never also appears as a row of its own.
			i=i+1;
		}

		// Same slot order as ResList: total pages, current page, then the row list.
		object = new Object[] { toPage, page, productDatas };

		return object;
		
	}

	/**
	 * Reads the user's total and current score into UserData and queues any score toasts. It then
	 * always asks the main interface to refresh the score view, and when showScorePopup is true it
	 * also asks for the score animation. The returned summary object carries only its layout type.
	 */
	private static ProductData Parse_scoreList(XmlV DATA, boolean showScorePopup) {
		ProductData pro = new ProductData();
		pro.iLayoutType = ProductsAdapter.LAYOUTTYPE_SCOREINFO;

		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("score")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("total")) {
					DATA.next();
					UserData.totalscore = DATA.getText();
				} else if (DATA.getName().equals("current")) {
					DATA.next();
					UserData.currentscore = DATA.getText();
				} else if (DATA.getName().equals("scoretoast")) {
					Parse_score(DATA);
				}

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "ProductData:" + error.getMessage());
			error.printStackTrace();
		}
		// Runs after the catch, so the score refresh fires even when parsing failed, possibly with
		// only one of the two values updated.
		PageData.refreshMainInterface(ConfigData.ACTION_MYSCORE, null);
		
		if(showScorePopup){
			System.out.println("Parse_scoreList");
			PageData.refreshMainInterface(ConfigData.ACTION_SCOREANIMAL, null);
		}
		return pro;
	}

	/**
	 * Returns the text of the "binding" element, or null when it is absent, when the stream cannot
	 * be wrapped, or when nothing was read before a failure.
	 */
	public static String Parse_checkbinding(InputStream inputStream) {
		XmlV xml = null;
		try {
			xml = new XmlV(inputStream);
		} catch (Exception err) {

		}
		if (xml == null) { // 数据为空，返回
			return null;
		}
		String binding = null;
		try {
			while (xml.getType() != 1) {
				if (xml.getType() == 3 && xml.getName().equals("data")) {
					break;
				} else if (xml.getType() != 2) {
					xml.next();
					continue;
				}

				if (xml.getName().equals("atom")) {// 统计数据
					AtomData(xml, true);
				} else if (xml.getName().equals("binding")) {
					xml.next();
					binding = xml.getText();
				}

				xml.next();
			}
		} catch (Exception error) {
			Log.e("Parse", "Parse_binding:" + error.getMessage());
			error.printStackTrace();
		}
		return binding;
	}
	
	
	/**
	 * Builds one toast from a "scoretoast" block, with its type in type and its text in rid, and
	 * hands it to PageData.
	 */
	private static void Parse_score(XmlV DATA){
		ReportItemData scoretoast=new ReportItemData();
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("scoretoast")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("toasttype")) {
					DATA.next();
					scoretoast.type = DATA.getText();
				} else if (DATA.getName().equals("toastcontent")) {
					DATA.next();
					scoretoast.rid = DATA.getText(); //数据放在Rid里
				}
				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "Parse_score:" + error.getMessage());
			error.printStackTrace();
		}
		// Called after the catch, so a toast is queued even if reading failed, possibly with empty
		// fields.
		PageData.addScoretoast(scoretoast);
	
	}
	
	/**
	 * Overwrites UserData's static profile fields with whatever children are present. Fields
	 * missing from the response keep their previous values.
	 */
	private static void Parse_UserInfo(XmlV DATA){
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("userinfo")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("userid")) {
					DATA.next();
					UserData.userid = DATA.getText();
				} else if (DATA.getName().equals("usericon")) {
					DATA.next();
					UserData.usericon = DATA.getText();
				} else if (DATA.getName().equals("username")) {
					DATA.next();
					UserData.username = DATA.getText();
				} else if (DATA.getName().equals("nickname")) {
					DATA.next();
					UserData.nickname = DATA.getText();
				} else if (DATA.getName().equals("birthday")) {
					DATA.next();
					UserData.birthday = DATA.getText();
				} else if (DATA.getName().equals("livearea")) {
					DATA.next();
					UserData.livearea = DATA.getText();
				} else if (DATA.getName().equals("gender")) {
					DATA.next();
					UserData.gender = DATA.getText();
				} 

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "ProductData:" + error.getMessage());
			error.printStackTrace();
		}
	}
	
	/**
	 * Reader for exchange products. A caller may pass an existing ProductData to fill; otherwise a
	 * new one is made. "exchangescore" lands in strFee and "reserve" in strMade.
	 */
	private static ProductData ScoreProductData(XmlV DATA, String mTag, ProductData pro){
		if (pro == null) {
			pro = new ProductData();
		}

		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals(mTag)) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("productid")) {
					DATA.next();
					pro.strId = DATA.getText();
				} else if (DATA.getName().equals("productname")) {
					DATA.next();
					pro.strName = DATA.getText();
				} else if (DATA.getName().equals("exchangescore")) {
					DATA.next();
					pro.strFee = DATA.getText();
				} else if (DATA.getName().equals("producticon")) {
					DATA.next();
					pro.strIconUrl = DATA.getText();
				} else if (DATA.getName().equals("reserve")) {
					DATA.next();
					pro.strMade = DATA.getText();
				} 

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(mTag, "ProductData:" + error.getMessage());
			error.printStackTrace();
		}
		return pro;
	}
	
	
	/**
	 * Main resource reader. It fills a given or new ProductData from "r"-prefixed children, then
	 * derives iAppStatus and iFileStatus from the package name and version code through
	 * ManagerUtil. Rsdetail passes its own proData so the detail page keeps one shared object.
	 */
	private static ProductData ProductData(XmlV DATA, String mTag, ProductData pro) {
		if (pro == null) {
			pro = new ProductData();
		}

		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals(mTag)) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("rid")) {
					DATA.next();
					pro.strId = DATA.getText();
				} else if (DATA.getName().equals("rname")) {
					DATA.next();
					pro.strName = DATA.getText();
				} else if (DATA.getName().equals("rmade")) {
					DATA.next();
					pro.strMade = DATA.getText();
				} else if (DATA.getName().equals("rfee")) {
					DATA.next();
					pro.strFee = DATA.getText();
				} else if (DATA.getName().equals("rscore")) {
					DATA.next();
					// Non-numeric "rscore" or "rversion" throws, which skips the remaining fields
					// and both status checks below while still returning the partly filled object.
					pro.strScore = Integer.parseInt(DATA.getText());
				} else if (DATA.getName().equals("rtype")) {
					DATA.next();
					pro.strType = DATA.getText();
					// Only a product that carries "rtype" is marked with the resource layout;
					// without it iLayoutType keeps its default.
					pro.iLayoutType=ProductsAdapter.LAYOUTTYPE_RES;
				} else if (DATA.getName().equals("ricon")) {
					DATA.next();
					pro.strIconUrl = DATA.getText();
				} else if (DATA.getName().equals("rad")) {
					DATA.next();
					pro.strAd = DATA.getText();
				} else if (DATA.getName().equals("rpack")) {
					DATA.next();
					pro.strPackageName = DATA.getText();
				} else if (DATA.getName().equals("rversion")) {
					DATA.next();
					pro.iVersionCode = Integer.parseInt(DATA.getText());
				} else if (DATA.getName().equals("rfees")) {
					// The "rfees" text is stepped over and not stored.
					DATA.next();
				} else if (DATA.getName().equals("rurls")) {
					DATA.next();
					pro.strDownloadUrl=DATA.getText();
				} else if(DATA.getName().equals("statisticparam")){
					DATA.next();
					pro.strStatisticParam=DATA.getText();
				}

				DATA.next();
			}
			
			// Needs strPackageName and iVersionCode from the loop, so the checks run only after
			// the whole element has been read.
			pro.iAppStatus = ManagerUtil.checkPackageDataState(
					pro.strPackageName, pro.iVersionCode);
			pro.iFileStatus = ManagerUtil.checkDownloadDataState(pro.strPackageName);
		} catch (Exception error) {
			Log.e(mTag, "ProductData:" + error.getMessage());
			error.printStackTrace();
		}
		return pro;
	}

	// 广告
	private static void AdvtData(XmlV DATA, ArrayList<AdvData> advList, String mTag) {
		// Collects each "adv" inside the element named mTag into advList, in document order.
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals(mTag)) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}

				if (DATA.getName().equals("adv")) {
					// Resolves to the two-argument overload below, which returns one AdvData per
					// "adv".
					advList.add(AdvtData(DATA, "adv"));
				}

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(mTag, "AdvtData:" + error.getMessage());
			error.printStackTrace();
		}
	}

	/**
	 * Reads one banner. "prop" fills strId, "url" fills strIconUrl, and a "type" also sets a fixed
	 * display name.
	 */
	private static AdvData AdvtData(XmlV DATA, String mTag) {
		AdvData adv = new AdvData();
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals(mTag)) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}

				if (DATA.getName().equals("type")) {
					DATA.next();
					adv.strType = DATA.getText();
					// The name is set alongside the type because banners carry no name element of
					// their own.
					adv.strName = "示例应用市场";
				}else if (DATA.getName().equals("prop")) {
					DATA.next();
					adv.strId = DATA.getText();
				}else if (DATA.getName().equals("url")) {
					DATA.next();
					adv.strIconUrl = DATA.getText();
				}else if(DATA.getName().equals("statisticparam")){
					DATA.next();
					adv.strStatisticParam = DATA.getText();
				}

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(mTag, "AdvtData:" + error.getMessage());
			error.printStackTrace();
		}
		
		return adv;
	}
	
	// 列表中的广告与分类项
	private static ProductData AdvData(XmlV DATA, String mTag) {
		// One reader serves both list ads and sort entries. "type" marks the item as an ad and
		// "name" marks it as a sort entry with strType "sortlist"; if both appear, the later one
		// decides the layout. "prop" and "id" both write strId, and "url" and "icon" both write
		// strIconUrl.
		ProductData adv = new ProductData();
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals(mTag)) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}

				if (DATA.getName().equals("type")) {
					DATA.next();
					adv.strType = DATA.getText();
					adv.iLayoutType=ProductsAdapter.LAYOUTTYPE_ADV;
					adv.strName = "示例应用市场";
				}else if (DATA.getName().equals("prop")) {
					DATA.next();
					adv.strId = DATA.getText();
				}else if (DATA.getName().equals("url")) {
					DATA.next();
					adv.strIconUrl = DATA.getText();
				}else if(DATA.getName().equals("statisticparam")){
					DATA.next();
					adv.strStatisticParam = DATA.getText();
				}
				else if (DATA.getName().equals("id")) {
					DATA.next();
					adv.strId = DATA.getText();
				} else if (DATA.getName().equals("name")) {
					DATA.next();
					adv.strName = DATA.getText();
					adv.iLayoutType=ProductsAdapter.LAYOUTTYPE_SORT;
					adv.strType = "sortlist";
				} else if (DATA.getName().equals("icon")) {
					DATA.next();
					adv.strIconUrl = DATA.getText();
				} else if (DATA.getName().equals("rad")) {
					DATA.next();
					adv.strAd = DATA.getText();
				}else if (DATA.getName().equals("num")) {
					DATA.next();
					adv.strFee = DATA.getText();
				}
				
				DATA.next();
			}
		} catch (Exception error) {
			Log.e(mTag, "ProductData:" + error.getMessage());
			error.printStackTrace();
		}
		return adv;
	}

	/*===================================================================
	 * 详情页解析
	 */
	/**
	 * rsdetail数据解析
	 * 
	 * @param inputStream
	 *            输入流
	 * @param detailData
	 *            详情数据对象，解析结果写入其中
	 */
	public static void Rsdetail(InputStream inputStream, DetailData detailData) {
		// Fills the caller's DetailData from a detail response. It writes into existing fields and
		// lists rather than returning anything, so the caller must supply an object whose proData
		// and lists are already created.
		XmlV DATA = null;
		try {
			DATA = new XmlV(inputStream);
		} catch (Exception err) {

		}
		if (DATA == null) {// XML内容为空，返回
			return;
		}

		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("data")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}

				if (DATA.getName().equals("atom")) {// 统计数据
					AtomData(DATA, true);
				} else if(DATA.getName().equals("scorebox")) { //评分数据
					// Overwrites any earlier value; null when the block lacks "scorenum".
					detailData.scorenum=scorebox(DATA);
				}else if (DATA.getName().equals("res")) {
					// Writes into detailData.proData, so the product's install state is computed
					// on the shared object.
					ProductData(DATA, "res", detailData.proData);
				} else if (DATA.getName().equals("rpics")) {// 图片包
					// Each "rpics" adds one picture entry, appended in document order.
					detailData.picList.add(AdvScreen(DATA,detailData));
				} else if (DATA.getName().equals("recommend")) {// 相关推荐
					// Each "recommend" becomes a new ProductData; it is read until the type-3
					// "recommend" and gets its own install state.
					detailData.recommendList.add(ProductData(DATA,"recommend",null));
				} else if (DATA.getName().equals("rcomment")) {// 评论
					detailData.commentList.add(Comment(DATA, detailData));
				} else if (DATA.getName().equals("rdowns")) {// 下载量
					DATA.next();
					detailData.strDownloadCounts = DATA.getText();
				} else if (DATA.getName().equals("rv")) {// 版本
					DATA.next();
					detailData.strVersion = DATA.getText();
				} else if (DATA.getName().equals("rt")) {// 更新日期
					DATA.next();
					detailData.strUpdatetime = DATA.getText();
				} else if (DATA.getName().equals("rfee")) {// 费用
					DATA.next();
					detailData.strFee = DATA.getText();
				} else if (DATA.getName().equals("rurl")) {// 下载链接

					DATA.next();
					detailData.strDownloadUrl = DATA.getText();
					// Copied into proData too, because it may come after "res" and would otherwise
					// not reach the product object.
					detailData.proData.strDownloadUrl = detailData.strDownloadUrl;
				} else if (DATA.getName().equals("rcots")) {// 评论数量
					DATA.next();
					detailData.strCots = DATA.getText();
				} else if (DATA.getName().equals("rdesc")) {// 描述
					DATA.next();
					// Turns Windows line breaks into plain newlines for display.
					detailData.strDesc = DATA.getText().replace("\r\n", "\n");
				}

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "Rsdetail:" + error.getMessage());
			error.printStackTrace();
		}
	}

	
	/**
	 * Returns the "scorenum" text from a "scorebox" block. Any failure is swallowed, and the value
	 * read so far, or null, is returned.
	 */
	private static String scorebox(XmlV DATA){
		String scorenum=null;
		try {
			while(DATA.getType()!=1){
				if(DATA.getType()==3&&DATA.getName().equals("scorebox")){
					break;
				}else if(DATA.getType()!=2){
					DATA.next();
					continue;
				}
				
				if(DATA.getName().equals("scorenum")){
					DATA.next();
					scorenum=DATA.getText();
					
				}
				
				
				DATA.next();
			}
			
		} catch (Exception e) {
		}
		return scorenum;
	}
	/**
	 * Entered on the "rpics" event, which matches the first branch, so its text becomes
	 * strIconUrl. The following "rbpic" supplies strType, and its type-3 event ends the walk.
	 * detailData is not used.
	 */
	private static AdvData AdvScreen(XmlV DATA,DetailData detailData) {
		AdvData adv =new AdvData();
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("rbpic")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("rpics")) {// 图片包
					DATA.next();
					adv.strIconUrl = DATA.getText();
				}else if (DATA.getName().equals("rbpic")) {// 显示位置
					DATA.next();
					adv.strType = DATA.getText();
				} 

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "Picture:" + error.getMessage());
			error.printStackTrace();
		}
		return adv;
	}

	private static DetailData.Comment Comment(XmlV DATA, DetailData detailData) {
		// The Comment instance comes from detailData because it is an inner type of DetailData.
		DetailData.Comment comment =detailData.getInstanceComment();
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("rcomment")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("rcuser")) {// 用户
					DATA.next();
					comment.strCuser = DATA.getText();
				} else if (DATA.getName().equals("rcscore")) {// 评分
					DATA.next();
					// A non-numeric score throws, ending the walk; the comment is still returned
					// with the fields read before it.
					comment.iCscore = Integer.parseInt(DATA.getText());
				} else if (DATA.getName().equals("rcontent")) {// 内容
					DATA.next();
					comment.strContent = DATA.getText();
				} else if (DATA.getName().equals("rctime")) {// 时间
					DATA.next();
					comment.strTime = DATA.getText();
				}

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "Comment:" + error.getMessage());
			error.printStackTrace();
		}
		return comment;
	}
	
	
	// 挂件轮询数据解析
	public static void Parse_WidLoop(InputStream is){
		// Parses the widget polling response. It updates statics only: atom data, timestamps, the
		// last message, the widget list and the update list. All failures are swallowed without
		// logging.
		XmlV DATA=null;
		
		try {
			DATA=new XmlV(is);
		} catch (Exception e) {

		}
		if (DATA==null) {
			return;
		}
		try {
			while(DATA.getType()!=1){
				if (DATA.getType()==3&&DATA.getName().equals("data")) {
					break;
				}else if (DATA.getType()!=2) {
					DATA.next();
					continue;
				}
				
				if (DATA.getName().equals("atom")) {
					AtomData(DATA,false);
				}else if (DATA.getName().equals("timestamp")) { 
					DATA.next();
					PageData.wl_timestamp=DATA.getText();
				}else if (DATA.getName().equals("mds")) { 
					DATA.next();
					PageData.wl_mds=DATA.getText();
				}else if (DATA.getName().equals("messages")) {// 消息数据
					// Steps one event past "messages" before delegating; Parse_Messages still
					// reads until the type-3 "messages".
					DATA.next();
					MessageData msg = Parse_Messages(DATA, "loop");
					if (msg != null) {
						PageData.mMessage = msg;
					}
				}else if (DATA.getName().equals("widget")) {
					// Replaces PageData.loopWidget entirely; see Parse_WidgetData.
					Parse_WidgetData(DATA);
				}else if (DATA.getName().equals("update")) {
					Parse_UpdateData(DATA);
				}
				
				DATA.next();
			}
		} catch (Exception e) {

		}
		
	}
	
	/**
	 * Same as Parse_WidLoop without the widget and update lists, and it passes true to AtomData so
	 * a score block can also trigger the score animation.
	 */
	public static void Parse_WidLoopNET(InputStream is){
		XmlV DATA=null;
		
		try {
			DATA=new XmlV(is);
		} catch (Exception e) {

		}
		if (DATA==null) {
			return;
		}
		try {
			while(DATA.getType()!=1){
				if (DATA.getType()==3&&DATA.getName().equals("data")) {
					break;
				}else if (DATA.getType()!=2) {
					DATA.next();
					continue;
				}
				
				if (DATA.getName().equals("atom")) { 
					AtomData(DATA,true);
				}else if (DATA.getName().equals("timestamp")) { 
					DATA.next();
					PageData.wl_timestamp=DATA.getText();
				}else if (DATA.getName().equals("mds")) { 
					DATA.next();
					PageData.wl_mds=DATA.getText();
				}else if (DATA.getName().equals("messages")) {// 消息数据
					DATA.next();
					MessageData msg = Parse_Messages(DATA, "loop");
					if (msg != null) {
						PageData.mMessage = msg;
					}
				}
				
				DATA.next();
			}
		} catch (Exception e) {

		}
		
	}
	
	
	/**
	 * Rebuilds PageData.loopWidget from the "res" children of "widget". The list is created on
	 * first use.
	 */
	private static void Parse_WidgetData(XmlV DATA){
		if (PageData.loopWidget==null) {
			PageData.loopWidget=new ArrayList<ManagerData>();
		}
		// Cleared before parsing, so the list holds only this response's items, or stays empty if
		// parsing fails early.
		PageData.loopWidget.clear();
		try {
			while(DATA.getType()!=1){
				if (DATA.getType()==3&&DATA.getName().equals("widget")) { //结尾
					break;
				}else if (DATA.getType()!=2) {
					DATA.next();
					continue;
				}
				
				if (DATA.getName().equals("res")) {//items
					PageData.loopWidget.add(Parse_WidLoopData(DATA));
				}
				
				DATA.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Same approach as Parse_WidgetData, but for PageData.loopUpdate and the "update" element;
	 * earlier entries are discarded.
	 */
	private static void Parse_UpdateData(XmlV DATA){
		
		if (PageData.loopUpdate==null) {
			PageData.loopUpdate=new ArrayList<ManagerData>();
		}
		
		PageData.loopUpdate.clear();
		try {
			while(DATA.getType()!=1){
				if (DATA.getType()==3&&DATA.getName().equals("update")) { //结尾
					break;
				}else if (DATA.getType()!=2) {
					DATA.next();
					continue;
				}
				
				if (DATA.getName().equals("res")) {//items
					PageData.loopUpdate.add(Parse_WidLoopData(DATA));
				}
				
				DATA.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps one resource into a ManagerData. Each numeric field is parsed in its own try, so one
	 * bad number does not stop the remaining fields. Any other failure is swallowed and the object
	 * read so far is returned.
	 */
	private static ManagerData Parse_WidLoopData(XmlV DATA){
		ManagerData manager=new ManagerData();
		try {
			while(DATA.getType()!=1){
				// Both names are accepted as the end so the reader works for items wrapped in
				// either element.
				if (DATA.getType()==3&&(DATA.getName().equals("res")||DATA.getName().equals("recommend"))) { //结尾
					break;
				}else if (DATA.getType()!=2) {
					DATA.next();
					continue;
				}
				
				if (DATA.getName().equals("rid")) {//资源ID
					DATA.next();
					manager.strManagerId=DATA.getText();
				}else if (DATA.getName().equals("rname")) {//资源名称
					DATA.next();
					manager.strManagerName=DATA.getText();
				}else if (DATA.getName().equals("rmade")) {//应用大小
					DATA.next();
					manager.strManagerMade=DATA.getText();
				}else if (DATA.getName().equals("rfee")) {//应用价格
					DATA.next();
					manager.strManagerFree=DATA.getText();
				}else if (DATA.getName().equals("rscore")) {//应用评分
					DATA.next();
					try {
						// A non-numeric score falls back to 0 rather than leaving the field unset.
						manager.iManagerScore=Integer.valueOf(DATA.getText());
					} catch (Exception e) {
						e.printStackTrace();
						manager.iManagerScore=0;
					}
				}else if (DATA.getName().equals("rtype")) {//资源类型
					DATA.next();
					manager.strManagerType=DATA.getText();
					
				}else if (DATA.getName().equals("ricon")) {//应用图标
					DATA.next();
					// Icons whose text does not start with "http", compared case-insensitively,
					// are ignored, so strManagerIconUrl stays unset for relative or empty values.
					if (DATA.getText().toLowerCase().startsWith("http")) {
						manager.strManagerIconUrl=DATA.getText();
					}
				}else if (DATA.getName().equals("rurls")) {//应用下载地址
					DATA.next();
					manager.strManagerDownloadUrl=DATA.getText();
				}else if (DATA.getName().equals("rpack")) {//应用包名
					DATA.next();
					manager.strManagerPackageName=DATA.getText();
				}else if (DATA.getName().equals("rv")) {//应用版本名
					DATA.next();
					manager.strManagerVersionName=DATA.getText();
				}else if (DATA.getName().equals("rversion")) {//应用版本号
					DATA.next();
					try {
						// A bad version code is ignored and the field keeps its default.
						manager.iManagerVersionCode=Integer.valueOf(DATA.getText());
					} catch (Exception e) {
					}
				}else if (DATA.getName().equals("rad")) {//应用特征码
					DATA.next();
					manager.strManagerAd=DATA.getText();
				}else if (DATA.getName().equals("statisticparam")) {//统计参数
					DATA.next();
					manager.strStatisticparam=DATA.getText();
				}
				
				DATA.next();
			}
		} catch (Exception e) {
			
		}
		
		return manager;
	}
	
	// 【宝贝推荐】
	private static void Parse_NominateData(XmlV DATA){
		// Stores the share text and link in PageData statics; a missing child leaves the previous
		// value in place.
		try {
			while(DATA.getType()!=1){
				if (DATA.getType()==3&&DATA.getName().equals("nominate")) { //结尾
					break;
				}else if (DATA.getType()!=2) {
					DATA.next();
					continue;
				}
				
				if (DATA.getName().equals("content")) {//分享内容
					DATA.next();
					PageData.shareContent=DATA.getText();
				}else if (DATA.getName().equals("url")) {//分享链接
					DATA.next();
					PageData.shareUrl=DATA.getText();
				}
				
				DATA.next();
			}
		} catch (Exception e) {
			
		}
		
	}
	
	// 【反馈意见】
	public static void Parse_Feedback(InputStream is){
		
		// Feedback replies carry nothing but the atom block; nothing is returned.
		XmlV DATA=null;
		
		try {
			DATA=new XmlV(is);
		} catch (Exception e) {

		}
		if (DATA==null) {
			return;
		}
		try {
			while(DATA.getType()!=1){
				if (DATA.getType()==3&&DATA.getName().equals("data")) {
					break;
				}else if (DATA.getType()!=2) {
					DATA.next();
					continue;
				}
				
				if (DATA.getName().equals("atom")) {
					AtomData(DATA,true);
				}
				
				DATA.next();
			}
		} catch (Exception e) {

		}
	}
	
	// 【签名校验】
	public static List<ApkInfoData> Parse_SignCheck(InputStream is){
		
		// Returns one ApkInfoData per "apk", holding the package name and its result text, in
		// document order. Returns null only when the stream cannot be wrapped; after a read
		// failure the list collected so far is returned.
		XmlV DATA=null;
		
		try {
			DATA=new XmlV(is);
		} catch (Exception e) {

		}
		if (DATA==null) {
			return null;
		}	
		List<ApkInfoData> listData=new ArrayList<ApkInfoData>();
		try {
			while(DATA.getType()!=1){
				if (DATA.getType()==3&&DATA.getName().equals("data")) {
					break;
				}else if (DATA.getType()!=2) {
					DATA.next();
					continue;
				}
				
				if (DATA.getName().equals("atom")) {
					AtomData(DATA,true);
				}else if (DATA.getName().equals("apk")) {
					// Steps past the "apk" event before ApksData reads until the type-3 "apk".
					DATA.next();
					ApkInfoData itemData=ApksData(DATA);
					if (itemData!=null) {
						listData.add(itemData);
					}
				}
				
				DATA.next();
			}
		} catch (Exception e) {

		}
		return listData;
		
	}
	/**
	 * Reads "apkname" and "result"; failures are swallowed and the partly filled object is
	 * returned.
	 */
	private static ApkInfoData ApksData(XmlV DATA){
		ApkInfoData data=new ApkInfoData();
		try {
			while(DATA.getType()!=1){
				if (DATA.getType()==3&&DATA.getName().equals("apk")) { //结尾
					break;
				}else if (DATA.getType()!=2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("apkname")) {
					DATA.next();
					data.strPackageName=DATA.getText();
				}else if (DATA.getName().equals("result")) {
					DATA.next();
					data.strKeyResult=DATA.getText();
				}
				
				DATA.next();
			}
		} catch (Exception e) {

		}
		return data;
	}
	
	/*******************************游币兑换详情专用*********************************/
	
	public static OrderdetailData OrderDetail(InputStream inputStream) {
		// Returns the parsed "orderdetail" block, or null when the stream cannot be wrapped, when
		// no such block exists, or when reading throws.
		OrderdetailData data = null;
		XmlV DATA = null;
		try {
			DATA = new XmlV(inputStream);
		} catch (Exception err) {

		}
		if (DATA == null) {// XML内容为空，返回
			return data;
		}

		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("data")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}

				if (DATA.getName().equals("atom")) {// 统计数据
					AtomData(DATA, true);
				} else if (DATA.getName().equals("orderdetail")) {
					// A second "orderdetail" would replace the first.
					data = Parseorderdetail(DATA, "orderdetail");

				}

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "Rsdetail:" + error.getMessage());
			error.printStackTrace();
			return null;
		}
		return data;
	}
	
	private static OrderdetailData Parseorderdetail(XmlV DATA, String TAG) {
		// Fills an order from its children, trimming each text. The nested "product" is read by
		// Parseproductdetail. Any exception returns null rather than a partial order.
		OrderdetailData order = new OrderdetailData();
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals(TAG)) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}

				if (DATA.getName().equals("product")) {
					System.out.println("==============product");
					// Parseproductdetail reads until the type-3 "product" and returns null on
					// failure.
					order.product = Parseproductdetail(DATA, "product");
					System.out.println("data.product"
							+ order.product.productName);
					System.out.println("Parseorderdetail----------1");
				} else if (DATA.getName().equals("ordernum")) {
					DATA.next();
					order.orderNum = DATA.getText().trim();
					System.out.println("Parseorderdetail----------2");
				}else if(DATA.getName().equals("orderdate")){
					DATA.next();
					order.orderDate = DATA.getText().trim();
					System.out.println("Parseorderdetail----------3");
				}else if(DATA.getName().equals("score")){
					DATA.next();
					order.orderScore = DATA.getText().trim();
				}
				else if(DATA.getName().equals("ordercontent")){
					DATA.next();
					order.orderContent = DATA.getText().trim();
					System.out.println("Parseorderdetail----------4");
				}

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(TAG, "UpData:" + error.getMessage());
			error.printStackTrace();
			return null;
		}
		return order;
	}

	private static ScoreProductData Parseproductdetail(XmlV DATA, String TAG) {
		// Shared by OrderDetail and ProductDetail to read one exchange product. All text is
		// trimmed, and "imgs" becomes a fresh image list. Returns null if anything throws.
		ScoreProductData pro = new ScoreProductData();
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals(TAG)) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("productid")) {
					DATA.next();
					pro.productId = DATA.getText().trim();
				} else if (DATA.getName().equals("productname")) {
					DATA.next();
					pro.productName = DATA.getText().trim();
					System.out.println("data.productName" + pro.productName);
				} else if (DATA.getName().equals("producticon")) {
					DATA.next();
					pro.producticon = DATA.getText().trim();
				} else if (DATA.getName().equals("productdesc")) {
					DATA.next();
					pro.productdesc = DATA.getText().trim();
				} else if (DATA.getName().equals("exchangescore")) {
					DATA.next();
					pro.exchangescore = DATA.getText().trim();
				} else if (DATA.getName().equals("reserve")) {
					DATA.next();
					pro.reserve = DATA.getText().trim();
				} else if (DATA.getName().equals("imgs")) {
					// A new list is made for each "imgs", so a second block would replace the
					// first one's images.
					pro.imgList = new ArrayList<AdvData>();
					ImgScreen(DATA, "imgs", pro.imgList);
				}

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(TAG, "UpData:" + error.getMessage());
			error.printStackTrace();
			return null;
		}
		System.out.println("data.productName" + pro.productName);
		return pro;
	}
	
	private static void ImgScreen(XmlV DATA, String TAG, ArrayList<AdvData> advdata) {

		// Adds one AdvData per "img", holding the trimmed URL, to the list passed in, until the
		// type-3 event named TAG.
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals(TAG)) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("img")) {// 图片包
					DATA.next();
					AdvData data =new AdvData();
					data.strIconUrl = DATA.getText().trim();
					advdata.add(data);
					System.out.println("data.strIconUrl" + data.strIconUrl);
				}

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(TAG, "Picture:" + error.getMessage());
			error.printStackTrace();
		}
	}
	
	
	/*******************************兑换分类商品解析*********************************/
	public static ScoreProductData ProductDetail(InputStream inputStream) {
		ScoreProductData data = null;
		XmlV DATA = null;
		try {
			DATA = new XmlV(inputStream);
		} catch (Exception err) {

		}
		if (DATA == null) {// XML内容为空，返回
			return data;
		}

		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("data")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}

				if (DATA.getName().equals("atom")) {// 统计数据
					AtomData(DATA, true);
				} else if (DATA.getName().equals("product")) {
					data = Parseproductdetail(DATA, "product");

				}

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "Rsdetail:" + error.getMessage());
			error.printStackTrace();
			return null;
		}
		return data;
	}
	
	/********************* 游币兑换记录 *************************/
	public static Object[] orderdetail(InputStream inputStream) {
		// Parses the exchange history. Returns {currentpage, totalpage, entries} as strings and a
		// list. Note the order: current page first, unlike ResList and MyScoreList. Returns null
		// when the stream cannot be wrapped or reading throws; the list stays null when no "trace"
		// appears.
		Object[] object = null;
		ArrayList<MyScoreDetailData> list = null;
		XmlV DATA = null;
		// 分页标记
		String page = null;
		String totalPage = null;
		try {
			DATA = new XmlV(inputStream);
		} catch (Exception err) {

		}
		if (DATA == null) {// XML内容为空，返回
			return null;
		}
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("data")) { // 结尾
					break;
				} else if (DATA.getType() != 2) {

					DATA.next();
					continue;
				}
				if (DATA.getName().equals("atom")) {
					AtomData(DATA, true);
				} else if (DATA.getName().equals("currentpage")) {
					DATA.next();
					page = DATA.getText().trim();
				} else if (DATA.getName().equals("totalpage")) {
					DATA.next();
					totalPage = DATA.getText().trim();
				} else if (DATA.getName().equals("trace")) {
					// Created lazily, so a response without "trace" yields a null list in the
					// result.
					if (list == null) {
						list = new ArrayList<MyScoreDetailData>();
					}
					list.addAll(orderdetailtrace(DATA, "trace"));
				}

				DATA.next();
			}

		} catch (Exception error) {
			Log.e(tag, "orderdetail:" + error.getMessage());
			error.printStackTrace();
			return null;
		}
		// Both page values stay as trimmed strings; callers convert them themselves.
		object = new Object[] { page, totalPage, list };
		return object;
	}

	private static ArrayList<MyScoreDetailData> orderdetailtrace(XmlV DATA,
			String TAG) {
		// Flattens one "trace" into a list mixing date headers (Type 1) and detail rows (Type 2).
		// Each detail takes the most recent date seen. For date A, two details, date B, one
		// detail, the result is A, A-row, A-row, B, B-row.
		ArrayList<MyScoreDetailData> list = null;
		String date = null;
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals(TAG)) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("date")) {
					DATA.next();
					if (list == null) {
						list = new ArrayList<MyScoreDetailData>();
					}
					MyScoreDetailData da = new MyScoreDetailData();
					da.date = DATA.getText().trim();
					date = da.date;
					// Type 1 marks a date header row.
					da.Type = 1;
					list.add(da);
				} else if (DATA.getName().equals("detaillist")) {
					// Passes the latest date so each row records which header it belongs to.
					list.addAll(orderdetail_detaillist(DATA, "detaillist", date));

				}
				DATA.next();
			}
		} catch (Exception error) {
			Log.e(TAG, "orderdetailtrace:" + error.getMessage());
			error.printStackTrace();
			// On any failure the partial rows are discarded and an empty list is returned.
			list = new ArrayList<MyScoreDetailData>();

		}
		return list;
	}

	private static ArrayList<MyScoreDetailData> orderdetail_detaillist(
			XmlV DATA, String TAG, String date) {
		// Returns the detail rows of one "detaillist", skipping details that produced no object.
		// An exception also yields an empty list.
		ArrayList<MyScoreDetailData> list = new ArrayList<MyScoreDetailData>();
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals(TAG)) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("datail")) {
					if (list == null) {
						list = new ArrayList<MyScoreDetailData>();
					}
					// The datail reader returns null when none of its fields appeared, and those
					// entries are left out.
					MyScoreDetailData da = orderdetail_datail(DATA, "datail",
							date);
					if (da != null) {
						list.add(da);
					}

				}
				DATA.next();
			}
		} catch (Exception error) {
			Log.e(TAG, "orderdetail_detaillist:" + error.getMessage());
			error.printStackTrace();
			list = new ArrayList<MyScoreDetailData>();

		}
		return list;
	}

	private static MyScoreDetailData orderdetail_datail(XmlV DATA, String TAG,
			String date) {
		// The row is created lazily on the first "tital", "size" or "orderid", stamped with the
		// header date and Type 2. A failure returns null, so the caller drops the row.
		MyScoreDetailData da = null;
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals(TAG)) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}
				if (DATA.getName().equals("tital")) {
					DATA.next();
					if (da == null) {
						da = new MyScoreDetailData();
						da.date = date;
						da.Type = 2;
					}
					da.tital = DATA.getText().trim();
				} else if (DATA.getName().equals("size")) {
					DATA.next();
					if (da == null) {
						da = new MyScoreDetailData();
						da.date = date;
						da.Type = 2;
					}
					da.size = DATA.getText().trim();
				} else if (DATA.getName().equals("orderid")) {
					DATA.next();
					if (da == null) {
						da = new MyScoreDetailData();
						da.date = date;
						da.Type = 2;
					}
					da.orderid = DATA.getText().trim();
				}
				DATA.next();
			}
		} catch (Exception error) {
			Log.e(TAG, "orderdetail_datail:" + error.getMessage());
			error.printStackTrace();
			da = null;
		}
		return da;
	}
	
	
	/******************** 积分规则 **************************/
	public static ArrayList<RuleData> ScoreruleParse( InputStream inputStream) {
		// Returns the rule list, empty when no "rulecontent" is present. It returns null only when
		// the stream cannot be wrapped; exceptions are swallowed and the rules gathered so far are
		// returned.
		ArrayList<RuleData> lists = null;
		XmlV DATA = null;
		try {
			DATA = new XmlV(inputStream);
		} catch (Exception err) {

		}
		if (DATA == null) {// XML内容为空，返回
			return null;
		}
		// Created only after the stream wraps successfully, so null stays the signal for an
		// unreadable stream.
		lists=new ArrayList<RuleData>(10);
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("data")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}

				if (DATA.getName().equals("atom")) {// 统计数据
					AtomData(DATA, true);
				} else if (DATA.getName().equals("rulecontent")) {
					ruleContent(DATA, lists);

				}

				DATA.next();
			}
		} catch (Exception error) {
		}
		return lists;
	}

	private static RuleData ruleContent(XmlV DATA, ArrayList<RuleData> list) {
		// Pairs each "title" with the following "content" into one RuleData. A rule enters the
		// list only once its content arrives, so title A, content a, title B, content b yields two
		// rules, and a title with no content is dropped.
		RuleData rule = null;
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("rulecontent")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}

				if (DATA.getName().equals("title")) {

					// Each title starts a new rule, so a second title before a content replaces
					// the unfinished one.
					rule = new RuleData();
					DATA.next();
					rule.strTitle = DATA.getText();

				} else if (DATA.getName().equals("content")) {
					DATA.next();
					rule.strContent = DATA.getText();
					list.add(rule);
				}

				DATA.next();
			}
		} catch (Exception error) {
		}
		return rule;
	}
	
	
	/******************** 下单结果 **************************/
	
	public static Object[] productorder(InputStream inputStream) {
		// Returns {result, resultmsg} from an order submission, either slot null if absent. It
		// returns null when the stream cannot be wrapped or when reading throws.
		Object[] object = null;
		String result = null;
		String resultmsg = null;
		XmlV DATA = null;
		try {
			DATA = new XmlV(inputStream);
		} catch (Exception err) {

		}
		if (DATA == null) {// XML内容为空，返回
			return object;
		}
		ArrayList<AdvData> lists=new ArrayList<AdvData>(10);
		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("data")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}

				if (DATA.getName().equals("atom")) {// 统计数据
					AtomData(DATA, true);
				} else if (DATA.getName().equals("result")) {
					DATA.next();
					result=DATA.getText();
				}else if(DATA.getName().equals("resultmsg")){
					DATA.next();
					resultmsg=DATA.getText();
				}


				DATA.next();
			}
		} catch (Exception error) {
			// Returns the still-null array, so the caller gets null rather than partial results.
			return object;
		}
		object = new Object[] { result,resultmsg };
		return object;
	}
	
	/******************** 修改信息结果 **************************/
	public static Object[] updateInfoResult(InputStream inputStream) {
		// Like productorder but the texts are trimmed. It returns {result, resultmsg}, or null on
		// an unreadable stream or a failure.
		Object[] object = null;
		String result = null;
		String resultinfo = null;

		XmlV DATA = null;
		try {
			DATA = new XmlV(inputStream);
		} catch (Exception err) {

		}
		if (DATA == null) {// XML内容为空，返回
			return object;
		}

		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("data")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}

				if (DATA.getName().equals("atom")) {// 统计数据
					AtomData(DATA, true);
				} else if (DATA.getName().equals("result")) {
					DATA.next();
					result=DATA.getText().trim();
				}else if (DATA.getName().equals("resultmsg")) {
					DATA.next();
					resultinfo=DATA.getText().trim();
				}

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "orderdetail:" + error.getMessage());
			error.printStackTrace();
			return null;
		}
		object = new Object[] { result, resultinfo,  };
		return object;
	}
	
	public static void appinstall(InputStream inputStream) {

		// Processes only the atom block of an install report. Any failure, including an unwrapped
		// stream, ends in the catch and is logged.
		XmlV DATA = null;
		try {
			DATA = new XmlV(inputStream);
		} catch (Exception err) {

		}

		try {
			while (DATA.getType() != 1) {
				if (DATA.getType() == 3 && DATA.getName().equals("data")) {
					break;
				} else if (DATA.getType() != 2) {
					DATA.next();
					continue;
				}

				if (DATA.getName().equals("atom")) {// 统计数据
					AtomData(DATA, true);
				} 

				DATA.next();
			}
		} catch (Exception error) {
			Log.e(tag, "orderdetail:" + error.getMessage());
			error.printStackTrace();
			return;
		}
	}	
}
