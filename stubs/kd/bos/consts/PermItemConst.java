// Stand-in for the host platform's interface of permission-item constants (the tree uses none of them).
package kd.bos.consts;

public interface PermItemConst {
}
