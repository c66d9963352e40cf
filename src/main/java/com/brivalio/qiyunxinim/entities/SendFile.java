/*
 * A parcelable description of a file offered for sending in chat, with a helper that turns a byte
 * count into a readable size string. writeToParcel and CREATOR read and write the six fields in
 * one fixed order, which must stay in step. getFileSize both returns the formatted text and stores
 * it in fileSize.
 */
package com.brivalio.qiyunxinim.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.DecimalFormat;

/**
 * 向外发送聊天文件
 * 
 * 
 */
public class SendFile implements Parcelable {

	/** 文件名 */
	public String fileName = "";
	/** 是否选中,未选中：0，选中：1 */
	public int is_selected = 0;
	/** 是否为文件 */
	public int is_file = 0;
	/** 获取的文件大小 */
	public String fileSize = "";
	/** 文件的路径 */
	public String filePath = "";
	public String fileAddDate = "";

	
	/**
	 * 格式化文件大小
	 * 
	 * @param length
	 *            文件源大小
	 * @return 转换后的大小
	 */
    public String getFileSize(String length) {
		// "#.##" keeps at most two decimals and drops trailing zeros, so 1.50 prints as "1.5".
		DecimalFormat df = new DecimalFormat("#.##");
		if (TextUtils.isEmpty(length)) {
			return "";
		}

		try {
			// Text that is not a number throws, so the method returns "" and fileSize keeps its
			// previous value.
			double len = Double.valueOf(length);
			// The bounds are strict. 1572864 gives "1.5 M", 2048 gives "2 Kb", and exactly 1024
			// gives "1024 Byte".
			if (len > 1024 * 1024) {
				fileSize = df.format(len / 1024 / 1024) + " M";
			} else if (len > 1024) {
				fileSize = df.format(len / 1024) + " Kb";
			} else {
				fileSize = df.format(len) + " Byte";
			}
		} catch (Exception e) {
			return "";
		}
		return fileSize;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the reads in createFromParcel field for field, or the values
		// arrive in the wrong fields.
		dest.writeString(fileName);
		dest.writeInt(is_selected);
		dest.writeInt(is_file);
		dest.writeString(fileSize);
		dest.writeString(filePath);
		dest.writeString(fileAddDate);
	}

	public static final Parcelable.Creator<SendFile> CREATOR = new Parcelable.Creator<SendFile>() {
		@Override
		public SendFile createFromParcel(Parcel source) {
			SendFile files = new SendFile();
			files.fileName = source.readString();
			files.is_selected = source.readInt();
			files.is_file = source.readInt();
			files.fileSize = source.readString();
			files.filePath = source.readString();
			files.fileAddDate = source.readString();
			return files;
		}

		@Override
		public SendFile[] newArray(int size) {
			return new SendFile[size];
		}
	};

}
