/*
 * Static entry points for the bank card server calls. Each one builds an invoke item, passes it to
 * HttpRequestHandle.onBaseRequest and unwraps the result into a listener callback. In all five, a
 * non-null result is cast back to the type of the item sent and its parsed output is forwarded. A
 * null result or null output becomes status -1 with empty strings, plus a null list for the bank
 * list. isCache and failReason are never passed on to callers.
 */
package com.brivalio.qiyunxinim.bankcard;

import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;

import java.util.ArrayList;

public class BankCardHandle {
    //    添加银行卡
    public static void addBankCard(String bankCardNum, String bankname, String accountname, String vercode, final IBankCardListener mBankCardListener) {
        // The whole request, including the sign and the code, is built in the invoke item's
        // constructor before it is sent.
        AddBankCardNumInvokeItem mInvoke = new AddBankCardNumInvokeItem(bankCardNum, bankname, accountname, vercode);
        HttpRequestHandle.onBaseRequest(mInvoke, 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                // The result object is the invoke item that was sent, which is why it can be cast
                // back to AddBankCardNumInvokeItem.
                if (resultObject != null) {
                    AddBankCardNumInvokeItem.AddBankCardNumInvokeItemResult mAddBankCardNumInvokeItemResult = ((AddBankCardNumInvokeItem) resultObject).getOutPut();
                    if (mAddBankCardNumInvokeItemResult != null) {
                        // The server status and message pass through unchanged; callers decide
                        // which statuses mean success.
                        mBankCardListener.onBankCardResult(mAddBankCardNumInvokeItemResult.status, mAddBankCardNumInvokeItemResult.msg);
                    } else {
                        // Both failure branches report -1 with an empty message, so a caller that
                        // only toasts a non-empty message shows nothing.
                        mBankCardListener.onBankCardResult(-1, "");
                    }
                } else {
                    mBankCardListener.onBankCardResult(-1, "");
                }
            }
        });
    }

    //    验证银行卡信息
    public static void checkBankCard(String bankcard, String accountname, final IBankCardListener mBankCardListener) {
        // Only the card number and account name are sent for checking; the bank name is not part
        // of this request.
        CheckBankCardInvokeItem mInvoke = new CheckBankCardInvokeItem(bankcard, accountname);
        HttpRequestHandle.onBaseRequest(mInvoke, 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                if (resultObject != null) {
                    CheckBankCardInvokeItem.CheckBankCardInvokeItemResult mCheckBankCardInvokeItemResult = ((CheckBankCardInvokeItem) resultObject).getOutPut();
                    if (mCheckBankCardInvokeItemResult != null) {
                        mBankCardListener.onBankCardResult(mCheckBankCardInvokeItemResult.status, mCheckBankCardInvokeItemResult.msg);
                    } else {
                        mBankCardListener.onBankCardResult(-1, "");
                    }
                } else {
                    mBankCardListener.onBankCardResult(-1, "");
                }
            }
        });
    }

    //    获取银行列表
    public static void getBankCardList(final IGetBankCardListListener mIGetBankCardListListener) {
        BankCardListInvokeItem mInvoke = new BankCardListInvokeItem();
        // The list and my-card queries pass 4 as the second argument, while the bind, check and
        // delete calls pass 0.
        HttpRequestHandle.onBaseRequest(mInvoke, 4, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                if (resultObject != null) {
                    BankCardListInvokeItem.BankCardListInvokeItemResult mBankCardListInvokeItemResult = ((BankCardListInvokeItem) resultObject).getOutPut();
                    if (mBankCardListInvokeItemResult != null) {
                        // When the output exists the list is never null, because
                        // BankCardListInvokeItem initialises cardList; it can still be empty.
                        mIGetBankCardListListener.onBankCardList(mBankCardListInvokeItemResult.status, mBankCardListInvokeItemResult.msg, mBankCardListInvokeItemResult.cardList);
                    } else {
                        mIGetBankCardListListener.onBankCardList(-1, "", null);
                    }
                } else {
                    mIGetBankCardListListener.onBankCardList(-1, "", null);
                }
            }
        });
    }

    //    删除银行卡
    public static void deleteBankCard(String bankCardNum, String paypassword, final IBankCardListener mBankCardListener) {
        // The pay password is handed to the invoke item, which sends it as a request parameter
        // rather than in the URL.
        DeleteBankCardNumInvokeItem mInvoke = new DeleteBankCardNumInvokeItem(bankCardNum, paypassword);
        HttpRequestHandle.onBaseRequest(mInvoke, 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                if (resultObject != null) {
                    DeleteBankCardNumInvokeItem.DeleteBankCardNumInvokeItemResult mInvokeResult = ((DeleteBankCardNumInvokeItem) resultObject).getOutPut();
                    if (mInvokeResult != null) {
                        mBankCardListener.onBankCardResult(mInvokeResult.status, mInvokeResult.msg);
                    } else {
                        mBankCardListener.onBankCardResult(-1, "");
                    }
                } else {
                    mBankCardListener.onBankCardResult(-1, "");
                }
            }
        });
    }

    //    我的银行卡信息
    public static void myBankCard(final IMyBankCardListener mIMyBankCardListener) {
        MyBankCardNumInvokeItem mInvoke = new MyBankCardNumInvokeItem();
        HttpRequestHandle.onBaseRequest(mInvoke, 4, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                if (resultObject != null) {
                    MyBankCardNumInvokeItem.MyBankCardNumInvokeItemResult mInvokeResult = ((MyBankCardNumInvokeItem) resultObject).getOutPut();
                    if (mInvokeResult != null) {
                        // Forwards the bank name, card number and account name parsed by
                        // MyBankCardNumInvokeItem, together with status and message.
                        mIMyBankCardListener.onMyBankCardResult(mInvokeResult.status, mInvokeResult.msg, mInvokeResult.bankname, mInvokeResult.bankcard, mInvokeResult.accountname);
                    } else {
                        mIMyBankCardListener.onMyBankCardResult(-1, "", "", "", "");
                    }
                } else {
                    mIMyBankCardListener.onMyBankCardResult(-1, "", "", "", "");
                }
            }
        });
    }

    /**
     * 银行卡操作结果，失败时 status 为 -1
     */
    public interface IBankCardListener {
        void onBankCardResult(int status, String msg);
    }

    /**
     * 银行列表结果，失败时 cards 为 null
     */
    public interface IGetBankCardListListener {
        void onBankCardList(int status, String msg, ArrayList<String> cards);
    }

    /**
     * 我的银行卡信息
     */
    public interface IMyBankCardListener {
        /**
         * On failure all three strings are empty rather than null.
         */
        void onMyBankCardResult(int status, String msg, String bankname, String bankcard, String accountname);
    }
}
