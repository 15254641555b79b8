/*
 * Event carrying a SubjectBean; EditActivity posts it on the default EventBus after a launch with
 * code 1.
 */
package net.veldanor.storybranch.event;

import net.veldanor.storybranch.bean.SubjectBean;

public class AddSubjectEvent {
    private SubjectBean subjectBean;

    public AddSubjectEvent(SubjectBean bean){
        subjectBean = bean;
    }

    public SubjectBean getSubjectBean(){
        return subjectBean;
    }
}
