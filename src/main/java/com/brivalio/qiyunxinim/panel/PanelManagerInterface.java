/*
 * Groups the callback interfaces the chat input panels report through: sending text, audio (an int
 * plus a file path) or a GIF, special-character input, scrolling to the end, public-account menu
 * clicks, and hiding the face panel through a passed-in IHideFacePanel handle.
 */
package com.brivalio.qiyunxinim.panel;

import com.brivalio.qiyunxinim.panel.gif.ViewGifCover;

public class PanelManagerInterface {

	public interface IInputSpecialChar {
		void onInputSpecialChar();
	}

	public interface ISendAudioListener {
		void onSendAudio(int i, String filePath);
	}

	public interface ISendGifListener {
		void onSendGif(ViewGifCover mViewGifCover, String gifName);
	}

	public interface ISendHideFacePanel {
		void onHideFacePanel(IHideFacePanel mIHideFacePanel);
	}

	public interface ISendTextListener {
		void onSendTextContent(String text);
	}

	public interface IHideFacePanel {
		void hideFacePanel();
	}

	public interface IScrollToEnd {
		void onScrollToEnd();
	}

	public interface IPublicNumOnClick {
		void onPublicNumClick(String _url);
	}
}
