/*
 * A phone contact extended with the matching account id, nickname, and 0/1 friend and invited
 * flags.
 */
package com.brivalio.qiyunxinim.activity.contacts.phonebook;

import com.pelvalor.android.weight.contacts.ContactEntity;

public class MobileContatcsEntity extends ContactEntity {
    public String custId;
    public String nickName;
    public int _isfriend = 0;
    public int _invited = 0;
}
