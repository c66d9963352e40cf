/*
 * Lists employees with name, position and avatar, reusing rows through a holder kept in the view
 * tag. Two independent settings drive extra icons. is_editor is fixed at construction and shows
 * the edit icon on every row. Each entity's is_selected picks between no check icon (-1),
 * unchecked and checked (1). setSelected moves the check to the employee whose custid matches and
 * redraws, and getSelectedUser returns the first checked entry or null.
 */
package com.brivalio.qiyunxinim.activity.company;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class EmployeeAdapter extends BaseAdapter{
	
	private ArrayList<EmployeeEntity> mArrayList=null;
	private LayoutInflater mLayoutInflater = null;
	private boolean is_editor=false;//编辑模式
	
	public EmployeeAdapter( Context _Context,ArrayList<EmployeeEntity> _ArrayList,boolean _is_editor){
		mLayoutInflater=LayoutInflater.from(_Context);
		mArrayList=_ArrayList;
		is_editor=_is_editor;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getSelectedUser still assumes a non-null list.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		EmployeeEntity mEmployeeEntity=mArrayList.get(position);
		EmployeeViewHodler mEmployeeViewHodler=null;
		if(convertView==null){
			// Passing the parent with attachToRoot false applies the row's layout params without
			// adding the row to the ListView itself.
			convertView=mLayoutInflater.inflate(R.layout.item_employee_layout, parent,false);
			mEmployeeViewHodler=new EmployeeViewHodler();
			mEmployeeViewHodler.nameTv=(TextView) convertView.findViewById(R.id.name_tv);
			mEmployeeViewHodler.position_tv=(TextView) convertView.findViewById(R.id.position_tv);
			mEmployeeViewHodler.avatarIv=(RoundImageView) convertView.findViewById(R.id.avatar_iv);
			mEmployeeViewHodler.editIv=(ImageView) convertView.findViewById(R.id.edit_iv);
			mEmployeeViewHodler.selected_iv=(ImageView) convertView.findViewById(R.id.selected_iv);
			convertView.setTag(mEmployeeViewHodler);
		}else{
			mEmployeeViewHodler=(EmployeeViewHodler) convertView.getTag();
		}
		
		mEmployeeViewHodler.nameTv.setText(mEmployeeEntity.nickname);
		mEmployeeViewHodler.position_tv.setText(mEmployeeEntity.position);//职位
		mEmployeeViewHodler.avatarIv.SetUrl(APIConfiguration.getAvatarUrlNormal(mEmployeeEntity.custid,1));
		
		if(is_editor)//编辑
			mEmployeeViewHodler.editIv.setVisibility(View.VISIBLE);
		else
			mEmployeeViewHodler.editIv.setVisibility(View.GONE);
		
		// -1 hides the icon; any other value shows it, with 1 drawn checked and every other value,
		// including 0, drawn unchecked.
		if(mEmployeeEntity.is_selected==-1){
			mEmployeeViewHodler.selected_iv.setVisibility(View.GONE);
		}else{
			mEmployeeViewHodler.selected_iv.setVisibility(View.VISIBLE);
			if(mEmployeeEntity.is_selected==1){
				mEmployeeViewHodler.selected_iv.setImageResource(R.drawable.icon_checked);
			}else{
				mEmployeeViewHodler.selected_iv.setImageResource(R.drawable.icon_uncheck);
			}
		}
		
		return convertView;
	}
	
	private class EmployeeViewHodler{
		private TextView nameTv,position_tv;
		private RoundImageView avatarIv;
		private ImageView editIv,selected_iv;
	}
	
	/**
	 * 改变选择的位置
	 * */
	public void setSelected(String custId){
		// A null list makes this a no-op. Otherwise every entry is overwritten, so all rows leave
		// the -1 state and show a check icon. For custids a, b, c and custId b, is_selected
		// becomes 0, 1, 0. Each entry's custid must be non-null because equals is called on it; a
		// null custId matches nothing.
		if(mArrayList!=null){
			int size=mArrayList.size();
			for(int i=0;i<size;i++){
				if(mArrayList.get(i).custid.equals(custId)){
					mArrayList.get(i).is_selected=1;//选中
				}else{
					mArrayList.get(i).is_selected=0;//未选中
				}
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 *获取选择的用户
	 * */
	public EmployeeEntity getSelectedUser(){
		// Returns the first entry whose is_selected is 1, or null if there is none.
		int size=mArrayList.size();
		EmployeeEntity mEmployeeEntity=null;
		for(int i=0;i<size;i++){
			if(mArrayList.get(i).is_selected==1){
				mEmployeeEntity=mArrayList.get(i);
				break;
			}
		}
		return mEmployeeEntity;
	}

}
