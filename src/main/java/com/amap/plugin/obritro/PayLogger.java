/*
 * Wraps log lines and payment reports in small JSON strings and writes all of them through
 * ThirdPartyMusicLogger.error. log, error and report differ only in the shape of the payload, not
 * in severity. log and error produce a tag plus content. report also adds a subTag that joins the
 * sub-tag and the result code.
 */
package com.amap.plugin.obritro;

import android.util.Log;

import com.amap.qqmusic.api.ThirdPartyMusicLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PayLogger {

    private static final String GROUP_NAME = "paas.pay";

    private static final String REPORT_AMAP_PAY_CANCEL = "amap_pay_cancel";
    private static final String REPORT_AMAP_PAY_FAIL = "amap_pay_fail";
    private static final String REPORT_AMAP_PAY_SUCCESS = "amap_pay_success";

    public static final String TAG_DOU_YIN = "obritro";

    /**
     * Ordinary log lines also go out at error level, exactly like error, so the two cannot be told
     * apart in the output.
     */
    public static void log(String tag, String log) {
        ThirdPartyMusicLogger.error(tag,formatContent(tag,log));
    }

    public static void error(String tag, String error) {
        ThirdPartyMusicLogger.error(tag,formatContent(tag,error));
    }

    /**
     * For example, report("obritro","obritro",m,"1") writes
     * {"tag":"obritro","content":m,"subTag":"obritro - 1"}. Since m is a JSON string, it is
     * stored as an escaped string, not as a nested object.
     */
    public static void report(String tag, String subTag, String msg, String code) {
        ThirdPartyMusicLogger.error(tag,formatReport(tag,subTag,msg,code));
    }

    private static String buildReportPayFlowMsg(String subTag, String msg, String code) {
        JSONObject reportJson = new JSONObject();

        try {
            reportJson.put("subTag", subTag);
            reportJson.put("msg", msg);
            reportJson.put("code", code);
            reportJson.put("isRelease", true);
        } catch (JSONException e) {
            ThirdPartyMusicLogger.error(TAG_DOU_YIN, "buildReportPayFlowMsg() exception:" + Log.getStackTraceString(e));
        }

        return reportJson.toString();
    }

    private static void reportPayFlow(String subTag, String msg, String code) {
        if(TAG_DOU_YIN.equals(subTag)) {
            switch (code) {
                case ObriTroProxy.CODE_PAY_RESULT_SUCCESS:
                case ObriTroProxy.CODE_PAY_RESULT_PROCESSING:
                    ThirdPartyMusicLogger.error(REPORT_AMAP_PAY_SUCCESS, buildReportPayFlowMsg(subTag.toLowerCase(), msg, code));

                    break;
                case ObriTroProxy.CODE_PAY_RESULT_USER_CANCEL:
                    ThirdPartyMusicLogger.error(REPORT_AMAP_PAY_CANCEL, buildReportPayFlowMsg(subTag.toLowerCase(), msg, code));
                    break;
                default:
                    ThirdPartyMusicLogger.error(REPORT_AMAP_PAY_FAIL, buildReportPayFlowMsg(subTag.toLowerCase(), msg, code));
                    break;
            }
        }else {
            ThirdPartyMusicLogger.error(TAG_DOU_YIN, "unknown subTag:" + subTag + " msg:" + msg + " code:" + code);
        }
    }

    /**
     * A null msg leaves out "content", because org.json's put removes a key whose value is null.
     * Only "tag" is then written.
     */
    private static String formatContent(String tag,String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tag",tag);
            jsonObject.put("content",msg);
        }catch (JSONException e) {
            ThirdPartyMusicLogger.error(tag,"exception:" + Log.getStackTraceString(e));
        }

        return jsonObject.toString();
    }

    private static String formatReport(String tag,String subTag, String msg, String code) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("tag", tag);
            obj.put("content", msg);
            // String.format prints null as "null", so a missing SDK resultCode shows as "obritro
            // - null".
            obj.put("subTag", String.format("%s - %s",subTag, code));
        } catch (JSONException e) {
            // A failure here only goes to the stack trace output, not through
            // ThirdPartyMusicLogger, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return obj.toString();
    }

}
