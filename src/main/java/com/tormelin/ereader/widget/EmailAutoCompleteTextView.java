/*
 * Offers email domain completions while the user types an address. After one character, the
 * dropdown lists a fixed set of domain suffixes, each shown joined to the text typed before '@'.
 * performFiltering turns the typed text into a constraint that starts with '@', EmailFilter
 * matches it against emailSuffixes, and publishResults refills the adapter. When a row is picked,
 * replaceText keeps the local part and appends the chosen suffix in place of whatever followed
 * '@'. Filtering is skipped entirely on devices whose brand or manufacturer contains either of two
 * names checked in the code.
 */
package com.tormelin.ereader.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.tormelin.ereader.core.util.DisplayUtil;
import com.tormelin.ereader.util.ViewOffsetHelper;
import com.tormelin.ereader3.en.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmailAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    /**
     * The adapter's initial list and every filter pass read this array, so changing it changes the
     * offered completions.
     */
    public String[] emailSuffixes = {"@gmail.com", "@yahoo.com", "@hotmail.com", "@icloud.com", "@outlook.com", "@live.com"};

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        setDropDownBackgroundResource(R.drawable.bind_email_dialog_input_popup_bg);
        // The negative 15dp offset pulls the popup up so it overlaps the bottom of the field.
        setDropDownVerticalOffset(-DisplayUtil.INSTANCE.dp2pxInt(getContext(), 15.0F));
        // 开始校验的字符数量，如果输入1个字母后即开始出现联想提示，阈值可设置为1
        setThreshold(1);

        // The adapter works on its own list built from the suffix array.
        setAdapter(new EmailAdapter(toList(emailSuffixes)));
    }

    /**
     * Copies the array into a new mutable ArrayList. A null array yields an empty list rather than
     * null.
     */
    public static <T> List<T> toList(T[] objArray) {
        List<T> strList = new ArrayList<T>();
        if (objArray == null) {
            return strList;
        }
        for (T t : objArray) {
            strList.add(t);
        }
        return strList;
    }

    @Override
    public void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // When the field regains focus with text already present, the filter is rerun so the
        // dropdown can appear again without waiting for a keystroke.
        if (focused) {
            Editable editable = getText();
            String str = editable == null ? "" : editable.toString();
            if (!TextUtils.isEmpty(str)) {
                performFiltering(str, 0);
            }
        }
    }

    @Override
    public void performFiltering(CharSequence text, int keyCode) {
        // 华为、荣耀机型不执行过滤
        String brand = Build.BRAND;
        // These device checks return before any filtering, so on matching devices typing never
        // updates the suggestions.
        if (brand.toLowerCase().contains("huawei") || brand.toLowerCase().contains("honor")) {
            return;
        }
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.toLowerCase().contains("huawei") || manufacturer.toLowerCase().contains("honor")) {
            return;
        }

        if (text == null) {
            return;
        }
        String inputString = text.toString();

        int atIndex = inputString.indexOf("@");

        if (atIndex == -1) {
            // Without '@', only a plain run of letters, digits and underscores gets suggestions.
            // Filtering with '@' alone yields an empty query that every suffix contains, so "jo"
            // lists all suffixes, while "jo.e" dismisses the popup.
            if (inputString.matches("^[a-zA-Z0-9_]+$")) {
                super.performFiltering("@", keyCode);
            } else {
                dismissDropDown();
            }
        } else {
            // 获取@符号后面的文字作为过滤条件
            String filterText = inputString.substring(atIndex);
            // The constraint keeps its leading '@', which EmailFilter strips; for "a@com" the
            // constraint is "@com".
            super.performFiltering(filterText, keyCode);
        }
    }

    @Override
    public void replaceText(CharSequence text) {
        // 此方法会在用户选择了某个过滤后的联想提示后执行
        // 因为选择联想提示后，会在@前面重新插入选择后的文字
        // 重写此方法丢弃@前面的文字，只从text中保留邮箱后缀文字
        Editable editable = getText();
        // With no text to split, the chosen text is passed through unchanged.
        if (editable == null) {
            super.replaceText(text);
            return;
        }
        String inputString = editable.toString();
        // The text here is the chosen suffix. Everything from the first '@' onward is dropped and
        // replaced by it, so picking a suffix after typing "jo@x" gives "jo" followed by that
        // suffix.
        int atIndex = inputString.indexOf("@");
        if (atIndex != -1) {
            // 截取邮箱地址中@符号前面的文字
            inputString = inputString.substring(0, atIndex);
        }
        super.replaceText(inputString + text);
    }

    @Override
    public void showDropDown() {
        super.showDropDown();
        // Each time the popup is shown, the field is also moved through ViewOffsetHelper with the
        // arguments 4 and -10.
        ViewOffsetHelper.offsetView(this, 4, -10);
    }

    /**
     * Holds bare suffix strings, but each row displays the field's current local part in front of
     * its suffix, read again every time a row is bound.
     */
    public class EmailAdapter extends ArrayAdapter<String> {

        public EmailAdapter(@NonNull List<String> objects) {
            super(EmailAutoCompleteTextView.this.getContext(), R.layout.bind_email_dialog_input_email_list_popup_item, R.id.nameView, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // When no view can be reused, the row is inflated without a parent.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.bind_email_dialog_input_email_list_popup_item, null);
            }

            Editable editable = EmailAutoCompleteTextView.this.getText();
            String str = editable == null ? "" : editable.toString();
            int begin = str.indexOf("@");
            // The local part is the text before the first '@', or all of the text when there is
            // none.
            String email = begin != -1 ? str.substring(0, begin) : str;
            TextView textView = convertView.findViewById(R.id.nameView);
            textView.setText(email + getItem(position));
            return textView;
        }

        @NonNull
        @Override
        public Filter getFilter() {
            // Returns a new EmailFilter on each call, so matching uses the substring logic below
            // rather than ArrayAdapter's default prefix filter.
            return new EmailFilter();
        }

        public class EmailFilter extends Filter {

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // 如果过滤条件为空，返回全部后缀
                if (constraint == null || constraint.length() == 0) {
                    List<String> objects = null;
                    synchronized (this) {
                        // The clone gives the results their own array, separate from
                        // emailSuffixes.
                        objects = Arrays.asList(EmailAutoCompleteTextView.this.emailSuffixes.clone());
                    }
                    results.values = objects;
                    results.count = objects.size();
                    return results;
                }

                // 转换为小写字符串
                String query = constraint.toString().toLowerCase();
                // 因为过滤时会包含首字符@，这个字符串不需要参与过滤
                query = query.substring(1);

                List<String> objects = null;
                synchronized (this) {
                    objects = EmailAutoCompleteTextView.toList(EmailAutoCompleteTextView.this.emailSuffixes);
                }

                int count = objects.size();
                ArrayList<String> values = new ArrayList<>();

                // Matching is a case-insensitive substring test, not a prefix test. The query
                // "com" from "a@com" is found in every suffix, so all are kept, and '@' alone
                // gives an empty query that also keeps all of them.
                for (int i = 0; i < count; i++) {
                    String value = objects.get(i);
                    String valueText = value.toLowerCase();

                    // First match against the whole, non-splitted value
                    if (valueText.contains(query)) {
                        values.add(value);
                    } else {
                        // Fallback that tests each space-separated word of the suffix against the
                        // query and adds the suffix once on the first hit.
                        final String[] words = valueText.split(" ");
                        final int wordCount = words.length;

                        // Start at index 0, in case valueText starts with space(s)
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].contains(query)) {
                                values.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = values;
                results.count = values.size();

                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // The adapter is cleared first, so a null constraint or null results leave it
                // empty.
                clear();

                if (constraint != null && results != null) {
                    if (results.count > 0) {
                        for (String s : (List<String>) results.values) {
                            add(s);
                        }

                        notifyDataSetChanged();
                    } else {
                        // A zero count reports the data as invalidated instead of changed.
                        notifyDataSetInvalidated();
                    }
                }
            }
        }
    }
}
