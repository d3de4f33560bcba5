/*
 * Builds a small display map from the most recent "tspr_appfile" application linked to a standard
 * resume. It stores the application date under rectjobdate, the position name under rectjob, and
 * the comma-separated names of the position's managers, loaded from "tspr_positionmanage", under
 * rectjober. The map is empty when no application exists.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class StdRsmSmlServiceHelper {

    public static Map<String, String> getRectApplyData(Long id) {
        Map<String, String> rectData = new HashMap<>();

        List<QFilter> qFilters = new ArrayList<>();
        QFilter qFilter = new QFilter("stdrsm", "=", id);
        qFilters.add(qFilter);
        DynamicObject[] rectApplyDataList = new HRBaseServiceHelper(
                "tspr_appfile").query("position,applytime", qFilters.toArray(new QFilter[0]), "applytime desc", 1);
        if(rectApplyDataList.length == 0 || rectApplyDataList[0] == null)
            return rectData;

        DynamicObject rectApplyData = rectApplyDataList[0];
        // Falls back to "未知" when applytime is null or its text is empty; otherwise it keeps the
        // text before the first space, which is the date part of a "date time" string.
        String applyTime = "未知";
        if (rectApplyData.get("applytime") != null)
            applyTime = HRStringUtils.isEmpty(rectApplyData.get("applytime").toString()) ? "未知" : rectApplyData.get("applytime").toString().split(" ")[0];
        rectData.put("rectjobdate", applyTime);

        DynamicObject applyData = rectApplyData.getDynamicObject("position");
        if (applyData != null && applyData.getString("name") != null)
            rectData.put("rectjob", applyData.getString("name"));

        // rectjober is set only when the position has manageinfo. Entries without fbasedataid are
        // skipped, and an empty person list stores an empty string.
        if (applyData != null && applyData.getDynamicObject("manageinfo") != null) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_positionmanage");
            QFilter posprinFilter = new QFilter("id", "=", applyData.getDynamicObject("manageinfo").getLong("id"));
            DynamicObject positionManage = serviceHelper.loadDynamicObject(posprinFilter);
            DynamicObjectCollection personList = positionManage.getDynamicObjectCollection("posprin");
            if(personList != null && personList.size() > 0) {
                List<DynamicObject> notNullpersonList = personList.stream().filter(pv -> pv.getDynamicObject("fbasedataid") != null).collect(Collectors.toList());
                List<String> names = notNullpersonList.stream().map( pv -> pv.getDynamicObject("fbasedataid").getString("name")).collect(Collectors.toList());
                rectData.put("rectjober", StringUtils.join(names.toArray(),", "));
            } else {
                rectData.put("rectjober","");
            }
        }

        return rectData;
    }

}
