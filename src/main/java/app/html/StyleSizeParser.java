/*
 * Base for image getters: subclasses supply drawables, and parseStyleSize reads a size from an
 * element's inline style, converting dp values to pixels by screen density.
 */
package app.html;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tormelin.ereader.core.business.CDApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

public abstract class StyleSizeParser{
	
	public abstract Drawable getDrawable(String source, Attributes attributes);
	
    public final int dpToPx(float value) {
        final float scale = CDApplication.CONTEXT.getResources().getDisplayMetrics().density;
        // Rounds to nearest by adding 0.5 before truncating: 10dp at density 1.5 gives 15.5, so
        // 15.
        return (int) (value * scale + 0.5f);
    }
	
	/**
	 * Takes the first integer in the matching property's value, so with style "width: 120dp" and
	 * density 2 the result is 240; other units keep the raw number. A missing style or property
	 * gives maxSize, a later match overrides an earlier one, and the result never exceeds maxSize.
	 */
	public int parseStyleSize(Attributes attributes, String sizeName, int maxSize){
		int result = maxSize;
		String style = attributes.getValue("style");
		
		try {
			if(!TextUtils.isEmpty(style)){
				Pattern pattern = Pattern.compile("-?\\d+");
				for (String item : style.split(";")) {
					String[] args = item.split(":");
					if(args.length==2&&sizeName.equalsIgnoreCase(args[0].trim())){
						Matcher matcher = pattern.matcher(args[1]);
						if(matcher.find()){
							String val = matcher.group(0);
							result = Integer.valueOf(val);
							// 处理单位
							String unit = args[1].replaceAll(val, "").trim();
							if(!TextUtils.isEmpty(unit)){
								if(unit.equalsIgnoreCase("dp")){
									result = dpToPx(Integer.parseInt(val));
								}
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result<maxSize?result:maxSize;
	}
	
}
