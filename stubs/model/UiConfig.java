// Stand-in for the update prompt library's look settings: the name of the prompt's style. The
// stand-in has one plain look, so the style is only kept.
package model;

public class UiConfig {
    private String uiType;

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    public String getUiType() {
        return uiType;
    }
}
