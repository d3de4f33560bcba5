/*
 * Shared base for the standard résumé detail services: it fills a card entry on a form with one
 * row per detail record. initEntryData clears the entry, optionally orders the records with
 * CandidateSortUtil, then builds one value column per field edit of the card entry. Each column is
 * filled through the subclass's getFieldMapping, and all columns are written in one batch between
 * beginInit and endInit. Subclasses supply the mapping, the sort choice and the click handling.
 * setEntryNumber stores an entity key that subclasses read when they handle clicks.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.detail;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.field.FieldEdit;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.StdRsmDetailService;
import kd.tsc.tstpm.common.constants.TSTPMStdRsmBizAppConstants;
import kd.tsc.tstpm.common.utils.CandidateSortUtil;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @className: AbstractDetailService
 * @descrption: 标准简历明细抽象类
 */
public abstract class AbstractDetailService implements StdRsmDetailService {

    /**
     * Entity key read by subclasses (EduExpService uses it to open its modal page and load
     * records); stays null until setEntryNumber is called.
     */
    protected String entryNumber;

    @Override
    public void initEntryData(IFormView view, DynamicObjectCollection collection, String entryName) {
        // The cast assumes the view's model is an AbstractFormDataModel; any other model type
        // throws ClassCastException here.
        AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
        // 清空明细数据
        model.deleteEntryData(entryName);
        // 开始初始化
        model.beginInit();
        // Starts with no fields; each addField below adds one column holding one value per record,
        // in the same order, so index i of every column belongs to the same record and becomes row
        // i.
        TableValueSetter tableValueSetter = new TableValueSetter(new String[]{});
        // 标准简历明细单据体标识
        CardEntry entryEntity = (CardEntry) view.getControl(entryName);
        // Only fields that have an edit control in the card entry get a column; other record
        // properties are not copied.
        List<FieldEdit> fieldEdits = entryEntity.getFieldEdits();
        List<DynamicObject> entryDysOrdered = Lists.newArrayListWithExpectedSize(16);
        // 是否需要排序
        if (isNeedSort()) {
            // Records are ordered by their startdate, endingdate and createtime values, using the
            // rules inside CandidateSortUtil.
            entryDysOrdered = CandidateSortUtil.sortExperience(collection.toArray(new DynamicObject[0]), "startdate", "endingdate", "createtime");
        } else {
            // Without sorting, rows keep the collection's own order.
            entryDysOrdered.addAll(collection);
        }

        for (FieldEdit fieldEdit : fieldEdits) {
            String fieldKey = fieldEdit.getFieldKey();
            Class<?> type = fieldEdit.getProperty().getPropertyType();
            tableValueSetter.addField(fieldKey, entryDysOrdered.stream().map(dy -> {
                // The mapping is fetched again for every record and field, and subclasses build a
                // new map on each call. IStdRsmService returns null here but overrides
                // initEntryData, so it never reaches this lookup. Example: EduExpService maps
                // edu_startdate to startdate, while an unmapped key such as schoolname reads the
                // property of the same name.
                String mappingProp = getFieldMapping().get(fieldKey);
                // 字段映射处理
                String property = Objects.isNull(mappingProp) ? fieldKey : mappingProp;
                // 工作时长
                if (property.startsWith("showlength")) {
                    Date startDate = dy.getDate("startdate");
                    Date endingDate = dy.getDate("endingdate");
                    // The containsKey check lets record types without an ishitherto property skip
                    // the flag. When the flag is set, the period runs up to the current moment.
                    if (dy.getDynamicObjectType().getProperties().containsKey("ishitherto")
                            && dy.getBoolean("ishitherto")) {
                        endingDate = new Date();
                    }
                    // The month count between the two dates is turned into display text by
                    // getWorkYearShow.
                    int month = ResumeAnalysisHelper.calMonthByStartDate(startDate, endingDate);
                    return ResumeAnalysisHelper.getWorkYearShow(month);
                }
                // 学校处理
                if ("schoolname".equals(property)) {
                    String schoolName = "";
                    DynamicObject school = dy.getDynamicObject("schoolname");
                    // A missing school reference yields an empty string. The "other school" id
                    // shows the free text typed in othschname instead of a master data name.
                    if (school != null) {
                        long schoolId = school.getLong("id");
                        if (TSTPMStdRsmBizAppConstants.Id_OTHER_SCHOOL == schoolId) {
                            schoolName = dy.getString("othschname");
                        } else {
                            schoolName = school.getString("name");
                        }
                    }
                    return schoolName;
                }
                // 语言成绩分数处理（删除末尾的0，分数为0时不展示）
                if ("langcertscore".equals(property)) {
                    // Example: 85.50 gives "85.5" and 100.00 gives "100", because toPlainString
                    // avoids the 1E+2 form that stripTrailingZeros produces. A zero score becomes
                    // "0" and is turned into null below.
                    String langScore = dy.getBigDecimal("langcertscore") != null ? dy.getBigDecimal("langcertscore").stripTrailingZeros().toPlainString() : null;
                    return "0".equals(langScore) ? null : langScore;
                }
                // 语种处理
                if ("languagename".equals(property)) {
                    DynamicObject languageDy = dy.getDynamicObject("languagename");
                    // A null or empty language reference yields an empty string.
                    if (ObjectUtils.isNotEmpty(languageDy)) {
                        String number = languageDy.getString("number");
                        // 其他语种对应文本框内容
                        if (HRStringUtils.equals("1080_S", number)) {
                            return dy.getString("othlanguagetype");
                        }
                        return languageDy.getString("name");
                    }
                    return "";
                }
                Object obj = dy.get(property);
                // Reference-typed fields receive the referenced object's id. Other fields that
                // hold a reference show its name, and plain values pass through unchanged.
                if ("DynamicObject".equals(type.getSimpleName()) && obj instanceof DynamicObject) {
                    return ((DynamicObject) obj).get("id");
                }
                if (obj instanceof DynamicObject) {
                    return ((DynamicObject) obj).get("name");
                }
                return obj;
            }).toArray());
        }

        model.batchCreateNewEntryRow(entryName, tableValueSetter);
        // 初始化结束
        model.endInit();
    }

    @Override
    public void setEntryNumber(String entryNumber) {
        this.entryNumber = entryNumber;
    }
}
