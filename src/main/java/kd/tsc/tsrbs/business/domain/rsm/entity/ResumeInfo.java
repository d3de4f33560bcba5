package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * 简历解析结果。
 * <p>resultStatus 200 means the document was parsed; otherwise it was not, and result holds the
 * text to show. content is the parsed document: the resume's fields keyed by the field names of
 * tstpm_srrsm, and, for each experience kind, a list of rows (each a map keyed by the field names
 * of the kind's entity) under the kind's key: "eduexp", "workexp", "prjexp", "langabl" and
 * "workrela" for tstpm_srrsmeduexp, tstpm_srrsmworkexp, tstpm_srrsmprjexp, tstpm_srrsmlangabl and
 * tstpm_srrsmworkrela. Values are as the fields hold them: text, numbers, booleans, dates as
 * "yyyy-MM-dd" text and base data as their id.
 */
public class ResumeInfo implements Serializable {

    private static final long serialVersionUID = 1468313357790462127L;

    private int resultStatus;
    private String result;
    private Map<String, Object> content;

    public int getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(int resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Map<String, Object> getContent() {
        return content;
    }

    public void setContent(Map<String, Object> content) {
        this.content = content;
    }
}
