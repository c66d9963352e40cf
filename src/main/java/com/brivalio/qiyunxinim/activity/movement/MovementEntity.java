/*
 * Serializable record of one movement's details, its publisher, and the viewer's own flags toward
 * it, as the detail screen renders it. The int flags are read by comparing with 0 or 1. The reply
 * and praise lists start empty rather than null.
 */
package com.brivalio.qiyunxinim.activity.movement;

import com.brivalio.qiyunxinim.activity.dynamic.Praise;
import com.brivalio.qiyunxinim.activity.dynamic.Reply;

import java.io.Serializable;
import java.util.ArrayList;

public class MovementEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * In the detail screen, 1 offers closing the movement; any other value offers reopening it.
     */
    public int status = 0;
    public int movementId;//编号
    public String movementCoverFileId;//封面文件id
    public String movementCoverFileHash;//封面文件hash
    /*  标题   */
    public String movementTitle;
    /*  活动描述   */
    public String movementDescription;
    /*  主办方ID        */
    public String movementPublishCustId;
    /*主办方昵称*/
    public String movementPublishNickName;
    /*  发布者武术段位   */
    public String movementPublishDans;
    /*  所在分院   */
    public String movementPublishArea;
    public String movementPublishSecond;
    public String movementPublishWeekDay;
    /*  活动地址   */
    public String movementAddress;
    public String movementCreateTime;
    /*活动时间*/
    public String movementStartTime;
    public String movementEndTime;
    /*限定人数*/
    public int movementPersonNum;
    /*费用*/
    public String movementFee;
    /**
     * The detail screen shows the collected icon only for 1.
     */
    public int _isfavorited = 0;//是否被收藏
    public int movementMemberCount;//客户报名人数
    public int isJoin = 0;//我是否报名
    public int _praise = 0;//我是否赞了
    /**
     * The detail screen still checks for null and for size 0 before building reply rows.
     */
    public ArrayList<Reply> replylist = new ArrayList<Reply>();//活动的回复集合
    public ArrayList<Praise> likelist = new ArrayList<Praise>();//活动的点赞集合

}
