/*
 * Shows post images as thumbnails and opens a full-screen viewer when one is tapped. Each row
 * binds one FileMessage: it builds a small-image URL from the file id and hash and shows the view
 * only when that URL is not empty. A tap builds full-size URLs for every picture in the current
 * list and passes them, along with the tapped one, to PictureShowActivity.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alvotor.ui.MaskImageView;
import com.qiyunxin.android.http.adapter.QiYunXinAdapter;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.views.PictureShowActivity;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class DynamicPicAdapter extends QiYunXinAdapter {
    /**
     * Public, and replaced by reference in the constructor and in setData. The click handler reads
     * it at tap time, so it sees whichever list is current then.
     */
    public ArrayList<FileMessage> picArraylist = new ArrayList<>();
    private Context mContext;

    public DynamicPicAdapter(Context _Context, ArrayList<FileMessage> _picArraylist) {
        picArraylist = _picArraylist;
        mContext = _Context;
    }

    public void setData(ArrayList<FileMessage> _picArraylist) {
        picArraylist = _picArraylist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return picArraylist == null ? 0 : picArraylist.size();
    }

    @Override
    public Object getItem(int position) {
        return picArraylist == null ? 0 : picArraylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DynamicPicViewHolder mDynamicPicViewHolder;
        if (convertView == null) {
            mDynamicPicViewHolder = new DynamicPicViewHolder();
            // The holder is created once per inflated row and reused through the tag.
            convertView = View.inflate(mContext, R.layout.item_dynamic_img, null);
            mDynamicPicViewHolder.pic = (MaskImageView) convertView.findViewById(R.id.send_img);
            convertView.setTag(mDynamicPicViewHolder);
        } else {
            mDynamicPicViewHolder = (DynamicPicViewHolder) convertView.getTag();
        }

        String tempUrl = APIConfiguration.getFileSmallDownloadPath(picArraylist.get(position).fileid, picArraylist.get(position).filehash);
        // Hidden first so that a recycled row never shows an earlier picture when this entry has
        // no usable URL.
        mDynamicPicViewHolder.pic.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(tempUrl)) {
            mDynamicPicViewHolder.pic.SetUrl(tempUrl);
            AddRecycleMaskImageView(mDynamicPicViewHolder.pic);
            mDynamicPicViewHolder.pic.setVisibility(View.VISIBLE);

            mDynamicPicViewHolder.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilt on each tap from the current list, in list order, so the tapped
                    // image sits at index position within it.
                    ArrayList<String> large = new ArrayList<>();
                    int count = picArraylist.size();
                    for (int i = 0; i < count; i++) {
                        large.add(APIConfiguration.getFileDownloadPath(picArraylist.get(i).fileid, picArraylist.get(i).filehash));
                    }
                    Intent i = new Intent(mContext, PictureShowActivity.class);
                    i.putExtra("content", APIConfiguration.getFileDownloadPath(picArraylist.get(position).fileid, picArraylist.get(position).filehash));
                    i.putStringArrayListExtra("imgList", large);
                    // The same full-size list is sent under both keys.
                    i.putStringArrayListExtra("imgListSmall", large);
                    mContext.startActivity(i);
                }
            });
        }
        return convertView;
    }

    private class DynamicPicViewHolder {
        private MaskImageView pic;
    }

    public interface IDeleteListener {
        public void onDelete(int position);
    }
}
