/*
 * Drives the public-account menu bar under a chat. setPublicNumMenu fills up to three TextView
 * buttons from a menu list, wires their clicks and swaps the input area from the keyboard frame to
 * the menu layout. A click either opens a MyPopupWindowBottom with the entry's submenu or passes
 * the entry's url to the IPublicNumOnClick callback set through setPublicOnclick, and popup picks
 * go to that same callback. The callback is read when a click happens, so it can be set before or
 * after the menu.
 */
package com.brivalio.qiyunxinim.panel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivalio.qiyunxinim.activity.publicnumber.PublicNumMenu;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * 类的作用：公众号菜单管理
 */
public class PanelPublicNumManager {
    // 弹出菜单
    private MyPopupWindowBottom myPopupWindowBottom = null;

    /**
     * Used only to build popups.
     */
    private Context mContext;

    private View public_num_view;
    private TextView publicNumMenuTv1;
    private TextView publicNumMenuTv2;
    private TextView publicNumMenuTv3;

    /**
     * May stay null; url clicks from the bar and from the popup then do nothing.
     */
    private PanelManagerInterface.IPublicNumOnClick mISendPublicNumOnClick;

    /**
     * Hidden and replaced by publicNumLayout when a menu is set, while publicNumSoft and
     * public_num_view are shown.
     */
    private LinearLayout kayboadFrameLayout;
    private LinearLayout publicNumLayout;
    private ImageView publicNumSoft;

    public PanelPublicNumManager(Context _Context, LinearLayout _kayboadFrameLayout, LinearLayout _publicNumLayout,
                                 ImageView _publicNumSoft, View _public_num_view, TextView _publicNumMenuTv1, TextView _publicNumMenuTv2, TextView _publicNumMenuTv3) {
        this.kayboadFrameLayout = _kayboadFrameLayout;
        this.publicNumLayout = _publicNumLayout;
        this.publicNumSoft = _publicNumSoft;
        this.public_num_view = _public_num_view;
        this.publicNumMenuTv1 = _publicNumMenuTv1;
        this.publicNumMenuTv2 = _publicNumMenuTv2;
        this.publicNumMenuTv3 = _publicNumMenuTv3;
        this.mContext = _Context;
    }

    /**
     * Reads entries 0, 1 and 2; later entries are ignored and a slot without an entry is hidden
     * (its listener is never reached). A non-empty submenu gets menu_selector as its background;
     * otherwise layout_select_bg.
     */
    public void setPublicNumMenu(final ArrayList<PublicNumMenu> arrayList) {
        // Visibility is set before the size check, so a list shorter than the last one hides the
        // extra buttons; a hidden button keeps its old text and background.
        publicNumMenuTv1.setVisibility(arrayList.size() > 0 ? View.VISIBLE : View.GONE);
        if (arrayList.size() > 0) {
            publicNumMenuTv1.setText(arrayList.get(0).text);
            if (arrayList.get(0).arrayList != null && arrayList.get(0).arrayList.size() >= 1) {
                publicNumMenuTv1.setBackgroundResource(R.drawable.menu_selector);
            } else {
                publicNumMenuTv1.setBackgroundResource(R.drawable.layout_select_bg);
            }
        }

        publicNumMenuTv2.setVisibility(arrayList.size() > 1 ? View.VISIBLE : View.GONE);
        if (arrayList.size() > 1) {
            publicNumMenuTv2.setText(arrayList.get(1).text);
            if (arrayList.get(1).arrayList != null && arrayList.get(1).arrayList.size() >= 1) {
                publicNumMenuTv2.setBackgroundResource(R.drawable.menu_selector);
            } else {
                publicNumMenuTv2.setBackgroundResource(R.drawable.layout_select_bg);
            }
        }

        publicNumMenuTv3.setVisibility(arrayList.size() > 2 ? View.VISIBLE : View.GONE);
        if (arrayList.size() > 2) {
            publicNumMenuTv3.setText(arrayList.get(2).text);
            if (arrayList.get(2).arrayList != null && arrayList.get(2).arrayList.size() >= 1) {
                publicNumMenuTv3.setBackgroundResource(R.drawable.menu_selector);
            } else {
                publicNumMenuTv3.setBackgroundResource(R.drawable.layout_select_bg);
            }
        }

        // The listeners hold the list passed in and index it at click time, so later changes to
        // that list's entries are what a click sees.
        publicNumMenuTv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submenu wins over url: an entry with a non-empty submenu opens the popup even if
                // it has a url, and an entry with neither also opens the popup with its empty or
                // null submenu. Only an entry with an empty submenu and a non-empty url goes
                // straight to the callback.
                if ((arrayList.get(0).arrayList != null && arrayList.get(0).arrayList.size() >= 1) || TextUtils.isEmpty(arrayList.get(0).url)) {
                    showPopu(publicNumMenuTv1, arrayList.get(0).arrayList);
                } else {
                    if (mISendPublicNumOnClick != null)
                        mISendPublicNumOnClick.onPublicNumClick(arrayList.get(0).url);
                }

            }
        });
        publicNumMenuTv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((arrayList.get(1).arrayList != null && arrayList.get(1).arrayList.size() >= 1) || TextUtils.isEmpty(arrayList.get(1).url)) {
                    showPopu(publicNumMenuTv2, arrayList.get(1).arrayList);
                } else {
                    if (mISendPublicNumOnClick != null)
                        mISendPublicNumOnClick.onPublicNumClick(arrayList.get(1).url);
                }
            }
        });
        publicNumMenuTv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((arrayList.get(2).arrayList != null && arrayList.get(2).arrayList.size() >= 1) || TextUtils.isEmpty(arrayList.get(2).url)) {
                    showPopu(publicNumMenuTv3, arrayList.get(2).arrayList);
                } else {
                    if (mISendPublicNumOnClick != null)
                        mISendPublicNumOnClick.onPublicNumClick(arrayList.get(2).url);
                }

            }
        });

        // Runs on every call, even with an empty list, in which case the bar is shown with all
        // three buttons hidden.
        publicNumSoft.setVisibility(View.VISIBLE);
        public_num_view.setVisibility(View.VISIBLE);
        kayboadFrameLayout.setVisibility(View.GONE);
        publicNumLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 展示弹出菜单
     *
     * @param view
     * @param arrayList
     */
    private void showPopu(View view, ArrayList<PublicNumMenu> arrayList) {
        // A new popup is built on each click; the field keeps only the latest one.
        myPopupWindowBottom = new MyPopupWindowBottom(mContext, arrayList, new MyPopupWindowBottom.IPublicNumClickListener() {
            @Override
            public void onPublicNumClick(String _url) {
                if (mISendPublicNumOnClick != null) {
                    mISendPublicNumOnClick.onPublicNumClick(_url);
                }
            }
        });
        myPopupWindowBottom.show(view);
    }

    public void setPublicOnclick(PanelManagerInterface.IPublicNumOnClick _ISendPublicNumOnClick) {
        this.mISendPublicNumOnClick = _ISendPublicNumOnClick;
    }

}
