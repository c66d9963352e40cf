/*
 * Tests the Me tab of TabMenuActivity against a test server. Setup registers a user, builds the
 * tab activity and switches to the Me tab. The helpers then follow each launch by hand, building
 * the target activity from the intent its parent started. Edits go through MeDetailActivity and
 * EditInfoActivity, and backToTabs cycles the tab activity's lifecycle before the Me tab is read
 * again. The checks cover the Me tab's text and avatar, what another user reads from the server,
 * and the toasts for an overlong nickname or a wrong old password.
 */
package com.brivalio.qiyunxinim.fragment;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.TabMenuActivity;
import com.brivalio.qiyunxinim.activity.personl.EditInfoActivity;
import com.brivalio.qiyunxinim.activity.personl.MeDetailActivity;
import com.brivalio.qiyunxinim.activity.personl.SettingActivity;
import com.brivalio.qiyunxinim.activity.personl.UpdatePwdActivity;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.sict.heshiuniversity.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** “我”页：改的昵称、签名和头像显示在“我”页上，别人查看我也是新的；过长昵称、错的原密码给出应用的提示 */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    /**
     * Keeps the controller, not just the activity, so that backToTabs can drive the tab activity's
     * lifecycle.
     */
    private ActivityController<TabMenuActivity> tabs;

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000101", "123456");
        tabs = Robolectric.buildActivity(TabMenuActivity.class).setup();
        tabs.get().findViewById(R.id.tab_me_layout).performClick();
    }

    @After
    public void tearDown() {
        stop();
    }

    /** 从“我”页的某一行打开页面 */
    private <T extends Activity> T open(int row, Class<T> cls) {
        // Asserts that the started intent targets cls before building it, so clicking the wrong
        // row fails here rather than at a later assertion.
        tabs.get().findViewById(row).performClick();
        Intent started = shadowOf(tabs.get()).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    private MeDetailActivity openMeDetail() throws Exception {
        MeDetailActivity detail = open(R.id.me_layout, MeDetailActivity.class);
        // Waits until the account field shows the registered number, so the profile has loaded
        // before any row is clicked.
        waitUntil(() -> ((TextView) detail.findViewById(R.id.account_tv)).getText().toString().equals("13800000101"));
        return detail;
    }

    /** 在 EditInfoActivity 里填 text 并保存，返回那个页面 */
    private EditInfoActivity edit(MeDetailActivity detail, int row, String text) {
        detail.findViewById(row).performClick();
        // Rows on the detail page start the editor for a result, and that intent is replayed into
        // a real EditInfoActivity.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class, started.intent).setup().get();
        ((EditText) edit.findViewById(R.id.edit_info_edittext)).setText(text);
        // The title's right button saves. Callers either wait for isFinishing to see the save go
        // through, or read the toast when the input is turned down.
        edit.findViewById(R.id.title_right_layout).performClick();
        return edit;
    }

    private void backToTabs() {
        // Pauses, stops, restarts, starts and resumes the tab activity, like returning to it, so
        // anything it refreshes on restart or resume runs before the Me tab is read.
        tabs.pause().stop().restart().start().resume();
    }

    private String shown(int id) {
        return ((TextView) tabs.get().findViewById(id)).getText().toString();
    }

    private static boolean showsRed(ImageView view) {
        // Returns true only for a bitmap whose centre pixel is strongly red, meaning red above 200
        // and green and blue below 60. Any other drawable type counts as not red.
        Drawable d = view.getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
    }

    @Test
    public void editedNicknameAndSignatureShowOnTheMeTabAndToOthers() throws Exception {
        MeDetailActivity detail = openMeDetail();
        EditInfoActivity name = edit(detail, R.id.nickname_layout, "小明");
        waitUntil(name::isFinishing);
        EditInfoActivity signature = edit(detail, R.id.signature_layout, "天天向上");
        waitUntil(signature::isFinishing);
        backToTabs();
        assertEquals("小明", shown(R.id.my_name));
        assertEquals("天天向上", shown(R.id.my_signature));

        Peer other = Peer.register("13900000102");
        // A second registered user reads the profile from the server, which proves the edits were
        // saved remotely and not only shown locally.
        JSONObject seen = other.call("Cust/Cust/getCustSimpleInfo?custid=" + QYXApplication.getCustId(), null)
                .getJSONObject("data");
        assertEquals("小明", seen.getString("nickname"));
        assertEquals("天天向上", seen.getString("signature"));
    }

    @Test
    public void newAvatarShowsOnTheMeTab() throws Exception {
        ImageView avatar = (ImageView) tabs.get().findViewById(R.id.my_avatar);
        // Waits for the first avatar bitmap to load, so the later red check is not racing the
        // image loaded at start.
        waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
        File file = new File(app().getCacheDir(), "red.png");
        // A solid red 200x200 PNG gives showsRed a centre pixel that cannot be mistaken.
        Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        MeDetailActivity detail = openMeDetail();
        detail.findViewById(R.id.avatar_layout).performClick();
        // The avatar row opens a bottom dialog, and its second item starts the picker for a
        // result. The test answers with the file as one PhotoItem under gl_arr, made from its
        // path, its name and its length as a string.
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_item2_tv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        ArrayList<PhotoItem> picked = new ArrayList<PhotoItem>();
        picked.add(new PhotoItem(file.getPath(), file.getName(), "" + file.length()));
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("gl_arr", picked));
        waitUntil(() -> showsRed((ImageView) detail.findViewById(R.id.avatar_iv)));

        backToTabs();
        waitUntil(() -> showsRed(avatar));
    }

    @Test
    public void overlongNicknameOrWrongOldPasswordGetsTheAppsMessage() throws Exception {
        // Eleven characters, which brings up the name_length toast. The test does not wait for
        // this editor to finish.
        EditInfoActivity name = edit(openMeDetail(), R.id.nickname_layout, "一二三四五六七八九十一");
        assertEquals(name.getString(R.string.name_length), latestToast());

        SettingActivity setting = open(R.id.setting_layout, SettingActivity.class);
        setting.findViewById(R.id.change_pwd_layout).performClick();
        // Settings starts the password page as a plain activity, not for a result.
        UpdatePwdActivity pwd = Robolectric.buildActivity(UpdatePwdActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        ((EditText) pwd.findViewById(R.id.old_pwd_edit)).setText("111111");
        ((EditText) pwd.findViewById(R.id.new_pwd_edit)).setText("654321");
        ((EditText) pwd.findViewById(R.id.confirm_pwd_edit)).setText("654321");
        // The old password 111111 differs from the registered 123456, while the new and confirm
        // fields match. So the only expected complaint is the toast for a wrong old password.
        pwd.findViewById(R.id.title_right_layout).performClick();
        waitUntil(() -> "原密码错误".equals(latestToast()));
    }
}
