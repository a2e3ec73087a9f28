/*
 * Feeds a list view with rows built from one list of ProductData, where each item's iLayoutType
 * picks one of nine row layouts: single product, two-product row, advert, category, the loading,
 * failed and final footers, a points-exchange pair and a points summary header. Each new page goes
 * through add, which drops a trailing loading or failed footer and reshapes the page into single
 * or paired rows by SettingData.setting_listview; setLastItem then puts a footer back. getView
 * inflates one layout per type, caches its child views in a ViewHolder stored as the view's tag,
 * and then binds data and click handlers. Download buttons act through ManagerUtil and re-read the
 * app and file state before the list redraws, and a tap on the failed footer calls back through
 * the retry interface.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.app.CreditRuleActivity;
import com.ixsara.app.ExChangeDialog;
import com.ixsara.app.OrderDetailActivity;
import com.ixsara.app.PersonaCenterActivity;
import com.ixsara.app.ProductDetailActivity;
import com.ixsara.bean.ManagerData;
import com.ixsara.bean.ProductData;
import com.ixsara.bean.SettingData;
import com.ixsara.bean.UserData;
import com.ixsara.util.ImageUtil;
import com.ixsara.util.JumpUtil;
import com.ixsara.util.ManagerUtil;
import com.ixsara.util.PackageUpdateUtil;
import com.ixsara.widget.LoadingView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The LAYOUTTYPE constants are both ProductData.iLayoutType values and list view types, because
 * getItemViewType returns the field directly.
 */
public class ProductsAdapter extends BaseAdapter {
	private static final String tag = "ProductsAdapter";
	public static final int LAYOUTTYPE_RES = 0;// 资源
	public static final int LAYOUTTYPE_RESALL = 6;// 资源 上下两行
	public static final int LAYOUTTYPE_ADV = 1;// 广告
	public static final int LAYOUTTYPE_SORT = 2;// 标签
	public static final int LAYOUTTYPE_LOADING = 3;// 加载更多
	public static final int LAYOUTTYPE_LOADFAILED = 4;// 加载失败
	/**
	 * Footer shown after the last page. setLastItem retypes it in place, the same way it treats
	 * the loading and failed footers.
	 */
	public static final int LAYOUTTYPE_FINAL = 5;
	public static final int LAYOUTTYPE_SCORELIST = 7;// 积分资源 上下两行
	public static final int LAYOUTTYPE_SCOREINFO = 8;
	/**
	 * Returned by getViewTypeCount. Every type value must lie in 0 to LAYOUTTYPE_COUNT - 1, so
	 * adding a type means giving it a value below this and raising this count.
	 */
	public static final int LAYOUTTYPE_COUNT = 9;
	/**
	 * Callback run when the user taps the text of the load-failed footer. The adapter only calls
	 * retrylist; fetching the page again and calling add and setLastItem is left to the
	 * implementer.
	 */
	public interface retry
	{
		public void retrylist();
	}
	/**
	 * May be null; the footer's tap handler checks it before calling.
	 */
	retry ret;
	private Context mContext;
	/*
	 * layout_Type ( 0.资源 1.广告 2.标签 3.刷新更多列表 4.获取列表失败 5.)
	 */
	private ArrayList<ProductData> mList = new ArrayList<ProductData>();
	private LayoutInflater mInflater;

	/**
	 * ret may be null. The context is kept for starting activities from click handlers and for
	 * reading string resources.
	 */
	public ProductsAdapter(Context context,retry ret) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		
		this.ret = ret;
		// loading animation frames: forward, then back again
		for (int i = 0; i < resIds.length; i++)
			if (i < 10)
				resIds[i] = 2130837693 + i;
			else
				resIds[i] = 2130837701 + (10 - i);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public ProductData getItem(int position) {
		// An out-of-range position throws inside get, and the exception is swallowed, so this
		// returns null instead.
		if (mList != null)
			try {
				return mList.get(position);
			} catch (Exception e) {
			}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return mList == null ? 0 : position;
	}

	/**
	 * Rebuilds mList in place when the display mode switches. With true, each paired RESALL row is
	 * split into its own product followed by its rightProductData. With false, runs of RES rows
	 * are merged two by two. Example: A, B, C (all RES) then a LOADING footer becomes A(right B),
	 * C, footer; splitting A(right B) gives back A, B. Items of other types are copied unchanged
	 * and keep their order.
	 */
	public void changeListLine(Boolean isLine) {
		ArrayList<ProductData> products = new ArrayList<ProductData>();
		if (isLine) {
			for (int i = 0; i < mList.size(); i++) {
				ProductData p = mList.get(i);
				if (p.iLayoutType == LAYOUTTYPE_RESALL) {
					p.iLayoutType = LAYOUTTYPE_RES;
					products.add(p);
					if (p.rightProductData != null) {
						p.iLayoutType = LAYOUTTYPE_RES;
						products.add(p.rightProductData);
					}
				} else
					products.add(p);
			}
		} else {
			for (int i = 0; i < mList.size(); i++) {
				ProductData p = mList.get(i);
				if (p.iLayoutType == LAYOUTTYPE_RES) {
					products.add(p);
					p.iLayoutType = LAYOUTTYPE_RESALL;
					try {
						// Only a following RES item is taken as the right half, and it is not added
						// to the new list on its own. Before a footer row, or at the end of the list
						// where the get throws and the exception is ignored, the row keeps whatever
						// rightProductData it already had.
						if (mList.get(i + 1).iLayoutType == LAYOUTTYPE_RES) {
							i++;
							p.rightProductData = mList.get(i);
						}
					} catch (Exception e) {
					}
				} else
					products.add(p);
			}
		}
		// The new rows go into the same list object, so getCount and getItem keep reading mList;
		// the list view is then told to redraw.
		mList.clear();
		mList.addAll(products);
		this.notifyDataSetChanged();
	}
	/**
	 * Applies the same reshaping to an incoming page before it is appended, and returns a new list
	 * instead of touching mList. When pairing, an odd last product is still retyped as RESALL:
	 * get(i + 1) throws past the end, and the exception is printed. Example: page A, B, C gives
	 * A(right B), then C with no right half of its own, which getView hides.
	 */
	private Collection<ProductData> changeListLine(Boolean isLine,ArrayList<ProductData> productList) {
		ArrayList<ProductData> products=null;
		if (isLine) {
			products = new ArrayList<ProductData>();
			for (int i = 0; i < productList.size(); i++) {
				ProductData p = productList.get(i);
				if (p.iLayoutType == LAYOUTTYPE_RESALL) {
					p.iLayoutType = LAYOUTTYPE_RES;
					products.add(p);
					if (p.rightProductData != null) {
						p.iLayoutType = LAYOUTTYPE_RES;
						products.add(p.rightProductData);
					}
				} else
					products.add(p);
						
			}
			productList = products;
		} else {
			products = new ArrayList<ProductData>();
			for (int i = 0; i < productList.size(); i++) {
				ProductData p = productList.get(i);
				if (p.iLayoutType == LAYOUTTYPE_RES) {
					p.iLayoutType = LAYOUTTYPE_RESALL;
					try {
						ProductData p2 = productList.get(i + 1);
						if (p2.iLayoutType == LAYOUTTYPE_RES) {
							i++;
							p.rightProductData = productList.get(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				} 
				products.add(p);
			}
			productList = products;
		}
		
		return productList;
	}

	/**
	 * Opens the detail screen for one half of a paired row, passing its id, statistics parameter,
	 * package name and version code.
	 */
	private void resAllOnclic(ProductData pc) {
		Intent i = new Intent(mContext, ProductDetailActivity.class);
		i.putExtra("product_id", pc.strId);
		i.putExtra("statisticparam", pc.strStatisticParam);
		i.putExtra("product_packagename", pc.strPackageName);
		i.putExtra("product_versioncode", pc.iVersionCode);
		mContext.startActivity(i);
		// When the adapter already belongs to a detail screen, that screen finishes, so opening a
		// related product replaces it rather than stacking a second one.
		if (mContext instanceof ProductDetailActivity)
			((ProductDetailActivity) mContext).finish();
	}
	/**
	 * Opens the order detail screen for a points-exchange item, passing the fixed type
	 * "type_product" and only the item id.
	 */
	private void ScoreAllOnclic(ProductData pc) {
		Intent i = new Intent();
		i.setClass(mContext, OrderDetailActivity.class);
		i.putExtra("type", "type_product");
		i.putExtra("id", pc.strId);
		mContext.startActivity(i);
	}
	/**
	 * Appends a page to the end of the list. A trailing loading or failed footer is removed first,
	 * but only when the list holds at least two items. The page is reshaped before it is appended,
	 * so its rows match the current mode.
	 */
	public void add(ArrayList<ProductData> products) {
		if (getCount() > 1) {
			int type = getItemViewType(getCount() - 1);
			if (type == LAYOUTTYPE_LOADING || type == LAYOUTTYPE_LOADFAILED) {
				mList.remove(getCount() - 1);
			}
		}
		// true keeps one product per row and false pairs them.
		mList.addAll(changeListLine(SettingData.setting_listview, products));
		this.notifyDataSetChanged();
	}
	/**
	 * Puts a footer of the given type at the end of the list. An existing loading, failed or final
	 * footer is retyped in place; otherwise a blank ProductData with only iLayoutType set is
	 * appended. Lists with fewer than two items are left as they are and get no redraw. Example:
	 * [A(right B), C] with LAYOUTTYPE_LOADING becomes [A(right B), C, loading].
	 */
	public void setLastItem(int type) {
		if (getCount() > 1) {
			// Cannot be null here, because count > 1 keeps the index in range.
			ProductData pd = getItem(getCount() - 1);
			if (pd.iLayoutType == LAYOUTTYPE_LOADING || pd.iLayoutType == LAYOUTTYPE_LOADFAILED || pd.iLayoutType == LAYOUTTYPE_FINAL) {
				pd.iLayoutType = type;
			} else {
				pd = new ProductData();
				pd.iLayoutType = type;
				mList.add(pd);
			}
			this.notifyDataSetChanged();
		}
	}

	public void clear() {
		mList.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// Reads the stored type with no range check; it must stay within getViewTypeCount for view
		// recycling to work.
		return mList.get(position).iLayoutType;
	}

	@Override
	public int getViewTypeCount() {
		return LAYOUTTYPE_COUNT;
	}
	/**
	 * Frame resource ids handed to LoadingView on every bind of the loading footer; they are
	 * filled once in the constructor.
	 */
	int[] resIds = new int[19];
	/**
	 * Inflates a layout only when convertView is null, caching its child views in a ViewHolder set
	 * as the tag. A recycled view is reused as it is, since the list view passes back only views
	 * of the same type. Each bind path sets its click listeners again, so a recycled row does not
	 * keep the previous item's handlers. Any exception while building or binding is printed, and
	 * convertView is returned as it stands.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(mList==null)
			return null;
		try {
			ProductData data = mList.get(position);
			final int type = getItemViewType(position);
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				Log.i(tag, "ViewType:" + type);
				switch (type) {
				case LAYOUTTYPE_RES:
					convertView = mInflater.inflate(R.layout.product, null);
					holder.icon = (ImageView) convertView.findViewById(R.id.p_icon);
					holder.name = (TextView) convertView.findViewById(R.id.p_name);
					holder.info = (TextView) convertView.findViewById(R.id.p_info);
					holder.size = (TextView) convertView.findViewById(R.id.p_size);
					holder.score = (RatingBar) convertView.findViewById(R.id.p_score);
					// The rating bar is display-only: disabled and unfocusable, so it takes no
					// input of its own.
					holder.score.setEnabled(false);
					holder.score.setFocusable(false);
					holder.button = (Button) convertView.findViewById(R.id.p_button);
					break;
				case LAYOUTTYPE_ADV:
					convertView = mInflater.inflate(R.layout.product_adv, null);
					holder.icon = (ImageView) convertView.findViewById(R.id.p_adv_icon);
					break;
				case LAYOUTTYPE_SORT:
					convertView = mInflater.inflate(R.layout.product_sort, null);
					holder.icon = (ImageView) convertView.findViewById(R.id.p_s_icon);
					holder.name = (TextView) convertView.findViewById(R.id.p_s_name);
					holder.info = (TextView) convertView.findViewById(R.id.p_s_info);
					break;
				case LAYOUTTYPE_LOADING:
					convertView = mInflater.inflate(R.layout.nextpage_loading, null);
					holder.loading = (LoadingView)convertView.findViewById(R.id.refresh_bar);
					break;
				case LAYOUTTYPE_LOADFAILED:
					convertView = mInflater.inflate(R.layout.nextpage_loadfailed, null);
					holder.info = (TextView) convertView.findViewById(R.id.loadfailed_info);
					break;
				case LAYOUTTYPE_FINAL:
					convertView = mInflater.inflate(R.layout.product_final, null);
					holder.icon = (ImageView) convertView.findViewById(R.id.p_final_icon);
					break;
				case LAYOUTTYPE_RESALL:
					convertView = mInflater.inflate(R.layout.resource_list_item, null);
					holder.leftview = convertView.findViewById(R.id.resource_list_item_left) ;
					holder.icon = (ImageView) convertView.findViewById(R.id.resource_list_item_left_icon);
					holder.name = (TextView) convertView.findViewById(R.id.resource_list_item_left_name);
					holder.size = (TextView) convertView.findViewById(R.id.resource_list_item_left_size);
					// The paired layout looks up its left rating under the same p_score id as the
					// single row, and its right rating under rightp_score.
					holder.score = (RatingBar) convertView.findViewById(R.id.p_score);
					holder.score.setEnabled(false);
					holder.score.setFocusable(false);
					holder.button = (Button) convertView.findViewById(R.id.resource_list_item_left_statebutton);
					holder.rightView = convertView.findViewById(R.id.resource_list_item_right);
					holder.righticon = (ImageView) convertView.findViewById(R.id.resource_list_item_right_icon);
					holder.rightname = (TextView) convertView.findViewById(R.id.resource_list_item_right_name);
					holder.rightsize = (TextView) convertView.findViewById(R.id.resource_list_item_right_size);
					holder.rightscore = (RatingBar) convertView.findViewById(R.id.rightp_score);
					holder.rightscore.setEnabled(false);
					holder.rightscore.setFocusable(false);
					holder.rightbutton = (Button) convertView.findViewById(R.id.resource_list_item_right_statebutton);
					break;
					
				case LAYOUTTYPE_SCORELIST:
					convertView = mInflater.inflate(R.layout.scorelist, null);
					holder.leftview = convertView.findViewById(R.id.resource_list_item_left) ;
					holder.icon = (ImageView) convertView.findViewById(R.id.resource_list_item_left_icon);
					holder.name = (TextView) convertView.findViewById(R.id.resource_list_item_left_name);
					// In the points-exchange layout, size and rightsize hold the TextViews found
					// under the score ids; binding fills them with the points cost.
					holder.size = (TextView) convertView.findViewById(R.id.p_score);
				
					holder.button = (Button) convertView.findViewById(R.id.resource_list_item_left_statebutton);
					holder.rightView = convertView.findViewById(R.id.resource_list_item_right);
					holder.righticon = (ImageView) convertView.findViewById(R.id.resource_list_item_right_icon);
					holder.rightname = (TextView) convertView.findViewById(R.id.resource_list_item_right_name);
					holder.rightsize = (TextView) convertView.findViewById(R.id.rightp_score);
				
					holder.rightbutton = (Button) convertView.findViewById(R.id.resource_list_item_right_statebutton);
					break;
				// The points summary header reuses holder slots with other meanings. name is the
				// phone, size the current score and rightname the total score. rightsize is the
				// not-bound notice and leftview the bound-info block. righticon and info are the
				// link to the personal center or to phone binding, and ruleLink is the rules link.
				case LAYOUTTYPE_SCOREINFO:
					convertView = mInflater.inflate(R.layout.bindlist_no, null);
					holder.icon = (ImageView) convertView.findViewById(R.id.userimage);
					holder.name = (TextView) convertView.findViewById(R.id.userphone);
					holder.size = (TextView) convertView.findViewById(R.id.usernowsorenum);
					holder.rightname = (TextView) convertView.findViewById(R.id.userallscore);
					holder.rightsize = (TextView) convertView.findViewById(R.id.nobindinfo);
					holder.leftview = convertView.findViewById(R.id.bindinfo) ;
					holder.righticon = (ImageView) convertView.findViewById(R.id.userpageimage1);
					holder.info = (TextView) convertView.findViewById(R.id.userpagetext1);
					holder.ruleLink = (TextView) convertView.findViewById(R.id.userpagetext2);
					
				
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			switch (type) {
			case LAYOUTTYPE_RES:
				ImageUtil.load(data.strIconUrl, holder.icon);
				holder.name.setText(data.strName);
				holder.info.setText(data.strAd);
				holder.size.setText("大小:" + data.strMade);
				// The stored score is halved for the bar; for example, strScore 7 gives a rating
				// of 3.5.
				holder.score.setRating(data.strScore/2f);
				holder.button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						buttonOnClick(data);
					}
				});
				setButtonView(holder, data);
				break;
			case LAYOUTTYPE_ADV:
				holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageUtil.load(data.strIconUrl, holder.icon);
				break;
			case LAYOUTTYPE_SORT:
				ImageUtil.load(data.strIconUrl, holder.icon);
				holder.name.setText(data.strName);
				holder.info.setText(data.strAd);
				break;
			case LAYOUTTYPE_LOADING:
				// The frames and the duration of 100 are applied again on every bind, including on
				// recycled footers.
				holder.loading.setImageResources(resIds);
				holder.loading.setDuration(100);
				break;
				
				
			case LAYOUTTYPE_LOADFAILED:
				String tip = mInflater.getContext().getString(R.string.networkfailed_tip);
				SpannableString strLoadfailed = new SpannableString(tip);
				// Colours and underlines characters 8 to 10 of the networkfailed_tip text, so
				// these offsets must follow any change to that string. A tip shorter than 10
				// characters makes setSpan throw, the outer catch handles it, and the text is left
				// unset.
				strLoadfailed.setSpan(new ForegroundColorSpan(0xFFFF9630), 8, 10, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				strLoadfailed.setSpan(new UnderlineSpan(), 8, 10, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.info.setText(strLoadfailed);
				holder.info.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The whole tip text is the tap target, not only the styled characters.
						if(ret!=null){
							ret.retrylist();
						}
					}
				});
				break;
				
			case LAYOUTTYPE_FINAL:
				holder.icon.setImageResource(R.drawable.list_lastpage);
				break;
			case LAYOUTTYPE_RESALL:
				ImageUtil.load(data.strIconUrl, holder.icon);
				holder.name.setText(data.strName);			
				holder.size.setText(data.strMade);
				holder.score.setRating(data.strScore/2f);
				
				holder.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						buttonOnClick(data);
					}
				});
				// Uses the Button overload, because the paired layout has one button per half
				// instead of the single row's holder.button.
				setButtonView(holder.button, data);
				holder.leftview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resAllOnclic(data);
					}
				});
				// A missing right product is hidden with INVISIBLE rather than GONE, so the right
				// half keeps its space and the left half keeps its width.
				if (data.rightProductData != null) {
					holder.rightView.setVisibility(View.VISIBLE);
					ImageUtil.load(data.rightProductData.strIconUrl, holder.righticon);
					holder.rightname.setText(data.rightProductData.strName);
					holder.rightsize.setText(data.rightProductData.strMade);
					holder.rightscore.setRating(data.rightProductData.strScore/2f);
					
					holder.rightbutton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							buttonOnClick(data.rightProductData);
						}
					});
					setButtonView(holder.rightbutton, data.rightProductData);
					holder.rightView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							resAllOnclic(data.rightProductData);
						}
					});
				} else
					holder.rightView.setVisibility(View.INVISIBLE);
				break;
			case LAYOUTTYPE_SCORELIST://兑换商品
				ImageUtil.load(data.strIconUrl, holder.icon);
				holder.name.setText(data.strName);			
				// The points cost shown here is strFee, the same value ScoreButtonOnClick passes
				// to the exchange dialog as "score".
				holder.size.setText("花积分:"+data.strFee);
				holder.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ScoreButtonOnClick(data);
					}
				});
				holder.leftview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ScoreAllOnclic(data);
					}
				});

				if (data.rightProductData != null) {
					holder.rightView.setVisibility(View.VISIBLE);
					ImageUtil.load(data.rightProductData.strIconUrl, holder.righticon);
					holder.rightname.setText(data.rightProductData.strName);
					
					holder.rightsize.setText("花积分:"+data.rightProductData.strFee);
					
					holder.rightbutton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ScoreButtonOnClick(data.rightProductData);
						}
					});
					holder.rightView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ScoreAllOnclic(data.rightProductData);
						}
					});
				} else
					holder.rightView.setVisibility(View.INVISIBLE);
				break;
			case LAYOUTTYPE_SCOREINFO://我的积分
				// The user counts as bound when the phone is non-null and not blank after
				// trimming. Each branch sets visibility both ways, so a recycled header switches
				// cleanly between the two states.
				if(UserData.userphone!=null&&!UserData.userphone.trim().equals(""))//已经绑定
				{
					//已有的话界面布局
					holder.leftview.setVisibility(View.VISIBLE);
					holder.rightsize.setVisibility(View.GONE);
					holder.icon.setImageResource(GetImage(UserData.usericon));
					//right
				 	holder.righticon.setImageResource(R.drawable.personcenter_icon);
					holder.info.setText(Html.fromHtml("<u>"+mContext.getResources().getString(R.string.title_personal_center)+"</u>"));
					
					// Masks characters 3 to 6 with asterisks; for example, 12345678901 becomes
					// 123****8901. A number shorter than 7 characters throws, the mask is dropped,
					// and the phone is shown as stored.
					char[] maskedPhone= UserData.userphone.toCharArray();
					try{
						maskedPhone[3]='*';
						maskedPhone[4]='*';
						maskedPhone[5]='*';
						maskedPhone[6]='*';
						}
					catch(Exception e){
						maskedPhone=null;
					}
					holder.name.setText(maskedPhone==null?UserData.userphone:(String.valueOf(maskedPhone)));//电话
					holder.size.setText(UserData.currentscore);//当前积分
					holder.rightname.setText(mContext.getResources().getString(R.string.allscore)+UserData.totalscore);
					holder.info.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//跳转到个人中心
							mContext.startActivity(new Intent(mContext,PersonaCenterActivity.class));
						}
					});
				}
				else//没有绑定
					{
					//界面布局
					holder.leftview.setVisibility(View.GONE);
					holder.rightsize.setVisibility(View.VISIBLE);
					holder.icon.setImageResource(R.drawable.userinfo_1);
					//right
					holder.righticon.setBackgroundResource(R.drawable.bindphone_icon);
					holder.info.setText(Html.fromHtml("<u>"+mContext.getResources().getString(R.string.bindphoneinfo)+"</u>"));
					holder.info.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						JumpUtil.bindPhone(mContext);
					
					}
					});
				}
				
				// The rules link is bound in both states, bound and not bound.
				holder.ruleLink.setText(Html.fromHtml("<u>"+mContext.getResources().getString(R.string.scoreinfo)+"</u>"));
				//"积分规则"
				holder.ruleLink.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mContext.startActivity(new Intent(mContext,CreditRuleActivity.class));
					
					}
					});
				
				break;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;

	}

	/**
	 * Maps avatar codes "1" to "6" to their drawables; null or any other value falls back to
	 * userinfo_1.
	 */
	private int GetImage(String usericon) {
		if(usericon==null)
			return R.drawable.userinfo_1;
		if(usericon.equals("1"))
			return R.drawable.userinfo_1;
		if(usericon.equals("2"))
			return R.drawable.userinfo_2;
		if(usericon.equals("3"))
			return R.drawable.userinfo_3;
		if(usericon.equals("4"))
			return R.drawable.userinfo_4;
		if(usericon.equals("5"))
			return R.drawable.userinfo_5;
		if(usericon.equals("6"))
			return R.drawable.userinfo_6;
		return R.drawable.userinfo_1;
	}
	/**
	 * Sets the label, background and enabled state from iAppStatus. Status 0 shows the download
	 * label, disabled when iFileStatus is 1. Status 1 shows the installed label, always disabled.
	 * Status 2 shows the upgrade label on green, disabled when iFileStatus is 1. Any other status
	 * leaves the button as the recycled view had it.
	 */
	private void setButtonView(Button button, ProductData data) {
		switch (data.iAppStatus) {
		case 0:
			button.setBackgroundResource(R.drawable.btn_blue_bg);
			if (data.iFileStatus == 1) {
				button.setText("已下载");
				button.setEnabled(false);
			} else {
				button.setText("下载");
				button.setEnabled(true);
			}
			break;
		case 1:
			button.setBackgroundResource(R.drawable.btn_blue_bg);
			button.setText("已安装");
			button.setEnabled(false);
			break;
		case 2:
			button.setBackgroundResource(R.drawable.btn_green_bg);
			button.setText("升级");
			if (data.iFileStatus == 1)
				button.setEnabled(false);
			else
				button.setEnabled(true);
			break;
		}

		// Runs after the switch, so iFileStatus 2 overrides every app status. Example: iAppStatus
		// 2 with iFileStatus 2 ends blue, enabled, with the install label.
		if (data.iFileStatus == 2) {
			button.setBackgroundResource(R.drawable.btn_blue_bg);
			button.setText("安装");
			button.setEnabled(true);
		}
	}
	/**
	 * Same rules as the Button overload, applied to holder.button for single rows; the two need to
	 * stay in step.
	 */
	private void setButtonView(ViewHolder holder, ProductData data) {
		switch (data.iAppStatus) {
		case 0:
			holder.button.setBackgroundResource(R.drawable.btn_blue_bg);
			if (data.iFileStatus == 1) {
				holder.button.setText("已下载");
				holder.button.setEnabled(false);
			} else {
				holder.button.setText("下载");
				holder.button.setEnabled(true);
			}
			break;
		case 1:
			holder.button.setBackgroundResource(R.drawable.btn_blue_bg);
			holder.button.setText("已安装");
			holder.button.setEnabled(false);
			break;
		case 2:
			holder.button.setBackgroundResource(R.drawable.btn_green_bg);
			holder.button.setText("升级");
			if (data.iFileStatus == 1)
				holder.button.setEnabled(false);
			else
				holder.button.setEnabled(true);
			break;
		}

		if (data.iFileStatus == 2) {
			holder.button.setBackgroundResource(R.drawable.btn_blue_bg);
			holder.button.setText("安装");
			holder.button.setEnabled(true);
		}
	}
	/**
	 * Acts on the file state first. With file status 0, app status 0 queues a new, non-update
	 * download, and app status 2 goes to PackageUpdateUtil.checkSign. With file status 2, the
	 * downloaded package is installed. Any other combination only refreshes.
	 */
	private void buttonOnClick(ProductData data) {
		switch (data.iFileStatus) {
		case 0:
			if (data.iAppStatus == 0) {
				ManagerData md = ManagerUtil.getManagerData(data);
				md.isUpdateData = false;
				ManagerUtil.addDownload(md, null);
			} else if (data.iAppStatus == 2)
				PackageUpdateUtil.checkSign(mContext, data);
			break;
		case 2:
			if (data.iAppStatus == 0 || data.iAppStatus == 2)
				ManagerUtil.installDownloadData(data.strPackageName);
			break;
		}

		// Re-reads both states for this package and redraws, so the button label follows whatever
		// the download or install call has changed so far.
		data.iAppStatus = ManagerUtil.checkPackageDataState(data.strPackageName, data.iVersionCode);
		data.iFileStatus = ManagerUtil.checkDownloadDataState(data.strPackageName);
		this.notifyDataSetChanged();
	}
	/**
	 * Opens the exchange dialog with the item's id, its points cost under "score", its name, and
	 * strMade under "num".
	 */
	private void ScoreButtonOnClick(ProductData data) {
		
		//跳转到dialog
		Intent i = new Intent();
		i.setClass(mContext, ExChangeDialog.class);
		i.putExtra("id",data.strId );
		i.putExtra("score",data.strFee );
		i.putExtra("name", data.strName);
		i.putExtra("num", data.strMade);
		mContext.startActivity(i);
		
	}

	/**
	 * One holder type serves every layout. Each type fills only the fields found in its inflate
	 * case, and the rest stay null, so binding must touch only the fields its own case set.
	 */
	public static class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView info;
		public TextView size;
		public RatingBar score;
		public Button button;
		public View leftview;

		public View rightView;
		public ImageView righticon;
		public TextView rightname;
		public TextView rightsize;
		public RatingBar rightscore;
		public TextView ruleLink;

		public Button rightbutton;

		public LoadingView loading;
	}
}
