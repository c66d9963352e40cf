/*
 * Lets the user pick one of three sex options from a single-choice list and returns its numeric
 * code to the caller. SEXES ties each list row to the code sent back, so the rows and this array
 * must stay in the same order.
 */
package com.brivalio.qiyunxinim.activity.personl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.sict.heshiuniversity.R;

/**
 * Picks a sex for a search: 1 man, 0 woman, 2 all; shows "sex_type" checked and returns the
 * choice as "sex".
 */
public class UpdateSexActivity extends BaseActivity {
	/**
	 * Maps row index to code: row 0 gives 1, row 1 gives 0, row 2 gives 2.
	 */
	private static final int[] SEXES = { 1, 0, 2 };
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_choose_list);
		initView();
		initListener();
		backListener(null);
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.choose_sex);
		list = (ListView) findViewById(R.id.choose_list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				new String[] { getString(R.string.man), getString(R.string.woman), getString(R.string.all) }));
		// With no extra, the default 2 checks the last row; a code not in SEXES leaves every row
		// unchecked.
		int sex = getIntent().getIntExtra("sex_type", 2);
		for (int i = 0; i < SEXES.length; i++) {
			list.setItemChecked(i, SEXES[i] == sex);
		}
	}

	@Override
	protected void initListener() {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap returns the choice at once, with no confirm step.
				setResult(RESULT_OK, new Intent().putExtra("sex", SEXES[position]));
				finish();
			}
		});
	}
}
