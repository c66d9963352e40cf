package com.brivalio.qiyunxinim.activity.dynamic;

import android.widget.TextView;

import com.sict.heshiuniversity.R;

/**
 * One post (extra dynamic_id), opened from the reply history; praise and replies work as in the
 * feed.
 */
public class DynamicDetailActivity extends DynamicActivity {

    @Override
    protected void initHead() {
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.dynamic_detail);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mListView.setPullLoadEnable(false);
    }

    @Override
    protected void getDynamic() {
        page = 1;
        mDynamicHandle.getDynamicDetail(getIntent().getStringExtra("dynamic_id"), mListResult);
    }
}
