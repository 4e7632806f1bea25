/*
 * Turns an img element into an inline image: the src value and all attributes go to the
 * StyleSizeParser, and any drawable it returns is attached as a span over one placeholder
 * character.
 */
package app.html;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;

import com.tormelin.ereader.core.widget.VerticalImageSpan;

import org.xml.sax.Attributes;

/**
 * 图片处理类
 */
public class ImageElementHandler extends ElementHandler{

	public StyleSizeParser imageGetter;

	public ImageElementHandler(Context context, StyleSizeParser imageGetter){
		super(context);
		this.imageGetter = imageGetter;
	}

	@Override
	public void handleStart(Editable output, Attributes attributes) {
		// The src value is looked up with an empty namespace URI.
		String url = attributes.getValue("", "src");
		Drawable drawable = null;
		if(imageGetter!=null){
			drawable = imageGetter.getDrawable(url, attributes);
		}
        if (drawable != null) {
        	int len = output.length();
            // U+FFFC is the object replacement character, and the span covers just it: with len 5
            // the span is [5, 6). A null drawable or null imageGetter adds nothing.
            output.append("\uFFFC");
            
            VerticalImageSpan image = new VerticalImageSpan(drawable, url, 0);
            output.setSpan(image, len, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
	}

	/**
	 * Nothing is done on close, since the image was placed at the start tag.
	 */
	@Override
	public void handleEnd(Editable editable) {
	}
	
}
