/*
 * Writes a QyxMsg holding an image content model and its AttachModel into a Parcel and reads it
 * back. The test checks that the msg_no, the session, the model type and the attachment fields all
 * come through.
 */
package com.pelvalor.android.protocol;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.brivalio.qiyunxinim.entities.chatbean.AttachModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgImageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 消息连同内容模型经 Parcel 往返（push 服务经 binder 交出消息） */
@RunWith(RobolectricTestRunner.class)
public class QyxMsgParcelTest {

    @Test
    public void msgWithContentModelSurvivesParcel() {
        QyxMsg msg = new QyxMsg();
        msg.msg_no = "1_2_2_1";
        msg.from_cust_id = 1;
        msg.sessionModel.setSessionType(2);
        msg.sessionModel.setSessionId(77);
        MsgImageModel image = new MsgImageModel();
        AttachModel attach = new AttachModel();
        attach.setFileId("f1");
        attach.setPic_width("480");
        image.setAttachmentModel(attach);
        msg.baseContentModel = image;

        Parcel parcel = Parcel.obtain();
        // writeParcelable writes the class name before the fields, which is why reading it back
        // needs a class loader.
        parcel.writeParcelable(msg, 0);
        // The read has to start from the beginning, where the write began.
        parcel.setDataPosition(0);
        QyxMsg back = parcel.readParcelable(QyxMsg.class.getClassLoader(), QyxMsg.class);
        parcel.recycle();

        assertEquals("1_2_2_1", back.msg_no);
        assertEquals(77, back.sessionModel.getSessionId());
        // The restored content model reports type 2, the same as the MsgImageModel that was
        // written.
        assertEquals(2, back.baseContentModel.getType());
        // The attachment is cast back to AttachModel to read its file id and width.
        AttachModel backAttach = (AttachModel) back.baseContentModel.getAttachmentModel();
        assertEquals("f1", backAttach.getFileId());
        assertEquals("480", backAttach.getPic_width());
    }
}
