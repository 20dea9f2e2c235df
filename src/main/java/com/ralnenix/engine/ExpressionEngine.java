/*
 * Loads the emoticon set once into the shared AdminData.expressionList. A properties asset under
 * the expression directory maps each image file name to a short text code. Each entry becomes a
 * map holding the decoded bitmap, that code, and a display tip looked up from a fixed code-to-tip
 * table. Later calls return at once because the list is no longer null.
 */
package com.ralnenix.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralnenix.common.AdminData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ExpressionEngine {
	private static final String BASE_DIR = "expression";
	private static final String PROPERTIES_FILE = "expression.properties";

	public static void initExpression(Context context) {
		// The list is created before anything is read, so if an asset fails to open part-way, the
		// entries added so far stay and the load is not retried.
		if (AdminData.expressionList == null) {
			AdminData.expressionList = new ArrayList<HashMap<String, Object>>();
		} else {
			return;
		}
		try {

			// Keys are padded with spaces to three characters, except one that already has three
			// letters, so a lookup only hits when the properties value carries the same padding;
			// any other value gives a null tip.
			HashMap<String, String> tipMap = new HashMap<String, String>();
			tipMap.put("bs ", "鄙视");
			tipMap.put("bz ", "闭嘴");
			tipMap.put("zy ", "呲牙");
			tipMap.put("dk ", "大哭");
			tipMap.put("dy ", "得意");
			tipMap.put("tp ", "调皮");
			tipMap.put("fd ", "发呆");
			tipMap.put("fn ", "发怒");
			tipMap.put("nl ", "努力");
			tipMap.put("gg ", "尴尬");
			tipMap.put("gz ", "鼓掌");
			tipMap.put("hx ", "害羞");
			tipMap.put("je ", "饥饿");
			tipMap.put("jk ", "惊恐");
			tipMap.put("jy ", "惊讶");
			tipMap.put("ka ", "可爱");
			tipMap.put("kl ", "可怜");
			tipMap.put("ku ", "酷");
			tipMap.put("kun", "困");
			tipMap.put("lh ", "冷汗");
			tipMap.put("ll ", "流泪");
			tipMap.put("ng ", "难过");
			tipMap.put("pz ", "撇嘴");
			tipMap.put("qq ", "亲亲");
			tipMap.put("se ", "色");
			tipMap.put("sj ", "睡觉");
			tipMap.put("tx ", "偷笑");
			tipMap.put("t  ", "吐");
			tipMap.put("wx ", "微笑");
			tipMap.put("wq ", "委屈");
			tipMap.put("xu ", "嘘");
			tipMap.put("yw ", "疑问");
			tipMap.put("y  ", "晕");
			tipMap.put("zj ", "再见");
			tipMap.put("zk ", "抓狂");

			// 从配置文件获取表情名称
			InputStream inputStream = context.getResources().getAssets().open(
					BASE_DIR + "/" + PROPERTIES_FILE);
			Properties expressions = new Properties();
			expressions.load(inputStream);

			Set<?> set = (Set<?>) expressions.entrySet();
			// 使用getKey filename
			// getValue为表情eng

			Iterator<?> itor = set.iterator();

			// Properties is a Hashtable, so entries come out in hash order, not in the order they
			// appear in the file.
			while (itor.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) itor
						.next();
				String eng = entry.getValue();

				HashMap<String, Object> expressionMap;
				expressionMap = new HashMap<String, Object>();

				String fileName = entry.getKey();

				InputStream bitmapIS = context.getResources().getAssets()
						.open(BASE_DIR + "/" + fileName);
				Bitmap bitMap = BitmapFactory.decodeStream(bitmapIS);

				expressionMap.put("expression_image", bitMap);
				expressionMap.put("expression_text", entry.getValue());
				expressionMap.put("expression_tip", tipMap.get(entry.getValue()));
				AdminData.expressionList.add(expressionMap);
				bitmapIS.close();
			}
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
