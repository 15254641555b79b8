package net.veldanor.storybranch.event;

/**
 * EventBus message: the subject with this id is no longer collected.
 */
public class CancelCollectionEvent {
    private String subjectId;

    public CancelCollectionEvent(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectId() {
        return subjectId;
    }
}
