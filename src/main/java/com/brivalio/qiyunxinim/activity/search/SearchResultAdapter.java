/*
 * Supplies the rows of the search result list, one per user, showing nickname, area, avatar and a
 * sex icon. It works directly on the list object it is given rather than a copy. setData swaps in
 * a new page-1 list, while addData appends a later page into the current list and refreshes the
 * view. getView reuses recycled rows through a tag-stored holder so each row looks up its child
 * views only once.
 */
package com.brivalio.qiyunxinim.activity.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {
    private ArrayList<QYXUserEntity> arrayList = new ArrayList<>();
    private LayoutInflater mLayoutInflater = null;

    public SearchResultAdapter(Context _Context, ArrayList<QYXUserEntity> _ArrayList) {
        super();
        mLayoutInflater = LayoutInflater.from(_Context);
        // Keeps the caller's list object itself, so addData later appends into that same list.
        arrayList = _ArrayList;
    }

    public void addData(ArrayList<QYXUserEntity> _ArrayList) {
        // Appending and then notifying keeps earlier rows in place while the next page shows below
        // them.
        arrayList.addAll(_ArrayList);
        notifyDataSetChanged();
    }

    public void setData(ArrayList<QYXUserEntity> _ArrayList) {
        // Replaces the reference rather than the contents, which leaves the previous list object
        // untouched.
        arrayList = _ArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view stays empty instead of failing.
        return (arrayList == null ? 0 : arrayList.size());
    }

    @Override
    public Object getItem(int position) {
        return (arrayList == null ? null : arrayList.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Row position doubles as the id because the entities carry no numeric key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QYXUserEntity mQyxUserEntity = arrayList.get(position);
        SearchResultViewHodler mSearchResultViewHodler = null;
        // Only new rows inflate the layout and look up their children; recycled rows reuse the
        // holder kept in the view's tag.
        if (convertView == null) {
            mSearchResultViewHodler = new SearchResultViewHodler();
            convertView = mLayoutInflater.inflate(R.layout.item_search_result_layout, null);
            mSearchResultViewHodler.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            mSearchResultViewHodler.areaTv = (TextView) convertView.findViewById(R.id.areaTv);
            mSearchResultViewHodler.sexIv = convertView.findViewById(R.id.sexIv);
            mSearchResultViewHodler.avatarIv =  convertView.findViewById(R.id.avatar);
            convertView.setTag(mSearchResultViewHodler);
        } else {
            mSearchResultViewHodler = (SearchResultViewHodler) convertView.getTag();
        }

        mSearchResultViewHodler.nameTv.setText(mQyxUserEntity.nickname);
        mSearchResultViewHodler.areaTv.setText(mQyxUserEntity.area);
        mSearchResultViewHodler.avatarIv.SetUrl(APIConfiguration.getAvatarUrlNormal(mQyxUserEntity.custid, 1));
         // Both branches set an image, so a recycled row never keeps the previous user's icon;
         // only 0 maps to woman.
         if(mQyxUserEntity.sex==0){
             mSearchResultViewHodler.sexIv.setImageResource(R.drawable.icon_woman);
         }else{
             mSearchResultViewHodler.sexIv.setImageResource(R.drawable.icon_man);
         }
        return convertView;
    }


    private class SearchResultViewHodler {

        private TextView nameTv;
        private TextView areaTv;
        private ImageView sexIv;
        private RoundImageView avatarIv;
    }
}
