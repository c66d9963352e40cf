/*
 * Edits one text value of a group, chosen by the "type" extra: types 1, 2 and 3 set the title and
 * label from the group-name, my-name-in-group and group-introduction strings. The current value
 * arrives in "oldStr" and the group id in "chat_id". Input passes an emoji filter, and for types 1
 * and 2 a watcher cuts text to 16 characters. Save checks the text, sends it with the type through
 * GroupMangerHandler.updateGroupInfo, and on success returns it as the "result" extra with
 * RESULT_OK.
 */
package com.brivalio.qiyunxinim.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qiyunxin.android.http.utils.Utils;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.sict.heshiuniversity.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditGroupInfoActivity extends BaseActivity {

    /**
     * -1 when the extra is missing; then no title or label is set and no length cap applies.
     */
    private int type = -1;
    private String oldStr = "";
    private String chat_id = "";

    private TextView intro;
    private EditText edit_group_info;
    private View loading;
    private GroupMangerHandler mGroupMangerHandler = new GroupMangerHandler();

    /**
     * Only read by the watcher for types 1 and 2, and onCreate sets it to 16 for exactly those
     * types.
     */
    private int maxLeght = 26;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_edit_group_info_layout);

        oldStr = getIntent().getStringExtra("oldStr");
        chat_id = getIntent().getStringExtra("chat_id");
        type = getIntent().getIntExtra("type", -1);

        initView();
        if (type == 1 || type == 2) {
            maxLeght = 16;
        }
        initListener();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.save));
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
        edit_group_info = (EditText) findViewById(R.id.edit_group_info);
        intro = (TextView) findViewById(R.id.intro);
        loading = findViewById(R.id.loading);

        if (type == 1) {
            ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.update_group_name));
            intro.setText(getResources().getString(R.string.group_name));
        } else if (type == 2) {
            ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.my_name_in_group));
        } else if (type == 3) {
            ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.group_introduce));
            intro.setText(getResources().getString(R.string.group_introduce));
        }

        if (!TextUtils.isEmpty(oldStr)) {
            edit_group_info.setText(oldStr);
            // Puts the cursor after the old text.
            edit_group_info.setSelection(oldStr.length());
        }

        Utils.showSoftKeyboard(edit_group_info);
    }

    @Override
    protected void initListener() {
        // setFilters replaces the whole filter array, so this is the only input filter on the
        // field.
        edit_group_info.setFilters(new InputFilter[]{emojiFilter});
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(edit_group_info);
                finish();
            }
        });

        edit_group_info.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: pasting 20 characters with type 1 leaves the first 16 and moves the
                // cursor to the end. setText fires this watcher again, but the text is then 16
                // long, so it stops there.
                if (type == 1 || type == 2) {
                    if (s.toString().length() > maxLeght) {
                        String str = s.toString().substring(0, maxLeght);
                        edit_group_info.setText(str);
                        edit_group_info.setSelection(edit_group_info.length());
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String name = edit_group_info.getText().toString();
                // Empty text or a missing chat_id shows the input prompt; text of only spaces
                // shows the not-empty message instead.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(chat_id)) {
                    if (TextUtils.isEmpty(name.trim())) {
                        QYXApplication.showToast(getResources().getString(R.string.group_name_not_null));
                        return;
                    }

                    // Group names over 10 characters are refused here even though the editor lets
                    // up to 16 through; example: a 12-character name can be typed but not saved.
                    if (type == 1) {
                        if (name.length() > 10) {
                            QYXApplication.showToast(getResources().getString(R.string.group_name_length));
                            return;
                        }
                    }

                    // The text is sent as typed, without trimming.
                    saveGroupName(chat_id, name);
                } else {
                    QYXApplication.showToast(getResources().getString(R.string.input_group_name));
                }

            }
        });

    }

    private void saveGroupName(final String chat_id, final String name) {
        // The spinner stays up until the callback; on success the screen closes with it still
        // shown.
        loading.setVisibility(View.VISIBLE);
        mGroupMangerHandler.updateGroupInfo(chat_id, name, type, new GroupMangerHandler.IGroupResultListener() {

            @Override
            public void onGroupResult(int status, String result) {
                // Status 0 returns the saved text in "result"; any other status hides the spinner
                // and shows the returned message if there is one.
                if (status == 0) {
                    Intent result_intent = new Intent();
                    result_intent.putExtra("result", name);
                    setResult(RESULT_OK, result_intent);
                    Utils.hideSoftKeyboard(edit_group_info);
                    finish();
                } else {
                    loading.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(result)) {
                        QYXApplication.showToast(result);
                    }
                }
            }
        });
    }

    // Rejects any input containing emoji or miscellaneous symbols
    private InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The pattern runs over the whole inserted text, so one matching character drops the
            // entire insertion: pasting "abc" plus an emoji inserts nothing. Returning null keeps
            // the insertion as typed.
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with addActivity in onCreate.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
