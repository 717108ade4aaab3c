/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.form;

/** Names the plug-in (by instance or class name) and callback id that a confirm's answer goes to. */
public class ConfirmCallBackListener {
    private String callBackId;
    private Object plugin;
    private String typeName;
    private MessageCallBackType messageCallBackType = MessageCallBackType.Plugin;

    public ConfirmCallBackListener() {
    }

    public ConfirmCallBackListener(String callBackId, Object plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public void setCallBackId(String callBackId) {
        this.callBackId = callBackId;
    }

    public Object getPlugin() {
        return plugin;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setMessageCallBackType(MessageCallBackType messageCallBackType) {
        this.messageCallBackType = messageCallBackType;
    }
}
