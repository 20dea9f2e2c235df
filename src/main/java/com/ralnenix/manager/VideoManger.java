/*
 * Runs the local video list screen: initData loads entries from LocalEngine and keeps those of
 * type 3, getMainDC builds the VideoDC view once and hands it that list, and handleMessage routes
 * the view's messages to go back, delete checked entries or play one. Deletion goes through del,
 * which checks the selection and whether the playing item is in it before a confirm dialog removes
 * entries from storage and from the list. Playing goes through mvExist and playMv, which copy the
 * chosen LocalModel into a PlayModel for Application.playKalaokManager. The list field data and
 * the index playIndex are shared by these paths and are replaced on each reload or play message.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.ralnenix.Utils.Utils;
import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.VideoDC;
import com.ralnenix.engine.LocalEngine;
import com.ralnenix.model.LocalModel;
import com.ralnenix.model.PlayModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyDialog;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoManger extends BaseManager {

    /**
     * View for this screen; built lazily in getMainDC and set to null on MSG_BACK_OUT_END, so the
     * next getMainDC builds a new one.
     */
    public VideoDC videoDC;
    /**
     * Current type 3 entries shown by videoDC; reassigned by initData and by message 1, so the
     * listeners in handleMessage and playMv read whatever list it holds at click time.
     */
    private ArrayList<LocalModel> data = new ArrayList<LocalModel>();
    /**
     * Entries picked for removal. The confirm listener keeps its own reference taken when the
     * dialog is shown, so a later del or initData call does not change what that click deletes.
     */
    private ArrayList<LocalModel> deldata = null;
    /**
     * Index into data of the entry last requested by message 2; playMv and the missing-file dialog
     * read it later.
     */
    private int playIndex;
    public VideoManger(Context c) {
        super(c);
    }


    /**
     * Deletes the entries of the given list whose checked flag is set, after a confirm dialog. A
     * null or empty list does nothing; with nothing checked, or with the playing item among the
     * checked ones, a tip dialog is shown instead and nothing is removed.
     */
    public void del(final List<LocalModel> data) {

        if (data == null || data.size() == 0) {
            return;
        }

        deldata = new ArrayList<LocalModel>();
        for (int i = 0; i < data.size(); i++) {

            if (data.get(i).checked) {
                deldata.add(data.get(i));
            }

        }

        if (deldata.size() == 0) {

            TlcyTipDialog dialog = new TlcyTipDialog(videoDC,context);
            dialog.setMessageText(context.getString(R.string.seldownloaditem));
            dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
            dialog.show();
            return;
        }

        // Compares the playing URL with each selected path, so an entry cannot be deleted while it
        // is the one playing.
        if(Application.playManager.isPlaying() != null && isContainPlay(Application.playManager.isPlaying().url, deldata)) {
            TlcyTipDialog dialog = new TlcyTipDialog(videoDC,context);
            dialog.setMessageText(context.getString(R.string.isHavePlay));
            dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
            dialog.show();
            return;
        }

        final ArrayList<LocalModel> toDelete = deldata;
        final TlcyTipDialog dialog = new TlcyTipDialog(videoDC,context);
        dialog.setMessageText(context.getString(R.string.downloadconfirm));
        dialog.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel),new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Inside the listener, data is the captured parameter, not the field; both callers
                // here pass the field itself. Storage is cleared first, then the list, then the
                // shortened list goes back to the view.
                LocalEngine.delete(toDelete);
                data.removeAll(toDelete);
                videoDC.setData(data);
                videoDC.notifyDataSetChanged();

                if (data.size() == 0) {
                    videoDC.setALLButton();
                } else {
                    videoDC.setALLButton();
                }

                dialog.cancleDialog();

            }

        }, null);
        dialog.show();

    }


    /**
     * Returns true when some entry's path equals playurl; a null playurl or an empty delData gives
     * false. Example: playurl "a.mp4" with paths ["b.mp4", "a.mp4"] returns true at index 1.
     */
    public boolean isContainPlay(String playurl, ArrayList<LocalModel> delData) {
        for (int i = 0; i < delData.size(); i++) {
            if(playurl == null) {
                return false;
            } else if(playurl.equals(delData.get(i).path))  {
                return true;
            }
        }
        return false;
    }



    @Override
    public void handleMessage(Message msg) {
        // Codes from the view: 0 goes back, 1 deletes using the list in msg.obj, 2 plays the entry
        // at msg.arg1, 29 returns to the main view, MSG_BACK_OUT_END drops the view.
        switch (msg.what) {
            case 0:
                back();
                break;
            case 1:
                // Replaces the field with the list the view sent, so del and any later listener
                // act on that list.
                data = (ArrayList<LocalModel>) msg.obj;
                del(data);

                break;

            case 2:
                playIndex = msg.arg1;
                // An out-of-range index, such as -1 or data.size(), is ignored.
                if (playIndex < 0 || playIndex >= data.size()) {
                    return;
                }
                // When any of the entry's files is missing, offers to remove the entry from the
                // list instead of playing it.
                if (!mvExist(data.get(playIndex))) {

                    TlcyDialog dialog = new TlcyDialog(context);
                    dialog.setMessageText("本地文件可能已经被删除，是否从列表中删除该歌曲？");
                    dialog.setPositiveMethod(context.getString(R.string.userTipOk), context.getString(R.string.userTipCancel), new TlcyDialog.TlcyDialogListener() {
                        @Override
                        public void onClick() {
                            // select only the missing entry, then run the normal delete flow
                            for (int i = 0; i < data.size(); i++) {
                                if (i == playIndex) {
                                    data.get(i).checked = true;
                                } else {
                                    data.get(i).checked = false;
                                }
                            }
                            // Refreshes the check marks before del shows its confirm dialog for
                            // this single entry.
                            videoDC.notifyDataSetChanged();
                            del(data);
                        }
                    }, null);
                    dialog.show();
                    return;
                }
                playMv();
                break;
            case 29:
                quitToMainDC();
                break;
            case MSG_BACK_OUT_END:
                // Dropping the reference makes the next getMainDC build a fresh view.
                videoDC = null;
                break;

        }
    }


    /**
     * Returns true only when path, path1 and path2 all exist according to Utils.isFileExist.
     * Example: path and path1 present, path2 missing gives a count of 1, so the result is false.
     */
    private boolean mvExist(LocalModel localModel) {

        int deletedNumber = 0;

        if (!Utils.isFileExist(localModel.path)) {
            deletedNumber++;
        }

        if (!Utils.isFileExist(localModel.path1)) {
            deletedNumber++;
        }

        if (!Utils.isFileExist(localModel.path2)) {
            deletedNumber++;
        }

        if (deletedNumber == 0) {
            return true;
        }
        return false;
    }

    private void playMv() {
        // When another item is playing, asks before switching; when nothing is playing or the
        // chosen path already equals the playing URL, plays at once.
        if(Application.playManager.isPlaying() != null && !data.get(playIndex).path.equals(Application.playManager.isPlaying().url)) {
            TlcyTipDialog dialog = new TlcyTipDialog(videoDC,context);
            dialog.setMessageText(context.getString(R.string.palyerpopinfo));
            dialog.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel),new View.OnClickListener() {
                public void onClick(View v) {

                    // The list may have changed while the dialog was open, so the index is checked
                    // again before use.
                    if(data != null && data.size() > playIndex) {
                        // Stops current playback before the local entry starts.
                        Application.playManager.onClicked(R.id.pStop);
                        PlayModel m = new PlayModel();
                        m.id = data.get(playIndex).id;
                        m.id = data.get(playIndex).id;
                        m.name = data.get(playIndex).name;
                        m.type = data.get(playIndex).type;
                        // The entry's path becomes the PlayModel url, the value that del and
                        // playMv later compare with isPlaying().url.
                        m.url = data.get(playIndex).path;
                        m.lrcUrl = data.get(playIndex).lrcPath;
                        m.path1 = data.get(playIndex).path1;
                        m.path2 = data.get(playIndex).path2;
                        m.artist = data.get(playIndex).artist;
                        m.hasMV = data.get(playIndex).hasMV;
                        m.mvsize = data.get(playIndex).mvsize;
                        m.album = data.get(playIndex).album;

                        Application.playKalaokManager.playLocal(m);
                    }

                    dialog.cancleDialog();
                }
            }, null);
            dialog.show();
        } else {
            if(data != null && data.size() > playIndex) {
                PlayModel m = new PlayModel();
                m.id = data.get(playIndex).id;
                m.id = data.get(playIndex).id;
                m.name = data.get(playIndex).name;
                m.type = data.get(playIndex).type;
                m.url = data.get(playIndex).path;
                m.lrcUrl = data.get(playIndex).lrcPath;
                m.path1 = data.get(playIndex).path1;
                m.path2 = data.get(playIndex).path2;
                m.artist = data.get(playIndex).artist;
                m.hasMV = data.get(playIndex).hasMV;
                m.mvsize = data.get(playIndex).mvsize;
                m.album = data.get(playIndex).album;

                Application.playKalaokManager.playLocal(m);
            }
        }
    }

    @Override
    public BaseDC getMainDC() {

        // Reloads data on every call, but the view is built only the first time; this method does
        // not hand the reloaded list to an existing view, which notifyVideo does.
        initData();
        if (videoDC == null) {
            videoDC = new VideoDC(context,Application.getLayoutId(R.layout.videolist), this);
            videoDC.setData(data);
            videoDC.init();
            if (data.size() == 0) {
                // With no entries, the view shows its dialog right after init.
                videoDC.showDialog();
                videoDC.setALLButton();
            } else {
                videoDC.setALLButton();
            }
        }
        return videoDC;
    }

    @Override
    public BaseDC getLastDC() {
        // Rebuilds through getMainDC, which also reloads data.
        return getMainDC();
    }

    @Override
    public boolean back() {
        // Tells Application this manager is being left before the base class handles the back
        // step.
        Application.leaveManager();
        return super.back();
    }

    @Override
    public void initData() {

        // Replaces data with a fresh query result; the removal below edits that returned list.
        data = LocalEngine.querylist();

        // deldata is reused as scratch space for the non-video entries, so this overwrites any
        // earlier delete selection held in the field.
        deldata = new ArrayList<LocalModel>();

        // keep only entries of type 3 (video)
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).type != 3) {
                deldata.add(data.get(i));
            }
        }

        data.removeAll(deldata);

    }

    /**
     * Builds a map from id to entry for each type 3 entry in a fresh query, leaving the field data
     * untouched. Entries sharing an id keep the last one in query order.
     */
    public HashMap<String, LocalModel> getAllVedios() {
        HashMap<String, LocalModel> data = new HashMap<>();
        ArrayList<LocalModel> all = LocalEngine.querylist();

        for(LocalModel m : all) {
            if(m.type == 3) {
                data.put(m.id, m);
            }
        }
        return data;
    }

    /**
     * Reloads the list and, when the view exists, gives it the new list and runs init again; with
     * no view only data changes.
     */
    public void notifyVideo() {
        initData();

        if (videoDC != null) {
            videoDC.setData(data);
            videoDC.init();
        }

    }
}
