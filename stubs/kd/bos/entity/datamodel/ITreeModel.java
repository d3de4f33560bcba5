// Stand-in for the host platform's tree model of a list: the node the user is on.
package kd.bos.entity.datamodel;

public interface ITreeModel {
    Object getCurrentNodeId();

    void setCurrentNodeId(Object nodeId);
}
