/*
 * Draws each GIF cover cell of the face panel and handles its tap, on top of the paging and cell
 * inflation GridPagerAdapter does with item_gif_cover. Which fields are null decides how a cover
 * is read. Neither gifName nor fileId marks the add cell. A fileId with no gifName is a server
 * sticker loaded by URL. A gifName is a bundled asset under yutumei. Taps use the same test: the
 * add cell opens StickerActivity, and every other cover goes to the send listener.
 */
package com.brivalio.qiyunxinim.panel.gif;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import com.alvotor.ui.MaskImageView;
import com.brivalio.qiyunxinim.activity.stickers.StickerActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.panel.GridPagerAdapter;
import com.brivalio.qiyunxinim.panel.PanelManagerInterface;
import com.sict.heshiuniversity.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Pages of GIF covers in the face panel: built-in GIFs from assets/yutumei or stickers loaded from
 * the server; a tap sends the GIF. A cover with neither (the first of the sticker page) opens StickerActivity.
 */
public class GifCoverAdapter extends GridPagerAdapter<ViewGifCover> {
    private final PanelManagerInterface.ISendGifListener listener;

    public GifCoverAdapter(Context context, ArrayList<ViewGifCover> covers, PanelManagerInterface.ISendGifListener listener) {
        super(context, covers, R.layout.item_gif_cover);
        this.listener = listener;
    }

    @Override
    protected void bindCell(View cell, ViewGifCover cover) {
        MaskImageView image = (MaskImageView) cell.findViewById(R.id.gif_cover_iv);
        // This null test must match the one in onCellClick. If they drift apart, a cell drawn as
        // the add icon would send a GIF instead of opening StickerActivity.
        if (cover.gifName == null && cover.fileId == null) {
            image.setImageResource(R.drawable.icon_add);
            return;
        }
        if (cover.gifName == null) {
            image.SetUrl(APIConfiguration.getFileDownloadPath(cover.fileId, cover.fileHash));
            return;
        }
        // 封面取 GIF 的第一帧
        try (InputStream in = mContext.getAssets().open("yutumei/" + cover.gifName)) {
            image.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            image.setImageBitmap(null);
        }
    }

    @Override
    protected void onCellClick(ViewGifCover cover) {
        if (cover.gifName == null && cover.fileId == null) {
            mContext.startActivity(new Intent(mContext, StickerActivity.class));
            return;
        }
        // For a server sticker gifName is null here, so the listener has to tell the two kinds
        // apart from the cover's other fields.
        listener.onSendGif(cover, cover.gifName);
    }
}
