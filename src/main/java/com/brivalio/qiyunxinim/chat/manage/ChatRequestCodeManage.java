package com.brivalio.qiyunxinim.chat.manage;

/**
 * * ChatRequestCode(activity Result 类别)
 *
 */
public class ChatRequestCodeManage {

  // 聊天设置
  public static final int TALK_SETTING = 100;

  // 退出群组聊天
  public static final int QUIT_GROUP_TALK = 101;

  // 是否 在单聊中 显示 群成员 昵称
  public static final int UPDATE_SHOW_GROUP_MEMBER_NAME = 102;
  /**
   * Codes need only differ from one another, because onActivityResult tells the results apart by
   * them. CHECK_MEMBER sits out of numeric order, and 103 to 105 are unused.
   */
  public static final int CHECK_MEMBER = 109;
  // 选择文件
  public static final int FILE_SELECT_CODE = 106;
  // 选择名片
  public static final int CRAD_SELECT_CODE =107;
  // 选择红包
  public static final int RED_SELECT_CODE = 108;

  // 本地图片拾取
  public static final int CHOOSE_IMAGE_REQUEST_CODE = 111;
  //拍摄
  public static final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110;

  //选择位置
  public static final int CHOOSE_LOCATION_CODE = 112;

  //筹款
  public static final int CROWD_FUND = 113;

  // 转发消息
  public static final int FORWARD_MSG = 114 ;
}
