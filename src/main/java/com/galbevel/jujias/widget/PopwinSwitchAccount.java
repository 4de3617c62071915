/*
 * Shows the saved accounts as a drop-down list under an anchor view, each row holding a type icon,
 * a display name and a delete icon. The popup and its adapter read the same List the caller passed
 * in, so the caller edits that list and then calls updateAdapter to redraw and shrink the popup. A
 * tap on a row goes to the item listener. A tap on a delete icon goes to the click listener with
 * the icon view, whose tag holds the row position. showPop works as a toggle.
 */
package com.galbevel.jujias.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbevel.jujias.mvpBean.AccountBean;
import com.ztgame.mobileappsdk.common.ResourceUtil;

import java.util.List;

public class PopwinSwitchAccount extends PopupWindow{
	private int popWidth;
	private int popHeight;
	private View popView;
	private Activity mActivity;
	private ListView pop_account_listview;
	private List<AccountBean> dataList;
	private PopAccountAdapter adapter;
	/**
	 * Receives row taps and must be set before the list can be tapped.
	 */
	private OnPopItemClicklListener mItemListener;
	private OnPopClickListener mListener;
	public void setOnPopItemClickListener(OnPopItemClicklListener listener){
		mItemListener=listener;
	}
	public void setOnPopClickListener(OnPopClickListener listener){
		this.mListener=listener;
	}

	public PopwinSwitchAccount(Activity activity, List<AccountBean> data, int width, int height) {
		this.mActivity  = activity;
		this.dataList = data;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		popView = inflater.inflate(ResourceUtil.getLayoutId(activity, "pop_switch_account"), null);
		initListView();
		this.setContentView(popView);
		// A width of zero or less means wrap content, and popWidth is then -1, which update leaves
		// as it is.
		if (width>0) {
			this.setWidth(width);
			this.popWidth  = this.getWidth();
		}else {
			this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.popWidth = -1;
		}
		// The height argument is one row's height. With three or more accounts the popup is fixed
		// at three rows (120 gives 360) and the list scrolls. With fewer it wraps its content and
		// popHeight stays 0, which updateAdapter reads as not fixed.
		if (height>0 && dataList.size()>=3) {
			this.setHeight(height*3);
			this.popHeight = this.getHeight();
		} else {
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		this.setFocusable(true);
		
		this.setOutsideTouchable(true);
		
		// 刷新状态
		this.update();
		
		ColorDrawable dw = new ColorDrawable(0x00000000);
		
		// 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
		this.setBackgroundDrawable(dw);
	}
	private void initListView() {
		 pop_account_listview= (ListView) popView.findViewById(ResourceUtil.getId(mActivity, "pop_account_listview"));
		 pop_account_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mItemListener.onItemClick(parent, view, position, id);
			}
		});
		 adapter = new PopAccountAdapter(mActivity,dataList);
		 pop_account_listview.setAdapter(adapter);
	}
	/**
	 * Once fewer than three accounts are left in the shared list, a popup fixed at three rows
	 * shrinks to the rows left, its width kept. A popup built with fewer rows wraps its content and
	 * shrinks by itself.
	 */
	public void updateAdapter(int position) {
		adapter.notifyDataSetChanged();
		// The division runs first: a fixed height of 360 with two accounts left gives 360 / 3 * 2
		// = 240.
		if (dataList.size()<3 && this.popHeight>0) {
			this.update(this.popWidth,this.popHeight/3*dataList.size());
		}
		
	}

	public void showPop(View parent) {
		// Shows only when hidden and the list has accounts. A call while the popup is showing, or
		// with a null or empty list, dismisses it instead.
		if (!this.isShowing() && dataList != null && dataList.size() > 0) {
			this.showAsDropDown(parent);
		}else{
			this.dismiss();
		}
	}
	/**
	 * Binds rows from the list handed over by the popup, using the position as the item id.
	 */
	class PopAccountAdapter extends BaseAdapter{
		private List<AccountBean> data;
		private LayoutInflater inflater;
		private Context mContext;

		public PopAccountAdapter(Context mContext,List<AccountBean> data) {
			super();
			this.mContext=mContext;
			this.inflater = LayoutInflater.from(mContext);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row inflates the item layout once and keeps its three views in a ViewHolder on
			// the row's tag; a recycled row reads them back from there.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(ResourceUtil.getLayoutId(mContext, "pop_switch_account_item"), null);
				viewHolder.pop_tv_account = (TextView) convertView.findViewById(ResourceUtil.getId(mContext, "pop_tv_account"));
				viewHolder.pop_img_del = (ImageView) convertView.findViewById(ResourceUtil.getId(mContext, "pop_img_del"));
				viewHolder.pop_img_account_type = (ImageView) convertView.findViewById(ResourceUtil.getId(mContext, "pop_img_account_type"));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Set on every call, as a recycled row now shows another position.
			viewHolder.pop_img_del.setTag(position);
			viewHolder.pop_img_account_type.setTag(position);
			AccountBean bean = data.get(position);
			// Type 1 maps to the passport icon, 2 to the mobile icon and any other value to the
			// guest icon, the same mapping GiantToast uses.
			if (bean.getType() == 1){
				viewHolder.pop_img_account_type.setImageResource(ResourceUtil.getDrawableId(mContext, "ic_item_acc_txz"));
			}else if (bean.getType() == 2){
				viewHolder.pop_img_account_type.setImageResource(ResourceUtil.getDrawableId(mContext, "ic_item_acc_mobile"));
			}else {
				viewHolder.pop_img_account_type.setImageResource(ResourceUtil.getDrawableId(mContext, "ic_item_acc_youke"));
			}
			viewHolder.pop_tv_account.setText(bean.getView_name());
			// A fresh listener on each bind hands the delete icon itself to mListener, which can
			// read the row position from its tag.
			viewHolder.pop_img_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onClick(v);
				}
			});

			return convertView;
		}
		class ViewHolder {
			private TextView pop_tv_account;
			private ImageView pop_img_del,pop_img_account_type;

		}

	}

	public interface OnPopItemClicklListener{
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}
	public interface  OnPopClickListener{
		void onClick(View view);
	}
	
}
