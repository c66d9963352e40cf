/*
 * Collects optional search filters for finding people and launches the result list with them.
 * Tapping the area row or the sex row opens a picker for a result, and onActivityResult tells the
 * two replies apart by request code, 102 for area and 100 for sex. The chosen values live in the
 * sex field and in the text of area_tv. The search button reads both at that moment and sends them
 * to SearchResultListActivity, so whatever the screen shows is what gets searched.
 */
package com.brivalio.qiyunxinim.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.area.AreaActivity;
import com.brivalio.qiyunxinim.activity.personl.UpdateSexActivity;
import com.sict.heshiuniversity.R;

/**
 * 详细搜索
 */
public class SearchPeopleActivity extends BaseActivity {
    /**
     * Sex filter, where 1 is man, 0 is woman and 2 is all, the no-filter default that the request
     * builder turns into an empty parameter.
     */
    private int sex = 2;
    private TextView sex_tv,area_tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the application's activity list; onDestroy removes it again, so both
        // calls must stay paired.
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_search_people_layout);
        initView();
        initListener();
        backListener(null);

    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.search_people);
        sex_tv = findViewById(R.id.sex_tv);
        area_tv = findViewById(R.id.area_tv);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.choose_area_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SearchPeopleActivity.this, AreaActivity.class);
                // Request code 102 is matched in onActivityResult, which copies the picker's
                // "result" extra into area_tv.
                startActivityForResult(intent, 102);
            }
        });
        findViewById(R.id.choose_sex_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SearchPeopleActivity.this,
                        UpdateSexActivity.class);
                // The current selection goes along as sex_type; the picker answers on request code
                // 100 with a "sex" extra.
                intent.putExtra("sex_type", sex);
                intent.putExtra("isUpdatePersonalInfo", false);
                startActivityForResult(intent,
                        100);
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchPeopleActivity.this,SearchResultListActivity.class);
                intent.putExtra("sex",sex);
                // The area is sent exactly as displayed; the result screen keeps only the part
                // before a dash before querying.
                intent.putExtra("area",area_tv.getText().toString());
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or a reply without data leaves the previous selection untouched.
        if (resultCode == Activity.RESULT_OK &&data!=null) {
            if(requestCode==100) {
                // A missing extra falls back to 2, so the label shows all, and any value other
                // than 0 or 1 is also shown as all.
                sex = data.getIntExtra("sex", 2);
                if (sex == 1){
                    sex_tv.setText(R.string.man);
                }else if (sex == 0){
                    sex_tv.setText(R.string.woman);
                }else{
                    sex_tv.setText(R.string.all);
                }
            }else if(requestCode==102){
                area_tv.setText(data.getStringExtra("result"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

}
