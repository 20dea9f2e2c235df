/*
 * Loads the lyric file of one PlayModel and shows its lines as list rows, with the row chosen by
 * setFocus drawn in red. parseLrc runs in the constructor and again on every notifyDataSetChanged.
 * It rebuilds the static Data list, the static TimePostion map from time key to row index, and
 * txt. For a file ending in .lrc, the rows come from the timed lines. Any other extension becomes
 * a single row holding the whole text. setFocus, setGravity and setTextSize call the superclass
 * notify, so they redraw without reading the file again. The map and list are static, so
 * getTimePostion reflects whichever instance parsed most recently.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnenix.Utils.Utils;
import com.ralnenix.model.PlayModel;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 播放歌词的Adapter
 */
public class PlayAdapterText extends BaseAdapter {

    /**
     * Captures the text between a '[' and the next ']' without the brackets, so "[01:02.30]Hello"
     * yields "01:02.30". Repeated find calls step through several tags on one line.
     */
    private final static Pattern pattern = Pattern.compile("(?<=\\[).*?(?=\\])");

    private static final String separator = ":";

    private static final String AUDIO_NAME_EKEY = "ti";

    private static final String AUDIO_SONGER_KEY = "ar";

    private static final String AUDIO_CLIP_KEY = "al";

    private static final String AUDIO_LRC_MADE_BY_KEY = "by";

    // 字符编码方式
    private static final String AUDIO_ENCODING_KEY = "encoding";

    // 偏移量
    private static final String AUDIO_OFFSET_KEY = "offset";

    /** The offset tag of the lyric being parsed, in whole seconds; parseLrc resets it for each file. */
    private static long offset = 0;

    /**
     * Set from the noText string in the constructor before the first parse, and used as the only
     * row when there is no lyric.
     */
    private static String defaultValue;

    PlayModel model;
    Context context;
    ArrayList<String> list;
    int focusPos = -1;
    int textSize, gravity;
    /**
     * Holds the default text when no file is found, the whole text of a non-.lrc file, and null
     * for an .lrc file.
     */
    String txt = null;

    private static HashMap<String, String> TimePostion = new HashMap<String, String>();

    private static ArrayList<String> Data;

    public PlayAdapterText(Context c, PlayModel m) {
        this.context = c;
        this.model = m;
        defaultValue = context.getString(R.string.noText);
        // Must come after defaultValue is set, because parseLrc uses it for the empty cases.
        list = parseLrc();

        this.textSize = Configs.getTxtSize(context);
        this.gravity = Configs.getTxtGravity(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Builds a new TextView on each call and ignores convertView, so the color, gravity and
        // size always match the current settings.
        TextView tView = new TextView(context);
        tView.setText(list.get(position));
        if (focusPos == position) {

            tView.setTextColor(Color.RED);
        } else {

            tView.setTextColor(Color.WHITE);
        }
        tView.setBackgroundColor(Color.TRANSPARENT);
        tView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tView.setGravity(gravity);
        tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        return tView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Reads the file again so that a changed lrcUrl or file on disk shows up. The other
        // setters skip this by calling the superclass directly.
        list = parseLrc();
        super.notifyDataSetChanged();
    }

    public void setFocus(int postion) {
        focusPos = postion;
        super.notifyDataSetChanged();
    }

    public void setGravity(int g) {
        this.gravity = g;
        Configs.setTxtGravity(context, gravity);
        super.notifyDataSetChanged();
    }

    public void setTextSize(int tSize) {
        this.textSize = tSize;
        Configs.setTxtSize(context, this.textSize);
        super.notifyDataSetChanged();
    }

    /**
     * 解析歌词
     */
    public ArrayList<String> parseLrc() {

        // Each parse starts from the default text and zero offset, so an offset tag from an
        // earlier file cannot shift this one.
        txt = defaultValue;
        offset = 0;

        TimePostion = new HashMap<String, String>();
        Data = new ArrayList<String>();

        // The path must be non-blank and contain a dot. For example, "song" gives only the default
        // row.
        if (model.lrcUrl == null || model.lrcUrl.trim().length() < 1 || model.lrcUrl.split("\\.").length < 2) {
            Data.add(defaultValue);
            return Data;
        }

        // A path that is not a file (a lyric URL) is replaced by the local path the lyric is saved
        // under. Later re-parses run on this rebuilt path, so it must still yield the same extension.
        if (!new File(model.lrcUrl).isFile()) {
            model.lrcUrl = Configs.tlcyLrcPath + model.id + "." + Utils.buildFileType(model.lrcUrl);
        }

        File file = new File(model.lrcUrl);
        if (!file.exists()) {
            Data.add(defaultValue);
            return Data;
        }

        StringBuffer sBuffer = new StringBuffer();

        // A non-.lrc file has its lines joined with no separator, so its line breaks are lost. If
        // reading fails partway, the text read so far becomes the single row.
        if (!model.lrcUrl.toLowerCase().trim().endsWith(".lrc")) {

            BufferedReader bReader = null;
            try {
                // A UTF-8 byte-order mark selects UTF-8; any other file is read as GBK.
                if (isUTF8(model.lrcUrl))
                    bReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
                else
                    bReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "GBK"));

                String tline;
                while ((tline = bReader.readLine()) != null) {

                    sBuffer.append(tline);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bReader != null) {
                    try {
                        bReader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            Data.add(sBuffer.toString());
            txt = sBuffer.toString();
            return Data;
        } else {
            txt = null;
        }

        BufferedReader bReader = null;
        try {
            if (file.length() > 0) {
                Data = new ArrayList<String>();
            }
            String tstrLyric;
            int iCount = 0;
            ArrayList<String> tmpTimeList = new ArrayList<String>();
            if (isUTF8(model.lrcUrl))
                bReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
            else
                bReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "GBK"));
            while ((tstrLyric = bReader.readLine()) != null) {// 循环遍历每行歌词文件

                // ar，艺术家 ti，歌曲名 al，专辑名 by，歌词制作人 offset，时间补偿值

                Matcher matcher = pattern.matcher(tstrLyric);
                if (matcher.find()) {
                    String tString = matcher.group();
                    // Metadata tags are found by substring anywhere in the tag, ignoring case, so
                    // "ar:Someone" or "ti:Title" are skipped. A time tag such as "01:02.30"
                    // contains none of these keys and passes through.
                    if (tString.toLowerCase().indexOf(AUDIO_SONGER_KEY) > -1 || tString.toLowerCase().indexOf(AUDIO_CLIP_KEY) > -1
                            || tString.toLowerCase().indexOf(AUDIO_LRC_MADE_BY_KEY) > -1 || tString.toLowerCase().indexOf(AUDIO_ENCODING_KEY) > -1
                            || tString.toLowerCase().indexOf(AUDIO_NAME_EKEY) > -1) {
                        continue;// 如果读到的行是属于键值对的话跳过
                    }

                    // 获得时间补偿值
                    if (tString.toLowerCase().indexOf(AUDIO_OFFSET_KEY) > -1) {
                        try {
                            // The value after the colon is read as milliseconds and cut to whole
                            // seconds, so "offset:1500" gives 1. If parsing fails, offset stays at
                            // its earlier value.
                            offset = Long.parseLong(tString.split(separator)[1].trim());
                            offset /= 1000;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;// 跳过时间补偿值键值队
                    }
                    // The number of times recorded before this line, which lets the catch block
                    // tell whether any tag from this line got in.
                    int timeCount = tmpTimeList.size();
                    try {
                        // The key is the formatSeconds value minus offset, kept as a string. The
                        // row it points to, iCount, is the index this line's text will take in
                        // Data.
                        String tKeyString = String.valueOf(Utils.formatSeconds(tString.trim()) - offset);
                        TimePostion.put(tKeyString, String.valueOf(iCount));

                        tmpTimeList.add(tKeyString);
                        // 同一行歌词可带多个时间标签
                        while (matcher.find()) {
                            tString = matcher.group();
                            tKeyString = String.valueOf(Utils.formatSeconds(tString.trim()) - offset);
                            TimePostion.put(tKeyString, String.valueOf(iCount));

                            tmpTimeList.add(tKeyString);
                        }


                        // Takes the text after the last tag. In "[00:10][00:20]Chorus", the last
                        // tag "00:20" starts at 8, and 8 + 5 + 1 skips the closing bracket to
                        // reach index 14, giving "Chorus".
                        Data.add(tstrLyric.substring(tstrLyric.indexOf(tString) + tString.length() + 1));


                        iCount++;

                    } catch (Exception e) {
                        // Times already recorded for this line keep pointing at its text.
                        if (tmpTimeList.size() > timeCount) {
                            Data.add(tstrLyric.substring(tstrLyric.indexOf(tString) + tString.length() + 1));
                            iCount++;
                        }
                    }

                } else {
                    try {
                        if (!tstrLyric.trim().equals("")) {
                            // An untagged, non-blank line continues the previous row after a
                            // newline. If there is no row yet, Data.get(-1) throws, the exception
                            // is caught, and the line is dropped.
                            Data.set(Data.size() - 1, Data.get(Data.size() - 1) + "\n" + tstrLyric);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            // Rebuilds the list in tag order, so a lyric with several tags appears once per tag,
            // and maps each time to its row. When two tags repeat the same time, the later line wins.
            ArrayList<String> arrayList = new ArrayList<String>();
            HashMap<String, String> rows = new HashMap<String, String>();
            Iterator it = tmpTimeList.iterator();
            while (it.hasNext()) {
                String time = (String) it.next();

                String key = (String) TimePostion.get(time);
                // The row index is the size before adding. For Data ["Chorus","Verse"] and tags
                // 10→0, 20→0, 15→1, the new list is [Chorus, Chorus, Verse] with rows {10:0, 20:1,
                // 15:2}. The order follows the file, not the times.
                rows.put(time, String.valueOf(arrayList.size()));
                arrayList.add(Data.get(Integer.parseInt(key)));
            }
            Data = arrayList;
            TimePostion = rows;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return Data;
    }

    /**
     * Returns true only when the first three bytes are the UTF-8 byte-order mark EF BB BF. Adding
     * 256 turns those negative signed bytes into 0xEF and so on. Missing files, non-files and
     * files of 4 bytes or less give false.
     */
    public boolean isUTF8(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists() || !file.isFile() || file.length() <= 4) {
                return false;
            }
            FileInputStream fis = new FileInputStream(file);
            byte[] preBytes = new byte[3];
            fis.read(preBytes);
            fis.close();
            if (preBytes[0] + 256 == 0xEF && preBytes[1] + 256 == 0xBB && preBytes[2] + 256 == 0xBF) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 获取时间集合
     */
    public HashMap<String, String> getTimePostion() {
        // Keys are time strings and values are row indexes as strings. The map is empty when there
        // is no lyric or the file is not .lrc.
        return TimePostion;
    }

    public String getTxt() {
        return txt;
    }

}
