/*
 * Event carrying one node's data entity, which is set only in the constructor.
 */
package net.veldanor.storybranch.event;

import net.veldanor.storybranch.bean.NodeBean;

public class AddNodeEvent {
    private NodeBean.DataEntity node;

    public AddNodeEvent(NodeBean.DataEntity node) {
        this.node = node;
    }

    public NodeBean.DataEntity getNode() {
        return node;
    }
}
