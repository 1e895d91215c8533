/*
 * Shows a scrolling list of coupon offers whose data lives in a per-adapter SQLite table, building
 * every row in code and adding one extra loading row while more results may exist. The constructor
 * and reset seed the table from an initial JSON payload, then read the paging cursor (index,
 * price, ratio, weight, end flag) back from the newest stored row. When the list binds the loading
 * row, getView starts a single JsonLoadTask on the shared executor with a URL from buildUrl, and
 * its callbacks update total, pageCount and the cursor on the UI thread. Buy taps go through
 * openUrl, which rewrites the pid and prefers the app scheme when isTaobaoInstalled finds the app.
 */
package com.obtalia.apps.android.views.image;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtalia.apps.android.R;
import com.obtalia.apps.android.common.ExecutorHolder;
import com.obtalia.apps.android.common.Sink;
import com.obtalia.apps.android.common.TaoSettings;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row positions 0 to total-1 map to cache rids 1 to total, and position total is the loading row
 * while isOver is false.
 */
class CouponAdapter extends BaseAdapter {

	/**
	 * Template endpoint; buildUrl swaps its last path segment for the page number or index cursor
	 * and keeps its query string.
	 */
	String url="";
	/**
	 * Non-null only while a request is running, so repeated binds of the loading row don't start a
	 * second request; both callbacks clear it.
	 */
	JsonLoadTask loader;
	/**
	 * GoodsIDs already inserted by loadItems; a repeated ID in the payload is skipped rather than
	 * stored twice.
	 */
	Set<String> seenIds=new HashSet<>();
	
	/**
	 * Holds the child views of one row so a recycled row can be rebound without rebuilding;
	 * loadingView and itemView are toggled so a row shows either the spinner or a coupon.
	 */
	private final class ViewHolder {
		TextView priceView;
		TextView titleView;
		LinearLayout buyButton;
		TextView faceValueView;
		TextView soldView;
		AsyncImageView image;
		View loadingView;
		View itemView;
		TextView buyText;
	}

	Activity activity;
	PagingMode mode;
	CouponClickListener listener;

	/**
	 * Pages loaded so far, first derived as ceil(total / 20): 45 cached items give (45 + 19) / 20
	 * = 3; sent as the page number in BY_PAGE mode and incremented after each successful load.
	 */
	int pageCount;
	/**
	 * Number of coupon rows; while isOver is false the row at position total is the loading row.
	 */
	int total;
	CouponCache cache;
	/**
	 * Cursor for BY_LAST_IDX requests, together with ratio, price and weight; all come from the
	 * newest stored row or from the last load result.
	 */
	int lastIdx;
	boolean isOver;
	private Activity hostActivity;
	/**
	 * Static, so every adapter shares it and each new adapter overwrites it; openUrl substitutes
	 * it into click URLs.
	 */
	private static String pid;
	Double ratio;
	Double price;
	int weight;
	/**
	 * Base spacing unit in pixels (10dp), reused for paddings, the buy bar height and the divider
	 * decoration size.
	 */
	int gap;

	/**
	 * Rounds to the nearest pixel: 10dp at density 2.75 is 27.5 + 0.5 = 28.0, truncated to 28.
	 */
	private int dpToPx(int dp){
		return (int) (dp*activity.getResources().getDisplayMetrics().density+0.5f);
	}

	/**
	 * html may be empty, which leaves the table empty, so total is 0, getCount is 1 and the first
	 * bind of position 0 starts a load.
	 */
	public CouponAdapter(Activity activity,String url,PagingMode mode,CouponClickListener listener,String html,String itemId) {
		hostActivity=activity;
		pid=TaoSettings.getPid(activity);
		cache=new CouponCache();
		// A random UUID with hyphens removed gives a fresh table name that is a valid SQL
		// identifier, so this adapter doesn't share rows with another instance.
		cache.init(activity, "tb_"+UUID.randomUUID().toString().replace("-", ""));
		// Runs before the fields below are assigned, which works because loadItems does not read
		// activity, listener, url or mode.
		loadItems(html, itemId);
		
		this.activity=activity;
		this.listener=listener;
		this.url=url;

		this.mode = mode;
		total = cache.count();
		pageCount = (total + 19) / 20;
		// On an empty table loadState leaves index 0, isOver false, weight 0 and ratio and price
		// null.
		CouponCache.CacheState state = cache.loadState();
		this.lastIdx = state.index;
		this.isOver = state.isOver;
		this.ratio=state.ratio;
		this.price=state.price;
		this.weight=state.weight;
		gap=dpToPx(10);
	}
	
	private ShapeDrawable createRoundedDrawable(int r,int color){
		// Eight radii are x and y for each of the four corners; with no inner rectangle the shape
		// is a filled rounded rectangle.
		float[] outerR = new float[] { r, r, r, r, r, r, r, r };
		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		ShapeDrawable r1 = new ShapeDrawable(rr);
		r1.getPaint().setColor(color);		
		return r1;
	}

	private View buildItemView(final ViewHolder holder) {
		// A FrameLayout so the overlay added last can sit on top of the content column at full
		// size.
		FrameLayout rl = new FrameLayout(activity);
		
		rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout fl = new LinearLayout(activity);
		fl.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		fl.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout imageAndDesc = new LinearLayout(activity);
		imageAndDesc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		imageAndDesc.setOrientation(LinearLayout.HORIZONTAL);
		imageAndDesc.setGravity(Gravity.CENTER_VERTICAL);
		
		int padding = dpToPx(5);
		int imageWidth=dpToPx(120);
		int imageHeight=imageWidth;
		AsyncImageView image = new AsyncImageView(activity);
		image.setLayoutParams(new ViewGroup.LayoutParams(imageWidth, imageHeight));
		image.setPadding(padding, padding, padding, padding);
		imageAndDesc.addView(image);
		holder.image = image;
		
		LinearLayout imgDesc = new LinearLayout(activity);
		imgDesc.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		imgDesc.setOrientation(LinearLayout.VERTICAL);
		
		// title
		TextView titleView = new TextView(activity);
		titleView.setTextSize(14);
		titleView.setTextColor(Color.DKGRAY);
		imgDesc.addView(titleView);
		holder.titleView = titleView;
		// coupon badge
		imgDesc.addView(createCouponBadge(holder));
		imgDesc.addView(createPriceRow(holder));
		imgDesc.addView(createBuyBar(holder));
		imageAndDesc.addView(imgDesc);
		fl.addView(imageAndDesc);
		fl.addView(createDivider());
		rl.addView(fl);

		// overlay that highlights the whole item while pressed
		LinearLayout layout = new LinearLayout(activity);
		layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		layout.setBackground(createPressedBackground());
		rl.addView(layout);
		return rl;

	}

	private View createDivider() {
		// A 6dp light band containing a 3dp strip tiled with the decoration bitmap.
		LinearLayout b=new LinearLayout(activity);
		b.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(6)));
		b.setBackgroundColor(0xfff3f3f3);
		b.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout c=new LinearLayout(activity);
		c.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(3)));
		
		Bitmap bm=BitmapFactory.decodeResource(activity.getResources(), R.drawable.flower_deco);
		
		// Scales the bitmap so its height becomes gap/2 pixels; gap/2 is integer division, so gap
		// 27 gives 13, and a 40px-tall bitmap is scaled by 13/40 = 0.325.
		float scale=(gap/2	*1.0f)/bm.getHeight();
		
		Matrix m = new Matrix();
		m.postScale(scale,scale);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0,bm.getWidth(), bm.getHeight(), m, true);
		BitmapDrawable bd = new BitmapDrawable(activity.getResources(),resizedBitmap);
		// REPEAT on both axes tiles the scaled bitmap across the strip instead of stretching it.
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bd.setDither(true);
		c.setBackgroundDrawable(bd);
		b.addView(c);
		return b;
	}

	private View createBuyBar(final ViewHolder holder) {
		LinearLayout buyButton = new LinearLayout(activity);
		// Height is gap*3 (about 30dp) and the corner radius 15dp, about half of it, so both ends
		// are fully rounded.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, gap*3);
		
		buyButton.setLayoutParams(lp);
		buyButton.setOrientation(LinearLayout.HORIZONTAL);
		buyButton.setGravity(Gravity.CENTER_VERTICAL);
		ShapeDrawable stateDrawable=createRoundedDrawable(dpToPx(15), 0xffff614f);
		buyButton.setBackgroundDrawable(stateDrawable);
		buyButton.setPadding(gap, 0, gap, 0);
		ImageView cart = new ImageView(activity);
		cart.setLayoutParams(new ViewGroup.LayoutParams(dpToPx(22),dpToPx(20)));
		cart.setImageResource(R.drawable.cart);
		buyButton.addView(cart);

		TextView buyText = new TextView(activity);
		buyText.setTextSize(14);
		buyText.setTextColor(Color.WHITE);
		buyText.setPadding(gap/2, 0, 0, 0);
		buyButton.addView(buyText);
		holder.buyText = buyText;
		holder.buyButton = buyButton;
		return buyButton;
	}

	private View createCouponBadge(final ViewHolder holder) {
		LinearLayout badge = new LinearLayout(activity);
		badge.setOrientation(LinearLayout.HORIZONTAL);
		badge.setGravity(Gravity.CENTER_VERTICAL);

		TextView faceValue = new TextView(activity);
		int couponWidth=dpToPx(100);
		// Keeps the coupon_bg aspect ratio of 178:42; at 200px wide the height is 200*42/178 = 47
		// with integer division.
		int h=couponWidth*42/178;
		faceValue.setLayoutParams(new ViewGroup.LayoutParams(couponWidth,h));
		faceValue.setBackgroundResource(R.drawable.coupon_bg);
		faceValue.setGravity(Gravity.CENTER);
		faceValue.setTextSize(14);
		faceValue.setTextColor(Color.WHITE);
		badge.addView(faceValue);
		holder.faceValueView = faceValue;

		TextView sold = new TextView(activity);
		sold.setTextSize(11);
		sold.setPadding(gap/2, 0, 0, 0);
		sold.setTextColor(Color.GRAY);
		badge.addView(sold);
		holder.soldView = sold;

		return badge;
	}

	private View createPriceRow(final ViewHolder holder) {
		RelativeLayout priceLine = new RelativeLayout(activity);
		priceLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout left = new LinearLayout(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		left.setLayoutParams(params);
		left.setOrientation(LinearLayout.HORIZONTAL);
		// Bottom gravity lines the small label and the larger price text up along their bottom
		// edges.
		left.setGravity(Gravity.BOTTOM);

		TextView priceFixed = new TextView(activity);
		priceFixed.setTextSize(14);
		priceFixed.setTextColor(0xff582827);
		priceFixed.setText("券后价");
		left.addView(priceFixed);

		TextView priceView = new TextView(activity);
		priceView.setTextSize(20);
		priceView.setTextColor(Color.RED);
		left.addView(priceView);
		holder.priceView = priceView;

		priceLine.addView(left);

		// The tags on the right are fixed text and not stored in the holder, so every item shows
		// them.
		LinearLayout right = new LinearLayout(activity);
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
		right.setLayoutParams(rightParams);
		right.setPadding(0, 0, gap/2, 0);
		right.setOrientation(LinearLayout.HORIZONTAL);

		TextView mail=new TextView(activity);
		int p=dpToPx(4);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, p, 0);
		mail.setLayoutParams(lp);
		mail.setTextSize(12);
		mail.setTextColor(Color.RED);
		mail.setText("包邮");
		mail.setBackgroundDrawable(createTagBackground());
		mail.setPadding(p, 0, p, 0);
		right.addView(mail);

		TextView seckill=new TextView(activity);
		seckill.setTextSize(12);
		seckill.setTextColor(Color.RED);
		seckill.setText("秒杀");
		seckill.setBackgroundDrawable(createTagBackground());
		seckill.setPadding(p, 0, p, 0);
		right.addView(seckill);
		priceLine.addView(right);
		return priceLine;
	}

	private GradientDrawable createTagBackground() {
		GradientDrawable g=new GradientDrawable();
		g.setColor(Color.WHITE);
		
		g.setStroke(dpToPx(1), Color.RED);
		return g;
	}

	private String buildUrl() {
		String pi = "0";
		String tail="";
		
		switch (mode) {
		case BY_PAGE:
			pi = pageCount + "";
			break;
		case BY_LAST_IDX:
			pi = lastIdx + "";
			String mp="";
			if(url.contains("order=3") || url.contains("order=2"))
				mp="&mp="+price;
			
			tail="&w="+weight+"&radio="+ratio+mp;
			break;
		default:
			break;
		}
		// Everything after the last slash is replaced by the cursor; the query string from ?
		// onward is kept, or left off when url has none.
		int idx = url.lastIndexOf("/");
		int to=url.indexOf("?");
		String pre=url.substring(0,idx)+("/"+pi);
		String last=to<0?"":url.substring(to);
		
		return pre+last+tail;
	}

	private void openUrl(String url) {
		if (!url.startsWith("http")) return;
		
		
		// Keeps only the text before the first pid= and appends this app's pid, so parameters
		// after the old pid are dropped: ...?a=1&pid=X&b=2 becomes ...?a=1&pid=P.
		url=url.split("pid=")[0] + "pid=" + pid;
		
		if (!isTaobaoInstalled()) {
			openUri(url);
		} else {
			String dest=url+"&point=%7B%22from%22:%22h5%22,%22pid%22:%22"+pid+"%22,%22url%22:%22https://uland.taobao.com/coupon/edetail%22%7D";
			if(dest.startsWith("http://"))
				dest=dest.replace("http://", "taobao://");
			if(dest.startsWith("https://"))
				dest=dest.replaceFirst("https://", "taobao://");
			
			// startActivity throws when no activity handles the app scheme, so the catch falls
			// back to the http form of the link.
			try {
				openUri(dest);
			} catch (Exception e) {
				openUri(url);
			}
		}
	}

	/**
	 * Parses a payload object with a d array of goods and an isOver flag, storing each new entry
	 * as one cache row in array order.
	 */
	private void loadItems(String html,String itemId) {
		if (TextUtils.isEmpty(html))return;
		try {
			JSONObject obj = new JSONObject(html);
			JSONArray arr = obj.optJSONArray("d");
			int len=arr.length();
			boolean isOver=obj.optBoolean("isOver");
			for (int i = 0; i < len; i++) {
				JSONObject curJson = arr.optJSONObject(i);
				final String id=curJson.optString("GoodsID");
				// itemId excludes one goods entry; an empty itemId, as reset passes, also skips
				// entries without GoodsID because optString returns an empty string for a missing
				// key.
				if(seenIds.contains(id) || id.equals(itemId)){
					Sink.consume("repeat id "+id);
					continue;
				}
				if (curJson != null) {
					// The end flag is stamped only on the final array element so loadState, which
					// reads the newest row, can restore isOver; if that element is skipped the
					// flag is not stored.
					if(isOver && i==len-1)
						try {
							curJson.put("isOver", isOver);
						} catch (JSONException e) {
						}
					seenIds.add(id);
					cache.insert(curJson);	
				}
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Switches to a new URL and mode with a fresh table and duplicate set, reseeding from html and
	 * rereading the cursor as the constructor does; CouponListView.load notifies the list
	 * afterwards.
	 */
	public void reset(String url,PagingMode mode,String html){
		seenIds=new HashSet<>();
		cache=new CouponCache();
		cache.init(hostActivity, "tb_"+UUID.randomUUID().toString().replace("-", ""));
		loadItems(html,"");
		this.mode=mode;
		this.url=url;
		total = cache.count();
		pageCount = (total + 19) / 20;
		CouponCache.CacheState state = cache.loadState();
		this.price=state.price;
		this.ratio=state.ratio;
		this.lastIdx = state.index;
		this.isOver = state.isOver;
	}
	
	
	private StateListDrawable createPressedBackground(){
		StateListDrawable drawable = new StateListDrawable();
		ColorDrawable normal=new ColorDrawable(Color.TRANSPARENT);
		ColorDrawable pressed = new ColorDrawable(0x80ffffff);
		
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		// The empty state set matches every state, so it must follow the pressed entry;
		// StateListDrawable uses the first match.
		drawable.addState(new int[] {  }, normal);
		
		return drawable;
	}

	@Override
	public View getView(int position, View oldView, ViewGroup parent) {
		final ViewHolder holder;
		// New rows hold both a loading view and a coupon view, and each bind shows one and hides
		// the other.
		if (oldView == null) {
			holder = new ViewHolder();

			LinearLayout view = new LinearLayout(activity);
			oldView = view;
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			view.setBackgroundColor(Color.WHITE);
			view.setOrientation(LinearLayout.VERTICAL);

			LinearLayout loadingView = createLoadingView();
			view.addView(loadingView);
			holder.loadingView = loadingView;

			View itemView = buildItemView(holder);
			view.addView(itemView);
			holder.itemView = itemView;

			view.setTag(holder);
		} else {
			holder = (ViewHolder) oldView.getTag();
			// Clears the recycled row's old picture so it doesn't show while the new image loads.
			holder.image.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		// the extra last row triggers loading of the next page
		if (!isOver && position == total) {
			holder.loadingView.setVisibility(View.VISIBLE);
			holder.itemView.setVisibility(View.GONE);
			// Binds of the loading row during a request only show the spinner.
			if (loader == null) {
				loader = new JsonLoadTask(activity, cache, buildUrl(),
						new ResultListener() {
							@Override
							public void onLoaded(final CouponItem item,final int succ,final boolean isOv,final int lastIndex,
									final Double lastPrice,final Double lastRatio,final int lastWeight) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Cleared on the UI thread in the same step that updates
										// total and lastIdx, so the next request uses the new cursor.
										loader = null;
										// First page into an empty list: no row holds a coupon
										// yet, so the whole list is refreshed with the new total.
										if (total == 0) {
											pageCount++;
											isOver = isOv;
											total = succ;
											lastIdx=lastIndex;
											price=lastPrice;
											ratio=lastRatio;
											weight=lastWeight;
											notifyDataSetChanged();
										} else {
											// Otherwise the loading row's own holder is filled
											// with the returned item, and notifyDataSetChanged
											// then rebinds the list with the new count.
											weight=lastWeight;
											pageCount++;
											price=lastPrice;
											ratio=lastRatio;
											isOver = isOv;
											total += succ;
											lastIdx=lastIndex;
											holder.loadingView.setVisibility(View.GONE);
											holder.itemView.setVisibility(View.VISIBLE);
		
											holder.image.setImageAsync(item.imageUrl);
											holder.titleView.setText(item.title);
											holder.faceValueView.setText(item.couponPrice
													+ "元  优惠券");
											holder.soldView.setText("已抢购"
													+ item.receivedCount + "件！");
											holder.priceView.setText(item.price + "元");
											if (item.isTmall == 0)
												holder.buyText.setText("去淘宝领券购买");
											else
												holder.buyText.setText("去天猫领券购买");
											holder.itemView
													.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															if (listener != null)
																listener.onItemClick(item.json);
														}
													});

											holder.buyButton
													.setOnClickListener(new View.OnClickListener() {
														public void onClick(View v) {
															openUrl(item.clickUrl);
														};
													});
		
											notifyDataSetChanged();
										}
									}
								});
							}

							@Override
							public void onFailure() {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// isOver stays unchanged, so the loading row is still
										// counted and binding it again starts a new request once
										// loader is cleared.
										holder.loadingView
												.setVisibility(View.GONE);
										Toast toast = Toast.makeText(activity,
												"没有更多了！", Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
										loader = null;
									}
								});
							}
						});
				ExecutorHolder.executor.execute(loader);
			}
		} else {
			holder.loadingView.setVisibility(View.GONE);
			holder.itemView.setVisibility(View.VISIBLE);

			// Cache rids start at 1 in insertion order, so position 0 reads rid 1.
			int idx = position + 1;
			final CouponItem item = cache.getItem(idx);
			holder.image.setImageAsync(item.imageUrl);
			holder.titleView.setText(item.title);
			holder.faceValueView.setText(item.couponPrice + "元  优惠券");
			holder.soldView.setText("已抢购" + item.receivedCount + "件！");
			holder.priceView.setText(item.price + "元");
			if (item.isTmall == 0)
				holder.buyText.setText("去淘宝领券购买");
			else
				holder.buyText.setText("去天猫领券购买");
			
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onItemClick(item.json);
				}
			});

			holder.buyButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reports the tap with type p and the goods ID, then opens the link whether or
					// not a listener is set.
					if (listener != null)
						listener.onBuyClick("p", item.goodsId);
					openUrl(item.clickUrl);
				}

			});
		}
		return oldView;
	}

	@Override
	public int getCount() {
		// Adds the loading row while more may come: total 20 with isOver false gives 21 rows, the
		// last being the loading row.
		return isOver?total:total+1;
	}

	@Override
	public Object getItem(int position) {
		// No per-position object or ID is exposed; taps reach callers through CouponClickListener
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private LinearLayout createLoadingView() {
		LinearLayout loadingView = new LinearLayout(activity);
		loadingView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		loadingView.setOrientation(LinearLayout.VERTICAL);
		loadingView.setGravity(Gravity.CENTER_HORIZONTAL);
		loadingView.setPadding(0, gap, 0, gap);

		ProgressBar prog = new ProgressBar(activity, null,
				android.R.attr.progressBarStyleSmall);
		loadingView.addView(prog);

		TextView loadingText = new TextView(activity);
		loadingText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		loadingText.setTextSize(14);
		loadingText.setPadding(0, gap/2, 0, 0);
		loadingText.setTextColor(Color.GRAY);
		loadingText.setGravity(Gravity.CENTER);
		loadingText.setText("正在加载...");
		loadingView.addView(loadingText);
		return loadingView;
	}

	private void openUri(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK lets the target app start in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		activity.startActivity(intent);
	}

	/**
	 * Scans every installed package for a case-insensitive match of the app's package name.
	 */
	private boolean isTaobaoInstalled() {
		PackageManager packageManager = activity.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		boolean taobaoExist = false;
		for (int i = 0; i < pinfo.size(); i++) {
			String pn = pinfo.get(i).packageName;
			if (pn.equalsIgnoreCase("com.taobao.taobao")) {
				taobaoExist = true;
				break;
			}
		}
		return taobaoExist;
	}
}
