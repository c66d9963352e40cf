/*
 * Shows a list of public-number menu entries in a popup placed near an anchor view, and reports
 * the chosen entry's url to a listener. The constructor configures the window and inflates its
 * layout. initUI binds a PopAdapter and a click handler to the list. show binds them again before
 * placing the popup, so later changes to the shared ArrayList appear the next time it is shown.
 */
package com.brivalio.qiyunxinim.panel;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.brivalio.qiyunxinim.activity.publicnumber.PublicNumMenu;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class MyPopupWindowBottom extends PopupWindow {
    private Rect mRect = new Rect();
    /**
     * Reused by show for the anchor's screen coordinates: index 0 holds x and index 1 holds y.
     */
    private final int[] mLocation = new int[2];
    /**
     * Gravity 0 (no gravity) places the popup at the given x and y measured from the top-left.
     */
    private int popupGravity = 0;
    private ArrayList<PublicNumMenu> arrayList = new ArrayList<>();
    private LayoutInflater layoutInflater = null;
    private IPublicNumClickListener iPopupWindowListener;
    private Context mContext;

    public MyPopupWindowBottom(Context context, ArrayList<PublicNumMenu> _arrayList, IPublicNumClickListener _IPopupWindowListener) {
        super(context);
        this.iPopupWindowListener = _IPopupWindowListener;
        this.mContext = context;
        this.arrayList  = _arrayList;
        layoutInflater = LayoutInflater.from(context);
        setFocusable(true);
        setTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches outside the popup dismiss it; the empty background drawable is set because
        // PopupWindow needs a background for that on older Android versions.
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.layout_pop_bottom, null));
        initUI();
    }

    public interface IPublicNumClickListener {
        public void onPublicNumClick(String url);
    }

    private void initUI() {
        PopAdapter mAdapter = new PopAdapter();
        ListView listview = (ListView) getContentView().findViewById(R.id.listview);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null entries are ignored; for any other entry the listener receives its url and
                // the popup closes.
                PublicNumMenu popupEntity = (PublicNumMenu) parent.getAdapter().getItem(position);
                if(popupEntity != null) {
                    iPopupWindowListener.onPublicNumClick(popupEntity.url);
                    dismiss();
                }
            }
        });
    }

    public void show(View view) {
        // A new adapter is bound on every show, so the list reflects whatever arrayList holds at
        // that moment.
        initUI();
        view.getLocationOnScreen(mLocation);
        //popuwindow显示的位置
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(), mLocation[1] + view.getHeight());
        // The popup's left edge matches the anchor's, and its top sits 136 dp above the anchor's
        // bottom edge. If that converts to 408 px, an anchor ending at y 1900 puts the popup at y
        // 1492.
        showAtLocation(view, popupGravity, mLocation[0], mRect.bottom - QyxWeightDensityUtils.dp2px(mContext , 136));
    }

    private class PopAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list shows as an empty list rather than failing.
            return arrayList == null ? 0 : arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList == null ? null : arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            PublicNumMenu mPublicNumMenu = arrayList.get(position);
            PopViewHodler hodler;
            // Rows are inflated once and then reused, and the holder kept in the tag saves a
            // findViewById on every bind.
            if (view == null) {
                hodler = new PopViewHodler();
                view = layoutInflater.inflate(R.layout.item_pop_bottom_layout, viewGroup, false);
                hodler.pop_tv = (TextView) view.findViewById(R.id.pop_tv);
                view.setTag(hodler);
            } else {
                hodler = (PopViewHodler) view.getTag();
            }
            hodler.pop_tv.setText(mPublicNumMenu.text);
            return view;
        }

        private class PopViewHodler {
            private TextView pop_tv;
        }
    }
}
