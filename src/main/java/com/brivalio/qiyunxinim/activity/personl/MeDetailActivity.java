/*
 * Shows and edits the signed-in user's own profile, kept in one QYXUserEntity that show() copies
 * to the views. onCreate fills it from local config so the screen has values at once, and loadInfo
 * then replaces it with the server's copy. Each row opens another screen for a result.
 * onActivityResult then updates a field, sends sex or area to the server through save, or uploads
 * a new avatar taken with the camera or picked from the gallery. The request codes are the
 * PersonInfoConstant update types plus TAKE_PHOTO and CHOOSE_PHOTO, and all of them share one
 * switch.
 */
package com.brivalio.qiyunxinim.activity.personl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qiyunxin.android.http.cache.HttpStreamCache;
import com.qiyunxin.android.http.common.ImageUtil;
import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.CameraActivity;
import com.brivalio.qiyunxinim.activity.area.AreaActivity;
import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.brivalio.qiyunxinim.callback.OnCommonCallBack;
import com.brivalio.qiyunxinim.callback.OnUploadFile2Listener;
import com.brivalio.qiyunxinim.choosemorepic.PhotoActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.ImageSize;
import com.brivalio.qiyunxinim.entities.PersonInfoConstant;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;
import com.brivalio.qiyunxinim.invokeitems.UploadFile;
import com.brivalio.qiyunxinim.invokeitems.person.GetPersonInfoInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.person.UpdateInfoInvokItem;
import com.brivalio.qiyunxinim.widget.BottomDialog;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * My own profile (no extras): avatar, nickname, account, sex, age, area, signature and email,
 * loaded from Cust/Cust/getCustInfo. Text fields are edited in EditInfoActivity, sex in
 * UpdateSexActivity, area in AreaActivity (saved through UpdatePersonInfoCommonHandle), and a new
 * avatar from the camera or the gallery is uploaded to Cust/Cust/setAvatar.
 */
public class MeDetailActivity extends BaseActivity {
	/**
	 * These request codes share onActivityResult's switch with the PersonInfoConstant codes, so
	 * the compiler rejects any duplicate value.
	 */
	private static final int TAKE_PHOTO = 10;
	private static final int CHOOSE_PHOTO = 11;

	/**
	 * The only source for what show() displays. loadInfo replaces the whole object, while edits
	 * change single fields.
	 */
	private QYXUserEntity user = new QYXUserEntity();
	private RoundImageView avatarIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_me_detail_layout);
		user.custid = QYXApplication.getCustId();
		user.nickname = QYXApplication.config.getUserName();
		user.signature = QYXApplication.config.getUserSignature();
		user.mobile = QYXApplication.getUserMobilePhone();
		initView();
		initListener();
		backListener(null);
		show();
		loadInfo();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.me_detail);
		loading = findViewById(R.id.loading);
		avatarIv = (RoundImageView) findViewById(R.id.avatar_iv);
		// Uses the custid set in onCreate, so initView must run after that assignment.
		avatarIv.SetUrl(APIConfiguration.getAvatarUrlNormal(user.custid, 1), true);
	}

	@Override
	protected void initListener() {
		edit(R.id.nickname_layout, PersonInfoConstant.updateName);
		edit(R.id.email_layout, PersonInfoConstant.updateEmail);
		edit(R.id.signature_layout, PersonInfoConstant.updateSignature);
		edit(R.id.age_layout, PersonInfoConstant.updateAge);
		findViewById(R.id.sex_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("sex_type", user.sex);
				bundle.putBoolean("isUpdatePersonalInfo", true);
				Utils.startActivityForResult(MeDetailActivity.this, UpdateSexActivity.class, bundle, PersonInfoConstant.updateSex);
			}
		});
		findViewById(R.id.area_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.startActivityForResult(MeDetailActivity.this, AreaActivity.class, null, PersonInfoConstant.updateArea);
			}
		});
		findViewById(R.id.avatar_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseAvatar();
			}
		});
	}

	/** The row opens EditInfoActivity for one field; the request code is the update type. */
	private void edit(int rowId, final short type) {
		findViewById(rowId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picks the current value to pass to the editor by type. Any other type, in
				// practice age, sends the number as text, so an unset age of 0 goes as "0".
				String old = type == PersonInfoConstant.updateName ? user.nickname : type == PersonInfoConstant.updateEmail ? user.email
						: type == PersonInfoConstant.updateSignature ? user.signature : "" + user.age;
				startActivityForResult(new Intent(MeDetailActivity.this, EditInfoActivity.class)
						.putExtra("update_type", type).putExtra("oldStr", old), type);
			}
		});
	}

	private void loadInfo() {
		// Uses mode 4, the same mode CollectHandle uses for its first page. On a failed or
		// non-zero reply, the locally filled values stay on screen.
		HttpRequestHandle.onBaseRequest(new GetPersonInfoInvokeItem(), 4, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				GetPersonInfoInvokeItem.GetPersonInfoInvokeItemResult result = resultObject == null ? null
						: ((GetPersonInfoInvokeItem) resultObject).getOutput();
				if (result != null && result.status == 0) {
					user = result.user;
					// Keeps the stored user name in step with the server's nickname.
					QYXApplication.config.setUserName(user.nickname);
					show();
				}
			}
		});
	}

	/**
	 * Only a sex of 1 reads as man, so 0 or any other value shows as woman. An age of 0 or less
	 * shows blank instead of "0".
	 */
	private void show() {
		((TextView) findViewById(R.id.nickname_tv)).setText(user.nickname);
		((TextView) findViewById(R.id.account_tv)).setText(user.mobile);
		((TextView) findViewById(R.id.sex_tv)).setText(user.sex == 1 ? R.string.man : R.string.woman);
		((TextView) findViewById(R.id.age_tv)).setText(user.age > 0 ? "" + user.age : "");
		((TextView) findViewById(R.id.area_tv)).setText(user.area);
		((TextView) findViewById(R.id.signature_tv)).setText(user.signature);
		((TextView) findViewById(R.id.email_tv)).setText(user.email);
	}

	/** Saves sex or area, then shows it. */
	private void save(final String field, final String value) {
		loading.setVisibility(View.VISIBLE);
		UpdatePersonInfoCommonHandle.udpatePersonInfo(field, value, new OnCommonCallBack() {
			@Override
			public void onSuccess(Object result) {
				loading.setVisibility(View.GONE);
				UpdateInfoInvokItem.UpdateInfoInvokItemResult res = (UpdateInfoInvokItem.UpdateInfoInvokItemResult) result;
				if (res != null && res.status == 0) {
					// Any field other than "sex" is treated as the area. For sex, value must be a
					// decimal number such as "1".
					if (field.equals("sex")) {
						user.sex = Integer.parseInt(value);
					} else {
						user.area = value;
					}
					show();
				}
				// The server's message is shown whenever there is one, on success as well as on
				// failure.
				if (res != null && !TextUtils.isEmpty(res.msg)) {
					QYXApplication.showToast(res.msg);
				}
			}

			@Override
			public void onFailed(String error) {
				// Every failure is reported as no network, whatever the error text says.
				loading.setVisibility(View.GONE);
				QYXApplication.showToast(R.string.no_network);
			}
		});
	}

	private void chooseAvatar() {
		BottomDialog.showBottomDialog(this, getString(R.string.take_photo), getString(R.string.take_image),
				getString(R.string.cancel), -1, new IOnBottomDialogListener() {
					@Override
					public void onClicked() {
						ArrayList<ImageSize> size = new ArrayList<ImageSize>();
						// Asks the camera screen for a single output size of 720x720.
						size.add(new ImageSize(720, 720, ""));
						Bundle bundle = new Bundle();
						bundle.putSerializable("size", size);
						Utils.startActivityForResult(MeDetailActivity.this, CameraActivity.class, bundle, TAKE_PHOTO);
					}
				}, new IOnBottomDialogListener() {
					@Override
					public void onClicked() {
						Bundle bundle = new Bundle();
						// Limits the gallery to one picture, which onActivityResult reads as the
						// first item.
						bundle.putInt("max_select_count", 1);
						Utils.startActivityForResult(MeDetailActivity.this, PhotoActivity.class, bundle, CHOOSE_PHOTO);
					}
				});
	}

	/** Uploads the picture (within 720x720, JPEG) as my avatar; the cached avatar is dropped. */
	private void uploadAvatar(String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Scales the file to fit within 720x720 and writes it into memory as JPEG at quality
			// 80. Any exception here, such as an unreadable file, ends with a toast and no upload.
			ImageUtil.CompressImage(path, 720, 720).compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (Exception e) {
			QYXApplication.showToast(R.string.upload_avatar_failed);
			return;
		}
		loading.setVisibility(View.VISIBLE);
		new UploadFile(out.toByteArray(), new OnUploadFile2Listener() {
			@Override
			public void OnUploadFileSuccess(String json) {
				loading.setVisibility(View.GONE);
				JSONObject res = null;
				try {
					res = new JSONObject(json);
				} catch (Exception e) {
					QYXApplication.showToast(R.string.upload_avatar_failed);
					return;
				}
				// A missing status counts as failure because of the -1 default.
				if (res.optInt("status", -1) == 0) {
					String url = APIConfiguration.getAvatarUrlNormal(user.custid, 1);
					// Clears both the normal and the big avatar addresses from the bitmap cache,
					// so the new picture is fetched instead of the old cached one.
					HttpStreamCache.getInstance().ClearCacheBitmap(url);
					HttpStreamCache.getInstance().ClearCacheBitmap(APIConfiguration.getAvatarUrlBig(user.custid, 1));
					avatarIv.SetUrl(url, true);
				} else {
					QYXApplication.showToast(res.optString("msg"));
				}
			}

			@Override
			public void OnUploadFileFail(String error_msg) {
				loading.setVisibility(View.GONE);
				QYXApplication.showToast(R.string.upload_avatar_failed);
			}
		}, APIConfiguration.getBaseUrl() + "Cust/Cust/setAvatar?" + APIConfiguration.getCustIdAndToken());
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and results without an intent are ignored.
		if (resultCode == RESULT_OK && data != null) {
			String result = data.getStringExtra("result");
			switch (requestCode) {
			case PersonInfoConstant.updateName:
				// Name, email, signature and age change only the local copy here; this class sends
				// no save request for them.
				user.nickname = result;
				break;
			case PersonInfoConstant.updateEmail:
				user.email = result;
				break;
			case PersonInfoConstant.updateSignature:
				user.signature = result;
				break;
			case PersonInfoConstant.updateAge:
				// result must be a decimal number, for example "25".
				user.age = Integer.parseInt(result);
				break;
			case PersonInfoConstant.updateSex:
				// the picker also offers "all" (2), which is no sex to save
				int sex = data.getIntExtra("sex", user.sex);
				// Saves only a real change, so choosing the current sex again sends nothing.
				if ((sex == 0 || sex == 1) && sex != user.sex) {
					save("sex", "" + sex);
				}
				break;
			case PersonInfoConstant.updateArea:
				// An empty area, or the one already set, sends nothing.
				if (!TextUtils.isEmpty(result) && !result.equals(user.area)) {
					save("area", result);
				}
				break;
			case TAKE_PHOTO:
				// The camera screen returns the file path under big_pic_filename.
				uploadAvatar(data.getStringExtra("big_pic_filename"));
				break;
			case CHOOSE_PHOTO:
				ArrayList<PhotoItem> photos = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
				if (photos != null && !photos.isEmpty()) {
					uploadAvatar(photos.get(0).getPath());
				}
				break;
			}
			// Redraws after every accepted result. A save or an upload shows its own outcome
			// later, from its callback.
			show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
