/* Stand-in for the host platform (kd.hr.hbp): written from the product's calls, not the real platform. */
package kd.hr.hbp.formplugin.web.util.perm;

import kd.bos.form.FormShowParameter;

public class HRPermUtil {
    /** the app the form was opened in (custom param "appid"), or null */
    public static String getAppIdFromShowParam(FormShowParameter showParameter) {
        Object appId = showParameter.getCustomParam("appid");
        return appId == null ? null : String.valueOf(appId);
    }
}
