/*
 * Looks up whether a watermark template id is members-only by searching every template group in
 * WaterMarkTemplateGroup.allGroups.
 */
package com.lorrotix.jingling.utils;

import com.lorrotix.jingling.bean.templateWatermark.TemplateWatermark;
import com.lorrotix.jingling.bean.templateWatermark.WaterMarkTemplateGroup;

/**
 * 水印模板相关查询
 */
public class DataUtils {

    /** 该 id 的模板是否为会员专属（未知 id 不是） */
    public static boolean isVipTemplate(int watermarkId) {
        // Linear scan over all groups and templates; with duplicate ids the first match decides,
        // and an id found nowhere returns false.
        for (WaterMarkTemplateGroup group : WaterMarkTemplateGroup.allGroups) {
            for (TemplateWatermark watermark : group.getTemplateWatermarks()) {
                if (watermark.getId() == watermarkId) {
                    return watermark.isVip();
                }
            }
        }
        return false;
    }
}
