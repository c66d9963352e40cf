/*
 * Maps the caller's list of picture paths to the cells of a grid. The list is stored by reference,
 * not copied, so the caller's later edits appear after setData or notifyDataSetChanged. Each cell
 * either shows the add icon with the caller's add listener or loads its path and reports its index
 * to the delete listener.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.alvotor.ui.MaskImageView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * The picture grid of a new post. A "" path is the add tile, which runs the add listener; a tap on
 * a picture asks the delete listener to remove that index.
 */
public class SendDynamicPicAdapter extends android.widget.BaseAdapter {

    public interface IDeleteListener {
        void onDelete(int index);
    }

    private Activity mActivity;
    private ArrayList<String> paths;
    private View.OnClickListener addListener;
    private IDeleteListener deleteListener;

    public SendDynamicPicAdapter(Activity activity, ArrayList<String> paths, View.OnClickListener addListener,
                                 IDeleteListener deleteListener) {
        this.mActivity = activity;
        this.paths = paths;
        this.addListener = addListener;
        this.deleteListener = deleteListener;
    }

    /**
     * Takes the new list by reference and redraws at once.
     */
    public void setData(ArrayList<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public String getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its old click listener until a branch below replaces it, which is
        // why both branches set one.
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_dynamic_img, null);
        }
        MaskImageView pic = (MaskImageView) convertView.findViewById(R.id.send_img);
        if ("".equals(paths.get(position))) {
            pic.setImageResource(R.drawable.dynamic_add_pic);
            pic.setOnClickListener(addListener);
        } else {
            pic.SetUrl(paths.get(position));
            // position is captured for each bind, so a reused cell reports the index it was last
            // bound to, for example 2 once it shows the third path.
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteListener.onDelete(position);
                }
            });
        }
        return convertView;
    }
}
