/*
 * Validates a batch of external resume maps before saving: text lengths, numeric formats, date
 * formats and order, the single highest-education flag, and the existence of referenced base-data
 * ids. validateParams runs each resume and its edu, work, prj and lang rows through the length and
 * time checks, which also route id-type fields into the instance lists. After the loop, each list
 * is checked against its base-data entity in one query. Most failures throw at once; only
 * duplicate highest-education flags and a start after the end add text to the returned string,
 * which is empty when everything passes. The id lists are never cleared, so a reused instance also
 * rechecks ids from earlier calls.
 */
package kd.tsc.tstpm.business.domain.rsm.api.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tstpm.business.domain.rsm.api.exception.InvalException;
import kd.tsc.tstpm.business.domain.rsm.api.exception.NotFoundException;
import kd.tsc.tstpm.business.domain.rsm.api.exception.OverLimitException;

import org.apache.commons.lang3.StringUtils;

/**
 * 简历提交时入参校验
 *
 */
public class ResumeValidateParamsService {

    private static final String EDU = "edu";

    private static final String WORK = "work";

    private static final String PRJ = "prj";

    private static final String LANG = "lang";

    private static final String STARTDATE = "startdate";

    private static final String ENDINGDATE = "endingdate";

    private static final String EXPTMONSALCURC = "exptmonsalcurc";

    private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Maximum lengths per string field as measured by getWordCount, where each character outside
     * the one-byte range counts as two; RESUMESTRMAP covers top-level resume fields and each other
     * map covers one kind of child row.
     */
    private static final Map<String, Integer> RESUMESTRMAP = Maps.newHashMapWithExpectedSize(12);

    private static final Map<String, Integer> EDUSTRMAP = Maps.newHashMapWithExpectedSize(1);

    private static final Map<String, Integer> WORKSTRMAP = Maps.newHashMapWithExpectedSize(4);

    private static final Map<String, Integer> PRJSTRMAP = Maps.newHashMapWithExpectedSize(3);

    private static final Map<String, Integer> LANGSTRMAP = Maps.newHashMapWithExpectedSize(1);

    /**
     * INTEGERMAP keys must be all digits (isInteger); NUMBERMAP keys may be decimals whose integer
     * part is limited to 13 characters (isNumber).
     */
    private static final Set<String> INTEGERMAP = Sets.newHashSet();

    private static final Set<String> NUMBERMAP = Sets.newHashSet();

    /**
     * Base-data ids collected during validateParams: natreg, certificatetype, expccity and
     * exptmonsalcurc come from top-level resume fields, and the other four come from addId.
     */
    private List<Long> natregList = Lists.newArrayList();

    private List<Long> certificatetypeList = Lists.newArrayList();

    private List<Long> expccityList = Lists.newArrayList();

    private List<Long> exptmonsalcurcList = Lists.newArrayList();

    private List<Long> schoolnameList = Lists.newArrayList();

    private List<Long> educationList = Lists.newArrayList();

    private List<Long> industrytypeList = Lists.newArrayList();

    private List<Long> languagenameList = Lists.newArrayList();

    static {
        // 简历
        RESUMESTRMAP.put("fullname", 100);
        RESUMESTRMAP.put("gender", 2);
        RESUMESTRMAP.put("photo", 255);
        RESUMESTRMAP.put("phone", 50);
        RESUMESTRMAP.put("email", 100);
        RESUMESTRMAP.put("recentcompany", 100);
        RESUMESTRMAP.put("recentposition", 100);
        RESUMESTRMAP.put("certificatenumber", 100);
        RESUMESTRMAP.put("resumestoadd", 255);
        RESUMESTRMAP.put("currentresidence", 50);
        RESUMESTRMAP.put("selfevaluation", 500);

        // 教育
        EDUSTRMAP.put("specialtyname", 100);

        // 工作
        WORKSTRMAP.put("companyname", 100);
        WORKSTRMAP.put("positionname", 100);
        WORKSTRMAP.put("workresponsibility", 1500);
        WORKSTRMAP.put("department", 200);

        // 项目
        PRJSTRMAP.put("projectname", 100);
        PRJSTRMAP.put("projectjob", 100);
        PRJSTRMAP.put("projectresp", 2000);
        PRJSTRMAP.put("projectdesc", 2000);

        // 语言
        LANGSTRMAP.put("certificatetitle", 100);

        //整型字段
        INTEGERMAP.add("exptmonsal");
        INTEGERMAP.add("underlingnumber");

        // 数字字段
        NUMBERMAP.add("workingyears");
        NUMBERMAP.add("langcertscore");
    }

    public String validateParams(List<Map<String, Object>> resumeList) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> map : resumeList) {
            // The top-level check also sees the edu, work, prj and lang lists as values; their
            // keys match no rule, so addId ignores them.
            sb.append(check(map, RESUMESTRMAP));
            //时间格式校验
            sb.append(checkTime(map));
            // The edu list is checked twice: per row for lengths and dates, then for more than one
            // highest-education flag.
            List<Map<String, Object>> edu = (List<Map<String, Object>>) map.get(EDU);
            sb.append(check(edu, EDUSTRMAP));
            // 最高学历校验
            sb.append(check(edu));
            List<Map<String, Object>> work = (List<Map<String, Object>>) map.get(WORK);
            sb.append(check(work, WORKSTRMAP));
            List<Map<String, Object>> prj = (List<Map<String, Object>>) map.get(PRJ);
            sb.append(check(prj, PRJSTRMAP));
            List<Map<String, Object>> lang = (List<Map<String, Object>>) map.get(LANG);
            sb.append(check(lang, LANGSTRMAP));

            Object natreg = map.get("natreg");
            if (natreg != null) {
                // Values may arrive as numbers or strings; String.valueOf followed by
                // Long.parseLong accepts both, and non-numeric text throws NumberFormatException.
                natregList.add(Long.parseLong(String.valueOf(natreg)));
            }
            Object certificatetype = map.get("certificatetype");
            if (certificatetype != null) {
                certificatetypeList.add(Long.parseLong(String.valueOf(certificatetype)));
            }

            Object expccity = map.get("expccity");

            if (expccity != null) {
                expccityList.add(Long.parseLong(String.valueOf(expccity)));
            }

            Object exptmonsalcurc = map.get("exptmonsalcurc");

            if (exptmonsalcurc != null) {
                exptmonsalcurcList.add(Long.parseLong(String.valueOf(exptmonsalcurc)));
            }
        }

        // Runs once per entity after all resumes are scanned, so ids repeated across resumes cost
        // one query per entity; the first entity with a missing id throws, and the later entities
        // are not checked.
        sb.append(checkBasicData(natregList, "bd_country", "国籍/地区"));
        sb.append(checkBasicData(certificatetypeList, "hbss_credentialstype", "证件类型"));
        sb.append(checkBasicData(expccityList, "bd_admindivision", "期望城市"));
        sb.append(checkBasicData(exptmonsalcurcList, "bd_currency", "期望月薪币别"));
        sb.append(checkBasicData(schoolnameList, "hbss_college", "院校"));
        sb.append(checkBasicData(educationList, "hbss_diploma", "学历"));
        sb.append(checkBasicData(industrytypeList, "hbss_industrytype", "所属行业"));
        sb.append(checkBasicData(languagenameList, "tsrbd_language", "语种"));
        return sb.toString();
    }

    private static String checkBasicData(List<Long> list, String page, String errorMsg) {
        StringBuilder sb = new StringBuilder();
        if (list == null || list.isEmpty()) {
            return sb.toString();
        }
        // Duplicates are removed so that each id is looked up and reported once.
        List<Long> distinctList = list.stream().distinct().collect(Collectors.toList());
        HRBaseServiceHelper baseDataHelper = new HRBaseServiceHelper(page);
        QFilter qFilter = new QFilter("id", "in", distinctList);
        DynamicObject[] query = baseDataHelper.query("id", new QFilter[] {qFilter});
        for (DynamicObject dy : query) {
            long id = dy.getLong("id");
            // Long.valueOf makes this remove the matching element rather than the element at that
            // index. Example: ids [5, 5, 9] become [5, 9]; if only 5 exists, [9] remains and the
            // exception message ends with [9].
            distinctList.remove(Long.valueOf(id));
        }
        if (!distinctList.isEmpty()) {
            throw new NotFoundException(errorMsg + distinctList.toString());
        }
        return sb.toString();
    }

    private static String check(List<Map<String, Object>> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        int highestEduCount = 0;
        for (Map<String, Object> map : list) {
            // Only a Boolean true counts; a missing flag or false does not.
            Boolean isHighestEdu = (Boolean) map.get("ishighestedu");
            if (isHighestEdu != null && isHighestEdu) {
                highestEduCount++;
            }
        }

        // Zero or one flagged row passes; two or more add the message once for the whole edu list.
        if (highestEduCount > 1) {
            return "最高学历不能有多个";
        }

        return "";
    }

    private String check(List<Map<String, Object>> list, Map<String, Integer> strMap) {
        StringBuilder sb = new StringBuilder();
        if (list == null || list.isEmpty()) {
            return sb.toString();
        }

        for (Map<String, Object> map : list) {
            if (map == null || map.size() == 0) {
                continue;
            }
            sb.append(check(map, strMap));
            // Every child row is time-checked, so startdate, endingdate and birthday are validated
            // wherever they appear.
            sb.append(checkTime(map));
        }
        return sb.toString();
    }

    /**
     *
     * 对开始时间、结束时间及出生日期进行校验
     *
     * @param map map
     */
    private String checkTime(Map<String, Object> map) {
        Object start = map.get(STARTDATE);
        Object end = map.get(ENDINGDATE);
        Object birthdayObj = map.get("birthday");
        StringBuilder sb = new StringBuilder();
        // A new formatter is made per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_FORMAT);
        try {
            // The order check needs both dates; when only one is present, neither is parsed.
            if (start != null && end != null) {
                Date startDate = sdf.parse(String.valueOf(start));
                Date endingDate = sdf.parse(String.valueOf(end));
                // Equal start and end times pass; only a start strictly after the end adds the
                // message.
                if (startDate.after(endingDate)) {
                    sb.append("开始时间在结束时间之前；");
                }
            }
            // The birthday is only parsed to check its format; its value is not compared with
            // anything.
            if (birthdayObj != null) {
                sdf.parse(String.valueOf(birthdayObj));
            }
        } catch (Exception e) {
            InvalException exception = new InvalException("时间格式需为：yyyy-MM-dd HH:mm:ss");
            exception.initCause(e);
            throw exception;
        }

        return sb.toString();
    }

    /**
     * short check
     *
     * @param map map
     * @param strMap strMap
     * @return str
     */
    private String check(Map<String, Object> map, Map<String, Integer> strMap) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            if (obj == null) {
                continue;
            }
            String value = String.valueOf(obj);
            // Keys with a length limit are checked only for length; the integer, number and id
            // rules apply to the remaining keys.
            if (strMap.containsKey(key)) {
                Integer length = strMap.get(key);
                // Example: with fullname limited to 100, a name of 50 CJK characters counts 100
                // and passes, while 51 counts 102 and throws.
                if (value != null && getWordCount(value) > length) {
                    throw new OverLimitException(key + "length too long");
                }
            } else {
                if (INTEGERMAP.contains(key)) {
                    isInteger(key, value);
                } else if (NUMBERMAP.contains(key)) {
                    isNumber(key, value);
                } else {
                    // Every other key goes to addId, which keeps only the four base-data keys it
                    // recognises and ignores the rest.
                    addId(key, value);
                }
            }
        }
        return sb.toString();
    }

    private void addId(String key, String value) {
        if (HRStringUtils.equals("schoolname", key)) {
            schoolnameList.add(Long.parseLong(value));
        } else if (HRStringUtils.equals("education", key)) {
            educationList.add(Long.parseLong(value));
        } else if (HRStringUtils.equals("industrytype", key)) {
            industrytypeList.add(Long.parseLong(value));
        } else if (HRStringUtils.equals("languagename", key)) {
            languagenameList.add(Long.parseLong(value));
        }
    }

    /**
     * 计算：中文按两个字符，英文按一个字符来算
     *
     * @param inputStr str
     * @return char
     */
    private static int getWordCount(String inputStr) {
        // Each character outside the range 0x00 to 0xff is replaced by two, so "张三" becomes "****"
        // with length 4 while "Tom" stays 3.
        inputStr = inputStr.replaceAll("[^\\x00-\\xff]", "**");
        return inputStr.length();
    }

    private static void isInteger(String key, String str) {
        // StringUtils.isNumeric accepts only Unicode digits, so "12" passes while "-12" and "12.0"
        // throw.
        boolean isInteger = StringUtils.isNumeric(str);
        if (!isInteger) {
            throw new InvalException(key + " should be Integer");
        }
    }

    private static void isNumber(String key, String str) {
        // A value that is not a valid decimal makes BigDecimal throw NumberFormatException.
        BigDecimal bigDecimal = new BigDecimal(str);
        long integerPart = bigDecimal.longValue();
        // longValue drops the fraction, and a minus sign counts toward the 13; e.g.
        // "12345678901234.5" has integer part 12345678901234, 14 characters, and throws.
        if (String.valueOf(integerPart).length() > 13) {
            throw new OverLimitException(key + " Integer part too long");
        }
    }
}
