/*
 * Uses one list for two levels. Each areas entry is either "province:city1,city2" or a bare
 * province name. province is null while provinces are listed and holds the chosen name while its
 * cities are shown. Tapping a province that has cities swaps the adapter; tapping a city or a bare
 * province sets "result" and finishes.
 */
package com.brivalio.qiyunxinim.activity.area;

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

import java.util.Arrays;

/**
 * Picks a province, then one of its cities; returns "province-city" (or the province alone when it
 * has no cities) as "result".
 */
public class AreaActivity extends BaseActivity {
	/**
	 * The raw R.array.areas entries, index-aligned with the province list, so onItemClick can use
	 * the position directly.
	 */
	private String[] areas;
	private String province;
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
		((TextView) findViewById(R.id.title_textview)).setText(R.string.choose_area);
		areas = getResources().getStringArray(R.array.areas);
		list = (ListView) findViewById(R.id.choose_list);
		showProvinces();
	}

	@Override
	protected void initListener() {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A non-null province means the list currently shows cities, so the tapped item is
				// a city name.
				if (province != null) {
					// For example, "Zhejiang" + "-" + "Hangzhou" gives "Zhejiang-Hangzhou".
					finishWith(province + "-" + parent.getItemAtPosition(position));
				} else if (areas[position].indexOf(':') < 0) {
					finishWith(areas[position]);
				} else {
					// "Zhejiang:Hangzhou,Ningbo" gives province "Zhejiang" and a city list of two
					// entries.
					String[] parts = areas[position].split(":");
					province = parts[0];
					list.setAdapter(new ArrayAdapter<String>(AreaActivity.this,
							android.R.layout.simple_list_item_1, parts[1].split(",")));
				}
			}
		});
	}

	private void showProvinces() {
		province = null;
		String[] names = new String[areas.length];
		for (int i = 0; i < areas.length; i++) {
			// Takes the text before the colon, or the whole entry when there is none.
			names[i] = areas[i].split(":")[0];
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Arrays.asList(names)));
	}

	private void finishWith(String area) {
		setResult(RESULT_OK, new Intent().putExtra("result", area));
		finish();
	}

	/** Back from the cities goes to the provinces. */
	@Override
	public void onBackPressed() {
		if (province != null) {
			showProvinces();
		} else {
			super.onBackPressed();
		}
	}
}
