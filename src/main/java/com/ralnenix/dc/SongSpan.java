package com.ralnenix.dc;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralnenix.engine.Utils;
import com.ralnenix.fake.FakeMethod;
import com.ralnenix.model.AudioModel;

import java.util.ArrayList;

import org.json.JSONObject;

/** 文本中可点击播放的歌曲链接 */
class SongSpan extends ClickableSpan {
    public SongSpan(String linkName, AudioModel music) {
        this.linkName = linkName;
        this.music = music;
    }

    public SongSpan(String linkName, String musicStr) {
        this.linkName = linkName;

        musicStr = musicStr.substring(HTTP_TEXT.length());
        AudioModel music = Utils.convertToAudio(musicStr);
        this.music = music;
    }

    private static final String HTTP_TEXT = "http://";
    private View.OnClickListener onClickListener;
    private final int textColor = 0xFFFF0000;
    String linkName;
    AudioModel music;

    @Override
    public void onClick(View widget) {
        if(onClickListener != null) {
            onClickListener.onClick(widget);
        }

        ArrayList<AudioModel> list = new ArrayList<AudioModel>();
        // Marks the song checked before queuing it at index 0.
        music.checked = true;
        list.add(music);
        FakeMethod.playAudio(list, 0);
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(textColor);
        ds.setUnderlineText(true);
    }

    public String getUrl() {
        String url = HTTP_TEXT;
        JSONObject json = Utils.convertToJson(music);

        url += json.toString();
        return url;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }
}
