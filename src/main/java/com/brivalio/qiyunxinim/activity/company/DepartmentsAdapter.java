/*
 * Shows departments in a ListView and reuses inflated rows through a holder stored as the view
 * tag. Each row shows the name and member count, and the iv view is hidden for leaf departments.
 * In choose mode a check icon is also shown. Tapping that icon calls updateSelectedDepart, which
 * marks the matching department, clears the rest and redraws. getSelectedDepart returns the first
 * marked entry.
 */
package com.brivalio.qiyunxinim.activity.company;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * 部门适配器
 * */
public class DepartmentsAdapter extends BaseAdapter{
	
	private ArrayList<DepartmentEntity> mArrayList=null;
	private LayoutInflater mLayoutInflater = null;
	private boolean is_choose=false;//选择部门
	/**
	 * The caller's list reference is kept as is, so selection changes are written into the
	 * caller's DepartmentEntity objects.
	 */
	public DepartmentsAdapter(Context _Context,ArrayList<DepartmentEntity> _ArrayList,boolean _is_choose){
		is_choose=_is_choose;
		mLayoutInflater=LayoutInflater.from(_Context);
		mArrayList=_ArrayList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, but the selection methods index mArrayList directly
		// and assume it is non-null.
		return mArrayList==null?0:mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList==null?null:mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		final DepartmentEntity mDepartmentEntity=mArrayList.get(position);
		DepartmentViewHodler mDepartmentViewHodler=null;
		if(convertView==null){
			convertView=mLayoutInflater.inflate(R.layout.item_departments_layout, null);
			mDepartmentViewHodler=new DepartmentViewHodler();
			mDepartmentViewHodler.nameTv=(TextView) convertView.findViewById(R.id.name_tv);
			mDepartmentViewHodler.cust_count_tv=(TextView) convertView.findViewById(R.id.cust_count_tv);
			mDepartmentViewHodler.iv=(ImageView) convertView.findViewById(R.id.iv);
			mDepartmentViewHodler.selecetd_iv=(ImageView) convertView.findViewById(R.id.selecetd_iv);
			convertView.setTag(mDepartmentViewHodler);
		}else{
			mDepartmentViewHodler=(DepartmentViewHodler) convertView.getTag();
		}
		
		mDepartmentViewHodler.nameTv.setText(mDepartmentEntity.departname);
		// Concatenating with an empty string picks the CharSequence overload; an int alone would
		// be read as a string resource id.
		mDepartmentViewHodler.cust_count_tv.setText(""+mDepartmentEntity.custnum);
		
		if(mDepartmentEntity.isleaf==1){//=1代表没有下级
			// INVISIBLE rather than GONE keeps the view's space, so leaf and non-leaf rows line
			// up.
			mDepartmentViewHodler.iv.setVisibility(View.INVISIBLE);
		}else{
			mDepartmentViewHodler.iv.setVisibility(View.VISIBLE);
		}
		
		if(is_choose){
			mDepartmentViewHodler.selecetd_iv.setVisibility(View.VISIBLE);
		}else{
			mDepartmentViewHodler.selecetd_iv.setVisibility(View.GONE);
		}
		
		// Both branches set an image because a recycled row still holds the previous department's
		// icon.
		if(mDepartmentEntity.is_selected){
			mDepartmentViewHodler.selecetd_iv.setImageResource(R.drawable.icon_checked);
		}else{
			mDepartmentViewHodler.selecetd_iv.setImageResource(R.drawable.icon_uncheck);
		}
		
		// The listener is replaced on every bind so a recycled row acts on the entity it now
		// shows, captured through the final local.
		mDepartmentViewHodler.selecetd_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateSelectedDepart(mDepartmentEntity);
			}
		});
		
		return convertView;
	}
	
	private class DepartmentViewHodler{
		private TextView nameTv;
		private TextView cust_count_tv;
		private ImageView iv,selecetd_iv;
	}
	/**
	 * 改变选择的位置
	 * */
	public void updateSelectedDepart(DepartmentEntity mDepartmentEntity){
		// Matching uses departid and entid together. Selecting (entid 3, departid 7) sets every
		// entry with that pair to true and all others to false, and notifyDataSetChanged then
		// rebinds rows to show the new icons.
		int size=mArrayList.size();
		for(int i=0;i<size;i++){
			if(mDepartmentEntity.departid==mArrayList.get(i).departid&&
					mDepartmentEntity.entid==mArrayList.get(i).entid){
				mArrayList.get(i).is_selected=true;
			}else{
				mArrayList.get(i).is_selected=false;
			}
		}
		notifyDataSetChanged();
	}
	/**
	 *获取选择的部门
	 * */
	public DepartmentEntity getSelectedDepart(){
		// Returns the first selected entry, or null when nothing has been tapped yet.
		int size=mArrayList.size();
		DepartmentEntity mDepartmentEntity=null;
		for(int i=0;i<size;i++){
			if(mArrayList.get(i).is_selected){
				mDepartmentEntity=mArrayList.get(i);
				break;
			}
		}
		return mDepartmentEntity;
	}
	
}
