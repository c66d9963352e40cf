/*
 * Shows the group and members cached in the local database at once, then replaces them with the
 * server detail from loadDetail. show() derives isMember and isOwner from the current group and
 * sets every row's visibility from them, so it must run after any change to group, members or
 * isOpen. Edits, member changes and owner transfer all end in a new loadDetail. The invite switch
 * changes isOpen locally once the server accepts. When the server detail says the user has not
 * joined, showNotJoined takes over and leaves this screen.
 */
package com.brivalio.qiyunxinim.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.weight.view.MyGridView;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.contacts.ReportContactsOrGroupActivity;
import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.brivalio.qiyunxinim.callback.IRemoveGroupMemberListener;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.invokeitems.GetGroupMessageDetail.GetGroupMessageDetailResult;
import com.brivalio.qiyunxinim.widget.DialogUtility;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group's settings ("to_id" = chat id): members, group name, my name in the group and the
 * introduction (EditGroupInfoActivity), adding and removing members, the owner's invite switch,
 * report, and quit (member) or dissolve (owner); someone outside the group is sent to the joining
 * page. For ChatActivity (request 100) result 101 means quit or dissolved, 102 that a group text changed.
 */
public class GroupDetailActivity extends BaseActivity {
	/**
	 * Request codes for the member pages. They lie above 1 to 3, which edit uses for the three
	 * text fields, so onActivityResult can tell the cases apart.
	 */
	private static final int ADD_MEMBER = 4;
	private static final int DELETE_MEMBER = 5;

	private GroupMangerHandler mGroupMangerHandler = new GroupMangerHandler();
	private String chatId;
	private GroupTalkEntity group;
	private ArrayList<GroupMemberEntity> members = new ArrayList<GroupMemberEntity>();
	/**
	 * Treated as open until the group's info JSON says otherwise; a missing or unreadable isopen
	 * also counts as 1.
	 */
	private int isOpen = 1;
	/**
	 * Recomputed on every show(); the listeners read these flags rather than the group itself.
	 */
	private boolean isMember;
	private boolean isOwner;

	private MemberAdapter adapter = new MemberAdapter();
	private TextView titleTv, nameTv, myNameTv, introduceTv;
	private ImageView inviteIv;
	private Button quitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_group_detail_layout);
		chatId = getIntent().getStringExtra("to_id");
		initView();
		initListener();
		backListener(null);
		// to_id must be numeric for Long.valueOf. group may be null for a group that is not stored
		// locally; show() then hides the content until loadDetail fills it.
		group = new GroupTalkDbManager().queryGroupByGroupId(Long.valueOf(chatId));
		members = new GroupMemberManager().queryAll(Long.valueOf(chatId));
		// Draws the local data first so the screen is not empty while the detail request runs.
		show();
		loadDetail();
	}

	@Override
	protected void initView() {
		// loading is an inherited field; it has to be set here before loadDetail and the other
		// calls make it visible.
		loading = findViewById(R.id.loading);
		titleTv = (TextView) findViewById(R.id.title_textview);
		nameTv = (TextView) findViewById(R.id.group_name_tv);
		myNameTv = (TextView) findViewById(R.id.my_name_tv);
		introduceTv = (TextView) findViewById(R.id.introduce_tv);
		inviteIv = (ImageView) findViewById(R.id.invite_iv);
		quitBtn = (Button) findViewById(R.id.quit_btn);
		((RoundImageView) findViewById(R.id.group_avatar_iv)).SetUrl(APIConfiguration.getAvatarUrlNormal(chatId, 2));
		((MyGridView) findViewById(R.id.members_gv)).setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		((MyGridView) findViewById(R.id.members_gv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// loadDetail can replace members, so position refers to the list the adapter last
				// drew.
				ActivityHandle.startUserDetailActivity(GroupDetailActivity.this, "" + members.get(position).cust_id);
			}
		});
		// 群主长按另一位成员：把群主转让给他
		((MyGridView) findViewById(R.id.members_gv)).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final GroupMemberEntity member = members.get(position);
				// Only the owner can transfer ownership, and never to himself; returning false
				// leaves the long press unhandled.
				if (!isOwner || QYXApplication.getCustId().equals("" + member.cust_id)) {
					return false;
				}
				DialogUtility.showDialog(GroupDetailActivity.this, MessageFormat.format(getString(R.string.group_transfer_owner_dialog),
						member.nick_name), R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {
					@Override
					public void onClicked() {
						mGroupMangerHandler.setGroupNewManager(chatId, "" + member.cust_id, new IRemoveGroupMemberListener() {
							@Override
							public void onRemoveGroupMemberResult(int status) {
								// A reload recomputes isOwner from the new detail; a failed
								// transfer gives no message.
								if (status == 0) {
									loadDetail();
								}
							}
						});
					}
				});
				return true;
			}
		});
		findViewById(R.id.group_name_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the owner may rename the group; for anyone else the row ignores taps.
				if (isOwner) {
					edit(1, group.group_name);
				}
			}
		});
		findViewById(R.id.my_name_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Open to anyone who sees the row; show() hides it for non-members.
				edit(2, group.my_name_in_group);
			}
		});
		findViewById(R.id.introduce_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOwner) {
					edit(3, group.introduce);
				}
			}
		});
		findViewById(R.id.add_member_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("group_id", chatId);
				// a funds group invites (the invitee pays to join), a normal group adds at once
				bundle.putInt("group_type", group.org_type_id == 3 ? 2 : 1);
				Utils.startActivityForResult(GroupDetailActivity.this, AddGroupMemberActivity.class, bundle, ADD_MEMBER);
			}
		});
		findViewById(R.id.delete_member_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("group_id", chatId);
				Utils.startActivityForResult(GroupDetailActivity.this, DeleteGroupMemberActivity.class, bundle, DELETE_MEMBER);
			}
		});
		inviteIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between 1 and 0, but the switch changes only after setInvite gets status
				// 0.
				setInvite(isOpen == 1 ? 0 : 1);
			}
		});
		findViewById(R.id.report_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GroupDetailActivity.this, ReportContactsOrGroupActivity.class)
						.putExtra("to_cust_id", chatId).putExtra("type", 2));
			}
		});
		quitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtility.showDialog(GroupDetailActivity.this, isOwner ? R.string.dissolve_group_dialog : R.string.quit_group_dialog,
						R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {
							@Override
							public void onClicked() {
								quit();
							}
						});
			}
		});
	}

	/**
	 * A null result counts as no network, and a non-zero status shows the server message; in both
	 * cases the data shown before stays on screen.
	 */
	private void loadDetail() {
		loading.setVisibility(View.VISIBLE);
		mGroupMangerHandler.getGroupDetail(chatId, new GroupMangerHandler.IGetGroupDetailListener() {
			@Override
			public void onGetGroupDetailResult(GetGroupMessageDetailResult result) {
				loading.setVisibility(View.GONE);
				if (result == null) {
					QYXApplication.showToast(R.string.no_network);
				} else if (result.status != 0) {
					QYXApplication.showToast(result.msg);
				} else {
					group = result.groupTalk;
					// A null participant list becomes an empty one, so the adapter and the title
					// count never see null.
					members = result.participants == null ? new ArrayList<GroupMemberEntity>() : result.participants;
					try {
						// isopen is read from inside group_info_json; an absent key gives 1.
						isOpen = new JSONObject(group.group_info_json).optInt("isopen", 1);
					} catch (JSONException e) {
						isOpen = 1;
					}
					// Checked before show(), so someone outside the group never sees the member
					// rows.
					if (group.join_status != 1) {
						showNotJoined();
						return;
					}
					show();
				}
			}
		});
	}

	/** Shows the group as far as it is known; rows follow my role (owner, member, outsider). */
	private void show() {
		// A null group makes the user neither member nor owner.
		isMember = group != null && group.join_status == 1;
		// The owner is the creator, found by comparing the current customer id with
		// creator_cust_id as strings.
		isOwner = isMember && QYXApplication.getCustId().equals(group.creator_cust_id);
		// For example 12 members give the title text followed by (12).
		titleTv.setText(getString(R.string.group_detail) + "(" + members.size() + ")");
		adapter.notifyDataSetChanged();
		findViewById(R.id.content_layout).setVisibility(group == null ? View.GONE : View.VISIBLE);
		if (group == null) {
			return;
		}
		nameTv.setText(group.group_name);
		myNameTv.setText(TextUtils.isEmpty(group.my_name_in_group) ? getString(R.string.not_set) : group.my_name_in_group);
		introduceTv.setText(TextUtils.isEmpty(group.introduce) ? getString(R.string.not_set) : group.introduce);
		inviteIv.setImageResource(isOpen == 1 ? R.drawable.img_button_toggle_on : R.drawable.img_button_toggle_off);
		findViewById(R.id.my_name_layout).setVisibility(isMember ? View.VISIBLE : View.GONE);
		// A member can add people when he owns the group, when invites are open, or in a funds
		// group (org_type_id 3), where adding sends an invitation; a plain member of a closed
		// normal group sees no add row.
		findViewById(R.id.add_member_layout).setVisibility(
				isMember && (isOwner || isOpen == 1 || group.org_type_id == 3) ? View.VISIBLE : View.GONE);
		findViewById(R.id.delete_member_layout).setVisibility(isOwner ? View.VISIBLE : View.GONE);
		findViewById(R.id.invite_layout).setVisibility(isOwner ? View.VISIBLE : View.GONE);
		quitBtn.setVisibility(isMember ? View.VISIBLE : View.GONE);
		quitBtn.setText(isOwner ? R.string.dissolve_group : R.string.quit_group);
	}

	/**
	 * type 1, 2 or 3 is also the request code, which onActivityResult maps back to the group name,
	 * my name in the group or the introduction.
	 */
	private void edit(int type, String oldStr) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("oldStr", oldStr);
		bundle.putString("chat_id", chatId);
		Utils.startActivityForResult(this, EditGroupInfoActivity.class, bundle, type);
	}

	/**
	 * isOpen and the toggle change only on status 0; on failure the old state stays and the
	 * message, or the no-network text, is shown.
	 */
	private void setInvite(final int open) {
		loading.setVisibility(View.VISIBLE);
		GroupMangerHandler.setInvitMember(chatId, open, new GroupMangerHandler.IAcceptJoinGroupListener() {
			@Override
			public void onAcceptJoinGroupResult(int status, String msg) {
				loading.setVisibility(View.GONE);
				if (status == 0) {
					isOpen = open;
					show();
				} else {
					QYXApplication.showToast(TextUtils.isEmpty(msg) ? getString(R.string.no_network) : msg);
				}
			}
		});
	}

	/**
	 * The owner's button dissolves the group and anyone else's leaves it; both report through the
	 * same listener.
	 */
	private void quit() {
		loading.setVisibility(View.VISIBLE);
		IRemoveGroupMemberListener listener = new IRemoveGroupMemberListener() {
			@Override
			public void onRemoveGroupMemberResult(int status) {
				loading.setVisibility(View.GONE);
				if (status == 0) {
					// 101 tells ChatActivity the user is no longer in the group; a status other
					// than 0 or -1 only hides the progress.
					setResult(101);
					finish();
				} else if (status == -1) {
					QYXApplication.showToast(R.string.no_network);
				}
			}
		};
		if (isOwner) {
			mGroupMangerHandler.deleteGroup(chatId, listener);
		} else {
			mGroupMangerHandler.exitGroup(chatId, 1, listener);
		}
	}

	/**
	 * Someone outside the group gets the joining page instead: a funds group is joined by paying
	 * its amount (InvitJoinGroupDetailActivity), a group the owner has closed by asking the owner
	 * (applyJoinGroup; the owner accepts in the group chat), any other through NotJoinGroupActivity.
	 */
	private void showNotJoined() {
		Intent intent;
		// A closed normal group offers to ask the owner; the request callback finishes the screen
		// whatever the status.
		if (group.org_type_id != 3 && isOpen == 0) {
			DialogUtility.showDialog(this, R.string.group_apply_join_dialog, R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {
				@Override
				public void onClicked() {
					mGroupMangerHandler.applyJoinGroup(chatId, new IRemoveGroupMemberListener() {
						@Override
						public void onRemoveGroupMemberResult(int status) {
							finish();
						}
					});
				}
			});
			return;
		}
		// Funds groups get the id as chatid, other groups as chat_id together with the group name
		// and has_count.
		if (group.org_type_id == 3) {
			intent = new Intent(this, InvitJoinGroupDetailActivity.class).putExtra("chatid", chatId);
		} else {
			intent = new Intent(this, NotJoinGroupActivity.class).putExtra("chat_id", chatId)
					.putExtra("chat_name", group.group_name).putExtra("cust_name", group.has_count);
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled edit, changes nothing.
		if (resultCode == RESULT_OK) {
			// An edit applies the returned text locally so it shows at once, sets 102 for
			// ChatActivity and still reloads from the server.
			if (requestCode >= 1 && requestCode <= 3 && data != null) {
				String text = data.getStringExtra("result");
				if (requestCode == 1) {
					group.group_name = text;
				} else if (requestCode == 2) {
					group.my_name_in_group = text;
				} else {
					group.introduce = text;
				}
				setResult(102);
				show();
				loadDetail();
			} else if (requestCode == ADD_MEMBER || requestCode == DELETE_MEMBER) {
				loadDetail();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** The member grid: avatar and name in the group. */
	private class MemberAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the field on each call, so replacing members and then notifying the adapter
			// updates the grid.
			return members.size();
		}

		@Override
		public GroupMemberEntity getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are inflated once and filled again on reuse; avatar and name are rewritten
			// every time, so a reused row never shows the previous member.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_group_detail_member_layout, parent, false);
			}
			GroupMemberEntity member = members.get(position);
			((RoundImageView) view.findViewById(R.id.avatar_iv)).SetUrl(APIConfiguration.getAvatarUrlNormal("" + member.cust_id, 1));
			((TextView) view.findViewById(R.id.name_tv)).setText(member.nick_name);
			return view;
		}
	}
}
