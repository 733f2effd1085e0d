/*
 * Vertical list of setting rows built in code: addItem creates one row per Item, with an optional
 * icon, a title, right-aligned content, an optional arrow and an optional divider, and remembers
 * the content view so updateItem can refresh it. A tap opens the Item's Activity when it has one
 * and otherwise calls its listener. Items are mutable, so a caller changes contentStr and then
 * calls updateItem.
 */
package com.telvitor.lande.oupai_no_login.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvitor.lande.oupai_no_login.utils.DimensionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置列表：每一行显示标题、内容和可选的箭头。
 * 行带有Activity类时点击打开它，否则交给监听器处理。
 */
public class SettingLayout extends LinearLayout {

    /**
     * 行下方的分隔线：FILL 为整行宽度的线
     */
    public enum SEP {
        FILL
    }

    public interface IClickListener {
        void click(SettingLayout layout, Item item);
    }

    /**
     * The fields are read when the row is built and again on each tap, so a later change to
     * activityClass or l changes what a tap does, while a text change needs updateItem.
     */
    public static class Item {
        public int titleStrId;
        public int iconResId;
        public String contentStr;
        public Class<?> activityClass;
        public boolean showArrow;
        public SEP sep;
        public IClickListener l;

        public Item(int titleStrId, int iconResId, String contentStr, Class<?> activityClass,
                    boolean showArrow, SEP sep, IClickListener l) {
            this.titleStrId = titleStrId;
            this.iconResId = iconResId;
            this.contentStr = contentStr;
            this.activityClass = activityClass;
            this.showArrow = showArrow;
            this.sep = sep;
            this.l = l;
        }
    }

    /**
     * 每个条目对应的内容TextView，供updateItem刷新
     */
    private final Map<Item, TextView> mContentViews = new HashMap<>();

    public SettingLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addItem(final Item item) {
        Context ctx = getContext();
        int pad = DimensionUtils.dpToPixels(ctx, 16);
        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        row.setBackgroundColor(0xFFFFFFFF);

        // Icon id 0 means no icon and no space left for one.
        if (item.iconResId != 0) {
            ImageView icon = new ImageView(ctx);
            icon.setImageResource(item.iconResId);
            icon.setPadding(0, 0, pad / 2, 0);
            row.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        TextView title = new TextView(ctx);
        title.setText(item.titleStrId);
        title.setTextColor(0xFF212121);
        title.setTextSize(16);
        row.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView content = new TextView(ctx);
        content.setText(item.contentStr);
        content.setTextColor(0xFF757575);
        content.setTextSize(15);
        content.setGravity(Gravity.RIGHT);
        // Width 0 with weight 1 makes the content take all space the title and arrow leave, so
        // right gravity puts its text at the row's end.
        row.addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Keyed by Item identity, since Item does not override equals; adding the same Item twice
        // keeps only the newer view for updates.
        mContentViews.put(item, content);

        if (item.showArrow) {
            TextView arrow = new TextView(ctx);
            arrow.setText(">");
            arrow.setTextColor(0xFF9E9E9E);
            arrow.setTextSize(16);
            arrow.setPadding(pad / 2, 0, 0, 0);
            row.addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // activityClass wins when both are set; with neither, the tap does nothing.
                if (item.activityClass != null) {
                    getContext().startActivity(new Intent(getContext(), item.activityClass));
                } else if (item.l != null) {
                    item.l.click(SettingLayout.this, item);
                }
            }
        });
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // A null sep gives no divider; the line is 1 pixel high, not 1 dp.
        if (item.sep == SEP.FILL) {
            View line = new View(ctx);
            line.setBackgroundColor(0xFFDDDDDD);
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * 刷新条目显示的内容
     */
    public void updateItem(Item item) {
        TextView content = mContentViews.get(item);
        // An Item that was never added is ignored.
        if (content != null) {
            content.setText(item.contentStr);
        }
    }
}
