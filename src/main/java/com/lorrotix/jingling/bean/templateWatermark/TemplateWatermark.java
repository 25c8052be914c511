/*
 * Holds a watermark template: id, title, VIP flag, header color and ordered rows, each row having
 * a type (text, time or place), a label and a value. Title and row values can be changed, so
 * copy() gives a duplicate with new Row objects that can be edited without touching the shared
 * template. The object is passed as a Parcelable, writing fields and rows in a fixed order that
 * the Parcel constructor reads back in the same order.
 */
package com.lorrotix.jingling.bean.templateWatermark;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 水印模板：标题、若干行（时间、地点、文字）、是否会员专属
 */
public class TemplateWatermark implements Parcelable {
    /** 行类型：文字（可编辑） */
    public static final int ROW_TEXT = 0;
    /** 行类型：当前时间 */
    public static final int ROW_TIME = 1;
    /** 行类型：当前地点 */
    public static final int ROW_PLACE = 2;

    private final int id;
    private String title;
    private final boolean vip;
    private final int color;
    /**
     * The list is kept as passed, so the caller and this object share it.
     */
    private final List<Row> rows;

    public TemplateWatermark(int id, String title, boolean vip, int color, List<Row> rows) {
        this.id = id;
        this.title = title;
        this.vip = vip;
        this.color = color;
        this.rows = rows;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isVip() {
        return vip;
    }

    /** 标题栏颜色 */
    public int getColor() {
        return color;
    }

    public List<Row> getRows() {
        return rows;
    }

    /** 深拷贝，编辑时不改动模板本身 */
    public TemplateWatermark copy() {
        List<Row> list = new ArrayList<>();
        for (Row row : rows) {
            // Label and value are immutable strings, so new Rows over the same references are
            // enough for values that can later be set independently.
            list.add(new Row(row.type, row.label, row.value));
        }
        return new TemplateWatermark(id, title, vip, color, list);
    }

    /** 水印的一行：类型、名称、内容（时间、地点行的内容在显示时取当前值） */
    public static class Row {
        private final int type;
        private final String label;
        private String value;

        public Row(int type, String label, String value) {
            this.type = type;
            this.label = label;
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    protected TemplateWatermark(Parcel in) {
        id = in.readInt();
        title = in.readString();
        vip = in.readInt() != 0;
        color = in.readInt();
        // The row count comes first, so the loop knows how many type/label/value triples follow;
        // every read here must match writeToParcel field for field.
        int size = in.readInt();
        rows = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so readInt, readString, readString match the
            // written order type, label, value.
            rows.add(new Row(in.readInt(), in.readString(), in.readString()));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        // Written as 1 or 0 and read back as != 0.
        dest.writeInt(vip ? 1 : 0);
        dest.writeInt(color);
        dest.writeInt(rows.size());
        for (Row row : rows) {
            dest.writeInt(row.type);
            dest.writeString(row.label);
            dest.writeString(row.value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TemplateWatermark> CREATOR = new Creator<TemplateWatermark>() {
        @Override
        public TemplateWatermark createFromParcel(Parcel in) {
            return new TemplateWatermark(in);
        }

        @Override
        public TemplateWatermark[] newArray(int size) {
            return new TemplateWatermark[size];
        }
    };
}
