/*
 * Mutable holder for a text message and a success flag; SmartCheckBluetoothCallback builds one for
 * each handled connection closure and passes it to the plugin.
 */
package nz.co.eldenix.LivertonLockPlugin.objects;

public class DoorOpenResponse {

    private String info;

    private boolean isGoodNews;

    public DoorOpenResponse(String info, boolean isGoodNews) {
        this.info = info;
        this.isGoodNews = isGoodNews;
    }

    /**
     * Leaves info null and defaults the flag to success.
     */
    public DoorOpenResponse() {
        isGoodNews = true;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public boolean isGoodNews() {
        return isGoodNews;
    }

    public void setGoodNews(boolean goodNews) {
        isGoodNews = goodNews;
    }

    @Override
    public String toString() {
        // Logs show this object as InfoResponse{...}, not under the class name.
        return "InfoResponse{" +
                "info='" + info + '\'' +
                ", isGoodNews=" + isGoodNews +
                '}';
    }
}
