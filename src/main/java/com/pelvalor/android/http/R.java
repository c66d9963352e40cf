package com.pelvalor.android.http;

public final class R {
	public static final class anim {
		public static int progress_rorate_loading=0x7f030000;
	}
	public static final class attr {
		public static int freezesAnimation = 0x7f010002;
		public static int gif = 0x7f010000;
		public static int gifSource = 0x7f010003;
		public static int isOpaque = 0x7f010004;
		public static int paused = 0x7f010001;
		public static int url = 0x7f010005;
	}
	public static final class dimen {
		public static int activity_horizontal_margin=0x7f040000;
		public static int activity_vertical_margin=0x7f040001;
	}
	public static final class drawable {
		public static int ic_launcher=0x7f020000;
		public static int loading=0x7f020001;
	}
	public static final class styleable {
		/**
		 * Attributes that can be used with a AlvoTor.
		 * <p>Includes the following attributes:</p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #AlvoTor_url com.pelvalor.android.http:url}</code></td><td></td></tr>
		 * </table>
		 * @see #AlvoTor_url
		 */
		public static final int[] AlvoTor = {
			0x7f010005
		};
		/**
		 * <p>This symbol is the offset where the {@link com.pelvalor.android.http.R.attr#url}
		 * attribute's value can be found in the {@link #AlvoTor} array.
		 * @attr name com.pelvalor.android.http:url
		 */
		public static int AlvoTor_url = 0;
		/**
		 * Attributes that can be used with a GifTextureView.
		 * <p>Includes the following attributes:</p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #GifTextureView_gifSource com.pelvalor.android.http:gifSource}</code></td><td></td></tr>
		 * <tr><td><code>{@link #GifTextureView_isOpaque com.pelvalor.android.http:isOpaque}</code></td><td></td></tr>
		 * </table>
		 * @see #GifTextureView_gifSource
		 * @see #GifTextureView_isOpaque
		 */
		public static final int[] GifTextureView = {
			0x7f010003, 0x7f010004
		};
		/**
		 * <p>This symbol is the offset where the {@link com.pelvalor.android.http.R.attr#gifSource}
		 * attribute's value can be found in the {@link #GifTextureView} array.
		 * @attr name com.pelvalor.android.http:gifSource
		 */
		public static int GifTextureView_gifSource = 0;
		/**
		 * <p>This symbol is the offset where the {@link com.pelvalor.android.http.R.attr#isOpaque}
		 * attribute's value can be found in the {@link #GifTextureView} array.
		 * @attr name com.pelvalor.android.http:isOpaque
		 */
		public static int GifTextureView_isOpaque = 1;
		/**
		 * Attributes that can be used with a GifView.
		 * <p>Includes the following attributes:</p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #GifView_freezesAnimation com.pelvalor.android.http:freezesAnimation}</code></td><td></td></tr>
		 * <tr><td><code>{@link #GifView_gif com.pelvalor.android.http:gif}</code></td><td></td></tr>
		 * <tr><td><code>{@link #GifView_paused com.pelvalor.android.http:paused}</code></td><td></td></tr>
		 * </table>
		 * @see #GifView_freezesAnimation
		 * @see #GifView_gif
		 * @see #GifView_paused
		 */
		public static final int[] GifView = {
			0x7f010000, 0x7f010001, 0x7f010002
		};
		/**
		 * <p>This symbol is the offset where the {@link com.pelvalor.android.http.R.attr#freezesAnimation}
		 * attribute's value can be found in the {@link #GifView} array.
		 * @attr name com.pelvalor.android.http:freezesAnimation
		 */
		public static int GifView_freezesAnimation = 2;
		/**
		 * <p>This symbol is the offset where the {@link com.pelvalor.android.http.R.attr#gif}
		 * attribute's value can be found in the {@link #GifView} array.
		 * @attr name com.pelvalor.android.http:gif
		 */
		public static int GifView_gif = 0;
		/**
		 * <p>This symbol is the offset where the {@link com.pelvalor.android.http.R.attr#paused}
		 * attribute's value can be found in the {@link #GifView} array.
		 * @attr name com.pelvalor.android.http:paused
		 */
		public static int GifView_paused = 1;
	}
}
