/*
 * Wraps the group chat server calls (creating, joining, editing, leaving and deleting groups, and
 * fetching details, members and group lists) and mirrors their results into the local group,
 * member, message and top-list stores. Each public method builds a request item, sends it with
 * HttpRequestHandle.onBaseRequest and, in the callback, turns the parsed output into a status and
 * message, an entity or a list for the caller's listener. The methods that report a status use -1
 * when no response or no parsed output came back. Status 0 is the only value treated as success,
 * and most local writes, deletions and broadcasts happen only then. Bulk writes are handed to
 * AsyncTask subclasses or a plain thread so the callback returns without waiting.
 */
package com.brivalio.qiyunxinim.activity.group;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.callback.IGetGroupMembersListener;
import com.brivalio.qiyunxinim.callback.IRemoveGroupMemberListener;
import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.CreateGroupInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.CreateGroupInvokeItem.CreateGroupResult;
import com.brivalio.qiyunxinim.invokeitems.GetGroupMessageDetail;
import com.brivalio.qiyunxinim.invokeitems.GetGroupMessageDetail.GetGroupMessageDetailResult;
import com.brivalio.qiyunxinim.invokeitems.GroupAddPersonInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle.IRequestResultListener;
import com.brivalio.qiyunxinim.invokeitems.contacts.MyGroupsInvokItem;
import com.brivalio.qiyunxinim.invokeitems.talk.AcceptJoinGroupInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.talk.ApplyJoinGroupInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.talk.AutoJoinGroupInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.talk.CheckExitInGroupInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.talk.DeleteGroupInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.talk.GetGroupMembersListInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.talk.QuitGroupTalkInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.talk.RemoveGroupMemberInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.talk.SearchGroupsInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.talk.SetChatOpenInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.talk.SetGroupNewManagerInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.talk.UpdateGroupInfoInvokeItem;

import java.util.ArrayList;

/**
 * The store managers are created once per instance and reached from the request callbacks and the
 * inner tasks through the enclosing instance.
 */
public class GroupMangerHandler {
	private GroupTalkDbManager groupTalkDbManager = null;
	/**
	 * This field has the same name as its type, so wherever a value is expected in this class the
	 * plain name GroupMemberManager means this instance, not the class, because in Java a variable
	 * hides a type of the same name. It serves removals, group-wide deletion and background member
	 * writes. mGroupMemberManager is a second, separate instance used for name updates.
	 */
	private GroupMemberManager GroupMemberManager = null;
	private TalkMsgManager talkMsgManager = null;
	private TopListMsgManager topListMsgManager = null;
	private GroupMemberManager mGroupMemberManager = null;
	
	public GroupMangerHandler() {
		groupTalkDbManager = new GroupTalkDbManager();
		GroupMemberManager = new GroupMemberManager();
		topListMsgManager = new TopListMsgManager();
		talkMsgManager = new TalkMsgManager();
		mGroupMemberManager = new GroupMemberManager();
	}
	/**
	 * Reports the outcome of createGroup: status -1 when no usable response came back, otherwise
	 * the server's status, message and new chat id.
	 */
	public static interface IGroupManagerResultListener{
		public void onGroupManagerResult(int status, String msg, String chatId);
	}
	/**
	 * receive_cust_id and amount go to the request item unchanged. The listener is called without
	 * a null check, so it must not be null. On status 0 the new group is stored by insertDB, and a
	 * non-empty amount also starts a getGroupDetail fetch with no listener, which stores the full
	 * group and members. The caller hears the server status in every case.
	 */
	public void createGroup(String groupName, String receive_cust_id, final String amount, final IGroupManagerResultListener mIGroupManagerResultListener) {
		CreateGroupInvokeItem item = new CreateGroupInvokeItem(groupName, receive_cust_id, amount);
		HttpRequestHandle.onBaseRequest(item, 0, new IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache,
					String failReason) {
				if (resultObject == null){
					mIGroupManagerResultListener.onGroupManagerResult(-1, "", "");
					return ;
				}
				
				CreateGroupResult result = ((CreateGroupInvokeItem)resultObject).getOutput();
				
				if (result != null){
					if (result.status == 0){
						if (!TextUtils.isEmpty(amount)){
							getGroupDetail(result.chatId, null);
						}
						insertDB(result);
					}
					mIGroupManagerResultListener.onGroupManagerResult(result.status, result.msg, result.chatId);
				}
				else{
					mIGroupManagerResultListener.onGroupManagerResult(-1, "", "");
				}
			}
		});
	}

	/**
	 * Shared by setInvitMember and acceptJoinGroup; status -1 means no usable response.
	 */
	public static interface IAcceptJoinGroupListener{
		public void onAcceptJoinGroupResult(int status,String msg);
	}

	/**
	 * Static, so it needs no instance and touches no local store; isOpen is sent as given. A
	 * missing response and missing output both report -1 with an empty message, so failReason is
	 * not passed on here, unlike in acceptJoinGroup.
	 */
	public static void setInvitMember(String chatId,int isOpen,final IAcceptJoinGroupListener mIAcceptJoinGroupListener){
		SetChatOpenInvokeItem item = new SetChatOpenInvokeItem(chatId,isOpen);

		HttpRequestHandle.onBaseRequest(item,0,new IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if(resultObject != null){
					SetChatOpenInvokeItem.SetChatOpenInvokeItemResult result = ((SetChatOpenInvokeItem)resultObject).getOutput();

					if(result != null){
						mIAcceptJoinGroupListener.onAcceptJoinGroupResult(result.status, result.msg);
					}else{
						mIAcceptJoinGroupListener.onAcceptJoinGroupResult(-1, "");
					}
				}else{
					mIAcceptJoinGroupListener.onAcceptJoinGroupResult(-1, "");
				}

			}
		});
	}

	/**
	 * Only forwards the server's status and message; no member rows are written locally here.
	 */
	public void addGroupMembers(int group_type, String group_id, String receive_cust_id, final IGroupResultListener mIAddGroupMemberResultListener) {
		GroupAddPersonInvokeItem item = new GroupAddPersonInvokeItem(group_type, group_id, receive_cust_id);
		HttpRequestHandle.onBaseRequest(item, 0, new IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache,
					String failReason) {
				if (resultObject != null){
					GroupAddPersonInvokeItem.GroupAddPersonInvokeItemResult result = ((GroupAddPersonInvokeItem)resultObject).getOutPut();
					if (result != null){
						mIAddGroupMemberResultListener.onGroupResult(result.status, result.msg);
					}
					else{
						mIAddGroupMemberResultListener.onGroupResult(-1, "");
					}
				}
				else{
					mIAddGroupMemberResultListener.onGroupResult(-1, "");
				}
			}
		});
	}

	public static interface IGetGroupDetailListener{
		public void onGetGroupDetailResult(GetGroupMessageDetailResult mGetGroupDetailResult);
	}
	/**
	 * Stores a group's full record: the group row, each participant with group_id and role, and
	 * removal of the ids in deleteCustIdArr, followed by a GET_TALKDETAIL_ACTION broadcast.
	 * mGetGroupDetailListener may be null, as createGroup passes. chatId is parsed with
	 * Long.valueOf before the result is checked, so a non-numeric id throws NumberFormatException
	 * inside the callback.
	 */
	public void getGroupDetail(final String chatId, final IGetGroupDetailListener mGetGroupDetailListener) {
		GetGroupMessageDetail item = new GetGroupMessageDetail(chatId);
		HttpRequestHandle.onBaseRequest(item, 4, new IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache,
					String failReason) {
				if (resultObject != null){

					GetGroupMessageDetailResult result = ((GetGroupMessageDetail)resultObject).getOutput();
					GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
					groupTalkDbManager.queryGroupByGroupId(Long.valueOf(chatId));

					if (result != null){
						if (result.status == 0){
							if (result.groupTalk != null){
								GroupMemberManager mGroupMemberManager = new GroupMemberManager();
								GroupTalkEntity groupTalk = result.groupTalk;
								// is_admin is reset to 0 first so the stored value depends only on
								// the creator check: it becomes 1 only when the signed-in cust id
								// string equals the creator id written in decimal, e.g. "552"
								// against creator_cust_id 552.
								groupTalk.is_admin = 0;
								if (QYXApplication.getCustId().equals(""+result.groupTalk.creator_cust_id)){
									groupTalk.is_admin = 1;
								}
								groupTalkDbManager.insertOrUpdateGroup(groupTalk);

							if(result.participants != null){
								// The task is started before the loop below and runs in the
								// background over the same entity list, rewriting the sender name
								// on this chat's stored messages to each member's current
								// nick_name.
								new UpdateNameInTalkMsgTask(chatId, result.participants).execute(new Void[]{});
								for(GroupMemberEntity p : result.participants)
								{
									p.group_id = result.groupTalk.group_id;
									// The creator gets role "1" and every other member "0", the
									// same rule updateGroupMembers applies.
									if(p.cust_id == Long.valueOf(result.groupTalk.creator_cust_id)){
										p.role="1";
									}else{
										p.role="0";	
									}
									mGroupMemberManager.insertOrUpdateGroupMember(p);
								}
								// Each id in deleteCustIdArr is removed from the member table by
								// group id and cust id, both passed as strings.
								for(long cust_id : result.deleteCustIdArr)
								{
									mGroupMemberManager.deleteGroupMember(""+result.groupTalk.group_id, ""+cust_id);
								}

								Intent intent = new Intent(BroadcastAction.GET_TALKDETAIL_ACTION);
								intent.putExtra("status", "success");
								// The group id goes into an Integer extra, so Integer.valueOf
								// throws NumberFormatException for an id above 2147483647.
								intent.putExtra("chat_id", Integer.valueOf(""+result.groupTalk.group_id));
								intent.putExtra("name", result.groupTalk.group_name);
								QYXApplication.getAppContext().sendBroadcast(intent);
							}
						}
					}
					}
					// This call runs for any parsed result, including a non-zero status, and
					// passes null when the body cannot be parsed.
					// Participants, deletions and the broadcast are handled only when status is 0
					// and groupTalk is non-null.
					if (mGetGroupDetailListener != null){
						mGetGroupDetailListener.onGetGroupDetailResult(result);
					}
				}
				else{
					if (mGetGroupDetailListener != null){
						mGetGroupDetailListener.onGetGroupDetailResult(null);
					}
				}
			}
		});
	}

	/**
	 * Static; every argument goes to the request item unchanged and nothing local is stored.
	 * Unlike setInvitMember, a missing response passes failReason on as the message, while a
	 * response with no parsed output reports -1 and an empty message.
	 */
	public static void acceptJoinGroup(int type,String notice_id,int accept,String paypassword,String chatId,String  invitecustid,final IAcceptJoinGroupListener mIAcceptJoinGroupListener) {
		AcceptJoinGroupInvokeItem acceptItem = new AcceptJoinGroupInvokeItem(type,notice_id, accept, paypassword, 
				chatId,invitecustid);
		HttpRequestHandle.onBaseRequest(acceptItem, 0, new IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache,
					String failReason) {
				if (resultObject != null){

					AcceptJoinGroupInvokeItem.AcceptJoinGroupInvokeItemResult result = ((AcceptJoinGroupInvokeItem)resultObject).getOutput();
					if (result != null){
						mIAcceptJoinGroupListener.onAcceptJoinGroupResult(result.status, result.msg);
					}
					else{
						mIAcceptJoinGroupListener.onAcceptJoinGroupResult(-1, "");
					}
				}
				else{
					mIAcceptJoinGroupListener.onAcceptJoinGroupResult(-1, failReason);
				}
			}
		});
	}


	/**
	 * Shows the server message as a toast only when output was parsed, and reports just the status
	 * through IRemoveGroupMemberListener, -1 when nothing usable came back. No local rows change.
	 */
	public void applyJoinGroup(String chatId, final IRemoveGroupMemberListener mRemoveGroupMemberListener) {
		ApplyJoinGroupInvokeItem item = new ApplyJoinGroupInvokeItem(chatId);
		HttpRequestHandle.onBaseRequest(item, 0, new IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache,
					String failReason) {
				if (resultObject != null){
					ApplyJoinGroupInvokeItem.ApplyJoinGroupInvokeItemResult result = ((ApplyJoinGroupInvokeItem)resultObject).getOutput();
					int status = -1;
					if (result != null){
						QYXApplication.showToast(result.msg);
						status = result.status;
					}
					mRemoveGroupMemberListener.onRemoveGroupMemberResult(status);
				}
				else{
					mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
				}
			}
		});
	}

	/**
	 * Used by checkExitInGroup and autoJoinGroup; msg is the server message, an empty string when
	 * the output could not be parsed, or failReason when no response came back.
	 */
	public static interface IAutoJoinListener{
		public void onAutoJoinResult(int status, String msg);
	}
	/**
	 * Passes the server status and message on with no toast and no local write; status -1 covers
	 * both a missing response and missing output.
	 */
	public void checkExitInGroup(String chatId, final IAutoJoinListener mIAutoJoinListener) {
		CheckExitInGroupInvokeItem item = new CheckExitInGroupInvokeItem(chatId);
		HttpRequestHandle.onBaseRequest(item, 0, new IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache,
					String failReason) {
				if (resultObject != null){
					CheckExitInGroupInvokeItem.CheckExitInGroupInvokeItemResult result = ((CheckExitInGroupInvokeItem)resultObject).getOutput();
					int status = -1;
					if (result != null){
						status = result.status;
					}
					mIAutoJoinListener.onAutoJoinResult(status, result != null ? result.msg : "");
				}
				else{
					mIAutoJoinListener.onAutoJoinResult(-1, failReason);
				}
			}
		});
	}
	/**
	 * Same flow as checkExitInGroup, except the server message is also shown as a toast when
	 * output was parsed; no local group data is updated.
	 */
	public void autoJoinGroup(String chatId, final IAutoJoinListener mIAutoJoinListener) {
		AutoJoinGroupInvokeItem item = new AutoJoinGroupInvokeItem(chatId);
		HttpRequestHandle.onBaseRequest(item, 0, new IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache,
					String failReason) {
				if (resultObject != null){
					AutoJoinGroupInvokeItem.AutoJoinGroupInvokeItemResult result = ((AutoJoinGroupInvokeItem)resultObject).getOutput();
					int status = -1;
					if (result != null){
						QYXApplication.showToast(result.msg);
						status = result.status;
					}
					mIAutoJoinListener.onAutoJoinResult(status, result != null ? result.msg : "");
				}
				else{
					mIAutoJoinListener.onAutoJoinResult(-1, failReason);
				}
			}
		});
	}

	/**
	 * type picks the local write on status 0: 1 renames the group row and broadcasts
	 * TAKEING_MSG_TOP_MSG, 2 renames the signed-in user in this group's member table through
	 * mGroupMemberManager, and any other value changes nothing locally. For type 1, chat_id "1001"
	 * and name "Team" the call is updateGroupName(1001, "Team"). The listener may be null.
	 */
	public void updateGroupInfo(final String chat_id, final String name, final int type, final IGroupResultListener mGroupResultListener) {
		UpdateGroupInfoInvokeItem item = new UpdateGroupInfoInvokeItem(chat_id, name, type);
		HttpRequestHandle.onBaseRequest(item, 0, new IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache,
					String failReason) {
				if (resultObject != null){
					UpdateGroupInfoInvokeItem.UpdateGroupInfoInvokeItemResult result = ((UpdateGroupInfoInvokeItem)resultObject).getOutput();
					if (result != null){
						// The listener is told before the local update runs, so a listener that
						// reads the store at once still sees the old name.
						if (mGroupResultListener != null){
							mGroupResultListener.onGroupResult(result.status, result.msg);
						}
						if (result.status == 0){

							if(type == 1){
								groupTalkDbManager.updateGroupName(Long.valueOf(chat_id), name);
								QYXApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.TAKEING_MSG_TOP_MSG));
							}else if(type == 2){
								mGroupMemberManager.updateName(chat_id, QYXApplication.getCustId(), name);
							}

						}

					}
					else{
						if (mGroupResultListener != null){
							mGroupResultListener.onGroupResult(-1, failReason);
						}
					}
				}
				else {
					if (mGroupResultListener != null){
						mGroupResultListener.onGroupResult(-1, failReason);
					}
				}
			}
		});
	}

	/**
	 * Shows the server message and reports only the status; the stored is_admin flags and member
	 * roles are left unchanged.
	 */
	public void setGroupNewManager(String chatId, String custId, final IRemoveGroupMemberListener mRemoveGroupMemberListener) {
		SetGroupNewManagerInvokeItem item = new SetGroupNewManagerInvokeItem(chatId, custId);
		HttpRequestHandle.onBaseRequest(item, 0, new IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache,
					String failReason) {
				if (resultObject != null){
					SetGroupNewManagerInvokeItem.SetGroupNewManagerInvokeItemResult result = ((SetGroupNewManagerInvokeItem)resultObject).getOutput();
					int status = -1;
					if (result != null){
						QYXApplication.showToast(result.msg);
						status = result.status;
					}
					mRemoveGroupMemberListener.onRemoveGroupMemberResult(status);
				}
				else{
					mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
				}
			}
		});
	}
	
	/**
	 * user_id is one id or a comma-separated list. On status 0 each id is removed from chatId's
	 * local member table. The toast shows the server message whatever the status, as long as
	 * output was parsed.
	 */
	public void removeGroupMember(final String chatId, final String user_id, final IRemoveGroupMemberListener mRemoveGroupMemberListener) {
		RemoveGroupMemberInvokeItem item = new RemoveGroupMemberInvokeItem(chatId, user_id);
		HttpRequestHandle.onBaseRequest(item, 0, new IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache,
					String failReason) {
				if (resultObject != null){
					RemoveGroupMemberInvokeItem.RemoveGroupMemberInvokeItemResult result = ((RemoveGroupMemberInvokeItem)resultObject).getOutput();
					int status = -1;
					if (result != null){
						status = result.status;
						if(status==0){

							// The test is indexOf > 0, so a comma in first position counts as a
							// single id and the whole string goes to deleteGroupMember. For
							// "12,34" the comma is at index 2, split gives {"12","34"} and both
							// rows are deleted.
							if( user_id.indexOf(",")>0 ) {//移除多人
								String ids[] = user_id.split(",");
								int size = ids.length;
								for(int i =0 ;i<size; i++){
									GroupMemberManager.deleteGroupMember(chatId, ids[i]);
								}

							}else{
								GroupMemberManager.deleteGroupMember(chatId, user_id);
							}
						}
						QYXApplication.showToast(result.msg);
					}
					mRemoveGroupMemberListener.onRemoveGroupMemberResult(status);
				}
				else{
					mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
				}
			}
		});
	}
	
	/**
	 * optype is sent as given. The listener hears the status before local cleanup. On status 0 the
	 * group row, all its members and its messages are deleted, then CLEAR_TALK_MSG_ACTION is
	 * broadcast.
	 */
	public void exitGroup(final String chat_id,final int optype, final IRemoveGroupMemberListener mRemoveGroupMemberListener) {
		QuitGroupTalkInvokeItem item = new QuitGroupTalkInvokeItem(chat_id,optype);
		HttpRequestHandle.onBaseRequest(item, 0, new IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache,
					String failReason) {
				if (resultObject != null){
					HttpInvokeResult result = ((QuitGroupTalkInvokeItem)resultObject).getOutput();
					if (result != null){
						mRemoveGroupMemberListener.onRemoveGroupMemberResult(result.status);
						if(result.status==0){
							deleteLocalGroupInfo(chat_id);
							Intent intent = new Intent();
							intent.setAction(BroadcastAction.CLEAR_TALK_MSG_ACTION);
							QYXApplication.getAppContext().sendBroadcast(intent);
						}
						QYXApplication.showToast(result.msg);
					}
					else{
						mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
					}
				}
				else{
					mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
				}
			}
		});
	}
	
	
	/**
	 * Same local cleanup as exitGroup on status 0, but the toast follows the listener call
	 * directly, and the cleanup sits in its own block guarded by the null test.
	 */
	public void deleteGroup(final String chat_id, final IRemoveGroupMemberListener mRemoveGroupMemberListener) {
		DeleteGroupInvokeItem item = new DeleteGroupInvokeItem(chat_id);
		HttpRequestHandle.onBaseRequest(item, 0, new IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache,
					String failReason) {
				if (resultObject != null){
					DeleteGroupInvokeItem.DeleteGroupResult result = ((DeleteGroupInvokeItem)resultObject).getOutput();
					if (result != null){
						mRemoveGroupMemberListener.onRemoveGroupMemberResult(result.status);
						QYXApplication.showToast(result.msg);
					}
					else{
						mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
					}
					
					if ((result != null) && (result.status == 0)){
						deleteLocalGroupInfo(chat_id);
						Intent intent = new Intent();
						intent.setAction(BroadcastAction.CLEAR_TALK_MSG_ACTION);
						QYXApplication.getAppContext().sendBroadcast(intent);
					}
				}
				else{
					mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
				}
			}
		});
	}
	
	/**
	 * ChatId must parse as a long, or NumberFormatException stops the cleanup before anything is
	 * deleted. The group row goes first, then all member rows, then messages and the top-list
	 * entry.
	 */
	private void deleteLocalGroupInfo(String ChatId){
		groupTalkDbManager.deleteGroup(Long.valueOf(ChatId));
		GroupMemberManager.deleteGroupAllMembers(Long.valueOf(ChatId));
		delDBmsg(ChatId);
	}

	// 删除数据库群消息
	private void delDBmsg(String chatId) {
		// Messages are removed before the top-list entry, and both are gone before either
		// broadcast is sent, so any receiver that reloads finds the cleared state.
		talkMsgManager.deleteGroupAllMsgByGroupId(Long.valueOf(chatId));
		topListMsgManager.deleteByMsg(Long.valueOf(chatId), 2);
		Intent update_top = new Intent(
				BroadcastAction.CLEAR_TALK_MSG_ACTION);
		QYXApplication.getAppContext().sendBroadcast(update_top);
		Intent intent = new Intent();
		intent.setAction(BroadcastAction.CLEAR_MSG_ACTION);
		QYXApplication.getAppContext().sendBroadcast(intent);
	}
	/**
	 * Status and message pair used by addGroupMembers and updateGroupInfo; -1 marks no usable
	 * response.
	 */
	public static interface IGroupResultListener{
		public void onGroupResult(int status, String msg);
	}
	/**
	 * On status 0 the members are given group_id and role, then stored. If creator_cust_id is
	 * empty, or the list is null or empty, nothing is stored, but the listener still gets the
	 * list. The listener is called without a null check and gets null for a non-zero status or no
	 * response.
	 */
	public void getGroupMembers(final String group_id, final String creator_cust_id, final IGetGroupMembersListener getGroupMembersListener) {
		GetGroupMembersListInvokeItem item = new GetGroupMembersListInvokeItem(group_id);
		HttpRequestHandle.onBaseRequest(item, 4, new IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache,String failReason) {
				if (resultObject != null) {
					GetGroupMembersListInvokeItem.GetGroupMembersListInvokeItemResult result = ((GetGroupMembersListInvokeItem) resultObject).getOutput();
					if (result != null && result.status == 0) {
						updateGroupMembers(group_id, creator_cust_id, result.participants);
						// The listener gets the same entity objects that updateGroupMembers
						// stores on its own thread, so the rows may not be stored yet.
						getGroupMembersListener.getGroupMembers(result.participants);
					} else {
						getGroupMembersListener.getGroupMembers(null);
					}
				}else{
					getGroupMembersListener.getGroupMembers(null);
				}
			}
		});
	}
	
	/**
	 * Shared by searchGroupsByKeyWord and getMyGroups; groups is null whenever the status is -1
	 * from a missing response or missing output.
	 */
	public static interface IGetMyGroupsListener{
		public void onGetMyGroupsResult(int status, String msg, ArrayList<GroupTalkEntity> groups);
	}
	/**
	 * Search results go straight to the listener and are never written to the store; page is sent
	 * as given. A missing response passes failReason, missing output an empty message.
	 */
	public void searchGroupsByKeyWord(String keyWord, int page,final IGetMyGroupsListener mSearchGroupsListener) {
		SearchGroupsInvokeItem item = new SearchGroupsInvokeItem(keyWord, page);
		HttpRequestHandle.onBaseRequest(item, 4, new IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {

				if (resultObject != null) {
					SearchGroupsInvokeItem.SearchGroupsInvokeItemResult result = ((SearchGroupsInvokeItem) resultObject).getOutput();
					if (result != null) {
						if (mSearchGroupsListener != null) {
							mSearchGroupsListener.onGetMyGroupsResult(result.status, result.msg, result.groups);
						}
					} else if (mSearchGroupsListener != null) {
						mSearchGroupsListener.onGetMyGroupsResult(-1, "", null);
					}
				}else {
					if (mSearchGroupsListener != null) {
						mSearchGroupsListener.onGetMyGroupsResult(-1, failReason, null);
					}
				}
			}
		});
	}

	/**
	 * A non-empty group list is written to the store in the background even when status is
	 * non-zero, because that check looks only at the list. The listener, which may be null, gets
	 * the same list at once, possibly before the writes finish.
	 */
	public void getMyGroups(final IGetMyGroupsListener mGroupsListener) {
		MyGroupsInvokItem item = new MyGroupsInvokItem();
		HttpRequestHandle.onBaseRequest(item, 4, new IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache,
					String failReason) {
				if (resultObject != null){
					MyGroupsInvokItem.MyGroupsInvokItemResult result = ((MyGroupsInvokItem)resultObject).getOutput();
					if (result != null){
						if (result.groups != null && result.groups.size() > 0){
							new UpdateGroupInfoTask(result.groups).execute(new Void[] {});
						}
						if (mGroupsListener != null){
							mGroupsListener.onGetMyGroupsResult(result.status, result.msg, result.groups);
						}
					}else{
						if (mGroupsListener != null){
							mGroupsListener.onGetMyGroupsResult(-1, "", null);
						}
					}
				}else{
					if (mGroupsListener != null){
						mGroupsListener.onGetMyGroupsResult(-1, "", null);
					}
				}
			}
		});
	}
	
	/**
	 * Builds the group row from the create response alone: is_admin 1, is_top 0, join_status 2,
	 * counts from the response and created_date from the local clock. result.chatId must parse as
	 * a long.
	 */
	private void insertDB(CreateGroupResult result) {
		GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
		GroupTalkEntity groupTalk = new GroupTalkEntity();
		groupTalk.group_id = Long.valueOf(result.chatId);
		groupTalk.group_name = result.name;
		groupTalk.created_date = Utils.getCurrentTimeMills();
		groupTalk.is_top = 0;
		groupTalk.is_admin = 1;
		groupTalk.max_count  = result.cust_max_count;
		groupTalk.join_status  = 2;
		groupTalk.has_count  = result.cust_count;
		groupTalkDbManager.insertOrUpdateGroup(groupTalk);
	}

	/**
	 * Writes each group with insertOrUpdateGroup off the calling thread, using the enclosing
	 * instance's groupTalkDbManager. The list must be non-null, and getMyGroups starts the task
	 * only for a non-empty list.
	 */
	private class UpdateGroupInfoTask extends AsyncTask<Void, Void, Void>{
		private ArrayList<GroupTalkEntity> arrayList = null;
		public UpdateGroupInfoTask(ArrayList<GroupTalkEntity> _ArrayList) {
			this.arrayList = _ArrayList;
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			int size = arrayList.size();
			for(int i = 0; i < size ; i++){
				groupTalkDbManager.insertOrUpdateGroup(arrayList.get(i));
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Rewrites sender names on chat_id's stored messages, one call per member, using nick_name and
	 * the cust id as a decimal string.
	 */
	private class UpdateNameInTalkMsgTask extends AsyncTask<Void, Void, Void>{

		private ArrayList<GroupMemberEntity> arrayList = null;
		private String chat_id = null;

		public UpdateNameInTalkMsgTask(String _chat_id, ArrayList<GroupMemberEntity> _arrayList) {
			this.chat_id = _chat_id;
			this.arrayList = _arrayList;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			int size = arrayList.size();
			for(int i = 0; i < size ; i++){
				talkMsgManager.updateMsgFromCustNameByCustId(arrayList.get(i).nick_name, ""+arrayList.get(i).cust_id, chat_id);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
		}
	}
	
	private void updateGroupMembers(final String group_id, final String creator_cust_id, final ArrayList<GroupMemberEntity> members){
		// An empty creator id or an empty list returns before any role is set, so those entities
		// reach the caller's listener unchanged.
		if (TextUtils.isEmpty(creator_cust_id) || members == null || members.size() <= 0){
			return ;
		}
		// group_id and role are set here; the database writes run on a plain thread so this
		// callback returns without waiting. group_id must parse as a long, or
		// NumberFormatException is thrown.
		for(GroupMemberEntity p : members)
		{
			p.group_id = Long.valueOf(group_id);
			// creator_cust_id must parse as a long too; the creator gets "1" and every other
			// member "0".
			if(p.cust_id == Long.valueOf(creator_cust_id)){
				p.role="1";
			}else{
				p.role="0";
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for(GroupMemberEntity p : members)
				{
					// Each row is written through the field named GroupMemberManager, the same
					// instance that removeGroupMember and deleteLocalGroupInfo use.
					GroupMemberManager.insertOrUpdateGroupMember(p);
				}
			}
		}).start();
	}
}
