package com.brivalio.qiyunxinim.activity.transfer;

import com.brivalio.qiyunxinim.activity.wallet.BillDetailActivity;

/**
 * 聊天里点转账消息打开的转账详情：就是这笔转账在我这边的账单（extra turnoverid）
 */
public class TransferDetailActivity extends BillDetailActivity {
}
