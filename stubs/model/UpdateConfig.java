// Stand-in for the update prompt library's behaviour settings: whether to check for Wi-Fi
// before downloading. The stand-in downloads on any network, so the setting is only kept.
package model;

public class UpdateConfig {
    private boolean checkWifi = false;

    public void setCheckWifi(boolean checkWifi) {
        this.checkWifi = checkWifi;
    }

    public boolean isCheckWifi() {
        return checkWifi;
    }
}
