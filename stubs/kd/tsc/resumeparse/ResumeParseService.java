// Replaces the outside resume-parsing server ("tsrbs" "resumeParseService"): reads a resume document from a url or a local file and returns its content.
package kd.tsc.resumeparse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.io.Resources;

import kd.bos.dataentity.resource.ResManager;
import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInfo;

/**
 * The document is a JSON object in UTF-8, read from an http(s):// url, a file: url or a local path. Its
 * members are the resume's fields by schema field name (texts, numbers, booleans; dates as "yyyy-MM-dd");
 * a member whose value is an array is one experience kind ("eduexp", "workexp", "prjexp", "langabl",
 * "workrela", ...), an array of rows, each an object of the row's fields by schema field name. Example:
 * {"fullname": "Li Lei", "phone": "13800000000", "birthday": "1990-05-01",
 *  "eduexp": [{"specialtyname": "Physics", "startdate": "2008-09-01", "endingdate": "2012-06-30"}]}
 * The content returned is that object: values as read, each experience kind a list of maps.
 * Status 200 when parsed, 404 when there is no document, 400 when it is not a JSON object, 500 when it
 * cannot be read; the result text says why.
 */
public class ResumeParseService {

    public ResumeInfo parse(String urlOrPath) {
        String text;
        try {
            text = read(urlOrPath);
        } catch (FileNotFoundException | NoSuchFileException e) {
            return failed(404, ResManager.loadKDString("找不到简历文件：{0}", "ResumeParseService_0", "tsc-tsrbs-business", urlOrPath));
        } catch (IOException | IllegalArgumentException e) {
            return failed(500, ResManager.loadKDString("简历文件读取失败：{0}", "ResumeParseService_1", "tsc-tsrbs-business", e.getMessage()));
        }
        Object document;
        try {
            document = JSON.parse(text, Feature.OrderedField);
        } catch (JSONException e) {
            document = null;
        }
        if (!(document instanceof JSONObject)) {
            return failed(400, ResManager.loadKDString("简历文件不是可解析的简历：{0}", "ResumeParseService_2", "tsc-tsrbs-business", urlOrPath));
        }
        ResumeInfo info = new ResumeInfo();
        info.setResultStatus(200);
        info.setResult(ResManager.loadKDString("简历解析成功。", "ResumeParseService_3", "tsc-tsrbs-business"));
        info.setContent((JSONObject) document);
        return info;
    }

    private static ResumeInfo failed(int status, String reason) {
        ResumeInfo info = new ResumeInfo();
        info.setResultStatus(status);
        info.setResult(reason);
        return info;
    }

    private static String read(String urlOrPath) throws IOException {
        String lower = urlOrPath.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return Resources.toString(new URL(urlOrPath), StandardCharsets.UTF_8);
        }
        if (lower.startsWith("file:")) {
            return new String(Files.readAllBytes(Paths.get(URI.create(urlOrPath))), StandardCharsets.UTF_8);
        }
        return new String(Files.readAllBytes(Paths.get(urlOrPath)), StandardCharsets.UTF_8);
    }
}
