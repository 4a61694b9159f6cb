/*
 * An immutable holder whose fields are all strings, so the speeds keep the two-decimal Mbps text
 * and are parsed only when a screen converts them to Kbps. equals and hashCode are not overridden,
 * so two items with equal values are still different entries in TestResultAdapter's selection.
 */
package app.pnd.speedmeter_pro.models;

/**
 * One stored speed test result, as read from the database.
 */
public class SpeedDataItem {
    /**
     * The database row id, kept as text.
     */
    private final String id;
    private final String pingSpeed;
    private final String downloadSpeed;
    private final String uploadSpeed;
    private final String dateTime;
    private final String connectionType;

    public SpeedDataItem(String id, String pingSpeed, String downloadSpeed, String uploadSpeed,
                         String dateTime, String connectionType) {
        this.id = id;
        this.pingSpeed = pingSpeed;
        this.downloadSpeed = downloadSpeed;
        this.uploadSpeed = uploadSpeed;
        this.dateTime = dateTime;
        this.connectionType = connectionType;
    }

    public String getId() {
        return id;
    }

    public String getPingSpeed() {
        return pingSpeed;
    }

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    public String getUploadSpeed() {
        return uploadSpeed;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getConnectionType() {
        return connectionType;
    }
}
