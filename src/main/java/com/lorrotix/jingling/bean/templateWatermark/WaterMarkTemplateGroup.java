/*
 * Defines the fixed watermark templates in three static groups (work, life, new year), each group
 * using one header color, and gathers them in allGroups for lookups. Each template is built by
 * template(), which always puts a time row and a place row first and then pairs the remaining
 * strings into text rows. The seven template ids are all different across the groups.
 */
package com.lorrotix.jingling.bean.templateWatermark;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 水印模板分组：工作、生活、新年
 */
public class WaterMarkTemplateGroup {
    private static final int COLOR_WORK = 0xFF3B83EB;
    private static final int COLOR_LIFE = 0xFF2EAD6B;
    private static final int COLOR_NEW_YEAR = 0xFFD8312A;

    /**
     * Arrays.asList gives a fixed-size list, so templates can't be added to or removed from a
     * group at run time.
     */
    public static final WaterMarkTemplateGroup workMarkTemplateGroup = new WaterMarkTemplateGroup("工作", Arrays.asList(
            template(101, "工作打卡", false, COLOR_WORK, "备注", "今日工作已打卡"),
            template(102, "巡查记录", true, COLOR_WORK, "巡查内容", "安全巡查", "巡查结果", "正常"),
            template(103, "施工记录", false, COLOR_WORK, "工程名称", "施工项目", "施工内容", "施工进行中")));

    public static final WaterMarkTemplateGroup lifeMarkTemplateGroup = new WaterMarkTemplateGroup("生活", Arrays.asList(
            template(201, "日常打卡", false, COLOR_LIFE, "心情", "开心"),
            template(202, "运动打卡", true, COLOR_LIFE, "运动", "跑步", "备注", "坚持就是胜利")));

    public static final WaterMarkTemplateGroup newYearTemplateGroup = new WaterMarkTemplateGroup("新年", Arrays.asList(
            template(301, "新年快乐", false, COLOR_NEW_YEAR, "祝福", "新年快乐，万事如意"),
            template(302, "春节打卡", true, COLOR_NEW_YEAR, "祝福", "恭贺新春，阖家幸福")));

    /** 工作、生活、新年三组，水印弹窗与会员判断都按它查找模板 */
    public static final WaterMarkTemplateGroup[] allGroups = {workMarkTemplateGroup, lifeMarkTemplateGroup, newYearTemplateGroup};

    private final String title;
    private final List<TemplateWatermark> templateWatermarks;

    public WaterMarkTemplateGroup(String title, List<TemplateWatermark> templateWatermarks) {
        this.title = title;
        this.templateWatermarks = templateWatermarks;
    }

    public String getTitle() {
        return title;
    }

    public List<TemplateWatermark> getTemplateWatermarks() {
        return templateWatermarks;
    }

    /** 时间、地点两行，再加文字行（名称、内容成对给出） */
    private static TemplateWatermark template(int id, String title, boolean vip, int color, String... textRows) {
        List<TemplateWatermark.Row> rows = new ArrayList<>();
        // Time and place rows start with empty values; only their type marks them.
        rows.add(new TemplateWatermark.Row(TemplateWatermark.ROW_TIME, "时间", ""));
        rows.add(new TemplateWatermark.Row(TemplateWatermark.ROW_PLACE, "地点", ""));
        // Strings are taken two at a time as label then value; an odd last string is dropped. For
        // example, three strings give i=0 (one row from strings 0 and 1), then i=2 fails 3 < 3 and
        // the loop stops.
        for (int i = 0; i + 1 < textRows.length; i += 2) {
            rows.add(new TemplateWatermark.Row(TemplateWatermark.ROW_TEXT, textRows[i], textRows[i + 1]));
        }
        return new TemplateWatermark(id, title, vip, color, rows);
    }
}
