/*
 * Base for per-tag handlers, which are told when an element starts, with its SAX attributes, and
 * when it ends, and write into the Editable being built. A shared table maps colour names to ARGB
 * colour ints for handlers to look up.
 */
package app.html;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;

import androidx.collection.ArrayMap;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * html元素编辑类
 *
 */
public abstract class ElementHandler {
	public Context context;

	public ElementHandler(Context context){
		this.context = context;
	}

	/**
	 * Receives only the attributes of the element being opened; the Editable is the same output
	 * that surrounding text is appended to.
	 */
	public abstract void handleStart(Editable editable, Attributes attributes);

	public abstract void handleEnd(Editable editable);

	/**
	 * Keys are all lowercase and ArrayMap lookups are case-sensitive, so a name such as Navy must
	 * be lowercased first. Literals such as 0xFF800000 hold FF as full alpha, then the red, green
	 * and blue bytes.
	 */
	public static final Map<String, Integer> COLOR_MAP;
	static {
		COLOR_MAP = new ArrayMap();
		COLOR_MAP.put("black", Color.BLACK);
		COLOR_MAP.put("darkgray", Color.DKGRAY);
		COLOR_MAP.put("gray", Color.GRAY);
		COLOR_MAP.put("lightgray", Color.LTGRAY);
		COLOR_MAP.put("white", Color.WHITE);

		COLOR_MAP.put("red", Color.RED);
		COLOR_MAP.put("green", Color.GREEN);
		COLOR_MAP.put("blue", Color.BLUE);
		COLOR_MAP.put("yellow", Color.YELLOW);
		COLOR_MAP.put("cyan", Color.CYAN);
		COLOR_MAP.put("magenta", Color.MAGENTA);

		COLOR_MAP.put("aqua", 0xFF00FFFF);
		COLOR_MAP.put("fuchsia", 0xFFFF00FF);
		COLOR_MAP.put("darkgrey", Color.DKGRAY);
		COLOR_MAP.put("grey", Color.GRAY);
		COLOR_MAP.put("lightgrey", Color.LTGRAY);
		COLOR_MAP.put("lime", Color.GREEN);
		COLOR_MAP.put("maroon", 0xFF800000);
		COLOR_MAP.put("navy", 0xFF000080);
		COLOR_MAP.put("olive", 0xFF808000);
		COLOR_MAP.put("purple", 0xFF800080);
		COLOR_MAP.put("silver", 0xFFC0C0C0);
		COLOR_MAP.put("teal", 0xFF008080);
		COLOR_MAP.put("white", Color.WHITE);
		COLOR_MAP.put("transparent", Color.TRANSPARENT);
	}
}
