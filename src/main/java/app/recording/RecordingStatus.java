/*
 * Holds one recording's local name and two long timestamps. RoomRecordingStatusDao maps them to
 * the recLocalName, modified_at and content_modified_at columns, and DatabaseSync fills them from
 * cloud metadata.
 */
package app.recording;

public class RecordingStatus {
    private String localName;
    private long modifiedAt;
    private long contentModifiedAt;

    public long getContentModifiedAt() {
        return contentModifiedAt;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public String getLocalName() {
        return localName;
    }

    public void setContentModifiedAt(long contentModifiedAt) {
        this.contentModifiedAt = contentModifiedAt;
    }

    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public void setLocalName(String recName) {
        this.localName = recName;
    }
}
